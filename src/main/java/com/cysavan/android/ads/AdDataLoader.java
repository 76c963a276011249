/*
 * Loads the detail popup's header image and asks the popup to show on a separate thread, then
 * clears the view's loader-thread slot.
 */
package com.cysavan.android.ads;

import com.cysavan.android.ads.overlay.AdMenuView;

class AdDataLoader implements Runnable {
	final AdView adView;
	final AdMenuView popup;// 刷新可能在加载期间把adView.popup置空
	
	AdDataLoader(AdView adView) {
		this.adView = adView;
		this.popup = adView.popup;
	}

	public void run() {
		popup.loadHeaderImage();
		popup.requestShow();
		adView.mGetDataThd = null;
	}
}
