package com.cysavan.android.ads.overlay;

class ClickCountTask implements Runnable
{
    final AdMenuView menuView;

    final int        flag;

    ClickCountTask(AdMenuView adMenuView, int flag)
    {
        this.menuView = adMenuView;
        this.flag = flag;
    }

    @Override
    public void run()
    {
        this.menuView.adView.getAdManager().reportClick(flag);
    }

}
