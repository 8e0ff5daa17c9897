/*
 * Builds a forecast request URL for one coordinate and fetches it through a service interface
 * whose single GET method takes the whole URL. It returns the parsed VmCYWeather after applying
 * RxUtil's scheduler transformer. One lazily created instance is shared through a holder class.
 */
package com.renlerix.mhweather.remote.loader;

import io.reactivex.Observable;

import com.renlerix.mhweather.base.utils.I18nCalendar;
import com.renlerix.mhweather.base.utils.RxUtil;
import com.renlerix.mhweather.remote.model.VmCYWeather;

import retrofit2.http.GET;
import retrofit2.http.Url;

public class LoaderWeather extends BaseLoader {

  // Weather API root (version and token included); runs and tests point it at the local replacement.
  public static String host = "https://api.caiyunapp.com/v2.5/CAIYUN_API_TOKEN";

  private LoaderWeather() {}

  public static LoaderWeather getInstance() {
    return LoaderWeatherHolder.INSTANCE;
  }

  public Observable<VmCYWeather> getCYWeatherAll(String lat, String lng) {
    // The path puts longitude before latitude, the reverse of the parameter order; for example,
    // lat 30.5 and lng 114.3 give "114.3,30.5".
    String location = lng + "," + lat;
    // 16天预报+48小时预报
    String dailySteps = "dailysteps=16&hourlysteps=48";
    // Starts the range one day back, so the daily series begins with yesterday; VmCYDaily reads
    // today and tomorrow at indices 1 and 2 for this reason.
    String begin = "begin=" + I18nCalendar.now().daysBefore(1).seconds();
    String url = host + "/" + location + "/weather.json" + "?" + dailySteps + "&" + begin;
    return getService(WeatherService.class).getCYWeather(url).compose(RxUtil.schedulerHelper());
  }

  private static class LoaderWeatherHolder {

    private static final LoaderWeather INSTANCE = new LoaderWeather();
  }

  public interface WeatherService {
    /**
     * 天气数据
     */
    @GET
    Observable<VmCYWeather> getCYWeather(@Url String url);

  }
}
