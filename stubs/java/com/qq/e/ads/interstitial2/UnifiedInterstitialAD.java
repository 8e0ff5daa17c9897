/*
 * Stand-in for the GDT (广点通) ad SDK: an interstitial. No network, no real ads.
 * loadAD posts onNoAD (empty or null position id) or onADReceive to the main thread.
 * show() / showAsPopupWindow() open a dialog with a grey view saying it is an ad and a close
 * button, then post onADOpened and onADExposure; closing the dialog (button, back, close())
 * posts onADClosed. Each load shows once. destroy() closes it without callbacks.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean destroyed;
    private Dialog dialog;

    /** appId is not used by the stand-in. */
    public UnifiedInterstitialAD(Activity activity, String appId, String posId,
                                 UnifiedInterstitialADListener listener) {
        this.activity = activity;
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
            loaded = true;
            listener.onADReceive();
        });
    }

    public void show() {
        showDialog();
    }

    public void showAsPopupWindow() {
        showDialog();
    }

    public void close() {
        if (dialog != null) dialog.dismiss();
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        close();
    }

    /** Ignored: the stand-in has no video. */
    public void setVideoOption(VideoOption videoOption) {
    }

    /** Ignored: the stand-in has no video. */
    public void setMaxVideoDuration(int seconds) {
    }

    private void showDialog() {
        if (!loaded || destroyed || dialog != null || activity == null || activity.isFinishing()) {
            return;
        }
        loaded = false;
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(activity);
        label.setText("插屏广告（占位，非真实广告）\n" + posId);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(0xFF333333);
        label.setTextSize(14);
        label.setBackgroundColor(0xFFDDDDDD);
        box.addView(label, new LinearLayout.LayoutParams((int) (300 * density), (int) (250 * density)));
        TextView closeTv = new TextView(activity);
        closeTv.setText("关闭");
        closeTv.setGravity(Gravity.CENTER);
        closeTv.setTextColor(0xFF333333);
        closeTv.setBackgroundColor(0xFFFFFFFF);
        int pad = (int) (12 * density);
        closeTv.setPadding(pad, pad, pad, pad);
        box.addView(closeTv, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog = new Dialog(activity);
        dialog.setContentView(box);
        closeTv.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(d -> {
            dialog = null;
            if (!destroyed) handler.post(listener::onADClosed);
        });
        dialog.show();
        handler.post(listener::onADOpened);
        handler.post(listener::onADExposure);
    }
}
