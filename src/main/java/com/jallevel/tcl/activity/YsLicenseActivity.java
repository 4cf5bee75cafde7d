package com.jallevel.tcl.activity;

import com.jallevel.tcl.R;

/**
 * 隐私政策: the text of R.string.ys_license_text and a back button.
 */
public class YsLicenseActivity extends LicenseActivity {

	@Override
	protected int getTextId() {
		return R.string.ys_license_text;
	}
}
