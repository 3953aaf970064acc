/*
 * Connects a RemoteViews collection view to a RemoteViewsService, and optionally sets an empty
 * view and an item-click broadcast template. The constructor takes the required pieces and the
 * fluent setters can change them. build applies everything to the same RemoteViews it was given
 * and returns that object.
 */
package com.lanviro.widgets;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CollectionViewBuilder {

	/**
	 * -1 marks an unset id; build applies the empty view only when emptyViewId is positive.
	 */
	private int widgetId = -1;
	private int viewId = -1;
	private int emptyViewId = -1;
	
	private String itemClickAction;
	
	private Class<?> adapter;
	
	private Context context;
	
	private RemoteViews remoteViews;
	
	private Intent listItemClickIntent;

	public CollectionViewBuilder(Context context, RemoteViews rv, int widgetId, int view, Class<?> adapter) {
		super();
		this.context = context;
		this.widgetId = widgetId;
		this.viewId = view;
		this.adapter = adapter;
		this.remoteViews = rv;
		
	}

	public RemoteViews build() {
		Intent svcIntent = new Intent(context, adapter);
		svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// Setting the data to the intent's own URI form makes intents that differ only in the
		// widget id extra compare as distinct, so each widget instance gets its own adapter
		// binding.
		svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
		remoteViews.setRemoteAdapter(widgetId, viewId, svcIntent);
		if (emptyViewId > 0)
			remoteViews.setEmptyView(viewId, emptyViewId);

		// The host merges each item's fill-in intent into this template. The broadcast uses
		// request code 0 with FLAG_UPDATE_CURRENT, so the latest extras replace earlier ones for a
		// matching intent.
		if (listItemClickIntent != null) {
			listItemClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			listItemClickIntent.setData(Uri.parse(listItemClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
			remoteViews.setPendingIntentTemplate(viewId, PendingIntent.getBroadcast(context, 0, listItemClickIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		
		return remoteViews;
	}

	public Context context() {
		return context;
	}

	public CollectionViewBuilder context(Context context) {
		this.context = context;
		return this;
	}

	public int widgetId() {
		return widgetId;
	}

	public CollectionViewBuilder widgetId(int widgetId) {
		this.widgetId = widgetId;
		return this;
	}

	public int view() {
		return viewId;
	}

	public CollectionViewBuilder view(int view) {
		this.viewId = view;
		return this;
	}

	public Class<?> adapter() {
		return adapter;
	}

	public CollectionViewBuilder adapter(Class<?> adapter) {
		this.adapter = adapter;
		return this;
	}

	public RemoteViews remoteViews() {
		return remoteViews;
	}

	public CollectionViewBuilder remoteViews(RemoteViews remoteViews) {
		this.remoteViews = remoteViews;
		return this;
	}

	public int emptyView() {
		return emptyViewId;
	}

	public CollectionViewBuilder emptyView(int emptyView) {
		this.emptyViewId = emptyView;
		return this;
	}
	
	/**
	 * Builds the intent from the context held at call time, so any change of context must come
	 * before this call.
	 */
	public CollectionViewBuilder onItemClick(Class<?> service, String action) {
		this.listItemClickIntent = new Intent(context, service);
		listItemClickIntent.setAction(action);
		return this;
	}

}
