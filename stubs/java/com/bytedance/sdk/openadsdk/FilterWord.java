/*
 * Stand-in for the Pangle (穿山甲) ad SDK: one "not interested" reason of an express ad.
 * No network, no real ads.
 */
package com.bytedance.sdk.openadsdk;

public class FilterWord {
    private final String name;

    FilterWord(String name) {
        this.name = name;
    }

    /** The text shown for this reason. */
    public String getName() {
        return name;
    }
}
