/*
 * Shows the current day's weather, with sun and moon times and an optional marine panel.
 * onCreateView binds every view, registers the fragment with WeatherEngine, draws any forecast the
 * engine already holds, then asks it for an update. Each later forecast comes back through
 * onWeatherChanged, which fills the views from the first day of the forecast list and the first
 * marine entry. The listener is removed in onDestroyView, so the engine stops writing into views
 * of a layout that no longer exists.
 */
package com.lanviro.ui.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanviro.R;
import com.lanviro.activities.TFFragment;
import com.lanviro.app.App24;
import com.lanviro.data.WeatherEngine;
import com.lanviro.models.Marine;
import com.lanviro.models.WeatherForecast;
import com.lanviro.models.WeatherItem;
import com.lanviro.utils.Logger;
import com.lanviro.utils.WeatherTools;

import java.util.List;

public class Current extends TFFragment implements WeatherEngine.WeatherListener {

    /**
     * Marine views, filled from the first Marine entry, and valid only between onCreateView and
     * onDestroyView.
     */
    private TextView mDesc;
    private TextView mDirection;
    private TextView mSeaTemp;
    private TextView mSwellDir;
    private TextView mSwellPeriod;
    private TextView mWaveHeight;
    private TextView mWindSpd;
    private TextView moonPhase;
    private TextView moonRise;
    private TextView moonSet;
    private TextView sunRise;
    private TextView sunSet;
    private TextView wComfort;
    private TextView wDesc;
    private TextView wDewpoint;
    private TextView wDirection;
    private TextView wHumid;
    private TextView wLocation;
    private TextView wPrecip;
    private TextView wTemp;
    private TextView wTime;
    private TextView wWindSpd;
    View detailsInclude;
    /**
     * Wraps the whole marine panel and is switched between VISIBLE and GONE in onWeatherChanged.
     */
    View marineInclude;
    ImageView wIcon;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View view = inflater.inflate(R.layout.frag_weather_current, container, false);

        Logger.info("-->> Current Fragment onCreateView called");



        detailsInclude = view.findViewById(R.id.weather_details_include);
        marineInclude = view.findViewById(R.id.weather_details_marineinclude);

        wLocation = (TextView) view.findViewById(R.id.weather_current_location);
        wTime = (TextView) view.findViewById(R.id.weather_current_time);
        wIcon = (ImageView) view.findViewById(R.id.weather_current_icon);
        wTemp = (TextView) view.findViewById(R.id.weather_current_temp);
        wDesc = (TextView) view.findViewById(R.id.weather_current_desc);
        wPrecip = (TextView) view.findViewById(R.id.weather_current_details_precip);
        wWindSpd = (TextView) view.findViewById(R.id.weather_details_windspd);
        wDirection = (TextView) view.findViewById(R.id.weather_details_winddir);
        wHumid = (TextView) view.findViewById(R.id.weather_details_humidity);
        wDewpoint =  (TextView) view.findViewById(R.id.weather_details_dewpoint);
        wComfort =  (TextView) view.findViewById(R.id.weather_details_comfortlvl);

        mSeaTemp = (TextView) view.findViewById(R.id.weather_current_marine_seatemp);
        mSwellDir = (TextView) view.findViewById(R.id.weather_current_marine_swelldir);
        mSwellPeriod = (TextView) view.findViewById(R.id.weather_current_marine_swellperiod);
        mWaveHeight = (TextView) view.findViewById(R.id.weather_current_marine_waveheight);
        mDesc = (TextView) view.findViewById(R.id.weather_current_marine_winddesc);
        mDirection = (TextView) view.findViewById(R.id.weather_current_marine_winddirection);
        mWindSpd = (TextView) view.findViewById(R.id.weather_current_marine_windspeed);

        moonPhase =  (TextView) view.findViewById(R.id.weather_details_moonphase);
        moonRise =  (TextView) view.findViewById(R.id.weather_details_moonrise);
        moonSet =  (TextView) view.findViewById(R.id.weather_details_moonset);
        sunRise =  (TextView) view.findViewById(R.id.weather_details_sunrise);
        sunSet =  (TextView) view.findViewById(R.id.weather_details_sunset);

