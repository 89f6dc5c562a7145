package com.obvanix.utils.network;

/**
 * A reply of the SDK's server: {"code": ..., "message": ..., "data": ...}, code 0 on success.
 */
public class HttpMoudleBase {
    final int code;
    final String message;
    final Object data;

    HttpMoudleBase(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
