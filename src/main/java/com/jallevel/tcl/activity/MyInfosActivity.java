package com.jallevel.tcl.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallevel.tcl.R;
import com.jallevel.tcl.util.MyAppUser;
import com.jallevel.tcl.util.PubFunc;
import com.jallevel.tcl.view.LabelEditView;

public class MyInfosActivity extends Activity implements View.OnClickListener {
	LabelEditView mRealname;
	LabelEditView mCardID;

	TextView mMobile;
	TextView mLevel;
	Button back;

	protected static final int UPDATE_INFO_OK = 0;
	protected static final int UPDATE_INFO_FAIL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_infos);
		// initView must run first because setView dereferences the views it looks up.
		initView();
		setView();
	}

	/**
	 * Each line is a resource label followed by a value from MyAppUser.my, which must be non-null
	 * when this activity opens. The level goes through PubFunc.getLevel before it is shown.
	 */
	private void setView() {
		back.setOnClickListener(this);

		// 设置手机
		mMobile.setText(getResources().getText(R.string.mobile)
				+ MyAppUser.my.getMobile());
		// 设置等级
		mLevel.setText(getResources().getText(R.string.level)
				+ PubFunc.getLevel(MyAppUser.my.getLevel()));
		// 设置姓名
		mRealname.setText(getResources().getText(R.string.realname)
				+ MyAppUser.my.getRealName());
		// 设置证件号
		mCardID.setText(getResources().getText(R.string.cardID)
				+ MyAppUser.my.getCardID());
	}

	private void initView() {

		back = (Button) findViewById(R.id.back);
		mMobile = (TextView) findViewById(R.id.my_info_mobile);
		mLevel = (TextView) findViewById(R.id.my_info_level);
		mRealname = (LabelEditView) findViewById(R.id.my_info_realname);
		mCardID = (LabelEditView) findViewById(R.id.my_info_cardID);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MyInfosActivity.this.finish();
			break;

		default:
			break;
		}
	}

}
