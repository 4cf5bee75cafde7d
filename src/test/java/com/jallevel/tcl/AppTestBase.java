package com.jallevel.tcl;

import static org.robolectric.Shadows.shadowOf;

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

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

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
}
