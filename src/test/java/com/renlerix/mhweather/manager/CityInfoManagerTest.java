package com.renlerix.mhweather.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renlerix.mhweather.modle.city.CityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job: the city table from assets, its lists and search, and the chosen and located cities kept through Pref. */
@RunWith(RobolectricTestRunner.class)
public class CityInfoManagerTest {

    private static List<String> adcodes(List<CityInfo> list) {
        List<String> codes = new ArrayList<>();
        for (CityInfo info : list) {
            codes.add(info.adcode);
        }
        return codes;
    }

    @Test
    public void tableAnswersListsLookupAndSearch() {
        CityInfoManager manager = new CityInfoManager();
        assertEquals("朝阳区", manager.getColorfulCloudEntity("110105").getDistrict());
        assertNull(manager.getColorfulCloudEntity("999999"));
        assertTrue(adcodes(manager.getProvinceList()).contains("440000"));
        assertEquals(adcodes(manager.getCityList("广东省")).toString(), "[440100, 440300]");
        assertEquals(adcodes(manager.getAreaList("广东省", "深圳市")).toString(), "[440304, 440305]");
        // a district matches by part of its name; a municipality's name finds its districts, not itself twice
        assertEquals("[110105]", adcodes(manager.approximateMatching("朝阳")).toString());
        // a city's name finds its districts, sorted by adcode, without the city-level row itself
        assertEquals("[320102, 320106]", adcodes(manager.approximateMatching("南京")).toString());
        assertTrue(manager.approximateMatching("乌鲁木齐").isEmpty());
        assertTrue(adcodes(manager.approximateMatching("北京")).containsAll(
                java.util.Arrays.asList("110101", "110105", "110108")));
        // only Chinese text is searched
        assertTrue(manager.approximateMatching("beijing").isEmpty());
    }

    @Test
    public void chosenCitiesStopAtTenAndSurviveARestart() {
        CityInfoManager manager = new CityInfoManager();
        String[] codes = {"110101", "110105", "110108", "120101", "120116", "310101", "310115", "320102", "320106",
                "330102", "330106"};
        // a city chosen again is kept once, so it does not use up a place
        assertTrue(manager.addCurrentSelectCity(manager.getColorfulCloudEntity(codes[0])));
        for (int i = 0; i < CityInfoManager.MAX_CITY; i++) {
            assertTrue(manager.addCurrentSelectCity(manager.getColorfulCloudEntity(codes[i])));
        }
        assertFalse(manager.addCurrentSelectCity(manager.getColorfulCloudEntity(codes[10])));
        manager.setLocationEntity(manager.getColorfulCloudEntity("440104"));

        CityInfoManager restarted = new CityInfoManager();
        assertEquals(10, restarted.getCurrentSelectPositionLen());
        List<CityInfo> all = restarted.getLocationAndSelectPosition();
        assertEquals(11, all.size());
        assertEquals("440104", all.get(0).adcode);
        assertTrue(restarted.deleteCurrentSelectCity("110105"));
        assertEquals(9, restarted.getCurrentSelectPositionLen());
    }
}
