/*
 * Stand-in for the GDT (广点通) ad SDK: requested size of a native express ad, in dp.
 * No network, no real ads.
 */
package com.qq.e.ads.nativ;

public class ADSize {
    /** Width: as wide as the container. */
    public static final int FULL_WIDTH = -1;
    /** Height: chosen by the ad (the stand-in uses 150 dp). */
    public static final int AUTO_HEIGHT = -2;

    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }
}
