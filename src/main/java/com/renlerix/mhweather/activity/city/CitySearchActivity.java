/*
 * Lets the user pick a city to add, from a grid of hot cities headed by the current location, from
 * a province grid, or by typing into a search box whose result list is filled by approximate
 * matching in CityInfoManager. init wires the three lists and their listeners once, right after
 * setContentView. Focus on the search input swaps between the result list and the scroll container
 * that holds both grids. A picked city goes through addCurrentSelectCity and sendChoose, while a
 * province opens CityActivity or ProvinceActivity. onResume starts a location request when no
 * adcode is known and, on success, refreshes the head of the hot list.
 */
package com.renlerix.mhweather.activity.city;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.baidu.location.Address;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.activity.BaseActivity;
import com.renlerix.mhweather.base.utils.Arr;
import com.renlerix.mhweather.base.utils.Toast;
import com.renlerix.mhweather.base.view.RecyclerView;
import com.renlerix.mhweather.helper.HEventBus;
import com.renlerix.mhweather.helper.HLocation;
import com.renlerix.mhweather.manager.CityInfoManager;
import com.renlerix.mhweather.modle.city.CityDisplayItem;
import com.renlerix.mhweather.modle.city.CityInfo;

import java.util.ArrayList;
import java.util.List;

public class CitySearchActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance is alive.
     */
    public static CitySearchActivity citySearchActivity;
    private List<CityDisplayItem> hotList = new ArrayList<>();
    private List<CityDisplayItem> proviceList = new ArrayList<>();
    private List<CityInfo> positionEntities = new ArrayList<>();
    private RecyclerView.Adapter hotAdapter;
    private RecyclerView.Adapter searchAdapter;
    private EditText vSearchInput;
    private TextView vCancel;
    private RecyclerView vHotCityList, vChooseProvinceList, vSearchResultList;
    /**
     * hotCity and code are paired by index, so both arrays must keep the same length and order or
     * init reads past the end of code.
     */
    private String[] hotCity = new String[]{"北京市", "上海市", "广州市", "深圳市", "重庆市", "天津市", "杭州市", "南京市", "成都市", "西安市", "武汉市"};
    public String[] code = new String[]{"110000", "310000", "440100", "440300", "500000", "120000", "330100", "320100", "510100", "610100", "420100"};
    private NestedScrollView vNestedScrollView;


    /**
     * Returns true only when a saved or located entry has the same city name and no district; a
     * selected district of that city does not mark the city itself as chosen.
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

    public static void invoke(Activity activity) {
        if (activity == null) return;
        activity.startActivity(new Intent(activity, CitySearchActivity.class));
    }

    public void init() {
        vSearchInput = findViewById(R.id.search_input);
        vCancel = findViewById(R.id.search_cancel);
        vHotCityList = findViewById(R.id.hot_city_list);
        vChooseProvinceList = findViewById(R.id.area_data_list);
        vSearchResultList = findViewById(R.id.searchResult);
        vNestedScrollView = findViewById(R.id.scrollContainer);
        for (int i = 0; i < hotCity.length; i++) {
            hotList.add(new CityDisplayItem(hotCity[i], false, isChoose(hotCity[i]), code[i]));
        }
        CityInfo locationEntity = CityInfoManager.Companion.getInstance().getLocationEntity();
        // Index 0 of hotList is always the location slot, holding either the located entity or a
        // placeholder with a null name and code "-1". onResume later overwrites this slot with
        // set(0, ...), which relies on it existing.
        if (locationEntity != null) {
            hotList.add(0, new CityDisplayItem(locationEntity.getDisplayName(), true, true, locationEntity.adcode));
        } else {
            hotList.add(0, new CityDisplayItem(null, false, false, "-1"));
        }
        //省份数据源
        List<CityInfo> cityInfos = CityInfoManager.Companion.getInstance().getProvinceList();
        for (int i = 0; i < cityInfos.size(); i++) {
            proviceList.add(new CityDisplayItem(cityInfos.get(i).getDisplayName(), false, false, cityInfos.get(i).adcode));
        }

        // The hot grid passes isHot true, so a tap resolves the city through
        // getColorfulCloudEntity. The province grid passes false, so a tap opens a province or
        // city screen instead.
        vHotCityList.beGrid(3).setAdapter(hotAdapter = new RecyclerView.Adapter(hotList, (group, viewType) -> new CityDisplayItemViewHolder(group, R.layout.item_city_display, true)));
        vChooseProvinceList.beGrid(3).setAdapter(new RecyclerView.Adapter(proviceList, (group, viewType) -> new CityDisplayItemViewHolder(group, R.layout.item_city_display, false)));
        vSearchResultList.beLinearV().setAdapter(searchAdapter = new RecyclerView.Adapter(positionEntities, (group, viewType) -> new SearchResultItemViewHolder(group, R.layout.item_city_search_show)));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.grey_divider));
        vSearchResultList.addItemDecoration(dividerItemDecoration);

        // Losing focus clears the text, which fires afterTextChanged with an empty string and so
        // empties the result list.
        vSearchInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) { //获取焦点
                vSearchResultList.setVisibility(View.VISIBLE);
                vNestedScrollView.setVisibility(View.GONE);
            } else {
                vSearchResultList.setVisibility(View.GONE);
                vNestedScrollView.setVisibility(View.VISIBLE);
                vSearchInput.setText("");
            }
        });
        vCancel.setOnClickListener(v -> {
            finish();
        });
        vSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The list is refilled in place because the adapter holds this same list object.
                // When there is text but no match, a placeholder with null names and code "-1" is
                // added. For example, typing text that matches nothing shows one "not found" row,
                // and clearing the text shows zero rows.
                List<CityInfo> matches = CityInfoManager.Companion.getInstance().approximateMatching(s.toString());
                positionEntities.clear();
                positionEntities.addAll(matches);
                if (matches.size() == 0&&s.length()!= 0){
                    positionEntities.add(new CityInfo(null, null, null, "-1", null, null, null));
                }
                searchAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_search);
        citySearchActivity = this;
        init();
    }

    @Override
    protected void onDestroy() {
        citySearchActivity = null;
        super.onDestroy();
    }

    class SearchResultItemViewHolder extends RecyclerView.ViewHolder {

        TextView vDisplayItemTv;
        private ConstraintLayout vDisplayItemRoot;

        public SearchResultItemViewHolder(ViewGroup group, int layoutId) {
            super(group, layoutId);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBind(int layoutPosition) {
            CityInfo cityInfo = this.model(layoutPosition);
            // Null province, city and district together mark the no-match placeholder, whose row
            // gets no click action.
            if (cityInfo.province == null && cityInfo.getCity() == null && cityInfo.getDistrict() == null) {
                vDisplayItemTv.setText("没有找到相关城市");
                vDisplayItemRoot.setOnClickListener(null);
            } else {
                // An entry without a district shows the city in black followed by the province. A
                // district entry shows the district, then the province, then the city.
                if (cityInfo.getDistrict() == null) {
                    vDisplayItemTv.setText(Html.fromHtml("<font color = '#000000'>" + cityInfo.getCity() + "</font> - " + cityInfo.province));
                } else {
                    vDisplayItemTv.setText(Html.fromHtml("<font color = '#000000'>" + cityInfo.getDistrict() + "</font> - " + cityInfo.province + " - " + cityInfo.getCity()));
                }

                vDisplayItemRoot.setOnClickListener(v -> {
                    // A false result means the selection limit MAX_CITY is reached, so a toast is
                    // shown and nothing is posted.
                    if (CityInfoManager.Companion.getInstance().addCurrentSelectCity(cityInfo)) {
                        sendChoose(cityInfo.adcode);
                    } else {
                        Toast.show("最多只能添加" + CityInfoManager.MAX_CITY + "个城市~");
                    }
                });
            }
        }

        @Override
        public void onCreate() {
            vDisplayItemTv = findView(R.id.displayItemTv);
            vDisplayItemRoot = findView(R.id.displayItemRoot);
        }
    }

    /**
     * Shared by the hot and province grids; isHot decides what a tap on an unchosen cell does.
     */
    class CityDisplayItemViewHolder extends RecyclerView.ViewHolder {

        TextView vName;
        ConstraintLayout vRoot;
        boolean isHot = false;

        public CityDisplayItemViewHolder(ViewGroup group, int layoutId, boolean isHot) {
            super(group, layoutId);
            this.isHot = isHot;
        }

        @Override
        public void onBind(int layoutPosition) {
            CityDisplayItem item = this.model(layoutPosition);
            // A null name is the location placeholder from init, shown as an add-location prompt
            // with no click listener set.
            if (item.name == null) {
                vName.setText("添加定位");
            } else {
                // Chosen cells are disabled and tinted, and this branch assigns them no click
                // listener.
                if (item.isChoose) {
                    vName.setEnabled(false);
                    vRoot.setBackgroundColor(CitySearchActivity.this.getResources().getColor(R.color.city_select_color));
                } else {
                    vRoot.setOnClickListener(v -> {
                        if (isHot) {
                            // The full entity is looked up by the item's code; when none is found,
                            // the tap does nothing.
                            CityInfo colorfulCloudEntity = CityInfoManager.Companion.getInstance().getColorfulCloudEntity(item.uniqueCode);
                            if (colorfulCloudEntity == null) return;
                            if (CityInfoManager.Companion.getInstance().addCurrentSelectCity(colorfulCloudEntity)) {
                                sendChoose(colorfulCloudEntity.adcode);
                            } else {
                                Toast.show("最多只能添加" + CityInfoManager.MAX_CITY + "个城市~");
                            }
                        } else {
                            List<CityInfo> list = CityInfoManager.Companion.getInstance().getCityList(item.name);
                            // A province holding exactly one city skips the province screen and
                            // opens that city directly; any other count opens ProvinceActivity.
                            if (Arr.size(list) == 1) {
                                CityActivity.invoke(CitySearchActivity.this, item.name, list.get(0).getCity());
                            } else {
                                ProvinceActivity.invoke(CitySearchActivity.this, item.name);
                            }
                        }
                    });
                }
                // Location items are always created with isChoose true in this file, so this
                // listener is the only one they get. A tap posts their code without adding the
                // city again.
                if (item.isLocate) {
                    vName.setText(item.name);
                    Drawable drawable = CitySearchActivity.this.getResources().getDrawable(R.mipmap.icon_local_blue);
                    // setCompoundDrawables draws using the drawable's current bounds, so the
                    // bounds are set to its minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    vName.setCompoundDrawables(drawable, null, null, null);
                    vRoot.setOnClickListener(v -> {
                        sendChoose(item.uniqueCode);
                    });
                } else {
                    vName.setText(item.name);
                }

            }
        }

        @Override
        public void onCreate() {
            vName = findView(R.id.city_display_tv);
            vRoot = findView(R.id.city_display_root);
        }
    }

    /**
     * Posts the chosen code first and then closes the city screens through CityManagerActivity.
     */
    public void sendChoose(String code) {
        HEventBus.postChooseCurrentCity(code);
        CityManagerActivity.finishAllCityActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A location request starts on every resume for as long as no adcode has been obtained.
        if (HLocation.getInstance().getAdCode() == null) {
            HLocation.getInstance().locate().addOnGetLocationListener((latitude, longitude, error) -> {
                // Failed fixes are ignored; only a successful fix updates the stored location and
                // the hot list.
                if (!error) {
                    Address address = HLocation.getInstance().getAddress();
                    if (address != null) {
                        // Latitude and longitude are stored as strings in the new CityInfo.
                        CityInfo cityInfo = new CityInfo(address.province, address.city, address.district, address.adcode, address.street, String.valueOf(HLocation.getLat()), String.valueOf(HLocation.getLon()));
                        cityInfo.setLocate(true);
                        CityInfoManager.Companion.getInstance().setLocationEntity(cityInfo);
                        // replace the location entry at the head of the hot list
                        hotList.set(0, new CityDisplayItem(cityInfo.getDisplayName(), true, true, cityInfo.adcode));
                        // Only the head cell is redrawn, because only index 0 changed.
                        hotAdapter.notifyItemChanged(0);
                        // Also posts the located adcode as the current city, without closing this
                        // screen.
                        HEventBus.postChooseCurrentCity(address.adcode);
                    }

                }
                return true;
            });
        }
    }

}
