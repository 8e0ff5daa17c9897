/*
 * Stand-in for the Pangle (穿山甲) ad SDK: a splash ad. No network, no real ads.
 * getSplashView() is a full-size grey view saying it is an ad. Once it is attached to a window
 * the listener gets onAdShow, and SHOW_TIME_MS later onAdTimeOver (both posted to the main thread;
 * cancelled if the view is detached first). There is no skip button: the app has its own.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTSplashAd {
    private static final long SHOW_TIME_MS = 3000;
    /** Any type but TTAdConstant.INTERACTION_TYPE_DOWNLOAD. */
    private static final int INTERACTION_TYPE = 2;

    private final Context context;
    private final String codeId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View splashView;
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    TTSplashAd(Context context, String codeId) {
        this.context = context;
        this.codeId = codeId;
    }

    public View getSplashView() {
        if (splashView == null) {
            splashView = AdStandIn.label(context, "开屏广告（占位，非真实广告）\n" + codeId, 0);
            splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                private boolean shown;

                @Override
                public void onViewAttachedToWindow(View v) {
                    if (shown) return;
                    shown = true;
                    handler.post(() -> {
                        if (listener != null) listener.onAdShow(splashView, INTERACTION_TYPE);
                    });
                    handler.postDelayed(() -> {
                        if (listener != null) listener.onAdTimeOver();
                    }, SHOW_TIME_MS);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    handler.removeCallbacksAndMessages(null);
                }
            });
        }
        return splashView;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** Ignored: stand-in ads are never download ads. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }
}
