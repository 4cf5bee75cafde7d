/*
 * Exercises OrderInfoActivity and the screens it starts (bidding, driver assignment, cabinet
 * entry, photo picking, work start and completion) and checks the results both on screen and on
 * the server. order looks up an order through the same WebGSLService calls the app's lists use.
 * Each test therefore opens the activity on the server's current record and can read it again
 * afterwards; a lookup in a given state also fails the test if the order has not reached that
 * state. pickPicture answers the chooser dialog and the pick activity it starts with a written
 * JPEG, by camera or by gallery. text, click and type are view shortcuts, and type writes into the
 * edit_text nested inside a compound field.
 */
package com.jallevel.tcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallevel.tcl.Adapter.AllotDriveListAdapter;
import com.jallevel.tcl.Adapter.CabinetListAdapter;
import com.jallevel.tcl.activity.AddAceptActivity;
import com.jallevel.tcl.activity.AllotDriveActivity;
import com.jallevel.tcl.activity.OrderInfoActivity;
import com.jallevel.tcl.service.UpAddService;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.CabinetItem;
import com.jallevel.tcl.util.ConfigUtil;
import com.jallevel.tcl.util.DriveItem;
import com.jallevel.tcl.util.OrderItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderInfoTest extends AppTestBase {

	@Test
	public void showsOrderAcceptsItAndStartsWork() throws Exception {
		loginAs("13800000007");
		// An unaccepted order, taken from the home list.
		OrderInfoActivity info = open(order("10", 0)).get();
		assertEquals("订单编号：TC100010", text(info, R.id.order_info_orderid));
		assertEquals("订单状态：未接", text(info, R.id.order_info_state));
		assertEquals("运费：980.0", text(info, R.id.order_info_price));
		assertEquals("打单地址：长安镇打单点", text(info, R.id.order_info_printAdd));
		assertEquals("提柜地址：深圳盐田港二号堆场", text(info, R.id.order_info_carray_address));
		// The customer's phone stays hidden until the order is accepted.
		assertEquals(View.GONE, info.findViewById(R.id.order_info_umobile).getVisibility());
		for (String id : new String[] { "6", "7" })
			assertEquals("装货地址：深圳盐田港二号堆场", text(open(order(id, 0)).get(), R.id.order_info_add_address));
		// Accepting finishes the screen and shows the toast that points to the accepted list.
		click(info, R.id.order_info_stateChange);
		waitFor(info::isFinishing);
		assertEquals("接单成功，请到“订单”中的“已接单”查找并操作", ShadowToast.getTextOfLatestToast());

		// The accepted order is now listed under state 1; its screen shows the customer's phone
		// and a start-work button.
		OrderInfoActivity work = open(order("10", 1)).get();
		assertEquals("联系电话：13900000001", text(work, R.id.order_info_umobile));
		assertEquals("开始作业", text(work, R.id.order_info_stateChange));
		click(work, R.id.order_info_stateChange);
		waitFor(() -> "开始作业成功".equals(ShadowToast.getTextOfLatestToast()));
		// Starting work launches UpAddService and stores upAdd = 1 in the "login" preferences.
		assertEquals(UpAddService.class.getName(),
				shadowOf(work).getNextStartedService().getComponent().getClassName());
		assertEquals(1, work.getSharedPreferences("login", Context.MODE_PRIVATE).getInt("upAdd", 0));
		assertEquals("完成作业", text(work, R.id.order_info_stateChange));
		// This lookup fails unless the start moved the order to state 2 on the server.
		order("10", 2);
		// Completing without a cabinet number is refused with a toast before any confirmation
		// dialog opens.
		click(work, R.id.order_info_stateChange);
		assertEquals("柜一的柜号不能为空!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void bidsOnAuctionOrderBelowPrice() throws Exception {
		loginAs("13800000009");
		OrderInfoActivity info = open(order("1", 0)).get();
		// An auction order hides the plain accept button; bidding goes through AddAceptActivity,
		// started for result with request code 1002.
		assertEquals(View.GONE, info.findViewById(R.id.order_info_stateChange).getVisibility());
		click(info, R.id.order_info_stateChangeAdd);
		ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(1002, started.requestCode);
		AddAceptActivity bid = Robolectric.buildActivity(AddAceptActivity.class, started.intent).setup().get();
		assertEquals("暂无出价", text(bid, R.id.addMaxMoney));
		// The countdown's minutes must be in the fifties, followed by seconds.
		waitFor(() -> text(bid, R.id.addMoneyEndTime).matches("5[0-9]分[0-9]+秒"));
		((EditText) bid.findViewById(R.id.addMoney)).setText("1150");
		click(bid, R.id.add_acept_submit);
		waitFor(bid::isFinishing);
		assertEquals("竞拍出价成功", ShadowToast.getTextOfLatestToast());
		// The bid screen's result is handed to the order screen by hand, because the two
		// activities were built separately.
		shadowOf(info).receiveResult(started.intent, shadowOf(bid).getResultCode(), shadowOf(bid).getResultIntent());
		assertEquals("竞拍价：1150", text(info, R.id.order_info_price));
		assertEquals("您的竞拍价为：1150元，等客户确认！", text(info, R.id.order_info_stateChangeAdd));
		// The server records the bid as a price step of -50 and the bidder as the accepting uid.
		OrderItem onServer = order("1", 0);
		assertEquals(-50, onServer.getPriceStep());
		assertEquals(8, onServer.getAcceptUid());
	}

	@Test
	public void bidChecks() throws Exception {
		loginAs("13800000009");
		// Another account bids first, so this user meets an existing bid of 850.
		assertEquals("0", WebGSLService.acceptOrderAddMoney("2", -50));
		loginAs("13800000007");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAceptActivity.class);
		AddAceptActivity bid = Robolectric.buildActivity(AddAceptActivity.class,
				intent.putExtra("order", order("2", 0))).setup().get();
		assertEquals("850", text(bid, R.id.addMaxMoney));
		// Rejected inputs: empty, not a multiple of 10, and not below the current bid.
		String[][] cases = { { "", "您还没输入竞拍金额，请输入竞拍金额" }, { "845", "竞拍价必须是10的整数倍" },
				{ "850", "竞拍价最大不能超过当前竞拍金额" } };
		for (String[] c : cases) {
			((EditText) bid.findViewById(R.id.addMoney)).setText(c[0]);
			click(bid, R.id.add_acept_submit);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// None of the rejected inputs reached the server: the step is still -50.
		assertEquals(-50, order("2", 0).getPriceStep());
		((EditText) bid.findViewById(R.id.addMoney)).setText("840");
		click(bid, R.id.add_acept_submit);
		waitFor(bid::isFinishing);
		assertEquals(-60, shadowOf(bid).getResultIntent().getIntExtra("addMoney", 0));

		// The auction on order 3 is over: the bid button is hidden, and a click anyway only shows
		// a toast and starts nothing.
		OrderInfoActivity ended = open(order("3", 0)).get();
		assertEquals(View.GONE, ended.findViewById(R.id.order_info_stateChangeAdd).getVisibility());
		click(ended, R.id.order_info_stateChangeAdd);
		assertEquals("竞拍已经结束", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(ended).getNextStartedActivity());
	}

	@Test
	public void savesCabinetUploadsPhotosSendsInfoAndCompletes() throws Exception {
		loginAs("13800000007");
		OrderInfoActivity info = open(order("32", 2)).get();
		// A cabinet number typed in lowercase is saved and shown upper-cased.
		type(info, R.id.order_info_cabinetID, "abcu1234567");
		click(info, R.id.order_info_cabinetIDSave);
		waitFor(() -> text(info, R.id.order_info_cabinetID_text).equals("柜号：ABCU1234567"));
		type(info, R.id.order_info_seal, "sl77");
		click(info, R.id.order_info_sealSave);
		waitFor(() -> text(info, R.id.order_info_seal_text).equals("封条号：SL77"));
		type(info, R.id.order_info_emptyWeight, "3900");
		click(info, R.id.order_info_emptyWeightSave);
		waitFor(() -> text(info, R.id.order_info_emptyWeight_text).equals("空柜重量：3900KG"));
		// The send-info button stays hidden until the photos below are uploaded.
		assertEquals(View.GONE, info.findViewById(R.id.order_info_sendInfo1).getVisibility());

		// The activity's live cabinet object, whose URLs the uploads fill in.
		CabinetItem one = info.mOrder.getCabinetOne();
		// A 2400x2400 gallery picture arrives at width 1200, so the app scales it to half before
		// uploading.
		pickPicture(info, R.id.order_info_img_li, false, jpeg(2400, 2400));
		waitFor(() -> !one.getCabinetIDUrl().isEmpty());
		assertEquals(1200, uploadedWidth(one.getCabinetIDUrl()));
		// The camera path must produce its own upload, with a URL different from the first.
		pickPicture(info, R.id.order_info_sealImg_li, true);
		waitFor(() -> !one.getSealUrl().isEmpty());
		assertNotEquals(one.getCabinetIDUrl(), one.getSealUrl());
		// The server's copy of cabinet one holds the same two URLs.
		CabinetItem stored = order("32", 2).getCabinetOne();
		assertEquals(one.getCabinetIDUrl(), stored.getCabinetIDUrl());
		assertEquals(one.getSealUrl(), stored.getSealUrl());

		assertEquals(View.VISIBLE, info.findViewById(R.id.order_info_sendInfo1).getVisibility());
		click(info, R.id.order_info_sendInfo1);
		waitFor(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Sending marks cabinet one as sent on the server.
		assertEquals(1, order("32", 2).getCabinetOne().getSendMark());
		assertEquals("车牌粤S66666", lastMessage("SMS 13900000001 info 订单TC100032 柜号ABCU1234567 铅封号SL77 空重3900KG"));

		// Completion asks for confirmation in a dialog titled with the completion prompt.
		click(info, R.id.order_info_stateChange);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("完成提示", shadowOf(ask).getTitle());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "完成作业成功".equals(ShadowToast.getTextOfLatestToast()));
		// Completing stops UpAddService, resets upAdd to 0 and hides the state button.
		assertEquals(UpAddService.class.getName(),
				shadowOf(info).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, info.getSharedPreferences("login", Context.MODE_PRIVATE).getInt("upAdd", 1));
		assertEquals(View.GONE, info.findViewById(R.id.order_info_stateChange).getVisibility());
		// This lookup fails unless the order is now in state 3 on the server.
		order("32", 3);
	}

	@Test
	public void cabinetWeightAndCompletionChecks() throws Exception {
		loginAs("13800000010");
		OrderInfoActivity info = open(order("22", 2)).get();
		// With cabinet two still empty, completion stops at its number.
		click(info, R.id.order_info_stateChange);
		assertEquals("柜二的柜号不能为空!", ShadowToast.getTextOfLatestToast());
		// Rejected: empty, four letters and six digits, a digit among the letters, and eight
		// digits; the accepted form is four letters then seven digits, as in abcu7654321.
		String[][] cabinets = { { "", "柜号不能为空!" }, { "ABCU123456", "柜号格式不对!" }, { "AB1U1234567", "柜号格式不对!" },
				{ "ABCU12345678", "柜号格式不对!" } };
		for (String[] c : cabinets) {
			type(info, R.id.order_info_cabinetID2, c[0]);
			click(info, R.id.order_info_cabinetIDSave2);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		type(info, R.id.order_info_cabinetID2, "abcu7654321");
		click(info, R.id.order_info_cabinetIDSave2);
		waitFor(() -> text(info, R.id.order_info_cabinetID_text2).equals("柜号：ABCU7654321"));
		// Zero and non-numeric text both give the under-1KG toast, so 1 is the smallest weight
		// accepted.
		for (String w : new String[] { "0", "x" }) {
			type(info, R.id.order_info_emptyWeight2, w);
			click(info, R.id.order_info_emptyWeightSave2);
			assertEquals("空箱重不能小于1KG !", ShadowToast.getTextOfLatestToast());
		}
		type(info, R.id.order_info_emptyWeight2, "1");
		click(info, R.id.order_info_emptyWeightSave2);
		waitFor(() -> text(info, R.id.order_info_emptyWeight2_text).equals("空柜重量：1KG"));
		// Completion then checks the seal and then the photo, in that order, and still opens no
		// dialog.
		click(info, R.id.order_info_stateChange);
		assertEquals("柜二的封条号不能为空!", ShadowToast.getTextOfLatestToast());
		type(info, R.id.order_info_seal2, "s2");
		click(info, R.id.order_info_sealSave2);
		waitFor(() -> text(info, R.id.order_info_seal_text2).equals("封条号：S2"));
		click(info, R.id.order_info_stateChange);
		assertEquals("请先上传柜二的柜号空箱重照片!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void captainAssignsOrderToDriverAndRecallsIt() throws Exception {
		loginAs("13800000008");
		ActivityController<OrderInfoActivity> c = open(order("41", 1));
		OrderInfoActivity info = c.get();
		// On an accepted order, the captain sees the assign button.
		assertEquals("指派车辆", text(info, R.id.order_info_chdd));
		click(info, R.id.order_info_chdd);
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals("41", next.getStringExtra("oid"));
		AllotDriveActivity allot = Robolectric.buildActivity(AllotDriveActivity.class, next).setup().get();
		PullToRefreshListView drivers = allot.findViewById(R.id.allot_drive_list);
		// Three entries: two drivers plus the entry at position 0.
		waitFor(() -> listOf(drivers).getCount() == 3);
		pullOffline(drivers, false);
		pullOffline(drivers, true);
		// A separate adapter gets a real driver and a blank DriveItem: recycling the first row's
		// view for the driver without a car must clear the plate.
		DriveItem noCar = new DriveItem();
		AllotDriveListAdapter rows = new AllotDriveListAdapter(allot);
		rows.setList(new DriveItem[] { (DriveItem) listOf(drivers).getAdapter().getItem(1), noCar });
		View row = rows.getView(0, null, null);
		assertEquals("粤S99999", text(row, R.id.allot_drive_carID));
		assertEquals("", text(rows.getView(1, row, null), R.id.allot_drive_carID));
		// Tapping the first driver assigns the order and closes the screen.
		tapItem(drivers, 0);
		waitFor(allot::isFinishing);
		assertEquals("派单成功", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming refreshes the order screen, which then offers recall and shows the
		// driver's plate.
		c.pause().resume();
		assertEquals("撤回订单", text(info, R.id.order_info_chdd));
		assertEquals(info.getString(R.string.carID) + "粤S99999", text(info, R.id.order_info_carID));
		// The server now records uid 9 as accepting; the recall below puts back uid 7.
		assertEquals(9, order("41", 1).getAcceptUid());

		click(info, R.id.order_info_chdd);
		waitFor(() -> "撤回成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("指派车辆", text(info, R.id.order_info_chdd));
		assertEquals(7, order("41", 1).getAcceptUid());
	}

	@Test
	public void cabinetListRowSavesItsOwnCabinet() throws Exception {
		loginAs("13800000010");
		OrderInfoActivity info = open(order("22", 2)).get();
		// Rows for both of the order's cabinets; only the second row is edited.
		CabinetListAdapter rows = new CabinetListAdapter(info);
		rows.setList(new CabinetItem[] { info.mOrder.getCabinetOne(), info.mOrder.getCabinetTwo() });
		View second = rows.getView(1, null, null);
		((EditText) second.findViewById(R.id.list_cabinet_cabinetID).findViewById(R.id.edit_text)).setText("abcu7654321");
		second.findViewById(R.id.list_cabinet_cabinetIDSave).performClick();
		waitFor(() -> "保存柜号成功".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) second.findViewById(R.id.list_cabinet_seal).findViewById(R.id.edit_text)).setText("s 2");
		second.findViewById(R.id.list_cabinet_sealSave).performClick();
		waitFor(() -> "保存封条号成功".equals(ShadowToast.getTextOfLatestToast()));
		OrderItem stored = order("22", 2);
		// Cabinet one keeps its earlier values, so each row saves only its own cabinet.
		assertEquals("ABCU1234567", stored.getCabinetOne().getCabinetID());
		assertEquals("SL001", stored.getCabinetOne().getSeal());
		assertEquals("ABCU7654321", stored.getCabinetTwo().getCabinetID());
		assertEquals("S2", stored.getCabinetTwo().getSeal());
	}

	/** The order as the app's lists load it: state 0 from the home list (getOrder), the user's own by state. */
	static OrderItem order(String id, int state) throws Exception {
		// Searches only the first three pages: state 0 reads the home list, any other state the
		// user's own orders for that state with an empty filter.
		for (int p = 1; p <= 3; p++) {
			ArrayList<OrderItem> l = state == 0 ? WebGSLService.getOrderData(p, 1) : WebGSLService.getMyOrderData(p, state, "");
			for (OrderItem o : l)
				if (o.getId().equals(id))
					return o;
		}
		// Fails with the id and state when the order is not on any of those pages.
		throw new AssertionError("no order " + id + " in state " + state);
	}

	static ActivityController<OrderInfoActivity> open(OrderItem order) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class);
		// setup runs the activity through create, start and resume, so its views are bound to the
		// order.
		return Robolectric.buildActivity(OrderInfoActivity.class, intent.putExtra("order", order)).setup();
	}

	static void pickPicture(Activity activity, int id, boolean camera) throws Exception {
		// Uses a small 64x48 JPEG when the picture's size does not matter.
		pickPicture(activity, id, camera, jpeg(64, 48));
	}

	/** Picks a file with these bytes from the gallery, or shoots it with the camera, for the image view the user tapped. */
	static void pickPicture(Activity activity, int id, boolean camera, byte[] picture) throws Exception {
		click(activity, id);
		// In the chooser dialog, item 1 is the camera and item 0 the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 1 : 0);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		// The camera writes where EXTRA_OUTPUT points: the app's tempDate.jpg.
		File file = camera ? new File(ConfigUtil.PIC_DATA_PATH, ((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment())
				: File.createTempFile("pic", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(picture);
		}
		// A camera result carries no data intent, since the picture is already at EXTRA_OUTPUT; a
		// gallery result carries the file's URI.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, camera ? null : new Intent().setData(galleryUri(file)));
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id).findViewById(R.id.edit_text)).setText(text);
	}
}
