package com.cysavan.android.ads;

class AdDataLoader implements Runnable {
	final AdView adView;
	
	AdDataLoader(AdView adView) {
		this.adView = adView;
	}

	public void run() {
		adView.popup.loadHeaderImage();
		adView.popup.requestShow();
		adView.mGetDataThd = null;
	}
}
