/*
 * A grid adapter for multimedia entries. Each cell shows a thumbnail through the shared
 * DrawableCacheManager, the title and synopsis, an optional publish date, and an overlay icon
 * chosen by the entry's type code. A null list counts as empty. Cells are reused through
 * convertView, so each branch in getView sets or clears the state it touches.
 */
package com.lanviro.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanviro.R;
import com.lanviro.models.MultimediaEntity;
import com.lanviro.utils.Logger;

import java.net.URL;
import java.util.List;

public class MultimediaCollectionAdapter extends BaseAdapter {
	private boolean showDate;
	public static class ViewHolder {

	}

	Bitmap bmp;
	URL imgUrl = null;
	final MultimediaCollectionAdapter me = this;

	private LayoutInflater inflater;
	Activity activity;
	private List<MultimediaEntity> multimediaEntityList;
	public MultimediaCollectionAdapter(Activity activity,
			List<MultimediaEntity> articles, boolean showDate) {

		this.activity = activity;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.multimediaEntityList = articles;
		this.showDate = showDate;

	}

	@Override
	public int getCount() {
		return multimediaEntityList != null ? multimediaEntityList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions and a null list give null instead of throwing.
		return multimediaEntityList != null && position >= 0
				&& position < getCount() ? multimediaEntityList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the entity's hashCode, with 0 for a position outside the list.
		return multimediaEntityList != null && position >= 0
				&& position < getCount() ? multimediaEntityList.get(position)
				.hashCode() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {

			view = inflater.inflate(R.layout.grid_multimedia_item, parent,
					false);
		}

		// Unlike getItem, this assumes a valid position and a non-null list.
		MultimediaEntity mol = multimediaEntityList.get(position);

		ImageView image = (ImageView) view.findViewById(R.id.collectionimage);
		ProgressBar progbar = (ProgressBar)view.findViewById(R.id.grid_multimedia_progbar);
		// The cache manager records this view against the URL, so a load still pending for the
		// cell's earlier entry will not overwrite it.
		if (mol.getThumbnailURL() != null) {
			DrawableCacheManager.getInstance().loadDrawable(mol.getThumbnailURL(), image, progbar);

		} else {
			// Without a URL the recycled view drops its earlier image and pending load.
			DrawableCacheManager.getInstance().clearDrawable(image, progbar);
		}



		TextView title = (TextView) view.findViewById(R.id.title);
		TextView pubdate = (TextView) view.findViewById(R.id.pubdate);
		TextView synopsis = (TextView) view.findViewById(R.id.synopsis);
		ImageView overlay = (ImageView) view.findViewById(R.id.overlay);

		title.setText(mol.getTitle());
		synopsis.setText(mol.getSynopsis());

		// Both branches set visibility, so a reused cell never keeps a date it should not show.
		if (showDate) {
			pubdate.setText(mol.getPublishedDate());
			pubdate.setVisibility(View.VISIBLE);
		} else {
			pubdate.setVisibility(View.GONE);
		}


		// Type "20" hides the overlay, "21" shows the play icon and "2" the soundslide icon. Any
		// other type leaves the overlay as the inflated or reused view had it.
		if (mol.getType().equals("20")){
			overlay.setVisibility(View.GONE);
		}
		if (mol.getType().equals("21")){
			overlay.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_play));
			overlay.setVisibility(View.VISIBLE);
		}
        if (mol.getType().equals("2")){
            overlay.setImageDrawable(activity.getResources().getDrawable(R.drawable.overlay_soundslide));
            overlay.setVisibility(View.VISIBLE);
        }

		Logger.info("Title: " + mol.getTitle() + " " + position);
		return view;
	}

}
