package com.cysavan.android.ads.service;

import com.cysavan.android.ads.AdView;
import com.cysavan.android.ads.data.AdData;
import com.cysavan.android.ads.data.AdRequest;
import com.cysavan.android.ads.data.AdSendResultData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * 与广告服务器通信：请求广告、下载图片、上报效果。
 * 服务器以 name=value&amp;... 的形式返回一条广告，名字即AdData的字段名；没有广告时不返回内容。
 */
public class AdServiceClient {
	
	/** 请求一条广告，没有广告或请求失败时返回null */
	public AdData requestAd(String url, AdRequest request, AdView adView) {
		byte[] body = send(url + "?" + request.params, null);
		if (body == null || body.length == 0) {
			return null;
		}
		AdData data = new AdData();
		for (String pair : new String(body, StandardCharsets.UTF_8).trim().split("&")) {
			int split = pair.indexOf('=');
			try {
				Field field = AdData.class.getField(pair.substring(0, split));
				String value = URLDecoder.decode(pair.substring(split + 1), "UTF-8");
				field.set(data, field.getType() == int.class ? Integer.valueOf(value) : value);
			} catch (Exception e) {
				// 不认识的字段
			}
		}
		if (data.adType == 1 || data.adType == 2) {
			byte[] picture = send(data.imageUrl, null);
			if (picture != null) {
				data.imageStream = new ByteArrayInputStream(picture);
			}
		}
		return data;
	}
	
	/** 上报效果，失败时丢弃 */
	public void reportSendResult(String url, AdSendResultData data) {
		send(url, data.params);
	}
	
	/**
	 * 取得地址的内容，form不为null时以POST提交。
	 * @return 内容，失败时返回null
	 */
	public static byte[] send(String url, String form) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (form != null) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				content.write(buffer, 0, n);
			}
			in.close();
			return content.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}
}
