/*
 * Stand-in for the GDT (广点通) ad SDK: video options of an interstitial. No network, no real ads,
 * no video: the options are accepted and ignored.
 */
package com.qq.e.ads.cfg;

public final class VideoOption {

    private VideoOption() {
    }

    public static class Builder {

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
