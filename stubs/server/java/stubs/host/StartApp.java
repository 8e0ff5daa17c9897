/*
 * The host that starts the app: Robolectric stands for the phone. It starts the replacement servers on
 * 127.0.0.1, points the app's settings at them, gives the device a location, launches the manifest's launcher
 * activity as a phone would and follows each activity it starts. It writes a PNG of each screen it reaches to
 * target/screens/ and prints the texts shown. Run by the README's start command; no job is scripted here.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.renlerix.mhweather.activity.BaseActivity;
import com.renlerix.mhweather.remote.loader.LoaderWeather;
import com.renlerix.mhweather.utils.LocationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubs.server.BackendServer;
import stubs.server.WeatherServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /** How long the host runs the app, in seconds (-Dstart.seconds). */
    private static final long SECONDS = Long.getLong("start.seconds", 40);

    @Test
    public void run() throws Exception {
        WeatherServer weather = WeatherServer.start(Integer.getInteger("weather.port", 0));
        BackendServer backend = BackendServer.start(Integer.getInteger("backend.port", 0));
        LoaderWeather.host = "http://127.0.0.1:" + weather.port() + "/v2.5/TOKEN";
        BaseActivity.baseUrl = backend.baseUrl();
        System.out.println("weather replacement on port " + weather.port() + ", backend replacement at " + backend.baseUrl());

        Context context = RuntimeEnvironment.getApplication();
        // the user has allowed location, and the geocoder knows the place (Robolectric's shadows stand for the device)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Address place = new Address(Locale.SIMPLIFIED_CHINESE);
        place.setAdminArea(System.getProperty("start.province", "北京市"));
        place.setLocality(System.getProperty("start.city", "北京市"));
        place.setSubLocality(System.getProperty("start.district", "朝阳区"));
        Geocoder geocoder = ReflectionHelpers.callStaticMethod(LocationUtils.class, "geocoder",
                ReflectionHelpers.ClassParameter.from(Context.class, context));
        shadowOf(geocoder).setFromLocation(Collections.singletonList(place));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(Double.parseDouble(System.getProperty("start.lat", "39.92")));
        here.setLongitude(Double.parseDouble(System.getProperty("start.lng", "116.44")));
        here.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // a phone has an accelerometer: the step counter attaches to it when the main screen starts
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(context, info.activityInfo.name);

        File dir = new File("target/screens");
        dir.mkdirs();
        List<Activity> started = new ArrayList<>();
        Intent next = launcher;
        long end = System.currentTimeMillis() + SECONDS * 1000;
        Activity current = null;
        String lastShown = "";
        while (System.currentTimeMillis() < end) {
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, next).setup().get();
                started.add(current);
                System.out.println("== started " + type.getSimpleName());
            }
            // the device reports its fix every second
            if (System.currentTimeMillis() / 1000 != here.getTime() / 1000) {
                here.setTime(System.currentTimeMillis());
                shadowOf(locationManager).simulateLocation(here);
            }
            // the device's clock goes on with the real one, so delayed messages come due as on a phone
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                for (Activity activity : started) {
                    Intent more = shadowOf(activity).getNextStartedActivity();
                    if (more != null) {
                        next = more;
                    }
                }
            }
            Activity top = current;
            for (int i = started.size() - 1; i >= 0; i--) {
                if (!started.get(i).isFinishing() && !started.get(i).isDestroyed()) {
                    top = started.get(i);
                    break;
                }
            }
            String shown = top.getClass().getSimpleName() + texts(top.getWindow().getDecorView());
            if (!shown.equals(lastShown)) {
                lastShown = shown;
                File png = new File(dir, started.size() + "-" + top.getClass().getSimpleName() + ".png");
                screenshot(top, png);
                System.out.println("== screen " + png + "\n" + shown);
            }
        }
        backend.stop();
        weather.stop();
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
