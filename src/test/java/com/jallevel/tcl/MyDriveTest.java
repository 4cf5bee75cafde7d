/*
 * Drives the captain's driver-management screen under Robolectric and checks each action's effect
 * on the backend by logging in as the affected driver through WebGSLService. open logs in, builds
 * the activity, hooks a change counter onto the list's adapter and waits for the first driver
 * rows. row, clickAndWait and server then find one driver's row, act on it and read that driver's
 * record back from the server. The changes counter belongs to the test instance, so a test can
 * wait for a reload that comes after the first load.
 */
package com.jallevel.tcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallevel.tcl.activity.MyDriveActivity;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.PubFunc;
import com.jallevel.tcl.util.UserItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MyDriveTest extends AppTestBase {

	private PullToRefreshListView pull;
	private ListView list;
	/**
	 * Counts onChanged calls on the list adapter since open registered its observer; a test copies
	 * it before an action and waits for it to grow.
	 */
	private int changes;

	private void open(String captain) throws Exception {
		loginAs(captain);
		MyDriveActivity a = Robolectric.buildActivity(MyDriveActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyDriveActivity.class)).setup().get();
		pull = (PullToRefreshListView) a.findViewById(R.id.gsl_my_drive_list);
		list = listOf(pull);
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes++;
			}
		});
		// More than one adapter entry means at least one driver has arrived, because adapter
		// position 0 is not a driver row.
		waitFor(() -> list.getAdapter().getCount() > 1);
	}

	/** The row of the driver with this mobile, as the list's adapter draws it. */
	private View row(String mobile) {
		ListAdapter adapter = list.getAdapter();
		// Starts at 1 to skip the non-driver entry at position 0; each view is inflated fresh with
		// a null convertView, so the check reads exactly what the adapter binds for that position.
		for (int n = 1; n < adapter.getCount(); n++) {
			View row = adapter.getView(n, null, list);
			if (mobile.equals(((TextView) row.findViewById(R.id.gsl_drive_mobile)).getText().toString()))
				return row;
		}
		// Fails with the mobile number rather than returning null, so a missing driver is reported
		// directly.
		throw new AssertionError("no row " + mobile);
	}

	private void clickAndWait(View v, String toast) {
		v.performClick();
		// Blocks until the latest toast is exactly the expected text, which appears only after the
		// screen's server call returns.
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static UserItem server(String mobile) throws Exception {
		// Logs in with the MD5 of the same password every call here uses and returns the server's
		// user record, so assertions read server state rather than the screen.
		return WebGSLService.login(mobile, PubFunc.toMd5("123456"));
	}

	@Test
	public void captainListsPassesRejectsAndDeletesDrivers() throws Exception {
		open("13800000008");
		// Selects the last entry and waits until it is really visible, so the following pull-up
		// counts as a request for the next page.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// Copy of the counter taken before the gesture, so the wait needs a change caused by this
		// pull-up.
		int before = changes;
		pullUp(pull);
		waitFor(() -> changes > before);
		// After the second page, adapter count minus the position-0 entry gives four drivers.
		assertEquals(4, list.getAdapter().getCount() - 1);
		pullOffline(pull, false);
		pullOffline(pull, true);
		assertEquals(View.GONE, row("13800000010").findViewById(R.id.gsl_drive_pass).getVisibility());

		clickAndWait(row("13800000013").findViewById(R.id.gsl_drive_pass), "通过成功");
		assertEquals(5, server("13800000013").getLevel());

		row("13800000012").findViewById(R.id.gsl_drive_ref).performClick();
		// Clicking reject only opens a confirmation dialog; the server still holds apply 5 until
		// the positive button is pressed.
		assertEquals(5, server("13800000012").getApply());
		clickAndWait(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE), "拒绝成功");
		// A confirmed rejection moves apply to 9 and detaches the driver from the captain, leaving
		// an empty parent mobile.
		assertEquals(9, server("13800000012").getApply());
		assertEquals("", server("13800000012").getParentMobile());

		row("13800000011").findViewById(R.id.gsl_drive_state).performClick();
		// Delete also asks first: while the dialog is open the driver is still linked to this
		// captain.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("13800000008", server("13800000011").getParentMobile());
		clickAndWait(ask.getButton(DialogInterface.BUTTON_POSITIVE), "删除成功");
		UserItem deleted = server("13800000011");
		// Deleting resets the level to 0 and clears the link to the captain.
		assertEquals(0, deleted.getLevel());
		assertEquals("", deleted.getParentMobile());
	}

	@Test
	public void selfDrivingCaptainCannotDeleteHimself() throws Exception {
		open("13800000009");
		// The captain's own row refuses deletion with a toast, opens no dialog and leaves the
		// level at 4 on the server.
		row("13800000009").findViewById(R.id.gsl_drive_state).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您不能把自己删除了"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(4, server("13800000009").getLevel());
	}
}
