/*
 * Handles the agreement dialog buttons. Rejecting finishes the hosting activity, and agreeing sets
 * AdEnvironment.ready so showAgreement no longer opens the dialog.
 */
package com.cysavan.android.ads;

import android.app.Activity;
import android.content.DialogInterface;

import com.cysavan.android.ads.data.AdEnvironment;

class AgreementClickListener implements DialogInterface.OnClickListener {
	final AdView adView;
	final Activity activity;
	
	AgreementClickListener(AdView adView, Activity activity) {
		this.adView = adView;
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which) {
		switch(which){
		case DialogInterface.BUTTON_NEGATIVE:
			activity.finish();
			break;
		case DialogInterface.BUTTON_POSITIVE:
			AdEnvironment.ready = true;
			break;
		}
	}
}
