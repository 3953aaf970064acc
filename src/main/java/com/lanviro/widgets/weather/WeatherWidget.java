/*
 * Builds the RemoteViews for one weather widget instance in one of three modes. buildLayout picks
 * the small or large layout, reads the city and forecast from WeatherEngine, fills the date and
 * time texts and wires the click broadcast. It then shows either an empty message or the forecast.
 * The two large modes swap in a city or clock header, then add one item view per day, with the day
 * count taken from getNumForecasts by horizontal cell span. A Throwable is printed and whatever
 * views were built so far are returned, or null if the RemoteViews was never created.
 */
package com.lanviro.widgets.weather;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.lanviro.R;
import com.lanviro.data.WeatherEngine;
import com.lanviro.models.WeatherForecast;
import com.lanviro.models.WeatherItem;
import com.lanviro.utils.WeatherTools;
import com.lanviro.widgets.BaseWidgetProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WeatherWidget extends BaseWidgetProvider.Widget {
    /**
     * These are plain static ints compared by value against the mode field.
     */
    public static int MODE_LARGE_WITH_TIME = 1;
    public static int MODE_LARGE = 2;
    public static int MODE_SMALL = 3;

    /**
     * Shared formatters capture the default locale when the class loads; dateTimeFormat uses a
     * 12-hour hour, timeFormat a 24-hour one.
     */
    static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("d MMM, hh:mm", Locale.getDefault());
    static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMMM", Locale.getDefault());
    static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    static SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE", Locale.getDefault());

    private int mode;

    public WeatherWidget(Context c, int id, int mode) {
        super(c, id);
        this.mode = mode;
    }

    public int[] getInitalSize() {
        // The initial size is 2 by 2 cells, converted through cells2Size.
        return new int[]{BaseWidgetProvider.cells2Size(2), BaseWidgetProvider.cells2Size(2)};
    }

    public RemoteViews buildLayout(Context context, int widgetId) {
        RemoteViews v = null;

        try {
            // Only MODE_SMALL gets the small layout; both large modes share one layout and differ
            // only in the header added below.
            int layId = mode == MODE_SMALL ? R.layout.widget_weather_small : R.layout.widget_weather_large;

            v = new RemoteViews(context.getPackageName(), layId);
            String city = WeatherEngine.getCity();
            WeatherForecast forecast = WeatherEngine.getForecast();

            BaseWidgetProvider.log(this, "city: %s  forecast: %s", city, forecast);

            Date d = Calendar.getInstance().getTime();

            if (mode != MODE_SMALL) {  //reset header
                // The header is cleared first so that repeated builds do not stack header views.
                v.removeAllViews(R.id.header);

                if (mode == MODE_LARGE)
                    v.addView(R.id.header, new RemoteViews(context.getPackageName(), R.layout.widget_weather_header_city));
                else if (mode == MODE_LARGE_WITH_TIME)
                    v.addView(R.id.header, new RemoteViews(context.getPackageName(), R.layout.widget_weather_header_clock));
            }

            v.setTextViewText(R.id.city, city == null ? "-" : city.toUpperCase(Locale.getDefault()));
            v.setTextViewText(R.id.datetime, dateTimeFormat.format(d).toUpperCase(Locale.getDefault()));
            v.setTextViewText(R.id.date, dateFormat.format(d).toUpperCase(Locale.getDefault()));
            v.setTextViewText(R.id.time, timeFormat.format(d));
            // The click broadcast always targets WeatherWidgetProvider, whose onAction opens the
            // Weather activity, whatever provider owns this widget.
            Intent click = new Intent(context, WeatherWidgetProvider.class);
            click.setAction(WeatherWidgetProvider.ACTION_CLICK);

            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent for both the
            // root and the header.
            v.setOnClickPendingIntent(R.id.root, PendingIntent.getBroadcast(context, 0, click, PendingIntent.FLAG_UPDATE_CURRENT));
            v.setOnClickPendingIntent(R.id.header, PendingIntent.getBroadcast(context, 0, click, PendingIntent.FLAG_UPDATE_CURRENT));

            // No city shows the location prompt, even if a forecast exists. A city without a
            // forecast requests a lazy update and shows the loading text. Only when both are
            // present is the content shown.
            if (city == null || forecast == null) {
                v.setViewVisibility(R.id.content, View.GONE);
                v.setViewVisibility(R.id.empty, View.VISIBLE);

                if (forecast == null && city != null) {
                    WeatherEngine.lazyUpdate();
                    v.setTextViewText(R.id.emptyText, "loading...");
                } else v.setTextViewText(R.id.emptyText, "select your weather location");

            } else {
                v.setViewVisibility(R.id.empty, View.GONE);
                v.setViewVisibility(R.id.content, View.VISIBLE);

                if (mode == MODE_SMALL) {
                    // Only the first forecast entry is used; an empty list throws and ends in the
                    // catch below.
                    WeatherItem item = forecast.getForecastList().get(0);
                    v.setTextViewText(R.id.high, WeatherWidgetProvider.formatDeg(item.getHighTemp(), true));
                    v.setTextViewText(R.id.low, WeatherWidgetProvider.formatDeg(item.getLowTemp(), false));
                    v.setImageViewResource(R.id.icon, WeatherTools.getWeatherDrawable(item.getIconNumber()));

                } else {
                    // The content is cleared so that each rebuild replaces the item views instead
                    // of appending to them.
                    v.removeAllViews(R.id.content);

                    int w = getWidth();

                    int widths = WeatherWidgetProvider.dpToPx(w);
                    // The day count comes from the horizontal cell span, not from the pixel width
                    // passed in.
                    int forNum = getNumForecasts(widths);

                    WeatherWidgetProvider.log(this, "adding weather items: %s - %s", forNum, forecast.getForecastList().size());

                    // If forNum exceeds the forecast list size, get throws partway through,
                    // leaving the items added so far.
                    for (int i = 0; i < forNum; i++) {
                        WeatherWidgetProvider.log(this, "adding weather item");
                        WeatherItem item = forecast.getForecastList().get(i);
                        RemoteViews iv = new RemoteViews(context.getPackageName(), R.layout.widget_weather_item);

                        iv.setTextViewText(R.id.high, WeatherWidgetProvider.formatDeg(item.getHighTemp(), true));
                        iv.setTextViewText(R.id.low, WeatherWidgetProvider.formatDeg(item.getLowTemp(), false));

                        // The first three letters of the weekday are used; a shorter string makes
                        // substring throw.
                        String day = item.getWeekDay().substring(0, 3).toUpperCase(Locale.getDefault());

                        if (i == 0) {
                            String today = weekdayFormat.format(Calendar.getInstance().getTime());
                            WeatherWidgetProvider.log(this, "today:%s day:%s", today, day);
                            // Example: on a Monday, today formats as "Mon" and the item day is
                            // "MON", so the label is TODAY; any mismatch is labelled TOMORROW.
                            day = today.equalsIgnoreCase(day) ? "TODAY" : "TOMORROW";
                        }

                        iv.setTextViewText(R.id.day, day);
                        iv.setImageViewResource(R.id.icon, WeatherTools.getWeatherDrawable(item.getIconNumber()));

                        // The divider is hidden on the last item so no separator trails the row.
                        if (i == forNum - 1) iv.setViewVisibility(R.id.divider, View.INVISIBLE);

                        v.addView(R.id.content, iv);
                    }
                }
            }
        } catch (Throwable ex) {
            // Every Throwable, including index errors from the forecast list, is only printed, and
            // the partly filled views are returned.
            ex.printStackTrace();
        }
        return v;
    }

    public int getNumForecasts(int width) {
        int spanX = getCellSpanX();
        // Spans 1 to 3 show that many days, span 4 shows 5, and any other span, such as 0 or 5 and
        // up, falls back to 7.
        int res = 7;

        switch (spanX) {
            case 1:
            case 2:
            case 3:
                res = spanX;
                break;
            case 4:
                res = 5;
                break;
        }
        return res;
    }
}
