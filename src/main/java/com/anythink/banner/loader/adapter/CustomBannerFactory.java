/*
 * Builds banner adapters by reflection from a class name: it loads the class, checks that it
 * subclasses CustomBannerAdapter, and calls its no-argument constructor.
 */
package com.anythink.banner.loader.adapter;

import com.anythink.banner.unitgroup.api.CustomBannerAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class CustomBannerFactory {

    protected static CustomBannerFactory instance = new CustomBannerFactory();

    private static CustomBannerAdapter instantiate(Class<? extends CustomBannerAdapter> cls) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Constructor<? extends CustomBannerAdapter> ctor = cls.getDeclaredConstructor();
        // setAccessible lets a private or package-private no-argument constructor be used.
        ctor.setAccessible(true);
        return ctor.newInstance();
    }

    public static CustomBannerAdapter createAdapter(String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        if (className != null) {
            // asSubclass throws ClassCastException if the named class is not a
            // CustomBannerAdapter.
            Class<? extends CustomBannerAdapter> cls = Class.forName(className).asSubclass(CustomBannerAdapter.class);
            return instantiate(cls);
        } else {
            // A null name returns null instead of throwing.
            return null;
        }
    }

}
