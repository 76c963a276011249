package com.cysavan.android.ads.overlay;

import com.cysavan.android.ads.AdView;
import com.cysavan.android.ads.data.AdData;

/**
 * 文字广告
 */
public class DefaultAdContent extends AdContent
{
    public DefaultAdContent(AdView adView)
    {
        super(adView);

        finishLayout();
    }

    @Override
    public boolean loadAd(AdData adData)
    {
        if (adData.text == null || adData.text.length() == 0)
        {
            return false;
        }

        textView.setText(adData.text);

        return true;
    }
}
