/*
 * Stand-in for the GDT (广点通) ad SDK: one native express ad, itself a View (the app adds it to its
 * container). No network, no real ads. It is a grey view saying it is an ad. render() posts
 * onRenderSuccess; once rendered and attached to a window it posts onADExposure (once).
 * It is never a video ad, so the media listener is not called.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressADView extends FrameLayout {
    private static final int AUTO_HEIGHT_DP = 150;
    /** Pattern type of a picture ad (the app treats 2 as video). */
    private static final int AD_PATTERN_TYPE_PICTURE = 1;

    private final NativeExpressAD.NativeExpressADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BoundData boundData = new BoundData(AD_PATTERN_TYPE_PICTURE);
    private boolean rendered;
    private boolean exposed;
    private boolean destroyed;

    /** What getBoundData() returns: the ad's material type. */
    public static class BoundData {
        private final int adPatternType;

        BoundData(int adPatternType) {
            this.adPatternType = adPatternType;
        }

        public int getAdPatternType() {
            return adPatternType;
        }
    }

    NativeExpressADView(Context context, ADSize adSize, String posId,
                        NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        int width = adSize.getWidth() > 0 ? (int) (adSize.getWidth() * density) : ViewGroup.LayoutParams.MATCH_PARENT;
        int heightDp = adSize.getHeight() > 0 ? adSize.getHeight() : AUTO_HEIGHT_DP;
        setLayoutParams(new ViewGroup.LayoutParams(width, (int) (heightDp * density)));
        TextView label = new TextView(context);
        label.setText("信息流广告（占位，非真实广告）\n" + posId);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(0xFF333333);
        label.setTextSize(14);
        label.setBackgroundColor(0xFFDDDDDD);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void render() {
        handler.post(() -> {
            if (destroyed) return;
            rendered = true;
            listener.onRenderSuccess(this);
            exposeIfShown();
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    /** Ignored: never a video ad. */
    public void preloadVideo() {
    }

    /** Ignored: never a video ad. */
    public void setMediaListener(NativeExpressMediaListener mediaListener) {
    }

    public BoundData getBoundData() {
        return boundData;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        exposeIfShown();
    }

    private void exposeIfShown() {
        if (rendered && !exposed && !destroyed && isAttachedToWindow()) {
            exposed = true;
            handler.post(() -> {
                if (!destroyed) listener.onADExposure(this);
            });
        }
    }
}
