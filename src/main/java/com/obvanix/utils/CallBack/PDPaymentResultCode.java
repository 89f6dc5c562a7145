/*
 * Result codes handed to PDPayCallback.callBackPay: 0 for success, 1 for failure.
 */
package com.obvanix.utils.CallBack;

public class PDPaymentResultCode {
    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_FAIL = 1;
}
