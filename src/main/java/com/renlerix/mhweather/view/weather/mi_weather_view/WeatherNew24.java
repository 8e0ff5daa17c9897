/*
 * Draws a horizontally scrollable hourly weather chart: a temperature curve with a light fill,
 * hour labels, air-quality boxes, wind-level boxes spanning runs of equal level, separators with
 * icons for runs of equal sky condition, and a bubble that tracks the scroll position. setData
 * stores the list and fixes the content width; notifyDataSetChanged rebuilds the sky and wind run
 * lists and asks for layout, and onMeasure then recomputes the pixels-per-degree scale.
 * setScrollOffset maps an outside scroll offset to an x position and a selected item, which every
 * draw step reads. onDraw must run its steps in order: drawAxis sets limitBtm, drawLinesAndPoints
 * fills points, the bubble and separators read points, and drawWeatherIcon reads the separator
 * positions that drawWeatherDash stores.
 */
package com.renlerix.mhweather.view.weather.mi_weather_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.base.utils.Ui;
import com.renlerix.mhweather.modle.weather.CYHourly;
import com.renlerix.mhweather.modle.weather.HWeather;

import java.util.ArrayList;
import java.util.List;

/**
 * 24小时天气
 */
public class WeatherNew24 extends View {
    /**
     * The temperature range is spread over the available height divided by this, so the curve uses
     * only half of that height.
     */
    private static final float SCALE_FACTOR = 2f;
    private static final int NORMAL_HEIGHT = dp2px(190);
    private static final int NORMAL_BOTTOM_PADDING = dp2px(10);
    private static final int NORMAL_WIND_BOX_PADDING = dp2px(15);
    private static final int WIND_BOX_HEIGHT = dp2px(16);
    private static final float AIR_BOX_MARGIN_TEXT = dp2px(20);
    private final float AIR_BOX_HEIGHT = dp2px(10);

    private static final float NORMAL_TEXT_SIZE = sp2px(13);
    private static final float TEXT_TO_AIR_BOX_MARGIN = dp2px(14);
    private static final float WEATHER_ICON_MARGIN = dp2px(30);

    private static final int DEFAULT_BLUE = MyApp.getInstance().getResources().getColor(R.color.colorPrimary);
    /**
     * Vertical space kept below the lowest temperature point; calculatePointGap and
     * drawLinesAndPoints both subtract it from the height.
     */
    private float minPointHeight = dp2pxF(105);
    private int mDefaultPadding = dp2px(7);
    // 气泡文字与气泡边缘的距离
    private final float POP_TEXT_PADDING = 50f;
    /**
     * Raw pixels, not dp: the highlighted run fill and its gradient stop this far above the bottom
     * edge.
     */
    private final int NORMAL_SHADOW_PADDING = 250;

    // 曲线顶部额外偏移
    private float mTopExtraPadding = 0;
    // 气泡的margin和高度
    private int mPopMargin = dp2px(30);
    private int mPopHeight = dp2px(25);
    //气泡画笔
    private Paint tempPointPaint1;
    private Paint tempPointPaint2;
    private Paint weatherPaint;
    //文字画笔
    private Paint textPaint;
    //折线画笔
    private Paint linePaint;
    //气泡文字画笔
    private Paint wTextPaint;
    private Paint bTextPaint;
    //空气画笔
    private Paint airPaint;
    //空气文字画笔
    private Paint airTextPaint;
    //风画笔
    private Paint windPaint;
    //方框画笔
    private Paint blackHelperPaint;
    //轻阴影画笔
    private Paint lightShadowPaint;
    //深阴影画笔
    private Paint darkShadowPaint;
    /**
     * Corner radii in Path.addRoundRect order (top-left, top-right, bottom-right, bottom-left,
     * each as x,y); only bottom-right is small, the corner that touches the point when the bubble
     * opens to the left.
     */
    private final float[] rightRadiusArray = {100f, 100f, 100f, 100f, 10f, 10f, 100f, 100f};
    /**
     * Here only bottom-left is small, the corner at the point when the bubble opens to the right.
     */
    private final float[] leftRadiusArray = {100f, 100f, 100f, 100f, 100f, 100f, 10f, 10f};
    private final float[] airBoxArray = {12f, 12f, 12f, 12f, 1f, 1f, 1f, 1f};

