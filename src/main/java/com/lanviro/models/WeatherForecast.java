package com.lanviro.models;

import java.util.List;

/**
 * A city's forecast as the weather feed gives it: the days, sun and moon, and marine rows for
 * coastal cities (an empty or absent list inland). Values are strings.
 */
public class WeatherForecast {

	private List<WeatherItem> forecastList;

	private List<Marine> marineList;

	private String sunrise;

	private String sunset;

	private String moonrise;

	private String moonset;

	private String moonPhase;

	public List<WeatherItem> getForecastList() {
		return forecastList;
	}

	public List<Marine> getMarineList() {
		return marineList;
	}

	public String getSunrise() {
		return sunrise;
	}

	public String getSunset() {
		return sunset;
	}

	public String getMoonrise() {
		return moonrise;
	}

	public String getMoonset() {
		return moonset;
	}

	public String getMoonPhase() {
		return moonPhase;
	}
}
