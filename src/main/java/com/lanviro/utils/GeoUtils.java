package com.lanviro.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanviro.data.RestClient;

public class GeoUtils {

	private static final String GEOCODE_URL = "http://geocode.example/reverse";

	/**
	 * Asks the reverse-geocoding service for the locality at the point. Blocks, so call it off
	 * the UI thread. Returns null when there is no answer.
	 */
	public static String geocodeCity(double lat, double lng) {
		RestClient client = new RestClient(GEOCODE_URL);
		client.AddParam("lat", String.valueOf(lat));
		client.AddParam("lng", String.valueOf(lng));
		client.execute(RestClient.RequestMethod.GET, RestClient.defaultMaxStale);
		String json = client.getResponse();
		if (json == null) {
			return null;
		}
		try {
			JsonElement locality = new Gson().fromJson(json, JsonObject.class).get("locality");
			return locality == null || locality.isJsonNull() ? null : locality.getAsString();
		} catch (Exception e) {
			Logger.error(e);
			return null;
		}
	}
}
