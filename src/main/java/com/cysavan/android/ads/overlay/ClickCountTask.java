/*
 * Sends one event report for the ad menu on a background thread. The constructor builds the
 * AdSendResultData on the calling thread from the flag and the AdView's current state, and run
 * only passes that object to the ad manager's reportEvent.
 */
package com.cysavan.android.ads.overlay;

import com.cysavan.android.ads.data.AdSendResultData;

class ClickCountTask implements Runnable
{
    final AdMenuView menuView;

    final int        flag;

    final AdSendResultData data;

    ClickCountTask(AdMenuView adMenuView, int flag)
    {
        this.menuView = adMenuView;
        this.flag = flag;
        // 在广告切换之前取得上报的内容
        this.data = new AdSendResultData(flag, adMenuView.getContext(), adMenuView.adView);
    }

    @Override
    public void run()
    {
        this.menuView.adView.getAdManager().reportEvent(data);
    }

}
