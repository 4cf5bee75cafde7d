/*
 * Shows four application choices; each tap stores the matching ConfigUtil constant in the static
 * MyAppUser.mApply_type and opens InfoChangeActivity. The choice travels only through that static
 * field, since the Intent carries no extras, so it must be set before startActivity.
 */
package com.jallevel.tcl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jallevel.tcl.R;
import com.jallevel.tcl.util.ConfigUtil;
import com.jallevel.tcl.util.MyAppUser;

public class ComInfoActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private LinearLayout bOwner;
	private LinearLayout bCaptain;
	private LinearLayout bDriver;
	private LinearLayout bCaptain2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_com_info);
		initView();
	}

	/**
	 * Both looks up the views and attaches listeners, so running it again from onResume just
	 * rebinds this same listener to freshly looked-up views.
	 */
	private void initView() {

		back = (ImageView) findViewById(R.id.back);
		bOwner = (LinearLayout) findViewById(R.id.apply_owner);
		bCaptain = (LinearLayout) findViewById(R.id.apply_captain);
		bCaptain2 = (LinearLayout) findViewById(R.id.apply_captain2);
		bDriver = (LinearLayout) findViewById(R.id.apply_driver);
		back.setOnClickListener(this);
        bOwner.setOnClickListener(this);
        bCaptain.setOnClickListener(this);
        bCaptain2.setOnClickListener(this);
        bDriver.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Views are looked up again on every resume, in addition to the call in onCreate.
		super.onResume();
		initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Shows a short toast and then closes, returning to the previous screen.
			Toast.makeText(getApplicationContext(), "back", Toast.LENGTH_SHORT)
					.show();
			finish();
			break;
		case R.id.apply_owner:
			// Each branch differs only in the constant written here before the same screen is
			// opened.
			MyAppUser.mApply_type = ConfigUtil.APPLY_OWNER;
			startActivity(new Intent(ComInfoActivity.this,
					InfoChangeActivity.class));
			break;
		case R.id.apply_captain:

			MyAppUser.mApply_type = ConfigUtil.APPLY_CAPTAIN;
			startActivity(new Intent(ComInfoActivity.this,
					InfoChangeActivity.class));
			break;
		case R.id.apply_captain2:

			MyAppUser.mApply_type = ConfigUtil.APPLY_CAPTAIN2;
			startActivity(new Intent(ComInfoActivity.this,
					InfoChangeActivity.class));
			break;
		case R.id.apply_driver:

			MyAppUser.mApply_type = ConfigUtil.APPLY_DRIVE;
			startActivity(new Intent(ComInfoActivity.this,
					InfoChangeActivity.class));
			break;
		default:
			break;
		}
	}

}
