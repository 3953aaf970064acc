/*
 * Shows the app's preference screen, inflated from the prefs XML resource, under an action bar
 * titled Settings with an up arrow. The up arrow closes the activity, and any other menu item goes
 * to the superclass.
 */
package com.lanviro.ui;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lanviro.R;

public class Settings extends SherlockPreferenceActivity{

	ListPreference	listpref;
	Preference		fbpref;
	String 			pref;
    Context         context;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
 		getSupportActionBar().setTitle("Settings");
		getSupportActionBar().setDisplayShowTitleEnabled(true);
 		getSupportActionBar().setDisplayUseLogoEnabled(false);
 		// Shows Home button for navigation back
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addPreferencesFromResource(R.xml.prefs);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true so the home case reports the event as handled; only the default branch
		// replaces it with the superclass's answer.
		boolean consumed = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		return consumed;
	}

	 
}
