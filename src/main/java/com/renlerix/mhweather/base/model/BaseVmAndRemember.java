/*
 * Model base that saves and removes itself through Pref. The key is the runtime class's full name,
 * so all instances of one subclass share one stored entry.
 */
package com.renlerix.mhweather.base.model;

import com.renlerix.mhweather.base.utils.Pref;

public class BaseVmAndRemember extends BaseVm implements Pref.Rememberable {

    @Override
    public String rememberKey() {
        return getClass().getName();
    }

    @Override
    public Pref.Rememberable remember() {
        return Pref.remember(this);
    }

    @Override
    public Pref.Rememberable forget() {
        return Pref.forget(this);
    }
}
