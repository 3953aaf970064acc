/*
 * Opens a web page in a WebView with JavaScript on and file access off. The address comes from the
 * intent's URL extra, and an optional action bar logo is named by the "logo" extra. The same
 * intent supplies the title and article URL used for sharing, plus a comment count that decides
 * which menu is inflated. Choosing comments starts CommentsAll with every extra of this intent
 * copied over.
 */
package com.lanviro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lanviro.R;
import com.lanviro.activities.TFActivity;
import com.lanviro.utils.Logger;
import com.lanviro.utils.Resources;
import com.lanviro.utils.SocialTools;

/**
 * implements webviews for the Timeline url.
 * 
 *
 */
public class Timeline extends TFActivity {

	/** Means of storing info in the intent for retrieving later. */
	public static final String URL = "url";
	/**
	 * Intent extra keys: ARTICLEURL and TITLE feed the share action, and COMMENTCOUNT picks which
	 * menu is shown.
	 */
	public static final String ARTICLEURL = "articleUrl";
	public static final String TITLE = "articleTitle";
	public static final String COMMENTSTATUS = "commentStatus";
	public static final String COMMENTCOUNT = "commentCount";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
 		setContentView(R.layout.webview);
 		
 		getSupportActionBar().setDisplayShowTitleEnabled(true);
 		getSupportActionBar().setDisplayShowHomeEnabled(true);
 		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
 		getSupportActionBar().setDisplayUseLogoEnabled(true);
 		
 		getSupportActionBar().setTitle("Timeline");
     
 		Bundle extras = getIntent().getExtras();
 		if (extras != null) {
 			// look for a logo and update the activity logo id if we find one
 			String logo = extras.getString("logo");
 			if (logo != null) {
 				// The logo name is resolved to a drawable id at run time through the Resources
 				// helper.
 				getSupportActionBar().setLogo(Resources.getDrawableResouceIdByName(logo, this));
 			}
 		}
    
 		WebView web = (WebView) findViewById(R.id.webview);
 		WebSettings webSettings = web.getSettings(); 
 		webSettings.setJavaScriptEnabled(true); 
 		webSettings.setAllowFileAccess(false);
 		web.setFocusableInTouchMode(false);
 		web.setFocusable(false);

 		web.loadUrl(getIntent().getStringExtra(URL));
	}
	
	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// A missing count defaults to zero, which inflates the menu resource without the comments
		// item.
		int comments = getIntent().getIntExtra(COMMENTCOUNT, 0);
		
		Logger.info("Comment count: "+getIntent().getIntExtra(COMMENTCOUNT, 0)+" __ "+comments);
		if(comments > 0){
			MenuInflater menuInflater = getSupportMenuInflater();
			menuInflater.inflate(R.menu.article_menu, menu);
		}else
		{
			MenuInflater menuInflater = getSupportMenuInflater();
			menuInflater.inflate(R.menu.article_menu_withoutcomments, menu);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home and share count as handled without asking the superclass.
		boolean consumed = true;
		int id = item.getItemId();
		if(android.R.id.home == id){
			finish();
		}else if (R.id.menu_share == id) {
			SocialTools.shareItem(this, getIntent().getStringExtra(TITLE), getIntent().getStringExtra(ARTICLEURL));
		}
		else {
			// The comments item opens the comment list and also goes to the superclass, whose
			// answer is returned.
			if(id == R.id.menu_comments){
				Intent intent = new Intent(this, CommentsAll.class);
				intent.putExtras(getIntent());
				startActivity(intent);
			}
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}
}
