/*
 * One WeatherFragment page for each city from CityInfoManager (the located city plus the chosen
 * ones), swiped with a ViewPager. Navigation is driven by currentAdCode. ChooseCurrentCity events,
 * onResume and onViewCreated all call showCities, which rebuilds the adapter when the city list
 * has changed and otherwise just jumps to that city. The pages call back into setTitleBarAlpha and
 * setWeatherBg, which share colorPrimaryDrak and the background image. The page-change listener
 * keeps selected, currentAdCode and the title in step as the user swipes.
 */
package com.renlerix.mhweather.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.renlerix.mhweather.R;
import com.renlerix.mhweather.activity.city.CityManagerActivity;
import com.renlerix.mhweather.base.utils.Ui;
import com.renlerix.mhweather.helper.HEventBus;
import com.renlerix.mhweather.manager.CityInfoManager;
import com.renlerix.mhweather.modle.city.CityInfo;
import com.renlerix.mhweather.utils.HPalette;
import com.renlerix.mhweather.view.OvalViewPagerIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 走走 tab：定位城市和已选城市各一页天气（WeatherFragment），左右滑动切换。
 * 标题栏显示当前城市名和页点，"城市管理" 进 CityManagerActivity；城市页选好城市后经 HEventBus 通知这里切页。
 * 一个城市都没有时把用户送到城市管理页去添加（那里没有城市就关不掉）。
 */
public class WalkFragment extends Fragment {

    /**
     * 当前天气背景图的深色（HPalette），WeatherFragment 随滚动用它给页面和标题栏上色
     */
    public int colorPrimaryDrak;

    /**
     * 滚动这么多像素后标题栏底色完全不透明，和 WeatherFragment 的页面底色一致
     */
    private int alphaHeight = Ui.getScreenHeight() / 2;

    /**
     * 当前显示的城市；页面重建（城市列表变了、tab 切回来）后按它选页
     */
    private String currentAdCode;
    /**
     * 当前背景图（mipmap id），0 表示还没设过
     */
    private int weatherBg;
    /**
     * 当前选中页，页面切换时对它调 onUnSelected
     */
    private int selected;

    private ImageView vWeatherBg;
    private View vTitleBar;
    private TextView vCityName;
    private OvalViewPagerIndicator vIndicator;
    private ViewPager vPager;
    private WeatherPagerAdapter adapter;

    /**
     * Runs on swipes and on setCurrentItem calls made while it is attached, but not on the first
     * jump after an adapter swap.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Null when the old page is no longer instantiated, since the pager keeps only nearby
            // pages alive.
            WeatherFragment old = adapter.getPage(selected);
            if (old != null) {
                old.onUnSelected();
            }
            selected = position;
            // Keeps currentAdCode on the visible city, so a later rebuild lands on the same city.
            currentAdCode = adapter.cities.get(position).adcode;
            // 还没建好的页不用管：它建好时 isFirst 为 true，会自己加载
            WeatherFragment page = adapter.getPage(position);
            if (page != null && page.getView() != null) {
                page.onSelected();
            }
            showTitle();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default tint until setWeatherBg gets a dark colour from the background image.
        colorPrimaryDrak = ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark);
        // 整个 fragment 存在期间都收选择城市事件：城市页盖在上面时这里也要跟着切页
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_walk, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vWeatherBg = view.findViewById(R.id.walk_weather_bg);
        vTitleBar = view.findViewById(R.id.walk_title_bar);
        vCityName = view.findViewById(R.id.walk_city_name);
        vIndicator = view.findViewById(R.id.walk_indicator);
        vPager = view.findViewById(R.id.walk_pager);
        // Passes the visible city to the manager page.
        view.findViewById(R.id.walk_city_manager).setOnClickListener(v -> CityManagerActivity.invoke(getActivity(), currentAdCode));
        // weatherBg outlives the view, so a recreated view gets the last background back.
        if (weatherBg != 0) {
            vWeatherBg.setImageResource(weatherBg);
        }

        // 上一个视图留下的（或进程恢复出来的）天气页没有城市（WeatherFragment.invoke 给的是普通字段），
        // 去掉后按城市列表重建
        FragmentManager fragmentManager = getChildFragmentManager();
        if (!fragmentManager.getFragments().isEmpty()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragmentManager.getFragments()) {
                transaction.remove(fragment);
            }
            transaction.commitNowAllowingStateLoss();
        }
        // Clearing the adapter makes showCities build a fresh one even when the city list is
        // unchanged.
        adapter = null;
        showCities();
    }

    @Override
    public void onResume() {
        super.onResume();
        showCities();
        // With no cities at all, the user is sent to the manager page on every resume.
        if (adapter.cities.isEmpty()) {
            CityManagerActivity.invoke(getActivity(), currentAdCode);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events arrive for the fragment's whole
        // lifetime, including while the view is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 城市页选好了城市（新加、切换、删除后、定位成功）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseCurrentCity(HEventBus.ChooseCurrentCity event) {
        // A null adcode keeps the current city and only refreshes the list.
        if (event.adcode != null) {
            currentAdCode = event.adcode;
        }
        // Without a view the pager does not exist, so the list is shown on the next onViewCreated
        // or onResume using the stored currentAdCode.
        if (getView() != null) {
            showCities();
        }
    }

    /**
     * 城市列表变了就重建天气页，然后切到 currentAdCode 那一页（找不到就停在原来的位置）
     */
    private void showCities() {
        List<CityInfo> cities = CityInfoManager.Companion.getInstance().getLocationAndSelectPosition();
        // List.equals compares CityInfo elements in order, so a reorder also counts as a change.
        if (adapter == null || !adapter.cities.equals(cities)) {
            int position = indexOf(cities, currentAdCode);
            if (position < 0) {
                // If the city is not found, the first build starts at page 0; otherwise the
                // current index is kept, clamped to the new size. For example, page 3 with 2
                // cities left gives min(3, 1) = 1, and an empty list gives 0.
                position = adapter == null ? 0 : Math.min(vPager.getCurrentItem(), Math.max(0, cities.size() - 1));
            }
            selected = position;
            // A copy of the list, so the later equals check compares against a fixed snapshot.
            adapter = new WeatherPagerAdapter(getChildFragmentManager(), new ArrayList<>(cities), position);
            // Listeners are removed while the adapter is swapped and the first page is set, so
            // onPageSelected does not run against the old adapter. The first page loads itself
            // through the first flag.
            vPager.clearOnPageChangeListeners();
            vPager.setAdapter(adapter);
            vPager.setCurrentItem(position, false);
            vPager.addOnPageChangeListener(pageChangeListener);
            if (cities.isEmpty()) {
                currentAdCode = null;
                vIndicator.setVisibility(View.GONE);
            } else {
                currentAdCode = cities.get(position).adcode;
                vIndicator.setVisibility(View.VISIBLE);
                // The indicator is attached again after each adapter swap so that its dot count
                // matches.
                vIndicator.attachToViewPager(vPager);
            }
        } else {
            int position = indexOf(cities, currentAdCode);
            // Only jumps when the city is in the list and not already shown; the jump runs
            // onPageSelected.
            if (position >= 0 && position != vPager.getCurrentItem()) {
                vPager.setCurrentItem(position, false);
            }
        }
        showTitle();
    }

