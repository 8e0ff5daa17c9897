/*
 * Application singleton that holds process-wide state. On creation it stores itself as the
 * instance, initialises Pref, restores the last saved config and user from JSON kept in MMKV under
 * "myConfig" and "myUser", registers a hook on every activity start to set the interstitial flag,
 * and initialises the ad SDK holder. The setters write through to MMKV so that later reads and the
 * next launch see the same beans; passing null removes the key. Static helpers convert between dp
 * and px using the display density.
 */
package com.renlerix.mhweather;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.renlerix.mhweather.activity.MainActivity;
import com.renlerix.mhweather.base.utils.Pref;
import com.renlerix.mhweather.base.utils.Ui;
import com.renlerix.mhweather.bean.ConfigBean;
import com.renlerix.mhweather.bean.UserBean;
import com.renlerix.mhweather.config.TTAdManagerHolder;
import com.renlerix.mhweather.utils.MmkvTools;

public class MyApp extends Application {
    private static final String TAG = "MyApp";
    /**
     * Set in onCreate; getInstance returns null before the Application's onCreate has run.
     */
    private static MyApp instance;

    /**
     * 当前批次已刮完的卡数（FindFragment 建卡时重置，ScratchActivity 刮完一张加 1）
     */
    public static int scratchNum = 0;

    /**
     * 插屏广告开关：每当有页面 onStart 时更新，只有主页面（MainActivity）启动时为 true。
     * 奖励弹窗等页面盖在主页面上时为 false，回到主页面也不会立刻再弹插屏。
     */
    public static boolean canLoadInterstitial = false;

    private ConfigBean configBean;
    private UserBean userBean;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Pref.init(this);

        // 恢复上次保存的配置和用户
        Gson gson = new Gson();
        // A missing key yields null and leaves the bean null; malformed JSON is caught and
        // printed, which also leaves it null.
        String configJson = MmkvTools.getInstance().getString("myConfig", null);
        if (configJson != null) {
            try {
                configBean = gson.fromJson(configJson, ConfigBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String userJson = MmkvTools.getInstance().getString("myUser", null);
        if (userJson != null) {
            try {
                userBean = gson.fromJson(userJson, UserBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Every started activity overwrites the flag, so the activity that started last
                // decides its value.
                canLoadInterstitial = activity instanceof MainActivity;
                Log.i(TAG, "onActivityStarted: canLoadInterstitial =" + canLoadInterstitial);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        // 穿山甲
        TTAdManagerHolder.init(this);
    }

    public ConfigBean getConfigBean() {
        return configBean;
    }

    /**
     * 同时存入 MMKV "myConfig"，下次启动时恢复
     */
    public void setConfigBean(ConfigBean configBean) {
        this.configBean = configBean;
        if (configBean == null) {
            MmkvTools.getInstance().remove("myConfig");
        } else {
            // Serialises with a fresh Gson on each call; the stored string is what onCreate parses
            // on the next launch.
            MmkvTools.getInstance().putString("myConfig", new Gson().toJson(configBean));
        }
    }

    public UserBean getUserBean() {
        return userBean;
    }

    /**
     * 同时存入 MMKV "myUser"：已登录（uid>0）时各页面直接使用用户信息，重启后也要有
     */
    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
        if (userBean == null) {
            MmkvTools.getInstance().remove("myUser");
        } else {
            MmkvTools.getInstance().putString("myUser", new Gson().toJson(userBean));
        }
    }

    public static int getScreenWidth(Context context) {
        return Ui.getScreenWidth(context);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest for positive values: 10 dp at density
        // 2.75 gives 27.5 + 0.5, truncated to 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction: 28 px at density 2.75 gives 10.18 + 0.5, truncated
        // to 10 dp.
        return (int) (pxValue / scale + 0.5f);
    }
}
