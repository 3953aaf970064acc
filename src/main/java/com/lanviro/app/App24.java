/*
 * Sets up app-wide state at startup and offers static helpers used across the app. onCreate stores
 * the singleton and application context first and records package info. It then loads the section
 * feed configuration from a saved file or the bundled resource, may start a background download of
 * a newer copy, and finally installs an HTTP response cache. Per-app values come from the abstract
 * getAppConfig, which analytics, configuration loading and Facebook access all reach through
 * getInstance. Preferences, templates, the tracker and the Facebook object are created on first
 * use and kept in fields for later calls.
 */
package com.lanviro.app;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.integralblue.httpresponsecache.HttpResponseCache;
import com.lanviro.R;
import com.lanviro.data.RestClient;
import com.lanviro.data.ThreadPoolManager;
import com.lanviro.models.SectionFeed;
import com.lanviro.models.SectionFeedListContainer;
import com.lanviro.utils.IO;
import com.lanviro.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.List;

public abstract class App24 extends Application {
    public static final String FEED_BASE_URL = "https://mobile.feeds.example/";
    public static final String ELECTION_BAR_ID = "8c642822-0a1e-4f91-87e2-6cbe0afc9381";

    public static final String FEED_CONFIG = "feedConfig";

    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    private static App24 singleton;
	public static App24 getInstance() {
		return singleton;
	}

	/**
	 * Minimum age in milliseconds before the saved feed configuration is fetched again: 240 h ×
	 * 3,600,000 = 864,000,000 ms when DEBUG is off, and 0 when it is on. With 0, every start whose
	 * stored staleness is still 0 triggers a download. Code reads the "feedConfigStaleness"
	 * preference rather than this constant.
	 */
	public static final long FEED_CONFIG_STALENESS = App24.DEBUG ? 0 : 240 * 60 * 60 * 1000; // 10 days
	
	public static final boolean DEBUG = true;

    private SectionFeedListContainer configuration = null;
    private static Context context;
    private static Facebook facebook;
	public static String appName, appVersion, appPackageName;
    private int appVersionCode;
	private static SharedPreferences settings;

	public static String siteFilter;

	Tracker tracker;
	/**
	 * Created on first use with the analytics id from getAppConfig; synchronized so concurrent
	 * callers share one tracker.
	 */
	private synchronized Tracker getAnalytics() {
		if(tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(getAppConfig().getAnalyticsId());
		}
		
		return tracker;
	}
	
