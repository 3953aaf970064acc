package com.lanviro.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.lanviro.data.RestClient;
import com.lanviro.utils.Logger;

import java.io.InputStream;

/**
 * Base of the widgets' collection factories: subclasses give getCount and getViewAt.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class BaseWidgetAdapter implements RemoteViewsService.RemoteViewsFactory {

	private final Context context;
	private final int widgetId;

	public BaseWidgetAdapter(Context context, int widgetId) {
		this.context = context;
		this.widgetId = widgetId;
	}

	public Context getContext() {
		return context;
	}

	public int getWidgetId() {
		return widgetId;
	}

	/**
	 * Fetches the image and sets it as the view's bitmap; the view keeps its image when the fetch
	 * fails. Runs on the factory's binder thread, so the blocking fetch is allowed here.
	 */
	public void loadImage(RemoteViews rv, int viewId, String url) {
		InputStream is = RestClient.fetch(url);
		if (is == null) {
			return;
		}
		try {
			Bitmap bmp = BitmapFactory.decodeStream(is);
			if (bmp != null) {
				rv.setImageViewBitmap(viewId, bmp);
			}
		} finally {
			try {
				is.close();
			} catch (Exception ex) {
				Logger.error(ex);
			}
		}
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDataSetChanged() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public RemoteViews getLoadingView() {
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
}
