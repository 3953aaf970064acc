/*
 * Base activity that logs lifecycle steps at debug level, keeps a running flag and reports
 * analytics to Flurry, Facebook app events and App24's screen tracker. onStart records a page view
 * and opens a Flurry session with the configured key, and onStop ends that session.
 */
package com.lanviro.activities;

import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.lanviro.app.App24;

public class TFActivity extends SherlockFragmentActivity {
	/**
	 * True only between onResume and onPause.
	 */
	private boolean isRunning;

	public boolean isRunning() {
		return isRunning;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		log("create");
		super.onCreate(savedInstanceState);
		FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogLevel(Log.VERBOSE);
	}

	@Override
	protected void onResume() {
		isRunning = true;
		super.onResume();
		AppEventsLogger.activateApp(this,
				App24.getInstance().getAppConfig().getFacebookAppId());
	}

	@Override
	protected void onPause() {
		isRunning = false;
		super.onPause();
	}

	public void log(String message, Object... parameters) {
		// Formats only when arguments are given, so a message containing a literal percent sign
		// and no arguments is logged unchanged.
		if (parameters != null && parameters.length > 0)
			message = String.format(message, parameters);
		Log.d(getClass().getName(), message);
	}

	public void trackPageView(String name) {
		FlurryAgent.onPageView();
		App24.trackScreenView(name);
	}

	public String getAnalyticsName() {
		// Defaults to the runtime class's full name, so each subclass reports under its own name.
		return getClass().getName();
	}

	@Override
	public void onStart() {
		super.onStart();
		log("started");
		// The page view is sent before the Flurry session for this start is opened.
		trackPageView(getAnalyticsName());
		FlurryAgent.onStartSession(this,App24.getInstance().getAppConfig().getFlurryKey());
	}

	@Override
	public void onStop() {
		log("stoped");
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	public void trackEvent(String name) {
		FlurryAgent.logEvent(name);
	}

	

}
