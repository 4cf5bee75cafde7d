/*
 * Checks the order lists reached from MyActivity, OrderActivity and the month-history screens
 * under Robolectric: what their rows show and which activity and extras a tap starts. Tests find
 * fragments by type with fragment and take the next started intent with opened. count, row and
 * orderAt address rows by data index and add one, because adapter position 0 is not a data row.
 * historyRow builds OldOrderActivity from an intent and returns its only row, so the same month
 * can be compared for two logged-in accounts.
 */
package com.jallevel.tcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallevel.tcl.activity.LoginActivity;
import com.jallevel.tcl.activity.MyActivity;
import com.jallevel.tcl.activity.OldOrderActivity;
import com.jallevel.tcl.activity.OldOrderMonthActivity;
import com.jallevel.tcl.activity.OrderActivity;
import com.jallevel.tcl.activity.OrderInfoActivity;
import com.jallevel.tcl.fragment.FragmentMy;
import com.jallevel.tcl.fragment.FragmentOrder;
import com.jallevel.tcl.fragment.OrderOldFragment;
import com.jallevel.tcl.fragment.OrderWorkFragment;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.MonthItem;
import com.jallevel.tcl.util.OrderItem;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MyOrdersTest extends AppTestBase {

	@Test
	public void orderTabListsOpenOrderOrMonth() throws Exception {
		ActivityController<MyActivity> c = Robolectric.buildActivity(MyActivity.class).setup();
		MyActivity a = c.get();
		// The order tab is looked up by fragment type, so the test does not depend on which pager
		// page is current.
		View root = fragment(a, FragmentOrder.class).getView();
		View bar = root.findViewById(R.id.noLogin);
		// With nobody logged in, the tab shows its login bar.
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.performClick();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The activity is stopped before the login and the result is delivered before restart,
		// matching a return from LoginActivity; the bar must then be hidden.
		c.pause().stop();
		loginAs("13800000008");
		shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
		c.restart().resume();
		assertEquals(View.GONE, bar.getVisibility());

		PullToRefreshListView list = (PullToRefreshListView) root.findViewById(R.id.gsl_my_order_list);
		// A count of 2 means two orders, not counting the position-0 entry.
		waitFor(() -> count(list) == 2);
		pullOffline(list, false);
		pullOffline(list, true);
		View row = row(list, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.gsl_order_price).getVisibility());
		assertEquals("粤S99999", text(row, R.id.gsl_order_carID));
		assertEquals("转关", text(row, R.id.gsl_order_cusAdd));
		// Rebinding data index 0 into the view drawn for data index 1 must replace its text, so a
		// recycled row keeps nothing from its previous order.
		assertEquals("清关", text(listOf(list).getAdapter().getView(1, row, listOf(list)), R.id.gsl_order_cusAdd));
		tapItem(list, 1);
		// Tapping data index 1 starts OrderInfoActivity with that order serialized under "order".
		assertEquals("21", orderOf(opened(a, OrderInfoActivity.class)));

		// Each state button reloads the same list; waiting on the first order's id shows that the
		// new state's data has replaced the old.
		root.findViewById(R.id.my_order_work).performClick();
		waitFor(() -> "42".equals(orderAt(list, 0)));
		root.findViewById(R.id.my_order_com).performClick();
		waitFor(() -> "43".equals(orderAt(list, 0)));
		root.findViewById(R.id.my_order_old).performClick();
		// The history button fills the list with MonthItem entries instead of orders; checking the
		// item type keeps the wait from passing on the order rows still shown.
		waitFor(() -> count(list) > 0 && listOf(list).getAdapter().getItem(1) instanceof MonthItem);
		assertEquals(2, count(list));
		pullOffline(list, false);
		pullOffline(list, true);
		tapItem(list, 0);
		Intent month = opened(a, OldOrderActivity.class);
		assertEquals("2025-06", month.getStringExtra("month"));
		// Opening a month from this tab passes orderState 4, while the month-history screen below
		// passes 5.
		assertEquals(4, month.getIntExtra("orderState", 0));
	}

	@Test
	public void orderHistoryByMonthThenOrders() throws Exception {
		MyActivity a = Robolectric.buildActivity(MyActivity.class).setup().get();
		// Page 2 of the pager holds FragmentMy, whose order entry requires a login.
		a.mViewPager.setCurrentItem(2);
		View entry = fragment(a, FragmentMy.class).getView().findViewById(R.id.gsl_my_order);
		entry.performClick();
		assertEquals("请您先登录！", ShadowToast.getTextOfLatestToast());
		// The refused click starts no activity, so the next started intent is still empty.
		assertNull(shadowOf(a).getNextStartedActivity());
		loginAs("13800000008");
		entry.performClick();
		// The intent captured from the click builds the month screen, so the test follows the
		// app's real navigation.
		Activity months = Robolectric.buildActivity(OldOrderMonthActivity.class, opened(a, OldOrderMonthActivity.class)).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) months.findViewById(R.id.gsl_my_order_list);
		waitFor(() -> count(list) == 2);
		pullOffline(list, false);
		pullOffline(list, true);
		View row = row(list, 0);
		assertEquals("2025-06", text(row, R.id.gsl_order_month));
		assertEquals("￥780", text(row, R.id.gsl_order_month_price));
		assertEquals("￥880", text(row, R.id.gsl_order_month_allmoney));
		tapItem(list, 1);
		Intent intent = opened(months, OldOrderActivity.class);
		// From the month-history screen the state passed is 5, unlike the 4 passed from the order
		// tab.
		assertEquals(5, intent.getIntExtra("orderState", 0));

		Activity old = Robolectric.buildActivity(OldOrderActivity.class, intent).setup().get();
		assertEquals("历史订单", ((TextView) old.findViewById(R.id.my_title)).getText().toString());
		PullToRefreshListView orders = (PullToRefreshListView) old.findViewById(R.id.gsl_my_order_list);
		// This month holds three orders for the account.
		waitFor(() -> count(orders) == 3);
		pullOffline(orders, false);
		pullOffline(orders, true);
		tapItem(orders, 0);
		assertEquals("45", orderOf(opened(old, OrderInfoActivity.class)));
	}

	@Test
	public void orderTabsScreenLoadsEachTab() throws Exception {
		loginAs("13800000008");
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class, new Intent()).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// OrderActivity opens on page 1 and holds all four tab fragments at once, so every tab's
		// list loads without being shown.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(4, a.getSupportFragmentManager().getFragments().size());
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			PullToRefreshListView tab = (PullToRefreshListView) f.getView().findViewById(R.id.list);
			// Each tab must show two entries before its offline pulls are checked.
			waitFor(() -> count(tab) == 2);
			pullOffline(tab, false);
			pullOffline(tab, true);
		}
		PullToRefreshListView work = (PullToRefreshListView) fragment(a, OrderWorkFragment.class).getView().findViewById(R.id.list);
		tapItem(work, 0);
		assertEquals("42", orderOf(opened(a, OrderInfoActivity.class)));
		((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(3).performClick();
		assertEquals(3, pager.getCurrentItem());
		PullToRefreshListView old = (PullToRefreshListView) fragment(a, OrderOldFragment.class).getView().findViewById(R.id.list);
		tapItem(old, 1);
		Intent month = opened(a, OldOrderActivity.class);
		assertEquals("2025-05", month.getStringExtra("month"));
		assertEquals(4, month.getIntExtra("orderState", 0));
	}

	@Test
	public void emptyPageStopsPullUpUntilRefresh() throws Exception {
		loginAs("13800000010");
		MyActivity a = Robolectric.buildActivity(MyActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) fragment(a, FragmentOrder.class).getView().findViewById(R.id.gsl_my_order_list);
		// This account starts with a single order.
		waitFor(() -> count(list) == 1);
		AtomicInteger changes = new AtomicInteger();
		listOf(list).getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes.incrementAndGet();
			}
		});
		// The pull-up fetches an empty second page: the adapter notifies once, but the count stays
		// at 1.
		pullUp(list);
		waitFor(() -> changes.get() == 1);
		assertEquals(1, count(list));
		// Accepts twelve more orders, ids 2 to 13, on the server; the pull-up right after must ask
		// nothing, because the empty page stopped paging.
		for (int id = 2; id <= 13; id++)
			WebGSLService.acceptOrder("" + id);
		pullUp(list);
		pullDown(list);
		// Only one more change arrives, from the pull-down, which reloads the first page of 10.
		waitFor(() -> changes.get() == 2);
		assertEquals(10, count(list));
		// Selecting the last row puts the list at its end, so this pull-up pages in the remaining
		// three orders, 10 + 3 = 13.
		listOf(list).setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		pullUp(list);
		waitFor(() -> count(list) == 13);
	}

	@Test
	public void pricesMaskedByLevel() throws Exception {
		loginAs("13800000010");
		MyActivity a = Robolectric.buildActivity(MyActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) fragment(a, FragmentOrder.class).getView().findViewById(R.id.gsl_my_order_list);
		waitFor(() -> count(list) == 1);
		// For this account the order list hides both price and plate.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.gsl_order_price).getVisibility());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.gsl_order_carID).getVisibility());
		// The history intent is built by hand with the same extras the month screen would pass.
		Intent june = new Intent().putExtra("month", "2025-06").putExtra("orderState", 5);
		View row = historyRow(june);
		// The history row masks price and total with asterisks but still shows the fees.
		assertEquals("￥******", text(row, R.id.gsl_order_price));
		assertEquals("￥100.0", text(row, R.id.gsl_order_allfees));
		assertEquals("￥******", text(row, R.id.gsl_order_allmoney));

		// Logged in as another account, the same month shows the real amounts.
		loginAs("13800000007");
		row = historyRow(june);
		assertEquals("￥650.0", text(row, R.id.gsl_order_price));
		assertEquals("￥650.0", text(row, R.id.gsl_order_allmoney));
	}

	private static View historyRow(Intent intent) {
		Activity old = Robolectric.buildActivity(OldOrderActivity.class, intent).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) old.findViewById(R.id.gsl_my_order_list);
		waitFor(() -> count(list) == 1);
		return row(list, 0);
	}

	/**
	 * Returns the first fragment of the requested type in the support fragment manager; fails with
	 * the type's name when there is none.
	 */
	private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return type.cast(f);
		throw new AssertionError(type.getName());
	}

	private static Intent opened(Activity from, Class<?> type) {
		// Each call takes one intent from the shadow's queue, so two calls in a row check two
		// different launches.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	private static int count(PullToRefreshListView v) {
		// Data rows only: the adapter count minus the entry at position 0.
		return listOf(v).getAdapter().getCount() - 1;
	}

	private static String orderAt(PullToRefreshListView v, int i) {
		// Gives null while the list has no row i or while that row is not an OrderItem, such as a
		// MonthItem, so a wait can poll it before the data arrives.
		Object item = count(v) > i ? listOf(v).getAdapter().getItem(i + 1) : null;
		return item instanceof OrderItem ? ((OrderItem) item).getId() : null;
	}

	private static String orderOf(Intent intent) {
		return ((OrderItem) intent.getSerializableExtra("order")).getId();
	}

	private static View row(PullToRefreshListView v, int i) {
		// Inflates a fresh view for data index i, with no convertView, at adapter position i + 1.
		return listOf(v).getAdapter().getView(i + 1, null, listOf(v));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
