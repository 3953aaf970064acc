/*
 * Fluent helper that wraps one view, either passed in or inflated from a layout without a parent.
 * Its methods set text, colors, images, visibility and children on descendants found by id, then
 * build returns the view. Each by-id setter does nothing when the id is not found.
 */
package com.lanviro.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewBuilder {
	private View view;
	
	public ViewBuilder(View v) {
		view = v;
	}
	
	public ViewBuilder(Context context, int layout) {
		// With a null root, the inflated view has no parent, so the layout parameters of the
		// layout's root element are not applied here.
		view = LayoutInflater.from(context).inflate(layout, null);
	}
	
	public ViewBuilder setText(int id, String text) {
		View v = view.findViewById(id);
		// A view found under this id must be a TextView, or the cast throws.
		if (v != null) {
			((TextView)v).setText(text);
		}
		return this;
	}
	
	public ViewBuilder setText(int id, String text, int color) {
		View v = view.findViewById(id);
		if (v != null) {
			((TextView)v).setText(text);
			((TextView)v).setTextColor(color);
		}
		return this;
	}
	
	public ViewBuilder setImage(int id, int res) {
		View v = view.findViewById(id);
		if (v != null) {
			((ImageView)v).setImageResource(res);
		}
		return this;
	}
	
	public ViewBuilder bgColor(int color) {
		view.setBackgroundColor(color);
		return this;
	}
	
	public ViewBuilder hide(int id) {
		View v = view.findViewById(id);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
		return this;
	}
	
	public ViewBuilder show(int id) {
		View v = view.findViewById(id);
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}
		return this;
	}
	
	public ViewBuilder append(int id, View child) {
		View v = view.findViewById(id);
		if (v != null) {
			((ViewGroup)v).addView(child);
		}
		return this;
	}
	
	public View build() {
		return view;
	}
}
