/*
 * Wraps one IabHelper behind a singleton to run Google Play in-app billing. init sets up the
 * helper and records whether setup succeeded; doPay launches a purchase or subscription flow;
 * onActivityResult feeds the flow's result back into the helper; doOrderPatch queries owned
 * purchases; and doConsume consumes one. doVerifyForServer posts a purchase to the server and, for
 * products that are not subscriptions, consumes it once the server accepts it. Each call stores
 * its listener in a field that the shared helper callbacks read, so only one flow of each kind is
 * tracked at a time, and init must run before the others.
 */
package com.obvanix.sdk.payplugin.google.IabHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPaymentResultCode;
import com.obvanix.utils.PDUtils.SystemUtils;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
 * object:
 * consume
 * verify google order
 * purchase
 * order patch
 */
public class GPPayHelper {
    /**
     * Raw extras captured in onActivityResult before the helper handles the result, so the
     * purchase callback can hand them to the listener.
     */
    private String mPurchaseData;
    private String mDataSignature;
    private Context mContext;
    private String mProductId;
    private IabHelper mHelper;
    private List<String> mProductids;
    private GooglePayListener mGooglePayListener;
    private GoogleOrderPatchListener mGoogleOrderPatchListener;
    private GoogleConsumeListener mGoogleConsumeListener;
    /**
     * Null until setup finishes, then true or false. isCanPayment treats null as false.
     */
    public Boolean mHelperInited;
    /**
     * The request code passed to both launch flows. Results for this code must reach
     * onActivityResult so that the helper can finish the purchase.
     */
    static final int RC_REQUEST = 10001;

