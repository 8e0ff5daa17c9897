/*
 * Lists the districts of one city, named by the province and city extras, as selectable cells, and
 * adds the tapped district to the saved selection. onCreate reads both extras before calling init,
 * because init uses cityName and provinceName to fetch the districts and to decide which are
 * already chosen. Each cell's holder either shows a chosen district as disabled with no click
 * handling, or adds the district through CityInfoManager. After a successful add it posts its
 * adcode on HEventBus and closes the city-picking screens together with this one.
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

/**
 * 显示城市选择数据页面
 */
public class CityActivity extends BaseActivity {
    private List<CityDisplayItem> cityDisplayItemEntities = new ArrayList<>();
    public static String CITY_NAME = "CITY_NAME";
    private String cityName;
    private String provinceName;
    private Map<String, CityInfo> cityMap;
    RecyclerView vAreaDataList;
    TextView vAreaName;

    public static void invoke(Activity context, String provinceName, String cityName) {
        if (context == null)
            return;
        Intent starter = new Intent(context, CityActivity.class);
        starter.putExtra(ProvinceActivity.PROVINCE_NAME, provinceName);
        starter.putExtra(CITY_NAME, cityName);
        context.startActivity(starter);
    }

    public void init() {
        vAreaDataList = findViewById(R.id.area_data_list);
        findViewById(R.id.close).setOnClickListener(v -> finish());
        vAreaName = findViewById(R.id.areaName);
        vAreaName.setText(cityName);
        List<CityInfo> areaList = CityInfoManager.Companion.getInstance().getAreaList(provinceName, cityName);
        cityDisplayItemEntities.clear();
        // Saved cities keyed at area level; the loop looks districts up in this map by district
        // name.
        cityMap = CityInfoManager.Companion.getInstance().transCurrentSelectPositionToMap(CityInfo.AREA);
        for (int i = 0; i < areaList.size(); i++) {
            // A district counts as chosen only if its name is in the map and the saved entry
            // belongs to this same city, so a same-named district saved under city A is not marked
            // chosen when browsing city B.
            boolean isChoose = cityMap.containsKey(areaList.get(i).getDistrict());
            if (isChoose) {
                CityInfo cityInfoEntity = cityMap.get(areaList.get(i).getDistrict());
                if (cityInfoEntity != null && cityName.equals(cityInfoEntity.getCity())) {
                    isChoose = true;
                } else {
                    isChoose = false;
                }
            }
            // Districts with an empty name get no cell, so the grid can hold fewer items than
            // areaList.
            if (Str.notEmpty(areaList.get(i).getDistrict())) {
                cityDisplayItemEntities.add(new CityDisplayItem(areaList.get(i).getDistrict(), false, isChoose, areaList.get(i).adcode));
            }
        }
        // Cells are laid out by beGrid with 3 as its argument, one CityDisplayItemViewHolder per
        // item inflated from item_city_display.
        vAreaDataList.beGrid(3).setAdapter(new RecyclerView.Adapter(cityDisplayItemEntities,
                (parent, viewType) -> new CityDisplayItemViewHolder(parent, R.layout.item_city_display)));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        provinceName = getIntent().getStringExtra(ProvinceActivity.PROVINCE_NAME);
        cityName = getIntent().getStringExtra(CITY_NAME);

        // Must follow the two extras reads above, since init depends on both fields.
        init();
    }

    /**
     * vName and vRoot are looked up in onCreate, and onBind relies on them being set.
     */
    class CityDisplayItemViewHolder extends RecyclerView.ViewHolder {
        TextView vName;
        ConstraintLayout vRoot;

        public CityDisplayItemViewHolder(ViewGroup parent, int res) {
            super(parent, res);
        }

        @Override
        public void onBind(int position) {
            CityDisplayItem entity = model(position);
            // Chosen cells are disabled and their listener is cleared, because a recycled holder
            // could otherwise keep the click handler from a previously bound unchosen cell.
            if (entity.isChoose) {
                vName.setEnabled(false);
                vRoot.setBackgroundColor(getResources().getColor(R.color.city_select_color));
                vRoot.setOnClickListener(null);
            } else {
                vName.setEnabled(true);
                vRoot.setBackgroundResource(R.drawable.bg_city_item);
                vRoot.setOnClickListener(v -> {
                    // Resolves the full CityInfo from the item's adcode, which is what the
                    // selection stores.
                    CityInfo colorfulCloudEntity = CityInfoManager.Companion.getInstance().getColorfulCloudEntity(
                            entity.uniqueCode);
                    // A false return means the add was refused; the toast reports the
                    // CityInfoManager.MAX_CITY limit.
                    if (CityInfoManager.Companion.getInstance().addCurrentSelectCity(colorfulCloudEntity)) {
                        HEventBus.postChooseCurrentCity(colorfulCloudEntity.adcode);
                        // Closes any open province, search and manager screens, then this one, so
                        // the whole picking flow ends at once.
                        CityManagerActivity.finishAllCityActivity();
                        finish();
                    } else {
                        Toast.show("最多支持添加" + CityInfoManager.MAX_CITY + "个城市~");
                    }
                });
            }
            // Runs for both branches, so recycled cells always show the current item's name.
            vName.setText(entity.name);
        }

        @Override
        public void onCreate() {
            vName = findView(R.id.city_display_tv);
            vRoot = findView(R.id.city_display_root);
        }
    }

}
