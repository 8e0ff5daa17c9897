/*
 * Callback fired once per counted step; it takes no arguments.
 */
package com.renlerix.mhweather.steps.accelerometer;

/**
 *   步数统计监听程序
 *
 */
public interface StepCountListener {
    public abstract void countStep();
}
