/*
 * Describes one place from the city table, with its administrative level derived from the adcode
 * suffix. Equality and hashing use adcode, district and street, while ordering uses the numeric
 * adcode. Entries that compare as 0 can therefore still be unequal.
 */
package com.renlerix.mhweather.modle.city;

import com.renlerix.mhweather.base.model.BaseVm;
import com.renlerix.mhweather.base.utils.Str;

import java.io.Serializable;
import java.util.Objects;

public class CityInfo extends BaseVm implements Comparable<Object>, Serializable {
    public static final int PROVINCE = 0;
    public static final int CITY = 1;
    public static final int AREA = 2;
    public static final int ERROR = -1;
    private boolean isLocate;

    public String province, adcode, street;
    public String lng, lat;
    private String city;
    private String district;

    public CityInfo(String province, String city, String district, String adcode, String street, String lat, String lng) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.adcode = adcode;
        this.street = street;
        this.lat = lat;
        this.lng = lng;
    }


    @Override
    public int compareTo(Object o) {
        if (o instanceof CityInfo) {
            CityInfo other = (CityInfo) o;
            return Integer.parseInt(this.adcode) - Integer.parseInt(other.adcode);
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof CityInfo) {
            CityInfo other = (CityInfo) obj;
            // Compares the raw district field, so an empty district and a null one count as
            // different even though getDistrict returns null for both.
            return Str.equals(other.adcode, adcode) && Objects.equals(other.district, district) && Objects.equals(other.street, street);
        }
        return false;
    }

    /**
     * Falls back to the district when the city is empty, and returns null only when both are
     * empty.
     */
    public String getCity() {
        if (Str.notEmpty(city)) {
            return city;
        }
        if (Str.notEmpty(district)) {
            return district;
        }
        return null;
    }

    /**
     * CITY returns the raw city field without the district fallback, and ERROR returns an empty
     * string.
     */
    public String getDisplayName() {
        int tag = getTag();
        if (tag == PROVINCE) return province;
        if (tag == CITY) return city;
        if (tag == AREA) return Str.empty(district) ? city : district;
        return "";
    }

    public String getDistrict() {
        if (Str.notEmpty(district)) {
            return district;
        }
        return null;
    }

    /**
     * For example 110000 gives PROVINCE, 110100 gives CITY, 110105 gives AREA and a null adcode
     * gives ERROR; only the suffix is checked, not the length.
     */
    public int getTag() {
        if (adcode != null) {
            if (adcode.endsWith("0000")) {
                return PROVINCE;
            }
            if (adcode.endsWith("00") && !adcode.endsWith("0000")) {
                return CITY;
            }
            return AREA;
        } else {
            return ERROR;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(adcode, district, street);
    }

    public boolean isLocate() {
        return isLocate;
    }

    public void setLocate(boolean locate) {
        isLocate = locate;
    }

    @Override
    public String toString() {

        return "ColorfulCloudPositionEntity{" +
                "adcode='" + adcode + '\'' +
                ", cityName='" + district + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", lng='" + lng + '\'' +
                ", lat='" + lat + '\'' +
                '}';
    }

}
