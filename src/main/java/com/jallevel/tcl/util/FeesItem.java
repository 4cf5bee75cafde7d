/*
 * Holds one fee entry: id, name, an oid string and two amounts, the fee and a checked fee. build
 * reads it from JSON, and copyExtra overwrites all five fields from another instance unless that
 * is null or the same object.
 */
package com.jallevel.tcl.util;

import org.json.JSONException;
import org.json.JSONObject;

public class FeesItem {

	private int mId;
	private String mName;
	private String mOid;
	private double mMoney;
	private double mChackMoney;
	
	
	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}
	
	public String getName() {
		return mName;
	}

	public void setName(String n) {
		this.mName = n;
	}
	
	public String getOid() {
		return mOid;
	}
	
	public void setOid(String n) {
		this.mOid = n;
	}
	
	
	public double getMoney() {
		return mMoney;
	}

	public void setMoney(double n) {
		this.mMoney = n;
	}
	
	public double getChackMoney() {
		return mChackMoney;
	}

	public void setChackMoney(double n) {
		this.mChackMoney = n;
	}
	

	public void copyExtra(FeesItem u) {
		if (this != u && u != null) {
			mId = u.mId;
			mName = u.mName;
			mOid = u.mOid;
			mMoney = u.mMoney;
			mChackMoney = u.mChackMoney;
			
		}

	}

	/**
	 * Maps "fees" to money and "chackFees" to the checked amount through getDouble; any missing
	 * key throws JSONException.
	 */
	public static FeesItem build(JSONObject json) throws JSONException {
		FeesItem f = new FeesItem();
		f.setId(json.getInt("id"));
		f.setName(json.getString("name"));
		f.setOid(json.getString("oid"));
		
		f.setMoney(json.getDouble("fees"));
		f.setChackMoney(json.getDouble("chackFees"));

		return f;
	}

}
