/*
 * Drives the article reader, the related-article screen, the picture gallery and the video screen
 * under Robolectric, and checks the behaviour each must keep. Intents, the reader's HTML, its
 * pager, swipes and related links come from static helpers shared with ReaderJobsTest. Each test
 * builds a screen from an intent and lets the main looper or background work settle. It then
 * asserts on views, HTML substrings, toasts or started activities. Background loading is awaited
 * by polling with Host.idleUntil, and each poll's result is asserted, so a timeout fails the test
 * instead of passing silently.
 */
package com.lanviro;

import static com.lanviro.ReaderJobsTest.fromMultimedia;
import static com.lanviro.ReaderJobsTest.fromTab;
import static com.lanviro.ReaderJobsTest.fromTopStories;
import static com.lanviro.ReaderJobsTest.next;
import static com.lanviro.ReaderJobsTest.page;
import static com.lanviro.ReaderJobsTest.pager;
import static com.lanviro.ReaderJobsTest.relatedLinks;
import static com.lanviro.ReaderJobsTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanviro.app.App24;
import com.lanviro.data.ThreadPoolManager;
import com.lanviro.models.MultimediaGalleryEntity;
import com.lanviro.ui.Multimedia;
import com.lanviro.ui.MultimediaGalleryAdapter;
import com.lanviro.ui.MultimediaVideo;
import com.lanviro.ui.PageableArticle;
import com.lanviro.ui.RelatedArticle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** The rules the reader, gallery and video rest on: template choice, image mode, comment status, paging, escaping, gallery ends, state and cells, a video not loaded. */
@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest {

    @Before
    public void freshStart() throws Exception {
        // Each test begins from Host.freshStart; a test that needs a preference sets it
        // afterwards, as the image-mode test does before it builds its reader.
        Host.freshStart();
    }

    // ---- reader

    @Test
    public void imagesSwitchedOffInSettingsHideTheArticleImage() throws Exception {
        Intent intent = fromTopStories(1);
        // The preference is written after the intent is made but before the activity is built, so
        // the reader already sees it when it produces its pages during setup.
        App24.setPref("imageMode", "1"); // "Never", as the Settings screen stores it
        PageableArticle reader = Robolectric.buildActivity(PageableArticle.class, intent).setup().get();
        // The HTML is checked only by substring: the image URL must be absent, the image block
        // hidden with display:none, and the rule divider still displayed.
        String html = page(reader, "Nairobi expressway opens new exits");
        assertFalse(html.contains("http://images.example/1001.png"));
        assertTrue(html.contains("style=\"display:none\">\n<img"));
        assertTrue(html.contains("<div class=\"rule\" style=\"display:block\">"));
    }

    @Test
    public void soundslideArticleUsesTheSoundslideTemplateWithItsPageNumber() throws Exception {
        PageableArticle reader = Robolectric.buildActivity(PageableArticle.class,
                fromTab(2, R.id.subnav_list_browse, 4, 4, PageableArticle.class)).setup().get();
        String html = page(reader, "src=\"http://mobile-api.example/soundslides/1024/\"");
        // Passing the HTML as the message puts the whole page into the failure report when the
        // page-number div is missing; 5 of 5 marks the last page.
        assertTrue(html, html.contains("<div class=\"pagenumber \">5 of 5</div>"));
    }

    @Test
    public void commentsOnAClosedArticleShowTheToastInstead() throws Exception {
        PageableArticle reader = Robolectric.buildActivity(PageableArticle.class, fromTopStories(10)).setup().get();
        page(reader, "Global coffee prices climb");
        // Empties the queue of started activities so that the null check after the click concerns
        // only the comments item.
        while (shadowOf(reader).getNextStartedActivity() != null) {
            // the section's first-run tutorial and the reader itself were started before
        }
        shadowOf(reader).clickMenuItem(R.id.menu_comments);
        // A closed article answers the comments item with this toast, and the null check below
        // confirms that no comments screen was started.
        assertEquals("Comments have been disabled on this article", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reader).getNextStartedActivity());
    }

    @Test
    public void swipingToTheNextPageShowsAndSharesThatStory() throws Exception {
        PageableArticle reader = Robolectric.buildActivity(PageableArticle.class, fromTopStories(1)).setup().get();
        page(reader, "Nairobi expressway opens new exits");
        // Moves the pager to index 1, the second story; idling the main looper for a second lets
        // the page change run before the HTML is read.
        pager(reader).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String html = page(reader, "Rains expected to ease in the Rift Valley");
        // The page number is one-based: pager index 1 reads as 2 of N, where N is the adapter's
        // count, so the check holds for any number of stories in the feed.
        assertTrue(html.contains(">2 of " + pager(reader).getAdapter().getCount() + "<"));
        ReaderJobsTest.assertShared(reader, "Rains expected to ease in the Rift Valley",
                "http://mobile.newsportal.example/news/articles/1002");
    }

    @Test
    public void relatedTitlesWithQuotesReachTheRelatedArticleIntact() throws Exception {
        PageableArticle reader = Robolectric.buildActivity(PageableArticle.class, fromTopStories(1, 0)).setup().get();
        page(reader, "Harambee Stars win qualifier");
        // Each related link is a string array, and the second one is used: index 0 holds the
        // category, index 2 the plain title, and index 3 the HTML-escaped title with the
        // apostrophe as &#39;.
        List<String[]> links = relatedLinks(reader);
        String[] coach = links.get(1);
        assertEquals("New coach named for women's team", coach[2]);
        assertEquals("New coach named for women&#39;s team", coach[3]);
        assertEquals("Sport", coach[0]);
        // Calls openRelatedLink on the page's AndroidFunction JavaScript interface with only the
        // first three fields, so the unescaped title is the one passed on.
        ReaderJobsTest.call(shadowOf(ReaderJobsTest.webView(reader)).getJavascriptInterface("AndroidFunction"),
                "openRelatedLink", (Object[]) Arrays.copyOf(coach, 3));
        Intent related = next(reader, RelatedArticle.class);
        assertEquals("2003", related.getStringExtra("relatedArticleId"));
        assertEquals("logo_sport", related.getStringExtra("logo"));

        // a related article the server doesn't have leaves the screen loading
        related.putExtra("relatedArticleId", "2999");
        RelatedArticle gone = Robolectric.buildActivity(RelatedArticle.class, related).setup().get();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolManager.getThreadPool();
        // Waits until the shared thread pool has no running task and an empty queue, so the
        // article fetch is over; idling the main looper afterwards runs whatever the fetch posted
        // back before the title is read.
        assertTrue(Host.idleUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Loading...", ((TextView) gone.findViewById(R.id.relarticle_title)).getText().toString());
    }

    // ---- gallery

    @Test
    public void gallerySwipesStopAtTheFirstAndLastPicture() throws Exception {
        Multimedia gallery = Robolectric.buildActivity(Multimedia.class, fromMultimedia(1, Multimedia.class)).setup().get();
        Gallery strip = (Gallery) gallery.findViewById(R.id.multimedia_filmstrip);
        View image = gallery.findViewById(R.id.multimedia_selected_item);
        // The filmstrip's adapter is set after an asynchronous load, so the test waits for it
        // before swiping.
        assertTrue(Host.idleUntil(() -> strip.getAdapter() != null));
        // A swipe from x 100 to x 400 on the first picture must leave the selection at 0.
        swipe(image, 100, 400);
        assertEquals(0, strip.getSelectedItemPosition());
        // Four swipes from x 400 to x 100 are one more than the three steps from 0 to 3, so the
        // last swipe checks that the selection stops at the final picture.
        for (int i = 0; i < 4; i++) {
            swipe(image, 400, 100);
        }
        assertEquals(3, strip.getSelectedItemPosition());
        assertEquals("The flypast over the city.", ((TextView) gallery.findViewById(R.id.multimedia_item_blurb)).getText().toString());
    }

    @Test
    public void galleryKeepsItsPictureAndHiddenControlsWhenRecreated() throws Exception {
        ActivityController<Multimedia> controller = Robolectric.buildActivity(Multimedia.class, fromMultimedia(1, Multimedia.class)).setup();
        Gallery strip = (Gallery) controller.get().findViewById(R.id.multimedia_filmstrip);
        assertTrue(Host.idleUntil(() -> strip.getAdapter() != null));
        // One swipe forward selects picture 1. The second swipe has no horizontal distance, and
        // after it the test expects the action bar, blurb and filmstrip container to be hidden.
        swipe(controller.get().findViewById(R.id.multimedia_selected_item), 400, 100);
        swipe(controller.get().findViewById(R.id.multimedia_selected_item), 200, 200);

        // recreate rebuilds the activity from its saved state. Both picture 1's blurb and the
        // hidden controls must survive, and the blurb arrives asynchronously, so it is polled.
        Multimedia gallery = controller.recreate().get();
        TextView blurb = (TextView) gallery.findViewById(R.id.multimedia_item_blurb);
        assertTrue(Host.idleUntil(() -> blurb.getText().toString().equals("Dancers from the coast perform.")));
        assertFalse(gallery.getSupportActionBar().isShowing());
        assertEquals(View.GONE, blurb.getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.gallerycontainer).getVisibility());
    }

    @Test
    public void galleryPictureWithoutBlurbClearsTheCaption() throws Exception {
        Multimedia gallery = Robolectric.buildActivity(Multimedia.class, fromTab(1, R.id.subnav_list, 1, 2, Multimedia.class)).setup().get();
        TextView blurb = (TextView) gallery.findViewById(R.id.multimedia_item_blurb);
        // Waits for the first picture's caption, so the later empty caption cannot be mistaken for
        // one that was never set.
        assertTrue(Host.idleUntil(() -> blurb.getText().toString().equals("Dhows line up for the race.")));
        // Three forward swipes reach picture 3, which has no blurb; its caption must be cleared,
        // not left showing the previous picture's text.
        for (int i = 0; i < 3; i++) {
            swipe(gallery.findViewById(R.id.multimedia_selected_item), 400, 100);
        }
        assertEquals(3, ((Gallery) gallery.findViewById(R.id.multimedia_filmstrip)).getSelectedItemPosition());
        assertEquals("", blurb.getText().toString());
    }

    @Test
    public void filmstripCellsShowTheirOwnItem() throws Exception {
        Multimedia gallery = Robolectric.buildActivity(Multimedia.class, fromMultimedia(1, Multimedia.class)).setup().get();
        Gallery strip = (Gallery) gallery.findViewById(R.id.multimedia_filmstrip);
        assertTrue(Host.idleUntil(() -> strip.getAdapter() != null));
        // A cell is created fresh for item 0; its image loads asynchronously, so the first
        // drawable is awaited and kept.
        View cell = strip.getAdapter().getView(0, null, strip);
        ImageView image = (ImageView) cell.findViewById(R.id.multimedia_image_item);
        assertTrue(Host.idleUntil(() -> image.getDrawable() != null));
        Drawable first = image.getDrawable();
        // Passing the same cell as convertView recycles it for item 1, and its drawable must
        // become a different one, so an old image does not stay on a reused cell.
        strip.getAdapter().getView(1, cell, strip);
        assertTrue("a recycled cell shows its new item", Host.idleUntil(() -> image.getDrawable() != null && image.getDrawable() != first));

        // An adapter over one entity built with the no-argument constructor has no thumbnail. It
        // must still build a view, and when it recycles the cell that showed item 1, the image
        // must be cleared to null.
        Adapter noThumbnail = new MultimediaGalleryAdapter(gallery, Arrays.asList(new MultimediaGalleryEntity()));
        assertNotNull(noThumbnail.getView(0, null, strip));
        noThumbnail.getView(0, cell, strip);
        assertNull(image.getDrawable());
    }

    // ---- video

    @Test
    public void videoTappedWithoutItsItemOpensNothing() throws Exception {
        // The intent carries only an article id and no media item, so clicking the video view must
        // start no activity.
        Intent empty = new Intent(RuntimeEnvironment.getApplication(), MultimediaVideo.class).putExtra("articleId", "5301");
        MultimediaVideo video = Robolectric.buildActivity(MultimediaVideo.class, empty).setup().get();
        video.findViewById(R.id.multimedia_video_item).performClick();
        assertNull(shadowOf(video).getNextStartedActivity());
    }
}
