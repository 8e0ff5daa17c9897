/*
 * Walks the first run of the app through Robolectric's shadows. With no city, the main screen asks
 * for both location permissions and opens the city manager, whose first locate fails with a toast.
 * The test then grants the permissions, gives the app's Geocoder a fixed address and feeds
 * LocationManager a GPS fix. It expects the located city to be stored, listed first in the city
 * manager and shown on the walk tab with its weather.
 */
package com.renlerix.mhweather.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlerix.mhweather.MainLooper;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.TestEnv;
import com.renlerix.mhweather.WalkTab;
import com.renlerix.mhweather.activity.MainActivity;
import com.renlerix.mhweather.activity.city.CityManagerActivity;
import com.renlerix.mhweather.manager.CityInfoManager;
import com.renlerix.mhweather.modle.city.CityInfo;
import com.renlerix.mhweather.utils.LocationUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Collections;
import java.util.Locale;

/** Job: locating the device (LocationManager and Geocoder, Robolectric's shadows standing for the phone). */
@RunWith(RobolectricTestRunner.class)
public class HLocationTest {
    private TestEnv env;

    @Before
    public void setUp() throws IOException {
        env = TestEnv.start();
        WalkTab.reset(env);
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void firstRunAsksForLocationAndLocatesTheDeviceOnceAllowedAndTheWalkTabShowsThePlace() {
        // no city yet: the main screen asks for location, the walk tab sends the user to the city manager, which
        // locates; location is not allowed yet
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // The intent the main screen started is used to build the city manager, since Robolectric
        // records started activities without launching them.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<CityManagerActivity> manager = Robolectric.buildActivity(CityManagerActivity.class, intent).setup();
        // Idling the main looper lets the manager's locate attempt run; without permission it ends
        // in the failure toast checked next.
        ShadowLooper.idleMainLooper();
        assertEquals("定位失败，请检查GPS开关", ShadowToast.getTextOfLatestToast());

        // allowed now, and the phone knows where it is (as the start host sets it)
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Address place = new Address(Locale.SIMPLIFIED_CHINESE);
        place.setAdminArea("北京市");
        place.setLocality("北京市");
        place.setSubLocality("朝阳区");
        // The Geocoder comes from LocationUtils' private static geocoder method, so the shadow
        // below sets the address on the instance that method gives the app.
        Geocoder geocoder = ReflectionHelpers.callStaticMethod(LocationUtils.class, "geocoder",
                ReflectionHelpers.ClassParameter.from(Context.class, context));
        shadowOf(geocoder).setFromLocation(Collections.singletonList(place));
        // Pausing and resuming the manager runs its resume path again, now with both permissions
        // granted.
        manager.pause().resume();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.92);
        here.setLongitude(116.44);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Idles the main looper so the simulated fix and its geocoded address are handled before
        // the stored city is read.
        ShadowLooper.idleMainLooper();

        CityInfo located = CityInfoManager.Companion.getInstance().getLocationEntity();
        assertEquals("110105", located.adcode);
        // lat is kept as a String, so the coordinate 39.92 compares as the text "39.92".
        assertEquals("39.92", located.lat);
        assertTrue(located.isLocate());
        RecyclerView rows = manager.get().findViewById(R.id.city_manager_list);
        // The list row and the walk tab update on later looper turns, so the test waits up to 5000
        // ms and 20000 ms for them instead of asserting at once.
        MainLooper.idleUntil(() -> "朝阳区".equals(((TextView) rows.getChildAt(0).findViewById(R.id.item_city_name)).getText().toString()), 5000);
        MainLooper.idleUntil(() -> "朝阳区".equals(WalkTab.cityName(main)) && WalkTab.weatherOf(WalkTab.shownPage(main)) != null, 20000);
    }
}
