/*
 * Drives the small weather widget with a repeating one-minute tick. onEnabled aligns a repeating
 * RTC alarm to the next minute boundary, and onDisabled cancels it before calling super. The tick
 * is registered through getActions, and onAction turns it into an onUpdate of all widget ids.
 * Widgets are created in the small mode, which shows a single forecast entry.
 */
package com.lanviro.widgets.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanviro.widgets.BaseWidgetProvider;

import java.util.Calendar;
import java.util.List;

public class WeatherSmallWidgetProvider extends WeatherWidgetProvider {

    /**
     * Same string as the clock provider's tick; the intents differ only by target class, which is
     * enough to keep their alarms separate.
     */
    private static final String ACTION_TICK = "com.lanviro.widget.weather.WeatherWidgetProvider.TICK";
    private static final long UPDATE_INTERVAL = 60 * 1000;

    @Override
    public List<String> getActions() {
        List<String> actions = super.getActions();
        actions.add(ACTION_TICK);
        return actions;
    }

    @Override
    public void onDisabled(final Context c) {
        AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        log(this, "cancelling alarm");
        Intent nIntent = new Intent(c, WeatherSmallWidgetProvider.class);
        nIntent.setAction(ACTION_TICK);
        // Cancellation only works because this intent matches the one built in onEnabled: same
        // class, action and request code.
        mgr.cancel(PendingIntent.getBroadcast(c, 0, nIntent, 0));
        super.onDisabled(c);
    }

    @Override
    protected void onAction(Context context, Intent intent, String action) {
        if (ACTION_TICK.equals(action)) {
            onUpdate(context, getManager(), getWidgetIds());
        } else super.onAction(context, intent, action);
    }

    @Override
    public void onEnabled(final Context c) {
        super.onEnabled(c);
        log(this, "adding alarm");
        AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        Intent nIntent = new Intent(c, WeatherSmallWidgetProvider.class);
        nIntent.setAction(ACTION_TICK);
        PendingIntent pIntent = PendingIntent.getBroadcast(c, 0, nIntent, 0);

        Calendar cal = Calendar.getInstance();
        int secs = cal.get(Calendar.SECOND);
        // Example: secs 0 gives 60000 ms, so the first tick comes a full minute later, not
        // immediately.
        int offset = (60 - secs) * 1000;

        mgr.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + offset, UPDATE_INTERVAL, pIntent);
    }

    @Override
    public BaseWidgetProvider.Widget createWidget(Context context, int widgetId) {
        // MODE_SMALL selects the compact layout and makes buildLayout show only the first forecast
        // entry.
        return new WeatherWidget(context, widgetId, WeatherWidget.MODE_SMALL);
    }
}
