// Stand-in for the Flurry analytics agent: sessions, page views and events go to the log
// (android.util.Log) and nowhere else. Its calls run through the first commit's SessionStartTask,
// EventFlushTask and SessionEndTask.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static final FlurryAgent agent = new FlurryAgent();
	private static boolean logEnabled = true;
	private static int logLevel = Log.INFO;

	boolean initialized;
	private String apiKey;
	private int activeContexts;
	private long sessionStart;
	private int pageViews;
	private final EventLog events = new EventLog();

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	static void log(String message) {
		if (logEnabled)
			Log.println(logLevel, TAG, message);
	}

	public static synchronized void onStartSession(Context context, String key) {
		agent.apiKey = key;
		new SessionStartTask(agent, context, agent.activeContexts == 0).run();
	}

	public static synchronized void onEndSession(Context context) {
		if (agent.activeContexts == 0)
			return;
		agent.activeContexts--;
		// Ends the session as soon as the last context leaves, whereas the real agent waits out
		// its continue-session interval (setContinueSessionMillis) so that a quick restart resumes
		// the same session.
		if (agent.activeContexts == 0)
			new SessionEndTask(new EndingSession(agent, context)).run();
	}

	public static synchronized void onPageView() {
		agent.pageViews++;
		log("Page view " + agent.pageViews);
	}

	public static synchronized void logEvent(String eventId) {
		agent.events.add(eventId);
		log("Event logged: " + eventId);
	}

	void initialize(Context context) {
		initialized = true;
		log("Agent initialized for " + context.getPackageName());
	}

	static void startSession(FlurryAgent owner, Context context, boolean newSession) {
		owner.activeContexts++;
		if (newSession) {
			owner.sessionStart = System.currentTimeMillis();
			log("Session started, key " + owner.apiKey + ", from "
					+ context.getClass().getName());
		}
	}

	static void endSession(FlurryAgent owner, Context context) {
		new EventFlushTask(owner.events).run();
		log("Session ended from " + context.getClass().getName() + " after "
				+ (System.currentTimeMillis() - owner.sessionStart) + " ms, "
				+ owner.pageViews + " page views");
		owner.pageViews = 0;
	}
}
