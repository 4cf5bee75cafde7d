/*
 * Robolectric tests that drive the role application flow from the company-info screen to the
 * server. choose clicks a role button on ComInfoActivity and builds the InfoChangeActivity it
 * started. pick answers that screen's photo dialog with a gallery or camera result and waits for
 * the matching url on MyAppUser.my to change, while type and next fill fields and press next,
 * checking the toast. Each test then logs in again through WebGSLService to compare what the
 * server stored with the local user held in the shared static MyAppUser.my.
 */
package com.jallevel.tcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jallevel.tcl.activity.ComInfoActivity;
import com.jallevel.tcl.activity.InfoChangeActivity;
import com.jallevel.tcl.activity.MyActivity;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.ConfigUtil;
import com.jallevel.tcl.util.MyAppUser;
import com.jallevel.tcl.util.PubFunc;
import com.jallevel.tcl.util.UserItem;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ApplyTest extends AppTestBase {

	/**
	 * The seven photo views in upload order, so that in the owner test the odd indices (cardBack,
	 * travel, safe) go through the camera and the rest through the gallery.
	 */
	private static final int[] PHOTOS = { R.id.card_cardID, R.id.card_cardBack, R.id.card_drive, R.id.card_travel,
			R.id.card_road, R.id.card_safe, R.id.card_car };

	/**
	 * Returns a getter for the url that belongs to a photo view. Bound method references capture
	 * MyAppUser.my, and for car views my.mCar, at the moment url is called, so replacing either
	 * object later is not seen. Only the chosen branch is evaluated, and any id that matches none
	 * of the first six, card_car included, falls through to getCarUrl.
	 */
	private static Supplier<String> url(int view) {
		UserItem my = MyAppUser.my;
		return view == R.id.card_cardID ? my::getCardIDUrl : view == R.id.card_cardBack ? my::getCardBackUrl
				: view == R.id.card_drive ? my.mCar::getDriveUrl : view == R.id.card_travel ? my.mCar::getTravelUrl
				: view == R.id.card_road ? my.mCar::getRoadUrl : view == R.id.card_safe ? my.mCar::getSafeUrl : my.mCar::getCarUrl;
	}

	/**
	 * Builds ComInfoActivity with an explicit intent and clicks the role button. It then builds
	 * InfoChangeActivity from whatever intent that click started, which is null if the click
	 * started nothing.
	 */
	private static InfoChangeActivity choose(int role) {
		Activity com = Robolectric.buildActivity(ComInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ComInfoActivity.class)).setup().get();
		com.findViewById(role).performClick();
		return Robolectric.buildActivity(InfoChangeActivity.class, shadowOf(com).getNextStartedActivity()).setup().get();
	}

	private static void pick(InfoChangeActivity a, int view, boolean camera) throws Exception {
		// Shortcut with a small 64 by 48 JPEG, for tests that only need some upload to succeed.
		pick(a, view, camera, jpeg(64, 48));
	}

	/** Picks a file with these bytes for one view from the gallery or the camera (written to EXTRA_OUTPUT), and waits for its new url. */
	private static void pick(InfoChangeActivity a, int view, boolean camera, byte[] picture) throws Exception {
		a.findViewById(view).performClick();
		// Dialog item 0 is the gallery and item 1 is the camera, matching the two branches below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 1 : 0);
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		// The camera path writes the fixed tempDate.jpg that the app named in EXTRA_OUTPUT, and
		// the assertion below checks that name. The gallery path uses a fresh temp file whose Uri
		// travels in the result data.
		File file = camera ? new File(ConfigUtil.PIC_DATA_PATH, "tempDate.jpg") : File.createTempFile("pic", ".jpg");
		Files.write(file.toPath(), picture);
		// A camera result carries no data intent, because the app reads the file it asked the
		// camera to write.
		Intent data = null;
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
			assertEquals("tempDate.jpg", ((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
		} else {
			assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
			data = new Intent().setData(galleryUri(file));
		}
		Supplier<String> url = url(view);
		// The old url is read before the result is delivered, so the wait needs a new, non-empty
		// url and a repeated pick of the same view still waits for its own upload.
		String before = url.get();
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, data);
		waitFor(() -> !TextUtils.isEmpty(url.get()) && !url.get().equals(before));
	}

	private static void type(Activity a, int view, String text) {
		((EditText) a.findViewById(view).findViewById(R.id.edit_text)).setText(text);
	}

	private static void next(Activity a, String toast) {
		// Counting toasts before the click lets the wait notice a new toast even when its text
		// equals the previous one.
		int shown = ShadowToast.shownToastCount();
		a.findViewById(R.id.next).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static UserItem server(String mobile) throws Exception {
		// Fresh login with the MD5 of the fixed test password, used here only to read the state
		// the server now holds for that account.
		return WebGSLService.login(mobile, PubFunc.toMd5("123456"));
	}

	@Test
	public void ownerAppliesWithPhotosFromGalleryAndCamera() throws Exception {
		loginAs("13800000002");
		InfoChangeActivity a = choose(R.id.apply_owner);
		// Pressing next with no photo yet must report the first missing photo, the ID front.
		next(a, "请上传身份证正面照片");
		pick(a, R.id.card_cardID, false, jpeg(3000, 3000));
		// A 3000 by 3000 picture comes back from the server 1500 wide, so large photos are scaled
		// down before or during upload.
		assertEquals(1500, uploadedWidth(MyAppUser.my.getCardIDUrl()));
		for (int n = 0; n < PHOTOS.length; n++)
			pick(a, PHOTOS[n], n % 2 == 1);
		next(a, "请输入银行名称");
		// Spaces, ampersand and plus in the bank name check that form encoding keeps it intact,
		// which the server comparison below confirms.
		type(a, R.id.bank_bankName, "中国银行 深圳分行 A&B+C");
		type(a, R.id.bank_bankID, "6222000000000000002");
		next(a, "申请成功,");
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(MyActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(a.isFinishing());

		UserItem server = server("13800000002");
		// After an owner application the server reports apply 3 and state 1, and the local user is
		// also updated to apply 3.
		assertEquals(3, server.getApply());
		assertEquals(1, server.getState());
		assertEquals("中国银行 深圳分行 A&B+C", server.mBank.getBankName());
		assertEquals(MyAppUser.my.getCardIDUrl(), server.getCardIDUrl());
		assertEquals(MyAppUser.my.getCardBackUrl(), server.getCardBackUrl());
		assertEquals(MyAppUser.my.mCar.getTravelUrl(), server.mCar.getTravelUrl());
		assertEquals(MyAppUser.my.mCar.getCarUrl(), server.mCar.getCarUrl());
		assertEquals(3, MyAppUser.my.getApply());
	}

	@Test
	public void driverNeedsAnExistingCaptain() throws Exception {
		loginAs("13800000002");
		InfoChangeActivity a = choose(R.id.apply_driver);
		// A driver applies without bank details, so the bank fields are hidden.
		assertEquals(View.GONE, a.findViewById(R.id.bank_bankName).getVisibility());
		for (int view : PHOTOS)
			pick(a, view, false);
		type(a, R.id.card_captain, "1380000000");
		// Ten digits fail the local phone-number check before any request is sent.
		next(a, "请输入正确的手机号码");
		type(a, R.id.card_captain, "13800000007");
		next(a, "没有该车队长!");
		// An eleven-digit number that is not a captain is refused by the server and leaves apply
		// at 0, so a failed submission stores nothing.
		assertEquals(0, server("13800000002").getApply());
		type(a, R.id.card_captain, "13800000008");
		next(a, "申请成功,");
		UserItem server = server("13800000002");
		// A valid captain yields apply 5 and links the account to that captain's mobile and name.
		assertEquals(5, server.getApply());
		assertEquals("13800000008", server.getParentMobile());
		assertEquals("周队长", server.getCaptain());
	}

	@Test
	public void captainNeedsOnlyIdPhotosAndSelfDrivingCaptainAppliesWithCar() throws Exception {
		loginAs("13800000006");
		InfoChangeActivity a = choose(R.id.apply_captain);
		// A captain application hides the car photo and needs only the two ID photos.
		assertEquals(View.GONE, a.findViewById(R.id.card_car).getVisibility());
		pick(a, R.id.card_cardID, false);
		// With only the front uploaded, next asks for the back, showing that the photos are
		// checked in order.
		next(a, "请上传身份证背面照片");
		pick(a, R.id.card_cardBack, true);
		type(a, R.id.bank_bankName, "中国银行");
		type(a, R.id.bank_bankID, "6222000000000000006");
		next(a, "申请成功,");
		UserItem server = server("13800000006");
		assertEquals(4, server.getApply());
		assertEquals(0, server.getSelfdrive());

		// The local user is reset before the second login so the first account's fields cannot
		// carry over.
		MyAppUser.my = new UserItem();
		loginAs("13800000002");
		a = choose(R.id.apply_captain2);
		for (int view : PHOTOS)
			pick(a, view, false);
		type(a, R.id.bank_bankName, "交通银行");
		type(a, R.id.bank_bankID, "6222000000000000012");
		next(a, "申请成功,");
		server = server("13800000002");
		assertEquals(4, server.getApply());
		// The self-driving captain path needs all seven photos and is stored with selfdrive 1,
		// whereas the plain captain path gives 0.
		assertEquals(1, server.getSelfdrive());
		assertEquals(MyAppUser.my.mCar.getCarUrl(), server.mCar.getCarUrl());
	}
}
