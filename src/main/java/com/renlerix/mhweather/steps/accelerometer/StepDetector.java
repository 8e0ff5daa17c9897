/*
 * Turns raw accelerometer samples into step events by tracking the magnitude of the vector and
 * calling countStep on peaks that qualify.
 */
package com.renlerix.mhweather.steps.accelerometer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 加速度计检测步子：加速度模长的每个波峰算一步，波峰须高于阈值，且与上一步至少相隔 MIN_INTERVAL
 */
public class StepDetector implements SensorEventListener {
    /** 波峰阈值（m/s²），静止时模长约为重力 9.8 */
    private static final float THRESHOLD = 11.5f;
    /** 两步之间的最短时间（纳秒，与 SensorEvent.timestamp 同单位） */
    private static final long MIN_INTERVAL = 250_000_000L;

    private final StepCountListener stepCountListener;
    private float lastValue;
    private boolean rising;
    /**
     * Starting at minus the interval lets the first peak pass the spacing check for any timestamp
     * of zero or more.
     */
    private long lastStepTime = -MIN_INTERVAL;

    public StepDetector(StepCountListener stepCountListener) {
        this.stepCountListener = stepCountListener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        // Example: samples 10, 12, 11. At 12, rising becomes true. At 11 the value falls and 12
        // exceeds 11.5, so one step is counted. The spacing check lets at most four steps per
        // second through.
        float value = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        // 上升后开始下降：上一个值是波峰
        if (rising && value < lastValue && lastValue > THRESHOLD && event.timestamp - lastStepTime >= MIN_INTERVAL) {
            lastStepTime = event.timestamp;
            stepCountListener.countStep();
        }
        rising = value > lastValue;
        lastValue = value;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
