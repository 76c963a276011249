package com.cysavan.android.ads.data;

import android.content.Context;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 广告运行环境：应用、广告条和设备的信息，以及服务器下发的设置。
 */
public class AdEnvironment {
	public static String appId = null;
	public static boolean ready = false;// 用户已同意协议
	public static boolean testMode = false;
	public static int width = 0;
	public static int height = 0;
	public static int adInterval = 0;// 刷新间隔（秒），0为默认45秒
	public static String adId = "";// 当前广告ID，未显示过广告时为空
	static String deviceInfo = "";// 请求和上报附带的设备信息参数
	
	public static void initDeviceInfo(Context context) {
		deviceInfo = "&model=" + encode(Build.MODEL) + "&os=" + encode(Build.VERSION.RELEASE)
				+ "&package=" + encode(context.getPackageName());
	}
	
	public static void applyAdData(AdData data) {
		adId = data.adId;
		adInterval = data.interval;
	}
	
	static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
