/*
 * Stand-in for the Pangle (穿山甲) ad SDK: shared helpers of the stand-in (not part of the SDK's API).
 * No network, no real ads: every "ad" is a grey view with a label.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

final class AdStandIn {
    /** Error code and message given to onError when the code id is empty or null. */
    static final int ERROR_EMPTY_CODE_ID = -1;
    static final String MSG_EMPTY_CODE_ID = "stand-in: empty code id, no ad";

    private AdStandIn() {
    }

    static boolean isEmptyCodeId(AdSlot slot) {
        return slot == null || TextUtils.isEmpty(slot.getCodeId());
    }

    static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A grey view with a dark label; width fills the parent, height in dp (0 or less: fills the parent too). */
    static TextView label(Context context, String text, int heightDp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xFF333333);
        view.setTextSize(14);
        view.setBackgroundColor(0xFFDDDDDD);
        int height = heightDp > 0 ? dp(context, heightDp) : ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    /** Posts r once, as soon as the view is attached to a window (now, if it already is). */
    static void whenShown(View view, final Handler handler, final Runnable r) {
        if (view.isAttachedToWindow()) {
            handler.post(r);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                handler.post(r);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
