/*
 * Checks the timing and sizing rules behind the weather screen and widgets: how soon
 * WeatherEngine.lazyUpdate and the top-stories refresh fetch again; that the weather tabs leave
 * the engine's listener list when their activity is destroyed; how many days a weather widget
 * shows at each width; and how marine rows treat tides with no time. The throttle tests set the
 * stored last-update time just inside, then just past, the limit. They then use settle or
 * Host.idleUntil to see whether a fetch landed. Several checks reuse WidgetJobsTest's static
 * helpers, and private static fields are read through ReflectionHelpers.
 */
package com.lanviro;

import static com.lanviro.Host.text;
import static com.lanviro.WidgetJobsTest.days;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViewsService;

import com.google.gson.Gson;
import com.lanviro.app.App24;
import com.lanviro.data.WeatherEngine;
import com.lanviro.models.WeatherForecast;
import com.lanviro.ui.Weather;
import com.lanviro.widgets.BaseWidgetProvider;
import com.lanviro.widgets.articles.ArticleStackWidgetProvider;
import com.lanviro.widgets.weather.WeatherWidget;
import com.lanviro.widgets.weather.WeatherWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** The rules jobs 13, 22 and 23 rest on: update throttles, the widgets' sizes, the tide slots. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {

    /**
     * One minute in milliseconds, the unit the throttle offsets are written in.
     */
    private static final long MINUTE = 60 * 1000;

    private Application app;
    /**
     * The shadow of the app's widget manager, set in setUp and used to create widget instances.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        Host.freshStart();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    // ---- weather engine

    @Test
    public void lazyUpdateFetchesOnlyFiveMinutesAfterTheLastUpdate() {
        App24.setPref("weather.city", "Kisumu");
        // Four minutes ago is inside the five minute limit, so no fetch is made and the forecast
        // is still null after a second of settling.
        WeatherEngine.setLastUpdateTime(System.currentTimeMillis() - 4 * MINUTE);
        WeatherEngine.lazyUpdate();
        settle();
        assertNull(WeatherEngine.getForecast());

        // Five minutes and one second ago passes the limit, so this lazy update fetches.
        WeatherEngine.setLastUpdateTime(System.currentTimeMillis() - 5 * MINUTE - 1000);
        WeatherEngine.lazyUpdate();
        assertTrue(Host.idleUntil(() -> WeatherEngine.getForecast() != null));

        // the refresh it made counts as the last update
        WeatherEngine.setForecast(null);
        // Clearing the forecast makes any new fetch visible; none lands, because the fetch just
        // made is under five minutes old.
        WeatherEngine.lazyUpdate();
        settle();
        assertNull(WeatherEngine.getForecast());
    }

    @Test
    public void weatherTabsStopListeningWhenTheirScreenIsDestroyed() {
        WeatherEngine.setCity("Malindi");
        ActivityController<Weather> controller = Robolectric.buildActivity(Weather.class).setup();
        // The Current and Five Day fragments register as listeners once built, so two matching
        // entries means both are listening.
        assertTrue(Host.idleUntil(() -> listeningTabs(controller.get()).size() == 2));
        List<Object> tabs = listeningTabs(controller.get());
        controller.pause().stop().destroy();
        // The engine holds its listeners as weak references; a cleared reference yields null,
        // which the collected tabs list never contains.
        List<WeakReference<Object>> listeners = ReflectionHelpers.getStaticField(WeatherEngine.class, "listeners");
        for (WeakReference<Object> l : listeners) {
            assertFalse(tabs.contains(l.get()));
        }
    }

    /**
     * Collects the live listeners that are fragments of the given activity, reading the engine's
     * private static list by reflection.
     */
    private static List<Object> listeningTabs(Weather weather) {
        List<Object> tabs = new ArrayList<>();
        for (WeakReference<Object> l : ReflectionHelpers.<List<WeakReference<Object>>>getStaticField(WeatherEngine.class, "listeners")) {
            if (l.get() instanceof Fragment && ((Fragment) l.get()).getActivity() == weather) {
                tabs.add(l.get());
            }
        }
        return tabs;
    }

    // ---- top-stories widget

    @Test
    public void stackRefreshFetchesAtMostEveryThreeMinutes() {
        ArticleStackWidgetProvider provider = new ArticleStackWidgetProvider();
        // A last refresh five seconds short of three minutes ago makes the refresh skip, and the
        // story list stays empty.
        App24.setLongPref("widget.topstories.lastRefresh", System.currentTimeMillis() - 3 * MINUTE + 5000);
        provider.onReceive(app, new Intent(ArticleStackWidgetProvider.ACTION_REFRESH));
        settle();
        assertTrue(ArticleStackWidgetProvider.getArticles().isEmpty());

        // One second past three minutes, the same broadcast fetches.
        App24.setLongPref("widget.topstories.lastRefresh", System.currentTimeMillis() - 3 * MINUTE - 1000);
        provider.onReceive(app, new Intent(ArticleStackWidgetProvider.ACTION_REFRESH));
        assertTrue(Host.idleUntil(() -> !ArticleStackWidgetProvider.getArticles().isEmpty()));
    }

    @Test
    public void stackKeepsItsStoriesForTheNextProcess() throws Exception {
        int id = widgets.createWidget(ArticleStackWidgetProvider.class, R.layout.widget_article_stack);
        RemoteViewsService.RemoteViewsFactory stack = WidgetJobsTest.refreshAndOpenStack(id);
        // Empties the in-memory list as a new process would find it; the next data change must
        // bring back the ten stories from what the widget kept.
        Host.clearStatic(ArticleStackWidgetProvider.class, "articles", new ArrayList<Object>());

        stack.onDataSetChanged();
        assertEquals(10, stack.getCount());
        assertEquals("Nairobi expressway opens new exits", text(WidgetJobsTest.apply(stack.getViewAt(0)), R.id.title));
    }

    @Test
    public void stackShowsPublishedTimeFromThreeCellsWide() {
        int id = widgets.createWidget(ArticleStackWidgetProvider.class, R.layout.widget_article_stack);
        RemoteViewsService.RemoteViewsFactory stack = WidgetJobsTest.refreshAndOpenStack(id);
        // At its initial size, the widget hides the published time on items.
        assertEquals(View.GONE, WidgetJobsTest.apply(stack.getViewAt(0)).findViewById(R.id.timeAgo).getVisibility());

        // Widening the widget to three cells makes newly built items show a non-empty published
        // time.
        WidgetJobsTest.resize(new ArticleStackWidgetProvider(), id, BaseWidgetProvider.cells2Size(3));
        View item = WidgetJobsTest.apply(stack.getViewAt(0));
        assertEquals(View.VISIBLE, item.findViewById(R.id.timeAgo).getVisibility());
        assertTrue(text(item, R.id.timeAgo).length() > 0);
    }

    // ---- weather widgets

    @Test
    public void weatherWidgetShowsOneDayACellUpToThreeThenFiveThenSeven() {
        // Only the width changes between calls: three cells give three days, four give five, and
        // six give seven.
        WeatherWidget widget = new WeatherWidget(app, 42, WeatherWidget.MODE_LARGE);
        widget.setWidth(BaseWidgetProvider.cells2Size(3));
        assertEquals(3, widget.getNumForecasts(0));
        widget.setWidth(BaseWidgetProvider.cells2Size(4));
        assertEquals(5, widget.getNumForecasts(0));
        widget.setWidth(BaseWidgetProvider.cells2Size(6));
        assertEquals(7, widget.getNumForecasts(0));
    }

    @Test
    public void touchWizResizeWidensTheWidgetAndIgnoresMissingSpans() {
        WidgetJobsTest.loadForecast("Nakuru");
        int id = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather_large);
        WeatherWidgetProvider provider = new WeatherWidgetProvider();

        // A span of zero is ignored, so the widget keeps its initial two days.
        provider.onReceive(app, touchWiz(id, 0));
        assertEquals(2, days(id));
        // 4 TouchWiz cells (296 dp) hold 5 days
        provider.onReceive(app, touchWiz(id, 4));
        assertEquals(5, days(id));
    }

    // ---- five days

    @Test
    public void tideSlotsShowOnlyTidesWithATime() {
        // Builds five forecast days but only three marine days, each with one timed high tide and
        // one low tide with an empty time.
        StringBuilder days = new StringBuilder();
        StringBuilder marine = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            days.append(i > 0 ? "," : "").append("{weekDay:'Day").append(i).append("',iconNumber:'1',lowTemp:'1',highTemp:'2'}");
            if (i < 3) marine.append(i > 0 ? "," : "").append("{weekDay:'Day").append(i)
                    .append("',tideList:[{type:'High ',time:'01:00'},{type:'Low ',time:''}]}");
        }
        // A saved city, a fresh update time and a preset forecast let the screen draw this data
        // without fetching over it.
        App24.setPref("weather.city", "Malindi");
        WeatherEngine.setLastUpdateTime(System.currentTimeMillis());
        WeatherEngine.setForecast(new Gson().fromJson("{forecastList:[" + days + "],marineList:[" + marine + "]}", WeatherForecast.class));

        Weather weather = Robolectric.buildActivity(Weather.class).setup().get();
        // Waits on the five day location, in the tab that lays out the marine rows.
        assertTrue(Host.idleUntil(() -> "Malindi".equals(text(weather.getWindow().getDecorView(), R.id.weather_fiveday_location))));
        View row = ((ViewGroup) weather.findViewById(R.id.marine_details_container)).getChildAt(0);
        assertEquals("High 01:00", text(row, R.id.tide1));
        // The slots after the single timed tide are gone, including the low tide that has no time.
        assertEquals(View.GONE, row.findViewById(R.id.tide2).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tide3).getVisibility());
        // The container still has a fourth row, hidden because only three marine days were given.
        assertEquals("three marine days show three rows", View.GONE, ((ViewGroup) row.getParent()).getChildAt(3).getVisibility());
    }

    /**
     * Builds a launcher resize broadcast that reports the size as cell spans under its own extras
     * instead of widget options; the height span is fixed at two.
     */
    private static Intent touchWiz(int id, int spanX) {
        return new Intent("com.sec.android.widgetapp.APPWIDGET_RESIZE").putExtra("widgetId", id).putExtra("widgetspanx", spanX)
                .putExtra("widgetspany", 2);
    }

    /** Runs the main looper for a second, time enough for a fetch from the local server to land. */
    private static void settle() {
        // Uses wall-clock time, so the condition turns true about one second after the call,
        // however quickly the looper empties.
        long end = System.currentTimeMillis() + 1000;
        Host.idleUntil(() -> System.currentTimeMillis() > end);
    }
}
