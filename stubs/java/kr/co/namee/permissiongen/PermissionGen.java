/*
 * Stand-in for PermissionGen of the PermissionGen library (kr.co.namee.permissiongen), which no
 * registry here serves. Own code written from the app's callers; only the members they use.
 *
 * PermissionGen.with(activity).addRequestCode(n).permissions(...).request() asks the activity
 * (Activity.requestPermissions) for those not yet granted; when all are granted already it calls
 * the activity's @PermissionSuccess(requestCode = n) method at once. The activity passes its
 * onRequestPermissionsResult on to PermissionGen.onRequestPermissionsResult, which calls the
 * @PermissionSuccess method of that request code when every permission was granted, else the
 * @PermissionFail one.
 */
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionGen {

	private Activity mActivity;
	private int mRequestCode;
	private String[] mPermissions;

	private PermissionGen(Activity activity) {
		mActivity = activity;
	}

	public static PermissionGen with(Activity activity) {
		return new PermissionGen(activity);
	}

	public PermissionGen addRequestCode(int requestCode) {
		mRequestCode = requestCode;
		return this;
	}

	public PermissionGen permissions(String... permissions) {
		mPermissions = permissions;
		return this;
	}

	public void request() {
		List<String> denied = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= 23) {
			for (String permission : mPermissions) {
				if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					denied.add(permission);
				}
			}
		}
		if (denied.isEmpty()) {
			invoke(mActivity, true, mRequestCode);
		} else {
			mActivity.requestPermissions(denied.toArray(new String[denied.size()]), mRequestCode);
		}
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		invoke(activity, granted, requestCode);
	}

	private static void invoke(Object target, boolean success, int requestCode) {
		for (Method method : target.getClass().getDeclaredMethods()) {
			boolean match = false;
			if (success) {
				PermissionSuccess a = method.getAnnotation(PermissionSuccess.class);
				match = a != null && a.requestCode() == requestCode;
			} else {
				PermissionFail a = method.getAnnotation(PermissionFail.class);
				match = a != null && a.requestCode() == requestCode;
			}
			if (match) {
				try {
					method.setAccessible(true);
					method.invoke(target);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
