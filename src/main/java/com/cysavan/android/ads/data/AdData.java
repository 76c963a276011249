package com.cysavan.android.ads.data;

import java.io.InputStream;

/**
 * 服务器下发的一条广告。
 */
public class AdData {
	public String adId = "";// 广告ID
	public int interval = 0;// 刷新间隔（秒），0为默认
	public int adType = 0;// 1图片 2GIF 3文字 4视频
	public String text = "";
	public String title = "";
	public String tail = "";// 图片广告的说明
	public String imageUrl = "";// 图片或GIF的地址
	public String videoUrl = "";
	public InputStream imageStream = null;// 下载的图片数据
	
	public int clickType = 0;// 1发短信 2拨打电话 4打开网址，其它显示详情菜单
	public String phoneNumber = "";
	public String url = "";
	public String smsNumber = "";
	public String smsContent = "";
	
	public int extType = 0;// 详情菜单项：1短信 2电话 4网站
	public String imageExt = "";// 详情菜单的头部图片
	public String phoneExt = "";
	public String urlExt = "";
	
	/** 单击后直接执行操作的广告 */
	public boolean isDirectAction() {
		return clickType == 1 || clickType == 2 || clickType == 4;
	}
	
	/** 单击后有详情菜单可显示的广告 */
	public boolean hasDetailMenu() {
		return extType != 0 || !"".equals(text) || !"".equals(imageExt);
	}
}
