/*
 * Stand-in for the AnyThink (TopOn) ad SDK: a rewarded video. No network, no real ads, no video.
 * load() posts onRewardedVideoAdFailed (empty or null placement id) or onRewardedVideoAdLoaded.
 * show() posts, in order: onRewardedVideoAdPlayStart, onRewardedVideoAdPlayEnd, onReward and
 * onRewardedVideoAdClosed. Each load plays once; show() before a load answers, or a second time,
 * does nothing. onDestory() drops pending callbacks.
 */
package com.anythink.rewardvideo.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.network.mintegral.MintegralRewardedVideoSetting;

public class ATRewardVideoAd {
    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ATRewardVideoListener listener;
    private boolean ready;
    private boolean destroyed;

    /** context is not used by the stand-in. */
    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Ignored by the stand-in. */
    public void setUserData(String userId, String customData) {
    }

    /** Ignored by the stand-in. */
    public void addSetting(int networkFirmId, MintegralRewardedVideoSetting setting) {
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> {
            if (destroyed || listener == null) return;
            if (TextUtils.isEmpty(placementId)) {
                listener.onRewardedVideoAdFailed(new AdError("-1", "stand-in: empty placement id, no ad"));
                return;
            }
            ready = true;
            listener.onRewardedVideoAdLoaded();
        });
    }

    public void show() {
        if (!ready || destroyed) {
            return;
        }
        ready = false;
        final ATAdInfo info = new ATAdInfo();
        handler.post(() -> {
            if (listener != null) listener.onRewardedVideoAdPlayStart(info);
        });
        handler.post(() -> {
            if (listener != null) listener.onRewardedVideoAdPlayEnd(info);
        });
        handler.post(() -> {
            if (listener != null) listener.onReward(info);
        });
        handler.post(() -> {
            if (listener != null) listener.onRewardedVideoAdClosed(info);
        });
    }

    /** (sic) The app's spelling. */
    public void onDestory() {
        destroyed = true;
        ready = false;
        handler.removeCallbacksAndMessages(null);
    }
}
