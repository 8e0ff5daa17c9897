/*
 * Minute-level block holding the two-hour precipitation and probability series as floats, plus a
 * description.
 */
package com.renlerix.mhweather.remote.model;

import com.renlerix.mhweather.base.model.BaseVm;

import java.util.List;

public class VmCYMinutely extends BaseVm {

  public List<Float> precipitation_2h;
  public String description;
  public List<Float> probability;


}
