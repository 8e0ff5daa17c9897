/*
 * Nested data holder for a configuration response: a status flag and message, a list of AdBean
 * entries, a ChannelBean, an OtherBean and an UpdateBean. Every field in the nested classes is a
 * String except apk_exists, so callers parse numeric values themselves. Unlike CardItemBean,
 * neither this class nor its nested classes implement Serializable. @Keep keeps the names and
 * members when code is shrunk.
 */
package com.renlerix.mhweather.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ConfigBean {

    /**
     * May be null when never set; each entry describes one ad slot.
     */
    private List<AdBean> ad;
    private ChannelBean channel;
    private String msg;
    private OtherBean other;
    /**
     * Read through isStatus, the JavaBean getter form for booleans.
     */
    private boolean status;
    private UpdateBean update;

    public List<AdBean> getAd() {
        return ad;
    }

    public ChannelBean getChannel() {
        return channel;
    }

    public String getMsg() {
        return msg;
    }

    public OtherBean getOther() {
        return other;
    }

    public UpdateBean getUpdate() {
        return update;
    }

    public boolean isStatus() {
        return status;
    }

    public void setAd(List<AdBean> ad) {
        this.ad = ad;
    }

    public void setChannel(ChannelBean channel) {
        this.channel = channel;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOther(OtherBean other) {
        this.other = other;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setUpdate(UpdateBean update) {
        this.update = update;
    }

    /**
     * One ad entry made of seven string fields with getters and setters.
     */
    public static class AdBean {

        private String append1;
        private String append2;
        private String code;
        private String id;
        /**
         * Holds the value as a raw string; nothing here parses it.
         */
        private String json;
        private String platform;
        private String position;

        public String getAppend1() {
            return append1;
        }

        public String getAppend2() {
            return append2;
        }

        public String getCode() {
            return code;
        }

        public String getId() {
            return id;
        }

        public String getJson() {
            return json;
        }

        public String getPlatform() {
            return platform;
        }

        public String getPosition() {
            return position;
        }

        public void setAppend1(String append1) {
            this.append1 = append1;
        }

        public void setAppend2(String append2) {
            this.append2 = append2;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setJson(String json) {
            this.json = json;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setPosition(String position) {
            this.position = position;
        }
    }

    /**
     * Channel record made entirely of string fields, including db_status, which stays text rather
     * than a number or flag.
     */
    public static class ChannelBean {

        private String db_status;
        private String id;
        private String name;
        private String p1;
        private String p2;
        private String p3;
        private String p4;
        private String p5;
        private String p6;

        public String getDb_status() {
            return db_status;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getP1() {
            return p1;
        }

        public String getP2() {
            return p2;
        }

        public String getP3() {
            return p3;
        }

        public String getP4() {
            return p4;
        }

        public String getP5() {
            return p5;
        }

        public String getP6() {
            return p6;
        }

        public void setDb_status(String db_status) {
            this.db_status = db_status;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setP1(String p1) {
            this.p1 = p1;
        }

        public void setP2(String p2) {
            this.p2 = p2;
        }

        public void setP3(String p3) {
            this.p3 = p3;
        }

        public void setP4(String p4) {
            this.p4 = p4;
        }

        public void setP5(String p5) {
            this.p5 = p5;
        }

        public void setP6(String p6) {
            this.p6 = p6;
        }
    }

    /**
     * Holder for further settings, all kept as strings; popDistance1 and popDistance2 are not
     * parsed into numbers here.
     */
    public static class OtherBean {

        private String earnRed;
        private String popDistance1;
        private String popDistance2;
        private String scratchRed;
        private String sm;

        public String getEarnRed() {
            return earnRed;
        }

        public String getPopDistance1() {
            return popDistance1;
        }

        public String getPopDistance2() {
            return popDistance2;
        }

        public String getScratchRed() {
            return scratchRed;
        }

        public String getSm() {
            return sm;
        }

        public void setEarnRed(String earnRed) {
            this.earnRed = earnRed;
        }

        public void setPopDistance1(String popDistance1) {
            this.popDistance1 = popDistance1;
        }

        public void setPopDistance2(String popDistance2) {
            this.popDistance2 = popDistance2;
        }

        public void setScratchRed(String scratchRed) {
            this.scratchRed = scratchRed;
        }

        public void setSm(String sm) {
            this.sm = sm;
        }
    }

    /**
     * Update information: a description, a URL, a version string and one boolean.
     */
    public static class UpdateBean {

        private String app_update_desc;
        /**
         * The only non-String field in the nested classes, read through isApk_exists.
         */
        private boolean apk_exists;
        private String url;
        /**
         * Kept as a string, so comparing versions needs parsing by the caller.
         */
        private String version;

        public String getApp_update_desc() {
            return app_update_desc;
        }

        public String getUrl() {
            return url;
        }

        public String getVersion() {
            return version;
        }

        public boolean isApk_exists() {
            return apk_exists;
        }

        public void setApk_exists(boolean apk_exists) {
            this.apk_exists = apk_exists;
        }

        public void setApp_update_desc(String app_update_desc) {
            this.app_update_desc = app_update_desc;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
