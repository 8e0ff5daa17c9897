/*
 * Callback contract: onFail receives a message and onSuccess an integer code.
 */
package com.renlerix.mhweather.utils;

public interface BroadListener {
    void onFail(String msg);

    void onSuccess(int code);
}
