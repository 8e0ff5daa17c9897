package com.renlerix.mhweather;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.renlerix.mhweather.activity.MainActivity;
import com.renlerix.mhweather.bean.ConfigBean;
import com.renlerix.mhweather.fragment.WeatherFragment;
import com.renlerix.mhweather.manager.CityInfoManager;
import com.renlerix.mhweather.remote.model.VmCYWeather;
import com.renlerix.mhweather.utils.MmkvTools;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/**
 * The weather and city tests start here: the app's singletons (city choice, location, weather cache, event bus)
 * begin empty as after an install, the first-launch overlay is already seen, and MainActivity opens on the walk tab.
 */
public final class WalkTab {
    private WalkTab() {
    }

    /** The state a walk-tab test starts from; call first, after TestEnv.start(). */
    public static void reset(TestEnv env) throws IOException {
        MmkvTools.getInstance().putInt("firstRedBag", 1);
        // a finger works the phone: in touch mode no view takes the focus when a screen opens
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // the config SplashActivity would have fetched before the main screen
        MyApp.getInstance().setConfigBean(new Gson().fromJson(env.post("ac", "getConfig"), ConfigBean.class));
    }

    /** Chooses the cities (table adcodes) and opens the main screen; returns once the first page shows its weather. */
    public static MainActivity start(String... adcodes) {
        CityInfoManager cities = CityInfoManager.Companion.getInstance();
        for (String adcode : adcodes) {
            cities.addCurrentSelectCity(cities.getColorfulCloudEntity(adcode));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainLooper.idleUntil(() -> {
            WeatherFragment page = shownPage(main);
            return page != null && weatherOf(page) != null;
        }, 20000);
        return main;
    }

    /** The city name in the walk tab's title bar. */
    public static String cityName(MainActivity main) {
        return ((TextView) main.findViewById(R.id.walk_city_name)).getText().toString();
    }

    /** The weather page the walk tab's pager shows. */
    public static WeatherFragment shownPage(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.walk_pager);
        Fragment walk = main.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().getFragments().get(0);
        Object adapter = ReflectionHelpers.getField(walk, "adapter");
        return ReflectionHelpers.callInstanceMethod(adapter, "getPage",
                ReflectionHelpers.ClassParameter.from(int.class, pager.getCurrentItem()));
    }

    /** The weather the page renders. */
    public static VmCYWeather weatherOf(WeatherFragment page) {
        return ReflectionHelpers.getField(page, "vmCYWeather");
    }
}
