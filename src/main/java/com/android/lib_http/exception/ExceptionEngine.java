/*
 * Turns any Throwable from a request into an ApiException with a category code and a display
 * message. A Retrofit HttpException gets HTTP_401 or HTTP_ERROR plus the host and path of the
 * failing request. A ServerException keeps its own code and uses its attached object as the URL.
 * Gson, org.json and Android parse errors become PARSE_ERROR, ConnectException becomes
 * NETWORD_ERROR, and anything else becomes UNKNOWN.
 */
package com.android.lib_http.exception;

import android.net.ParseException;

import com.google.gson.JsonParseException;

import retrofit2.HttpException;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;

/**
 * Desc异常处理类
 */
public class ExceptionEngine {

    //对应HTTP的状态码
    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;
    private static final int GATEWAY_TIMEOUT = 504;


    public static ApiException handleException(Throwable e) {
        ApiException ex;
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            String requestUrl = "";
            // Each link of the response, raw, request, url chain is checked for null, so a missing
            // response leaves requestUrl empty instead of throwing.
            if (null != httpException.response() && null != httpException.response().raw()
                    && null != httpException.response().raw().request()
                    && null != httpException.response().raw().request().url()) {
                try {
                    URL url = new URL(httpException.response().raw().request().url().toString());
                    // Keeps only the host and path and drops the scheme, port and query; a URL
                    // with host h, path /v1/user and query ?id=3 gives h/v1/user.
                    requestUrl = url.getHost() + url.getPath();
                } catch (MalformedURLException ex1) {
                    // A malformed URL is only logged, and requestUrl stays empty.
                    ex1.printStackTrace();
                }
            }
            // Every status, listed or not, reaches the default branch, so the result depends only
            // on whether the status equals 401.
            switch (httpException.code()) {
                case UNAUTHORIZED:
                case FORBIDDEN:
                case NOT_FOUND:
                case REQUEST_TIMEOUT:
                case GATEWAY_TIMEOUT:
                case INTERNAL_SERVER_ERROR:
                case BAD_GATEWAY:
                case SERVICE_UNAVAILABLE:
                default:
                    // Example: status 503 gives code 1003 (HTTP_ERROR), and status 401 gives code
                    // 401.
                    if(httpException.code() != ApiErrorCode.HTTP_401){
                        ex = new ApiException(httpException, ApiErrorCode.HTTP_ERROR);
                    }else{
                        ex = new ApiException(httpException, ApiErrorCode.HTTP_401);
                    }
                    break;
            }
            ex.setReuqestUrl(requestUrl);
            ex.setDisplayMessage(e.getMessage());
            return ex;
        } else if (e instanceof ServerException) {
            ServerException resultException = (ServerException) e;
            ex = new ApiException(resultException, resultException.getCode());
            if (resultException.getObject() != null) {
                // The attached object must be a String, because it is cast before being stored as
                // the request URL.
                ex.setReuqestUrl((String) resultException.getObject());
            }
            ex.setDisplayMessage(resultException.getMessage());
            return ex;
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            ex = new ApiException(e, ApiErrorCode.PARSE_ERROR);
            ex.setDisplayMessage(e.getMessage());
            return ex;
        } else if (e instanceof ConnectException) {
            ex = new ApiException(e, ApiErrorCode.NETWORD_ERROR);
            ex.setDisplayMessage(e.getMessage());
            return ex;
        } else {
            // Any other Throwable, such as a socket timeout that is not a ConnectException, ends
            // up here as UNKNOWN.
            ex = new ApiException(e, ApiErrorCode.UNKNOWN);
            ex.setDisplayMessage(e.getMessage());
            return ex;
        }
    }
}
