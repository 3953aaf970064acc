/*
 * Has no setters or value-taking constructor, so every field stays null unless it is filled by
 * code that writes fields directly.
 */
package com.lanviro.models;

import java.util.List;

/**
 * One day of marine conditions at a coastal city, with that day's tides.
 */
public class Marine {

	private String weekDay;

	private String seaTemp;

	private String swellDirection;

	private String swellPeriod;

	private String waveHeight;

	private String windSpeed;

	private String windDirection;

	private String windDescription;

	/**
	 * Null when never filled, so check before iterating; the getter returns this same list, so any
	 * change a caller makes shows here too.
	 */
	private List<Tide> tideList;

	public String getWeekDay() {
		return weekDay;
	}

	public String getSeaTemp() {
		return seaTemp;
	}

	public String getSwellDirection() {
		return swellDirection;
	}

	public String getSwellPeriod() {
		return swellPeriod;
	}

	public String getWaveHeight() {
		return waveHeight;
	}

	public String getWindSpeed() {
		return windSpeed;
	}

	public String getWindDirection() {
		return windDirection;
	}

	public String getWindDescription() {
		return windDescription;
	}

	public List<Tide> getTideList() {
		return tideList;
	}
}
