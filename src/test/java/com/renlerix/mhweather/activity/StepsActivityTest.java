/*
 * Robolectric tests of the step counter and the steps screen: a shadow accelerometer receives
 * synthetic samples, and the tests read the signed-in user's steps table and the page's JavaScript
 * bridges. accelerometer() must run before startMain, so that the counter finds a sensor to listen
 * to. The field time is shared by every shake call in a test, so that event timestamps keep rising
 * across calls. The tests pin down three rules: a peak of 13 m/s² counts as a step, 11 does not,
 * and two peaks 100 ms apart count once.
 */
package com.renlerix.mhweather.activity;

import static com.renlerix.mhweather.RewardScreens.field;
import static com.renlerix.mhweather.RewardScreens.insert;
import static com.renlerix.mhweather.RewardScreens.startMain;
import static com.renlerix.mhweather.RewardScreens.userDb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.renlerix.mhweather.R;
import com.renlerix.mhweather.TestEnv;
import com.renlerix.mhweather.steps.StepRecorder;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Jobs: the step counter (accelerometer → steps table) and step records from the Mine tab (StepsActivity and assets/steps.html). */
@RunWith(RobolectricTestRunner.class)
public class StepsActivityTest {
    /**
     * Fresh environment for each test, started in setUp and stopped in tearDown.
     */
    private TestEnv env;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /**
     * Local date shifted back by the given number of days, in the yyyy-MM-dd form that the tests
     * compare with the rq column; daysAgo(0) is today, and Calendar carries the shift across month
     * and year ends.
     */
    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given string; it
     * returns null when nothing matches, so a caller that clicks the result fails with a
     * NullPointerException.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The phone's accelerometer, registered before the app starts, as the start host does. */
    private static ShadowSensorManager accelerometer() {
        // Adds one accelerometer to the application's shadow sensor manager and returns that
        // manager, so tests can send events to whatever listener the app registers.
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return sensors;
    }

    /**
     * Sensor timestamp in nanoseconds; JUnit builds a new test instance per method, so it starts
     * at 0 in each test.
     */
    private long time;

