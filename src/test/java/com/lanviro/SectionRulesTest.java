/*
 * Checks the rules behind the Section jobs. These include which feed configuration
 * initFeedConfiguration keeps, and how SectionFeed and FeedEntity turn JSON into prefixed URLs,
 * lookups and breadcrumbs. They also cover how Section picks its tab on a restore and on a fresh
 * start, and when an offline refresh shows a toast. Config tests write a saved file and rerun
 * initFeedConfiguration. Parsing tests run Gson on the SECTION string directly, and the Section
 * tests drive activities through Robolectric controllers.
 */
package com.lanviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.google.gson.Gson;
import com.lanviro.app.App24;
import com.lanviro.models.FeedEntity;
import com.lanviro.models.SectionFeed;
import com.lanviro.models.SectionFeedListContainer;
import com.lanviro.ui.Section;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The rules the Section jobs rest on: which config the start takes, how a section's feeds are parsed, the tab restore. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.FreshProcess.class)
public class SectionRulesTest {

    @Before
    public void server() throws Exception {
        Host.freshStart();
    }

    // App24: a saved config of this version or newer wins over the bundled one; an older or unreadable one does not.

    @Test
    public void savedConfigOfThisVersionIsRead() throws Exception {
        // appVersion 1 counts as this version, so the saved list, whose one section is named
        // Saved, replaces the bundled list.
        assertEquals("Saved", startWithSaved("{\"appVersion\":\"1\",\"sections\":[{\"name\":\"Saved\",\"menuName\":\"Saved\"}]}"));
    }

    @Test
    public void savedConfigOfOlderVersionIsIgnored() throws Exception {
        // appVersion 0 is older, so the bundled config is kept, with News first and both bundled
        // sections.
        assertEquals("News", startWithSaved("{\"appVersion\":\"0\",\"sections\":[{\"name\":\"Saved\",\"menuName\":\"Saved\"}]}"));
        assertEquals(2, App24.getInstance().getSections().size());
    }

    @Test
    public void unreadableSavedConfigFallsBackToBundled() throws Exception {
        // JSON cut off mid-value cannot be parsed, and the start falls back to the bundled config.
        assertEquals("News", startWithSaved("{\"appVersion\": truncat"));
    }

