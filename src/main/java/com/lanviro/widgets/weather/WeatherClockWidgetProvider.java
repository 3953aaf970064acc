/*
 * Adds a once-a-minute redraw to the large weather widget so its clock header stays current.
 * Enabling the widget schedules a repeating RTC alarm that first fires at the next whole minute
 * and then every 60 seconds. Disabling cancels that alarm. The tick action is added to the action
 * list so that onAction receives it and redraws every widget id through onUpdate. Other actions go
 * to the superclass.
 */
package com.lanviro.widgets.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanviro.widgets.BaseWidgetProvider;

import java.util.Calendar;
import java.util.List;

public class WeatherClockWidgetProvider extends WeatherWidgetProvider {

    /**
     * The same action string is used by the small provider, but each provider aims its intent at
     * its own class, so the two PendingIntents stay distinct.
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
        Intent nIntent = new Intent(c, WeatherClockWidgetProvider.class);
        nIntent.setAction(ACTION_TICK);
        // This matches the alarm set in onEnabled because it uses the same class, action and
        // request code 0, so cancel finds it.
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
        Intent nIntent = new Intent(c, WeatherClockWidgetProvider.class);
        nIntent.setAction(ACTION_TICK);
        PendingIntent pIntent = PendingIntent.getBroadcast(c, 0, nIntent, 0);

        Calendar cal = Calendar.getInstance();
        int secs = cal.get(Calendar.SECOND);
        // At 12:00:45, secs is 45 and the offset is 15000 ms, so the first tick lands just after
        // 12:01:00; milliseconds are not subtracted, so it may land up to a second late.
        int offset = (60 - secs) * 1000;

        // An RTC alarm does not wake the device; ticks that fall due during sleep are delivered
        // when it wakes.
        mgr.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + offset, UPDATE_INTERVAL, pIntent);
    }

    @Override
    public BaseWidgetProvider.Widget createWidget(Context context, int widgetId) {
        return new WeatherWidget(context, widgetId, WeatherWidget.MODE_LARGE_WITH_TIME);
    }
}
