// Stand-in for the analytics SDK: trackers queue hits here and dispatchLocalHits writes them to
// the log (android.util.Log) and nowhere else.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(this, trackingId);
	}

	synchronized void queue(Map<String, String> hit) {
		hits.add(hit);
	}

	public synchronized void dispatchLocalHits() {
		for (Map<String, String> hit : hits)
			Log.i("GoogleAnalytics", "Hit: " + hit);
		hits.clear();
	}
}
