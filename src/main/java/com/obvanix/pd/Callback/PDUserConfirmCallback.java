package com.obvanix.pd.Callback;

/**
 * Hears that the player's consent is given (or not asked): a message and a code.
 */
public interface PDUserConfirmCallback {
    void onSuccess(String msg, String code);
}
