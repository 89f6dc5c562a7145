package com.obvanix.utils.CallBack;

import com.obvanix.utils.LogUtils.PDLog;

/**
 * Hands a payment's result (a PDPaymentResultCode) to the game's pay listener.
 */
public class PDPayCallback {
    public interface PayListener {
        void onPayResult(int resultCode);
    }

    /** The game's listener, handed in through the SDK's pay entry (PayAccessImpl). */
    public static PayListener payListener;

    public static void callBackPay(int resultCode) {
        PDLog.d("pay result " + resultCode);
        if (payListener != null) {
            payListener.onPayResult(resultCode);
        }
    }
}
