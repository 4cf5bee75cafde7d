/*
 * Process-wide static state: the current user my, which ConfigUtil.getMyDataPath reads, login and
 * refresh flags, and pending upload and apply selections.
 */
package com.jallevel.tcl.util;

public class MyAppUser {
	
	public static UserItem my = new UserItem();

	public static boolean mIsLogin = false;
	
	public static int mBankPos = 0;
	public static boolean bOrderRefresh = false;
	public static boolean bMyRefresh = false;
	
	
	public static int mUpload_type = -1;
	public static int mApply_type = -1;
	public static String mPassPath = "";

}
