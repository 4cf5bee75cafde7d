/*
 * Holds one order as parsed from the server: identifiers, quantity, prices, state and type codes,
 * print details and two nested container records. build turns a JSON object whose numeric fields
 * arrive as strings into an instance. The class is Serializable, so an instance can be written
 * with Java serialization.
 */
package com.jallevel.tcl.util;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderItem implements Serializable {

	/**
	 * A fixed serial id keeps earlier serialized instances readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 8116383067252485268L;
	private String mId;
	private String mOrderID;
	private int mNum;
	/**
	 * A boxed Double, so it is null until set; build always sets it from getDouble, so parsed
	 * orders carry a value.
	 */
	private Double mPrice;
	private String mRegTime;
	private int mType;
	private int mMoneyNow;
	private int mState;
	private String mCusAddress;
	/**
	 * Price type and step default to 0 when an instance is built by hand rather than from JSON.
	 */
	private int mPriceType = 0;
	private int mPriceStep = 0;
	private int mPriceTime;
	private int mAcceptUid;
	private String mCarID;
	private String mRemark;
	private Double mAllFees;
	private int mPrintState;
	private String mPrintAdd;
	
	public int getPriceTime() {
		return mPriceTime;
	}

	public void setPriceTime(int t) {
		this.mPriceTime = t;
	}
	
	public int getPriceStep() {
		return mPriceStep;
	}

	public void setPriceStep(int t) {
		this.mPriceStep = t;
	}
	
	public int getPriceType() {
		return mPriceType;
	}

	public void setPriceType(int t) {
		this.mPriceType = t;
	}

	public String getPrintAdd() {
		return mPrintAdd;
	}

	public void setPrintAdd(String r) {
		this.mPrintAdd = r;
	}
	
	public int getPrintState() {
		return mPrintState;
	}

	public void setPrintState(int t) {
		this.mPrintState = t;
	}
	/**
	 * Both cabinet fields start as new objects, and their setters copy into them instead of
	 * replacing them, so the getters keep returning the same instance after a set.
	 */
	private CabinetItem mCabinetOne = new CabinetItem();
	private CabinetItem mCabinetTwo = new CabinetItem();
	
	public CabinetItem getCabinetOne() {
		return mCabinetOne;
	}
	
	/**
	 * Goes through CabinetItem.copyExtra on the held instance, so a caller that kept the result of
	 * getCabinetOne sees the new values.
	 */
	public void setCabinetOne(CabinetItem r) {
		this.mCabinetOne.copyExtra(r);
	}
	
	public CabinetItem getCabinetTwo() {
		return mCabinetTwo;
	}
	
	public void setCabinetTwo(CabinetItem r) {
		this.mCabinetTwo.copyExtra(r);
	}

	public String getRemark() {
		return mRemark;
	}

	public void setRemark(String r) {
		this.mRemark = r;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getOrderID() {
		return mOrderID;
	}

	public void setOrderID(String id) {
		this.mOrderID = id;
	}
	
	public int getAcceptUid() {
		return mAcceptUid;
	}

	public void setAcceptUid(int uid) {
		this.mAcceptUid = uid;
	}

	public Double getAllFees() {
		return mAllFees;
	}

	public void setAllFees(Double price) {
		this.mAllFees = price;
	}
	
	public int getState() {
		return mState;
	}

	public void setState(int state) {
		this.mState = state;
	}

	public int getMoneyNow() {
		return mMoneyNow;
	}

	public void setMoneyNow(int m) {
		this.mMoneyNow = m;
	}
	
	
	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public int getNum() {
		return mNum;
	}

	public void setNum(int num) {
		this.mNum = num;
	}

	public Double getPrice() {
		return mPrice;
	}

	public void setPrice(Double price) {
		this.mPrice = price;
	}

	public String getRegTime() {
		return mRegTime;
	}

	public void setRegTime(String time) {
		this.mRegTime = time;
	}

	public String getCusAddress() {
		return mCusAddress;
	}

	public void setCusAddress(String address) {
		this.mCusAddress = address;
	}

	public String getCarID() {
		return mCarID;
	}

	public void setCarID(String id) {
		this.mCarID = id;
	}

	public static OrderItem build(JSONObject json) throws JSONException {
		OrderItem f = new OrderItem();
		f.setId(json.getString("id"));
		f.setOrderID(json.getString("orderID"));
		// Counts and codes are read as strings and parsed with Integer.parseInt, which throws
		// NumberFormatException, not JSONException, for text such as "" or "2.5"; "12" gives 12.
		f.setNum(Integer.parseInt(json.getString("num")));
		f.setPrice(json.getDouble("price"));
		f.setRegTime(PubFunc.formatDate(json.getString("regTime")));
		f.setType(Integer.parseInt(json.getString("type")));
		f.setMoneyNow(Integer.parseInt(json.getString("moneynow")));
		f.setState(Integer.parseInt(json.getString("state")));
		f.setPriceType(Integer.parseInt(json.getString("priceType")));
		f.setPriceStep(Integer.parseInt(json.getString("priceStep")));
		f.setPriceTime(Integer.parseInt(json.getString("priceTime")));
		f.setAcceptUid(Integer.parseInt(json.getString("acceptUid")));
		f.setCarID(json.getString("carID"));
		f.setCusAddress(json.getString("cusAddress"));
		f.setRemark(json.getString("remark"));
		f.setAllFees(json.getDouble("allFees"));
		f.setPrintState(Integer.parseInt(json.getString("printState")));
		// getString still throws if the key is absent. An empty string skips parsing and leaves
		// the default empty cabinet; any other value is JSON text parsed into its own object.
		if(!TextUtils.isEmpty(json.getString("cabinetOne"))){
			JSONObject cabinetOne = new JSONObject(json.getString("cabinetOne"));
			f.setCabinetOne(CabinetItem.build(cabinetOne));
		}
		if(!TextUtils.isEmpty(json.getString("cabinetTwo"))){
			JSONObject cabinetTwo = new JSONObject(json.getString("cabinetTwo"));
			f.setCabinetTwo(CabinetItem.build(cabinetTwo));
		}
		f.setPrintAdd(json.getString("printAdd"));
		return f;
	}

}
