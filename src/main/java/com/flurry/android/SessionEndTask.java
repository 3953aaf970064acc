package com.flurry.android;

final class SessionEndTask extends AgentTask {
    private EndingSession session;

    SessionEndTask(EndingSession owner) {
        this.session = owner;
    }

    @Override
    public final void run() {
        // Passes the owner's agent and context fields to the agent call; no check is made here.
        FlurryAgent.endSession(this.session.agent, this.session.context);
    }
}
