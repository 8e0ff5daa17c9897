/*
 * Row data for a gold list, holding four strings set together by the constructor.
 */
package com.renlerix.mhweather.bean;

import androidx.annotation.Keep;

@Keep
public class GoldListItem {

    private String rq;
    private String gold;
    private String gold_type;
    private String title;

    /**
     * The parameter order (rq, title, gold, gold_type) differs from the field order, so callers
     * must follow the signature. gold is text, not a number.
     */
    public GoldListItem(String rq, String title, String gold, String gold_type) {
        this.rq = rq;
        this.title = title;
        this.gold = gold;
        this.gold_type = gold_type;
    }

    public String getGold() {
        return gold;
    }

    public String getGold_type() {
        return gold_type;
    }

    public String getRq() {
        return rq;
    }

    public String getTitle() {
        return title;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public void setGold_type(String gold_type) {
        this.gold_type = gold_type;
    }

    public void setRq(String rq) {
        this.rq = rq;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
