/*
 * Lists the cities of one province, named in the intent, as a three-column grid and lets the user
 * pick one. A city is marked chosen when the saved selection holds that city without a district;
 * chosen cells are greyed and not clickable. Tapping another city builds its district list. If any
 * districts exist it opens CityActivity, otherwise it adds the city itself, posts its code and
 * closes the city screens. The static provinceActivity field points at the live instance between
 * onCreate and onDestroy.
 */
package com.renlerix.mhweather.activity.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlerix.mhweather.R;
import com.renlerix.mhweather.activity.BaseActivity;
import com.renlerix.mhweather.base.utils.Arr;
import com.renlerix.mhweather.base.utils.Str;
import com.renlerix.mhweather.base.utils.Toast;
import com.renlerix.mhweather.base.view.RecyclerView;
import com.renlerix.mhweather.helper.HEventBus;
import com.renlerix.mhweather.manager.CityInfoManager;
import com.renlerix.mhweather.modle.city.CityDisplayItem;
import com.renlerix.mhweather.modle.city.CityInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProvinceActivity extends BaseActivity {

    public static ProvinceActivity provinceActivity;
    String provinceName ;
    public static String PROVINCE_NAME = "PROVINCE_NAME";
    TextView vAreaName;
    RecyclerView vAreaDataList;
    private List<CityDisplayItem> cityDisplayItemEntities = new ArrayList<>();
    private Map<String, CityInfo> cityMap;

    public static void invoke(Activity activity, String province) {
        if (activity == null) return;
        Intent intent = new Intent(activity, ProvinceActivity.class);
        intent.putExtra(PROVINCE_NAME, province);
        activity.startActivity(intent);
    }

    /**
     * Returns true only for a saved or located entry with this city name and no district, so a
     * chosen district does not mark its city as chosen.
     */
    private boolean isChoose(String city) {
        List<CityInfo> list = CityInfoManager.Companion.getInstance().getLocationAndSelectPosition();
        for (int i = 0; i < list.size(); i++) {
            if (city.equals(list.get(i).getCity()) && list.get(i).getDistrict() == null) {
                return true;
            }
        }
        return false;
    }

    public void init() {
        vAreaDataList = findViewById(R.id.area_data_list);
        findViewById(R.id.close).setOnClickListener(v -> {
            finish();
        });
        vAreaName = findViewById(R.id.areaName);
        vAreaName.setText(provinceName);

        List<CityInfo> cityInfos = CityInfoManager.Companion.getInstance().getCityList(provinceName);
        //开始给市级适配器设置数据源，只显示对应名字
        cityDisplayItemEntities.clear();
        for (int i = 0; i < cityInfos.size(); i++) {
            String city = cityInfos.get(i).getCity();
            cityDisplayItemEntities.add(new CityDisplayItem(city, false, isChoose(city), cityInfos.get(i).adcode));
        }
        vAreaDataList.beGrid(3).setAdapter(new RecyclerView.Adapter(cityDisplayItemEntities, (group, viewType) -> new CityDisplayItemViewHolder(group, R.layout.item_city_display)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province);
        //存拿到的传过来的数据
        provinceName = getIntent().getStringExtra(PROVINCE_NAME);
        provinceActivity = this;
        init();
    }

    @Override
    protected void onDestroy() {
        provinceActivity = null;
        super.onDestroy();
    }

    class CityDisplayItemViewHolder extends RecyclerView.ViewHolder {

        TextView vName;
        ConstraintLayout vRoot;

        public CityDisplayItemViewHolder(ViewGroup group, int layoutId) {
            super(group, layoutId);
        }

        @Override
        public void onBind(int layoutPosition) {
            CityDisplayItem item = this.model(layoutPosition);
            // Both branches set the enabled state, the background and the listener, so a recycled
            // cell keeps nothing from its previous item.
            if (item.isChoose) {
                vName.setEnabled(false);
                vRoot.setBackgroundColor(ProvinceActivity.this.getResources().getColor(R.color.city_select_color));
                vRoot.setOnClickListener(null);
            } else {
                vName.setEnabled(true);
                vRoot.setBackgroundResource(R.drawable.bg_city_item);
                vRoot.setOnClickListener(v -> {
                    // The district list is built only to test whether any district exists;
                    // CityActivity receives just the province and city names.
                    List<CityDisplayItem> list = new ArrayList<>();
                    List<CityInfo> cityInfos = CityInfoManager.Companion.getInstance().getAreaList(provinceName, item.name);
                    list.clear();
                    cityMap = CityInfoManager.Companion.getInstance().transCurrentSelectPositionToMap(CityInfo.AREA);
                    for (int i = 0; i < cityInfos.size(); i++) {
                        // The selection map is looked up by district name. The same district name
                        // can occur under several cities, so a match counts only when the selected
                        // entry's city equals this item's name.
                        boolean isChoose = cityMap.containsKey(cityInfos.get(i).getDistrict());
                        if (isChoose) {
                            CityInfo selected = cityMap.get(cityInfos.get(i).getDistrict());
                            if (selected == null || !item.name.equals(selected.getCity())) {
                                isChoose = false;
                            }
                        }
                        // Entries with an empty district are skipped, so a city without named
                        // districts yields an empty list.
                        if (Str.notEmpty(cityInfos.get(i).getDistrict())) {
                            list.add(new CityDisplayItem(cityInfos.get(i).getDistrict(), false, isChoose, cityInfos.get(i).adcode));
                        }
                    }
                    if (Arr.any(list)) {
                        CityActivity.invoke(ProvinceActivity.this, provinceName, item.name);
                    } else {
                        // The city itself is resolved by its code and added. A false result from
                        // addCurrentSelectCity means MAX_CITY is reached, and only a toast is
                        // shown.
                        CityInfo colorfulCloudEntity = CityInfoManager.Companion.getInstance().getColorfulCloudEntity(item.uniqueCode);
                        if (CityInfoManager.Companion.getInstance().addCurrentSelectCity(colorfulCloudEntity)) {
                            HEventBus.postChooseCurrentCity(colorfulCloudEntity.adcode);
                            CityManagerActivity.finishAllCityActivity();
                        } else {
                            Toast.show("最多支持添加" + CityInfoManager.MAX_CITY + "个城市~");
                        }
                    }
                });
            }
            // The name is set after both branches, so it is always refreshed on rebind.
            vName.setText(item.name);
        }

        @Override
        public void onCreate() {
            vName = findView(R.id.city_display_tv);
            vRoot = findView(R.id.city_display_root);
        }
    }
}
