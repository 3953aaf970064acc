/*
 * Shows one related article in a WebView. onCreate prepares the title view and the WebView and
 * sets an optional action bar logo from the intent. onStart then asks RelatedArticleEngine for the
 * article named by the relatedArticleId extra, with this activity as the callback. A non-empty
 * result is kept in articleEntities. buildDisplay then, on the UI thread, rebuilds the menu, sets
 * the title and renders getHtmlString, which fills marker comments in the app's article template
 * with the first article's fields. Share and comments read the same first article.
 */
package com.lanviro.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanviro.R;
import com.lanviro.activities.TFActivity;
import com.lanviro.app.App24;
import com.lanviro.data.RelatedArticleEngine;
import com.lanviro.data.RestCallback;
import com.lanviro.models.ArticleEntity;
import com.lanviro.utils.Logger;
import com.lanviro.utils.Resources;
import com.lanviro.utils.SocialTools;

import java.util.List;

public class RelatedArticle extends TFActivity implements RestCallback<List<ArticleEntity>> {
	Bundle extras;

	/**
	 * Null until a non-empty result arrives; only its first entry is displayed, shared or passed
	 * to comments.
	 */
	private List<ArticleEntity> articleEntities;
	WebView relatedBody;
	TextView relatedTitle;
	ViewPager viewPager;

	protected String sectionName;

	@Override
	public void onStart() {
		super.onStart();
		extras = getIntent().getExtras();

		String restURL = "http://mobile-api.example/news/articles/";
		if (extras != null) {
			// The id extra is required and may be of any type, since toString is used on it; a
			// missing one throws here.
			RelatedArticleEngine.getRelatedArticlewithId(1, 1, extras.get("relatedArticleId").toString(),
					restURL, this);
			Logger.info("Start called (RELART)");
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relatedarticle);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);

