/*
 * Tells every placed instance of the given provider class that the collection view with the given
 * id must reload its data.
 */
package com.lanviro.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

public class WidgetUtils {

	public static void notifyDataSetChanged(Context context, Class<?> provider, int id) {

		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		ComponentName cn = new ComponentName(context, provider);
		mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), id);

	}
}
