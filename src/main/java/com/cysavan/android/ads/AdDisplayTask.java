package com.cysavan.android.ads;

import com.cysavan.android.ads.overlay.AdContent;

/** 在主线程中显示刷新得到的广告 */
class AdDisplayTask implements Runnable {
	final AdRefreshTask refreshTask;
	
	AdDisplayTask(AdRefreshTask refreshTask) {
		this.refreshTask = refreshTask;
	}

	public void run() {
		AdView adView = refreshTask.adView;
		AdContent content = adView.prepare();
		if (content == null) {
			return;
		}
		adView.firstLaunch = false;
		adView.showView(content);
	}
}
