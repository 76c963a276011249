/*
 * A layout that first shows a built-in text ad, then replaces it with ads fetched in the
 * background, and reacts to taps. A size change starts a RefreshScheduler, whose AdRefreshTask
 * fetches through AdManager and posts the result to the handler. prepare builds the next content,
 * and showView animates it in and re-reads the refresh interval. The view's own monitor guards
 * isGetingAd, popup and the timer fields, which the UI thread, the timer thread and loader threads
 * share. Setting isGetingAd to true is how hiding and detail popups pause refreshes.
 */
package com.cysavan.android.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cysavan.android.ads.util.AdActionHandler;
import com.cysavan.android.ads.util.AdAnimator;
import com.cysavan.android.ads.data.AdData;
import com.cysavan.android.ads.data.AdEnvironment;
import com.cysavan.android.ads.overlay.AdContent;
import com.cysavan.android.ads.overlay.AdMenuView;
import com.cysavan.android.ads.overlay.DefaultAdContent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 广告视图：处理点击事件，定时请求广告并切换显示的广告内容。
 */
public class AdView extends RelativeLayout {

	/**
	 * The content currently displayed. init sets it, and the setVisibility methods call show,
	 * pause or stop on it without a null check.
	 */
	public AdContent ui = null;
	public AdContent newui;
	/**
	 * Holds the placeholder from init so that onSizeChanged never recycles it.
	 */
	AdContent initialContent = null;
	/**
	 * Built lazily by getWaitingAd and reused each time a detail popup is loading.
	 */
	AdContent waitingContent = null;
	AdMenuView popup = null;// 广告主界面
	AdMenuView clickPopup = null;// 单击显示的界面
	
	/**
	 * The ad being shown. init clears it after configuring the placeholder, so taps do nothing
	 * until a fetched ad is stored here.
	 */
	AdData mResponse = null;
	/**
	 * AdRefreshTask sets this back to true after a failed fetch. While it is true, prepare reports
	 * nothing about the previous ad.
	 */
	boolean firstLaunch = true;// 是否为第一次广告请求
	boolean isGetingAd = false;// 是否正在请求广告请求
		
	AdManager mAdManager = new AdManager(this);
	
	int mTextColor = 0xffff0000;// 文字颜色
	public int mTypeface = Typeface.NORMAL;// 文字字体
	public int mTextSize = 15;// 文字大小
	
	Thread mGetDataThd = null;// 广告详情加载线程
	Context mContext;
	/**
	 * Window visibility recorded by onWindowVisibilityChanged. It starts as GONE, and
	 * AdRefreshTask only fetches once the window has reported VISIBLE.
	 */
	int mVisibilityFlag = View.GONE;
	
	public int mShowTime = 0;// 显示时间 
	/**
	 * Set to 1 when a tap opens the detail popup. AdRefreshTask discards fetched ads while it is
	 * nonzero.
	 */
	public int mEnterFlag = 0;// 广告信息展示界面显示标识
	public String PrevSmsDate = null;
	public String PrevSmsAddr = null;
    
    public Bitmap callPhoneNumber = null;// 拨打电话
    public Bitmap divider = null;// 分界图片
    public Bitmap openWebsite = null;// 打开网址
    public Bitmap playSound = null;// 播放声音
    public Bitmap returnBack = null;// 返回
    public Bitmap savePhoneNumber = null;// 保存电话
    public Bitmap sendSms = null;// 发短信
  
	/**
	 * Static, so one value is shared by every AdView instance.
	 */
	public static String adAppid = null;// 应用ID
	
	AdViewListener mListener = null;
	
	OrientationEventListener mOrientationListener = null;
	
	public void setAdViewListener(AdViewListener listener)
    {
        this.mListener = listener;
    }
	
	public void setAPPId(String appid) {
		adAppid = appid;
		AdEnvironment.appId = appid;
	}
	
