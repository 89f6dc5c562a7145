/*
 * Gates login behind a one-time user consent: checkAppUserConfirm either reports success at once
 * or shows a dialog that cannot be cancelled, with two checkboxes, two link buttons and a confirm
 * button. Consent is stored as the config value "isConfirmed" through SPUtils, so any non-empty
 * stored value skips the dialog on later calls. The single shared instance keeps the latest
 * callback in mCallback, which the confirm button calls once both boxes are checked. The link
 * buttons open URLs from string resources in a web view, and the back key offers to exit the app.
 */
package com.obvanix.pd.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvanix.pd.Callback.PDUserConfirmCallback;
import com.obvanix.pd.UI.Base.ZlBaseWebViewImpl;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.PDUtils.SPUtils;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;

public class AppUserConfirmUtil {

    /**
     * Set on every checkAppUserConfirm call; because the instance is shared, a later call replaces
     * the callback that a still-open dialog would report to.
     */
    private PDUserConfirmCallback mCallback;


    private Dialog appConfirmDialog;
    private CheckBox cBox_1,cBox_2;
    private ImageView btn_1,btn_2;
    private Button btnConfirm;


    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static AppUserConfirmUtil  instance=new AppUserConfirmUtil();

    private AppUserConfirmUtil(){}

    public static AppUserConfirmUtil getInstance(){
        return  instance;
    }

    /**
     * With the flag off, or with a stored consent value, the callback gets onSuccess with code "0"
     * right away; otherwise the result is deferred until the dialog's confirm button succeeds.
     */
    public void checkAppUserConfirm(final Context context,boolean appUserConfirmFlag,PDUserConfirmCallback callback){

        mCallback=callback;

        if(appUserConfirmFlag){
            String type=SPUtils.getConfigSP("isConfirmed");
            PDLog.d("isConfirmed type :"+type);
            if(TextUtils.isEmpty(type)){
                PDLog.d("玩家还没有授权，弹出授权框");
                showAppUserConfirmDialog(context);
            }else{
                PDLog.d("玩家已授权");
                callback.onSuccess("玩家已授权","0");
            }
        }else{
            PDLog.d("没有开启，直接调用登陆");
            callback.onSuccess("没有开启，直接调用登陆","0");
        }
    }

    private void showAppUserConfirmDialog(final Context context){

        // Each call builds a new dialog and rebinds the view fields, so the fields always refer to
        // the most recently shown dialog.
        appConfirmDialog = new Dialog(context);
        //去除标题栏
        appConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去除灰色背景
        appConfirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The size comes from dimension resources and is applied only after setContentView below,
        // so the window layout takes the fixed width and height.
        int width =  context.getResources().getDimensionPixelSize
                (ResourcesUtil.getDimen("pd_sdk_forbidden_dialog_w"));

        int height =  context.getResources().getDimensionPixelSize
                (ResourcesUtil.getDimen("pd_sdk_forbidden_dialog_h"));

        View confirmView = View.inflate(context, ResourcesUtil.getLayout("pd_sdk_dialog_user_login_forbidden",context), null);
        cBox_1= confirmView.findViewById(ResourcesUtil.getId("pd_sdk_user_checkBox_1"));
        cBox_2= confirmView.findViewById(ResourcesUtil.getId("pd_sdk_user_checkBox_2"));
        btn_1= confirmView.findViewById(ResourcesUtil.getId("pd_sdk_user_imageView_1"));
        btn_2= confirmView.findViewById(ResourcesUtil.getId("pd_sdk_user_imageView_2"));
        btnConfirm=confirmView.findViewById(ResourcesUtil.getId("pd_sdk_user_comfirm_iv"));

        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lookup yields a resource id, and 0 is treated as the string not existing, so
                // a toast is shown instead of opening a page.
                if(ResourcesUtil.getString("app_confirm_service_url")==0) {
                    PDLog.e("没有发现app_confirm_service_url");
                    Toast.makeText(context,"没有发现app_confirm_service_url", Toast.LENGTH_LONG).show();
                }else {
                    String url = context.getString(ResourcesUtil.getString("app_confirm_service_url"));
                    // The cast requires the dialog to have been built from an Activity context.
                    goToWebviewShowUrl((Activity) v.getContext(),url);
                }

            }
        });
        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ResourcesUtil.getString("app_confirm_policy_url")==0) {
                    PDLog.e("没有发现app_confirm_policy_url");
                    Toast.makeText(context,"没有发现app_confirm_policy_url", Toast.LENGTH_LONG).show();
                }else {
                    String url = context.getString(ResourcesUtil.getString("app_confirm_policy_url"));
                    goToWebviewShowUrl((Activity) v.getContext(), url);
                }
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consent needs both boxes checked; storing "1" makes the isEmpty check in
                // checkAppUserConfirm false, so the dialog is not shown again.
                if(cBox_1.isChecked()&&cBox_2.isChecked()){
                    PDLog.d("授权成功，记录授权状态，跳转到登陆页面");
                    SPUtils.setConfigSP("isConfirmed","1");

                    if(mCallback!=null){
                        mCallback.onSuccess("玩家同意授权","0");
                    }

                    // Dismissed only after the callback runs, and this is the only path that
                    // closes the dialog.
                    appConfirmDialog.dismiss();
                }else{
                    Toast.makeText(context,ResourcesUtil.getString("pd_sdk_User_need_confirm__tips"),Toast.LENGTH_LONG).show();
                }

            }
        });

        appConfirmDialog.setContentView(confirmView);
        appConfirmDialog.getWindow().setLayout(width, height);
        appConfirmDialog.setCanceledOnTouchOutside(false);
        // With touch-outside and cancel both disabled, back and outside taps cannot close the
        // dialog.
        appConfirmDialog.setCancelable(false);
        appConfirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                //监控/拦截/屏蔽返回键
                boolean ret = false;
                // Back is consumed for both down and up events so the dialog never handles it, but
                // the exit prompt opens only on ACTION_DOWN, giving one prompt per press.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        new AlertDialog.Builder(context)
                                .setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        PDLog.d("关闭应用");
                                        // Choosing the positive button ends the whole process; the
                                        // negative button just closes the prompt.
                                        System.exit(0);
                                    }
                                })
                                .setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null)
                                .show();
                    }
                    ret = true;
                }
                return ret;
            }
        });
        appConfirmDialog.show();
    }

    /**
     * Wraps the URL in a ZlBaseWebViewImpl and hands it to PDUCPaymentActivity.CreateWebView for
     * display.
     */
    private void goToWebviewShowUrl(Activity context,String url){
        ZlBaseWebViewImpl uCWebView = new ZlBaseWebViewImpl(context, url );
        PDUCPaymentActivity.CreateWebView(context,uCWebView);
    }

}
