package com.cysavan.android.ads.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import com.cysavan.android.ads.overlay.AdMenuView;

/**
 * 执行广告的联系操作：拨打电话、打开网页、发送短信，并记录在菜单视图上以便上报。
 */
public class AdActionHandler {
	/** 上报标志中各操作的位 */
	private static final int FLAG_CALL = 8;
	private static final int FLAG_WEBSITE = 16;
	private static final int FLAG_SMS = 32;
	
	final AdMenuView menuView;
	
	public AdActionHandler(Context context, AdMenuView menuView) {
		this.menuView = menuView;
	}
	
	public void callPhone(Context context, String number) {
		start(context, new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
		menuView.addFlag(FLAG_CALL);
	}
	
	public void openWebsite(Context context, String url) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		menuView.addFlag(FLAG_WEBSITE);
	}
	
	public void sendSms(Context context, String number, String content) {
		SmsManager.getDefault().sendTextMessage(number, null, content, null, null);
		menuView.addFlag(FLAG_SMS);
	}
	
	private void start(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
