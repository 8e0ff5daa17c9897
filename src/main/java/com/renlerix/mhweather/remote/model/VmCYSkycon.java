/*
 * Carries a raw sky-condition code and converts it to display text through HWeather.skycon.
 */
package com.renlerix.mhweather.remote.model;

import com.renlerix.mhweather.base.model.BaseVm;
import com.renlerix.mhweather.modle.weather.HWeather;

public class VmCYSkycon extends BaseVm {

  public String value;

  public String skycon() {
    return HWeather.skycon(value);
  }

}
