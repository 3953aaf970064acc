/*
 * Hosts one news section as a tabbed pager and handles its action-bar menu: weather, refresh,
 * logout, settings, feedback mail, search and jumps to other sections. The section comes from an
 * index extra into App24's section list. When no weather city is set yet, onCreate asks for one
 * coarse location fix. That fix is geocoded on the thread pool, and the city is matched against
 * the cities array on the UI thread; a match sets the weather city and reloads the first tab. The
 * activity shares App24.exitNow with other screens: back sets it, any activity resumed while it is
 * set finishes, and onStop clears it. Search intents leaving through startActivity carry the
 * section's logo and theme, which Search reads.
 */
package com.lanviro.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.lanviro.R;
import com.lanviro.activities.TFActivity;
import com.lanviro.app.App24;
import com.lanviro.data.ThreadPoolManager;
import com.lanviro.data.WeatherEngine;
import com.lanviro.models.SectionFeed;
import com.lanviro.ui.fragments.BrowseFrag;
import com.lanviro.ui.fragments.ConnDialogFrag;
import com.lanviro.ui.fragments.LatestFrag;
import com.lanviro.ui.fragments.MultimediaFrag;
import com.lanviro.ui.fragments.SectionFrag;
import com.lanviro.utils.GeoUtils;
import com.lanviro.utils.Logger;
import com.lanviro.utils.Resources;
import com.tjeannin.apprate.AppRate;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Section extends TFActivity implements SearchView.OnQueryTextListener, LocationListener {

    /**
     * Extra key for the position of the wanted section in App24.getInstance().getSections(); read
     * in onCreate and written when navigating between sections.
     */
    public static final String MenuIndexKey = "MenuIndex";

	private SectionFeed section;
	Menu optionsMenu;
	ViewPager mViewPager;
	TabAdapter tabsAdapter;
	protected Map<String, String> targetParams;
	
	SearchView searchView;
    /**
     * Refilled from R.array.cities each time a located city is matched.
     */
    String[] cities;

    // LOCATION
    private LocationManager locationManager;
    /**
     * Set only when a single location update was requested; onDestroy cancels it when non-null.
     */
    private LocationListener weatherLocationListener;
    private String provider;
    /**
     * Coordinates stored as degrees times a million, truncated to int (51.5074 becomes 51507400);
     * getAddress divides them back.
     */
    int lat;
    int lng;
	
	@Override
	public void onStart() {
	    super.onStart();
	}

	@Override
	public void onStop() {
	    super.onStop();
	    App24.exitNow = false;
	    
	}
	
    static final int DIALOG_CONNECTION_ID = 0;
    static final int DIALOG_FEEDBACK_ID = 1;
    private DialogFragment connDialog;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A fix that has not come yet is no longer wanted.
		if (weatherLocationListener != null) {
			locationManager.removeUpdates(weatherLocationListener);
		}
		// Walks the pager's view tree, dropping background drawable callbacks and child views
		// before the references below are cleared.
		unbindDrawables(mViewPager);
	  	mViewPager = null;
	  	tabsAdapter = null; 	
	  	
	  	System.gc();
	  	
	  	Logger.info(">>>> Destroy called in Section");
	}

	@Override
	protected void onResume() {
		super.onResume();
	  		
        // When back was pressed in another screen, this one closes too instead of staying visible.
        if (App24.exitNow) {
            Logger.info("Exit now called");
            finish();
        }
        
	    // Forces the menu to be rebuilt, so onCreateOptionsMenu re-checks the login token and
	    // search setting.
	    ActivityCompat.invalidateOptionsMenu(this);
	    
        if (optionsMenu != null) {
            if (App24.getPref("RapUserToken") != null) {
                optionsMenu.findItem(R.id.menu_logout).setEnabled(true);
            } else {
                optionsMenu.findItem(R.id.menu_logout).setEnabled(false);
            }
        }
        
        
	}

	@Override
	public String getAnalyticsName() {
		return section.getName();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Any Throwable from the setup below, including a bad section index, is caught and
		// printed, so the activity stays open with whatever was built before the failure.
		try {

			super.onCreate(savedInstanceState);
            Logger.info(">>>> onCreate called in section");
            
			Intent starter = getIntent();
			Bundle extras = starter.getExtras();

			// Only tries location when no weather city is known, so a city chosen earlier is not
			// overwritten.
			if (WeatherEngine.getCity() == null) { 
				trySetWeatherFromLocation(); // try get the most likely location
			}

			if (extras==null) {
				section = App24.getInstance().getSections().get(0);
			} else {
				// Bundle.getInt returns 0 when the key is absent, so extras without a menu index
				// still open the first section.
				int menuIndex = extras.getInt(MenuIndexKey);
				section = App24.getInstance().getSections().get(menuIndex);
			}
			
	        ActionBar actionBar = getSupportActionBar();
	        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	        actionBar.setDisplayShowTitleEnabled(false);
	        actionBar.setTitle("");
	        actionBar.setDisplayShowHomeEnabled(true);
	        actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);

			// APP THEME HERE
			setTheme(Resources.getStyleResouceIdByName(section.getTheme(), this));
			actionBar.setIcon(Resources.getDrawableResouceIdByName(section.getLogo(), this));
			setContentView(R.layout.category_pager);

			// INITIALISE TABS
            ActionBar.Tab tab1 = actionBar.newTab().setText("Top Stories");
            ActionBar.Tab tab2 = actionBar.newTab().setText("Multimedia");
            ActionBar.Tab tab3 = actionBar.newTab().setText("Browse");

			mViewPager = (ViewPager)findViewById(R.id.pager);
			tabsAdapter = new TabAdapter(this, actionBar, mViewPager);
			tabsAdapter.addTab(tab1, LatestFrag.class);
			// The Multimedia tab is optional, so tab positions shift: Browse is index 2 with
			// multimedia and index 1 without.
			if (section.getMultimedia() != null) tabsAdapter.addTab(tab2, MultimediaFrag.class);
			tabsAdapter.addTab(tab3, BrowseFrag.class);

			if (savedInstanceState != null) {
	            // Both selections run and the later one wins, so after a restore the position
	            // stored under ssTabPos takes effect rather than the saved "index".
	            actionBar.setSelectedNavigationItem(savedInstanceState.getInt("index"));
				actionBar.setSelectedNavigationItem(App24.getIntPref("ssTabPos"));
				savedInstanceState.putBoolean("showRate", true);
			}

            if (App24.isAnyNetworkOn()) {
                Logger.info("Network is available");
            } else {
                // The connection dialog is shown only while the app-wide flag is unset, so
                // repeated offline launches do not stack dialogs.
                if (!App24.connectDialogShown) {
                    connDialog = ConnDialogFrag.newInstance(); // and show
                    connDialog.show(getSupportFragmentManager(), "connection");
                    App24.connectDialogShown = true;
                }
            }
            
			if( ! App24.getBooleanPref("tutorialShown") ) {
				// The flag is stored before the check, so the tutorial is offered on first run
				// only, and skipped for good if the tutorial array is empty.
				App24.setBooleanPref("tutorialShown", true);
				String[] mList = getResources().getStringArray(R.array.tutorial_screens);
				if (mList.length > 0) {
					Intent intent = new Intent(Section.this, Tutorial.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
            Logger.info("new Rater called");
			// Configures the rating prompt to wait for 14 days and 14 launches, and not to appear
			// if the app has crashed.
			new AppRate(this)
            .setMinDaysUntilPrompt(14)
            .setMinLaunchesUntilPrompt(14)
            .setShowIfAppHasCrashed(false)
            .init();
		} catch (Throwable t){
			t.printStackTrace();
		}
	
	}

	/* requestSingleUpdate needs API level 9 */ 
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)  
	private void trySetWeatherFromLocation() {
		// Runtime guard matching the TargetApi annotation, so older devices skip location lookup
		// entirely.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				log("trySetWeatherFromLocation");
			
				//Get the location manager
				locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                
                //Set the criteria to select the location provider
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);  // quick coarse location preferred to exact or none.
     
                // The listener is kept in the field by the same expression so onDestroy can cancel
                // it; a null looper delivers the callbacks on the calling thread, here the UI
                // thread.
                locationManager.requestSingleUpdate(criteria, weatherLocationListener = new LocationListener() {
                    
                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        log("GEO status change: provider: %s, status: %s", provider, status);
                    }
                    
                    @Override
                    public void onProviderEnabled(String provider) {
                        log("GEO status change: provider: %s enabled", provider);
                    }
                    
                    @Override
                    public void onProviderDisabled(String provider) {
                        log("GEO status change: provider: %s disabled", provider);
                    }
                    
                    @Override
                    public void onLocationChanged(final Location location) {
                        // The Geocoder blocks on the network, so the lookup runs on the pool and the
                        // city is set on the UI thread, as setWeatherCity touches fragments.
                        ThreadPoolManager.getThreadPool().execute(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    log("GEO - Location: %s, %s", location.getLatitude(), location.getLongitude());
                            
                                    Geocoder gcd = new Geocoder(Section.this, Locale.getDefault());
                                    // Asks for up to four addresses but only the first is used.
                                    List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 4);
                            
                                    final String city;
                                    // A first address without a locality counts the same as no
                                    // result and goes to the GeoUtils fallback.
                                    if (addresses.size() > 0 && addresses.get(0).getLocality() != null) {
                                        log("GEO - Locality:" + addresses.get(0).getLocality());
                                        city = addresses.get(0).getLocality().toString();
                                    } else {
                                        // Attempt to geocode via GeoUtils as a fallback ...
										log("GEO - Geocoder returned NO RESULTS falling back to GeoUtil");
                                        // Already on the pool, off the main thread.
                                        city = GeoUtils.geocodeCity(location.getLatitude(), location.getLongitude());
                                    }
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            setWeatherCity(city);
                                        }
                                    });

                                } catch (Exception e) {
                                    // A failed lookup is only logged; no city is set, so the
                                    // weather stays as it was.
                                    log("GEO - ERROR: " + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
				
                }, null);

			} catch (Throwable t) {
				t.printStackTrace();
			}
  	
		}
	}

	/**
	 * Sets the weather city only if it matches an entry of R.array.cities, ignoring case; the name
	 * is stored as passed in, so a lower-case lookup that matches a capitalised entry is kept in
	 * lower case. A null city matches nothing, since equalsIgnoreCase(null) is false.
	 */
	void setWeatherCity(String city) {
	    
		try {
		    log("GEO - setWeatherCity " + city);
            cities = getResources().getStringArray(R.array.cities);
			
			for (int i = 0; i < cities.length; i++) {
				if (cities[i].toString().equalsIgnoreCase(city)) {
				    log("GEO - found match " + cities[i].toString()); 
					WeatherEngine.setCity(city);
					// Position 0 is always LatestFrag, the first tab added; a null result means it
					// is not created yet, and the reload is skipped.
					LatestFrag f = (LatestFrag) tabsAdapter.getFragment(0);
					if ( f != null) {
						f.onReload();
					}
						break; // found it
				}	    
			}
		} catch (Exception e) {
	        log("GEO - ERROR: " + e.getMessage());
	        e.printStackTrace();
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Drops cached drawables to free memory when the system reports it is low.
		DrawableCacheManager.getInstance().reset();
		Logger.info(">>> LOW MEMORY <<< Drawable cache manager reset");
	}
	
	/**
	 * Depth-first: a group's children are unbound before removeAllViews detaches them, and each
	 * background drawable loses its callback to this view tree.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup)view).getChildAt(i));
			}
            ((ViewGroup)view).removeAllViews();
		}
	}
	
	/**
	 * Builds a mail intent to the configured feedback address with a subject of the form "type -
	 * appName vappVersion" and opens a chooser; with no mail app installed a toast is shown
	 * instead.
	 */
	public void sendMail(String feedbackType, String desc) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL  , new String[]{App24.getInstance().getAppConfig().getFeedbackEmail()});
		i.putExtra(Intent.EXTRA_SUBJECT, String.format("%s - %s v%s",feedbackType, App24.appName, App24.appVersion));
		i.putExtra(Intent.EXTRA_TEXT   , desc);
		try {
			startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(Section.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the selected tab so onCreate can restore it.
        outState.putInt("index", getSupportActionBar().getSelectedNavigationIndex());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getSupportMenuInflater().inflate(R.menu.category_menu, menu);

        Logger.info("Valid FB session? " + App24.getFacebook().isSessionValid());
        if (App24.getPref("RapUserToken") != null) {
            menu.findItem(R.id.menu_logout).setEnabled(true);
        } else {
            menu.findItem(R.id.menu_logout).setEnabled(false);
        }
        
        // The search action is hidden when the config disables it; otherwise it is bound to this
        // activity's searchable info.
        if (App24.getInstance().getAppConfig().searchEnabled()) {
        
            searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

            SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            
        } else {
            menu.findItem(R.id.menu_search).setVisible(false);
        }
        
        return true;
    }

    protected boolean isAlwaysExpanded() {
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        Logger.info("onOptionsItemSelected called in activity");
        boolean handled = false;
        App24.vibe(25);
        
        int itemId = item.getItemId();
        
        if (itemId == R.id.menu_nav_weather) {
			Intent intent = new Intent(this, Weather.class);
			startActivity(intent);
            handled = true;
        } else if(itemId == R.id.menu_refresh) {

            if (App24.isAnyNetworkOn()) {
                // Reloads the fragment behind the selected tab; the cast expects every tab
                // fragment to be a SectionFrag.
                SectionFrag f = (SectionFrag) tabsAdapter.getFragment(getSupportActionBar().getSelectedNavigationIndex());
                if (f != null) {
                    f.onReload();
                }
                handled = true;               
            } else {
                // Offline refresh shows a toast only while the connection dialog flag is unset;
                // handled stays false in both cases.
                if (!App24.connectDialogShown) {
                    Toast.makeText(Section.this, getString(R.string.no_connection_error), Toast.LENGTH_SHORT).show();
                }
            }

        } else if(itemId == R.id.menu_logout) {
        	if (App24.getPref("RapUserToken") != null) {
        		App24.facebookLogout();
        		Toast.makeText(Section.this, "Successfully logged out of Facebook", Toast.LENGTH_SHORT).show();
        	} else {
        		Toast.makeText(Section.this, "Already logged out of Facebook", Toast.LENGTH_SHORT).show();
        	}
            handled = true;
                        
        } else if (itemId == R.id.menu_settings) {

			Intent intent = new Intent(this, Settings.class);
			startActivity(intent);
            handled = true;
			
        } else if (itemId == R.id.menu_feedback) {

            // The dialog is shown before its views are looked up; Send mails the chosen type and
            // text, then dismisses.
            final Dialog dialog = new Dialog(Section.this);
            dialog.setTitle("Feedback");
            dialog.setContentView(R.layout.feedback_dialog);
            dialog.setCancelable(true);
            dialog.show();
            
            final Spinner feedbackType = (Spinner) dialog.findViewById(R.id.feedback_options);
            final EditText feedbackInfo = (EditText) dialog.findViewById(R.id.feedback_additionalinfo);
            final Button cancel = (Button) dialog.findViewById(R.id.feedback_dialog_cancelbtn);
            final Button send = (Button) dialog.findViewById(R.id.feedback_dialog_sendbtn);
            
            cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
            
            send.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sendMail(feedbackType.getSelectedItem().toString(), feedbackInfo.getText().toString());
					dialog.dismiss();
				}
			});
            handled = true;
        } else if (!item.getTitle().equals(section.getMenuName()))  {
        	// Navigation from drop down menu
        	
        	SectionFeed selectedSection = App24.getInstance().getFeedConfiguration().getSectionFeedByMenuName(item.getTitle().toString());
	    	if (selectedSection != null) {
	    		// The index found here is what onCreate reads back through MenuIndexKey; the
	    		// activity class comes from the app config.
	    		int index = App24.getInstance().getSections().indexOf(selectedSection);	    		
	    		Intent intent = new Intent(this, App24.getInstance().getAppConfig().getSectionActivity());
	    		intent.putExtra(Section.MenuIndexKey, index);
	            startActivity(intent);
	            handled = true;
	    	} else {
	            handled = super.onOptionsItemSelected(item);
	    	}
        	
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        
        return handled;
    }

    @Override
    public void onBackPressed() {
    	Logger.info("Back button pressed");
        // Sets the flag before finishing so screens resumed next close as well (see onResume).
        App24.exitNow = true;
        finish();
        Logger.info("Terminated.");
    }

	public SectionFeed getSectionFeed() {
		return section;
	}

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Logger.info(">>>> Search submitted ! " + query);
       
        return true;
    }
    
	@Override
	public void startActivity(Intent intent) {
		// Only search intents get the extras; Search reads "siteLogo" to pick its action-bar icon.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {			
			Logger.info("Action == Search");
			intent.putExtra("siteLogo", section.getLogo());
			intent.putExtra("siteTheme", section.getTheme());
		}
		super.startActivity(intent);
	}   

    /**
     * Reads the last known location from the best provider, with enabledOnly false so disabled
     * providers may also be chosen; with no cached location it only logs.
     */
    public void getLocation() {
	    //Get the location manager
	    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    //Set the default criteria
	    Criteria criteria = new Criteria();
	    //Get the location provider (GPS/CellID)
	    provider = locationManager.getBestProvider(criteria, false);
	    //Get the location from the given provider 
	    Location location = locationManager.getLastKnownLocation(provider);   

	    if (location != null) {
	        Logger.info("GEO - Provider, " + provider + " has been selected.");
	        lat =  (int) (location.getLatitude()*1e6);
	        lng =  (int) (location.getLongitude()*1e6);
	        Logger.info("GEO - Lat: " + String.valueOf(lat));
	        Logger.info("GEO - Lat: " + String.valueOf(lng));

	        getAddress();

	    } else {
	        Logger.info("GEO - Provider not available");
	    }
	}

    /**
     * Runs only the lookup for the stored lat/lng; the city is set only when none is set or it is
     * empty, and it must equal an entry exactly, case included, unlike setWeatherCity.
     */
    public void getAddress() {
        // Look up the address for the stored lat/long.
        try {   
            Geocoder gcd = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = gcd.getFromLocation(lat/1e6, lng/1e6, 1);

            if (!addresses.isEmpty()) {
                Logger.info("Addy: " + addresses.get(0).getLocality() + ", " + addresses.get(0).getAdminArea()); 
                Logger.info("-->" + addresses + "");

                Logger.info("GEO - Location:" + addresses.get(0).getLocality());
                if (WeatherEngine.getCity() == null || WeatherEngine.getCity().isEmpty()) {
                    cities = getResources().getStringArray(R.array.cities);
                    for (int i = 0; i < cities.length; i++) {
                        if (cities[i].toString().equals(addresses.get(0).getLocality().toString())) { 

                            WeatherEngine.setCity(addresses.get(0).getLocality());
                            SectionFrag f = (SectionFrag) tabsAdapter.getFragment(0);
                            if (f != null) {
                                f.onReload();
                            }
                            break; // found it 
                        }
                    }
                }
            }
        }catch(IOException e) {
            Logger.info("GEO - Can't get address for user, IO error " + e);
            e.printStackTrace();
        }catch(ArrayIndexOutOfBoundsException a){
            Logger.info("GEO - Can't get address for user from geocoder " + a);
        }

        // Reached after any caught error as well, so this activity always stops receiving location
        // updates as a listener once a lookup is attempted.
        locationManager.removeUpdates(this);
    }

	@Override
	public void onLocationChanged(Location location) {
	    Logger.info("GEO - Location changed ");
	    getAddress();
	}

	@Override
	public void onProviderDisabled(String provider) {
	    Logger.info("GEO Provider disabled: " + provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
	    Logger.info("GEO Provider enabled: " + provider);

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	    Logger.info("GEO - Status has changed for provider " + provider + " " + status);

	}


}
