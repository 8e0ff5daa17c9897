/*
 * Callback that receives the current step count so the UI can refresh.
 */
package com.renlerix.mhweather.steps;

public interface UpdateUiCallBack {
    void updateUi(int stepCount);
}
