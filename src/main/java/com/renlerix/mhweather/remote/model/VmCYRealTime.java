/*
 * Current conditions, with sky code, temperature, humidity and wind; air quality is nested as
 * air_quality.aqi to match the response shape.
 */
package com.renlerix.mhweather.remote.model;

import com.renlerix.mhweather.base.model.BaseVm;

/**
 * 当前天气
 */
public class VmCYRealTime extends BaseVm {

  public String skycon;               // 天气
  public float temperature;           // 温度
  public float humidity;              // 湿度
  public VmCYWind wind;
  public AirQuality air_quality;

  public static class AirQuality extends BaseVm {

    public VmCYAqi aqi;
  }
}
