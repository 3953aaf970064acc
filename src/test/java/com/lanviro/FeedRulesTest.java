/*
 * Tests the rules under the feed screens. They cover when SectionFrag asks for another page and
 * that market data landing after the section is destroyed is dropped. They check how BrowseFrag's
 * private FinFeedHandler and the Winners and Losers SAX handlers fill their models, and how
 * ArticleItemAdapter formats rand amounts. They also check how URLStringBuilder encodes and joins,
 * the GenericBarEngine and MultimediaEngine callbacks, RestClient's cached retry and
 * DateFormatting. Private state is read through ReflectionHelpers and reflection, so renaming
 * currentPage, items or the nested handler class breaks these tests. settle() covers checks that
 * something did not happen, parse() runs a SAX handler over a string, and winners() and losers()
 * build the panel records.
 */
package com.lanviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanviro.app.App24;
import com.lanviro.data.GenericBarEngine;
import com.lanviro.data.MultimediaEngine;
import com.lanviro.data.RestCallback;
import com.lanviro.data.RestClient;
import com.lanviro.models.GenericBarEntity;
import com.lanviro.ui.ArticleItemAdapter;
import com.lanviro.ui.Section;
import com.lanviro.utils.DateFormatting;
import com.lanviro.utils.URLStringBuilder;
import com.lanviro.xml.handlers.LosersHandler;
import com.lanviro.xml.handlers.WinnersHandler;
import com.lanviro.xml.models.IndicatorsModel;
import com.lanviro.xml.models.LosersModel;
import com.lanviro.xml.models.WinnersModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParserFactory;

