/*
 * Shows a day-by-day forecast for one city as tabs over a ViewPager, one DayWeatherFragment per
 * daily entry. onCreate reads the city, the selected day index and the title from the intent, then
 * asks WeatherManager for the weather. init runs only when the callback delivers non-null data, so
 * the views are wired after the data arrives. The selected tab is drawn with a custom white
 * TextView, and the tab listener swaps that view in and out as the selection changes.
 */
package com.renlerix.mhweather.activity.city;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.activity.BaseActivity;
import com.renlerix.mhweather.adapter.BaseTabAdapter;
import com.renlerix.mhweather.base.utils.DCall;
import com.renlerix.mhweather.fragment.DayWeatherFragment;
import com.renlerix.mhweather.manager.WeatherManager;
import com.renlerix.mhweather.modle.city.CityInfo;
import com.renlerix.mhweather.modle.weather.CYDaily;
import com.renlerix.mhweather.remote.model.VmCYWeather;

import java.util.ArrayList;
import java.util.List;

public class DayWeatherActivity extends BaseActivity {

    public static String WEATHER_DATA = "WEATHER_DATA";
    public static String SELECT_DAY = "SELECT_DAY";
    public static String CITY_NAME = "CITY_NAME";
    private ImageView vBackIcon;
    private TextView vToolbarTitle;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<String> titleList = new ArrayList<>();
    private BaseTabAdapter pagerAdapter;
    private int day;
    private List<CYDaily> _15dayWeather = new ArrayList<>();
    private String cityName;

    /**
     * applyDimension with COMPLEX_UNIT_PX returns its value unchanged, so the text size works out
     * to 16 sp.
     */
    private View customTab(TabLayout.Tab tab) {
        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, 16, getResources().getDisplayMetrics()));
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setText(tab.getText());
        return textView;
    }

    /**
     * Tab titles have two lines: the weekday above the date.
     */
    private String getTitle(CYDaily cyDaily) {
        return cyDaily.getWeek() + "\n" + cyDaily.getDate();
    }

    private void initData() {
        int size = _15dayWeather.size();
        // Titles and fragments are added in step, so index i in both lists refers to the same day.
        for (int i = 0; i < size; i++) {
            CYDaily cyDaily = _15dayWeather.get(i);
            titleList.add(getTitle(cyDaily));
            fragmentList.add(DayWeatherFragment.invoke(cyDaily));
        }
        viewPager.setAdapter(pagerAdapter = new BaseTabAdapter(getSupportFragmentManager(), fragmentList, titleList));
        tabLayout.setupWithViewPager(viewPager);
        // getTabAt returns null for an index outside the tabs, so day must lie within the daily
        // list. The first selected tab gets its custom view here because the selection listener is
        // added only after initData runs.
        viewPager.setCurrentItem(day);
        TabLayout.Tab tab = tabLayout.getTabAt(day);
        tab.setCustomView(customTab(tab));
    }

    /**
     * CityInfo is read back in onCreate with getSerializableExtra.
     */
    public static void invoke(Activity activity, CityInfo item, int position, String cityName) {
        if (activity == null) return;
        Intent intent = new Intent(activity, DayWeatherActivity.class);
        intent.putExtra(WEATHER_DATA, item);
        intent.putExtra(SELECT_DAY, position);
        intent.putExtra(CITY_NAME, cityName);
        activity.startActivity(intent);
    }

    public void init() {
        vBackIcon = findViewById(R.id.backIcon);
        vToolbarTitle = findViewById(R.id.toolbarTitle);
        vBackIcon.setOnClickListener(v -> {
            finish();
        });
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabLayout);
        vToolbarTitle.setText(cityName);
        initData();
        // A selected tab gets the custom white view, and an unselected tab drops it and returns to
        // the default tab view.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.setCustomView(customTab(tab));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setCustomView(null);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_weather);
        CityInfo item = (CityInfo) getIntent().getSerializableExtra(WEATHER_DATA);
        // Falls back to the first day when the extra is absent.
        day = getIntent().getIntExtra(SELECT_DAY, 0);
        cityName = getIntent().getStringExtra(CITY_NAME);
        WeatherManager.Companion.getInstance().getWeather(item, new DCall<VmCYWeather>() {
            @Override
            public void back(VmCYWeather data) {
                // A null result skips init, leaving the views unwired.
                if (data == null) return;
                _15dayWeather = data.result.daily.list();
                init();
            }
        });
    }
}
