/*
 * Fragment base that logs like TFActivity and forwards page-view and event tracking to its host,
 * which must be a TFActivity or the casts throw ClassCastException.
 */
package com.lanviro.activities;

import android.util.Log;

import com.actionbarsherlock.app.SherlockFragment;

public class TFFragment extends SherlockFragment {

	public void log(String message, Object... parameters) {
		if (parameters != null && parameters.length > 0)
			message = String.format(message, parameters);
		Log.d(getClass().getName(), message);
	}

	public void trackPageView(String name) {
		((TFActivity) getActivity()).trackPageView(name);
	}
	
	public void trackPageView(){
		trackPageView(getAnalyticsName());
	}
	
	public void trackEvent(String name){
		((TFActivity) getActivity()).trackEvent(name);
	}

	public String getAnalyticsName() {
		return getClass().getName();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tracks only when the fragment is marked visible to the user, so hidden fragments that
		// resume record no page view.
		if (getUserVisibleHint()) {
			trackPageView();
		}

	}

}
