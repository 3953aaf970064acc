// Stand-in for a piece of the Flurry analytics agent: the events of a session, flushed by g.
package com.flurry.android;

import java.util.ArrayList;
import java.util.List;

final class ac {
	private final List<String> events = new ArrayList<String>();

	void add(String event) {
		events.add(event);
	}

	static boolean access$2100(ac owner) {
		return !owner.events.isEmpty();
	}

	static void access$2500(ac owner) {
		for (String event : owner.events)
			FlurryAgent.log("Event: " + event);
		owner.events.clear();
	}
}
