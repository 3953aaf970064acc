/*
 * Static wrappers over Android logging that tag every message with the app name and version and
 * replace null messages with a fixed notice.
 */
package com.lanviro.utils;

import android.util.Log;

import com.lanviro.app.App24;

public class Logger {
	private static String LogTag = null;

	private static String getLogTag() {
		// The tag is built once on first use, so later changes to the name or version are not
		// picked up.
		if (LogTag == null) {
			LogTag = new StringBuilder(String.valueOf(App24.appName))
			.append(" ")
			.append(App24.appVersion)
			.toString();
		}
		return LogTag;
	}
	
	public static void error(String message) {
		if (message == null) {
			message = "Logger.error - null was logged";
		}
		Log.e(getLogTag(), message);
	}
	
	public static void error(Throwable e) {
		if (e != null) {
			error(e.getMessage());
			e.printStackTrace();
		} else {
			error("Logger.error - null was logged");
		}
	}
	
	public static void info(String message) {
		if (message == null) {
			message = "Logger.info - null was logged";
		}
		Log.i(getLogTag(), message);
	}
}
