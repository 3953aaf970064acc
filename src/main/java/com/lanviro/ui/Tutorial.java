/*
 * Shows the tutorial as full-screen images in a ViewPager without a title bar. There is one page
 * per entry of the tutorial_screens string array, and the pager starts on the first page.
 */
package com.lanviro.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Window;
import com.lanviro.R;
import com.lanviro.app.App24;

public class Tutorial extends SherlockFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_viewpager);

		//force landscape on extra large tablets, portrait elsewhere
		if(App24.getDeviceLayout() == Configuration.SCREENLAYOUT_SIZE_XLARGE){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		TutorialPageAdapter adapter = new TutorialPageAdapter(this, getResources().getStringArray(R.array.tutorial_screens));
		ViewPager myPager = (ViewPager) findViewById(R.id.tutorialpager);
		myPager.setAdapter(adapter);
		myPager.setCurrentItem(0);
	}
}
