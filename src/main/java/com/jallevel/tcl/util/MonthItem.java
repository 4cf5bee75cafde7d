/*
 * Holds one month's summary as four strings: the month, a price, fees and money. build copies the
 * four keys of the same names from a JSON object and throws JSONException if any is missing.
 * copyExtra copies all four fields from another instance, skipping null or itself.
 */
package com.jallevel.tcl.util;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthItem {

	/**
	 * Amounts are kept as strings, so any arithmetic needs the caller to parse them first.
	 */
	private String mMonth;
	private String mMonthPrice;
	private String mMonthFees;
	private String mMonthMoney;

	
	public String getMonth() {
		return mMonth;
	}

	public void setMonth(String m) {
		this.mMonth = m;
	}

	public String getMonthPrice() {
		return mMonthPrice;
	}

	public void setMonthPrice(String n) {
		this.mMonthPrice = n;
	}

	public String getMonthFees() {
		return mMonthFees;
	}

	public void setMonthFees(String n) {
		this.mMonthFees = n;
	}
	
	public String getMonthMoney() {
		return mMonthMoney;
	}

	public void setMonthMoney(String n) {
		this.mMonthMoney = n;
	}

	public void copyExtra(MonthItem u) {
		if (this != u && u != null) {
			mMonth = u.mMonth;
			mMonthPrice = u.mMonthPrice;
			mMonthFees = u.mMonthFees;
			mMonthMoney = u.mMonthMoney;
		}

	}

	public static MonthItem build(JSONObject json) throws JSONException {
		MonthItem f = new MonthItem();
		f.setMonth(json.getString("month"));
		f.setMonthPrice(json.getString("monthPrice"));
		f.setMonthFees(json.getString("monthFees"));
		f.setMonthMoney(json.getString("monthMoney"));
		return f;
	}

}
