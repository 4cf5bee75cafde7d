package com.jallevel.tcl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jallevel.tcl.activity.YsFristActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestBase {

	@Test
	public void firstRunOpensPrivacyDialogAfterSplash() {
		Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(YsFristActivity.class.getName(), next.getComponent().getClassName());
	}
}
