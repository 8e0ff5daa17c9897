/*
 * Keeps the coating in an off-screen ARGB bitmap sized to the view. onSizeChanged creates it and
 * drawMask paints the grey plus the watermark. Touch events draw round strokes into it with a
 * CLEAR paint, and onDraw copies it to the screen, so erased spots show whatever lies beneath. On
 * each finger lift the fully transparent pixels are counted and reported. destroyed and completed
 * are one-way flags: the first stops touch handling and callbacks, the second lets onCompleted
 * fire at most once.
 */
package com.renlerix.mhweather.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * 刮刮卡涂层：盖在九宫格上的一层灰色涂层（可叠加水印图），手指划过的地方被擦掉，
 * 每次抬起手指时算出已擦掉的百分比报给 EraseStatusListener。
 */
public class ScratchView extends View {

    /** 涂层颜色 */
    private static final int MASK_COLOR = Color.parseColor("#C0C0C0");
    /** 擦掉超过这个百分比，本控件自己报 onCompleted（调用方在 onProgress 里先 destory() 时不再报） */
    private static final int COMPLETE_PERCENT = 70;

    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private int[] pixels;
    /**
     * CLEAR mode sets every covered pixel to fully transparent, which is what getErasedPercent
     * counts. The 60 px stroke width is the default until setEraserSize changes it.
     */
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path erasePath = new Path();
    private float lastX, lastY;
    private Drawable watermark;
    private EraseStatusListener listener;
    private boolean destroyed = false;
    private boolean completed = false;

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeWidth(60f);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * 涂层上的水印图（位图平铺，形状图拉伸铺满）
     */
    public void setWatermark(int resId) {
        watermark = ContextCompat.getDrawable(getContext(), resId);
        if (watermark instanceof BitmapDrawable) {
            ((BitmapDrawable) watermark).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        // Before the first layout there is no bitmap, and onSizeChanged draws the mask with this
        // watermark later.
        if (maskBitmap != null) {
            drawMask();
        }
    }

    /**
     * 橡皮擦（画笔）粗细，单位 px
     */
    public void setEraserSize(float size) {
        erasePaint.setStrokeWidth(size);
    }

    public void setEraseStatusListener(EraseStatusListener listener) {
        this.listener = listener;
    }

    /**
     * 刮完：去掉整个涂层，不再响应手指，也不再回调
     */
    public void destory() {
        destroyed = true;
        listener = null;
        // Clearing the bitmap rather than dropping it keeps onDraw drawing a transparent layer.
        if (maskBitmap != null) {
            maskBitmap.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        // A new size creates a fresh full coating, so earlier strokes are gone. pixels is sized to
        // match so that getErasedPercent can reuse it.
        maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        pixels = new int[w * h];
        // A destroyed view keeps the new bitmap transparent, since Bitmap.createBitmap starts with
        // every pixel at zero.
        if (destroyed) {
            return;
        }
        drawMask();
    }

    private void drawMask() {
        maskBitmap.eraseColor(MASK_COLOR);
        if (watermark != null) {
            watermark.setBounds(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
            watermark.draw(maskCanvas);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (destroyed || maskBitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onTouch();
                }
                erasePath.reset();
                erasePath.moveTo(x, y);
                // 点一下也擦掉一个圆点
                erasePath.lineTo(x + 0.1f, y);
                break;
            case MotionEvent.ACTION_MOVE:
                erasePath.reset();
                // Each move erases only the segment since the last point, so strokes join up
                // without redrawing the whole path.
                erasePath.moveTo(lastX, lastY);
                erasePath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                erasePath.reset();
                // The lift point is erased before measuring, so the final segment counts toward
                // the percentage.
                erasePath.moveTo(lastX, lastY);
                erasePath.lineTo(x, y);
                maskCanvas.drawPath(erasePath, erasePaint);
                invalidate();
                reportProgress();
                return true;
            // Pointer events for extra fingers are consumed without erasing anything.
            default:
                return true;
        }
        maskCanvas.drawPath(erasePath, erasePaint);
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /**
     * 已擦掉（完全透明）的像素占整个涂层的百分比
     */
    private int getErasedPercent() {
        int w = maskBitmap.getWidth();
        int h = maskBitmap.getHeight();
        maskBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        long erased = 0;
        for (int pixel : pixels) {
            if (Color.alpha(pixel) == 0) {
                erased++;
            }
        }
        // Integer division truncates. On a 100 × 100 coating, 7,099 clear pixels give 70, which
        // does not exceed COMPLETE_PERCENT; 7,100 give 71 and complete.
        return (int) (erased * 100 / pixels.length);
    }

    private void reportProgress() {
        if (listener == null) {
            return;
        }
        int percent = getErasedPercent();
        listener.onProgress(percent);
        // onProgress 里调用方可能已 destory()（listener 为 null），那就不再报完成
        if (listener != null && !completed && percent > COMPLETE_PERCENT) {
            completed = true;
            listener.onCompleted(this);
        }
    }

    /**
     * 刮奖状态回调
     */
    public interface EraseStatusListener {
        /** 抬起手指时报告已擦掉的百分比（0~100） */
        void onProgress(int percent);

        /** 擦掉的部分超过完成比例 */
        void onCompleted(View view);

        /** 手指按下 */
        void onTouch();
    }
}
