/*
 * Stand-in for the GDT (广点通) ad SDK: a rewarded video. No network, no real ads, no video.
 * loadAD posts onError (empty or null position id) or onADLoad then onVideoCached.
 * showAD posts, in order: onADShow, onADExpose, onVideoComplete, onReward and onADClose.
 * Each load plays once; showAD before a load, or a second time, does nothing.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    /** context and appId are not used by the stand-in. */
    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onError(new AdError(-1, "stand-in: empty position id, no ad"));
                return;
            }
            loaded = true;
            // Queued first, so it runs before the callbacks of a show made inside onADLoad.
            handler.post(listener::onVideoCached);
            listener.onADLoad();
        });
    }

    public void showAD() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(listener::onADShow);
        handler.post(listener::onADExpose);
        handler.post(listener::onVideoComplete);
        handler.post(listener::onReward);
        handler.post(listener::onADClose);
    }

    /** The stand-in has no bidding price. */
    public int getECPM() {
        return -1;
    }

    public String getECPMLevel() {
        return "";
    }
}
