/*
 * Drives the reader and multimedia screens under Robolectric along the paths the app itself uses.
 * Each test starts the launcher Section, waits for a grid to fill and taps a tile, then builds the
 * target activity from the intent the app queued. Assertions read the HTML last handed to a
 * WebView through loadDataWithBaseURL, the share chooser's extras and the intents started next.
 * Loads finish asynchronously, so every wait polls the main looper through Host.idleUntil, whose
 * 20-second limit turns a missing result into a failed assertion.
 */
package com.lanviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanviro.app.App24;
import com.lanviro.models.ArticleEntity;
import com.lanviro.ui.CommentsAll;
import com.lanviro.ui.Multimedia;
import com.lanviro.ui.MultimediaVideo;
import com.lanviro.ui.PageableArticle;
import com.lanviro.ui.RelatedArticle;
import com.lanviro.ui.Section;
import com.lanviro.ui.Soundslide;
import com.lanviro.ui.Timeline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 7, 8, 17-20: the reader, related article, gallery, video, soundslide and timeline, started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

    /**
     * JUnit runs this before every test, so each test begins with the app's statics cleared and
     * the server replacement reachable.
     */
    @Before
    public void freshStart() throws Exception {
        Host.freshStart();
    }

    @Test
    public void readerRendersTheTappedStoryAndSharesCommentsAndGoesUp() throws Exception {
        // Tile 1 of Top Stories is the expressway story; the reader is built from the exact intent
        // the tap produced.
        PageableArticle reader = Robolectric.buildActivity(PageableArticle.class, fromTopStories(1)).setup().get();
        String html = page(reader, "Nairobi expressway opens new exits");
        // The page counter is built from the pager adapter's count, so the test does not fix how
        // many stories the section holds.
        for (String shown : new String[] {"Wanjiru Kamau", "Reuters", "Motorists welcomed the news.",
                "http://images.example/1001.png", "1 of " + pager(reader).getAdapter().getCount(), "Safari deals"}) {
            assertTrue(shown, html.contains(shown));
        }
        assertFalse(html, html.contains("<!--"));

        assertShared(reader, "Nairobi expressway opens new exits", "http://mobile.newsportal.example/news/articles/1001");
        // Comments must carry the story's entity and section name; Up must start Section at menu
        // index 0 and finish the reader.
        shadowOf(reader).clickMenuItem(R.id.menu_comments);
        Intent comments = next(reader, CommentsAll.class);
        assertEquals("1001", ((ArticleEntity) comments.getSerializableExtra("articleEntity")).getArticleId());
        assertEquals("News", comments.getStringExtra("sectionName"));
        shadowOf(reader).clickMenuItem(android.R.id.home);
        // The default of -1 makes a missing MenuIndex extra fail the comparison with 0.
        assertEquals(0, next(reader, Section.class).getIntExtra("MenuIndex", -1));
        assertTrue(reader.isFinishing());
    }

    @Test
    public void relatedLinkOpensTheRelatedArticle() throws Exception {
        PageableArticle reader = Robolectric.buildActivity(PageableArticle.class, fromTopStories(1)).setup().get();
        page(reader, "Nairobi expressway opens new exits");
        // Each entry holds the three onclick arguments followed by the link's HTML text, so
        // indexes 2 and 3 are the last argument and the visible title.
        String[] link = relatedLinks(reader).get(0);
        assertEquals("Rains expected to ease in the Rift Valley", link[2]);
        assertEquals("Rains expected to ease in the Rift Valley", link[3]);
        // Only the first three entries are passed, matching openRelatedLink's arguments; the cast
        // to Object[] makes the varargs call spread them.
        call(shadowOf(webView(reader)).getJavascriptInterface("AndroidFunction"), "openRelatedLink", (Object[]) Arrays.copyOf(link, 3));

        RelatedArticle related = Robolectric.buildActivity(RelatedArticle.class, next(reader, RelatedArticle.class)).setup().get();
        TextView title = (TextView) related.findViewById(R.id.relarticle_title);
        // The related story's title is filled in after its load completes, so the check polls
        // instead of reading once.
        assertTrue(Host.idleUntil(() -> title.getText().toString().equals("Rains expected to ease in the Rift Valley")));
        String html = shadowOf((WebView) related.findViewById(R.id.article_body)).getLastLoadDataWithBaseURL().data;
        for (String shown : new String[] {"Otieno Ouma", "Lanviro", "Flooding warnings remain", "http://images.example/1002.png"}) {
            assertTrue(shown, html.contains(shown));
        }
        assertShared(related, "Rains expected to ease in the Rift Valley", "http://mobile.newsportal.example/news/articles/1002");
    }

    @Test
    public void galleryShowsFilmstripStepsOnSwipesAndHidesControlsOnTap() throws Exception {
        // Category 1 of the Multimedia tab is the photo gallery; its first tile opens this screen.
        Multimedia gallery = Robolectric.buildActivity(Multimedia.class, fromMultimedia(1, Multimedia.class)).setup().get();
        Gallery strip = (Gallery) gallery.findViewById(R.id.multimedia_filmstrip);
        TextView blurb = (TextView) gallery.findViewById(R.id.multimedia_item_blurb);
        assertTrue(Host.idleUntil(() -> blurb.getText().toString().equals("Troops march past the dais.")));
        assertEquals(4, strip.getAdapter().getCount());
        assertEquals("In pictures: Madaraka Day parade", gallery.getSupportActionBar().getTitle());
        ImageView image = (ImageView) gallery.findViewById(R.id.multimedia_selected_item);
        // The selected image is set once its download finishes, so swipes only begin after a
        // drawable is present.
        assertTrue(Host.idleUntil(() -> image.getDrawable() != null));

        // A drag from x=400 to x=100 moves to the next item, and from 100 to 400 back to the
        // previous one, as the blurbs show.
        swipe(image, 400, 100);
        assertTrue(Host.idleUntil(() -> blurb.getText().toString().equals("Dancers from the coast perform.")));
        swipe(image, 100, 400);
        assertTrue(Host.idleUntil(() -> blurb.getText().toString().equals("Troops march past the dais.")));

        // Equal start and end points act as a tap: the first hides the action bar and blurb, the
        // second shows the bar and container again.
        swipe(image, 200, 200);
        assertFalse(gallery.getSupportActionBar().isShowing());
        assertEquals(View.GONE, blurb.getVisibility());
        swipe(image, 200, 200);
        assertTrue(gallery.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallerycontainer).getVisibility());

        assertShared(gallery, "In pictures: Madaraka Day parade", "http://mobile.newsportal.example/multimedia/5001");
        shadowOf(gallery).clickMenuItem(android.R.id.home);
        assertTrue(gallery.isFinishing());
        // The check comes after isFinishing, so Up both closes the gallery and starts Section.
        assertNotNull("Up reopens the section", next(gallery, Section.class));
    }

    @Test
    public void videoShowsItsItemAndTapOpensTheVideo() throws Exception {
        // Category 2 of the Multimedia tab holds the video items.
        MultimediaVideo video = Robolectric.buildActivity(MultimediaVideo.class, fromMultimedia(2, MultimediaVideo.class)).setup().get();
        assertEquals("Video: inside the new expressway", text(video, R.id.multimedia_item_title));
        assertEquals("2024/05/26 12:00:00 PM", text(video, R.id.multimedia_item_pubdate));
        assertTrue(Host.idleUntil(() -> text(video, R.id.multimedia_video_item_blurb).equals("A drive along the new road at rush hour.")));
        ImageView thumbnail = (ImageView) video.findViewById(R.id.multimedia_video_item);
        assertTrue(Host.idleUntil(() -> thumbnail.getDrawable() != null));
        // Tapping the thumbnail must start ACTION_VIEW on the video's own URL.
        thumbnail.performClick();
        Intent play = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://videos.example/5101.mp4", play.getDataString());
        assertShared(video, "Video: inside the new expressway", "http://mobile.newsportal.example/multimedia/5101");
    }

    @Test
    public void soundslideLoadsItsPathAndShares() throws Exception {
        // Category 3 holds the soundslides; the page embeds the slide's path on the API host.
        Soundslide slide = Robolectric.buildActivity(Soundslide.class, fromMultimedia(3, Soundslide.class)).setup().get();
        String html = shadowOf((WebView) slide.findViewById(R.id.soundslide_body)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("src=\"http://mobile-api.example/soundslides/5201/\""));
        assertFalse(html, html.contains("<!--"));
        assertEquals("Soundslide: voices of the coast", slide.getSupportActionBar().getTitle());
        assertShared(slide, "Soundslide: voices of the coast", "http://mobile.newsportal.example/multimedia/5201");
    }

    @Test
    public void timelineOpensFromTheReaderLoadsItsUrlSharesAndOpensComments() throws Exception {
        // Tile 8 of Top Stories is a timeline story, whose page hands its data to launchTimeline.
        PageableArticle reader = Robolectric.buildActivity(PageableArticle.class, fromTopStories(8)).setup().get();
        String html = page(reader, "Timeline: the road to the new constitution");
        // Captures data-url, data-article and the number after "textContent, "; the greedy [\s\S]*
        // crosses line breaks and keeps the last such number on the page.
        Matcher m = Pattern.compile("data-url=\"(.*?)\" data-article=\"(.*?)\"[\\s\\S]*textContent, (\\d+)\\)").matcher(html);
        assertTrue(html, m.find());
        // The captured number is passed as an Integer rather than as text, together with the story
        // title.
        call(shadowOf(webView(reader)).getJavascriptInterface("AndroidFunction"), "launchTimeline",
                m.group(1), m.group(2), "Timeline: the road to the new constitution", Integer.parseInt(m.group(3)));

        // The timeline activity is built from the intent launchTimeline started, then its URL,
        // share and comments are checked.
        Timeline timeline = Robolectric.buildActivity(Timeline.class, next(reader, Timeline.class)).setup().get();
        assertEquals("http://embed.verite.co/timeline/?source=constitution",
                shadowOf((WebView) timeline.findViewById(R.id.webview)).getLastLoadedUrl());
        assertShared(timeline, "Timeline: the road to the new constitution", "http://mobile.newsportal.example/news/articles/1008");
        shadowOf(timeline).clickMenuItem(R.id.menu_comments);
        CommentsAll comments = Robolectric.buildActivity(CommentsAll.class, next(timeline, CommentsAll.class)).setup().get();
        assertEquals("Timeline: the road to the new constitution", comments.getSupportActionBar().getTitle());
    }

    // ---- the app's own starts

    /** Starts the launcher, waits for Top Stories and taps the tile at position; returns the reader intent the app built. */
    static Intent fromTopStories(int position) throws Exception {
        // Menu index 0 selects the launcher's default section, Top Stories.
        return fromTopStories(0, position);
    }

    /** As above in the section at menuIndex, started with the intent the section menu builds. */
    static Intent fromTopStories(int menuIndex, int position) throws Exception {
        Section section = section(menuIndex);
        GridView grid = (GridView) section.findViewById(R.id.gridView1);
        // Besides enough tiles, the sFeaturedAdText preference must be set and non-empty before
        // the tap happens.
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getCount() > position
                && App24.getPref("sFeaturedAdText") != null && !App24.getPref("sFeaturedAdText").isEmpty()));
        tap(grid, position);
        return next(section, PageableArticle.class);
    }

    /** Starts the launcher, opens the Multimedia tab and the category at index, and taps its first tile. */
    static Intent fromMultimedia(int category, Class<?> screen) throws Exception {
        // Tab 1 is Multimedia, whose categories sit in subnav_list; tile 0 is tapped.
        return fromTab(1, R.id.subnav_list, category, 0, screen);
    }

    /** Starts the launcher, opens tab, taps category in its list (listId) and then the tile at position in its grid. */
    static Intent fromTab(int tab, int listId, int category, int position, Class<?> screen) throws Exception {
        Section section = section(0);
        section.getSupportActionBar().setSelectedNavigationItem(tab);
        // A second of looper time lets the pager build the selected tab's page before it is
        // searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup pages = (ViewGroup) section.findViewById(R.id.pager);
        // A one-element array lets the lambda store the page it finds; if several children hold
        // the list, the last one wins.
        View[] root = new View[1];
        assertTrue(Host.idleUntil(() -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                if (pages.getChildAt(i).findViewById(listId) != null) {
                    root[0] = pages.getChildAt(i);
                }
            }
            return root[0] != null;
        }));
        GridView grid = (GridView) root[0].findViewById(R.id.gridView1);
        // the first category's load ends first: a late answer would land in the tapped category's list
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getCount() > 0));
        // Only after the default category has loaded is another category tapped, then its own grid
        // is awaited.
        tap((ListView) root[0].findViewById(listId), category);
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getCount() > position));
        tap(grid, position);
        return next(section, screen);
    }

    static Section section(int menuIndex) throws Exception {
        // Index 0 starts Section with no intent, as the launcher does; other indexes pass the
        // index under MenuIndexKey.
        if (menuIndex == 0) {
            return Robolectric.buildActivity(Section.class).setup().get();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Section.class).putExtra(Section.MenuIndexKey, menuIndex);
        return Robolectric.buildActivity(Section.class, intent).setup().get();
    }

    // ---- helpers

    static void tap(AdapterView<?> list, int position) {
        // A fixed 1080x4000 measure and layout gives the adapter view laid-out children to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Child index is position minus the first visible position, e.g. 8 minus 0 is child 8; a
        // missing child is replaced by a view made by the adapter.
        View item = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(item != null ? item : list.getAdapter().getView(position, null, list), position,
                list.getItemIdAtPosition(position));
    }

    /** The next started intent for the given screen, skipping others (the first-run tutorial). */
    static Intent next(Activity activity, Class<?> screen) {
        Intent intent;
        // Intents are consumed one at a time, so any skipped intent is gone for later calls; an
        // empty queue ends in AssertionError.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + screen.getSimpleName());
    }

    /** Taps Share in the action bar and checks the chooser's message. */
    static void assertShared(Activity activity, String subject, String link) {
        activity.findViewById(R.id.menu_share).performClick();
        // Two seconds of looper time let the share handler start the chooser.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull("share chooser", chooser);
        // The chooser wraps the actual send intent in EXTRA_INTENT; its subject and text are
        // compared.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(subject, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    static ViewPager pager(PageableArticle reader) {
        return (ViewPager) reader.findViewById(R.id.articlepager);
    }

    /** The web view of the reader's current page, once it shows the story with this title; returns its HTML. */
    static String page(PageableArticle reader, String title) {
        // The array lets the lambda hand back the HTML it read; a title that never appears fails
        // with the title as the message.
        String[] html = new String[1];
        assertTrue(title, Host.idleUntil(() -> {
            html[0] = shadowOf(webView(reader)).getLastLoadDataWithBaseURL().data;
            return html[0].contains(title);
        }));
        return html[0];
    }

    static WebView webView(PageableArticle reader) {
        ViewPager pager = pager(reader);
        // The pager keeps several pages as children; the shown one carries ">k of N<" with k the
        // current item plus one, e.g. item 0 of 12 gives ">1 of 12<".
        for (int i = 0; i < pager.getChildCount(); i++) {
            WebView w = (WebView) pager.getChildAt(i).findViewById(R.id.article_body);
            String html = shadowOf(w).getLastLoadDataWithBaseURL().data;
            if (html.contains(">" + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount() + "<")) {
                return w;
            }
        }
        // Thrown as a RuntimeException, which idleUntil treats as not ready yet and retries.
        throw new IllegalStateException("page not shown yet");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Only a down and an up event are sent, 100 ms apart at y=100, with no move events
        // between.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
        // One second of looper time lets the view react to the gesture before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Calls a method of the page's JavaScript interface as the page's script does. */
    static void call(Object jsInterface, String name, Object... args) throws Exception {
        // Only methods declared on the interface's own class are searched, and the first one with
        // the name is invoked regardless of overloads.
        for (Method method : jsInterface.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(jsInterface, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Lets the current page finish loading and returns the related links the app added to it, each as the three
     * arguments its onclick hands to openRelatedLink, unescaped as the page's script reads them, and the link's HTML text.
     */
    static List<String[]> relatedLinks(PageableArticle reader) {
        WebView w = webView(reader);
        // Firing onPageFinished by hand makes the app inject its related links, which arrive as a
        // javascript:addRelatedLinks( URL.
        shadowOf(w).getWebViewClient().onPageFinished(w, "file:///android_asset/");
        assertTrue(Host.idleUntil(() -> shadowOf(w).getLastLoadedUrl() != null
                && shadowOf(w).getLastLoadedUrl().startsWith("javascript:addRelatedLinks(")));
        String script = unescape(shadowOf(w).getLastLoadedUrl().replace("\\'", "'").replace("\\\"", "\""));
        List<String[]> links = new ArrayList<>();
        Matcher m = Pattern.compile("openRelatedLink\\('(.*?)','(.*?)','(.*?)'\\);\">(.*?)</li>").matcher(script);
        while (m.find()) {
            links.add(new String[] {unescape(m.group(1)), unescape(m.group(2)), unescape(m.group(3)), m.group(4)});
        }
        return links;
    }

    static String unescape(String js) {
        Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(js);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        return m.appendTail(out).toString();
    }
}
