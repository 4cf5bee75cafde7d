/*
 * Resets a user's password by phone number, with two background requests reporting back through
 * mHandler. The send-code tap checks the number, disables the button and calls
 * WebGSLService.sendCode on a worker thread. The submit tap checks number, code and both password
 * fields, then sends the MD5 of the password with the code to WebGSLService.forget on another
 * thread. Each worker only posts a what-code, and mHandler shows toasts, finishes the activity or
 * starts the one-minute TimeCount on the main thread. The send button stays disabled until a send
 * fails or the countdown ends.
 */
package com.jallevel.tcl.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevel.tcl.R;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.ConfigUtil;
import com.jallevel.tcl.util.PubFunc;

public class ForgetActivity extends Activity implements View.OnClickListener {
	private ImageView mBack;
	private TextView mRegister;
	
	private EditText mMobile;
	private EditText mPassword;
	private EditText mPasswordAgain;
	private EditText mCode;
	//发送验证码
	private Button mSend;
	//验证码计时器
	private TimeCount mTime;
	//修改成功
	protected static final int REGIST_OK = 0;
	//修改失败
	protected static final int REGIST_FAIL = 1;
	//验证码发送成功
	protected static final int SEND_CODE_OK = 2;
	//验证码发送失败
	protected static final int SEND_CODE_FAIL = 3;
	/**
	 * Created with the no-argument constructor on the main thread, so it runs there and is the
	 * only place that touches views after a network call.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case REGIST_OK:
				Toast.makeText(getBaseContext(), "修改成功，请登陆！", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case REGIST_FAIL:
				Toast.makeText(getBaseContext(), "修改失败，请检查网络是否断开！", Toast.LENGTH_SHORT).show();
				break;
			case SEND_CODE_OK:
				Toast.makeText(getBaseContext(), "发送成功！", Toast.LENGTH_SHORT).show();
				// A fresh 60000 ms timer ticking every 1000 ms is started only after the server
				// accepts the send.
				mTime = new TimeCount(60000, 1000);
				mTime.start();
				break;
			case SEND_CODE_FAIL:
				Toast.makeText(getBaseContext(), "发送失败，请检查手机号码是否有误！", Toast.LENGTH_SHORT).show();
				// Undoes the disable done on tap, so the user can correct the number and retry at
				// once.
				mSend.setClickable(true);
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		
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
	}

	private void initView() {
		mBack = (ImageView)findViewById(R.id.back);
		mRegister = (TextView)findViewById(R.id.regist_register);
		
		mMobile = (EditText)findViewById(R.id.regist_mobile);
		mPassword = (EditText)findViewById(R.id.regist_password);
		mPasswordAgain = (EditText)findViewById(R.id.regist_password_again);
		mCode = (EditText)findViewById(R.id.regist_code);
		mSend = (Button)findViewById(R.id.regist_send_code);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.regist_register:
			String mobile = mMobile.getText().toString();
			// Checks run in order (number, code, password, repeat, equality); the first failure
			// shows its toast and returns before any network call.
			if(!PubFunc.isMobileNO(mobile)) {
				Toast.makeText(getApplicationContext(), R.string.login_mobile_right_hint, Toast.LENGTH_SHORT).show();
				return;
			}
			
			String code = mCode.getText().toString();
			// Only the length is checked: "12345" is rejected, "123456" passes, and any six
			// characters are accepted.
			if(6 != code.length()) {
				Toast.makeText(getBaseContext(), R.string.code_error, Toast.LENGTH_SHORT).show();
				return;
			}
			
			String password = mPassword.getText().toString();
			// Length must be 6 to 16 inclusive: 5 or 17 characters are rejected.
			if(TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 16) {
				Toast.makeText(getApplicationContext(),R.string.login_pswd_hint, Toast.LENGTH_SHORT).show();
				return;
			}
			
			String passwordAgain = mPasswordAgain.getText().toString();
			if(TextUtils.isEmpty(passwordAgain)) {
				Toast.makeText(getApplicationContext(),R.string.login_pswd_again_hint, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(!password.equals(passwordAgain)) {
				Toast.makeText(getApplicationContext(),R.string.pass_is_notSame, Toast.LENGTH_SHORT).show();
				return;
			}
			// The plain password is passed on; register hashes it.
			register(mobile, password, code);
			break;
		case R.id.regist_send_code:
			if(PubFunc.isMobileNO(mMobile.getText().toString())) {
				//防止重复发送验证码
				mSend.setClickable(false);
				sendCode();
			}else {
				Toast.makeText(getBaseContext(), "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	private void sendCode() {
		new Thread() {
			@Override
			public void run() {
				if(WebGSLService.sendCode(ConfigUtil.TYPE_FORGET,mMobile.getText().toString())) {
					mHandler.sendEmptyMessage(SEND_CODE_OK);
				}else {
					mHandler.sendEmptyMessage(SEND_CODE_FAIL);
				}
			}
		}.start();
	}
	
	private void register(final String mobile, String password, final String code) {
		// Hashed on the calling thread; only the MD5 result reaches WebGSLService.forget.
		final String pswd = PubFunc.toMd5(password);
		new Thread() {
			public void run() {
				if(WebGSLService.forget(mobile, pswd, code)) {
					mHandler.sendEmptyMessage(REGIST_OK);
				}else {
					mHandler.sendEmptyMessage(REGIST_FAIL);
				}
			}
		}.start();
	}
	@Override
	protected void onDestroy() {
		// mTime stays null until a send succeeds; cancelling stops ticks that would otherwise keep
		// updating mSend.
		if (mTime != null)
			mTime.cancel();
		super.onDestroy();
	}

	/**
	 * Inner class so its callbacks can reach mSend.
	 */
	class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
        	mSend.setText("重新发送");
        	mSend.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished){//计时过程显示
        	// Reasserted on every tick, so the button stays disabled for the whole countdown.
        	mSend.setClickable(false);
            // Whole seconds by integer division: 42500 ms left shows "42秒".
            mSend.setText(millisUntilFinished /1000 + "秒");
        }
    }
}
