/*
 * Replaces the view's refresh timer with a new Timer that runs AdRefreshTask at a fixed rate. It
 * works under the view's lock, so only one timer is live at a time.
 */
package com.cysavan.android.ads;

import java.util.Timer;

class RefreshScheduler implements Runnable {
	final int interval;
	final AdView adView;
	
	RefreshScheduler(AdView adView, int interval) {
		this.adView = adView;
		this.interval = interval;
	}
	public void run() {
		synchronized (adView) {// 同时只有一个刷新定时器
			if (adView.timer != null) {
				if (adView.task != null) {
					while (!adView.task.cancel());
				}
				adView.timer.cancel();
			}
			adView.timer = new Timer();
			adView.task = new AdRefreshTask(adView);
			// An interval of 0 means 45 seconds. The first fetch starts at once only while
			// firstLaunch is true; otherwise it waits one full interval, so 30000 ms waits 30
			// seconds.
			if (interval == 0) {
				if (adView.firstLaunch) {
					adView.timer.scheduleAtFixedRate(adView.task, 0, 45 * 1000);
				}
				else {
					adView.timer.scheduleAtFixedRate(adView.task, 45*1000, 45*1000);
				}
			}
			else {
				if (adView.firstLaunch) {
					adView.timer.scheduleAtFixedRate(adView.task, 0, interval);
				}
				else {
					adView.timer.scheduleAtFixedRate(adView.task, interval, interval);
				}
			}
		}
	}
}
