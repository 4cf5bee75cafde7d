/*
 * Tests the fee list that opens from an order: the first test follows the order screen's fees
 * button into FeesInfoActivity, deletes a fee, adds two through AddFeesActivity and hands the
 * result back so the order screen updates its totals. The second test starts FeesInfoActivity
 * directly with extras for orders in other states and checks the hidden controls and the returned
 * total. rows unwraps the list's header adapter, and assertTotal reads the summary row that the
 * list keeps last. receiptOf reads the server's fee list over HTTP to check the stored receipt
 * url.
 */
package com.jallevel.tcl;

import static com.jallevel.tcl.OrderInfoTest.click;
import static com.jallevel.tcl.OrderInfoTest.order;
import static com.jallevel.tcl.OrderInfoTest.text;
import static com.jallevel.tcl.OrderInfoTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallevel.tcl.activity.AddFeesActivity;
import com.jallevel.tcl.activity.FeesInfoActivity;
import com.jallevel.tcl.activity.OrderInfoActivity;
import com.jallevel.tcl.util.FeesItem;
import com.jallevel.tcl.util.MyAppUser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class FeesTest extends AppTestBase {

	@Test
	public void listsDeletesAndAddsFeesAndReturnsTotal() throws Exception {
		loginAs("13800000010");
		OrderInfoActivity info = OrderInfoTest.open(order("22", 2)).get();
		// The order starts with 150 in fees.
		assertEquals("杂费合计：150.0", text(info, R.id.order_info_FeesAllMoney));
		click(info, R.id.order_info_feesInfo);
		ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
		// The fee screen is started for a result with request code 1001, and that same request is
		// replayed at the end so the order screen receives the new totals.
		assertEquals(1001, started.requestCode);
		ActivityController<FeesInfoActivity> c = Robolectric.buildActivity(FeesInfoActivity.class, started.intent).setup();
		FeesInfoActivity fees = c.get();
		PullToRefreshListView list = fees.findViewById(R.id.order_info_feeslist);
		// Three rows means two fees plus the summary row.
		waitFor(() -> rows(list).getCount() == 3);
		assertTotal(list, 150, 150);
		pullOffline(list, false);
		View parking = rows(list).getView(1, null, listOf(list));
		assertEquals("停车费", ((FeesItem) rows(list).getItem(1)).getName());
		// Deleting the parking fee drops the total from 150 to 120, so that fee was 30.
		parking.findViewById(R.id.gsl_fees_del).performClick();
		waitFor(() -> rows(list).getCount() == 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTotal(list, 120, 120);

		click(fees, R.id.order_info_addFees);
		AddFeesActivity add = Robolectric.buildActivity(AddFeesActivity.class, shadowOf(fees).getNextStartedActivity()).setup().get();
		click(add, R.id.addfees_add);
		// Submitting with no amount is refused with a toast before anything is sent.
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		OrderInfoTest.pickPicture(add, R.id.addfees_img, false, jpeg(2400, 2400));
		waitFor(() -> MyAppUser.mPassPath.contains("/uploads/"));
		// A 2400 by 2400 receipt comes back 1200 wide.
		assertEquals(1200, uploadedWidth(MyAppUser.mPassPath));
		OrderInfoTest.pickPicture(add, R.id.addfees_img, true);
		waitFor(() -> MyAppUser.mPassPath.contains("/uploads/"));
		// The second pick, from the camera, replaces the first, so its url is the one expected on
		// the saved fee.
		String receipt = MyAppUser.mPassPath;
		((Spinner) add.findViewById(R.id.addfees_name_sp)).setSelection(4);
		type(add, R.id.addfees_money, "80");
		click(add, R.id.addfees_add);
		waitFor(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming the fee screen makes it fetch the list again, which the wait for
		// three rows relies on.
		c.pause().resume();
		waitFor(() -> rows(list).getCount() == 3);
		assertEquals("熏蒸费", ((FeesItem) rows(list).getItem(1)).getName());
		// 120 plus the new 80 gives 200 for both the total and the checked total.
		assertTotal(list, 200, 200);
		assertEquals(receipt, receiptOf("熏蒸费"));

		click(fees, R.id.order_info_addFees);
		AddFeesActivity noPhoto = Robolectric.buildActivity(AddFeesActivity.class, shadowOf(fees).getNextStartedActivity()).setup().get();
		((Spinner) noPhoto.findViewById(R.id.addfees_name_sp)).setSelection(1);
		type(noPhoto, R.id.addfees_money, "30");
		click(noPhoto, R.id.addfees_add);
		waitFor(noPhoto::isFinishing);
		// A fee added without a photo is stored with an empty receipt url.
		assertEquals("", receiptOf("停车费"));
		c.pause().resume();
		waitFor(() -> rows(list).getCount() == 4);

		click(fees, R.id.back);
		// Delivers the fee screen's own result code and intent to the order screen as if the
		// system had returned them.
		shadowOf(info).receiveResult(started.intent, shadowOf(fees).getResultCode(), shadowOf(fees).getResultIntent());
		// 200 plus the 30 parking fee gives the 230 shown on the order.
		assertEquals("杂费合计：230.0", text(info, R.id.order_info_FeesAllMoney));
		assertEquals("订单总额：1030.0", text(info, R.id.order_info_allMoney));
	}

	/** The receipt url the server holds for the fee of that name on order 22. */
	static String receiptOf(String name) throws Exception {
		// try-with-resources closes the stream. Only the first fee with the given name is
		// returned, and the loop falls through to the error if none matches.
		try (InputStream in = new URL("http://www.towapp.example/index.php/Mobile/getOrderFees?oid=22").openStream()) {
			JSONArray list = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("feesList");
			for (int i = 0; i < list.length(); i++)
				if (name.equals(list.getJSONObject(i).getString("name")))
					return list.getJSONObject(i).getString("url");
		}
		throw new AssertionError("no fee " + name);
	}

	@Test
	public void totalRowSumsFeesAndCheckedFees() throws Exception {
		loginAs("13800000010");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeesInfoActivity.class);
		// Order 26 in state 5, with its fees already present on the server.
		intent.putExtra("state", 5).putExtra("otype", 0).putExtra("oid", "26").putExtra("acceptuid", 9);
		FeesInfoActivity fees = Robolectric.buildActivity(FeesInfoActivity.class, intent).setup().get();
		PullToRefreshListView list = fees.findViewById(R.id.order_info_feeslist);
		waitFor(() -> rows(list).getCount() == 2);
		// Fees total 100, but only 80 is checked, and the checked figure is what the screen
		// returns.
		assertTotal(list, 100, 80);
		assertEquals(View.GONE, fees.findViewById(R.id.order_info_addFees).getVisibility());
		assertEquals(View.GONE, rows(list).getView(0, null, listOf(list)).findViewById(R.id.gsl_fees_del).getVisibility());
		// The hardware back key and the on-screen back arrow both return allFeesMoney equal to the
		// checked total of 80, not 100.
		fees.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(80.0, shadowOf(fees).getResultIntent().getDoubleExtra("allFeesMoney", -1), 0);
		FeesInfoActivity arrow = Robolectric.buildActivity(FeesInfoActivity.class, intent).setup().get();
		waitFor(() -> rows(arrow.findViewById(R.id.order_info_feeslist)).getCount() == 2);
		click(arrow, R.id.back);
		assertEquals(80.0, shadowOf(arrow).getResultIntent().getDoubleExtra("allFeesMoney", -1), 0);

		// The same intent is reused, so otype stays 0 while state, oid and acceptuid are
		// overwritten.
		intent.putExtra("state", 2).putExtra("oid", "32").putExtra("acceptuid", 6);
		FeesInfoActivity none = Robolectric.buildActivity(FeesInfoActivity.class, intent).setup().get();
		PullToRefreshListView empty = none.findViewById(R.id.order_info_feeslist);
		// An order with no fees still shows the summary row, with 0 for both totals.
		waitFor(() -> rows(empty).getCount() == 1);
		assertTotal(empty, 0, 0);
		assertEquals(View.GONE, none.findViewById(R.id.order_info_addFees).getVisibility());
	}

	static ListAdapter rows(PullToRefreshListView list) {
		// The pull-to-refresh ListView wraps its adapter in a HeaderViewListAdapter. Unwrapping it
		// makes indices count from the first fee rather than the header.
		return ((HeaderViewListAdapter) listOf(list).getAdapter()).getWrappedAdapter();
	}

	static void assertTotal(PullToRefreshListView list, double money, double checked) {
		// The last row must be the summary row named as the total. Money and checked money are
		// compared with a 0.001 tolerance.
		FeesItem total = (FeesItem) rows(list).getItem(rows(list).getCount() - 1);
		assertEquals("总额", total.getName());
		assertEquals(money, total.getMoney(), 0.001);
		assertEquals(checked, total.getChackMoney(), 0.001);
	}
}
