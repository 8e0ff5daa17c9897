/*
 * Wraps one forecast day, held in public fields typed by the VmCYDaily parts, behind the IWeather
 * getters. Date getters all go through i18nCalendar(), which parses the day's date from skycon
 * once and caches it. Weather text, wind and air values come from the nested part objects. Icon
 * ids are looked up through HWeather.getWeatherPic with the skycon codes.
 */
package com.renlerix.mhweather.modle.weather;

import com.renlerix.mhweather.base.model.BaseVm;
import com.renlerix.mhweather.base.utils.I18nCalendar;
import com.renlerix.mhweather.remote.model.IWeather;
import com.renlerix.mhweather.remote.model.VmCYDaily;

public class CYDaily extends BaseVm implements IWeather {
    public VmCYDaily.Astro astro;
    public VmCYDaily.Humidity humidity;
    public VmCYDaily.Pressure pressure;
    public VmCYDaily.Aqi aqi;
    public VmCYDaily.LifeIndex.Index comfort;
    public VmCYDaily.LifeIndex.Index dressing;
    public VmCYDaily.LifeIndex.Index carWashing;
    public VmCYDaily.LifeIndex.Index ultraviolet;
    public VmCYDaily.LifeIndex.Index coldRisk;
    public VmCYDaily.Skycon skycon;
    public VmCYDaily.Skycon skyconDay;
    public VmCYDaily.Skycon skyconNight;
    public VmCYDaily.Temperature temperature;
    public VmCYDaily.Wind wind;
    //转换成 i18n 的数据
    private transient I18nCalendar i18nCalendar;


    /**
     * Builds the calendar on first call from skycon.date and then returns that same instance. The
     * pattern is year-month-day, a literal T, hours:minutes and a zone offset such as +0800. Later
     * edits to skycon.date are not picked up, and skycon must be set before any date getter runs.
     */
    public I18nCalendar i18nCalendar() {
        if (i18nCalendar == null) {
            String format = "yyyy-MM-dd'T'HH:mmZ";
            i18nCalendar = I18nCalendar.initByDate(format, skycon.date);
        }
        return i18nCalendar;

    }

    @Override
    public boolean isYesterday() {
        return i18nCalendar().isYesterday();
    }

    @Override
    public boolean isToday() {
        return i18nCalendar().isToday();
    }

    @Override
    public boolean isTomorrow() {
        return i18nCalendar().isTomorrow();
    }

    @Override
    public int getDayTemp() {
        // Math.round on the float maximum rounds halves upward, so 23.5 gives 24 and -2.5 gives
        // -2.
        return Math.round(temperature.max);
    }

    @Override
    public int getNightTemp() {
        return Math.round(temperature.min);
    }

    @Override
    public String getDate() {
        return i18nCalendar().lDateMonthDay();
    }

    @Override
    public String getWeek() {
        // Relative labels are tested before the weekday name, so yesterday, today and tomorrow
        // show as 昨天, 今天 and 明天. Only other days fall through to the weekday text, and every check
        // reuses the cached calendar.
        if (isYesterday()) {
            return "昨天";
        }
        if (isToday()) {
            return "今天";
        }
        if (isTomorrow()) {
            return "明天";
        }
        return i18nCalendar().dayOfWeek().lZhou();
    }

    @Override
    public String getDayWeather() {
        return skyconDay.skycon();
    }

    @Override
    public String getNightWeather() {
        return skyconNight.skycon();
    }

    @Override
    public String getWeather() {
        return skycon.skycon();
    }

    @Override
    public int getDayPic() {
        // Codes that getWeatherPic does not list get the clear-day icon through its default
        // branch.
        return HWeather.getWeatherPic(skyconDay.value);
    }

    @Override
    public int getNightPic() {
        return HWeather.getWeatherPic(skyconNight.value);
    }

    @Override
    public int getWeatherPic() {
        return HWeather.getWeatherPic(skycon.value);
    }

    @Override
    public String getWindLevel() {
        return wind.avg.level();
    }

    @Override
    public String getWindOrientation() {
        return wind.avg.direction();
    }

    @Override
    public String getAir() {
        return aqi.avg.aqi();
    }

    @Override
    public int getAirBgResId() {
        return aqi.avg.getBgResId();
    }

    @Override
    public int getAirIconResId() {
        return aqi.avg.getIconResId();
    }
}
