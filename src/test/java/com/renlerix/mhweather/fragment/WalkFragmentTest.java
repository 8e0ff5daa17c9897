/*
 * One test of the walk tab: with two cities chosen, the pager holds two pages, the title bar's
 * name follows the current page, and "如何赚钱" starts BrowserActivity on the guide page at the
 * backend's app_dym.php?id=1. setUp stores "firstRedBag" as 1 in MMKV before any MainActivity is
 * built.
 */
package com.renlerix.mhweather.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renlerix.mhweather.R;
import com.renlerix.mhweather.TestEnv;
import com.renlerix.mhweather.activity.BrowserActivity;
import com.renlerix.mhweather.activity.MainActivity;
import com.renlerix.mhweather.manager.CityInfoManager;
import com.renlerix.mhweather.utils.MmkvTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Job: the walk tab, a weather page per chosen city under a title bar with the city's name and "如何赚钱". */
@RunWith(RobolectricTestRunner.class)
public class WalkFragmentTest {
    private TestEnv env;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
        // Stored before MainActivity is built in the test.
        MmkvTools.getInstance().putInt("firstRedBag", 1);
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void titleFollowsThePagerAndHowToEarnOpensTheGuide() {
        CityInfoManager cities = CityInfoManager.Companion.getInstance();
        // Cities are added in this order, so page 0 is 朝阳区 and page 1 is 福田区.
        cities.addCurrentSelectCity(cities.getColorfulCloudEntity("110105"));
        cities.addCurrentSelectCity(cities.getColorfulCloudEntity("440304"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = main.findViewById(R.id.walk_city_name);
        ViewPager pager = main.findViewById(R.id.walk_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("朝阳区", name.getText().toString());
        pager.setCurrentItem(1);
        // Gives the page change 500 ms on the main looper before the title is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("福田区", name.getText().toString());

        main.findViewById(R.id.walk_how_to_earn).performClick();
        // The guide is only recorded as started, so the test builds BrowserActivity from that
        // intent itself.
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), guide.getComponent().getClassName());
        // Same guide url that the Mine tab's "赚钱攻略" row opens, built here from
        // env.backend.baseUrl().
        assertEquals(env.backend.baseUrl() + "app_dym.php?id=1", guide.getStringExtra("url"));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, guide).setup().get();
        assertEquals("赚钱攻略", ((TextView) browser.findViewById(R.id.browser_title)).getText().toString());
        assertEquals(env.backend.baseUrl() + "app_dym.php?id=1",
                shadowOf((WebView) browser.findViewById(R.id.browser_webview)).getLastLoadedUrl());
    }
}
