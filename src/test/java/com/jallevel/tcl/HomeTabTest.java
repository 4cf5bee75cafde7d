/*
 * Tests the orders list on the home tab of MyActivity. open builds the activity and waits for the
 * first page of ten orders. pull scrolls the inner ListView to its end and then fires the pull
 * gesture, while rows and row hide the header entry that the adapter counts at position 0. The
 * tests cover paging, taps that depend on login and order status, stopping at an empty page, row
 * recycling and price visibility for different accounts.
 */
package com.jallevel.tcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallevel.tcl.activity.LoginActivity;
import com.jallevel.tcl.activity.MyActivity;
import com.jallevel.tcl.activity.NewsActivity;
import com.jallevel.tcl.activity.OrderInfoActivity;
import com.jallevel.tcl.fragment.FragmentFirst;
import com.jallevel.tcl.util.OrderItem;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeTabTest extends AppTestBase {

	MyActivity home;
	PullToRefreshListView orders;

	void open() {
		home = Robolectric.buildActivity(MyActivity.class).setup().get();
		orders = home.findViewById(R.id.gsl_order_list);
		waitFor(() -> rows() == 10);
	}

	int rows() {
		// The adapter count includes one leading header entry, so it is subtracted here, and row
		// adds one so that index 0 is the first order.
		return listOf(orders).getAdapter().getCount() - 1;
	}

	void pull(boolean up) {
		ListView list = listOf(orders);
		// Scrolls in 300-pixel steps, capped at 100, until the list can move no further, so the
		// pull gesture starts at the true top or bottom.
		for (int i = 0; i < 100 && list.canScrollList(up ? 1 : -1); i++)
			list.scrollListBy(up ? 300 : -300);
		// Lets the main looper settle the scroll before the gesture.
		shadowOf(Looper.getMainLooper()).idle();
		if (up)
			pullUp(orders);
		else
			pullDown(orders);
	}

	View row(int index) {
		ListView list = listOf(orders);
		return list.getAdapter().getView(index + 1, null, list);
	}

	String next() {
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void ordersPageAndOnlyOpenOnesOpenWhenLoggedIn() throws Exception {
		open();
		// Pulling up loads a second page of 10, and pulling down reloads from the first page.
		pull(true);
		waitFor(() -> rows() == 20);
		pull(false);
		waitFor(() -> rows() == 10);
		pullOffline(orders, false);
		pullOffline(orders, true);

		// While logged out, tapping an order only shows the log-in toast.
		tapItem(orders, 0);
		assertEquals("您还未登录，请先登录!", ShadowToast.getTextOfLatestToast());
		loginAs("13800000007");
		tapItem(orders, 0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(OrderInfoActivity.class.getName(), detail.getComponent().getClassName());
		// After login, row 0 opens OrderInfoActivity with that order passed as a serializable
		// extra.
		assertEquals("1", ((OrderItem) detail.getSerializableExtra("order")).getId());
		assertEquals(View.GONE, row(0).findViewById(R.id.gsl_apply_img).getVisibility());
		// Row 2 is an order already taken, so it shows the taken image and a tap only toasts and
		// starts nothing.
		assertEquals(View.VISIBLE, row(2).findViewById(R.id.gsl_apply_img).getVisibility());
		tapItem(orders, 2);
		assertEquals("订单已被接，如果是您接的，请到“订单”中的“已接单”查找并操作", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		home.findViewById(R.id.noLogin).performClick();
		assertEquals(LoginActivity.class.getName(), next());
		home.findViewById(R.id.info).performClick();
		assertEquals(NewsActivity.class.getName(), next());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only warns, and a second press finishes the activity.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
	}

	@Test
	public void emptyPageStopsPullUpUntilRefresh() throws Exception {
		open();
		int[] replies = { 0 };
		// Counts adapter change notifications, so each pull can wait for its own reply even when
		// that page adds no rows.
		listOf(orders).getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				replies[0]++;
			}
		});
		for (int n = 1; n <= 4; n++) {
			int reply = n;
			pull(true);
			waitFor(() -> replies[0] == reply);
		}
		// After four replies there are 35 rows, so the last page added nothing, and the fragment's
		// page counter stands at 4.
		assertEquals(35, rows());
		Field page = FragmentFirst.class.getDeclaredField("mOrderPage");
		page.setAccessible(true);
		assertEquals(4, page.getInt(home.getSupportFragmentManager().getFragments().get(0)));
		// Once an empty page has come back, pulling up changes nothing, so the next reply, number
		// 5, comes from the pull-down refresh, which resets to 10 rows.
		pull(true);
		pull(false);
		waitFor(() -> replies[0] == 5);
		assertEquals(10, rows());
		pull(true);
		waitFor(() -> replies[0] == 6);
		// After the refresh, pulling up pages again, giving 20 rows.
		assertEquals(20, rows());
	}

	@Test
	public void customsLabelInFreshAndReusedRows() throws Exception {
		open();
		View reused = row(0);
		assertEquals("转关", label(reused));
		assertEquals("清关", label(row(2)));
		// Passing row 0's view as the recycled view for adapter position 3 must still give that
		// row's label, so the label is reset on each bind and not left from the earlier order.
		assertEquals("清关", label(listOf(orders).getAdapter().getView(3, reused, listOf(orders))));
	}

	static String label(View row) {
		return ((TextView) row.findViewById(R.id.gsl_order_cusAdd)).getText().toString();
	}

	@Test
	public void driversSeeNoPrices() throws Exception {
		open();
		// Logged out, the price on row 3 is shown.
		assertEquals(View.VISIBLE, row(3).findViewById(R.id.gsl_order_price).getVisibility());
		loginAs("13800000010");
		// For this account the price is hidden, while the next account sees it again, made from
		// the price prefix string and the amount 850.0.
		assertEquals(View.GONE, row(3).findViewById(R.id.gsl_order_price).getVisibility());
		loginAs("13800000008");
		TextView price = row(3).findViewById(R.id.gsl_order_price);
		assertEquals(View.VISIBLE, price.getVisibility());
		assertEquals(home.getString(R.string.price) + "850.0", price.getText().toString());
	}
}
