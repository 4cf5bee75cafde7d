/*
 * Shows the logged-in user's profile and application status, or a login prompt, and sends taps on
 * its rows to other screens. All data comes from the static MyAppUser state. onCreateView inflates
 * the layout, binds the views, fills them through setData and wires the click listeners, and
 * onResume re-runs setData whenever the shared bMyRefresh flag is set. Submitting a payment amount
 * starts a worker thread that calls WebGSLService.chackpay and posts the outcome to mHandler,
 * which updates MyAppUser.my on the handler's thread and redraws. Logout replaces the user with a
 * fresh UserItem, stops UpAddService and switches both MyActivity and this fragment to the
 * logged-out view.
 */
package com.jallevel.tcl.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevel.tcl.R;
import com.jallevel.tcl.activity.AboutActivity;
import com.jallevel.tcl.activity.ChangeActivity;
import com.jallevel.tcl.activity.ChangeMobileActivity;
import com.jallevel.tcl.activity.ComInfoActivity;
import com.jallevel.tcl.activity.MyActivity;
import com.jallevel.tcl.activity.MyCarActivity;
import com.jallevel.tcl.activity.MyDriveActivity;
import com.jallevel.tcl.activity.NewsActivity;
import com.jallevel.tcl.activity.OldOrderMonthActivity;
import com.jallevel.tcl.service.UpAddService;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.ConfigUtil;
import com.jallevel.tcl.util.MyAppUser;
import com.jallevel.tcl.util.PubFunc;
import com.jallevel.tcl.util.UserItem;
import com.jallevel.tcl.view.LabelEditView;

public class FragmentMy extends BaseFragment implements View.OnClickListener {
	/**
	 * Message codes sent from the chackPay worker thread to mHandler, whose switch tells them
	 * apart, so the three values must stay distinct.
	 */
	private final int PAY_OK = 0;
	private final int PAY_FAIL = 1;
	private final int PAY_FAIL_RE = 2;
	/**
	 * View fields are bound in initView and stay null until onCreateView runs, which is why
	 * setNoLogin checks mNologin before touching them.
	 */
	LinearLayout mMyOrder, mMyInfos, mMyCar, mApplyAgain, mChange, mAbout,mNologin;
	TextView mLogin, mMobile, mCarID, mRealName, mBankID, mLevel, mApplyState, mCardID, mCaptain,mInfo;
	TextView mBankName, mChackPay,mLogout,mChangeMobile;
	LabelEditView mPay;

	View mView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onResume() {
		super.onResume();
		// The flag is static and shared, and it is cleared before setData runs, so one request set
		// elsewhere causes exactly one redraw.
		if(MyAppUser.bMyRefresh){
			MyAppUser.bMyRefresh = false;
			setData();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_my, container, false);
		initMain(mView);
		return mView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only the two panels are toggled here; the profile texts are not refreshed, and that
		// still needs setData.
		if(MyAppUser.mIsLogin){
			mNologin.setVisibility(View.GONE);
			mMyInfos.setVisibility(View.VISIBLE);
		}else{
			mNologin.setVisibility(View.VISIBLE);
			mMyInfos.setVisibility(View.GONE);
		}
	}

	public void setNoLogin(boolean isLogin) {
		// Callers may reach this before the view exists; returning early avoids dereferencing the
		// unbound views.
		if (null == mNologin) {return;}
		if(isLogin){
			mNologin.setVisibility(View.GONE);
			mMyInfos.setVisibility(View.VISIBLE);
		}else{
			mNologin.setVisibility(View.VISIBLE);
			mMyInfos.setVisibility(View.GONE);
		}
	}

	private void initMain(View view) {
		// initView must run first because setData and setOnClicks both dereference the fields it
		// assigns.
		initView(view);
		setData();
		setOnClicks();
	}

	private void setOnClicks() {
		// Eleven views get this fragment as their listener, and onClick tells them apart by ID.
		mLogin.setOnClickListener(this);
		mNologin.setOnClickListener(this);
		mMyOrder.setOnClickListener(this);
		mMyCar.setOnClickListener(this);
		mApplyAgain.setOnClickListener(this);
		mChackPay.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		mChange.setOnClickListener(this);
		mLogout.setOnClickListener(this);
		mInfo.setOnClickListener(this);
		mChangeMobile.setOnClickListener(this);
	}

