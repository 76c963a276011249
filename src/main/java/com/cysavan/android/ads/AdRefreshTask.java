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
		if (adView.isGetingAd){
			return ;
		}
		if (adView.isShown() && adView.mVisibilityFlag == View.VISIBLE) 
		{
			adView.isGetingAd = true;
			AdData temp = adView.mAdManager.requestAd(adView.firstLaunch);
			adView.isGetingAd = false;
			
			// 获取数据失败时，下次刷新按首次请求处理，否则更新显示
			if (temp == null)
			{// 加载广告失败
				adView.firstLaunch = true;
				return;
			}
			adView.mResponse = temp;// 加载成功广告内容
			adView.handler.post(new AdDisplayTask(this));
		}
	}
}
