package com.cysavan.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.cysavan.android.ads.data.AdData;
import com.cysavan.android.ads.overlay.AdMenuView;
import com.cysavan.android.ads.overlay.MenuItemView;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TapTest extends BannerTestCase {

	private void assertStarted(String action, String data) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		assertEquals(data, intent.getDataString());
	}

	private void assertSmsSent(String number, String text) {
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(number, sms.getDestinationAddress());
		assertEquals(text, sms.getText());
	}

	/** The texts of the menu's items, headers left out. */
	private static List<String> items(AdMenuView menu) {
		List<String> items = new ArrayList<String>();
		ListAdapter adapter = menu.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, menu);
			items.add(row instanceof MenuItemView ? ((MenuItemView) row).getText() : "header");
		}
		return items;
	}

	private static void choose(AdMenuView menu, String item) {
		int position = items(menu).indexOf(item);
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
	}

	@Test
	public void directTapsCallOpenTheSiteOrSendTheSmsAndAreReported() throws Exception {
		start("adId=c1&adType=3&interval=1&text=call&clickType=2&phoneNumber=10010",
				"adId=w1&adType=3&interval=1&text=web&clickType=4&url=http://www.adnetwork.example/",
				"adId=s1&adType=3&interval=1&text=sms&clickType=1&smsNumber=10658&smsContent=subscribe");
		waitFor(() -> shownText().equals("call"));
		tap();
		assertStarted(Intent.ACTION_CALL, "tel:10010");
		waitFor(() -> count("report: appid=example-app&adid=") > 0);
		assertEquals(1, count("report: appid=example-app&adid=c1&flags=14&"));

		waitFor(() -> shownText().equals("web"));
		tap();
		assertStarted(Intent.ACTION_VIEW, "http://www.adnetwork.example/");

		waitFor(() -> shownText().equals("sms"));
		tap();
		assertSmsSent("10658", "subscribe");
	}

	/** What the banner's listener hears from now on: "open" and "close". */
	private List<String> listen() {
		List<String> heard = new ArrayList<String>();
		adView.setAdViewListener(new AdViewListener() {
			public void OnAdViewOpen(AdView view) {
				heard.add("open");
			}

			public void OnAdViewClose(AdView view) {
				heard.add("close");
			}
		});
		return heard;
	}

	@Test
	public void detailMenuOpensOverTheActivityActsAndClosesAndItsFlagsAreReported() throws Exception {
		start("adId=d1&adType=3&interval=2&text=detail&extType=7&imageExt=http://ad.adnetwork.example/banner.png"
				+ "&phoneExt=10086&urlExt=http://www.adnetwork.example/&smsContent=hello");
		waitFor(() -> shownText().equals("detail"));
		List<String> heard = listen();

		tap();
		assertEquals("正在装载详细广告内容，请稍后", adView.getWaitingAd().textView.getText().toString());
		assertEquals(View.VISIBLE, adView.getWaitingAd().textView.getVisibility());
		waitFor(() -> heard.size() == 1);
		AdMenuView menu = adView.popup;
		assertEquals(activity.findViewById(android.R.id.content), menu.getParent());
		assertEquals(Arrays.asList("header", "detail", "point2", "客服电话", "客服网站", "客服短信", "返回"), items(menu));
		// a row that the list hands back for another position shows that position's item
		View recycled = menu.getAdapter().getView(3, null, menu);
		assertEquals("返回", ((MenuItemView) menu.getAdapter().getView(6, recycled, menu)).getText());

		choose(menu, "客服电话");
		assertStarted(Intent.ACTION_CALL, "tel:10086");
		choose(menu, "客服网站");
		assertStarted(Intent.ACTION_VIEW, "http://www.adnetwork.example/");
		choose(menu, "客服短信");
		assertSmsSent("10086", "hello");
		choose(menu, "返回");
		waitFor(() -> heard.size() == 2);
		assertEquals(View.INVISIBLE, menu.getVisibility());
		assertEquals(View.VISIBLE, adView.getVisibility());
		assertEquals(View.VISIBLE, adView.getCurrentAd().textView.getVisibility());

		tap();
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Arrays.asList("open", "close", "open", "close"), heard);
		assertEquals(View.INVISIBLE, menu.getVisibility());

		// 6 for the menu, with 8, 16 and 32 for the call, the site and the SMS
		waitFor(() -> count("report: appid=example-app&adid=d1&flags=62&") == 1);
	}

	@Test
	public void aRefreshMeetingTheDetailMenuNeitherLosesTheMenuNorChangesTheAdUnderIt() throws Exception {
		// the first ad's header image comes from the server's ad path, which the test can hold
		String ad = "&adType=3&interval=100&extType=4&urlExt=http://www.adnetwork.example/";
		start("adId=d1&text=one&imageExt=http://ad.adnetwork.example/ad/" + ad, "adId=d2&text=two" + ad,
				"adId=d3&text=three" + ad);
		waitFor(() -> shownText().equals("one"));
		List<String> heard = listen();

		// a fetched ad waits to be shown when the user taps; it is shown while the header image loads
		new AdRefreshTask(adView).run();
		synchronized (server.ads) {
			tap();
			waitFor(() -> count("ad request: null") == 1 && shownText().equals("two"));
		}
		waitFor(() -> heard.size() == 1);
		assertNull(adView.mGetDataThd);
		AdMenuView menu = activity.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("header", "one", "point2", "客服网站", "返回"), items(menu));
		choose(menu, "返回");
		waitFor(() -> heard.size() == 2);

		// the user taps while a refresh waits for the server: the refresh is dropped
		Thread refresh = new Thread(new AdRefreshTask(adView));
		synchronized (server.ads) {
			refresh.start();
			waitFor(() -> count("ad request") == 4);
			tap();
		}
		refresh.join();
		waitFor(() -> heard.size() == 3);
		assertEquals("two", shownText());
		assertEquals(Arrays.asList("two", "point2", "客服网站", "返回"), items(adView.popup));
		adView.popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		new AdRefreshTask(adView).run();
		assertEquals(5, count("ad request"));
	}

	/** The items of the menu that the data opens, as the menu's handler sets it up and shows it; null for none. */
	private List<String> menuItems(AdData data) {
		AdMenuView menu = new AdMenuView(adView, data, null);
		if (!menu.setup()) {
			return null;
		}
		menu.show();
		return items(menu);
	}

	@Test
	public void menuItemsFollowExtTypeAndTheData() throws Exception {
		start();
		AdData data = new AdData();
		data.text = "t";
		data.extType = 2 | 4;
		data.phoneExt = "1";
		assertEquals(Arrays.asList("t", "point2", "客服电话", "返回"), menuItems(data));

		data.extType = 1;
		data.smsContent = "s";
		assertEquals(Arrays.asList("t", "point2", "客服短信", "返回"), menuItems(data));

		data.phoneExt = "";
		assertEquals(Arrays.asList("t", "point2", "返回"), menuItems(data));

		data.text = "";
		data.extType = 0;
		assertNull(menuItems(data));
		adView.mResponse = data;
		tap();
		assertNull(adView.popup);
	}
}
