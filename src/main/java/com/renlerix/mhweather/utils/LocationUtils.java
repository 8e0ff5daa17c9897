/*
 * Lets one caller at a time receive location fixes, and turns coordinates into Chinese place
 * names. register chooses a provider, swaps the static forwarding target sListener, and delivers
 * any cached fix synchronously. It then subscribes the single shared sLocationListener, which
 * relays each update to whoever registered last. getLocality builds on getAddress, which uses one
 * lazily made Geocoder shared by all calls.
 */
package com.renlerix.mhweather.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 系统定位（LocationManager）和逆地理编码（Geocoder）。
 * 调用方要先有定位权限（ACCESS_FINE_LOCATION / ACCESS_COARSE_LOCATION）。
 */
public class LocationUtils {

    public interface OnLocationChangeListener {
        /**
         * register 时，定位服务里已有的上一次位置（没有就不调）
         */
        void getLastKnownLocation(Location location);

        /**
         * 位置更新
         */
        void onLocationChanged(Location location);

        /**
         * 定位服务状态变化
         */
        void onStatusChanged(String provider, int status, Bundle extras);
    }

    /**
     * 中文结果，和城市表（assets/colorful_city_data.json）的名字一致。同一个对象一直用下去。
     */
    private static Geocoder geocoder;

    private static OnLocationChangeListener sListener;

    /**
     * There is one fixed instance, so removeUpdates in register can always cancel the previous
     * subscription before a new one is made.
     */
    private static final LocationListener sLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (sListener != null) sListener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (sListener != null) sListener.onStatusChanged(provider, status, extras);
        }

        // Provider on and off events are not forwarded to the listener.
        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Synchronized so that concurrent first calls build only one Geocoder. The static field holds
     * the application context rather than the caller's.
     */
    private static synchronized Geocoder geocoder(Context context) {
        if (geocoder == null) {
            geocoder = new Geocoder(context.getApplicationContext(), Locale.SIMPLIFIED_CHINESE);
        }
        return geocoder;
    }

    /**
     * 用网络定位（开着的话）或 GPS 注册位置更新，回调在主线程。已有的上一次位置先同步交给
     * listener.getLastKnownLocation。再次 register 会换掉上一个 listener。
     *
     * @return 网络定位和 GPS 都关着时 false，什么也不做
     */
    @SuppressLint("MissingPermission")
    public static boolean register(Context context, long minTime, float minDistance, OnLocationChangeListener listener) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return false;
        String provider;
        // The network provider is preferred whenever it is enabled; GPS is used only when network
        // is off.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else {
            return false;
        }
        // Removing first means repeated register calls never stack subscriptions. The old listener
        // receives nothing after this line.
        locationManager.removeUpdates(sLocationListener);
        sListener = listener;
        Location location = locationManager.getLastKnownLocation(provider);
        // A null listener is accepted: updates are still requested, but the relay drops them.
        if (location != null && listener != null) {
            listener.getLastKnownLocation(location);
        }
        locationManager.requestLocationUpdates(provider, minTime, minDistance, sLocationListener);
        return true;
    }

    /**
     * 逆地理编码，取第一条结果。没有 Geocoder、没有结果或出错时返回 null。
     * 同步调用（Geocoder 可能要走网络）。
     */
    public static Address getAddress(Context context, double latitude, double longitude) {
        // If the device has no geocoding backend, no lookup is made at all.
        if (!Geocoder.isPresent()) return null;
        try {
            List<Address> list = geocoder(context).getFromLocation(latitude, longitude, 1);
            return list == null || list.isEmpty() ? null : list.get(0);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 所在城市名（如 "深圳市"）。查不到时返回 ""，不返回 null（调用方直接拿它 equals）。
     */
    public static String getLocality(Context context, double latitude, double longitude) {
        Address address = getAddress(context, latitude, longitude);
        // Both a missing address and an address without a locality give the empty string.
        if (address == null || address.getLocality() == null) return "";
        return address.getLocality();
    }
}
