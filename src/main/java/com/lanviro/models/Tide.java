package com.lanviro.models;

/**
 * One tide of a day: its type (e.g. "High ") and its time.
 */
public class Tide {

	private String type;

	private String time;

	public String getType() {
		return type;
	}

	public String getTime() {
		return time;
	}
}
