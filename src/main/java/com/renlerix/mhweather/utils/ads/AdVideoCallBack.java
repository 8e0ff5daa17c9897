/*
 * Callback methods for a rewarded video ad, from load through completion to close.
 */
package com.renlerix.mhweather.utils.ads;

/**
 * 激励视频回调（GdtRewardVideo 转发）
 */
public interface AdVideoCallBack {
    void onADLoad();

    void onADShow();

    void onADClick();

    void onVideoComplete();

    void onADClose();

    void onError();
}
