/*
 * Fixed integer codes for failure categories, plus HTTP status 401.
 */
package com.android.lib_http.exception;

/**
 * Desc异常定义类，Code = 1000 通用错误
 */
public interface ApiErrorCode {

    int UNKNOWN = 1000;

    int PARSE_ERROR = 1001;

    int NETWORD_ERROR = 1002;

    int HTTP_ERROR = 1003;

    int HTTP_401 = 401;

}
