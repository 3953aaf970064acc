/*
 * Pages through the articles of one section. onCreate reads the section index, a serialized
 * ArticleListContainer, the start position and an ad id from the intent. It looks up the
 * SectionFeed in the app's section list to pick the theme, the icon and whether comments are
 * shown, then binds the articles to a ViewPager through ArticlePageAdapter. The current pager item
 * is the shared state: the analytics name, the options menu and every menu action read the article
 * at viewPager.getCurrentItem(). Page changes report a page view, and an ad is loaded into the
 * container layout once at creation.
 */
package com.lanviro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanviro.R;
import com.lanviro.activities.TFActivity;
import com.lanviro.app.App24;
import com.lanviro.models.ArticleEntity;
import com.lanviro.models.ArticleListContainer;
import com.lanviro.models.SectionFeed;
import com.lanviro.utils.Logger;
import com.lanviro.utils.Resources;
import com.lanviro.utils.SocialTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageableArticle extends TFActivity {
	private List<ArticleEntity> articleEntities;
	LinearLayout container;
	/**
	 * Extra keys for launching this pager; position and section name are read below through their
	 * literal strings, which must stay equal to these.
	 */
	public static final String EXTRA_SECTION_INDEX = "sectionIndex";
	public static final String EXTRA_POSITION = "position";
	public static final String EXTRA_ARTICLE_ENTITIES = "articleEntities";
	public static final String EXTRA_SECTION_NAME = "sectionName";
	public static final String EXTRA_SECTION_AD_ID = "sectionAdId";
	private int sectionIndex;
	/**
	 * Stays false when no extras arrive, which selects the menu without comments.
	 */
	private boolean showComments;
	ViewPager viewPager;
	public SectionFeed sectionFeed;
	String adId = null;
	protected Map<String, Object> targetParams;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_pager);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayUseLogoEnabled(false);
		
		targetParams = new HashMap<String, Object>();
		targetParams.put("KEYWORDS", "Latest");
		targetParams.put("APP_VERSION", App24.appVersion);
		
		int position = 0;
		
		Bundle extra = getIntent().getExtras(); 
		if (extra != null) { 
			sectionIndex = extra.getInt(EXTRA_SECTION_INDEX);
			// getInt gives 0 for a missing key, so an absent index selects the first section.
			sectionFeed = App24.getInstance().getSections().get(sectionIndex);
			ArticleListContainer articleData = (ArticleListContainer) extra.getSerializable(EXTRA_ARTICLE_ENTITIES);
			// The launcher must supply the article container; a null one would throw here.
			articleEntities = articleData.getEntities();
			adId = extra.getString(EXTRA_SECTION_AD_ID);
			// Get the intent data
			position = getIntent().getIntExtra("position", -1);
			Logger.info("Position: " + position);
			Logger.info(">>>> " + getIntent().getIntExtra("position", 0));
			Logger.info("SectionName ::::: " + extra.get("sectionName"));
			setTheme(Resources.getStyleResouceIdByName(sectionFeed.getTheme(), this));
			ab.setIcon(Resources.getDrawableResouceIdByName(sectionFeed.getLogo(), this));
			showComments = sectionFeed.isShowComments();
		}
		final ArticlePageAdapter adapter = new ArticlePageAdapter(this, articleEntities);
		 
		viewPager= (ViewPager) findViewById(R.id.articlepager);
		viewPager.setOnPageChangeListener(adapter);
		viewPager.setAdapter(adapter);
	    // A missing position arrives as -1, which ViewPager clamps to the first page; without
	    // extras, position stays 0.
	    viewPager.setCurrentItem(position);
	    container = (LinearLayout) findViewById(R.id.article_container_layout);
		ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				trackPageView(getAnalyticsName());
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		};
		// ViewPager keeps one listener set this way, so this replaces the adapter set above;
		// afterwards page changes only report a page view for the newly current article.
		viewPager.setOnPageChangeListener(pageListener);
		Logger.info(">>> Ad called for article page: " + adId);
		getAd();
	}
	public void getAd() {
		AdManager.load(adId, container);
	}
	
	@Override
	public String getAnalyticsName(){
		String trackingString;
		try {
			// Section name and article title are joined with no separator, e.g. "News" and "Storm"
			// give "NewsStorm". A null section or list, or a bad index, throws and falls back to
			// the section's Articles path, or to the superclass name when there is no section.
			trackingString = this.sectionFeed.getName() + articleEntities.get(viewPager.getCurrentItem()).getTitle();
		} catch (Exception ex) {
			if(this.sectionFeed != null)
			{
				trackingString = this.sectionFeed.getName() + "/Articles/";
			} else {
			trackingString = super.getAnalyticsName();
			}
		}
		return trackingString;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Three menus are possible: the comment-free one when the section hides comments, the full
		// one when the current article has at least one comment, and the one without comments when
		// it has none.
		if(!showComments){
			Logger.info("Comments deactivated for brand");
			getSupportMenuInflater().inflate(R.menu.article_menu_commentsremoved, menu);
		} else {
			ArticleEntity article = articleEntities.get(viewPager.getCurrentItem());
			Logger.info("#### onCreateOptionsMenu: " + articleEntities.get(viewPager.getCurrentItem()).getCommentCount());
			if(article.getCommentCount() > 0){
				getSupportMenuInflater().inflate(R.menu.article_menu, menu);
			} else {
				getSupportMenuInflater().inflate(R.menu.article_menu_withoutcomments, menu);
			}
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
		Intent intent;
		// Read before the switch, so every item, Up included, needs a valid current index into
		// articleEntities.
		ArticleEntity articleEntity = articleEntities.get(viewPager.getCurrentItem()); 				
		
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up opens the app's configured section activity at this section's menu index and
			// closes the pager.
			intent = new Intent(this, App24.getInstance().getAppConfig().getSectionActivity());
			intent.putExtra("MenuIndex", sectionIndex);
			startActivity(intent);
			finish();
			success = true;
			break;
		case R.id.menu_share:
			SocialTools.shareItem(this, articleEntity.getTitle(), articleEntity
					.getArticleURL());
			// Share still passes to the superclass, whose result is returned.
			success = super.onOptionsItemSelected(item);
			break;
		case R.id.menu_comments:
			// Any status other than "3" opens the comments screen with the article and the section
			// name; "3" shows a short toast instead.
			if(articleEntity.getCommentStatus().equals("3") == false){
				intent = new Intent(this, CommentsAll.class);
				intent.putExtra("articleEntity", articleEntity);
				intent.putExtra("sectionName", sectionFeed.getName());
				startActivity(intent);
			} else {
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(getApplicationContext(),
						"Comments have been disabled on this article", duration);
				toast.show();
			}
			success = super.onOptionsItemSelected(item);
			break;
		default:
			success = super.onOptionsItemSelected(item);
		}
		return success;
	}
}
