/*
 * Wraps text in a SpannableString and lets callers stack size and colour spans on index ranges.
 * Each call returns the same builder, so calls chain. toSpannable hands back that same object, so
 * any later call on the builder still changes the returned text.
 */
package com.renlerix.mhweather.helper;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * 给一段文字的 [start, end) 区间加字号、颜色，链式调用，最后 toSpannable() 取结果
 */
public class HSpannable {

    private final SpannableString spannable;

    private HSpannable(CharSequence text) {
        spannable = new SpannableString(text);
    }

    public static HSpannable with(CharSequence text) {
        return new HSpannable(text);
    }

    /**
     * size 单位是 sp
     */
    public HSpannable size(int size, int start, int end) {
        // Start and end index into the text; a range outside it makes setSpan throw.
        spannable.setSpan(new AbsoluteSizeSpan(size, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public HSpannable color(int color, int start, int end) {
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public Spannable toSpannable() {
        return spannable;
    }
}
