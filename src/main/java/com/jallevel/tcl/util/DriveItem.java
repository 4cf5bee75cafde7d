/*
 * Holds one driver's record: id, state code, real name, mobile, a parent mobile and an assigned
 * car id. build creates it from a server JSON object, and copyExtra refreshes an existing instance
 * with all six fields of another.
 */
package com.jallevel.tcl.util;

import org.json.JSONException;
import org.json.JSONObject;

public class DriveItem {

	private int mId;
	private int mState = 0;
	private String mName;
	private String mMobile;
	private String mParentMobile;
	private String mCarID;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getState() {
		return mState;
	}

	public void setState(int s) {
		this.mState = s;
	}

	public String getName() {
		return mName;
	}

	public void setName(String n) {
		this.mName = n;
	}

	public String getMobile() {
		return mMobile;
	}

	public void setMobile(String m) {
		this.mMobile = m;
	}

	public String getParentMobile() {
		return mParentMobile;
	}

	public void setParentMobile(String pm) {
		this.mParentMobile = pm;
	}
	
	public String getCarID() {
		return mCarID;
	}
	
	public void setCarID(String id) {
		this.mCarID = id;
	}

	

	/**
	 * Does nothing when u is null or is this same object.
	 */
	public void copyExtra(DriveItem u) {
		if (this != u && u != null) {
			mId = u.mId;
			mName = u.mName;
			mState = u.mState;
			mMobile = u.mMobile;
			mParentMobile = u.mParentMobile;
			mCarID = u.mCarID;
		}

	}

	/**
	 * The JSON key "realname" fills the name; if any of the six keys is missing, JSONException is
	 * thrown.
	 */
	public static DriveItem build(JSONObject json)
			throws JSONException {
		DriveItem f = new DriveItem();
		f.setId(json.getInt("id"));
		f.setName(json.getString("realname"));
		f.setMobile(json.getString("mobile"));
		f.setState(json.getInt("state"));
		f.setParentMobile(json.getString("parentMobile"));
		f.setCarID(json.getString("carID"));
		return f;
	}

}
