/*
 * Callbacks handed to the detail popup for an ad view opening and closing.
 */
package com.cysavan.android.ads;

public interface AdViewListener
{
    void OnAdViewOpen(AdView adView);
    void OnAdViewClose(AdView adView);
}
