/*
 * Exercises the app start and the Section screen under Robolectric, with the FreshProcess
 * application class. It covers loading and saving the feed configuration, the tabs and the
 * tutorial, the offline and rating dialogs, the weather city from the device location, and the
 * options menu. It also covers back handling across stacked sections, logout, feedback mail,
 * settings and the tutorial pager. Tests build screens with start or startLoaded, read started
 * intents, dialogs and toasts from Robolectric shadows, and wait on background work with
 * Host.idleUntil. offline and saved are package-visible because SectionRulesTest reuses them.
 */
package com.lanviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.google.gson.Gson;
import com.lanviro.app.App24;
import com.lanviro.data.WeatherEngine;
import com.lanviro.models.SectionFeedListContainer;
import com.lanviro.ui.Section;
import com.lanviro.ui.Settings;
import com.lanviro.ui.Tutorial;
import com.lanviro.ui.Weather;
import com.lanviro.utils.IO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 1, 2, 3, 11, 14, 15 and 21: the app start, the Section screen, its menu, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.FreshProcess.class)
public class SectionJobsTest {

    @Before
    public void server() throws Exception {
        Host.freshStart();
    }

    /** Job 1: bundled config first, the server's copy fetched and saved with its time, HTTP cache, section 0 shown. */
    @Test
    public void startReadsBundledConfigAndSavesTheFetchedOne() throws Exception {
        App24 app = App24.getInstance();
        File saved = app.getFileStreamPath(App24.FEED_CONFIG);
        // The app start already began a fetch. Waiting until saved parses the file means that
        // write is done before the test deletes the file, so it cannot land during the steps
        // below.
        assertTrue(Host.idleUntil(() -> saved(saved) != null)); // the fetch begun before this test's preferences
        saved.delete();
        App24.setLongPref(App24.FEED_CONFIG, 0); // as on the first start
        app.initFeedConfiguration(); // as onCreate runs it
        // The sections can be read as soon as initFeedConfiguration returns, from the bundled
        // copy: News comes first, with two sections in all.
        assertEquals("News", app.getSections().get(0).getName());
        assertEquals(2, app.getSections().size());
        // The new fetch is awaited by both signs that it finished: a positive timestamp and a file
        // that parses again.
        assertTrue(Host.idleUntil(() -> App24.getLongPref(App24.FEED_CONFIG) > 0 && saved(saved) != null));
        assertEquals("Sport", saved(saved).getSections().get(1).getMenuName());
        // The stored time must be within 60000 ms of now, so it was written by this fetch and not
        // left over from earlier.
        assertTrue(System.currentTimeMillis() - App24.getLongPref(App24.FEED_CONFIG) < 60000);
        assertNotNull(java.net.ResponseCache.getDefault());
        assertEquals("News", start().getSectionFeed().getName());
    }

    /** Job 2: tabs over the pager, the tutorial on the first run only. */
    @Test
    public void sectionShowsTabsAndOpensTutorialOnce() {
        Section section = start();
        // The three tab titles and the pager adapter's three pages must agree.
        assertEquals(List.of("Top Stories", "Multimedia", "Browse"), tabs(section));
        assertEquals(3, ((ViewPager) section.findViewById(R.id.pager)).getAdapter().getCount());
        Intent tutorial = shadowOf(section).getNextStartedActivity();
        assertEquals(Tutorial.class.getName(), tutorial.getComponent().getClassName());
        start();
        // Once the tutorial intent is taken, the second start queues nothing more, so the tutorial
        // opens only once even though a new Section was built.
        assertNull(shadowOf(section).getNextStartedActivity());
    }