        // The listener is registered before lazyUpdate, so a forecast produced by that call
        // reaches onWeatherChanged.
        WeatherEngine.addListener(this);

        // Draws the forecast the engine already holds, so the screen is filled before any update;
        // getForecast is null until one has loaded.
        if (WeatherEngine.getForecast() != null)
            onWeatherChanged(WeatherEngine.getForecast());

        // Any new forecast from this request arrives through onWeatherChanged, not as a return
        // value.
        WeatherEngine.lazyUpdate();

        App24.trackScreenView("Weather/Current");

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down, since onWeatherChanged writes into the views
        // bound above.
        WeatherEngine.removeListener(this);
        super.onDestroyView();
    }

    /**
     * Errors and loading changes are ignored; the screen keeps the last forecast it drew.
     */
    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onWeatherChanged(WeatherForecast forecast) {
        // Index 0 is taken as the current day; this lookup sits outside the try, so a null
        // forecast or empty list throws to the caller rather than being logged.
        WeatherItem currentDay = forecast.getForecastList().get(0);

        // Any exception while filling views, such as a getter returning null before toString, is
        // caught and logged; views set before it keep their new text and later ones keep the old.
        try {
            wIcon.setImageResource(WeatherTools.getWeatherDrawable(currentDay.getIconNumber().toString()));
            wLocation.setText(WeatherEngine.getCity());
            // Html.fromHtml renders the bold tag, so a probability of 40 shows the 40 in bold
            // followed by "% chance of rain".
            wPrecip.setText(Html.fromHtml("<b>" + currentDay.getPrecipProb().toString() + "</b>%" + " chance of rain"));
            // getLongWindDirection returns a string resource id, which getString turns into the
            // displayed text.
            wDirection.setText(getString(WeatherTools.getLongWindDirection(currentDay.getWindDir().toString())));
            wTime.setText("on " + currentDay.getWeekDay().toString());
            // With a low of 12 and a high of 20 this shows "12-20℃", with the 20 in bold.
            wTemp.setText(Html.fromHtml(String.format("%s-<b>%s</b>℃", currentDay.getLowTemp().toString(), currentDay.getHighTemp().toString())));
            wDesc.setText(currentDay.getDescription().toString());
            wWindSpd.setText(currentDay.getWindSpeed().toString() + " km/h");
            wHumid.setText(currentDay.getHumidity().toString() + "%");
            wDewpoint.setText(currentDay.getDewPoint().toString() + "℃");
            wComfort.setText(currentDay.getComfort().toString() + "℃");

            // Sun and moon times belong to the whole forecast, not to the day item.
            moonPhase.setText(forecast.getMoonPhase().toString());
            moonRise.setText(forecast.getMoonrise().toString());
            moonSet.setText(forecast.getMoonset().toString());
            sunRise.setText(forecast.getSunrise().toString());
            sunSet.setText(forecast.getSunset().toString());

            List<Marine> marineList = forecast.getMarineList();

            // The marine panel appears only with at least one entry; null or empty sets GONE, so
            // the panel also takes no space.
            if (marineList != null && !marineList.isEmpty()) {
                Marine marine = marineList.get(0);
                mSeaTemp.setText(marine.getSeaTemp().toString() + "℃");
                mSwellDir.setText(marine.getSwellDirection().toString());
                mSwellPeriod.setText(marine.getSwellPeriod().toString() + "s");
                mWaveHeight.setText(marine.getWaveHeight().toString() + "m");
                mWindSpd.setText(marine.getWindSpeed().toString() + "km/h");
                mDesc.setText(marine.getWindDescription().toString());
                // The same resource id lookup as the land wind direction above.
                mDirection.setText(getString(WeatherTools.getLongWindDirection(marine.getWindDirection().toString())));
                marineInclude.setVisibility(View.VISIBLE);
                Logger.info("Marine : Completed successfully");
            } else {
                marineInclude.setVisibility(View.GONE);
                Logger.info("Marine section hidden");
            }
            Logger.info("Weather: Completed successfully");
        }
        catch (Exception e) {
            Logger.error("Failed to load weather for city: " + e);
        }
    }
}
