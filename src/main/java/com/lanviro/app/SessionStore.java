package com.lanviro.app;

/*
 * Main Application class of the app
 * 
 * Each application specific instance of this SHOULD NOT have any real code in here! ALL overridden code should
 * go into the relevant AppConfig class
 * 
 * APP SPECIFIC CODE GOES IN THE APPCONFIG
 * 
 */
public class SessionStore extends App24 {
    private static News24AppConfig appConfig = null;
   
    @Override
    public void onCreate() {
        // we only override this so that we can specify stuff that is app specific!
        super.onCreate();
    }

    @Override
    public AppConfig getAppConfig() {
        if(appConfig==null) {
            appConfig = new News24AppConfig(getAppContext());
        }
        return appConfig;
    }

}
