/*
 * Stand-in for the GDT (广点通) ad SDK: a splash ad. No network, no real ads.
 * fetchAndShowIn posts to the main thread: with an empty or null position id, onNoAD; otherwise it
 * adds a full-size grey view saying it is an ad to the container, then reports onADPresent and
 * onADExposure. The stand-in does not count down or dismiss by itself (no onADTick, no
 * onADDismissed): both callers run their own 5 s countdown and skip button after onADPresent.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** skipContainer, appId and fetchDelay are not used by the stand-in. */
    public SplashAD(Activity activity, View skipContainer, String appId, String posId,
                    SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        handler.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(-1, "stand-in: empty position id, no ad"));
                return;
            }
            TextView view = new TextView(activity);
            view.setText("开屏广告（占位，非真实广告）\n" + posId);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(0xFF333333);
            view.setTextSize(14);
            view.setBackgroundColor(0xFFDDDDDD);
            container.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADPresent();
            handler.post(listener::onADExposure);
        });
    }
}