    /** Job 2: offline, the no-connection dialog shows once per process. */
    @Test
    public void offlineShowsConnectionDialogOnce() {
        // Both networks are marked down before the activity is built, so the start already sees no
        // connection.
        offline();
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(App24.getAppContext().getString(R.string.no_connection_error),
                shadowOf((android.app.AlertDialog) dialog).getMessage().toString());
        dialog.dismiss();
        start();
        // After the dismiss, a second start adds no dialog, so the count of shown dialogs stays at
        // one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** Job 2: the rating prompt comes on the 14th launch after 14 days. */
    @Test
    public void ratingPromptAfterFourteenDaysAndLaunches() {
        SharedPreferences rate = App24.getAppContext().getSharedPreferences("apprate_prefs", Context.MODE_PRIVATE);
        // The stored launch count is 13, so this start is the fourteenth. The first launch is set
        // 14 days and one minute back, so the age condition is just met.
        rate.edit().putLong("launch_count", 13)
                .putLong("first_launch", System.currentTimeMillis() - Duration.ofDays(14).plusMinutes(1).toMillis()).commit();
        start();
        assertEquals("Rate Lanviro News", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** Job 2: no weather city yet, the Geocoder knows nothing, so GeoUtils names the city of the device location. */
    @Test
    public void weatherCityFromDeviceLocation() {
        assertNull(WeatherEngine.getCity());
        LocationManager lm = (LocationManager) App24.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        // A Section built and destroyed before any fix must leave no location listener registered.
        Robolectric.buildActivity(Section.class).setup().destroy();
        assertTrue("a Section left before the fix waits for none", shadowOf(lm).getRequestLocationUpdateListeners().isEmpty());
        start();
        // The simulated fix is named after the best enabled provider for coarse accuracy.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        Location mombasa = new Location(lm.getBestProvider(criteria, true));
        mombasa.setLatitude(-4.05);
        mombasa.setLongitude(39.66);
        shadowOf(lm).simulateLocation(mombasa);
        // The city is set in the background after the fix arrives, so it is polled for.
        assertTrue(Host.idleUntil(() -> "Mombasa".equals(WeatherEngine.getCity())));
    }

    /** Job 3: refresh reloads Top Stories; weather and settings open their screens; another section's item opens it. */
    @Test
    public void menuRefreshesAndOpensScreensAndSections() {
        // startLoaded waits until the grid holds more than three items, so the drop after refresh
        // can be seen.
        Section section = startLoaded();
        GridView grid = (GridView) section.findViewById(R.id.gridView1);
        shadowOf(section).getNextStartedActivity(); // the tutorial
        assertTrue(shadowOf(section).clickMenuItem(R.id.menu_refresh));
        // Right after refresh the grid holds at most one item. It then fills again past three once
        // the reload finishes.
        assertTrue(grid.getAdapter().getCount() <= 1);
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getCount() > 3));

        // The weather and settings items each start their screen, read in order from the
        // started-activity queue.
        shadowOf(section).clickMenuItem(R.id.menu_nav_weather);
        assertEquals(Weather.class.getName(), shadowOf(section).getNextStartedActivity().getComponent().getClassName());
        shadowOf(section).clickMenuItem(R.id.menu_settings);
        assertEquals(Settings.class.getName(), shadowOf(section).getNextStartedActivity().getComponent().getClassName());

        // The sport item is found in a menu built by menu and dispatched through
        // onMenuItemSelected; it starts another Section.
        RoboMenu menu = menu(section);
        assertTrue(section.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_section_sport)));
        Intent sport = shadowOf(section).getNextStartedActivity();
        assertEquals(Section.class.getName(), sport.getComponent().getClassName());
        Section second = Robolectric.buildActivity(Section.class, sport).setup().get();
        assertEquals("Sport", second.getSectionFeed().getName());
        // The Sport section shows only two tabs, with no Multimedia tab.
        assertEquals(List.of("Top Stories", "Browse"), tabs(second));
    }

    /** Job 3: back in a stacked section closes the one below it as it comes back; a later start stays. */
    @Test
    public void backClosesEveryStackedSection() {
        ActivityController<Section> first = Robolectric.buildActivity(Section.class).setup();
        // pause and stop put the first Section in the background, as it would be while a second
        // one, given menu index 1, is opened over it.
        first.pause().stop();
        ActivityController<Section> second = Robolectric.buildActivity(Section.class,
                new Intent(first.get(), Section.class).putExtra(Section.MenuIndexKey, 1)).setup();
        // Back finishes the second Section; when the first is restarted and resumed, it finishes
        // too.
        second.get().onBackPressed();
        assertTrue(second.get().isFinishing());
        second.pause();
        first.restart().resume();
        assertTrue(first.get().isFinishing());
        second.stop();
        // A Section started after the stack has closed must not finish on its own.
        assertFalse(start().isFinishing());
    }

    /** Job 11: logout clears the token; the item is enabled only while a token is stored. */
    @Test
    public void logoutClearsTokenAndDisablesItem() {
        // The token is stored before the start, so the menu is built with logout enabled.
        App24.setPref("RapUserToken", "token-t1");
        Section section = start();
        assertTrue(menu(section).findItem(R.id.menu_logout).isEnabled());
        shadowOf(section).clickMenuItem(R.id.menu_logout);
        assertEquals("Successfully logged out of Facebook", ShadowToast.getTextOfLatestToast());
        // The token is removed in the background, so its removal is polled. Only then is a fresh
        // menu built, with the item disabled.
        assertTrue(Host.idleUntil(() -> App24.getPref("RapUserToken") == null));
        assertFalse(menu(section).findItem(R.id.menu_logout).isEnabled());
        // A second logout, with no token stored, gives the other toast.
        shadowOf(section).clickMenuItem(R.id.menu_logout);
        assertEquals("Already logged out of Facebook", ShadowToast.getTextOfLatestToast());
    }

    /** Job 14: the feedback dialog sends a mail intent with the type, app name and version in its subject. */
    @Test
    public void feedbackSendsMail() {
        Section section = start();
        // Drains the tutorial so that the next started activity is the mail chooser.
        shadowOf(section).getNextStartedActivity(); // the tutorial
        shadowOf(section).clickMenuItem(R.id.menu_feedback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.feedback_options)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.feedback_additionalinfo)).setText("The tabs flicker");
        ((Button) dialog.findViewById(R.id.feedback_dialog_sendbtn)).performClick();
        // Send closes the dialog and starts a chooser that wraps an ACTION_SEND intent. Spinner
        // choice 1 puts Bug report, the app name and the version into the subject, the text field
        // into the body, and one recipient address into the mail.
        assertFalse(dialog.isShowing());
        Intent chooser = shadowOf(section).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Bug report - Lanviro News v1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The tabs flicker", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("feedback@lanviro.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** Job 15: the image and thumbnail modes chosen in Settings are what the grids read. */
    @Test
    public void settingsSaveImageAndThumbnailModes() {
        Section section = start();
        shadowOf(section).getNextStartedActivity();
        shadowOf(section).clickMenuItem(R.id.menu_settings);
        // The Settings screen is built from the intent that the settings item started.
        Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(section).getNextStartedActivity()).setup().get();
        ListView list = settings.getListView();
        ListPreference images = (ListPreference) settings.findPreference("imageMode");
        assertTrue(App24.shouldShowImages()); // "Always" until chosen otherwise
        // List row 0 is the imageMode preference; clicking it opens its choice dialog.
        list.performItemClick(null, 0, 0);
        Dialog choices = images.getDialog();
        ListView rows = ((android.app.AlertDialog) choices).getListView();
        rows.performItemClick(null, 2, 2); // Never
        // ListPreference posts its dismiss to the dialog's decor view, which has no handler under Robolectric
        choices.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing row 2 stores "1", so the stored value is not the row index; shouldShowImages
        // then returns false.
        assertEquals("1", App24.getPref("imageMode"));
        assertFalse(App24.shouldShowImages());
        // thumbnailMode stays off until row 1, its checkbox, is clicked, which checks the box and
        // stores true.
        assertFalse(App24.getBooleanPref("thumbnailMode"));
        list.performItemClick(null, 1, 1);
        assertTrue(((CheckBoxPreference) settings.findPreference("thumbnailMode")).isChecked());
        assertTrue(App24.getBooleanPref("thumbnailMode"));
    }

    /** Job 21: the tutorial Section opens pages through the tutorial images. */
    @Test
    public void tutorialPagesThroughImages() {
        // The tutorial intent is the one that the first start queued.
        Intent intent = shadowOf(start()).getNextStartedActivity();
        Tutorial tutorial = Robolectric.buildActivity(Tutorial.class, intent).setup().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorialpager);
        assertEquals(3, pager.getAdapter().getCount());
        int[] images = {R.drawable.tutorial_1, R.drawable.tutorial_2, R.drawable.tutorial_3};
        for (int page = 0; page < images.length; page++) {
            // Each page is set without smooth scrolling, and the looper is idled, so the pager
            // lays out that page before shownImage looks for it.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Page i must show the i-th image of the array, compared by the resource id its
            // drawable was created from.
            assertEquals(images[page], shownImage(pager));
        }
    }

    /** Wi-Fi and mobile data both disconnected. */
    static void offline() {
        // Both Wi-Fi and mobile get a DISCONNECTED NetworkInfo that is not available, so a check
        // of either type finds no connection.
        ConnectivityManager cm = (ConnectivityManager) App24.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
    }

    /**
     * Reads the saved config file as JSON. Any failure, whether a missing, half-written or
     * malformed file, returns null, so callers can poll until a whole file is there.
     */
    static SectionFeedListContainer saved(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            return new Gson().fromJson(IO.convertStreamToString(in), SectionFeedListContainer.class);
        } catch (Exception notYet) {
            return null;
        }
    }

    /**
     * The page in view is the child whose left edge equals the pager's horizontal scroll. Its
     * first child is taken as the ImageView, and the resource id behind its drawable is returned,
     * or 0 when no child lines up.
     */
    private static int shownImage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = (ImageView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return shadowOf(image.getDrawable()).getCreatedFromResId();
            }
        }
        return 0;
    }

    private static Section start() {
        // Builds a Section from no intent extras and takes it through setup.
        return Robolectric.buildActivity(Section.class).setup().get();
    }

    private static Section startLoaded() {
        // Returns only once the grid holds more than three items, so callers see a loaded feed.
        Section section = start();
        assertTrue(Host.idleUntil(() -> ((GridView) section.findViewById(R.id.gridView1)).getAdapter().getCount() > 3));
        return section;
    }

    private static List<String> tabs(Section section) {
        // Collects the action bar's tab titles in tab order.
        ActionBar bar = section.getSupportActionBar();
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < bar.getTabCount(); i++) {
            tabs.add(bar.getTabAt(i).getText().toString());
        }
        return tabs;
    }

    /** The options menu as the window builds it from Section.onCreateOptionsMenu. */
    private static RoboMenu menu(Section section) {
        // A fresh RoboMenu on each call means item states, such as logout's enabled flag, are read
        // as they were just built.
        RoboMenu menu = new RoboMenu(section);
        section.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }
}
