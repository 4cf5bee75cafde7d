/*
 * Moves a logged-in account to a new mobile number in two steps. The send-code button requires the
 * password and number fields, then sendCode posts the MD5 of the password with the number to
 * WebGSLService.sendNewCode; a zero reply starts a 60-second TimeCount that keeps the button
 * locked. The confirm button sends the number and received code to WebGSLService.changeMobile.
 * Every worker thread reports back through mHandler, and on CHANGE_OK the shared MyAppUser state
 * is reset to a logged-out user and UpAddService is stopped, so the user signs in again with the
 * new number.
 */
package com.jallevel.tcl.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class ChangeMobileActivity extends Activity implements View.OnClickListener {

	/**
	 * Values for msg.what; each worker thread posts exactly one of them per run.
	 */
	protected static final int CHANGE_OK = 0;
	protected static final int CHANGE_FAIL = 1;
	protected static final int SEND_OK = 2;
	protected static final int SEND_FAIL = 3;
	protected static final int MOBILE_CHACKED_OK = 4;
	protected static final int MOBILE_CHACKED_FAIL = 5;

	private ImageView back;
	private TextView mConfim;
	private EditText mNewMobile;
	private EditText mOldPassword;
	private EditText mNewCode;
	private TextView mNewSend;
	private TimeCount mTime;
	/**
	 * True from the start of chackMobileRigist until mHandler handles its reply.
	 */
	boolean mChacking = false;
	boolean mCodeFlag = false;
	/**
	 * Read from MyAppUser.my in onCreate; chackMobile compares the new number against it.
	 */
	String mOldMobile="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_mobile);
		initView();
		setOnClick();

		mOldMobile = MyAppUser.my.getMobile();

	}

	private void setOnClick() {
		back.setOnClickListener(this);
		mConfim.setOnClickListener(this);
		mNewSend.setOnClickListener(this);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		mConfim = (TextView) findViewById(R.id.change_mobile_change);
		mNewMobile = (EditText) findViewById(R.id.new_mobile);
		mOldPassword = (EditText) findViewById(R.id.change_mobile_old_password);
		mNewCode = (EditText) findViewById(R.id.new_code);
		mNewSend = (TextView) findViewById(R.id.new_send_code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.change_mobile_change:
			String OldPas = mOldPassword.getText().toString();
			String newMobile = mNewMobile.getText().toString();
			String newCode = mNewCode.getText().toString();
			
			if (TextUtils.isEmpty(OldPas)) {
				Toast.makeText(getBaseContext(), R.string.old_pswd_hint, Toast.LENGTH_SHORT).show();
				return;
			} 
			if (TextUtils.isEmpty(newMobile)) {
				Toast.makeText(getBaseContext(), R.string.login_new_mobile_hint, Toast.LENGTH_SHORT).show();
				return;
			} 
			// The password field must be filled here, though changeMobile is given only the number
			// and the code.
			if (TextUtils.isEmpty(newCode)) {
				Toast.makeText(getBaseContext(), R.string.login_code_hint, Toast.LENGTH_SHORT).show();
				return;
			} 
			changeMobile(newMobile,newCode);
			Toast.makeText(getBaseContext(), "修改手机号", Toast.LENGTH_SHORT).show();
				
			break;
		case R.id.new_send_code:

			String OldPas1 = mOldPassword.getText().toString();
			String newMobile1 = mNewMobile.getText().toString();
			
			if (TextUtils.isEmpty(OldPas1)) {
				Toast.makeText(getBaseContext(), R.string.old_pswd_hint, Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(newMobile1)) {
				Toast.makeText(getBaseContext(), R.string.login_new_mobile_hint, Toast.LENGTH_SHORT).show();
				return;
			} 
			// sendCode rereads both fields on its own thread instead of taking the values checked
			// above.
			sendCode();
			break;
		default:
			break;
		}
	}


	
	private void changeMobile(final String newMobile,final String code){
		new Thread(){

			@Override
			public void run() {
				boolean retValue = false;
				retValue= WebGSLService.changeMobile(newMobile,code);
				if (retValue) {
					mHandler.sendEmptyMessage(CHANGE_OK);
				} else {
					mHandler.sendEmptyMessage(CHANGE_FAIL);
				}
				
			}
		}.start();
		
	}
	/**
	 * 处理修改手机号、发送验证码及手机号校验结果的Handler
	 *
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_OK:
				Toast.makeText(getBaseContext(), "修改成功！请用新手机号重新登录！" , Toast.LENGTH_SHORT).show();
				// A fresh UserItem plus mIsLogin false resets the shared login state; bMyRefresh
				// is raised for code that reads it.
				MyAppUser.my = new UserItem();
				MyAppUser.mIsLogin = false;
				MyAppUser.bMyRefresh = true;
				//停止UpAddService
				Intent intent =new Intent (getBaseContext(), UpAddService.class);
				// Uses the same explicit Intent form as a start request; Android's stopService
				// does nothing if the service is not running.
				getBaseContext().stopService(intent);
				
				ChangeMobileActivity.this.finish();
				break;
			case CHANGE_FAIL:
				Toast.makeText(getBaseContext(), "修改失败，请检查网络是否断开！" , Toast.LENGTH_SHORT).show();
				break;
			case SEND_OK:
				Toast.makeText(getBaseContext(), "发送成功！" , Toast.LENGTH_SHORT).show();
				// 60000 ms in total with a tick every 1000 ms; a fresh timer is created for each
				// successful send.
				mTime = new TimeCount(60000,1000);
				mTime.start();
				break;
			case SEND_FAIL:
				Toast.makeText(getBaseContext(), "发送失败，是否旧密码输入错误！" , Toast.LENGTH_SHORT).show();
				break;
			// The server's false reply from chackMobileRigist is reported here as the number
			// already being registered.
			case MOBILE_CHACKED_FAIL:
			
				mChacking = false;
				Toast.makeText(getBaseContext(), "该手机号码已被注册，请直接登录！" , Toast.LENGTH_SHORT).show();
				mCodeFlag = true;
				break;
				
			case MOBILE_CHACKED_OK:
				
				mChacking = false;
				mCodeFlag = false;
				// The number is validated again when the reply arrives, since the field may have
				// been edited while the check ran.
				if (PubFunc.isMobileNO(mNewMobile.getText().toString())) {
					mNewSend.setClickable(false);
				}else{
					
					Toast.makeText(getBaseContext(), R.string.login_mobile_right_hint , Toast.LENGTH_SHORT).show();
				} ;
				break;
			default:
				break;
			}
		}

	};
	/**
	 * 验证新手机号
	 */
	protected boolean chackMobile() {
		
			// Returns false only when the number is well formed and differs from mOldMobile, after
			// starting chackMobileRigist; any other case shows a hint and returns true.
			String mobile = mNewMobile.getText().toString();
			
			if (PubFunc.isMobileNO(mobile)) {
				
				if(!mobile.equals(mOldMobile)){
					chackMobileRigist(mobile);
					return false;
				}else{
					Toast.makeText(getApplicationContext(), R.string.login_mobile_same_hint, Toast.LENGTH_SHORT).show();
				};
			} else {
				Toast.makeText(getApplicationContext(), R.string.login_mobile_right_hint, Toast.LENGTH_SHORT).show();
			}
		//如果检查结果不ok，则不向下执行其他动作
		return true;
	}
	protected void chackMobileRigist(final String mobile) {

		// Set before the thread starts, so the flag is already true when this method returns.
		mChacking = true;
		new Thread() {
			@Override
			public void run() {
				boolean retValue = false;

				// true means the number is free (MOBILE_CHACKED_OK); false is reported as
				// MOBILE_CHACKED_FAIL.
				retValue = WebGSLService.chackMobileRigist(mobile);
				if (retValue) {
					mHandler.sendEmptyMessage(MOBILE_CHACKED_OK);
				} else {
					mHandler.sendEmptyMessage(MOBILE_CHACKED_FAIL);
				}
			};
		}.start();

	}

	private void sendCode(){

		new Thread(){

			@Override
			public void run() {
				int retValue = 0;
				String mobile = mNewMobile.getText().toString();
				String passW = mOldPassword.getText().toString();
				String passWEncryption =PubFunc.toMd5(passW);

				retValue= WebGSLService.sendNewCode(passWEncryption, mobile);
				// Only a return value of 0 counts as sent; every other code becomes SEND_FAIL.
				if (retValue == 0) {
					mHandler.sendEmptyMessage(SEND_OK);
				} else {
					mHandler.sendEmptyMessage(SEND_FAIL);
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Cancels a running countdown so onTick and onFinish cannot touch the button after the
		// screen is gone.
		if (mTime != null)
			mTime.cancel();
		super.onDestroy();
	}

	/**
	 * An inner class, so it can reach mNewSend directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mNewSend.setText("重新发送");
			mNewSend.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Re-applied on every tick so the button stays locked for the whole countdown; the
			// label shows whole seconds left, e.g. 45300 ms shows 45.
			mNewSend.setClickable(false);
			mNewSend.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
