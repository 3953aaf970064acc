// Stand-in for a piece of the Flurry analytics agent: a session that is ending, handed to SessionEndTask.
package com.flurry.android;

import android.content.Context;

final class EndingSession {
	final FlurryAgent agent;
	final Context context;

	EndingSession(FlurryAgent agent, Context context) {
		this.agent = agent;
		this.context = context;
	}
}
