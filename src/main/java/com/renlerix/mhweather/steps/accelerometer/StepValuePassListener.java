package com.renlerix.mhweather.steps.accelerometer;

/**
 * 当前步数传递接口程序
 *
 */
public interface StepValuePassListener {
    /**
     * 步数变化时回调
     * @param currentStep 当前步数
     */
    public abstract void stepChanged(int currentStep);

}
