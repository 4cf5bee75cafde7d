/*
 * Holds one car's record: an owner uid, a car id and image URL, and four paired document groups
 * (road, safe, drive, travel), each with an id, a time and a URL. build fills a new instance from
 * a server JSON object. copyExtra overwrites every field of an existing instance from another one,
 * so a held reference can be refreshed in place. All state is plain fields with no validation.
 */
package com.jallevel.tcl.util;

import org.json.JSONException;
import org.json.JSONObject;

public class CarItem {

	private int mUid;
	/**
	 * Starts as an empty string, unlike the other strings, so getCarID returns "" rather than null
	 * on a fresh instance; setCarID and copyExtra can still store null.
	 */
	private String mCarID = "";
	private String mCarCP;
	private String mCarUrl;

	private String mRoad;
	private String mRoadTime;
	private String mRoadUrl;
	private String mSafe;
	private String mSafeTime;
	private String mSafeUrl;
	private String mDrive;
	private String mDriveTime;
	private String mDriveUrl;
	
	private String mTravel;
	private String mTravelUrl;
	private String mTravelTime;
	


	public int getUid() {
		return mUid;
	}

	public void setUid(int uid) {
		this.mUid = uid;
	}
	

	public String getCarID() {
		return mCarID;
	}

	public void setCarID(String id) {
		this.mCarID = id;
	}
	

	public String getCarCP() {
		return mCarCP;
	}

	public void setCarCP(String u) {
		this.mCarCP = u;
	}

	public String getCarUrl() {
		return mCarUrl;
	}

	public void setCarUrl(String u) {
		this.mCarUrl = u;
	}
	
	
	public String getRoad() {
		return mRoad;
	}

	public void setRoad(String d) {
		this.mRoad = d;
	}
	
	public String getRoadTime() {
		return mRoadTime;
	}

	public void setRoadTime(String u) {
		this.mRoadTime = u;
	}

	public String getRoadUrl() {
		return mRoadUrl;
	}

	public void setRoadUrl(String u) {
		this.mRoadUrl = u;
	}
	
	
	public String getSafe() {
		return mSafe;
	}

	public void setSafe(String d) {
		this.mSafe = d;
	}
	
	public String getSafeTime() {
		return mSafeTime;
	}

	public void setSafeTime(String u) {
		this.mSafeTime = u;
	}

	public String getSafeUrl() {
		return mSafeUrl;
	}

	public void setSafeUrl(String u) {
		this.mSafeUrl = u;
	}
	
	public String getDrive() {
		return mDrive;
	}

	public void setDrive(String d) {
		this.mDrive = d;
	}

	public String getDriveTime() {
		return mDriveTime;
	}

	public void setDriveTime(String u) {
		this.mDriveTime = u;
	}

	public String getDriveUrl() {
		return mDriveUrl;
	}

	public void setDriveUrl(String u) {
		this.mDriveUrl = u;
	}
	
	public String getTravelUrl() {
		return mTravelUrl;
	}

	public void setTravelUrl(String u) {
		this.mTravelUrl = u;
	}
	
	public String getTravel() {
		return mTravel;
	}

	public void setTravel(String d) {
		this.mTravel = d;
	}

	public String getTravelTime() {
		return mTravelTime;
	}

	public void setTravelTime(String u) {
		this.mTravelTime = u;
	}

	


	/**
	 * Copies all sixteen fields from u. Passing null or this same object does nothing, so the call
	 * never throws on null and a self-copy is skipped.
	 */
	public void copyExtra(CarItem u) {
		if (this != u && u != null) {
			mUid = u.mUid;

			mTravel = u.mTravel;
			mTravelUrl = u.mTravelUrl;

			mDrive = u.mDrive;
			mDriveUrl = u.mDriveUrl;

			
			mRoadUrl = u.mRoadUrl;
			mRoad = u.mRoad;
			
			
			mSafeUrl = u.mSafeUrl;
			mSafe = u.mSafe;
			
			mCarUrl = u.mCarUrl;
			mCarID = u.mCarID;
			mCarCP = u.mCarCP;
			mRoadTime = u.mRoadTime;
			mDriveTime = u.mDriveTime;
			mTravelTime = u.mTravelTime;
			mSafeTime = u.mSafeTime;
		}

	}

	/**
	 * Reads sixteen keys, and any missing key makes getString or getInt throw JSONException so no
	 * item is returned. The JSON names differ from the fields: "carUser" becomes the uid, and each
	 * "...Date" key (for example "driveDate") fills the matching time field.
	 */
	public static CarItem build(JSONObject json) throws JSONException {
		CarItem f = new CarItem();
		f.setCarID(json.getString("carID"));
		f.setUid(json.getInt("carUser"));
		f.setDrive(json.getString("driveID"));
		f.setDriveUrl(json.getString("driveUrl"));
		f.setTravel(json.getString("travelID"));
		f.setTravelUrl(json.getString("travelUrl"));
		f.setRoadUrl(json.getString("roadUrl"));
		f.setSafeUrl(json.getString("safeUrl"));
		f.setRoad(json.getString("roadID"));
		f.setSafe(json.getString("safeID"));
		f.setCarUrl(json.getString("carUrl"));
		f.setCarCP(json.getString("carCP"));
		
		f.setDriveTime(json.getString("driveDate"));
		f.setTravelTime(json.getString("travelDate"));
		f.setRoadTime(json.getString("roadDate"));
		f.setSafeTime(json.getString("safeDate"));

		return f;
	}

}
