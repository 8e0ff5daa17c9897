// Small replacement for the WebProgress library (me.jingbin.progress), written for this app: a thin
// bar across the top of a web page that fills with the load progress and fades out when done.
package me.jingbin.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WebProgress extends FrameLayout {
    private static final int DEFAULT_HEIGHT_DP = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress = 0;

    public WebProgress(Context context) {
        this(context, null);
    }

    public WebProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        paint.setColor(Color.parseColor("#3cb035"));
    }

    /** Bar colour, e.g. "#3cb035". */
    public void setColor(String color) {
        paint.setColor(Color.parseColor(color));
        invalidate();
    }

    /** Makes the bar visible again, starting from 0. */
    public void show() {
        animate().cancel();
        setAlpha(1f);
        setVisibility(VISIBLE);
        progress = 0;
        invalidate();
    }

    /** Page done: the bar runs to the end and fades out. */
    public void hide() {
        setWebProgress(100);
    }

    /** Load progress 0..100; from 95 on the bar is full and fades out. */
    public void setWebProgress(int newProgress) {
        if (getVisibility() != VISIBLE) return;
        if (newProgress < 95) {
            progress = Math.max(0, newProgress);
            invalidate();
            return;
        }
        if (progress == 100) return;
        progress = 100;
        invalidate();
        animate().alpha(0f).setDuration(300).withEndAction(() -> {
            setVisibility(GONE);
            setAlpha(1f);
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = Math.round(DEFAULT_HEIGHT_DP * getResources().getDisplayMetrics().density);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
