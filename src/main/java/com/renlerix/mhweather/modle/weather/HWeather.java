/*
 * Static lookups that turn raw forecast values into display text and resource ids. Skycon codes
 * map to an icon, a description and a background. A wind angle in degrees maps to one of eight
 * directions, a wind speed to a level from 0 to 17, and an AQI value to a band label, shape, color
 * and leaf icon. Each method is a plain switch or if-chain with no shared state. String switches
 * fall back to the clear-day entry for unknown codes. Numeric chains test from the top band down
 * with strict greater-than, so a value on a boundary lands in the lower band.
 */
package com.renlerix.mhweather.modle.weather;

import com.renlerix.mhweather.R;

public class HWeather {
    /**
     * 对应彩云id 根据id获取天气图标
     * <p>
     * CLEAR_DAY、CLEAR_NIGHT 晴（日间、夜间）
     * PARTLY_CLOUDY_DAY、PARTLY_CLOUDY_NIGHT 多云（日间、夜间）
     * CLOUDY 阴
     * LIGHT_HAZE 轻度雾霾
     * MODERATE_HAZE 中度雾霾
     * HEAVY_HAZE 重度雾霾
     * LIGHT_RAIN 小雨
     * MODERATE_RAIN 中雨
     * HEAVY_RAIN 大雨
     * STORM_RAIN 暴雨
     * FOG 雾
     * LIGHT_SNOW 小雪
     * MODERATE_SNOW 中雪
     * HEAVY_SNOW 大雪
     * STORM_SNOW 暴雪
     * DUST 浮尘
     * SAND 沙尘
     * WIND 大风
     */
    public static int getWeatherPic(String skycon) {

        // Switching on a null code throws NullPointerException. Any other unlisted code takes the
        // default, which shares the clear-day icon.
        int id;
        switch (skycon) {

            case "CLEAR_DAY":
            default:
                id = R.mipmap.icon_weather_qing_day;
                break;
            case "CLEAR_NIGHT":
                id = R.mipmap.icon_weather_qing_night;
                break;
            case "PARTLY_CLOUDY_DAY":
                id = R.mipmap.icon_weather_duoyun_day;
                break;
            case "PARTLY_CLOUDY_NIGHT":
                id = R.mipmap.icon_weather_duoyun_night;
                break;
            case "CLOUDY":
                id = R.mipmap.icon_weather_yin;
                break;
            // All three haze strengths share one icon.
            case "LIGHT_HAZE":
            case "MODERATE_HAZE":
            case "HEAVY_HAZE":
                id = R.mipmap.icon_weather_mai;
                break;
            case "LIGHT_RAIN":
                id = R.mipmap.icon_weather_xiaoyu;
                break;
            case "MODERATE_RAIN":
                id = R.mipmap.icon_weather_zhongyu;
                break;
            case "HEAVY_RAIN":
                id = R.mipmap.icon_weather_dayu;
                break;
            case "STORM_RAIN":
                id = R.mipmap.icon_weather_baoyu;
                break;
            case "FOG":
                id = R.mipmap.icon_weather_wu;
                break;
            case "LIGHT_SNOW":
                id = R.mipmap.icon_weather_xiaoxue;
                break;
            case "MODERATE_SNOW":
                id = R.mipmap.icon_weather_zhongxue;
                break;
            case "HEAVY_SNOW":
                id = R.mipmap.icon_weather_daxue;
                break;
            case "STORM_SNOW":
                id = R.mipmap.icon_weather_baoxue;
                break;
            case "DUST":
                id = R.mipmap.icon_weather_fuchen;
                break;
            case "SAND":
                id = R.mipmap.icon_weather_shachenbao;
                break;
            case "WIND":
                id = R.mipmap.icon_weather_dafeng;
                break;
        }
        return id;
    }

