/*
 * Stand-in for the Pangle (穿山甲) ad SDK: a self-rendered ad (the app draws it in its own layout).
 * No network, no real ads. Title and description are never null; there are no images.
 * registerViewForInteraction reports onAdShow once the container is attached to a window
 * (posted to the main thread) and taps on the registered views as clicks.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TTNativeAd {
    private final String title;
    private final String description;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    TTNativeAd(String codeId) {
        this.title = "广告（占位）";
        this.description = "这是一条占位广告，不是真实广告（广告位 " + codeId + "）";
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** Always empty: the stand-in has no pictures to load. */
    public List<TTImage> getImageList() {
        return new ArrayList<>();
    }

    /** A view in both lists reports onAdCreativeClick. */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews,
                                           List<View> creativeViews, final AdInteractionListener listener) {
        final TTNativeAd ad = this;
        for (View v : clickViews) {
            v.setOnClickListener(clicked -> listener.onAdClicked(clicked, ad));
        }
        for (View v : creativeViews) {
            v.setOnClickListener(clicked -> listener.onAdCreativeClick(clicked, ad));
        }
        AdStandIn.whenShown(container, handler, () -> listener.onAdShow(ad));
    }
}
