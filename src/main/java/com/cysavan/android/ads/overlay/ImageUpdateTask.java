/*
 * Runs on the GifImageView's handler looper and shows the view's current bitmap, doing nothing
 * while it is still null.
 */
package com.cysavan.android.ads.overlay;

class ImageUpdateTask implements Runnable
{
    final GifImageView view;

    ImageUpdateTask(GifImageView gifImageView)
    {
        this.view = gifImageView;
    }

    @Override
    public void run()
    {
        synchronized (this)
        {

            if (view.bitmap != null)
            {
                view.setImageBitmap(view.bitmap);
            }

        }
    }
}
