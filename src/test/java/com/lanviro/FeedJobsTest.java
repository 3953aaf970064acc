/*
 * Drives the feed screens end to end under Robolectric: the Section activity's Top Stories,
 * Multimedia and Browse tabs, and the Search activity. It then checks the smaller pieces those
 * screens use: GalleryEngine, the market adapters, ViewBuilder and SwipeDetector. Each screen test
 * starts as a user would and waits with Host.idleUntil for the grid's adapter to reach an expected
 * count. It then taps cells with tap() and reads the started Intent from the activity's shadow.
 * drainStarted runs before such taps, so getNextStartedActivity returns the tap's Intent and not
 * one the screen started by itself. tab() finds a pager fragment by the tag FragmentPagerAdapter
 * gives it, and showTab selects the action bar item and runs the looper so that fragment exists
 * first.
 */
package com.lanviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanviro.app.App24;
import com.lanviro.data.GalleryEngine;
import com.lanviro.data.RestCallback;
import com.lanviro.data.WeatherEngine;
import com.lanviro.models.ArticleEntity;
import com.lanviro.models.ArticleListContainer;
import com.lanviro.models.MultimediaEntity;
import com.lanviro.ui.ArticleItemAdapter;
import com.lanviro.ui.Multimedia;
import com.lanviro.ui.MultimediaVideo;
import com.lanviro.ui.PageableArticle;
import com.lanviro.ui.Search;
import com.lanviro.ui.SelectableArrayAdapter;
import com.lanviro.ui.Section;
import com.lanviro.ui.Soundslide;
import com.lanviro.ui.Weather;
import com.lanviro.utils.SwipeDetector;
import com.lanviro.utils.SwipeInterface;
import com.lanviro.utils.ViewBuilder;
import com.lanviro.xml.adapters.IndicatorAdapter;
import com.lanviro.xml.adapters.LosersAdapter;
import com.lanviro.xml.adapters.WinnersAdapter;
import com.lanviro.xml.models.IndicatorsModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs 4, 5, 6 and 16 (Top Stories, Browse, the Multimedia tab, Search), started where the user starts them, and job 24's pieces. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    @Before
    public void freshStart() throws Exception {
        Host.freshStart();
    }

    @Test
    public void topStoriesShowsWeatherTileThenLatestFeedAndPagesOnScroll() throws Exception {
        Section section = startSection();
        GridView grid = grid(tab(section, 0));
        // 21 cells: the weather tile at 0 followed by a first page of 20 articles. The reader
        // Intent below carries exactly those 20.
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getCount() == 21));
        // The weather tile is an ArticleEntity marked by its body setWeather, not an article from
        // the feed.
        assertEquals("setWeather", item(grid, 0).getBody());
        assertEquals("Nairobi expressway opens new exits", item(grid, 1).getTitle());
        // Loading the feed also stores the featured ad text in prefs.
        assertEquals("Safari deals: two nights in the Mara for the price of one.", App24.getPref("sFeaturedAdText"));
        // The bar container is found by its tag. The wait is needed because the WebView shows up
        // inside it only after the bar's item has loaded.
        ViewGroup bar = (ViewGroup) tab(section, 0).getView().findViewWithTag("generic_bar_container");
        assertTrue("the generic bar shows its item", Host.idleUntil(() -> bar.findViewById(R.id.generic_bar_webview) != null));
        WebView barView = (WebView) bar.findViewById(R.id.generic_bar_webview);
        assertEquals("http://images.example/bar-generic.png", shadowOf(barView).getLastLoadedUrl());
        drainStarted(section);
        // A down, move, up sequence on the bar must start exactly one store Intent; the null check
        // that follows proves there is no second one.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            barView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        assertEquals("a tap opens the partner app's store page once", "market://details?id=com.lanviro.partner",
                shadowOf(section).getNextStartedActivity().getDataString());
        assertNull(shadowOf(section).getNextStartedActivity());
        // With checkActivities(true), Robolectric makes startActivity fail for an Intent no
        // activity can handle. This lone up event must not crash the test. The setting is switched
        // off right away so later starts are not checked.
        shadowOf(section.getApplication()).checkActivities(true); // no store app, no browser: the tap does nothing
        barView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(section.getApplication()).checkActivities(false);
        // Cell 3 is the third article. The reader gets position 2 (3 - 1) because the tile at 0 is
        // left out of the list it is sent: 20 entities, not 21.
        tap(grid, 3);
        Intent reader = shadowOf(section).getNextStartedActivity();
        assertEquals("the weather tile is not sent", 2, reader.getIntExtra("position", -1));
        assertEquals(20, ((ArticleListContainer) reader.getSerializableExtra("articleEntities")).getEntities().size());
        assertEquals("news_latest", reader.getStringExtra("sectionAdId"));

        // Selecting the last cell, 20, is near the end, so the next page is fetched. It holds 4
        // articles, which gives 25 cells.
        grid.setSelection(20);
        assertTrue("next page loads near the end", Host.idleUntil(() -> grid.getAdapter().getCount() == 25));
        assertEquals("Soundslide: a day at the Kibera workshop", item(grid, 24).getTitle());
    }

    @Test
    public void topStoriesTilesFollowImageAndThumbnailSettings() throws Exception {
        GridView grid = grid(tab(startSection(), 0));
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getCount() > 1));
        // With default settings the article tile carries an overlay.
        View image = grid.getAdapter().getView(1, null, grid);
        assertNotNull(image.findViewById(R.id.overlay));

        // imageMode "1" with thumbnailMode on gives a thumbnail row without the overlay. Turning
        // thumbnailMode off then gives a text-only row. getView is called with no convertView each
        // time, so every cell is built from the current prefs.
        App24.setPref("imageMode", "1");
        App24.setBooleanPref("thumbnailMode", true);
        View thumb = grid.getAdapter().getView(1, null, grid);
        assertNotNull(thumb.findViewById(R.id.articleimage));
        assertNull(thumb.findViewById(R.id.overlay));

        App24.setBooleanPref("thumbnailMode", false);
        View text = grid.getAdapter().getView(1, null, grid);
        assertNull(text.findViewById(R.id.articleimage));
        assertEquals("Nairobi expressway opens new exits", ((TextView) text.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void weatherTileOpensWeatherAndItsResultUpdatesTheTile() throws Exception {
        Section section = startSection();
        GridView grid = grid(tab(section, 0));
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getCount() == 21));
        drainStarted(section);

        // Tapping the tile at 0 opens Weather.
        tap(grid, 0);
        Intent weather = shadowOf(section).getNextStartedActivity();
        assertEquals(Weather.class.getName(), weather.getComponent().getClassName());

        WeatherEngine.setCity("Mombasa");
        // receiveResult delivers Weather's result by hand, as if the user had returned from it.
        // The city set just before is the one the tile shows. The tile's body changes to weather.
        shadowOf(section).receiveResult(weather, Activity.RESULT_OK, new Intent().putExtra("weather", "0"));
        assertEquals("weather", item(grid, 0).getBody());
        View tile = grid.getAdapter().getView(0, null, grid);
        assertEquals("Mombasa", Host.text(tile, R.id.weather_widget_location));
        // The temperature appears only after the forecast for the new city loads, so this check
        // waits.
        assertTrue("the forecast fills the tile", Host.idleUntil(() -> "22-29\u2103".equals(Host.text(grid.getAdapter().getView(0, null, grid), R.id.weather_widget_temp))));
    }

    @Test
    public void browseListsCategoryArticlesAndMarketPanels() throws Exception {
        Section section = startSection();
        // Tab 2 is Browse. Its category list starts with Kenya at position 0.
        Fragment browse = showTab(section, 2);
        ListView categories = (ListView) browse.getView().findViewById(R.id.subnav_list_browse);
        assertEquals("Kenya", categories.getAdapter().getItem(0).toString());
        GridView grid = grid(browse);
        // the first category's load ends first: a late answer would land in the tapped category's list
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getCount() > 0));
        // Category 1 holds 6 articles. Browse has no weather tile, so tapping cell 2 sends
        // position 2 unchanged, and the ad id follows the category.
        categories.performItemClick(null, 1, 0);
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getCount() == 6));
        assertEquals("African Union summit opens in Addis Ababa", item(grid, 0).getTitle());
        drainStarted(section);
        tap(grid, 2);
        Intent reader = shadowOf(section).getNextStartedActivity();
        assertEquals(PageableArticle.class.getName(), reader.getComponent().getClassName());
        assertEquals(2, reader.getIntExtra("position", -1));
        assertEquals("news_world", reader.getStringExtra("sectionAdId"));

        // Category 3 is the markets entry. Its grid holds three panels instead of articles.
        categories.performItemClick(null, 3, 0);
        assertTrue("indicators, winners and losers", Host.idleUntil(() -> grid.getAdapter().getCount() == 3));
        View indicators = grid.getAdapter().getView(0, null, grid);
        assertEquals("heading and six rows", 7, ((ViewGroup) indicators.findViewById(R.id.indicators_linearlist)).getChildCount());
        assertEquals("ZAR/USD", Host.text(indicators, R.id.ind_name));
        View winners = grid.getAdapter().getView(1, null, grid);
        assertEquals("SCOM", Host.text(winners, R.id.win_ticker));
        // The winner's movement is given in cents, so 80 shows as +R0.80. The adapter tests below
        // show the same conversion.
        assertEquals("+R0.80", Host.text(winners, R.id.win_movement));
        View losers = grid.getAdapter().getView(2, null, grid);
        assertEquals("KQ", Host.text(losers, R.id.lose_ticker));
        assertEquals("R3.85", Host.text(losers, R.id.lose_price));
    }

    @Test
    public void multimediaTabListsCollectionsAndOpensEachKind() throws Exception {
        Section section = startSection();
        Fragment multimedia = showTab(section, 1);
        GridView grid = grid(multimedia);
        // Latest is the category shown first.
        assertTrue("Latest lists every kind", Host.idleUntil(() -> grid.getAdapter().getCount() == 8));
        drainStarted(section);
        tap(grid, 7);
        Intent reader = shadowOf(section).getNextStartedActivity();
        assertEquals("a type-2 item without a path is an article", PageableArticle.class.getName(), reader.getComponent().getClassName());
        // The tapped item is sent as the first entity of the list.
        assertEquals("Feature: the last matatu painters", ((ArticleListContainer) reader.getSerializableExtra("articleEntities")).getEntities().get(0).getTitle());
        // Building the reader from the same Intent checks that the feature's text actually
        // renders.
        PageableArticle article = Robolectric.buildActivity(PageableArticle.class, reader).setup().get();
        assertTrue(ReaderJobsTest.page(article, "Feature: the last matatu painters").contains("Three painters still cover"));

        ListView categories = (ListView) multimedia.getView().findViewById(R.id.subnav_list);
        // Categories 2, 1 and 3 hold videos, galleries and soundslides. Each tap must start the
        // matching activity with the extra that activity reads.
        categories.performItemClick(null, 2, 0);
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getCount() == 2));
        tap(grid, 0);
        Intent video = shadowOf(section).getNextStartedActivity();
        assertEquals(MultimediaVideo.class.getName(), video.getComponent().getClassName());
        assertEquals("Video: inside the new expressway", video.getStringExtra("articleTitle"));

        categories.performItemClick(null, 1, 0);
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getCount() == 3));
        tap(grid, 0);
        Intent gallery = shadowOf(section).getNextStartedActivity();
        assertEquals(Multimedia.class.getName(), gallery.getComponent().getClassName());
        assertEquals("5001", gallery.getStringExtra("articleId"));

        categories.performItemClick(null, 3, 0);
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getCount() == 2));
        tap(grid, 1);
        Intent soundslide = shadowOf(section).getNextStartedActivity();
        assertEquals(Soundslide.class.getName(), soundslide.getComponent().getClassName());
        // Checked with contains instead of equals.
        assertTrue(soundslide.getStringExtra("article").contains("http://mobile-api.example/soundslides/5202/"));

        // a recycled cell bound to an item without a thumbnail drops the earlier picture
        View cell = grid.getAdapter().getView(0, null, grid);
        ImageView picture = (ImageView) cell.findViewById(R.id.collectionimage);
        // The test waits for cell 0's picture, then rebinds the same view to item 1 with its
        // thumbnail removed. A drawable left over from the earlier bind would show the wrong
        // picture.
        assertTrue(Host.idleUntil(() -> picture.getDrawable() != null));
        ((MultimediaEntity) grid.getAdapter().getItem(1)).setThumbnailURL(null);
        grid.getAdapter().getView(1, cell, grid);
        assertNull(picture.getDrawable());

        // the category list: removals move the selection, unknown ids and -1 clear it, no categories selects none
        SelectableArrayAdapter list = (SelectableArrayAdapter) categories.getAdapter();
        // Soundslides, at position 3, is selected after the last click. Removing item 1, which
        // comes before it, must move the selected position to 2.
        long soundslides = list.getSelectedId();
        ArrayAdapter items = list;
        items.remove(items.getItem(1));
        assertEquals(2, list.getSelectedPosition());
        // setSelectableId returns the id it selected, or -1 when no item has that id. That -1 case
        // also clears the selection.
        assertEquals(soundslides, list.setSelectableId(soundslides));
        assertEquals(-1, list.setSelectableId(7));
        assertEquals(-1, list.getSelectedPosition());
        // An adapter over an empty array has no selection.
        assertEquals(-1, new SelectableArrayAdapter(section, R.layout.subnav_item, new String[0], 0).getSelectedPosition());
    }

    @Test
    public void searchShowsResultsOpensReaderAndTakesNewQueries() throws Exception {
        // a search from elsewhere carries no "siteLogo"
        ActivityController<Search> controller = Robolectric.buildActivity(Search.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "coffee")).setup();
        // Search reads its query from SearchManager.QUERY. The action bar title shows the query
        // inside quotes.
        Search search = controller.get();
        GridView grid = (GridView) search.findViewById(R.id.gridView1);
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getCount() == 1));
        assertEquals("Global coffee prices climb", item(grid, 0).getTitle());
        assertEquals("\"coffee\"", search.getSupportActionBar().getTitle().toString());

        tap(grid, 0);
        Intent reader = shadowOf(search).getNextStartedActivity();
        assertEquals(PageableArticle.class.getName(), reader.getComponent().getClassName());
        // The reader is sent the result list, with the coffee story, article 1010, first.
        List<ArticleEntity> sent = ((ArticleListContainer) reader.getSerializableExtra("articleEntities")).getEntities();
        assertEquals("1010", sent.get(0).getArticleId());

        // newIntent delivers a second search to the same activity. The grid must be replaced by
        // the new results, 2 cells with the new first title, not added to.
        controller.newIntent(searchIntent("Harambee"));
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getCount() == 2 && "Harambee Stars win qualifier".equals(item(grid, 0).getTitle())));

        // A query with no hits shows a toast that names the query and leaves the grid empty.
        controller.newIntent(searchIntent("zzqxnothing"));
        assertTrue(Host.idleUntil(() -> "No records to display for zzqxnothing, please try again.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, grid.getAdapter().getCount());
    }

    // ---- job 24: the callers' pieces do what their names say

    @Test
    public void galleryEngineGetsTheArticlesOfAFeed() throws Exception {
        // The callback runs later, so its result is kept in an AtomicReference that the wait can
        // read. The error path stores an empty list, which ends the wait and fails the size check
        // instead of timing out.
        AtomicReference<List<ArticleEntity>> got = new AtomicReference<>();
        GalleryEngine.getArticles("http://mobile-api.example/news/Articles/Tech/", new RestCallback<List<ArticleEntity>>() {
            @Override
            public void onRestCallbackComplete(List<ArticleEntity> articles) {
                got.set(articles);
            }

            @Override
            public void onRestCallbackError(String message) {
                got.set(new ArrayList<>());
            }
        });
        assertTrue(Host.idleUntil(() -> got.get() != null));
        assertEquals(5, got.get().size());
        assertEquals("Startups raise record funds", got.get().get(0).getTitle());
    }

    @Test
    public void marketAdaptersShowNamesPricesAndMoves() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GridView parent = new GridView(activity);
        // The indicator name is given in capitals and its price in rands, not cents. GOLD shows as
        // Gold, 2341.5 shows as R2,341.50 with a thousands separator, and -0.35 shows as (-0.35%).
        IndicatorsModel gold = new IndicatorsModel();
        gold.setName("GOLD");
        gold.setPrice("2341.5");
        gold.setPctmove("-0.35");
        View indicator = new IndicatorAdapter(activity, R.layout.indicatoritem, new ArrayList<>(Arrays.asList(gold))).getView(0, null, parent);
        assertEquals(Arrays.asList("Gold", "R2,341.50", "(-0.35%)"),
                Arrays.asList(Host.text(indicator, R.id.ind_name), Host.text(indicator, R.id.ind_price), Host.text(indicator, R.id.ind_percentmove)));

        // The winners carry price 1985 and move 80 in cents, which show as R19.85 and +R0.80. The
        // name NAME 0 shows as Name 0.
        View winner = new WinnersAdapter(activity, R.layout.winnersitem,
                new ArrayList<>(FeedRulesTest.winners("1985", "80", "4.21"))).getView(0, null, parent);
        assertEquals(Arrays.asList("T0", "Name 0", "R19.85", "+R0.80", "(+4.21%)"), Arrays.asList(Host.text(winner, R.id.win_ticker),
                Host.text(winner, R.id.win_fullname), Host.text(winner, R.id.win_price), Host.text(winner, R.id.win_movement), Host.text(winner, R.id.win_percentmove)));

        // The loser price is fixed at 385, which shows as R3.85, and the move -21 shows as -R0.21.
        // The move text is compared after trimming.
        View loser = new LosersAdapter(activity, R.layout.losersitem,
                new ArrayList<>(FeedRulesTest.losers("-21", "-5.17"))).getView(0, null, parent);
        assertEquals(Arrays.asList("L0", "Loser 0", "R3.85", "-R0.21", "(-5.17%)"), Arrays.asList(Host.text(loser, R.id.lose_ticker),
                Host.text(loser, R.id.lose_fullname), Host.text(loser, R.id.lose_price), Host.text(loser, R.id.lose_movement).trim(), Host.text(loser, R.id.lose_percentmove)));

        // Browse's panels show the rows a short feed has
        ArticleItemAdapter panels = new ArticleItemAdapter(activity, false);
        // With setType(1), positions 0 to 2 hold the indicator, winners and losers panels.
        panels.setType(1);
        panels.addIndicator(Arrays.asList(gold));
        panels.addWinners(FeedRulesTest.winners("1985", "80", "4.21").subList(0, 2));
        panels.addLosers(FeedRulesTest.losers("-21", "-5.17").subList(0, 3));
        // Each panel holds a heading plus one row per record, so 2 winners give 3 children and 3
        // losers give 4.
        assertEquals(3, ((ViewGroup) panels.getView(1, null, parent)).getChildCount());
        assertEquals(4, ((ViewGroup) panels.getView(2, null, parent)).getChildCount());
    }

    @Test
    public void viewBuilderFillsViewsById() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // setText on an id this layout lacks, win_ticker here, must be skipped without throwing.
        View row = new ViewBuilder(activity, R.layout.indicatoritem)
                .setText(R.id.ind_name, "Gold")
                .setText(R.id.ind_price, "R1.00", Color.RED)
                .setImage(R.id.ind_arrow, R.drawable.indicator_up)
                .hide(R.id.ind_percentmove)
                .setText(R.id.win_ticker, "not in this layout")
                .build();
        assertEquals("Gold", Host.text(row, R.id.ind_name));
        assertEquals(Color.RED, ((TextView) row.findViewById(R.id.ind_price)).getCurrentTextColor());
        assertNotNull(((ImageView) row.findViewById(R.id.ind_arrow)).getDrawable());
        assertEquals(View.GONE, row.findViewById(R.id.ind_percentmove).getVisibility());
        // show finds ind_percentmove inside the row that was just appended, so ids are looked up
        // through appended children too.
        View list = new ViewBuilder(activity, R.layout.indicatorslist).append(R.id.indicators_linearlist, row).show(R.id.ind_percentmove).build();
        assertEquals(2, ((ViewGroup) list).getChildCount());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ind_percentmove).getVisibility());
    }

    @Test
    public void swipeDetectorTellsDirectionsAndTaps() {
        StringBuilder seen = new StringBuilder();
        SwipeDetector detector = new SwipeDetector(new SwipeInterface() {
            public void down(View v) { seen.append("down "); }
            public void left(View v) { seen.append("left "); }
            public void right(View v) { seen.append("right "); }
            public void up(View v) { seen.append("up "); }
            public void clickTouch(View v) { seen.append("tap "); }
        });
        // Each row lists down x, down y, up x, up y. Row 1 moves 150 left and 60 down, so it is a
        // left swipe. Rows 2 to 4 move 200 right, 300-100=200 down and 200 up. Row 5 moves only 20
        // and 30, so it counts as a tap.
        float[][] moves = {{300, 100, 150, 160}, {100, 100, 300, 20}, {100, 100, 130, 300}, {100, 300, 100, 100}, {100, 100, 120, 130}};
        for (float[] m : moves) {
            // onTouch must return true for each down event so the gesture goes on to its up event.
            // The up event comes 10 ms later, and its return value is not checked.
            assertTrue(detector.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, m[0], m[1], 0)));
            detector.onTouch(null, MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, m[2], m[3], 0));
        }
        assertEquals("left right down up tap ", seen.toString());
    }

    static Intent searchIntent(String query) {
        // Searches started inside the app also carry siteLogo, unlike the first search in the test
        // above.
        return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query).putExtra("siteLogo", "logo_news");
    }

    static Section startSection() {
        return Robolectric.buildActivity(Section.class).setup().get();
    }

    static Fragment tab(Section section, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>".
        return section.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    static Fragment showTab(Section section, int position) {
        // Selecting the navigation item alone does not create the fragment. Running the looper for
        // a second lets the pager add it before the lookup.
        section.getSupportActionBar().setSelectedNavigationItem(position);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return tab(section, position);
    }

    static GridView grid(Fragment fragment) {
        return (GridView) fragment.getView().findViewById(R.id.gridView1);
    }

    static ArticleEntity item(GridView grid, int position) {
        return (ArticleEntity) grid.getAdapter().getItem(position);
    }

    /** Taps a grid cell the way the grid reports it: with the cell's view. */
    static void tap(GridView grid, int position) {
        Adapter adapter = grid.getAdapter();
        // The item id is taken from the adapter, so listeners see the values a real click would
        // give.
        grid.performItemClick(adapter.getView(position, null, grid), position, adapter.getItemId(position));
    }

    static void drainStarted(Activity activity) {
        // Each call removes one Intent from the shadow's queue; the loop ends when the queue is
        // empty.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // earlier starts, such as the first-run tutorial
        }
    }
}
