/*
 * Declares the per-app settings App24 reaches through getAppConfig: the bundled sections resource
 * id, the remote config filename base, analytics and Facebook ids, URLs and a search switch.
 * Subclasses read values through the context stored by the constructor, and getSectionActivity
 * defaults to Section.
 */
package com.lanviro.app;

import android.content.Context;

import com.lanviro.ui.Section;

public abstract class AppConfig {
    protected Context context;

    public AppConfig(Context ctx) {
        context = ctx;
    }

    /**
     * Raw resource id of the bundled sections JSON, used when no current saved config exists.
     */
    public abstract int getSectionsConfigId();

	
	// *************************
	// PUBLIC METHODS
	// *************************


    public abstract String getTestFlightKey();
    
    public abstract String getWeatherUrl();
    
    public abstract String getFlurryKey();

	public abstract String getFacebookAppId();

    public abstract String getAppCountryName();
    
    public abstract String getConfigFilenameBase();
    
    public abstract String getAnalyticsId();
    
    public abstract String getTopStoriesUrl();
    public abstract int getTimeZoneOffset();
    public abstract String getFeedbackEmail();

    public abstract boolean searchEnabled();
    
    public Class<?> getSectionActivity() {
        return Section.class;
    }


}
