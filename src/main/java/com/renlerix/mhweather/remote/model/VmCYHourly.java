/*
 * Maps the hourly block of the forecast response and zips its parallel per-hour lists into
 * CYHourly items, keeping only the last 24 entries. The result is cached in a transient field and
 * returned directly while Arr.any accepts it.
 */
package com.renlerix.mhweather.remote.model;

import com.renlerix.mhweather.base.model.BaseVm;
import com.renlerix.mhweather.base.utils.Arr;
import com.renlerix.mhweather.modle.weather.CYHourly;

import java.util.ArrayList;
import java.util.List;

/**
 * 每小时天气
 */
public class VmCYHourly extends BaseVm {

  public String description;
  public String forecast_keypoint;

  public AirQuality air_quality;
  public List<Skycon> skycon;
  public List<Temperature> temperature;
  public List<Wind> wind;
  private transient List<CYHourly> cyHourlyList;

  public List<CYHourly> list() {
    if (Arr.any(cyHourlyList)) {
      return cyHourlyList;
    }
    cyHourlyList = new ArrayList<>();
    int size = skycon.size();
    // With 24 or fewer entries nothing is added, and an empty list is returned.
    if (size > 24) {
      // 只取最后 24 小时
      size -= 24;
      // For 48 entries, size becomes 24 and the loop reads indices 24 to 47. The temperature, wind
      // and aqi lists need at least as many entries as skycon.
      for (int index = size; index < size + 24; index++) {
        CYHourly hour = new CYHourly();
        hour.skycon = skycon.get(index);
        hour.temperature = temperature.get(index);
        hour.wind = wind.get(index);
        hour.aqi = air_quality.aqi.get(index);
        cyHourlyList.add(hour);
      }
    }
    return cyHourlyList;
  }


  public static class Skycon extends VmCYSkycon {

    public String datetime;
  }

  public static class Temperature extends BaseVm {

    public String datetime;
    public float value;
  }

  public static class Wind extends VmCYWind {

    public String datetime;
  }

  public static class AirQuality extends BaseVm {

    public List<Aqi> aqi;
  }

  public static class Aqi extends BaseVm {

    public String datetime;
    public VmCYAqi value;
  }
}
