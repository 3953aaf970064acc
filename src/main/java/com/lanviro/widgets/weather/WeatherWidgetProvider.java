/*
 * Handles the large weather widget and holds static helpers shared by the other weather providers.
 * getActions declares update, click and refresh. onAction opens the Weather activity on click,
 * calls WeatherEngine.lazyUpdate on refresh, redraws all widgets on update or refresh, and always
 * passes the action on to BaseWidgetProvider. onEnabled schedules a daily refresh alarm at 17:00,
 * and onDisabled cancels it. The helpers format temperatures, convert dp to pixels, make random
 * colours and integers, and render Views into Bitmaps.
 */
package com.lanviro.widgets.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.lanviro.app.App24;
import com.lanviro.data.WeatherEngine;
import com.lanviro.ui.Weather;
import com.lanviro.widgets.BaseWidgetProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class WeatherWidgetProvider extends BaseWidgetProvider {

    static final String ACTION_UPDATE = "com.lanviro.weather.UPDATE";
    static final String ACTION_CLICK = "com.lanviro.widget.weather.WeatherWidgetProvider.CLICK";
    static final String ACTION_REFRESH = "com.lanviro.widget.weather.WeatherWidgetProvider.REFRESH";

    /**
     * A shared generator used by randColor; randInt creates its own instead.
     */
    static Random rnd = new Random();

    public List<String> getActions() {

        // The list is copied into an ArrayList because subclasses add their tick action to it, and
        // the fixed-size list from Arrays.asList would throw on add.
        return new ArrayList<String>(Arrays.asList(ACTION_UPDATE, ACTION_CLICK, ACTION_REFRESH));
    }

    @Override
    public void onDisabled(final Context c) {
        AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

        Intent nIntent = new Intent(c, WeatherWidgetProvider.class);
        nIntent.setAction(ACTION_REFRESH);

        mgr.cancel(PendingIntent.getBroadcast(c, 0, nIntent, 0));
        log(this, "cancelling alarm");
    }

    @Override
    protected void onAction(Context context, Intent intent, String action) {
        // This flag is computed up front so the redraw below runs for both update and refresh,
        // after any refresh request.
        boolean change = ACTION_UPDATE.equals(action) || ACTION_REFRESH.equals(action);

        if (ACTION_CLICK.equals(action)) {
            Intent ai = new Intent(context, Weather.class);
            // NEW_TASK is required to start an activity from a receiver context, which has no task
            // of its own.
            ai.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(ai);

        } else if (ACTION_REFRESH.equals(action)) {
            // The redraw that follows uses whatever forecast WeatherEngine already holds.
            WeatherEngine.lazyUpdate();
        }
        if (change) onUpdate(context, getManager(), getWidgetIds());

        // Every action, including ones handled here, still reaches the base class.
        super.onAction(context, intent, action);
    }

    @Override
    public void onEnabled(final Context c) {
        super.onEnabled(c);
        log(this, "adding alarm");

        AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

        Intent nIntent = new Intent(c, WeatherWidgetProvider.class);
        nIntent.setAction(ACTION_REFRESH);
        PendingIntent pIntent = PendingIntent.getBroadcast(c, 0, nIntent, 0);

        Calendar calendar = Calendar.getInstance();
        // The first trigger is today at 17:00:00.000; if that time has passed, AlarmManager fires
        // it at once and then repeats every day.
        calendar.set(Calendar.HOUR_OF_DAY, 17);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        mgr.setRepeating(AlarmManager.RTC, calendar.getTime().getTime(), DateUtils.DAY_IN_MILLIS, pIntent);
    }

    @Override
    public BaseWidgetProvider.Widget createWidget(Context context, int widgetId) {
        return new WeatherWidget(context, widgetId, WeatherWidget.MODE_LARGE);
    }

    public static String formatDeg(String temp, boolean indicator) {
        // ("21", true) gives "21°C" and ("14", false) gives "14°"; a null temp becomes "null°"
        // through String.valueOf.
        return new StringBuilder(String.valueOf(temp)).append("\u00b0").append(indicator ? "C" : "").toString();
    }

    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = App24.getAppContext().getResources().getDisplayMetrics();
        // applyDimension multiplies by density and the cast truncates: 100 dp at density 2.0 gives
        // 200, and 75 dp at 1.5 gives 112.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    public static int randColor() {
        // Alpha is fixed at 255, so the colour is always opaque.
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }

    public static int randInt(int min, int max) {
        Random rand = new Random();
        // The range is inclusive: min 3 and max 5 give nextInt(3) in 0..2, plus 3, so 3..5.
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }

    public static Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        // The view's cache settings are saved here so they can be restored once the bitmap has
        // been copied.
        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        // An existing cache drawn with a non-transparent background is dropped so that the rebuild
        // uses the transparent one.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        // The view is measured and laid out at exactly its layout-param width and height, so those
        // must hold concrete pixel sizes.
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);

        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        // If no drawing cache could be built, null is returned.
        if (cacheBitmap == null) {
            log(WeatherWidget.class, "failed getViewBitmap(" + v + ")");
            return null;
        }

        // The bitmap is copied because the drawing cache it comes from is destroyed right after.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        // Restore the view
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    public static Bitmap loadBitmapFromView(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);

        float density = v.getContext().getResources().getDisplayMetrics().density;
        // The bitmap is the layout size times density: 100 by 50 at density 2 gives a 200 by 100
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.round(v.getLayoutParams().width * density), Math.round(v.getLayoutParams().height * density), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        // Drawing is scaled by screen density onto a bitmap sized by the same factor, so the whole
        // view fits.
        c.scale(v.getContext().getResources().getDisplayMetrics().density, v.getContext().getResources().getDisplayMetrics().density);
        v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
        v.draw(c);

        return bitmap;
    }

}
