/*
 * Shows a section's categories in a sub navigation list and, for the selected category, fills a
 * grid either with article pages or with financial indicators, winners and losers. Selecting a row
 * sets listViewPosition and type, and refreshArticles clears articleItemAdapter before
 * loadArticles branches on type. For type 0, ArticleEngine delivers pages to
 * onRestCallbackComplete. For type 1, three AsyncTasks parse XML feeds and hand their lists to the
 * same adapter on the UI thread. GetWinners and GetLosers share the xmlReader field, which each
 * one rebuilds through initSax just before it parses.
 */
package com.lanviro.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lanviro.R;
import com.lanviro.app.App24;
import com.lanviro.data.ArticleEngine;
import com.lanviro.data.RestCallback;
import com.lanviro.data.RestClient;
import com.lanviro.models.ArticleEntity;
import com.lanviro.models.ArticleListContainer;
import com.lanviro.models.FeedEntity;
import com.lanviro.models.SectionFeed;
import com.lanviro.ui.AdManager;
import com.lanviro.ui.ArticleItemAdapter;
import com.lanviro.ui.PageableArticle;
import com.lanviro.ui.SelectableArrayAdapter;
import com.lanviro.utils.Logger;
import com.lanviro.utils.Resources;
import com.lanviro.xml.handlers.LosersHandler;
import com.lanviro.xml.handlers.WinnersHandler;
import com.lanviro.xml.models.IndicatorsModel;
import com.lanviro.xml.models.LosersModel;
import com.lanviro.xml.models.WinnersModel;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fragment for a browse section: a sub navigation list of categories and a grid of
 * articles or financial indicators for the selected category.
 */
