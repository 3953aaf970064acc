// Stand-in for a piece of the Flurry analytics agent: one unit of work the agent runs.
package com.flurry.android;

abstract class AgentTask {
	public abstract void run();
}
