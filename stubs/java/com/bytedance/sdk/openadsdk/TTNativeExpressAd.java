/*
 * Stand-in for the Pangle (穿山甲) ad SDK: an express (template) ad used for feed, banner and
 * interstitial slots. No network, no real ads.
 * render() posts onRenderSuccess(view, width, height) with a grey view saying it is an ad; once
 * that view is attached to a window the listener gets onAdShow (posted). For interstitials,
 * showInteractionExpressAd shows the view in a dialog with a close button; closing it reports
 * onAdDismiss to an AdInteractionListener. There is no dislike popup and no download.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TTNativeExpressAd {
    /** Any type but TTAdConstant.INTERACTION_TYPE_DOWNLOAD. */
    private static final int INTERACTION_TYPE = 2;

    private final Context context;
    private final String codeId;
    private final String kind;
    private final float width;
    private final float height;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExpressAdInteractionListener listener;
    private View adView;
    private Dialog dialog;
    private boolean destroyed;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /** Listener of interstitials (loadInteractionExpressAd), which are also dismissed. */
    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    TTNativeExpressAd(Context context, AdSlot slot, String kind, int defaultHeightDp) {
        this.context = context;
        this.codeId = slot.getCodeId();
        this.kind = kind;
        this.width = slot.getExpressViewWidth();
        this.height = slot.getExpressViewHeight() > 0 ? slot.getExpressViewHeight() : defaultHeightDp;
    }

    /** Accepts both ExpressAdInteractionListener and AdInteractionListener. */
    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        if (adView == null) {
            adView = AdStandIn.label(context, kind + "广告（占位，非真实广告）\n" + codeId, (int) height);
            AdStandIn.whenShown(adView, handler, () -> {
                if (!destroyed && listener != null) listener.onAdShow(adView, INTERACTION_TYPE);
            });
        }
        handler.post(() -> {
            if (!destroyed && listener != null) listener.onRenderSuccess(adView, width, height);
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) dialog.dismiss();
    }

    public int getInteractionType() {
        return INTERACTION_TYPE;
    }

    public List<FilterWord> getFilterWords() {
        List<FilterWord> words = new ArrayList<>();
        words.add(new FilterWord("不感兴趣"));
        return words;
    }

    /** Kept for the call form only: the stand-in view has no dislike button. */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    /** Kept for the call form only: the stand-in view has no dislike button. */
    public void setDislikeDialog(Dialog dislikeDialog) {
    }

    /** Ignored: stand-in ads are never download ads. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /** Shows the rendered view in a dialog; closing it (button or back) reports onAdDismiss. */
    public void showInteractionExpressAd(Activity activity) {
        if (adView == null || dialog != null || destroyed || activity == null || activity.isFinishing()) {
            return;
        }
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(adView, new LinearLayout.LayoutParams(
                AdStandIn.dp(activity, 300), AdStandIn.dp(activity, height)));
        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setGravity(Gravity.CENTER);
        close.setTextColor(0xFF333333);
        close.setBackgroundColor(0xFFFFFFFF);
        int pad = AdStandIn.dp(activity, 12);
        close.setPadding(pad, pad, pad, pad);
        box.addView(close, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog = new Dialog(activity);
        dialog.setContentView(box);
        close.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(d -> {
            dialog = null;
            handler.post(() -> {
                if (!destroyed && listener instanceof AdInteractionListener) {
                    ((AdInteractionListener) listener).onAdDismiss();
                }
            });
        });
        dialog.show();
    }
}
