/*
 * Read-only view of one day's forecast for display, covering date and weekday text, weather text
 * and icon ids, day and night temperatures, air and wind text, and flags relative to today.
 */
package com.renlerix.mhweather.remote.model;

public interface IWeather {

  String getDate();

  String getWeek();

  String getWeather();

  int getDayPic();

  int getNightPic();

  int getWeatherPic();

  String getDayWeather();

  String getNightWeather();

  int getDayTemp();

  int getNightTemp();

  String getAir();

  String getWindLevel();

  String getWindOrientation();

  int getAirIconResId();

  int getAirBgResId();

  boolean isToday();

  boolean isTomorrow();

  boolean isYesterday();

}
