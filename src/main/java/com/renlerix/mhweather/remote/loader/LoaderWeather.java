package com.renlerix.mhweather.remote.loader;

import c.a.g_2;

import com.renlerix.mhweather.base.utils.I18nCalendar;
import com.renlerix.mhweather.base.utils.RxUtil;
import com.renlerix.mhweather.remote.model.VmCYWeather;

import j.r.d_2;
import j.r.t;

public class LoaderWeather extends BaseLoader {

  private LoaderWeather() {}

  /**
   * The holder class defers creation to the first call, and the JVM initialises it only once.
   */
  public static LoaderWeather getInstance() {
    return LoaderWeatherHolder.INSTANCE;
  }

  public g_2<VmCYWeather> getCYWeatherAll(String lat, String lng) {
    // Longitude comes before latitude in this part of the path.
    String location = lng + "," + lat;
    String host = "https://api.caiyunapp.com/v2.5/CAIYUN_API_TOKEN";
    // 16天预报+48小时预报
    String dailySteps = "dailysteps=16&hourlysteps=48";
    // Starting one day back makes the first daily entry yesterday, which VmCYDaily relies on.
    String begin = "begin=" + I18nCalendar.now().daysBefore(1).seconds();
    String url = host + "/" + location + "/weather.json" + "?" + dailySteps + "&" + begin;
    return getService(WeatherService.class).getCYWeather(url).a(RxUtil.schedulerHelper());
  }

  private static class LoaderWeatherHolder {

    private static final LoaderWeather INSTANCE = new LoaderWeather();
  }

  public interface WeatherService {
    /**
     * 天气数据
     */
    @d_2
    g_2<VmCYWeather> getCYWeather(@t String url);

  }
}
