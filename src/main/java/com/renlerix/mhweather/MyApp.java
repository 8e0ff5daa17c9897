package com.renlerix.mhweather;

import android.app.Application;

import com.renlerix.mhweather.base.utils.Pref;

public class MyApp extends Application {
    private static MyApp instance;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Pref.init(this);
    }
}
