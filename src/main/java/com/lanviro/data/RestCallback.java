package com.lanviro.data;

/**
 * Callback to call to return async call in data service
 * 
 * @param <T>
 */
public interface RestCallback<T> {	
	/**
	 * Called from a background thread with the parsed result, which may be null.
	 */
	public void onRestCallbackComplete(T result);
	/**
	 * The string is a short marker or, for search, the search term, not a detailed cause.
	 */
	public void onRestCallbackError(String error);
}
