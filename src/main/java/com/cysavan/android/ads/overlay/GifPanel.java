/*
 * Ad content panel for a GIF ad. The constructor adds a vertically centered, initially invisible
 * GifImageView to the container inherited from AdContent and then calls finishLayout. loadAd hands
 * adData.imageStream to the view and puts adData.tail in textView. show, hide and collapse move
 * both views among VISIBLE, INVISIBLE and GONE, and release stops the animation thread.
 */
package com.cysavan.android.ads.overlay;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cysavan.android.ads.AdView;
import com.cysavan.android.ads.data.AdData;

import java.io.InputStream;

/**
 * GIF广告面板
 */
public class GifPanel extends AdContent
{

    GifImageView imageView;

    public GifPanel(AdView adView)
    {
        super(adView);

        setupImage();
        finishLayout();
    }

    void setupImage()
    {
        imageView = new GifImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        container.addView(imageView, params);
    }

    @Override
    public boolean loadAd(AdData adData)
    {
        InputStream input = adData.imageStream;

        // Returns false with no stream or when decoding ran out of memory; the caption is then
        // left unchanged.
        if (input == null)
        {
            return false;
        }

        if (!imageView.load(input))
        {
            return false;
        }

        // 添加说明
        if (adData.tail != null)
        {
            textView.setText(adData.tail);
        }

        return true;
    }

    @Override
    public void show()
    {
        imageView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);

        imageView.invalidate();
    }

    @Override
    public void hide()
    {
        imageView.setVisibility(View.INVISIBLE);
        textView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void collapse()
    {
        imageView.setVisibility(View.GONE);

        textView.setVisibility(View.GONE);
    }

    @Override
    public void release()
    {
        // Stops the frame-switching thread; the view keeps its last bitmap.
        imageView.stop();
    }

}
