/*
 * Shows the device's located city followed by every saved city, fills in today's temperature range
 * and sky condition per row, and lets the user pick, delete or add cities. A static reference to
 * the live instance lets other city screens close it through finishAllCityActivity. onResume
 * rebuilds the rows each time; if HLocation has no adcode yet, it starts locating, stores the
 * result as the location city and rebuilds again. Closing or going back is refused while there is
 * neither a location city nor any saved city.
 */
package com.renlerix.mhweather.activity.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.baidu.location.Address;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.activity.BaseActivity;
import com.renlerix.mhweather.adapter.CityManagerAdapter;
import com.renlerix.mhweather.base.utils.Str;
import com.renlerix.mhweather.base.utils.Toast;
import com.renlerix.mhweather.helper.HEventBus;
import com.renlerix.mhweather.helper.HLocation;
import com.renlerix.mhweather.manager.CityInfoManager;
import com.renlerix.mhweather.manager.WeatherManager;
import com.renlerix.mhweather.modle.city.CityInfo;
import com.renlerix.mhweather.modle.city.CityManagerItem;
import com.renlerix.mhweather.view.SlideMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CityManagerActivity extends BaseActivity {
    private SlideMenuRecyclerView vCityList;
    private TextView vAddCity;
    private List<CityManagerItem> list = new ArrayList<>();
    /**
     * Adcode passed in by invoke; it is posted again after a row is deleted.
     */
    public String adCode = "0";
    public static String AD_CODE = "adCode";

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance is alive.
     */
    public static CityManagerActivity cityManagerActivity;

    /**
     * Finishes whichever of the three city screens currently have a live static reference; absent
     * ones are skipped.
     */
    public static void finishAllCityActivity() {
        if (ProvinceActivity.provinceActivity != null)
            ProvinceActivity.provinceActivity.finish();
        if (CitySearchActivity.citySearchActivity != null)
            CitySearchActivity.citySearchActivity.finish();
        if (CityManagerActivity.cityManagerActivity != null)
            CityManagerActivity.cityManagerActivity.finish();
    }

    public static void invoke(Activity context, String adcode) {
        if (context == null)
            return;
        Intent starter = new Intent(context, CityManagerActivity.class);
        starter.putExtra(AD_CODE, adcode);
        context.startActivity(starter);
    }


    /**
     * Row 0 is always the location row: a nameless placeholder with ERROR_UNIQUECODE when nothing
     * is located, otherwise the street, or the display name if the street is empty. Saved cities
     * follow in stored order.
     */
    private void loadData() {
        list.clear();
        CityInfoManager cityInfoManager = CityInfoManager.Companion.getInstance();
        CityInfo locationEntity = cityInfoManager.getLocationEntity();
        if (locationEntity == null) {
            list.add(new CityManagerItem(null, CityManagerItem.ERROR_UNIQUECODE, false));
        } else {
            list.add(new CityManagerItem(Str.notEmpty(locationEntity.street) ? locationEntity.street : locationEntity.getDisplayName(), locationEntity.adcode, true));
        }
        List<CityInfo> currentSelectPosition = cityInfoManager.getCurrentSelectPosition();
        for (CityInfo entity : currentSelectPosition) {
            list.add(new CityManagerItem(entity.getDisplayName(), entity.adcode, false));
        }
        adapter.notifyDataSetChanged();
        loadWeather();
    }

    /**
     * Requests weather for every real row and updates each row when its own reply arrives.
     */
    private void loadWeather() {
        for (int i = 0; i < list.size(); i++) {
            final int index = i;
            CityManagerItem entity = list.get(i);
            // The placeholder location row has no city to query.
            if (entity == null || CityManagerItem.ERROR_UNIQUECODE.equals(entity.uniqueCode))
                continue;
            CityInfo colorfulCloudEntity = CityInfoManager.Companion.getInstance().getColorfulCloudEntity(entity.uniqueCode);
            // Skips codes that CityInfoManager cannot resolve to a CityInfo.
            if (colorfulCloudEntity == null)
                continue;
            WeatherManager.Companion.getInstance().getWeather(colorfulCloudEntity, weatherEntity -> {
                if (weatherEntity != null && weatherEntity.hasWeather() && weatherEntity.result.daily.getToday() != null) {
                    // Night temperature first, then day; for example night 12 and day 20 gives
                    // "12-20°".
                    entity.temperature = weatherEntity.result.daily.getToday().getNightTemp() + "-" + weatherEntity.result.daily.getToday().getDayTemp() + "°";
                    entity.weather = weatherEntity.result.daily.getToday().skycon.value;
                    if (adapter != null)
                        adapter.notifyItemChanged(index);
                }
            });
        }
    }

    public void init() {
        findViewById(R.id.close).setOnClickListener(v -> {
            // Leaving is blocked while the location city plus saved cities count is zero.
            if (CityInfoManager.Companion.getInstance().getLocationAndSelectPositionLen() <= 0) {
                Toast.show("请添加定位或添加城市");
            } else {
                finish();
            }
        });
        vCityList = findViewById(R.id.city_manager_list);
        vAddCity = findViewById(R.id.city_manager_add);
        vAddCity.setOnClickListener(v -> {
            // Search opens only while the saved count is below MAX_CITY.
            if (CityInfoManager.Companion.getInstance().getCurrentSelectPositionLen() < CityInfoManager.MAX_CITY) {
                CitySearchActivity.invoke(CityManagerActivity.this);
            } else {
                Toast.show("最多只能添加10个城市");
            }
        });
        vCityList.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.white_divider));
        vCityList.addItemDecoration(itemDecoration);
        vCityList.setItemAnimator(new DefaultItemAnimator());
        // The adapter shares this list instance, so the clear and add calls in loadData show up
        // after each notify.
        adapter = new CityManagerAdapter(CityManagerActivity.this, vCityList, list);
        adapter.setOnItemClickListener(position -> {
            // Posts the tapped row's code, the location row included, then closes.
            HEventBus.postChooseCurrentCity(list.get(position).uniqueCode);
            finish();
        });
        // After a delete, the adcode this screen was opened with is posted again.
        adapter.setOnItemDeleteCall(() -> HEventBus.postChooseCurrentCity(adCode));
        vCityList.setAdapter(adapter);
    }

    private CityManagerAdapter adapter;

    @Override
    public void onBackPressed() {
        if (CityInfoManager.Companion.getInstance().getLocationAndSelectPositionLen() <= 0) {
            Toast.show("请添加定位或添加城市");
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_manager);
        adCode = getIntent().getStringExtra(AD_CODE);
        // Registered before init so finishAllCityActivity can reach this instance.
        cityManagerActivity = this;
        init();
    }

    @Override
    protected void onDestroy() {
        // Cleared so finishAllCityActivity does not act on a destroyed instance.
        cityManagerActivity = null;
        super.onDestroy();
    }

    /**
     * Keeps the location-failure toast to one showing per instance, since each resume may locate
     * again.
     */
    private boolean showErrorToast;

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds on every resume, so cities added in the search screens appear on return.
        loadData();
        // Locating starts only while HLocation holds no adcode.
        if (HLocation.getInstance().getAdCode() == null)
            HLocation.getInstance().locate().addOnGetLocationListener((la, lo, error) -> {
                if (error) {
                    if (!showErrorToast) {
                        Toast.show("定位失败，请检查GPS开关");
                        showErrorToast = true;
                    }
                } else {
                    final Address address = HLocation.getInstance().getAddress();
                    if (address != null) {
                        // Builds the location city from the located address and HLocation's
                        // coordinates, then marks it as located.
                        final CityInfo cityInfo = new CityInfo(address.province, address.city, address.district, address.adcode, address.street, String.valueOf(HLocation.getLat()), String.valueOf(HLocation.getLon()));
                        cityInfo.setLocate(true);
                        CityInfoManager.Companion.getInstance().setLocationEntity(cityInfo);
                        HEventBus.postChooseCurrentCity(address.adcode);
                    }
                    // Runs even when the address is null, so the rows are still refreshed.
                    loadData();
                }
                return true;
            });
    }

}
