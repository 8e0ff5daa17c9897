/*
 * Static regex helpers over precompiled patterns that strip non-digits, detect Chinese ideographs,
 * and check for letters-only text.
 */
package com.renlerix.mhweather.base.utils;

import java.util.regex.Pattern;

public class RegexUtil {

    /**
     * Matches each non-digit character, so replacing all matches leaves only the digits, e.g.
     * "a1b2" gives "12".
     */
    private static final Pattern isNumber      = Pattern.compile("[^0-9]");

    private static final Pattern isChineseWord = Pattern.compile("[\u4e00-\u9fa5]");
    private static final Pattern isEnglishWord       = Pattern.compile("^[A-Za-z]+$");

    public static String getNumberInString(String src) {
        return isNumber.matcher(src).replaceAll("").trim();
    }

    public static boolean isChineseWord(String src) {
        return isChineseWord.matcher(src).find();
    }

    public static boolean isEnglistWord(String pinyin) {
        return isEnglishWord.matcher(pinyin).find();
    }

}
