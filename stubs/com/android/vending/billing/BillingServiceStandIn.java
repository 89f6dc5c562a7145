package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for Google Play's billing service (not rebuilt), bound under its intent
 * (com.android.vending.billing.InAppBillingService.BIND, package com.android.vending). It answers
 * unpaid: every purchase flow ends cancelled, without payment, and nothing is owned unless a test
 * calls addOwnedPurchase. Owned purchases are listed by type and consumed by token.
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub {
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private final ArrayList<String[]> owned = new ArrayList<>();

    /** For a test's own call only: the player owns this purchase (type, JSON data, signature). */
    public void addOwnedPurchase(String type, String purchaseData, String signature) {
        owned.add(new String[]{type, purchaseData, signature});
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned) {
            if (purchase[0].equals(type)) {
                data.add(purchase[1]);
                signatures.add(purchase[2]);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        boolean consumed = owned.removeIf(purchase -> purchaseToken.equals(field(purchase[1], "purchaseToken")));
        return consumed ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    private static String field(String purchaseData, String name) {
        try {
            return new JSONObject(purchaseData).getString(name);
        } catch (JSONException e) {
            return "";
        }
    }
}
