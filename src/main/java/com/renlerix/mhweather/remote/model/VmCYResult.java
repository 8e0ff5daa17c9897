/*
 * Result object of the forecast response, grouping the headline text with the realtime, daily,
 * hourly and minutely blocks.
 */
package com.renlerix.mhweather.remote.model;

import com.renlerix.mhweather.base.model.BaseVm;

/**
 * 彩云天气
 */
public class VmCYResult extends BaseVm {

  public String forecast_keypoint;
  public VmCYRealTime realtime;  // 实时天气
  public VmCYDaily daily;        // 每天天气
  public VmCYHourly hourly;      // 每小时天气
  public VmCYMinutely minutely;    // 分钟级天气

}
