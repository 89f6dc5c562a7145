package com.obvanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Google Play purchases: set-up, purchase, the server's verification, the order patch. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    @ClassRule
    public static final ExternalResource SERVER = SdkTestSupport.server();
    private Activity game;
    private final BillingServiceStandIn store = new BillingServiceStandIn();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        game = SdkTestSupport.game();
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage("com.android.vending"), new ComponentName("com.android.vending", "Billing"), store);
        new PayAccessImpl(code -> heard.add("pay " + code));
    }

    private void init() {
        GPPayHelper.getInstance().init(game, true, "public-key", new GPPayHelper.GooglePayInitListener() {
            public void onInitSuccess() {
                heard.add("init");
            }

            public void onInitError() {
                heard.add("init error");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String purchase(String sku, String token) {
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}";
    }

    private void orderPatch(List<String> productIds) throws InterruptedException {
        new PayAccessImpl(code -> heard.add("pay " + code)).doOrderPatch(game, productIds, true);
        SdkTestSupport.await(() -> heard.size() > 1);
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("PDPlatform").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void setUpNeedsTheBillingService() {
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
    public void orderPatchVerifiesAndConsumesAnOwnedPurchase() throws Exception {
        store.addOwnedPurchase("inapp", purchase("gold.100", "token-1"), "signature-1");
        init();
        orderPatch(null);
        assertEquals(List.of("init", "pay " + PDPaymentResultCode.RESULT_CODE_SUCCESS), heard);
        assertTrue(logged("MBI event 957"));
        assertTrue(store.getPurchases(3, game.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }

    @Test
    public void aVerifiedSubscriptionSucceedsAtOnceAndAnUnsignedOrderFails() throws Exception {
        store.addOwnedPurchase("subs", purchase("vip.month.SUB", "token-2"), "signature-2");
        init();
        orderPatch(null);
        assertEquals("pay " + PDPaymentResultCode.RESULT_CODE_SUCCESS, heard.get(1));
        assertFalse(logged("MBI event 958"));

        heard.remove(1);
        store.addOwnedPurchase("inapp", purchase("gold.100", "token-3"), "");
        orderPatch(List.of("gold.100"));
        assertEquals(List.of("init", "pay " + PDPaymentResultCode.RESULT_CODE_FAIL), heard);
        assertTrue(logged("MBI event 955"));
    }

    @Test
    public void anOrderPatchWithoutPurchasesHidesItsProgress() {
        init();
        new PayAccessImpl(code -> heard.add("pay " + code)).doOrderPatch(game, null, true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("init"), heard);
    }

    @Test
    public void verificationChecksAnswer404BeforeAnyRequest() {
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
        PDPayRequest.PDVerifyGoogleOrder(game, null, listener);
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        PDPayRequest.PDVerifyGoogleOrder(game, "receipt", listener);
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PDPayRequest.PDVerifyGoogleOrder(game, "receipt", listener);
        assertEquals(List.of(404, 404, 404), codes);
        assertTrue(logged("payItem is null"));
        assertTrue(ShadowToast.showedToast(game.getString(ResourcesUtil.getString("pd_sdk_error_device_check"))));
        assertTrue(ShadowToast.showedToast(game.getString(ResourcesUtil.getString("pd_sdk_error_connect_check"))));
    }
}