	private void initView(View view) {
		mMyInfos = (LinearLayout) view.findViewById(R.id.my_infos);
		mNologin = (LinearLayout) view.findViewById(R.id.noLogin);
		mLogin = (TextView) view.findViewById(R.id.gsl_my_login);
		mInfo = (TextView) view.findViewById(R.id.info);
		mMobile = (TextView) view.findViewById(R.id.gsl_my_mobile);
		mLevel = (TextView) view.findViewById(R.id.gsl_my_level);
		mRealName = (TextView) view.findViewById(R.id.gsl_my_realname);
		mCaptain = (TextView) view.findViewById(R.id.gsl_my_captain);
		mBankName = (TextView) view.findViewById(R.id.gsl_my_bankname);
		mBankID = (TextView) view.findViewById(R.id.gsl_my_bankID);
		mCardID = (TextView) view.findViewById(R.id.gsl_my_cardID);
		mCarID = (TextView) view.findViewById(R.id.gsl_my_carID);
		mMyOrder = (LinearLayout) view.findViewById(R.id.gsl_my_order);
		mMyCar = (LinearLayout) view.findViewById(R.id.gsl_my_car);
		mApplyAgain = (LinearLayout) view.findViewById(R.id.gsl_my_again);
		mChackPay = (TextView) view.findViewById(R.id.gsl_my_chack_pay);
		mPay = (LabelEditView) view.findViewById(R.id.gsl_my_pay);
		mChange = (LinearLayout) view.findViewById(R.id.gsl_my_change);
		mLogout = (TextView) view.findViewById(R.id.gsl_my_logout);
		mAbout = (LinearLayout) view.findViewById(R.id.gsl_about);
		mApplyState = (TextView) view.findViewById(R.id.gsl_user_apply_state);
		mChangeMobile = (TextView) view.findViewById(R.id.gsl_my_mobile_change);
	}

