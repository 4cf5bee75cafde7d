/*
 * Wraps the app's remote endpoints. Each static method appends its arguments, and often fields of
 * the shared MyAppUser.my, as query parameters to a fixed base address. It then fetches the reply
 * text with the inherited getRemoteRequest and parses it as JSON, where an integer "error" of 0
 * marks success. On success a method returns true, an item built by that type's build method, or a
 * list of such items. An empty reply, a non-zero error, a missing key or a parse failure falls
 * through to null, false or a fixed fallback; methods that read MyAppUser.my need it filled in
 * first.
 */
package com.jallevel.tcl.service;

import android.text.TextUtils;
import android.util.Log;

import com.jallevel.tcl.util.APPItem;
import com.jallevel.tcl.util.Bank;
import com.jallevel.tcl.util.BankItem;
import com.jallevel.tcl.util.ConfigUtil;
import com.jallevel.tcl.util.DriveItem;
import com.jallevel.tcl.util.FeesItem;
import com.jallevel.tcl.util.MonthItem;
import com.jallevel.tcl.util.MyAppUser;
import com.jallevel.tcl.util.NewItem;
import com.jallevel.tcl.util.OrderItem;
import com.jallevel.tcl.util.UserItem;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class keeps no state of its own; the shared state it reads, and
 * in getBankList writes, lives in MyAppUser.
 */
public class WebGSLService extends WebService {
	 
	/**
	 * Log tag used by changeMobile, sendInfoMsg and sendNewCode; the other methods that log use
	 * their own literal tags.
	 */
	private static final String mTag = "GSL";

