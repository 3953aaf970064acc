/*
 * Drives the Weather activity through its location dialog, its Current and Five Day tabs and its
 * location and refresh menu items, and checks the texts each tab shows per city. Each test calls
 * Host.freshStart in setUp and then builds the activity itself. Views come either from the
 * activity or from the dialog that ShadowDialog reports as the latest. Checks that depend on a
 * forecast run only after Host.idleUntil reports the screen condition met.
 */
package com.lanviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.lanviro.app.App24;
import com.lanviro.data.WeatherEngine;
import com.lanviro.ui.Weather;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Locale;

/** Job 13: the Weather screen with its Current and Five Day tabs, as Section and the weather tile start it. */
@RunWith(RobolectricTestRunner.class)
public class WeatherJobsTest {

    /**
     * Set by each test when it builds the activity; view and text read from it, so they must not
     * run before that.
     */
    private Weather weather;

    @Before
    public void setUp() throws Exception {
        Host.freshStart();
    }

    @Test
    public void locationDialogOffersTheCitiesAndRejectsEmptyOrUnknownInput() {
        // With no city chosen, starting the screen opens the location dialog at once.
        weather = Robolectric.buildActivity(Weather.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        AutoCompleteTextView input = (AutoCompleteTextView) dialog.findViewById(R.id.location_edit);
        // The input offers the known cities as completions; the test pins their count and which
        // comes first.
        assertEquals(6, input.getAdapter().getCount());
        assertEquals("Nairobi", input.getAdapter().getItem(0));

        // Pressing OK with nothing typed keeps the dialog open and shows the error line instead.
        dialog.findViewById(R.id.weather_dialog_okbtn).performClick();
        TextView error = (TextView) dialog.findViewById(R.id.weather_dialog_error_text);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Please enter a city.", error.getText().toString());

        // A name that is not in the list is rejected the same way, and no city reaches the engine.
        input.setText("Atlantis");
        dialog.findViewById(R.id.weather_dialog_okbtn).performClick();
        assertEquals("City not found. Please pick one from the list.", error.getText().toString());
        assertTrue(dialog.isShowing());
        assertNull(WeatherEngine.getCity());

        // Cancelling with no city chosen closes the dialog and finishes the screen, which has
        // nothing to show.
        dialog.findViewById(R.id.weather_dialog_cancelbtn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(weather.isFinishing());
    }

    @Test
    public void coastalCityShowsCurrentDaySunMoonMarineAndFiveDaysWithTides() {
        weather = Robolectric.buildActivity(Weather.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.location_edit)).setText("Mombasa");
        // A listed city closes the dialog, but the tabs fill only after the forecast arrives,
        // hence the wait on the location text.
        dialog.findViewById(R.id.weather_dialog_okbtn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(Host.idleUntil(() -> "Mombasa".equals(text(R.id.weather_current_location))));

        // The expected weekday is built in US English from the same clock, so the check holds on
        // any day.
        String today = Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);
        assertEquals("on " + today, text(R.id.weather_current_time));
        assertEquals("22-29℃", text(R.id.weather_current_temp));
        assertEquals("Mostly cloudy", text(R.id.weather_current_desc));
        assertEquals("40% chance of rain", text(R.id.weather_current_details_precip));
        // Wind directions are compared with string resources rather than literals.
        assertEquals(weather.getString(R.string.E), text(R.id.weather_details_winddir));
        assertEquals("06:31", text(R.id.weather_details_sunrise));
        assertEquals("18:51", text(R.id.weather_details_sunset));
        assertEquals("First Quarter", text(R.id.weather_details_moonphase));
        // For a coastal city the marine block is visible, with sea temperature, wave height and
        // wind direction.
        assertEquals(View.VISIBLE, view(R.id.weather_details_marineinclude).getVisibility());
        assertEquals("27℃", text(R.id.weather_current_marine_seatemp));
        assertEquals("2.2m", text(R.id.weather_current_marine_waveheight));
        assertEquals(weather.getString(R.string.S), text(R.id.weather_current_marine_winddirection));

        assertEquals("Mombasa", text(R.id.weather_fiveday_location));
        // The Five Day tab lays out one row per forecast day; row 0 is today, and rows 3 and 4
        // carry the values checked.
        ViewGroup days = (ViewGroup) view(R.id.weather_details_container);
        assertEquals(5, days.getChildCount());
        assertEquals(today, Host.text(days.getChildAt(0), R.id.weather_fiveday_details_weekday));
        assertEquals("24 - 33℃", Host.text(days.getChildAt(3), R.id.weather_fiveday_details_temp));
        assertEquals("Sunny", Host.text(days.getChildAt(4), R.id.weather_fiveday_details_desc));
        assertEquals(View.VISIBLE, view(R.id.marine_section_container).getVisibility());
        // The marine section also holds five rows; the second carries wind speed, direction and
        // tide slots, each tide written as its type, then its time.
        ViewGroup marine = (ViewGroup) view(R.id.marine_details_container);
        assertEquals(5, marine.getChildCount());
        View second = marine.getChildAt(1);
        assertEquals("16 km/h", Host.text(second, R.id.weather_marine_details_windspeed));
        assertEquals("N", Host.text(second, R.id.weather_marine_details_winddirection));
        assertEquals("High 00:09", Host.text(second, R.id.tide1));
        assertEquals("Low 18:29", Host.text(second, R.id.tide4));
    }

    @Test
    public void locationMenuSwitchesToInlandCityAndHidesMarine() {
        // With a city set before the activity is built, the screen skips the dialog and loads that
        // city.
        WeatherEngine.setCity("Malindi");
        weather = Robolectric.buildActivity(Weather.class).setup().get();
        // a city already chosen opens no dialog
        assertNull(ShadowDialog.getLatestDialog());
        // Waits for Malindi's marine section to show first, so that the switch to an inland city
        // can be seen hiding it.
        assertTrue(Host.idleUntil(() -> "Malindi".equals(text(R.id.weather_current_location))
                && view(R.id.marine_section_container).getVisibility() == View.VISIBLE));

        // The location menu item opens the same dialog again.
        shadowOf(weather).clickMenuItem(R.id.menu_weather_location);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.location_edit)).setText("Eldoret");
        dialog.findViewById(R.id.weather_dialog_okbtn).performClick();
        // Both tabs must show Eldoret before the marine views are checked, so a layout still
        // showing Malindi cannot pass.
        assertTrue(Host.idleUntil(() -> "Eldoret".equals(text(R.id.weather_fiveday_location))
                && "Eldoret".equals(text(R.id.weather_current_location))));
        // An inland city hides both the current tab's marine include and the five day marine
        // section.
        assertEquals(View.GONE, view(R.id.weather_details_marineinclude).getVisibility());
        assertEquals(View.GONE, view(R.id.marine_section_container).getVisibility());
        assertEquals("Eldoret", WeatherEngine.getCity());
    }

    @Test
    public void refreshFetchesAtOnceWhereTheLazyUpdateWaits() {
        // a city saved and updated a moment ago, its forecast not in this process
        App24.setPref("weather.city", "Nakuru");
        // A last update time of now keeps the lazy update from fetching, so the screen opens with
        // the saved city but no forecast.
        WeatherEngine.setLastUpdateTime(System.currentTimeMillis());
        weather = Robolectric.buildActivity(Weather.class).setup().get();
        // Waits only until the location view exists; its text stays empty because nothing was
        // fetched.
        Host.idleUntil(() -> view(R.id.weather_current_location) != null);
        assertEquals("", text(R.id.weather_current_location));

        // Refresh fetches whatever the last update time, filling both tabs.
        shadowOf(weather).clickMenuItem(R.id.menu_refresh);
        assertTrue(Host.idleUntil(() -> "Nakuru".equals(text(R.id.weather_current_location))));
        assertEquals("Nakuru", text(R.id.weather_fiveday_location));
    }

    private View view(int id) {
        // Returns null when the current layout has no view with this id.
        return weather.findViewById(id);
    }

    private String text(int id) {
        // Throws if the view is missing or is not a TextView, failing the test at that check.
        return ((TextView) view(id)).getText().toString();
    }

}
