/*
 * Stand-in for the Pangle (穿山甲) ad SDK: an image of a self-rendered feed ad.
 * No network, no real ads (stand-in feed ads carry no images).
 */
package com.bytedance.sdk.openadsdk;

public class TTImage {
    private String imageUrl;

    public boolean isValid() {
        return imageUrl != null && imageUrl.length() > 0;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
