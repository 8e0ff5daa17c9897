/*
 * Top-level forecast response with status fields and the result. A transient CityInfo, set after
 * parsing, ties the data to a place.
 */
package com.renlerix.mhweather.remote.model;

import com.renlerix.mhweather.base.model.BaseVm;
import com.renlerix.mhweather.base.utils.Arr;
import com.renlerix.mhweather.modle.city.CityInfo;

/**
 * 预报结果
 */
public class VmCYWeather extends BaseVm {

  public VmCYResult result;

  public String status;
  public String api_version;
  public long server_time;

  private transient CityInfo positionEntity;

  public CityInfo getPositionEntity() {
    return positionEntity;
  }

  public void setPositionEntity(CityInfo positionEntity) {
    this.positionEntity = positionEntity;
  }

  // 实时、每小时、每日数据是否都在
  public boolean hasWeather() {
    // Minutely data is not required, but daily.skycon must also pass Arr.any.
    return result != null
        && result.realtime != null
        && result.hourly != null
        && result.daily != null
        && Arr.any(result.daily.skycon);
  }

  /**
   * 判断时间是否超过 10分钟 (10 * 60)
   */
  public boolean isTimeOver() {
    // server_time is in seconds, so the current millis are divided by 1000; for example,
    // server_time 1000 and now 1601 give 601 > 600, which is true.
    return (System.currentTimeMillis() / 1000) - server_time > 10 * 60;
  }
}
