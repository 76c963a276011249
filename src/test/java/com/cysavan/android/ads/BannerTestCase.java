package com.cysavan.android.ads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.cysavan.android.ads.data.AdEnvironment;
import com.cysavan.android.ads.example.ExampleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.AdServer;

/** Runs the example against the stand-in ad server, which the JVM's proxy settings point the library at. */
@RunWith(RobolectricTestRunner.class)
public abstract class BannerTestCase {
	protected static AdServer server;
	protected ExampleActivity activity;
	protected AdView adView;

	@Before
	public void resetServer() throws IOException {
		if (server == null) {
			server = new AdServer(0, Paths.get("stubs"));
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		server.ads.clear();
		server.received.clear();
		AdEnvironment.ready = false;
		AdEnvironment.adInterval = 0;
		AdEnvironment.adId = "";
	}

	@After
	public void stopBanner() {
		if (adView != null) {
			adView.setVisibility3(View.INVISIBLE);
		}
	}

	/** Starts the example with the server serving these ads; the user agrees to the agreement. */
	protected void start(String... ads) {
		server.ads.addAll(Arrays.asList(ads));
		activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		adView = activity.adView;
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String shownText() {
		return adView.getCurrentAd().textView.getText().toString();
	}

	protected void tap() {
		adView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	protected long count(String prefix) {
		synchronized (server.received) {
			return server.received.stream().filter(line -> line.startsWith(prefix)).count();
		}
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
