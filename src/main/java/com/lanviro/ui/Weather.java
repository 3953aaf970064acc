/*
 * Shows weather in two tabs, current and five-day, hosted in a ViewPager through TabAdapter, and
 * listens to the shared WeatherEngine for loading state and errors. When the engine has no city
 * yet, a location dialog opens at once; the dialog can also be opened from the menu. It offers
 * autocomplete over the cities array and accepts only an exact match, which it hands to the engine
 * before asking for a refresh. The selected tab index is saved with the instance state and
 * restored when the activity is re-created.
 */
package com.lanviro.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.lanviro.R;
import com.lanviro.activities.TFActivity;
import com.lanviro.app.App24;
import com.lanviro.data.WeatherEngine;
import com.lanviro.models.WeatherForecast;
import com.lanviro.ui.fragments.Current;
import com.lanviro.ui.fragments.FiveDay;
import com.lanviro.utils.Logger;

public class Weather extends TFActivity implements WeatherEngine.WeatherListener {

	String[] weatherCities;
	ArrayAdapter<String> adapter;
	ViewPager weatherPager;
	TabAdapter tabAdapter;
	Dialog dialog;
	AutoCompleteTextView autotext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enables the indeterminate progress spinner that onLoadingChanged turns on and off.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// On Gingerbread and older, the platform's base theme is applied before the layout is
		// inflated.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD){
			setTheme(android.R.style.Theme);
			Logger.info("~~~~~~~~~~~~~~~~  I'm on Gingerbread!");
		}
		setContentView(R.layout.weather_pager);

		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);

		//setup the tabs for the view pager
		ActionBar.Tab currentTab = getSupportActionBar().newTab().setText("Current");
		ActionBar.Tab fiveDayTab = getSupportActionBar().newTab().setText("Five Day");

		//setup the view pager
		weatherPager = (ViewPager) findViewById(R.id.weatherpager);
		tabAdapter = new TabAdapter(Weather.this, getSupportActionBar(), weatherPager);
		// The order of these calls sets the page order: Current is page 0 and FiveDay is page 1.
		tabAdapter.addTab(currentTab, Current.class);
		tabAdapter.addTab(fiveDayTab, FiveDay.class);

		// Restores the tab index that onSaveInstanceState stored under "index".
		if(savedInstanceState != null){
			Logger.info("go here");
			getSupportActionBar().setSelectedNavigationItem(savedInstanceState.getInt("index"));
		}

		// The cities must be loaded before showLocationDialog, because its adapter is built from
		// this array.
		weatherCities= getResources().getStringArray(R.array.cities);
		if(WeatherEngine.getCity()==null) showLocationDialog();
		WeatherEngine.addListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("index", getSupportActionBar().getSelectedNavigationIndex());
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.weather_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public String getAnalyticsName() {
        return "Weather";
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		int id = item.getItemId();

		if(id == android.R.id.home){
			// Going up returns RESULT_OK to the caller with a weather extra of "0".
			Intent intent=new Intent();
			intent.putExtra("weather", "0");
			setResult(RESULT_OK, intent);
			finish();
		}else if (id == R.id.menu_refresh) {
			//tell weather engine to refresh its weather, it should start the loading bar
			WeatherEngine.refresh();
		}else if (id == R.id.menu_weather_location) {
			showLocationDialog();
		}else {
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	@Override
	public void onWeatherChanged(WeatherForecast weather) {

	}


	@Override
	public void onLoadingChanged(boolean isLoading) {
		// The loading flag from the engine is passed straight through to the spinner's visibility.
		setSupportProgressBarIndeterminateVisibility(isLoading);
	}

	@Override
	public void onError(Throwable t) {
		// The toast is skipped whenever isRunning reports that the activity is not running.
		if(isRunning())
			App24.toast("Weather failed to update ");
	}

	public void showLocationDialog(){
		// Each call builds a new dialog and replaces the dialog and autotext fields, which the
		// button listeners read when clicked.
		this.dialog = new Dialog(this);
		dialog.setContentView(R.layout.weather_location_dialog);
		dialog.setCancelable(true);
		dialog.setTitle("Select location");


		autotext = (AutoCompleteTextView) dialog.findViewById(R.id.location_edit);
		Button cancelBtn = (Button) dialog.findViewById(R.id.weather_dialog_cancelbtn);
		Button okBtn = (Button) dialog.findViewById(R.id.weather_dialog_okbtn);




		autotext.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Keeps the soft keyboard showing once the city field has focus.
					dialog.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
							);
				}
			}
		});

		adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, this.weatherCities);

		autotext.setAdapter(adapter);


		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Without a city there is no weather to show; from the menu, only the dialog closes.
				if (WeatherEngine.getCity() == null) {
					finish();
				}
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Matching is exact and case-sensitive after trimming: "Paris " matches a "Paris"
				// entry, but "paris" does not.
				final String userInput = autotext.getText().toString().trim();

				for(String location: weatherCities){
					if(location.equals(userInput)){
						WeatherEngine.setCity(userInput);
						WeatherEngine.refresh();
						Logger.info("Location selected: "+userInput);
						dialog.dismiss();
						return;
					}
				}

				// When nothing matches, the dialog stays open and shows an error: one message for
				// empty input and another for text that is not a listed city.
				TextView errorText=(TextView) dialog.findViewById(R.id.weather_dialog_error_text);
				errorText.setVisibility(View.VISIBLE);

				if((userInput==null)||(userInput.equals("")))errorText.setText(getResources().getText(R.string.weather_dialog_error1));
				else errorText.setText(getResources().getText(R.string.weather_dialog_error2));


			}


		});
		dialog.show();

	}

}
