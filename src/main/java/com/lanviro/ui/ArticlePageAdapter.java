/*
 * Supplies one WebView page per article to a ViewPager and also listens for its page changes.
 * instantiateItem inflates a page, sets up the WebView with JavaScript and a bridge object, then
 * picks one of three HTML builders. It uses the timeline launcher when the body embeds a matching
 * timeline URL, the raw-resource template when the article has a "path" extended property, and the
 * general article template otherwise. Each builder fills placeholders written as HTML comments.
 * After a page loads, its client fetches related articles and injects them through a page
 * function, and link taps and bridge calls start other activities through the owning
 * PageableArticle.
 */
package com.lanviro.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanviro.R;
import com.lanviro.app.App24;
import com.lanviro.data.RelatedArticleEngine;
import com.lanviro.data.RestCallback;
import com.lanviro.models.ArticleEntity;
import com.lanviro.models.RelatedArticleEntity;
import com.lanviro.utils.IO;
import com.lanviro.utils.Logger;

import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The lint suppression covers the setJavaScriptEnabled call below, which the injected related-link
 * onclick handlers need in order to reach the bridge.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ArticlePageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	// matches src='http://embed.verite.co/timeline/...' in an article's body
	static Pattern pattern = Pattern
			.compile("src=[\"'](http.*?embed\\.verite\\.co/timeline/?.*?)['\"]");
	/**
	 * Pager positions index directly into this list, so its size and order must match what the
	 * pager was last told about.
	 */
	List<ArticleEntity> articleEntities;
	public PageableArticle pageableArticle;

	/**
	 * Shared by all pages: each instantiateItem call overwrites it, and the HTML builders read it
	 * during that same call. For example, position 2 of 5 articles gives "3 of 5".
	 */
	private String pageNumber;

	public ArticlePageAdapter(PageableArticle pageableArticle,
			List<ArticleEntity> articleEntities) {

		this.articleEntities = articleEntities;
		this.pageableArticle = pageableArticle;
	}

	@Override
	public int getCount() {

		return articleEntities.size();
	}

	@Override
	public int getItemPosition(Object object) {

		// Reporting POSITION_NONE makes the pager destroy and re-create every page on
		// notifyDataSetChanged instead of keeping stale views.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {

		Logger.info("Page:" + position);
		ArticleEntity articleEntity = articleEntities.get(position);
		Context context = collection.getContext();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; addView below attaches it to the pager.
		View view = inflater.inflate(R.layout.article_webview, null);

		((ViewPager) collection).addView(view, 0);
		pageNumber = String.format("%s of %s", (position + 1), getCount());

		// set up webview
		WebView browser = (WebView) view.findViewById(R.id.article_body);
		WebSettings webSettings = browser.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		// "AndroidFunction" is the name the injected related-link onclick handlers call through.
		browser.addJavascriptInterface(new MyJavaScriptInterface(context),
				"AndroidFunction");

		browser.setWebViewClient(new ArticleWebViewClient(articleEntity));
		browser.setFocusableInTouchMode(false);
		browser.setFocusable(false);
		browser.getSettings().setLoadWithOverviewMode(false);
		browser.getSettings().setUseWideViewPort(true);
		// END SET-UP

		Matcher timeLineMatcher = pattern.matcher(articleEntity.getBody());

		if (timeLineMatcher.find()) {
			// strip the width and height query params
			String url = timeLineMatcher.group(1)
					.replaceAll("[&]?width=\\d+", "")
					.replaceAll("[&]?height=\\d+", "");
			// The URL has had its width and height parameters removed, e.g.
			// "...?a=1&width=600&height=400" becomes "...?a=1". The asset base URL lets relative
			// references in the templates resolve to bundled assets.
			browser.loadDataWithBaseURL("file:///android_asset/",
					getTimelineLauncherHtml(articleEntity, url, articleEntity.getArticleURL()),
					"text/html", "UTF-8", null);
		} else if (articleEntity.hasExtendedProperty("path")) {
			// Soundslides article
			browser.getSettings().setLoadWithOverviewMode(true);
			// This branch turns overview mode on; the other two branches keep the false set
			// earlier.
			browser.getSettings().setUseWideViewPort(true);
			browser.loadDataWithBaseURL("file:///android_asset/",
					getSoundSlideTemplate(articleEntity, pageNumber),
					"text/html", "UTF-8", null);
		} else {
			browser.loadDataWithBaseURL("file:///android_asset/",
					getHtmlString(articleEntity), "text/html", "UTF-8", null);
		}
		return view;
	}

	/**
	 * Rereads the raw template on every call. Each marker is replaced wherever it occurs, and a
	 * null pageNumber puts "hidden" into the page-number class slot.
	 */
	public static String getSoundSlideTemplate(ArticleEntity article,
			String pageNumber) {

		InputStream in = App24.getAppContext().getResources()
				.openRawResource(R.raw.soundslide_html_template);
		String template = IO.convertStreamToString(in);
		template = template.replace("<!-- PAGE_NUMBER -->", "" + pageNumber);
		template = template.replace("<!-- PAGE_NUMBER_CLASS -->",
				pageNumber == null ? "hidden" : "");
		return template.replace("<!-- SOUNDSLIDE_BODY -->",
				article.getExtendedProperty("path"));
	}

	private static String escapeJs(String value) {

		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == ' ') {
				out.append(c);
			} else {
				out.append(String.format("\\u%04x", (int) c));
			}
		}
		return out.toString();
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {

		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// instantiateItem returns the inflated view itself as the key, so identity comparison is
		// enough.
		return view == ((View) object);
	}

	@Override
	public Parcelable saveState() {

		// Returning null saves no adapter state across recreation.
		return null;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		Logger.info("##### Adapter viewpager position: " + position);
		// Rebuilds the activity's options menu after each page change.
		pageableArticle.supportInvalidateOptionsMenu();

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	// WebClient to grab links where they should be exposed

	private class ArticleWebViewClient extends WebViewClient {

		public ArticleEntity entity;

		public ArticleWebViewClient(ArticleEntity articleEntity) {

			this.entity = articleEntity;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			Log.w("ArticleWebView", "ERROR: description: " + description);
			Log.w("ArticleWebView", "ERROR: url: " + failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * Runs after every finished load, so a reload repeats the request for this article's id.
		 */
		@Override
		public void onPageFinished(final WebView webView, final String url) {
			// The related articles mojo
			RelatedArticleEngine.getRelatedArticles(0, 10, 1,
					entity.getArticleId(),
					new RestCallback<List<RelatedArticleEntity>>() {

						@Override
						public void onRestCallbackError(String message) {
							Logger.info("No related articles for "
									+ entity.getArticleId());
						}

						@Override
						public void onRestCallbackComplete(
								List<RelatedArticleEntity> dataModel) {
							// An empty result injects nothing.
							if (dataModel.size() > 0) {

								final StringBuilder stringBuilder = new StringBuilder();

								for (RelatedArticleEntity single : dataModel) {

									stringBuilder
											.append("<li onclick=\\\"AndroidFunction.openRelatedLink(");
									stringBuilder.append("\\'"
											+ escapeJs(escapeJs(String.valueOf(single.getSiteName()))) + "\\',");
									stringBuilder.append("\\'"
											+ escapeJs(escapeJs(String.valueOf(single.getArticleId()))) + "\\',");
									stringBuilder.append("\\'"
											+ escapeJs(escapeJs(String.valueOf(single.getTitle()))) + "\\'");
									stringBuilder.append(");\\\">");
									stringBuilder.append(escapeJs(TextUtils.htmlEncode(String.valueOf(single.getTitle()))));
									stringBuilder.append("</li>");
								}
								// The callback may arrive off the UI thread, and WebView methods
								// must run on the UI thread.
								pageableArticle.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										webView.loadUrl("javascript:addRelatedLinks('"
												+ stringBuilder.toString()
												+ "')");
									}
								});

							}
						}
					});
			return;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Always returns true, so no navigation happens inside this WebView. Each URL goes to
			// an ACTION_VIEW intent instead, and failures such as having no matching activity are
			// only logged.
			Logger.info("URL Loading (parse): " + url);
			Intent internet = new Intent();
			internet.setAction(Intent.ACTION_VIEW);
			internet.addCategory(Intent.CATEGORY_BROWSABLE);
			try {
				Uri tempUrl = Uri.parse(url);
				if (tempUrl != null) {
					internet.setData(tempUrl);
					pageableArticle.startActivity(internet);
				}

			} catch (Exception error) {
				Logger.info("Article parse error" + error);

			}
			return true;
		}
	}

		/*
		 * Javascript interface - launching related articles and timelines
		 */
		private class MyJavaScriptInterface {

			Context context;

			public MyJavaScriptInterface(Context c) {

				context = c;
			}

			/**
			 * Called from the injected related-link items with the site name, article id and title
			 * built in onPageFinished.
			 */
			@JavascriptInterface
			public void openRelatedLink(String siteName, String articleId,
					String title) {

				Log.d("OPENREALTED LINK", "site: " + siteName + "   article: "
						+ articleId);
				Intent intent = new Intent(context, RelatedArticle.class);
				intent.putExtra("relatedTitle", title);
				intent.putExtra("relatedArticleId", articleId);
				intent.putExtra("relatedSiteName", siteName);
				intent.putExtra("logo", pageableArticle.sectionFeed.getLogo());
				pageableArticle.startActivity(intent);
			}

			/**
			 * Exposed to page script. The article it forwards is the one at the pager's current
			 * position.
			 */
			@JavascriptInterface
			public void launchTimeline(String url, String articleUrl,
					String articleTitle, int commentCount) {

				Intent intent = new Intent(context, Timeline.class);
				intent.putExtra("url", url);
				intent.putExtra("articleUrl", articleUrl);
				intent.putExtra("articleTitle", articleTitle);
				intent.putExtra("commentCount", commentCount);
				intent.putExtra("logo", pageableArticle.sectionFeed.getLogo());
				intent.putExtra("articleEntity", articleEntities.get(pageableArticle.viewPager.getCurrentItem()));
				intent.putExtra("sectionName", pageableArticle.sectionFeed.getName());
				pageableArticle.startActivity(intent);
			}
		}
		/**
		 * Fills the shared article template. Only the first image is used, and only when images
		 * are enabled.
		 */
		public String getHtmlString(ArticleEntity articleEntity) {

			String htmlString = App24.getArticleTemplate();
			htmlString = htmlString.replace("<!-- PAGE_NUMBER -->", pageNumber);
			htmlString = htmlString.replace("<!-- STORY_TITLE -->",
					articleEntity.getTitle());
			htmlString = htmlString.replace("<!-- STORY_BODY -->",
					articleEntity.getBody());
			htmlString = htmlString.replace("<!-- PUBLICATION_DATE -->",
					articleEntity.getDisplayDate());

			if (articleEntity.getImages().length > 0
					&& App24.shouldShowImages()) {
				htmlString = htmlString.replace("<!-- BASEBIG_IMAGE -->",
						articleEntity.getImages()[0].getUrl());
				// Caption
				if (!articleEntity.getImages()[0].getCaption().toString().equals("")) {
					htmlString = htmlString.replace(
							"<!-- BIG_IMAGE_CAPTION -->",
							articleEntity.getImages()[0].getCaption());
					htmlString = htmlString.replace(
							"<!-- BIG_IMG_CAPTION_DISPLAY -->",
							"display:show");
				} else {
					htmlString = htmlString.replace(
							"<!-- BIG_IMG_CAPTION_DISPLAY -->",
							"display:none");
				}

				String imageStyle = "";
				// Treated as portrait when the screen is small, or when it is not landscape and
				// not extra-large. So a small landscape screen gets "figureport", while an
				// extra-large portrait screen gets "figureland".
				if (!App24.isLandscape() && App24.getDeviceLayout() != Configuration.SCREENLAYOUT_SIZE_XLARGE
						|| App24.getDeviceLayout() == Configuration.SCREENLAYOUT_SIZE_SMALL) {
					// portrait
					htmlString = htmlString.replace("<!-- STYLE_ORIENTATION -->",
							"figureport");
				} else {
					// landscape
					htmlString = htmlString.replace("<!-- STYLE_ORIENTATION -->",
							"figureland");
				}
				// imageStyle stays empty here, so the big image's display slot is cleared.
				htmlString = htmlString.replace("<!-- BIGIMG_DISPLAY -->",
						imageStyle);
				// The two image display slots are always set opposite to each other.
				htmlString = htmlString.replace("<!-- IMG_DISPLAY -->", "none");
			} else {
				// Images are hidden when there are none or they are
				// switched off
				htmlString = htmlString.replace("<!-- BIGIMG_DISPLAY -->",
						"display:none");
				htmlString = htmlString.replace("<!-- IMG_DISPLAY -->", "block");
			}

			if (articleEntity.getAuthor() != null
					&& articleEntity.getAuthor().length() > 0) {
				htmlString = htmlString
						.replace("<!-- AUTHOR_DISPLAY -->", "block");
				htmlString = htmlString.replace("<!-- AUTHOR -->",
						articleEntity.getAuthor());
			} else {
				htmlString = htmlString.replace("<!-- AUTHOR_DISPLAY -->",
						"none");
			}
			if (articleEntity.getSource() != null
					&& articleEntity.getSource().length() > 0) {
				htmlString = htmlString
						.replace("<!-- SOURCE_DISPLAY -->", "block");
				htmlString = htmlString.replace("<!-- SOURCE -->",
						articleEntity.getSource());
			} else {
				htmlString = htmlString.replace("<!-- SOURCE_DISPLAY -->",
						"none");
			}

			// When the ad text preference is missing or empty, both ad placeholders stay as
			// comments in the output.
			if (App24.getPref("sFeaturedAdText") != null
					&& App24.getPref("sFeaturedAdText").length() > 0) {
				Logger.info("Featured ad text: "
						+ App24.getPref("sFeaturedAdText"));
				htmlString = htmlString.replace("<!-- FEATURED_AD_TEXT -->",
						App24.getPref("sFeaturedAdText"));
				htmlString = htmlString.replace("<!-- FEATURED_AD_URL -->",
						App24.getPref("sFeaturedAdUrl"));
			}

			return htmlString;
		}

		/**
		 * timelineUrl fills the launcher link slot, while url fills the article link slot.
		 */
		private String getTimelineLauncherHtml(ArticleEntity articleEntity,
				String timelineUrl, String url) {

			String htmlString = App24.getTimelineLauncherTemplate();
			htmlString = htmlString.replace("<!--IMAGE-->",
					articleEntity.getThumbnailURL()).replace("<!--URL-->",
					timelineUrl);
			htmlString = htmlString.replace("<!--ARTICLEURL-->", url);
			htmlString = htmlString.replace("<!--TITLE-->",
					articleEntity.getTitle());
			htmlString = htmlString.replace("<!--COMMENTCOUNT-->",
					String.valueOf(articleEntity.getCommentCount()));
			htmlString = htmlString.replace("<!-- PAGE_NUMBER -->", pageNumber);
			htmlString = htmlString.replace("<!-- PUBLISHED_DATE -->",
					articleEntity.getDisplayDate());
			return htmlString;
		}
	}
