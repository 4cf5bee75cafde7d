package com.jallevel.tcl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.ConfigUtil;
import com.jallevel.tcl.util.PubFunc;

import com.jallevel.tcl.util.MyAppUser;
import com.jallevel.tcl.util.UserItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Starts the stand-in server once, puts it and the app's shared state back before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.ensureRunning();
	}

	@Before
	public void resetState() throws Exception {
		StubServer.reset();
		MyAppUser.my = new UserItem();
		MyAppUser.mIsLogin = false;
		MyAppUser.mBankPos = 0;
		MyAppUser.bOrderRefresh = false;
		MyAppUser.bMyRefresh = false;
		MyAppUser.mUpload_type = -1;
		MyAppUser.mApply_type = -1;
		MyAppUser.mPassPath = "";
		// ConfigUtil keeps the storage path of the test that loaded it; FileProvider's root must be the same.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(ConfigUtil.JDF_DATA_PATH).getParent());
		// The app's picture folder, as a first photo taken with the camera leaves it.
		new File(ConfigUtil.PIC_DATA_PATH).mkdirs();
		// A phone's rules for the manifest's target, e.g. no file Uri handed to the camera from 24 on.
		StrictMode.initVmDefaults(RuntimeEnvironment.getApplication().getApplicationInfo());
	}

	/** Runs the main looper until the condition holds, as replies from worker threads come in. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Logs in as LoginActivity does on success: the server's user in MyAppUser. */
	public static void loginAs(String mobile) throws Exception {
		UserItem user = WebGSLService.login(mobile, PubFunc.toMd5("123456"));
		MyAppUser.my.copyExtra(user);
		MyAppUser.mIsLogin = true;
	}

	/** The last word of the newest line of the server's message log that starts with the prefix. */
	public static String lastMessage(String prefix) throws Exception {
		Path log = Paths.get(System.getProperty("stub.log", "target/stub-messages.log"));
		String found = null;
		if (Files.exists(log)) {
			List<String> lines = Files.readAllLines(log, StandardCharsets.UTF_8);
			for (String line : lines)
				if (line.startsWith(prefix))
					found = line.substring(line.lastIndexOf(' ') + 1);
		}
		return found;
	}

	public static ListView listOf(PullToRefreshListView view) {
		return (ListView) view.getChildAt(0);
	}

	/** Taps the adapter's item at index (the list's header row sits before it). */
	public static void tapItem(PullToRefreshListView view, int index) {
		ListView list = listOf(view);
		list.performItemClick(null, index + 1, 0);
	}

	public static void pullDown(View view) {
		drag(view, 100, 500);
	}

	public static void pullUp(View view) {
		drag(view, 500, 100);
	}

	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/** Pulls the list with the server out of reach (requests go through a closed port): the pull ends and says so. */
	public static void pullOffline(PullToRefreshListView view, boolean up) throws IOException {
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(closed));
		try {
			ListView list = listOf(view);
			for (int i = 0; i < 100 && list.canScrollList(up ? 1 : -1); i++)
				list.scrollListBy(up ? 300 : -300);
			shadowOf(Looper.getMainLooper()).idle();
			int shown = ShadowToast.shownToastCount();
			if (up)
				pullUp(view);
			else
				pullDown(view);
			waitFor(() -> ShadowToast.shownToastCount() > shown);
			assertEquals(view.getContext().getString(R.string.load_fail), ShadowToast.getTextOfLatestToast());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	public static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The width of the picture the server keeps at that url. */
	public static int uploadedWidth(String url) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(Paths.get("target/stub-uploads", url.substring(url.lastIndexOf('/') + 1)).toString(), bounds);
		return bounds.outWidth;
	}

	/** The content Uri a gallery app hands back for the file. */
	public static Uri galleryUri(File file) {
		Robolectric.setupContentProvider(Gallery.class, "com.jallevel.tcl.test.gallery");
		return new Uri.Builder().scheme("content").authority("com.jallevel.tcl.test.gallery").path("images/1")
				.appendQueryParameter("path", file.getPath()).build();
	}

	/** A gallery app's provider: without a projection its row holds _id, _display_name and _data, in that order. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String[] columns = projection != null ? projection : new String[] { "_id", "_display_name", "_data" };
			String path = uri.getQueryParameter("path");
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
				row[i] = "_data".equals(columns[i]) ? path : "_display_name".equals(columns[i]) ? new File(path).getName() : 1;
			MatrixCursor rows = new MatrixCursor(columns);
			rows.addRow(row);
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
