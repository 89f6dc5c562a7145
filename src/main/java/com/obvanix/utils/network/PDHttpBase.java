/*
 * Posts a JSON body to the SDK server on a new thread and parses the JSON reply into an
 * HttpMoudleBase. onStart runs first, on the caller's thread. Then, on the main thread, onSuccess
 * runs for code 0, or onFailed runs with the reply's code, or with CODE_NO_REPLY when anything
 * throws.
 */
package com.obvanix.utils.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's requests to its server: a JSON body posted off the main thread, the answer handed to
 * the listener on the main thread.
 */
public class PDHttpBase {
    /** The code that onFailed gets when no usable reply came. */
    public static final int CODE_NO_REPLY = -1;

    public interface OnRequestListener<T> {
        void onStart();

        void onSuccess(int code, T object);

        void onFailed(int code, String message, Object moudle);
    }

    public static void PDDoPostBilling(Context context, final String url, final JSONObject body,
                                       final OnRequestListener<HttpMoudleBase> listener) {
        listener.onStart();
        // A handler bound to the main looper, so the listener's result callbacks run on the main
        // thread whatever thread called this method.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final HttpMoudleBase reply = post(url, body);
                main.post(() -> {
                    if (reply.code == 0) {
                        listener.onSuccess(reply.code, reply);
                    } else {
                        listener.onFailed(reply.code, reply.message, reply);
                    }
                });
            } catch (Exception e) {
                PDLog.e(e);
                // Any exception ends here with a null moudle: failing to connect, write or read,
                // or a reply that lacks an integer "code".
                main.post(() -> listener.onFailed(CODE_NO_REPLY, e.toString(), null));
            }
        }).start();
    }

    private static HttpMoudleBase post(String url, JSONObject body) throws Exception {
        PDLog.d("post " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // A status of 400 or above is read from the error stream. That way a JSON error body
            // from the server still becomes a reply carrying its own code.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            // The whole body must be a JSON object. message becomes "" and data becomes null when
            // they are absent.
            JSONObject reply = new JSONObject(text.toString("UTF-8"));
            return new HttpMoudleBase(reply.getInt("code"), reply.optString("message"), reply.opt("data"));
        } finally {
            // disconnect runs whether the exchange succeeded or threw.
            connection.disconnect();
        }
    }
}
