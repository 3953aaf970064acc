package com.flurry.android;

import android.content.Context;

final class d extends bk {
    private Context b;
    private boolean f;
    private FlurryAgent c;

    d(FlurryAgent agent, Context context, boolean flag) {
        this.c = agent;
        this.b = context;
        this.f = flag;
    }

    @Override
    public final void a() {
        // Initialization through b runs only while aN is false, and always before the access$2400
        // call that uses the same context and flag.
        if (!this.c.aN)
            this.c.b(this.b);
        FlurryAgent.access$2400(this.c, this.b, this.f);
    }
}
