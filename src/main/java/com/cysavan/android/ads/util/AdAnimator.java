package com.cysavan.android.ads.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.cysavan.android.ads.AdView;
import com.cysavan.android.ads.overlay.AdContent;

/**
 * 广告条内容切换的动画。
 */
public class AdAnimator {
	
	/**
	 * 以淡入动画把广告条从一个内容切换到另一个。
	 * @param replace 为true时新内容成为广告条的当前广告
	 */
	public static void transition(AdView adView, AdContent from, AdContent to, boolean replace) {
		from.hide();
		to.show();
		if (replace) {
			adView.ui = to;
		}
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);
		adView.startAnimation(animation);
	}
}
