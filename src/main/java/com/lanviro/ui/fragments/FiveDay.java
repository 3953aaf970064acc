/*
 * Shows a five-day forecast and up to five rows of marine data with tide times. onCreateView
 * inflates five weather rows and five marine rows once, keeps them in lists by index, registers
 * with WeatherEngine, draws any forecast already held, then asks for an update. onWeatherChanged
 * refills those same rows in place instead of inflating new ones, and hides marine rows, tide
 * slots or the whole marine section when there is no data for them. A static field holds the
 * fragment whose view was created most recently.
 */
package com.lanviro.ui.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanviro.R;
import com.lanviro.activities.TFFragment;
import com.lanviro.app.App24;
import com.lanviro.data.WeatherEngine;
import com.lanviro.models.Marine;
import com.lanviro.models.Tide;
import com.lanviro.models.WeatherForecast;
import com.lanviro.models.WeatherItem;
import com.lanviro.utils.WeatherTools;

import java.util.ArrayList;
import java.util.List;

public class FiveDay extends TFFragment implements WeatherEngine.WeatherListener {
    /**
     * Set each time onCreateView runs, so getInstance returns the fragment that created a view
     * most recently.
     */
    private static FiveDay instance = null;
    LinearLayout marineDetailsContainer;
    LinearLayout marineSection;
    TextView wLocation;
    LinearLayout weatherDetailsContainer;
    TextView weatherTime;
    /**
     * The four tide TextViews inside each marine row; slot j shows tide j of that day.
     */
    int[] tideResourceIds = new int[]{R.id.tide1, R.id.tide2, R.id.tide3, R.id.tide4};
    int orientation = 0;

    /**
     * Rows are kept in creation order, so index i in onWeatherChanged is day i.
     */
    List<View> weatherDetailsViews = new ArrayList<View>();
    List<View> marineDetailsViews = new ArrayList<View>();

    public static FiveDay getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;

        View view = inflater.inflate(R.layout.frag_weather_fiveday, container, false);

        marineSection = (LinearLayout) view.findViewById(R.id.marine_section_container);
        marineDetailsContainer = (LinearLayout) view.findViewById(R.id.marine_details_container);
        weatherDetailsContainer = (LinearLayout) view.findViewById(R.id.weather_details_container);

        // Exactly five rows of each kind are made, matching the five days and five marine entries
        // read in onWeatherChanged.
        for (int i = 0; i < 5; i++) {
            View wr = inflater.inflate(R.layout.weather_fiveday_detail_item, weatherDetailsContainer, false);
            weatherDetailsContainer.addView(wr);
            weatherDetailsViews.add(wr);
            // The last weather row loses its divider only in portrait; in landscape it keeps it.
            if (i == 4 && !isLandscape())
                wr.findViewById(R.id.weather_detail_divider).setVisibility(View.GONE);

            View mr = inflater.inflate(R.layout.weather_fiveday_marine_detail_row, marineDetailsContainer, false);
            marineDetailsContainer.addView(mr);
            marineDetailsViews.add(mr);
            // The last marine row always loses its divider.
            if (i == 4)
                mr.findViewById(R.id.marine_detail_divider).setVisibility(View.GONE);
        }

        wLocation = (TextView) view.findViewById(R.id.weather_fiveday_location);
        weatherTime = (TextView) view.findViewById(R.id.weather_time);

        // The listener is registered before lazyUpdate so its result reaches onWeatherChanged; the
        // cached forecast is drawn first so the rows are filled at once.
        WeatherEngine.addListener(this);

        if (WeatherEngine.getForecast() != null)
            onWeatherChanged(WeatherEngine.getForecast());

        WeatherEngine.lazyUpdate();

        App24.trackScreenView("Weather/Current");

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view goes, since onWeatherChanged writes into the stored rows.
        WeatherEngine.removeListener(this);
        super.onDestroyView();
    }

    /**
     * Reads the orientation live from resources; it counts as landscape for ORIENTATION_LANDSCAPE
     * or the value 4, and anything else counts as portrait.
     */
    public boolean isLandscape() {
        int orientation = getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == 4;
    }

    @Override
    public void onError(Throwable error) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onWeatherChanged(WeatherForecast forecast) {
        wLocation.setText(WeatherEngine.getCity());

        // Reads items 0 to 4 with no guard, so a forecast list shorter than five throws to the
        // caller.
        for (int i = 0; i < 5; i++) {
            View view = this.weatherDetailsViews.get(i);

            // Each row shows weekday, "low - high℃" (12 and 20 give "12 - 20℃"), icon and
            // description.
            WeatherItem weatherItem = forecast.getForecastList().get(i);
            ((TextView) view.findViewById(R.id.weather_fiveday_details_weekday)).setText(weatherItem.getWeekDay());
            ((TextView) view.findViewById(R.id.weather_fiveday_details_temp)).setText(new StringBuilder(String.valueOf(weatherItem.getLowTemp())).append(" - ").append(weatherItem.getHighTemp()).append("℃").toString());
            ((ImageView) view.findViewById(R.id.weather_fiveday_details_icon)).setImageResource(WeatherTools.getWeatherDrawable(weatherItem.getIconNumber()));
            ((TextView) view.findViewById(R.id.weather_fiveday_details_desc)).setText(weatherItem.getDescription());
        }

        // With no marine data the whole section is hidden and the method returns, leaving the
        // marine rows as last drawn.
        if (forecast.getMarineList() == null || forecast.getMarineList().isEmpty()) {
            marineSection.setVisibility(View.GONE);
            return;
        }

        // Shown again in case an earlier forecast hid it; marine entries past the fifth are never
        // drawn.
        marineSection.setVisibility(View.VISIBLE);

        for (int i = 0; i < 5; i++) {
            View tide;
            View view = this.marineDetailsViews.get(i);
            // Rows past a marine list of one to four entries are hidden, e.g. three entries show
            // three rows.
            view.setVisibility(i < forecast.getMarineList().size() ? View.VISIBLE : View.GONE);
            // Hidden rows are not filled.
            if (i >= forecast.getMarineList().size())
                continue;
            Marine marine = forecast.getMarineList().get(i);

            ((TextView) view.findViewById(R.id.weather_marine_details_weekday)).setText(marine.getWeekDay());
            ((TextView) view.findViewById(R.id.weather_marine_details_windspeed)).setText(new StringBuilder(String.valueOf(marine.getWindSpeed())).append(" km/h").toString());
            ((TextView) view.findViewById(R.id.weather_marine_details_winddirection)).setText(marine.getWindDirection());

            List<Tide> tides = marine.getTideList();
            // A null tide list skips the tide slots, so they keep the visibility and text from the
            // previous forecast.
            if (tides == null)
                continue;

            // A slot is shown only if tide j exists and its time is not empty; otherwise it is
            // GONE, so two tides show slots 0 and 1 and hide 2 and 3.
            for (int j = 0; j < 4; j++) {
                tide = view.findViewById(tideResourceIds[j]);

                if (j < tides.size()) {
                    Tide item = tides.get(j);
                    // A tide with an empty time is hidden just like a missing one.
                    if (!"".equals(item.getTime())) {
                        tide.setVisibility(View.VISIBLE);
                        // The type is bold and the time follows it directly, with no separator
                        // between them.
                        String html = String.format("<b>%s</b>%s", item.getType(), item.getTime());
                        ((TextView) tide).setText(Html.fromHtml(html));
                        // Skips the GONE below for a slot that was filled.
                        continue;
                    }
                }

                tide.setVisibility(View.GONE);
            }
        }
    }
}
