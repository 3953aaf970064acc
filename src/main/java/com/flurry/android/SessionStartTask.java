package com.flurry.android;

import android.content.Context;

final class SessionStartTask extends AgentTask {
    private Context context;
    private boolean newSession;
    private FlurryAgent agent;

    SessionStartTask(FlurryAgent agent, Context context, boolean flag) {
        this.agent = agent;
        this.context = context;
        this.newSession = flag;
    }

    @Override
    public final void run() {
        // Initialization runs only while the agent is not yet initialized, and always before the
        // startSession call that uses the same context and flag.
        if (!this.agent.initialized)
            this.agent.initialize(this.context);
        FlurryAgent.startSession(this.agent, this.context, this.newSession);
    }
}
