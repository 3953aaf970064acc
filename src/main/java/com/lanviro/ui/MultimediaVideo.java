/*
 * Shows one video item of a multimedia gallery. onCreate reads the article id, title, date, share
 * link and a section class name from the launching intent. It fills the header and asks
 * MultimediaEngine for that article's gallery, passing itself as the callback. OnGalleryComplete
 * keeps the returned list in galleryEntities and, on the UI thread, shows the first entry's HTML
 * blurb and loads its thumbnail into videoItem, with progbar as the spinner. Tapping the thumbnail
 * opens the first entry's url, the share menu item shares title and link, and Up goes back to the
 * section class when it resolved.
 */
package com.lanviro.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.lanviro.R;
import com.lanviro.activities.TFActivity;
import com.lanviro.data.MultimediaEngine;
import com.lanviro.models.MultimediaGalleryEntity;
import com.lanviro.utils.Logger;
import com.lanviro.utils.SocialTools;

import java.util.List;

public class MultimediaVideo extends TFActivity implements View.OnClickListener, MultimediaEngine.MultimediaGalleryCallback<List<MultimediaGalleryEntity>>{
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it,
	 * such as the delayed share, run there.
	 */
	private final Handler handler = new Handler();
	ImageView videoOverlay;
	ImageView videoItem;
	ProgressBar progbar;
	TextView txtBlurb;
	TextView txtTitle;
	TextView txtPubDate;
	/**
	 * Stays null until OnGalleryComplete runs, which is why onClick checks it before reading the
	 * first entry.
	 */
	List<MultimediaGalleryEntity> galleryEntities = null;
	String articleId, title, pubdate, link;
	/**
	 * Null when the sectionClass extra is missing or names no loadable class; Up then only
	 * finishes.
	 */
	private Class<?> parentClass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes ahead of
		// super.onCreate and setContentView; the overlay lets the transparent action bar set below
		// sit over the layout.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multimedia_video);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.trans));
		progbar = (ProgressBar) this.findViewById(R.id.multimedia_video_item_progbar);
		txtBlurb = (TextView) this.findViewById(R.id.multimedia_video_item_blurb);
		txtPubDate = (TextView) this.findViewById(R.id.multimedia_item_pubdate);
		txtTitle = (TextView) this.findViewById(R.id.multimedia_item_title);
		videoItem = (ImageView) this.findViewById(R.id.multimedia_video_item);
		videoOverlay = (ImageView) this.findViewById(R.id.multimedia_video_itemoverlay);
		videoItem.setOnClickListener(this);
		
		Bundle extra = getIntent().getExtras();
		if (extra != null) { 
			articleId = extra.getString("articleId");
			title = extra.getString("articleTitle");
			pubdate = extra.getString("articlePubDate");
			link = extra.getString("articleUrl");
			try {
				// Class.forName throws on a null name too, so a missing extra ends in the catch
				// just like an unknown class name.
				parentClass = Class.forName(extra.getString("sectionClass"));
			} catch (Exception ex) {
				parentClass = null;
			}
			if (title != null){
				txtTitle.setText(title);
				txtPubDate.setText(pubdate);
			}
			getSupportActionBar().setTitle(title);
		}
			 
		
		 // Sent even without extras, with a null articleId; the gallery is fetched only here, once
		 // per creation.
		 MultimediaEngine.getCollectionGallery("1", articleId, this);
	}
	
	
	@Override
	public String getAnalyticsName(){
		String trackingstring;
		try {
			// A missing title gives "Video/null", as string concatenation writes null as that
			// text.
			trackingstring = "Video/" + this.title;
		} catch (Exception ex) {
			trackingstring = super.getAnalyticsName();
		}
		
		return trackingstring;
	}

	@Override
	public void OnGalleryComplete(List<MultimediaGalleryEntity> dataModel) {
		galleryEntities = dataModel; 
		
		if (galleryEntities.size() > 0) {
			// Views may only be touched on the main thread, so the blurb and thumbnail updates are
			// posted there in case the callback arrives on another thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
						String caption = galleryEntities.get(0).getBlurb();
						if (caption != null) {
							txtBlurb.setText(Html.fromHtml(caption));
						}
						
						Logger.info("Selected item caption: " + caption);
						Logger.info("Video thumb : " + galleryEntities.get(0).getThumbnail());
						
						// The cache takes no null url: without a thumbnail only the spinner goes.
						if (galleryEntities.get(0).getThumbnail() != null) {
							DrawableCacheManager.getInstance().loadDrawable(
									galleryEntities.get(0).getThumbnail(), videoItem, progbar);
						} else {
							progbar.setVisibility(View.GONE);
						}
					}
				});
		}
	}

	@Override
	public void OnGalleryError(String errorMessage) {
	}
	
	@Override
	public void onClick(View arg0) {
		if (arg0 == videoItem) {
			// Before the item has loaded, or when it loaded empty, there is no url yet.
			if (galleryEntities != null && galleryEntities.size() > 0 && galleryEntities.get(0).getUrl() != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(galleryEntities.get(0).getUrl()));
				startActivity(intent); 
			} else {
				Logger.info("The video url appears to be null");
			}
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.gallery_menu, menu);
		final MenuItem share = menu.findItem(R.id.menu_share);
		share.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
            public boolean onMenuItemClick(MenuItem item) {
                // The share sheet opens 1000 ms after the tap, on the main thread; returning false
                // lets normal handling go on, and onOptionsItemSelected passes the item to the
                // superclass.
                handler.postDelayed(new Runnable(){
                    public void run() {
                        share.setActionView(null);
                        SocialTools.shareItem(MultimediaVideo.this, title, link);
                    }
                }, 1000);
                return false;
            }
        });
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = false;
		Intent intent;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Without a resolved parent class Up just finishes, leaving whatever is below in the
			// back stack on screen.
			if (parentClass != null) {
		        intent = new Intent(this, parentClass);
		        startActivity(intent);
			}

	        finish();
			success = true;
			break;
		default:
			success = super.onOptionsItemSelected(item);
		}
		return success;
	}

}
