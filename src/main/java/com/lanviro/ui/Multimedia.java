/*
 * A full-screen gallery activity for one article. It shows a filmstrip of items and the selected
 * item large, with its HTML blurb underneath. onCreate reads the article extras, restores the
 * saved position and hidden-controls state, then asks MultimediaEngine for the gallery with this
 * activity as the callback. OnGalleryComplete sets the strip adapter on the UI thread and selects
 * galleryPosition. Selection changes reach onItemSelected, which loads the large image through the
 * shared DrawableCacheManager. Left and right swipes on the large image step the selection by one,
 * and a tap toggles the action bar, strip and blurb together.
 */
package com.lanviro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanviro.R;
import com.lanviro.activities.TFActivity;
import com.lanviro.data.MultimediaEngine;
import com.lanviro.models.MultimediaGalleryEntity;
import com.lanviro.utils.Logger;
import com.lanviro.utils.SocialTools;

import java.util.List;

public class Multimedia extends TFActivity implements AdapterView.OnItemSelectedListener,
		MultimediaEngine.MultimediaGalleryCallback<List<MultimediaGalleryEntity>>, View.OnClickListener, SwipeInterface {

	/**
	 * Used only to delay opening the share sheet, on the thread that created this activity.
	 */
	private final Handler handler = new Handler();
	final Activity activity = this;

	Gallery galleryStrip;
	ImageView galleryStripOverlay;
	ImageView galleryItem;
	TextView txtBlurb;
	ProgressBar progbar;
	List<MultimediaGalleryEntity> galleryEntities = null;
	Animation animation;
	FrameLayout gallerycontainer;
	private boolean hideControls = false;
	String articleId;
	String title;
	String link;
	private Class<?> parentClass;
	private int galleryPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this precedes
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.multimedia);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.trans));

		galleryStrip = (Gallery) findViewById(R.id.multimedia_filmstrip);
		txtBlurb = (TextView) findViewById(R.id.multimedia_item_blurb);
		galleryStripOverlay = (ImageView) findViewById(R.id.gallery_stripoverlay);
		galleryItem = (ImageView) findViewById(R.id.multimedia_selected_item);
		progbar = (ProgressBar) findViewById(R.id.multimedia_selected_item_progbar);
		gallerycontainer = (FrameLayout) findViewById(R.id.gallerycontainer);
		galleryStrip.setOnItemSelectedListener(this);
		// Touches on the large image go to a SwipeDetector that is given this activity as its
		// SwipeInterface.
		galleryItem.setOnTouchListener(new SwipeDetector(this));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			articleId = extras.getString("articleId");
			title = extras.getString("articleTitle");
			link = extras.getString("articleUrl");
			try {
			String sectionClassName = extras.getString("sectionClass");
			// A missing or unknown class name leaves parentClass null, so Up just finishes without
			// starting a parent screen.
			parentClass = Class.forName(sectionClassName); } catch(Exception e) {parentClass=null;}
			getSupportActionBar().setTitle(title);
		}

		if (savedInstanceState != null) {
			galleryPosition = savedInstanceState.getInt("galleryPosition", 0);
			// This runs after the view lookups above, because hideControls changes
			// gallerycontainer and txtBlurb.
			hideControls(savedInstanceState.getBoolean("hideControls", false));
		}

		// Without extras articleId stays null and is passed on as it is.
		MultimediaEngine.getCollectionGallery("20", articleId, this);

	}

	@Override
	public String getAnalyticsName() {
		try {
			// String concatenation does not throw on null, so a missing title gives "Gallery/null"
			// rather than reaching the catch.
			return "Gallery/" + title;
		} catch(Exception ex) {
			return super.getAnalyticsName();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("hideControls", hideControls);
		if (galleryStrip != null) {
			// Saves the strip's current selection, not galleryPosition, so a recreated screen
			// reopens the item being viewed.
			outState.putInt("galleryPosition", galleryStrip.getSelectedItemPosition());
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.gallery_menu, menu);
		final MenuItem share = menu.findItem(R.id.menu_share);
		share.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(final MenuItem item) {
				// The share sheet opens one second after the tap, posted through handler.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						share.setActionView(null);
						SocialTools.shareItem(Multimedia.this, title, link);
					}
				}, 1000);
				return false;
			}

		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// Up starts the parent section when its class is known, then closes this screen in
			// either case.
			if (parentClass!=null) {
				Intent intent = new Intent(this, parentClass);
				startActivity(intent);
			}
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (galleryEntities.get(position).getBlurb() != null) {
			txtBlurb.setText(Html.fromHtml(galleryEntities.get(position).getBlurb()));
		} else {
			txtBlurb.setText(null);
		}
		// The bar is shown first; on a cache hit loadDrawable hides it again at once.
		progbar.setVisibility(View.VISIBLE);

		DrawableCacheManager.getInstance()
				.loadDrawable(galleryEntities.get(position).getUrl(), galleryItem, progbar);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Falls back to galleryPosition, which is only set in onCreate (0 or the restored value).
		// This needs galleryEntities to be loaded already.
		galleryStrip.setSelection(galleryPosition, true);
		String blurb = galleryEntities.get(galleryPosition).getBlurb();
		txtBlurb.setText(blurb != null ? Html.fromHtml(blurb) : null);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void OnGalleryComplete(final List<MultimediaGalleryEntity> dataModel) {
		galleryEntities = dataModel;
		// An empty list leaves the strip without an adapter, so no item is ever selected.
		if (galleryEntities.size() > 0) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					multimediaGalleryAdapter = new MultimediaGalleryAdapter(activity,
							galleryEntities);
					galleryStrip.setAdapter(multimediaGalleryAdapter);

					// For example, after rotating while on item 3, the restored galleryPosition of
					// 3 reselects that item once the data returns.
					galleryStrip.setSelection(galleryPosition, true);

					progbar.setVisibility(View.GONE);
				}
			});
		}

		Logger.info("### Success! " + galleryEntities.size() + " ###");
	}

	@Override
	public void OnGalleryError(String errorMessage) {
		Logger.info("OnError called.");

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progbar.setVisibility(View.GONE);
			}
		});
	}

	private MultimediaGalleryAdapter multimediaGalleryAdapter;

	@Override
	public void clickTouch(View v) {
		Logger.info("Clicked!" + getSupportActionBar().isShowing());
		if (v == galleryItem) {
			// Acts as a toggle: hides everything while the action bar is showing, and shows it all
			// again otherwise.
			hideControls(getSupportActionBar().isShowing());
		}

	}

	public void hideControls(boolean hide) {
		if (hide) {
			getSupportActionBar().hide();
			gallerycontainer.setVisibility(View.GONE);
			txtBlurb.setVisibility(View.GONE);
			hideControls = true;
		} else {
			getSupportActionBar().show();
			gallerycontainer.setVisibility(View.VISIBLE);
			txtBlurb.setVisibility(View.VISIBLE);
			hideControls = false;
		}
	}

	@Override
	public void down(View v) {

	}

	@Override
	public void up(View v) {

	}

	@Override
	public void right(View v) {
		if (galleryStrip != null) {
			if (galleryEntities != null) {
				// A right swipe moves back one item. At position 0 the check sees 0 - 1 = -1 and
				// leaves the selection unchanged.
				if (!(galleryStrip.getSelectedItemPosition() - 1 <= -1)) {
					galleryStrip.setSelection(galleryStrip.getSelectedItemPosition() - 1, true);
				}
			}
		}

	}

	@Override
	public void left(View v) {
		if (galleryStrip != null) {
			if (galleryEntities != null) {
				// A left swipe moves forward one item. With 5 items at position 4, 4 + 1 = 5 is
				// not below the size, so the selection stays put.
				if (!(galleryStrip.getSelectedItemPosition() + 1 >= galleryEntities.size())) {
					galleryStrip.setSelection(galleryStrip.getSelectedItemPosition() + 1, true);
				}
			}
		}

	}
}
