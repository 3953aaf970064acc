/*
 * Each field stays null unless it is filled by code that writes fields directly, since the class
 * has no setters or value-taking constructor.
 */
package com.lanviro.models;

/**
 * One day of a forecast; every value is a string, e.g. iconNumber "1" to "35" for WeatherTools.
 */
public class WeatherItem {

	private String weekDay;

	/**
	 * Kept as text, so turning it into a number is left to the reader, who must also handle a null
	 * or non-numeric value.
	 */
	private String iconNumber;

	private String description;

	private String lowTemp;

	private String highTemp;

	private String precipProb;

	private String windSpeed;

	private String windDir;

	private String humidity;

	private String dewPoint;

	private String comfort;

	public String getWeekDay() {
		return weekDay;
	}

	public String getIconNumber() {
		return iconNumber;
	}

	public String getDescription() {
		return description;
	}

	public String getLowTemp() {
		return lowTemp;
	}

	public String getHighTemp() {
		return highTemp;
	}

	public String getPrecipProb() {
		return precipProb;
	}

	public String getWindSpeed() {
		return windSpeed;
	}

	public String getWindDir() {
		return windDir;
	}

	public String getHumidity() {
		return humidity;
	}

	public String getDewPoint() {
		return dewPoint;
	}

	public String getComfort() {
		return comfort;
	}
}
