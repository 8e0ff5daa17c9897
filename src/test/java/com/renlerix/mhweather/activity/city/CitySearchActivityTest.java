/*
 * Robolectric tests of adding a city: typed search, the hot-city grid, and the province → city →
 * district screens. The chosen list is read back as adcodes in order from the shared
 * CityInfoManager. Each step that opens a screen checks the started intent's class before building
 * the next activity. A cap of ten chosen cities shows one toast on the manager's add button and
 * another on a search result. swapCells imitates recycled grid cells, so the tests can check that
 * a cell's enabled state follows its new place.
 */
package com.renlerix.mhweather.activity.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job: adding a city by search, from the hot-city grid, or province → city → district; at most 10. */
@RunWith(RobolectricTestRunner.class)
public class CitySearchActivityTest {
    private TestEnv env;
    private CityInfoManager cities;

    @Before
    public void setUp() throws IOException {
        env = TestEnv.start();
        WalkTab.reset(env);
        // The shared selection that all the search screens add to.
        cities = CityInfoManager.Companion.getInstance();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails the test early when the intent targets another screen; otherwise it builds and
        // sets up that activity with the intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The name in the grid cell (item_city_display) that shows this name. */
    private static TextView cell(Activity activity, int listId, String name) {
        // a frame passes, so the grid is laid out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView grid = activity.findViewById(listId);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cellName = grid.getChildAt(i).findViewById(R.id.city_display_tv);
            if (name.equals(cellName.getText().toString())) {
                return cellName;
            }
        }
        throw new AssertionError("no cell " + name);
    }

    /**
     * The click goes to the name's parent view, the whole cell.
     */
    private static void tapCell(Activity activity, int listId, String name) {
        ((View) cell(activity, listId, name).getParent()).performClick();
    }

    /** Binds the grid's first two cells each to the other's place, as the grid does when it reuses cells while scrolling. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void swapCells(Activity activity) {
        // Lets a frame pass so the grid has at least two laid-out children before they are rebound
        // crosswise.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView grid = activity.findViewById(R.id.area_data_list);
        RecyclerView.ViewHolder first = grid.getChildViewHolder(grid.getChildAt(0));
        RecyclerView.ViewHolder second = grid.getChildViewHolder(grid.getChildAt(1));
        ((RecyclerView.Adapter) grid.getAdapter()).bindViewHolder(first, 1);
        ((RecyclerView.Adapter) grid.getAdapter()).bindViewHolder(second, 0);
    }

    /**
     * Adcodes of the chosen cities in selection order; toString gives the form such as [110105,
     * 440305] that the tests compare.
     */
    private List<String> chosen() {
        List<String> adcodes = new ArrayList<>();
        for (CityInfo city : cities.getCurrentSelectPosition()) {
            adcodes.add(city.adcode);
        }
        return adcodes;
    }

    private static CitySearchActivity searchTyping(CitySearchActivity search, String text) {
        EditText input = search.findViewById(R.id.search_input);
        // Focuses the field and sets its text, then lets 100 ms pass so the result list reflects
        // the query; it returns the same activity for chaining.
        input.requestFocus();
        input.setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return search;
    }

    @Test
    public void searchFromTheCityManagerAddsTheCityAndTheWalkTabShowsIt() {
        MainActivity main = WalkTab.start("110105");
        main.findViewById(R.id.walk_city_manager).performClick();
        CityManagerActivity manager = open(CityManagerActivity.class, shadowOf(main).getNextStartedActivity());
        manager.findViewById(R.id.city_manager_add).performClick();
        CitySearchActivity search = searchTyping(open(CitySearchActivity.class, shadowOf(manager).getNextStartedActivity()), "南山");

        RecyclerView results = search.findViewById(R.id.searchResult);
        View row = results.getChildAt(0);
        // Each result reads district - province - city.
        assertEquals("南山区 - 广东省 - 深圳市", ((TextView) row.findViewById(R.id.displayItemTv)).getText().toString());
        row.performClick();
        // The new city is added after the existing one, and both search and manager finish.
        assertEquals("[110105, 440305]", chosen().toString());
        assertTrue(search.isFinishing() && manager.isFinishing());
        MainLooper.idleUntil(() -> "南山区".equals(WalkTab.cityName(main)), 5000);
    }

