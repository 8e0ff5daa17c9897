/*
 * Gson model for the common reply envelope: a code, a message and a payload, with isSuccess
 * deciding which codes count as success.
 */
package com.android.lib_http;

import com.google.gson.annotations.SerializedName;

public class BaseResponse<VM> {
    protected static final int SUCCESSFUL = 0;//任务成功
    public static final int SUCCESSFUL_ANONYMOUS_ONE = 1000;//成功
    public static final int SUCCESSFUL_ANONYMOUS_TWO = 1001; //成功
    protected static final int HTTP_SUCCESS = 200;//成功
    public static final int SUCCESSFUL_TIMES_TAMP = 60003;
    public static final int SUCCESSFUL_WX_MOBILE_NOT_BIND = 20018; //未绑定手机号
    public static final int FAILD_COIN_IS_INADEQUATE = 50000;// 金币不足

    /**
     * The payload may arrive under the key result, data or info, and any of them fills this field.
     */
    @SerializedName(value = "result", alternate = {"data", "info"})
    public VM result;
    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;

    public boolean isSuccess() {
        // Six codes pass, for example 0, 200 or 20018; any other value, such as 50000, makes this
        // false.
        return SUCCESSFUL == code || SUCCESSFUL_TIMES_TAMP == code || SUCCESSFUL_WX_MOBILE_NOT_BIND == code
                || SUCCESSFUL_ANONYMOUS_ONE == code || SUCCESSFUL_ANONYMOUS_TWO == code
                || HTTP_SUCCESS == code;
    }
}