	public AdView(Context context, int backgroundColor, int textColor, int alpha) {
		super(context);
		// Replaces the colour's alpha byte with alpha. For example, 0x80112233 with alpha 0xff
		// gives 0xff112233. Only the low 8 bits of alpha survive the shift.
		backgroundColor = (backgroundColor & 0xffffff) | (alpha << 24);
		setBackgroundColor(backgroundColor);
		mTextColor = textColor;
		mContext = context;
		mAdManager.context = mContext;
		init();
	}
	
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			// Reads the android textColor attribute as a raw unsigned integer. When the attribute
			// is absent, the text colour becomes opaque white instead of the red field default.
			mTextColor = attrs.getAttributeUnsignedIntValue("http://schemas.android.com/apk/res/android", "textColor", 0xffffffff);
		}
		mAdManager.context = context;
		init();
	}
	
	/**
	 * 将广告条插入到指定View的上方
	 * @param view 传入被修改的View
	 * @return 返回包含广告条和原View的布局
	 */
	public View insertAdToView(View view) {
		// Stacks this view as a 50-pixel-high strip above the given view, inside a vertical
		// LinearLayout that fills its parent.
		LinearLayout box = new LinearLayout(getContext());
		LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setLayoutParams(boxParams);
		
		LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 50);
		box.addView(this, adParams);
		box.addView(view, boxParams);
		// Tags the wrapped view with this AdView, so code holding that view can reach the ad.
		view.setTag(this);
		return box;
	}
	
	public AdManager getAdManager() {
		return mAdManager;
	}
	
	public int getTextColor() {
		return mTextColor;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		AdEnvironment.initDeviceInfo(getContext());
		// When both sizes are zero, the width falls back to the display width, which requires the
		// context to be an Activity. The height is left unchanged in that case.
		if (w == 0 && h == 0) {     
			// 获取手机屏幕宽度
		    DisplayMetrics dm = new DisplayMetrics();      
		    ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		    AdEnvironment.width = dm.widthPixels; 
		}
		else {
			if (w != 0) AdEnvironment.width = w;
			if (h != 0) AdEnvironment.height = h;
		}

		// Recycles the current fetched content on resize, but never the placeholder.
		if (ui != null && ui != initialContent) {
			ui.recycle();
		}
		// Every size change restarts the refresh timer. adInterval is in seconds, so 30 becomes
		// 30000 ms.
		newScheduler(AdEnvironment.adInterval * 1000);
	}
	
	/**
	 * The scheduler runs on a fresh thread and takes the view's lock there, so this call returns
	 * without waiting for that lock.
	 */
	void newScheduler(int interval) {
		RefreshScheduler scheduler = new RefreshScheduler(this, interval);
		new Thread(scheduler).start();
	}
	
	/**初始化默认广告内容和图片资源。内部使用，请勿调用*/
	void init() {
		// Shows a text ad (type 3) so the view has content before any fetch. Afterwards mResponse
		// is cleared, so taps ignore this placeholder.
		ui = new DefaultAdContent(this);
		mResponse = new AdData();
		mResponse.adType = 3;
		mResponse.text = "欢迎订购《示例》广告 www.adnetwork.example";
		mResponse.title = "adnetwork ad";
		ui.setData(mResponse);
		ui.show();
		mResponse = null;
		initialContent = ui;
		// Action icons are decoded from classpath resources bundled with the library, not from
		// Android resource ids.
		callPhoneNumber = BitmapFactory.decodeStream(getClass().getResourceAsStream("/res/drawable/cysavan_call_phone_number.png"));
		divider = BitmapFactory.decodeStream(getClass().getResourceAsStream("/res/drawable/cysavan_divider.png"));
		openWebsite = BitmapFactory.decodeStream(getClass().getResourceAsStream("/res/drawable/cysavan_open_website.png"));
		playSound = BitmapFactory.decodeStream(getClass().getResourceAsStream("/res/drawable/cysavan_play_sound.png"));
		returnBack = BitmapFactory.decodeStream(getClass().getResourceAsStream("/res/drawable/cysavan_return_back.png"));
		savePhoneNumber = BitmapFactory.decodeStream(getClass().getResourceAsStream("/res/drawable/cysavan_save_phone_number.png"));
		sendSms = BitmapFactory.decodeStream(getClass().getResourceAsStream("/res/drawable/cysavan_send_sms.png"));
	}

	@Override
	public void setVisibility(int visibility) {
		// INVISIBLE is turned into GONE, so hiding always stops the content instead of pausing it.
		if (visibility == View.INVISIBLE)
			visibility = View.GONE;
		// The lock keeps a hide from interleaving with AdRefreshTask's checks. isGetingAd is set
		// to true to block refreshes while hidden and back to false to allow them.
		synchronized (this) {
			switch (visibility) {
				case View.VISIBLE:
					ui.show();
					isGetingAd = false;
					break;
				case View.INVISIBLE:
					ui.pause();
					clearAnimation();
					isGetingAd = true;
					break;
				case View.GONE:
					ui.stop();
					clearAnimation();
					isGetingAd = true;
					break;
			}
			super.setVisibility(visibility);
		}

	}
	
	/**
	 * Works like setVisibility but keeps INVISIBLE as it is and does not clear animations, so
	 * INVISIBLE only pauses the content.
	 */
	public void setVisibility2(int visibility) {
		synchronized (this) {
			switch (visibility) {
				case View.VISIBLE:
					ui.show();
					isGetingAd = false;
					break;
				case View.INVISIBLE:
					ui.pause();
					isGetingAd = true;
					break;
				case View.GONE:
					ui.stop();
					isGetingAd = true;
					break;
			}
			super.setVisibility(visibility);
		}
	}
	
	public void setVisibility3(int visibility) {
		// On INVISIBLE, the task is cancelled before the timer and both fields are cleared. After
		// that, only onSizeChanged or an interval change starts a new scheduler.
		if (visibility == View.INVISIBLE && timer != null) {
			if (task != null) {
				while (!task.cancel());
				task = null;
			}
			timer.cancel();
			timer = null;
		}
		// setVisibility maps INVISIBLE to GONE and stops the current content. releaseViews then
		// stops every cached content object.
		setVisibility(visibility);
		if (visibility == View.INVISIBLE) {
			mAdManager.releaseViews();
		}
		setVisibility(visibility);
	}
	
	/**
	 * Picks the cached content for the new ad's type and settles the previous ad, then loads the
	 * new data. Settling means one of: closing its popup and reporting flags, reporting click
	 * action 2, or reporting event 2. It returns null for an unknown type or for data the content
	 * rejects. mResponse must already hold the new ad.
	 */
	AdContent prepare() {
		AdContent content = mAdManager.createAdView(mResponse.adType, this);
		if (content == null) {
			// 不支持的数据类型
			return null;
		}
		
		if (firstLaunch) {
			popup = null;
		}
		else if (popup != null) {
			// The previous detail popup reports its flags and is removed from the root view before
			// the new ad replaces it.
			popup.reportFlags();
			((ViewGroup)getRootView()).removeView(popup);
			popup = null;
		}
		else if (clickPopup != null) {
			clickPopup.reportAction(2);
			clickPopup = null;
		}
		else {// 效果统计上报
			// The report is skipped when AdEnvironment.adId is empty. A null id still passes this
			// test.
			if (!"".equals(AdEnvironment.adId)) {
				mAdManager.reportEvent(2);
			}
		}
		
		if (!content.setData(mResponse)) {
			// 广告内容数据不合法
			return null;
		}
		
		return content;
	}
	
	/**
	 * Animates from the current content to the new one. updateConfig then applies the settings of
	 * the ad still held in mResponse.
	 */
	void showView(AdContent content) {
		AdAnimator.transition(this, ui, content, true);
		updateConfig();
	}
	
	/**
	 * Only a changed interval restarts the scheduler, so ads with the same interval keep the
	 * running timer. For example, a change from 30 to 60 seconds schedules a 60000 ms timer.
	 */
	void updateConfig() {
		int prevInterval = AdEnvironment.adInterval;
		AdEnvironment.applyAdData(mResponse);
		if (prevInterval != AdEnvironment.adInterval) {
			newScheduler(AdEnvironment.adInterval * 1000);
		}
	}
	
	/**
	 * RefreshScheduler replaces these under the view's lock, and setVisibility3 cancels and clears
	 * them.
	 */
	Timer timer = null;
	/**
	 * Bound to the looper of the thread that constructs the view. AdRefreshTask posts fetched ads
	 * to it.
	 */
	Handler handler = new Handler();
	TimerTask task = null;
	
	/**
	 * true pauses the timed refresh and false lets it resume, since AdRefreshTask skips while the
	 * flag is set.
	 */
	public void setGetingAd(boolean b){
		isGetingAd = b;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		synchronized (this) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) { 					
				// Direct-action ads act on the tap at once: clickType 2 calls, 4 opens the url,
				// and 1 sends an SMS if a number is present. The reused clickPopup lets prepare
				// report the action when the next ad arrives.
				if (mResponse != null && mResponse.isDirectAction()) {
					// 单击后拨打电话、打开网页、发送短信等操作
					if (clickPopup == null) {
						clickPopup = new AdMenuView(this);
					}
					mActionHandler = new AdActionHandler(getContext(), clickPopup);					
					if (mResponse.clickType == 2) {
						// 单击拨打电话
						mActionHandler.callPhone(getContext(), mResponse.phoneNumber);
					}
					else if (mResponse.clickType == 4) {
						// 单击网址调用浏览器
						mActionHandler.openWebsite(getContext(), mResponse.url);
					}
					else if (mResponse.clickType == 1 && (mResponse.smsNumber != null && !mResponse.smsNumber.equals(""))) {
						// 单击发送短信
						mActionHandler.sendSms(getContext(), mResponse.smsNumber, mResponse.smsContent);
					}
				}
				else {
					// Refreshes are paused for the detail popup. The flag is cleared again below
					// when the ad has no detail menu.
					isGetingAd = true;
					if (mResponse != null && mResponse.hasDetailMenu()) {
						// On the first tap, the popup is marked as entered, the waiting text ad is
						// swapped in, and AdDataLoader is started. AdDataLoader loads the header,
						// asks the popup to show and clears mGetDataThd.
						if (popup == null && mEnterFlag == 0) {
							mEnterFlag = 1;
							mShowTime = 0;
							popup = new AdMenuView(this, mResponse, mListener);
							AdAnimator.transition(this, ui, getWaitingAd(), false);
							if (mGetDataThd == null) {
								mGetDataThd = new Thread(new AdDataLoader(this));
								mGetDataThd.start();
							}
						}
						else if (mGetDataThd == null && mEnterFlag == 0 && mShowTime != 0) {
							// 显示广告信息展示界面
							try {
								// Reshows the existing popup only when no loader thread is
								// running, the popup is not marked entered, and mShowTime is
								// nonzero; this class only ever resets mShowTime to 0. Running out
								// of memory is logged instead of failing the tap.
								popup.show();
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							}
						}
					}
					else {
						isGetingAd = false;
					}
				}
			}
		}

		// The event is always passed on, so the superclass decides the return value.
		return super.onTouchEvent(event);
	}
	
	public void showAgreement() {
		showAgreement(null);
	}
	public void showAgreement(String msg) {
		// Once the user has agreed, the dialog is never shown again, because the positive button
		// sets AdEnvironment.ready.
		if (AdEnvironment.ready)
			return;
		if (msg == null) {
			msg = "本软件终身免费使用，不收取任何费用，不包含任何收费代码，不包含任何恶意收费代码。由于手机上网而产生的GPRS流量、3G流量等流量费用由使用者自己支付，由运营商收取与本软件无关。软件运行过程中可能会提取一些软件需要的信息。"
		       	+"1.我们收集的大多数终端软件的基本信息都是用户自己同意安装本免费应用并提供给我们的。例如，我们需要得到用户的手机机型等信息，方便我们对软件进行优化升级，满足用户最好体验。\n"
	   			+"2.有时，我们会记录您的看到本免费软件的精美图片或者文字，同时你点击图片、文字，我们可能记录你对在本软件的界面上面的大部分点击行为。例如，您需要向我们咨询有关于软件的问题，请求软件帮助，或者拨打软件自带的电话，我们将记录您拨打的次数，作为我们统计我们的服务标准。\n"
	   			+"3.我们其他收集了大多数移动设备特定信息（例如，您的设备和硬件 ID 以及设备类型、请求类型、运营商、运营商用户、请求的内容、您的设备的基本使用本软件的统计信息以及本软件产品和服务的使用情况）可能是唯一的，或是包含您认为是私人信息的内容，但这些信息本身并不能让我们软件识别出您的身份。\n"
	   			+"4.使用不同的免费软件会得到你不同的相关信息，例如：您使用免费的定位功能的产品和服务，可能会向我们发送位置信息。这些信息可能会暴露您的真实位置（例如 GPS 数据），也可能不会（例如您只提交部分地址以查看区域地图）。\n"
	   			+"5.我们提供免费产品和服务的同时还提供图片文字、语音、短信等等的商家宣传，促销，打折，等活动，如果您在参与以上任何商家活动过程中，得到的利弊与本软件无任何关系。\n"
	   			+"6.我们使用您的信息来处理和个性化您的请求。我们还会使用这些信息提供支持、开发新功能以及改进我们的产品和服务的整体质量。\n"
	   			+"7.我们还可能使用这些信息为您显示您的活动历史记录、提供有关您或您使用我们产品或服务的统计信息，或提供更佳用户体验。";
	   	}
		// The context must be an Activity, and the reject button finishes it.
		Activity context = (Activity) getContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		AlertDialog dialogView = builder.create();
		dialogView.setMessage(msg);
		AgreementClickListener listener = new AgreementClickListener(this, context);
		// One listener handles both buttons and tells them apart by the which value.
		dialogView.setButton("同意", listener);
		dialogView.setButton2("拒绝", listener);
		dialogView.show();
	}
	
	// 处理广告点击事件
	AdActionHandler mActionHandler = null;
	
	public void setTestMode(boolean isTestMode) {
		AdEnvironment.testMode = isTestMode;
	}

	public AdContent getCurrentAd() {
		return ui;
	}
	
	public AdContent getWaitingAd() {
		// Built on first use with the title of the ad shown at that moment. Later popups keep that
		// first title.
		if (waitingContent == null) {
			waitingContent = new DefaultAdContent(this);
			AdData data = new AdData();
			data.adType = 3;
			data.text = "正在装载详细广告内容，请稍后";
			data.title = mResponse.title;
			waitingContent.setData(data);
		}
		return waitingContent;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Tracks only the window's visibility, separate from the view's own. AdRefreshTask checks
		// both.
		if (visibility == View.GONE) {
			mVisibilityFlag = View.GONE;
		}
		else if (visibility == View.INVISIBLE) {
			mVisibilityFlag = View.INVISIBLE;
		}
		else if (visibility == View.VISIBLE) {
			mVisibilityFlag = View.VISIBLE;
		}
	}

}