    @Test
    public void hotCityGridAndProvinceCityDistrictAddTheirCity() {
        // A hot-grid tap adds that city directly; 310000 is the adcode it stores.
        tapCell(Robolectric.buildActivity(CitySearchActivity.class).setup().get(), R.id.hot_city_list, "上海市");
        assertEquals("[310000]", chosen().toString());

        CitySearchActivity search = Robolectric.buildActivity(CitySearchActivity.class).setup().get();
        tapCell(search, R.id.area_data_list, "广东省");
        // A province cell opens the city screen, a city cell opens the district screen, and a
        // district adds its adcode and closes all three.
        ProvinceActivity province = open(ProvinceActivity.class, shadowOf(search).getNextStartedActivity());
        tapCell(province, R.id.area_data_list, "深圳市");
        CityActivity city = open(CityActivity.class, shadowOf(province).getNextStartedActivity());
        tapCell(city, R.id.area_data_list, "福田区");
        assertEquals("[310000, 440304]", chosen().toString());
        assertTrue(search.isFinishing() && province.isFinishing() && city.isFinishing());
    }

    @Test
    public void atTenCitiesNoMoreIsAddedAndTheUserIsTold() {
        // Ten distinct adcodes fill the list to its cap.
        String[] ten = {"110101", "110108", "120101", "120116", "310101", "310115", "320102", "320106", "330102", "330106"};
        for (String adcode : ten) {
            cities.addCurrentSelectCity(cities.getColorfulCloudEntity(adcode));
        }
        CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        manager.findViewById(R.id.city_manager_add).performClick();
        // At the cap, add starts no activity and shows a toast instead.
        assertNull(shadowOf(manager).getNextStartedActivity());
        assertEquals("最多只能添加10个城市", ShadowToast.getTextOfLatestToast());

        CitySearchActivity search = searchTyping(Robolectric.buildActivity(CitySearchActivity.class).setup().get(), "南山");
        ((RecyclerView) search.findViewById(R.id.searchResult)).getChildAt(0).performClick();
        // The search screen checks the cap again, with a message that ends in ~, and the list
        // stays at ten.
        assertEquals("最多只能添加10个城市~", ShadowToast.getTextOfLatestToast());
        assertEquals(10, chosen().size());
    }

    @Test
    public void aReusedCellTakesTheStateOfItsNewPlace() {
        // With both of these chosen, tapping 深圳市 in the Guangdong grid opens nothing, and 福田区 in
        // the 深圳市 grid does not finish the screen.
        cities.addCurrentSelectCity(cities.getColorfulCloudEntity("440300"));
        cities.addCurrentSelectCity(cities.getColorfulCloudEntity("440304"));
        ProvinceActivity province = open(ProvinceActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProvinceActivity.class)
                .putExtra(ProvinceActivity.PROVINCE_NAME, "广东省"));
        swapCells(province);
        // After rebinding, 广州市 is still enabled, so its state comes from its new place, not from
        // the cell it reused.
        assertTrue(cell(province, R.id.area_data_list, "广州市").isEnabled());
        tapCell(province, R.id.area_data_list, "深圳市");
        assertNull(shadowOf(province).getNextStartedActivity());

        CityActivity city = open(CityActivity.class, new Intent(RuntimeEnvironment.getApplication(), CityActivity.class)
                .putExtra(ProvinceActivity.PROVINCE_NAME, "广东省").putExtra(CityActivity.CITY_NAME, "深圳市"));
        swapCells(city);
        tapCell(city, R.id.area_data_list, "福田区");
        assertFalse(city.isFinishing());
        assertTrue(cell(city, R.id.area_data_list, "南山区").isEnabled());
        tapCell(city, R.id.area_data_list, "南山区");
        // 南山区 stays selectable and is appended as 440305.
        assertEquals("[440300, 440304, 440305]", chosen().toString());
    }

    @Test
    public void aQueryRefinedToNoMatchShowsARowThatAddsNothing() {
        CitySearchActivity search = searchTyping(Robolectric.buildActivity(CitySearchActivity.class).setup().get(), "南山");
        // Narrowing a matching query to one with no match shows a single placeholder row.
        View row = ((RecyclerView) searchTyping(search, "南山湖").findViewById(R.id.searchResult)).getChildAt(0);
        assertEquals("没有找到相关城市", ((TextView) row.findViewById(R.id.displayItemTv)).getText().toString());
        row.performClick();
        // Tapping the placeholder adds nothing and leaves the search open.
        assertTrue(chosen().isEmpty());
        assertFalse(search.isFinishing());
    }
}
