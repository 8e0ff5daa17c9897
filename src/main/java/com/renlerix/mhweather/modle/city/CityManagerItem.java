/*
 * Row of a city list holding a name, a code and a located flag, with temperature and weather text
 * set afterwards through the setters.
 */
package com.renlerix.mhweather.modle.city;

public class CityManagerItem {
    public static final String ERROR_UNIQUECODE = "-1";
    public String name;
    public String temperature;
    public String weather;
    public boolean isLocate;
    public String uniqueCode;

    /**
     * Leaves every field at its default: null strings and false.
     */
    public CityManagerItem() {
    }

    /**
     * Temperature and weather stay null until their setters run.
     */
    public CityManagerItem(String name, String uniqueCode, boolean isLocate) {
        this.name = name;
        this.uniqueCode = uniqueCode;
        this.isLocate = isLocate;
    }


    /**
     * Builds an item with fixed name, temperature and weather text and the located flag on;
     * uniqueCode is left null.
     */
    public static CityManagerItem mock() {
        CityManagerItem cityManagerItem = new CityManagerItem();
        cityManagerItem.name = "火星";
        cityManagerItem.temperature = "-200~300°";
        cityManagerItem.weather = "晴";
        cityManagerItem.isLocate = true;
        return cityManagerItem;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWeather() {
        return weather;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    @Override
    public String toString() {
        return "VmCityManagerItem{" +
                "name='" + name + '\'' +
                ", temperature='" + temperature + '\'' +
                ", weather='" + weather + '\'' +
                ", isLocate=" + isLocate +
                ", uniqueCode='" + uniqueCode + '\'' +
                '}';
    }

}
