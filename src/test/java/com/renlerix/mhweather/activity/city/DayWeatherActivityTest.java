/*
 * Robolectric tests of the day-by-day detail screen, opened from the walk tab's day cards and its
 * 16-day chart. A tab's position is a day index with yesterday at 0, so today is 1 and the tab
 * list has 16 entries. One test checks that the page shown after rotation still carries its day's
 * weather. Another stops the weather server and checks that a failed fetch leaves an empty, open
 * screen instead of reaching RxJava's global error handler. That handler is global, so tearDown
 * resets RxJavaPlugins before stopping the environment.
 */
package com.renlerix.mhweather.activity.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renlerix.mhweather.MainLooper;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.TestEnv;
import com.renlerix.mhweather.WalkTab;
import com.renlerix.mhweather.activity.MainActivity;
import com.renlerix.mhweather.fragment.DayWeatherFragment;
import com.renlerix.mhweather.manager.CityInfoManager;
import com.renlerix.mhweather.modle.weather.CYDaily;
import com.renlerix.mhweather.modle.weather.HWeather;
import com.renlerix.mhweather.view.weather.weather_15_day.WeatherView;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job: the day-by-day detail, one tab per forecast day, from the walk tab's day cards and 16-day columns. */
@RunWith(RobolectricTestRunner.class)
public class DayWeatherActivityTest {
    private TestEnv env;

    @Before
    public void setUp() throws IOException {
        env = TestEnv.start();
        WalkTab.reset(env);
    }

    @After
    public void tearDown() {
        // Undoes any error handler a test installed, so it cannot leak into later tests.
        RxJavaPlugins.reset();
        env.stop();
    }

    @Test
    public void dayCardsAndForecastColumnsOpenTheirDayTab() {
        MainActivity main = WalkTab.start("110105");
        View page = WalkTab.shownPage(main).getView();
        page.findViewById(R.id.today_weather_item).performClick();
        Intent today = shadowOf(main).getNextStartedActivity();
        DayWeatherActivity days = Robolectric.buildActivity(DayWeatherActivity.class, today).setup().get();
        MainLooper.idleUntil(() -> ((TabLayout) days.findViewById(R.id.tabLayout)).getTabCount() > 0, 5000);

        TabLayout tabs = days.findViewById(R.id.tabLayout);
        // Sixteen tabs, one per forecast day; the today card selects tab 1.
        assertEquals(16, tabs.getTabCount());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("朝阳区", ((TextView) days.findViewById(R.id.toolbarTitle)).getText().toString());
        CYDaily day = WalkTab.weatherOf(WalkTab.shownPage(main)).result.daily.getToday();
        // Tab labels put a day word and the date on two lines.
        assertEquals("今天\n" + day.getDate(), tabs.getTabAt(1).getText().toString());
        ViewPager pager = days.findViewById(R.id.viewpager);
        // getItem on a FragmentPagerAdapter builds a fragment for that position; it is read here
        // only for its view's text.
        DayWeatherFragment shown = (DayWeatherFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        // The page's weather text is the same HWeather.skycon mapping the walk tab uses for that
        // day.
        assertEquals(HWeather.skycon(day.skycon.value), ((TextView) shown.getView().findViewById(R.id.weather_info)).getText().toString());
        // the same range as the day's card on the walk tab
        assertEquals(((TextView) page.findViewById(R.id.today_temperature)).getText().toString().replace("~", "/"),
                ((TextView) shown.getView().findViewById(R.id.temperatureInfo)).getText().toString());

        // a tap on the fourth column of the 16-day view opens that day (index 3: yesterday is 0)
        WeatherView columns = page.findViewById(R.id.weather_view);
        // If six columns span the width, 3.5 widths of a sixth is the centre of the fourth; on a
        // 600 px view x is 350, inside column 3 (300 to 400).
        float x = columns.getWidth() / 6f * 3.5f;
        long t = SystemClock.uptimeMillis();
        columns.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 40, 0));
        columns.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 40, 0));
        // The tapped column's index is passed as SELECT_DAY.
        assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra(DayWeatherActivity.SELECT_DAY, -1));
    }

    @Test
    public void dayPageComesBackAfterRotation() {
        MainActivity main = WalkTab.start("110105");
        WalkTab.shownPage(main).getView().findViewById(R.id.tomorrow_weather_item).performClick();
        ActivityController<DayWeatherActivity> days = Robolectric.buildActivity(DayWeatherActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        MainLooper.idleUntil(() -> ((TabLayout) days.get().findViewById(R.id.tabLayout)).getTabCount() > 0, 5000);

        // the system rebuilds the screen and its day pages without their factory
        days.recreate();
        MainLooper.idleUntil(() -> ((TabLayout) days.get().findViewById(R.id.tabLayout)).getTabCount() > 0, 5000);
        ViewPager pager = days.get().findViewById(R.id.viewpager);
        // instantiateItem returns the fragment the pager already holds for that position (it looks
        // it up in the FragmentManager), unlike getItem, which would build a new one.
        DayWeatherFragment shown = (DayWeatherFragment) ((FragmentPagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
        CYDaily day = WalkTab.weatherOf(WalkTab.shownPage(main)).result.daily.getTomorrow();
        // The page restored after rotation still shows tomorrow's weather.
        assertEquals(HWeather.skycon(day.skycon.value), ((TextView) shown.getView().findViewById(R.id.weather_info)).getText().toString());
    }

    @Test
    public void failedFetchLeavesTheDayPageWithoutTabs() {
        // what would crash the app on a phone reaches RxJava's error handler here
        List<Throwable> crashes = new ArrayList<>();
        // Collects anything sent to RxJava's error handler, so the test can assert nothing
        // arrived.
        RxJavaPlugins.setErrorHandler(crashes::add);
        // Stopping the weather server makes the screen's fetch fail.
        env.weather.stop();
        Intent intent = new Intent().putExtra(DayWeatherActivity.WEATHER_DATA,
                CityInfoManager.Companion.getInstance().getColorfulCloudEntity("110105")).putExtra(DayWeatherActivity.SELECT_DAY, 1);
        DayWeatherActivity days = Robolectric.buildActivity(DayWeatherActivity.class, intent).setup().get();
        // the refused connection comes back on the main thread within moments
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals("[]", crashes.toString());
        // No tabs are built from a failed fetch, and the screen stays open.
        assertEquals(0, ((TabLayout) days.findViewById(R.id.tabLayout)).getTabCount());
        assertFalse(days.isFinishing());
    }
}
