package com.obvanix.pd.UI.jp.Account;

import android.view.View;

class PDSDKLoginFragmentSpinner$6 implements View.OnClickListener
{
    final PDSDKLoginFragmentSpinner spinner;

    PDSDKLoginFragmentSpinner$6(final PDSDKLoginFragmentSpinner spinner) {
        this.spinner = spinner;
    }
    
    /**
     * Only dismisses whatever access$200 returns for the spinner; nothing else changes.
     */
    public void onClick(final View v) {
        PDSDKLoginFragmentSpinner.access$200(this.spinner).dismiss();
    }
}
