/*
 * Signs a user in with phone number and password. A tap checks that both fields are filled, sets
 * isLogining, hashes the password with MD5 and calls WebGSLService.login on a worker thread. The
 * result is kept in mUser, and one of three what-codes is posted to mHandle. On success the main
 * thread saves the credentials to the "login" preferences and copies the user into MyAppUser. It
 * then starts or stops UpAddService depending on the user's upAdd value, returns RESULT_OK and
 * finishes.
 */
package com.jallevel.tcl.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.jallevel.tcl.service.UpAddService;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.MyAppUser;
import com.jallevel.tcl.util.PubFunc;
import com.jallevel.tcl.util.UserItem;

import java.net.UnknownHostException;

public class LoginActivity extends Activity implements View.OnClickListener {
	private ImageView mBack;
	private TextView mRegist;
	
	private TextView mLogin;
	private EditText mMobile;
	private EditText mPassword;
	//忘记密码
	private TextView mForgetPswd;
	
	/**
	 * Codes passed from the worker thread to mHandle; LOGIN_OK_EXP means login succeeded and
	 * address reporting is on.
	 */
	private final int LOGIN_OK = 0;
	private final int LOGIN_FAIL = 1;
	private final int LOGIN_OK_EXP = 2;
	
	/**
	 * Set before the worker starts and cleared in every handler branch, so only one login request
	 * runs at a time.
	 */
	private boolean isLogining = false;
	
	/**
	 * Written by the worker thread, then read by loginOK on the main thread after the success
	 * message arrives.
	 */
	private UserItem mUser = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		initView();
		
		setOnClick();
	}
	
	private void setOnClick() {
		mBack.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mMobile.setOnClickListener(this);
		mPassword.setOnClickListener(this);
		mRegist.setOnClickListener(this);
		mForgetPswd.setOnClickListener(this);
	}

	private void initView() {
		mBack = (ImageView)findViewById(R.id.back);
		mLogin = (TextView)findViewById(R.id.loginButton);
		mMobile = (EditText)findViewById(R.id.mobile);
		mPassword = (EditText)findViewById(R.id.password);
		mRegist = (TextView)findViewById(R.id.regist);
		mForgetPswd = (TextView)findViewById(R.id.forgetPswd);
	}
	
	@SuppressLint("HandlerLeak")
	Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case LOGIN_OK:
				isLogining = false;
				//登陆成功,不需要上报地址
				loginOK(0);
				Intent intent = new Intent(getBaseContext(), UpAddService.class);
				getBaseContext().stopService(intent);
				setResult(RESULT_OK);
				finish();
				break;
			case LOGIN_FAIL:
				isLogining = false;
				Toast.makeText(getBaseContext(), "登陆失败", Toast.LENGTH_SHORT).show();
				break;
			case LOGIN_OK_EXP:
				isLogining = false;
				//登陆成功,需要上报地址
				
				loginOK(1);
				Intent intent2 = new Intent(getBaseContext(), UpAddService.class);
				getBaseContext().startService(intent2);
				setResult(RESULT_OK);
				finish();
				break;
			}
			
			super.handleMessage(msg);
		}
	}
	;

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.loginButton:
			// A tap during a pending request only shows a toast; the break leaves the switch
			// without sending.
			if(isLogining) {
				Toast.makeText(getBaseContext(), "正在登录中...", Toast.LENGTH_SHORT).show();
				break;
			}
			String mobile = mMobile.getText().toString();
			String password = mPassword.getText().toString();
		
			// Only emptiness is checked here; no format or length rule applies.
			if(TextUtils.isEmpty(mobile)) {
				Toast.makeText(getBaseContext(), R.string.login_acc_hint, Toast.LENGTH_SHORT).show();
				break;
			}
			if(TextUtils.isEmpty(password)) {
				Toast.makeText(getBaseContext(), R.string.login_pswd_hint, Toast.LENGTH_SHORT).show();
				break;
			}
			login(mobile, password);
			break;
		case R.id.forgetPswd:
			//前往忘记密码界面
			Intent forget = new Intent(this,ForgetActivity.class);
			startActivity(forget);
			break;
		case R.id.regist:
			Intent regist = new Intent(this, RegistActivity.class);
			startActivity(regist);
			break;
		}
	}
	
	private void login(final String mobile, final String rawPassword) {
		isLogining = true;
		final String password = PubFunc.toMd5(rawPassword);
		new Thread() {
			@Override
			public void run() {
				try {
					// On UnknownHostException the assignment is skipped, so with mUser still null
					// the LOGIN_FAIL branch runs.
					mUser = WebGSLService.login(mobile, password);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				if(mUser != null ) {
					// Only an upAdd of exactly 1 selects the reporting path; any other value gives
					// LOGIN_OK.
					if(1 == mUser.getUpAdd()) {
						mHandle.sendEmptyMessage(LOGIN_OK_EXP);
					}else {
						mHandle.sendEmptyMessage(LOGIN_OK);
					}
				}else {
					mHandle.sendEmptyMessage(LOGIN_FAIL);
				}
			}
		}.start();
	}
	
	public void loginOK(int upadd) {
		Toast.makeText(getBaseContext(), "登陆成功", Toast.LENGTH_SHORT).show();
		// Re-reads both fields and stores the MD5 of the current password text, not the plain
		// text.
		saveInfo(mMobile.getText().toString(),
				 PubFunc.toMd5(mPassword.getText().toString()),
				 mUser.getId(),
				 upadd);
		// Copies the returned user into the shared MyAppUser.my for use elsewhere in the app.
		MyAppUser.my.copyExtra(mUser);
		MyAppUser.mIsLogin = true;
	}
	
	public void saveInfo(String mobile, String password, int uid, int upAdd) {
		SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
		editor.putString("mobile", mobile);
		editor.putString("password", password);
		editor.putInt("uid", uid);
		editor.putInt("upAdd", upAdd);
		// commit writes all four keys synchronously before the handler calls finish().
		editor.commit();
	}

}
