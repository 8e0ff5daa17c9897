/*
 * Base for model classes whose toString renders the object as JSON with the shared Gson.
 */
package com.renlerix.mhweather.base.model;

import com.renlerix.mhweather.base.utils.Json;

public abstract class BaseVm implements Keep{
    @Override
    public String toString() {
        return Json.gson().toJson(this);
    }
}
