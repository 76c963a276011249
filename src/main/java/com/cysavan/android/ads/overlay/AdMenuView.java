/*
 * Shows a full-screen list menu over the host Activity for one ad. The list holds an optional
 * header image, the ad text, a divider, and contact entries chosen from the adData.extType bits
 * and non-empty fields, and it ends with "返回". A caller loads the header with loadHeaderImage,
 * then requestShow posts SHOW_LIST to MenuHandler on the main looper, which runs setup and then
 * show. setup must come first, because show returns early unless loaded is set. Taps go to
 * AdActionHandler or start a CloseRequest thread that posts HIDE_LIST back to the handler, and
 * pendingFlags collects bits that the report methods hand to ClickCountTask threads.
 */
package com.cysavan.android.ads.overlay;

import android.app.Activity;
import android.app.ListActivity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cysavan.android.ads.AdView;
import com.cysavan.android.ads.AdViewListener;
import com.cysavan.android.ads.data.AdData;
import com.cysavan.android.ads.util.AdActionHandler;
import com.cysavan.android.ads.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出的广告菜单列表
 */
public class AdMenuView extends ListView implements AdapterView.OnItemClickListener
{

    AdData               adData;
    AdView               adView;

    /** 执行联系 */
    AdActionHandler      contactActions      = null;

    /** 主布局视图 */
    View                 rootView;

    /** 消息处理类 */
    public Handler       handler             = new MenuHandler(this);

    /**
     * Set by loadHeaderImage and read by addHeader; null means the list gets no header row, so
     * loadHeaderImage must run before setup for a header to appear.
     */
    Bitmap               headerBitmap        = null;
    /**
     * Non-null while a CloseRequest is pending; MenuHandler clears it after handling any message,
     * so repeated "返回" taps start only one close thread.
     */
    Thread               workerThread        = null;

    /** 待上报的标志 */
    int                  pendingFlags        = 0;
    /**
     * Counts rows ahead of the first tappable entry: one for the header image view and one for the
     * ad text row. For example, header plus text gives 2, so taps on positions 0 and 1 are
     * ignored.
     */
    int                  headerCount         = 0;

    ListAdapter          originalAdapter;

    /** 是否ListActivity的标志 */
    boolean              isListActivity      = false;

    ListView             activityListView    = null;
    private boolean      loaded              = false;
    AdViewListener       listener            = null;
    MenuAdapter          adapter             = null;
    /**
     * The list is added to the Activity content only on the first show; later shows just make it
     * visible again.
     */
    boolean              firstShow           = true;

    /**
     * Leaves adData and listener null, so setup, show and buildItems need adData assigned before
     * they run.
     */
    public AdMenuView(AdView adView)
    {
        super(adView.getContext());
        this.adView = adView;
    }

    public AdMenuView(AdView adView, AdData adData, AdViewListener listener)
    {
        super(adView.getContext());

        this.adView = adView;
        this.adData = adData;

        // Takes the platform list id android.R.id.list, the id a ListActivity uses for its list
        // view.
        setId(android.R.id.list);

        this.listener = listener;

        setBackgroundColor(0xff1e556e);

        setDivider(null);
        // A cache color hint of 0 stops the list from painting an opaque color over its background
        // while scrolling.
        setCacheColorHint(0);
        setSmoothScrollbarEnabled(false);
    }

    public void loadHeaderImage()
    {
        // Passed to ImageLoader as an out buffer; its contents are not read here.
        StringBuffer urlCode = new StringBuffer("");

        try
        {
            // An empty imageExt skips loading and leaves headerBitmap unchanged.
            if (!"".equals(adData.imageExt))
            {
                headerBitmap = ImageLoader.loadBitmap(adData.imageExt, urlCode);
            }

        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
            System.gc();

            // After running out of memory the menu continues without a header instead of failing.
            headerBitmap = null;
        }

    }

    public boolean setup()
    {
        contactActions = new AdActionHandler(adView.getContext(), this);

        // Must run before buildItems, which counts the header in headerCount when deciding whether
        // an extType of 0 still has something to show.
        addHeader();

        List<String> items = buildItems();

        // A null list means nothing to show; loaded stays false so a later show returns without
        // touching the Activity.
        if (items == null)
        {
            loaded = false;

            return false;
        }

        adapter = new MenuAdapter(this, adView.getContext(), items);

        isListActivity = adView.getContext() instanceof ListActivity;

        setOnItemClickListener(this);

        loaded = true;

        return true;
    }

    void addHeader()
    {
        if (headerBitmap == null)
        {
            return;
        }

        RelativeLayout topPanel = new RelativeLayout(getContext());

        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(headerBitmap);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        topPanel.addView(imageView, params);

        headerCount++;

        addHeaderView(topPanel);
    }

    public void show()
    {
        // With no contact bits set, the menu is worth opening only if a header image or ad text
        // row exists.
        if (adData.extType == 0)
        {
            if (headerCount == 0)
            {
                return;
            }
        }

        if (!loaded)
        {
            return;
        }

        if (listener != null)
        {
            listener.OnAdViewOpen(adView);
        }

        // The ad view is hidden while the menu covers the screen; hide makes it visible again.
        adView.setVisibility2(View.INVISIBLE);

        // Requires the AdView to have been created with an Activity context.
        Activity activity = (Activity) adView.getContext();

        // 暂不支持ListActivity方式
        isListActivity = false;

        if (isListActivity)
        {
            ListActivity originalActivity = (ListActivity) activity;

            activityListView = originalActivity.getListView();
            activityListView.setId(View.NO_ID);

            originalAdapter = originalActivity.getListAdapter();

            originalActivity.setListAdapter(adapter);

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT);

            if (firstShow)
            {
                activity.addContentView(this, params);
                firstShow = false;
            }
            else
            {
                setVisibility(VISIBLE);
                invalidate();
            }
        }
        else
        {
            setAdapter(adapter);

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT);

