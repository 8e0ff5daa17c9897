/*
 * Robolectric tests of the city manager screen, which the walk tab's title bar opens. Each test
 * seeds the shared CityInfoManager with a located city and chosen cities, then waits until the
 * list shows its rows and their weather. The tests check row order (located city first, then
 * chosen cities in order), deleting a row by swipe and tap, choosing a row, and opening search.
 * The helper swipeLeft builds a finger drag from raw touch events.
 */
package com.renlerix.mhweather.activity.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlerix.mhweather.MainLooper;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.TestEnv;
import com.renlerix.mhweather.WalkTab;
import com.renlerix.mhweather.activity.MainActivity;
import com.renlerix.mhweather.manager.CityInfoManager;
import com.renlerix.mhweather.modle.city.CityInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** Job: the city manager from the walk tab's title bar: each city's weather, choose one, swipe one away, add. */
@RunWith(RobolectricTestRunner.class)
public class CityManagerActivityTest {
    private TestEnv env;
    /**
     * The same CityInfoManager singleton that the screens read, so tests can seed cities and read
     * the selection back.
     */
    private CityInfoManager cities;

    @Before
    public void setUp() throws IOException {
        env = TestEnv.start();
        // The walk tab is reset against this environment before the city manager is fetched.
        WalkTab.reset(env);
        cities = CityInfoManager.Companion.getInstance();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /**
     * row is a child index among laid-out views, not an adapter position; the text is read from
     * the view with the given id.
     */
    private static String text(RecyclerView rows, int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Drags a row to the left across its weather, as a finger reveals the delete button. */
    private static void swipeLeft(RecyclerView rows, View row) {
        // Drags through the row's vertical middle.
        swipeLeft(rows, row.getTop() + row.getHeight() / 2f);
    }

    /**
     * Starts at three quarters of the width and moves 40 px left every 20 ms, five times, then
     * lifts 200 px left of the start at 200 ms; on a 1000 px list the finger goes from 750 to 550.
     */
    private static void swipeLeft(RecyclerView rows, float y) {
        float x = rows.getWidth() * 0.75f;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x - 200, y, 0));
    }

    @Test
    public void titleBarOpensTheCitiesWithTheirWeatherToChooseDeleteOrAdd() {
        // The located district comes first, then the two chosen cities in order, giving three
        // rows.
        cities.setLocationEntity(cities.getColorfulCloudEntity("110105"));
        MainActivity main = WalkTab.start("440305", "310115");
        main.findViewById(R.id.walk_city_manager).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class, intent).setup().get();
        RecyclerView rows = manager.findViewById(R.id.city_manager_list);
        MainLooper.idleUntil(() -> rows.getChildCount() == 3 && !text(rows, 2, R.id.item_city_weather).isEmpty(), 20000);

        assertEquals("朝阳区", text(rows, 0, R.id.item_city_name));
        assertEquals("南山区", text(rows, 1, R.id.item_city_name));
        assertEquals("浦东新区", text(rows, 2, R.id.item_city_name));
        // Weather reads low-high with a degree sign, where either number may be negative, such as
        // 12-25° or -3--1°.
        assertTrue(text(rows, 1, R.id.item_city_weather).matches("-?\\d+--?\\d+°"));

        // The swipe reveals the delete button on the last row; the tap removes it, leaving only
        // one chosen city, since the located city is not part of the selection.
        swipeLeft(rows, rows.getChildAt(2));
        rows.getChildAt(2).findViewById(R.id.iv_delete).performClick();
        MainLooper.idleUntil(() -> rows.getChildCount() == 2, 5000);
        assertEquals(1, cities.getCurrentSelectPositionLen());

        manager.findViewById(R.id.city_manager_add).performClick();
        assertEquals(CitySearchActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());

        // Tapping a city's name finishes the manager, and the walk tab switches to that city.
        rows.getChildAt(1).findViewById(R.id.item_city_name_container).performClick();
        assertTrue(manager.isFinishing());
        MainLooper.idleUntil(() -> "南山区".equals(WalkTab.cityName(main)), 5000);
    }

    @Test
    public void aSwipeBelowTheRowsClosesTheOpenRowAndOpensNone() {
        cities.setLocationEntity(cities.getColorfulCloudEntity("110105"));
        cities.addCurrentSelectCity(cities.getColorfulCloudEntity("440305"));
        CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        RecyclerView rows = manager.findViewById(R.id.city_manager_list);
        MainLooper.idleUntil(() -> rows.getChildCount() == 2, 20000);
        View row = rows.getChildAt(1);
        swipeLeft(rows, row);
        // A second drag at half a row's height below the last row's bottom, where there is no row.
        swipeLeft(rows, row.getBottom() + row.getHeight() / 2f);
        // A left margin of 0 on item_info means the row is closed again, and the drag below opened
        // nothing.
        assertEquals(0, ((LinearLayout.LayoutParams) row.findViewById(R.id.item_info).getLayoutParams()).leftMargin);
    }

    @Test
    public void aRowOutsideTheCityTableDoesNotStopTheRowsAfterIt() {
        // e.g. a located place kept from an older table
        cities.setLocationEntity(new CityInfo("北京市", "北京市", "朝阳区", "999999", null, "39.92", "116.44"));
        cities.addCurrentSelectCity(cities.getColorfulCloudEntity("440305"));
        CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        RecyclerView rows = manager.findViewById(R.id.city_manager_list);
        MainLooper.idleUntil(() -> rows.getChildCount() == 2 && !text(rows, 1, R.id.item_city_weather).isEmpty(), 20000);
        assertEquals("", text(rows, 0, R.id.item_city_weather));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void theAddLocationRowReusedForACityShowsItsWeather() {
        // No located city is set, so row 0 is the add-location row and row 1 the chosen city.
        cities.addCurrentSelectCity(cities.getColorfulCloudEntity("440305"));
        CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        RecyclerView rows = manager.findViewById(R.id.city_manager_list);
        MainLooper.idleUntil(() -> rows.getChildCount() == 2 && !text(rows, 1, R.id.item_city_weather).isEmpty(), 20000);
        // as the list does when it reuses a row
        RecyclerView.ViewHolder addLocation = rows.getChildViewHolder(rows.getChildAt(0));
        ((RecyclerView.Adapter) rows.getAdapter()).bindViewHolder(addLocation, 1);
        // When that add-location holder is rebound to a city row, its weather view must be visible
        // again.
        assertEquals(View.VISIBLE, addLocation.itemView.findViewById(R.id.item_city_weather).getVisibility());
    }
}