    /**
     * mWidth and mHeight are the measured size given in onMeasure; screenWidth is the visible
     * window drawWeatherIcon uses to keep icons on screen.
     */
    private int mWidth, mHeight, screenWidth;
    //数据项个数
    private int mItemSize = 24;
    //平均每个Item的宽度
    private static final int mItemWidth = dp2px(36);
    private float textSize;
    /**
     * Pixels per degree, set by calculatePointGap and read when placing each curve point.
     */
    private float mUnitHeight;

    /**
     * Selected item set by setScrollOffset; it chooses the bubble text, the air-quality text shown
     * and the highlighted sky run.
     */
    private int mCurrentItemIndex;

    private int maxTemperature = Integer.MIN_VALUE, minTemperature = Integer.MAX_VALUE;
    private List<CYHourly> data = new ArrayList<>();
    /**
     * Runs of consecutive hours with the same sky value as (hour count, value); the counts add up
     * to data.size().
     */
    private List<Pair<Integer, String>> weatherDatas = new ArrayList<>();
    /**
     * Same run encoding for wind, keyed on the text from HWeather.windLevel.
     */
    private List<Pair<Integer, String>> windDatas = new ArrayList<>();
    /**
     * X positions of the sky-run separators, rebuilt on every draw by drawWeatherDash; consecutive
     * entries bound one run for drawWeatherIcon.
     */
    private List<Float> dashDatas = new ArrayList<>();
    /**
     * Curve vertices, data.size() + 1 of them, rebuilt on every draw; the extra one repeats the
     * last temperature one item further right.
     */
    private List<PointF> points = new ArrayList<>();

    private Path linePath;
    //曲线下方填充
    private Path lineFillPath;
    private Path lineStressFillPath;
    /**
     * scrollOffset and maxScrollOffset come only from setScrollOffset; while the maximum is 0,
     * getScrollBarX treats the view as unscrolled.
     */
    private int scrollOffset;
    private int maxScrollOffset;
    private float iconWidth;
    /**
     * Top of the air-quality boxes, set in drawAxis and used in the same frame as the base line
     * for the weather icons.
     */
    private float limitBtm;

    public WeatherNew24(Context context) {
        this(context, null);
    }

