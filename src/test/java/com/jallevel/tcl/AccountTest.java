/*
 * Drives the account screens under Robolectric against the test server, which is reset before each
 * case. It covers logging in from the home tab, registering, resetting and changing the password,
 * changing the mobile number, and each form's local checks. Each test clicks real views and uses
 * waitFor to run the main looper until worker-thread replies arrive. It then checks toasts,
 * MyAppUser, saved preferences, started or stopped services, and whether the server itself still
 * accepts a login.
 */
package com.jallevel.tcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jallevel.tcl.activity.ChangeActivity;
import com.jallevel.tcl.activity.ChangeMobileActivity;
import com.jallevel.tcl.activity.ComInfoActivity;
import com.jallevel.tcl.activity.ForgetActivity;
import com.jallevel.tcl.activity.LoginActivity;
import com.jallevel.tcl.activity.MyActivity;
import com.jallevel.tcl.activity.RegistActivity;
import com.jallevel.tcl.service.UpAddService;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.MyAppUser;
import com.jallevel.tcl.util.PubFunc;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	@Test
	public void loginFromHomeSendsUnappliedUserToApply() {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		// The first attached fragment is the home tab. Its noLogin bar is visible while nobody is
		// logged in.
		View bar = my.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.noLogin);
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.performClick();
		Intent toLogin = shadowOf(my).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		click(login, R.id.loginButton);
		// An empty form is refused locally with the hint toast, before any request is sent.
		assertEquals(login.getString(R.string.login_acc_hint), ShadowToast.getTextOfLatestToast());
		type(login, R.id.mobile, "13800000002");
		type(login, R.id.password, "654321");
		click(login, R.id.loginButton);
		// The wrong password leaves the user logged out. The test waits because the reply comes
		// back from a worker thread.
		waitFor(() -> "登陆失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(MyAppUser.mIsLogin);
		type(login, R.id.password, "123456");
		click(login, R.id.loginButton);
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(MyAppUser.mIsLogin);
		assertEquals("13800000002", MyAppUser.my.getMobile());
		SharedPreferences prefs = login.getSharedPreferences("login", 0);
		assertEquals("13800000002", prefs.getString("mobile", ""));
		// The password is saved as its MD5, the same form that WebGSLService.login takes.
		assertEquals(PubFunc.toMd5("123456"), prefs.getString("password", ""));
		// upAdd 0 for this account goes with UpAddService being stopped. The
		// loginWithOrderInWorkStartsUpAddService test covers the case where it is 1 and the
		// service starts.
		assertEquals(0, prefs.getInt("upAdd", -1));
		assertEquals(UpAddService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// Handing the OK result back to MyActivity makes it open ComInfoActivity for this user and
		// hide the login bar.
		shadowOf(my).receiveResult(toLogin, Activity.RESULT_OK, null);
		assertEquals(ComInfoActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void loginWithOrderInWorkStartsUpAddService() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login(login, "13800000010", "123456");
		assertEquals(1, login.getSharedPreferences("login", 0).getInt("upAdd", -1));
		assertEquals(UpAddService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void registerThenLogIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.regist);
		RegistActivity reg = Robolectric.buildActivity(RegistActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		type(reg, R.id.regist_mobile, "13800000002");
		click(reg, R.id.regist_send_code);
		// The server refuses to send a code for a number that is already registered.
		waitFor(() -> "该手机号码已被注册，请直接登录！".equals(ShadowToast.getTextOfLatestToast()));
		type(reg, R.id.regist_mobile, "13800000001");
		click(reg, R.id.regist_send_code);
		waitFor(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		TextView send = reg.findViewById(R.id.regist_send_code);
		// After a successful send, the button shows a countdown ending in 秒 and cannot be clicked.
		// Idling the main looper for 61 s runs the countdown out and brings back 重新发送.
		assertTrue(send.getText().toString().endsWith("秒"));
		assertFalse(send.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新发送", send.getText().toString());
		assertTrue(send.isClickable());
		// The code is the last word of the newest matching line in the server's message log.
		type(reg, R.id.regist_code, lastMessage("SMS 13800000001 regist"));
		type(reg, R.id.regist_password, "abc12345");
		type(reg, R.id.regist_password_again, "abc12345");
		// Both agreement boxes must be checked, or registration stops with a toast.
		click(reg, R.id.regist_select);
		click(reg, R.id.ys_select);
		click(reg, R.id.regist_register);
		waitFor(reg::isFinishing);
		assertEquals("注册成功，请登陆！", ShadowToast.getTextOfLatestToast());
		login(login, "13800000001", "abc12345");
		assertEquals("13800000001", MyAppUser.my.getMobile());
	}

	@Test
	public void registFieldChecksSendNothing() throws Exception {
		RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// Asking the server for a code directly gives a valid code without the button and its
		// countdown.
		assertTrue(WebGSLService.sendCode("regist", "13800000001"));
		String code = lastMessage("SMS 13800000001 regist");
		type(reg, R.id.regist_mobile, "1380000000");
		type(reg, R.id.regist_code, code);
		type(reg, R.id.regist_password, "abc12345");
		type(reg, R.id.regist_password_again, "abc12345");
		((CheckBox) reg.findViewById(R.id.regist_select)).setChecked(true);
		((CheckBox) reg.findViewById(R.id.ys_select)).setChecked(true);
		// Ten digits fails the number check first. Each assertToast proves exactly one toast and
		// that the screen stays open.
		assertToast(reg, R.id.regist_register, R.string.login_mobile_right_hint);
		type(reg, R.id.regist_mobile, "13800000001");
		// Dropping the first character makes the code wrong, and it is refused at once with
		// code_error.
		type(reg, R.id.regist_code, code.substring(1));
		assertToast(reg, R.id.regist_register, R.string.code_error);
		type(reg, R.id.regist_code, code);
		checkPasswords(reg);
		type(reg, R.id.regist_password_again, "abc12345");
		((CheckBox) reg.findViewById(R.id.regist_select)).setChecked(false);
		assertToast(reg, R.id.regist_register, R.string.license_hint);
		((CheckBox) reg.findViewById(R.id.regist_select)).setChecked(true);
		((CheckBox) reg.findViewById(R.id.ys_select)).setChecked(false);
		assertToast(reg, R.id.regist_register, R.string.ys_license_hint);
		// The server's check still answers true for the number after every refused attempt, which
		// the test takes as nothing having been sent.
		assertTrue(WebGSLService.chackMobileRigist("13800000001"));
	}

	@Test
	public void forgetPasswordThenLogIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forgetPswd);
		ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		type(forget, R.id.regist_mobile, "13800000003");
		click(forget, R.id.regist_send_code);
		waitFor(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		String code = lastMessage("SMS 13800000003 forget");
		type(forget, R.id.regist_password, "newpass1");
		type(forget, R.id.regist_password_again, "newpass1");
		// Picks a code sure to differ from the real one, so the first submit gets the server's
		// failure toast.
		type(forget, R.id.regist_code, code.equals("000000") ? "111111" : "000000");
		click(forget, R.id.regist_register);
		waitFor(() -> "修改失败，请检查网络是否断开！".equals(ShadowToast.getTextOfLatestToast()));
		type(forget, R.id.regist_code, code);
		click(forget, R.id.regist_register);
		waitFor(forget::isFinishing);
		assertEquals("修改成功，请登陆！", ShadowToast.getTextOfLatestToast());
		login(login, "13800000003", "newpass1");
	}

	@Test
	public void forgetFieldChecksSendNothing() throws Exception {
		ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
		// A number starting with 2 fails at send time. The button stays clickable because no
		// countdown began.
		type(forget, R.id.regist_mobile, "2380000000");
		click(forget, R.id.regist_send_code);
		assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
		assertTrue(forget.findViewById(R.id.regist_send_code).isClickable());
		assertTrue(WebGSLService.sendCode("forget", "13800000002"));
		String code = lastMessage("SMS 13800000002 forget");
		type(forget, R.id.regist_code, code);
		type(forget, R.id.regist_password, "abc12345");
		type(forget, R.id.regist_password_again, "abc12345");
		assertToast(forget, R.id.regist_register, R.string.login_mobile_right_hint);
		type(forget, R.id.regist_mobile, "13800000002");
		type(forget, R.id.regist_code, code.substring(1));
		assertToast(forget, R.id.regist_register, R.string.code_error);
		type(forget, R.id.regist_code, code);
		checkPasswords(forget);
		// The old password still logs in, so no reset reached the server.
		assertNotNull(WebGSLService.login("13800000002", PubFunc.toMd5("123456")));
	}

	@Test
	public void mobileNumberFormat() {
		// The accepted forms, by these cases, are 11 digits starting with 1, or 8 to 15 digits
		// starting with 00. A plus sign or a letter is refused.
		for (String ok : new String[] { "13800000001", "00123456", "001234567890123" })
			assertTrue(ok, PubFunc.isMobileNO(ok));
		for (String bad : new String[] { "", "1380000000", "138000000012", "23800000001", "1380000000a", "0012345",
				"0012345678901234", "+8613800000001" })
			assertFalse(bad, PubFunc.isMobileNO(bad));
	}

	@Test
	public void changePassword() throws Exception {
		// loginAs fills MyAppUser from the server with password 123456 and skips LoginActivity.
		loginAs("13800000007");
		ChangeActivity change = Robolectric.buildActivity(ChangeActivity.class).setup().get();
		type(change, R.id.change_new_password, "newpass2");
		type(change, R.id.change_password_again, "newpass2");
		// Without the old password the form is refused before any request.
		assertToast(change, R.id.change_change, R.string.old_pswd_hint);
		type(change, R.id.change_old_password, "654321");
		click(change, R.id.change_change);
		waitFor(() -> "修改失败，请检查网络是否断开！".equals(ShadowToast.getTextOfLatestToast()));
		type(change, R.id.change_old_password, "123456");
		click(change, R.id.change_change);
		waitFor(change::isFinishing);
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		// Only the new password logs in after the change.
		assertNull(WebGSLService.login("13800000007", PubFunc.toMd5("123456")));
		assertNotNull(WebGSLService.login("13800000007", PubFunc.toMd5("newpass2")));
	}

	@Test
	public void changeMobileLogsOut() throws Exception {
		loginAs("13800000010");
		ChangeMobileActivity change = Robolectric.buildActivity(ChangeMobileActivity.class).setup().get();
		type(change, R.id.new_mobile, "13800000021");
		type(change, R.id.change_mobile_old_password, "654321");
		click(change, R.id.new_send_code);
		// The server sends no code while the old password is wrong.
		waitFor(() -> "发送失败，是否旧密码输入错误！".equals(ShadowToast.getTextOfLatestToast()));
		type(change, R.id.change_mobile_old_password, "123456");
		click(change, R.id.new_send_code);
		waitFor(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		type(change, R.id.new_code, lastMessage("SMS 13800000021 change"));
		click(change, R.id.change_mobile_change);
		waitFor(change::isFinishing);
		// Changing the number logs the user out. The login flag is cleared, MyAppUser is reset to
		// id 0, the my page is flagged to refresh, and UpAddService is stopped.
		assertFalse(MyAppUser.mIsLogin);
		assertTrue(MyAppUser.bMyRefresh);
		assertEquals(0, MyAppUser.my.getId());
		assertEquals(UpAddService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// The account now answers only to the new number, keeping its password.
		assertNull(WebGSLService.login("13800000010", PubFunc.toMd5("123456")));
		assertNotNull(WebGSLService.login("13800000021", PubFunc.toMd5("123456")));
	}

	/** Password too short, too long, repeat empty, repeat different: each its toast. */
	private static void checkPasswords(Activity a) {
		// The register and forget screens share these field ids. 5 and 17 characters are refused,
		// while the 8-character password below passes the length check.
		type(a, R.id.regist_password, "abc12");
		type(a, R.id.regist_password_again, "abc12");
		assertToast(a, R.id.regist_register, R.string.login_pswd_hint);
		type(a, R.id.regist_password, "abcdefgh123456789");
		type(a, R.id.regist_password_again, "abcdefgh123456789");
		assertToast(a, R.id.regist_register, R.string.login_pswd_hint);
		type(a, R.id.regist_password, "abc12345");
		type(a, R.id.regist_password_again, "");
		assertToast(a, R.id.regist_register, R.string.login_pswd_again_hint);
		type(a, R.id.regist_password_again, "abc12346");
		assertToast(a, R.id.regist_register, R.string.pass_is_notSame);
	}

	/**
	 * A full login through the UI. It waits for the activity to finish and then requires the login
	 * flag, so a failed login times out or fails the check.
	 */
	private static void login(LoginActivity login, String mobile, String password) {
		type(login, R.id.mobile, mobile);
		type(login, R.id.password, password);
		click(login, R.id.loginButton);
		waitFor(login::isFinishing);
		assertTrue(MyAppUser.mIsLogin);
	}

	private static void assertToast(Activity a, int button, int text) {
		// Counting toasts proves this click showed a new one, rather than an older toast still
		// being the latest.
		int shown = ShadowToast.shownToastCount();
		click(a, button);
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals(a.getString(text), ShadowToast.getTextOfLatestToast());
		// Idling runs any posted work, so a finish() that comes later would still show in the
		// check below.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}
}
