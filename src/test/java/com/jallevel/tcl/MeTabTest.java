/*
 * Tests the "me" tab, page 2 of MyActivity's view pager. meTab resets the shared user, logs in,
 * builds MyActivity, switches to page 2 and keeps the FragmentMy view in the field me, which the
 * other helpers and the tests read. The tests cover the profile text, payment-amount verification
 * and its rejection limit, the screens each entry opens, logout, the car screen for several roles,
 * and the personal info and bank card screens.
 */
package com.jallevel.tcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jallevel.tcl.activity.AboutActivity;
import com.jallevel.tcl.activity.ChangeActivity;
import com.jallevel.tcl.activity.ChangeMobileActivity;
import com.jallevel.tcl.activity.ComInfoActivity;
import com.jallevel.tcl.activity.MyActivity;
import com.jallevel.tcl.activity.MyBanksActivity;
import com.jallevel.tcl.activity.MyCarActivity;
import com.jallevel.tcl.activity.MyDriveActivity;
import com.jallevel.tcl.activity.MyInfosActivity;
import com.jallevel.tcl.activity.NewsActivity;
import com.jallevel.tcl.activity.OldOrderMonthActivity;
import com.jallevel.tcl.fragment.FragmentMy;
import com.jallevel.tcl.service.UpAddService;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.Bank;
import com.jallevel.tcl.util.MyAppUser;
import com.jallevel.tcl.util.PubFunc;
import com.jallevel.tcl.util.UserItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MeTabTest extends AppTestBase {

	private MyActivity a;
	private View me;

	private void meTab(String mobile) throws Exception {
		// Resetting before each login keeps an earlier account's fields, such as its car, from
		// showing through when a test calls meTab several times.
		MyAppUser.my = new UserItem();
		loginAs(mobile);
		a = Robolectric.buildActivity(MyActivity.class).setup().get();
		a.mViewPager.setCurrentItem(2);
		// Runs the main looper so the pager creates the fragment for page 2 before its view is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// If no FragmentMy is found, me keeps its previous value.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof FragmentMy)
				me = f.getView();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private String next(int id) {
		me.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private void pay(String amount) {
		((EditText) me.findViewById(R.id.gsl_my_pay).findViewById(R.id.edit_text)).setText(amount);
		// Counting toasts before the click lets the wait catch a new toast even when its text
		// repeats the last one.
		int shown = ShadowToast.shownToastCount();
		me.findViewById(R.id.gsl_my_chack_pay).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
	}

	@Test
	public void meTabShowsUserVerifiesPayOpensEntriesAndLogsOut() throws Exception {
		meTab("13800000005");
		assertEquals("手机号码：13800000005", text(me, R.id.gsl_my_mobile));
		assertEquals("姓名：赵自驾", text(me, R.id.gsl_my_realname));
		assertEquals("开户银行：中国农业银行", text(me, R.id.gsl_my_bankname));
		assertEquals("银行卡号：6222000000000000005", text(me, R.id.gsl_my_bankID));
		// This account has an approved application awaiting the amount paid into its bank card, so
		// the pay box is visible.
		assertEquals("您的申请已通过后台审核，请输入系统给您银行卡上的打款金额后点击验证：", text(me, R.id.gsl_user_apply_state));
		assertEquals(View.VISIBLE, me.findViewById(R.id.gsl_my_pay).getVisibility());
		me.findViewById(R.id.gsl_my_chack_pay).performClick();
		// Checking with an empty amount is refused locally with a toast.
		assertEquals("请输入打款金额", ShadowToast.getTextOfLatestToast());

		pay("0.52");
		assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
		// The correct amount 0.52 raises the user to the captain level, hides the pay controls and
		// is stored on the server as level 4.
		assertEquals("用户等级：车队长", text(me, R.id.gsl_my_level));
		assertEquals("车辆数量：1", text(me, R.id.gsl_my_carID));
		assertEquals(View.GONE, me.findViewById(R.id.gsl_my_pay).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.gsl_user_apply_state).getVisibility());
		assertEquals(4, WebGSLService.login("13800000005", PubFunc.toMd5("123456")).getLevel());

		// Each entry on the tab starts its own activity, checked by class name.
		assertEquals(OldOrderMonthActivity.class.getName(), next(R.id.gsl_my_order));
		assertEquals(MyDriveActivity.class.getName(), next(R.id.gsl_my_car));
		assertEquals(ComInfoActivity.class.getName(), next(R.id.gsl_my_again));
		assertEquals(ChangeActivity.class.getName(), next(R.id.gsl_my_change));
		assertEquals(ChangeMobileActivity.class.getName(), next(R.id.gsl_my_mobile_change));
		assertEquals(AboutActivity.class.getName(), next(R.id.gsl_about));
		assertEquals(NewsActivity.class.getName(), next(R.id.info));

		me.findViewById(R.id.gsl_my_logout).performClick();
		assertFalse(MyAppUser.mIsLogin);
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		// Logout clears the login flag, stops UpAddService, shows the log-in prompt and returns
		// the pager to page 0.
		assertEquals(UpAddService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
		assertEquals(View.VISIBLE, me.findViewById(R.id.noLogin).getVisibility());
		assertEquals(0, a.mViewPager.getCurrentItem());
	}

	@Test
	public void payVerificationFailsOnWrongAmountAndRejectsAfterTooManyTries() throws Exception {
		meTab("13800000004");
		pay("0.3");
		// A wrong amount leaves the level unchanged and keeps the pay box, so the user can retry.
		assertEquals("验证失败，请核对金额后重试", ShadowToast.getTextOfLatestToast());
		assertEquals("用户等级：注册会员", text(me, R.id.gsl_my_level));
		assertEquals(View.VISIBLE, me.findViewById(R.id.gsl_my_pay).getVisibility());
		pay("0.3");
		// The third wrong amount ends verification: the application is shown as rejected with the
		// reason, the pay controls are hidden, and the server holds apply 9 and state 0.
		pay("0.73");
		assertEquals("验证次数过多，请重新提交申请", ShadowToast.getTextOfLatestToast());
		assertEquals("您的申请被拒绝：\n验证次数过多，请重新提交申请请重新申请", text(me, R.id.gsl_user_apply_state));
		assertEquals(View.VISIBLE, me.findViewById(R.id.gsl_user_apply_state).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.gsl_my_pay).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.gsl_my_chack_pay).getVisibility());
		UserItem server = WebGSLService.login("13800000004", PubFunc.toMd5("123456"));
		assertEquals(9, server.getApply());
		assertEquals(0, server.getState());
	}

	@Test
	public void myCarShowsCarAndDocumentsForOwnerAndDriver() throws Exception {
		meTab("13800000007");
		assertEquals("车牌号码：粤S66666", text(me, R.id.gsl_my_carID));
		me.findViewById(R.id.gsl_my_car).performClick();
		Activity car = Robolectric.buildActivity(MyCarActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// The car screen shows the owner's plate, brand, licence numbers and expiry dates.
		assertEquals("车牌号码：粤S66666", text(car, R.id.my_car_carID));
		assertEquals("车辆品牌：东风", text(car, R.id.my_car_carCP));
		assertEquals("驾驶证号：440000006", text(car, R.id.my_car_drive));
		assertEquals("驾驶证有效期：2028-05-01", text(car, R.id.my_car_driveTime));
		assertEquals("行驶证有效期：2028-06-01", text(car, R.id.my_car_travelTime));
		assertEquals("道路运输证号：R0006", text(car, R.id.my_car_road));
		assertEquals("保险有效期：2027-09-30", text(car, R.id.my_car_safeTime));

		meTab("13800000010");
		// A driver sees the captain it belongs to, and the car screen shows the driver's own car.
		assertEquals("所属车队长：周队长", text(me, R.id.gsl_my_captain));
		me.findViewById(R.id.gsl_my_car).performClick();
		car = Robolectric.buildActivity(MyCarActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("车牌号码：粤S99999", text(car, R.id.my_car_carID));
		assertEquals("驾驶证号：440000009", text(car, R.id.my_car_drive));

		meTab("13800000002");
		me.findViewById(R.id.gsl_my_car).performClick();
		// For this account the car entry shows the log-in toast instead of opening MyCarActivity.
		assertEquals("请您先登录！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myInfoAndBankCardShowTheUser() throws Exception {
		loginAs("13800000007");
		Activity info = Robolectric.buildActivity(MyInfosActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyInfosActivity.class)).setup().get();
		assertEquals("手机号码：13800000007", text(info, R.id.my_info_mobile));
		assertEquals("用户等级：车主", text(info, R.id.my_info_level));
		assertEquals("姓名：孙车主", text(info.findViewById(R.id.my_info_realname), R.id.edit_text));
		// Replaces the local bank with an empty Bank, so the card number shown afterwards must
		// come from the bank screen's own fetch, which the wait below depends on.
		MyAppUser.my.mBank = new Bank();
		Activity bank = Robolectric.buildActivity(MyBanksActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyBanksActivity.class)).setup().get();
		waitFor(() -> "6222000000000000007".equals(text(bank, R.id.my_bank_bankID)));
		assertEquals("招商银行", text(bank, R.id.my_bank_name));
	}
}
