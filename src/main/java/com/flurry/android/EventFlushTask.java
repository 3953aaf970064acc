package com.flurry.android;

final class EventFlushTask extends AgentTask {
    private EventLog events;

    EventFlushTask(EventLog owner) {
        this.events = owner;
    }

    @Override
    public final void run() {
        // flush runs only when hasEvents reports true for the owner; otherwise run() does
        // nothing.
        if (EventLog.hasEvents(this.events))
            EventLog.flush(this.events);
    }
}