    public WeatherNew24(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * initSize must run before initBaseData, because textPaint takes its size from textSize.
     */
    public WeatherNew24(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSize();
        initBaseData();

    }

    /**
     * Divides the scroll x, less the left padding, by the item width; at density 1, where
     * mItemWidth is 36 and mDefaultPadding 7, x = 80 gives (80 - 7) / 36 = 2.
     */
    private int calculateItemIndex() {
        int scrollBarX = getScrollBarX();
        if (scrollBarX <= mDefaultPadding) return 0;
        int targetIndex = (int) ((scrollBarX - mDefaultPadding) / (mItemWidth * 1f));
        // An index one past the end, reached only when x is at or beyond the last item's right
        // edge, is pulled back to the last item.
        targetIndex = targetIndex >= data.size() ? targetIndex - 1 : targetIndex;
        return targetIndex;
    }

    /**
     * Scans the temperatures for max and min, then sets the height of one degree.
     */
    private void calculatePointGap() {
        maxTemperature = Integer.MIN_VALUE;
        minTemperature = Integer.MAX_VALUE;
        for (CYHourly da : data) {
            // 记录最大值和最小值
            maxTemperature = Math.max((int) da.temperature.value, maxTemperature);
            minTemperature = Math.min((int) da.temperature.value, minTemperature);
        }
        int temperatureGap = maxTemperature - minTemperature;
        // A flat day (max equal to min) counts as a gap of 1 so the division below never divides
        // by zero.
        float pointGap = temperatureGap * 1f == 0f ? 1f : temperatureGap * 1f;

        // At density 1, (190 - 105 - 7) / (10 * 2) gives 3.9 px per degree for a 10-degree range.
        mUnitHeight = (mHeight - minPointHeight - mDefaultPadding) / (pointGap * SCALE_FACTOR);

    }

    /**
     * Truncates to whole pixels; dp2pxF keeps the fraction.
     */
    public static int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, MyApp.getInstance().getResources().getDisplayMetrics());
    }

    public static float dp2pxF(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                MyApp.getInstance().getResources().getDisplayMetrics());
    }

    /**
     * Draws, per hour, the air-quality box and time label, then one rounded box per run of equal
     * wind level, all measured up from the bottom base line.
     */
    private void drawAxis(Canvas canvas) {
        canvas.save();
        float baseLineY = mHeight - NORMAL_BOTTOM_PADDING;


        // Resets the axis text size each frame, replacing the size textPaint got in initBaseData.
        textPaint.setTextSize(sp2px(12));
        for (int i = 0; i < data.size(); i++) {
            String text = data.get(i).getTime();

            // A midnight label after the first item is replaced with "明天" so the day change shows
            // on the axis.
            if ("00:00".equals(text) && i != 0) {
                text = "明天";
            }
            float startX = mDefaultPadding + mItemWidth * i;
            float measureText = textPaint.measureText(text);


            String air = HWeather.air(data.get(i).aqi.value.chn);
            // A four-character air label is cut to its first two characters to fit the box.
            if (air.length() == 4) {
                air = air.substring(0, 2);
            }
            //画空气指数
            limitBtm = baseLineY - AIR_BOX_MARGIN_TEXT - AIR_BOX_HEIGHT - WIND_BOX_HEIGHT;
            // Insets the box 5 px on each side of the item slot so neighbouring boxes keep a gap.
            RectF airBox = new RectF(startX + 5, limitBtm, startX + mItemWidth - 5, baseLineY - AIR_BOX_MARGIN_TEXT - WIND_BOX_HEIGHT);

            //空气指数框颜色
            airPaint.setColor(Ui.getColorWithAlpha(0.5f, MyApp.getInstance().getResources().getColor(data.get(i).aqi.value.getBgColorId())));

            Path airPath = new Path();
            airPath.addRoundRect(airBox, airBoxArray, Path.Direction.CW);

            canvas.drawPath(airPath, airPaint);
            Paint.FontMetrics fm = wTextPaint.getFontMetrics();
            // Half the difference between the font's bottom and top offsets centres text
            // vertically on a box's middle.
            float distanceY = (fm.bottom - Math.abs(fm.top)) / 2f;
            float airTextWidth = textPaint.measureText(air);
            // Air-quality text is drawn only for the selected hour, lifted TEXT_TO_AIR_BOX_MARGIN
            // above the box centre.
            if (mCurrentItemIndex == i) {
                //当前选中文字的颜色空气指数
                airTextPaint.setColor(Ui.getColorWithAlpha(0.8f, MyApp.getInstance().getResources().getColor(data.get(i).aqi.value.getBgColorId())));

                canvas.drawText(air, airBox.left + airBox.width() / 2 - airTextWidth / 2, airBox.top + airBox.height() / 2 - distanceY - TEXT_TO_AIR_BOX_MARGIN, airTextPaint);

            }
            // Only even-indexed hours get a time label; textPaint is centre-aligned, so x = startX
            // + width / 2 + 5 puts the label's left edge 5 px into the slot.
            if (i % 2 == 0) {
                //画时间
                canvas.drawText(text, 0, text.length(), startX + measureText / 2f + 5, baseLineY, textPaint);
            }
        }

        // Wind boxes start 5 px inside the padding, matching the air-box inset.
        int windStartX = mDefaultPadding + 5;

        for (int i = 0; i < windDatas.size(); ++i) {

            Pair<Integer, String> wind = windDatas.get(i);
            //风级矩形框
            int windEndX = (mItemWidth - 10) * (wind.first) + windStartX + (10 * (wind.first - 1));
            // The box spans count * mItemWidth - 10; at density 1 a run of 3 starting at 12 ends
            // at 26 * 3 + 12 + 20 = 110, and the next starts at 120 = 12 + 3 * 36, so boxes stay
            // on the item grid with 10 px gaps.
            RectF windBox = new RectF(windStartX, baseLineY - NORMAL_WIND_BOX_PADDING - WIND_BOX_HEIGHT, windEndX, baseLineY - NORMAL_WIND_BOX_PADDING);
            canvas.drawRoundRect(windBox, 2, 2, windPaint);

            Paint.FontMetrics fm = bTextPaint.getFontMetrics();
            float distanceY = (fm.bottom - Math.abs(fm.top)) / 2f;
            String text = wind.second;
            float textWidth = bTextPaint.measureText(text);
            canvas.drawText(text, windBox.left + windBox.width() / 2 - textWidth / 2, windBox.top + windBox.height() / 2 - distanceY, bTextPaint);

            windStartX = windEndX + 10;

        }

        canvas.restore();
    }

    /**
     * Draws the indicator dot on the curve at the scroll x and a bubble with the selected hour,
     * temperature and sky text.
     */
    private void drawDrawPop(Canvas canvas) {
        canvas.save();
        if (data.size() == 0) return;

        // Clamps the scroll x to the content span from the left padding to the right edge of the
        // last item.
        int popX = getScrollBarX();
        popX = popX <= mDefaultPadding ? mDefaultPadding : popX;
        popX = (popX >= (mItemSize) * mItemWidth + mDefaultPadding) ?
                (mItemSize) * mItemWidth + mDefaultPadding : popX;
        //气泡位置对应的曲线Y坐标
        float y = getCurPopY(popX);
        //外圆指示点
        canvas.drawCircle(popX, y, 10, tempPointPaint1);
        //内圆指示点
        canvas.drawCircle(popX, y, 5, tempPointPaint2);
        // Bubble text follows the selected index, set in setScrollOffset, not popX itself.
        //小时
        String timeText = Integer.parseInt(data.get(mCurrentItemIndex).getTime().split(":")[0]) + "点";
        //温度和天气状态
        int temp = (int) data.get(mCurrentItemIndex).temperature.value;
        String tempstr = " " + temp + "°";
        String skyText = HWeather.skycon(data.get(mCurrentItemIndex).skycon.value);
        String text = timeText + tempstr + " " + skyText;
        float textWidth = wTextPaint.measureText(text);
        Paint.FontMetrics fm = wTextPaint.getFontMetrics();
        float distanceY = (fm.bottom - Math.abs(fm.top)) / 2f;

        RectF pointBox;
        Path popPath;
        // In the left half of the view the bubble opens rightward from the dot, otherwise
        // leftward, so it stays inside the view; its bottom sits mPopMargin - mPopHeight above the
        // dot.
        if (popX < mWidth / 2) {
            pointBox = new RectF(popX, y - mPopMargin, (popX + textWidth + POP_TEXT_PADDING), y - mPopMargin + mPopHeight);


            popPath = new Path();
            popPath.addRoundRect(pointBox, leftRadiusArray, Path.Direction.CW);
        } else {
            pointBox = new RectF(popX - (POP_TEXT_PADDING + textWidth), y - mPopMargin, popX, y - mPopMargin + mPopHeight);

            popPath = new Path();
            popPath.addRoundRect(pointBox, rightRadiusArray, Path.Direction.CW);
        }
        canvas.drawPath(popPath, weatherPaint);
        // 画气泡文字
        canvas.drawText(text, pointBox.left + pointBox.width() / 2 - textWidth / 2, pointBox.top + pointBox.height() / 2 - distanceY, wTextPaint);
        canvas.restore();
    }

    /**
     * Rebuilds points from the data, strokes the curve through them and fills each segment down to
     * a fixed line.
     */
    private void drawLinesAndPoints(Canvas canvas) {
        canvas.save();
        linePaint.setColor(DEFAULT_BLUE);
        linePaint.setStrokeWidth(dp2pxF(1.5f));
        linePaint.setStyle(Paint.Style.STROKE);

        // A point's y is mHeight - startY - interval * mUnitHeight; at density 1 the coldest hour
        // lands at 190 - 112 = 78 and, with 3.9 px per degree over 10 degrees, the warmest at 78 -
        // 39 = 39.
        final int startY = (int) (mDefaultPadding + minPointHeight);
        linePath = new Path();
        lineFillPath = new Path();
        points.clear();
        // One extra pass reuses the last hour so the curve reaches the right edge of the last
        // item.
        for (int i = 0; i < data.size() + 1; i++) {
            final CYHourly hourly;
            if (i == data.size()) {
                hourly = data.get(data.size() - 1);
            } else {
                hourly = data.get(i);
            }
            int temperature = (int) hourly.temperature.value;
            int interval = temperature - minTemperature;
            int y = (int) (mHeight - (startY + (interval * mUnitHeight)) + mTopExtraPadding);
            float cx = mDefaultPadding + mItemWidth * i;
            this.points.add(new PointF(cx, y));
            if (i == 0) {
                linePath.moveTo(cx, y);
            } else {
                PointF before = this.points.get(i - 1);
                PointF current = this.points.get(i);
                // Both control points sit at the segment midpoint, offset 2 px up and down, with
                // the sign alternating by parity, so each segment is almost straight with a slight
                // S.
                if (i % 2 == 0)
                    linePath.cubicTo((before.x + current.x) / 2, (before.y + current.y) / 2 - 2, (before.x + current.x) / 2, (before.y + current.y) / 2 + 2, current.x, current.y);
                else
                    linePath.cubicTo((before.x + current.x) / 2, (before.y + current.y) / 2 + 2, (before.x + current.x) / 2, (before.y + current.y) / 2 - 2, current.x, current.y);

                //填充区域
                lineFillPath.moveTo(current.x, current.y);
                // Each segment's fill is its own subpath: down from the current point to mHeight -
                // 100, back under the previous point, up to it, then along the same curve as the
                // line.
                lineFillPath.lineTo(current.x, mHeight - 100);
                lineFillPath.lineTo(before.x, mHeight - 100);
                lineFillPath.lineTo(before.x, before.y);
                if (i % 2 == 0)
                    lineFillPath.cubicTo((before.x + current.x) / 2, (before.y + current.y) / 2 - 2, (before.x + current.x) / 2, (before.y + current.y) / 2 + 2, current.x, current.y);
                else
                    lineFillPath.cubicTo((before.x + current.x) / 2, (before.y + current.y) / 2 + 2, (before.x + current.x) / 2, (before.y + current.y) / 2 - 2, current.x, current.y);
            }
        }
        //画曲线
        canvas.drawPath(linePath, linePaint);
        // 画线下方填充色
        canvas.drawPath(lineFillPath, lightShadowPaint);
        canvas.restore();
    }

    /**
     * Draws a faint vertical separator at the start of each sky run, records their x positions,
     * and shades the run holding the selected hour.
     */
    private void drawWeatherDash(Canvas canvas) {
        if (points.size() == 0) return;
        canvas.save();
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(dp2pxF(0.5f));
        // The line paint is reused from drawLinesAndPoints; it gets its colour back there and its
        // alpha back at the end of this method, ready for the next frame.
        linePaint.setAlpha(10);
        dashDatas.clear();
        float endY = mHeight - mDefaultPadding;
        float startY = points.get(0).y + dp2pxF(2);
        canvas.drawLine(mDefaultPadding, startY, mDefaultPadding, endY, linePaint);
        dashDatas.add(mDefaultPadding + 0f);
        int runEnd = 0;

        // runEnd adds up the run counts to get each run's end index, capped at the last point.
        for (int i = 0; i < weatherDatas.size(); i++) {
            runEnd += weatherDatas.get(i).first;
            if (runEnd > points.size() - 1)
                runEnd = points.size() - 1;

            float startx = mDefaultPadding + mItemWidth * runEnd;
            startY = points.get(runEnd).y + dp2pxF(2);
            dashDatas.add(startx);
            // Turns the previous and current separator x back into item indices; casting before
            // dividing makes it whole-item division.
            int beforeIndex = (int) (dashDatas.get(dashDatas.size() - 2) - mDefaultPadding) / mItemWidth;
            int afterIndex = (int) (startx - mDefaultPadding) / mItemWidth;

            // Example: runs of 5 and 3 hours put separators at indices 0, 5 and 8; selected index
            // 6 falls in [5, 8), so segments 5-6, 6-7 and 7-8 are shaded.
            boolean flag = mCurrentItemIndex >= beforeIndex && mCurrentItemIndex < afterIndex;
            if (flag) {
                lineStressFillPath = new Path();
                // Builds the same per-segment subpaths as lineFillPath, but down to mHeight -
                // NORMAL_SHADOW_PADDING.
                for (int j = beforeIndex; j <= afterIndex; j++) {
                    if (j == beforeIndex) {
                        lineStressFillPath.moveTo(points.get(beforeIndex).x, points.get(beforeIndex).y);
                    } else {
                        PointF before = this.points.get(j - 1);
                        PointF current = this.points.get(j);
                        lineStressFillPath.moveTo(current.x, current.y);
                        //添加填充
                        lineStressFillPath.lineTo(current.x, mHeight - NORMAL_SHADOW_PADDING);
                        lineStressFillPath.lineTo(before.x, mHeight - NORMAL_SHADOW_PADDING);
                        lineStressFillPath.lineTo(before.x, before.y);

                        if (j % 2 == 0)
                            lineStressFillPath.cubicTo((before.x + current.x) / 2, (before.y + current.y) / 2 - 2, (before.x + current.x) / 2, (before.y + current.y) / 2 + 2, current.x, current.y);
                        else
                            lineStressFillPath.cubicTo((before.x + current.x) / 2, (before.y + current.y) / 2 + 2, (before.x + current.x) / 2, (before.y + current.y) / 2 - 2, current.x, current.y);


                    }

                }
                // A vertical gradient from the top to the fill's bottom line, set fresh on
                // darkShadowPaint each time a run is shaded.
                Shader shader = new LinearGradient(mItemWidth / 2, 0, mItemWidth / 2, mHeight - NORMAL_SHADOW_PADDING,
                        0x5161ABF6, 0x0000000, Shader.TileMode.MIRROR);
                darkShadowPaint.setShader(shader);
                canvas.drawPath(lineStressFillPath, darkShadowPaint);
            }
            canvas.drawLine(startx, startY, startx, endY, linePaint);
        }
        // Restores full alpha on the shared line paint so later users of it are not left faint.
        linePaint.setPathEffect(null);
        linePaint.setAlpha(255);
        canvas.restore();
    }

    /**
     * Draws one icon per sky run between consecutive separators, sliding it so it stays inside the
     * visible window [scrollBarX, scrollBarX + screenWidth] while its run is in view.
     */
    private void drawWeatherIcon(Canvas canvas) {
        canvas.save();
        int scrollBarX = getScrollBarX();
        // Depends on limitBtm from drawAxis in the same frame, so this must be drawn after it.
        float startY = limitBtm - WEATHER_ICON_MARGIN;
        for (int i = 0; i < dashDatas.size() - 1; i++) {
            boolean flag = false;
            float startX = dashDatas.get(i);
            float endX = dashDatas.get(i + 1);
            // A run entering from the left is cut at the window's left edge; flag makes a narrow
            // run's icon hug the run's right end.
            if (startX < scrollBarX && endX < scrollBarX + screenWidth) {
                startX = scrollBarX;
                flag = true;
            }
            // A run leaving on the right is cut at the window's right edge.
            if (endX > scrollBarX + screenWidth && startX > scrollBarX) {
                endX = scrollBarX + screenWidth;
            }

            // A run wider than the icon centres it; a narrower one aligns the icon to the run's
            // end (if cut on the left) or its start.
            float center = (endX - startX > iconWidth) ? (startX + (endX - startX) / 2f) : (flag ? (endX - iconWidth / 2f) : (startX + iconWidth / 2f));
            // Runs fully left or right of the window keep their icon at the end nearest the
            // window; a run covering the whole window centres its icon in the window.
            if (endX < scrollBarX) {
                center = endX - iconWidth / 2f;
            } else if (startX > scrollBarX + screenWidth) {
                center = startX + iconWidth / 2f;
            } else if (startX < scrollBarX && endX > scrollBarX + screenWidth) {
                center = scrollBarX + screenWidth / 2f;
            }
            //根据天气状态得到对应的Bitmap
            Bitmap bit = BitmapFactory.decodeResource(MyApp.getInstance().getResources(), HWeather.getWeatherPic(weatherDatas.get(i).second));

            //把这个位图画在天气icon位置
            canvas.drawBitmap(bit, null, new RectF(center - iconWidth / 2, startY - iconWidth / 2, center + iconWidth / 2, startY + iconWidth / 2), null);
        }
        canvas.restore();
    }

    /**
     * Returns the curve height at x by linear interpolation between the point of the item holding
     * x and the next point.
     */
    private float getCurPopY(int x) {
        if (points.size() == 0) return 0;
        int itemRight = mDefaultPadding;
        PointF startPoint = null,endPoint = null;
        int index;
        // 找到x所在的数据项
        for (index = 0; index < mItemSize; ++index) {
            // The first item whose right edge passes x holds x; if none does, startPoint stays
            // null.
            itemRight += mItemWidth;
            if (x < itemRight) {
                startPoint = points.get(index);
                break;
            }
        }
        // 下一个点的下标
        index++;
        // In the last item, or past all items, the interpolation is skipped and the last item's y
        // is returned, so the dot runs flat there; at x half way through item 1 the result is
        // midway between points 1 and 2, cut to an int.
        if (index < mItemSize && startPoint != null) {
            //取出下一个点
            endPoint = points.get(index);
            //算出线性函数效果下的Y值
            //线性： y = startPoint.y + （x点相对于startPoint.x的偏移量）* Y的偏移率
            //Y的偏移率 = Y的偏移量/X的偏移量（x的偏移量就是 mItemWidth的值，因为从startPoint.x和endPoint.x的偏移量就是mItemWidth的值）
            return (int) (startPoint.y + ((x - startPoint.x) * 1.0 / (mItemWidth)) * (endPoint.y - startPoint.y));

        }
        return points.get(mItemSize - 1).y;
    }

    /**
     * Maps the scroll offset linearly onto the content width without padding; at density 1, offset
     * 300 of 600 with 24 items gives 300 * 864 / 600 = 432.
     */
    private int getScrollBarX() {
        if (maxScrollOffset == 0) return mDefaultPadding;
        return scrollOffset * ((mItemSize) * mItemWidth) / maxScrollOffset;
    }

    /**
     * Sets the starting size and builds every paint; colours and sizes that change per frame are
     * set again in the draw methods.
     */
    private void initBaseData() {
        // Width comes from mItemSize at construction time and again on setData.
        mWidth = mDefaultPadding * 2 + mItemSize * mItemWidth;
        mHeight = NORMAL_HEIGHT;
        //画笔
        tempPointPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        tempPointPaint1.setColor(DEFAULT_BLUE);


        tempPointPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        tempPointPaint2.setColor(Color.WHITE);

        weatherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        weatherPaint.setColor(DEFAULT_BLUE);

        blackHelperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blackHelperPaint.setColor(Color.BLACK);
        blackHelperPaint.setStyle(Paint.Style.STROKE);
        blackHelperPaint.setStrokeWidth(5);

        lightShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lightShadowPaint.setColor(0x0D3576B8);

        // Its shader is set in drawWeatherDash before each use.
        darkShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


        //wTextPaint为自己设置方框中文本所用
        wTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wTextPaint.setTextSize(NORMAL_TEXT_SIZE);
        wTextPaint.setColor(Color.WHITE);
        bTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bTextPaint.setTextSize(NORMAL_TEXT_SIZE);
        bTextPaint.setColor(Color.BLACK);
        //空气
        airTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        airTextPaint.setTextSize(NORMAL_TEXT_SIZE);
        airPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        airPaint.setColor(DEFAULT_BLUE);
        //风
        windPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        windPaint.setColor(Ui.getColorWithAlpha(0.5f,0xffededed));

        //折线
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        //轴画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Called from the constructor and again on every size change so screenWidth follows the
     * display.
     */
    private void initSize() {
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        textSize = sp2pxF(10);
        // Icons are sized from the item width so they fit inside one item slot.
        iconWidth = mItemWidth * 0.59999996f;
    }

    /**
     * Run-length encodes consecutive equal sky values; [A, A, B, B, B, A] gives (2, A), (3, B),
     * (1, A), and empty data gives no runs.
     */
    private void initWeatherMap() {
        weatherDatas.clear();
        String weaherStr = "";
        int index = 0;
        for (int i = 0; i < data.size(); i++) {
            CYHourly datum = data.get(i);
            if (i == 0) weaherStr = datum.skycon.value;
            // A change closes the previous run with its count and starts the new one at 1.
            if (!datum.skycon.value.equals(weaherStr)) {
                Pair<Integer, String> pair = new Pair<>(index, weaherStr);
                weatherDatas.add(pair);
                index = 1;

            } else {
                index++;
            }
            weaherStr = datum.skycon.value;
            // The last hour always closes the run still open.
            if (i == data.size() - 1) {
                Pair pair = new Pair<>(index, weaherStr);
                weatherDatas.add(pair);
            }


        }
    }

    /**
     * Same run-length encoding as initWeatherMap, on the wind-level text of each hour.
     */
    private void initWindMap() {
        windDatas.clear();
        String windStr = "";
        int index = 0;
        for (int i = 0; i < data.size(); i++) {
            CYHourly wd = data.get(i);
            if (i == 0) windStr = HWeather.windLevel(wd.wind.speed);
            if (!HWeather.windLevel(wd.wind.speed).equals(windStr)) {
                Pair<Integer, String> pair = new Pair<>(index, windStr);
                windDatas.add(pair);
                index = 1;
            } else {
                index++;
            }
            windStr = HWeather.windLevel(wd.wind.speed);
            if (i == data.size() - 1) {
                Pair pair = new Pair<>(index, windStr);
                windDatas.add(pair);
            }

        }
    }

    public static float sp2pxF(float spValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                MyApp.getInstance().getResources().getDisplayMetrics());
    }

    public static int sp2px(float spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spValue, MyApp.getInstance().getResources().getDisplayMetrics());
    }

    /**
     * Returns the list the view draws from, not a copy; changes to it show only after
     * notifyDataSetChanged.
     */
    public List<CYHourly> getData() {
        return data;
    }

    /**
     * Rebuilds the run lists from the current data, then asks for layout (which reruns onMeasure
     * and the degree scale) and a redraw that rebuilds points and separators.
     */
    public void notifyDataSetChanged() {
        if (data == null) {
            return;
        }
        weatherDatas.clear();
        points.clear();
        dashDatas.clear();
        initWeatherMap();
        initWindMap();
        requestLayout();
        invalidate();
    }

    /**
     * Runs the draw steps in the order their shared state needs. Any exception restores the canvas
     * to its save depth at entry and skips the rest of the frame; with no data drawLinesAndPoints
     * reads index -1 and throws, so only the empty axis is drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int saveCount = canvas.getSaveCount();
        try {
            drawAxis(canvas);
            drawLinesAndPoints(canvas);
            // 如果需要绘制拖动点，在绘制线和点之后
            drawDrawPop(canvas);
            // 如果需要绘制虚线，在绘制拖动点之后
            drawWeatherDash(canvas);
            drawWeatherIcon(canvas);
        } catch (Exception e) {
            canvas.restoreToCount(saveCount);
            e.printStackTrace();
        }
    }

    /**
     * Ignores the parent's measure specs and always takes the content width and the fixed height,
     * then rescales degrees for the current data.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
        calculatePointGap();
    }

    /**
     * Refreshes the screen width and the degree scale after a size change.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initSize();
        calculatePointGap();
    }

    /**
     * Null or empty input is ignored and the previous data stays; otherwise the list is kept by
     * reference and the width becomes 2 * padding + count * mItemWidth, e.g. 14 + 24 * 36 = 878 at
     * density 1.
     */
    public void setData(List<CYHourly> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        this.data = data;
        mItemSize = data.size();
        mWidth = mDefaultPadding * 2 + mItemSize * mItemWidth;
        // 更新size
        notifyDataSetChanged();
    }

    /**
     * Stores the outside scroll offset and its maximum, picks the selected item from the mapped x
     * and redraws.
     */
    public void setScrollOffset(int offset,int maxScrollOffset) {

        this.maxScrollOffset = maxScrollOffset;
        scrollOffset = offset;
        mCurrentItemIndex = calculateItemIndex();
        invalidate();
    }
}
