/*
 * Pushes the current horizontal scroll offset and its maximum to WeatherNewHours, both when the
 * target is set and whenever the scroll position changes.
 */
package com.renlerix.mhweather.view.weather.mi_weather_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import androidx.annotation.Nullable;

/**
 * 逐小时曲线外层的横向滚动：每次滚动把偏移量交给 WeatherNewHours，曲线上的气泡随之移动
 */
public class IndexHorizontalScrollView extends HorizontalScrollView {

    private WeatherNewHours weatherNewHours;

    public IndexHorizontalScrollView(Context context) {
        this(context, null);
    }

    public IndexHorizontalScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWeatherNewHours(WeatherNewHours weatherNewHours) {
        this.weatherNewHours = weatherNewHours;
        // Sending right away places the bubble for the current position before any scroll happens.
        notifyScrollOffset();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        notifyScrollOffset();
    }

    private void notifyScrollOffset() {
        if (weatherNewHours == null) {
            return;
        }
        // 最大偏移 = 内容宽度 - 可见宽度；内容不比可见区宽时为 0，气泡停在第一个点
        int maxOffset = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        // Example: content 2000 px wide in a 1080 px view gives a maximum of 920, so offsets run
        // from 0 to 920.
        weatherNewHours.setScrollOffset(computeHorizontalScrollOffset(), Math.max(maxOffset, 0));
    }
}
