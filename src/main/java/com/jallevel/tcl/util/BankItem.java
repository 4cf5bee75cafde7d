/*
 * Holds an integer id and a name, built from JSON objects keyed id and name, with copyExtra
 * copying both values from another instance.
 */
package com.jallevel.tcl.util;

import org.json.JSONException;
import org.json.JSONObject;

public class BankItem {
	private int mId;
	private String mBankName;

	public int getId() {
		return mId;
	}
	public void setId(int id) {
		this.mId = id;
	}
	public String getBankName() {
		return mBankName;
	}
	public void setBankName(String bankName) {
		this.mBankName = bankName;
	}
	
	/**
	 * Copies both fields from source. It does nothing for null or for this same item.
	 */
	public void copyExtra(BankItem source) {
		if (this != source && source != null) {
	    	this.mId = source.mId;
	    	this.mBankName = source.mBankName;

	    }
	}
	
	/**
	 * A missing id or name key throws JSONException, so no half-filled item is returned.
	 */
	public static BankItem build(JSONObject jobj) throws JSONException {
		BankItem bank = new BankItem();
		bank.setId(jobj.getInt("id"));
		bank.setBankName(jobj.getString("name"));

	    return bank;
	}

}
