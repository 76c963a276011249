package com.cysavan.android.ads.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cysavan.android.ads.service.AdServiceClient;

/**
 * 下载图片。
 */
public class ImageLoader {
	
	/** 下载并解码图片，失败时返回null */
	public static Bitmap loadBitmap(String url, StringBuffer urlCode) {
		byte[] data = AdServiceClient.send(url, null);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
