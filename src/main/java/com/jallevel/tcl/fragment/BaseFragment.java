package com.jallevel.tcl.fragment;

import android.support.v4.app.Fragment;

/**
 * A tab page of MyActivity: the tab's title and icon (a state selector drawable).
 */
public class BaseFragment extends Fragment {

	private String mTitle;
	private int mIconId;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public int getIconId() {
		return mIconId;
	}

	public void setIconId(int iconId) {
		this.mIconId = iconId;
	}
}
