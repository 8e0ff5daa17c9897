/*
 * Serializable holder for one small card image: a URL string and two boolean flags.
 */
package com.renlerix.mhweather.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class CardItemImageBean  implements Serializable {
    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isCoin() {
        return isCoin;
    }

    public boolean isNeedAnim() {
        return isNeedAnim;
    }

    /**
     * The setters drop the "is" prefix of the fields, following the JavaBean naming convention for
     * booleans.
     */
    public void setCoin(boolean coin) {
        isCoin = coin;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNeedAnim(boolean needAnim) {
        isNeedAnim = needAnim;
    }

    private String imageUrl;
    private boolean isCoin;
    private boolean isNeedAnim;
}