    public static String skycon(String skycon) {
        String text;
        //返回天气描述文字
        switch (skycon) {

            // Unknown codes read as 晴 through the default shared with CLEAR_DAY. Day and night
            // variants return the same text, so only the icon tells them apart.
            case "CLEAR_DAY":
            default:
                text = "晴";
                break;
            case "CLEAR_NIGHT":
                text = "晴";
                break;
            case "PARTLY_CLOUDY_DAY":
                text = "多云";
                break;
            case "PARTLY_CLOUDY_NIGHT":
                text = "多云";
                break;
            case "CLOUDY":
                text = "阴";
                break;
            case "LIGHT_HAZE":
                text = "轻度雾霾";
                break;
            case "MODERATE_HAZE":
                text = "中度雾霾";
                break;
            case "HEAVY_HAZE":
                text = "重度雾霾";
                break;
            case "LIGHT_RAIN":
                text = "小雨";
                break;
            case "MODERATE_RAIN":
                text = "中雨";
                break;
            case "HEAVY_RAIN":
                text = "大雨";
                break;
            case "STORM_RAIN":
                text = "暴雨";
                break;
            case "FOG":
                text = "雾";
                break;
            case "LIGHT_SNOW":
                text = "小雪";
                break;
            case "MODERATE_SNOW":
                text = "中雪";
                break;
            case "HEAVY_SNOW":
                text = "大雪";
                break;
            case "STORM_SNOW":
                text = "暴雪";
                break;
            case "DUST":
                text = "浮尘";
                break;
            case "SAND":
                text = "沙尘";
                break;
            case "WIND":
                text = "大风";
                break;
        }
        return text;
    }

    //根据风向角度获取风向
    public static String windDirection(float direction) {
        String windD;
        // The compass is split into eight 45-degree sectors, tested from the top down. For
        // example, 300 fails the 337.5 test but passes 292.5 and gives 西北风, while exactly 22.5
        // falls to the last branch. North spans both ends, so values above 337.5 or at or below
        // 22.5 give 北风, and so do negatives and NaN, since NaN fails every comparison.
        if (direction > 337.5) {
            windD = "北风";
        } else if (direction > 292.5) {
            windD = "西北风";
        } else if (direction > 247.5) {
            windD = "西风";
        } else if (direction > 202.5) {
            windD = "西南风";
        } else if (direction > 157.5) {
            windD = "南风";
        } else if (direction > 112.5) {
            windD = "东南风";
        } else if (direction > 67.5) {
            windD = "东风";
        } else if (direction > 22.5) {
            windD = "东北风";
        } else {
            windD = "北风";
        }
        return windD;
    }

    //根据风速 获取风力级别
    public static String windLevel(float windSpeed) {
        String level = "";

        // The cut points follow Beaufort-scale boundaries in km/h up to level 17, each compared
        // with strict greater-than. So 25 gives 4级 but exactly 20 gives 3级. Values at or below 1,
        // negatives and NaN give 0级.
        if (windSpeed > 202) {

            level = "17级";
        } else if (windSpeed > 184) {

            level = "16级";
        } else if (windSpeed > 167) {

            level = "15级";
        } else if (windSpeed > 150) {

            level = "14级";
        } else if (windSpeed > 134) {

            level = "13级";
        } else if (windSpeed > 118) {

            level = "12级";
        } else if (windSpeed > 103) {

            level = "11级";
        } else if (windSpeed > 89) {

            level = "10级";
        } else if (windSpeed > 75) {

            level = "9级";
        } else if (windSpeed > 62) {

            level = "8级";
        } else if (windSpeed > 50) {

            level = "7级";
        } else if (windSpeed > 39) {

            level = "6级";
        } else if (windSpeed > 29) {

            level = "5级";
        } else if (windSpeed > 20) {

            level = "4级";
        } else if (windSpeed > 12) {

            level = "3级";
        } else if (windSpeed > 6) {

            level = "2级";
        } else if (windSpeed > 1) {

            level = "1级";
        } else {

            level = "0级";
        }

        return level;
    }


