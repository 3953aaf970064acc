// Stand-in for a piece of the Flurry analytics agent: the events of a session, flushed by EventFlushTask.
package com.flurry.android;

import java.util.ArrayList;
import java.util.List;

final class EventLog {
	private final List<String> events = new ArrayList<String>();

	void add(String event) {
		events.add(event);
	}

	static boolean hasEvents(EventLog owner) {
		return !owner.events.isEmpty();
	}

	static void flush(EventLog owner) {
		for (String event : owner.events)
			FlurryAgent.log("Event: " + event);
		owner.events.clear();
	}
}
