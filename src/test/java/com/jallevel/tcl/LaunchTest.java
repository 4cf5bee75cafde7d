/*
 * Tests startup behaviour. The splash MainActivity leads to the first-run dialog YsFristActivity,
 * whose answer is stored as isFirstRun in the "share" preferences. MyActivity logs in from the
 * "login" preferences and keeps requesting runtime permissions. The dialog's links open the
 * agreements, and an update offer downloads an APK and starts an installer. prefs reads an app
 * preference file by name, and next returns the class name of the activity an activity started.
 */
package com.jallevel.tcl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.jallevel.tcl.activity.LicenseActivity;
import com.jallevel.tcl.activity.MyActivity;
import com.jallevel.tcl.activity.YsFristActivity;
import com.jallevel.tcl.activity.YsLicenseActivity;
import com.jallevel.tcl.util.MyAppUser;
import com.jallevel.tcl.util.PubFunc;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class LaunchTest extends AppTestBase {

	/**
	 * The order matters: answer reports results in this same order, and the request is compared
	 * with assertArrayEquals.
	 */
	static final String[] PERMS = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION };

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstRunDialogThenLaterRunsGoHome() {
		Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The splash finishes by itself and on first run starts the dialog.
		waitFor(() -> splash.isFinishing());
		Intent first = shadowOf(splash).getNextStartedActivity();
		assertEquals(YsFristActivity.class.getName(), first.getComponent().getClassName());
		Activity decline = Robolectric.buildActivity(YsFristActivity.class, first).setup().get();
		decline.findViewById(R.id.negativeTextView).performClick();
		assertTrue(decline.isFinishing());
		assertNull(shadowOf(decline).getNextStartedActivity());
		// Declining finishes the dialog, starts nothing and leaves isFirstRun unset or true, so
		// the dialog will appear again.
		assertTrue(prefs("share").getBoolean("isFirstRun", true));
		Activity accept = Robolectric.buildActivity(YsFristActivity.class, first).setup().get();
		accept.findViewById(R.id.positiveTextView).performClick();
		// Accepting clears isFirstRun and starts the home screen, and the next splash goes
		// straight to home.
		assertFalse(prefs("share").getBoolean("isFirstRun", true));
		assertEquals(MyActivity.class.getName(), next(accept));
		Activity later = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> later.isFinishing());
		assertEquals(MyActivity.class.getName(), next(later));
	}

	@Test
	public void homeLogsInFromSavedPrefsAndAsksPermissionsUntilGranted() {
		// A saved hash of a wrong password makes automatic login fail with a toast.
		prefs("login").edit().putString("mobile", "13800000007").putString("password", PubFunc.toMd5("654321")).commit();
		Robolectric.buildActivity(MyActivity.class).setup();
		waitFor(() -> "登陆失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(MyAppUser.mIsLogin);

		prefs("login").edit().putString("password", PubFunc.toMd5("123456")).commit();
		// Permissions are denied before the second home screen is built, so it must ask for them.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMS);
		MyActivity home = Robolectric.buildActivity(MyActivity.class).setup().get();
		waitFor(() -> MyAppUser.mIsLogin);
		// Automatic login fills the shared user with mobile and level 3 and hides the log-in
		// prompt.
		assertEquals("13800000007", MyAppUser.my.getMobile());
		assertEquals(3, MyAppUser.my.getLevel());
		assertEquals(View.GONE, home.findViewById(R.id.noLogin).getVisibility());

		// The permission request comes about a second after start, with request code 100 and all
		// three permissions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
		assertEquals(100, asked.requestCode);
		assertArrayEquals(PERMS, asked.requestedPermissions);
		int denied = PackageManager.PERMISSION_DENIED;
		// While the system would still show a rationale, a denial brings a toast and, after
		// another second, a new request object.
		shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
		answer(home, denied);
		assertEquals("您必须同意这些权限方可使用本应用", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		PermissionsRequest again = shadowOf(home).getLastRequestedPermission();
		assertNotSame(asked, again);
		// denied for good: the system no longer shows its dialog, so the app stops asking
		shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, false);
		answer(home, denied);
		assertEquals("您必须同意这些权限方可使用本应用", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertSame(again, shadowOf(home).getLastRequestedPermission());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
		int toasts = ShadowToast.shownToastCount();
		// Once granted, the answer brings no toast and no new request.
		answer(home, PackageManager.PERMISSION_GRANTED);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertSame(again, shadowOf(home).getLastRequestedPermission());
	}

	/** The system answers the pending permission request with this result for each permission. */
	private static void answer(Activity activity, int result) {
		// Builds the result intent that Activity.dispatchRequestPermissionsResult reads, with one
		// result for each of the three permissions.
		Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PERMS)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { result, result, result });
		// Calls the hidden framework method by reflection. Request code 100 matches the app's own
		// request, so its callback handles the answer.
		ReflectionHelpers.callInstanceMethod(activity, "dispatchRequestPermissionsResult",
				ClassParameter.from(int.class, 100), ClassParameter.from(Intent.class, data));
	}

	@Test
	public void dialogLinksOpenTheAgreements() {
		Activity dialog = Robolectric.buildActivity(YsFristActivity.class).setup().get();
		TextView message = dialog.findViewById(R.id.message);
		Spanned text = (Spanned) message.getText();
		// Clicks the clickable span at character offset 120 of the dialog message, which must open
		// LicenseActivity. The span at 127 opens YsLicenseActivity.
		text.getSpans(120, 120, ClickableSpan.class)[0].onClick(message);
		Intent license = shadowOf(dialog).getNextStartedActivity();
		assertEquals(LicenseActivity.class.getName(), license.getComponent().getClassName());
		text.getSpans(127, 127, ClickableSpan.class)[0].onClick(message);
		assertEquals(YsLicenseActivity.class.getName(), next(dialog));
		// The license screen shows the license_text string resource in full.
		Activity shown = Robolectric.buildActivity(LicenseActivity.class, license).setup().get();
		assertEquals(shown.getString(R.string.license_text),
				((TextView) shown.findViewById(R.id.license_text)).getText().toString());
	}

	@Test
	public void newerVersionDownloadsAndOpensTheInstaller() throws Exception {
		Robolectric.buildActivity(MyActivity.class).setup();
		// External storage starts out not mounted, so accepting the first update offer only shows
		// the SD card toast.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SD卡不可用，请插入SD卡", ShadowToast.getTextOfLatestToast());

		// With storage mounted, a new home screen makes a fresh offer, told apart from the first
		// dialog by identity, whose title mentions version 2.0.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MyActivity home = Robolectric.buildActivity(MyActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getTitle().toString().contains("2.0"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting shows a ProgressDialog while the download runs.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("content", install.getData().getScheme());
		// The installer is opened by ACTION_VIEW on a content Uri from the app's file provider
		// authority.
		assertEquals("com.jallevel.fileProvider", install.getData().getAuthority());
		File apk = new File(Environment.getExternalStorageDirectory(), "GSL.apk");
		// The downloaded GSL.apk in external storage must match the stub server's file byte for
		// byte in length.
		assertEquals(Files.size(Paths.get("stubs/server/files/app.apk")), apk.length());
	}
}
