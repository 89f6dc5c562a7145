package com.obvanix.pd.UI.jp.Account;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

class PDSDKMainFragment$7 implements PDHttpBase.OnRequestListener<HttpMoudleBase>
{
    final PDSDKMainFragment fragment;

    PDSDKMainFragment$7(final PDSDKMainFragment fragment) {
        this.fragment = fragment;
    }
    
    public void onStart() {
    }
    
    public void onSuccess(final int code, final HttpMoudleBase response) {
        PDLog.i("guest login success");
        // The HUD is hidden before doGuestLoginSuccess receives the response data as a string.
        PDProgressHelper.getInstance().hideHud();
        this.fragment.doGuestLoginSuccess(response.getData().toString());
    }
    
    public void onFailed(final int code, final String message, final Object moudle) {
        PDLog.e("guest login failed " + code + " " + message);
        // handleErrorCode runs before the HUD is hidden, the reverse of the order used on success.
        this.fragment.handleErrorCode(code, message, moudle);
        PDProgressHelper.getInstance().hideHud();
    }
}
