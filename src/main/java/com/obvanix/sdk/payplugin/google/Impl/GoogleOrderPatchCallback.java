/*
 * Receives the purchases that GPPayHelper reports when patching orders and sends each one to
 * server verification with the same isShowTips flag. It then hides the progress HUD, but only if
 * tips were shown.
 */
package com.obvanix.sdk.payplugin.google.Impl;

import com.obvanix.sdk.payplugin.google.IabHelper.GPPayHelper;
import com.obvanix.sdk.payplugin.google.IabHelper.Purchase;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;

import java.util.List;

class GoogleOrderPatchCallback implements GPPayHelper.GoogleOrderPatchListener {
	final PayAccessImpl payAccessImpl;
	final boolean isShowTips;

	GoogleOrderPatchCallback(PayAccessImpl payAccessImpl, boolean isShowTips) {
		this.payAccessImpl = payAccessImpl;
		this.isShowTips = isShowTips;
	}

	@Override
	public void onFinish(List<Purchase> purchases) {

		for (int i = 0; i < purchases.size(); i++) {
			GPPayHelper.getInstance().doVerifyForServer(purchases.get(i), isShowTips);
		}
		// The HUD is hidden here even when the purchase list is empty.
		if (isShowTips == true) {
			PDProgressHelper.getInstance().hideHud();
		}
	}
}
