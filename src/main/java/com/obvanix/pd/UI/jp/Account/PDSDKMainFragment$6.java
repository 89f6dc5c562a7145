package com.obvanix.pd.UI.jp.Account;

import android.view.View;

class PDSDKMainFragment$6 implements View.OnClickListener
{
    final PDSDKMainFragment fragment;

    PDSDKMainFragment$6(final PDSDKMainFragment fragment) {
        this.fragment = fragment;
    }
    
    /**
     * Only dismisses the fragment's dialog field; no other state changes.
     */
    public void onClick(final View v) {
        this.fragment.dialog.dismiss();
    }
}
