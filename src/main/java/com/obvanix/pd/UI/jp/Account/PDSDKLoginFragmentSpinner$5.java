package com.obvanix.pd.UI.jp.Account;

import android.view.View;

class PDSDKLoginFragmentSpinner$5 implements View.OnClickListener
{
    final PDSDKLoginFragmentSpinner spinner;

    PDSDKLoginFragmentSpinner$5(final PDSDKLoginFragmentSpinner spinner) {
        this.spinner = spinner;
    }
    
    public void onClick(final View v) {
        // access$100 runs before the dismissal, so its work happens while the dialog is still
        // shown.
        PDSDKLoginFragmentSpinner.access$100(this.spinner);
        PDSDKLoginFragmentSpinner.access$200(this.spinner).dismiss();
    }
}