    /** Acceleration magnitudes (m/s², along z) at the given gaps in ms. */
    private void shake(ShadowSensorManager sensors, float[] magnitudes, long gapMs) {
        for (float magnitude : magnitudes) {
            // Milliseconds become nanoseconds before the event is built, so the first sample lands
            // one gap after the previous call's last one; 170 ms adds 170,000,000.
            time += gapMs * 1_000_000L;
            // The value goes on z with x and y at 0, so the vector's magnitude equals the given
            // number; each event goes to the registered listeners, which is how the app's counter
            // sees it.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0))
                    .setValues(new float[]{0, 0, magnitude}).setTimestamp(time).build());
        }
    }

    /** Steps half a second apart, each a peak of 13 m/s² over gravity's 9.8. */
    private void walk(ShadowSensorManager sensors, int steps) {
        for (int i = 0; i < steps; i++) {
            // Three samples 170 ms apart per step, so one peak every 510 ms, well over the
            // quarter-second minimum between steps.
            shake(sensors, new float[]{9.8f, 13f, 9.8f}, 170);
        }
    }

    /**
     * Opens the steps screen as a user would: switch to the Mine tab, tap the row labelled 步数记录,
     * then build StepsActivity from the intent the main activity started.
     */
    private static StepsActivity openFromMineTab(MainActivity main) {
        main.findViewById(R.id.navigation_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Drains the application's queue of started activities; the empty body just repeats until
        // nothing is left.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        withText(main.getWindow().getDecorView(), "步数记录").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(StepsActivity.class, intent).setup().get();
    }

    @Test
    public void stepsWalkedShowInTheRecordsWithTheLastThirtyDays() throws Exception {
        // login returns the user id, and userDb opens that user's database, where the counter
        // writes.
        int uid = env.login("stepper");
        SQLiteDatabase db = userDb(uid);
        // One row older than thirty days and one from two days ago; only the second should reach
        // the page.
        insert(db, "steps", "steps", 3000, "rq", daysAgo(40));
        insert(db, "steps", "steps", 8000, "rq", daysAgo(2));
        ShadowSensorManager sensors = accelerometer();
        MainActivity main = startMain();
        walk(sensors, 12);

        StepsActivity screen = openFromMineTab(main);
        assertEquals("步数记录", ((TextView) screen.findViewById(R.id.browser_title)).getText().toString());
        // By the time the screen is open, the table holds only two rows (today's and the one from
        // two days ago), so the 40-day-old row is gone.
        assertEquals("2", field(db, "select count(*) from steps"));

        WebView web = screen.findViewById(R.id.browser_webview);
        ShadowWebView page = shadowOf(web);
        assertEquals("file:///android_asset/steps.html", page.getLastLoadedUrl());
        // The dataBean bridge returns a JSON array, newest day first; steps come back as strings,
        // so today's count reads "12".
        JSONArray rows = new JSONArray(((StepsActivity.MyObject) page.getJavascriptInterface("dataBean")).getData());
        assertEquals(2, rows.length());
        assertEquals(daysAgo(0), rows.getJSONObject(0).getString("rq"));
        assertEquals("12", rows.getJSONObject(0).getString("steps"));
        assertEquals(daysAgo(2), rows.getJSONObject(1).getString("rq"));
        // Finishing the page load pushes today's count into the page with a javascript: URL.
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        assertEquals("javascript:updateTodaySteps(12)", page.getLastLoadedUrl());

        ((StepsActivity.JavascriptInterface) page.getJavascriptInterface("AndroidFunction")).close();
        // close() on the AndroidFunction bridge finishes the activity.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutStepRowsThePageGetsAnEmptyList() throws Exception {
        env.login("nosteps");
        StepsActivity screen = openFromMineTab(startMain());
        WebView web = screen.findViewById(R.id.browser_webview);
        ShadowWebView page = shadowOf(web);
        // With no rows, the bridge returns an empty array, and finishing the page load leaves the
        // page URL as the last one loaded, so no count is pushed.
        assertEquals("[]", ((StepsActivity.MyObject) page.getJavascriptInterface("dataBean")).getData());
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        assertEquals("file:///android_asset/steps.html", page.getLastLoadedUrl());
    }

    @Test
    public void aStepIsAPeakAboveTheThresholdAtLeastAQuarterSecondAfterTheLast() throws Exception {
        SQLiteDatabase db = userDb(env.login("walker"));
        ShadowSensorManager sensors = accelerometer();
        startMain();
        walk(sensors, 2);
        // Each walk updates one row per day; here two steps give today's row a count of 2.
        assertEquals("2", field(db, "select steps from steps where rq=?", daysAgo(0)));
        // a jiggle that stays under the threshold is no step
        shake(sensors, new float[]{9.8f, 11f, 9.8f, 10.5f, 9.8f}, 170);
        assertEquals("2", field(db, "select steps from steps where rq=?", daysAgo(0)));
        // two peaks 0.1 s apart are one step
        shake(sensors, new float[]{9.8f, 13f, 9.8f, 13f, 9.8f}, 50);
        assertEquals("3", field(db, "select steps from steps where rq=?", daysAgo(0)));
    }

    /** A new process: the old counter goes with it, the next main screen starts another. */
    private static void restart(ShadowSensorManager sensors) {
        ((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .unregisterListener(sensors.getListeners().get(0));
        // StepRecorder keeps its object in the static field instance; clearing it here, after
        // unregistering the old listener, lets startMain build and register a new one.
        ReflectionHelpers.setStaticField(StepRecorder.class, "instance", null);
        startMain();
    }

    @Test
    public void todaysCountIsStoredForTheSignedInUserAndGoesOnAfterARestartAndANewDay() throws Exception {
        ShadowSensorManager sensors = accelerometer();
        // nobody signed in: nothing is stored
        startMain();
        walk(sensors, 2);
        // Steps taken while signed out are not written, so the database file for user 0 is never
        // created.
        assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("db_0").exists());

        SQLiteDatabase db = userDb(env.login("daily"));
        restart(sensors);
        walk(sensors, 3);
        restart(sensors);
        walk(sensors, 2);
        // Across two restarts, 3 then 2 steps go into one row for today, giving 5: a new counter
        // adds to the stored count instead of replacing it.
        assertEquals("1", field(db, "select count(*) from steps"));
        assertEquals("5", field(db, "select steps from steps where rq=?", daysAgo(0)));

        // those steps were yesterday's, and the day has turned since the counter started
        db.execSQL("update steps set rq=?", new Object[]{daysAgo(1)});
        // The listener's stepCountListener keeps the day it is counting in the field day; setting
        // it to yesterday makes the next step fall on a new day.
        ReflectionHelpers.setField(ReflectionHelpers.getField(sensors.getListeners().get(0), "stepCountListener"), "day", daysAgo(1));
        walk(sensors, 1);
        // After the day turns, yesterday's row keeps its 5, and today gets a new row that starts
        // at 1.
        assertEquals("5", field(db, "select steps from steps where rq=?", daysAgo(1)));
        assertEquals("1", field(db, "select steps from steps where rq=?", daysAgo(0)));
    }
}
