package com.jallevel.tcl;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jallevel.tcl.util.MyAppUser;
import com.jallevel.tcl.util.UserItem;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
