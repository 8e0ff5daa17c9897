/*
 * Drives the walk tab's weather page through Robolectric: each test starts a fresh environment,
 * opens the tab on a city by its adcode and reads the page's views, some private view fields
 * through ReflectionHelpers. Refreshes are started by calling the SwipeRefreshLayout's stored
 * listener directly, after taking 601 seconds off the weather's server_time so it counts as older
 * than ten minutes. The tests then idle the main looper until the page holds a different
 * VmCYWeather. One test also writes into WeatherManager's cache map to decide which forecast a
 * refresh returns.
 */
package com.renlerix.mhweather.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlerix.mhweather.MainLooper;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.TestEnv;
import com.renlerix.mhweather.WalkTab;
import com.renlerix.mhweather.activity.MainActivity;
import com.renlerix.mhweather.helper.HEventBus;
import com.renlerix.mhweather.manager.CityInfoManager;
import com.renlerix.mhweather.manager.WeatherManager;
import com.renlerix.mhweather.modle.weather.CYHourly;
import com.renlerix.mhweather.modle.weather.CYDaily;
import com.renlerix.mhweather.modle.weather.HWeather;
import com.renlerix.mhweather.remote.model.VmCYWeather;
import com.renlerix.mhweather.view.weather.mi_weather_view.WeatherNew24;
import com.renlerix.mhweather.view.weather.mi_weather_view.WeatherNewHours;
import com.renlerix.mhweather.view.weather.weather_15_day.WeatherView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;

/** Jobs: the walk tab's weather page of the chosen city (now, two days, 24 hours, 16 days, pull to refresh) and its feed ad. */
@RunWith(RobolectricTestRunner.class)
public class WeatherFragmentTest {
    /**
     * Created anew by setUp before each test and stopped by tearDown after it.
     */
    private TestEnv env;

