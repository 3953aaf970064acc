/*
 * Builds a banner ad view, requests an ad for the given unit id, and adds the view to a caller's
 * container, hidden until an ad arrives. The short overload supplies full-width, wrap-height
 * RelativeLayout params and hands off to the long one, which does all the work. Listeners on the
 * view make it visible when an ad loads. They hide it and detach it from its parent when loading
 * fails or when an app event marks the ad as a tracking pixel.
 */
package com.lanviro.ui;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.lanviro.app.App24;
import com.lanviro.utils.Logger;

public class AdManager {

	/**
	 * Fills the container's width and lets the ad decide its own height.
	 */
	public static void load(final String adId, final ViewGroup rl) {
		ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		load(adId, rl, lp);
	}

	public static void load(final String adId, final ViewGroup rl,
			final ViewGroup.LayoutParams lp) {
		// On SDK level 8 or below the call does nothing, and with no network on nothing is added.
		if (Build.VERSION.SDK_INT > 8) {
			Logger.info("ADS: load " + adId);
			try {
				if (App24.isAnyNetworkOn()) {
					final PublisherAdView adView = new PublisherAdView(
							rl.getContext());
					adView.setAdSizes(AdSize.BANNER);
					adView.setAdUnitId(adId);
					// A failed load hides the view and takes it out of its parent, so the
					// container keeps no empty slot.
					adView.setAdListener(new AdListener() {
						@Override
						public void onAdFailedToLoad(int error) {
							super.onAdFailedToLoad(error);
							Logger.info("ADS: onAdFailedToLoad " + adId
									+ "  error: " + error);
							if (adView != null) {
								adView.setVisibility(View.GONE);
								if (adView.getParent() != null)
									((ViewGroup) adView.getParent())
											.removeView(adView);
							}
						}

						@Override
						public void onAdLoaded() {
							Logger.info("ADS: onAdLoaded " + adId);
							super.onAdLoaded();
							if (adView != null) {
								adView.setVisibility(View.VISIBLE);
							}
						}

					});
					// An app event named "adtype" with data "tracking_pixel" (both compared
					// case-insensitively) is handled like a failure: the view is hidden and
					// detached.
					adView.setAppEventListener(new AppEventListener() {

						@Override
						public void onAppEvent(String name, String data) {
							try {
								Logger.info(String.format(
										"ADS: onAppEvent( %s, %s )", name, data));
								if (name != null && "adtype".equalsIgnoreCase(name)) {
									if (data != null
											&& "tracking_pixel"
													.equalsIgnoreCase(data)) {

										Logger.info("ADS: tracking pixel detected");
										if (adView != null) {
											adView.setVisibility(View.GONE);
											if (adView.getParent() != null)
												((ViewGroup) adView.getParent())
														.removeView(adView);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					// Emulators are registered as test devices for this request.
					PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
							.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
							.build();
					// Starts GONE so nothing shows until onAdLoaded makes it visible.
					adView.setVisibility(View.GONE);
					adView.setBackgroundColor(App24
							.getInstance()
							.getResources()
							.getColor(android.R.color.transparent));
					adView.loadAd(adRequest);

					// The view is attached after loadAd is called; the listeners check for a
					// parent before removing it.
					rl.addView(adView, lp);
				}
			} catch (Exception e) {
				// Any exception during setup is logged and swallowed, so the container may be left
				// without an ad view.
				Logger.info("ADS :" + e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
