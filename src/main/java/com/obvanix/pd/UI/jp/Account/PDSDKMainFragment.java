/*
 * Shows the login screen's guest login. Its button opens a warning dialog whose OK posts this
 * device's id to the server with progress shown. GuestLoginListener gets the reply. On success,
 * doGuestLoginSuccess adds the uid and token to the stored accounts, removes this fragment and
 * hands both to PDManager's loginListener. A failure or unreadable data shows an error dialog
 * instead. Every dialog goes into the one dialog field, which each showDialog replaces, so the
 * dismiss listeners close whichever dialog was shown last.
 */
package com.obvanix.pd.UI.jp.Account;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.PDUtils.SPUtils;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/**
 * The login screen: guest login, through a dialog that warns and confirms.
 */
public class PDSDKMainFragment extends Fragment {
    /** The stored accounts of this device: a JSON object of user id to token. */
    public static final String ACCOUNTS = "pd_sdk_accounts";

    /**
     * Read at click time by DismissListener and the OK action, so it must still hold the dialog
     * those buttons belong to.
     */
    Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_fragment_main", getActivity()), container, false);
        view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_btn")).setOnClickListener(v -> showGuestDialog());
        return view;
    }

    void showGuestDialog() {
        // Close and cancel only dismiss; OK starts the login.
        showDialog(getString(ResourcesUtil.getString("pd_sdk_guest_login_tip")), new DismissListener(),
                new DismissListener(), v -> {
                    guestLogin();
                    dialog.dismiss();
                });
    }

    /**
     * Shows the fragment's dialog with a message and the buttons that get a listener.
     */
    void showDialog(String message, View.OnClickListener close, View.OnClickListener cancel, View.OnClickListener ok) {
        View view = View.inflate(getActivity(), ResourcesUtil.getLayout("pd_sdk_dialog_guest_login", getActivity()), null);
        ((TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_msg"))).setText(message);
        setButton(view, "pd_sdk_dialog_close", close);
        setButton(view, "pd_sdk_dialog_cancel", cancel);
        setButton(view, "pd_sdk_dialog_ok", ok);
        dialog = new Dialog(getActivity());
        dialog.setContentView(view);
        dialog.show();
    }

    private static void setButton(View dialogView, String id, View.OnClickListener listener) {
        View button = dialogView.findViewById(ResourcesUtil.getId(id));
        button.setOnClickListener(listener);
        // A null listener hides its button, so handleErrorCode's dialog shows only OK.
        button.setVisibility(listener == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Posts this device's id to the server's guest login, with progress shown.
     */
    void guestLogin() {
        PDProgressHelper.getInstance().showHud(getActivity());
        // The body is {"device_id": id}, with the id read through the platform's SystemUtils.
        JSONObject body = new JSONObject(Collections.singletonMap("device_id", SystemUtils.getDeviceId(getActivity())));
        PDHttpBase.PDDoPostBilling(getActivity(), PDHttpContants.getGuestLoginDomian(), body, new GuestLoginListener());
    }

    /**
     * Stores the account of the server's data, hands its user id and token to the game and closes
     * the login screen.
     */
    void doGuestLoginSuccess(String data) {
        try {
            JSONObject account = new JSONObject(data);
            String uid = account.getString("uid");
            String token = account.getString("token");
            // The accounts are written here before the game hears of the login, so the spinner
            // screen lists this account at the next login.
            String stored = SPUtils.getConfigSP(ACCOUNTS);
            // getConfigSP gives "" when nothing is stored, so an empty object starts the list. put
            // overwrites an existing uid: stored {"a":"t1"} plus uid b, token t2 gives
            // {"a":"t1","b":"t2"}.
            JSONObject accounts = new JSONObject(TextUtils.isEmpty(stored) ? "{}" : stored);
            accounts.put(uid, token);
            SPUtils.setConfigSP(ACCOUNTS, accounts.toString());
            getFragmentManager().beginTransaction().remove(this).commit();
            PDManager.getInstance().loginListener.onLoginSuccess(uid, token);
        } catch (JSONException e) {
            // Data that isn't JSON or lacks uid or token is reported as no reply, and the login
            // screen stays.
            handleErrorCode(PDHttpBase.CODE_NO_REPLY, e.toString(), data);
        }
    }

    /**
     * Shows the error in the dialog; the login screen stays.
     */
    void handleErrorCode(int code, String message, Object moudle) {
        // The login_error string gets code and message as its format arguments.
        showDialog(getString(ResourcesUtil.getString("pd_sdk_login_error"), code, message), null, null,
                new DismissListener());
    }

    class DismissListener implements View.OnClickListener {
        public void onClick(final View v) {
            dialog.dismiss();
        }
    }

    class GuestLoginListener implements PDHttpBase.OnRequestListener<HttpMoudleBase> {
        public void onStart() {
        }

        public void onSuccess(final int code, final HttpMoudleBase response) {
            PDLog.i("guest login success");
            PDProgressHelper.getInstance().hideHud();
            // The reply's data object is passed as text and parsed again in doGuestLoginSuccess.
            doGuestLoginSuccess(response.getData().toString());
        }

        public void onFailed(final int code, final String message, final Object moudle) {
            PDLog.e("guest login failed " + code + " " + message);
            handleErrorCode(code, message, moudle);
            PDProgressHelper.getInstance().hideHud();
        }
    }
}
