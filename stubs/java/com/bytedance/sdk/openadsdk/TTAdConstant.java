/*
 * Stand-in for the Pangle (穿山甲) ad SDK: the constants the app uses. No network, no real ads.
 */
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    /** Portrait video; the app also passes the literal 1 for it. */
    public static final int VERTICAL = 1;
    /** Interaction type of download ads; the app also compares the literal 4. Stand-in ads are never of this type. */
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;

    private TTAdConstant() {
    }

    public enum RitScenes {
        CUSTOMIZE_SCENES,
        GAME_GIFT_BONUS
    }
}
