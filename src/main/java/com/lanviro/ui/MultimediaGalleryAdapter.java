/*
 * A filmstrip adapter in which each cell shows the thumbnail of one gallery entry, loaded through
 * the shared DrawableCacheManager. A null list counts as empty. Cells are reused through
 * convertView, and getView either loads the new thumbnail or clears the cell, so a reused view
 * never keeps an earlier entry's image or pending load.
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
import com.lanviro.models.MultimediaGalleryEntity;

import java.net.URL;
import java.util.List;

public class MultimediaGalleryAdapter extends BaseAdapter {

	public static class ViewHolder {
		public TextView blurb;
		public ImageView thumbnail;

	}

	Bitmap bmp;
	URL imgUrl = null;
	final MultimediaGalleryAdapter me = this;
	Activity activity;
	private LayoutInflater inflater;
	private List<MultimediaGalleryEntity> multimediaGalleryEntity;
	public MultimediaGalleryAdapter(Activity activity,
			List<MultimediaGalleryEntity> galleryEntities) {
		this.activity = activity;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.multimediaGalleryEntity = galleryEntities;

	}

	@Override
	public int getCount() {
		return multimediaGalleryEntity != null ? multimediaGalleryEntity.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions and a null list give null instead of throwing.
		return multimediaGalleryEntity != null && position >= 0
				&& position < getCount() ? multimediaGalleryEntity.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the entity's hashCode, with 0 for a position outside the list.
		return multimediaGalleryEntity != null && position >= 0
				&& position < getCount() ? multimediaGalleryEntity.get(position)
				.hashCode() : 0;
	}
    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	View view = convertView;
	if (view == null) {
		view = inflater.inflate(R.layout.multimedia_strip_item, parent, false);
	}
	// Assumes a valid position and a non-null list, unlike getItem.
	MultimediaGalleryEntity mgol = multimediaGalleryEntity.get(position);
        ImageView image = (ImageView) view.findViewById(R.id.multimedia_image_item);
        ProgressBar progbar = (ProgressBar) view.findViewById(R.id.multimedia_image_item_progbar);
        // On a cache hit the thumbnail appears at once. Otherwise the cell is blanked, the bar is
        // shown, and the image arrives from the thread pool.
        if (mgol.getThumbnail()!=null) {
            DrawableCacheManager.getInstance().loadDrawable(mgol.getThumbnail(), image, progbar);
        } else {
            // A recycled cell drops its earlier item's image and pending load.
            DrawableCacheManager.getInstance().clearDrawable(image, progbar);
        }

		return view;
	}

}
