/*
 * Shows a multimedia section as a side list of category names beside a paged grid of items fetched
 * for the selected category. Picking a category stores its index, clears the shared collections
 * list and reloads from page 1. The REST callback then appends each returned page to that same
 * list on the UI thread and notifies the grid adapter built over it. Tapping a grid item picks a
 * destination screen from the item's type string and starts it with extras built from the item.
 * The selected category index is saved in the instance state and restored when the fragment is
 * recreated.
 */
package com.lanviro.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanviro.R;
import com.lanviro.app.App24;
import com.lanviro.data.MultimediaEngine;
import com.lanviro.data.RestCallback;
import com.lanviro.data.RestClient;
import com.lanviro.models.ArticleEntity;
import com.lanviro.models.ArticleListContainer;
import com.lanviro.models.FeedEntity;
import com.lanviro.models.MultimediaEntity;
import com.lanviro.models.SectionFeed;
import com.lanviro.ui.Multimedia;
import com.lanviro.ui.MultimediaCollectionAdapter;
import com.lanviro.ui.MultimediaVideo;
import com.lanviro.ui.PageableArticle;
import com.lanviro.ui.SelectableArrayAdapter;
import com.lanviro.ui.Soundslide;
import com.lanviro.utils.Logger;
import com.lanviro.utils.Resources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as its own click listener for the category list and as the REST callback that receives
 * each fetched page of multimedia entities.
 */