    @Before
    public void setUp() throws IOException {
        env = TestEnv.start();
        WalkTab.reset(env);
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /**
     * Reads the text of the TextView with this id; a view of another type fails with
     * ClassCastException and a missing id with NullPointerException.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void walkTabShowsTheCityWeatherAndPullToRefreshFetchesItAgain() {
        MainActivity main = WalkTab.start("110105");
        WeatherFragment page = WalkTab.shownPage(main);
        View view = page.getView();
        VmCYWeather weather = WalkTab.weatherOf(page);

        assertEquals("朝阳区", WalkTab.cityName(main));
        // The page rounds the realtime temperature with Math.round, so 21.5 shows as "22°" and
        // -0.6 as "-1°".
        assertEquals(Math.round(weather.result.realtime.temperature) + "°", text(view, R.id.temperature));
        assertEquals(HWeather.skycon(weather.result.realtime.skycon), text(view, R.id.weather));
        assertEquals(weather.result.minutely.description, text(view, R.id.two_hour_tips));
        // the cards are today's and tomorrow's (the answer starts a day back)
        CYDaily today = weather.result.daily.getToday();
        assertEquals("今天", today.getWeek());
        assertEquals("明天", weather.result.daily.getTomorrow().getWeek());
        // The today card shows night then day temperature, so a night of 3 and a day of 12 reads
        // "3~12°".
        assertEquals(today.getNightTemp() + "~" + today.getDayTemp() + "°", text(view, R.id.today_temperature));
        assertEquals(today.skycon.skycon(), text(view, R.id.today_weather));
        // 24 hours from now in the chart, scrubbed by its scroll view; 16 columns from yesterday on
        WeatherNewHours hours = view.findViewById(R.id.weather_24_view);
        // data is the chart's private list, one entry an hour, read here without a getter.
        List<?> hourly = ReflectionHelpers.getField(hours, "data");
        assertEquals(24, hourly.size());
        HorizontalScrollView scroll = view.findViewById(R.id.index_horizontal_scroll_view);
        // HorizontalScrollView clamps scrollTo to its range, so scrolling by the chart's full
        // width reaches the end and moves the highlighted hour to the last entry, index 23 of 24.
        scroll.scrollTo(hours.getWidth(), 0);
        assertEquals(23, (int) ReflectionHelpers.getField(hours, "mCurrentItemIndex"));
        List<?> days = ReflectionHelpers.getField((WeatherView) view.findViewById(R.id.weather_view), "list");
        assertEquals(16, days.size());

        // pull to refresh once the weather is older than ten minutes
        weather.server_time -= 601;
        // Taking the 601 seconds off server_time puts the weather past the ten-minute limit, so
        // the refresh fetches again instead of returning the same object. SwipeRefreshLayout keeps
        // its listener in the private field mListener, and calling onRefresh on it runs the page's
        // refresh without a touch gesture.
        SwipeRefreshLayout swipe = view.findViewById(R.id.weather_page);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Waits up to 20000 ms for the page to hold a different weather object. It then checks
        // that the spinner has stopped and the temperature was redrawn from the new object.
        MainLooper.idleUntil(() -> WalkTab.weatherOf(page) != weather, 20000);
        assertFalse(swipe.isRefreshing());
        assertEquals(Math.round(WalkTab.weatherOf(page).result.realtime.temperature) + "°", text(view, R.id.temperature));
    }

    @Test
    public void theHourChartKeepsOnePointAnHourAndTakesTheScaleOfALaterForecast() {
        MainActivity main = WalkTab.start("110105");
        WeatherFragment page = WalkTab.shownPage(main);
        View view = page.getView();
        WeatherNewHours hours = view.findViewById(R.id.weather_24_view);
        HorizontalScrollView scroll = view.findViewById(R.id.index_horizontal_scroll_view);
        // An off-screen canvas the size of the page lets the test draw the view as the screen
        // would.
        Canvas screen = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // The test draws three times, at scroll offsets 0, 100 and 200. The points list must still
        // hold 25 afterwards, so drawing again must not append points.
        for (int x = 0; x < 3; x++) {
            scroll.scrollTo(x * 100, 0);
            view.draw(screen);
        }
        assertEquals(25, ((List<?>) ReflectionHelpers.getField(hours, "points")).size());

        // a later forecast of the city (here Shenzhen's answer, warmer) arrives on pull to refresh
        List<CYHourly> first = WalkTab.weatherOf(page).result.hourly.list();
        VmCYWeather[] later = new VmCYWeather[1];
        WeatherManager weathers = WeatherManager.Companion.getInstance();
        // Fetches the forecast of adcode 440305 through the manager and waits for the callback to
        // fill later[0].
        weathers.getWeather(CityInfoManager.Companion.getInstance().getColorfulCloudEntity("440305"), w -> later[0] = w);
        MainLooper.idleUntil(() -> later[0] != null, 20000);
        // Stores that forecast in the cache under the page's own city key, so the refresh below is
        // answered with it.
        weathers.map.put(ReflectionHelpers.getField(page, "city"), later[0]);
        // Ages only the page's current weather, so the refresh goes ahead, while the cache entry
        // just stored keeps its own fresh server_time.
        WalkTab.weatherOf(page).server_time -= 601;
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(view.findViewById(R.id.weather_page), "mListener")).onRefresh();
        // Waits until the page holds later[0] and the hour chart has no layout pending, because
        // the chart's temperature range is read after that layout.
        MainLooper.idleUntil(() -> WalkTab.weatherOf(page) == later[0] && !hours.isLayoutRequested(), 20000);
        // the chart's scale spans the new forecast's extremes, the ones the labels show
        assertEquals(text(view, R.id.max_temp), ReflectionHelpers.getField(hours, "maxTemperature") + "°");
        assertEquals(text(view, R.id.min_temp), ReflectionHelpers.getField(hours, "minTemperature") + "°");
        // so does the 24-hour chart given the same two forecasts
        WeatherNew24 chart = new WeatherNew24(main);
        // The chart gets the first forecast, is measured, then gets the later forecast and is
        // measured again. This checks that the second measure takes minTemperature from the later
        // data.
        chart.setData(first);
        chart.measure(0, 0);
        chart.setData(later[0].result.hourly.list());
        chart.measure(0, 0);
        assertEquals(text(view, R.id.min_temp), ReflectionHelpers.getField(chart, "minTemperature") + "°");
    }

    @Test
    public void aPageTheSystemRebuiltScrollsWithoutItsWalkTab() {
        MainActivity main = WalkTab.start("110105");
        // made as the system remakes a fragment: by its no-argument constructor, without invoke
        WeatherFragment page = new WeatherFragment();
        // The fragment is added straight to the activity's content view, outside the walk tab.
        // commitNow builds its view at once, so getView() on the next line is not null.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        NestedScrollView scroll = page.getView().findViewById(R.id.scroll);
        // The test has no assertion: it passes as long as the page's scroll listener, called with
        // a vertical offset of 300, does not throw without a walk tab around it.
        ReflectionHelpers.<NestedScrollView.OnScrollChangeListener>getField(scroll, "mOnScrollChangeListener")
                .onScrollChange(scroll, 0, 300, 0, 0);
    }

    @Test
    public void feedAdOfTheSecondConfigEntryFillsThePageOfANewCity() {
        MainActivity main = WalkTab.start("110105");
        CityInfoManager cities = CityInfoManager.Companion.getInstance();
        // Adds adcode 440305 to the chosen cities before the event selects it, then waits until
        // the tab shows its name and the shown page has weather.
        cities.addCurrentSelectCity(cities.getColorfulCloudEntity("440305"));
        HEventBus.postChooseCurrentCity("440305");
        MainLooper.idleUntil(() -> "南山区".equals(WalkTab.cityName(main)) && WalkTab.weatherOf(WalkTab.shownPage(main)) != null, 20000);

        ViewGroup slot = WalkTab.shownPage(main).getView().findViewById(R.id.me_ad_parent);
        // The ad view arrives after the weather, so a separate wait of up to 5000 ms lets the slot
        // gain a child.
        MainLooper.idleUntil(() -> slot.getChildCount() > 0, 5000);
        // ad[1].json's first entry is "1-2:csj_express_weather": a Pangle express feed with that slot id
        assertTrue(((TextView) slot.getChildAt(0)).getText().toString().endsWith("csj_express_weather"));
    }
}