    private static int indexOf(List<CityInfo> cities, String adcode) {
        // A null adcode never matches, so callers fall back to position rules.
        if (adcode == null) return -1;
        for (int i = 0; i < cities.size(); i++) {
            if (adcode.equals(cities.get(i).adcode)) {
                return i;
            }
        }
        return -1;
    }

    private void showTitle() {
        if (adapter.cities.isEmpty()) {
            vCityName.setText("添加城市");
        } else {
            // Reads the pager's current item, which showCities has just set.
            vCityName.setText(adapter.cities.get(vPager.getCurrentItem()).getDisplayName());
        }
    }

    /**
     * 天气页滚动时调用：滚得越多标题栏底色越不透明
     */
    public void setTitleBarAlpha(int scrollY) {
        // The alpha fraction is scrollY / alphaHeight; with a 2000 px screen alphaHeight is 1000,
        // so scrolling 500 px gives 0.5.
        vTitleBar.setBackgroundColor(Ui.getColorWithAlpha(scrollY * 1.0f / alphaHeight, colorPrimaryDrak));
    }

    /**
     * 天气页按实况天气换背景图（HWeather.getWeatherBgPic 的 mipmap），并从图里取深色给 colorPrimaryDrak
     */
    public void setWeatherBg(int mipmapResId) {
        // Skips decoding the bitmap again when the page reports the same background.
        if (mipmapResId == weatherBg) return;
        weatherBg = mipmapResId;
        vWeatherBg.setImageResource(mipmapResId);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), mipmapResId);
        // Only the dark swatch is used; when there is none, colorPrimaryDrak keeps its previous
        // value.
        HPalette.getBitmapPalette(bitmap, light -> {
        }, dark -> {
            if (dark != null) {
                colorPrimaryDrak = dark.getRgb();
            }
        });
    }

    /**
     * 每个城市一页。城市列表是建 adapter 时的快照，列表变了就换一个新 adapter（旧页全部去掉）。
     */
    private class WeatherPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Compared with the latest list in showCities to decide whether a rebuild is needed.
         */
        final List<CityInfo> cities;
        /**
         * 一开始显示的页，它建好时就加载天气
         */
        private final int first;
        /**
         * Maps positions to live pages: filled in instantiateItem and cleared in destroyItem, so
         * getPage returns null for pages that are not instantiated.
         */
        private final SparseArray<WeatherFragment> pages = new SparseArray<>();

        WeatherPagerAdapter(FragmentManager fm, List<CityInfo> cities, int first) {
            super(fm);
            this.cities = cities;
            this.first = first;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Only the starting page is told to load at once; the others load when onSelected
            // reaches them.
            return WeatherFragment.invoke(WalkFragment.this, cities.get(position), position == first);
        }

        @Override
        public int getCount() {
            return cities.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            WeatherFragment page = (WeatherFragment) super.instantiateItem(container, position);
            pages.put(position, page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            pages.remove(position);
            super.destroyItem(container, position, object);
        }

        WeatherFragment getPage(int position) {
            return pages.get(position);
        }
    }
}
