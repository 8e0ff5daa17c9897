/*
 * Draws a row of small ovals, one per ViewPager page, with the current page's oval painted opaque
 * white over the translucent ones. attachToViewPager reads the page count from the adapter,
 * registers a scroll listener that stores the current position and redraws, and requests a layout
 * so that onMeasure sizes the view to the dots. Before it is attached the count is 0 and nothing
 * is drawn. gap, width and height are in dp and are converted with Ui.dip2px.
 */
package com.renlerix.mhweather.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.renlerix.mhweather.base.utils.Ui;

/**
 * 椭圆viewpager指示器
 */
public class OvalViewPagerIndicator extends View {

    Paint whitePaint;
    Paint currentPaint;
    int gap = 5;//间隙
    int height = 4;//指示器高度
    int width = 4;//指示器宽度
    int count;//指示器个数
    int curPosition;
    float offset;
    boolean scrollable = false;//指示器是否可滚动的
    private ViewPager mViewPager;

    public OvalViewPagerIndicator(Context context) {
        this(context, null);
    }

    public OvalViewPagerIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OvalViewPagerIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(Color.parseColor("#99FFFFFF"));
        whitePaint.setStyle(Paint.Style.FILL);
        currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentPaint.setColor(Color.parseColor("#FFFFFF"));
        currentPaint.setStyle(Paint.Style.FILL);
    }

    public void attachToViewPager(final ViewPager viewPager) {
        this.mViewPager = viewPager;
        //获取viewpager指示器个数
        count = mViewPager.getAdapter().getCount();
        //监听viewpager滚动
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a drag onPageScrolled reports the left-hand page, so the highlight jumps
                // between dots and ignores positionOffset; while swiping from page 0 to page 1 it
                // stays on 0 until the scroll lands on 1.
                curPosition = position;
                //刷新滚动
                postInvalidate();
            }
        });
        //开始绘制
        requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only clears the reference; the listener added in attachToViewPager stays registered.
        mViewPager = null;
    }

    int left;
    int right;
    int cLeft;
    int cRight;
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画全部指示器
        for (int i = 0; i < count; i++) {
            // Each dot starts at i * (gap + width) dp, so with the defaults dot 2 spans 18 to 22
            // dp.
            left=Ui.dip2px((gap + width) * i);
            right=left+Ui.dip2px(width);
            canvas.drawOval(new RectF(left,0,right,Ui.dip2px(height)),whitePaint);
        }
        //画当前位置指示器
        cLeft=Ui.dip2px( (curPosition) * (gap + width)) ;
        cRight=cLeft+Ui.dip2px(width);
        canvas.drawOval(new RectF(cLeft,0, cRight, Ui.dip2px(height)), currentPaint);
    }

    //测量走这里
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is count dots plus count - 1 gaps, for example 3 * 4 + 2 * 5 = 22 dp. The measure
        // specs are ignored, so the parent cannot resize the view. With no pages it is 0 wide.
        int totalWidth = Math.max(0, (count-1) * gap + (count * width));
        // The view is exactly as tall as one dot, and both sizes pass through the same dp
        // conversion as onDraw.
        setMeasuredDimension(Ui.dip2px(totalWidth), Ui.dip2px(height));
    }
}
