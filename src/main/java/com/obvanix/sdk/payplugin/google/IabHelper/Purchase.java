/*
 * Parses one purchase's JSON once, in the constructor. The raw text and the signature are kept
 * exactly as given, next to the product id and token read from that text.
 */
package com.obvanix.sdk.payplugin.google.IabHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play gives it: its JSON (productId, purchaseToken, ...) and signature.
 */
public class Purchase {
    final String mOriginalJson;
    final String mSignature;
    final String mSku;
    final String mToken;

    Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        // productId is required: getString throws JSONException when the key is missing, which
        // fails the constructor. purchaseToken is optional and becomes "" when absent.
        mSku = json.getString("productId");
        mToken = json.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }
}
