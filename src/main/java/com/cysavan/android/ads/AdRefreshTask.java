/*
 * Timer task that fetches an ad on the timer thread and posts a successful result to the view's
 * handler for display.
 */
package com.cysavan.android.ads;

import java.util.TimerTask;

import android.view.View;

import com.cysavan.android.ads.data.AdData;

class AdRefreshTask extends TimerTask {
	
	final AdView adView;
	
	AdRefreshTask(AdView adView) {
		this.adView = adView;
	}
	
	@Override
	public void run() {
		synchronized (adView) {// 与界面线程的暂停、点击互斥
			if (adView.isGetingAd || !adView.isShown() || adView.mVisibilityFlag != View.VISIBLE){
				return ;
			}
			// Setting the flag under the lock keeps a second tick from starting an overlapping
			// fetch.
			adView.isGetingAd = true;
		}
		// The request runs outside the lock, so UI-thread hiding and touch handling are not
		// blocked while it waits.
		AdData response = adView.mAdManager.requestAd(adView.firstLaunch);
		synchronized (adView) {
			// 请求期间被隐藏或打开了广告详情时保持暂停，不显示这条广告
			if (adView.getVisibility() != View.VISIBLE || adView.mEnterFlag != 0) {
				return;
			}
			adView.isGetingAd = false;
			
			// 获取数据失败时，下次刷新按首次请求处理，否则更新显示
			if (response == null)
			{// 加载广告失败
				adView.firstLaunch = true;
				return;
			}
			// 加载成功广告内容，在主线程中换上
			adView.handler.post(new AdDisplayTask(this, response));
		}
	}
}