    public static GPPayHelper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The context is kept and later cast to Activity by doPay and doConsume, so it must be an
     * Activity. Setup runs asynchronously, and the listener fires before mHelperInited is set, so
     * isCanPayment called inside onInitSuccess still sees the earlier value.
     */
    public void init(Context context, boolean isDebug, String publicKey, final GooglePayInitListener listener) {
        this.mContext = context;
        mHelper = new IabHelper(mContext, publicKey);
        mHelper.enableDebugLogging(isDebug);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    listener.onInitError();
                    mHelperInited = false;
                } else {
                    listener.onInitSuccess();
                    mHelperInited = true;
                }
            }
        });
    }

    public boolean isCanPayment() {
        return Boolean.TRUE.equals(mHelperInited);
    }

    public void doPay(String productId, String developerPayload, GooglePayListener listener) {
        this.mProductId = productId;
        this.mGooglePayListener = listener;
        // Clears the helper's busy flag directly, so a new flow can be launched even if an earlier
        // one never completed.
        mHelper.mAsyncInProgress = false;
        if (isSubOrder(productId)) {
            mHelper.launchSubscriptionPurchaseFlow(((Activity) mContext), productId, RC_REQUEST, mPurchaseFinishedListener, developerPayload);
        } else {
            mHelper.launchPurchaseFlow(((Activity) mContext), productId, RC_REQUEST, mPurchaseFinishedListener, developerPayload);
        }
    }

    /**
     * A product counts as a subscription only by a ".sub" suffix, checked case-insensitively. For
     * example, "gold.SUB" counts but "gold.sub1" does not.
     */
    private boolean isSubOrder(String productId) {
        if (productId.toLowerCase().endsWith(".sub")) return true;
        return false;
    }

    /**
     * Passing null returns every owned purchase, and a non-empty list returns only the listed IDs
     * that are owned. An empty list or a failed query never calls the listener.
     */
    public void doOrderPatch(List<String> productIds, GoogleOrderPatchListener patchListener) {
        this.mProductids = productIds;
        this.mGoogleOrderPatchListener = patchListener;
        mHelper.queryInventoryAsync(mGotInventoryListener);
    }

    /**
     * Consumes only when the purchase's SKU equals productId; otherwise nothing happens and the
     * listener is never called. The consume is started on the UI thread of the stored Activity.
     */
    public void doConsume(final Purchase patch, String productId, GoogleConsumeListener consumeListener) {
        this.mGoogleConsumeListener = consumeListener;
        if (patch.getSku().equals(productId)) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    mHelper.consumeAsync(patch, mConsumeFinishedListener);
                }
            });
        }
    }

    /**
     * A null Intent hides the progress HUD and returns without passing anything to the helper, so
     * the purchase listener is not called in that case.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            Log.e("PDPay Error", "onGoogleActivityResult error");
            PDProgressHelper.getInstance().hideHud();
            return;
        }
        mPurchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        mDataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
        }
    }

    /**
     * Afterwards mHelper is null, so every other call needs a fresh init.
     */
    public void doDestroy() {
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * Sends the signature, the original purchase JSON and the app version as Base64 of the JSON
     * text. isShow gates the pay callback for consumed products and for failures, but a verified
     * subscription reports success whatever isShow is.
     */
    public void doVerifyForServer(final Purchase patch, final boolean isShow) {
        try {
            final JSONObject postBody = new JSONObject();
            postBody.put("sign", patch.getSignature());//GOOGLE 支付签名
            postBody.put("data", patch.getOriginalJson());//GOOGLE 原始订单数据
            postBody.put("version", SystemUtils.getAppVersionName(mContext));//应用版本信息
            String str = Base64.encode(postBody.toString().getBytes());
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "953", postBody.toString());
            PDPayRequest.PDVerifyGoogleOrder(mContext, str, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {
                }
                @Override
                public void onSuccess(int code, HttpMoudleBase object) {
                    PDProgressHelper.getInstance().hideHud();//验证成功
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "954", postBody.toString());
                    // Subscriptions are never consumed; only other products go through doConsume
                    // after the server accepts them.
                    if (isSubOrder(patch.getSku())) {
                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "957", postBody.toString());
                        PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_SUCCESS);
                    } else {
                        GPPayHelper.getInstance()
                                .doConsume(patch, patch.getSku(),
                                        new GoogleConsumeListener() {
                                            @Override
                                            public void onConsumeSuccess() {
                                                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "957", postBody.toString());
                                                if (isShow) {
                                                    PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_SUCCESS);
                                                }
                                            }
                                            @Override
                                            public void onConsumeError() {
                                                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "958", postBody.toString());
                                                if (isShow) {
                                                    PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
                                                }
                                            }
                                        });
                    }
                }

                @Override
                public void onFailed(int code, String msg, Object throwable) {
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "955", postBody.toString());//验证失败
                    PDProgressHelper.getInstance().hideHud();//验证失败
                    if (isShow) {
                        PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception thrown while building the body or starting the request ends here as a
            // failure.
            PDProgressHelper.getInstance().hideHud();//验证失败
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "956", "");
            if (isShow) {
                PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
            }
        }
    }

    /**
     * The result depends on the mProductids stored by doOrderPatch. For example, with ["a","b"]
     * and only "b" owned, the listener receives a list with one element.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            if (result.isFailure()) return;
            if (mProductids == null) {
                List<Purchase> list = new ArrayList<Purchase>();
                for (Purchase p : inventory.getAllPurchases()) {
                    list.add(p);
                }
                mGoogleOrderPatchListener.onFinish(list);
            } else if (mProductids != null && !mProductids.isEmpty()) {
                List<Purchase> list = new ArrayList<Purchase>();
                for (String productid : mProductids) {
                    if (inventory.hasPurchase(productid))
                        list.add(inventory.getPurchase(productid));
                }
                mGoogleOrderPatchListener.onFinish(list);
            }

        }
    };
    /**
     * Reports to whichever listener the latest doConsume stored.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                mGoogleConsumeListener.onConsumeSuccess();
            } else {
                mGoogleConsumeListener.onConsumeError();
            }
        }
    };

    /**
     * On success it passes the product ID stored by doPay and the raw data from onActivityResult
     * along with the parsed purchase. A failure reports only the response code.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            if (result.isFailure()) {
                mGooglePayListener.onPayError(result.getResponse());
            } else {
                mGooglePayListener.onPaySuccess(info, mProductId, mPurchaseData, mDataSignature);
            }
        }
    };

    /**
     * Holder class: the instance is created when getInstance first touches it, and JVM class
     * initialisation ensures this happens once.
     */
    private static class SingletonHolder {
        private static GPPayHelper instance = new GPPayHelper();
    }

    public interface GooglePayListener {
        public void onPaySuccess(Purchase info, String productId, String mPurchaseData, String mDataSignature);

        public void onPayError(int errorCode);
    }

    public interface GoogleOrderPatchListener {
        public void onFinish(List<Purchase> list);
    }

    public interface GoogleConsumeListener {
        public void onConsumeSuccess();

        public void onConsumeError();
    }

    public interface GooglePayInitListener {
        public void onInitSuccess();

        public void onInitError();
    }
}
