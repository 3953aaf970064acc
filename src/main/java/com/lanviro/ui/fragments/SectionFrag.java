/*
 * Base for section screens that show a grid of items loaded one page at a time. onCreateView takes
 * the section feed from the hosting Section activity, inflates the subclass layout and restores
 * the grid and list positions. onStart attaches a scroll listener that starts the first load while
 * the state is UNKNOWN and asks for the next page near the bottom. Subclasses supply loadArticles,
 * refreshArticles and gridItemClicked, and set loadingState back to DONE when a page arrives. On
 * resume, content older than ten minutes is refreshed.
 */
package com.lanviro.ui.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.lanviro.R;
import com.lanviro.activities.TFFragment;
import com.lanviro.app.App24;
import com.lanviro.models.SectionFeed;
import com.lanviro.ui.Section;
import com.lanviro.utils.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class SectionFrag extends TFFragment {

    protected View view;
    protected GridView gridView;
    protected ProgressBar progressBar;
    protected SectionFeed sectionFeed;
    protected Boolean shouldRefresh;
    protected Date lastUpdated;
    protected Map<String, Object> targetParams;
    protected int gridViewPosition = 0;
    protected int listViewPosition = 0;
    /**
     * Drives the scroll listener: UNKNOWN triggers the first load, LOADING blocks further
     * requests, and DONE allows the next page.
     */
    protected LoadingState loadingState = LoadingState.UNKNOWN;
    /**
     * One-based page number; subclasses reset it to 1 when refreshing.
     */
    protected int currentPage = 1;
    protected int pageSize = 20;
    /**
     * Count of extra grid items beyond the article pages, added to the expected total in the
     * paging check.
     */
    protected int weatherCount = 0;
    protected int layoutId;
    /**
     * Captured in onCreateView and used by subclasses for UI-thread work.
     */
    protected Activity activity;
    protected int staleState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.activity = getActivity();
        // The cast requires the host activity to be a Section.
        sectionFeed = ((Section) activity).getSectionFeed();
        this.view = inflater.inflate(getLayoutId(), container, false);
        this.gridView = (GridView) view.findViewById(R.id.gridView1);
        this.progressBar = (ProgressBar) view.findViewById(R.id.grid_progbar);

        if (savedInstanceState != null) {
            // These keys match the ones written in onSaveInstanceState, both here and in
            // subclasses.
            this.gridViewPosition = savedInstanceState.getInt("gridViewPosition", 0);
            this.listViewPosition = savedInstanceState.getInt("selectedPosition", 0);
        }

        this.targetParams = new HashMap<String, Object>();
        targetParams.put("APP_VERSION", App24.appVersion);
        // Mobile is checked first, so with both networks on the value is Mobile data; with
        // neither, the key is absent.
        if (App24.isMobileNetworkOn()) {
            targetParams.put("device_connectivity", "Mobile data");
        } else if (App24.isWifiNetworkOn()) {
            targetParams.put("device_connectivity", "Wifi");
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on each start; the initial load starts from this listener while loadingState is
        // UNKNOWN.
        this.gridView.setOnScrollListener(new ScrollListener());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != this.gridView) {
            outState.putInt("gridViewPosition", this.gridView.getFirstVisiblePosition());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.sectionFeed = null;
        this.gridView = null;
        // Drawables are unbound before view is cleared, because the walk needs the view tree.
        unbindDrawables(this.view);
        this.view = null;
    }

    @Override
    public String getAnalyticsName() {
        String section = "TopStories";
        // Example: a MultimediaFrag in section News yields News/MultiMedia; without a feed it
        // yields unknown/MultiMedia.
        if (this instanceof MultimediaFrag) {
            section = "MultiMedia";
        } else if (this instanceof BrowseFrag) {
            section = "browse";
        }

        return (null == sectionFeed ? "unknown" : sectionFeed.getName()) + "/" + section;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            trackPageView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.onRefreshSelected();
    }

    public abstract int getLayoutId();

    /**
     * Walks the tree depth-first, detaching each background drawable's callback, then empties each
     * group. AdapterView subclasses throw UnsupportedOperationException from removeAllViews, and
     * that exception is ignored.
     */
    protected void unbindDrawables(View view) {
        if (null != view) {
            if (view.getBackground() != null) {
                Drawable d = view.getBackground();
                d.setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }

                try {
                    ((ViewGroup) view).removeAllViews();
                } catch (UnsupportedOperationException uoex) { /* ignore */ }
            }
        }
    }

    protected void onGridItemClick(GridView parent, View view, int position, long id) {
        // Any throwable from tracking or from the subclass handler is logged, not rethrown, so a
        // failing item does not end the click with an exception.
        try {
            trackPageView(getAnalyticsName());
            gridItemClicked(this.getActivity(), view, position);

        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    public void onRefreshSelected() {
        // No refresh happens until a first page has set lastUpdated. Example: an update 11 minutes
        // ago falls before the cutoff of ten minutes ago, so it refreshes; an update 5 minutes ago
        // does not.
        if (null != lastUpdated) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MINUTE, -10);
            Date newDate = cal.getTime();
            shouldRefresh = lastUpdated.before(newDate);
            if (shouldRefresh) {
                refreshArticles();
            }
        }
    }

    protected void stopRefreshAnimation() {
        this.progressBar.setVisibility(View.GONE);
    }

    protected void gridItemClicked(Activity activity, View view, int position) {
        Logger.info("Grid item clicked: " + position);
    }

    public void loadArticles() {
        this.progressBar.setVisibility(View.VISIBLE);
        loadingState = LoadingState.LOADING;
    }

    public void loadMoreArticles() {
        // The page is advanced before loading, so the subclass request uses the new page number.
        this.currentPage++;
        loadArticles();
    }

    protected void refreshArticles() {
    }

    public void onReload() {
        refreshArticles();
    }

    public enum LoadingState {
        UNKNOWN, LOADING, LOADING_MORE, DONE
    }

    private class ScrollListener implements AbsListView.OnScrollListener {
        private int visibleThreshold = 5;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (loadingState == LoadingState.UNKNOWN) {
                loadArticles();

            } else if (loadingState == LoadingState.DONE && totalItemCount != 0) {
                // Fires when fewer than five items lie below the visible ones. Example: a total of
                // 40, first visible 28 and 8 visible leaves 4.
                if (totalItemCount - (firstVisibleItem + visibleItemCount) < visibleThreshold) {
                    // Only a full set of pages triggers another load. Example: with pageSize 20,
                    // page 2 and no extra items, 40 items means the last page was full, while 35
                    // means the feed has ended.
                    int expectedTotal = (pageSize * currentPage) + weatherCount;
                    if (totalItemCount == expectedTotal) {
                        loadMoreArticles();
                    }
                }
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }
}
