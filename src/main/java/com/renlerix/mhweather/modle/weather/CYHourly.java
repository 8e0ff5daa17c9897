/*
 * Holds one forecast hour's parts and turns skycon.datetime into a short time label. The label
 * comes from a calendar that is built lazily, cached, and parsed with the same pattern as the
 * daily model.
 */
package com.renlerix.mhweather.modle.weather;

import com.renlerix.mhweather.base.model.BaseVm;
import com.renlerix.mhweather.base.utils.I18nCalendar;
import com.renlerix.mhweather.remote.model.VmCYHourly;

public class CYHourly extends BaseVm {

    public VmCYHourly.Skycon skycon;
    public VmCYHourly.Aqi aqi;
    public VmCYHourly.Temperature temperature;
    public VmCYHourly.Wind wind;

    //转换成 i18n 的数据
    private transient I18nCalendar i18nCalendar;


    /**
     * Built once on first use and reused afterwards, so skycon must be set before getTime is
     * called.
     */
    public I18nCalendar i18nCalendar() {
        if (i18nCalendar == null) {
            String format = "yyyy-MM-dd'T'HH:mmZ";
            i18nCalendar = I18nCalendar.initByDate(format, skycon.datetime);
        }
        return i18nCalendar;

    }

    public String getTime() {
        return i18nCalendar().lTimeShort();
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
