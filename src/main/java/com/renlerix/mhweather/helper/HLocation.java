/*
 * Singleton that turns one system location fix into a city known to CityInfoManager. locate()
 * registers the network and GPS providers allowed by the granted permissions and starts a 15 s
 * timeout. The first fix stops all updates, is geocoded, and is matched province, then city, then
 * district against the city table. On a match it stores the located city, posts a
 * ChooseCurrentCity event and notifies the listeners with error false. No provider, the timeout,
 * or a failed match all notify the listeners with error true.
 */
package com.renlerix.mhweather.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.baidu.location.Address;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.base.utils.Str;
import com.renlerix.mhweather.manager.CityInfoManager;
import com.renlerix.mhweather.modle.city.CityInfo;
import com.renlerix.mhweather.utils.LocationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位当前城市：系统定位（LocationManager）拿一次经纬度，Geocoder 逆地理编码出省 / 市 / 区，
 * 再到城市表（CityInfoManager，assets/colorful_city_data.json）里找出 adcode。
 * 成功后记下经纬度和地址，存为定位城市（CityInfoManager.setLocationEntity）并发出选择城市事件，
 * 这样启动页发起的定位也能进到城市列表和走走 tab。所有回调都在主线程。
 */
public class HLocation {

    public interface OnGetLocationListener {
        /**
         * @param latitude  最近一次定位的纬度（还没有定位到时为 0）
         * @param longitude 最近一次定位的经度
         * @param error     false：刚定位成功，getAddress() / getAdCode() 有值；
         *                  true：这次没有可用的定位（没有权限、定位关着、超时，或城市表里找不到这个地方）
         * @return true 表示处理完了，之后不再回调这个 listener
         */
        boolean onGetLocation(double latitude, double longitude, boolean error);
    }

    /**
     * 等定位结果的最长时间（毫秒），到时按失败回调
     */
    private static final long TIMEOUT = 15000;

    private static HLocation instance;
    /**
     * Static, so they keep the last fix, 0 before any; they are updated even when matching the
     * place fails.
     */
    private static double lat, lon;

    /**
     * Main-looper handler for the timeout and for the deferred no-provider failure.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Listeners stay registered across attempts unless they return true.
     */
    private final List<OnGetLocationListener> listeners = new ArrayList<>();
    private Address address;
    private LocationManager locationManager;
    /**
     * Prevents a second locate() from registering updates on top of a running request.
     */
    private boolean locating;

    /**
     * Stops the providers first, so a late fix cannot also report success after the failure.
     */
    private final Runnable timeout = () -> {
        stop();
        notifyListeners(true);
    };

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // 只要一次结果
            stop();
            lat = location.getLatitude();
            lon = location.getLongitude();
            // A null geocode, or a place whose province is not in the table, is reported as a
            // failure and keeps the previous address.
            Address found = toAddress(LocationUtils.getAddress(MyApp.getInstance(), lat, lon));
            if (found == null) {
                notifyListeners(true);
                return;
            }
            address = found;
            CityInfo cityInfo = new CityInfo(address.province, address.city, address.district, address.adcode, address.street, String.valueOf(lat), String.valueOf(lon));
            cityInfo.setLocate(true);
            // Stored as the located city before the event is posted, so subscribers reading
            // CityInfoManager see it.
            CityInfoManager.Companion.getInstance().setLocationEntity(cityInfo);
            // The adcode is the finest level matched, so WalkFragment can switch to that city.
            HEventBus.postChooseCurrentCity(address.adcode);
            notifyListeners(false);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static synchronized HLocation getInstance() {
        if (instance == null) {
            instance = new HLocation();
        }
        return instance;
    }

    public static double getLat() {
        return lat;
    }

    public static double getLon() {
        return lon;
    }

    /**
     * 定位城市的 adcode，还没有定位成功时为 null
     */
    public String getAdCode() {
        return address == null ? null : address.adcode;
    }

    /**
     * 最近一次成功定位的地址，还没有时为 null
     */
    public Address getAddress() {
        return address;
    }

