/*
 * Concrete settings for one app variant, created by SessionStore with the application context.
 * Most values are looked up from string resources on each call. The top stories URL, time zone
 * offset and disabled search are fixed in code. The two extra template-id getters read ids from
 * the com.lanviro.kenya.ui.core R class, while App24 loads its templates through com.lanviro.R
 * ids.
 */
package com.lanviro.app;

import android.content.Context;

import com.lanviro.R;

public class News24AppConfig extends AppConfig {

    public News24AppConfig(Context ctx) {
        super(ctx);
    }


    public String getWeatherUrl() {
        return context.getString(R.string.weather_url);
    }
                
    @Override
    public int getSectionsConfigId() {
        // Bundled configuration App24 falls back to when the saved file is missing, unreadable or
        // built for an older version.
        return R.raw.android_news24;
    }
    
	public int getArticleHtmlTemplateId() {
		return com.lanviro.kenya.ui.core.R.raw.article_html_template;
	}


	@Override
	public String getFacebookAppId() {
		return context.getString(com.lanviro.kenya.ui.core.R.string.FBAppId);
	}
    
    public String getFeedbackEmail() {
        return context.getResources().getString(R.string.feedback_email);
    }

    
	public String getFlurryKey() {
		return context.getResources().getString(R.string.FlurryKey);
	}
	
	@Override
	public String getConfigFilenameBase() {
	    // Forms the remote file name: this base + "_" + versionName + ".json".
	    return context.getResources().getString(R.string.config_filenamebase);
	}

    public int getTimelineLauncherHtmlTemplateId() {
        return com.lanviro.kenya.ui.core.R.raw.timeline_launcher;
    }

	@Override
	public String getAppCountryName() {
	    return context.getResources().getString(R.string.app_country);
	}

	@Override
	public String getTopStoriesUrl() {
		return "http://mobile.feeds.example/Kenya/Articles/TopStories/";
    }
		
    @Override
    public String getTestFlightKey() {
        return "TESTFLIGHT_KEY_PLACEHOLDER";
    }

    @Override
    public boolean searchEnabled() {
        return false;
    }

    @Override
    public int getTimeZoneOffset() {
        return 1;
    }
    
    @Override
    public String getAnalyticsId() {
        return "ANALYTICS_ID_PLACEHOLDER";
    }

 }