    /**
     * Picks a background image for a skycon code, with several codes sharing one image.
     */
    public static int getWeatherBgPic(String skycon) {

        // The -1 start is never returned, because the default branch assigns a value for any
        // non-null code.
        int bg = -1;
        switch (skycon) {
            case "CLEAR_DAY":
            default:
                bg = R.mipmap.bg_weather_day;
                break;
            case "CLEAR_NIGHT":
                // Night codes reuse the day backgrounds.
                bg = R.mipmap.bg_weather_day;

                break;
            case "PARTLY_CLOUDY_DAY":
                bg = R.mipmap.bg_weather_cloud_day;

                break;
            case "PARTLY_CLOUDY_NIGHT":
                bg = R.mipmap.bg_weather_cloud_day;

                break;
            case "CLOUDY":
                bg = R.mipmap.bg_weather_yin_day;

                break;
            case "LIGHT_HAZE":
            case "MODERATE_HAZE":
            case "HEAVY_HAZE":
                bg = R.mipmap.bg_weather_mai_day;

                break;
            // All rain strengths share one background; the snow codes, and dust with sand, are
            // grouped the same way.
            case "LIGHT_RAIN":
            case "MODERATE_RAIN":
            case "HEAVY_RAIN":
            case "STORM_RAIN":

                bg = R.mipmap.bg_weather_rain_day;
                break;
            // Fog shares the haze background.
            case "FOG":

                bg = R.mipmap.bg_weather_mai_day;

                break;
            case "LIGHT_SNOW":
            case "MODERATE_SNOW":
            case "HEAVY_SNOW":
            case "STORM_SNOW":

                bg = R.mipmap.bg_weather_snow_day;
                break;
            case "DUST":
            case "SAND":

                bg = R.mipmap.bg_weather_shachen_day;
                break;
            case "WIND":

                bg = R.mipmap.bg_weather_wind_day;
                break;

        }
        return bg;
    }


    public static String air(float aqi) {
        String tips = "";
        // Bands break at 50, 100, 150, 200 and 300 with strict greater-than. So 50 is 优, 120 is
        // 轻度, and anything above 300 is 严重; negatives and NaN give 优.
        if (aqi > 300) {
            tips = "严重";
        } else if (aqi > 200) {
            tips = "重度";
        } else if (aqi > 150) {
            tips = "中度";
        } else if (aqi > 100) {
            tips = "轻度";
        } else if (aqi > 50) {
            tips = "良";
        } else {
            tips = "优";
        }
        return tips;
    }


    //空气质量 对应的背景
    public static int airBgResId(float aqi) {
        int bg = 0;
        // Uses the same five thresholds as air(), so the shape matches the label. A change to one
        // cut point must be made in air, airBgResId, airBgColorId and airIconResId together.
        if (aqi > 300) {
            bg = R.drawable.poison_level_shape;
        } else if (aqi > 200) {
            bg = R.drawable.big_level_shape;
        } else if (aqi > 150) {
            bg = R.drawable.mid_level_shape;
        } else if (aqi > 100) {
            bg = R.drawable.small_level_shape;
        } else if (aqi > 50) {
            bg = R.drawable.good_level_shape;
        } else {
            bg = R.drawable.best_level_shape;
        }
        return bg;
    }

    /**
     * Same bands again, but returning color resource ids that share their names with the shape
     * drawables.
     */
    public static int airBgColorId(float aqi) {
        int bg = 0;
        if (aqi > 300) {
            bg = R.color.poison_level_shape;
        } else if (aqi > 200) {
            bg = R.color.big_level_shape;
        } else if (aqi > 150) {
            bg = R.color.mid_level_shape;
        } else if (aqi > 100) {
            bg = R.color.small_level_shape;
        } else if (aqi > 50) {
            bg = R.color.good_level_shape;
        } else {
            bg = R.color.best_level_shape;
        }
        return bg;
    }

    //空气质量对应的 icon 图标
    public static int airIconResId(float aqi) {
        // Same bands again, picking one leaf icon per level.
        int icon = 0;
        if (aqi > 300) {
            icon = R.mipmap.icon_leaf_yanzhong; //严重
        } else if (aqi > 200) {
            icon = R.mipmap.icon_leaf_weight; //重度
        } else if (aqi > 150) {
            icon = R.mipmap.icon_leaf_middle; //中度
        } else if (aqi > 100) {
            icon = R.mipmap.icon_leaf_qingdu; //轻度
        } else if (aqi > 50) {
            icon = R.mipmap.icon_leaf_liang; //良
        } else {
            icon = R.mipmap.icon_leaf_you;//优
        }
        return icon;
    }
}
