/*
 * Plays a multimedia item in a WebView. The item arrives as JSON in the launching intent's
 * "article" extra and is parsed with Gson. Its "path" property is put into an HTML template read
 * from raw resources, and the WebView renders the result. The action bar overlays the content,
 * shows the item's title, and has a share entry that passes the title and article URL to the
 * social share helper. The activity's pause and resume are forwarded through reflection to the
 * WebView's methods of the same names.
 */
package com.lanviro.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.google.gson.Gson;
import com.lanviro.R;
import com.lanviro.activities.TFActivity;
import com.lanviro.app.App24;
import com.lanviro.models.MultimediaEntity;
import com.lanviro.utils.IO;
import com.lanviro.utils.Logger;
import com.lanviro.utils.SocialTools;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Soundslide  extends TFActivity {

	private MultimediaEntity article;
	WebView browser;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content is set. The overlay lets the
		// WebView draw beneath the action bar, whose background is set to the trans drawable
		// below.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multimedia_soundslide);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.trans));
		
		Bundle extras = getIntent().getExtras();
		// Anything thrown from here on, such as a null extras bundle or malformed JSON, ends in a
		// toast and closes the activity instead of crashing it.
		try{

			
			Gson g = new Gson();
			
			article = g.fromJson(extras.getString("article"), MultimediaEntity.class);
			getSupportActionBar().setTitle(article.getTitle());
	
			browser = (WebView) findViewById(R.id.soundslide_body);
			WebSettings webSettings = browser.getSettings(); 
			webSettings.setJavaScriptEnabled(true); 
			webSettings.setPluginState(PluginState.ON);
			webSettings.setAllowFileAccess(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(false);
			
			browser.setFocusableInTouchMode(false);
			browser.setFocusable(false);

			// A color value of zero is fully transparent, so whatever lies behind the WebView
			// shows through its page.
			browser.setBackgroundColor(0);
			// The asset base URL lets relative references in the template resolve against the
			// app's assets folder. The page content comes from the filled template, not from a
			// network load.
			browser.loadDataWithBaseURL("file:///android_asset/", this.getSoundSlideTemplate(article, null) , "text/html", "UTF-8", null);				

		}catch(Throwable e){
			Toast.makeText(this, "failed to load article", Toast.LENGTH_SHORT).show();
			this.finish();
		}	
	}
	
	/**
	 * Reads the whole template resource into a string on each call. It hides the page-number
	 * element by emptying its text and putting hidden into its class placeholder, then substitutes
	 * the item's path property for the body placeholder.
	 */
	public static String getSoundSlideTemplate(MultimediaEntity article, String pageNumber){
		InputStream in = App24.getAppContext().getResources().openRawResource(R.raw.soundslide_html_template);
		String temp = IO.convertStreamToString(in);
		temp = temp.replace("<!-- PAGE_NUMBER -->", "");
		temp = temp.replace("<!-- PAGE_NUMBER_CLASS -->", "hidden");
	
		temp = temp.replace("<!-- SOUNDSLIDE_BODY -->", article.getExtendedProperty("path"));

		return temp;
	}
	
	/**
	 * Calls a WebView method by name through reflection, so methods such as
	 * 'onPause()' and 'onResume()' can be reached where they aren't public API.
	 * @param name
	 */
	private void callHiddenWebViewMethod(String name){
	    if(browser != null){
	    	try{
	    		// getMethod finds only public methods that take no arguments. A name with no such
	    		// method is logged rather than thrown, so the lifecycle calls never fail because
	    		// of it.
	    		Method method = WebView.class.getMethod(name);
	    		method.invoke(browser);
	    	}catch(NoSuchMethodException e){
	    		Logger.info("No such method: " + name + e);
	    	}catch(IllegalAccessException e){
	    		Logger.info("Illegal Access: " + name + e);
	    	}catch(InvocationTargetException e){
	    		Logger.info("Invocation Target Exception: " + name + e);
	    	}	
	    }
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    callHiddenWebViewMethod("onPause");
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    callHiddenWebViewMethod("onResume");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.gallery_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean consumed = false;
		if(item.getItemId() == android.R.id.home){
			this.finish();
			consumed = true;
		}else {
			// Sharing still passes the event to the superclass, and the superclass's result
			// becomes the return value.
			if (R.id.menu_share == item.getItemId()) {
				SocialTools.shareItem(this, article.getTitle(), article.getArticleURL());
			}
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

}
