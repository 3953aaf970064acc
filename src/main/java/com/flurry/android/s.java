package com.flurry.android;

final class s extends bk {
    private a O;

    s(a owner) {
        this.O = owner;
    }

    @Override
    public final void a() {
        // Passes the owner's c and b fields to the agent call; no check is made here.
        FlurryAgent.access$2700(this.O.c, this.O.b);
    }
}
