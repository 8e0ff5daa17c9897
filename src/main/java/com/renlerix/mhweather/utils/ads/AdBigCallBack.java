/*
 * Callback methods for the lifecycle of a feed ad, from load or no fill through to close.
 */
package com.renlerix.mhweather.utils.ads;

/**
 * 信息流广告回调（GdtAdFeed 转发）
 */
public interface AdBigCallBack {
    void onADLoad();

    void onNoAD();

    void onADShow();

    void onError();

    void onADClick();

    void onADClose();
}
