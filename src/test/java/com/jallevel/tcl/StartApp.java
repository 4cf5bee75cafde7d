/*
 * Writes the isFirstRun flag from the firstRun property into the "share" preferences, builds
 * MainActivity, then builds whichever activity it started, using the same Intent, and prints the
 * visible text of that screen and of any dialog still showing. print walks the view tree and
 * passes each ListView row to texts, which gathers the row's non-empty texts into one line.
 */
package com.jallevel.tcl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallevel.tcl.activity.MyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (mvn -B -q test -Dtest=StartApp -DfirstRun=true|false), not a test of the
 * suite: runs the app from MainActivity against the stand-in server and prints what the screen shows.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		// The property defaults to "true"; Boolean.parseBoolean turns any other value except
		// "true" (in any case) into false.
		boolean firstRun = Boolean.parseBoolean(System.getProperty("firstRun", "true"));
		// commit writes synchronously, so the flag is stored before MainActivity is built on the
		// next line.
		RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstRun", firstRun).commit();
		Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> splash.isFinishing());
		// The Intent MainActivity started before finishing; its class is loaded by name and built
		// with that same Intent, so any extras reach it.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity shown = Robolectric.buildActivity(type, next).setup().get();
		if (shown instanceof MyActivity) {
			ListView orders = listOf((PullToRefreshListView) shown.findViewById(R.id.gsl_order_list));
			// The wait is for more than one row, not at least one, so a list whose adapter also
			// counts a header row waits for a real order row.
			waitFor(() -> orders.getAdapter().getCount() > 1);
		}
		System.out.println("== " + type.getSimpleName());
		print(shown.getWindow().getDecorView());
		// The most recently created dialog, or null if none was made; it is printed only while it
		// is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView());
		}
	}

	static void print(View view) {
		// Views that are hidden, or that have no visible area on screen, are skipped together with
		// their whole subtree.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
			return;
		// This check comes before the ViewGroup case because a ListView is a ViewGroup. Rows come
		// from the adapter rather than from laid-out children, so rows scrolled out of view are
		// printed too.
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				StringBuilder row = new StringBuilder();
				texts(list.getAdapter().getView(i, null, list), row);
				System.out.println("row " + i + ":" + row);
			}
		} else if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}

	/**
	 * Only visibility is checked because rows made by getView are never attached or laid out.
	 * Empty TextViews are skipped, so a row prints like "row 2: | A | B".
	 */
	static void texts(View view, StringBuilder row) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).length() > 0)
			row.append(" | ").append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), row);
	}
}
