/*
 * An exception that carries a numeric code next to its message object.
 */
package com.renlerix.mhweather.utils;

/**
 * JSONCallback 交给 onFailure 的错误：code 为错误码，msg 为错误信息。
 */
public class OkHttpException extends Exception {

    private final int code;
    private final Object msg;

    public OkHttpException(int code, Object msg) {
        // The exception message is the text form of msg, so a null msg reads as "null". toString
        // shows both the code and the raw msg.
        super(String.valueOf(msg));
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "OkHttpException{code=" + code + ", msg=" + msg + "}";
    }
}