public class MultimediaFrag extends SectionFrag implements
        AdapterView.OnItemClickListener,
        RestCallback<List<MultimediaEntity>> {

    /**
     * The grid adapter is built over collections, so new pages appear by appending to that list
     * and notifying the adapter.
     */
    private MultimediaCollectionAdapter multimediaCollectionAdapter;
    private SelectableArrayAdapter selectableArrayAdapter;
    /**
     * Backing list shared with the grid adapter: it is cleared on a category change or refresh,
     * appended to once per page, and set to null in onDestroy.
     */
    private List<MultimediaEntity> collections = new ArrayList<MultimediaEntity>();
    private ListView subNavList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates the layout and sets view, gridView and sectionFeed, so it must run
        // before the lookups below.
        super.onCreateView(inflater, container, savedInstanceState);

        Activity activity = this.getActivity();
        // Both drawables are named by the section feed: resID is the pressed selector for the list
        // rows, and resourceId is passed to the adapter as the active-row style.
        int resID = Resources.getDrawableResouceIdByName(sectionFeed.getPressedBackgroundStyle(), this.getActivity());
        int resourceId = Resources.getDrawableResouceIdByName(sectionFeed.getActiveMenuState(), activity);

        this.subNavList = (ListView) this.view.findViewById(R.id.subnav_list);
        this.subNavList.setSelector(resID);

        // Each row is one name from the feed's multimedia array, so a row index is also the index
        // that getCategoryName reads.
        this.selectableArrayAdapter = new SelectableArrayAdapter(activity, R.layout.subnav_item, sectionFeed.getMultimediaArray(), resourceId);
        this.subNavList.setAdapter(selectableArrayAdapter);
        this.subNavList.setOnItemClickListener(this);

        // Restores the highlighted row. The parent already copied the same saved value into
        // listViewPosition, so the highlight and the loaded category agree.
        if (null != savedInstanceState) {
            this.selectableArrayAdapter.setSelectable(savedInstanceState.getInt("selectedPosition"));
        }

        return this.view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that the parent reads back into listViewPosition on recreation.
        outState.putInt("selectedPosition", selectableArrayAdapter.getSelectedPosition());
        outState.putString("selectedName", getCategoryName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        multimediaCollectionAdapter = null;
        subNavList = null;
        collections = null;
    }

    public void getTransAd() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = this.getActivity();
        if (null != activity) {
            // Built over the same collections instance that onRestCallbackComplete appends to,
            // with the feed's showDate flag passed through.
            multimediaCollectionAdapter = new MultimediaCollectionAdapter(activity, this.collections, this.sectionFeed.isShowDate());
            if (null != gridView)
                gridView.setAdapter(multimediaCollectionAdapter);
            // Grid taps go through the parent's onGridItemClick, which tracks a page view and then
            // calls gridItemClicked.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onGridItemClick((GridView) parent, view, position, id);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // listViewPosition must be set first, because getCategoryName reads it for tracking and
        // for the load that follows.
        this.listViewPosition = position;
        this.selectableArrayAdapter.setSelectable(this.listViewPosition);
        // Example: a section named News with category Videos tracks News/Multimedia/Videos.
        trackPageView(this.sectionFeed.getName() + "/Multimedia/" + getCategoryName());
        this.collections.clear();
        refreshArticles();
    }

    @Override
    public void gridItemClicked(Activity activity, View view, int position) {
        Logger.info("Clicked: " + multimediaCollectionAdapter.getItem(position));
        MultimediaEntity multimediaEntity = (MultimediaEntity) multimediaCollectionAdapter.getItem(position);
        // Nothing happens when view is null.
        if (view != null) {
            Logger.info("View not null");
            Intent intent = null;
            // Image Galleries:
            if (multimediaEntity.getType().equals("20")) {
                intent = new Intent(activity, Multimedia.class);
            }
            // Video:
            if (multimediaEntity.getType().equals("21")) {
                intent = new Intent(activity, MultimediaVideo.class);
            }
            // audio:
            if (multimediaEntity.getType().equals("2")) {
                Logger.info("Article type: 2 ");
                // Only the first extended property is checked, so an audio item without a path key
                // there falls through to the PageableArticle branch.
                if (multimediaEntity.getExtendedProperties().length > 0) {
                    Logger.info("Extended property exists");
                    if (multimediaEntity.getExtendedProperties()[0].getKey().equals("path")) {
                        // Soundslide audio:
                        // Now send to Soundslide
                        Intent intent1 = new Intent(activity, Soundslide.class);
                        // The whole entity is serialized with Gson, so Soundslide receives it as a
                        // single string extra.
                        intent1.putExtra("article", new Gson().toJson(multimediaEntity, MultimediaEntity.class));
                        startActivity(intent1);
                        return;
                    }
                }
            }

            if (null == intent) {
                intent = new Intent(activity, PageableArticle.class);

                // 1. When using alternative, we need to use the index of the section that initiated the start
                int sectionPosition = -1;
                // Finds the app section with this feed's site id and a case-insensitive name
                // match. If several match, the last index wins; if none does, -1 is sent.
                for (int i = 0; i < App24.getInstance().getSections().size(); i++) {
                    SectionFeed s = App24.getInstance().getSections().get(i);
                    if (s.getSiteId() == this.sectionFeed.getSiteId()) {
                        if (s.getName().equalsIgnoreCase(this.sectionFeed.getName())) {
                            sectionPosition = i;
                        }
                    }
                }
                intent.putExtra("sectionIndex", sectionPosition);

                // 2. We have to pass the position of the selections
                intent.putExtra("position", position);

                // 3. We also have to pass the ad ids for the current category
                intent.putExtra("sectionAdId", this.sectionFeed.getAdIdforCategory(getCategoryName()));
                intent.putExtra("sectionTransAdId", this.sectionFeed.getTransAdIdforCategory(getCategoryName()));

                ArrayList<ArticleEntity> data = new ArrayList<ArticleEntity>();
                // Hack to change from multimedia to article object. Will always be single entry ( pos#0)
                ArticleEntity articleEntity = new Gson().fromJson(new Gson().toJson(multimediaEntity), ArticleEntity.class);
                data.add(articleEntity);
                intent.putExtra("articleEntities", new ArticleListContainer(data));

                // This branch starts the activity without the network check applied to the typed
                // screens below.
                startActivity(intent);
                return;
            }

            // Reached only for gallery and video items. These extras describe the article to the
            // opened screen, and sectionClass names the hosting activity class.
            intent.putExtra("articleId", multimediaEntity.getArticleId());
            intent.putExtra("articleTitle", multimediaEntity.getTitle());
            intent.putExtra("articleBlurb", multimediaEntity.getSynopsis());
            intent.putExtra("articlePubDate", multimediaEntity.getPublishedDate());
            intent.putExtra("articleUrl", multimediaEntity.getArticleURL());
            intent.putExtra("sectionClass", activity.getClass().getName());

            if (null != intent) {
                // With no network the screen is not opened; a toast is shown and the progress bar
                // is hidden instead.
                if (App24.isAnyNetworkOn()) {
                    startActivity(intent);
                } else {
                    Toast.makeText(activity, getString(R.string.no_connection_error), Toast.LENGTH_SHORT).show();
                    stopRefreshAnimation();
                }
            }
        }
    }

    /**
     * Rebinds the grid to a fresh adapter built over the collections field; nothing happens when
     * activity is null.
     */
    public void loadGridViewWithData(Activity activity, List<MultimediaEntity> dataList) {
        if (null != activity) {
            multimediaCollectionAdapter = new MultimediaCollectionAdapter(activity, this.collections, this.sectionFeed.isShowDate());
            gridView.setAdapter(multimediaCollectionAdapter);
        }
    }

    @Override
    public void loadArticles() {
        // The parent shows the progress bar and sets LOADING, which stops the scroll listener from
        // requesting another page until the callback sets DONE.
        super.loadArticles();

        // Looks up the feed entry for the selected category name. When none is mapped, no request
        // is sent and the state stays LOADING.
        FeedEntity feedEntity = this.sectionFeed.getMultimediaAsMap().get(getCategoryName());

        if (null != feedEntity) {
            // Requests page currentPage of pageSize items. The result arrives in
            // onRestCallbackComplete or onRestCallbackError on this fragment.
            MultimediaEngine.getCollection(this.currentPage, this.pageSize,
                    feedEntity.getUrl(), feedEntity.getBreadcrumb(), this);
        }
    }

    @Override
    public String getAnalyticsName() {
        String ret;
        // Any failure, such as having no feed for the category, falls back to the parent name, for
        // example News/MultiMedia instead of News/MultiMedia/Videos.
        try {
            FeedEntity feedEntity = this.sectionFeed.getMultimediaAsMap().get(getCategoryName());

            ret = super.getAnalyticsName() + "/" + feedEntity.getName();
        } catch (Exception ex) {
            ret = super.getAnalyticsName();
        }

        return ret;
    }

    @Override
    public void refreshArticles() {
        // Turn on staleness
        this.staleState = 0;
        // The page is reset to 1 and the list emptied before loading, so the refreshed first page
        // replaces the grid instead of extending it.
        currentPage = 1;

        // Clear adapter
        this.collections.clear();
        multimediaCollectionAdapter.notifyDataSetChanged();
        loadArticles();

        // Turn off staleness
        this.staleState = RestClient.defaultMaxStale;
    }

    @Override
    public void onRestCallbackComplete(List<MultimediaEntity> returnedData) {
        // Marks loading as finished, which lets the scroll listener consider requesting the next
        // page.
        this.loadingState = LoadingState.DONE;
        if (returnedData.size() > 0) {
            // lastUpdated is set only when items arrived; onRefreshSelected compares it against
            // ten minutes ago.
            this.lastUpdated = Calendar.getInstance().getTime();
            final List<MultimediaEntity> dataList = returnedData;
            // Results are appended on the UI thread because the adapter's backing list must change
            // only there; the activity field is used, since getActivity() is null once detached.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopRefreshAnimation();

                    // If the adapter is gone, the page is dropped and only logged.
                    if (multimediaCollectionAdapter != null) {
                        collections.addAll(dataList);
                        multimediaCollectionAdapter.notifyDataSetChanged();
                    } else {
                        Logger.info(">>>> multimediaCollectionAdapter is null");
                    }
                }
            });
        }
    }

    @Override
    public void onRestCallbackError(String message) {
        Logger.info(getClass().toString() + "rest callback error");
        // The activity field is used, since getActivity() is null once the fragment detaches.
        final Activity activity = this.activity;

        // Both branches hide the progress bar on the UI thread; only a lost connection also shows
        // the no-connection toast.
        if (!App24.isAnyNetworkOn()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, activity.getString(R.string.no_connection_error), Toast.LENGTH_SHORT).show();
                    stopRefreshAnimation();
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopRefreshAnimation();
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_multimedia;
    }

    /**
     * Maps the selected row to its category name, so listViewPosition must be within the range of
     * the feed's multimedia array.
     */
    private String getCategoryName() {
        return this.sectionFeed.getMultimediaArray()[this.listViewPosition];
    }
}
