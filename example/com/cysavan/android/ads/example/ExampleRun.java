package com.cysavan.android.ads.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.cysavan.android.ads.overlay.AdContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs ExampleActivity under Robolectric for a while against the ad server that the JVM's proxy settings name
 * (the stand-in in stubs/, see README), agrees to the agreement, and prints what the banner shows as it changes.
 * Not one of the tests: run it with -Dtest=ExampleRun.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws InterruptedException {
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).create();
		ExampleActivity activity = controller.get();
		String shown = print(activity, null);
		System.out.println("agreement dialog shown, the user taps 同意");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		controller.start().postCreate(null).resume().visible();

		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			shown = print(activity, shown);
		}
	}

	/** Prints what the banner shows when it is not what was shown before. */
	private static String print(ExampleActivity activity, String shown) {
		AdContent ad = activity.adView.getCurrentAd();
		String now = ad.getClass().getSimpleName() + ": " + ad.textView.getText();
		if (!now.equals(shown)) {
			System.out.println("banner shows " + now);
		}
		return now;
	}
}
