/*
 * Draws a horizontally scrolling hourly weather chart: a temperature curve with a faint fill
 * beneath it, time labels, air-quality boxes, wind-level bars, weather-change divider lines with
 * icons, and a marker with a bubble that follows the scroll position. setData stores the list and
 * the content width. notifyDataSetChanged groups consecutive equal weather and wind values into
 * runs and requests layout, and onMeasure then recomputes the pixels per degree. onDraw must keep
 * its order: drawAxis sets limitBtm, drawLinesAndPoints rebuilds points for the marker and
 * dividers, and drawWeatherDash rebuilds dashDatas, which drawWeatherIcon pairs with the weather
 * runs. setScrollOffset maps an outside scroll position to the marker's x and to the current hour.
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
 * Measured width is mDefaultPadding on both sides plus one mItemWidth cell per hour; the height is
 * fixed at NORMAL_HEIGHT.
 */
public class WeatherNewHours extends View {

    /**
     * 气温曲线缩放系数逐小时view
     */
    private static final float SCALE_FACTOR = 2.f;
    /**
     * 默认逐小时view的高度
     */
    private static final int NORMAL_HEIGHT = dp2px(190);
    /**
     * 底部空间
     */
    private static final int NORMAL_BOTTOM_PADDING = dp2px(10);
    /**
     * 风力空间
     */
    private static final int NORMAL_WIND_BOX_PADDING = dp2px(15);

    /**
     * Height of each wind bar; also subtracted when the air box row is placed above the wind row.
     */
    private static final int WIND_BOX_HEIGHT = dp2px(16);

    /**
     * Height of the air-quality box; limitBtm is its top edge.
     */
    private final float AIR_BOX_HEIGHT = dp2px(12.f);

    /**
     * Gap kept below the air box, on top of the wind bar height, measured up from the bottom
     * baseline.
     */
    private static final float AIR_BOX_MARGIN_TEXT = dp2px(20.f);

    private static final float NORMAL_TEXT_SIZE = sp2px(12.f);

    /**
     * The current hour's air label is drawn this far above the middle of its box.
     */
    private static final float TEXT_TO_AIR_BOX_MARGIN = dp2px(14);

    /**
     * Every weather icon is centred this far above limitBtm, so all icons share one row.
     */
    private static final float WEATHER_ICON_MARGIN = dp2px(30.f);

    /**
     * Fills the popup bubble and the outer ring of the scroll marker.
     */
    private static final int DEFAULT_BLUE = MyApp.getInstance().getResources().getColor(R.color.colorPrimary);
    /**
     * item个数
     */
    private int mItemSize = 24;
    /**
     * 逐小时item宽度
     */
    private static final int mItemWidth = dp2px(36);

    /**
     * Pixels per degree, set by calculatePointGap from the current data's temperature range.
     */
    private float mUnitHeight;
    /**
     * The lowest temperature's point sits this distance plus mDefaultPadding above the view
     * bottom.
     */
    private float minPointHeight = dp2pxF(105);

