/*
 * Shows a bar whose content is fetched by id, as a web page that opens an app when tapped. The
 * constructor asks GenericBarEngine for the bar. Only when the callback returns at least one item
 * is the entity stored and the layout inflated on the UI thread, so barData is always set before
 * init reads it. The web view shows the first item's URL. A tap tries the first item's property1
 * as an installed package, then as a market link, then opens property2 in a browser.
 */
package com.lanviro.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lanviro.R;
import com.lanviro.data.GenericBarEngine;
import com.lanviro.data.RestCallback;
import com.lanviro.models.GenericBarEntity;
import com.lanviro.utils.Logger;

public class GenericBarView  extends RelativeLayout {
	String barId;
	Context context;
	View rootView;
	WebView webView;
	GenericBarEntity barData;
	/**
	 * The context must be an Activity, because the load callback casts it to post work to the UI
	 * thread.
	 */
	public GenericBarView(Context context, String barId) {
		super(context);
		this.context = context;
		this.barId = barId;
		loadGenericBar();
	}

	private void init(){
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.generic_bar_view, this);
		webView = (WebView) rootView.findViewById(R.id.generic_bar_webview);
		// Only the first item is used, here and in the touch handler. The list is known to be
		// non-empty because loadGenericBar checked it.
		webView.loadUrl(barData.getItems().get(0).getUrl());

		  webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A tap brings down, move and up events; only the up event launches.
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				Logger.info("Election bar touch");
				try{

					// Any exception here, including one from starting a missing launch intent,
					// sends control to the market-link fallback.
					Intent LaunchIntent = context.getPackageManager()
							.getLaunchIntentForPackage(barData.getItems().get(0).getProperty1());
					context.startActivity(LaunchIntent);
				}catch (Exception e){
					Logger.error(e);
					try {
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + barData.getItems().get(0).getProperty1())));
					} catch (ActivityNotFoundException anfe) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(barData.getItems().get(0).getProperty2()));
						try {
							context.startActivity(i);
						} catch (ActivityNotFoundException noBrowser) {
							Logger.error(noBrowser);
						}
					}
				}

				// Returning false leaves the event unconsumed, so the web view still handles the
				// touch.
				return false;
			}
		});
	}

	private void loadGenericBar(){

		GenericBarEngine.getGenericBar(0,10,1,barId, new RestCallback<GenericBarEntity>(){
			@Override public void onRestCallbackError(String errorMessage) {
				Logger.info("No info for election bar ");
			}
			@Override public void onRestCallbackComplete(final GenericBarEntity dataModel) {
				Logger.info("Election bar Return");
				// A null or empty result leaves the bar blank: nothing is inflated and no web view
				// exists.
				if(dataModel!= null && dataModel.getItems()!= null && dataModel.getItems().size()>0){
					Logger.info("Election bar has info");
					((Activity)context).runOnUiThread(new Runnable(){
						@Override
						public void run() {
							barData = dataModel;
							init();

						}
					});
				}
			}
		});


	}

}
