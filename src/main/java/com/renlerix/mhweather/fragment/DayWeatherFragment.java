/*
 * Fragment that shows one day of weather: sky condition with icon, min/max temperature, wind, air
 * quality, sunrise and sunset, humidity, ultraviolet and pressure. invoke stores the CYDaily both
 * in a field and as JSON in the arguments. onCreateView inflates the layout, and onActivityCreated
 * calls init, which binds the views, falls back to the JSON copy when the field is empty, and
 * renders. Each lower stat cell is a value line plus a label line, with the label drawn smaller
 * and in translucent white.
 */
package com.renlerix.mhweather.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renlerix.mhweather.R;
import com.renlerix.mhweather.base.utils.Json;
import com.renlerix.mhweather.base.utils.Ui;
import com.renlerix.mhweather.helper.HSpannable;
import com.renlerix.mhweather.modle.weather.CYDaily;
import com.renlerix.mhweather.modle.weather.HWeather;

public class DayWeatherFragment extends Fragment {
    private static final String DAY = "day";

    /**
     * Build through this method so _todayWeather is set before init renders it. The day is also kept
     * in the arguments, from which init reads it when the system recreates the fragment.
     */
    public static DayWeatherFragment invoke(CYDaily cyDaily) {
        DayWeatherFragment fragment = new DayWeatherFragment();
        fragment._todayWeather = cyDaily;
        Bundle args = new Bundle();
        args.putString(DAY, Json.gson().toJson(cyDaily));
        fragment.setArguments(args);
        return fragment;
    }

    private ViewGroup vAdParent;

    private TextView vWeather;
    private TextView vTemperatureInfo;
    private TextView vWindInfo;
    private TextView vAirInfo;
    private TextView vSunShine;
    private TextView vHumidity;
    private TextView vUltraviolet;
    private TextView vPressure;

    private CYDaily _todayWeather;


    private void renderAd() {

    }

    @SuppressLint("SetTextI18n")
    private void renderWeather() {
        // The same skycon value selects both the label text and the icon.
        vWeather.setText(HWeather.skycon(_todayWeather.skycon.value));
        Ui.setDrawable(vWeather, HWeather.getWeatherPic(_todayWeather.skycon.value), 2);
        // Both ends are truncated, not rounded: min 12.7 and max 25.3 show as 12/25°.
        vTemperatureInfo.setText((int) _todayWeather.temperature.min + "/" + (int) _todayWeather.temperature.max + "°");
        vWindInfo.setText(HWeather.windDirection(_todayWeather.wind.avg.direction) + " " + HWeather.windLevel(_todayWeather.wind.avg.speed));
        vAirInfo.setText("空气质量：" + HWeather.air(_todayWeather.aqi.avg.chn));


        String spEnd = "日出日落";
        // The label is always the last spEnd.length() characters, so the range from sp.length() -
        // spEnd.length() to sp.length() covers exactly the label and the value keeps the default
        // size and colour.
        String sp = _todayWeather.astro.sunrise.time + "/"+_todayWeather.astro.sunset.time + "\n" + spEnd;
        vSunShine.setText(HSpannable.with(sp)
                .size(12, sp.length() - spEnd.length(), sp.length())
                .color(0x99FFFFFF, sp.length() - spEnd.length(), sp.length())
                .toSpannable());


        spEnd = "湿度";
        // avg is a fraction: 0.657 times 100 is 65.7, cast to 65, giving "65%\n湿度" of length 6, so
        // the label span runs from 4 to 6.
        sp = (int) (_todayWeather.humidity.avg * 100) + "%\n" + spEnd;
        vHumidity.setText(HSpannable.with(sp)
                .size(12, sp.length() - spEnd.length(), sp.length())
                .color(0x99FFFFFF, sp.length() - spEnd.length(), sp.length())
                .toSpannable());

        spEnd = "紫外线";
        sp = _todayWeather.ultraviolet.desc + "\n" + spEnd;
        vUltraviolet.setText(HSpannable.with(sp)
                .size(12, sp.length() - spEnd.length(), sp.length())
                .color(0x99FFFFFF, sp.length() - spEnd.length(), sp.length())
                .toSpannable());


        spEnd = "气压";
        // The cast binds to pressure.avg before the division, so 101325.6 becomes 101325 / 1000.0F
        // = 101.325 and shows as 101.325kPa.
        sp = (int) _todayWeather.pressure.avg / 1000.0F + "kPa\n" + spEnd;
        vPressure.setText(HSpannable.with(sp)
                .size(12, sp.length() - spEnd.length(), sp.length())
                .color(0x99FFFFFF, sp.length() - spEnd.length(), sp.length())
                .toSpannable());


    }

    /**
     * Relies on getView(), so it only works after onCreateView has returned a view.
     */
    public <V extends View> V findView(int id) {
        return Ui.find(getView(), id);
    }

    public void init() {
        vAdParent = findView(R.id.me_ad_parent);
        vWeather = findView(R.id.weather_info);
        vTemperatureInfo = findView(R.id.temperatureInfo);
        vWindInfo = findView(R.id.wind_info);
        vAirInfo = findView(R.id.air_info);
        vSunShine = findView(R.id.sunshine);
        vHumidity = findView(R.id.humidity);
        vUltraviolet = findView(R.id.ultraviolet);
        vPressure = findView(R.id.pressure);

        // Null when the system has recreated the fragment, since only the arguments survive. The
        // day is then parsed back from the JSON that invoke stored, so this path needs the
        // fragment to have been built through invoke.
        if (_todayWeather == null) {
            _todayWeather = Json.gson().fromJson(getArguments().getString(DAY), CYDaily.class);
        }
        renderWeather();
        renderAd();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has run by now, so the getView() used by findView is non-null.
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.day_weather_fragment, container, false);
    }
}
