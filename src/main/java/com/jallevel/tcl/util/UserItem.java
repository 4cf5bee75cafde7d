/*
 * Holds one user's profile as the server sends it, with a nested CarItem and Bank. build creates a
 * fresh instance from a JSON object. copyExtra copies another instance into this one field by
 * field and recurses into the car and bank through their own copyExtra, so an object already held
 * elsewhere can be refreshed in place. The remaining methods are plain getters and setters.
 */
package com.jallevel.tcl.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserItem {
	private int mId;
	private int mApply;
	private String mQQ;
	private String mMobile;
	private String mNickName;
	private String mRealName;
	private String mCardID;
	private String mCardIDUrl;
	private int mLevel;
	private String mParentMobile;
	private int mBind;
	private String mCardBackUrl;
	private String mReason;
	private int mState;
	/**
	 * These three start at 0, the same as the int default, until build or a setter runs.
	 */
	private int mUpAdd = 0;
	private int mCarNum = 0;
	private int mSelfdrive = 0;
	public int getCarNum() {
		return mCarNum;
	}

	public void setCarNum(int mCarNum) {
		this.mCarNum = mCarNum;
	}

	private String mCaptain;

	public int getSelfdrive() {
		return mSelfdrive;
	}

	public void setSelfdrive(int mSelfdrive) {
		this.mSelfdrive = mSelfdrive;
	}

	/**
	 * Created eagerly so copyExtra and callers can use mCar and mBank before any build; mBank has
	 * no setter, so build assigns it directly.
	 */
	public CarItem mCar = new CarItem();
	public Bank mBank = new Bank();
	
	public int getUpAdd() {
		return mUpAdd;
	}
	public void setUpAdd(int mUpAdd) {
		this.mUpAdd = mUpAdd;
	}
	public int getId() {
		return mId;
	}
	public void setId(int id) {
		this.mId = id;
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		this.mState = state;
	}

	public int getBind() {
		return mBind;
	}
	public void setBind(int bind) {
		this.mBind = bind;
	}
	public String getMobile() {
		return mMobile;
	}
	public void setMobile(String mobile) {
		this.mMobile = mobile;
	}
	public String getParentMobile() {
		return mParentMobile;
	}
	public void setParentMobile(String parentMobile) {
		this.mParentMobile = parentMobile;
	}
	public int getLevel() {
		return mLevel;
	}
	public void setLevel(int level) {
		this.mLevel = level;
	}
	public int getApply() {
		return mApply;
	}
	public void setApply(int apply) {
		this.mApply = apply;
	}
	public String getCaptain() {
		return mCaptain;
	}
	public void setCaptain(String captain) {
		this.mCaptain = captain;
	}
	public String getNickName() {
		return mNickName;
	}
	public void setNickName(String nickName) {
		this.mNickName = nickName;
	}
	public String getRealName() {
		return mRealName;
	}
	public void setRealName(String realName) {
		this.mRealName = realName;
	}
	public String getCardID() {
		return mCardID;
	}
	public void setCardID(String cardID) {
		this.mCardID = cardID;
	}
	public String getCardBackUrl() {
		return mCardBackUrl;
	}
	public void setCardBackUrl(String cardBackUrl) {
		this.mCardBackUrl = cardBackUrl;
	}
	public String getCardIDUrl() {
		return mCardIDUrl;
	}
	public void setCardIDUrl(String cardIDUrl) {
		this.mCardIDUrl = cardIDUrl;
	}
	public String getQQ() {
		return mQQ;
	}
	public void setQQ(String qQ) {
		this.mQQ = qQ;
	}
	public String getReason() {
		return mReason;
	}
	public void setReason(String reason) {
		this.mReason = reason;
	}
	public CarItem getCar() {
		return mCar;
	}
	/**
	 * Replaces the reference rather than copying into it, unlike copyExtra, so holders of the old
	 * CarItem keep the old values.
	 */
	public void setCar(CarItem car) {
		this.mCar = car;
	}

	/**
	 * Returns at once for null or for copying an object onto itself. Strings and ints are assigned
	 * directly, while mCar and mBank keep their own instances and take the values through their
	 * copyExtra, so existing references to them stay valid.
	 */
	public void copyExtra(UserItem r) {
		if (this == r || r == null) {
			return;
		}

		this.mId = r.mId;
		this.mApply = r.mApply;
		this.mQQ = r.mQQ;
		this.mMobile = r.mMobile;
		this.mNickName = r.mNickName;
		this.mRealName = r.mRealName;
		this.mCardID = r.mCardID;
		this.mCardIDUrl = r.mCardIDUrl;
		this.mLevel = r.mLevel;
		this.mParentMobile = r.mParentMobile;
		this.mBind = r.mBind;
		this.mCardBackUrl = r.mCardBackUrl;
		this.mReason = r.mReason;
		this.mState = r.mState;
		this.mUpAdd = r.mUpAdd;
		this.mCarNum = r.mCarNum;
		this.mCaptain = r.mCaptain;

		this.mCar.copyExtra(r.mCar);
		this.mBank.copyExtra(r.mBank);
		this.mSelfdrive = r.mSelfdrive;
	}

	/**
	 * Every key read here must be present: getInt and getString throw JSONException for a missing
	 * key or a value that cannot be converted, so one absent field fails the whole build.
	 */
	public static UserItem build(JSONObject item) throws JSONException {
		UserItem o = new UserItem();
		o.setId(item.getInt("id"));
		o.setMobile(item.getString("mobile"));
		o.setLevel(item.getInt("level"));
		o.setApply(item.getInt("applySign"));
		o.setParentMobile(item.getString("parentMobile"));
		o.setNickName(item.getString("nickName"));
		o.setRealName(item.getString("realName"));
		o.setCardID(item.getString("cardID"));
		o.setCardIDUrl(item.getString("cardIDUrl"));
		o.setCardBackUrl(item.getString("cardBackUrl"));
		o.setQQ(item.getString("qq"));
		o.setBind(item.getInt("bind"));
		o.setReason(item.getString("reason"));
		o.setState(item.getInt("state"));
		o.setUpAdd(item.getInt("upAdd"));
		o.setCarNum(item.getInt("carNum"));
		o.setCaptain(item.getString("captain"));
		o.setSelfdrive(item.getInt("selfdrive"));
		
		// car arrives as text holding a JSON object; an empty string yields a blank CarItem,
		// otherwise the text is parsed and handed to CarItem.build.
		if(TextUtils.isEmpty(item.getString("car"))){
			o.mCar = new CarItem();
		}else{
			JSONObject json = new JSONObject(item.getString("car"));
			CarItem car = CarItem.build(json);
			o.setCar(car);
		}
		// bank follows the same rule, with an empty string giving a blank Bank and anything else
		// parsed through Bank.build.
		if(TextUtils.isEmpty(item.getString("bank"))){
			o.mBank = new Bank();
		}else{
			JSONObject json = new JSONObject(item.getString("bank"));
			Bank bank = Bank.build(json);
			o.mBank = bank;
		}

		return o;
	}
}
