/*
 * Stand-in for the Pangle (穿山甲) ad SDK: a self-rendered feed ad (see TTNativeAd).
 * No network, no real ads.
 */
package com.bytedance.sdk.openadsdk;

public class TTFeedAd extends TTNativeAd {

    TTFeedAd(String codeId) {
        super(codeId);
    }
}
