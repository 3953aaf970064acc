/*
 * Turns home-screen widget broadcasts into calls on per-instance Widget objects that keep their
 * size in app preferences. onReceive sends a launcher-specific resize broadcast through
 * handleTouchWiz into onAppWidgetOptionsChanged. It sends any action a subclass lists in
 * getActions to onAction, then hands every broadcast on to the framework. The update and resize
 * callbacks build a new Widget for each id through createWidget; its constructor reloads the
 * stored width and height, and the Widget rebuilds its RemoteViews and pushes them through
 * AppWidgetManager. Sizes are in dp, and cells2Size and size2Cells count 70 dp as one cell.
 */
package com.lanviro.widgets;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.lanviro.app.App24;

import java.util.List;

public abstract class BaseWidgetProvider extends AppWidgetProvider {

	public List<String> getActions() {
		return null;
	}

	protected void onAction(Context context, Intent intent, String action) {

	}

	/**
	 * Only the first matching entry in getActions triggers onAction. super.onReceive runs
	 * afterwards for every broadcast, so the framework still dispatches onUpdate, onEnabled,
	 * onDisabled and option changes.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		log(this, "onrecieve: " + action + "  " + intent.getDataString());
		if (intent.getAction().contentEquals("com.sec.android.widgetapp.APPWIDGET_RESIZE")) {
			handleTouchWiz(context, intent);
			
		} else {

			List<String> actions = getActions();

			if (actions != null) {
				for (String act : actions) {
					if (action.equals(act)) {
						onAction(context, intent, action);
						break;
					}
				}
			}
		}
		super.onReceive(context, intent);
	}
	
	// handle touchWiz resizing
	private void handleTouchWiz(Context context, Intent intent) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int id = intent.getIntExtra("widgetId", 0);
		int spanx = intent.getIntExtra("widgetspanx", 0);
		int spany = intent.getIntExtra("widgetspany", 0);
		
		// Missing extras default to 0 and the broadcast is then ignored. Otherwise each span
		// becomes dp at 74 per cell, so a 4x2 span reports 296x148 as both the min and the max
		// size.
		if(id > 0 && spanx > 0 && spany > 0) {
			Bundle opts = new Bundle();
			opts.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, spanx * 74);
			opts.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, spanx * 74);
			opts.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, spany * 74);
			opts.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, spany * 74);
			onAppWidgetOptionsChanged(context, appWidgetManager, id, opts);
		}
	}
	

	/**
	 * The max width and height are stored as the widget's size. The setters persist them before
	 * onOptionsChanged rebuilds and pushes the layout.
	 */
	@Override
	@SuppressLint("InlinedApi")
	public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		Widget w = getWidget(context, appWidgetId);
		log(this, "widget resize: min(%sx%s) max(%sx%s)", newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
				newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT), newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH),
				newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
		w.setWidth(newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH));
		w.setHeight(newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
		w.onOptionsChanged();
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// getWidget builds a new Widget for each id, so its state comes only from the preferences
		// its constructor reloads.
		for (int id : appWidgetIds) {
			Widget w = getWidget(context, id);
			w.onUpdate();
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	public AppWidgetManager getManager() {
		return AppWidgetManager.getInstance(App24.getAppContext());
	}

	public int[] getWidgetIds() {
		return getManager().getAppWidgetIds(new ComponentName(App24.getAppContext(), getClass()));
	}

	public Widget getWidget(Context context, int id) {
		return createWidget(context, id);
	}

	// factory method for building specific widgets
	public abstract Widget createWidget(Context context, int id);

	/**
	 * Holds the state of one widget instance. Width and height live in preferences under keys
	 * built by prefkey, so they outlast the short-lived Widget objects the provider creates.
	 */
	public abstract static class Widget {

		/**
		 * getInitalSize is called here from the base constructor, before subclass fields are set,
		 * so overrides must not rely on them. The CREATED flag means only the first construction
		 * for an id stores the initial size and calls onCreate; later constructions just read the
		 * stored values.
		 */
		public Widget(Context ctx, int widgetId) {
			id = widgetId;
			context = ctx;
			appWidgetManager = AppWidgetManager.getInstance(context);
			final String CREATED = "CREATED";
			this.width = getIntPref(WIDTH, getInitalSize()[0]);
			this.height = getIntPref(HEIGHT, getInitalSize()[1]);
			if (!getBooleanPref(CREATED, false)) {
				setIntPref(WIDTH, width);
				setIntPref(HEIGHT, height);
				onCreate();
				setBooleanPref(CREATED, true);
			}
		}

		public abstract RemoteViews buildLayout(Context context, int widgetId);

		public abstract int[] getInitalSize();

		private int width;
		private int height;
		private int id;
		
		private Context context;
		private AppWidgetManager appWidgetManager;

		
		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
			setIntPref(WIDTH, width);
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
			setIntPref(HEIGHT, height);
		}

		/**
		 * Uses integer division by 70 dp, so a width of 250 gives 3 cells and anything under 70
		 * gives 0.
		 */
		public int getCellSpanX() {
			return size2Cells(width);
		}

		public int getCellSpanY() {
			return size2Cells(height);
		}

		public String[] getActions() {
			return new String[0];
		}

		public void onCreate() {

		}

		public void onOptionsChanged() {
			appWidgetManager.updateAppWidget(id, buildLayout(context, id));
		}

		public void onUpdate() {
			appWidgetManager.updateAppWidget(id, buildLayout(context, id));
		}

		/**
		 * For example, prefkey(7, "WIDTH") yields "widget.7.WIDTH".
		 */
		public static String prefkey(int wId, String key) {
			return "widget." + wId + "." + key;
		}

		public boolean getBooleanPref(String key, boolean defVal) {
			return App24.getBooleanPref(prefkey(id, key), defVal);
		}

		public int getIntPref(String key, int defVal) {
			return App24.getIntPref(prefkey(id, key), defVal);
		}

		public void setBooleanPref(String key, boolean val) {
			App24.setBooleanPref(prefkey(id, key), val);
		}

		public void setIntPref(String key, int val) {
			App24.setIntPref(prefkey(id, key), val);
		}

		/**
		 * Static, so a collection adapter can read a widget's stored size by id without building a
		 * Widget.
		 */
		public static int[] getSize(int id) {
			return new int[] { App24.getIntPref(prefkey(id, WIDTH)), App24.getIntPref(prefkey(id, HEIGHT)) };
		}

		private final static String WIDTH = "WIDTH";
		private final static String HEIGHT = "HEIGHT";
		
	}

	/**
	 * A call without extra arguments passes an empty array, not null, so msg still goes through
	 * String.format.
	 */
	public static void log(Object o, String msg, Object... args) {
		if (args != null) {
			Log.d(o.getClass().getName(), String.format(msg, args));
		} else
			Log.d(o.getClass().getName(), msg);
	}
	
	

	public static int cells2Size(int xy) {
		int cellsize =  70;
		return xy * cellsize;
	}

	public static int size2Cells(int dp) {
		int cellsize =  70;
		return dp / cellsize;
	}

}
