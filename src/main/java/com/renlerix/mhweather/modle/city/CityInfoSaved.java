/*
 * Persistent record of the saved cities and the located city, loaded through Pref by rememberedNN
 * and written back by the inherited remember().
 */
package com.renlerix.mhweather.modle.city;

import com.renlerix.mhweather.base.model.BaseVmAndRemember;
import com.renlerix.mhweather.base.utils.Pref;

import java.util.ArrayList;
import java.util.List;

public class CityInfoSaved extends BaseVmAndRemember {
    private List<CityInfo> colorfulPositionEntities;
    /**
     * Marked transient, so serialization leaves it out; it is a scratch list rebuilt on every
     * getLocationAndSelectEntity call.
     */
    private transient List<CityInfo> locationAndSelectEntities;
    public CityInfo locationEntity;

    public CityInfoSaved() {
        colorfulPositionEntities = new ArrayList<>();
        locationAndSelectEntities = new ArrayList<>();
    }

    public static CityInfoSaved rememberedNN() {
        CityInfoSaved remembered = Pref.remembered(CityInfoSaved.class);
        return remembered == null ? new CityInfoSaved() : remembered;
    }

    public List<CityInfo> getLocationAndSelectEntity() {
        // Clears and refills the same list object on every call, so a list returned earlier
        // changes under its holder.
        locationAndSelectEntities.clear();
        if (locationEntity != null) {
            locationAndSelectEntities.add(locationEntity);
        }
        locationAndSelectEntities.addAll(getSelectEntity());
        return locationAndSelectEntities;
    }

    public List<CityInfo> getSelectEntity() {
        return colorfulPositionEntities;
    }
}
