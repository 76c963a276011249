package com.cysavan.android.ads.overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cysavan.android.ads.AdView;
import com.cysavan.android.ads.data.AdData;

/**
 * 图片广告
 */
public class ImageAdContent extends AdContent
{
    ImageView imageView;

    public ImageAdContent(AdView adView)
    {
        super(adView);

        imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        container.addView(imageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        finishLayout();
    }

    @Override
    public boolean loadAd(AdData adData)
    {
        if (adData.imageStream == null)
        {
            return false;
        }

        Bitmap bitmap = BitmapFactory.decodeStream(adData.imageStream);

        if (bitmap == null)
        {
            return false;
        }

        imageView.setImageBitmap(bitmap);

        // 添加说明
        textView.setText(adData.tail);

        return true;
    }
}
