/*
 * Stand-in for the AnyThink (TopOn) ad SDK: a load or play error. No network, no real ads.
 * Not a Throwable: printStackTrace() returns the error as text (the app concatenates it into logs).
 */
package com.anythink.core.api;

public class AdError {
    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String printStackTrace() {
        return "code[ " + code + " ], desc[ " + desc + " ]";
    }
}
