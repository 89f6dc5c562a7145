/*
 * Talks to the billing service over IInAppBillingService, at API version 3. startSetup binds the
 * service, and onServiceConnected stores mService, which every later call uses, so purchases,
 * queries and consumption must wait for the setup listener. A purchase flow stores its request
 * code and listener and starts the store's screen; its answer is finished only when the activity
 * passes its onActivityResult into handleActivityResult. Each result reaches its listener as an
 * IabResult. Store response codes are used as they come, and the helper's own failures use the
 * negative IABHELPER codes. dispose unbinds the service and clears the stored state.
 */
package com.obvanix.sdk.payplugin.google.IabHelper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play's in-app billing (version 3) for GPPayHelper: set-up by binding the billing
 * service, purchase flows, the owned purchases and their consumption.
 */
public class IabHelper {
    /**
     * Store response codes, as the service returns them.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The helper's own failures are negative, so they can't collide with the store's response
     * codes, which start at 0.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    /**
     * Item types for the store's calls: one-time products and subscriptions.
     */
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String ITEM_TYPE_SUBS = "subs";
    static final String BILLING_SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    static final String BILLING_SERVICE_PACKAGE = "com.android.vending";

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Gates only logDebug; errors are logged through PDLog.e whatever its value.
     */
    private boolean mDebugLog;
    /** True while a purchase flow waits for the store's answer. */
    public boolean mAsyncInProgress;
    /**
     * Null until the service connects, and again after a disconnect or dispose.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * The request code of the last started flow; handleActivityResult answers only results that
     * carry it.
     */
    private int mRequestCode;
    /**
     * Null until a flow starts and after dispose, and handleActivityResult then returns false.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * base64PublicKey: the app's RSA public key (X.509), which signs every purchase it takes.
     */
    public IabHelper(Context context, String base64PublicKey) {
        mContext = context;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            PDLog.d("IabHelper: " + msg);
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The connection's callbacks come later, after bindService has returned; the setup
        // listener is answered from onServiceConnected.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // Checks in-app products only; a response of 0 means billing is supported.
                    response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                IabResult result = new IabResult(response, "Setup");
                logDebug(result.toString());
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later calls after a disconnect find mService null.
                mService = null;
            }
        };
        Intent intent = new Intent(BILLING_SERVICE_ACTION).setPackage(BILLING_SERVICE_PACKAGE);
        // bindService returning false means no service matched the intent, and the listener is
        // answered at once with code 3.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // Cleared so that dispose does not unbind a connection that was never bound.
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No billing service"));
        }
    }

    public void dispose() {
        // A second dispose finds the connection null and unbinds nothing.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        // Clearing the listener makes a late store answer return false from handleActivityResult.
        mPurchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * Asks the store for the purchase screen and starts it; its answer comes to
     * handleActivityResult. A store that gives no screen answers the listener at once.
     */
    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                    OnIabPurchaseFinishedListener listener, String extraData) {
        int response;
        try {
            // extraData goes to the store with the purchase and is returned in the purchase's
            // data.
            Bundle buyIntent = mService.getBuyIntent(3, mContext.getPackageName(), sku, itemType, extraData);
            response = buyIntent.getInt("RESPONSE_CODE");
            if (response == BILLING_RESPONSE_RESULT_OK) {
                // The request code, listener and flag are stored before the screen starts, so the
                // answer can be matched.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                mAsyncInProgress = true;
                PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
                // The answer arrives in act's onActivityResult under requestCode, with no flags
                // set.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (RemoteException e) {
            // The remote call failed before any state was stored.
            response = IABHELPER_REMOTE_EXCEPTION;
        } catch (IntentSender.SendIntentException e) {
            // The flag was already set to true before the send failed, so it is reset here.
            mAsyncInProgress = false;
            response = IABHELPER_SEND_INTENT_FAILED;
        }
        // Every response other than OK ends here: for example, a store answer of 3 calls the
        // listener with IabResult(3, "Purchase of " + sku) and a null purchase.
        IabResult result = new IabResult(response, "Purchase of " + sku);
        logDebug(result.toString());
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * The store's answer to a purchase flow; false when it is not the answer to one.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result is left to the caller.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        mAsyncInProgress = false;
        // A missing RESPONSE_CODE counts as OK, which leaves the activity's result code to decide.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        Purchase purchase = null;
        // With RESULT_OK and response 0, the purchase is parsed and verified. With RESULT_CANCELED
        // and no RESPONSE_CODE, the response becomes 1, user canceled. A non-zero store code is
        // kept as it is.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            try {
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
                if (!verifyPurchase(purchase)) {
                    // A signature that does not verify drops the purchase and reports
                    // IABHELPER_VERIFICATION_FAILED.
                    purchase = null;
                    response = IABHELPER_VERIFICATION_FAILED;
                }
            } catch (JSONException | NullPointerException e) {
                // A JSONException or NullPointerException while reading the purchase reports
                // IABHELPER_BAD_RESPONSE with a null purchase.
                response = IABHELPER_BAD_RESPONSE;
            }
        } else if (response == BILLING_RESPONSE_RESULT_OK) {
            response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        }
        IabResult result = new IabResult(response, "Purchase answer");
        logDebug(result.toString());
        mPurchaseListener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * The owned one-time products and subscriptions.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // One Inventory is filled by both queries.
        Inventory inventory = new Inventory();
        int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
        // Subscriptions are asked for only when the in-app query succeeds, so the first failing
        // code is the one reported.
        if (response == BILLING_RESPONSE_RESULT_OK) {
            response = queryPurchases(inventory, ITEM_TYPE_SUBS);
        }
        IabResult result = new IabResult(response, "Inventory");
        logDebug(result.toString());
        // The listener runs on the caller's thread before this method returns, and it gets the
        // inventory even on failure, holding whatever was added before the failure.
        listener.onQueryInventoryFinished(result, inventory);
    }

    private int queryPurchases(Inventory inventory, String itemType) {
        try {
            // A null continuation token asks for the first page of owned items only.
            Bundle owned = mService.getPurchases(3, mContext.getPackageName(), itemType, null);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            // The two lists run in parallel: signature i belongs to purchase data i.
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < data.size(); i++) {
                Purchase purchase = new Purchase(data.get(i), signatures.get(i));
                if (!verifyPurchase(purchase)) {
                    PDLog.e("IabHelper: signature of " + purchase.getSku() + " does not verify, left out");
                    // A purchase that does not verify is logged and skipped, and the loop goes on
                    // with the rest.
                    continue;
                }
                // Keyed by SKU, so a later entry for the same SKU replaces an earlier one.
                inventory.mPurchaseMap.put(purchase.getSku(), purchase);
            }
            return BILLING_RESPONSE_RESULT_OK;
        } catch (RemoteException e) {
            return IABHELPER_REMOTE_EXCEPTION;
        } catch (JSONException e) {
            return IABHELPER_BAD_RESPONSE;
        }
    }

    /**
     * True when the purchase's JSON is signed (SHA1withRSA) with the app's key.
     */
    private boolean verifyPurchase(Purchase purchase) {
        // An empty key or signature gives false without any attempt to verify.
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(purchase.getSignature())) {
            return false;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            // The key is the Base64 text decoded into an X.509 public key.
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(android.util.Base64.decode(mSignatureBase64, android.util.Base64.DEFAULT))));
            // The signature covers the purchase's original JSON string as the store sent it.
            sig.update(purchase.getOriginalJson().getBytes());
            return sig.verify(android.util.Base64.decode(purchase.getSignature(), android.util.Base64.DEFAULT));
        } catch (Exception e) {
            // Any failure, such as a key or signature that won't decode, is logged and counts as
            // not verified.
            PDLog.e(e);
            return false;
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        int response;
        try {
            // Consumes by the purchase's token; a response of 0 means it was consumed.
            response = mService.consumePurchase(3, mContext.getPackageName(), purchase.mToken);
        } catch (RemoteException e) {
            response = IABHELPER_REMOTE_EXCEPTION;
        }
        IabResult result = new IabResult(response, "Consume of " + purchase.getSku());
        logDebug(result.toString());
        // Like the other calls named Async, this one answers its listener before returning.
        listener.onConsumeFinished(purchase, result);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * info is non-null only when the purchase succeeded and its signature verified.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
