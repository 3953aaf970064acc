package com.flurry.android;

final class g extends bk {
    private ac n;

    g(ac owner) {
        this.n = owner;
    }

    @Override
    public final void a() {
        // access$2500 runs only when access$2100 reports true for the owner; otherwise a() does
        // nothing.
        if (ac.access$2100(this.n))
            ac.access$2500(this.n);
    }
}
