/*
 * Holds one city row to display: its name, whether it is the located city, whether it is chosen,
 * and an identifying code.
 */
package com.renlerix.mhweather.modle.city;

import com.renlerix.mhweather.base.model.BaseVm;

public class CityDisplayItem extends BaseVm {
    public boolean isLocate;
    public String name;
    public boolean isChoose;
    public String uniqueCode;

    public CityDisplayItem(String name, boolean isLocate, boolean isChoose, String uniqueCode) {
        this.isLocate = isLocate;
        this.name = name;
        this.isChoose = isChoose;
        this.uniqueCode=uniqueCode;
    }
}
