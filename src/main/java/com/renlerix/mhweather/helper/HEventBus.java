/*
 * Carries city-choice events over the default EventBus from the city pages and the locator to
 * subscribers such as WalkFragment.
 */
package com.renlerix.mhweather.helper;

import org.greenrobot.eventbus.EventBus;

/**
 * 城市选择事件：城市页（管理、搜索、省、市）选好城市后经 EventBus 发出，
 * 走走 tab（WalkFragment）收到后切到这个城市的天气页，城市列表变了就重建天气页。
 */
public class HEventBus {

    /**
     * 选择当前城市。adcode 是要显示的城市的 adcode，可以为 null（只刷新城市列表）。
     */
    public static class ChooseCurrentCity {
        /**
         * Null asks subscribers to refresh the city list without changing which city is shown.
         */
        public final String adcode;

        public ChooseCurrentCity(String adcode) {
            this.adcode = adcode;
        }
    }

    public static void postChooseCurrentCity(String adcode) {
        // Posted on the default bus; subscribers with ThreadMode.MAIN get it on the main thread.
        EventBus.getDefault().post(new ChooseCurrentCity(adcode));
    }
}
