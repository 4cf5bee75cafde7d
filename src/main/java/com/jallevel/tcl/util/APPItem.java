/*
 * Carries seven values read from JSON: an integer version code and six strings, among them a
 * version name, description, upTime, a URL and two contact strings. build creates a fresh item
 * from a JSON object. copyExtra lets an existing instance take on another instance's values, so a
 * caller holding a reference can refresh it in place instead of replacing it.
 */
package com.jallevel.tcl.util;

import org.json.JSONException;
import org.json.JSONObject;

public class APPItem {
	private String mCpMobile;
	private String mCpAddress;
	/**
	 * Integer version code, the only numeric field; build reads it with getInt rather than as a
	 * string.
	 */
	private int mVersionCode;
	private String mVersionName;
	private String mDescription;
	private String mUpTime;
	private String mAppUrl;
	public String getmCpMobile() {
		return mCpMobile;
	}
	public void setmCpMobile(String mCpMobile) {
		this.mCpMobile = mCpMobile;
	}
	public String getmCpAddress() {
		return mCpAddress;
	}
	public void setmCpAddress(String mCpAddress) {
		this.mCpAddress = mCpAddress;
	}
	public int getVersionCode() {
		return mVersionCode;
	}
	public void setVersionCode(int versionCode) {
		this.mVersionCode = versionCode;
	}
	public String getVersionName() {
		return mVersionName;
	}
	public void setVersionName(String versionName) {
		this.mVersionName = versionName;
	}
	public String getDescription() {
		return mDescription;
	}
	public void setDescription(String description) {
		this.mDescription = description;
	}
	public String getUpTime() {
		return mUpTime;
	}
	public void setUpTime(String upTime) {
		this.mUpTime = upTime;
	}
	public String getAppUrl() {
		return mAppUrl;
	}
	public void setAppUrl(String appUrl) {
		this.mAppUrl = appUrl;
	}
	
	/**
	 * Overwrites every field of this item with the values from source. It does nothing when source
	 * is null or is this same item.
	 */
	public void copyExtra(APPItem source) {
		if (this != source && source != null) {
			this.mVersionCode = source.mVersionCode;
	        this.mVersionName = source.mVersionName;
	        this.mAppUrl = source.mAppUrl;
	        this.mDescription = source.mDescription;
	        this.mUpTime = source.mUpTime;
	        this.mCpAddress = source.mCpAddress;
	        this.mCpMobile = source.mCpMobile;
	    }
	}
	
	/**
	 * Reads each key with JSONObject's getters, which throw JSONException when a key is absent or
	 * cannot be converted, so one missing key aborts the whole build and no partial item is
	 * returned. Key names are matched exactly, so the two contact keys must arrive capitalized as
	 * CpAddress and CpMobile.
	 */
	public static APPItem build(JSONObject jobj) throws JSONException {
    	APPItem item = new APPItem();
    	item.setVersionCode(jobj.getInt("versionCode"));
    	item.setVersionName(jobj.getString("versionName"));
    	item.setDescription(jobj.getString("description"));
    	item.setUpTime(jobj.getString("upTime"));
    	item.setAppUrl(jobj.getString("appUrl"));
    	item.setmCpAddress(jobj.getString("CpAddress"));
    	item.setmCpMobile(jobj.getString("CpMobile"));
    	
    	return item;
    }

}
