/*
 * Shows one transport order received through the launching Intent, chooses which fields, prices
 * and action buttons to show from the user's level, the order state, the price type and the order
 * type, and lets the accepting user record container number, seal, empty weight and photos for up
 * to two cabinets. Each network action runs on a fresh Thread that calls WebGSLService or
 * UploadFile and reports back only by posting a message code to mHandler. The handler then updates
 * mOrder and the views on the main thread. The fields cabinetNum, mNum and mSendNum are set in
 * onClick just before a request, so the handler knows which cabinet a reply belongs to. Static
 * fields (AlloatOrderFlag, CarIDStr, AcceptUid) carry a vehicle assignment into onResume, and
 * FragmentOrder.refreshFlag or FragmentFirst.refreshFlag is set after changes so the list screens
 * reload.
 */
package com.jallevel.tcl.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v4.content.FileProvider;

import com.google.gson.Gson;
import com.jallevel.tcl.R;
import com.jallevel.tcl.fragment.FragmentFirst;
import com.jallevel.tcl.fragment.FragmentOrder;
import com.jallevel.tcl.service.UpAddService;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.CabinetItem;
import com.jallevel.tcl.util.ConfigUtil;
import com.jallevel.tcl.util.MyAppUser;
import com.jallevel.tcl.util.OrderItem;
import com.jallevel.tcl.util.PubFunc;
import com.jallevel.tcl.util.UploadFile;
import com.jallevel.tcl.util.UserItem;
import com.jallevel.tcl.view.LabelEditView;
import com.jallevel.tcl.view.RemoteImageView2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as the single click listener for every actionable view registered in initView; onClick
 * switches on the view id, and worker threads answer through mHandler.
 */
public class OrderInfoActivity extends Activity implements View.OnClickListener {
	/**
	 * Loading placeholder decoded once in initView and shown on the target image view while an
	 * upload is in progress.
	 */
	private Bitmap mBitmap;
	TextView mSeeFeesInfo, mChdd, mAddAddress;
	TextView mOrderAllMoney, mFeesAllMoney, mPrintState, mPrintAdd,
			mStateChange, mRemark, mStateChangeAdd;
	LabelEditView mCabinetID, mSeal;
	TextView mCabinetIDSave, mCabinetIDText, mCabinetIDText2, mSealSave,
			mSealText, mSealText2, mSealSave2;
	LabelEditView mEmptyWeight, mEmptyWeight2;
	TextView mEmptyWeightSave, mEmptyWeightText, mEmptyWeightText2,
			mEmptyWeightSave2;
	LinearLayout mLinearLayoutTwo, mSealImgLi, mImgLi, mSealImgLi2, mImgLi2;
	ImageView back;
	TextView mState, mOrderID, mCarID, mPrice, mLine;
	TextView mType, mCusAddress, mShip, mSO, mWeight, mCabinet, mCabinetAdd,
			mCarrayAddress, mReAddress, mLoadAddress, mLoadTime;
	TextView mMinusMobile, mMinusName, mMinusWare, mMinusTime, mAddTime,
			mCardNum, mGoodNum, mGoodSize, mvanType;
	TextView mUMobile, mUName, mWareName;
	RemoteImageView2 mImg, mSealImg, mImg2, mSealImg2;
	TextView mLoadAddress2, mSendInfo, mSendInfo2, mCabinetIDSave2;
	LabelEditView mCabinetID2, mSeal2;
	TextView mReAddress2, mShip2, mSO2, mWeight2, mCabinet2, mCabinetAdd2,
			mCarrayAddress2;
	TextView mUMobile2, mUName2, mWareName2, mLoadTime2;
	/**
	 * Items of the photo source dialog in selectPhoto: index 0 opens the gallery (request 1) and
	 * index 1 opens the camera (request 2).
	 */
	String[] mStrs = { "相册", "拍照" };
	/**
	 * File the camera app writes to, set by gotoCamra and kept in the saved instance state so
	 * request 2 can still find it if the activity is recreated while the camera is open.
	 */
	private String mPhotoPath;
	/**
	 * Path most recently handed to UploadIMG; showChoosePicture decodes it again to restore the
	 * local preview after a failed upload.
	 */
	private String mPassPath;
	/**
	 * Path of the downsampled copy written by saveMinImg, or the original path when that copy
	 * could not be made.
	 */
	private String mMinPhotoPath;
	/**
	 * Which cabinet (1 or 2) the photo being picked or uploaded belongs to; set in onClick before
	 * the picker opens and reset to 0 by the handler after every upload result.
	 */
	private int mNum = 0;
	/**
	 * Which cabinet (1 or 2) the pending notification send is for; set in onClick, read by
	 * SendInfoMsg and the handler, reset to 0 on either result.
	 */
	private int mSendNum = 0;
	private final int SAVE_CABINETID_OK = 4; // 保存柜号成功
	private final int SAVE_CABINETID_FAIL = 5; // 保存柜号失败
	private final int SAVE_SEAL_OK = 6; // 保存封条号成功
	private final int SAVE_SEAL_FAIL = 7; // 保存封条号失败
	private final int STATE_CHANGE_OK = 8; // 改变状态成功
	private final int STATE_CHANGE_FAIL = 9; // 改变状态失败
	private final int SAVE_EMPTYWEIGHT_OK = 10; // 保存重量成功
	private final int SAVE_EMPTYWEIGHT_FAIL = 11; // 保存重量失败
	private final int UPDATE_IMG = 12; // 上传图片成功
	private final int UPDATE_IMG_FAIL = 13; // 上传图片失败
	private final int SEND_INFO_OK = 14; // 发送短信成功
	private final int SEND_INFO_FAIL = 15; // 发送短信失败
	private final int UPDATE_SEAL_IMG = 16;// 上传封条图片成功
	private final int UPDATE_SEAL_IMG_FAIL = 17; // 上传封条图片失败
	/**
	 * Result codes of allotOrder; on success the order is handed back to the current user and the
	 * user's own car.
	 */
	private final int ALLOT_OK = 18;
	private final int ALLOT_FAIL = 19;
	/**
	 * Order deserialized from the "order" extra; after each successful request the handler edits
	 * this copy directly so the screen shows the change without reloading from the server.
	 */
	public OrderItem mOrder;
	/**
	 * Acceptor id picked up by onResume only while AlloatOrderFlag is true; 0 or the current
	 * user's id leaves the acceptor unchanged.
	 */
	public static int AcceptUid;
	/**
	 * Car ID picked up by onResume when AlloatOrderFlag is set, then cleared to "" so it cannot
	 * carry over to another order.
	 */
	public static String CarIDStr = "";
	/**
	 * Cabinet (1 or 2) targeted by the pending cabinet-ID, seal or empty-weight save; onClick sets
	 * it only after validation passes, and the handler reads it to decide which views and which
	 * CabinetItem to update.
	 */
	public int cabinetNum = 1;
	/**
	 * One-shot flag consumed and cleared in onResume; while it is false, AcceptUid and CarIDStr
	 * are ignored.
	 */
	public static boolean AlloatOrderFlag = false;
	/**
	 * Directory from ConfigUtil.PIC_DATA_PATH that holds the camera file and the downsampled copy;
	 * when it is null, gotoCamra only shows a toast.
	 */
	private String mSDCardPath;
	/**
	 * Cabinet id sent with the current upload or notification; it is a field rather than a local
	 * because the worker threads read it, and it is saved in the instance state.
	 */
	private String mCid = "";
	/**
	 * Current user's car ID, normalized from null to "" in setData; used when an order is
	 * withdrawn back to this user.
	 */
	private String mMyCarID = "";

