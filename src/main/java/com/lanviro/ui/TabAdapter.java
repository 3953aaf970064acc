package com.lanviro.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanviro.app.App24;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages one fragment per action bar tab and keeps the selected tab and the shown page in step.
 * The selected position is stored as "ssTabPos", which Section reads after a restore.
 */
public class TabAdapter extends FragmentPagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener {

	private final SherlockFragmentActivity activity;
	private final ActionBar actionBar;
	private final ViewPager viewPager;
	private final List<Class<?>> tabClasses = new ArrayList<Class<?>>();
	private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	public TabAdapter(SherlockFragmentActivity activity, ActionBar actionBar, ViewPager viewPager) {
		super(activity.getSupportFragmentManager());
		this.activity = activity;
		this.actionBar = actionBar;
		this.viewPager = viewPager;
		viewPager.setAdapter(this);
		viewPager.setOnPageChangeListener(this);
	}

	public void addTab(ActionBar.Tab tab, Class<?> clss) {
		tabClasses.add(clss);
		notifyDataSetChanged();
		tab.setTabListener(this);
		actionBar.addTab(tab);
	}

	/**
	 * The fragment shown at position, or null while that page has not been created.
	 */
	public Fragment getFragment(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return tabClasses.size();
	}

	@Override
	public Fragment getItem(int position) {
		return Fragment.instantiate(activity, tabClasses.get(position).getName());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// After a restore the manager hands back its existing fragment without calling getItem.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		fragments.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onPageSelected(int position) {
		actionBar.setSelectedNavigationItem(position);
		App24.setIntPref("ssTabPos", position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
