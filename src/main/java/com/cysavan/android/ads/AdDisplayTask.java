package com.cysavan.android.ads;

import com.cysavan.android.ads.data.AdData;
import com.cysavan.android.ads.overlay.AdContent;

/** 在主线程中换上并显示刷新得到的广告，广告不能显示时保留原来的 */
class AdDisplayTask implements Runnable {
	final AdRefreshTask refreshTask;
	final AdData response;
	
	AdDisplayTask(AdRefreshTask refreshTask, AdData response) {
		this.refreshTask = refreshTask;
		this.response = response;
	}

	public void run() {
		AdView adView = refreshTask.adView;
		AdData shown = adView.mResponse;
		adView.mResponse = response;
		AdContent content = adView.prepare();
		if (content == null) {
			adView.mResponse = shown;
			return;
		}
		adView.firstLaunch = false;
		adView.showView(content);
	}
}
