/*
 * Stand-in for the Pangle (穿山甲) ad SDK: a rewarded video. No network, no real ads, no video.
 * showRewardVideoAd posts to the main thread, in order: onAdShow, onVideoComplete,
 * onRewardVerify(true, amount, name) and onAdClose. Amount and name are the slot's, or 1 and
 * "奖励" when the slot gives none. Each ad plays once; a second show does nothing.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {
    private static final String DEFAULT_REWARD_NAME = "奖励";
    private static final int DEFAULT_REWARD_AMOUNT = 1;

    private final String rewardName;
    private final int rewardAmount;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardAdInteractionListener listener;
    private boolean shown;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    TTRewardVideoAd(String rewardName, int rewardAmount) {
        this.rewardName = rewardName != null && rewardName.length() > 0 ? rewardName : DEFAULT_REWARD_NAME;
        this.rewardAmount = rewardAmount > 0 ? rewardAmount : DEFAULT_REWARD_AMOUNT;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Ignored: stand-in ads are never download ads. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scenesTag) {
        if (shown) {
            return;
        }
        shown = true;
        handler.post(() -> {
            if (listener != null) listener.onAdShow();
        });
        handler.post(() -> {
            if (listener != null) listener.onVideoComplete();
        });
        handler.post(() -> {
            if (listener != null) listener.onRewardVerify(true, rewardAmount, rewardName);
        });
        handler.post(() -> {
            if (listener != null) listener.onAdClose();
        });
    }
}