/** The rules Top Stories, Browse and Search rest on: paging, the market feeds and panels, URLs, the cached retry, dates. */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

    @Before
    public void freshStart() throws Exception {
        Host.freshStart();
    }

    // ---- SectionFrag: the next page is asked for only near the end of full pages

    @Test
    public void nextPageOnlyNearTheEndOfFullPages() throws Exception {
        Section section = FeedJobsTest.startSection();
        // latest is the Top Stories fragment; its currentPage field is read through reflection.
        Object latest = FeedJobsTest.tab(section, 0);
        GridView grid = FeedJobsTest.grid(FeedJobsTest.tab(section, 0));
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getCount() == 21));
        // settle lets any load triggered by scrolling run. A currentPage still at 1 shows that
        // showing the top of page 1 asked for nothing.
        settle();
        assertEquals("top of the first page asks for nothing more", 1, (int) ReflectionHelpers.getField(latest, "currentPage"));

        // Selecting cell 20 loads page 2, 4 items for 25 cells. Selecting 24 nears the end again,
        // but page 2 was shorter than a full page, so no page 3 is requested and no error toast
        // appears.
        grid.setSelection(20);
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getCount() == 25));
        grid.setSelection(24);
        settle();
        assertEquals("a short last page stops paging", 2, (int) ReflectionHelpers.getField(latest, "currentPage"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // ---- BrowseFrag: market panels that land after the section is destroyed are dropped

    @Test
    public void marketPanelsLandingAfterTheSectionIsDestroyedAreDropped() throws Exception {
        // LosersHandler.data is static. Nulling it first lets the wait notice when the losers feed
        // has been parsed.
        LosersHandler.data = null;
        ActivityController<Section> controller = Robolectric.buildActivity(Section.class).setup();
        Fragment browse = FeedJobsTest.showTab(controller.get(), 2);
        ((ListView) browse.getView().findViewById(R.id.subnav_list_browse)).performItemClick(null, 3, 0);
        // The section is destroyed while the market feeds are still loading. The test then waits
        // for the losers parse and settles; it passes as long as nothing fails when the late
        // results arrive.
        controller.pause().stop().destroy();
        assertTrue(Host.idleUntil(() -> LosersHandler.data != null));
        settle();
    }

    // ---- BrowseFrag's feed handlers

    @Test
    public void finFeedHandlerMatchesSettersByNormalizedNameAndReadsAttributeFields() throws Exception {
        Class<?> type = Class.forName("com.lanviro.ui.fragments.BrowseFrag$FinFeedHandler");
        // The private nested handler's constructor takes the model class whose setters it fills.
        Constructor<?> make = type.getDeclaredConstructor(Class.class);
        make.setAccessible(true);
        DefaultHandler handler = (DefaultHandler) make.newInstance(IndicatorsModel.class);
        // In the first record, NAME, Pct-Move and JSE_CODE reach setName, setPctmove and
        // setJsecode despite differences in case and punctuation. The <other> element has no
        // setter and is skipped, and <price/> follows <price>1</price>. The second record gives
        // its fields as name and value attributes of <field> elements.
        parse(handler, "<data><record><NAME>Gold</NAME><Pct-Move>-0.35</Pct-Move><JSE_CODE>J203</JSE_CODE><other>x</other>"
                + "<price>1</price><price/></record>"
                + "<record><field name=\"Name\" value=\"Brent\"/><field name=\"price\" value=\"82.41\"/></record></data>");
        List<IndicatorsModel> items = ReflectionHelpers.getField(handler, "items");
        assertEquals(2, items.size());
        assertEquals("Gold", items.get(0).getName());
        assertEquals("-0.35", items.get(0).getPctmove());
        assertEquals("J203", items.get(0).getJsecode());
        assertEquals("an empty element keeps the value", "1", items.get(0).getPrice());
        assertEquals("Brent", items.get(1).getName());
        assertEquals("82.41", items.get(1).getPrice());
    }

    @Test
    public void winnersAndLosersHandlersCollectRecordsAndAnErrorLeavesNone() throws Exception {
        // Tag case varies between ticker and Ticker. The &amp; makes the parser deliver the name
        // in more than one piece. Price, Movement and PctMovement are kept as raw strings, and
        // formatting is left to the adapter.
        String records = "<data><record><ticker>SCOM</ticker><InstrumentFullName>SAFARICOM &amp; CO</InstrumentFullName><Price>1985</Price>"
                + "<PctMovement>4.21</PctMovement><Movement>80</Movement></record><record><Ticker>KQ</Ticker></record></data>";
        parse(new WinnersHandler(), records);
        assertEquals(2, WinnersHandler.data.size());
        WinnersModel first = WinnersHandler.data.get(0);
        assertEquals(Arrays.asList("SCOM", "SAFARICOM & CO", "1985", "4.21", "80"),
                Arrays.asList(first.getTicker(), first.getInstrumentFullName(), first.getPrice(), first.getPctMovement(), first.getMovement()));
        parse(new LosersHandler(), records);
        assertEquals("KQ", LosersHandler.data.get(1).getTicker());
        assertEquals("text split at an entity is kept whole", "SAFARICOM & CO", LosersHandler.data.get(0).getInstrumentFullName());

        // An <error> document replaces the static data with an empty list, so a failed feed leaves
        // none of the earlier records.
        parse(new WinnersHandler(), "<error>feed down</error>");
        assertEquals(0, WinnersHandler.data.size());
        parse(new LosersHandler(), "<error>feed down</error>");
        assertEquals(0, LosersHandler.data.size());
    }

    // ---- ArticleItemAdapter's market panels and currency formats

    @Test
    public void marketPanelsFormatRandsAndFollowTheMove() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleItemAdapter adapter = new ArticleItemAdapter(activity, true);
        adapter.setType(1);
        // A winner price of 123456789 cents shows as R1,234,567.89.
        adapter.addWinners(winners("123456789", "80", "4.21"));
        adapter.addLosers(losers("-21", "-5.17"));
        IndicatorsModel gold = new IndicatorsModel();
        gold.setName("Gold");
        gold.setPrice("2341.5");
        gold.setPctmove("0.35");
        adapter.addIndicator(new ArrayList<>(Arrays.asList(gold)));
        GridView parent = new GridView(activity);
        View indicators = adapter.getView(0, null, parent);
        assertEquals("indicator prices are not in cents", "R2,341.50", Host.text(indicators, R.id.ind_price));
        assertEquals("(+0.35%)", Host.text(indicators, R.id.ind_percentmove));

        View winners = adapter.getView(1, null, parent);
        assertEquals("+R0.80", Host.text(winners, R.id.win_movement));
        assertEquals("R1,234,567.89", Host.text(winners, R.id.win_price));
        assertEquals("(+4.21%)", Host.text(winners, R.id.win_percentmove));

        View losers = adapter.getView(2, null, parent);
        assertEquals("-R0.21", Host.text(losers, R.id.lose_movement).trim());
        assertEquals("(-5.17%)", Host.text(losers, R.id.lose_percentmove));
        // A losing move is drawn in #cc0000.
        assertEquals(Color.parseColor("#cc0000"), ((TextView) losers.findViewById(R.id.lose_movement)).getCurrentTextColor());

        // Adding losers again replaces the panel's rows, so position 2 now shows the flat record.
        // The text is compared without trimming here.
        adapter.addLosers(losers("0", "0.00"));
        View flat = adapter.getView(2, null, parent);
        assertEquals("a zero move has no sign", "R0.00", Host.text(flat, R.id.lose_movement));
        assertEquals("(0.00%)", Host.text(flat, R.id.lose_percentmove));
    }

    // ---- URLStringBuilder

    @Test
    public void urlBuilderEncodesValuesAndJoinsWithQuestionMarkThenAmpersand() {
        // With no params, the URL comes back unchanged, with no trailing question mark.
        assertEquals("http://h/p", URLStringBuilder.get().url("http://h/p").build());
        String url = URLStringBuilder.get().url("http://h/p").param("q", "tea & coffee").param("n", "2").build();
        // Either param order is accepted. Values are form-encoded, a space as + and & as %26.
        assertTrue(url, url.equals("http://h/p?q=tea+%26+coffee&n=2") || url.equals("http://h/p?n=2&q=tea+%26+coffee"));

        Map<String, String> map = new HashMap<>();
        map.put("city", "Nairobi");
        assertEquals("paramMap replaces earlier params", "http://h/p?city=Nairobi",
                URLStringBuilder.get().url("http://h/p").param("old", "1").paramMap(map).build());
        // get(charset) encodes with that charset: é becomes the single byte E9 in ISO-8859-1.
        assertEquals("http://h/p?c=%E9", URLStringBuilder.get("ISO-8859-1").url("http://h/p").param("c", "\u00e9").build());
    }

    /** The bar is fetched by its page; an unknown bar, or an answer without entities, reaches the error callback. */
    @Test
    public void barPagesAndMissingAnswersReachTheirCallbacks() {
        // The three requests run at once. Each callback stores its result or message under its own
        // key, and a synchronized map lets answers from any thread be stored.
        Map<String, Object> got = Collections.synchronizedMap(new HashMap<>());
        GenericBarEngine.getGenericBar(0, 1, 2, App24.ELECTION_BAR_ID, callback(got, "page2"));
        GenericBarEngine.getGenericBar(0, 10, 1, "no-such-bar", callback(got, "unknown"));
        MultimediaEngine.getCollection(1, 20, "http://mobile-api.example/Components.svc/" + App24.ELECTION_BAR_ID + "/",
                "Multimedia", callback(got, "noEntities"));
        assertTrue(Host.idleUntil(() -> got.size() == 3));
        // The first item on page 2 of the election bar carries the results image.
        assertEquals("http://images.example/bar-results.png", ((GenericBarEntity) got.get("page2")).getItems().get(0).getUrl());
        // Both failures reach onRestCallbackError with the message "error".
        assertEquals("error", got.get("unknown"));
        assertEquals("error", got.get("noEntities"));
    }

    static <T> RestCallback<T> callback(Map<String, Object> got, String key) {
        // Results and error messages share one key, so tests tell them apart by value only.
        return new RestCallback<T>() {
            @Override
            public void onRestCallbackComplete(T result) {
                got.put(key, result);
            }

            @Override
            public void onRestCallbackError(String message) {
                got.put(key, message);
            }
        };
    }


    // ---- RestClient: a failed GET is tried once more, accepting a copy up to 30 days stale

    @Test
    public void failedGetIsRetriedAcceptingAStaleCopy() throws Exception {
        List<String> asked = new ArrayList<>();
        // Port 0 picks a free local port. The handler answers the first request with 503 and later
        // ones with 200, recording each request's Cache-Control header.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestHeaders().getFirst("Cache-Control"));
            byte[] body = "{\"Entities\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(asked.size() == 1 ? 503 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            RestClient client = new RestClient("http://localhost:" + server.getAddress().getPort() + "/feed");
            client.execute(RestClient.RequestMethod.GET, -1);
            assertEquals("{\"Entities\":[]}", client.getResponse());
            // The first GET asks only-if-cached. After the 503 it retries with max-stale=2592000,
            // which is 30 days × 86400 s.
            assertEquals(Arrays.asList("only-if-cached", "max-stale=2592000"), asked);
        } finally {
            server.stop(0);
        }

        // Both tries fail for this address.
        RestClient missing = new RestClient("http://mobile-api.example/news/articles/nothing-here/x");
        missing.execute(RestClient.RequestMethod.GET, 1200);
        assertNull("both tries failed", missing.getResponse());
    }

    // ---- DateFormatting

    @Test
    public void datesShowMinutesAgoWithinTheHourElseDayAndTimeWithTheOffset() {
        DateFormatting dates = DateFormatting.getInstance();
        // The time is written in the app's old date format. Adding the one-hour offset to 90
        // minutes ago leaves 30 minutes, which is within the hour.
        String ninetyMinutesAgo = dates.formatDateStringToOldFormat(new Date(System.currentTimeMillis() - 90 * 60000L));
        assertEquals("the one-hour offset is added", "30 minutes ago", dates.formatDateString(ninetyMinutesAgo));
        // 02:30 PM plus the hour is 15:30. Older times show day, month, year and time followed by
        // a space.
        assertEquals("01 May 2013 15:30 ", dates.formatDateString("2013/05/01 02:30:00 PM"));
        // Text that isn't a date in this format comes back as given.
        assertEquals("yesterday", dates.formatDateString("yesterday"));
        // getMicrosoftTime(0) starts with the same yyyy-mm-dd as the epoch in the old format, once
        // slashes become dashes.
        assertEquals(dates.formatDateStringToOldFormat(new Date(0)).substring(0, 10).replace('/', '-'),
                dates.getMicrosoftTime(0).substring(0, 10));
    }

    /** Runs the main looper and its clock for about a second of real time, for work that should not happen. */
    static void settle() throws InterruptedException {
        // 30 rounds give 1.5 s of looper time (30 × 50 ms) and 0.9 s of real sleep (30 × 30 ms),
        // so background work can finish and post its results.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }

    static void parse(DefaultHandler handler, String xml) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser pass local names to the handler's element
        // callbacks.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));
    }

    static List<WinnersModel> winners(String price, String movement, String pct) {
        List<WinnersModel> list = new ArrayList<>();
        // Builds five winners, T0 to T4, that differ only in ticker and name. Price and movement
        // are in cents.
        for (int i = 0; i < 5; i++) {
            WinnersModel m = new WinnersModel();
            m.setTicker("T" + i);
            m.setInstrumentFullName("NAME " + i);
            m.setPrice(price);
            m.setMovement(movement);
            m.setPctMovement(pct);
            list.add(m);
        }
        return list;
    }

    static List<LosersModel> losers(String movement, String pct) {
        List<LosersModel> list = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            LosersModel m = new LosersModel();
            m.setTicker("L" + i);
            m.setInstrumentFullName("LOSER " + i);
            // Every loser's price is 385 cents, which shows as R3.85.
            m.setPrice("385");
            m.setMovement(movement);
            m.setPctMovement(pct);
            list.add(m);
        }
        return list;
    }

}
