/*
 * Draws all days in one canvas pass and scrolls itself by changing scrollX, so it has no child
 * views. onSizeChanged sets each column to a sixth of the width. onDraw lays out column i at i
 * times that width in content coordinates and scales both temperature lines to the overall range
 * of the list. onTouchEvent either clamps a horizontal drag to the content width or maps a tap
 * through scrollX to a column index. setList copies its input, so later changes to the caller's
 * list are not seen.
 */
package com.renlerix.mhweather.view.weather.weather_15_day;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.renlerix.mhweather.remote.model.IWeather;

import java.util.ArrayList;
import java.util.List;

/**
 * 15日预报：每天一列（星期、日期、天气文字和图标、最高/最低温折线、空气质量）。
 * 一屏显示 VISIBLE_COUNT 列，左右拖动看其余日子；点一列回调这一列的下标（0 是昨天）
 */
public class WeatherView extends View {

    public interface OnWeatherItemClickListener {
        void onItemClick(WeatherView view, int position, IWeather weather);
    }

    private static final int VISIBLE_COUNT = 6;
    // 最高温橙色，最低温浅蓝
    private static final int HIGH_COLOR = 0xFFFFB74D;
    private static final int LOW_COLOR = 0xFF90CAF9;

    /**
     * Field initializers run after the View constructor, so getResources already works for dp2px
     * here.
     */
    private final float NORMAL_HEIGHT = dp2px(250);
    private final float WEEK_Y = dp2px(18);
    private final float DATE_Y = dp2px(36);
    private final float WEATHER_Y = dp2px(60);
    private final float ICON_TOP = dp2px(70);
    private final float ICON_SIZE = dp2px(26);
    // 温度折线的上下边界，上下各留出温度文字的位置
    private final float TEMP_TOP = dp2px(126);
    private final float TEMP_BOTTOM = dp2px(190);
    private final float TEMP_TEXT_MARGIN = dp2px(8);
    private final float AIR_TOP = dp2px(222);
    private final float AIR_HEIGHT = dp2px(18);
    private final float POINT_RADIUS = dp2px(3);

    private List<IWeather> list = new ArrayList<>();
    private OnWeatherItemClickListener onWeatherItemClickListener;
    private int mItemWidth;

    private Paint textPaint;
    private Paint dimTextPaint;
    private Paint linePaint;
    private Paint pointPaint;

    /**
     * The distance a finger must travel before movement counts as a drag rather than a tap.
     */
    private final int touchSlop;
    private float downX, downY, lastX;
    private boolean dragging;

    public WeatherView(Context context) {
        this(context, null);
    }

    public WeatherView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(sp2px(14));
        textPaint.setTextAlign(Paint.Align.CENTER);

        dimTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dimTextPaint.setColor(0xCCFFFFFF);
        dimTextPaint.setTextSize(sp2px(12));
        dimTextPaint.setTextAlign(Paint.Align.CENTER);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp2px(1.5f));

        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private float sp2px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public void setList(List<? extends IWeather> list) {
        // A null list becomes an empty one, which onDraw then skips entirely.
        this.list = list == null ? new ArrayList<>() : new ArrayList<>(list);
        invalidate();
    }

    public void setOnWeatherItemClickListener(OnWeatherItemClickListener listener) {
        this.onWeatherItemClickListener = listener;
    }

    /**
     * resolveSize keeps 250 dp unless the parent forces an exact height or caps it lower with
     * AT_MOST.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 宽度随父布局，高度固定
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) NORMAL_HEIGHT, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This is integer division: a 1080 px view gives 180 px columns. A width below six gives
        // 0, which stops both drawing and click mapping.
        mItemWidth = w / VISIBLE_COUNT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (list.isEmpty() || mItemWidth == 0) {
            return;
        }
        // The scale spans the highest day temperature and the lowest night temperature across all
        // days, so both lines share one axis. Example: days between 20 and 30 degrees spread 64 dp
        // over 10 degrees, which is 6.4 dp per degree.
        int max = Integer.MIN_VALUE, min = Integer.MAX_VALUE;
        for (IWeather weather : list) {
            max = Math.max(weather.getDayTemp(), max);
            min = Math.min(weather.getNightTemp(), min);
        }
        // 所有温度相同时按 1 度算，避免除以 0
        float unitHeight = (TEMP_BOTTOM - TEMP_TOP) / Math.max(max - min, 1);
        // Metrics of the small text, used below to centre the air label vertically.
        Paint.FontMetrics fm = dimTextPaint.getFontMetrics();

        // 画布已按 scrollX 平移，这里按内容坐标画：第 i 列从 i * mItemWidth 开始
        Path highPath = new Path();
        Path lowPath = new Path();
        float[] highYs = new float[list.size()];
        float[] lowYs = new float[list.size()];
        for (int i = 0; i < list.size(); i++) {
            IWeather weather = list.get(i);
            // Example: with 180 px columns, column 2 centres at 450 px.
            float centerX = mItemWidth * i + mItemWidth / 2f;

            canvas.drawText(weather.getWeek(), centerX, WEEK_Y, textPaint);
            canvas.drawText(weather.getDate(), centerX, DATE_Y, dimTextPaint);
            canvas.drawText(weather.getWeather(), centerX, WEATHER_Y, dimTextPaint);
            drawDrawable(canvas, weather.getWeatherPic(), centerX - ICON_SIZE / 2, ICON_TOP, centerX + ICON_SIZE / 2, ICON_TOP + ICON_SIZE);

            // Higher temperatures sit higher. At 6.4 dp per degree, 25 degrees against a minimum
            // of 20 lands 32 dp above TEMP_BOTTOM, at 158 dp.
            highYs[i] = TEMP_BOTTOM - (weather.getDayTemp() - min) * unitHeight;
            lowYs[i] = TEMP_BOTTOM - (weather.getNightTemp() - min) * unitHeight;
            // The first point starts each path and later points extend it, so both lines run
            // through every column in order.
            if (i == 0) {
                highPath.moveTo(centerX, highYs[i]);
                lowPath.moveTo(centerX, lowYs[i]);
            } else {
                highPath.lineTo(centerX, highYs[i]);
                lowPath.lineTo(centerX, lowYs[i]);
            }
            // The high label's baseline sits a margin above its point. The low label's baseline is
            // pushed down by the margin plus the text size, so its glyphs clear the point.
            canvas.drawText(weather.getDayTemp() + "°", centerX, highYs[i] - TEMP_TEXT_MARGIN, textPaint);
            canvas.drawText(weather.getNightTemp() + "°", centerX, lowYs[i] + TEMP_TEXT_MARGIN + textPaint.getTextSize(), textPaint);

            // 空气质量：等级颜色的圆角框，文字竖直居中
            String air = weather.getAir();
            // The badge is the text width plus 6 dp of padding on each side.
            float airHalfWidth = dimTextPaint.measureText(air) / 2 + dp2px(6);
            drawDrawable(canvas, weather.getAirBgResId(), centerX - airHalfWidth, AIR_TOP, centerX + airHalfWidth, AIR_TOP + AIR_HEIGHT);
            // Putting the baseline at the box centre minus half of ascent plus descent aligns the
            // middle of the glyphs with the middle of the box, since ascent is negative.
            canvas.drawText(air, centerX, AIR_TOP + AIR_HEIGHT / 2 - (fm.ascent + fm.descent) / 2, dimTextPaint);
        }
        // Lines are drawn after all columns, and the dots after the lines, so the dots sit on top
        // of both lines.
        linePaint.setColor(HIGH_COLOR);
        canvas.drawPath(highPath, linePaint);
        linePaint.setColor(LOW_COLOR);
        canvas.drawPath(lowPath, linePaint);
        for (int i = 0; i < list.size(); i++) {
            float centerX = mItemWidth * i + mItemWidth / 2f;
            pointPaint.setColor(HIGH_COLOR);
            canvas.drawCircle(centerX, highYs[i], POINT_RADIUS, pointPaint);
            pointPaint.setColor(LOW_COLOR);
            canvas.drawCircle(centerX, lowYs[i], POINT_RADIUS, pointPaint);
        }
    }

    private void drawDrawable(Canvas canvas, int resId, float left, float top, float right, float bottom) {
        // The drawable is looked up by resource id on every draw; a null result is skipped.
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        if (drawable == null) {
            return;
        }
        drawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
        drawable.draw(canvas);
    }

    /**
     * 横向拖动时自己滚动（并让父布局不拦截），没拖动就抬起算点击
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                dragging = false;
                // Returning true on down is what makes this view receive the move and up events
                // that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                // A drag starts only after the finger moves past the touch slop, and more sideways
                // than up or down, so vertical swipes stay with the parent.
                if (!dragging && Math.abs(x - downX) > touchSlop && Math.abs(x - downX) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Example: 15 columns of 180 px in a 1080 px view allow scrolling to 1620.
                    // With no more columns than fit on screen, the limit stays 0.
                    int maxScrollX = Math.max(mItemWidth * list.size() - getWidth(), 0);
                    // Moving the finger left makes lastX minus x positive, which scrolls the
                    // content left.
                    int scrollX = (int) (getScrollX() + lastX - x);
                    scrollTo(Math.max(0, Math.min(scrollX, maxScrollX)), 0);
                }
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                    // Adding scrollX converts the tap into content coordinates: x 100 with scrollX
                    // 360 gives 460 / 180, which is column 2.
                    int position = mItemWidth == 0 ? -1 : (int) ((event.getX() + getScrollX()) / mItemWidth);
                    if (position >= 0 && position < list.size() && onWeatherItemClickListener != null) {
                        onWeatherItemClickListener.onItemClick(this, position, list.get(position));
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        // Calls through to the View default, which runs any OnClickListener and sends the
        // accessibility click event.
        return super.performClick();
    }
}
