/*
 * Drives the SDK's Google Play payment path under Robolectric, against a billing service bound
 * in-process and a local SDK server that SERVER starts once for the class. Each test first calls
 * init, which binds the helper to PaidStore and hands it the base64 public key of APP_KEY.
 * Purchases and order patches then check signatures against that key, and order patches also go to
 * the server, whose answers arrive on other threads. Every callback of the helper or of
 * PayAccessImpl is recorded as text in heard, so one list comparison checks both what happened and
 * in what order.
 */
package com.obvanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.BillingServiceStandIn;
import com.obvanix.sdk.payplugin.google.IabHelper.GPPayHelper;
import com.obvanix.sdk.payplugin.google.IabHelper.PDPayRequest;
import com.obvanix.sdk.payplugin.google.Impl.PayAccessImpl;
import com.obvanix.utils.CallBack.PDPaymentResultCode;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Google Play purchases: set-up, purchase, the server's verification, the order patch. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The action the billing helper binds with; setUp maps an intent for it to the store, and
     * setUpNeedsTheBillingService makes the same action unbindable to force a failed set-up.
     */
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    @ClassRule
    public static final ExternalResource SERVER = SdkTestSupport.server();
    /**
     * Two RSA pairs made once per class: purchases signed with APP_KEY match the key passed in
     * init, while those signed with OTHER_KEY are expected to fail verification.
     */
    private static final KeyPair APP_KEY = keyPair();
    private static final KeyPair OTHER_KEY = keyPair();
    private Activity game;
    private final PaidStore store = new PaidStore();
    /**
     * Callbacks in arrival order; orderPatch waits until this holds more than the "init" entry.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        game = SdkTestSupport.game();
        // Binding an intent with this action and package now yields store as the service binder,
        // so each test's purchases come from its own PaidStore.
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage("com.android.vending"), new ComponentName("com.android.vending", "Billing"), store);
        new PayAccessImpl(code -> heard.add("pay " + code));
    }

    private void init() {
        // X.509-encoded public key in base64, passed as the key that purchase signatures are
        // checked against.
        String publicKey = Base64.getEncoder().encodeToString(APP_KEY.getPublic().getEncoded());
        GPPayHelper.getInstance().init(game, true, publicKey, new GPPayHelper.GooglePayInitListener() {
            public void onInitSuccess() {
                heard.add("init");
            }

            public void onInitError() {
                heard.add("init error");
            }
        });
        // Robolectric delivers the service connection through the main looper, so idling here
        // lands "init" or "init error" in heard before init returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String purchase(String sku, String token) {
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}";
    }

    private static KeyPair keyPair() {
        try {
            return KeyPairGenerator.getInstance("RSA").generateKeyPair();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * SHA1withRSA over the bytes of the purchase JSON, base64-encoded like the entries the store
     * returns in INAPP_DATA_SIGNATURE_LIST.
     */
    private static String sign(String purchaseData, PrivateKey key) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(purchaseData.getBytes());
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /** The billing stand-in made paid, by the tests alone: it owns what they add and may open a purchase screen. */
    private static class PaidStore extends BillingServiceStandIn {
        /**
         * Each entry is {type, purchase JSON, signature}; the signature is empty for an unsigned
         * purchase.
         */
        final List<String[]> owned = new ArrayList<>();
        /**
         * When false, the base class answers every buy request with response code 1 (user
         * cancelled).
         */
        boolean opensScreen;

        /** The player owns this purchase, signed with key (unsigned when key is null). */
        void add(String type, String sku, String token, PrivateKey key) throws Exception {
            String purchaseData = purchase(sku, token);
            owned.add(new String[]{type, purchaseData, key == null ? "" : sign(purchaseData, key)});
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // The base answer's code 1 is what aPurchaseIsAnsweredUnpaid expects to see as "pay
            // error 1".
            if (!opensScreen) {
                return super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
            }
            // A bundle with only BUY_INTENT and no RESPONSE_CODE; the test then completes the flow
            // itself through onActivityResult.
            Bundle answer = new Bundle();
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = super.getPurchases(apiVersion, packageName, type, continuationToken);
            // Appends owned purchases of the asked type to the base's empty lists, keeping each
            // purchase and its signature at the same index, since the two lists pair by position.
            for (String[] purchase : owned) {
                if (purchase[0].equals(type)) {
                    answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(purchase[1]);
                    answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add(purchase[2]);
                }
            }
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Matching the token with its quotes keeps token-1 from matching token-10. A hit
            // removes the entry and answers 0 (ok), a miss answers 8 (not owned), so a consumed
            // purchase is not listed again.
            return owned.removeIf(purchase -> purchase[1].contains("\"" + purchaseToken + "\"")) ? 0 : 8;
        }
    }

    /**
     * Runs an order patch and waits up to 500 rounds of 10 ms, idling the main looper, for the
     * first pay callback after "init". Callers must leave only "init" in heard, or the wait ends
     * at once.
     */
    private void orderPatch(List<String> productIds) throws InterruptedException {
        new PayAccessImpl(code -> heard.add("pay " + code)).doOrderPatch(game, productIds, true);
        SdkTestSupport.await(() -> heard.size() > 1);
    }

    /**
     * True when any message logged under the PDPlatform tag contains text.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("PDPlatform").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void setUpNeedsTheBillingService() {
        // The first init binds to the store and enables payment; the same helper is then
        // initialised again after the action is made unbindable, so the second call must report
        // the error and turn payment off.
        init();
        assertTrue(GPPayHelper.getInstance().isCanPayment());
        shadowOf(game.getApplication()).declareActionUnbindable(BIND);
        init();
        assertFalse(GPPayHelper.getInstance().isCanPayment());
        assertEquals(List.of("init", "init error"), heard);
    }

    @Test
    public void aPurchaseIsAnsweredUnpaid() {
        init();
        // No screen is set, so the store cancels; the error must already be in heard, since
        // nothing idles the looper before the check.
        GPPayHelper.getInstance().doPay("gold.100", "payload", new GPPayHelper.GooglePayListener() {
            public void onPaySuccess(com.obvanix.sdk.payplugin.google.IabHelper.Purchase info, String productId, String data, String signature) {
                heard.add("paid");
            }

            public void onPayError(int errorCode) {
                heard.add("pay error " + errorCode);
            }
        });
        assertEquals(List.of("init", "pay error 1"), heard);
    }

    @Test
    public void aPurchaseIsTakenOnlyWithTheAppsSignature() throws Exception {
        // With a screen, the helper waits for an activity result, which the loop supplies by hand.
        store.opensScreen = true;
        init();
        // The wrong key goes first, so the expected list reads error then success; the same
        // token-0 purchase is fed in both rounds.
        for (KeyPair key : new KeyPair[]{OTHER_KEY, APP_KEY}) {
            GPPayHelper.getInstance().doPay("gold.100", "payload", new GPPayHelper.GooglePayListener() {
                public void onPaySuccess(com.obvanix.sdk.payplugin.google.IabHelper.Purchase info, String productId, String data, String signature) {
                    heard.add("paid " + productId);
                }

                public void onPayError(int errorCode) {
                    heard.add("pay error " + errorCode);
                }
            });
            String data = purchase("gold.100", "token-0");
            // Completes the flow with request code 10001, RESULT_OK, and the purchase JSON with
            // its signature in the extras.
            GPPayHelper.getInstance().onActivityResult(10001, Activity.RESULT_OK,
                    new Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sign(data, key.getPrivate())));
        }
        // Only the signature differs between rounds, so -1003 is the result of the failed check
        // against APP_KEY's public key.
        assertEquals(List.of("init", "pay error -1003", "paid gold.100"), heard);
    }

    @Test
    public void orderPatchVerifiesAndConsumesAnOwnedPurchase() throws Exception {
        // Owned before init, so the patch finds it through getPurchases for type inapp.
        store.add("inapp", "gold.100", "token-1", APP_KEY.getPrivate());
        init();
        orderPatch(null);
        assertEquals(List.of("init", "pay " + PDPaymentResultCode.RESULT_CODE_SUCCESS), heard);
        // Besides the success callback, the patch logs event 957 and consumes the purchase, which
        // PaidStore shows by dropping the entry.
        assertTrue(logged("MBI event 957"));
        assertTrue(store.owned.isEmpty());
    }

    @Test
    public void aVerifiedSubscriptionSucceedsAtOnceAndARefusedOrderFails() throws Exception {
        // A signed subscription: the patch reports success without logging event 958.
        store.add("subs", "vip.month.SUB", "token-2", APP_KEY.getPrivate());
        init();
        orderPatch(null);
        assertEquals("pay " + PDPaymentResultCode.RESULT_CODE_SUCCESS, heard.get(1));
        assertFalse(logged("MBI event 958"));

        // Drops the first pay result so heard is back to ["init"], and the next orderPatch waits
        // for a fresh answer instead of returning at once.
        heard.remove(1);
        store.add("inapp", "gold.100", "token-3", APP_KEY.getPrivate());
        // the server refuses a receipt without the app's version
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).versionName = "";
        // Limited to gold.100; the server's refusal turns into RESULT_CODE_FAIL and event 955.
        orderPatch(List.of("gold.100"));
        assertEquals(List.of("init", "pay " + PDPaymentResultCode.RESULT_CODE_FAIL), heard);
        assertTrue(logged("MBI event 955"));
    }

    @Test
    public void anOrderPatchLeavesOutPurchasesNotSignedWithTheAppsKey() throws Exception {
        // One purchase signed with the wrong key, and below it a subscription with an empty
        // signature; neither is expected to pass.
        store.add("inapp", "gold.100", "token-4", OTHER_KEY.getPrivate());
        store.add("subs", "vip.month.SUB", "token-5", null);
        init();
        // Called without orderPatch's wait, because no purchase passes and no pay callback
        // arrives, so the wait would fail.
        new PayAccessImpl(code -> heard.add("pay " + code)).doOrderPatch(game, null, true);
        // The latest dialog shown must be closed by the time the patch returns.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("init"), heard);
        assertTrue(logged("signature of gold.100 does not verify"));
        assertFalse(logged("MBI event 953"));
    }

    @Test
    public void verificationChecksAnswer404BeforeAnyRequest() {
        // 0 marks onStart and other entries are result codes, so a list without 0 shows that no
        // request started.
        List<Integer> codes = new ArrayList<>();
        PDHttpBase.OnRequestListener<HttpMoudleBase> listener = new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            public void onStart() {
                codes.add(0);
            }

            public void onSuccess(int code, HttpMoudleBase object) {
                codes.add(code);
            }

            public void onFailed(int code, String message, Object moudle) {
                codes.add(code);
            }
        };
        // A null receipt fails first, logging "payItem is null".
        PDPayRequest.PDVerifyGoogleOrder(game, null, listener);
        // An empty ANDROID_ID fails the device check with its toast; the empty id stays set for
        // the third call.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        PDPayRequest.PDVerifyGoogleOrder(game, "receipt", listener);
        // With no active network, this call is expected to show the connection toast while the
        // empty id is still set.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PDPayRequest.PDVerifyGoogleOrder(game, "receipt", listener);
        // Each of the three failures answers 404, and none reaches onStart.
        assertEquals(List.of(404, 404, 404), codes);
        assertTrue(logged("payItem is null"));
        assertTrue(ShadowToast.showedToast(game.getString(ResourcesUtil.getString("pd_sdk_error_device_check"))));
        assertTrue(ShadowToast.showedToast(game.getString(ResourcesUtil.getString("pd_sdk_error_connect_check"))));
    }
}
