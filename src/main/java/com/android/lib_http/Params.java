/*
 * Builds a request parameter map by chained put calls that drop null values; params() returns the
 * backing map itself.
 */
package com.android.lib_http;

import java.util.HashMap;
import java.util.Map;

public class Params {
    private final HashMap<String, Object> map;

    private Params() {
        map = new HashMap<>();
    }

    public static Params instance() {
        return new Params();
    }

    public Map<String, Object> params() {
        return map;
    }

    public Params put(String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
        return this;
    }
}
