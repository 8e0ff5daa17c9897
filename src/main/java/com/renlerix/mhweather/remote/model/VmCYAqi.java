/*
 * Holds one air-quality reading on the Chinese scale and turns it into display text, a background
 * colour id and drawable ids through HWeather.
 */
package com.renlerix.mhweather.remote.model;

import com.renlerix.mhweather.base.model.BaseVm;
import com.renlerix.mhweather.modle.weather.HWeather;

/**
 * 空气质量指数
 */
public class VmCYAqi extends BaseVm {

  public float chn;    // 中国标准

  public String aqi() {
    return HWeather.air(chn);
  }

  public int getBgColorId() {
    return HWeather.airBgColorId(chn);
  }

  public int getBgResId() {
    return HWeather.airBgResId(chn);
  }

  public int getIconResId() {
    return HWeather.airIconResId(chn);
  }
}
