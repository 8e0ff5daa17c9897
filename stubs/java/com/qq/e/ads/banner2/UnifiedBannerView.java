/*
 * Stand-in for the GDT (广点通) ad SDK: a banner, itself a View (the app adds it to its container).
 * No network, no real ads. loadAD posts to the main thread: with an empty or null position id,
 * onNoAD; otherwise the banner shows a grey label saying it is an ad and reports onADReceive,
 * then onADExposure once it is attached to a window (posted).
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean received;
    private boolean exposed;
    private boolean destroyed;

    /** appId is not used by the stand-in. */
    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(() -> {
            if (destroyed) return;
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(-1, "stand-in: empty position id, no ad"));
                return;
            }
            TextView label = new TextView(getContext());
            label.setText("Banner广告（占位，非真实广告） " + posId);
            label.setGravity(Gravity.CENTER);
            label.setTextColor(0xFF333333);
            label.setTextSize(14);
            label.setBackgroundColor(0xFFDDDDDD);
            removeAllViews();
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            received = true;
            listener.onADReceive();
            exposeIfShown();
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        exposeIfShown();
    }

    private void exposeIfShown() {
        if (received && !exposed && !destroyed && isAttachedToWindow()) {
            exposed = true;
            handler.post(() -> {
                if (!destroyed) listener.onADExposure();
            });
        }
    }
}
