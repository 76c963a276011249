/*
 * Feeds AdMenuView's entry strings to its list and makes each row a MenuItemView; getItem and
 * getItemId both return the position.
 */
package com.cysavan.android.ads.overlay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class MenuAdapter extends BaseAdapter
{
    final AdMenuView menuView;

    private Context  context;

    private List<String> items;

    public MenuAdapter(AdMenuView adMenuView, Context context, List<String> items)
    {
        super();
        menuView = adMenuView;
        this.context = context;
        this.items = items;
    }

    public int getCount()
    {
        return items.size();
    }

    public Object getItem(int position)
    {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        String text = items.get(position);
        MenuItemView itemView;
        // A recycled row is reused only when it shows the same text, because MenuItemView builds
        // its icon or label once in its constructor.
        if (convertView == null || !text.equals(((MenuItemView) convertView).getText()))
        {
            itemView = new MenuItemView(menuView, context, text);
        }
        else
        {
            itemView = (MenuItemView) convertView;
        }

        // Icon rows, including the "point2" divider, get 35-pixel side padding; plain text rows
        // get 20.
        if (itemView.icon != null)
        {
            itemView.setPadding(35, 0, 35, 0);
        }
        else
        {
            itemView.setPadding(20, 0, 20, 0);
        }

        return itemView;
    }

}
