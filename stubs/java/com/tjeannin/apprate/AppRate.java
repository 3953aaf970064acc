// Stand-in for the AppRate rating prompt, written from its caller: init counts launches and the
// days since the first launch in preferences, and once both minimums are met asks the user to
// rate the app (rate opens the store page, later starts the count again, never stops asking).
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

public class AppRate {
	static final String PREFS_NAME = "apprate_prefs";
	static final String KEY_LAUNCH_COUNT = "launch_count";
	static final String KEY_FIRST_LAUNCH = "first_launch";
	static final String KEY_DONT_SHOW = "dont_show_again";
	static final String KEY_CRASHED = "app_has_crashed";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private final Activity activity;
	private final SharedPreferences prefs;
	private long minDaysUntilPrompt;
	private long minLaunchesUntilPrompt;
	private boolean showIfAppHasCrashed = true;

	public AppRate(Activity activity) {
		this.activity = activity;
		this.prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public AppRate setMinDaysUntilPrompt(long days) {
		minDaysUntilPrompt = days;
		return this;
	}

	public AppRate setMinLaunchesUntilPrompt(long launches) {
		minLaunchesUntilPrompt = launches;
		return this;
	}

	public AppRate setShowIfAppHasCrashed(boolean show) {
		showIfAppHasCrashed = show;
		return this;
	}

	public void init() {
		if (!showIfAppHasCrashed)
			recordCrashes(prefs);
		long now = System.currentTimeMillis();
		long launches = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
		long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
		if (firstLaunch == 0)
			firstLaunch = now;
		prefs.edit().putLong(KEY_LAUNCH_COUNT, launches)
				.putLong(KEY_FIRST_LAUNCH, firstLaunch).commit();

		if (prefs.getBoolean(KEY_DONT_SHOW, false))
			return;
		if (!showIfAppHasCrashed && prefs.getBoolean(KEY_CRASHED, false))
			return;
		if (launches >= minLaunchesUntilPrompt
				&& now - firstLaunch >= minDaysUntilPrompt * DAY_MILLIS)
			showDialog();
	}

	private void showDialog() {
		CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
		new AlertDialog.Builder(activity)
				.setTitle("Rate " + appName)
				.setMessage("If you enjoy using " + appName
						+ ", please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate it", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(KEY_DONT_SHOW, true).commit();
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + activity.getPackageName())));
						} catch (ActivityNotFoundException e) {
							Log.w("AppRate", "No store app to open: " + e);
						}
					}
				})
				.setNeutralButton("Later", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putLong(KEY_LAUNCH_COUNT, 0)
								.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()).commit();
					}
				})
				.setNegativeButton("Never", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(KEY_DONT_SHOW, true).commit();
					}
				})
				.show();
	}

	/** Installs one handler that records a crash, then hands it on to the previous handler. */
	private static synchronized void recordCrashes(final SharedPreferences prefs) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		if (previous instanceof CrashRecorder)
			return;
		Thread.setDefaultUncaughtExceptionHandler(new CrashRecorder() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				prefs.edit().putBoolean(KEY_CRASHED, true).commit();
				if (previous != null)
					previous.uncaughtException(t, e);
			}
		});
	}

	private abstract static class CrashRecorder implements Thread.UncaughtExceptionHandler {
	}
}