    /**
     * Truncates toward zero; for example, 1.5dp at density 1.5 gives 2.25, which becomes 2. Like
     * the static sizes above, it needs MyApp.getInstance() to return a usable instance when the
     * class loads.
     */
    public static int dp2px(float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, MyApp.getInstance().getResources().getDisplayMetrics());
    }

    /**
     * Uses the scaled density, so the user's font scale changes the result; the result is
     * truncated like dp2px.
     */
    public static int sp2px(float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dpVal,
                MyApp.getInstance().getResources().getDisplayMetrics());
    }

    /**
     * Same conversion as dp2px without truncation, used where fractional pixels matter, such as
     * stroke widths.
     */
    public static float dp2pxF(float dpVal) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, MyApp.getInstance().getResources().getDisplayMetrics());
    }

    /**
     * Float sp conversion, used for the 10sp label size in initSize.
     */
    public static float sp2pxF(float dpVal) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dpVal, MyApp.getInstance().getResources().getDisplayMetrics());
    }

    /**
     * 默认外部填充
     */
    private int mDefaultPadding = dp2px(7);

    /**
     * 弹窗提示padding
     */
    private final float POP_TEXT_PADDING = 50f;
    /**
     * 默认阴影边界
     */
    private final int NORMAL_SHADOW_PADDING = 250;

    /**
     * Added to every point's y, so a positive value would move the whole curve down.
     */
    private float mTopExtraPadding = 0;
    // 默认宽高
    private int mWidth, mHeight;
    // 弹窗间距
    private int mPopMargin = dp2px(30);
    // 弹窗高度
    private int mPopHeight = dp2px(25);
    // 弹窗填充
    private Paint tempPointPaint1;
    /**
     * White inner dot drawn over the blue ring of the scroll marker.
     */
    private Paint tempPointPaint2;
    /**
     * Fill colour of the temperature popup bubble.
     */
    private Paint weatherPaint;
    /**
     * Translucent fill under every segment of the curve.
     */
    private Paint lightShadowPaint;
    /**
     * Gets a new gradient shader each time drawWeatherDash fills the current weather run.
     */
    private Paint darkShadowPaint;
    /**
     * Draws the bubble text; its font metrics also centre the air label vertically.
     */
    private Paint wTextPaint;
    /**
     * Draws the wind-level text inside each wind bar.
     */
    private Paint bTextPaint;
    /**
     * Its colour is replaced on every hour with that hour's air-quality background colour.
     */
    private Paint airPaint;
    /**
     * Draws the air label, which appears only for the current hour.
     */
    private Paint airTextPaint;
    private Paint windPaint;
    /**
     * Shared by the curve and the divider lines; drawLinesAndPoints resets colour, width and style
     * at the start, and drawWeatherDash changes width and alpha, then sets alpha back to 255.
     */
    private Paint linePaint;
    /**
     * Centre-aligned time-label paint; drawAxis sets its size to 12sp on every draw, replacing the
     * 10sp from initBaseData.
     */
    private Paint textPaint;
    private float textSize;
    // 数据
    private List<CYHourly> data = new ArrayList<>();
    // 天气集合
    private List<Pair<Integer, String>> weatherDatas = new ArrayList<>();
    // 风力集合
    private List<Pair<Integer, String>> windDatas = new ArrayList<>();
    // 虚线x坐标点集合
    private List<Float> dashDatas = new ArrayList<>();
    // 点
    private List<PointF> points = new ArrayList<>();
    /**
     * Side length of the square weather icon, about 0.6 of a cell.
     */
    private float iconWidth;
    /**
     * Top of the air-box row; drawAxis writes it and drawWeatherIcon reads it, so the axis must be
     * drawn first.
     */
    private float limitBtm;
    //数据最大值和最小值
    private int maxTemperature = Integer.MIN_VALUE;
    /**
     * Start at the opposite int extremes so the first temperature seen replaces both.
     */
    private int minTemperature = Integer.MAX_VALUE;

    /**
     * Corner radii go in pairs for top-left, top-right, bottom-right and bottom-left; here the
     * bottom-right corner is sharper, and it is used when the bubble sits left of the marker.
     */
    private final float[] rightRadiusArray = new float[]{
            100f, 100f,
            100f, 100f,
            10f, 10f,
            100f, 100f,
    };

    /**
     * Bottom-left corner is the sharper one; used when the bubble sits right of the marker.
     */
    private final float[] leftRadiusArray = new float[]{
            100f, 100f,
            100f, 100f,
            100f, 100f,
            10f, 10f
    };

    /**
     * Rounded top corners and nearly square bottom corners for the air-quality box.
     */
    private final float[] airBoxArray = new float[]{
            12f, 12f,
            12f, 12f,
            1f, 1f,
            1f, 1f
    };

    /**
     * 用于顶部气温曲线连线
     */
    private Path linePath;
    /**
     * 用于气温曲线下部阴影连线
     */
    private Path lineFillPath;
    // 当前坐标点
    private int mCurrentItemIndex;
    /**
     * Fill under the weather run that holds the current hour, rebuilt on each draw.
     */
    private Path lineStressFillPath;
    /**
     * Along with scrollOffset, set only through setScrollOffset; getScrollBarX turns their ratio
     * into a content x.
     */
    private int maxScrollOffset;
    private int scrollOffset;
    /**
     * Width of the whole display, not of this view; it is used as the visible window width when
     * icons are placed.
     */
    private int screenWidth;


    public WeatherNewHours(Context context) {
        this(context, null);
    }

    public WeatherNewHours(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * initSize runs first because initBaseData applies textSize to textPaint.
     */
    public WeatherNewHours(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSize();
        initBaseData();
    }


    /**
     * 重新初始化一些大小
     */
    private void initSize() {
        // Taken from the display metrics and refreshed by onSizeChanged through initSize.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        textSize = sp2pxF(10f);
        iconWidth = mItemWidth * 0.59999996F;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show after
     * notifyDataSetChanged.
     */
    public List<CYHourly> getData() {
        return this.data;
    }

    /**
     * Rebuilds the weather and wind runs from data; points and dashDatas are cleared here and
     * refilled on the next draw. requestLayout makes onMeasure report the new mWidth and recompute
     * mUnitHeight.
     */
    public void notifyDataSetChanged(){
        if (this.data == null) {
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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each draw step saves the canvas; if one throws midway, the catch restores to this count
        // so unbalanced saves do not carry over.
        int saveCount = canvas.getSaveCount();
        try {
            drawAxis(canvas);
            drawLinesAndPoints(canvas);
            drawDrawPop(canvas);
            drawWeatherDash(canvas);
            drawWeatherIcon(canvas);
        } catch (Exception e) {
            canvas.restoreToCount(saveCount);
            e.printStackTrace();
        }
    }

    /**
     * The measure specs are ignored; the size always comes from mWidth and mHeight.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
        // The temperature range is recomputed on every measure, so the point heights follow the
        // latest data.
        calculatePointGap();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initSize();
        // Recomputed here as well because mUnitHeight depends on the fixed mHeight and on the
        // current data.
        calculatePointGap();
    }


    /**
     * 初始化基本数据
     */
    private void initBaseData() {
        // Computed from mItemSize here and again by setData. onMeasure always reports this width,
        // whatever the measure specs.
        mWidth = mDefaultPadding * 2 + mItemSize * mItemWidth;
        // 高度固定
        mHeight = NORMAL_HEIGHT;

        tempPointPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        tempPointPaint1.setColor(DEFAULT_BLUE);

        tempPointPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        tempPointPaint2.setColor(Color.WHITE);

        weatherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        weatherPaint.setColor(DEFAULT_BLUE);

        lightShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lightShadowPaint.setColor(0x0D3576B8);

        darkShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        wTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wTextPaint.setTextSize(NORMAL_TEXT_SIZE);
        wTextPaint.setColor(Color.WHITE);

        bTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bTextPaint.setTextSize(NORMAL_TEXT_SIZE);
        bTextPaint.setColor(Color.WHITE);

        airTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        airTextPaint.setTextSize(NORMAL_TEXT_SIZE);

        airPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        airPaint.setColor(sp2px(12));

        windPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        windPaint.setColor(Ui.getColorWithAlpha(0.5f, 0xFFD1D1D1));

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Maps the scroll fraction onto the content width. For example, 24 cells of 72px make 1728,
     * and an offset of 300 out of 600 gives x 864. With no scroll range, the marker stays on the
     * first point.
     */
    private int getScrollBarX(){
        if (maxScrollOffset == 0){
            return mDefaultPadding;
        }
        // Multiplies before dividing so the integer fraction does not truncate to zero.
        return mItemSize * mItemWidth * scrollOffset / maxScrollOffset;
    }

    /**
     * 绘制气温曲线、阴影、点
     *
     * @param canvas
     */
    private void drawLinesAndPoints(Canvas canvas) {
        // Loops one step past the last hour and repeats its temperature, so with 24 hours there
        // are 25 points and the last lies at mDefaultPadding plus 24 cells, the right edge of the
        // final cell.
        canvas.save();
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(dp2pxF(1.5f));
        linePaint.setStyle(Paint.Style.STROKE);

        linePath = new Path();
        lineFillPath = new Path();
        // Cleared and refilled on every draw; drawDrawPop, getCurPopY and drawWeatherDash read
        // this list afterwards in the same frame.
        points.clear();
        int totalPadding = (int) (mDefaultPadding + minPointHeight);
        for (int i = 0; i < data.size() + 1; i++) {
            CYHourly hourly;
            if (i == data.size()) {
                hourly = data.get(data.size() - 1);
            } else {
                hourly = data.get(i);
            }
            // interval counts degrees above the minimum, so y rises by mUnitHeight per degree from
            // mHeight - totalPadding. With min 20, value 25 and a 3px unit, the point sits 15px
            // above that base. Temperature and y are both truncated to int.
            int interval = (int) hourly.temperature.value - minTemperature;
            float y = (int) (mHeight - (totalPadding + interval * mUnitHeight) + mTopExtraPadding);
            float x = mDefaultPadding + mItemWidth * i;
            points.add(new PointF(x, y));
            if (i == 0) {
                linePath.moveTo(x, y);
            } else {
                PointF p0 = points.get(i - 1);
                PointF p1 = points.get(i);
                // Both control points sit at the segment's midpoint, 2px above and below it, so
                // each segment is nearly straight with a small twist whose direction alternates
                // with the parity of i.
                int sides = i % 2;
                if (sides == 0) {
                    linePath.cubicTo(
                            ((p0.x + p1.x) / 2), ((p0.y + p1.y) / 2 - 2),
                            ((p0.x + p1.x) / 2), ((p0.y + p1.y) / 2 + 2),
                            p1.x, p1.y
                    );
                } else {
                    linePath.cubicTo(
                            ((p0.x + p1.x) / 2), ((p0.y + p1.y) / 2 + 2),
                            ((p0.x + p1.x) / 2), ((p0.y + p1.y) / 2 - 2),
                            p1.x, p1.y
                    );
                }
                //阴影path
                // Each segment's fill is its own closed shape: down from p1 to mHeight - 100,
                // across to p0, up, then the same curve back to p1.
                lineFillPath.moveTo(p1.x, p1.y);
                // The bottom of the fill is a fixed 100px above the view bottom, not a dp value.
                lineFillPath.lineTo(p1.x, mHeight - 100);
                lineFillPath.lineTo(p0.x, mHeight - 100);
                lineFillPath.lineTo(p0.x, p0.y);
                if (sides == 0) {
                    lineFillPath.cubicTo(
                            ((p0.x + p1.x) / 2), ((p0.y + p1.y) / 2 - 2),
                            ((p0.x + p1.x) / 2), ((p0.y + p1.y) / 2 + 2),
                            p1.x, p1.y
                    );
                } else {
                    lineFillPath.cubicTo(
                            (p0.x + p1.x) / 2, (p0.y + p1.y) / 2 + 2,
                            (p0.x + p1.x) / 2, (p0.y + p1.y) / 2 - 2,
                            p1.x, p1.y
                    );
                }
            }
        }
        // The curve and its fill are drawn as two paths, each in a single call, after all points
        // are built.
        canvas.drawPath(linePath, linePaint);
        canvas.drawPath(lineFillPath, lightShadowPaint);
        canvas.restore();
    }

    /**
     * Per hour, draws an air box and a time label on every second hour; then draws one wind bar
     * per run of equal wind level.
     */
    private void drawAxis(Canvas canvas) {
        canvas.save();
        //底部空间
        float baseLine = mHeight - NORMAL_BOTTOM_PADDING;
        // Set here on every draw because the same paint is measured for the labels below.
        textPaint.setTextSize(sp2px(12));
        for (int i = 0; i < data.size(); i++) {
            String textContent;

            String time = data.get(i).getTime();
            // "00:00" after the first entry is labelled 明天 to mark the day change; the first entry
            // keeps its time. Labels are drawn only at even indices.
            if ("00:00".equals(time) && i != 0) {
                textContent = "明天";
            } else {
                textContent = time;
            }
            float cellStartX = mDefaultPadding + mItemWidth * i;
            float width = textPaint.measureText(textContent);
            //画空气质量指数
            String airValue;
            // A four-character air description is cut to its first two characters to fit the
            // narrow box.
            if (HWeather.air(data.get(i).aqi.value.chn).length() == 4) {
                airValue = HWeather.air(data.get(i).aqi.value.chn).substring(0, 2);
            } else {
                airValue = HWeather.air(data.get(i).aqi.value.chn);
            }
            // 空气质量矩形
            limitBtm = baseLine - AIR_BOX_MARGIN_TEXT - AIR_BOX_HEIGHT - WIND_BOX_HEIGHT;
            // The box sits 5px inside each side of its cell and spans AIR_BOX_HEIGHT down from
            // limitBtm, which is the same for every hour.
            RectF airRect = new RectF(cellStartX + 5, limitBtm, cellStartX + mItemWidth - 5, baseLine - AIR_BOX_MARGIN_TEXT - WIND_BOX_HEIGHT);
            // Each hour takes the background colour from its own air-quality value.
            airPaint.setColor(MyApp.getInstance().getResources().getColor(data.get(i).aqi.value.getBgColorId()));
            Path p = new Path();
            p.addRoundRect(airRect, airBoxArray, Path.Direction.CW);
            canvas.drawPath(p, airPaint);
            Paint.FontMetrics fm = wTextPaint.getFontMetrics();
            // Font top is negative and usually larger in size than bottom, so this is negative,
            // and subtracting it lowers the baseline from the box middle toward a vertically
            // centred position.
            float fontHeight = (fm.bottom - Math.abs(fm.top)) / 2f;
            float textWidth = textPaint.measureText(airValue);
            // Only the hour under the scroll marker shows its air text.
            if (mCurrentItemIndex == i) {
                airTextPaint.setColor(Color.WHITE);
                canvas.drawText(airValue, airRect.left + airRect.width() / 2f - textWidth / 2f, airRect.top + airRect.height() / 2f - fontHeight - TEXT_TO_AIR_BOX_MARGIN, airTextPaint);
            }
            if (i % 2 == 0) {
                // textPaint is centre-aligned, so adding half the width puts the label's left edge
                // 5px inside the cell.
                canvas.drawText(textContent, 0, textContent.length(), cellStartX + width / 2f + 5, baseLine, textPaint);
            }
        }
        //画风
        float lft = mDefaultPadding + 5;
        // Each entry of windDatas is a run of hours, so bars are laid left to right and lft
        // carries the running position.
        for (int i = 0; i < windDatas.size(); i++) {
            Pair<Integer, String> wind = windDatas.get(i);
            // A run of n hours gets n times (mItemWidth - 10) plus (n - 1) times 10, which is n
            // cells minus 10. For example, 3 hours of 72px give 206, so the bar is inset 5px at
            // each end.
            float right = lft + (wind.first * (mItemWidth - 10) + (wind.first - 1) * 10);
            RectF windRect = new RectF(lft, baseLine - WIND_BOX_HEIGHT - NORMAL_WIND_BOX_PADDING, right, baseLine - NORMAL_WIND_BOX_PADDING);
            canvas.drawRoundRect(windRect, 2.f, 2.f, windPaint);

            // Skips the 10px gap, so the next bar starts 5px into its first cell.
            lft = right + 10;

            Paint.FontMetrics fm = bTextPaint.getFontMetrics();
            float fontHeight = (fm.bottom - Math.abs(fm.top)) / 2f;

            String windLevel = wind.second;
            float textWidth = bTextPaint.measureText(windLevel);
            // Text is centred horizontally by its measured width and vertically with the same
            // font-height offset used for the air text.
            canvas.drawText(windLevel, windRect.left + windRect.width() / 2f - textWidth / 2f, windRect.top + windRect.height() / 2f - fontHeight, bTextPaint);

        }
        canvas.restore();
    }

    /**
     * 绘制温度提示框
     *
     * @param canvas
     */
    private void drawDrawPop(Canvas canvas) {
        // Draws the scroll marker on the curve, then a bubble with the current hour, temperature
        // and weather text.
        canvas.save();
        if (data.size() == 0){
            return;
        }
        // Clamped between the first point and the extra trailing point, so the marker never leaves
        // the curve.
        int scrollBarX = getScrollBarX();
        if (scrollBarX <= mDefaultPadding){
            scrollBarX = mDefaultPadding;
        }

        if (scrollBarX >= mItemSize * mItemWidth + mDefaultPadding){
            scrollBarX = mItemSize * mItemWidth + mDefaultPadding;
        }
        // Interpolated between the two points around scrollBarX, so the marker slides along the
        // curve.
        float curPopY = getCurPopY(scrollBarX);
        float popStartX = scrollBarX;
        canvas.drawCircle(popStartX, curPopY, 10, tempPointPaint1);
        canvas.drawCircle(popStartX, curPopY, 5, tempPointPaint2);
        // The hour before the colon is parsed as an int, so "08:00" shows as 8. A time without
        // that form throws, and onDraw catches it.
        String popText = Integer.parseInt(data.get(mCurrentItemIndex).getTime().split(":")[0]) + "点 " + (int)data.get(mCurrentItemIndex).temperature.value + "° " + HWeather.skycon(data.get(mCurrentItemIndex).skycon.value);
        //本质上是往左还是往右居中显示
        float width = wTextPaint.measureText(popText);
        Paint.FontMetrics fm = wTextPaint.getFontMetrics();
        float fontHeight = (fm.bottom - Math.abs(fm.top)) / 2f;
        RectF r;
        Path path;
        // In the left half of the view, the bubble extends to the right of the marker; otherwise
        // it extends to the left. In both cases its bottom is mPopMargin - mPopHeight, or 5dp,
        // above the marker.
        if (scrollBarX < mWidth / 2) {
            //display on right
            r = new RectF(popStartX, curPopY - mPopMargin, popStartX + width + POP_TEXT_PADDING, curPopY - mPopMargin + mPopHeight);
            path = new Path();
            path.addRoundRect(r, leftRadiusArray, Path.Direction.CW);
        } else {
            //display on left
            r = new RectF(popStartX - (width + POP_TEXT_PADDING), curPopY - mPopMargin, popStartX, curPopY - mPopMargin + mPopHeight);
            path = new Path();
            path.addRoundRect(r, rightRadiusArray, Path.Direction.CW);
        }
        canvas.drawPath(path, weatherPaint);
        // Text is centred in the bubble, using the same font-height offset as the axis text.
        canvas.drawText(popText, r.left + r.width() / 2f - width / 2f, r.top + r.height() / 2f - fontHeight, wTextPaint);

        canvas.restore();
    }


    /**
     * 绘制每段天气虚线
     *
     * @param canvas
     */
    private void drawWeatherDash(Canvas canvas) {
        // Needs the points rebuilt by drawLinesAndPoints earlier in this frame.
        if (points.size() == 0) {
            return;
        }
        canvas.save();
        //画虚线(画区域在图标之下)
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(dp2pxF(0.5f));
        // Alpha 10 out of 255 makes the divider lines very faint.
        linePaint.setAlpha(10);
        // Rebuilt as mDefaultPadding followed by the x at the end of each weather run;
        // drawWeatherIcon uses consecutive pairs as run bounds.
        dashDatas.clear();
        float initialOffset = dp2pxF(2);
        float endY = mHeight - mDefaultPadding;
        // Lines start 2dp below the curve point and run down to mDefaultPadding above the bottom.
        float startY = points.get(0).y + initialOffset;
        canvas.drawLine(mDefaultPadding, startY, mDefaultPadding, endY, linePaint);
        dashDatas.add((float) mDefaultPadding);
        int length = 0;
        for (int i = 0; i < weatherDatas.size(); i++) {
            Pair<Integer, String> integerStringPair = weatherDatas.get(i);
            // Cumulative run lengths give each run's end index; runs of 3 and 5 end at points 3
            // and 8. The counts add up to data.size(), which is the trailing point, so the clamp
            // only protects against a larger total.
            length += integerStringPair.first;
            if (length > points.size() - 1) {
                length = points.size() - 1;
            }
            float endX = mDefaultPadding + mItemWidth * length;
            float lineStartY = points.get(length).y + initialOffset;
            dashDatas.add(endX);
            float start= dashDatas.get(dashDatas.size() - 2);

            // Turns the run's pixel bounds back into point indices; the int cast applies to the
            // difference, then integer division by the cell width.
            int startIndex = (int) (start - mDefaultPadding) / mItemWidth;
            int endIndex = (int) (endX - mDefaultPadding) / mItemWidth;

            // Only the segment containing the current index gets the gradient fill, from point
            // startIndex to endIndex. The gradient fades to transparent at mHeight -
            // NORMAL_SHADOW_PADDING.
            boolean flag = mCurrentItemIndex >= startIndex && mCurrentItemIndex < endIndex;
            if (flag){
                //阴影闭合
                // 画填充色
                lineStressFillPath = new Path();
                // Rebuilds the same closed per-segment shapes as lineFillPath, but only for this
                // run and down to mHeight - NORMAL_SHADOW_PADDING.
                for (int k = startIndex; k <= endIndex; k ++){
                    if (k == startIndex){
                        lineStressFillPath.moveTo(points.get(startIndex).x, points.get(startIndex).y);
                        continue;
                    }
                    PointF p0 = points.get(k - 1);
                    PointF p1 = points.get(k);
                    lineStressFillPath.moveTo(p1.x, p1.y);
                    lineStressFillPath.lineTo(p1.x, mHeight - NORMAL_SHADOW_PADDING);
                    lineStressFillPath.lineTo(p0.x, mHeight - NORMAL_SHADOW_PADDING);
                    lineStressFillPath.lineTo(p0.x, p0.y);
                    // The k parity matches i in drawLinesAndPoints, so this fill follows the same
                    // twist as the drawn curve.
                    if (k % 2 == 0){
                        //如果是偶数,使弧度是向下
                        lineStressFillPath.cubicTo(
                                ((p0.x + p1.x) / 2), ((p0.y + p1.y) / 2 - 2),
                                ((p0.x + p1.x) / 2), ((p0.y + p1.y) / 2 + 2),
                                p1.x, p1.y
                        );
                    }else {
                        lineStressFillPath.cubicTo(
                                (p0.x + p1.x) / 2, (p0.y + p1.y) / 2 + 2,
                                (p0.x + p1.x) / 2, (p0.y + p1.y) / 2 - 2,
                                p1.x, p1.y
                        );
                    }
                }
                // A vertical gradient from y 0 to the fill's bottom edge, mirrored beyond that
                // range, and set as a new shader on each fill.
                LinearGradient linearGradient = new LinearGradient(mItemWidth / 2, 0, mItemWidth/ 2, mHeight - NORMAL_SHADOW_PADDING, 0x5161ABF6, 0x00000, Shader.TileMode.MIRROR);
                darkShadowPaint.setShader(linearGradient);
                canvas.drawPath(lineStressFillPath, darkShadowPaint);
            }

            // Divider at the end of this run, from just under its curve point down to endY.
            canvas.drawLine(endX, lineStartY, endX, endY, linePaint);
        }
        linePaint.setPathEffect(null);
        // Leaves linePaint fully opaque for the next frame's curve.
        linePaint.setAlpha(255);
        canvas.restore();
    }


    /**
     * 绘制天气图标
     */
    private void drawWeatherIcon(Canvas canvas) {
        // Draws one icon per weather run, placed so it stays inside the visible window that starts
        // at the marker x.
        canvas.save();
        //开始绘制天气
        int scrollBarX = getScrollBarX();
        // Every icon shares one row, WEATHER_ICON_MARGIN above the air boxes.
        float startY = limitBtm - WEATHER_ICON_MARGIN;
        // dashDatas has one more entry than weatherDatas, so pair i maps to weather run i.
        for (int i = 0; i < dashDatas.size() - 1; i++) {
            float startX = dashDatas.get(i);
            float endX = dashDatas.get(i + 1);
            boolean flag = false;
            // Narrows each weather segment to the window [scrollBarX, scrollBarX + screenWidth]. The icon is
            // centred in what is left when it is wider than iconWidth; otherwise it is pushed
            // against the edge nearest the window. Segments wholly outside keep their icon at
            // their near edge, and one spanning the whole window is centred on it.
            if (startX < scrollBarX && endX < scrollBarX + screenWidth) {
                // 在左边
                startX = scrollBarX;
                flag = true;
            }
            if (endX > scrollBarX + screenWidth && startX > scrollBarX) {
                endX = scrollBarX + screenWidth;
            }
            float centerX;
            float gap = endX - startX;
            if (gap > iconWidth) {
                centerX = startX + gap / 2f;
            } else {
                // 没有完整的图标展示
                if (flag) {
                    // 在左边
                    centerX = endX - iconWidth / 2f;
                } else {
                    centerX = startX + iconWidth / 2f;
                }
            }
            // Final overrides for runs fully left or right of the window, and for a run spanning
            // the whole window, replace the centre chosen above.
            if (endX < scrollBarX) {
                centerX = endX - iconWidth / 2f;
            } else if (startX > scrollBarX + screenWidth) {
                centerX = startX + iconWidth / 2f;
            }else if (startX < scrollBarX && endX > scrollBarX + screenWidth) {
                centerX = scrollBarX + screenWidth / 2f;
            }
            // The bitmap is decoded from resources again for each run on every draw.
            Bitmap bitmap = BitmapFactory.decodeResource(MyApp.getInstance().getResources(), HWeather.getWeatherPic(weatherDatas.get(i).second));
            canvas.drawBitmap(bitmap, null, new RectF(centerX - iconWidth / 2f, startY - iconWidth / 2f, centerX + iconWidth / 2f, startY + iconWidth / 2f), null);
        }
        canvas.restore();

    }

    /**
     * 计算像素点间隔
     * <p>
     * 数据最大值和最小值
     */
    private void calculatePointGap() {
        // Max and min restart from the int extremes, so each pass takes the current data's own bounds.
        maxTemperature = Integer.MIN_VALUE;
        // Computes mUnitHeight from the data's whole-degree range; it is called from onMeasure and
        // onSizeChanged.
        minTemperature = Integer.MAX_VALUE;
        for (CYHourly d : data) {
            maxTemperature = Math.max((int) d.temperature.value, maxTemperature);
            minTemperature = Math.min((int) d.temperature.value, minTemperature);
        }
        // Example: mHeight 380, minPointHeight 210 and padding 14 leave 156px; a 10-degree range
        // gives 156 / 20 = 7.8px per degree, and the hottest point lands at y 78. Equal
        // temperatures give a zero range, which is replaced by 1 so the division stays finite.
        float pointGap = (maxTemperature - minTemperature) * 1.f;
        if (pointGap == 0) {
            pointGap = 1.f;
        }
        //  曲线的时候，需要左右上下上下都留噶padding
        mUnitHeight = (mHeight - minPointHeight - mDefaultPadding) / (pointGap * SCALE_FACTOR);
    }

    /**
     * 获得点滑动到 currentX时候的Y值
     *
     * @param currentX
     * @return
     */
    private float getCurPopY(int currentX) {
        // Finds the cell holding currentX, then interpolates linearly toward the next point. With
        // padding 14 and 72px cells, x 100 falls in cell 1 (x 86), so y moves 14/72 of the way to
        // point 2.
        float currentY = 0;
        if (points.size() == 0) {
            return currentY;
        }
        int tempXEnd = mDefaultPadding;
        PointF startPoint = null;
        int pos;
        //先算出当前值在mPoints里面的位置
        for (pos = 0; pos < mItemSize; pos++) {
            tempXEnd = tempXEnd + mItemWidth;
            if (currentX < (tempXEnd)) {
                startPoint = points.get(pos);
                break;
            }
        }
        //算出下一个值在mPoints里面的位置
        pos = pos + 1;
        //计算出当前点在当前两个点之间Y的位置
        if (pos < mItemSize && startPoint != null) {
            PointF endPoint = points.get(pos);
            // The fraction of a cell travelled scales the y difference to the next point; the
            // result is truncated to whole pixels.
            currentY = (int) (startPoint.y + (currentX - startPoint.x) * 1.0 / mItemWidth * (endPoint.y - startPoint.y));
        } else {
            // When no later point is in range, the marker uses the last hour's y.
            currentY = points.get(mItemSize - 1).y;
        }
        return currentY;
    }


    /**
     * 重新抽象天气集合
     */
    private void initWeatherMap() {
        // Collapses consecutive equal weather values into (count, value) runs. A, A, B, B, B, A
        // becomes (2, A), (3, B), (1, A), and the counts always add up to data.size().
        weatherDatas.clear();
        // Replaced by the first value at i == 0, so the first hour counts as a match and starts
        // the first run at 1.
        String temp = "";
        int count = 0;
        for (int i = 0; i < data.size(); i++) {
            CYHourly hourly = data.get(i);
            if (i == 0) {
                temp = hourly.skycon.value;
            }
            if (!hourly.skycon.value.equals(temp)) {
                Pair<Integer, String> pair = new Pair<>(count, temp);
                weatherDatas.add(pair);
                count = 1;
            } else {
                count++;
            }
            temp = hourly.skycon.value;

            // The last run is added only here, after the loop reaches the final hour.
            if (i == data.size() - 1) {
                Pair<Integer, String> pair = new Pair<>(count, temp);
                weatherDatas.add(pair);
            }
        }
    }

    /**
     * 重新抽象风力集合
     */
    private void initWindMap() {
        // Same run grouping as initWeatherMap, keyed by the wind-level text from
        // HWeather.windLevel of each hour's speed; drawAxis draws one bar per run.
        windDatas.clear();
        String temp = "";
        int count = 0;
        for (int i = 0; i < data.size(); i++) {
            CYHourly hourly = data.get(i);
            if (i == 0) {
                temp = HWeather.windLevel(hourly.wind.speed);
            }
            if (!HWeather.windLevel(hourly.wind.speed).equals(temp)) {
                Pair<Integer, String> pair = new Pair<>(count, temp);
                windDatas.add(pair);
                count = 1;
            } else {
                count++;
            }
            temp = HWeather.windLevel(hourly.wind.speed);

            if (i == data.size() - 1) {
                Pair<Integer, String> pair = new Pair<>(count, temp);
                windDatas.add(pair);
            }
        }
    }

    public void setData(List<CYHourly> data) {
        // Null or empty lists are ignored and the previous data stays. Otherwise the list is kept
        // as given and mItemSize and the width follow its size.
        if (data == null || data.size() == 0) {
            return;
        }
        this.data = data;
        mItemSize = data.size();
        mWidth = mDefaultPadding * 2 + mItemSize * mItemWidth;
        // Rebuilds the runs and requests layout, so the new width and the point heights take
        // effect.
        notifyDataSetChanged();
    }

    /**
     * The caller passes the current and maximum scroll amounts; the current hour is recomputed
     * before the redraw, so the bubble and the highlighted air label match.
     */
    public void setScrollOffset(int off, int maxOff) {
        this.maxScrollOffset = maxOff;
        this.scrollOffset = off;
        this.mCurrentItemIndex = calculateItemIndex();
        this.invalidate();
    }

    /**
     * Divides the marker's distance past the padding by the cell width. x 300 with padding 14 and
     * 72px cells gives 286 / 72, truncated to 3. An index at or past data.size() is pulled back by
     * one.
     */
    private int calculateItemIndex(){
        int scrollBarX = getScrollBarX();
        if (scrollBarX <= mDefaultPadding){
            return 0;
        }
        int i = (int) ((scrollBarX - mDefaultPadding) / (mItemWidth * 1.f));
        return (i >= data.size() ? (i - 1) : i);
    }

}
