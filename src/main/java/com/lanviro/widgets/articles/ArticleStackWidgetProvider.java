/*
 * Runs a stack widget of top-story articles. The articles live in a static list backed by a JSON
 * preference, so getArticles can restore them after the list is lost. Adapter, served through
 * AdapterService, renders one stack card per article. A REFRESH broadcast comes from an hourly
 * alarm armed in onEnabled or from the widget's refresh button; it requests the top-stories feed
 * at most once every three minutes, stores the result and tells the stack to reload. Tapping a
 * card broadcasts LISTITEM_CLICK back to this provider, which opens PageableArticle with the full
 * list and the tapped position.
 */
package com.lanviro.widgets.articles;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanviro.R;
import com.lanviro.app.App24;
import com.lanviro.data.ArticleEngine;
import com.lanviro.data.RestCallback;
import com.lanviro.models.ArticleEntity;
import com.lanviro.models.ArticleListContainer;
import com.lanviro.models.SectionFeed;
import com.lanviro.ui.PageableArticle;
import com.lanviro.utils.Resources;
import com.lanviro.widgets.BaseWidgetAdapter;
import com.lanviro.widgets.BaseWidgetProvider;
import com.lanviro.widgets.CollectionViewBuilder;
import com.lanviro.widgets.WidgetUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ArticleStackWidgetProvider extends BaseWidgetProvider {

	/**
	 * Shared by the provider and Adapter within one process. It starts empty, and getArticles
	 * refills it from preferences whenever it is empty.
	 */
	private static List<ArticleEntity> articles = new ArrayList<ArticleEntity>();
	public static class Adapter extends BaseWidgetAdapter {

		public Adapter(Context context, int widgetId) {
			super(context, widgetId);
		}
		
		@Override
		public int getCount() {
			log(this, "getCount %s", getArticles().size());
			return getArticles().size();
		}

		/**
		 * Any failure while building the card, including a position beyond the list, is printed
		 * and yields null.
		 */
		@Override
		public RemoteViews getViewAt(int position) {
			try {
				RemoteViews rv = new RemoteViews(getContext().getPackageName(), R.layout.widget_article_stack_item);
				ArticleEntity articleItem = getArticles().get(position);
				log(this, "get article item %s %s", position, articleItem.getArticleId());
				int[] size = Widget.getSize(getWidgetId());
				// The time label shows only when the stored width reaches three cells (210 dp), so
				// a 2-cell widget at 140 dp hides it.
				rv.setViewVisibility(R.id.timeAgo, size == null || size[0] < cells2Size(3) ? View.GONE : View.VISIBLE);
				rv.setTextViewText(R.id.title, articleItem.getTitle());
				rv.setTextViewText(R.id.timeAgo, articleItem.getPublishedDate());
				if (articleItem.getImages() != null && articleItem.getImages().length > 0)
					loadImage(rv, R.id.image, articleItem.getImages()[0].getUrl());
				else
					rv.setImageViewResource(R.id.image, R.drawable.logos_square_news24);
				
				// These extras are merged into the click template set up in
				// StackWidget.buildLayout, so a tap broadcasts LISTITEM_CLICK carrying this
				// article's id and position.
				Intent clickIntent = new Intent();
				Bundle extras = new Bundle();
				extras.putString(EXTRA_ARTICLE_ID, articleItem.getArticleId());
				extras.putInt(EXTRA_POSITION, position);
				clickIntent.putExtras(extras);
				rv.setOnClickFillInIntent(R.id.page, clickIntent);
				rv.setOnClickFillInIntent(R.id.title, clickIntent);
				rv.setOnClickFillInIntent(R.id.image, clickIntent);
				
				// The logo is picked by comparing the article's site id with each section's site
				// id as strings, and then loading a drawable named "logo_" plus the lowercased
				// section name. When several sections match, the last one wins.
				for (SectionFeed sf : App24.getInstance().getSections()) {
					if ((sf.getSiteId() + "").equals(articleItem.getSiteId())) {
						rv.setImageViewResource(R.id.logo, Resources.getDrawableResouceIdByName("logo_" + sf.getName().toLowerCase(), getContext()));
					}
				}
				return rv;
			} catch (Throwable e) {
				e.printStackTrace();
				return null;
			}
		}

	}
	

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class AdapterService extends RemoteViewsService {
		@Override
		public RemoteViewsFactory onGetViewFactory(Intent intent) {
			// The widget id comes from the extra that CollectionViewBuilder puts on the service
			// intent, and is 0 when that extra is absent.
			return new Adapter(this, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		}
	}

	private static final String KEY_LAST_REFRESH = "widget.topstories.lastRefresh";

	private static final String WIDGET_TOPSTORIES = "widget.topstories";
	
	private static final String EXTRA_POSITION = "position";
	private static final String EXTRA_ARTICLE_ID = "articleId";
	
	/**
	 * Resolves to the package name plus ".LISTITEM_CLICK", which is
	 * "com.lanviro.widgets.articles.LISTITEM_CLICK".
	 */
	private final static String ACTION_LISTITEM_CLICK = ArticleStackWidgetProvider.class.getPackage().getName() + ".LISTITEM_CLICK";
	public static String ACTION_REFRESH = "com.lanviro.widgets.articles.ArticleStackWidgetProvider.REFRESH";

	/**
	 * Restores the list from the stored JSON only when the static list is empty, for example after
	 * the process restarts. A missing value or a parse error leaves the current list in place.
	 */
	public static List<ArticleEntity> getArticles() {
		if (articles == null || articles.size() == 0) {
			String json = App24.getPref(WIDGET_TOPSTORIES);
			if (json != null && !json.isEmpty()) {
				try {
					ArticleListContainer ct = new Gson().fromJson(json, ArticleListContainer.class);
					articles = ct.getEntities();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return articles;
	}

	/**
	 * Null or empty input changes neither the preference nor the in-memory list, so an empty fetch
	 * keeps the previous articles on screen. The parameter shadows the static field, which is why
	 * the assignment below is qualified.
	 */
	public static void setArticles(List<ArticleEntity> articles) {
		try {
			if (articles != null && articles.size() > 0)
				App24.setPref(WIDGET_TOPSTORIES, new Gson().toJson(new ArticleListContainer(articles)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (articles != null && articles.size() > 0)
			ArticleStackWidgetProvider.articles = articles;

		log(ArticleStackWidgetProvider.class, "setArticles %s", articles == null ? -1 : articles.size());

	}

	/**
	 * BaseWidgetProvider.onReceive routes both of these actions to onAction.
	 */
	@Override
	public List<String> getActions() {
		return Arrays.asList(ACTION_LISTITEM_CLICK, ACTION_REFRESH);
	}

	@Override
	protected void onAction(Context context, Intent intent, String action) {
		// onUpdate runs straight away and only rebuilds the layouts. Fetched articles reach the
		// stack later, through notifyDataSetChanged.
		if (ACTION_REFRESH.equals(action)) {
			refresh(context);
			onUpdate(context, getManager(), getWidgetIds());
		}
		else if (ACTION_LISTITEM_CLICK.equals(action)) {
			listItemClick(context, intent);
		}
		super.onAction(context, intent, action);
	}
	
    /**
     * Always uses the first section for the name and ad id. The position comes from the tapped
     * card's fill-in extras and defaults to 0.
     */
    public void listItemClick (Context context, Intent intent) {
		Intent i = new Intent(context, PageableArticle.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("sectionIndex", 0);
		i.putExtra("sectionName", App24.getInstance().getSections().get(0).getName());
		i.putExtra("position", intent.getIntExtra(EXTRA_POSITION, 0));
		i.putExtra("sectionAdId", App24.getInstance().getSections().get(0).getLatest().getAdId());
		i.putExtra("articleEntities", new ArticleListContainer(getArticles()));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
    }

	private void refresh(final Context context) {

		log(this, "actionRefresh");

		// When lastRefresh is -1 the first call always passes; otherwise a call within 180000 ms
		// (three minutes) of the last refresh does nothing. The timestamp is written before the
		// request, so repeated triggers during a fetch are skipped.
		final long lastRefresh = App24.getLongPref(KEY_LAST_REFRESH, -1);
		if ((System.currentTimeMillis() - lastRefresh) >= 1000 * 60 * 3) {
			App24.setLongPref(KEY_LAST_REFRESH, System.currentTimeMillis());

			String feedUrl = App24.getInstance().getAppConfig().getTopStoriesUrl();
			ArticleEngine.getArticles(10, 1, feedUrl, new RestCallback<List<ArticleEntity>>() {
				@Override
				public void onRestCallbackError(String string) {
					// The callback runs on a pool thread, so the toast is shown from the UI thread.
					App24.runOnUI(new Runnable() {
						public void run() {
							Toast.makeText(context, "failed to fetch articles :(", Toast.LENGTH_SHORT).show();
						}
					});
					// Clearing the timestamp lets the next trigger retry at once instead of
					// waiting out the three minutes.
					App24.setLongPref(KEY_LAST_REFRESH, -1);
				}

				@Override
				public void onRestCallbackComplete(List<ArticleEntity> dataModel) {
					log(this, "onRestCallbackComplete %s", dataModel == null ? -1 : dataModel.size());
					ArticleStackWidgetProvider.setArticles(dataModel);
					// Reloads the stack collection in every instance, which makes each Adapter
					// read the new list.
					WidgetUtils.notifyDataSetChanged(context, ArticleStackWidgetProvider.class, R.id.stack);
				}
			});
		}
	}

	@Override
	public void onDisabled(Context context) {
		// For cancel to find the alarm, this PendingIntent must match the one built in onEnabled:
		// same component, same action and request code 0.
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, ArticleStackWidgetProvider.class);
		intent.setAction(ACTION_REFRESH);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		mgr.cancel(pendingIntent);
		log(this, "cancelling alarm");
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		log(this, "adding alarm");
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, ArticleStackWidgetProvider.class);
		intent.setAction(ACTION_REFRESH);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		// start the hourly refresh right away
		Calendar calendar = Calendar.getInstance();

		final int REFRESH_INTERVAL = 1000 * 60 * 60;

		// RTC does not wake the device. The first broadcast fires at the current time and then
		// repeats every 3600000 ms.
		mgr.setRepeating(AlarmManager.RTC, calendar.getTime().getTime(), REFRESH_INTERVAL, pendingIntent);
	}

	/**
	 * With no cached articles, a refresh is requested before the widget is built, subject to the
	 * three-minute throttle.
	 */
	@Override
	public Widget createWidget(Context context, int id) {
		if (getArticles() == null || getArticles().size() == 0)
			refresh(context);
		return new StackWidget(context, id);
	}

	public class StackWidget extends Widget {

		@Override
		public int[] getInitalSize() {
			// Two cells in each direction, 140x140 dp; the base constructor stores this only the
			// first time an id is created.
			return new int[] { cells2Size(2), cells2Size(2)};
		}

		public StackWidget(Context ctx, int widgetId) {
			super(ctx, widgetId);
		}

		@Override
		public RemoteViews buildLayout(Context context, int widgetId) {
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_article_stack);

			final Intent refreshIntent = new Intent(context, ArticleStackWidgetProvider.class);
			refreshIntent.setAction(ACTION_REFRESH);

			// The refresh button sends ACTION_REFRESH to this provider, which fetches the feed and
			// rebuilds the layout.
			rv.setOnClickPendingIntent(R.id.refresh, PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			
			// build changes rv in place, so its return value is not needed. The loading view shows
			// while the stack has no items.
			new CollectionViewBuilder(context, rv, widgetId, R.id.stack, AdapterService.class)
				.onItemClick(ArticleStackWidgetProvider.class, ACTION_LISTITEM_CLICK)
				.emptyView(R.id.loading)
				.build();
					
			return rv;
		}
	}
}
