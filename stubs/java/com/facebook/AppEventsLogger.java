// Stand-in for the sign-in service's app-events logger: app activations go to the log only.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
	public static void activateApp(Context context, String applicationId) {
		Log.i("AppEventsLogger", "App activated: " + context.getPackageName()
				+ ", application id " + applicationId);
	}
}
