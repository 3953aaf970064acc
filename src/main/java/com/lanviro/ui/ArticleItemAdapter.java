/*
 * Feeds a list widget in one of two modes chosen by type: mode 0 shows article rows, mode 1 shows
 * up to three market blocks (indicators, winners, losers). Article rows choose a layout per item
 * (text, small thumbnail, large image, weather or set-weather). Each row view is tagged with the
 * layout id it was inflated from. The weather row's views are kept in fields, and
 * setWeatherWidgetData fills them from a chosen or first forecast entry. In mode 1 the row count
 * comes from indicatorCount, which each add call raises. getView maps positions onto whichever of
 * the three lists are set, in the order indicators, winners, losers.
 */
package com.lanviro.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanviro.R;
import com.lanviro.app.App24;
import com.lanviro.data.WeatherEngine;
import com.lanviro.models.ArticleEntity;
import com.lanviro.models.ArticleImageEntity;
import com.lanviro.models.WeatherItem;
import com.lanviro.utils.WeatherTools;
import com.lanviro.xml.models.IndicatorsModel;
import com.lanviro.xml.models.LosersModel;
import com.lanviro.xml.models.WinnersModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class ArticleItemAdapter extends BaseAdapter {
	/**
	 * Rows for mode 0; update and addArticles append to it, while setArticleEntityList swaps in
	 * the caller's list.
	 */
	private List<ArticleEntity> articleEntityList = new ArrayList<ArticleEntity>();

	private List<IndicatorsModel> indicatorList = null;
	private List<WinnersModel> winnersList = null;
	private List<LosersModel> losersList = null;

	/**
	 * Count of market blocks added since the last clear, returned by getCount in mode 1. Each add
	 * call raises it even when it replaces a list already set, so calling addWinners twice gives 2
	 * with one winners list.
	 */
	private int indicatorCount = 0;

	/**
	 * Views of the most recently bound weather row; setWeatherWidgetData writes into whichever of
	 * these are set.
	 */
	private TextView wLocation;
	ImageView wIcon;
	private TextView wTemp;

	/**
	 * Forecast entry shown in the weather row; null until setWeatherItem is called or the first
	 * forecast entry is taken.
	 */
	private WeatherItem weatherItem = null;

	Activity activity;
	/**
	 * Signed money format: 12.5 becomes "+R12.50", and -3 uses the second pattern, which keeps its
	 * leading space: " -R3.00".
	 */
	DecimalFormat df = new DecimalFormat("+R#,##0.00; -R#,##0.00");
	/**
	 * Unsigned positive form: 1234.5 becomes "R1,234.50".
	 */
	DecimalFormat dfn = new DecimalFormat("R#,##0.00; -R#,##0.00");
	private LayoutInflater inflater;

	/**
	 * 0 selects articles, 1 selects market blocks; any other value makes getCount return 0.
	 */
	private int type;

	boolean showDate;

	/**
	 * The activity supplies the inflater and, later, resources and the context for placeholder
	 * views.
	 */
	public ArticleItemAdapter(Activity activity, boolean showDate) {
		this.activity = activity;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.showDate = showDate;
	}

	/**
	 * Appends without calling notifyDataSetChanged, so the caller must refresh the list.
	 */
	public void update(List<ArticleEntity> items) {
		articleEntityList.addAll(items);

	}

	/**
	 * Mode 0 counts articles; mode 1 counts added market blocks.
	 */
	public int getCount() {
		if (type == 0) {
			if (articleEntityList != null) {
				return articleEntityList.size();
			}
		} else if (type == 1) {
			return indicatorCount;
		}
		return 0;

	}

	/**
	 * Reads from the article list, bounded by getCount for the current mode.
	 */
	public Object getItem(int position) {
		if (articleEntityList != null && position >= 0
				&& position < getCount()) {
			return articleEntityList.get(position);
		}
		return null;
	}

	/**
	 * Uses the article's hashCode as its id; mode 1 and out-of-range positions give 0.
	 */
	public long getItemId(int position) {
		if (type == 0) {
			if (articleEntityList != null && position >= 0
					&& position < getCount()) {
				return articleEntityList.get(position).hashCode();
			}
		}
		return 0;
	}

	/**
	 * Ignores the passed convertView and always returns a newly inflated weather layout.
	 */
	public View addWeather(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < 1; i++) {
			convertView = inflater.inflate(R.layout.grid_weather, parent, false);
		}
		return convertView;

	}

	/**
	 * Layout choice goes in order: text by default, or thumbnail when thumbnailMode is on; then an
	 * article with images, while images are shown, gets the large-image layout; otherwise a body
	 * of "weather" or "setWeather" picks a weather layout. For example, thumbnailMode on with
	 * images present gives grid_image_news.
	 */
	public View getArticleView(final int position, View view, ViewGroup parent) {
		ArticleEntity article = articleEntityList.get(position);

		int selectedResourceLayout = R.layout.grid_text_news;
		if (App24.getBooleanPref("thumbnailMode")) {
			selectedResourceLayout = R.layout.grid_small_image_news;
		}

		// Seeds the imageMode preference with "0" when it is unset.
		if (App24.getPref("imageMode") == null) {
			App24.setPref("imageMode", "0");
		}

		if (article.getImages() != null && article.getImages().length > 0
				&& App24.shouldShowImages()) {
			selectedResourceLayout = R.layout.grid_image_news;
		} else if (article.getBody().equals("weather")) {
			selectedResourceLayout = R.layout.grid_weather;
			// Runs before the new row is bound, so it updates the weather views kept from the
			// previous weather row.
			setWeatherWidgetData();
		} else if (article.getBody().equals("setWeather")) {
			selectedResourceLayout = R.layout.grid_set_weather;
		}

		if (view == null) {
			view = inflater.inflate(selectedResourceLayout, parent, false);
			view.setTag(selectedResourceLayout);
		}
		// An untagged view is treated as tag 0, which never matches a layout id, so it is
		// replaced.
		Integer viewType = 0;
		Object tag = view.getTag();
		if (tag != null) {
			viewType = (Integer) tag;
		}

		// A reused view inflated from a different layout is discarded and inflated again with the
		// chosen one.
		if (selectedResourceLayout != viewType) {
			view = inflater.inflate(selectedResourceLayout, parent, false);
			view.setTag(selectedResourceLayout);
		}

		// Weather rows return early and skip the title, date and synopsis binding below; the
		// set-weather row is returned as inflated.
		if (selectedResourceLayout == R.layout.grid_weather
				|| selectedResourceLayout == R.layout.grid_set_weather) {
			// Rebinding the fields here moves setWeatherWidgetData's target to this row.
			if (selectedResourceLayout == R.layout.grid_weather) {
				wLocation = (TextView) view
						.findViewById(R.id.weather_widget_location);
				wIcon = (ImageView) view.findViewById(R.id.weather_widget_image);
				wTemp = (TextView) view.findViewById(R.id.weather_widget_temp);
				wLocation.setText(WeatherEngine.getCity());
				setWeatherWidgetData();
			}
			return view;
		} else if (selectedResourceLayout == R.layout.grid_image_news) {
			// Only the first image is loaded, through the shared cache manager, which is also
			// given the row's progress bar.
			ImageView iv = (ImageView) view.findViewById(R.id.articleimage);
			ArticleImageEntity[] imgs = article.getImages();
			DrawableCacheManager.getInstance().loadDrawable(
					imgs[0].getUrl().toString(),
					iv,
					(ProgressBar) view.findViewById(R.id.grid_image_progbar));

			// The overlay is drawn only when the first extended property's key equals "path".
			if (article.getExtendedProperties() != null
					&& article.getExtendedProperties().length > 0
					&& article.getExtendedProperties()[0].getKey().toString() != null
					&& article.getExtendedProperties()[0].getKey().equals(
							"path")) {
				ImageView overlay = (ImageView) view.findViewById(R.id.overlay);
				overlay.setImageDrawable(activity.getResources().getDrawable(
						R.drawable.overlay_timeline));
			}

		} else if (selectedResourceLayout == R.layout.grid_small_image_news) {
			ImageView iv = (ImageView) view.findViewById(R.id.articleimage);
			// Without a thumbnail URL, a fixed logo is shown and the progress bar hidden.
			if (article.getThumbnailURL() != null) {
				DrawableCacheManager.getInstance().loadDrawable(
						article.getThumbnailURL(),
						iv,
						(ProgressBar) view.findViewById(R.id.grid_image_progbar));
			} else {
				iv.setImageDrawable(activity.getResources().getDrawable(
						R.drawable.logos_square_news24));
				view.findViewById(R.id.grid_image_progbar).setVisibility(
						View.GONE);
			}
		}

		TextView tv1 = (TextView) view.findViewById(R.id.title);
		TextView tv2 = (TextView) view.findViewById(R.id.pubdate);
		TextView tv3 = (TextView) view.findViewById(R.id.synopsis);

		// Title and synopsis are parsed as HTML before display.
		tv1.setText(Html.fromHtml(article.getTitle()));
		if (this.showDate) {
			tv2.setText(article.getDisplayDate());
			tv2.setVisibility(View.VISIBLE);
		} else {
			tv2.setVisibility(View.GONE);
		}
		tv3.setText(Html.fromHtml(article.getSynopsis()));


		return view;
	}

	/**
	 * Builds a new block on every call, with one row per indicator and no cap. The price is
	 * formatted unscaled. Any percentage containing "-" keeps its own sign; others get a plus, so
	 * "1.25" shows as "(+1.25%)" with the up arrow. getView calls this only when indicatorList is
	 * set.
	 */
	public View getIndicatorsView() {



		View convertView = inflater.inflate(R.layout.indicatorslist, null);

		LinearLayout list = (LinearLayout) convertView
				.findViewById(R.id.indicators_linearlist);

		// Populate each row
		for (int i = 0; i < indicatorList.size(); i++) {
			View listItem = inflater.inflate(R.layout.indicatoritem, null);

			IndicatorViewHolder holder2 = new IndicatorViewHolder();

			holder2.txtName = (TextView) listItem.findViewById(R.id.ind_name);
			holder2.txtPrice = (TextView) listItem.findViewById(R.id.ind_price);
			holder2.txtPercentMove = (TextView) listItem
					.findViewById(R.id.ind_percentmove);
			holder2.imgArrow = (ImageView) listItem.findViewById(R.id.ind_arrow);

			convertView.setTag(holder2);

			IndicatorsModel entry = indicatorList.get(i);

			holder2.txtName.setText(entry.getName());
			// Double.valueOf throws on a non-numeric price, and nothing here catches it.
			String actualPrice = dfn.format(Double.valueOf(entry.getPrice()));

			if (entry.getPctmove().contains("-")) {
				holder2.txtPercentMove
						.setTextColor(Color.parseColor("#cc0000"));
				holder2.txtPercentMove
						.setText("(" + entry.getPctmove() + "%)");
				holder2.imgArrow.setImageDrawable(activity.getResources()
						.getDrawable(R.drawable.indicator_down));
			} else {
				holder2.txtPercentMove
						.setTextColor(Color.parseColor("#339900"));
				holder2.txtPercentMove.setText("(+" + entry.getPctmove() + "%)");
				holder2.imgArrow.setImageDrawable(activity.getResources()
						.getDrawable(R.drawable.indicator_up));
			}

			holder2.txtPrice.setText(actualPrice);

			list.addView(listItem);
		}

		return convertView;
	}

	/**
	 * Shows at most the first five winners. Price and movement are divided by 100 before
	 * formatting: a price of "12345" shows as "R123.45", and a movement of "-250" as " -R2.50".
	 */
	public View getWinnersView() {

		View convertView = inflater.inflate(R.layout.winnerslist, null);

		LinearLayout list = (LinearLayout) convertView
				.findViewById(R.id.winners_linearlist);

		// Populate each row

		for (int i = 0; i < 5 && i < winnersList.size(); i++) {
			View listItem = inflater.inflate(R.layout.winnersitem, null);

			ViewHolder holder = new ViewHolder();

			holder.txtTicker = (TextView) listItem.findViewById(R.id.win_ticker);
			holder.txtFullName = (TextView) listItem
					.findViewById(R.id.win_fullname);
			holder.txtPrice = (TextView) listItem.findViewById(R.id.win_price);
			holder.txtPercentMove = (TextView) listItem
					.findViewById(R.id.win_percentmove);
			holder.txtMovement = (TextView) listItem
					.findViewById(R.id.win_movement);

			convertView.setTag(holder);

			WinnersModel entry = winnersList.get(i);

			holder.txtTicker.setText(entry.getTicker());
			holder.txtFullName.setText(WordUtils.capitalizeFully(entry
					.getInstrumentFullName()));
			String actualMovement = df.format(Double.valueOf(entry.getMovement()) / 100);
			String actualPrice = dfn.format(Double.valueOf(entry.getPrice()) / 100);

			if (entry.getPctMovement().contains("-")) {
				holder.txtPercentMove
						.setTextColor(Color.parseColor("#cc0000"));
				holder.txtMovement.setTextColor(Color.parseColor("#cc0000"));
				holder.txtPercentMove
						.setText("(" + entry.getPctMovement() + "%)");
			} else {
				holder.txtPercentMove
						.setTextColor(Color.parseColor("#339900"));
				holder.txtMovement.setTextColor(Color.parseColor("#339900"));
				holder.txtPercentMove.setText("(+" + entry.getPctMovement()
						+ "%)");
			}

			holder.txtMovement.setText(actualMovement);
			holder.txtPrice.setText(actualPrice);

			list.addView(listItem);
		}

		return convertView;

	}

	/**
	 * Shows at most the first five losers, handled like winners except for a middle case. A
	 * percentage of exactly "0.00", or a movement that formats to "+R0.00", gets no colour and
	 * loses its plus sign, so a movement of "0" shows as "R0.00".
	 */
	public View getLosersView() {


		View convertView = inflater.inflate(R.layout.loserslist, null);

		LinearLayout list = (LinearLayout) convertView
				.findViewById(R.id.losers_linearlist);

		// Populate each row

		for (int i = 0; i < 5 && i < losersList.size(); i++) {
			View listItem = inflater.inflate(R.layout.losersitem, null);

			ViewHolder holder = new ViewHolder();

			holder.txtTicker = (TextView) listItem.findViewById(R.id.lose_ticker);
			holder.txtFullName = (TextView) listItem
					.findViewById(R.id.lose_fullname);
			holder.txtPrice = (TextView) listItem.findViewById(R.id.lose_price);
			holder.txtPercentMove = (TextView) listItem
					.findViewById(R.id.lose_percentmove);
			holder.txtMovement = (TextView) listItem
					.findViewById(R.id.lose_movement);

			LosersModel entry = losersList.get(i);

			holder.txtTicker.setText(entry.getTicker());
			holder.txtFullName.setText(WordUtils.capitalizeFully(entry
					.getInstrumentFullName()));
			String actualMovement = df.format(Double.valueOf(entry.getMovement()) / 100);
			String actualPrice = dfn.format(Double.valueOf(entry.getPrice()) / 100);

			if (entry.getPctMovement().contains("-")) {
				holder.txtPercentMove
						.setTextColor(Color.parseColor("#cc0000"));
				holder.txtMovement.setTextColor(Color.parseColor("#cc0000"));
				holder.txtPercentMove
						.setText("(" + entry.getPctMovement() + "%)");
			} else if (entry.getPctMovement().equals("0.00")
					|| actualMovement.equals("+R0.00")) {
				// Remove the plus signs from the zero values if they exist
				actualMovement = actualMovement.replace("+", "");
				holder.txtPercentMove
						.setText("(" + entry.getPctMovement() + "%)");
			} else {
				holder.txtPercentMove
						.setTextColor(Color.parseColor("#339900"));
				holder.txtMovement.setTextColor(Color.parseColor("#339900"));
				holder.txtPercentMove.setText("(+" + entry.getPctMovement()
						+ "%)");
			}

			holder.txtMovement.setText(actualMovement);
			holder.txtPrice.setText(actualPrice);

			// Here the holder is stored on the row itself rather than on the block.
			listItem.setTag(holder);

			list.addView(listItem);
		}

		return convertView;
	}

	/**
	 * Mode 0 always builds a fresh article view because convertView is not passed on. In mode 1
	 * each position takes the first list still set in the order indicators, winners, losers. With
	 * only winners and losers set, position 0 shows winners and position 1 shows losers. Any
	 * unmatched position gets an empty View, so the list never receives null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View entityView = null;

		if (type == 0) {
			entityView = this.getArticleView(position, null, parent);
		} else if (type == 1) {
			if (position == 0) {
				if (indicatorList != null) {
					entityView = this.getIndicatorsView();
					return entityView;
				} else if (winnersList != null) {
					entityView = this.getWinnersView();
					return entityView;
				} else if (losersList != null) {
					entityView = this.getLosersView();
					return entityView;
				}
			}
			if (position == 1) {
				if (winnersList != null) {
					entityView = this.getWinnersView();
					return entityView;
				} else if (losersList != null) {
					entityView = this.getLosersView();
					return entityView;
				}
			}
			if (position == 2) {
				if (losersList != null) {
					entityView = this.getLosersView();
					return entityView;
				}
			}

		}

		if (entityView == null) {
			entityView = new View(activity);
		}
		return entityView;
	}

	/**
	 * Once taken, the first forecast entry stays in weatherItem until setWeatherItem replaces it.
	 * Text renders as low-high with the high in bold, for example "12-<b>25</b>℃". The low, high
	 * and icon preferences are saved only while a temperature view is bound.
	 */
	public void setWeatherWidgetData() {
		// If no weather item is set, take the first entry of the current forecast
		if (weatherItem == null) {
			if (WeatherEngine.getForecast() != null) {
				weatherItem = WeatherEngine.getForecast()
						.getForecastList().get(0);
			}
		}

		if (weatherItem != null) {
			if (wTemp != null) {

				wTemp.setText(Html.fromHtml(String.format("%s-<b>%s</b>℃",
						weatherItem.getLowTemp().toString(), weatherItem
								.getHighTemp().toString())));
				App24.setPref("widgetLowTemp", weatherItem.getLowTemp()
						.toString());
				App24.setPref("widgetHighTemp", weatherItem.getHighTemp()
						.toString());
				App24.setPref("widgetIcon", weatherItem.getIconNumber()
						.toString());
			}

			if (wIcon != null) {
				wIcon.setImageResource(WeatherTools
						.getWeatherDrawable(weatherItem.getIconNumber()
								.toString()));
			}

			if (wLocation != null) {
				wLocation.setText(WeatherEngine.getCity());
			}
		}

	}

	/**
	 * Passing null lets the redraw fall back to the first forecast entry again.
	 */
	public void setWeatherItem(WeatherItem weatherItem) {
		// Stores the new item first, then redraws with it.
		this.weatherItem = weatherItem;

		setWeatherWidgetData();
	}

	public List<ArticleEntity> getArticleEntityList() {
		return articleEntityList;
	}

	/**
	 * Resets only the indicator list; the winners and losers lists and indicatorCount stay as they
	 * were.
	 */
	public void setArticleEntityList(List<ArticleEntity> articleEntityList) {
		indicatorList = null;
		this.articleEntityList = articleEntityList;
	}

	/**
	 * Resets the data for both modes without notifying the list.
	 */
	public void clear() {
		articleEntityList.clear();
		indicatorCount = 0;
		indicatorList = null;
		winnersList = null;
		losersList = null;
	}

	public void addArticles(List<ArticleEntity> entityList) {
		this.articleEntityList.addAll(entityList);
	}

	/**
	 * Keeps a copy of the list and notifies the list widget, as the winners and losers adders do
	 * too.
	 */
	public void addIndicator(List<IndicatorsModel> list) {
		indicatorCount++;
		indicatorList = new ArrayList<IndicatorsModel>(list);
		notifyDataSetChanged();
	}

	public void addWinners(List<WinnersModel> list) {
		indicatorCount++;
		winnersList = new ArrayList<WinnersModel>(list);
		notifyDataSetChanged();
	}

	public void addLosers(List<LosersModel> list) {
		indicatorCount++;
		losersList = new ArrayList<LosersModel>(list);
		notifyDataSetChanged();
	}

	public int getType() {
		return type;
	}

	/**
	 * Doesn't notify the list, so getCount and getView change only on the next refresh.
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * A new holder is made for every row built; rows are never reused.
	 */
	private class IndicatorViewHolder {
		TextView txtName;
		TextView txtPrice;
		TextView txtPercentMove;
		ImageView imgArrow;
	}

	private class ViewHolder {
		TextView txtTicker;
		TextView txtFullName;
		TextView txtPrice;
		TextView txtMovement;
		TextView txtPercentMove;
	}

}
