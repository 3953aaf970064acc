/*
 * Supplies the tutorial pager with one fragment per drawable name in the given array, so the page
 * count equals the array length. Each fragment shows the named image on a white background that
 * fills its container.
 */
package com.lanviro.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanviro.utils.Resources;

public class TutorialPageAdapter extends FragmentPagerAdapter{

	private String[] items;
	private FragmentActivity	activity;

	public TutorialPageAdapter(FragmentActivity activity, String[] array) {
		super(activity.getSupportFragmentManager());
		this.items = array;
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int pos) {
		// The drawable id travels in the arguments bundle, which the fragment reads back when it
		// builds its view.
		ImageFrag f = new ImageFrag();
		Bundle args = new Bundle();
		args.putInt(ImageFrag.KEY_IMAGE, Resources.getDrawableResouceIdByName(items[pos] ,activity));
		f.setArguments(args);
		return f;
	}

	@Override
	public int getCount() {
		return items.length;
	}


	public static class ImageFrag extends Fragment{
		public static final String KEY_IMAGE = "image";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			ImageView v = new ImageView(getActivity());
			// 0xffffffff is opaque white, drawn behind the image.
			v.setBackgroundColor(0xffffffff);
			v.setImageResource(getArguments().getInt(KEY_IMAGE));
			v.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return v;
		}
	}

}
