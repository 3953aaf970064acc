/*
 * Exercises the top-stories stack widget and the weather widgets by sending their providers the
 * broadcasts a launcher or the app would send. It then inspects the views the shadow widget
 * manager renders and the alarms the shadow alarm manager records. Stack items come from the
 * adapter service's RemoteViewsFactory and are applied as collection children, so that their
 * fill-in intents can be read back and replayed as a tap. The static helpers at the end also serve
 * WeatherRulesTest: days counts a weather widget's day columns, loadForecast picks a city and
 * waits for its forecast, and resize sends a width change.
 */
package com.lanviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.lanviro.app.App24;
import com.lanviro.data.WeatherEngine;
import com.lanviro.models.ArticleListContainer;
import com.lanviro.ui.PageableArticle;
import com.lanviro.ui.Weather;
import com.lanviro.widgets.BaseWidgetProvider;
import com.lanviro.widgets.articles.ArticleStackWidgetProvider;
import com.lanviro.widgets.weather.WeatherClockWidgetProvider;
import com.lanviro.widgets.weather.WeatherSmallWidgetProvider;
import com.lanviro.widgets.weather.WeatherWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Jobs 22 (top-stories widget) and 23 (weather widgets), started by the broadcasts the launcher and the app send. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    private Application app;
    /**
     * Shadows of the app's widget and alarm managers, taken in setUp after Host.freshStart.
     */
    private ShadowAppWidgetManager widgets;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        Host.freshStart();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    // ---- job 22: top stories

    @Test
    public void stackRefreshFillsStoriesFromTopStoriesFeed() {
        // createWidget binds a new instance of the provider with the given layout and returns its
        // id.
        int id = widgets.createWidget(ArticleStackWidgetProvider.class, R.layout.widget_article_stack);
        RemoteViewsService.RemoteViewsFactory stack = refreshAndOpenStack(id);

        // Ten is the count of the served top-stories feed; the first two titles pin its order.
        assertEquals(10, stack.getCount());
        View first = apply(stack.getViewAt(0));
        assertEquals("Nairobi expressway opens new exits", Host.text(first, R.id.title));
        View second = apply(stack.getViewAt(1));
        assertEquals("Harambee Stars win qualifier", Host.text(second, R.id.title));
        // each story carries its site's logo
        assertEquals(R.drawable.logo_sport, shadowOf(((ImageView) second.findViewById(R.id.logo)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void stackTapOpensReaderAtThatStory() {
        int id = widgets.createWidget(ArticleStackWidgetProvider.class, R.layout.widget_article_stack);
        RemoteViewsService.RemoteViewsFactory stack = refreshAndOpenStack(id);
        View item = apply(stack.getViewAt(1));

        // The action is the stack's item-click template; fillIn merges in the item's own extras,
        // as a launcher does on a tap.
        Intent tap = new Intent("com.lanviro.widgets.articles.LISTITEM_CLICK");
        tap.fillIn(fillInIntent(item), 0);
        // The provider turns the click into a reader launch, passing the index and the whole story
        // list.
        new ArticleStackWidgetProvider().onReceive(app, tap);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PageableArticle.class.getName(), started.getComponent().getClassName());
        // Position 1 is the second item applied above; -1 would mean the extra was missing.
        assertEquals(1, started.getIntExtra(PageableArticle.EXTRA_POSITION, -1));
        ArticleListContainer list = (ArticleListContainer) started.getSerializableExtra(PageableArticle.EXTRA_ARTICLE_ENTITIES);
        assertEquals("Harambee Stars win qualifier", list.getEntities().get(1).getTitle());
    }

    @Test
    public void stackRefreshesHourlyWhileEnabled() {
        ArticleStackWidgetProvider provider = new ArticleStackWidgetProvider();
        // Enabling the first instance schedules a repeating RTC alarm that sends ACTION_REFRESH to
        // this provider hourly; disabling cancels it.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(DateUtils.HOUR_IN_MILLIS, alarm.getIntervalMs());
        // The alarm's PendingIntent is read back through its shadow to get the intent it would
        // fire.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ArticleStackWidgetProvider.ACTION_REFRESH, fired.getAction());
        assertEquals(ArticleStackWidgetProvider.class.getName(), fired.getComponent().getClassName());

        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    // ---- job 23: weather widgets

    @Test
    public void weatherWidgetShowsEmptyStatesThenTheDaysOfTheCity() {
        int id = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather_large);
        // With no city, a new weather widget shows a dash and the prompt, and hides the day
        // columns.
        View v = widgets.getViewFor(id);
        assertEquals("-", Host.text(v, R.id.city));
        assertEquals("select your weather location", Host.text(v, R.id.emptyText));
        assertEquals(View.GONE, v.findViewById(R.id.content).getVisibility());

        // Setting a city starts a fetch, and the widget redraws when it arrives, so the test waits
        // for a day column.
        WeatherEngine.setCity("Nairobi");
        assertTrue(Host.idleUntil(() -> days(id) > 0));
        v = widgets.getViewFor(id);
        // The widget shows the city name upper-cased.
        assertEquals("NAIROBI", Host.text(v, R.id.city));
        // The date line begins with the day and short month in the default locale, upper-cased;
        // the rest of the line is not checked.
        assertTrue(Host.text(v, R.id.datetime).startsWith(new SimpleDateFormat("d MMM, ", Locale.getDefault()).format(new Date()).toUpperCase(Locale.getDefault())));
        assertEquals(View.GONE, v.findViewById(R.id.empty).getVisibility());
        // the initial 2x2 cells hold two days, the first of them today
        ViewGroup days = (ViewGroup) v.findViewById(R.id.content);
        assertEquals(2, days.getChildCount());
        assertEquals("TODAY", Host.text(days.getChildAt(0), R.id.day));
        // Today's high carries the unit, while its low shows only the degree sign.
        assertEquals("26°C", Host.text(days.getChildAt(0), R.id.high));
        assertEquals("12°", Host.text(days.getChildAt(0), R.id.low));
        assertEquals("27°C", Host.text(days.getChildAt(1), R.id.high));
    }

    @Test
    public void weatherWidgetLoadsWhenCitySetButNoForecast() {
        // the city saved earlier, its forecast not yet fetched
        App24.setPref("weather.city", "Kisumu");
        // No forecast is in memory, so the widget shows the loading text rather than the location
        // prompt.
        int id = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather_large);
        assertEquals("loading...", Host.text(widgets.getViewFor(id), R.id.emptyText));
        // the widget's lazy update fetches, and the engine's broadcast redraws it
        assertTrue(Host.idleUntil(() -> days(id) == 2));
        assertEquals("KISUMU", Host.text(widgets.getViewFor(id), R.id.city));
    }

    @Test
    public void weatherWidgetResizedShowsAsManyDaysAsFit() {
        loadForecast("Mombasa");
        int id = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather_large);
        // A width of 280 dp gives five day columns.
        resize(new WeatherWidgetProvider(), id, 280);
        ViewGroup days = (ViewGroup) widgets.getViewFor(id).findViewById(R.id.content);
        assertEquals(5, days.getChildCount());
        // The last column's divider is invisible rather than gone, so it still takes its space,
        // while the one before it shows.
        assertEquals(View.INVISIBLE, days.getChildAt(4).findViewById(R.id.divider).getVisibility());
        assertEquals(View.VISIBLE, days.getChildAt(3).findViewById(R.id.divider).getVisibility());
        // the size is kept for the next redraw, here the engine's update broadcast
        new WeatherWidgetProvider().onReceive(app, new Intent(WeatherEngine.WEATHER_UPDATE));
        assertEquals(5, days(id));
    }

    @Test
    public void weatherWidgetTapOpensWeather() {
        loadForecast("Nairobi");
        int id = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather_large);
        // Clicking the root runs its pending intent, and the started activity is then read from
        // the shadow app.
        widgets.getViewFor(id).findViewById(R.id.root).performClick();
        Host.idleUntil(() -> true);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Weather.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void weatherWidgetRefreshesDailyAtFiveWhileEnabled() {
        WeatherWidgetProvider provider = new WeatherWidgetProvider();
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The daily alarm first triggers at 17:00 local time and is sent to the provider class.
        assertEquals(DateUtils.DAY_IN_MILLIS, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(17, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(WeatherWidgetProvider.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void clockWidgetShowsTimeAndTicksEveryMinute() {
        loadForecast("Nairobi");
        WeatherClockWidgetProvider provider = new WeatherClockWidgetProvider();
        // Enabling the clock provider before creating the widget schedules the minute tick checked
        // below.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        int id = widgets.createWidget(WeatherClockWidgetProvider.class, R.layout.widget_weather_large);

        View v = widgets.getViewFor(id);
        assertEquals("NAIROBI", Host.text(v, R.id.city));
        assertEquals(new SimpleDateFormat("EEE, d MMMM", Locale.getDefault()).format(new Date()).toUpperCase(Locale.getDefault()), Host.text(v, R.id.date));
        assertTrue(Host.text(v, R.id.time).matches("\\d\\d:\\d\\d"));
        assertEquals(2, days(id));

        // Several alarms may be scheduled; the tick is the one repeating every minute. If none
        // matches, tick stays null and the next line throws.
        ShadowAlarmManager.ScheduledAlarm tick = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.getIntervalMs() == DateUtils.MINUTE_IN_MILLIS) {
                tick = a;
            }
        }
        assertEquals(WeatherClockWidgetProvider.class.getName(), shadowOf(tick.operation).getSavedIntent().getComponent().getClassName());
        // the first tick lands on a whole minute
        assertTrue(tick.getTriggerAtMs() % DateUtils.MINUTE_IN_MILLIS < DateUtils.SECOND_IN_MILLIS || tick.getTriggerAtMs() % DateUtils.MINUTE_IN_MILLIS > 59000);

        // Disabling removes every alarm, the tick included.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void smallWidgetShowsTodayOnly() {
        loadForecast("Nairobi");
        // The small layout shows the city with only today's high and low.
        int id = widgets.createWidget(WeatherSmallWidgetProvider.class, R.layout.widget_weather_small);
        View v = widgets.getViewFor(id);
        assertEquals("NAIROBI", Host.text(v, R.id.city));
        assertEquals("26°C", Host.text(v, R.id.high));
        assertEquals("12°", Host.text(v, R.id.low));
        assertEquals(View.VISIBLE, v.findViewById(R.id.content).getVisibility());
    }

    // ---- helpers

    /** The days a weather widget shows now. */
    static int days(int id) {
        // Reads the shadow afresh on each call, so it counts the content children of the latest
        // redraw; 0 when no days are drawn.
        return ((ViewGroup) shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id).findViewById(R.id.content)).getChildCount();
    }

    static RemoteViewsService.RemoteViewsFactory refreshAndOpenStack(int id) {
        // Sends the refresh first, then builds the service's factory for this widget id. The
        // factory reads stories only in onDataSetChanged, so the wait calls it on each check.
        new ArticleStackWidgetProvider().onReceive(RuntimeEnvironment.getApplication(), new Intent(ArticleStackWidgetProvider.ACTION_REFRESH));
        RemoteViewsService.RemoteViewsFactory stack = Robolectric.setupService(ArticleStackWidgetProvider.AdapterService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertTrue(Host.idleUntil(() -> {
            stack.onDataSetChanged();
            return stack.getCount() > 0;
        }));
        return stack;
    }

    static void loadForecast(String city) {
        // Setting the city starts the fetch; asserting the wait result fails the calling test if
        // no forecast arrives.
        WeatherEngine.setCity(city);
        assertTrue(Host.idleUntil(() -> WeatherEngine.getForecast() != null));
    }

    static void resize(BaseWidgetProvider provider, int id, int widthDp) {
        android.os.Bundle options = new android.os.Bundle();
        // Sends an options change carrying the given maximum width and a fixed maximum height of
        // 140 dp straight to the provider passed in.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, widthDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 140);
        provider.onReceive(RuntimeEnvironment.getApplication(), new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
    }

    /** Applies a stack item as the StackView's adapter does, as a collection child that carries fill-in intents. */
    static View apply(RemoteViews rv) {
        try {
            // addFlags and the collection-child flag are reached by reflection; if either is
            // absent, the test fails with an AssertionError instead of applying the item without
            // fill-in data.
            RemoteViews.class.getMethod("addFlags", int.class).invoke(rv, RemoteViews.class.getField("FLAG_WIDGET_IS_COLLECTION_CHILD").getInt(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // A new FrameLayout serves only as the parent for inflation.
        return rv.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    /** The fill-in intent RemoteViews leaves on a collection item's root, merged into the template on a tap. */
    private static Intent fillInIntent(View item) {
        try {
            // RemoteViews keeps a collection item's fill-in data as a tag under an internal id,
            // and the intent sits in a private field of that tag object.
            Object response = item.getTag(Class.forName("com.android.internal.R$id").getField("fillInIntent").getInt(null));
            java.lang.reflect.Field intent = response.getClass().getDeclaredField("mFillIntent");
            intent.setAccessible(true);
            return (Intent) intent.get(response);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
