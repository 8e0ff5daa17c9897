/*
 * Maps an API error code to a one-time toast and reports whether the code was handled. Parse and
 * HTTP errors, lost network and unknown errors each get a fixed message. HTTP 401 is accepted
 * silently. Any other code shows the exception's own display message and returns false.
 */
package com.renlerix.mhweather.base.net;

import com.android.lib_http.exception.ApiErrorCode;
import com.android.lib_http.exception.ApiException;
import com.renlerix.mhweather.base.utils.Toast;

public class ApiExceptionHandler {

    public static boolean handle(ApiException e) {//返回bool，Flag记录是否处理这异常
        switch (e.getCode()) {
            case ApiErrorCode.PARSE_ERROR:
            case ApiErrorCode.HTTP_ERROR: {
                Toast.showOnce("网络错误");
                break;
            }
            case ApiErrorCode.NETWORD_ERROR: {
                Toast.showOnce("当前网络不可用");
                break;
            }

            case ApiErrorCode.UNKNOWN: {
                Toast.showOnce("请求数据失败");
                break;
            }
            case ApiErrorCode.HTTP_401: {

                break;
            }
            default:
                Toast.showOnce(e.getDisplayMessage());
                return false;
        }
        return true;
    }


}
