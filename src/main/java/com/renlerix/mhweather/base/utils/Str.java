/*
 * Static helpers for null-tolerant string checks, comparison, formatting and masking. Most methods
 * treat null as empty and return "" instead of throwing. empty and blank are the base checks the
 * others call, and safe turns any object into text for the padding and trim helpers.
 */
package com.renlerix.mhweather.base.utils;

public class Str {
    public static boolean blank(String str) {
        return (empty(str)) || (str.trim().length() == 0);
    }

    public static String capitalize(String str) {
        if (empty(str)) {
            return "";
        }
        // Only ASCII a–z (97–122) is upper-cased, by subtracting 32, so "abc" becomes "Abc" while
        // "1a" comes back unchanged.
        int first = str.charAt(0);
        if ((97 <= first) && (first <= 122)) {
            return (char) (first - 32) + str.substring(1);
        }
        return str;
    }

    public static String duplicate(String str, int count) {
        // A count below 1 yields "", which is what leaves text untouched in padBefore and padAfter
        // when it already reaches the target length.
        if ((empty(str)) || (count < 1)) {
            return "";
        }
        StringBuilder builder = new StringBuilder(str.length() * count);
        for (int index = 0; index < count; index++) {
            builder.append(str);
        }
        return builder.toString();
    }

    public static boolean empty(String str) {
        return (str == null) || (str.length() == 0);
    }

    public static boolean equals(CharSequence first, CharSequence second) {
        if (first == second) {
            return true;
        }
        if ((first == null) || (second == null)) {
            return false;
        }
        int length = first.length();
        if (length != second.length()) {
            return false;
        }

        // Two Strings use String.equals. Any other pair, such as a StringBuilder and a String
        // holding the same characters, is compared char by char and counts as equal.
        if ((first instanceof String && second instanceof String)) {
            return first.equals(second);
        }
        for (int index = 0; index < length; index++) {
            if (first.charAt(index) != second.charAt(index)) {
                return false;
            }
        }
        return true;
    }

    public static String getDisplayName(String name, int maxLength) {
        if (empty(name)) {
            return "";
        }
        // Longer names keep maxLength characters and get three dots added, so ("weather", 3) gives
        // "wea...".
        if (maxLength >= name.length()) {
            return name;
        }
        return name.substring(0, maxLength) + "...";
    }

    /**
     * Null sorts below everything, so gt(null, x) is false and gt(x, null) is true. A strict
     * extension of right is greater, so ("abc", "ab") is true and ("ab", "abc") is false; other
     * pairs fall through to compareTo.
     */
    public static boolean gt(String left, String right) {
        if (left == null) {
            return false;
        }
        if (right == null) {
            return true;
        }
        if ((left.startsWith(right)) && (left.length() > right.length())) {
            return true;
        }
        if (right.startsWith(left)) {
            return false;
        }
        return left.compareTo(right) > 0;
    }

    public static boolean isPhone(String phone) {
        if (phone == null) {
            return false;
        }
        // Accepts only strings of exactly eleven digits that begin with 1.
        return (phone.matches("^1\\d{10}$")) || (phone.matches("^1(70[059]|(3[5-9]|5[017-9]|8[278])\\d)\\d{7}$"));
    }

    /**
     * Mirror of gt with null lowest, so lt(null, x) is true. A strict prefix is smaller, so ("ab",
     * "abc") is true.
     */
    public static boolean lt(String left, String right) {
        if (left == null) {
            return true;
        }
        if (right == null) {
            return false;
        }
        if ((right.startsWith(left)) && (right.length() > left.length())) {
            return true;
        }
        if (left.startsWith(right)) {
            return false;
        }
        return left.compareTo(right) < 0;
    }

    public static boolean notBlank(String str) {
        return !blank(str);
    }

    public static boolean notEmpty(String str) {
        return !empty(str);
    }

    public static String padAfter(Object value, int length, String pad) {
        String text = safe(value);
        String padding = safe(pad);
        // The pad is repeated whole, (length - text length) / pad length times with integer
        // division, so the result can fall short of length: padAfter(5, 4, "ab") gives "5ab".
        return text + duplicate(padding, (length - text.length()) / padding.length());
    }

    public static String padBefore(Object value, int length, String pad) {
        String text = safe(value);
        String padding = safe(pad);
        // Uses the same count as padAfter but places the padding in front: padBefore(7, 3, "0")
        // gives "007" and padBefore(5, 4, "ab") gives "ab5".
        return duplicate(padding, (length - text.length()) / padding.length()) + text;
    }

    // Splits the string into groups of four characters separated by spaces
    public static String pan(String number) {
        if (blank(number)) {
            return "";
        }
        StringBuilder builder = new StringBuilder(number.length());
        int start = 0;
        int length = number.length();
        int end = 4;
        while (start < length) {
            // A space follows a group only while characters remain after it, so "123456789"
            // becomes "1234 5678 9" and "12345678" becomes "1234 5678" with no trailing space.
            if (end < length) {
                builder.append(number.substring(start, end));
                builder.append(" ");
            } else {
                builder.append(number.substring(start, length));
            }
            start = end;
            end += 4;
        }
        return builder.toString();
    }

    public static String phoneAsterisk(String phone) {
        // Every run of eleven digits keeps its first three and last four digits and has the middle
        // four masked, so "13812345678" becomes "138****5678".
        return empty(phone) ? "" : phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    public static String safe(Object value) {
        return value == null ? "" : value.toString();
    }

    public static String subStringWithSuffix(String text, int maxLength, String overflow, String suffix) {
        StringBuilder sb = new StringBuilder();
        // overflow is added only when text is cut, while suffix is always added: ("abcdef", 3,
        // "..", "!") gives "abc..!" and ("ab", 3, "..", "!") gives "ab!".
        if (text.length() > maxLength) {
            sb.append(text.substring(0, maxLength));
            sb.append(overflow);
        } else {
            sb.append(text);
        }
        sb.append(suffix);
        return sb.toString();
    }

    public static String trim(Object value) {
        return safe(value).trim();
    }

    public static String urlAppendParam(String url, String name, String value) {
        if ((url == null) || (name == null) || (value == null)) {
            return "";
        }
        // The separator depends on the first "?". With none, "a" becomes "a?x=1". A trailing "?"
        // adds nothing, so "a?" also gives "a?x=1". An existing query gets "&", so "a?b=2" gives
        // "a?b=2&x=1".
        int index = url.indexOf("?");
        if (index < 0) {
            url = url + "?";
        } else if (index < url.length() - 1) {
            url = url + "&";
        }
        return url + name + "=" + value;
    }
}
