/*
 * Stand-in for JPushInterface of the JPush Android SDK (cn.jpush.android.api), which no registry here
 * serves. Own code written from the app's callers; only the members they use. It only records the
 * settings; no push service is started and nothing goes over the network.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private static boolean sDebugMode;
	private static boolean sInited;

	public static void setDebugMode(boolean debugMode) {
		sDebugMode = debugMode;
	}

	public static void init(Context context) {
		sInited = true;
	}
}
