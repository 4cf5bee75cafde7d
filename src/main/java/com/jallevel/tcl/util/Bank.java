/*
 * Holds a numeric id and two strings for one bank. build fills a Bank from a JSON object, and
 * copyExtra copies another Bank's values into this one.
 */
package com.jallevel.tcl.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Bank {
	private int mId;
	private String mBankID;
	private String mBankName;
	public int getId() {
		return mId;
	}
	public void setId(int id) {
		this.mId = id;
	}
	public String getBankID() {
		return mBankID;
	}
	public void setBankID(String bankID) {
		this.mBankID = bankID;
	}
	public String getBankName() {
		return mBankName;
	}
	public void setBankName(String bankName) {
		this.mBankName = bankName;
	}
	
	/**
	 * Copies all three fields from source. It does nothing for null or for this same item.
	 */
	public void copyExtra(Bank source) {
		if (this != source && source != null) {
	    	this.mId = source.mId;
	    	this.mBankID = source.mBankID;
	    	this.mBankName = source.mBankName;

	    }
	
	}
	
	/**
	 * The numeric id comes from the JSON key uid, not id. Any missing key throws JSONException
	 * before the Bank is returned.
	 */
	public static Bank build(JSONObject jobj) throws JSONException {
		Bank bank = new Bank();
		bank.setId(jobj.getInt("uid"));
		bank.setBankID(jobj.getString("bankID"));
		bank.setBankName(jobj.getString("bankName"));

	    return bank;
	}

}
