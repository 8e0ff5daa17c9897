/*
 * Holds wind direction and speed as numbers and turns them into direction and level text through
 * HWeather.
 */
package com.renlerix.mhweather.remote.model;

import com.renlerix.mhweather.base.model.BaseVm;
import com.renlerix.mhweather.modle.weather.HWeather;

/**
 * 风力
 */
public class VmCYWind extends BaseVm {

  public float direction;    // 风向
  public float speed;        // 风速

  public String direction() {
    return HWeather.windDirection(direction);
  }

  public String level() {
    return HWeather.windLevel(speed);
  }
}
