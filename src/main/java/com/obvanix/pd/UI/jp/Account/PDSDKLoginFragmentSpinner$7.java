package com.obvanix.pd.UI.jp.Account;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

class PDSDKLoginFragmentSpinner$7 implements PDHttpBase.OnRequestListener<HttpMoudleBase>
{
    final PDSDKLoginFragmentSpinner spinner;

    PDSDKLoginFragmentSpinner$7(final PDSDKLoginFragmentSpinner spinner) {
        this.spinner = spinner;
    }
    
    public void onStart() {
    }
    
    public void onSuccess(final int code, final HttpMoudleBase response) {
        PDLog.i("guest login success");
        // The HUD is hidden before the response data, as a string, is passed to access$300.
        PDProgressHelper.getInstance().hideHud();
        PDSDKLoginFragmentSpinner.access$300(this.spinner, response.getData().toString());
    }
    
    public void onFailed(final int code, final String message, final Object moudle) {
        PDLog.e("guest login failed " + code + " " + message);
        // Code, message and module reach access$400 before the HUD is hidden, the reverse of the
        // order used on success.
        PDSDKLoginFragmentSpinner.access$400(this.spinner, code, message, moudle);
        PDProgressHelper.getInstance().hideHud();
    }
}
