/*
 * Builds a row of equal-width TextView tabs from the TabInfo list that the subclass fills. A
 * ViewPager is set beside it, and its adapter creates each tab's fragment from its class name. Tab
 * highlight and page stay in step both ways: a tap goes through onPageSelected, which moves the
 * pager and highlights the tab. A swipe reaches setSelectedTab through the page-change listener.
 * mTabs is filled once, before anything reads it, and its size fixes both the tab count and the
 * page count.
 */
package com.jallevel.tcl.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevel.tcl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of named tabs over a ViewPager of fragments. The subclass fills the tabs in supplyTabs,
 * which returns the tab shown first. All pages are kept alive, so every tab's fragment is attached
 * from the start.
 */
public abstract class IndicatorFragmentActivity extends FragmentActivity {

	protected ViewPager mPager;
	private LinearLayout mTabRow;
	private List<TabInfo> mTabs = new ArrayList<TabInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.titled_fragment_tab_activity);
		// supplyTabs has to run before the tab row and the adapter are built, because both read
		// mTabs. The index it returns is used only once the pager exists.
		int current = supplyTabs(mTabs);

		mTabRow = (LinearLayout) findViewById(R.id.tabs);
		for (int i = 0; i < mTabs.size(); i++) {
			final int index = i;
			TextView tab = new TextView(this);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 20, 0, 20);
			tab.setText(mTabs.get(i).name);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPageSelected(index);
				}
			});
			// Width 0 with weight 1 splits the row evenly; three tabs each get a third.
			mTabRow.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Each fragment is created with no arguments, so a fragmentClass needs a public
				// no-argument constructor.
				return Fragment.instantiate(IndicatorFragmentActivity.this,
						mTabs.get(position).fragmentClass.getName());
			}

			@Override
			public int getCount() {
				return mTabs.size();
			}
		});
		mPager.setOffscreenPageLimit(mTabs.size());
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setSelectedTab(position);
			}
		});
		// Goes through onPageSelected rather than setSelectedTab so the pager also moves to the
		// supplied index. An index outside the tabs leaves no tab highlighted.
		onPageSelected(current);
	}

	/**
	 * Fills tabs and returns the index of the tab to show first.
	 */
	protected abstract int supplyTabs(List<TabInfo> tabs);

	/**
	 * Shows the tab at position.
	 */
	public void onPageSelected(int position) {
		mPager.setCurrentItem(position);
		// When position is already the current item, ViewPager fires no selection event, so the
		// tab is highlighted here directly.
		setSelectedTab(position);
	}

	private void setSelectedTab(int position) {
		for (int i = 0; i < mTabRow.getChildCount(); i++) {
			TextView tab = (TextView) mTabRow.getChildAt(i);
			tab.setSelected(i == position);
			// The selected state and the colour are set together so that a state-selector
			// background and the text agree. Tabs that are not selected turn gray.
			tab.setTextColor(i == position ? ContextCompat.getColor(this, R.color.blue) : Color.GRAY);
		}
	}

	public static class TabInfo {
		private int id;
		private String name;
		private Class<?> fragmentClass;

		public TabInfo(int id, String name, Class<?> fragmentClass) {
			this.id = id;
			this.name = name;
			this.fragmentClass = fragmentClass;
		}
	}
}
