package com.renlerix.mhweather.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renlerix.mhweather.base.model.Keep;

import java.util.HashSet;
import java.util.Set;

/**
 * Pref
 *
 */
public class Pref {

    /**
     * Null until init(Context) runs, and null again after tini(). Every accessor dereferences it
     * and throws NullPointerException in those states.
     */
    private static SharedPreferences preferences;

    private Pref() {
    }

    /**
     * @return Editor
     */
    public static SharedPreferences.Editor edit() {
        // Each call opens a new Editor; changes take effect only when that editor is applied or
        // committed.
        return Pref.preferences.edit();
    }

    /**
     * @param <M>         Model
     * @param rememberable
     *            Rememberable model
     * @return Rememberable modal
     * @see Rememberable
     */
    public static <M extends Rememberable> M forget(M rememberable) {
        if (rememberable != null) {
            Pref.forget(rememberable.rememberKey());
        }
        return rememberable;
    }

    /**
     * @param key
     *            key
     * @see Rememberable
     */
    public static void forget(String key) {
        if (key != null) {
            // apply() updates memory at once and writes to disk asynchronously.
            Pref.edit().remove(key).apply();
        }
    }

    /**
     * @param key
     *            key
     * @param defaultValueWhenNotExist
     *            defaultValue
     * @return string value
     */
    public static String get(String key, String... defaultValueWhenNotExist) {
        // Only the first default is used; with none given, a missing key yields null.
        return Pref.preferences.getString(key, defaultValueWhenNotExist.length > 0 ? defaultValueWhenNotExist[0] : null);
    }

    /**
     * @param key
     *            key
     * @param defaultValueWhenNotExist
     *            defaultValue
     * @return boolean value
     */
    public static boolean getBoolean(String key, boolean... defaultValueWhenNotExist) {
        return Pref.preferences.getBoolean(key, defaultValueWhenNotExist.length > 0 ? defaultValueWhenNotExist[0] : false);
    }

    /**
     * @param key
     *            key
     * @param defaultValueWhenNotExist
     *            defaultValue
     * @return double value
     */
    public static double getDouble(String key, double... defaultValueWhenNotExist) {
        // Doubles are stored as strings. A missing key with no default parses "0", and a stored
        // value that is not numeric throws NumberFormatException.
        return Double.valueOf(Pref.preferences.getString(key, defaultValueWhenNotExist.length > 0 ? String.valueOf(defaultValueWhenNotExist[0]) : "0"));
    }

    /**
     * @param key
     *            key
     * @param defaultValueWhenNotExist
     *            defaultValue
     * @return float value
     */
    public static float getFloat(String key, float... defaultValueWhenNotExist) {
        return Pref.preferences.getFloat(key, defaultValueWhenNotExist.length > 0 ? defaultValueWhenNotExist[0] : 0);
    }

    /**
     * @param key
     *            key
     * @param defaultValueWhenNotExist
     *            defaultValue
     * @return int value
     */
    public static int getInt(String key, int... defaultValueWhenNotExist) {
        return Pref.preferences.getInt(key, defaultValueWhenNotExist.length > 0 ? defaultValueWhenNotExist[0] : 0);
    }

    /**
     * @param key
     *            key
     * @param defaultValueWhenNotExist
     *            defaultValue
     * @return long value
     */
    public static long getLong(String key, long... defaultValueWhenNotExist) {
        return Pref.preferences.getLong(key, defaultValueWhenNotExist.length > 0 ? defaultValueWhenNotExist[0] : 0);
    }

    public static Set<String> getStrings(String key) {
        Set<String> set = new HashSet<>();
        // Copied so callers can change the result without touching the set SharedPreferences
        // holds.
        set.addAll(Pref.preferences.getStringSet(key, new HashSet<>()));
        return set;
    }

    /**
     * @param context
     *            context
     * @see PreferenceManager#getDefaultSharedPreferences(Context)
     */
    public static void init(Context context) {
        Pref.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * @param <M>
     *            Model
     * @param rememberable
     *            Rememberable model
     * @return Rememberable modal
     * @see Rememberable
     */
    public static <M extends Rememberable> M remember(M rememberable) {
        if (rememberable == null) {
            return null;
        }
        // Stored as JSON under rememberKey(); a later remember with the same key overwrites it.
        Pref.edit().putString(rememberable.rememberKey(), Json.gson().toJson(rememberable)).apply();
        return rememberable;
    }

    /**
     * @return remembered model.or return null if error occurred.
     * @see Rememberable#rememberKey()
     */
    public static <M extends Rememberable> M remembered(M m) {
        if (m == null) {
            return null;
        }
        // Reads using the instance's key and runtime class. The passed instance itself is not
        // filled in.
        return Pref.remembered(m.rememberKey(),(Class<M>) m.getClass());
    }

    /**
     * @return remembered model.or return null if error occurred.
     * @see Rememberable#rememberKey()
     */
    public static <M extends Rememberable> M remembered(Class<M> clazz) {
        if (clazz == null) {
            return null;
        }
        // Looks up by fully qualified class name, so it only finds models whose rememberKey()
        // returned that name.
        return Pref.remembered(clazz.getName(), clazz);
    }

    /**
     * @param clazz
     *            类
     * @return 模型，如果解析错误，则返回null
     */
    public static <M extends Rememberable> M remembered(String key, Class<M> clazz) {
        if (clazz == null || key == null) {
            return null;
        }
        M m = null;
        try {
            // A missing key gives null JSON and any parse failure is swallowed; both return null.
            m = Json.gson().fromJson(Pref.get(key), clazz);
        } catch (Exception e) {
        }
        return m;
    }

    /**
     * 毁灭
     */
    public static void tini() {
        // After this, accessors fail until init(Context) runs again.
        Pref.preferences = null;
    }

    /**
     * We can save this model {@link Pref}. Generally you can't really need to implements this interface.By {@link Keep}
     * you can fix
     * proguard problems.
     */
    public interface Rememberable extends Keep {

        /**
         * @return the key to save your model,{@link #remember()} sample to save,{@link Pref#remembered(Rememberable)} sample to recover
         *         and
         *         {@link #forget()} sample to forget
         */
        String rememberKey();

        Rememberable remember();

        Rememberable forget();

    }

}
