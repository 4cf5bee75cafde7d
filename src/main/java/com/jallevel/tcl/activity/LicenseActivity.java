/*
 * Shows one string resource as scrollable page text, chosen by getTextId, with a back image that
 * closes the activity. A subclass changes the text by overriding getTextId and reuses the layout
 * and back button.
 */
package com.jallevel.tcl.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevel.tcl.R;

/**
 * 用户协议: the text of R.string.license_text and a back button.
 */
public class LicenseActivity extends Activity {

	ImageView back;
	TextView mLicenseText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license);

		back = (ImageView) findViewById(R.id.back);
		mLicenseText = (TextView) findViewById(R.id.license_text);
		mLicenseText.setText(getTextId());
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Read once in onCreate. YsLicenseActivity returns its privacy text here, so both screens
	 * share this one layout and back button.
	 */
	protected int getTextId() {
		return R.string.license_text;
	}
}
