package com.cysavan.android.ads.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.cysavan.android.ads.AdView;
import com.cysavan.android.ads.AdViewListener;

/**
 * An app's Activity with the ad banner above its own content, as the library is meant to be used.
 */
public class ExampleActivity extends Activity implements AdViewListener {
	public AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView content = new TextView(this);
		content.setText("示例应用的内容");

		adView = new AdView(this, 0x202020, 0xffffffff, 200);
		adView.setAPPId("example-app");
		adView.setTestMode(true);
		adView.setAdViewListener(this);
		setContentView(adView.insertAdToView(content));
		adView.showAgreement();
	}

	public void OnAdViewOpen(AdView adView) {
		System.out.println("listener: ad detail opened");
	}

	public void OnAdViewClose(AdView adView) {
		System.out.println("listener: ad detail closed");
	}
}
