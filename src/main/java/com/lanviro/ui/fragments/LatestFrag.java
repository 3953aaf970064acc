/*
 * Shows the "Latest" article feed in a grid, optionally with a weather tile in the first slot. The
 * tile is an ArticleEntity whose body is "weather" when a city is known or "setWeather" when it is
 * not, and that body decides how a click is handled. Articles are loaded page by page through
 * ArticleEngine, with this fragment as the callback; results are added to the adapter on the UI
 * thread. Clicking the tile opens the Weather screen for a result that resets the tile, and
 * clicking an article opens PageableArticle with the list minus the tile. Ads and a featured ad,
 * whose text and URL go into preferences, are also loaded.
 */
package com.lanviro.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanviro.R;
import com.lanviro.app.App24;
import com.lanviro.data.ArticleEngine;
import com.lanviro.data.FeaturedAdEngine;
import com.lanviro.data.RestCallback;
import com.lanviro.data.RestClient;
import com.lanviro.data.WeatherEngine;
import com.lanviro.models.ArticleEntity;
import com.lanviro.models.ArticleListContainer;
import com.lanviro.models.SectionFeed;
import com.lanviro.models.WeatherForecast;
import com.lanviro.models.WeatherItem;
import com.lanviro.ui.AdManager;
import com.lanviro.ui.ArticleItemAdapter;
import com.lanviro.ui.GenericBarView;
import com.lanviro.ui.PageableArticle;
import com.lanviro.ui.Weather;
import com.lanviro.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LatestFrag extends SectionFrag implements RestCallback<List<ArticleEntity>>, WeatherEngine.WeatherListener {

    /**
     * Created in onActivityCreated and set to null in onDestroy; the callbacks check for null and
     * drop their data once it is gone.
     */
    private ArticleItemAdapter articleItemAdapter;
    private GenericBarView genericBar;
    LinearLayout genericBarContainer;
    private WeatherItem weatherItem;
    /**
     * City taken in setUpWeather; null makes the tile a "setWeather" prompt.
     */
    private String weatherLocation = null;

    @Override
    public int getLayoutId() {
        return R.layout.frag_latest;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The keyword is added before the ad request that follows.
        targetParams.put("KEYWORDS", "Latest");
        // Removed only in onDestroy, so calls can still arrive after the view is gone;
        // onWeatherChanged checks the adapter for this.
        WeatherEngine.addListener(this);
        getAd(container);
        loadFeaturedAd();

        String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        Logger.info("Android ID:" + android_id);
        Logger.info(">>>> onCreateView called in LatestFrag");
        return view;
    }

    @Override
    public void onDestroy() {
        // The adapter is cleared after super.onDestroy, so any later REST or weather callback sees
        // null and does nothing.
        super.onDestroy();
        WeatherEngine.removeListener(this);
        articleItemAdapter = null;
        Logger.info(">>>> onDestroy called in LatestFrag");
    }

    @Override
    public void onError(Throwable error) {
        // Don't do anything...
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Don't do anything...
    }

    /**
     * Any failure, including a missing latest feed or ad id, is caught and printed so that view
     * setup carries on.
     */
    public void getAd(ViewGroup container) {
        try {
            AdManager.load(sectionFeed.getLatest().getAdId(), container);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.latest_container_layout);

        // Found by tag; a layout without that tag gets no bar.
        genericBarContainer = (LinearLayout) view.findViewWithTag("generic_bar_container");

        if (genericBarContainer != null) {
            genericBarContainer.addView(new GenericBarView(getActivity(), App24.ELECTION_BAR_ID));
        }

        Activity activity = getActivity();
        Logger.info(">>>> onActivity created in LatestFrag");
        // getActivity is null once detached, and the adapter is only built when an activity
        // exists.
        if(activity != null) {
            articleItemAdapter = new ArticleItemAdapter(activity, sectionFeed.isShowDate());
            // setUpWeather uses the adapter's list, so it must run after the adapter is created.
            setUpWeather();

            if (gridView != null)
                gridView.setAdapter(articleItemAdapter);

            gridView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v,
                                                int position, long id) {
                            onGridItemClick((GridView) parent, v, position, id);
                        }
                    });
        }
        // A second ad request, this time into the layout's own container rather than the parent
        // passed to onCreateView.
        getAd(container);
    }

    /**
     * When the feed shows weather, reserves slot 0 as the tile: a non-empty list has item 0
     * relabelled, and an empty one gets a new entity inserted. weatherCount set to 1 tells
     * onRestCallbackComplete to add the tile when articles arrive into an empty adapter.
     */
    private void setUpWeather() {

        if (sectionFeed.isShowWeather()) {
            weatherCount = 1;
            weatherLocation = WeatherEngine.getCity();
            ArticleEntity weather;

            if (articleItemAdapter.getArticleEntityList().size() > 0) {
                weather = articleItemAdapter.getArticleEntityList().get(0);
            } else {
                weather = new ArticleEntity();
                articleItemAdapter.getArticleEntityList().add(0, weather);
            }

            // The body string marks the tile type; gridItemClicked and onActivityResult compare
            // against these two values.
            if (weatherLocation != null) {
                weather.setBody("weather");
                fetchWeatherData();
            } else {
                weather.setBody("setWeather");
            }
        }
    }


    @Override
    public void gridItemClicked(final Activity activity, View view, int position) {

        // position counts the weather tile when it is shown.
        Logger.info("Clicked: " + articleItemAdapter.getItem(position));
        ArticleEntity articleEntity = (ArticleEntity) articleItemAdapter.getItem(position);

        if (view != null) {
            if (articleEntity.getBody().equals("weather") || articleEntity.getBody().equals("setWeather")) {
                Intent intent = new Intent(activity, Weather.class);
                // Request code 0 is matched in onActivityResult.
                startActivityForResult(intent, 0);
            } else {
                Intent intent = new Intent(activity, PageableArticle.class);

                // A copy, so removing the tile below leaves the adapter's list untouched.
                List<ArticleEntity> entityList = new ArrayList<ArticleEntity>(articleItemAdapter.getArticleEntityList());

                int index = -1;

                // Finds this section in the app-wide list by site id and name, ignoring case; the
                // last match wins and -1 means none.
                for (int i = 0; i < App24.getInstance().getSections().size(); i++) {
                    SectionFeed s = App24.getInstance().getSections().get(i);
                    if (s.getSiteId() == sectionFeed.getSiteId() && s.getName().equalsIgnoreCase(sectionFeed.getName()))
                        index = i;
                }

                int articleIndex = position;

                // The tile is dropped from the copy and the position shifted to match, so a click
                // at position 3 opens article 2.
                if (sectionFeed.isShowWeather()) {
                    articleIndex--;

                    entityList.remove(0);
                }

                intent.putExtra("sectionIndex", index);
                intent.putExtra("articleEntities", new ArticleListContainer(entityList));
                intent.putExtra("position", articleIndex);
                intent.putExtra("sectionTransAdId", sectionFeed.getLatest().getTransAdId());
                intent.putExtra("sectionAdId", sectionFeed.getLatest().getAdId());
                Logger.info("title: " + articleEntity.getTitle());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.info("onActivityResult called");
        // Only a RESULT_OK reply to the weather request changes the tile; item 0 is taken to be
        // the tile.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                String weatherData = data.getStringExtra("weather");
                ArticleEntity weather = articleItemAdapter.getArticleEntityList().get(0);

                // An empty "weather" extra turns the tile back into the "setWeather" prompt; any
                // other value fetches weather data.
                if (weatherData.equals("")) {
                    weather.setBody("setWeather");
                } else {
                    weather.setBody("weather");
                    fetchWeatherData();
                }

                articleItemAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * On success the first entry's synopsis and URL are stored; an empty list leaves both
     * preferences unchanged, and an error sets both to empty strings.
     */
    public void loadFeaturedAd() {
        FeaturedAdEngine.getFeaturedAd(new FeaturedAdEngine.FeaturedAdCallback<List<ArticleEntity>>() {
            @Override
            public void OnComplete(List<ArticleEntity> userDataList)
            {

                if (userDataList.size() > 0) {
                    Logger.info(">> " + userDataList.get(0).getArticleURL());
                    App24.setPref("sFeaturedAdText", userDataList.get(0).getSynopsis());
                    App24.setPref("sFeaturedAdUrl", userDataList.get(0).getArticleURL());
                }
            }

            @Override
            public void OnError(String errorMsg)
            {
                App24.setPref("sFeaturedAdText", "");
                App24.setPref("sFeaturedAdUrl","");
            }
        });
    }

    @Override
    public void loadArticles() {
        Logger.info(">>>> Load articles called...");
        super.loadArticles();
        // The feed URL comes from the latest config; the stale state, page size and page are the
        // base class's fields, and results come back to onRestCallbackComplete or
        // onRestCallbackError.
        String feedString = sectionFeed.getLatest().getUrl();
        ArticleEngine.getArticles(staleState, pageSize, currentPage, feedString, this);
    }

    @Override
    public void refreshArticles() {
        Logger.info(">>>> Refresh articles called...");
        // Stale state is set to 0 for this reload, so the fetch avoids cached data, then restored
        // to RestClient.defaultMaxStale after loadArticles has started.
        staleState = 0;
        // A refresh starts again from the first page.
        currentPage = 1;

        if (articleItemAdapter != null) {
            articleItemAdapter.clear();
            articleItemAdapter.notifyDataSetChanged();
        }

        // The tile is set up again before the reload, because the adapter was just cleared.
        setUpWeather();

        loadArticles();
        staleState = RestClient.defaultMaxStale;
    }

    @Override
    public void onRestCallbackComplete(final List<ArticleEntity> returnedData) {
        Logger.info(">>>> Rest callback completed...");
        // Loading is marked done even when the data is empty or dropped.
        loadingState = LoadingState.DONE;

        // After onDestroy the adapter is null and the answer is dropped.
        if (!returnedData.isEmpty() && articleItemAdapter != null) {
            lastUpdated = Calendar.getInstance().getTime();

            Boolean shouldReallyFetchWeather = false;

            // Adds the tile only when the adapter is empty and weather is enabled, by putting it
            // first in the returned data; an empty adapter and 10 articles give 11 items with the
            // tile at slot 0. A tile already placed by setUpWeather makes the size non-zero, so no
            // second tile is added.
            if (articleItemAdapter.getArticleEntityList().size() == 0 && weatherCount == 1) {
                ArticleEntity weather = new ArticleEntity();
                returnedData.add(0, weather);

                if (weatherLocation != null) {
                    weather.setBody("weather");
                    shouldReallyFetchWeather = true;
                } else {
                    weather.setBody("setWeather");
                }
            }

            // The anonymous Runnable below can only capture a final local.
            final Boolean shouldReallyFetchWeather2 = shouldReallyFetchWeather;

            // The REST callback may run off the main thread, so adapter changes are posted to the
            // UI thread, through the activity field, since getActivity() is null once detached.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        stopRefreshAnimation();

                        // Checked again because onDestroy may run before the posted Runnable.
                        if (articleItemAdapter != null) {
                            articleItemAdapter.addArticles(returnedData);
                            articleItemAdapter.notifyDataSetChanged();
                        }
                        // Weather is fetched after the articles are added, so the tile is already
                        // in the adapter.
                        if (shouldReallyFetchWeather2) {
                            fetchWeatherData();
                        }

                }
            });
        }
    }

    @Override
    public void onRestCallbackError(final String message) {
        // The message is also shown as a toast on the UI thread, and the refresh animation is
        // stopped.
        log("rest error: " + message);

        // The activity field is used, since getActivity() is null once the fragment detaches.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                stopRefreshAnimation();
            }
        });
    }

    @Override
    public void onWeatherChanged(WeatherForecast forecast) {
        // The engine may still call a destroyed fragment, whose adapter is null.
        if (forecast != null && articleItemAdapter != null) {
            // Redrawing lets the tile reflect the new forecast.
            articleItemAdapter.setWeatherItem(weatherItem);
            articleItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses only the forecast the engine already holds and starts no request; it does nothing
     * before a forecast has loaded or after the adapter is gone.
     */
    public void fetchWeatherData() {
        WeatherForecast forecast = WeatherEngine.getForecast();

        if (forecast != null && articleItemAdapter != null) {
            articleItemAdapter.setWeatherItem(weatherItem);
            articleItemAdapter.notifyDataSetChanged();
        }
    }
}