		relatedTitle = (TextView) findViewById(R.id.relarticle_title);
		relatedBody = (WebView) findViewById(R.id.article_body);
		// Shown until buildDisplay sets the article title; it stays if the request fails or
		// returns nothing.
		relatedTitle.setText("Loading...");
		final WebSettings webSettings = relatedBody.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		relatedBody.setFocusableInTouchMode(false);
		relatedBody.setFocusable(false);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			Logger.info("Related sitename: " + extras.get("relatedSiteName"));
			String logoname = extras.getString("logo");
			if (logoname != null) {
				getSupportActionBar().setLogo(Resources.getDrawableResouceIdByName(logoname, this));
			}
		}
	}

	/**
	 * Fills the template with String.replace on marker comments, which changes every occurrence
	 * and leaves the text as it is where a marker is absent. Body and date must be non-null, as
	 * replace throws on a null replacement.
	 */
	public String getHtmlString(List<ArticleEntity> articleEntities) {
		// Load the article template
		String htmlString = App24
				.getArticleTemplate();

		// Replace all template tags by the content
		htmlString = htmlString.replace("<!-- STORY_BODY -->",
				articleEntities.get(0).getBody());
		htmlString = htmlString.replace("<!-- PUBLICATION_DATE -->",
				articleEntities.get(0).getPublishedDate());

		// Check if Big IMage exists and insert it
		if (articleEntities.get(0).getImages().length > 0
				&& App24.shouldShowImages()) {
			// The big image block is used only when the article has an image and the app shows
			// images; otherwise it is hidden and the plain image area is displayed.
			htmlString = htmlString.replace("<!-- BASEBIG_IMAGE -->",
					articleEntities.get(0).getImages()[0].getUrl());
			//present img caption only if it is present. the divs below contain logic to show both caption and placeholder divs

			if (!articleEntities.get(0).getImages()[0].getCaption().toString().equals("")) {
				// The caption must be non-null, since toString is called on it; an empty caption
				// hides its block with display:none.
				htmlString = htmlString.replace("<!-- BIG_IMAGE_CAPTION -->",
						articleEntities.get(0).getImages()[0].getCaption());
				htmlString = htmlString.replace(
						"<!-- BIG_IMG_CAPTION_DISPLAY -->", "display:show");
			} else
				htmlString = htmlString.replace(
						"<!-- BIG_IMG_CAPTION_DISPLAY -->", "display:none");

			//hacky workaround to allow img_big to be scaled on phones for both portrait and landscape
			if ((App24.isLandscape()
					|| App24.getDeviceLayout() == Configuration.SCREENLAYOUT_SIZE_XLARGE)
					&& App24.getDeviceLayout() != Configuration.SCREENLAYOUT_SIZE_SMALL) {
				// Landscape or an extra-large screen picks figureland unless the layout is small;
				// e.g. a small phone in landscape gets figureport, as does a normal phone in
				// portrait.
				htmlString = htmlString.replace("<!-- STYLE_ORIENTATION -->",
						"figureland");
			} else
				htmlString = htmlString.replace("<!-- STYLE_ORIENTATION -->",
						"figureport");

			// The two display markers get opposite values in the two branches, so only one image
			// area shows.
			htmlString = htmlString.replace("<!-- BIGIMG_DISPLAY -->", "");
			htmlString = htmlString.replace("<!-- IMG_DISPLAY -->", "none");
		} else {
			htmlString = htmlString.replace("<!-- BIGIMG_DISPLAY -->",
					"display:none");
			htmlString = htmlString.replace("<!-- IMG_DISPLAY -->", "block");
		}

		// Show Author only if any exists, else hide it on the web display area
		if (articleEntities.get(0).getAuthor() != null
				&& articleEntities.get(0).getAuthor().length() > 0) {
			// A null or empty author hides its block, and the source below follows the same rule.
			htmlString = htmlString
					.replace("<!-- AUTHOR_DISPLAY -->", "block");
			htmlString = htmlString.replace("<!-- AUTHOR -->",
					articleEntities.get(0).getAuthor());
		} else {
			htmlString = htmlString.replace("<!-- AUTHOR_DISPLAY -->", "none");
		}

		// Show source only if exists, else hide it on the web display area

		if (articleEntities.get(0).getSource() != null
				&& articleEntities.get(0).getSource().length() > 0) {
			htmlString = htmlString.replace("<!-- SOURCE_DISPLAY -->", "block");
			htmlString = htmlString.replace("<!-- SOURCE -->",
					articleEntities.get(0).getSource());
		} else {
			htmlString = htmlString
					.replace("<!-- SOURCE_DISPLAY -->", "none");
		}

		// Add Config Featured Ad here
		if (App24.getPref("sFeaturedAdText") != null
				&& App24.getPref("sFeaturedAdText").length() > 0) {
			Logger.info(
					"Featured ad text: " + App24.getPref("sFeaturedAdText"));
			// Filled only when the featured text preference is non-empty, and then the URL
			// preference must be non-null; otherwise the markers stay as HTML comments and nothing
			// shows.
			htmlString = htmlString.replace("<!-- FEATURED_AD_TEXT -->",
					App24.getPref("sFeaturedAdText"));
			htmlString = htmlString.replace("<!-- FEATURED_AD_URL -->",
					App24.getPref("sFeaturedAdUrl"));
		}

		return htmlString;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu stays empty until the article arrives; buildDisplay calls
		// supportInvalidateOptionsMenu so this runs again with articleEntities set.
		if (articleEntities != null) {
			getSupportMenuInflater().inflate(R.menu.article_menu_commentsremoved,
					menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = false;
		ArticleEntity articleEntity;
		Intent intent;
		// Any throwable, such as the null or index errors raised when no article has loaded, is
		// logged and the item is reported as unhandled.
		try {
			if (android.R.id.home == item.getItemId()) {
				finish();
				success = true;
			} else {
				articleEntity = articleEntities.get(0);

				if (R.id.menu_share == item.getItemId()) {
					SocialTools.shareItem(this,
							articleEntities
							.get(0).getTitle(), articleEntities
							.get(0).getArticleURL());
				} else if (R.id.menu_comments == item.getItemId()) {
					if (articleEntity.getCommentStatus().equals("3") == false) {
						intent = new Intent(this, CommentsAll.class);
						intent.putExtra("articleEntity", articleEntity);
						intent.putExtra("sectionName", sectionName);

						startActivity(intent);
					} else {
						int duration = Toast.LENGTH_SHORT;
						Toast toast = Toast.makeText(getApplicationContext(),
								"Comments have been disabled on this article",
								duration);
						toast.show();
					}
				}
				// Share and comments also pass to the superclass, whose result is returned.
				success = super.onOptionsItemSelected(item);
			}
		} catch (Throwable b) {
			Logger.error(b);
			success = false;
		}
		return success;
	}

	@Override
	public void onRestCallbackComplete(List<ArticleEntity> dataModel) {
		// An empty list leaves the loading text and the empty menu in place.
		if (dataModel.size() > 0) {
			articleEntities = dataModel;
			buildDisplay();
		}
	}

	public void buildDisplay() {
		runOnUiThread(new Runnable() {
			public void run() {
				supportInvalidateOptionsMenu();
				Logger.info(">>> Related title:" + articleEntities.get(0).getTitle());
				relatedTitle.setText(articleEntities.get(0).getTitle());
				// Relative references in the template resolve against the app's assets folder
				// through this base URL.
				relatedBody
				.loadDataWithBaseURL(
						"file:///android_asset/",
						getHtmlString(articleEntities),
						"text/html", "UTF-8",
						null);
			}
		});
	}

	@Override
	public void onRestCallbackError(String message) {
		// Errors are only logged; the title keeps its loading text.
		Logger.info("Related page, callback returned zero records");
	}
}
