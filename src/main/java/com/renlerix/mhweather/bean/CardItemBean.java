/*
 * Serializable data holder for one card: integer amounts and counts, a large-image string and a
 * list of CardItemImageBean entries, each reached through plain getters and setters. @Keep stops
 * code shrinking from removing or renaming the class and its members.
 */
package com.renlerix.mhweather.bean;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class CardItemBean implements Serializable {

    private int index;
    private int gold;
    private int cover_gold;
    private int multiple_gold;
    private String big_img;
    private int num;
    private int play_video;
    /**
     * Stays null until set, so callers check it before iterating.
     */
    private List<CardItemImageBean> small_img;

    public String getBig_img() {
        return big_img;
    }

    public int getCover_gold() {
        return cover_gold;
    }

    public int getGold() {
        return gold;
    }

    public int getIndex() {
        return index;
    }

    public int getMultiple_gold() {
        return multiple_gold;
    }

    public int getNum() {
        return num;
    }

    public int getPlay_video() {
        return play_video;
    }

    public List<CardItemImageBean> getSmall_img() {
        return small_img;
    }

    public void setBig_img(String big_img) {
        this.big_img = big_img;
    }

    public void setCover_gold(int cover_gold) {
        this.cover_gold = cover_gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMultiple_gold(int multiple_gold) {
        this.multiple_gold = multiple_gold;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setPlay_video(int play_video) {
        this.play_video = play_video;
    }

    public void setSmall_img(List<CardItemImageBean> small_img) {
        this.small_img = small_img;
    }
}
