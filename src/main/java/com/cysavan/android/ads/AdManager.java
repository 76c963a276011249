/*
 * Creates one ad content object per ad type and caches it for reuse. Forwards ad requests and
 * event reports to a service client. When the host view releases its views, it stops every cached
 * content object.
 */
package com.cysavan.android.ads;

import android.content.Context;

import com.cysavan.android.ads.data.AdData;
import com.cysavan.android.ads.data.AdRequest;
import com.cysavan.android.ads.data.AdSendResultData;
import com.cysavan.android.ads.overlay.AdContent;
import com.cysavan.android.ads.overlay.DefaultAdContent;
import com.cysavan.android.ads.overlay.GifPanel;
import com.cysavan.android.ads.overlay.ImageAdContent;
import com.cysavan.android.ads.overlay.VideoAdContent;
import com.cysavan.android.ads.service.AdServiceClient;

/**
 * 广告数据管理器。
 * 负责广告展示View的创建、广告请求以及事件上报。
 */
public class AdManager {
	
	private DefaultAdContent textAd = null;
	private ImageAdContent imageAd = null;
	private VideoAdContent videoAd = null;
	private GifPanel gifAd = null;
	private AdServiceClient requester = new AdServiceClient();
	public AdView adView = null;
	public Context context;
	
	public AdManager(AdView view) {
		adView = view;
	}
	
	/**内部使用，请勿调用*/
	protected AdContent createAdView(int type, AdView adView) 
	{
		// Type codes are 1 image, 2 gif, 3 text and 4 video. Any other code returns null, which
		// prepare treats as an unsupported ad.
		switch (type) {
			case 1: //Image
				return imageAd == null ? (imageAd = new ImageAdContent(adView)) : imageAd;
			
			case 2: //Gif
				return gifAd == null ? (gifAd = new GifPanel(adView)) : gifAd;
			
			case 3: //Text
				return textAd == null ? (textAd = new DefaultAdContent(adView)) : textAd;
			
			case 4: //Video
				return videoAd == null ? (videoAd = new VideoAdContent(adView)) : videoAd;
		}
		// 不支持的数据类型
		return null;
	}
	
	/**内部使用，请勿调用*/
	protected AdData requestAd(boolean firstLaunch) 
	{
		return requester.requestAd("http://ad.adnetwork.example/ad/", new AdRequest(firstLaunch), adView);
	}
	
	/** 上报事件*/
	public void reportEvent(int flags) {
		// The report carries the flags, the context that the AdView constructors assigned, and the
		// view.
		reportEvent(new AdSendResultData(flags, context, adView));
	}
	
	/** 上报取得的事件内容*/
	public void reportEvent(AdSendResultData sendData) {
		requester.reportSendResult("http://ad.adnetwork.example/ad/", sendData);
	}
	
	/**在View被隐藏的时候，资源回收。内部使用，请勿调用*/
	public void releaseViews() {
		// Only content types that were created at least once are stopped. The cached objects stay
		// in their fields and are reused by later createAdView calls.
		if (textAd != null) {
			textAd.stop();
		}
		if (imageAd != null) {
			imageAd.stop();
		}
		if (videoAd != null) {
			videoAd.stop();
		}
		if (gifAd != null) {
			gifAd.stop();
		}
	}
}
