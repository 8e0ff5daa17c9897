/*
 * Row data pairing a step count with rq, both stored as strings.
 */
package com.renlerix.mhweather.bean;

import androidx.annotation.Keep;

@Keep
public class StepsListItem {
    /**
     * Package-private fields, so classes in the bean package can also set them directly.
     */
    String rq;
    String steps;

    /**
     * Takes steps first and rq second, the reverse of the field declaration order.
     */
    public StepsListItem(String steps,String rq) {
        this.rq = rq;
        this.steps = steps;
    }

    public String getRq() {
        return rq;
    }

    public String getSteps() {
        return steps;
    }

    public void setRq(String rq) {
        this.rq = rq;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }
}
