/*
 * Gives loaders helpers to build request URLs from the Host API root and to get service instances
 * for an interface from ApiServiceManager.
 */
package com.renlerix.mhweather.remote.loader;

import com.android.lib_http.ApiServiceManager;
import com.android.lib_http.Host;

/**
 * 站内请求器
 */
public class BaseLoader {

  /**
   * Plain string concatenation, so the route must carry any separator it needs after Host.api().
   */
  protected static String api(String route) {
    return Host.api() + route;
  }

  <T> T getService(Class<T> serviceClass) {
    return ApiServiceManager.instance().getApiService(serviceClass);
  }

  public interface Keys {

    String userId = "userId";
  }
}
