package com.cysavan.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.cysavan.android.ads.data.AdEnvironment;
import com.cysavan.android.ads.example.ExampleActivity;
import com.cysavan.android.ads.overlay.AdContent;
import com.cysavan.android.ads.overlay.VideoAdContent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;

public class BannerTest extends BannerTestCase {

	@Test
	public void servedTextAdsReplaceWelcomeTextOnServedIntervalAndDisplaysAreReported() throws Exception {
		server.ads.addAll(Arrays.asList("adId=a1&adType=3&interval=1&text=first", "adId=a2&adType=3&interval=1&text=second"));
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).create();
		adView = controller.get().adView;
		assertEquals("欢迎订购《示例》广告 www.adnetwork.example", shownText());

		controller.start().postCreate(null).resume().visible();
		waitFor(() -> shownText().equals("first"));
		// the next ad comes after the served second, not after 45
		waitFor(() -> shownText().equals("second"));

		assertTrue(server.received.get(0), server.received.get(0).startsWith(
				"ad request: appid=example-app&test=true&first=true&width=320&height=50&model="));
		assertEquals(1, count("report: appid=example-app&adid=a1&flags=2&model="));
		assertEquals(0, count("report: appid=example-app&adid=&"));
	}

	@Test
	public void failedRequestKeepsTheAdAndRetriesAsFirstRequest() throws Exception {
		start("adId=a1&adType=3&interval=1&text=first");
		waitFor(() -> shownText().equals("first"));

		server.ads.clear();
		waitFor(() -> adView.firstLaunch);
		assertEquals("first", shownText());

		server.received.clear();
		server.ads.add("adId=a2&adType=3&interval=1&text=second");
		waitFor(() -> shownText().equals("second"));
		assertTrue(server.received.get(0), server.received.get(0).contains("&first=true&"));
	}

	@Test
	public void agreementIsShownUntilAgreedAndRefusalEndsTheActivity() throws Exception {
		start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(AdEnvironment.ready);
		adView.showAgreement("again");
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

		AdEnvironment.ready = false;
		adView.showAgreement();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void hidingStopsTheAdAndSetVisibility3ReleasesEveryContentAndTheTimer() throws Exception {
		start("adId=v1&adType=4&interval=1&videoUrl=http://ad.adnetwork.example/v.mp4",
				"adId=t1&adType=3&interval=1&text=after video");
		waitFor(() -> adView.getCurrentAd() instanceof VideoAdContent);
		AdContent video = adView.getCurrentAd();
		waitFor(() -> shownText().equals("after video"));
		View text = adView.getCurrentAd().textView;

		adView.setVisibility(View.GONE);
		assertEquals(View.INVISIBLE, text.getVisibility());
		adView.setVisibility(View.VISIBLE);
		assertEquals(View.VISIBLE, text.getVisibility());

		adView.setVisibility3(View.INVISIBLE);
		assertNull(adView.timer);
		assertEquals(View.INVISIBLE, text.getVisibility());
		ShadowVideoView player = shadowOf((VideoView) video.container.getChildAt(0));
		assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
		long asked = count("ad request");
		Thread.sleep(1500);
		assertEquals(asked, count("ad request"));
	}
}
