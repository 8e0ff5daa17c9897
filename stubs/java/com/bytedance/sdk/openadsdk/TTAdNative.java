/*
 * Stand-in for the Pangle (穿山甲) ad SDK: the ad loader made by TTAdManager.createAdNative.
 * No network, no real ads. Every load answers later on the main thread, through the listener
 * given: an empty or null code id gives onError(-1, ...); any other code id gives stand-in ads.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    /** Heights in dp of the stand-in express views when the slot gives no height. */
    private static final int FEED_HEIGHT_DP = 150;
    private static final int BANNER_HEIGHT_DP = 60;
    private static final int INTERACTION_HEIGHT_DP = 250;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    /** The stand-in answers at once (posted), so the timeout never runs out and onTimeout is not called. */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
        handler.post(() -> {
            if (AdStandIn.isEmptyCodeId(slot)) {
                listener.onError(AdStandIn.ERROR_EMPTY_CODE_ID, AdStandIn.MSG_EMPTY_CODE_ID);
                return;
            }
            listener.onSplashAdLoad(new TTSplashAd(context, slot.getCodeId()));
        });
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        handler.post(() -> {
            if (AdStandIn.isEmptyCodeId(slot)) {
                listener.onError(AdStandIn.ERROR_EMPTY_CODE_ID, AdStandIn.MSG_EMPTY_CODE_ID);
                return;
            }
            List<TTFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) {
                ads.add(new TTFeedAd(slot.getCodeId()));
            }
            listener.onFeedAdLoad(ads);
        });
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, "信息流", FEED_HEIGHT_DP);
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, "Banner", BANNER_HEIGHT_DP);
    }

    /** Interstitial: the app shows it with TTNativeExpressAd.showInteractionExpressAd after render. */
    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, "插屏", INTERACTION_HEIGHT_DP);
    }

    private void loadExpress(final AdSlot slot, final NativeExpressAdListener listener,
                             final String kind, final int defaultHeightDp) {
        handler.post(() -> {
            if (AdStandIn.isEmptyCodeId(slot)) {
                listener.onError(AdStandIn.ERROR_EMPTY_CODE_ID, AdStandIn.MSG_EMPTY_CODE_ID);
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) {
                ads.add(new TTNativeExpressAd(context, slot, kind, defaultHeightDp));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    /** Answers onRewardVideoAdLoad, then onRewardVideoCached (each posted). */
    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        handler.post(() -> {
            if (AdStandIn.isEmptyCodeId(slot)) {
                listener.onError(AdStandIn.ERROR_EMPTY_CODE_ID, AdStandIn.MSG_EMPTY_CODE_ID);
                return;
            }
            // Queued first, so it runs before the callbacks of a show made inside the load callback.
            handler.post(listener::onRewardVideoCached);
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot.getRewardName(), slot.getRewardAmount()));
        });
    }

    /** Answers onFullScreenVideoAdLoad, then onFullScreenVideoCached (each posted). */
    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        handler.post(() -> {
            if (AdStandIn.isEmptyCodeId(slot)) {
                listener.onError(AdStandIn.ERROR_EMPTY_CODE_ID, AdStandIn.MSG_EMPTY_CODE_ID);
                return;
            }
            // Queued first, so it runs before the callbacks of a show made inside the load callback.
            handler.post(listener::onFullScreenVideoCached);
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
        });
    }
}
