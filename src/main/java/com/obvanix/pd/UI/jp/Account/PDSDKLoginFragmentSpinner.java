package com.obvanix.pd.UI.jp.Account;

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
 * login, which is guest login (this device's account), with the main screen's dialog and listeners.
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
}
