package com.jallevel.tcl.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevel.tcl.interfaces.IconPagerAdapter;

/**
 * Tab row under a ViewPager whose adapter is an IconPagerAdapter: one tab per page with the page
 * title and its icon above. Tapping a tab shows its page; the current page's tab is selected, so
 * state_selected icon selectors show it.
 */
public class IconTabPageIndicator extends LinearLayout {

	private ViewPager mViewPager;

	public IconTabPageIndicator(Context context) {
		this(context, null);
	}

	public IconTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		removeAllViews();
		PagerAdapter adapter = view.getAdapter();
		IconPagerAdapter iconAdapter = (IconPagerAdapter) adapter;
		int count = iconAdapter.getCount();
		for (int i = 0; i < count; i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setText(adapter.getPageTitle(i));
			tab.setCompoundDrawablesWithIntrinsicBounds(0, iconAdapter.getIconResId(i), 0, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		view.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setSelectedTab(position);
			}
		});
		setSelectedTab(view.getCurrentItem());
	}

	private void setSelectedTab(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
	}
}