	/**
	 * Applies a vehicle assignment made on another screen. The flag is cleared before its data is
	 * used, so later resumes do nothing until it is set again; AcceptUid itself is not reset here.
	 */
	public void onResume() {
		if (AlloatOrderFlag == true) {
			FragmentOrder.refreshFlag = 1;
			AlloatOrderFlag = false;
			mOrder.setCarID(CarIDStr);
			// Only a different, non-zero acceptor means the order was handed on; the button then
			// switches to the withdraw label, matching the test that setData and onClick use on
			// the acceptor id.
			if (AcceptUid != 0 && AcceptUid != MyAppUser.my.getId()) {
				mOrder.setAcceptUid(AcceptUid);
				mChdd.setText("撤回订单");
			}
			CarIDStr = "";
			mCarID.setText(getResources().getString(R.string.carID)
					+ mOrder.getCarID());
		}
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info);
		// setData dereferences mOrder without a null check, so the launcher must always supply the
		// "order" extra.
		mOrder = (OrderItem) getIntent().getSerializableExtra("order");
		// initView must run before setData, because setData writes into the views that initView
		// looks up.
		initView();
		setData();
	}

	/**
	 * Converts a date string to whole epoch seconds in the device's default time zone. If parsing
	 * fails, date keeps its initial value, the current time, so callers computing remaining bid
	 * time get roughly the full price time. Example: "2000-01-01 00:00:00" with pattern
	 * "yyyy-MM-dd HH:mm:ss" gives that instant's milliseconds divided by 1000.
	 */
	public static int getStringToDate(String dateString, String pattern) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		Date date = new Date();
		try {
			date = dateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The millisecond value is divided by 1000 before the int cast so that the seconds value
		// fits into an int.
		return (int) (date.getTime() / 1000);
	}

	/**
	 * Rebuilds the whole screen from mOrder and MyAppUser.my. It runs from onCreate and again from
	 * the STATE_CHANGE_OK handler after the state has been incremented. A view whose visibility no
	 * branch touches keeps what it had before, so earlier runs can affect later ones. Later
	 * sections deliberately override visibility chosen by earlier ones: the bidding block
	 * overrides the state-change button, and the order-type block overrides the cabinet edit mode.
	 */
	private void setData() {
		// The send buttons start hidden on every run and are shown again below only when both
		// photos of a cabinet are uploaded and its send mark is still 0.
		mSendInfo.setVisibility(View.GONE);
		mSendInfo2.setVisibility(View.GONE);
		int nOrderState, nPriceType, nPrintState, myLevel;
		nOrderState = mOrder.getState();
		nPriceType = mOrder.getPriceType();
		nPrintState = mOrder.getPrintState();
		mMyCarID = MyAppUser.my.getCar().getCarID();
		if (mMyCarID == null)
			mMyCarID = "";
		myLevel = MyAppUser.my.getLevel();
		// The print address appears once a print state is set, but only up to the accepted state.
		if (nPrintState != 0 && nOrderState <= ConfigUtil.ORDER_STATE_ACCPET) {
			mPrintAdd.setVisibility(View.VISIBLE);
		} else {
			mPrintAdd.setVisibility(View.GONE);
		}

		// The print-info notice applies only to an accepted order with print state 0, and a
		// level-4 user with selfdrive 0 never sees it.
		if ((nOrderState == ConfigUtil.ORDER_STATE_ACCPET) && (nPrintState == 0)) {
			if (MyAppUser.my.getLevel() == 4
					&& MyAppUser.my.getSelfdrive() == 0) {// 普通车队隐藏
				mPrintState.setVisibility(View.GONE);
			} else {
				mPrintState.setVisibility(View.VISIBLE);
			}
		} else {
			mPrintState.setVisibility(View.GONE);
		}

		// The fees button appears only after acceptance; its label switches from adding fees to
		// viewing fees once the state is past WORK.
		if (nOrderState > ConfigUtil.ORDER_STATE_ACCPET) {
			mSeeFeesInfo.setVisibility(View.VISIBLE);
			if (nOrderState > ConfigUtil.ORDER_STATE_WORK) {
				mSeeFeesInfo.setText(getResources().getString(R.string.fees));
			} else {
				mSeeFeesInfo.setText(getResources().getString(R.string.add_fees));
			}
		} else {
			mSeeFeesInfo.setVisibility(View.GONE);
		}

		// mChdd exists only for level-4 users on accepted orders. If someone else is the acceptor,
		// it offers withdrawal; otherwise it offers vehicle assignment. onClick repeats the same
		// acceptor test to choose the action.
		if (nOrderState == ConfigUtil.ORDER_STATE_ACCPET && myLevel == 4) {// 车队已接单状态
			mChdd.setVisibility(View.VISIBLE);
			if (mOrder.getAcceptUid() != MyAppUser.my.getId()) {
				mChdd.setText("撤回订单");
			} else {
				mChdd.setText("指派车辆");
			}
		} else {
			mChdd.setVisibility(View.GONE);
		}

		// order_states indexed by the current state supplies the label of the next action. Past
		// WORK the button is hidden. When neither inner branch matches, for example a level-3 user
		// on an order beyond NO, its visibility is left as it was.
		if (nOrderState > ConfigUtil.ORDER_STATE_WORK) {// 已完成订单状态
			mStateChange.setVisibility(View.GONE);
		} else { // 其他状态
			mStateChange.setText(ConfigUtil.order_states[nOrderState]);
			if ((nOrderState == ConfigUtil.ORDER_STATE_ACCPET) && (nPrintState == 0)) {
				mStateChange.setVisibility(View.GONE);
			} else if ((nOrderState > ConfigUtil.ORDER_STATE_NO) && (myLevel == 4)) { // 用户是车队

				// For level-4 users, the button is shown only when the user is the acceptor and
				// selfdrive is non-zero; every other case hides it.
				if (mOrder.getAcceptUid() != MyAppUser.my.getId()) {
					mStateChange.setVisibility(View.GONE);
				} else {
					if (mOrder.getAcceptUid() == MyAppUser.my.getId()
							&& MyAppUser.my.getSelfdrive() == 0) {// 普通车队隐藏

						mStateChange.setVisibility(View.GONE);
					} else {
						mStateChange.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		String str = mOrder.getRemark();
		if (!TextUtils.isEmpty(str)) {
			mRemark.setText(getResources().getString(R.string.remark) + str);
		}
		mPrintAdd.setText(this.getResources().getString(R.string.printAdd)
				+ mOrder.getPrintAdd());
		mState.setText(this.getResources().getString(R.string.state)
				+ ConfigUtil.order_state[mOrder.getState()]);
		mCusAddress.setText(this.getResources().getString(R.string.cusAddress)
				+ mOrder.getCusAddress());
		mOrderID.setText(this.getResources().getString(R.string.orderid)
				+ mOrder.getOrderID());
		mCarID.setText(this.getResources().getString(R.string.carID)
				+ mOrder.getCarID());
		mType.setText(this.getResources().getString(R.string.type)
				+ ConfigUtil.type[mOrder.getType()]);
		// Only levels 3 and 4 see real amounts; every other level sees asterisks for both the
		// price and the total.
		if (4 == MyAppUser.my.getLevel() || 3 == MyAppUser.my.getLevel()) {
			// For an unaccepted bidding order, the shown price is the base price plus the current
			// step, or 0 when no step exists. Example: price 1000 and step 50 show 1050; step 0
			// shows 0.
			if (mOrder.getState() == ConfigUtil.ORDER_STATE_NO && mOrder.getPriceType() == 2) {// 竞价
				int setPrice = 0;
				if (mOrder.getPriceStep() == 0) {
					setPrice = 0;
				} else {
					setPrice = mOrder.getPriceStep() + mOrder.getPrice().intValue();
				}
				mPrice.setText(this.getResources().getString(R.string.jp_price)
						+ setPrice);
				mOrderAllMoney.setText(this.getResources().getString(
						R.string.OrderAllMoney)
						+ setPrice);
			} else {
				mPrice.setText(this.getResources().getString(R.string.price)
						+ mOrder.getPrice());
				// Fixed-price total = price + accumulated fees, computed as a double. Example:
				// 1000 + 120.5 shows 1120.5.
				double mAllMoney = mOrder.getPrice() + mOrder.getAllFees();
				mOrderAllMoney.setText(this.getResources().getString(
						R.string.OrderAllMoney)
						+ mAllMoney);
			}
		} else {// 其余不显示
			mPrice.setText(this.getResources().getString(R.string.price)
					+ "*****");
			mOrderAllMoney.setText(this.getResources().getString(
					R.string.OrderAllMoney)
					+ "*****");
		}
		// The fees total is shown only after acceptance, the same condition as the fees button.
		if (nOrderState > ConfigUtil.ORDER_STATE_ACCPET) {
			mFeesAllMoney.setVisibility(View.VISIBLE);
			mFeesAllMoney.setText(this.getResources().getString(
					R.string.feesAllMoney)
					+ mOrder.getAllFees());
		} else {
			mFeesAllMoney.setVisibility(View.GONE);
		}

		// Remaining bid seconds = registration time + price time − now. Example: registered at
		// 10:00:00 with a price time of 3600 and viewed at 10:30:00, Rtime is 1800.
		Date mDate = new Date();
		int releasetime = getStringToDate(mOrder.getRegTime(),
				"yyyy-MM-dd HH:mm:ss");
		int endtime = releasetime + mOrder.getPriceTime();
		int curTime = (int) (mDate.getTime() / 1000);
		int Rtime = endtime - curTime;

		// Bidding orders for any level other than 5 override the state-change visibility set
		// above: the button stays hidden while the order is unaccepted or while the print state is
		// below 10.
		if ((nPriceType == 2) && (myLevel != 5)) {// 竞拍类型
			if (nOrderState == ConfigUtil.ORDER_STATE_NO || mOrder.getPrintState() < 10){
				mStateChange.setVisibility(View.GONE);
			} else {
				mStateChange.setVisibility(View.VISIBLE);
			}
			

			// When the current user holds the bid, the price shown is price + step before
			// acceptance and the price alone afterwards. Example: price 1000 and step 50 show 1050
			// while bidding and 1000 once accepted. The same figure replaces the total and goes
			// into the waiting message.
			if (mOrder.getAcceptUid() == MyAppUser.my.getId()) {
				int myPriceAdd = mOrder.getPriceStep() + mOrder.getPrice().intValue();
				if (nOrderState > ConfigUtil.ORDER_STATE_NO) {
					myPriceAdd = mOrder.getPrice().intValue();
					// 报价的价格
					mPrice.setText(getResources()
							.getString(R.string.addAceptMoney)
							+ ":"
							+ myPriceAdd);
				} else {
					// 报价的价格
					mPrice.setText(getResources().getString(R.string.jp_price)
							+ myPriceAdd);
				}
				mStateChangeAdd.setText("您的出价为" + myPriceAdd + "元，等待客户确认！");
				mOrderAllMoney.setText(this.getResources().getString(
						R.string.OrderAllMoney)
						+ myPriceAdd);
			}

			// While bidding is open (Rtime > 0), the bid button or waiting message is shown. For
			// up to 300 seconds after the close it shows an ended notice, and after that it is
			// hidden. Example: Rtime −120 shows the notice; Rtime −400 hides it.
			if (nOrderState == ConfigUtil.ORDER_STATE_NO && Rtime > 0) {
				mStateChangeAdd.setVisibility(View.VISIBLE);
			} else if (nOrderState == ConfigUtil.ORDER_STATE_NO && Rtime > -300) {
				mStateChangeAdd.setText("竞拍已结束");
				mStateChangeAdd.setVisibility(View.VISIBLE);
			} else {
				mStateChangeAdd.setVisibility(View.GONE);
			}

		} else {
			mStateChangeAdd.setVisibility(View.GONE);
		}
		// The cabinet-one texts are filled whatever the mode; the edit modes below only decide
		// whether the editor or the read-only text is visible. The empty-weight editor always
		// starts blank.
		mCabinetID.setText(mOrder.getCabinetOne().getCabinetID());
		mSeal.setText(mOrder.getCabinetOne().getSeal());
		mEmptyWeight.setText("");
		mCabinetIDText.setText(getResources().getString(R.string.cabinetID)
				+ mOrder.getCabinetOne().getCabinetID());
		mSealText.setText(getResources().getString(R.string.seal)
				+ mOrder.getCabinetOne().getSeal());
		// An empty weight of 0 counts as not entered, so only the unit is appended to the label.
		if (mOrder.getCabinetOne().getEmptyWeight() == 0) {
			mEmptyWeightText.setText(getResources().getString(
					R.string.emptyWeight)
					+ "KG");
		} else {
			mEmptyWeightText.setText(getResources().getString(
					R.string.emptyWeight)
					+ mOrder.getCabinetOne().getEmptyWeight() + "KG");
		}
		// Edit mode applies only to the acceptor, only in WORK state, and only when the order type
		// is not 1. In edit mode each value shows its editor and save button while empty or 0, and
		// read-only text once set, so a saved value cannot be edited again on this screen.
		if ((1 != mOrder.getType())
				&& (mOrder.getAcceptUid() == MyAppUser.my.getId())
				&& (mOrder.getState() == ConfigUtil.ORDER_STATE_WORK)) {
			if (TextUtils.isEmpty(mOrder.getCabinetOne().getCabinetID())) {
				mCabinetIDText.setVisibility(View.GONE);
				mCabinetIDSave.setVisibility(View.VISIBLE);
				mCabinetID.setVisibility(View.VISIBLE);
			} else {
				mCabinetIDSave.setVisibility(View.GONE);
				mCabinetID.setVisibility(View.GONE);
				mCabinetIDText.setVisibility(View.VISIBLE);
			}
			if (TextUtils.isEmpty(mOrder.getCabinetOne().getSeal())) {
				mSealSave.setVisibility(View.VISIBLE);
				mSeal.setVisibility(View.VISIBLE);
				mSealText.setVisibility(View.GONE);
			} else {
				mSealSave.setVisibility(View.GONE);
				mSeal.setVisibility(View.GONE);
				mSealText.setVisibility(View.VISIBLE);
			}

			if (mOrder.getCabinetOne().getEmptyWeight() == 0) {
				mEmptyWeightSave.setVisibility(View.VISIBLE);
				mEmptyWeight.setVisibility(View.VISIBLE);
				mEmptyWeightText.setVisibility(View.GONE);
			} else {
				mEmptyWeightSave.setVisibility(View.GONE);
				mEmptyWeight.setVisibility(View.GONE);
				mEmptyWeightText.setVisibility(View.VISIBLE);
			}
			// With a stored URL the remote image loads. Otherwise the placeholder and its row are
			// shown, and tapping either opens the photo picker for cabinet one.
			if (!TextUtils.isEmpty(mOrder.getCabinetOne().getCabinetIDUrl())) {
				mImg.setImageUrl(mOrder.getCabinetOne().getCabinetIDUrl());
			} else {
				mImg.setDefaultImage(R.drawable.icon_010, false);
				mImg.setVisibility(View.VISIBLE);
				mImgLi.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(mOrder.getCabinetOne().getSealUrl())) {
				mSealImg.setImageUrl(mOrder.getCabinetOne().getSealUrl());
			} else {
				mSealImg.setDefaultImage(R.drawable.icon_010, false);
				mSealImg.setVisibility(View.VISIBLE);
				mSealImgLi.setVisibility(View.VISIBLE);
			}
			// Sending needs both photo URLs and a send mark of 0. onClick then also checks the
			// text fields before calling SendInfoMsg.
			if (!TextUtils.isEmpty(mOrder.getCabinetOne().getSealUrl())
					&& !TextUtils.isEmpty(mOrder.getCabinetOne()
					.getCabinetIDUrl())
					&& (0 == mOrder.getCabinetOne().getSendMark())) {
				mSendInfo.setVisibility(View.VISIBLE);
			}

			// Cabinet two follows the same per-field rules and is handled only when the order has
			// two cabinets.
			if (mOrder.getNum() == 2) {
				if (TextUtils.isEmpty(mOrder.getCabinetTwo().getCabinetID())) {
					mCabinetIDText2.setVisibility(View.GONE);
					mCabinetIDSave2.setVisibility(View.VISIBLE);
					mCabinetID2.setVisibility(View.VISIBLE);
				} else {
					mCabinetIDSave2.setVisibility(View.GONE);
					mCabinetID2.setVisibility(View.GONE);
					mCabinetIDText2.setVisibility(View.VISIBLE);
				}
				if (TextUtils.isEmpty(mOrder.getCabinetTwo().getSeal())) {
					mSealSave2.setVisibility(View.VISIBLE);
					mSeal2.setVisibility(View.VISIBLE);
					mSealText2.setVisibility(View.GONE);
				} else {
					mSealSave2.setVisibility(View.GONE);
					mSeal2.setVisibility(View.GONE);
					mSealText2.setVisibility(View.VISIBLE);
				}

				if (mOrder.getCabinetTwo().getEmptyWeight() == 0) {
					mEmptyWeightSave2.setVisibility(View.VISIBLE);
					mEmptyWeight2.setVisibility(View.VISIBLE);
					mEmptyWeightText2.setVisibility(View.GONE);
				} else {
					mEmptyWeightSave2.setVisibility(View.GONE);
					mEmptyWeight2.setVisibility(View.GONE);
					mEmptyWeightText2.setVisibility(View.VISIBLE);
				}
				if (!TextUtils.isEmpty(mOrder.getCabinetTwo().getCabinetIDUrl())) {
					mImg2.setImageUrl(mOrder.getCabinetTwo().getCabinetIDUrl());
				} else {
					mImg2.setDefaultImage(R.drawable.icon_010, false);
					mImg2.setVisibility(View.VISIBLE);
					mImgLi2.setVisibility(View.VISIBLE);
				}
				if (!TextUtils.isEmpty(mOrder.getCabinetTwo().getSealUrl())) {
					mSealImg2.setImageUrl(mOrder.getCabinetTwo().getSealUrl());
				} else {
					mSealImg2.setDefaultImage(R.drawable.icon_010, false);
					mSealImg2.setVisibility(View.VISIBLE);
					mSealImgLi2.setVisibility(View.VISIBLE);
				}
				if (!TextUtils.isEmpty(mOrder.getCabinetTwo().getSealUrl())
						&& !TextUtils.isEmpty(mOrder.getCabinetTwo()
						.getCabinetIDUrl())
						&& (0 == mOrder.getCabinetTwo().getSendMark())) {
					mSendInfo2.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// Read-only mode: every cabinet-one editor, save button and photo row is hidden, and
			// only the texts remain; cabinet two gets the same treatment when present.
			mCabinetIDText.setVisibility(View.VISIBLE);
			mSealText.setVisibility(View.VISIBLE);
			mEmptyWeightText.setVisibility(View.VISIBLE);
			mCabinetIDSave.setVisibility(View.GONE);
			mSealSave.setVisibility(View.GONE);
			mCabinetID.setVisibility(View.GONE);
			mSeal.setVisibility(View.GONE);
			mEmptyWeightSave.setVisibility(View.GONE);
			mEmptyWeight.setVisibility(View.GONE);
			mImg.setVisibility(View.GONE);
			mSealImg.setVisibility(View.GONE);
			mImgLi.setVisibility(View.GONE);
			mSealImgLi.setVisibility(View.GONE);
			if (2 == mOrder.getNum()) {
				mCabinetIDText2.setVisibility(View.VISIBLE);
				mSealText2.setVisibility(View.VISIBLE);
				mEmptyWeightText2.setVisibility(View.VISIBLE);
				mCabinetIDSave2.setVisibility(View.GONE);
				mSealSave2.setVisibility(View.GONE);
				mCabinetID2.setVisibility(View.GONE);
				mSeal2.setVisibility(View.GONE);
				mEmptyWeightSave2.setVisibility(View.GONE);
				mEmptyWeight2.setVisibility(View.GONE);
				mImg2.setVisibility(View.GONE);
				mSealImg2.setVisibility(View.GONE);
				mImgLi2.setVisibility(View.GONE);
				mSealImgLi2.setVisibility(View.GONE);
			}
		}
		mSO.setText(this.getResources().getString(R.string.so)
				+ mOrder.getCabinetOne().getSO());
		mShip.setText(this.getResources().getString(R.string.ship)
				+ mOrder.getCabinetOne().getShip());
		// Contact mobile, name and warehouse stay hidden until the order reaches the accepted
		// state.
		if (nOrderState < ConfigUtil.ORDER_STATE_ACCPET){
			mUMobile.setVisibility(View.GONE);
			mUName.setVisibility(View.GONE);
			mWareName.setVisibility(View.GONE);
		} else {
			mUMobile.setText(this.getResources().getString(R.string.umobile)
					+ mOrder.getCabinetOne().getUMobile());
			mUName.setText(this.getResources().getString(R.string.uname)
					+ mOrder.getCabinetOne().getUName());
			mWareName.setText(this.getResources().getString(R.string.warename)
					+ mOrder.getCabinetOne().getWarename());
		}
		
		mWeight.setText(this.getResources().getString(R.string.weight)
				+ mOrder.getCabinetOne().getWeight() + "KG");
		mCabinet.setText(this.getResources().getString(R.string.cabinet)
				+ mOrder.getCabinetOne().getCabinet());
		mCabinetAdd.setText(this.getResources().getString(R.string.cabinetAdd)
				+ mOrder.getCabinetOne().getCabinetAdd());
		mCarrayAddress.setText(this.getResources().getString(
				R.string.carray_address)
				+ mOrder.getCabinetOne().getCarryAddress()
				+ mOrder.getCabinetOne().getCarryAddressInfo());
		mReAddress.setText(this.getResources().getString(R.string.re_address)
				+ mOrder.getCabinetOne().getReAddress()
				+ mOrder.getCabinetOne().getReAddressInfo());
		mLoadAddress.setText(this.getResources().getString(
				R.string.load_address)
				+ mOrder.getCabinetOne().getLoadAddress()
				+ mOrder.getCabinetOne().getLoadAddressInfo());
		mLoadTime.setText(this.getResources().getString(R.string.load_time)
				+ mOrder.getCabinetOne().getLoadTime() + "点");
		// The cabinet-two block is filled and its container shown only for two-cabinet orders;
		// otherwise the whole container is hidden.
		if (2 == mOrder.getNum()) {
			mSO2.setText(this.getResources().getString(R.string.so)
					+ mOrder.getCabinetTwo().getSO());
			mShip2.setText(this.getResources().getString(R.string.ship)
					+ mOrder.getCabinetTwo().getShip());
			mWeight2.setText(this.getResources().getString(R.string.weight)
					+ mOrder.getCabinetTwo().getWeight() + "KG");
			
			if (nOrderState < ConfigUtil.ORDER_STATE_ACCPET){
				mUMobile2.setVisibility(View.GONE);
				mUName2.setVisibility(View.GONE);
				mWareName2.setVisibility(View.GONE);
			} else {
				mUMobile2.setText(this.getResources().getString(R.string.umobile)
						+ mOrder.getCabinetTwo().getUMobile());
				mUName2.setText(this.getResources().getString(R.string.uname)
						+ mOrder.getCabinetTwo().getUName());
				mWareName2.setText(this.getResources().getString(R.string.warename)
						+ mOrder.getCabinetTwo().getWarename());
			}
			
			mCabinet2.setText(this.getResources().getString(R.string.cabinet)
					+ mOrder.getCabinetTwo().getCabinet());
			mCabinetAdd2.setText(this.getResources().getString(
					R.string.cabinetAdd)
					+ mOrder.getCabinetTwo().getCabinetAdd());
			mCarrayAddress2.setText(this.getResources().getString(
					R.string.carray_address)
					+ mOrder.getCabinetTwo().getCarryAddress()
					+ mOrder.getCabinetTwo().getCarryAddressInfo());
			mReAddress2.setText(this.getResources().getString(
					R.string.re_address)
					+ mOrder.getCabinetTwo().getReAddress()
					+ mOrder.getCabinetTwo().getReAddressInfo());
			mLoadAddress2.setText(this.getResources().getString(
					R.string.load_address)
					+ mOrder.getCabinetTwo().getLoadAddress()
					+ mOrder.getCabinetTwo().getLoadAddressInfo());
			mLoadTime2.setText(this.getResources().getString(R.string.load_time)
					+ mOrder.getCabinetTwo().getLoadTime());

			mCabinetID2.setText(mOrder.getCabinetTwo().getCabinetID());
			mSeal2.setText(mOrder.getCabinetTwo().getSeal());
			mCabinetIDText2.setText(getResources().getString(
					R.string.cabinetID)
					+ mOrder.getCabinetTwo().getCabinetID());
			mSealText2.setText(getResources().getString(R.string.seal)
					+ mOrder.getCabinetTwo().getSeal());
			mEmptyWeight2.setText("");
			if (mOrder.getCabinetTwo().getEmptyWeight() == 0) {
				mEmptyWeightText2.setText(getResources().getString(
						R.string.emptyWeight)
						+ "KG");
			} else {
				mEmptyWeightText2.setText(getResources().getString(
						R.string.emptyWeight)
						+ mOrder.getCabinetTwo().getEmptyWeight() + "KG");
			}
			mLinearLayoutTwo.setVisibility(View.VISIBLE);
		} else {
			mLinearLayoutTwo.setVisibility(View.GONE);
		}

		// Type 2 layout: the receive-address view is relabelled as the unload address, the carry
		// address moves into mAddAddress, and the second cabinet, seal and empty-weight views are
		// hidden. This runs after the edit-mode section and overrides it.
		if (2 == mOrder.getType()) {// 卸货订单
			mMinusMobile.setVisibility(View.VISIBLE);
			String mMinusM = "卸货联系号码："
					+ mOrder.getCabinetOne().getNativeMinusMobile();
			mMinusMobile.setText(mMinusM);
			mMinusName.setVisibility(View.VISIBLE);
			String mMinusN = "卸货联系人："
					+ mOrder.getCabinetOne().getNativeMinusName();
			mMinusName.setText(mMinusN);
			mMinusWare.setVisibility(View.VISIBLE);
			String mMinusW = "卸货工厂："
					+ mOrder.getCabinetOne().getNativeMinusWare();
			mMinusWare.setText(mMinusW);

			mMinusTime.setVisibility(View.VISIBLE);
			mMinusTime.setText(getResources().getString(R.string.minusTime)
					+ mOrder.getCabinetOne().getNativeMinusTime() + "小时");

			mAddTime.setVisibility(View.VISIBLE);
			mAddTime.setText(getResources().getString(R.string.addTime)
					+ mOrder.getCabinetOne().getNativeAddTime() + "小时");

			mReAddress.setText("卸货地址：" + mOrder.getCabinetOne().getReAddress()
					+ mOrder.getCabinetOne().getReAddressInfo());

			mAddAddress.setText("装货地址："
					+ mOrder.getCabinetOne().getCarryAddress()
					+ mOrder.getCabinetOne().getCarryAddressInfo());
			mAddAddress.setVisibility(View.VISIBLE);
			mWareName.setText(getResources().getString(R.string.warename_2)
					+ mOrder.getCabinetOne().getWarename());

			mCarrayAddress.setVisibility(View.GONE);
			mLinearLayoutTwo.setVisibility(View.GONE);
			mLoadAddress.setVisibility(View.GONE);
			mSO.setVisibility(View.GONE);
			mShip.setVisibility(View.GONE);
			mCusAddress.setVisibility(View.GONE);
			mSealSave.setVisibility(View.GONE);
			mSeal.setVisibility(View.GONE);
			mSealImgLi.setVisibility(View.GONE);
			mSealText.setVisibility(View.GONE);
			mEmptyWeightSave.setVisibility(View.GONE);
			mEmptyWeight.setVisibility(View.GONE);
			mEmptyWeightText.setVisibility(View.GONE);

			mvanType.setVisibility(View.GONE);
			mCardNum.setVisibility(View.GONE);
			mGoodNum.setVisibility(View.GONE);
			mGoodSize.setVisibility(View.GONE);
			mLine.setVisibility(View.GONE);
		} else if (3 == mOrder.getType()) {// 拖车货盘订单

			// Type 3 layout: the van type indexes ConfigUtil.van_type_str, and every
			// container-number, seal, weight and photo editing view for cabinet one is hidden
			// together with the second cabinet.
			mLine.setVisibility(View.VISIBLE);
			mvanType.setVisibility(View.VISIBLE);
			int van_type = mOrder.getCabinetOne().getVanType();
			mvanType.setText(this.getResources().getString(R.string.vanType)
					+ ConfigUtil.van_type_str[van_type]);

			mGoodSize.setVisibility(View.VISIBLE);
			mGoodSize.setText(getResources().getString(R.string.goodSize)
					+ mOrder.getCabinetOne().getGoodsSize() + "CBM/立方米");

			mGoodNum.setVisibility(View.VISIBLE);
			mGoodNum.setText(getResources().getString(R.string.goodNum)
					+ mOrder.getCabinetOne().getGoodsNum() + "件");

			mCardNum.setVisibility(View.VISIBLE);
			mCardNum.setText(getResources().getString(R.string.cardNum)
					+ mOrder.getCabinetOne().getCardNum());

			mMinusMobile.setVisibility(View.VISIBLE);
			String mMinusM = "联系号码："
					+ mOrder.getCabinetOne().getNativeMinusMobile();
			mMinusMobile.setText(mMinusM);
			mMinusName.setVisibility(View.VISIBLE);
			String mMinusN = "联系人："
					+ mOrder.getCabinetOne().getNativeMinusName();
			mMinusName.setText(mMinusN);
			mMinusWare.setVisibility(View.VISIBLE);
			String mMinusW = "卸货工厂："
					+ mOrder.getCabinetOne().getNativeMinusWare();
			mMinusWare.setText(mMinusW);

			mMinusTime.setVisibility(View.GONE);
			mAddTime.setVisibility(View.GONE);

			mReAddress.setText("卸货地址：" + mOrder.getCabinetOne().getReAddress()
					+ mOrder.getCabinetOne().getReAddressInfo());

			mAddAddress.setText("装货地址："
					+ mOrder.getCabinetOne().getCarryAddress()
					+ mOrder.getCabinetOne().getCarryAddressInfo());
			mAddAddress.setVisibility(View.VISIBLE);
			mWareName.setText(getResources().getString(R.string.warename_2)
					+ mOrder.getCabinetOne().getWarename());

			mLoadTime.setText(getResources().getString(R.string.loadtime)
					+ mOrder.getCabinetOne().getLoadTime() + "点");

			mCarrayAddress.setVisibility(View.GONE);
			mCabinet.setVisibility(View.GONE);
			mCabinetAdd.setVisibility(View.GONE);
			mLinearLayoutTwo.setVisibility(View.GONE);
			mLoadAddress.setVisibility(View.GONE);
			mSO.setVisibility(View.GONE);
			mShip.setVisibility(View.GONE);
			mCusAddress.setVisibility(View.GONE);
			mSealSave.setVisibility(View.GONE);
			mSeal.setVisibility(View.GONE);
			mSealImgLi.setVisibility(View.GONE);
			mSealText.setVisibility(View.GONE);
			mCabinetIDSave.setVisibility(View.GONE);
			mCabinetID.setVisibility(View.GONE);
			mCabinetIDText.setVisibility(View.GONE);
			mImgLi.setVisibility(View.GONE);
			mEmptyWeightSave.setVisibility(View.GONE);
			mEmptyWeight.setVisibility(View.GONE);
			mEmptyWeightText.setVisibility(View.GONE);
		} else {
			// Any other order type uses the plain layout: the carry address shows, and the
			// unload-contact, goods and van fields are hidden.
			mCarrayAddress.setVisibility(View.VISIBLE);
			mAddAddress.setVisibility(View.GONE);
			mMinusMobile.setVisibility(View.GONE);
			mMinusName.setVisibility(View.GONE);
			mMinusWare.setVisibility(View.GONE);
			mMinusTime.setVisibility(View.GONE);
			mAddTime.setVisibility(View.GONE);
			mvanType.setVisibility(View.GONE);
			mCardNum.setVisibility(View.GONE);
			mGoodNum.setVisibility(View.GONE);
			mGoodSize.setVisibility(View.GONE);
			mLine.setVisibility(View.GONE);
		}

	}

	/**
	 * Looks up every view once and registers this activity as click listener on each actionable
	 * one; the picture directory and the loading placeholder bitmap are prepared here too, before
	 * any upload can start.
	 */
	private void initView() {
		mSDCardPath = ConfigUtil.PIC_DATA_PATH;
		mBitmap = BitmapFactory.decodeResource(this.getBaseContext()
				.getResources(), R.drawable.loading);
		mRemark = (TextView) findViewById(R.id.order_info_remark);
		mAddAddress = (TextView) findViewById(R.id.order_info_add_address);
		mCusAddress = (TextView) findViewById(R.id.order_info_cusaddress);
		mPrice = (TextView) findViewById(R.id.order_info_price);
		mState = (TextView) findViewById(R.id.order_info_state);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		mOrderID = (TextView) findViewById(R.id.order_info_orderid);
		mCarID = (TextView) findViewById(R.id.order_info_carID);
		mType = (TextView) findViewById(R.id.order_info_type);

		mStateChange = (TextView) findViewById(R.id.order_info_stateChange);
		mStateChange.setOnClickListener(this);
		mStateChangeAdd = (TextView) findViewById(R.id.order_info_stateChangeAdd);
		mStateChangeAdd.setOnClickListener(this);
		mChdd = (TextView) findViewById(R.id.order_info_chdd);
		mChdd.setOnClickListener(this);

		mOrderAllMoney = (TextView) findViewById(R.id.order_info_allMoney);
		mFeesAllMoney = (TextView) findViewById(R.id.order_info_FeesAllMoney);
		mSeeFeesInfo = (TextView) findViewById(R.id.order_info_feesInfo);
		mSeeFeesInfo.setOnClickListener(this);

		mPrintState = (TextView) findViewById(R.id.order_info_printInfo);
		mPrintAdd = (TextView) findViewById(R.id.order_info_printAdd);
		mShip = (TextView) findViewById(R.id.order_info_ship);
		mSO = (TextView) findViewById(R.id.order_info_so);
		mWeight = (TextView) findViewById(R.id.order_info_weight);
		mCabinet = (TextView) findViewById(R.id.order_info_cabinet);
		mCabinetAdd = (TextView) findViewById(R.id.order_info_cabinetAdd);
		mCarrayAddress = (TextView) findViewById(R.id.order_info_carray_address);
		mReAddress = (TextView) findViewById(R.id.order_info_re_address);
		mLoadAddress = (TextView) findViewById(R.id.order_info_load_address);
		mLoadTime = (TextView) findViewById(R.id.order_info_load_time);

		mUMobile = (TextView) findViewById(R.id.order_info_umobile);
		mUName = (TextView) findViewById(R.id.order_info_uname);
		mWareName = (TextView) findViewById(R.id.order_info_warename);

		mCabinetID = (LabelEditView) findViewById(R.id.order_info_cabinetID);
		mCabinetIDText = (TextView) findViewById(R.id.order_info_cabinetID_text);
		mCabinetIDSave = (TextView) findViewById(R.id.order_info_cabinetIDSave);
		mCabinetIDSave.setOnClickListener(this);
		mSeal = (LabelEditView) findViewById(R.id.order_info_seal);
		mSealText = (TextView) findViewById(R.id.order_info_seal_text);

		mSealSave = (TextView) findViewById(R.id.order_info_sealSave);
		mSealSave.setOnClickListener(this);

		mEmptyWeight = (LabelEditView) findViewById(R.id.order_info_emptyWeight);
		mEmptyWeightText = (TextView) findViewById(R.id.order_info_emptyWeight_text);
		mEmptyWeightSave = (TextView) findViewById(R.id.order_info_emptyWeightSave);
		mEmptyWeightSave.setOnClickListener(this);

		mImg = (RemoteImageView2) findViewById(R.id.order_info_img);
		mImg.setOnClickListener(this);
		mSealImg = (RemoteImageView2) findViewById(R.id.order_info_sealImg);
		mSealImg.setOnClickListener(this);
		mImgLi = (LinearLayout) findViewById(R.id.order_info_img_li);
		mImgLi.setOnClickListener(this);
		mSealImgLi = (LinearLayout) findViewById(R.id.order_info_sealImg_li);
		mSealImgLi.setOnClickListener(this);

		mSendInfo = (TextView) findViewById(R.id.order_info_sendInfo1);
		mSendInfo.setOnClickListener(this);

		mLinearLayoutTwo = (LinearLayout) findViewById(R.id.order_info_cabinetTwo);
		mShip2 = (TextView) findViewById(R.id.order_info_ship2);
		mSO2 = (TextView) findViewById(R.id.order_info_so2);
		mWeight2 = (TextView) findViewById(R.id.order_info_weight2);
		mCabinet2 = (TextView) findViewById(R.id.order_info_cabinet2);
		mCabinetAdd2 = (TextView) findViewById(R.id.order_info_cabinetAdd2);
		mCarrayAddress2 = (TextView) findViewById(R.id.order_info_carray_address2);
		mReAddress2 = (TextView) findViewById(R.id.order_info_re_address2);

		mLoadAddress2 = (TextView) findViewById(R.id.order_info_load_address2);
		mLoadTime2 = (TextView) findViewById(R.id.order_info_load_time2);

		mUMobile2 = (TextView) findViewById(R.id.order_info_umobile2);
		mUName2 = (TextView) findViewById(R.id.order_info_uname2);

		mCabinetID2 = (LabelEditView) findViewById(R.id.order_info_cabinetID2);
		mCabinetIDText2 = (TextView) findViewById(R.id.order_info_cabinetID_text2);
		mCabinetIDSave2 = (TextView) findViewById(R.id.order_info_cabinetIDSave2);
		mCabinetIDSave2.setOnClickListener(this);
		mSeal2 = (LabelEditView) findViewById(R.id.order_info_seal2);

		mSealText2 = (TextView) findViewById(R.id.order_info_seal_text2);

		mSealSave2 = (TextView) findViewById(R.id.order_info_sealSave2);
		mSealSave2.setOnClickListener(this);

		mEmptyWeight2 = (LabelEditView) findViewById(R.id.order_info_emptyWeight2);
		mEmptyWeightText2 = (TextView) findViewById(R.id.order_info_emptyWeight2_text);
		mEmptyWeightSave2 = (TextView) findViewById(R.id.order_info_emptyWeightSave2);
		mEmptyWeightSave2.setOnClickListener(this);

		mImg2 = (RemoteImageView2) findViewById(R.id.order_info_img2);
		mImg2.setOnClickListener(this);
		mSealImg2 = (RemoteImageView2) findViewById(R.id.order_info_sealImg2);
		mSealImg2.setOnClickListener(this);

		mImgLi2 = (LinearLayout) findViewById(R.id.order_info_img2_li);
		mImgLi2.setOnClickListener(this);
		mSealImgLi2 = (LinearLayout) findViewById(R.id.order_info_sealImg2_li);
		mSealImgLi2.setOnClickListener(this);
		mWareName2 = (TextView) findViewById(R.id.order_info_warename2);

		mSendInfo2 = (TextView) findViewById(R.id.order_info_sendInfo2);
		mSendInfo2.setOnClickListener(this);

		mMinusMobile = (TextView) findViewById(R.id.order_info_minusMobile);
		mMinusName = (TextView) findViewById(R.id.order_info_minusName);
		mMinusTime = (TextView) findViewById(R.id.order_info_minusTime);
		mMinusWare = (TextView) findViewById(R.id.order_info_minusWarename);
		mAddTime = (TextView) findViewById(R.id.order_info_addTime);
		mCardNum = (TextView) findViewById(R.id.order_info_cardNum);
		mGoodNum = (TextView) findViewById(R.id.order_info_goodnum);
		mGoodSize = (TextView) findViewById(R.id.order_info_goodsize);
		mvanType = (TextView) findViewById(R.id.order_info_vanType);

		mLine = (TextView) findViewById(R.id.order_info_line);

	}

	/**
	 * Built during activity construction on the main thread, so handleMessage runs on the main
	 * looper. Worker threads only send empty messages with a result code, and all view and mOrder
	 * updates happen here.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SAVE_CABINETID_OK:
				Toast.makeText(OrderInfoActivity.this.getBaseContext(),
						"保存柜号成功", Toast.LENGTH_SHORT).show();
				// cabinetNum was set in onClick just before the save; the stored value is copied
				// from the editor's current text.
				if (cabinetNum == 1) {
					mCabinetIDSave.setVisibility(View.GONE);
					mCabinetID.setVisibility(View.GONE);
					mOrder.getCabinetOne().setCabinetID(mCabinetID.getText());
					mCabinetIDText.setText(getResources().getString(
							R.string.cabinetID)
							+ mOrder.getCabinetOne().getCabinetID());
					mCabinetIDText.setVisibility(View.VISIBLE);
				} else if (cabinetNum == 2) {
					mCabinetIDSave2.setVisibility(View.GONE);
					mCabinetID2.setVisibility(View.GONE);
					mOrder.getCabinetTwo().setCabinetID(mCabinetID2.getText());
					mCabinetIDText2.setText(getResources().getString(
							R.string.cabinetID)
							+ mOrder.getCabinetTwo().getCabinetID());
					mCabinetIDText2.setVisibility(View.VISIBLE);
				}
				// A refreshFlag of 1 tells the order list to reload; the other success branches
				// set it the same way.
				FragmentOrder.refreshFlag = 1;
				break;
			case SAVE_CABINETID_FAIL:
				Toast.makeText(OrderInfoActivity.this.getBaseContext(),
						"保存柜号失败", Toast.LENGTH_SHORT).show();
				break;
			case SAVE_SEAL_OK:
				Toast.makeText(OrderInfoActivity.this.getBaseContext(),
						"保存封条号成功", Toast.LENGTH_SHORT).show();
				if (cabinetNum == 1) {
					mSealSave.setVisibility(View.GONE);
					mSeal.setVisibility(View.GONE);
					mOrder.getCabinetOne().setSeal(mSeal.getText());
					mSealText.setText(getResources().getString(R.string.seal)
							+ mOrder.getCabinetOne().getSeal());
					mSealText.setVisibility(View.VISIBLE);
				} else if (cabinetNum == 2) {
					mSealSave2.setVisibility(View.GONE);
					mSeal2.setVisibility(View.GONE);
					mOrder.getCabinetTwo().setSeal(mSeal2.getText());
					mSealText2.setText(getResources().getString(R.string.seal)
							+ mOrder.getCabinetTwo().getSeal());
					mSealText2.setVisibility(View.VISIBLE);
				}
				FragmentOrder.refreshFlag = 1;
				break;
			case SAVE_SEAL_FAIL:
				Toast.makeText(OrderInfoActivity.this.getBaseContext(),
						"保存封条号失败", Toast.LENGTH_SHORT).show();
				break;
			// mOrder still holds the old state in this branch and is incremented only after the
			// toasts. An accept (NO) makes this user the acceptor. ACCPET→WORK stores upAdd=1 and
			// starts UpAddService. WORK→next stores 0 and stops it. refreshFlag receives the new
			// state number, old state + 1.
			case STATE_CHANGE_OK:
				if (mOrder.getState() == ConfigUtil.ORDER_STATE_NO) {
					mOrder.setAcceptUid(MyAppUser.my.getId());
					FragmentFirst.refreshFlag = true;
				} else {
					if (mOrder.getState() == ConfigUtil.ORDER_STATE_ACCPET) {
						saveInfo(1);
						Intent i = new Intent(getBaseContext(),
								UpAddService.class);
						startService(i);
						FragmentOrder.refreshFlag = mOrder.getState() + 1;
					} else if (mOrder.getState() == ConfigUtil.ORDER_STATE_WORK) {
						saveInfo(0);
						Intent i = new Intent(getBaseContext(),
								UpAddService.class);
						stopService(i);
						FragmentOrder.refreshFlag = mOrder.getState() + 1;
					} else {
						FragmentOrder.refreshFlag = mOrder.getState() + 1;
					}
				}
				// A successful accept closes the screen, but the state increment and setData below
				// still run before the activity finishes.
				if (mOrder.getState() == ConfigUtil.ORDER_STATE_NO) {
					Toast.makeText(
							OrderInfoActivity.this.getBaseContext(),
							ConfigUtil.order_states[mOrder.getState()]
									+ "成功，请到“订单”中的“已接单”查找并操作",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(
							OrderInfoActivity.this.getBaseContext(),
							ConfigUtil.order_states[mOrder.getState()]
									+ "成功",
							Toast.LENGTH_SHORT).show();
				}
				// Incrementing before setData makes the rebuilt screen, and the next order_states
				// label, match the new state.
				mOrder.setState(mOrder.getState() + 1);
				setData();
				break;
			case STATE_CHANGE_FAIL:
				// A failed accept also closes the screen and marks the first list for reload; a
				// failure in any later state keeps the screen open.
				if (mOrder.getState() == ConfigUtil.ORDER_STATE_NO) {
					Toast.makeText(
							OrderInfoActivity.this.getBaseContext(),
							ConfigUtil.order_states[mOrder.getState()]
									+ "失败,"
									+ OrderInfoActivity.this
											.getBaseContext()
											.getResources()
											.getString(R.string.acc_msg_err),
							Toast.LENGTH_SHORT).show();
					FragmentFirst.refreshFlag = true;
					finish();
				} else {
					Toast.makeText(
							OrderInfoActivity.this.getBaseContext(),
							ConfigUtil.order_states[mOrder.getState()]
									+ "失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// The URL stored comes from the shared MyAppUser.mPassPath, not from this activity's
			// mPassPath. Resetting the upload type to -1 makes a later UploadIMG without a fresh
			// selection skip the upload.
			case UPDATE_IMG:
				MyAppUser.mUpload_type = -1;
				if (1 == mNum) {
					mOrder.getCabinetOne().setCabinetIDUrl(MyAppUser.mPassPath);
					mImg.setImageUrl(MyAppUser.mPassPath);
					// The send button is shown after either photo succeeds; onClick still refuses
					// to send until every field and both photos exist.
					mSendInfo.setVisibility(View.VISIBLE);
				} else if (2 == mNum) {
					mOrder.getCabinetTwo().setCabinetIDUrl(MyAppUser.mPassPath);
					mImg2.setImageUrl(MyAppUser.mPassPath);
					mSendInfo2.setVisibility(View.VISIBLE);
				}
				mNum = 0;
				FragmentOrder.refreshFlag = 1;
				break;
			case UPDATE_IMG_FAIL:
				Toast.makeText(OrderInfoActivity.this.getApplicationContext(),
						"上传图片失败,请重新上传", Toast.LENGTH_SHORT).show();
				// showChoosePicture reads mNum and mUpload_type, so it must run before both are
				// reset below.
				showChoosePicture();
				MyAppUser.mUpload_type = -1;
				mNum = 0;
				break;

			case SEND_INFO_OK:
				Toast.makeText(OrderInfoActivity.this.getApplicationContext(),
						"发送成功！", Toast.LENGTH_SHORT).show();
				// Setting the send mark to 1 keeps setData from showing the button again for this
				// cabinet.
				if (1 == mSendNum) {
					mOrder.getCabinetOne().setSendMark(1);
					mSendInfo.setVisibility(View.GONE);
				} else if (2 == mSendNum) {
					mOrder.getCabinetTwo().setSendMark(1);
					mSendInfo2.setVisibility(View.GONE);
				}
				mSendNum = 0;
				FragmentOrder.refreshFlag = 1;
				break;
			case SEND_INFO_FAIL:
				Toast.makeText(OrderInfoActivity.this.getApplicationContext(),
						"发送短信失败,请重新发送", Toast.LENGTH_SHORT).show();
				mSendNum = 0;
				break;
			case SAVE_EMPTYWEIGHT_OK:
				Toast.makeText(OrderInfoActivity.this.getBaseContext(),
						"保存空箱重成功", Toast.LENGTH_SHORT).show();
				// onClick already checked that the value is at least 1; the editor text is parsed
				// again here to store it as an int.
				if (cabinetNum == 1) {
					mEmptyWeightSave.setVisibility(View.GONE);
					mEmptyWeight.setVisibility(View.GONE);
					mOrder.getCabinetOne().setEmptyWeight(
							Integer.parseInt(mEmptyWeight.getText()));
					mEmptyWeightText.setText(getResources().getString(
							R.string.emptyWeight)
							+ mOrder.getCabinetOne().getEmptyWeight() + "KG");
					mEmptyWeightText.setVisibility(View.VISIBLE);
				} else if (cabinetNum == 2) {
					mEmptyWeightSave2.setVisibility(View.GONE);
					mEmptyWeight2.setVisibility(View.GONE);
					mOrder.getCabinetTwo().setEmptyWeight(
							Integer.parseInt(mEmptyWeight2.getText()));
					mEmptyWeightText2.setText(getResources().getString(
							R.string.emptyWeight)
							+ mOrder.getCabinetTwo().getEmptyWeight() + "KG");
					mEmptyWeightText2.setVisibility(View.VISIBLE);
				}
				FragmentOrder.refreshFlag = 1;
				break;
			case SAVE_EMPTYWEIGHT_FAIL:
				Toast.makeText(OrderInfoActivity.this.getBaseContext(),
						"保存空箱重失败", Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_SEAL_IMG:
				MyAppUser.mUpload_type = -1;
				if (1 == mNum) {
					mOrder.getCabinetOne().setSealUrl(MyAppUser.mPassPath);
					mSealImg.setImageUrl(MyAppUser.mPassPath);
					mSendInfo.setVisibility(View.VISIBLE);
				} else if (2 == mNum) {
					mOrder.getCabinetTwo().setSealUrl(MyAppUser.mPassPath);
					mSealImg2.setImageUrl(MyAppUser.mPassPath);
					mSendInfo2.setVisibility(View.VISIBLE);
				}
				mNum = 0;
				FragmentOrder.refreshFlag = 1;
				break;
			case UPDATE_SEAL_IMG_FAIL:
				Toast.makeText(OrderInfoActivity.this.getApplicationContext(),
						"上传图片失败,请重新上传", Toast.LENGTH_SHORT).show();
				showChoosePicture();
				MyAppUser.mUpload_type = -1;
				mNum = 0;
				break;
			case ALLOT_OK:
				Toast.makeText(OrderInfoActivity.this.getBaseContext(),
						"撤回成功", Toast.LENGTH_SHORT).show();
				// Withdrawal puts the order back on the current user and the user's own car, and
				// switches the button back to vehicle assignment.
				mOrder.setAcceptUid(MyAppUser.my.getId());
				mOrder.setCarID(mMyCarID);
				mChdd.setText("指派车辆");
				mCarID.setText(getResources().getString(R.string.carID)
						+ mMyCarID);
				FragmentOrder.refreshFlag = 1;
				break;
			case ALLOT_FAIL:
				Toast.makeText(OrderInfoActivity.this.getBaseContext(), "撤回失败",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Resolves the cabinet id from mSendNum on the main thread before starting the worker, which
	 * reads mCid. Any mSendNum other than 1 or 2 leaves mCid unchanged from the previous request.
	 */
	private void SendInfoMsg() {
		if (1 == mSendNum) {
			mCid = mOrder.getCabinetOne().getId();
		} else if (2 == mSendNum) {
			mCid = mOrder.getCabinetTwo().getId();
		}
		new Thread() {
			public void run() {
				// The literal "forget" is passed through unchanged as the message type argument of
				// WebGSLService.sendInfoMsg.
				String ctype = "forget";
				String oid = mOrder.getId();
				boolean b = WebGSLService.sendInfoMsg(ctype, mCid, oid);
				if (b) {
					mHandler.sendEmptyMessage(SEND_INFO_OK);
				} else {
					mHandler.sendEmptyMessage(SEND_INFO_FAIL);
				}
			}
		}.start();
	}

	/**
	 * Picks the cabinet id by mNum and shows the loading placeholder on the view being replaced.
	 * In the placeholder choice, any mNum other than 1 counts as cabinet two. Seal versus
	 * container photo is decided by the shared MyAppUser.mUpload_type set in onClick.
	 */
	private void UploadIMG(final String picturePath) {

		if (1 == mNum) {
			mCid = mOrder.getCabinetOne().getId();
		} else if (2 == mNum) {
			mCid = mOrder.getCabinetTwo().getId();
		}
		if (ConfigUtil.TYPE_CABINET_SEAL == MyAppUser.mUpload_type) {
			if (1 == mNum) {
				mSealImg.setImageBitmap(mBitmap);
			} else {
				mSealImg2.setImageBitmap(mBitmap);
			}
		} else {
			if (1 == mNum) {
				mImg.setImageBitmap(mBitmap);
			} else {
				mImg2.setImageBitmap(mBitmap);
			}
		}
		new Thread() {
			@Override
			public void run() {
				// Stays false when an exception is thrown or when the upload is skipped because
				// the type is -1, so both cases report a failure code.
				boolean isUploadFiled = false;
				try {
					int uid = MyAppUser.my.getId();
					StringBuilder sb = new StringBuilder(
							"http://www.upload-host.example/index.php/Mobile/uploadFile");
					// The query carries the user id, upload type, apply type and cabinet id,
					// appended in that order to the upload endpoint.
					sb.append("?uid=" + uid);
					sb.append("&type=" + MyAppUser.mUpload_type);
					sb.append("&applySign=" + MyAppUser.mApply_type);
					sb.append("&cid=" + mCid);
					Log.d("GSL", "sb=" + sb.toString());
					if (-1 != MyAppUser.mUpload_type) {
						isUploadFiled = UploadFile.gsl_upload(picturePath,
								sb.toString());
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (isUploadFiled) {
					// The success or failure code is chosen from the upload type at this moment,
					// so the handler updates the matching seal or container image.
					if (ConfigUtil.TYPE_CABINET_SEAL == MyAppUser.mUpload_type) {
						mHandler.sendEmptyMessage(UPDATE_SEAL_IMG);
					} else {
						mHandler.sendEmptyMessage(UPDATE_IMG);
					}
				} else {
					if (ConfigUtil.TYPE_CABINET_SEAL == MyAppUser.mUpload_type) {
						mHandler.sendEmptyMessage(UPDATE_SEAL_IMG_FAIL);

					} else {
						mHandler.sendEmptyMessage(UPDATE_IMG_FAIL);
					}
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes are switched first. RESULT_OK comes from the gallery or camera.
		// FEES_RE and ADD_MONEY are matched as result codes, so FeesInfoActivity and AddAceptActivity
		// must finish with exactly those codes for their data to be read here.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 1:
				Uri uri = data.getData();
				Cursor cursor = getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) { // 根据Uri从数据库中找
					// The file path is the DATA column of the first row.
					String filePath = cursor.getString(0);
					cursor.close();
					saveMinImg(filePath);
					// The upload always uses the downsampled copy path, which is the original path
					// when saveMinImg could not write the copy.
					mPassPath = mMinPhotoPath;
					UploadIMG(mPassPath);
				} else if (uri != null && uri.toString().startsWith("file://")) { // 根据Uri可直接解析文件路径
					String path = uri.toString().substring(7);
					saveMinImg(Uri.decode(path));
					mPassPath = mMinPhotoPath;
					UploadIMG(mPassPath);
				} else {
					Toast.makeText(this, R.string.error_image_path,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// Camera result: the image is read from mPhotoPath, set by gotoCamra or restored
				// from the instance state.
				if (mPhotoPath != null) {
					saveMinImg(mPhotoPath);
					mPassPath = mMinPhotoPath;
					UploadIMG(mPassPath);
				}
				break;
			default:
				break;
			}
			break;
		case ConfigUtil.FEES_RE:
			double allFeesMoney;
			// The fee screen returns the new fee total, and the order total is recomputed as price
			// + fees. Example: price 1000 with fees 200.0 shows 1200.0.
			allFeesMoney = data.getDoubleExtra("allFeesMoney", 0);
			mOrder.setAllFees(allFeesMoney);
			double mAllMoney = mOrder.getPrice() + mOrder.getAllFees();
			mOrderAllMoney.setText(this.getResources().getString(
					R.string.OrderAllMoney)
					+ mAllMoney);
			mFeesAllMoney.setText(getResources().getString(
					R.string.feesAllMoney)
					+ mOrder.getAllFees());
			break;
		case ConfigUtil.ADD_MONEY:
			int nAddMoney;
			// 0 means no bid was placed. Any other amount becomes the price step, the user becomes
			// the acceptor and the state button is hidden. Example: price 1000 plus 80 shows 1080.
			nAddMoney = data.getIntExtra("addMoney", 0);
			if (nAddMoney != 0) {
				mOrder.setPriceStep(nAddMoney);
				mOrder.setAcceptUid(MyAppUser.my.getId());
				mStateChange.setVisibility(View.GONE);
				int nAllMoney = mOrder.getPrice().intValue() + nAddMoney;
				mStateChangeAdd.setText("您的竞拍价为：" + nAllMoney + "元，等客户确认！");
				mPrice.setText(getResources().getString(R.string.jp_price)
						+ nAllMoney);
				mOrderAllMoney.setText(this.getResources().getString(
						R.string.OrderAllMoney)
						+ nAllMoney);
			}

			break;
		default:
		}
	}

	/**
	 * Rebuilds the shared MyAppUser state from the JSON and values written in onSaveInstanceState,
	 * so a recreated activity still has the logged-in user, upload type, camera path and cabinet
	 * id when onActivityResult arrives.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Gson gson = new Gson();

		UserItem my = gson.fromJson(savedInstanceState.getString("MyObject"),
				UserItem.class);
		MyAppUser.my.copyExtra(my);
		Log.d("AZQ", "onRestoreInstanceState mMobile=" + MyAppUser.my.getMobile());
		MyAppUser.mIsLogin = savedInstanceState.getBoolean("isLogin");
		MyAppUser.mUpload_type = savedInstanceState.getInt("uploadType");
		MyAppUser.mApply_type = savedInstanceState.getInt("applyType");
		MyAppUser.mBankPos = savedInstanceState.getInt("bankPos");
		Log.d("AZQ", "onRestoreInstanceState mUpload_type=" + savedInstanceState.getString("uploadType"));
		mPhotoPath = savedInstanceState.getString("photoPath");
		mCid = savedInstanceState.getString("cid");
	}

	/**
	 * Writes the keys that onRestoreInstanceState reads back: the user as Gson JSON, the login
	 * flag, upload and apply types, bank position, camera path and cabinet id.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Gson gson = new Gson();
		outState.putString("MyObject", gson.toJson(MyAppUser.my));
		outState.putBoolean("isLogin", MyAppUser.mIsLogin);
		Log.d("AZQ", "onSaveInstanceState mUpload_type=" + MyAppUser.mUpload_type);
		outState.putInt("uploadType", MyAppUser.mUpload_type);
		outState.putInt("applyType", MyAppUser.mApply_type);
		outState.putInt("bankPos", MyAppUser.mBankPos);
		outState.putString("photoPath", mPhotoPath);
		outState.putString("cid", mCid);
	}

	/**
	 * Opens the system image picker; request code 1 routes the result to the gallery branch of
	 * onActivityResult.
	 */
	private void gotoTuKu() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 1);
	}

	private void gotoCamra() {
		if (mSDCardPath != null) {
			File file = new File(mSDCardPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			File file2 = new File(mSDCardPath, "tempDate.jpg");
			mPhotoPath = file2.toString();
			Uri u = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(this, "com.jallevel.tcl.fileprovider", file2)
					: Uri.fromFile(file2);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
			startActivityForResult(intent, 2);
		} else {
			Toast.makeText(this, R.string.no_sdCard, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Selecting index 0 opens the gallery and index 1 the camera; any other index only dismisses
	 * the dialog.
	 */
	private void selectPhoto() {
		new AlertDialog.Builder(this).setItems(mStrs,
				new DialogInterface.OnClickListener() {
					@Override
					@SuppressLint("NewApi")
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							gotoTuKu();
						} else {
							if (1 == which) {
								gotoCamra();
							} else {
								dialog.dismiss();
							}
						}
					}
				}).create().show();
	}

	/**
	 * Dispatches every registered view by id. Save and send actions validate input first and set
	 * cabinetNum, mNum or mSendNum only when a request will actually be made.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.order_info_cabinetIDSave:
			String cobinetID = mCabinetID.getText().toString();

			if (TextUtils.isEmpty(cobinetID)) {
				Toast.makeText(this, "柜号不能为空!", Toast.LENGTH_SHORT).show();
			} else {
				// The container number is uppercased before PubFunc.isCabiNetNO checks it, so
				// lowercase input passes the check and the uppercased value is sent.
				cobinetID = cobinetID.toUpperCase();
				boolean bret = PubFunc.isCabiNetNO(cobinetID);
				if (bret) {
					cabinetNum = 1;
					saveCabinetID(cobinetID, mOrder.getCabinetOne().getId());
				} else {
					Toast.makeText(this, "柜号格式不对!", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.order_info_cabinetIDSave2:
			String cobinetID2 = mCabinetID2.getText().toString();
			if (TextUtils.isEmpty(cobinetID2)) {
				Toast.makeText(this, "柜号不能为空!", Toast.LENGTH_SHORT).show();
			} else {
				cobinetID2 = cobinetID2.toUpperCase();
				boolean bret = PubFunc.isCabiNetNO(cobinetID2);
				if (bret) {
					cabinetNum = 2;
					saveCabinetID(cobinetID2, mOrder.getCabinetTwo().getId());
				} else {
					Toast.makeText(this, "柜号格式不对!", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.order_info_chdd:

			// Uses the same acceptor test as the label in setData: if the current level-4 user
			// holds the accepted order, the vehicle-assignment screen opens; otherwise the order
			// is withdrawn to this user and the user's own car.
			if (mOrder.getState() == ConfigUtil.ORDER_STATE_ACCPET && MyAppUser.my.getLevel() == 4
					&& mOrder.getAcceptUid() == MyAppUser.my.getId()) {
				Intent i = new Intent(this, AllotDriveActivity.class);
				i.putExtra("oid", mOrder.getId());
				startActivity(i);
			} else {
				allotOrder(MyAppUser.my.getId(), mMyCarID);
			}

			break;
		case R.id.order_info_emptyWeightSave:

			int emptyWeight;
			// 非数字输入按0处理
			try {
				emptyWeight = Integer.parseInt(mEmptyWeight.getText().toString());
			} catch (NumberFormatException e) {
				emptyWeight = 0;
			}
			// Values below 1 are rejected, including the 0 used for unparseable input. Example:
			// "abc" and "0" are refused, while "2300" is saved for cabinet one.
			if (emptyWeight < 1) {
				Toast.makeText(this, "空箱重不能小于1KG !", Toast.LENGTH_SHORT).show();
			} else {
				cabinetNum = 1;
				saveEmptyWeight(emptyWeight, mOrder.getCabinetOne().getId());
			}
			break;
		case R.id.order_info_emptyWeightSave2:

			int emptyWeight2;
			// 非数字输入按0处理
			try {
				emptyWeight2 = Integer.parseInt(mEmptyWeight2.getText().toString());
			} catch (NumberFormatException e) {
				emptyWeight2 = 0;
			}
			if (emptyWeight2 < 1) {
				Toast.makeText(this, "空箱重不能小于1KG !", Toast.LENGTH_SHORT).show();
			} else {
				cabinetNum = 2;
				saveEmptyWeight(emptyWeight2, mOrder.getCabinetTwo().getId());
			}
			break;
		case R.id.order_info_feesInfo:
			// The fee screen gets the state, type, order id and acceptor, and its result is
			// matched on ConfigUtil.FEES_RE as a result code in onActivityResult.
			Intent feesIntent = new Intent(this, FeesInfoActivity.class);
			feesIntent.putExtra("state", mOrder.getState());
			feesIntent.putExtra("otype", mOrder.getType());
			feesIntent.putExtra("oid", mOrder.getId());
			feesIntent.putExtra("acceptuid", mOrder.getAcceptUid());
			this.startActivityForResult(feesIntent, ConfigUtil.FEES_RE);
			break;
		case R.id.order_info_img:
		case R.id.order_info_img_li:
			// The upload type and cabinet are fixed before the picker opens, because the result
			// arrives later in onActivityResult and UploadIMG reads both from these fields.
			MyAppUser.mUpload_type = ConfigUtil.TYPE_CABINET;
			mNum = 1;
			selectPhoto();
			break;
		case R.id.order_info_img2:
		case R.id.order_info_img2_li:
			MyAppUser.mUpload_type = ConfigUtil.TYPE_CABINET;
			mNum = 2;
			selectPhoto();
			break;
		case R.id.order_info_sealImg:
		case R.id.order_info_sealImg_li:
			MyAppUser.mUpload_type = ConfigUtil.TYPE_CABINET_SEAL;
			mNum = 1;
			selectPhoto();
			break;
		case R.id.order_info_sealImg2:
		case R.id.order_info_sealImg2_li:
			MyAppUser.mUpload_type = ConfigUtil.TYPE_CABINET_SEAL;
			mNum = 2;
			selectPhoto();
			break;
		case R.id.order_info_sealSave:

			String sealNO = mSeal.getText().toString();
			if (TextUtils.isEmpty(sealNO)) {
				Toast.makeText(this, "封条号不能为空!", Toast.LENGTH_SHORT).show();
			} else {
				// Spaces are removed and letters uppercased, so "ab 12 3" is saved as "AB123".
				sealNO = sealNO.replace(" ", "").toUpperCase();
				cabinetNum = 1;
				saveSeal(sealNO, mOrder.getCabinetOne().getId());
			}
			break;
		case R.id.order_info_sealSave2:
			String sealNO2 = mSeal2.getText().toString();
			if (TextUtils.isEmpty(sealNO2)) {
				Toast.makeText(this, "封条号不能为空!", Toast.LENGTH_SHORT).show();
			} else {
				sealNO2 = sealNO2.replace(" ", "").toUpperCase();
				cabinetNum = 2;
				saveSeal(sealNO2, mOrder.getCabinetTwo().getId());
			}
			break;
		case R.id.order_info_sendInfo1:
			int enptyWeight = mOrder.getCabinetOne().getEmptyWeight();
			String seal = mOrder.getCabinetOne().getSeal();
			String cabinetid = mOrder.getCabinetOne().getCabinetID();
			String cabinetpic = mOrder.getCabinetOne().getCabinetIDUrl();
			String sealpic = mOrder.getCabinetOne().getSealUrl();

			// All five values must be present before the send request goes out; a 0 empty weight
			// counts as missing.
			if ((0 != enptyWeight) && !TextUtils.isEmpty(seal)
					&& !TextUtils.isEmpty(cabinetid)
					&& !TextUtils.isEmpty(sealpic)
					&& !TextUtils.isEmpty(cabinetpic)) {
				mSendNum = 1;
				SendInfoMsg();
			} else {
				Toast.makeText(this, "请先填写柜号，封条号，空箱重！上传相关图片",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.order_info_sendInfo2:
			int enptyWeight2 = mOrder.getCabinetTwo().getEmptyWeight();
			String seal2 = mOrder.getCabinetTwo().getSeal();
			String cabinetid2 = mOrder.getCabinetTwo().getCabinetID();
			String cabinetpic2 = mOrder.getCabinetTwo().getCabinetIDUrl();
			String sealpic2 = mOrder.getCabinetTwo().getSealUrl();
			if ((0 != enptyWeight2) && !TextUtils.isEmpty(seal2)
					&& !TextUtils.isEmpty(cabinetid2)
					&& !TextUtils.isEmpty(sealpic2)
					&& !TextUtils.isEmpty(cabinetpic2)) {
				mSendNum = 2;
				SendInfoMsg();
			} else {
				Toast.makeText(this, "请先填写柜号，封条号，空箱重！上传相关图片",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.order_info_stateChange:
			// Each state maps to one request: NO accepts the order, WORK asks for confirmation
			// through CompOrder, and ACCPET moves to the next state directly; any other state does
			// nothing.
			if (mOrder.getState() == ConfigUtil.ORDER_STATE_NO) {
				acceptOrder();
			} else if (ConfigUtil.ORDER_STATE_WORK == mOrder.getState()) {
				CompOrder();
			} else if (ConfigUtil.ORDER_STATE_ACCPET == mOrder.getState()) {
				setOrderState();
			}
			break;
		case R.id.order_info_stateChangeAdd:
			// If the user already holds the bid, a toast repeats price + step. Otherwise the
			// remaining time is checked again, and the bid screen opens only while Rtime is not
			// negative; its result must come back as the ADD_MONEY result code.
			if (mOrder.getAcceptUid() == MyAppUser.my.getId()) {
				double myPrice = mOrder.getPrice() + mOrder.getPriceStep();
				Toast.makeText(getApplication(),
						"您的竞拍价为：￥" + myPrice + "，等待客户确认", Toast.LENGTH_SHORT)
						.show();
			} else {
				Date mDate = new Date();
				int releasetime = getStringToDate(mOrder.getRegTime(),
						"yyyy-MM-dd HH:mm:ss");
				int endtime = releasetime + mOrder.getPriceTime();
				int curTime = (int) (mDate.getTime() / 1000);
				int Rtime = endtime - curTime;

				if (Rtime < 0) {
					Toast.makeText(getApplication(), "竞拍已经结束",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(this, AddAceptActivity.class);
					intent.putExtra("order", mOrder);
					this.startActivityForResult(intent, ConfigUtil.ADD_MONEY);
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Sends the chosen user id and car id for this order; success and failure arrive as ALLOT_OK
	 * and ALLOT_FAIL.
	 */
	private void allotOrder(final int did, final String carID) {
		new Thread() {
			@Override
			public void run() {
				boolean isField = WebGSLService.allotOrder(did, carID,
						mOrder.getId());
				if (isField) {
					mHandler.sendEmptyMessage(ALLOT_OK);
				} else {
					mHandler.sendEmptyMessage(ALLOT_FAIL);
				}
			}
		}.start();
	}

	public void setOrderState() {
		new Thread() {
			@Override
			public void run() {
				boolean isField = false;
				try {
					// The target state is always current state + 1, read on the worker thread; an
					// UnknownHostException leaves isField false and reports a failure.
					isField = WebGSLService.setOrderState(mOrder.getId(),
							mOrder.getState() + 1);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				if (isField) {
					mHandler.sendEmptyMessage(STATE_CHANGE_OK);
				} else {
					mHandler.sendEmptyMessage(STATE_CHANGE_FAIL);
				}
			}
		}.start();
	}

	/**
	 * Saves the container number for the given cabinet id; the handler applies the result to the
	 * cabinet chosen by cabinetNum.
	 */
	public void saveCabinetID(final String cabinetID, final String cid) {

		new Thread() {
			@Override
			public void run() {
				boolean isField = WebGSLService.saveCabinetID(cid, cabinetID);
				if (isField) {
					mHandler.sendEmptyMessage(SAVE_CABINETID_OK);
				} else {
					mHandler.sendEmptyMessage(SAVE_CABINETID_FAIL);
				}
			}
		}.start();
	}

	/**
	 * Same pattern as saveCabinetID, reporting through the seal result codes.
	 */
	public void saveSeal(final String seal, final String cid) {

		new Thread() {
			@Override
			public void run() {
				boolean isField = WebGSLService.saveSeal(cid, seal);
				if (isField) {
					mHandler.sendEmptyMessage(SAVE_SEAL_OK);
				} else {
					mHandler.sendEmptyMessage(SAVE_SEAL_FAIL);
				}
			}
		}.start();
	}

	/**
	 * Same pattern for the empty weight, already checked in onClick to be at least 1.
	 */
	public void saveEmptyWeight(final int emptyWeight, final String cid) {

		new Thread() {
			@Override
			public void run() {
				boolean isField = WebGSLService.saveEmptyWeight(cid,
						emptyWeight);
				if (isField) {
					mHandler.sendEmptyMessage(SAVE_EMPTYWEIGHT_OK);
				} else {
					mHandler.sendEmptyMessage(SAVE_EMPTYWEIGHT_FAIL);
				}
			}
		}.start();
	}

	/**
	 * After a failed upload, restores the local preview of mPassPath on the image that mNum and
	 * the upload type point to, or the default icon when no path was chosen; mNum 0 changes
	 * nothing.
	 */
	private void showChoosePicture() {
		if (!TextUtils.isEmpty(mPassPath)) {
			Bitmap bitmap = BitmapFactory.decodeFile(mPassPath);
			if (1 == mNum) {
				if (ConfigUtil.TYPE_CABINET_SEAL == MyAppUser.mUpload_type) {
					mSealImg.setImageBitmap(bitmap);
				} else {
					mImg.setImageBitmap(bitmap);
				}
			} else if (2 == mNum) {
				if (ConfigUtil.TYPE_CABINET_SEAL == MyAppUser.mUpload_type) {
					mSealImg2.setImageBitmap(bitmap);
				} else {
					mImg2.setImageBitmap(bitmap);
				}
			}

		} else {
			if (1 == mNum) {
				if (ConfigUtil.TYPE_CABINET_SEAL == MyAppUser.mUpload_type) {
					mSealImg.setDefaultImage(R.drawable.icon_010, false);
				} else {
					mImg.setDefaultImage(R.drawable.icon_010, false);
				}
			} else if (2 == mNum) {
				if (ConfigUtil.TYPE_CABINET_SEAL == MyAppUser.mUpload_type) {
					mSealImg2.setDefaultImage(R.drawable.icon_010, false);
				} else {
					mImg2.setDefaultImage(R.drawable.icon_010, false);
				}
			}
		}
	}

	/**
	 * Stores the "upAdd" flag in the "login" preferences, 1 when work starts and 0 when it ends;
	 * commit writes it synchronously before UpAddService is started or stopped.
	 */
	public void saveInfo(int mark) {
		SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("upAdd", mark);
		edit.commit();
	}

	/**
	 * Shares the STATE_CHANGE result codes with setOrderState; the handler tells an accept apart
	 * because the order is still in state NO.
	 */
	public void acceptOrder() {
		new Thread() {
			@Override
			public void run() {
				boolean isField = WebGSLService.acceptOrder(mOrder.getId());
				if (isField) {
					mHandler.sendEmptyMessage(STATE_CHANGE_OK);
				} else {
					mHandler.sendEmptyMessage(STATE_CHANGE_FAIL);
				}
			}
		}.start();
	}

	/**
	 * Returns true when completion must be blocked and shows a toast naming only the first missing
	 * item. Cabinet one is checked for container number, seal, empty weight of at least 1 and the
	 * container photo URL; cabinet two gets the same checks when present.
	 */
	private boolean chackComInfo() {
		CabinetItem cabie = mOrder.getCabinetOne();
		if (cabie.getCabinetID().isEmpty()) {
			Toast.makeText(getBaseContext(), "柜一的柜号不能为空!", Toast.LENGTH_SHORT)
					.show();
			return true;
		} else if (cabie.getSeal().isEmpty()) {
			Toast.makeText(getBaseContext(), "柜一的封条号不能为空!", Toast.LENGTH_SHORT)
					.show();
			return true;
		} else if (1 > cabie.getEmptyWeight()) {
			Toast.makeText(getBaseContext(), "柜一的箱重不能小于1KG!", Toast.LENGTH_SHORT)
					.show();
			return true;
		} else if (TextUtils.isEmpty(cabie.getCabinetIDUrl())) {
			Toast.makeText(getBaseContext(), "请先上传柜一的柜号空箱重照片!",
					Toast.LENGTH_SHORT).show();
			return true;
		} else if (2 == mOrder.getNum()) {
			CabinetItem cabie2 = mOrder.getCabinetTwo();
			if (cabie2.getCabinetID().isEmpty()) {
				Toast.makeText(getBaseContext(), "柜二的柜号不能为空!",
						Toast.LENGTH_SHORT).show();
				return true;
			} else if (cabie2.getSeal().isEmpty()) {
				Toast.makeText(getBaseContext(), "柜二的封条号不能为空!",
						Toast.LENGTH_SHORT).show();
				return true;
			} else if (1 > cabie2.getEmptyWeight()) {
				Toast.makeText(getBaseContext(), "柜二的箱重不能小于1KG!",
						Toast.LENGTH_SHORT).show();
				return true;
			} else if (TextUtils.isEmpty(cabie2.getCabinetIDUrl())) {
				Toast.makeText(getBaseContext(), "请先上传柜二的柜号空箱重照片!",
						Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		return false;
	}

	public void CompOrder() {
		// Only type 0 orders must pass chackComInfo; other types go straight to the confirmation
		// dialog.
		if (mOrder.getType() == 0) {
			if (chackComInfo())
				return;

		}
		// The state advances only from the positive button; the negative button closes the dialog
		// without a request.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("完成提示")
				.setMessage("完成后无法再添加修改异常费用了，是否完成！")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						setOrderState();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {

					}
				}).show();
		WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		dialog.getWindow().setAttributes(params);
	}

	// 根据给定的大小，获取对应的Bitmap
	public Bitmap getPressedBitmap(String path, int reqWidth, int reqHeight) {
		// 第一次解析图片，只是为了查询图片宽高
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 该属性设为true,表示只查询图片的大小，但是不加载到内存中
		opts.inJustDecodeBounds = true;
		// The first decode reads only outWidth and outHeight, so no pixels are loaded before the
		// sample size is known.
		BitmapFactory.decodeFile(path, opts);
		// 获取sampleSize的值
		int sampleSize = getBitmapSampleSize(opts, reqWidth, reqHeight);
		// 第二次解析图片，设置sampleSize，加载图片到内存中
		opts.inSampleSize = sampleSize;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	// 根据reqWidth,reqHeight，获取sampleSize采样率具体值
	public int getBitmapSampleSize(BitmapFactory.Options opts, int reqWidth,
			int reqHeight) {

		// Sample size = the larger of width/reqWidth and height/reqHeight, each rounded. Example:
		// 4000×3000 with 1000×1000 gives max(4, 3) = 4. For 1500×1000 it gives 2. For 400×300 it
		// gives 0, which the decoder treats like 1, meaning no subsampling.
		int width = opts.outWidth;
		int height = opts.outHeight;
		int sampleBili = 1; // 采样率
		// The decoder rounds inSampleSize down to a power of two, so a value of 3 decodes like 2
		// and the result can stay above 1000 pixels on a side.
		sampleBili = Math.max(Math.round(width * 1f / reqWidth),
				Math.round(height * 1f / reqHeight));
		return sampleBili;
	}
	
	/**
	 * Writes a JPEG at quality 50 from an image decoded at about 1000×1000 or larger to the fixed
	 * file tempDateMin.jpg, overwriting any earlier copy. If decoding or writing fails,
	 * mMinPhotoPath falls back to the original path, so the caller still has a file to upload.
	 */
	private void saveMinImg(String path){
		Bitmap resBitmap = getPressedBitmap(path, 1000,
				1000);
		File MinPhotoFile = new File(mSDCardPath, "tempDateMin.jpg");
		mMinPhotoPath = MinPhotoFile.toString();
		try (FileOutputStream fos = new FileOutputStream(MinPhotoFile)) {
			// A null bitmap means the file could not be decoded; throwing it as an IOException
			// sends it through the same fallback as a write error.
			if (resBitmap == null)
				throw new IOException("cannot decode " + path);
			resBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
			fos.flush();
		} catch (IOException e) {
			mMinPhotoPath = path;
			e.printStackTrace();
		}
	}
}