    /** Writes the saved config once the fetch begun by the start has written its own, then starts on it. */
    private static String startWithSaved(String json) throws Exception {
        App24 app = App24.getInstance();
        File file = app.getFileStreamPath(App24.FEED_CONFIG);
        // Waiting for the start's fetch to finish writing keeps its file from replacing this
        // test's JSON before initFeedConfiguration reads it.
        assertTrue(Host.idleUntil(() -> SectionJobsTest.saved(file) != null));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes("UTF-8"));
        }
        app.initFeedConfiguration();
        // The first section's name tells which config was taken: Saved for the written file, News
        // for the bundled one.
        return app.getSections().get(0).getName();
    }

    // SectionFeed.parse and FeedEntity.prepareBreadcrumb

    private static final String SECTION = "{\"name\":\"News\",\"menuName\":\"News\","
            + "\"latest\":{\"name\":\"Top Stories\",\"url\":\"news/Latest/\"},"
            + "\"categories\":[{\"name\":\"Kenya\",\"url\":\"news/Kenya/\",\"adId\":\"ad_kenya\"},{\"name\":\"World\",\"url\":\"news/World/\",\"adId\":\"ad_world\"}],"
            + "\"multimedia\":[{\"name\":\"Latest\",\"url\":\"mm/\"},{\"name\":\"Photo Essays\",\"url\":\"mm/\"},"
            + "{\"name\":\"Videos\",\"url\":\"mm/\",\"breadcrumb\":\"Multimedia/Clips\"}]}";

    /**
     * The URLs in SECTION are relative, and the getters return them with the API base in front. No
     * parse call is made here, and reading the Latest URL twice shows the base is added only once.
     */
    @Test
    public void parsePrefixesUrlsOnceAndIndexesCategories() {
        SectionFeed feed = new Gson().fromJson(SECTION, SectionFeed.class);
        assertEquals("http://mobile-api.example/news/Latest/", feed.getLatest().getUrl());
        assertEquals("http://mobile-api.example/news/Latest/", feed.getLatest().getUrl());
        assertEquals(Arrays.asList("Kenya", "World"), Arrays.asList(feed.getCategoriesArray()));
        assertEquals("http://mobile-api.example/news/World/", feed.getCategoriesAsMap().get("World").getUrl());
        assertEquals("ad_world", feed.getAdIdforCategory("World"));
        // A category not in the feed gets an empty ad id, not null.
        assertEquals("", feed.getAdIdforCategory("Sport"));
        assertEquals(Arrays.asList("Latest", "Photo Essays", "Videos"), Arrays.asList(feed.getMultimediaArray()));
        assertEquals("http://mobile-api.example/mm/", feed.getMultimediaAsMap().get("Videos").getUrl());
    }

    @Test
    public void parseWithoutMultimediaLeavesItsLookupsEmpty() {
        // The regex removes the multimedia array through to the end of the string and closes the
        // object again, leaving name, latest and categories.
        SectionFeed feed = new Gson().fromJson(SECTION.replaceFirst(",\"multimedia\".*\\]}$", "}"), SectionFeed.class);
        assertEquals(2, feed.getCategoriesArray().length);
        // Without multimedia, both multimedia lookups are null rather than empty.
        assertNull(feed.getMultimediaArray());
        assertNull(feed.getMultimediaAsMap());
    }

    @Test
    public void breadcrumbsFromMultimediaNames() {
        SectionFeed feed = new Gson().fromJson(SECTION, SectionFeed.class);
        feed.parse();
        FeedEntity[] multimedia = feed.getMultimedia().toArray(new FeedEntity[0]);
        // The first multimedia name gives just Multimedia, and Photo Essays gives
        // Multimedia/Photo-Essays with the space turned into a hyphen. Videos keeps the breadcrumb
        // given in the JSON.
        assertEquals("Multimedia", multimedia[0].getBreadcrumb());
        assertEquals("Multimedia/Photo-Essays", multimedia[1].getBreadcrumb());
        assertEquals("Multimedia/Clips", multimedia[2].getBreadcrumb());
    }

    @Test
    public void sectionFoundByMenuNameIgnoringCase() {
        SectionFeedListContainer config = App24.getInstance().getFeedConfiguration();
        // The lookup by menu name ignores case, and a name with no matching section returns null.
        assertEquals("Sport", config.getSectionFeedByMenuName("sport").getName());
        assertNull(config.getSectionFeedByMenuName("Weather"));
    }

    // Section: a restore returns to the tab the section showed (its pager's state, then "ssTabPos"); a fresh start to tab 0.

    @Test
    public void restoreReturnsToTheSectionsOwnTab() {
        Intent sport = new Intent(App24.getAppContext(), Section.class).putExtra(Section.MenuIndexKey, 1);
        ActivityController<Section> first = Robolectric.buildActivity(Section.class, sport).setup();
        // The Sport Section selects tab 1 and saves its state. Another Section then selects tab 2,
        // which stores 2 in ssTabPos.
        select(first.get(), 1);
        Bundle state = new Bundle();
        first.saveInstanceState(state).pause().stop();
        select(Robolectric.buildActivity(Section.class).setup().get(), 2);
        assertEquals(2, App24.getIntPref("ssTabPos"));
        // Restoring from the saved bundle returns to tab 1 in both the action bar and the pager,
        // and writes 1 back to ssTabPos.
        Section restored = Robolectric.buildActivity(Section.class, sport).setup(state).get();
        assertEquals(1, restored.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(1, ((ViewPager) restored.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(1, App24.getIntPref("ssTabPos"));
    }

    private static void select(Section section, int tab) {
        section.getSupportActionBar().selectTab(section.getSupportActionBar().getTabAt(tab));
    }

    @Test
    public void freshStartOpensTheFirstTab() {
        // With no saved state, the stored ssTabPos of 2 is not used, and the fresh Section opens
        // tab 0.
        App24.setIntPref("ssTabPos", 2);
        Section section = Robolectric.buildActivity(Section.class).setup().get();
        assertEquals(0, section.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(0, ((ViewPager) section.findViewById(R.id.pager)).getCurrentItem());
    }

    // Section menu: refresh with the network gone tells the user, unless the no-connection dialog already did.

    @Test
    public void refreshOfflineToastsOnlyWithoutTheDialog() {
        Section section = Robolectric.buildActivity(Section.class).setup().get();
        // The network goes down only after the Section has started, and the refresh then shows the
        // no-connection text as a toast.
        SectionJobsTest.offline();
        shadowOf(section).clickMenuItem(R.id.menu_refresh);
        assertEquals(section.getString(R.string.no_connection_error), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Once connectDialogShown is set, the same refresh shows no toast at all.
        App24.connectDialogShown = true;
        shadowOf(section).clickMenuItem(R.id.menu_refresh);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