	public void setData() {
		// When logged in, MyAppUser.my and its mBank must be non-null, and for levels 3 and 5 its
		// mCar must be too, or the getters below throw.
		if (MyAppUser.mIsLogin) {
			mNologin.setVisibility(View.GONE);
			mMyInfos.setVisibility(View.VISIBLE);
			mLogout.setVisibility(View.VISIBLE);
			mMobile.setText(getResources().getText(R.string.mobile)+ MyAppUser.my.getMobile());
			mLevel.setText(getResources().getText(R.string.level)+ PubFunc.getLevel(MyAppUser.my.getLevel()));
			mRealName.setText(getResources().getText(R.string.realname)+ MyAppUser.my.getRealName());
			mCardID.setText(getResources().getText(R.string.cardID)+ MyAppUser.my.getCardID());
			mBankID.setText(getResources().getText(R.string.bankid)+ MyAppUser.my.mBank.getBankID());
			mBankName.setText(getResources().getText(R.string.bankname)+ MyAppUser.my.mBank.getBankName());
			
			
			// When state equals USER_STATE_PAY, driver applicants only get a waiting message,
			// while other applicants see the amount field and verify button. setData never hides
			// those two views again; mHandler does that.
			if (ConfigUtil.USER_STATE_PAY == MyAppUser.my.getState()) {//申请成功
				if (ConfigUtil.APPLY_DRIVE == MyAppUser.my.getApply()) {
					mApplyState.setText("您的申请已通过后台审核，正等待你的车队长最后验证!");
				} else {
					mChackPay.setVisibility(View.VISIBLE);
					mPay.setVisibility(View.VISIBLE);
					mApplyState.setText("您的申请已通过后台审核，请输入系统给您银行卡上的打款金额后点击验证：");
				}
				mApplyState.setVisibility(View.VISIBLE);
			} else if (ConfigUtil.USER_STATE_PAY > MyAppUser.my.getState()) {
				mApplyState.setVisibility(View.VISIBLE);
				if (ConfigUtil.APPLY_OWNER == MyAppUser.my.getApply()) {
					mApplyState.setText("您正在申请成为车主等待审核中...");
				} else if (ConfigUtil.APPLY_CAPTAIN == MyAppUser.my.getApply()) {
					mApplyState.setText("您正在申请成为车队长等待审核中...");
				} else if (ConfigUtil.APPLY_DRIVE == MyAppUser.my.getApply()) {
					mApplyState.setText("您正在申请成为司机等待审核中...");
				} else if (ConfigUtil.APPLY_REFUSE == MyAppUser.my.getApply()) {
					mApplyState.setText("您的申请被拒绝：\n" + MyAppUser.my.getReason() + "请重新申请");
				} else {
					mApplyState.setVisibility(View.GONE);
				}
			}
			
			// Level 4 shows a car count instead of a car ID. Levels 3 and 5 show mCar's ID and the
			// car row, and level 5 also shows the captain line. Any other level leaves these views
			// unchanged.
			if (4 == MyAppUser.my.getLevel()) {
				// Concatenating with an empty string turns the int count into text, so 2 becomes
				// "2".
				String carNum = "" + MyAppUser.my.getCarNum();
				mCarID.setText(getResources().getText(R.string.carNum) + carNum);
				mBankID.setVisibility(View.VISIBLE);
				mBankName.setVisibility(View.VISIBLE);
				mCaptain.setVisibility(View.GONE);
			} else if (3 == MyAppUser.my.getLevel()) {
				mCarID.setText(getResources().getText(R.string.carID)+ MyAppUser.my.mCar.getCarID());
				mBankID.setVisibility(View.VISIBLE);
				mBankName.setVisibility(View.VISIBLE);
				mMyCar.setVisibility(View.VISIBLE);
				mCaptain.setVisibility(View.GONE);
				
			} else if (5 == MyAppUser.my.getLevel()) {
				mCarID.setText(getResources().getText(R.string.carID)+ MyAppUser.my.mCar.getCarID());
				mCaptain.setText(getResources().getText(R.string.captain)+ MyAppUser.my.getCaptain());
				mMyCar.setVisibility(View.VISIBLE);
				mCaptain.setVisibility(View.VISIBLE);
			}
		} else {
			Log.d("AZQ", "没登录");
			// The logged-out branch only swaps visibility and leaves the old profile texts in
			// place behind the hidden panel.
			mMyInfos.setVisibility(View.GONE);
			mNologin.setVisibility(View.VISIBLE);
			mLogout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gsl_about:
			Intent about = new Intent(getActivity(), AboutActivity.class);
			getActivity().startActivity(about);
			break;
		case R.id.info:
			startActivity(new Intent(getActivity(), NewsActivity.class));
			break;
		case R.id.gsl_my_login:
			((MyActivity) getActivity()).gotoLogin();
			break;
			
		case R.id.back:
			getActivity().finish();
			break;
			
		case R.id.noLogin:
			((MyActivity) getActivity()).gotoLogin();
			break;
			
		case R.id.gsl_my_order:
			if (MyAppUser.mIsLogin) {
				startActivity(new Intent(getActivity(), OldOrderMonthActivity.class));
			} else {
				Toast.makeText(getActivity(), "请您先登录！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.gsl_my_car:
			// The level alone decides this case without checking mIsLogin. Level 4 opens
			// MyDriveActivity, levels 3 and 5 open MyCarActivity, and any other level shows the
			// login toast.
			if (MyAppUser.my.getLevel() == 4) {
				startActivity(new Intent(getActivity(), MyDriveActivity.class));
			} else if (MyAppUser.my.getLevel() == 3|| MyAppUser.my.getLevel() == 5) {
				startActivity(new Intent(getActivity(), MyCarActivity.class));
			} else {
				Toast.makeText(getActivity(), "请您先登录！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.gsl_my_chack_pay:
			// Only emptiness is checked; the raw text is sent to the server without parsing.
			String pay = mPay.getText();
			if (TextUtils.isEmpty(pay)) {
				Toast.makeText(getActivity(), "请输入打款金额", Toast.LENGTH_SHORT).show();
			} else {
				chackPay(pay);
			}
			break;
		case R.id.gsl_my_again:
			if (MyAppUser.mIsLogin) {
				startActivity(new Intent(getActivity(), ComInfoActivity.class));
			} else {
				Toast.makeText(getActivity(), "请您先登录！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.gsl_my_change:
			if (MyAppUser.mIsLogin) {
				startActivity(new Intent(getActivity(), ChangeActivity.class));
			} else {
				Toast.makeText(getActivity(), "请您先登录！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.gsl_my_logout:
			//退出登录
			MyAppUser.my = new UserItem();
			MyAppUser.mIsLogin = false;
			((MyActivity) getActivity()).mViewPager.setCurrentItem(0);
			Intent upAdd = new Intent(getActivity(),UpAddService.class);
			getActivity().stopService(upAdd);
			Toast.makeText(getActivity(), "退出成功", Toast.LENGTH_SHORT).show();
			((MyActivity) getActivity()).setOrderNoLogin();
			setNoLogin(false);
			break;
			
			 case R.id.gsl_my_mobile_change:
				 startActivity(new Intent(getActivity(),ChangeMobileActivity.class));
			break;

		default:
			break;
		}
	}

	private void chackPay(final String pay) {
		// The server call runs off the UI thread, and its result comes back only through mHandler.
		// For example, 0 posts PAY_OK, -8 posts PAY_FAIL_RE, and any other value, such as 3, posts
		// PAY_FAIL.
		final Thread chackThread = new Thread() {
			@Override
			public void run() {
				int result = WebGSLService.chackpay(pay);
				if (0 == result) {
					mHandler.sendEmptyMessage(PAY_OK);
				} else if (-8 == result) {
					mHandler.sendEmptyMessage(PAY_FAIL_RE);
				}else{
					mHandler.sendEmptyMessage(PAY_FAIL);
				}
			}
		};
		chackThread.start();
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PAY_OK:
				Toast.makeText(getActivity(), R.string.chack_ok,Toast.LENGTH_SHORT).show();
				// The level becomes the role that was applied for, so an apply value of 4 makes
				// the level 4. For a level-4 user whose selfdrive is 1, the car count also rises
				// by one, for example from 0 to 1.
				MyAppUser.my.setLevel(MyAppUser.my.getApply());
				MyAppUser.my.setApply(ConfigUtil.APPLY_PASS);
				MyAppUser.my.setState(ConfigUtil.USER_STATE_CHACKED);
				if ((4 == MyAppUser.my.getLevel()) && (1 == MyAppUser.my.getSelfdrive())) {
					int Num = MyAppUser.my.getCarNum() + 1;
					MyAppUser.my.setCarNum(Num);
				}
				// setData redraws from the updated user, and then the verification views are
				// hidden explicitly because setData never hides them.
				FragmentMy.this.setData();
				mPay.setVisibility(View.GONE);
				mChackPay.setVisibility(View.GONE);
				mApplyState.setVisibility(View.GONE);
				break;
			case PAY_FAIL:
				Toast.makeText(getActivity(), R.string.chack_fail,Toast.LENGTH_SHORT).show();
				break;
			case PAY_FAIL_RE:
				// Hitting the attempt limit marks the application as refused, with the chack_max
				// text as the reason, and resets the state to USER_STATE_NO. setData then redraws
				// the status from these values.
				mPay.setVisibility(View.GONE);
				mChackPay.setVisibility(View.GONE);
				MyAppUser.my.setApply(ConfigUtil.APPLY_REFUSE);
				MyAppUser.my.setReason(FragmentMy.this.getResources().getString(R.string.chack_max));
				mApplyState.setText(R.string.chack_max);
				Toast.makeText(getActivity(), R.string.chack_max,Toast.LENGTH_SHORT).show();
				MyAppUser.my.setState(ConfigUtil.USER_STATE_NO);
				setData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	public void saveInfo(int is) {
		// Writes the int under key "upAdd" in the private "login" preferences file; commit writes
		// synchronously on the calling thread.
		SharedPreferences preferences = this.getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("upAdd", is);
		editor.commit();
	}

	
}
