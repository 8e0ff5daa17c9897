/*
 * Collection helpers that treat null as an empty collection, so size(null) is 0 and any(null) is
 * false.
 */
package com.renlerix.mhweather.base.utils;

import java.util.Collection;

public class Arr {
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean empty(Collection<?> collection) {
        return size(collection) == 0;
    }

    public static boolean any(Collection<?> collection) {
        return !empty(collection);
    }
}
