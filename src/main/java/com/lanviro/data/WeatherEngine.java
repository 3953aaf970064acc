/*
 * Keeps the weather forecast for a user-chosen city, fetching it on the shared thread pool and
 * caching it both in memory and in app preferences. refresh guards against overlapping fetches;
 * doRefresh downloads and stores the forecast, broadcasts WEATHER_UPDATE for widgets and notifies
 * weakly held listeners on the UI thread. lazyUpdate refetches only when the stored last-update
 * time is more than five minutes old.
 */
package com.lanviro.data;

import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.lanviro.app.App24;
import com.lanviro.models.WeatherForecast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WeatherEngine {

	private static final long LAZY_UPDATE_INTERVAL = 1000 * 60 * 5; // 5 minutes
	private static final String KEY_WEATHER_FORECAST = "weather.forecast";
	private static final String KEY_WEATHER_CITY = "weather.city";
	private static final String KEY_WEATHER_LASTUPDATE = "weather.lastupdate";

	/**
	 * In-memory copy; null until getForecast loads it from preferences or setForecast stores one.
	 */
	static WeatherForecast forecast;

	/**
	 * Weak references let listeners be collected without removing themselves; cleared entries are
	 * dropped by pruneListeners.
	 */
	private static List<WeakReference<WeatherListener>> listeners = new ArrayList<WeakReference<WeatherListener>>();
	/**
	 * Guarded by the WeatherEngine class, a monitor that the reassignments of the flag don't change.
	 */
	private static Boolean isRefreshing = false;
	
	public static final String WEATHER_UPDATE = "com.lanviro.weather.UPDATE";
	
	public interface WeatherListener {
		void onWeatherChanged(WeatherForecast forecast);
		void onLoadingChanged(boolean loading);
		void onError(Throwable error);
	}

	public static abstract class ChangeListener implements WeatherListener {
		@Override
		public abstract void onWeatherChanged(WeatherForecast forecast);

		@Override
		public void onLoadingChanged(boolean loading) {
		}

		@Override
		public void onError(Throwable error) {
		}
	}

	public static String getCity() {
		return App24.getPref(KEY_WEATHER_CITY);
	}

	public static void setCity(String city) {
		App24.setPref(KEY_WEATHER_CITY, city);
		refresh();
	}

	/**
	 * Stores the JSON in preferences and the object in memory, so getForecast can serve it from
	 * either.
	 */
	public static void setForecast(WeatherForecast weatherForcast) {
		App24.setPref(KEY_WEATHER_FORECAST, new Gson().toJson(weatherForcast));
		forecast = weatherForcast;
	}

	/**
	 * Reads preferences only when the field is null; a blank stored value returns null without
	 * caching anything.
	 */
	public static WeatherForecast getForecast() {
		if (forecast != null) {
			return forecast;
		}
		String json = App24.getPref(KEY_WEATHER_FORECAST);
		if (json == null || "".equals(json.trim())) {
			return null;
		}
		forecast = new Gson().fromJson(json, WeatherForecast.class);
		return forecast;
	}
	
	private static String getWeatherFeedUrl() {
		String city = getCity();
		if (city == null) {
			return null;
		}
		// Spaces become %20 for the URL path, so New York gives New%20York before /7day/ is
		// appended.
		if ((city.trim()).contains(" ")) {
			city = city.replace(" ", "%20");
		}
		return App24.getInstance().getAppConfig().getWeatherUrl() + city.toString() + "/7day/";
	}
	
	/**
	 * The check and set of isRefreshing happen under one lock, so of several concurrent calls only
	 * the first submits a fetch; the flag is cleared in finally even when doRefresh throws.
	 */
	public static void refresh() {
		synchronized (WeatherEngine.class) {
			if (isRefreshing) {
				return;
			}
			isRefreshing = true;
		}
		ThreadPoolManager.getThreadPool().submit(new Runnable() {
			
			@Override
			public void run() {
				try {
					doRefresh();
				} catch (Throwable t) {
					t.printStackTrace();
				} finally {
					synchronized (WeatherEngine.class) {
						isRefreshing = false;
					}
				}
			}
		});;
	}

	private static void doRefresh() {
		String url = getWeatherFeedUrl();
		log("refreshing weather: %s", url);
		// With no city set nothing is fetched and no listener is told.
		if (url != null) {
			triggerListeners(new ListenerTrigger() {
				public void run(WeatherListener listener) {
					listener.onLoadingChanged(true);
				}
			});
			try {
				RestClient client = new RestClient(url);
				// maxStale 0 asks for fresh data; RestClient still falls back to a copy up to 30
				// days old if the request fails.
				client.execute(RestClient.RequestMethod.GET, 0);
				String json = client.getResponse();
				final WeatherForecast weatherForcast = new Gson().fromJson(json, WeatherForecast.class);
				setForecast(weatherForcast);
				// Recorded only when the steps above don't throw, so a thrown failure leaves
				// lazyUpdate free to try again.
				setLastUpdateTime(System.currentTimeMillis());
				
				log("updating widget");
				updateWidgets();
				log("firing callbacks");
				triggerListeners(new ListenerTrigger() {
					public void run(WeatherListener listener) {
						listener.onWeatherChanged(weatherForcast);
					}
				});
			} catch (final Throwable t) {
				triggerListeners(new ListenerTrigger() {
					public void run(WeatherListener listener) {
						listener.onError(t);
					}
				});
			} finally {
				// onLoadingChanged(false) follows both success and error.
				triggerListeners(new ListenerTrigger() {
					public void run(WeatherListener listener) {
						listener.onLoadingChanged(false);
					}
				});
			}

			pruneListeners();
			log("refresh complete");
		}
	}	

	private static void updateWidgets() {
		App24.getAppContext().sendBroadcast(new Intent(WEATHER_UPDATE));
	}

	private interface ListenerTrigger {  
		void run(WeatherListener listener);
	}

	/**
	 * Iterates under the lock used by pruneListeners and addListener.
	 */
	private static void triggerListeners(final ListenerTrigger listenerTrigger) {
		// Each listener is dereferenced now and captured strongly, so it can't be collected before
		// its posted callback runs on the UI thread.
		synchronized (listeners) {
			for (WeakReference<WeatherListener> l : listeners) {
				final WeatherListener wl = l.get();
				if (wl != null) {
					App24.runOnUI(new Runnable() {
						public void run() {
							listenerTrigger.run(wl);
						}
					});
				}
			}
		}
	}

	static synchronized void log(String msg, Object ... args) {
		if (args != null) {
			// With no extra arguments args is an empty array, not null, so String.format is used.
			Log.d(WeatherEngine.class.getName(), String.format(msg, args));
		} else {
			Log.d(WeatherEngine.class.getName(), msg);
		}
	}

	public static void addListener(WeatherListener listener) {
		// Pruning first keeps dead references from piling up as listeners are added.
		pruneListeners();
		synchronized (listeners) {
			listeners.add(new WeakReference<WeatherListener>(listener));
		}
	}

	/**
	 * Stops calling the listener, e.g. once its view is destroyed; null removes the dead references.
	 */
	public static void removeListener(WeatherListener listener) {
		synchronized (listeners) {
			Iterator<WeakReference<WeatherListener>> itr = listeners.iterator();
			while (itr.hasNext()) {
				// Matches by identity; with null it matches the references whose listener has been
				// collected.
				if (itr.next().get() == listener) {
					itr.remove();
				}
			}
		}
	}

	/**
	 * Removes dead referenced objects from the listener list.
	 */
	static void pruneListeners() {
		removeListener(null);
	}

	public static void lazyUpdate() {
		// An update 6 minutes ago gives 360000 ms > 300000, so refresh runs; after 4 minutes it
		// does not.
		if ((System.currentTimeMillis() - getLastUpdateTime()) > LAZY_UPDATE_INTERVAL) {
			refresh();
		}
	}

	private static long getLastUpdateTime() {
		return App24.getLongPref(KEY_WEATHER_LASTUPDATE);
	}

	public static void setLastUpdateTime(long millis) {
		App24.setLongPref(KEY_WEATHER_LASTUPDATE, millis);
	}
}
