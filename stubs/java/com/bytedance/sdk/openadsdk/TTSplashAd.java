/*
 * Stand-in for the Pangle (穿山甲) ad SDK: a splash ad. No network, no real ads.
 * getSplashView() is a full-size grey view saying it is an ad, with the SDK's skip button in its
 * top corner ("跳过 N", counting the seconds left). Once it is attached to a window the listener gets
 * onAdShow, and SHOW_TIME_MS later onAdTimeOver; a tap on the skip button gives onAdSkip instead
 * (all on the main thread; cancelled if the view is detached first).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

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
            FrameLayout frame = new FrameLayout(context);
            frame.addView(AdStandIn.label(context, "开屏广告（占位，非真实广告）\n" + codeId, 0));
            final TextView skip = new TextView(context);
            skip.setText("跳过 " + SHOW_TIME_MS / 1000);
            skip.setTextColor(0xFFFFFFFF);
            skip.setBackgroundColor(0x99000000);
            skip.setPadding(AdStandIn.dp(context, 10), AdStandIn.dp(context, 4), AdStandIn.dp(context, 10), AdStandIn.dp(context, 4));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
            params.setMargins(0, AdStandIn.dp(context, 16), AdStandIn.dp(context, 16), 0);
            frame.addView(skip, params);
            skip.setOnClickListener(v -> {
                handler.removeCallbacksAndMessages(null);
                if (listener != null) listener.onAdSkip();
            });
            splashView = frame;
            splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                private boolean shown;

                @Override
                public void onViewAttachedToWindow(View v) {
                    if (shown) return;
                    shown = true;
                    handler.post(() -> {
                        if (listener != null) listener.onAdShow(splashView, INTERACTION_TYPE);
                    });
                    for (long left = SHOW_TIME_MS / 1000 - 1; left > 0; left--) {
                        final long n = left;
                        handler.postDelayed(() -> skip.setText("跳过 " + n), SHOW_TIME_MS - n * 1000);
                    }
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
