package com.cysavan.android.ads.data;

import android.content.Context;

import com.cysavan.android.ads.AdView;

/**
 * 一次效果上报的参数：显示、点击和详情菜单中的操作。
 */
public class AdSendResultData {
	public final String params;
	
	public AdSendResultData(int flags, Context context, AdView adView) {
		params = "appid=" + AdEnvironment.encode(AdEnvironment.appId) + "&adid=" + AdEnvironment.encode(AdEnvironment.adId)
				+ "&flags=" + flags + AdEnvironment.deviceInfo;
	}
}
