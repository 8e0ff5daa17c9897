/*
 * Holds the running step total for one date string and passes it on after each step. It resets
 * when the formatted local date changes.
 */
package com.renlerix.mhweather.steps.accelerometer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 计步：保存今天的步数，每检测到一步加一，新的一天从 0 开始，并把当前步数传给 StepValuePassListener
 */
public class StepCount implements StepCountListener {
    private final StepValuePassListener stepValuePassListener;
    private String day;
    private int count;

    /**
     * @param day   count 所属的日期 yyyy-MM-dd
     * @param count 这一天已有的步数
     */
    public StepCount(String day, int count, StepValuePassListener stepValuePassListener) {
        this.day = day;
        this.count = count;
        this.stepValuePassListener = stepValuePassListener;
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    @Override
    public void countStep() {
        String today = today();
        // Dates are compared as yyyy-MM-dd strings. After midnight the count restarts at 0, so the
        // first step of a new day reports 1.
        if (!today.equals(day)) {
            day = today;
            count = 0;
        }
        count++;
        stepValuePassListener.stepChanged(count);
    }
}
