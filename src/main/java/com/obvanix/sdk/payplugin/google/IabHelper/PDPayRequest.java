/*
 * Sends a purchase receipt to a remote verification endpoint. The one static method checks, in
 * order, that the receipt is non-null, that the network is connected and that a device id can be
 * read. The first failed check logs, reports code 404 to the callback and returns, and the last
 * two also show a toast. Otherwise it wraps the receipt in a JSON body under the key "receipt" and
 * passes it, with a URL built from the app key, to the post helper inherited from PDHttpBase.
 */
package com.obvanix.sdk.payplugin.google.IabHelper;

import android.content.Context;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

public class PDPayRequest extends PDHttpBase {
	public static void PDVerifyGoogleOrder(final Context context, String payItem,OnRequestListener<HttpMoudleBase> callBack) {
		if (payItem == null) {
			PDLog.e("payItem is null ,check");
			callBack.onFailed(404,"parmas is null", null);
			return;
		}

		if (!NetWorkUtils.isNetworkConnected(context)) {
			// 网络未连接
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			callBack.onFailed(404,"网络未连接，请检查网络连接", null);
			return;
		}
		String devid = SystemUtils.getDeviceId(context);
		if (devid.isEmpty()) {
			// 获取设备信息错误，设备不能获取
			PDLog.e("获取设备信息错误，设备不能获取");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			callBack.onFailed(404,"获取设备信息错误，设备不能获取", null);
			return;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("receipt", payItem);
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
			return;
		}
		
		// callBack is handed on unchanged to the post helper, together with the body and the URL.
		PDDoPostBilling(context, PDHttpContants.getVerifyDomian(PDAppInfoUtils.getInstance().getPDAppKey(),
				PDHttpContants.PD_VERIFY_ORDER_PLATFORM_NEW_GOOLE), jsonObject, callBack);
	}
}
