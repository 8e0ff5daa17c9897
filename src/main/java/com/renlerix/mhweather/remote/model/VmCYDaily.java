/*
 * Maps the daily block of the forecast response, where each measure comes as a separate per-day
 * list, and zips those lists into one CYDaily per day. list() builds that list once and caches it,
 * recording the entries for today and tomorrow as it goes. getToday and getTomorrow call list()
 * first while their field is still null. The cache fields are transient, so they are not part of
 * the parsed data and each parsed object starts without them.
 */
package com.renlerix.mhweather.remote.model;

import com.renlerix.mhweather.base.model.BaseVm;
import com.renlerix.mhweather.base.utils.Arr;
import com.renlerix.mhweather.modle.weather.CYDaily;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日天气
 */
public class VmCYDaily extends BaseVm {

  public AirQuality air_quality;
  public List<Skycon> skycon;
  public List<Skycon> skycon_08h_20h;
  public List<Skycon> skycon_20h_32h;
  public LifeIndex life_index;
  public List<Temperature> temperature;
  public List<Wind> wind;
  public List<Astro> astro;
  public List<Humidity> humidity;
  public List<Pressure> pressure;
  private transient CYDaily today;
  private transient CYDaily tomorrow;
  private transient List<CYDaily> cyDailyList;

  public List<CYDaily> list() {
    if (Arr.empty(cyDailyList)) {
      cyDailyList = new ArrayList<>();
      // The skycon list sets the day count. Every other list, including each life-index list, must
      // have at least as many entries, or get throws IndexOutOfBoundsException.
      int size = skycon.size();
      for (int index = 0; index < size; index++) {
        CYDaily day = new CYDaily();
        day.aqi = air_quality.aqi.get(index);
        day.skycon = skycon.get(index);
        day.skyconDay = skycon_08h_20h.get(index);
        day.skyconNight = skycon_20h_32h.get(index);
        day.astro = astro.get(index);
        day.wind = wind.get(index);
        day.temperature = temperature.get(index);
        day.humidity = humidity.get(index);
        day.pressure = pressure.get(index);
        day.ultraviolet = life_index.ultraviolet.get(index);
        day.carWashing = life_index.carWashing.get(index);
        day.dressing = life_index.dressing.get(index);
        day.comfort = life_index.comfort.get(index);
        day.coldRisk = life_index.coldRisk.get(index);
        cyDailyList.add(day);

        // Index 0 is yesterday because the request starts one day back, so index 1 is today and
        // index 2 is tomorrow; with 16 days, entries 3 to 15 are later days.
        if (index == 1) {
          today = day;
        } else if (index == 2) {
          tomorrow = day;
        }
      }
      return cyDailyList;
    }
    return cyDailyList;
  }

  /**
   * Returns null when fewer than two days are present.
   */
  public CYDaily getToday() {
    if (today == null) {
      list();
    }
    return today;
  }

  /**
   * Returns null when fewer than three days are present.
   */
  public CYDaily getTomorrow() {
    if (tomorrow == null) {
      list();
    }
    return tomorrow;
  }


  /**
   * Sky condition for one day; the three lists give the whole day, 08:00 to 20:00, and 20:00 to
   * 08:00 the next day.
   */
  public static class Skycon extends VmCYSkycon {

    public String date;
  }

  public static class Astro extends BaseVm {

    public String date;
    public SunTime sunrise;
    public SunTime sunset;

    /**
     * Sunrise or sunset time, kept as the string from the response.
     */
    public static class SunTime extends BaseVm {

      public String time;
    }
  }

  public static class Temperature extends BaseVm {

    public float avg;
    public String date;
    public float max;
    public float min;
  }


  public static class Wind extends BaseVm {

    public VmCYWind avg;
    public String date;
    public VmCYWind max;
    public VmCYWind min;
  }

  public static class Humidity extends BaseVm {

    public float avg;
    public String date;
    public float max;
    public float min;
  }

  public static class Pressure extends BaseVm {

    public float avg;
    public String date;
    public float max;
    public float min;
  }


  /**
   * One Aqi per day, each holding average, maximum and minimum readings.
   */
  public static class AirQuality extends BaseVm {

    public List<Aqi> aqi;
  }

  public static class Aqi extends BaseVm {

    public VmCYAqi avg;
    public String date;
    public VmCYAqi max;
    public VmCYAqi min;
  }


  /**
   * Each index list is read at the same day position as skycon.
   */
  public static class LifeIndex extends BaseVm {

    public List<Index> ultraviolet;
    public List<Index> carWashing;
    public List<Index> dressing;
    public List<Index> comfort;
    public List<Index> coldRisk;

    public static class Index extends BaseVm {

      public String index;
      public String date;
      public String desc;
    }
  }
}
