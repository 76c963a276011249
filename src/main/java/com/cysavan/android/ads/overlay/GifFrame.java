/*
 * Holds one decoded GIF frame bitmap and its delay in milliseconds.
 */
package com.cysavan.android.ads.overlay;

import android.graphics.Bitmap;

class GifFrame
{
    public GifFrame(Bitmap im, int del)
    {
        bitmap = im;
        delay = del;
    }

    public Bitmap bitmap;

    public int    delay;
}
