/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent: only the three calls the app makes. The served
 * com.umeng.umsdk:common AAR cannot run under Robolectric (its MobclickAgent.onEvent fails bytecode
 * verification: "Expecting a stackmap frame"), so events are only written to the log here; nothing is sent.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + " " + label);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }
}
