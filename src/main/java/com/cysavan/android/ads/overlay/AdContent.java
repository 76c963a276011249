package com.cysavan.android.ads.overlay;

import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysavan.android.ads.AdView;
import com.cysavan.android.ads.data.AdData;

/**
 * 广告条中一种广告的显示内容。
 * 子类在构造时向container加入自己的视图，然后调用finishLayout()。
 */
public abstract class AdContent
{
    final AdView          adView;

    public RelativeLayout container;

    /** 文字或说明 */
    public TextView       textView;

    public AdContent(AdView adView)
    {
        this.adView = adView;

        container = new RelativeLayout(adView.getContext());

        textView = new TextView(adView.getContext());
        textView.setTextColor(adView.getTextColor());
        textView.setTextSize(adView.mTextSize);
        textView.setTypeface(Typeface.defaultFromStyle(adView.mTypeface));
    }

    /** 加入文字，把内容放入广告条，先不显示 */
    void finishLayout()
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params.addRule(container.getChildCount() == 0 ? RelativeLayout.CENTER_HORIZONTAL
                : RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        container.addView(textView, params);

        adView.addView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        hide();
    }

    /**
     * 设置广告数据。
     * 
     * @return 数据不合法时返回false，显示内容不变
     */
    public boolean setData(AdData adData)
    {
        return adData != null && loadAd(adData);
    }

    public abstract boolean loadAd(AdData adData);

    public void show()
    {
        setChildVisibility(View.VISIBLE);
    }

    public void hide()
    {
        setChildVisibility(View.INVISIBLE);
    }

    public void collapse()
    {
        setChildVisibility(View.GONE);
    }

    private void setChildVisibility(int visibility)
    {
        for (int i = 0; i < container.getChildCount(); i++)
        {
            container.getChildAt(i).setVisibility(visibility);
        }
    }

    public void pause()
    {
        hide();
    }

    /** 停止显示并释放资源 */
    public void stop()
    {
        hide();
        release();
    }

    /** 广告条尺寸改变时释放资源 */
    public void recycle()
    {
        release();
    }

    /** 释放子类占用的资源 */
    public void release()
    {
    }
}
