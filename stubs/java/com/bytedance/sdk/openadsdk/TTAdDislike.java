/*
 * Stand-in for the Pangle (穿山甲) ad SDK: the dislike callback type. No network, no real ads;
 * the stand-in has no dislike popup, so the callback is never called.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
