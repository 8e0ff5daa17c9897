/*
 * Data holder for a user: identity, profile and counter fields stored as strings, plus two integer
 * settings. It carries no logic, and @Keep preserves its names when code is shrunk.
 */
package com.renlerix.mhweather.bean;

import androidx.annotation.Keep;

@Keep
public class UserBean {

    private String id;
    private String openid;
    private String nickname;
    private String gender;
    private String avatar;
    private String last_login;
    private String pid;
    /**
     * Gold and steps are strings, so arithmetic on them needs parsing first.
     */
    private String gold;
    private String steps;
    /**
     * Both int fields default to 0 when never set.
     */
    private int popStyle;
    private int card_exception;

    public String getAvatar() {
        return avatar;
    }

    public int getCard_exception() {
        return card_exception;
    }

    public String getGender() {
        return gender;
    }

    public String getGold() {
        return gold;
    }

    public String getId() {
        return id;
    }

    public String getLast_login() {
        return last_login;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenid() {
        return openid;
    }

    public String getPid() {
        return pid;
    }

    public int getPopStyle() {
        return popStyle;
    }

    public String getSteps() {
        return steps;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCard_exception(int card_exception) {
        this.card_exception = card_exception;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLast_login(String last_login) {
        this.last_login = last_login;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPopStyle(int popStyle) {
        this.popStyle = popStyle;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }
}