    public HLocation addOnGetLocationListener(OnGetLocationListener listener) {
        listeners.add(listener);
        return this;
    }

    /**
     * 开始一次定位（正在定位时什么也不做）。结果异步回调给 addOnGetLocationListener 加的 listener，
     * 所以可以 locate().addOnGetLocationListener(...) 这样链着写。
     */
    @SuppressLint("MissingPermission")
    public HLocation locate() {
        // While locating, no new request is started, and a listener added now still gets the
        // running result.
        if (locating) return this;
        Context context = MyApp.getInstance();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        List<String> providers = new ArrayList<>();
        if (locationManager != null) {
            // The network provider accepts either permission, but GPS needs the fine permission.
            if ((fine || coarse) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                providers.add(LocationManager.NETWORK_PROVIDER);
            }
            if (fine && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
        }
        if (providers.isEmpty()) {
            // 放到下一条主线程消息里：调用方在 locate() 返回后才加 listener
            handler.post(() -> notifyListeners(true));
            return this;
        }
        locating = true;
        for (String provider : providers) {
            // A minimum time and distance of 0 ask for the first fix as soon as possible,
            // delivered on the main looper.
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
        }
        handler.postDelayed(timeout, TIMEOUT);
        return this;
    }

    private void stop() {
        locating = false;
        // Cancelling the timeout keeps a success from being followed by a failure callback.
        handler.removeCallbacks(timeout);
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    private void notifyListeners(boolean error) {
        // Iterates over a copy, so removing finished listeners is allowed, and listeners added
        // during a callback wait for the next result.
        for (OnGetLocationListener listener : new ArrayList<>(listeners)) {
            if (listener.onGetLocation(lat, lon, error)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * 在城市表里找逆地理编码出的地方：先找省，再找市，再找区县，取找到的最细一级的 adcode。
     * 省都找不到时返回 null。名字按前缀比，"深圳" 和 "深圳市" 算同一个。
     */
    private static Address toAddress(android.location.Address place) {
        if (place == null) return null;
        String province = place.getAdminArea();
        // 直辖市有时只有省一级的名字
        String city = Str.notEmpty(place.getLocality()) ? place.getLocality() : province;
        String district = place.getSubLocality();
        CityInfoManager manager = CityInfoManager.Companion.getInstance();

        CityInfo provinceRow = null;
        for (CityInfo row : manager.getProvinceList()) {
            if (same(row.province, province)) {
                provinceRow = row;
                break;
            }
        }
        // Only an unknown province fails; a missing city or district falls back to the coarser
        // row.
        if (provinceRow == null) return null;
        CityInfo cityRow = null;
        for (CityInfo row : manager.getCityList(provinceRow.province)) {
            if (same(row.getCity(), city)) {
                cityRow = row;
                break;
            }
        }
        CityInfo districtRow = null;
        if (cityRow != null) {
            List<CityInfo> areas = manager.getAreaList(provinceRow.province, cityRow.getCity());
            if (areas != null) {
                for (CityInfo row : areas) {
                    if (same(row.getDistrict(), district)) {
                        districtRow = row;
                        break;
                    }
                }
            }
        }
        // If the district matches, its adcode is used; if only the city matches, the city adcode;
        // otherwise the province adcode.
        CityInfo row = districtRow != null ? districtRow : (cityRow != null ? cityRow : provinceRow);

        Address address = new Address();
        address.province = provinceRow.province;
        // Unmatched levels keep the geocoder's own names, so the text may differ from the table.
        address.city = cityRow != null ? cityRow.getCity() : city;
        address.district = districtRow != null ? districtRow.getDistrict() : district;
        address.adcode = row.adcode;
        address.street = place.getThoroughfare();
        return address;
    }

    private static boolean same(String name, String placeName) {
        // An empty or null name on either side never matches, so a missing district leaves
        // districtRow null.
        if (Str.empty(name) || Str.empty(placeName)) return false;
        return name.startsWith(placeName) || placeName.startsWith(name);
    }
}
