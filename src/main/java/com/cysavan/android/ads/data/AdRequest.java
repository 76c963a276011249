package com.cysavan.android.ads.data;

/**
 * 一次广告请求的参数。
 */
public class AdRequest {
	public final String params;
	
	public AdRequest(boolean firstLaunch) {
		params = "appid=" + AdEnvironment.encode(AdEnvironment.appId) + "&test=" + AdEnvironment.testMode
				+ "&first=" + firstLaunch + "&width=" + AdEnvironment.width + "&height=" + AdEnvironment.height
				+ AdEnvironment.deviceInfo;
	}
}
