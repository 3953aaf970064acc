/*
 * Shows search results for a query in a grid and opens a tapped result in an article pager.
 * onCreate builds the action bar, grid and adapter, then hands the launching intent to
 * onNewIntent, so the first query and any later ones go through the same path: read the query and
 * optional logo, then call search. search empties the grid, shows the spinner and posts the query
 * to SearchEngine. Its callbacks switch to the UI thread before touching views. The action-bar
 * SearchView, built in onCreateOptionsMenu, feeds new queries straight back into search.
 */
package com.lanviro.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.flurry.android.FlurryAgent;
import com.lanviro.R;
import com.lanviro.activities.TFActivity;
import com.lanviro.app.App24;
import com.lanviro.data.RestCallback;
import com.lanviro.data.SearchEngine;
import com.lanviro.models.ArticleEntity;
import com.lanviro.models.ArticleListContainer;
import com.lanviro.utils.Resources;

import java.util.List;

public class Search extends TFActivity  implements AdapterView.OnItemClickListener{

	/**
	 * Holds the current results: emptied at the start of each search, refilled by the completion
	 * callback, and passed whole to the article pager on a tap.
	 */
	private ArticleItemAdapter articleItemAdapter;
	protected GridView gridView;
	protected ProgressBar progressBar;
	
	/**
	 * Stays null until onCreateOptionsMenu runs, which is why the error callback checks it before
	 * use.
	 */
	SearchView searchView;

	@Override
	public void onStop() {
	    super.onStop();
	    // Clears the exit flag that Section.onBackPressed sets, so it does not outlive this
	    // screen.
	    App24.exitNow = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.search);
	    
	    ActionBar actionBar = getSupportActionBar();
	    actionBar.setDisplayShowTitleEnabled(true);
	    actionBar.setTitle("Search results");
	    actionBar.setDisplayShowHomeEnabled(true);
	    actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
	    	    
	    progressBar = (ProgressBar)this.findViewById(R.id.grid_progbar);
	    gridView = (GridView) findViewById(R.id.gridView1);
	    articleItemAdapter = new ArticleItemAdapter(this, true);
	    articleItemAdapter.setType(0);
	    gridView.setOnItemClickListener(this);
	    gridView.setAdapter(articleItemAdapter);
        // Routes the launching intent through the same handler later intents use, so the first
        // search runs here.
        onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the newest intent so later getIntent calls, such as the SearchView prefill in
		// onCreateOptionsMenu, see the current query rather than the first one.
		setIntent(intent);
		final String query = intent.getStringExtra(SearchManager.QUERY);
		// Without a "siteLogo" extra the default square logo is used instead.
		int logo = R.drawable.logo_square_news24;
		if (intent.hasExtra("siteLogo"))
			logo = Resources.getDrawableResouceIdByName(intent.getStringExtra("siteLogo"), this);
		getSupportActionBar().setIcon(logo);	
		log("new intent (query:%s logo: %s)", query, intent.getStringExtra("siteLogo"));
	    search(query);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    log("Grid item clicked %s", position);
		
		FlurryAgent.onPageView();	

        Intent intent = new Intent(this, PageableArticle.class);
        intent.putExtra("sectionIndex", 0);
        // Sends every result plus the tapped index, so the next screen can open at that item
        // within the full list.
        intent.putExtra("articleEntities", new ArticleListContainer(articleItemAdapter.getArticleEntityList()));
        intent.putExtra("position", position);
        intent.putExtra("sectionAdId", "");	
        intent.putExtra("sectionTransAdId", "");
	    startActivity(intent);
	}
	
	private void search(final String query) {
	    log("searching for: %s", query);

	    // FlurryAgent	    
	    FlurryAgent.logEvent("Search");
	    
	    // Shows the query in quotes as the title; a missing query extra is null and shows as
	    // "null" in quotes.
	    getSupportActionBar().setTitle("\"" + query + "\"");
	    progressBar.setVisibility(View.VISIBLE);
	    // Empties the grid before the request so old results are not shown while the new ones
	    // load.
	    articleItemAdapter.clear();
	    articleItemAdapter.notifyDataSetChanged();
	    // Both callbacks move to the UI thread with runOnUiThread before touching views, because
	    // the thread they run on is not assumed to be the UI thread.
	    SearchEngine.postSearchforResult(query, "20", "1", new RestCallback<List<ArticleEntity>>() {
	        
	        @Override
	        public void onRestCallbackError(final String error) {
	            runOnUiThread(new Runnable() {
	                
                    @Override
                    public void run() {
    	                log("SEARCH FAILED: %s", error);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(Search.this, "No records to display for " + query + ", please try again.", Toast.LENGTH_LONG).show();
                        // Expands and focuses the search field after a failure so the user can
                        // edit the query and retry, but only once the menu has created it.
                        if (searchView != null) {
                            searchView.setIconified(false);
                            searchView.setFocusable(true);
                        }

                    }
                });
	        }

	        @Override
	        public void onRestCallbackComplete(final List<ArticleEntity> articleList) {
    	        // The size is read before switching threads, so this callback expects a non-null
    	        // list.
    	        log("SEARCH Complete Results: %s", articleList.size());
	            runOnUiThread(new Runnable() {
	                
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        // Replaces the adapter's list outright; the notify call then redraws the
                        // grid.
                        articleItemAdapter.setArticleEntityList(articleList);
                        articleItemAdapter.notifyDataSetChanged();
                    }
                });
	        }
	    });
    }
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getSupportMenuInflater().inflate(R.menu.search_menu, menu);

	    SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView)menu.findItem(R.id.menu_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Prefills the field with the current intent's query; false means it is shown without
        // being submitted again.
        searchView.setQuery(getIntent().getStringExtra(SearchManager.QUERY), false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Runs the new query in this same activity; returning true tells the SearchView
                // the submit is handled, so it does not launch a search intent of its own.
                search(query);
                return true;
            }
            
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        
	    return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The up arrow just closes this screen, returning to whatever started it.
	    if (item.getItemId()==android.R.id.home) {
	        finish();
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	
}
