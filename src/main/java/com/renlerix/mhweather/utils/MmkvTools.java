/*
 * A lazily created singleton whose getters and setters all pass straight to Pref. Writes use
 * apply, which commits in the background without returning a result.
 */
package com.renlerix.mhweather.utils;

import com.renlerix.mhweather.base.utils.Pref;

/**
 * 键值存储（原为 MMKV）。MMKV 只带本地库，这里落在 base/utils/Pref 的 SharedPreferences 上，
 * 所以 MyApp.onCreate 里的 Pref.init 必须先执行。
 */
public class MmkvTools {

    private static MmkvTools instance;

    private MmkvTools() {
    }

    public static MmkvTools getInstance() {
        if (instance == null) {
            instance = new MmkvTools();
        }
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return Pref.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return Pref.get(key, defaultValue);
    }

    public void putInt(String key, int value) {
        Pref.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        Pref.edit().putString(key, value).apply();
    }

    /**
     * Removal goes through Pref.forget, not through the editor the put methods use.
     */
    public void remove(String key) {
        Pref.forget(key);
    }
}
