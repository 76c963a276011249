/*
 * Main-looper handler that runs AdMenuView's setup and show for SHOW_LIST and hide for HIDE_LIST,
 * so those view changes happen on the UI thread whichever thread posted the message.
 */
package com.cysavan.android.ads.overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MenuHandler extends Handler
{

    final static int SHOW_LIST = 101;

    final static int HIDE_LIST = 100;

    final AdMenuView menuView;

    MenuHandler(AdMenuView listView)
    {
        super(Looper.getMainLooper());

        menuView = listView;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case HIDE_LIST:
        {
            menuView.hide();
            break;
        }
        case SHOW_LIST:
        {
            try
            {
                menuView.setup();
                menuView.show();
            }
            catch (OutOfMemoryError e)
            {
                // Running out of memory during setup or show leaves the menu unshown.
                e.printStackTrace();
                System.gc();

            }
            break;
        }
        }

        // Cleared after every message, so a later "返回" tap can start a new CloseRequest.
        menuView.workerThread = null;
    }

}
