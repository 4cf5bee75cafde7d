/*
 * Checks the news list's paging and item page, and the about screen, against the test server under
 * Robolectric. The news test moves the list with selections and pull gestures and counts adapter
 * changes, so it can tell a reload from a gesture that asks the server nothing. It then opens a
 * tapped item and fetches the same URL to compare that page's title with the row's title.
 */
package com.jallevel.tcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallevel.tcl.activity.AboutActivity;
import com.jallevel.tcl.activity.LicenseActivity;
import com.jallevel.tcl.activity.NewActivity;
import com.jallevel.tcl.activity.NewsActivity;
import com.jallevel.tcl.activity.YsLicenseActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewsAboutTest extends AppTestBase {

	@Test
	public void newsPagesAndShowsTappedItem() throws Exception {
		Activity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) news.findViewById(R.id.gsl_news_list);
		// Eleven entries are ten news items plus the entry at position 0: the first page.
		waitFor(() -> listOf(list).getAdapter().getCount() == 11);
		// Selecting the last entry and idling the main looper puts the list at its end, so the
		// pull-up loads page 2, which adds two items.
		listOf(list).setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		pullUp(list);
		waitFor(() -> listOf(list).getAdapter().getCount() == 13);
		// Registered only now, so the counter sees changes made after page 2 has loaded.
		AtomicInteger changes = new AtomicInteger();
		listOf(list).getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes.incrementAndGet();
			}
		});
		listOf(list).setSelection(12);
		shadowOf(Looper.getMainLooper()).idle();
		pullUp(list);
		waitFor(() -> changes.get() == 1);
		// page 3 was empty: a further pull-up asks nothing, so only the pull-down's reload changes the list
		pullUp(list);
		// Scrolls back until the first child sits at the very top, so the pull-down gesture is
		// taken as a refresh.
		while (listOf(list).getFirstVisiblePosition() > 0 || listOf(list).getChildAt(0).getTop() < 0)
			listOf(list).scrollListBy(-100);
		pullDown(list);
		// The refresh replaces all pages with the first page alone.
		waitFor(() -> listOf(list).getAdapter().getCount() == 11);
		assertEquals(2, changes.get());
		pullOffline(list, false);
		pullOffline(list, true);
		// Read before the tap: adapter position 10 holds the tenth item, the one tapItem index 9
		// opens.
		TextView title = (TextView) listOf(list).getAdapter().getView(10, null, listOf(list)).findViewById(R.id.gsl_news_title);
		tapItem(list, 9);
		Intent intent = shadowOf(news).getNextStartedActivity();
		assertEquals(NewActivity.class.getName(), intent.getComponent().getClassName());

		Activity item = Robolectric.buildActivity(NewActivity.class, intent).setup().get();
		// NewActivity loads the item's page into its WebView; the URL ends with the item's id.
		String url = shadowOf((WebView) item.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/newsInfo?id=10"));
		// Fetches the same URL over the network and expects the page's title element to equal the
		// row's title.
		try (InputStream in = new URL(url).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("<title>" + title.getText() + "</title>"));
		}
	}

	@Test
	public void aboutShowsVersionsCompanyAndAgreements() {
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Only this field is waited for, since it is filled after a background load; the rest are
		// asserted once it shows.
		waitFor(() -> "最新版本：2.0".equals(text(about, R.id.about_new_version)));
		assertEquals("当前版本：1.0", text(about, R.id.about_now_version));
		assertEquals("更新时间：2026-12-01", text(about, R.id.about_new_time));
		assertEquals("广东省东莞市长安镇示例路1号", text(about, R.id.about_cp_address));
		assertEquals("0769-80000000", text(about, R.id.about_cp_mobile));
		about.findViewById(R.id.about_license).performClick();
		assertEquals(LicenseActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		about.findViewById(R.id.about_ys_license).performClick();
		assertEquals(YsLicenseActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
