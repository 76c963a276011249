/*
 * Runnable started from a worker thread when "返回" is tapped; it posts HIDE_LIST to the menu's
 * handler so hide runs on the main looper.
 */
package com.cysavan.android.ads.overlay;

import android.os.Message;

class CloseRequest implements Runnable
{
    final AdMenuView menuView;

    CloseRequest(AdMenuView adMenuView)
    {
        this.menuView = adMenuView;
    }

    @Override
    public void run()
    {
        Message msg = new Message();

        msg.what = MenuHandler.HIDE_LIST;

        menuView.handler.sendMessage(msg);

    }
}
