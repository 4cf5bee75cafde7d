/*
 * Lets the user change their password: onClick requires all three fields and requires the two new
 * entries to match, then changePass hashes both passwords with PubFunc.toMd5 on a background
 * thread and calls WebGSLService.changePass. The result comes back through mHandler as CHANGE_OK
 * or CHANGE_FAIL, which shows a toast and, only on success, closes the screen.
 */
package com.jallevel.tcl.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevel.tcl.R;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.PubFunc;

public class ChangeActivity extends Activity implements View.OnClickListener {

	/**
	 * Message codes the worker thread posts to mHandler; they only need to differ from each other.
	 */
	protected static final int CHANGE_OK = 0;
	protected static final int CHANGE_FAIL = 1;

	private ImageView back;
	private TextView mConfim;
	private EditText mConfimPassword;
	private EditText mOldPassword;
	private EditText mNewPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change);
		initView();
		setOnClick();
	}

	/**
	 * Must run after initView, since it attaches listeners to the views initView looks up; run
	 * first, it would hit null fields.
	 */
	private void setOnClick() {
		back.setOnClickListener(this);
		mConfim.setOnClickListener(this);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		mConfim = (TextView) findViewById(R.id.change_change);
		mConfimPassword = (EditText)findViewById(R.id.change_password_again);
		mOldPassword = (EditText)findViewById(R.id.change_old_password);
		mNewPassword = (EditText)findViewById(R.id.change_new_password);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.change_change:
			String oldPass = mOldPassword.getText().toString();
			String newPass = mNewPassword.getText().toString();
			String newPass2 = mConfimPassword.getText().toString();
			
			// Fields are checked in screen order and the first empty one returns, so a tap shows
			// at most one hint.
			if (TextUtils.isEmpty(oldPass)) {
				Toast.makeText(getBaseContext(), R.string.old_pswd_hint, Toast.LENGTH_SHORT).show();
				return;
			} 
			if (TextUtils.isEmpty(newPass)) {
				Toast.makeText(getBaseContext(), R.string.new_pswd_hint, Toast.LENGTH_SHORT).show();
				return;
			} 
			if (TextUtils.isEmpty(newPass2)) {
				Toast.makeText(getBaseContext(), R.string.new_pswd_again_hint, Toast.LENGTH_SHORT).show();
				return;
			} 
			// Exact, case-sensitive comparison with no trimming, so "abc" and "abc " do not match;
			// the toast below appears as soon as the thread starts, before any reply.
			if (newPass2.equals(newPass)) {
				changePass(oldPass, newPass);
				Toast.makeText(getBaseContext(), "修改密码", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getBaseContext(), R.string.pass_is_notSame, Toast.LENGTH_SHORT).show();
			}
			break;
		
		default:
			break;
		}
	}

	/**
	 * The network call runs on a new thread because Android forbids network access on the main
	 * thread; its result reaches the UI only through mHandler.
	 */
	private void changePass(final String oldPS,final String newPS){
		new Thread(){

			@Override
			public void run() {
				boolean retValue = false;
				// Both passwords are hashed the same way, so the server only ever receives
				// digests.
				String oldPassEncryption =PubFunc.toMd5(oldPS);
				String newPassEncryption =PubFunc.toMd5(newPS);
				
				retValue= WebGSLService.changePass(oldPassEncryption, newPassEncryption);
				if (retValue) {
					mHandler.sendEmptyMessage(CHANGE_OK);
				} else {
					mHandler.sendEmptyMessage(CHANGE_FAIL);
				}
				
			}
		}.start();
	}
	
	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * it is bound to the main looper and handleMessage may touch views and call finish.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_OK:
				Toast.makeText(getBaseContext(), "修改成功！" , Toast.LENGTH_SHORT).show();
				ChangeActivity.this.finish();
				break;
			// Failure leaves the typed values in place so the user can retry.
			case CHANGE_FAIL:
				Toast.makeText(getBaseContext(), "修改失败，请检查网络是否断开！" , Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
		
	};


}
