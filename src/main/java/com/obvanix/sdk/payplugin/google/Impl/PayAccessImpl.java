package com.obvanix.sdk.payplugin.google.Impl;

import android.app.Activity;

import com.obvanix.sdk.payplugin.google.IabHelper.GPPayHelper;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;

import java.util.List;

/**
 * The SDK's pay entry for Google Play: it takes the game's pay listener, which hears every
 * payment's result, and patches orders that were paid but not delivered. Set-up, purchases and
 * activity results go through GPPayHelper.
 */
public class PayAccessImpl {
    public PayAccessImpl(PDPayCallback.PayListener payListener) {
        PDPayCallback.payListener = payListener;
    }

    /**
     * Sends every owned purchase (or those among productIds) to server verification; isShowTips
     * shows progress until then and lets the game hear each result.
     */
    public void doOrderPatch(Activity activity, List<String> productIds, boolean isShowTips) {
        if (isShowTips) {
            PDProgressHelper.getInstance().showHud(activity);
        }
        GPPayHelper.getInstance().doOrderPatch(productIds, new GoogleOrderPatchCallback(this, isShowTips));
    }
}
