/*
 * Unchecked exception for an error the server reports in its response data, holding a code, a
 * message and an optional object. getMessage returns the stored message because the constructors
 * never pass it to RuntimeException. ExceptionEngine reads the object as the request URL string.
 */
package com.android.lib_http.exception;

/**
 * Desc服务器返回数据的异常
 */
public class ServerException extends RuntimeException {

    private int mCode;
    private String mMessage;
    private Object mObject;

    public ServerException(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public ServerException(int code, String message, Object object) {
        mCode = code;
        mMessage = message;
        mObject = object;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        mCode = code;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }
}