            if (firstShow)
            {
                // MATCH_PARENT params make the list cover the Activity content.
                activity.addContentView(this, params);
                firstShow = false;
            }
            else
            {
                setVisibility(VISIBLE);
                invalidate();
            }
        }

        // Stored for hide, which invalidates it, so hide expects show to have run at least once.
        rootView = adView.getRootView();

        if (pendingFlags == 0)
        {
            // With no accumulated flags, the next report defaults to 6 (2 | 4).
            pendingFlags = 6;
        }

        setVisibility(VISIBLE);

        // 便于获取焦点
        setFocusable(true);
        // Focus lets onKeyDown receive the back key so the menu can close itself.
        requestFocus();

        setOnItemClickListener(this);
    }

    /**
     * Reverses show: it hides the list and the waiting ad, restores the ad view, clears its
     * getting-ad flag, counts one more display in mShowTime, resets mEnterFlag and notifies the
     * listener.
     */
    public void hide()
    {
        setVisibility(INVISIBLE);

        adView.getWaitingAd().hide();

        adView.setVisibility2(View.VISIBLE);
        adView.setGetingAd(false);

        rootView.invalidate();

        adView.mShowTime++;
        adView.mEnterFlag = 0;

        if (listener != null)
        {
            listener.OnAdViewClose(adView);
        }
    }

    /**
     * 生成菜单项，没有可显示的内容时返回null
     */
    private List<String> buildItems()
    {
        List<String> items = new ArrayList<String>();

        if (adData.text != null && adData.text.length() > 0)
        {
            // The ad text becomes a plain label row, counted in headerCount so taps on it are
            // ignored.
            items.add(adData.text);
            headerCount++;
        }

        final int extType = adData.extType;

        if (extType == 0 && headerCount == 0)
        {
            return null;
        }

        // MenuItemView draws this marker string as the divider image rather than as text.
        items.add("point2");

        // Bit 2 adds the phone entry, bit 4 the website entry and bit 1 the SMS entry, each only
        // when its data is non-empty. For example, extType 6 with phoneExt and urlExt set gives
        // [text, "point2", "客服电话", "客服网站", "返回"].
        if ((extType & 2) != 0 && adData.phoneExt != null && !adData.phoneExt.equals(""))
        {
            items.add("客服电话");
        }

        if ((extType & 4) != 0 && adData.urlExt != null && !adData.urlExt.equals(""))
        {
            items.add("客服网站");
        }

        // SMS needs message content plus a target, either smsNumber or phoneExt as a fallback;
        // onItemClick uses the same order.
        if ((extType & 1) != 0 && adData.smsContent != null && !adData.smsContent.equals("")
                && ((adData.smsNumber != null && !adData.smsNumber.equals("")) || (adData.phoneExt != null && !adData.phoneExt
                        .equals(""))))
        {
            items.add("客服短信");
        }

        if (items.size() == 0 && headerCount == 0)
        {
            return null;
        }

        items.add("返回");

        return items;
    }

    /**
     * ORs bits into the pending set; they are sent together by the next reportFlags or
     * reportAction.
     */
    public void addFlag(int flag)
    {
        pendingFlags |= flag;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // Header image and ad text rows carry no action.
        if (position < headerCount)
        {
            return;
        }

        // Any exception from the cast or the contact actions is swallowed, so a failed tap leaves
        // the menu open.
        try
        {
            MenuItemView miv = (MenuItemView) view;
            String text = miv.getText();

            if (text.equals("客服电话"))
            {
                contactActions.callPhone(adView.getContext(), adData.phoneExt);
            }
            else if (text.equals("客服网站"))
            {
                contactActions.openWebsite(adView.getContext(), adData.urlExt);
            }
            else if (text.equals("客服短信"))
            {
                if (adData.smsNumber != null && !adData.smsNumber.equals(""))
                {
                    contactActions.sendSms(adView.getContext(), adData.smsNumber, adData.smsContent);
                }
                else
                {
                    contactActions.sendSms(adView.getContext(), adData.phoneExt, adData.smsContent);
                }
            }
            else if (text.equals("返回"))
            {
                // The close goes through a worker thread that posts HIDE_LIST, so hide still runs
                // on the main looper; a non-null workerThread blocks duplicate requests.
                if (workerThread == null)
                {
                    workerThread = new Thread(new CloseRequest(this));
                    workerThread.start();
                }
            }

        }
        catch (Exception exp)
        {

        }
    }

    /**
     * The flag snapshot is captured in the ClickCountTask constructor on this thread, then
     * cleared, so flags added later start a new set.
     */
    public void reportFlags()
    {
        if (pendingFlags == 0)
        {
            return;
        }

        new Thread(new ClickCountTask(this, pendingFlags)).start();

        pendingFlags = 0;
    }

    public void reportAction(int actionFlags)
    {
        // Example: pendingFlags 0 sends 2; pendingFlags 1 sends 1 | 2 | 4 = 7. The pending set is
        // cleared afterwards in both cases.
        if (pendingFlags == 0)
        {
            pendingFlags = 2;
        }
        else
        {
            pendingFlags |= (2 | 4);
        }

        new Thread(new ClickCountTask(this, pendingFlags)).start();

        pendingFlags = 0;
    }

    /**
     * Can be called from any thread; setup and show then run on the main looper through
     * MenuHandler.
     */
    public void requestShow()
    {
        Message msg = new Message();

        msg.what = MenuHandler.SHOW_LIST;

        handler.sendMessage(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes the menu and consumes the key, so the Activity does not also handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            hide();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
