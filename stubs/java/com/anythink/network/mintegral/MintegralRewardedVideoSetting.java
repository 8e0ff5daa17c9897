/*
 * Stand-in for the AnyThink (TopOn) ad SDK's Mintegral adapter: rewarded video settings handed to
 * ATRewardVideoAd.addSetting. No network, no real ads; it carries nothing.
 */
package com.anythink.network.mintegral;

public class MintegralRewardedVideoSetting {
}
