/*
 * Holds the city table read once from a bundled JSON asset, plus the user's saved cities, and
 * answers lookups over both. The constructor reads the asset into a list and builds two indexes
 * from it, one by adcode and one by province. The search, province, city and area lists are all
 * derived from that list. Saved and located cities live in a lazily loaded CityInfoSaved, and each
 * method here that changes them calls remember() on it right after the change. One shared instance
 * is served through Companion.
 */
package com.renlerix.mhweather.manager;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.base.utils.AbstractSingleTon;
import com.renlerix.mhweather.base.utils.RegexUtil;
import com.renlerix.mhweather.base.utils.Str;
import com.renlerix.mhweather.modle.city.CityInfo;
import com.renlerix.mhweather.modle.city.CityInfoSaved;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CityInfoManager {
    /**
     * Cap on saved cities that addCurrentSelectCity checks; it is a public, non-final static, so
     * any caller can change it at run time.
     */
    public static int MAX_CITY = 10;
    /**
     * One entry per province name; init fills it from the end of the table backwards, so the entry
     * kept for each province is the first one in file order.
     */
    private HashMap<String, CityInfo> provinceDictMap;
    /**
     * Sorted cache built from provinceDictMap by the first getProvinceList call that finds
     * entries.
     */
    private List<CityInfo> provinceDictList;
    private CityInfoSaved citySaved;
    /**
     * Full table in file order; it stays the empty list set by the constructor when init fails
     * before the parsed result is assigned.
     */
    private List<CityInfo> cityInfo;
    /**
     * Index from adcode to entry, used by getColorfulCloudEntity; for a repeated adcode the
     * earliest entry in the file wins.
     */
    private HashMap<String, CityInfo> colorfulCloudPositionEntityHashMap;

    public static AbstractSingleTon<CityInfoManager> Companion = new AbstractSingleTon<CityInfoManager>() {
        @Override
        protected CityInfoManager newObj(Bundle param) {
            return new CityInfoManager();
        }
    };

    public CityInfoManager() {
        // The collections are created before init, so the lookup methods work on empty, non-null
        // structures even if the asset cannot be read.
        cityInfo = new ArrayList<>();
        provinceDictMap = new HashMap<>();
        provinceDictList = new ArrayList<>();
        colorfulCloudPositionEntityHashMap = new HashMap<>();
        init();
    }

    /**
     * Membership test by CityInfo.equals, which compares adcode, district and street, so two
     * entries with the same adcode but different district text count as different.
     */
    private boolean ifContainData(CityInfo info) {
        List<CityInfo> selectEntity = getCitySaved().getSelectEntity();
        for (int i = 0; i < selectEntity.size(); i++) {
            if (info.equals(selectEntity.get(i))) {
                return true;
            }
        }
        return false;
    }


    private void init() {
        // Reads the whole asset in a single read sized by available(), decodes it as UTF-8 and
        // parses it as a JSON array of CityInfo; any exception is printed and swallowed, keeping
        // whatever state was reached.
        try (InputStream inputStream = MyApp.getInstance().getAssets().open("colorful_city_data.json")) {
            int len = inputStream.available();//获取inputStream的字节数
            byte[] buf = new byte[len];//创建byte数组
            inputStream.read(buf);//将inputStream中的数据全部读取到buf中
            String json = new String(buf, StandardCharsets.UTF_8);//将字节数组转换成字符串
            cityInfo = new Gson().fromJson(json, new TypeToken<ArrayList<CityInfo>>() {
            }.getType());
            // Walking backwards makes the put from the lowest index the last one for a repeated
            // key, so that entry wins in both maps.
            for (int i = cityInfo.size() - 1; i >= 0; i--) {
                colorfulCloudPositionEntityHashMap.put(cityInfo.get(i).adcode, cityInfo.get(i));
                provinceDictMap.put(cityInfo.get(i).province, cityInfo.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for null or when the saved list already holds MAX_CITY entries, and returns
     * true without saving again for a city already saved. The size check comes first, so when the
     * list is full even an already saved city returns false.
     */
    public boolean addCurrentSelectCity(CityInfo info) {
        if (info == null) {
            return false;
        }
        List<CityInfo> selectEntity = getCitySaved().getSelectEntity();
        if (selectEntity.size() >= MAX_CITY) {
            return false;
        }
        //如果本地已经含有这个地址
        if (ifContainData(info)) {
            return true;
        }
        selectEntity.add(info);
        // Persists right after the in-memory add so storage matches the list.
        getCitySaved().remember();
        return true;
    }

    /**
     * Only a query that RegexUtil.isChineseWord accepts is searched, and any other input yields an
     * empty list. Hits come from every city of a province whose name contains the query and from
     * every entry whose district or city contains it. They are then reduced to one entry per
     * adcode, with city-level entries (adcode ending in 00 but not 0000) dropped, and sorted by
     * numeric adcode.
     */
    public List<CityInfo> approximateMatching(String s) {
        List<CityInfo> list = new ArrayList<>();
        //先看是否是中文汉字字符
        if (RegexUtil.isChineseWord(s)) {
            //先看省份是否模糊匹配上
            List<CityInfo> provinceList = getProvinceList();
            for (int i = 0; i < provinceList.size(); i++) {
                // Province expansion is skipped when the query itself is one of the names
                // isMunicipalities accepts, so such a query matches only through the city and
                // district loop below.
                if (provinceList.get(i).province.contains(s) && !isMunicipalities(s)) {
                    List<CityInfo> cityList = getCityList(provinceList.get(i).province);
                    list.addAll(cityList);
                }
            }
            //再看城市或区县是否模糊匹配上
            for (int i = 0; i < cityInfo.size(); i++) {
                String city = cityInfo.get(i).getCity();
                String district = cityInfo.get(i).getDistrict();
                if (district != null && district.contains(s)) {
                    list.add(cityInfo.get(i));
                    // Clearing city keeps the same entry from being added twice when both its
                    // district and its city contain the query.
                    city = null;
                }
                if (city != null && city.contains(s)) {
                    list.add(cityInfo.get(i));
                }
            }
        }
        //去重
        HashMap<String, CityInfo> uniqueMap = new HashMap<>();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                CityInfo value = list.get(i);
                // CITY-tagged entries are left out here, so the one representative per city that
                // getCityList returns survives only when its tag is not CITY; a later entry with
                // the same adcode replaces an earlier one.
                if (value.getTag() != CityInfo.CITY) {
                    uniqueMap.put(value.adcode, value);
                }
            }
        }
        ArrayList<CityInfo> filterList = new ArrayList<>(uniqueMap.values());
        Collections.sort(filterList);
        return filterList;
    }

    /**
     * Removes only the first saved entry whose adcode matches and persists; returns false when
     * none matches, and a null adcode throws NullPointerException once the list is non-empty.
     */
    public boolean deleteCurrentSelectCity(String adcode) {
        List<CityInfo> selectEntity = getCitySaved().getSelectEntity();
        for (int i = 0; i < selectEntity.size(); i++) {
            if (adcode.equals(selectEntity.get(i).adcode)) {
                selectEntity.remove(i);
                getCitySaved().remember();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null, not an empty list, when either argument is empty. It keeps entries of that
     * province whose getCity() equals city and drops adcodes ending in 00, so only area rows
     * remain, in file order.
     */
    public List<CityInfo> getAreaList(String province, String city) {
        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)
        ) {
            return null;
        }
        List<CityInfo> cityList = new ArrayList<>();
        for (int i = 0; i < cityInfo.size(); i++) {
            CityInfo entry = cityInfo.get(i);
            if (province.equals(entry.province) && city.equals(entry.getCity())) {
                if (!entry.adcode.endsWith("00")) {
                    cityList.add(entry);
                }
            }
        }
        return cityList;
    }

    /**
     * Groups by getCity(), which falls back to the district, so entries without a city name are
     * listed under their district. Walking backwards keeps the earliest entry for each name. The
     * result is sorted by numeric adcode and is an empty list, never null, for an empty province.
     */
    public List<CityInfo> getCityList(String province) {
        List<CityInfo> cityList;
        if (TextUtils.isEmpty(province)) {
            return new ArrayList<>();
        }
        Map<String, CityInfo> uniqueCity = new HashMap<>();
        for (int i = cityInfo.size() - 1; i >= 0; i--) {
            CityInfo entry = cityInfo.get(i);
            if (province.equals(entry.province) && Str.notEmpty(entry.getCity())) {
                uniqueCity.put(entry.getCity(), entry);
            }
        }
        cityList = new ArrayList<>();
        for (Map.Entry<String, CityInfo> entry : uniqueCity.entrySet()) {
            cityList.add(entry.getValue());
        }
        Collections.sort(cityList);
        return cityList;
    }

    /**
     * Loaded on first use and then reused, so every method here reads and writes the same
     * instance.
     */
    public CityInfoSaved getCitySaved() {
        if (citySaved == null) {
            citySaved = CityInfoSaved.rememberedNN();
        }
        return citySaved;
    }

    public CityInfo getColorfulCloudEntity(String adcode) {
        if (colorfulCloudPositionEntityHashMap.containsKey(adcode)) {
            return colorfulCloudPositionEntityHashMap.get(adcode);
        }
        // Null when the adcode is not in the table.
        return null;
    }

    public List<CityInfo> getCurrentSelectPosition() {
        return getCitySaved().getSelectEntity();
    }

    public int getCurrentSelectPositionLen() {
        return getCurrentSelectPosition().size();
    }

    /**
     * Located city first when one is set, then the saved cities; the list object is reused between
     * calls, as CityInfoSaved shows.
     */
    public List<CityInfo> getLocationAndSelectPosition() {
        return getCitySaved().getLocationAndSelectEntity();
    }

    public int getLocationAndSelectPositionLen() {
        return getLocationAndSelectPosition().size();
    }

    public CityInfo getLocationEntity() {
        return getCitySaved().locationEntity;
    }

    /**
     * The first call that finds provinces fills and sorts the cache, and later calls return that
     * same list object; if no provinces were loaded, the list stays empty and is rebuilt, still
     * empty, on each call.
     */
    public List<CityInfo> getProvinceList() {
        if (provinceDictList.size() > 0) {
            return provinceDictList;
        }
        Set<Map.Entry<String, CityInfo>> entrySet = provinceDictMap.entrySet();
        for (Map.Entry<String, CityInfo> entry : entrySet) {
            provinceDictList.add(entry.getValue());
        }
        Collections.sort(provinceDictList);
        return provinceDictList;
    }

    /**
     * Matches four fixed names, each with or without the trailing 市. Any other string, including
     * an empty one, returns false, and null throws NullPointerException.
     */
    public boolean isMunicipalities(String province) {
        if (province.equals("北京市") || province.equals("天津市") || province.equals("重庆市") || province.equals("上海市")) {
            return true;
        }
        if (province.equals("北京") || province.equals("天津") || province.equals("重庆") || province.equals("上海")) {
            return true;
        }
        return false;
    }

    public CityInfoManager setLocationEntity(CityInfo locationEntity) {
        // Replaces the located city, persists at once and returns this so calls can be chained.
        getCitySaved().locationEntity = locationEntity;
        getCitySaved().remember();
        return this;
    }

    /**
     * Tag CITY keys by getCity(), which falls back to the district; any other tag keys by district,
     * which can be null. A later entry with the same key replaces an earlier one, including the
     * located city.
     */
    public Map<String, CityInfo> transCurrentSelectPositionToMap(int tag) {
        List<CityInfo> locationAndSelectPosition = getLocationAndSelectPosition();
        Map<String, CityInfo> map = new HashMap<>();
        for (int i = 0; i < locationAndSelectPosition.size(); i++) {
            CityInfo it = locationAndSelectPosition.get(i);
            if (tag == CityInfo.CITY) {
                map.put(it.getCity(), it);
            } else {
                map.put(it.getDistrict(), it);
            }
        }
        return map;
    }
}