	/**
	 * Sends mobile and psw as given, without encode, and returns the UserItem built from the
	 * reply's "user" value when error is 0. It returns null when the reply is empty, has no error
	 * key, reports a non-zero error or fails to parse. An unknown host is not caught here and
	 * reaches the caller.
	 */
	public static UserItem login(String mobile, String psw)
			throws UnknownHostException {
		String address = "http://www.towapp.example/index.php/Mobile/Login";
		StringBuilder sb = new StringBuilder(address);
		sb.append("?mobile=" + mobile);
		sb.append("&psw=" + psw);
		String reText = getRemoteRequest(sb.toString());

		if (!TextUtils.isEmpty(reText)) {
			try {
				JSONObject jb = new JSONObject(reText);
				if (jb.has("error")) {
					int error = jb.getInt("error");
					if (error == 0) {
						// The nested value is read as text and parsed again. With Android's
						// org.json this works whether the server sends "user" as an object or as a
						// JSON-encoded string.
						JSONObject mb = new JSONObject(jb.getString("user"));
						UserItem item = UserItem.build(mb);
						return item;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	} 

	/**
	 * Fetches one page of orders; for page 2 and versionCode 5 the path ends in
	 * getOrder?p=2&versionCode=5. Returns the parsed list, an empty list when the "order" array is
	 * empty, or null on an empty reply or a non-zero error.
	 */
	public static ArrayList<OrderItem> getOrderData(int page, int versionCode)
			throws UnknownHostException {
		String address = "http://www.towapp.example/";
		StringBuilder sb = new StringBuilder(address);
		sb.append("index.php/Mobile/getOrder?p=" + page);
		sb.append("&versionCode=" + versionCode);
		Log.d("azq",
				"azq-------getOrderData--------sb.toString() == "
						+ sb.toString());
		String reText = getRemoteRequest(sb.toString());

		if (!TextUtils.isEmpty(reText)) {
			try {
				JSONObject jmain = new JSONObject(reText);
				// getInt throws JSONException when the error key is absent, and the catch below
				// turns that into a null return instead of a crash.
				if (jmain.getInt("error") == 0) {
					String junior = jmain.getString("order");
					JSONArray arr = new JSONArray(junior);
					int count = arr.length();
					ArrayList<OrderItem> items = new ArrayList<OrderItem>();
					for (int i = 0; i < count; i++) {
						JSONObject jb = arr.getJSONObject(i);
						OrderItem item = OrderItem.build(jb);
						items.add(item);
					}
					return items;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Lists drives linked to the current user's mobile; type is forwarded unchanged and
	 * interpreted only by the server.
	 */
	public static ArrayList<DriveItem> getMyDrive(int page, int type)
			throws UnknownHostException {
		String address = "http://www.towapp.example/";
		StringBuilder sb = new StringBuilder(address);
		sb.append("index.php/Mobile/getMyDrive?p=" + page);
		// MyAppUser.my is dereferenced while the query is built, so it must already be set or this
		// throws before any request is sent.
		sb.append("&mobile=" + MyAppUser.my.getMobile());
		sb.append("&type=" + type);
		
		String reText = getRemoteRequest(sb.toString());

		if (!TextUtils.isEmpty(reText)) {
			try {
				JSONObject jmain = new JSONObject(reText);
				if (jmain.getInt("error") == 0) {
					String junior = jmain.getString("drive");
					// An empty "drive" string gives null, while an empty array "[]" is non-empty
					// text and yields an empty list, so callers must handle both outcomes.
					if (!TextUtils.isEmpty(junior)) {
						JSONArray arr = new JSONArray(junior);
						int count = arr.length();
						ArrayList<DriveItem> items = new ArrayList<DriveItem>();
						for (int i = 0; i < count; i++) {
							JSONObject jb = arr.getJSONObject(i);
							DriveItem item = DriveItem.build(jb);
							items.add(item);
						}
						return items;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;  
	}
	
	 
	/**
	 * Reports only whether the reply carries error 0; a missing error key or unparsable text both
	 * end in false.
	 */
	public static boolean setOrderState(String id, int state)
			throws UnknownHostException {
		String address = "http://www.towapp.example/";
		StringBuilder sb = new StringBuilder(address);
		sb.append("index.php/Mobile/setOrderState?id=" + id);
		sb.append("&state=" + state);

		String reText = getRemoteRequest(sb.toString());

		if (!TextUtils.isEmpty(reText)) {
			try {
				JSONObject jmain = new JSONObject(reText);
				if (jmain.getInt("error") == 0) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Fetches the current user's orders filtered by state type and month, and also passes the
	 * user's level.
	 */
	public static ArrayList<OrderItem> getMyOrderData(int page, int stateType, String month)
			throws UnknownHostException {
		
		// An id of 0 returns null before any request is built, which looks to the caller exactly
		// like a failed request.
		if(MyAppUser.my.getId() == 0){
			return null;
		}
		
		String address = "http://www.towapp.example/";
		StringBuilder sb = new StringBuilder(address);
		sb.append("index.php/Mobile/getMyOrder?p=" + page);
		sb.append("&acceptUid="+MyAppUser.my.getId());
		sb.append("&level="+MyAppUser.my.getLevel());
		sb.append("&stateType="+stateType);
		// month is appended as given; a null month becomes the text "null" through string
		// concatenation.
		sb.append("&month="+month);
		String reText = getRemoteRequest(sb.toString());

		if (!TextUtils.isEmpty(reText)) {
			try {
				JSONObject jmain = new JSONObject(reText);
				if (jmain.getInt("error") == 0) {
					String junior = jmain.getString("order");
					JSONArray arr = new JSONArray(junior);
					int count = arr.length();
					ArrayList<OrderItem> items = new ArrayList<OrderItem>();
					for (int i = 0; i < count; i++) {
						JSONObject jb = arr.getJSONObject(i);
						OrderItem item = OrderItem.build(jb);
						items.add(item);
					}
					return items;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Catches an unknown host itself and treats it like an empty reply, so on any failure the
	 * caller only sees false; true needs error 0 in the reply.
	 */
	public static boolean rigister(String mobile, String passwd, String scode , String recMobile) {
		String address = "http://www.towapp.example/";
		StringBuilder sb = new StringBuilder(address);
		sb.append("index.php/Mobile/Regist");
		sb.append("?mobile=" + mobile);
		sb.append("&passwd=" + passwd);
		sb.append("&code=" + scode);
		sb.append("&recMobile=" + recMobile);
		// Starting from null lets the isEmpty check below cover both a real empty reply and the
		// caught exception, since TextUtils.isEmpty treats null as empty.
		String reText = null;
		try {
			reText = getRemoteRequest(sb.toString());
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		if (!TextUtils.isEmpty(reText)) {
			try {
				JSONObject jb = new JSONObject(reText);
				if (jb.has("error")) {
					int error = jb.getInt("error");
					if (error == 0) {
						return true;
					} else {
						if (jb.has("msg")) {
							jb.getString("msg");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * Sends the profile of the given user. Text fields and the car's drive and travel values pass
	 * through encode, while the id is appended directly. user and its mCar must be non-null, or
	 * building the query throws before any request.
	 */
	public static boolean updateInfo(UserItem user) {
		String address = "http://www.towapp.example/";
		StringBuilder sb = new StringBuilder(address);
		sb.append("index.php/Mobile/updateInfo");
		sb.append("?id=" + user.getId());
		sb.append("&nickName=" + encode(user.getNickName()));
		sb.append("&realName=" + encode(user.getRealName()));
		sb.append("&cardID=" + encode(user.getCardID()));
		sb.append("&driveID=" + encode(user.mCar.getDrive()));
		sb.append("&travelID=" + encode(user.mCar.getTravel()));
		sb.append("&qq=" + encode(user.getQQ()));
		String reText = null;
		try {
			reText = getRemoteRequest(sb.toString());
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		if (!TextUtils.isEmpty(reText)) {
			try {
				JSONObject jb = new JSONObject(reText);
				if (jb.has("error")) {
					int error = jb.getInt("error");
					if (error == 0) {
						return true;
					} else {
						if (jb.has("msg")) {
							jb.getString("msg");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return false;
	}
  
	/**
	 * Submits an application for the current user, with the static MyAppUser.mApply_type as
	 * applySign. The parentMobile argument is sent only for APPLY_DRIVE and is ignored for every
	 * other type.
	 */
	public static boolean apply(String parentMobile) {
		String address = "http://www.towapp.example/";
		StringBuilder sb = new StringBuilder(address);
		sb.append("index.php/Mobile/apply");
		sb.append("?id=" + MyAppUser.my.getId());
		sb.append("&applySign=" + MyAppUser.mApply_type);
		// The test reads the static mApply_type rather than an argument, so that field must be set
		// before apply is called.
		if(MyAppUser.mApply_type == ConfigUtil.APPLY_DRIVE){
			sb.append("&parentMobile=" + parentMobile);
		}
		String reText = null;
		try {
			reText = getRemoteRequest(sb.toString());
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		} 
		if (!TextUtils.isEmpty(reText)) {
			try {
				JSONObject jb = new JSONObject(reText);
				if (jb.has("error")) {
					int error = jb.getInt("error");
					if (error == 0) {
						return true;
					} else {
						if (jb.has("msg")) {
							jb.getString("msg");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return false;
	}
	/**
	 * Combines the application with bank details. Returns the Bank built from the reply's "bank"
	 * value on error 0, and null otherwise.
	 */
	public static Bank applyUser(String parentMobile ,String bankID ,  String bankName) {
		String address = "http://www.towapp.example/";
		StringBuilder sb = new StringBuilder(address);
		sb.append("index.php/Mobile/applyUser");
		sb.append("?uid=" + MyAppUser.my.getId());
		sb.append("&bankID=" + encode(bankID));
		sb.append("&bankName=" + encode(bankName));
		// APPLY_CAPTAIN2 goes out as applySign=4 together with selfdrive=1; every other type is
		// sent as its own value.
		if(ConfigUtil.APPLY_CAPTAIN2 == MyAppUser.mApply_type){
			sb.append("&applySign=4");
			sb.append("&selfdrive=1");
		}else{
			sb.append("&applySign=" + MyAppUser.mApply_type);
		}
		// As in apply, parentMobile is added only for APPLY_DRIVE and is placed after the
		// applySign part.
		if(MyAppUser.mApply_type == ConfigUtil.APPLY_DRIVE){
			sb.append("&parentMobile=" + parentMobile);
		}   
		    Log.d("gsl", "sb="+sb.toString());
		String reText = null;
		try {
			reText = getRemoteRequest(sb.toString());
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		} 
		if (!TextUtils.isEmpty(reText)) {
			try {
				JSONObject jb = new JSONObject(reText);
				if (jb.has("error")) {
					int error = jb.getInt("error");
					if (error == 0) {
						// The nested "bank" value is read as text and reparsed into a JSONObject
						// before Bank.build sees it, the same pattern getBank and setBank use.
						Bank b = Bank.build(new JSONObject(jb.getString("bank")));
						return b;
					} else {
						if (jb.has("msg")) {
							jb.getString("msg");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return null;
	}
	/**
	 * Accepts order id for the current user and sends the car id from MyAppUser.my.mCar, so the
	 * user's car object must be loaded first.
	 */
	public static boolean acceptOrder(String id) {
		String address = "http://www.towapp.example/";
		StringBuilder sb = new StringBuilder(address);
		sb.append("index.php/Mobile/acceptOrder");
		sb.append("?acceptUid=" + MyAppUser.my.getId());
		sb.append("&id=" + id);
		sb.append("&carID=" + MyAppUser.my.mCar.getCarID());
		String reText = null;
		try {
			reText = getRemoteRequest(sb.toString());
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		if (!TextUtils.isEmpty(reText)) {
			try {
				JSONObject jb = new JSONObject(reText);
				if (jb.has("error")) {
					int error = jb.getInt("error");
					if (error == 0) {
						return true;
					} else {
						if (jb.has("msg")) {
							jb.getString("msg");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return false;
	}
	
	/**
	 * Accepts an order with an added amount and returns text instead of a flag. The result is "0"
	 * on success, the server's msg on a non-zero error that carries one, and a fixed failure
	 * message in every other case, so callers compare the result with "0".
	 */
	public static String acceptOrderAddMoney(String id, int money) {
		String address = "http://www.towapp.example/";
		StringBuilder sb = new StringBuilder(address);
		sb.append("index.php/Mobile/acceptOrderAddMoney");
		sb.append("?acceptUid=" + MyAppUser.my.getId());
		sb.append("&id=" + id);
		sb.append("&addMoney=" + money);
		sb.append("&carID=" + MyAppUser.my.mCar.getCarID());
		String reText = null;
		try {
			reText = getRemoteRequest(sb.toString());
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		if (!TextUtils.isEmpty(reText)) {
			try {
				JSONObject jb = new JSONObject(reText);
				if (jb.has("error")) {
					int error = jb.getInt("error");
					if (error == 0) {
						return "0";
					} else {
						if (jb.has("msg")) {
							return jb.getString("msg");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return "加价失败";
	}

	/**
	 * Reads the current user's stored bank record and returns it built by Bank.build, or null on
	 * any failure.
	 */
	public static Bank getBank(){
		String address = "http://www.towapp.example/";
		StringBuilder sb = new StringBuilder(address);
		sb.append("index.php/Mobile/getBank");
		sb.append("?uid=" + MyAppUser.my.getId());
		
		String reText = null;
		try {
			reText = getRemoteRequest(sb.toString());
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		if (!TextUtils.isEmpty(reText)) {
			try {
				JSONObject jb = new JSONObject(reText);
				if (jb.has("error")) {
					int error = jb.getInt("error");
					if (error == 0) {
						Bank b = Bank.build(new JSONObject(jb.getString("bank")));
						return b;
					} else {
						if (jb.has("msg")) {
							jb.getString("msg");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return null;
	}
	/**
	 * Saves bank name and id for the current user and returns the record from the server's reply
	 * rather than echoing the inputs.
	 */
	public static Bank setBank(String bankID, String bankName){
		
		String address = "http://www.towapp.example/";
		StringBuilder sb = new StringBuilder(address);
		sb.append("index.php/Mobile/setBank");
		sb.append("?uid=" + MyAppUser.my.getId());
		sb.append("&bankName=" + encode(bankName));
		sb.append("&bankID=" + encode(bankID));
		
		String reText = null;
		try {
			reText = getRemoteRequest(sb.toString());
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		if (!TextUtils.isEmpty(reText)) {
			try {
				JSONObject jb = new JSONObject(reText);
				if (jb.has("error")) {
					int error = jb.getInt("error");
					if (error == 0) {
						Bank b = Bank.build(new JSONObject(jb.getString("bank")));
						return b;
					} else {
						if (jb.has("msg")) {
							jb.getString("msg");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		return null;
		 
	}
	
	/**
	 * Asks the server to create a verification code for mobile. The current user's id is added
	 * only for TYPE_CHANGE, so other types need no logged-in user; type must be non-null because
	 * equals is called on it.
	 */
	public static boolean sendCode(String type, String mobile) {
		String address = "http://www.towapp.example/";
		StringBuilder sb = new StringBuilder(address);
		sb.append("index.php/Mobile/MakeVerifyCode");
		sb.append("?mobile=" + mobile);
		sb.append("&type=" + type);
		if(type.equals(ConfigUtil.TYPE_CHANGE)){
			sb.append("&uid=" + MyAppUser.my.getId());
		}
		String reText = null;
		try {
			reText = getRemoteRequest(sb.toString());
		} catch (UnknownHostException e1) { 
			e1.printStackTrace();
		}
		if (!TextUtils.isEmpty(reText)) {
			try {
				JSONObject jb = new JSONObject(reText);
				if (jb.has("error")) {
					int error = jb.getInt("error");
					if (error == 0) {
						return true;
					} else {
						if (jb.has("msg")) {
							jb.getString("msg");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return false;
	}
	

	/**
	 * Checks a code against the same mobile and type pair that sendCode used, again adding uid
	 * only for TYPE_CHANGE; it returns true only on error 0.
	 */
	public static boolean chackCode(String type, String mobile, String code) {
		String address = "http://www.towapp.example/";
		StringBuilder sb = new StringBuilder(address);
		sb.append("index.php/Mobile/chackCode");
		sb.append("?mobile=" + mobile);
		sb.append("&type=" + type);
		sb.append("&code=" + code);
		if(type.equals(ConfigUtil.TYPE_CHANGE)){
			sb.append("&uid=" + MyAppUser.my.getId());
		}
		String reText = null;
		try {
			reText = getRemoteRequest(sb.toString());
		} catch (UnknownHostException e1) { 
			e1.printStackTrace();
		}
		if (!TextUtils.isEmpty(reText)) {
			try {
				JSONObject jb = new JSONObject(reText);
				if (jb.has("error")) {
					int error = jb.getInt("error");
					if (error == 0) {
						return true;
					} else {
						if (jb.has("msg")) {
							jb.getString("msg");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return false;
	}
	
	/**
	 * Resets the password for mobile with a verification code. The new password goes out under the
	 * parameter name password, while rigister uses passwd.
	 */
	public static boolean forget(String mobile, String passwd, String scode) {
		String address = "http://www.towapp.example/";
		StringBuilder sb = new StringBuilder(address);
		sb.append("index.php/Mobile/forgetPass");
		sb.append("?mobile=" + mobile);
		sb.append("&password=" + passwd);
		sb.append("&code=" + scode);
		String reText = null;
		try {
			reText = getRemoteRequest(sb.toString());
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		if (!TextUtils.isEmpty(reText)) {
			try {
				JSONObject jb = new JSONObject(reText);
				if (jb.has("error")) {
					int error = jb.getInt("error");
					if (error == 0) {
						return true;
					} else {
						if (jb.has("msg")) {
							jb.getString("msg");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * Changes the current user's password; both values are appended as given, and the result only
	 * says whether error was 0.
	 */
	public static boolean changePass(String oldPass,String newPass) {
		String address = "http://www.towapp.example/";
		StringBuilder sb = new StringBuilder(address);
		sb.append("index.php/Mobile/changePass");
		sb.append("?id=" + MyAppUser.my.getId());
		sb.append("&oldPass=" + oldPass);
		sb.append("&newPass=" + newPass);
		String reText = null;
		try {
			reText = getRemoteRequest(sb.toString());
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		if (!TextUtils.isEmpty(reText)) {
			try {
				JSONObject jb = new JSONObject(reText);
				if (jb.has("error")) {
					int error = jb.getInt("error");
					if (error == 0) {
						return true;
					} else {
						if (jb.has("msg")) {
							jb.getString("msg");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return false;
	}
	
	// 更换手机号码
		public static boolean changeMobile(String mobile, String code) {
			// Both the built query and the raw reply are written to the log under mTag before
			// parsing, so a failed change can be followed in the log.
			String address = "http://www.towapp.example/";
			StringBuilder sb = new StringBuilder(address);
			sb.append("index.php/Mobile/changeMobile");
			sb.append("?id=" + MyAppUser.my.getId());
			sb.append("&mobile=" + mobile);
			sb.append("&code=" + code);
			Log.d(mTag,"-----changemobile------sb="+sb.toString());
			String reText = null;
			try {
				reText = getRemoteRequest(sb.toString());
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			}
			Log.d(mTag,"-----changemobile------reText="+reText);
			if (!TextUtils.isEmpty(reText)) {
				try {
					JSONObject jb = new JSONObject(reText);
					if (jb.has("error")) {
						int error = jb.getInt("error");
						if (error == 0) {
							return true;
						} else {
							if (jb.has("msg")) {
								jb.getString("msg");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return false;
		}
	
	/**
	 * Fetches the full list of selectable banks as BankItem objects; unlike getBankList it sends
	 * no user id and changes no shared state.
	 */
	public static ArrayList<BankItem> getBankLists()  {
		String address = "http://www.towapp.example/";
		StringBuilder sb = new StringBuilder(address);
		sb.append("index.php/Mobile/getBankLists");
		String reText = null;
		try {
			reText = getRemoteRequest(sb.toString());
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		if (!TextUtils.isEmpty(reText)) {
			try {
				JSONObject jb = new JSONObject(reText);
				if (jb.has("error")) {
					int error = jb.getInt("error");
					if (error == 0) {
						JSONArray arr = new JSONArray(jb.getString("bank"));
						int count = arr.length();
						ArrayList<BankItem> items = new ArrayList<BankItem>();
						for (int i = 0; i < count; i++) {
							JSONObject jobj = arr.getJSONObject(i);
							BankItem item = BankItem.build(jobj);
							items.add(item);
						}
						return items;
					} else {
						if (jb.has("msg")) {
							jb.getString("msg");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		return null;
		 
	}
	
	/**
	 * Calls the same endpoint as getBankList's sibling but adds uid, and returns only each entry's
	 * name. It also updates shared state: the user's bank id and name from the "my" object, and
	 * MyAppUser.mBankPos from "pos".
	 */
	public static List<String> getBankList()  {
		String address = "http://www.towapp.example/";
		StringBuilder sb = new StringBuilder(address);
		sb.append("index.php/Mobile/getBankLists");
		sb.append("?uid=" + MyAppUser.my.getId());
		String reText = null;
		try {
			reText = getRemoteRequest(sb.toString());
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		if (!TextUtils.isEmpty(reText)) {
			try {
				JSONObject jb = new JSONObject(reText);
				if (jb.has("error")) {
					int error = jb.getInt("error");
					if (error == 0) {
						// These writes happen before the "bank" array is parsed. A malformed array
						// therefore still leaves MyAppUser updated, while the method returns null.
						JSONObject mb = new JSONObject(jb.getString("my"));
						
						MyAppUser.my.mBank.setBankID(mb.getString("bankID")); 
						MyAppUser.my.mBank.setBankName(mb.getString("bankName"));
						
						MyAppUser.mBankPos = jb.getInt("pos");
						String junior = jb.getString("bank");
						JSONArray arr = new JSONArray(junior);
						int count = arr.length();
						List<String> items = new ArrayList<String>();
						for (int i = 0; i < count; i++) {
							JSONObject jobj = arr.getJSONObject(i);
							 
							// Only the name field of each entry is kept, in the order the server
							// sent them.
							items.add(jobj.getString("name"));
						}
						return items;
					} else {
						if (jb.has("msg")) {
							jb.getString("msg");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		return null;
		 
	}
	
	// 获取开销列表
	public static ArrayList<FeesItem> getFeesList(String orderID)  {
		// Returns the fee entries of orderID built by FeesItem.build, an empty list for an empty
		// array, or null on failure.
		String address = "http://www.towapp.example/";
		StringBuilder sb = new StringBuilder(address);
		sb.append("index.php/Mobile/getOrderFees");
		sb.append("?oid=" + orderID);
		String reText = null;
		try {
			reText = getRemoteRequest(sb.toString());
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		if (!TextUtils.isEmpty(reText)) {
			try {
				JSONObject jb = new JSONObject(reText);
				if (jb.has("error")) {
					int error = jb.getInt("error");
					if (error == 0) {
						
						String junior = jb.getString("feesList");
						JSONArray arr = new JSONArray(junior);
						int count = arr.length();
						ArrayList<FeesItem> items = new ArrayList<FeesItem>();
						for (int i = 0; i < count; i++) {
							JSONObject jobj = arr.getJSONObject(i);
							FeesItem item = FeesItem.build(jobj);
							items.add(item);
						} 
						return items;
					} else {
						if (jb.has("msg")) {
							jb.getString("msg");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		return null;
		 
	}

	// 添加开销
	public static boolean addFees(String name, String money, String orderID) {
		// Adds a fee to an order, appending name and money as given. MyAppUser.mPassPath is sent
		// as the url parameter; when it is null the server receives the text "null".
		String address = "http://www.towapp.example/";
		StringBuilder sb = new StringBuilder(address);
		sb.append("index.php/Mobile/addFees");
		sb.append("?name=" + name);
		sb.append("&money=" + money);
		sb.append("&oid=" + orderID);
		sb.append("&uid=" + MyAppUser.my.getId());
		sb.append("&url=" + MyAppUser.mPassPath);
		String reText = null;
		try {
			reText = getRemoteRequest(sb.toString());
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		if (!TextUtils.isEmpty(reText)) {
			try {
				JSONObject jb = new JSONObject(reText);
				if (jb.has("error")) {
					int error = jb.getInt("error");
					if (error == 0) {
						return true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return false;
	}
	

	// 验证支付密码，返回服务器的 error 值，请求失败时返回 1
	public static int chackpay(String pay) {
		// Because 1 is also the fallback value, a reply whose error is 1 cannot be told apart from
		// a request that failed or could not be parsed.
		String address = "http://www.towapp.example/";
		StringBuilder sb = new StringBuilder(address);
		sb.append("index.php/Mobile/chackPay");
		sb.append("?id=" + MyAppUser.my.getId());
		sb.append("&pay=" + pay);
		String reText = null;
		try {
			reText = getRemoteRequest(sb.toString());
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		if (!TextUtils.isEmpty(reText)) {
			try {
				JSONObject jb = new JSONObject(reText);
				if (jb.has("error")) {
					int error = jb.getInt("error");
					return error;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return 1;
	}
	
		/**
		 * Sends a drive record's id, type and mobile, together with the current user's mobile as
		 * parentMobile; true only on error 0.
		 */
		public static boolean chackDrive(int driveID, String mobile, int type) {
			String address = "http://www.towapp.example/";
			StringBuilder sb = new StringBuilder(address);
			sb.append("index.php/Mobile/chackDrive");
			sb.append("?id=" + driveID);// drive 的ID
			sb.append("&type=" + type);
			sb.append("&mobile=" + mobile);
			sb.append("&parentMobile=" + MyAppUser.my.getMobile());
			
			String reText = null;
			try {
				reText = getRemoteRequest(sb.toString());
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			}
			if (!TextUtils.isEmpty(reText)) {
				try {
					JSONObject jb = new JSONObject(reText);
					if (jb.has("error")) {
						int error = jb.getInt("error");
						if (error == 0) {
							return true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return false;
		}
		
		
		// 上传车辆 当前GPS 地址
		public static void upAddress(double Latitude, double Longitude, int id) {
			// An id of 0 skips the request entirely, so nothing is sent before a user id is known.
			if(id == 0){
				return;
			}
			String address = "http://www.towapp.example/";
			StringBuilder sb = new StringBuilder(address);
			sb.append("index.php/Mobile/upAddress");
			sb.append("?uid=" + id);
			// Doubles are appended with Java's default formatting, so 31.2 becomes "31.2" and very
			// small values may appear in exponent form.
			sb.append("&latitude=" + Latitude);
			sb.append("&longitude=" + Longitude);
			
			String reText = null;
			try {
				reText = getRemoteRequest(sb.toString());
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			}
			if (!TextUtils.isEmpty(reText)) {
				try {
					JSONObject jb = new JSONObject(reText);
					if (jb.has("error")) {
						jb.getInt("error");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		
		
		// 提车
		public static boolean allotOrder(int DriveID, String carID , String orderID) { 
			// Assigns the order to a drive with the given car, also sending the current user's id
			// and mobile; true only on error 0.
			String address = "http://www.towapp.example/";
			StringBuilder sb = new StringBuilder(address);
			sb.append("index.php/Mobile/allotOrder");
			sb.append("?DriveID=" + DriveID);// drive 的ID
			sb.append("&uid=" + MyAppUser.my.getId());
			sb.append("&oid=" + orderID);
			sb.append("&carID=" + carID);
			sb.append("&parentMobile=" + MyAppUser.my.getMobile());
			
			String reText = null;
			try {
				reText = getRemoteRequest(sb.toString());
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			}
			if (!TextUtils.isEmpty(reText)) {
				try {
					JSONObject jb = new JSONObject(reText);
					if (jb.has("error")) {
						int error = jb.getInt("error");
						if (error == 0) {
							return true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace(); 
				}

			}
			return false;
		}

		
		
		/*
		 * 删除跟单员
		 */
		public static boolean delDrive(int id) {
			// Removes the drive with this id under the current user's mobile as parentMobile; true
			// only on error 0.
			String address = "http://www.towapp.example/";
			StringBuilder sb = new StringBuilder(address);
			sb.append("index.php/Mobile/delDrive");
			sb.append("?DriveID=" + id);
			sb.append("&parentMobile=" + MyAppUser.my.getMobile());
			
			String reText = null;
			try {
				reText = getRemoteRequest(sb.toString());
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			}
			if (!TextUtils.isEmpty(reText)) {
				try {
					JSONObject jb = new JSONObject(reText);
					if (jb.has("error")) {
						int error = jb.getInt("error");
						if (error == 0) {
							return true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return false;
		}

		/**
		 * 校验手机号是否注册
		 */
		public static boolean chackMobileRigist(String mobile) {
			// True only when the server answers error 0 for this mobile. A failed request also
			// gives false, so false alone does not tell the caller what the server decided.
			String address = "http://www.towapp.example/";
			StringBuilder sb = new StringBuilder(address);
			sb.append("index.php/Mobile/chackMobileRigist");
			sb.append("?mobile=" + mobile);
			String reText = null;
			try {
				reText = getRemoteRequest(sb.toString());
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			}
			if (!TextUtils.isEmpty(reText)) {
				try {
					JSONObject jb = new JSONObject(reText);
					if (jb.has("error")) {
						int error = jb.getInt("error");
						if (error == 0) {
							return true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return false;
		}
		
		
		/**
		 * 校验调度手机号
		 */
		public static boolean chackCaptainMobile(String mobile) {
			// Same reply handling as chackMobileRigist, sent to the captain-check endpoint.
			String address = "http://www.towapp.example/";
			StringBuilder sb = new StringBuilder(address);
			sb.append("index.php/Mobile/chackCaptainMobile");
			sb.append("?mobile=" + mobile);
			String reText = null;
			try {
				reText = getRemoteRequest(sb.toString());
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			}
			if (!TextUtils.isEmpty(reText)) {
				try {
					JSONObject jb = new JSONObject(reText);
					if (jb.has("error")) {
						int error = jb.getInt("error");
						if (error == 0) {
							return true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return false;
		}

		/**
		 * 检查新版本
		 */
		public static APPItem chackNewVersion(int versionCode) {
			
			// Sends the installed versionCode and returns the APPItem for the release in "app"
			// when error is 0 and that value is non-empty; otherwise it returns null.
			String address = "http://www.towapp.example/";
			StringBuilder sb = new StringBuilder(address);
			sb.append("index.php/Mobile/chackNewVersion");
			sb.append("?versionCode=" + versionCode);
			String reText = null;
			try {
				reText = getRemoteRequest(sb.toString());
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			}
			if (!TextUtils.isEmpty(reText)) {
				try {
					JSONObject jb = new JSONObject(reText);
					if (jb.has("error")) {
						int error = jb.getInt("error");
						// "app" is read before error is checked, so a reply without that key
						// throws JSONException and ends in null whatever its error value.
						String junior = jb.getString("app");
						
						if (error == 0) {
							if(!TextUtils.isEmpty(junior)){
								APPItem item = APPItem.build(new JSONObject(junior));
								return item;
							}
						}    
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return null;
		}
		

		/**
		 * 获取新版本信息
		 */
		public static APPItem getNewVersion() {
			
			// Same parsing as chackNewVersion, but no version code is sent, so the reply alone
			// decides which release is described.
			String address = "http://www.towapp.example/";
			StringBuilder sb = new StringBuilder(address);
			sb.append("index.php/Mobile/getNewVersionInfo");
			String reText = null;
			try {
				reText = getRemoteRequest(sb.toString());
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			}
			if (!TextUtils.isEmpty(reText)) {
				try {
					JSONObject jb = new JSONObject(reText);
					if (jb.has("error")) {
						int error = jb.getInt("error");
						String junior = jb.getString("app");
						
						if (error == 0) {
							if(!TextUtils.isEmpty(junior)){
								APPItem item = APPItem.build(new JSONObject(junior));
								return item;
							}
						}    
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return null;
		}
		
		// 删除开销
		public static boolean delFees(int id, String orderID) {
			
			// Deletes fee id from orderID for the current user; true only on error 0.
			String address = "http://www.towapp.example/";
			StringBuilder sb = new StringBuilder(address);
			sb.append("index.php/Mobile/delFees");
			sb.append("?feesID=" + id);
			sb.append("&uid=" + MyAppUser.my.getId());
			sb.append("&oid=" + orderID);
			String reText = null;
			try {
				reText = getRemoteRequest(sb.toString());
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			}
			if (!TextUtils.isEmpty(reText)) {
				try {
					JSONObject jb = new JSONObject(reText);
					if (jb.has("error")) {
						int error = jb.getInt("error");
						if (error == 0) {
							return true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return false;
		}
		
		
		// 保存柜号
		public static boolean saveCabinetID(String orderID, String cabinetID) {
			
			// Stores the cabinet id for an order; cabinetID is appended as given, while saveSeal
			// passes its text through encode.
			String address = "http://www.towapp.example/";
			StringBuilder sb = new StringBuilder(address);
			sb.append("index.php/Mobile/saveCabinetID");
			sb.append("?oid=" + orderID);
			sb.append("&uid=" + MyAppUser.my.getId());
			sb.append("&cabinetID=" + cabinetID);
			String reText = null;
			try {
				reText = getRemoteRequest(sb.toString());
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			}
			if (!TextUtils.isEmpty(reText)) {
				try {
					JSONObject jb = new JSONObject(reText);
					if (jb.has("error")) {
						int error = jb.getInt("error");
						if (error == 0) {
							return true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return false;
		}
		// 保存铅封号
		public static boolean saveSeal(String id, String seal) {
			
			// Here id is sent as cid together with the current user's id, and the seal text goes
			// through encode.
			String address = "http://www.towapp.example/";
			StringBuilder sb = new StringBuilder(address);
			sb.append("index.php/Mobile/saveSeal");
			sb.append("?cid=" + id);
			sb.append("&uid=" + MyAppUser.my.getId());
			sb.append("&seal=" + encode(seal));
			String reText = null;
			try {
				reText = getRemoteRequest(sb.toString());
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			}  
			if (!TextUtils.isEmpty(reText)) {
				try {
					JSONObject jb = new JSONObject(reText);
					if (jb.has("error")) {
						int error = jb.getInt("error");
						if (error == 0) {
							return true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return false;
		}
		// 保存空重
		public static boolean saveEmptyWeight(String id, int weight) {
			
			// weight is an int, so the value sent is always a whole number.
			String address = "http://www.towapp.example/";
			StringBuilder sb = new StringBuilder(address);
			sb.append("index.php/Mobile/saveEmptyWeight");
			sb.append("?cid=" + id);
			sb.append("&uid=" + MyAppUser.my.getId());
			sb.append("&weight=" + weight);
			String reText = null;
			try {
				reText = getRemoteRequest(sb.toString());
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			} 
			if (!TextUtils.isEmpty(reText)) {
				try {
					JSONObject jb = new JSONObject(reText);
					if (jb.has("error")) {
						int error = jb.getInt("error");
						if (error == 0) {
							return true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return false;
		}
		
		
		// 发送短信，位置信息
		public static boolean sendInfoMsg(String id, String cabinetID, String orderID) {
			
			// orderID and cabinetID go out as oid and cid. On a non-zero error, the server's msg
			// is logged under mTag before false is returned.
			String address = "http://www.towapp.example/";
			StringBuilder sb = new StringBuilder(address);
			sb.append("index.php/Mobile/sendInfoMessage");
			sb.append("?oid=" + orderID);
			sb.append("&cid=" + cabinetID);
			sb.append("&uid=" + MyAppUser.my.getId()); 
			Log.d(mTag,"-----sendInfoMsg------sb="+sb.toString());
			String reText = null;
			try {
				reText = getRemoteRequest(sb.toString());
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			} 
			Log.d(mTag,"sendInfoMsg text="+reText);
			if (!TextUtils.isEmpty(reText)) {
				try {
					JSONObject jb = new JSONObject(reText);
					if (jb.has("error")) {
						int error = jb.getInt("error");
						if (error == 0) {
							return true;
						} else {
							if (jb.has("msg")) {
								Log.d(mTag,"msg="+jb.getString("msg"));
								
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return false;
		}
		
		/**
		 * Returns per-month items from the "data" array for the current user and state. Like
		 * getMyOrderData, it returns null for an id of 0 without a request, and an unknown host
		 * reaches the caller.
		 */
		public static ArrayList<MonthItem> getMyOrderMonthData(int page, int state)
				throws UnknownHostException {
			
			if(MyAppUser.my.getId() == 0){
				return null;
			}
			
			String address = "http://www.towapp.example/";
			StringBuilder sb = new StringBuilder(address);
			// For page 1, user id 7 and state 3, the path ends in getOrderMonth?p=1&uid=7&state=3.
			sb.append("index.php/Mobile/getOrderMonth?p=" + page);
			sb.append("&uid="+MyAppUser.my.getId());
			sb.append("&state="+state);
			Log.d("azq",
					"azq-------getMyOrderData--------sb.toString() == "
							+ sb.toString());
			String reText = getRemoteRequest(sb.toString());

			if (!TextUtils.isEmpty(reText)) {
				try {
					JSONObject jmain = new JSONObject(reText);
					if (jmain.getInt("error") == 0) {
						String junior = jmain.getString("data");
						JSONArray arr = new JSONArray(junior);
						int count = arr.length();
						ArrayList<MonthItem> items = new ArrayList<MonthItem>();
						for (int i = 0; i < count; i++) {
							JSONObject jb = arr.getJSONObject(i);
							MonthItem item = MonthItem.build(jb);
							items.add(item);
						}
						return items;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * Pages through news items from the "data" array; it reads no user state, so it can run
		 * before login.
		 */
		public static ArrayList<NewItem> getNewsData(int page)
				throws UnknownHostException {
			
			String address = "http://www.towapp.example/";
			StringBuilder sb = new StringBuilder(address);
			sb.append("index.php/Mobile/getNewsList?p=" + page);
			Log.d("azq",
					"azq-------getNewsList--------sb.toString() == "
							+ sb.toString());
			String reText = getRemoteRequest(sb.toString());

			if (!TextUtils.isEmpty(reText)) {
				try {
					JSONObject jmain = new JSONObject(reText);
					if (jmain.getInt("error") == 0) {
						String junior = jmain.getString("data");
						JSONArray arr = new JSONArray(junior);
						int count = arr.length();
						ArrayList<NewItem> items = new ArrayList<NewItem>();
						for (int i = 0; i < count; i++) {
							JSONObject jb = arr.getJSONObject(i);
							NewItem item = NewItem.build(jb);
							items.add(item);
						}
						return items;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		/**
		 * Requests a code for changing to mobile, sending the current user's id and pwd. It
		 * returns the server's error value unchanged, which the rest of this class treats as
		 * success when 0, and logs msg for non-zero values. It returns -1 when there is no reply,
		 * no error key, or the JSON fails to parse.
		 */
		public static int sendNewCode(String pwd , String mobile){
			String address = "http://www.towapp.example/";
			StringBuilder sb = new StringBuilder(address);
			sb.append("index.php/Mobile/changeMobileMakeVerifyCode");
			sb.append("?mobile=" + mobile);
			sb.append("&id=" + MyAppUser.my.getId());
			sb.append("&pwd=" + pwd);
			// the password is masked in the log output
			Log.d(mTag,"-----sendCode------sb="+sb.toString().replace("&pwd=" + pwd, "&pwd=***"));
			String reText = null;
			try {
				reText = getRemoteRequest(sb.toString());
			} catch (UnknownHostException e1) { 
				e1.printStackTrace();
			}
			Log.d(mTag,"---sendNewCode---reText="+reText);
			if (!TextUtils.isEmpty(reText)) {
				try {
					JSONObject jb = new JSONObject(reText);
					if (jb.has("error")) {
						int error = jb.getInt("error");
						if(error != 0){
							if (jb.has("msg")) {
								Log.d(mTag,"msg="+jb.getString("msg"));
								
							}
						}
						return error;
						 
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return -1;
		}
		
		
}
