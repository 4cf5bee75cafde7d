/*
 * Runs the sign-up screen: the user enters a mobile number, requests a verification code, then
 * submits the code together with a password. The server calls in chackMobileRigist, sendCode and
 * register each run on a new thread and report back through mHandler. mHandler updates flags,
 * shows toasts and starts the 60-second resend countdown. The fields mOldMobile, mChacking and
 * mCodeFlag keep the result of the last registration check between taps, so the send-code button
 * knows whether to wait, refuse or send.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevel.tcl.R;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.ConfigUtil;
import com.jallevel.tcl.util.PubFunc;

public class RegistActivity extends Activity implements View.OnClickListener {
	/**
	 * The what codes that mHandler understands. Each background thread sends exactly one of them.
	 */
	protected static final int MOBILE_CHACKED_FAIL = 5;
	protected static final int MOBILE_CHACKED_OK = 4;
	protected static final int SEND_CODE_FAIL = 3;
	protected static final int SEND_CODE_OK = 2;
	protected static final int REGIST_FAIL = 1;
	protected static final int REGIST_OK = 0;
	String mOldMobile="";//上次校验的手机号码
	boolean mCodeFlag=false;//手机已注册，置为true
	boolean mChacking=false;//是否正在校验
	private ImageView mBack;
	private Button mRegister;
	private EditText mMobile;
	private EditText mPassword;
	private EditText mPasswordAgain;
	private EditText mRecMobile;
	private EditText mCode;
	private TextView mSend;
	private TextView mLicense;
	private TextView mYSLicense;
	private CheckBox mSelect;
	private CheckBox mYSSelect;
	/**
	 * Countdown for the resend button. A new one is created on each successful send, and it is
	 * cancelled in onDestroy.
	 */
	private TimeCount mTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		initView();
		setOnClick();
	}


	private void setOnClick() {
		mBack.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mMobile.setOnClickListener(this);
		mPassword.setOnClickListener(this);
		mPasswordAgain.setOnClickListener(this);
		mCode.setOnClickListener(this);
		mSend.setOnClickListener(this);
		mLicense.setOnClickListener(this);
		mSelect.setOnClickListener(this);
		mYSLicense.setOnClickListener(this);
		mYSSelect.setOnClickListener(this);
	}
	
	private void initView() {
		mBack=(ImageView) findViewById(R.id.back);
		mRegister=(Button) findViewById(R.id.regist_register);
		mMobile=(EditText) findViewById(R.id.regist_mobile);
		mPassword=(EditText) findViewById(R.id.regist_password);
		mPasswordAgain=(EditText) findViewById(R.id.regist_password_again);
		mRecMobile=(EditText) findViewById(R.id.regist_rec_mobile);
		mCode=(EditText) findViewById(R.id.regist_code);
		mSend=(TextView) findViewById(R.id.regist_send_code);
		mLicense=(TextView) findViewById(R.id.regist_license);
		mYSLicense = (TextView) findViewById(R.id.ys_license);
		mSelect=(CheckBox) findViewById(R.id.regist_select);
		mYSSelect = (CheckBox) findViewById(R.id.ys_select);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The check reported the number as taken. Setting mCodeFlag makes later send-code taps
			// refuse until a different number is checked.
			case MOBILE_CHACKED_FAIL:
				mChacking=false;
				Toast.makeText(getBaseContext(), "该手机号码已被注册，请直接登录！", Toast.LENGTH_SHORT).show();
				mCodeFlag=true;
				break;
			// The number is free, so the code is sent straight away. The format is tested again
			// because the field may have been edited while the check was running.
			case MOBILE_CHACKED_OK:
				mChacking=false;
				mCodeFlag=false;
				if(PubFunc.isMobileNO(mMobile.getText().toString())){
					mSend.setClickable(false);
					sendCode();
				}else{
					Toast.makeText(getBaseContext(),R.string.login_mobile_right_hint, Toast.LENGTH_SHORT).show();		
				}
				break;
			case SEND_CODE_OK:
				Toast.makeText(getBaseContext(), "发送成功！", Toast.LENGTH_SHORT).show();
				
			    // 60000 ms in total with 1000 ms ticks, so the button shows the seconds counting
			    // down.
			    mTime = new TimeCount(1000 * 60, 1000);//构造CountDownTimer对象
				mTime.start();
				break;
			// Re-enabling the button lets the user retry at once, since no countdown was started.
			case SEND_CODE_FAIL:
				Toast.makeText(getBaseContext(), "发送失败，请检查手机号码是否有误！", Toast.LENGTH_SHORT).show();
				mSend.setClickable(true);
				break;

			case REGIST_OK:
				Toast.makeText(getBaseContext(), "注册成功，请登陆！", Toast.LENGTH_SHORT).show();
				finish();
				break;
				
			case REGIST_FAIL:
				Toast.makeText(getBaseContext(), "注册失败，请检查网络是否断开！", Toast.LENGTH_SHORT).show();
				break;

			}
		};
	};
	
	/**
	 * 检查手机号码输入是否合法
	 */
	protected boolean chackMobile() {
		// Returns true when the format is invalid and false when it passes. A valid number that
		// differs from mOldMobile starts a new registration check; the same number reuses the
		// earlier result held in mCodeFlag.
		String mobile= mMobile.getText().toString();
		if(PubFunc.isMobileNO(mobile)){
			
			if(!mobile.equals(mOldMobile)){
				mOldMobile=mobile;
				chackMobileRigist();
			}
			
			return false;
		}else{
			Toast.makeText(getApplicationContext(), R.string.login_mobile_right_hint, Toast.LENGTH_SHORT).show();
			return true;
		}
	}
	
	/**
	 * 检测手机是否注册
	 */
	protected void chackMobileRigist() {
		// Set on the UI thread before the thread starts. The onClick that triggered this check
		// therefore sees mChacking as true and shows the checking toast, and the code is then sent
		// from the MOBILE_CHACKED_OK branch.
		mChacking=true;
		new Thread(){
			public void run() {
				// true is reported as MOBILE_CHACKED_OK (number free); false is reported as
				// already registered.
				boolean ret=WebGSLService.chackMobileRigist(mOldMobile);
				if(ret){
					mHandler.sendEmptyMessage(MOBILE_CHACKED_OK);
				}else{
					mHandler.sendEmptyMessage(MOBILE_CHACKED_FAIL);
				}
			};
		}.start();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {
		Intent intent;
		
		switch (view.getId()) {
		case R.id.back:
			
			finish();
			break;
		case R.id.regist_send_code:
			
			// The order matters: check the format, then wait for a running check, then refuse a
			// known registered number, and only then send. For example, tapping again with the
			// same free number skips the check and goes straight to sendCode.
			if(chackMobile()){
				break;
			}else if(mChacking){
				Toast.makeText(getBaseContext(), "正在检测手机号是否被注册!", Toast.LENGTH_SHORT).show();
				break;
			}else if(mCodeFlag){
				Toast.makeText(getBaseContext(), "手机号已被注册!", Toast.LENGTH_SHORT).show();
				break;
			}
			
			if(PubFunc.isMobileNO(mMobile.getText().toString())){
				// The button stays disabled until the send fails or the countdown ends, so one tap
				// cannot start two sends.
				mSend.setClickable(false);
				sendCode();
			}else{
				Toast.makeText(getBaseContext(),R.string.login_mobile_right_hint, Toast.LENGTH_SHORT).show();		
			}
			break;
			
		case R.id.regist_register:
			String phone= mMobile.getText().toString();
			if(!PubFunc.isMobileNO(phone)){
				Toast.makeText(getApplicationContext(),
						R.string.login_mobile_right_hint, Toast.LENGTH_SHORT).show();
				return;
			}
			final String code= mCode.getText().toString();
			// The code must be exactly 6 characters long; its content is left to the server to
			// check.
			if(6!=code.length()){
				Toast.makeText(getBaseContext(),R.string.code_error , Toast.LENGTH_SHORT).show();
				return;
			}
			
			String password1=mPassword.getText().toString();
			// Passwords must be 6 to 16 characters long, so 5 or 17 characters are rejected.
			if(TextUtils.isEmpty(password1)||password1.length()<6||password1.length()>16){
				Toast.makeText(getApplicationContext(),R.string.login_pswd_hint , Toast.LENGTH_SHORT).show();
				return;
			}
			String password2=mPasswordAgain.getText().toString();
			if(TextUtils.isEmpty(password2)){
				Toast.makeText(getApplicationContext(), R.string.login_pswd_again_hint, Toast.LENGTH_SHORT).show();
				return;
			}
			if(!password1.equals(password2)){
				Toast.makeText(getApplicationContext(),R.string.pass_is_notSame, Toast.LENGTH_SHORT).show();
				return;
			}
			final String recMobile= mRecMobile.getText().toString();
			// Both the agreement box and the privacy box must be ticked. They are tested in that
			// order, so the first missing one is the one reported.
			if(mSelect.isChecked()){
				if(mYSSelect.isChecked()){
					register(phone,password1,code,recMobile);
				}else{
					Toast.makeText(getBaseContext(), R.string.ys_license_hint, Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getBaseContext(), R.string.license_hint, Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.regist_license:
			intent=new Intent(getBaseContext(),LicenseActivity.class);
			startActivity(intent);
			break;
		case R.id.regist_select:
			// This only changes how the register button looks when pressed. Registration itself is
			// gated by the checkbox test above.
			if(mSelect.isChecked()){
				mRegister.setPressed(false);
			}else{
				mRegister.setPressed(true);
			}
			break;
		case R.id.ys_license:
			intent=new Intent(getBaseContext(),YsLicenseActivity.class);
			startActivity(intent);
			break;
		case R.id.ys_select:
		
			break;

		default:
			break;
		}
	}

	private void sendCode() {
		new Thread() {
			@Override
			public void run() {
				boolean ret=WebGSLService.sendCode(ConfigUtil.TYPE_REGIST,mMobile.getText().toString());
				if(ret){
					mHandler.sendEmptyMessage(SEND_CODE_OK);
				}else{
					mHandler.sendEmptyMessage(SEND_CODE_FAIL);
				}
				
			}

		}.start();
	}

	private void register(final String mobile,final String password,final String code,final String recMobile) {
		new Thread() {
			@Override
			public void run() {
				// The password reaches the service only after passing through PubFunc.toMd5.
				boolean ret=WebGSLService.rigister(mobile,PubFunc.toMd5(password),code,recMobile);
				if(ret){
					mHandler.sendEmptyMessage(REGIST_OK);
				}else{
					mHandler.sendEmptyMessage(REGIST_FAIL);
				}
				
			}

		}.start();
	}
	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from changing mSend after the activity is gone.
		if (mTime != null)
			mTime.cancel();
		super.onDestroy();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mSend.setText("重新发送");
			mSend.setClickable(true);
		}

		@SuppressLint("DefaultLocale")
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Every tick sets the button to unclickable, so it stays disabled for the whole
			// countdown.
			mSend.setClickable(false);
			// Whole seconds come from integer division; for example, 45999 ms left shows 45
			// followed by the seconds suffix.
			mSend.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
