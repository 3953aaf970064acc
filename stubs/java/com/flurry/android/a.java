// Stand-in for a piece of the Flurry analytics agent: a session that is ending, handed to s.
package com.flurry.android;

import android.content.Context;

final class a {
	final FlurryAgent c;
	final Context b;

	a(FlurryAgent agent, Context context) {
		this.c = agent;
		this.b = context;
	}
}
