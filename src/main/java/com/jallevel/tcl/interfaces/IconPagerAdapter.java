package com.jallevel.tcl.interfaces;

/**
 * A pager adapter that also gives each page's tab icon (IconTabPageIndicator).
 */
public interface IconPagerAdapter {

	int getIconResId(int index);

	int getCount();
}
