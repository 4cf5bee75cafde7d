package com.jallevel.tcl.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * News entry: id, title and rtime (the release time as the server formats it).
 */
public class NewItem {

	private int mId;
	private String mTitle;
	private String mRtime;

	public int getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getRtime() {
		return mRtime;
	}

	/**
	 * All keys are required; id must be numeric, or JSONException is thrown.
	 */
	public static NewItem build(JSONObject json) throws JSONException {
		NewItem n = new NewItem();
		n.mId = json.getInt("id");
		n.mTitle = json.getString("title");
		n.mRtime = json.getString("rtime");
		return n;
	}

}