	/**
	 * Always logs the screen name. On API levels above Froyo it also sends an app-view hit and
	 * asks Google Analytics to dispatch queued hits at once instead of waiting for the next batch.
	 */
	public static void trackScreenView(String screenname) {
		Logger.info("SCREENVIEW: "+screenname);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			App24.getInstance().getAnalytics().setScreenName(screenname);
			App24.getInstance().getAnalytics().send(new HitBuilders.AppViewBuilder().build());
			GoogleAnalytics.getInstance(App24.getInstance()).dispatchLocalHits();
		}
	}
	
	public static final String RAP_SECRET = "RAP_SECRET_PLACEHOLDER";
	public static final boolean ADS_ENABLED = true;
	
	/**
	 * Template texts, filled on first request by the getters below and then reused.
	 */
	private static String articleTemplate = null, soundslideTemplate = null, timelineTemplate = null, timelineLauncherTemplate = null;

	static {
		// Runs once when the class loads. The new default handler prints the stack trace and then
		// passes the exception to whatever handler was installed before, so existing crash
		// handling still runs; a failure inside that handler is printed and swallowed.
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				e.printStackTrace();
				try {
					if (previousHandler != null) {
						previousHandler.uncaughtException(t, e);
					}
				} catch (Throwable all) {
					all.printStackTrace();
				}
			}
		});
	}


    @Override
    public void onCreate() {
        super.onCreate();
        
        // Set the globals first!!
        singleton = this;
        // getPref, getLongPref and getAppContext all read this static context, so it must be set
        // before the preference calls below.
        App24.context = getApplicationContext();
        
        // Seeds the staleness preference only when it reads 0 (unset). A value saved after a
        // successful download (4 hours) therefore survives restarts. With DEBUG on, the seeded
        // value is itself 0, so this runs on every start until a download succeeds.
        if(getLongPref("feedConfigStaleness") == 0) {
            setLongPref("feedConfigStaleness", FEED_CONFIG_STALENESS);
        }
        
        try {
            // appVersionCode must be known before initFeedConfiguration compares it with the saved
            // config's version. If this lookup fails it stays 0, and a saved config with any
            // non-negative version is kept.
            PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            App24.appPackageName = packInfo.packageName;
            App24.appName = packInfo.applicationInfo.loadLabel(getPackageManager()).toString();
            App24.appVersion = packInfo.versionName;
            appVersionCode = packInfo.versionCode;
            App24.siteFilter = getResources().getString(R.string.siteFilter);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        initFeedConfiguration();
        
        initCache();
    }
    
    
    
    /**
     * Delegates to the configuration that initFeedConfiguration loaded during onCreate.
     */
    public List<SectionFeed> getSections() {
        return configuration.getSections();
    }
    
    public SectionFeedListContainer getFeedConfiguration() {
        return configuration;
    }
    
    /**
     * Loads the section configuration in tiers: first the JSON file saved by an earlier download,
     * then the bundled raw resource. When the saved copy is older than the staleness limit, a
     * background thread fetches a new one. That thread only rewrites the file and never sets the
     * configuration field, so fresh data is used on the next call to this method.
     */
    public void initFeedConfiguration() {
        configuration = null;
        try {
            // On first run there is no file, so this throws and the code falls through to the
            // bundled resource below.
            FileInputStream fis = openFileInput(FEED_CONFIG);
            Gson gson = new Gson();
            configuration = gson.fromJson(IO.convertStreamToString(fis), SectionFeedListContainer.class);
            
            // Example: the saved config reports version "41" and versionCode is 42, so it is
            // discarded and the resource is used; "42" or "43" would be kept. A non-numeric
            // version throws NumberFormatException, which the catch turns into the same fallback.
            if(Integer.valueOf(configuration.getAppVersion()).intValue()<appVersionCode) {
                // if the config version is LOWER than the current app version then we should ignore it!
                Logger.info("FEEDCONFIG: NOT LOADED from file - it was old..");
                configuration = null;
            } else {
                Logger.info("FEEDCONFIG: LOADED from file");
            }
            
            
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("FEEDCONFIG: NOT LOADED from  file - "+e);
        }
        
        // Fall back to the config bundled as a raw resource
        if(configuration==null) {
            InputStream is = getAppContext().getResources().openRawResource(App24.getInstance().getAppConfig().getSectionsConfigId());
            Gson gson = new Gson();
            configuration = gson.fromJson(IO.convertStreamToString(is), SectionFeedListContainer.class);            
            Logger.info("FEEDCONFIG: loaded config from resource file");
        }
        
        // now is captured before the thread starts, so the saved timestamp records when the fetch
        // was decided, not when it finished.
        final Date now = new Date();
        long timestamp = getLongPref(FEED_CONFIG);
        long diff =  (now.getTime() - timestamp);
        
        // A timestamp of 0 means no download has ever been saved. Example: saved at T, staleness 4
        // h (14,400,000 ms), app started at T+5 h: diff is 18,000,000, which exceeds the limit, so
        // a fetch starts.
        if(timestamp == 0 || diff > getLongPref("feedConfigStaleness")) {
            Thread thread = new Thread() {
                public void run() {
                    // Builds FEED_BASE_URL + "appconfig/" + the config filename base + "_" +
                    // appVersion + ".json", so each versionName has its own remote file.
                    String url = String.format("%sappconfig/"+App24.getInstance().getAppConfig().getConfigFilenameBase()+"_%s.json", 
                            App24.FEED_BASE_URL, 
                            appVersion);
                    Logger.info("Attempting to fetch configuration file: "+url);
                    RestClient api = new RestClient(url);
                    try {
                        api.execute(RestClient.RequestMethod.GET, 1);
                        if(api.getResponse()!=null) {

                            Logger.info(api.getResponse());
                            Gson gson = new Gson();
                            
                            // Parsing before writing means a response that is not valid JSON for
                            // this type throws to the outer catch and is never saved.
                            SectionFeedListContainer container = gson.fromJson(api.getResponse(), SectionFeedListContainer.class);
                            Logger.info("FEEDCONFIG: loaded config from internet");
                                                        
                            try {
                                
                                // Saves the raw response text. The timestamp and the 4-hour
                                // staleness are set only after the write succeeds, so a failed
                                // write leaves the fetch to be retried on the next start.
                                FileOutputStream fos = openFileOutput(FEED_CONFIG, Context.MODE_PRIVATE);
                                try {
                                    fos.write(api.getResponse().getBytes());
                                } finally {
                                    fos.close();
                                }
                                setLongPref(FEED_CONFIG, now.getTime());
                                
                                Logger.info("FEEDCONFIG: saved config from internet");
                                
                                // After a succesful download we will set the config staleness to a normal value
                                setLongPref("feedConfigStaleness", 1000 * 60 * 60 * 4); // 4 hours

                            } catch(Exception e) {
                                Logger.error("FEEDCONFIG: failed to save config file");
                            }
                            
                        } else {
                            Logger.error("FEEDCONFIG: failed to load config file from internet");
                        }
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error("Failed to save new configuration file from internet");
                    }
                } 
            };

            thread.start();
            
        }
    }



    /**
     * Installs a 5 MiB (5,242,880-byte) cache in an "http" folder under the app cache dir. The
     * platform class is looked up by reflection so the code still runs where that class is absent.
     * Any failure there falls back to the library's HttpResponseCache with the same directory and
     * size.
     */
    private void initCache() {
        File httpCacheDir = new File(getCacheDir(), "http");
        long httpCacheSize = 5 * 1024 * 1024; // 5 MiB
        try {
            Class.forName("android.net.http.HttpResponseCache")
            .getMethod("install", File.class, long.class)
            .invoke(null, httpCacheDir, httpCacheSize);
        } catch (Exception httpResponseCacheNotAvailable) {
            Logger.info("HttpResponseCache not available, Gingerbread?");
            try {
                HttpResponseCache.install(httpCacheDir, httpCacheSize);
            } catch (Exception e) {
                Logger.error("Failed to set up HttpResponseCache");
            }
        }
        
    }

    // Image mode "0" always shows images, "2" only on WiFi
	public static boolean shouldShowImages() {

		// Any other value, including an unset preference (null), shows no images. Mode "2" on
		// mobile data alone also returns false.
		if("0".equals(App24.getPref("imageMode")) ) {
			return true;
		} else if("2".equals(App24.getPref("imageMode")) && isWifiNetworkOn()) {
			return true;
		}
		
		return false;
	}


    // ****************************************//
    // Generic helper methods//
    // ****************************************//
    
    private static SharedPreferences getSharedSettings()
    {
    	// Built once from the context stored by onCreate and reused by every preference helper.
    	if(settings==null) {
    		settings = PreferenceManager.getDefaultSharedPreferences(getAppContext());
    	}
        return settings;    	
    }
    
    /**
     * Returns null for a missing key. The int and long getters return 0 and the boolean getters
     * return false unless a default is passed.
     */
    public static String getPref(String key) {
    	return getSharedSettings().getString(key, null);
    }
    public static void setPref(String key, String value) {
    	// commit writes synchronously on the calling thread, so these setters block until the
    	// value is stored.
    	SharedPreferences.Editor editor = getSharedSettings().edit();
        editor.putString(key, value);
        editor.commit();    	
    }
 
    public static int getIntPref(String key) {
    	return getSharedSettings().getInt(key, 0);
    }
    public static int getIntPref(String key, int defaultValue) {
    	return getSharedSettings().getInt(key, defaultValue);
    }
    
    public static void setIntPref(String key, int value) {
    	SharedPreferences.Editor editor = getSharedSettings().edit();
        editor.putInt(key, value);
        editor.commit();    	
    }

    public static long getLongPref(String key) {
    	// Here 0 also means "never set", which onCreate and initFeedConfiguration rely on for the
    	// staleness and timestamp keys.
    	return getSharedSettings().getLong(key, 0);
    }
    public static long getLongPref(String key, long def) {
    	return getSharedSettings().getLong(key, def);
    }
    
    public static void setLongPref(String key, long value) {
    	SharedPreferences.Editor editor = getSharedSettings().edit();
        editor.putLong(key, value);
        editor.commit();    	
    }
    
    public static boolean getBooleanPref(String key) {
    	return getSharedSettings().getBoolean(key, false);
    }
    public static boolean getBooleanPref(String key, boolean def) {
    	return getSharedSettings().getBoolean(key, def);
    }    
    public static void setBooleanPref(String key, boolean value) {
    	SharedPreferences.Editor editor = getSharedSettings().edit();
        editor.putBoolean(key, value);
        editor.commit();    	
    }
        
    
    public static Context getAppContext() {
        return App24.context;
    }
    
    // This function returns true if the mobile data connection is available.
    // If you want to check for WiFi, then use android.net.NetworkInfo.TYPE_WIFI instead of TYPE_MOBILE.
    public static boolean isMobileNetworkOn() {
      boolean mobileDataEnabled = false; // Assume disabled
      ConnectivityManager cm =
          (ConnectivityManager)getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      // Either a missing manager or missing info for this type leaves the result false. A
      // CONNECTING state already counts as on.
      if (cm != null&&cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE)!=null) {
      	NetworkInfo.State mstate = cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE).getState();
      	
        if (mstate == NetworkInfo.State.CONNECTED || mstate == NetworkInfo.State.CONNECTING) {
      	  mobileDataEnabled = true;
        }
      }
      return mobileDataEnabled;
    }
    public static boolean isWifiNetworkOn() {
        boolean wifiNetworkEnabled = false; // Assume disabled
        ConnectivityManager cm =
            (ConnectivityManager)getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Same rules as the mobile check: null info gives false and CONNECTING counts as on.
        if (cm != null&&cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI)!=null) {
            NetworkInfo.State mstate = cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI).getState();
            
          if (mstate == NetworkInfo.State.CONNECTED || mstate == NetworkInfo.State.CONNECTING) {
          	wifiNetworkEnabled = true;
          }
        }
        return wifiNetworkEnabled;
      }
   
    public static boolean isAnyNetworkOn() {
    	return isWifiNetworkOn() || isMobileNetworkOn();
    }
    
    

    public static int getDeviceLayout() {
        // Keeps only the size bits of screenLayout, for comparison with
        // Configuration.SCREENLAYOUT_SIZE_* values such as SCREENLAYOUT_SIZE_LARGE.
        return (getAppContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
    }
    
    public static boolean isLandscape() {
        // Besides ORIENTATION_LANDSCAPE, an orientation value of 4 also returns true.
        int orientation = getAppContext().getResources().getConfiguration().orientation;
        return 
                orientation == Configuration.ORIENTATION_LANDSCAPE
                || orientation == 4;
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void vibe(int millis) {
        // hasVibrator exists only from API 11, hence the check for levels above Gingerbread MR1
        // (API 10); older devices do nothing.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            Vibrator vibe = (Vibrator) getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
            if(vibe.hasVibrator()) vibe.vibrate(millis);
        }
    }

    public static String getArticleTemplate() {
        // Read from the raw resource once and kept in a static field, so the first caller pays for
        // the read and later calls get the same string.
        if(articleTemplate==null) {
            InputStream is = getAppContext().getResources().openRawResource(R.raw.article_html_template); // this could be parameterized for app specific versions
            articleTemplate = IO.convertStreamToString(is);
        }
        return articleTemplate;
    }
    

    
    public static Facebook getFacebook() {
        // Created on first use with the Facebook app id from getAppConfig, then shared.
        if(facebook==null) {
            facebook = new Facebook(getInstance().getAppConfig().getFacebookAppId());
        }
        return facebook;
    }
    public static void facebookLogout() {
        // Runs on the shared thread pool because logout does I/O. The stored token is cleared only
        // if logout returns without an exception; putting null removes the key.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    getFacebook().logout(getAppContext());
                    setPref("RapUserToken", null);
                    Logger.info("Logged out of Facebook...");
                } catch (MalformedURLException e) {
                    Logger.info("FB Logout: malformed URL exception "+e);
                    e.printStackTrace();
                } catch (IOException e) {
                    Logger.info("FB Logout: IO exception "+e);
                    e.printStackTrace();
                }
            }
        };
        ThreadPoolManager.getThreadPool().submit(runnable);
    }
    
    public static String getTimelineTemplate() {
        // Same read-once caching as getArticleTemplate.
        if(timelineTemplate==null) {
            InputStream is = getAppContext().getResources().openRawResource(R.raw.timeline_html_template); // this could be parameterized for app specific versions
            timelineTemplate = IO.convertStreamToString(is);
        }
        return timelineTemplate;
    }

    public static String getTimelineLauncherTemplate() {
        // Same read-once caching as getArticleTemplate.
        if(timelineLauncherTemplate==null) {
            InputStream is = getAppContext().getResources().openRawResource(R.raw.timeline_launcher); // this could be parameterized for app specific versions
            timelineLauncherTemplate = IO.convertStreamToString(is);
        }
        return timelineLauncherTemplate;
    }
    
    /**
     * Created when the class loads and bound to the main looper, so posts from any thread run on
     * the UI thread.
     */
    public static Handler UIHandler = new Handler(Looper.getMainLooper());
    
    public static void runOnUI(final Runnable runnable) {
        // The place to run things is on the MainLooper!
        App24.UIHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions from the posted work are printed and swallowed so they never
                    // unwind the main thread's loop.
                    runnable.run();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    public static boolean connectDialogShown = false;
    
    public static boolean exitNow = false;
    
    public static void toast(String message) {
        // Uses the application as context. Toast needs a thread with a looper, so call this from
        // the UI thread, for example inside runOnUI.
        Toast.makeText(App24.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
    
    public String getFeaturedAdUrl() {
        return "http://mobile.feeds.example/News/Articles/SiteElements/Mobi/FeaturedAd/Android/?all=true";
    }
    
    /**
     * Supplies per-app values. onCreate can reach it through initFeedConfiguration and analytics,
     * so a subclass must be able to answer from the moment it is created.
     */
    public abstract AppConfig getAppConfig();
}
