/*
 * Unchecked exception that carries an integer code, a display message, a request location string
 * and an attached object of any type. The constructors that take a message store it both as the
 * Throwable message and as the display message; the message-only form sets the code to -1.
 */
package com.android.lib_http.exception;

public class ApiException extends RuntimeException {
    private final int code;
    private String displayMessage;
    private String reuqestUrl;
    private Object mObject;

    /**
     * Wraps a cause and leaves the display message and the URL null, so callers such as
     * ExceptionEngine set them afterwards.
     */
    public ApiException(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
    }

    public ApiException(String detailMessage) {
        super(detailMessage);
        this.displayMessage = detailMessage;
        this.code = -1;
    }

    public ApiException(int code, String detailMessage) {
        super(detailMessage);
        this.displayMessage = detailMessage;
        this.code = code;
        this.mObject = null;
    }

    public ApiException(int code, String detailMessage, Object object) {
        super(detailMessage);
        this.displayMessage = detailMessage;
        this.code = code;
        this.mObject = object;
    }

    public int getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public void setDisplayMessage(String msg) {
        this.displayMessage = msg;
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public String getReuqestUrl() {
        return reuqestUrl;
    }

    public void setReuqestUrl(String reuqestUrl) {
        this.reuqestUrl = reuqestUrl;
    }

    public void handle(){};
}
