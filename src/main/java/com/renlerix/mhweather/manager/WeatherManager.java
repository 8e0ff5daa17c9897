/*
 * Serves weather for each CityInfo from an in-memory cache and fetches through LoaderWeather when
 * an entry is missing or isTimeOver() reports it stale. Results reach the caller only through the
 * DCall callback. The callback gets null for a null city, a failed request or a response without
 * weather. The single instance comes from Companion.
 */
package com.renlerix.mhweather.manager;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.android.lib_http.exception.ApiException;
import com.renlerix.mhweather.base.net.ResponseObserver;
import com.renlerix.mhweather.base.utils.AbstractSingleTon;
import com.renlerix.mhweather.base.utils.DCall;
import com.renlerix.mhweather.modle.city.CityInfo;
import com.renlerix.mhweather.remote.loader.LoaderWeather;
import com.renlerix.mhweather.remote.model.VmCYWeather;

import java.util.HashMap;
import java.util.Map;

public class WeatherManager {
    public static AbstractSingleTon<WeatherManager> Companion = new AbstractSingleTon<WeatherManager>() {
        @Override
        protected WeatherManager newObj(Bundle param) {
            return new WeatherManager();
        }
    };
    /**
     * Keyed by CityInfo equality, which uses adcode, district and street, so coordinates are not
     * part of the key; only successful responses are stored.
     */
    public Map<CityInfo, VmCYWeather> map = new HashMap<>(11);


    private WeatherManager() {

    }

    /**
     * A fresh cached value is handed back synchronously; otherwise the callback runs when the
     * request completes, and a failure is not cached, so the next call fetches again.
     */
    public void getWeather(CityInfo positionEntity, @NonNull DCall<VmCYWeather> onWeatherCall) {
        if (positionEntity == null) {
            onWeatherCall.back(null);
            return;
        }
        VmCYWeather data = map.get(positionEntity);
        if (data == null || data.isTimeOver()) {
            LoaderWeather.getInstance()
                    .getCYWeatherAll(positionEntity.lat, positionEntity.lng)
                    .subscribe(new ResponseObserver<VmCYWeather>(null) {
                        @Override
                        public void onFailure(ApiException e) {
                            onWeatherCall.back(null);
                        }

                        @Override
                        public void onSuccess(VmCYWeather data) {
                            if (data == null || !data.hasWeather()) {
                                onWeatherCall.back(null);
                            } else {
                                // The caller is answered before the result is cached.
                                onWeatherCall.back(data);
                                putWeather(positionEntity, data);
                            }
                        }
                    });
        } else {
            onWeatherCall.back(data);
        }
    }

    public void putWeather(CityInfo positionEntity, VmCYWeather data) {
        map.put(positionEntity, data);
    }
}
