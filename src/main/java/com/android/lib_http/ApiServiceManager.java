/*
 * Hands out one Retrofit-generated implementation per service interface. Each is built lazily
 * through the shared RetrofitManager and kept in a map keyed by the interface's canonical name, so
 * repeated lookups of the same interface return the same object.
 */
package com.android.lib_http;

import java.util.HashMap;
import java.util.Map;

public class ApiServiceManager {
    private final Map<String, Object> mServiceInstances;

    /**
     * The holder class delays building the manager until instance() is first called, and class
     * initialization runs that construction once.
     */
    private static class ApiServiceManagerHolder {
        private static final ApiServiceManager INSTANCE = new ApiServiceManager();
    }

    private ApiServiceManager() {
        mServiceInstances = new HashMap<>();
    }

    private <T> T initApiService(Class<T> apiService) {
        return RetrofitManager.getInstance().create(apiService);
    }

    public static ApiServiceManager instance() {
        return ApiServiceManagerHolder.INSTANCE;
    }

    public <T> T getApiService(Class<T> apiService) {
        Object obj = mServiceInstances.get(apiService.getCanonicalName());
        if (obj == null) {
            obj = initApiService(apiService);
            mServiceInstances.put(apiService.getCanonicalName(), obj);
        }
        // The unchecked cast holds because each stored value came from create(apiService) under
        // that interface's own name.
        return (T) obj;
    }
}
