/*
 * Holds one record of thirty-two values, eight of them integers and the rest strings, parsed from
 * a JSON object by build. Numeric values arrive as JSON strings and are converted with
 * Integer.parseInt. The cabinet ID and seal are upper-cased by their setters, so build normalizes
 * them on entry. copyExtra overwrites every field from another instance without the setters, so a
 * held reference can be refreshed in place. The class is Serializable, and the fixed
 * serialVersionUID decides whether previously serialized forms still load.
 */
package com.jallevel.tcl.util;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CabinetItem implements Serializable {
	/**
	 * Kept fixed so serialized instances still match this class after edits. Changing it makes
	 * earlier serialized forms fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 8116383067252485268L;
	private String mId;
	/**
	 * Not read by build, so it stays null after build until setOid is called; copyExtra does copy
	 * it.
	 */
	private String mOid;
	private String mSo;
	private String mShip;
	private int mWeight;
	private String mCabinet;
	private String mCabinetID;
	private String mSeal;
	private String mCabinetAdd;
	private String mLoadTime;
	private String mUMobile;
	private String mUName;
	private String mLoadAddress;
	private String mLoadAddressInfo;
	private String mCarryAddress;
	private String mCarryAddressInfo;
	private String mReAddress;
	private String mReAddressInfo;
	private int mEmptyWeight;
	private String mCabinetIDUrl;
	private String mSealUrl;
	private String mWarename;
	/**
	 * The explicit zeros equal Java's int default. build overwrites all of these from JSON, so
	 * they only matter for items made with new and filled through setters.
	 */
	private int mSendMark = 0;
	private int mNativeAddTime = 0;
	private int mNativeMinusTime = 0;
	private String mNativeMinusMobile;
	private String mNativeMinusName;
	private String mNativeMinusWare;
	private int mCardNum = 0;
	private int mVanType = 0;
	private String mGoodsSize;
	private int mGoodsNum = 0;
	
	public int getCardNum() {
		return mCardNum;
	}
	public void setCardNum(int cardNum) {
		this.mCardNum = cardNum;
	}
	public String getGoodsSize() {
		return mGoodsSize;
	}
	public void setGoodsSize(String goodsSize) {
		this.mGoodsSize = goodsSize;
	}
	public int getVanType() {
		return mVanType;
	}
	public void setVanType(int vanType) {
		this.mVanType = vanType;
	}
	public int getGoodsNum() {
		return mGoodsNum;
	}
	public void setGoodsNum(int goodsNum) {
		this.mGoodsNum = goodsNum;
	}
	public int getNativeMinusTime() {
		return mNativeMinusTime;
	}
	public void setNativeMinusTime(int nativeMinusTime) {
		this.mNativeMinusTime = nativeMinusTime;
	}
	public int getNativeAddTime() {
		return mNativeAddTime;
	}
	public void setNativeAddTime(int nativeAddTime) {
		this.mNativeAddTime = nativeAddTime;
	}
	public String getNativeMinusMobile() {
		return mNativeMinusMobile;
	}
	public void setNativeMinusMobile(String nativeMinusMobile) {
		this.mNativeMinusMobile = nativeMinusMobile;
	}
	public String getNativeMinusName() {
		return mNativeMinusName;
	}
	public void setNativeMinusName(String nativeMinusName) {
		this.mNativeMinusName = nativeMinusName;
	}
	public String getNativeMinusWare() {
		return mNativeMinusWare;
	}
	public void setNativeMinusWare(String nativeMinusWare) {
		this.mNativeMinusWare = nativeMinusWare;
	}
	public String getWarename() {
		return mWarename;
	}
	public void setWarename(String warename) {
		this.mWarename = warename;
	}
	public String getCabinetIDUrl() {
		return mCabinetIDUrl;
	}
	public void setCabinetIDUrl(String cabinetIDUrl) {
		this.mCabinetIDUrl = cabinetIDUrl;
	}
	public String getSealUrl() {
		return mSealUrl;
	}
	public void setSealUrl(String sealUrl) {
		this.mSealUrl = sealUrl;
	}
	public String getCabinetID() {
		return mCabinetID;
	}
	public void setCabinetID(String cabinetID) {
		// Upper-cases on every set, using the default locale; for example "abcu1234567" is stored
		// as "ABCU1234567". A null argument throws NullPointerException, unlike most other setters
		// here.
		this.mCabinetID = cabinetID.toUpperCase();
	}
	public String getSeal() {
		return mSeal;
	}
	public void setSeal(String seal) {
		// Same rule as setCabinetID: the value is stored upper-cased, and null throws
		// NullPointerException.
		this.mSeal = seal.toUpperCase();
	}
	public String getId() {
		return mId;
	}
	public void setId(String id) {
		this.mId = id;
	}
	public String getSO() {
		return mSo;
	}
	public void setSO(String so) {
		this.mSo = so;
	}
	public String getOid() {
		return mOid;
	}
	public void setOid(String oid) {
		this.mOid = oid;
	}
	public int getWeight() {
		return mWeight;
	}
	public void setWeight(int weight) {
		this.mWeight = weight;
	}
	public int getSendMark() {
		return mSendMark;
	}
	public void setSendMark(int sendMark) {
		this.mSendMark = sendMark;
	}
	public int getEmptyWeight() {
		return mEmptyWeight;
	}
	public void setEmptyWeight(int emptyWeight) {
		this.mEmptyWeight = emptyWeight;
	}
	public String getShip() {
		return mShip;
	}
	public void setShip(String ship) {
		this.mShip = ship;
	}
	public String getCabinet() {
		return mCabinet;
	}
	public void setCabinet(String cabinet) {
		this.mCabinet = cabinet;
	}
	public String getCabinetAdd() {
		return mCabinetAdd;
	}
	public void setCabinetAdd(String cabinetAdd) {
		this.mCabinetAdd = cabinetAdd;
	}
	public String getLoadTime() {
		return mLoadTime;
	}
	public void setLoadTime(String loadTime) {
		this.mLoadTime = loadTime;
	}
	public String getUMobile() {
		return mUMobile;
	}
	public void setUMobile(String uMobile) {
		this.mUMobile = uMobile;
	}
	public String getUName() {
		return mUName;
	}
	public void setUName(String uName) {
		this.mUName = uName;
	}
	public String getReAddress() {
		return mReAddress;
	}
	public void setReAddress(String reAddress) {
		this.mReAddress = reAddress;
	}
	public String getReAddressInfo() {
		return mReAddressInfo;
	}
	public void setReAddressInfo(String reAddressInfo) {
		this.mReAddressInfo = reAddressInfo;
	}
	public String getCarryAddress() {
		return mCarryAddress;
	}
	public void setCarryAddress(String carryAddress) {
		this.mCarryAddress = carryAddress;
	}
	public String getCarryAddressInfo() {
		return mCarryAddressInfo;
	}
	public void setCarryAddressInfo(String carryAddressInfo) {
		this.mCarryAddressInfo = carryAddressInfo;
	}
	public String getLoadAddress() {
		return mLoadAddress;
	}
	public void setLoadAddress(String loadAddress) {
		this.mLoadAddress = loadAddress;
	}
	public String getLoadAddressInfo() {
		return mLoadAddressInfo;
	}
	public void setLoadAddressInfo(String loadAddressInfo) {
		this.mLoadAddressInfo = loadAddressInfo;
	}
	/**
	 * Overwrites every field with source's values, including mOid. It does nothing when source is
	 * null or is this same item.
	 */
	public void copyExtra(CabinetItem source) {
		if (this != source && source != null) {
			this.mId = source.mId;
	        this.mOid = source.mOid;
	        this.mSo = source.mSo;
	        this.mShip = source.mShip;
	        this.mWeight = source.mWeight;
	        this.mCabinet = source.mCabinet;
	    	this.mCabinetAdd = source.mCabinetAdd;
	    	// Fields are copied directly rather than through the setters. The cabinet ID and seal
	    	// therefore keep whatever case source already holds, and a null is copied without
	    	// error.
	    	this.mCabinetID = source.mCabinetID;
	    	this.mSeal = source.mSeal;
	    	this.mUMobile = source.mUMobile;
	    	this.mUName = source.mUName;
	    	this.mLoadTime = source.mLoadTime;
	    	this.mCarryAddress = source.mCarryAddress;
	    	this.mCarryAddressInfo = source.mCarryAddressInfo;
	    	this.mLoadAddress = source.mLoadAddress;
	    	this.mLoadAddressInfo = source.mLoadAddressInfo;
	    	this.mReAddress = source.mReAddress;
	    	this.mReAddressInfo = source.mReAddressInfo;
	    	this.mEmptyWeight = source.mEmptyWeight;
	    	this.mCabinetIDUrl = source.mCabinetIDUrl;
	    	this.mSealUrl = source.mSealUrl;
	    	this.mWarename = source.mWarename;
	    	this.mSendMark = source.mSendMark;
	    	this.mNativeAddTime = source.mNativeAddTime;
	    	this.mNativeMinusTime = source.mNativeMinusTime;
	    	this.mNativeMinusMobile = source.mNativeMinusMobile;
	    	this.mNativeMinusName = source.mNativeMinusName;
	    	this.mNativeMinusWare = source.mNativeMinusWare;
	    	this.mCardNum = source.mCardNum;
	    	this.mGoodsSize = source.mGoodsSize;
	    	this.mVanType = source.mVanType;
	    	this.mGoodsNum = source.mGoodsNum;
	    }
	
	}
	
	/**
	 * Fills the fields one key at a time, in order. The first missing key throws JSONException.
	 * The first numeric value that is not a valid int throws NumberFormatException, which is
	 * unchecked and not declared, so callers catching only JSONException will not see it. The oid
	 * key is not read here.
	 */
	public static CabinetItem build(JSONObject jobj) throws JSONException {
		CabinetItem item = new CabinetItem();
		item.setId(jobj.getString("id"));
		item.setSO(jobj.getString("soid"));
		// weight arrives as a string and is parsed, so "1200" gives 1200. By contrast "1200.5", ""
		// or a value beyond int range throws NumberFormatException. The same holds for every
		// Integer.parseInt line below.
		item.setWeight(Integer.parseInt(jobj.getString("weight")));
		item.setUName(jobj.getString("uName"));
		item.setUMobile(jobj.getString("uMobile"));
		item.setShip(jobj.getString("ship"));
		item.setCabinet(jobj.getString("cabinet"));
		// Going through the setter upper-cases the stored value; the seal on the next line is
		// handled the same way.
		item.setCabinetID(jobj.getString("cabinetID"));
		item.setSeal(jobj.getString("seal"));
		item.setCabinetAdd(jobj.getString("cabinetAdd"));
		// This is the only key starting with a capital letter and the only value passed through
		// PubFunc.formatDateGsl, with the pattern yyyy-MM-dd HH. Whatever that call returns is
		// stored as-is.
		item.setLoadTime(PubFunc.formatDateGsl(jobj.getString("LoadTime"), "yyyy-MM-dd HH"));
		item.setLoadAddress(jobj.getString("loadAddress"));
		item.setCarryAddress(jobj.getString("carryAddress"));
		item.setReAddress(jobj.getString("reAddress"));
		item.setLoadAddressInfo(jobj.getString("loadAddressInfo"));
		item.setCarryAddressInfo(jobj.getString("carryAddressInfo"));
		item.setReAddressInfo(jobj.getString("reAddressInfo"));
		item.setEmptyWeight(Integer.parseInt(jobj.getString("emptyWeight")));
		item.setCabinetIDUrl(jobj.getString("cabinetIDUrl"));
		item.setSealUrl(jobj.getString("sealUrl"));
		// The JSON key is wareName while the field and setter use Warename; the key must match the
		// JSON exactly.
		item.setWarename(jobj.getString("wareName"));
		item.setSendMark(Integer.parseInt(jobj.getString("sendMark")));
		item.setNativeAddTime(Integer.parseInt(jobj.getString("nativeAddTime")));
		item.setNativeMinusTime(Integer.parseInt(jobj.getString("nativeMinusTime")));
		item.setNativeMinusMobile(jobj.getString("nativeMinusMobile"));
		item.setNativeMinusName(jobj.getString("nativeMinusName"));
		item.setNativeMinusWare(jobj.getString("nativeMinusWare"));
		item.setCardNum(Integer.parseInt(jobj.getString("cardNum")));
		item.setVanType(Integer.parseInt(jobj.getString("vanType")));
		item.setGoodsSize(jobj.getString("goodsSize"));
		item.setGoodsNum(Integer.parseInt(jobj.getString("goodsNum")));

        return item;
    }

}
