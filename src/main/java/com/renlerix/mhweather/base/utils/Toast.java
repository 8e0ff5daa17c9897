/*
 * Shows toast messages from either a string resource id or any object's text, with short and long
 * variants and variants that suppress repeats. Every public method funnels into showToast, which
 * resolves the content and builds the platform toast on the application instance. showOnce and
 * showOnceLong share the static lastText and lastTime, so a short call and a long call with the
 * same content can suppress each other.
 */
package com.renlerix.mhweather.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.renlerix.mhweather.MyApp;

/**
 * 消息提示Toast工具类
 */
public class Toast {

    private static final int SHORT_TIME = 2000;
    private static final int LONG_TIME = 3500;

    /**
     * Content and time of the last toast shown through showOnce or showOnceLong; plain show calls
     * leave them unchanged.
     */
    private static Object lastText;
    private static long lastTime;

    /**
     * 普通toast提示
     *
     * @param content id或字符串
     */
    public static void show(Object content) {
        show(content, 0);
    }

    /**
     * 普通toast提示
     *
     * @param content id或字符串
     * @param icon    为负数时不提示
     */
    public static void show(Object content, int icon) {
        showToast(content, icon, android.widget.Toast.LENGTH_SHORT);
    }

    /**
     * 普通toast提示 显示时间较长
     *
     * @param content id或字符串
     */
    public static void showLong(Object content) {
        showLong(content, 0);
    }

    /**
     * 普通toast提示 显示时间较长
     *
     * @param content id或字符串
     * @param icon    为负数时不提示
     */
    public static void showLong(Object content, int icon) {
        showToast(content, icon, android.widget.Toast.LENGTH_LONG);
    }

    /**
     * 同一消息内容toast短时间内不重复显示
     */
    public static void showOnce(Object content) {
        // Equal content within 2000 ms of the last recorded toast is dropped. For example,
        // showOnce("a") at 0 ms is shown, again at 1500 ms it is skipped, and at 2100 ms it shows
        // and restarts the window, which counts from the last shown toast rather than the last
        // attempt.
        if (content != null && content.equals(lastText) && System.currentTimeMillis() - lastTime < SHORT_TIME) {
            return;
        }
        show(content);
        lastTime = System.currentTimeMillis();
        lastText = content;
    }

    /**
     * 同一消息内容toast短时间内不重复显示
     */
    public static void showOnceLong(Object content) {
        // Same check as showOnce but with a 3500 ms window.
        if (content != null && content.equals(lastText) && System.currentTimeMillis() - lastTime < LONG_TIME) {
            return;
        }
        showLong(content);
        lastTime = System.currentTimeMillis();
        lastText = content;
    }

    @SuppressLint("InflateParams")
    private static void showToast(Object text, int icon, int duration) {
        if (text == null || icon < 0) {
            return;
        }
        String content;
        // An Integer is looked up as a string resource; any other object uses toString, so a Long
        // id is shown as its digits.
        if (text instanceof Integer) {
            Context context = MyApp.getInstance();
            content = context.getResources().getString((Integer) text);
        } else {
            content = text.toString();
        }

        showToast(content, duration);
    }

    private static void showToast(String content, int duration) {
        // Exceptions from creating, hooking or showing the toast are printed rather than passed to
        // the caller.
        try {
            android.widget.Toast toast = android.widget.Toast.makeText(MyApp.getInstance(), content, duration);
            SafelyHandlerWarpper.hookToast(toast);
            toast.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
