/*
 * One row of the ad menu, built once from its text. Known entry strings get an icon ImageView from
 * bitmaps held by the AdView, 35 pixels high. "point2" becomes a 25-pixel divider image, and any
 * other string is shown as an 18 sp TextView label. getText returns the original string, which
 * AdMenuView.onItemClick and MenuAdapter compare to choose actions and decide view reuse.
 */
package com.cysavan.android.ads.overlay;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MenuItemView extends LinearLayout
{
    final AdMenuView menuView;

    private TextView  label;
    public ImageView  icon   = null;
    private Context   context;
    private String    text;

    @SuppressWarnings("deprecation")
    public MenuItemView(AdMenuView adMenuView, Context context, String newText)
    {
        super(context);

        this.menuView = adMenuView;
        this.context = context;

        if (newText.equals("客服电话"))
        {
            icon = new ImageView(this.context);
            icon.setImageBitmap(adMenuView.adView.callPhoneNumber);
        }
        else if (newText.equals("客服网站"))
        {
            icon = new ImageView(this.context);
            icon.setImageBitmap(adMenuView.adView.openWebsite);
        }
        else if (newText.equals("记住我们"))
        {
            icon = new ImageView(this.context);
            icon.setImageBitmap(adMenuView.adView.savePhoneNumber);
        }
        else if (newText.equals("客服语音"))
        {
            icon = new ImageView(this.context);
            icon.setImageBitmap(adMenuView.adView.playSound);
        }
        else if (newText.equals("客服短信"))
        {
            icon = new ImageView(this.context);
            icon.setImageBitmap(adMenuView.adView.sendSms);
        }
        else if (newText.equals("返回"))
        {
            icon = new ImageView(this.context);
            icon.setImageBitmap(adMenuView.adView.returnBack);
        }
        else
        {
            icon = null;
        }

        this.setGravity(Gravity.CENTER_VERTICAL);

        if (icon != null)
        {
            icon.setAdjustViewBounds(true);

            // Icon rows contain only the image, so the entry's text is never displayed for them.
            LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, 35);

            addView(icon, params);
        }
        else if (newText.equals("point2"))
        {
            icon = new ImageView(this.context);
            icon.setImageBitmap(adMenuView.adView.divider);

            LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, 25);

            addView(icon, params);
        }
        else
        {
            label = new TextView(context);
            label.setText(newText);
            label.setTextSize(18);

            addView(label, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        // Stored for every kind of row, icon rows included, since taps are matched on this string.
        this.text = newText;

    }

    public String getText()
    {
        return text;
    }

}
