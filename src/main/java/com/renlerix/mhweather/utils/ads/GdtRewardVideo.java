/*
 * Loads a rewarded video ad and shows it as soon as it loads, forwarding the events to an
 * AdVideoCallBack. The constructor stores the callback, creates the ad with this object as
 * listener and starts the load. Each forward checks for a null callback, so a null one is allowed.
 * onVideoCached, onADExpose and onReward only log, so callers never hear about the reward itself.
 */
package com.renlerix.mhweather.utils.ads;

import android.app.Activity;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.renlerix.mhweather.utils.LogUtils;

public class GdtRewardVideo implements RewardVideoADListener {

    public static final String TAG = "---GdtRewardVideo---";

    private RewardVideoAD rewardVideoAD;
    private AdVideoCallBack mAdVideoCallBack;

    public GdtRewardVideo(Activity activity,String codeId,AdVideoCallBack adVideoCallBack) {
        this.mAdVideoCallBack = adVideoCallBack;
        //初始化激励视频广告并加载
        rewardVideoAD = new RewardVideoAD(activity, "1110149878", codeId, this);
        rewardVideoAD.loadAD();
    }

    @Override
    public void onADLoad() {
        LogUtils.showLog(TAG, "onADLoad eCPM = " + rewardVideoAD.getECPM()
                + " , eCPMLevel = " + rewardVideoAD.getECPMLevel());
        if (mAdVideoCallBack!=null){
            mAdVideoCallBack.onADLoad();
        }
        // Shows right after the load callback and the caller's onADLoad, without waiting for
        // onVideoCached.
        rewardVideoAD.showAD();
    }


    @Override
    public void onVideoCached() {
        LogUtils.showLog(TAG, "onVideoCached");
    }

    @Override
    public void onADShow() {
        LogUtils.showLog(TAG, "onADShow");
        if (mAdVideoCallBack!=null){
            mAdVideoCallBack.onADShow();
        }
    }

    @Override
    public void onADExpose() {
        LogUtils.showLog(TAG, "onADExpose");
    }

    @Override
    public void onReward() {
        LogUtils.showLog(TAG, "onReward");
    }

    @Override
    public void onADClick() {
        LogUtils.showLog(TAG, "onADClick");
        if (mAdVideoCallBack!=null){
            mAdVideoCallBack.onADClick();
        }
    }

    @Override
    public void onVideoComplete() {
        LogUtils.showLog(TAG, "onVideoComplete");
        if (mAdVideoCallBack!=null){
            mAdVideoCallBack.onVideoComplete();
        }
    }

    @Override
    public void onADClose() {
        LogUtils.showLog(TAG, "onADClose");
        if (mAdVideoCallBack != null) {
            mAdVideoCallBack.onADClose();
        }
    }

    @Override
    public void onError(AdError adError) {
        LogUtils.showLog(TAG, "onError " + adError.getErrorMsg());
        if (mAdVideoCallBack != null) {
            // Load and playback errors both end here, and the caller gets no error message.
            mAdVideoCallBack.onError();
        }
    }
}
