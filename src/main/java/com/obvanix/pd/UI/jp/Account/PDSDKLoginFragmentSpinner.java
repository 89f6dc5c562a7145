package com.obvanix.pd.UI.jp.Account;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.PDUtils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The login screen once this device has stored an account: a Spinner of the stored accounts and the
 * login, which is guest login (this device's account). Its listeners are the classes
 * PDSDKLoginFragmentSpinner$3 to $7, which reach it through the access$ methods.
 */
public class PDSDKLoginFragmentSpinner extends PDSDKMainFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_fragment_spinner", getActivity()), container, false);
        List<String> accounts = new ArrayList<>();
        try {
            new JSONObject(SPUtils.getConfigSP(ACCOUNTS)).keys().forEachRemaining(accounts::add);
        } catch (JSONException e) {
            PDLog.e(e);
        }
        ((Spinner) view.findViewById(ResourcesUtil.getId("pd_sdk_account_spinner"))).setAdapter(
                new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, accounts));
        view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_btn")).setOnClickListener(v -> showGuestDialog());
        return view;
    }

    @Override
    void showGuestDialog() {
        showDialog(getString(ResourcesUtil.getString("pd_sdk_guest_login_tip")), new PDSDKLoginFragmentSpinner$3(this),
                new PDSDKLoginFragmentSpinner$4(this), new PDSDKLoginFragmentSpinner$5(this));
    }

    @Override
    void handleErrorCode(int code, String message, Object moudle) {
        showDialog(getString(ResourcesUtil.getString("pd_sdk_login_error"), code, message), null, null,
                new PDSDKLoginFragmentSpinner$6(this));
    }

    static void access$100(PDSDKLoginFragmentSpinner spinner) {
        spinner.guestLogin(new PDSDKLoginFragmentSpinner$7(spinner));
    }

    static Dialog access$200(PDSDKLoginFragmentSpinner spinner) {
        return spinner.dialog;
    }

    static void access$300(PDSDKLoginFragmentSpinner spinner, String data) {
        spinner.doGuestLoginSuccess(data);
    }

    static void access$400(PDSDKLoginFragmentSpinner spinner, int code, String message, Object moudle) {
        spinner.handleErrorCode(code, message, moudle);
    }
}