public class BrowseFrag extends SectionFrag implements AdapterView.OnItemClickListener,
        RestCallback<List<ArticleEntity>> {
    /**
     * Holds both article pages and indicator, winner and loser lists; onDestroy nulls it, which is
     * why every late result checks it for null before use.
     */
    private ArticleItemAdapter articleItemAdapter;
    /**
     * Layout the section ad is loaded into; null until onActivityCreated assigns it, so getAd must
     * run after that.
     */
    LinearLayout container;

    /**
     * Copied from the selected category's FeedEntity in onItemClick; loadArticles fetches articles
     * for 0, indicator feeds for 1, and nothing for any other value.
     */
    int type; // Used for determining the category type
    /**
     * This reader, factory and parser are rebuilt by each initSax call; GetWinners and GetLosers
     * call initSax and then read xmlReader, so each parse uses the reader set just before it.
     */
    XMLReader xmlReader = null;
    SAXParserFactory saxParserFactory = null;
    SAXParser saxParser = null;
    /**
     * Backs the sub navigation list and remembers the highlighted row, whose position
     * onSaveInstanceState stores.
     */
    SelectableArrayAdapter selectableArrayAdapter;
    private ListView subNavList;

    // Sets up the sub navigation list and restores the selected category.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The lines below read view, sectionFeed and activity, so these must be set by the time
        // the superclass call returns.
        super.onCreateView(inflater, container, savedInstanceState);

        // The active menu drawable goes to the adapter for the selected row, and the pressed
        // background drawable becomes the list selector.
        final int resourceId = Resources.getDrawableResouceIdByName(sectionFeed.getActiveMenuState(), activity);
        final int resID = Resources.getDrawableResouceIdByName(sectionFeed.getPressedBackgroundStyle(), activity);
        selectableArrayAdapter = new SelectableArrayAdapter(activity, R.layout.subnav_item, sectionFeed.getCategoriesArray(), resourceId);
        subNavList = (ListView) this.view.findViewById(R.id.subnav_list_browse);
        subNavList.setAdapter(selectableArrayAdapter);
        subNavList.setSelector(resID);
        subNavList.setOnItemClickListener(this);

        // Only the highlighted row is restored here, from the key that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            selectableArrayAdapter.setSelectable(savedInstanceState.getInt("selectedPosition"));
        }
        // If activity is still null at this point, the grid falls back to one column.
        resetGridViewforDevice();
        return view;
    }

    /**
     * Name used for analytics tracking.
     */
    @Override
    public String getAnalyticsName() {
        String analyticsName;
        try {
            // The name is looked up in the multimedia map, not the categories map. A missing entry
            // gives a null FeedEntity whose getName throws, and any exception falls back to the
            // plain name. Example: a superclass name "Money" and entity name "Markets" give
            // "Money/Markets".
            FeedEntity fe = sectionFeed.getMultimediaAsMap().get(getCategoryName());
            analyticsName = super.getAnalyticsName() + "/" + fe.getName();
        } catch (Exception e) {
            analyticsName = super.getAnalyticsName();
        }
        return analyticsName;
    }

    /**
     * Load ad into section site.
     */
    public void getAd() {
        try {
            // Any failure, including a null container or latest feed, is only printed, and no ad
            // is shown.
            AdManager.load(sectionFeed.getLatest().getAdId(), container);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before onCreateView creates the adapter, nothing is saved and a restore leaves the
        // default selection.
        if (selectableArrayAdapter != null) {
            outState.putInt("selectedPosition", selectableArrayAdapter.getSelectedPosition());
            outState.putString("selectedName", getCategoryName());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Late AsyncTask results and posted callbacks test this field, so clearing it makes them
        // drop their data instead of filling a destroyed view.
        articleItemAdapter = null;
    }

    // fragment cycle method
    // set the grid view
    // retrieves banner site
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        container = (LinearLayout) view.findViewById(R.id.browse_container_layout);

        // This initializes the article item adapter
        if (activity != null) {
            // The adapter is built only when activity is set; its date display follows the
            // section's isShowDate flag.
            articleItemAdapter = new ArticleItemAdapter(activity,
                    sectionFeed.isShowDate());
            if (gridView != null) {
                gridView.setAdapter(articleItemAdapter);
            }
            // Grid taps are forwarded to onGridItemClick with the parent cast to GridView.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    onGridItemClick((GridView) parent, view, position, id);
                }
            });
        }
        // Runs last so that container, looked up above, is already assigned.
        getAd();// Loads the ad
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // getCategoryName indexes with listViewPosition, so it must be set before the selection,
        // tracking and map lookups below.
        listViewPosition = position;

        selectableArrayAdapter.setSelectable(listViewPosition);
        trackPageView(sectionFeed.getName() + "/" + getCategoryName());
        FeedEntity category = sectionFeed.getCategoriesAsMap().get(getCategoryName());
        // Stored before the refresh because loadArticles branches on it.
        type = category.getType();
        refreshArticles();
    }

    @Override
    public void gridItemClicked(Activity activity, View view, int position) {
        if (view != null) {
            int index = -1;
            // The loop does not break, so the last section with the same site id and name
            // (case-insensitive) wins; with no match the index stays -1. Example: sections [A(site
            // 1), B(site 1)] viewed from B on site 1 give index 1.
            for (int i = 0; i < App24.getInstance().getSections().size(); i++) {
                SectionFeed s = App24.getInstance().getSections().get(i);
                if (s.getSiteId() == sectionFeed.getSiteId() && s.getName().equalsIgnoreCase(sectionFeed.getName())) {
                    index = i;
                }
            }

            Intent intent = new Intent(activity, PageableArticle.class);
            intent.putExtra("sectionIndex", index);
            // The adapter's whole list goes with the tapped position so the article screen can
            // page through its neighbours.
            intent.putExtra("articleEntities", new ArticleListContainer(articleItemAdapter.getArticleEntityList()));
            intent.putExtra("position", position);
            // Ad ids are looked up by the currently selected category name.
            intent.putExtra("sectionAdId", sectionFeed.getAdIdforCategory(getCategoryName()));
            intent.putExtra("sectionTransAdId", sectionFeed.getTransAdIdforCategory(getCategoryName()));
            startActivity(intent);
        }
    }

    @Override
    public void refreshArticles() {
        // The first page of a refresh is requested with staleState 0. Later page loads for this
        // category then use RestClient.defaultMaxStale.
        staleState = 0;
        // The page counter is reset and the adapter cleared here because onRestCallbackComplete
        // appends. Without this, the new category's first page would follow the old items.
        currentPage = 1;
        articleItemAdapter.clear();
        articleItemAdapter.notifyDataSetChanged();
        loadArticles();
        // This is set only after loadArticles returns, because that call reads staleState while it
        // issues the request.
        staleState = RestClient.defaultMaxStale;

    }

    @Override
    public void loadArticles() {
        super.loadArticles();
        try {
            // The adapter gets the type before any data arrives for it.
            articleItemAdapter.setType(type);
            if (type == 0) {
                // Restores the device column count, since an earlier indicator load set the grid
                // to one column.
                resetGridViewforDevice();
                String feedString = sectionFeed.getCategoriesAsMap().get(getCategoryName()).getUrl();
                // A category with no URL sends no request, so no callback follows.
                if (feedString != null) {
                    ArticleEngine.getArticles(staleState, pageSize, currentPage, feedString, this);
                }
            } else if (type == 1) {
                loadIndicators();
                gridView.setNumColumns(1); // Sets the grid the list with 1 column.
            }
        } catch (Exception e) {
            // Catches a null FeedEntity from the map lookup, an out-of-range listViewPosition and
            // a null adapter; the load is then skipped and only logged.
            Logger.error("Failed to load articles due to category feed entity being null: "
                    + e.getLocalizedMessage());
        }

    }

    /**
     * Toggle the column on the respective device.
     */
    public void resetGridViewforDevice() {
        DisplayMetrics metrics = new DisplayMetrics();
        Configuration config = this.getResources().getConfiguration();
        // Stays 1 when activity is null, the size class is none of the four below, or the
        // orientation is neither portrait nor landscape. Portrait/landscape columns are 2/4 for
        // xlarge, 1/3 for large, and 1/2 for both normal and small.
        int columns = 1;

        if (activity != null) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The mask keeps only the size bits, which hold a single size value, so at most one of
            // the four checks matches. Example: a large screen in landscape passes only the LARGE
            // check and gets 3 columns.
            if ((config.screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                Logger.info(">>> XLARGE");
                switch (config.orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        Logger.info(">>> PORT");
                        columns = 2;
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        Logger.info(">>> LAND");
                        columns = 4;
                        break;
                }
            }

            if ((config.screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                Logger.info(">>> LARGE");
                switch (config.orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        Logger.info(">>> PORT");
                        columns = 1;
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        Logger.info(">>> LAND");
                        columns = 3;
                        break;
                }
            }

            if ((config.screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                Logger.info(">>> NORMAL / MEDIUM");
                switch (config.orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        Logger.info(">>> PORT");
                        columns = 1;
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        Logger.info(">>> LAND");
                        columns = 2;
                        break;
                }
            }

            if ((config.screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                Logger.info(">>> SMALL");
                switch (config.orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        Logger.info(">>> PORT");
                        columns = 1;
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        Logger.info(">>> LAND");
                        columns = 2;
                        break;
                }
            }
        }
        // gridView can be null when this runs early, and the computed count is then dropped.
        if (gridView != null) {
            gridView.setNumColumns(columns);
        }
    }

    @Override
    public void onRestCallbackComplete(List<ArticleEntity> dataList) {
        // Set before the size check, so an empty page also ends the loading state.
        loadingState = LoadingState.DONE;
        // An empty page sets no timestamp and posts nothing, so the refresh animation is not
        // stopped on this path.
        if (dataList.size() > 0) {
            lastUpdated = Calendar.getInstance().getTime();
            final List<ArticleEntity> returnedData = dataList;
            // Waits for the response and populates the entity
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // stops the refresh
                    stopRefreshAnimation();
                    if (articleItemAdapter != null) {
                        // addArticles appends, which is how successive pages build up the grid.
                        articleItemAdapter.addArticles(returnedData);
                        articleItemAdapter.notifyDataSetChanged();
                    } else {
                        Logger.info(">>>> articleItemAdapter data is null");
                    }
                }
            });
        }
    }

    @Override
    public void onRestCallbackError(final String message) {
        // The activity field is used, as on the success path, since getActivity() is null once
        // the fragment is detached.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                stopRefreshAnimation();
            }
        });
    }

    /**
     * returns the layout id
     */
    @Override
    public int getLayoutId() {
        return R.layout.frag_browse;
    }

    // Start Sub Nav Functionality
    private String getCategoryName() {
        // listViewPosition must be a valid index into the categories array; otherwise this throws.
        return sectionFeed.getCategoriesArray()[listViewPosition];
    }

    // End Sub Nav Functionality

    // Loads the indicators, winners and losers lists.
    private void loadIndicators() {
        try {
            // Three tasks are started, one per feed. GetIndicators ignores the URL passed here and
            // reads its own three feeds, while the winners and losers tasks parse the URL they
            // receive.
            URL url = new URL("http://feeds.example/cached.format/financialindicators");
            new GetIndicators().execute(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // winners
        try {
            URL url = new URL("http://feeds.example/cached.format/finance/winners");
            new GetWinners().execute(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // losers
        try {
            URL url = new URL("http://feeds.example/cached.format/finance/losers");
            new GetLosers().execute(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }


        // The animation is stopped right after the tasks are started, not when they finish.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // stops the refresh
                stopRefreshAnimation();
            }
        });
    }

    /**
     * Builds a fresh reader on each call, unlike initSax, so calls share no parser state. Any
     * failure is only printed, and the handler is returned anyway, so callers read whatever items
     * it collected, possibly none.
     */
    public static <T extends ContentHandler> T parseXml(String urlString, T handler) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // The handlers match on localName, which only a namespace-aware parser fills in.
            factory.setNamespaceAware(true);
            XMLReader xr = factory.newSAXParser().getXMLReader();
            disableExternalEntities(xr);
            xr.setContentHandler(handler);

            URL url = new URL(urlString);
            parse(xr, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handler;
    }

    // Parses the feed at url and closes its stream, also when parsing fails.
    private static void parse(XMLReader reader, URL url) throws IOException, SAXException {
        // The stream is opened here and closed in the finally block even if parse throws.
        InputStream in = url.openStream();
        try {
            reader.parse(new InputSource(in));
        } finally {
            in.close();
        }
    }

    // Turns off resolution of external entities in the feeds.
    private static void disableExternalEntities(XMLReader reader) {
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // If the reader rejects a feature, the error is printed and parsing goes on with the
            // reader's defaults.
            e.printStackTrace();
        }
    }


    /**
     * This handler is for parsing all the indicators.
     *
     */
    static class FinFeedHandler<T> extends DefaultHandler{
        /**
         * current is the record being filled, items holds finished records, and text gathers
         * character data for the element being read.
         */
        T current;
        List<T> items = new ArrayList<T>();

        StringBuilder text = null;

        private Class<T> clazz;
        private Map<String, Method> methodMap;

        /**
         * Maps normalized setter names to setters so element and attribute names can be matched
         * without regard to case or punctuation. Example: setLastPrice becomes "lastprice", which
         * matches both <LastPrice> and <last_price>. If two setters normalize alike, the one met
         * last in getMethods order wins.
         */
        public FinFeedHandler(Class<T> clazz) {
            this.clazz = clazz;
            this.methodMap = new HashMap<String, Method>();
            for(Method method: clazz.getMethods()) {
                if (method.getName().startsWith("set")) {
                    // replaceFirst removes the first "set", which for these names is the prefix
                    // checked above.
                    this.methodMap.put(normalizeFieldName(method.getName().replaceFirst("set", "")), method);
                }
            }
        }

        private String normalizeFieldName(String name) {
            // Example: "Last-Price" becomes "lastprice".
            return name.replaceAll("[^a-zA-Z0-9]", "").toLowerCase(Locale.ENGLISH);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // "data" is skipped at both start and end. "record" creates a new object through T's
            // no-arg constructor, and any other element is a field of the current record.
            if (!localName.equalsIgnoreCase("data")) {
                if (localName.equalsIgnoreCase("record")) {
                    try {
                        current = clazz.newInstance();
                    } catch (Exception e) {
                        throw new SAXException(e);
                    }
                }
                else {
                    // The attribute form is applied at the start tag; text content is applied
                    // later, in endElement.
                    handleField(current, localName, attributes);
                }
                // Resetting here means characters collects only the text that follows the most
                // recent start tag.
                text = null;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // characters can be called several times for one element, so the pieces are appended.
            if (text == null) {
                text = new StringBuilder();
            }
            text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (!localName.equalsIgnoreCase("data")) {
                if (localName.equalsIgnoreCase("record")) {
                    // A record joins items only at its end tag, after all its fields are set.
                    items.add(current);
                }
                else {
                    // An element with no character data, such as an empty tag, leaves text null
                    // and sets nothing.
                    handleField(current, localName, text == null ? null : text.toString());
                }
            }
        }

        public void handleField(T item, String el, String text) {
            if (text != null) set(item, el, text);
        }

        public void handleField(T item, String el, Attributes attributes) {
            // An element carrying name and value attributes sets that field. For example, an
            // element with name="Price" value="12.5" calls setPrice("12.5"); elements without
            // attributes are left to the text path.
            if (attributes != null && attributes.getLength() != 0) {
                set(item, attributes.getValue("name"), attributes.getValue("value"));
            }
        }

        private void set(T item, String name, String val) {
            // Names with no matching setter are ignored. The value is passed as a String, so a
            // setter must accept one; any failure from invoke is only printed.
            String s = normalizeFieldName(name);
            if (this.methodMap.containsKey(s)) {
                try {
                    this.methodMap.get(s).invoke(item, val);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Getting Indicators
    private class GetIndicators extends AsyncTask<URL, Void, ArrayList<IndicatorsModel>> {
        ArrayList<IndicatorsModel> indicatorsModel = null;

        @Override
        protected ArrayList<IndicatorsModel> doInBackground(URL... url) {
            // This list is returned even when an exception stops the work partway, so it keeps
            // whatever was gathered.
            ArrayList<IndicatorsModel> indicators = new ArrayList<IndicatorsModel>();
            try {
                // zar / usd / gbp / eur
                List<IndicatorsModel> items = parseXml("http://feeds.example/cached.format/financialforex",
                        new FinFeedHandler<IndicatorsModel>(IndicatorsModel.class)).items;
                // Only the three rand pairs are kept, matched case-insensitively, in feed order;
                // they come first in the result.
                for (IndicatorsModel i : items) {
                    if ((i.getName().equalsIgnoreCase("ZAR/EUR") ||
                            i.getName().equalsIgnoreCase("ZAR/GBP") ||
                            i.getName().equalsIgnoreCase("ZAR/USD"))) {

                        indicators.add(i);
                    }
                }

                // gold / brent
                items = parseXml("http://feeds.example/cached.format/financialindicators",
                        new FinFeedHandler<IndicatorsModel>(IndicatorsModel.class)).items;
                for (IndicatorsModel i : items) {
                    // Commodities follow the exchange rates in the result.
                    if ((i.getName().equalsIgnoreCase("Brent Crude Oil") || i.getName().equalsIgnoreCase("Gold"))) {

                        indicators.add(i);
                    }
                }

                // Jse 20
                items = parseXml("http://feeds.example/cached.format/financialindices",
                        new FinFeedHandler<IndicatorsModel>(IndicatorsModel.class)).items;
                for (IndicatorsModel i : items) {
                    // This match is case-sensitive, unlike the name checks above. A record without
                    // a code makes getJsecode return null and throw, which ends the loop with a
                    // partial list.
                    if (i.getJsecode().equals("J203")) {
                        indicators.add(i);
                    }
                }
                return indicators;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return indicators;
        }

        @Override
        protected void onPostExecute(ArrayList<IndicatorsModel> indicatorsModel) {
            // This runs on the UI thread. An empty list still reaches the adapter, unlike the
            // winners and losers paths; after onDestroy the adapter is null and the list is dropped.
            if (articleItemAdapter != null) {
                articleItemAdapter.addIndicator(indicatorsModel);
            }
        }
    }
    

    private class GetWinners extends AsyncTask<URL, Void, ArrayList<WinnersModel>> {
        ArrayList<WinnersModel> winnersModel;

        @Override
        protected ArrayList<WinnersModel> doInBackground(URL... url) {
            try {

                // initSax replaces the shared reader just before this task installs its handler
                // and parses.
                initSax();
                WinnersHandler winnersHandler = new WinnersHandler();
                xmlReader.setContentHandler(winnersHandler);
                parse(xmlReader, url[0]);
                // The result is read from the static data field on WinnersHandler, not from the
                // handler instance just used.
                winnersModel = WinnersHandler.data;


            } catch (IOException e) {
                Logger.info("Winners IO Exception" + e);
                e.printStackTrace();
            } catch (SAXException e) {
                Logger.info("Winners SAX Exception" + e);
                e.printStackTrace();
            }
            // Stays null when the fetch or parse fails before the assignment, and onPostExecute
            // then skips the adapter.
            return winnersModel;
        }

        @Override
        protected void onPostExecute(ArrayList<WinnersModel> winnersModel) {
            // A null result (after an IO or SAX failure) or an empty list leaves the adapter
            // untouched, as does a result that lands after onDestroy has cleared the adapter.
            if (winnersModel == null || winnersModel.size() <= 0) {
                Logger.info("Winners list is zero.");
            } else if (articleItemAdapter != null) {

                articleItemAdapter.addWinners(winnersModel);
            }
        }

    }

    private class GetLosers extends AsyncTask<URL, Void, ArrayList<LosersModel>> {

        ArrayList<LosersModel> losersModel;

        @Override
        protected ArrayList<LosersModel> doInBackground(URL... url) {
            try {
                initSax();
                LosersHandler losersHandler = new LosersHandler();
                xmlReader.setContentHandler(losersHandler);
                parse(xmlReader, url[0]);
                // As with winners, the list comes from the static data field on LosersHandler.
                losersModel = LosersHandler.data;
            } catch (IOException e) {
                Log.d("", "IO Exception");
                e.printStackTrace();
            } catch (SAXException e) {
                Log.d("", "Sax exception" + e);
                e.printStackTrace();
            }

            return losersModel;
        }

        @Override
        protected void onPostExecute(ArrayList<LosersModel> losersModel) {
            // Null, empty or post-destroy results are dropped, matching the winners path.
            if (losersModel == null || losersModel.size() <= 0) {
                Logger.info("Losers list is zero.");
            } else if (articleItemAdapter != null) {
                articleItemAdapter.addLosers(losersModel);
            }
        }

    }

    /**
     * Replaces all three parser fields. The reader is namespace-aware so handlers see localName,
     * and external entities are off. If a step throws, earlier fields hold new objects while later
     * ones keep their previous values, which are null on the first call.
     */
    public void initSax() {
        try {
            saxParserFactory = SAXParserFactory.newInstance();
            saxParserFactory.setNamespaceAware(true);
            saxParser = saxParserFactory.newSAXParser();
            xmlReader = saxParser.getXMLReader();
            disableExternalEntities(xmlReader);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

}
