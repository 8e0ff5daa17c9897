package com.renlerix.mhweather.activity;

import static com.renlerix.mhweather.RewardScreens.field;
import static com.renlerix.mhweather.RewardScreens.insert;
import static com.renlerix.mhweather.RewardScreens.startMain;
import static com.renlerix.mhweather.RewardScreens.userDb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.renlerix.mhweather.R;
import com.renlerix.mhweather.TestEnv;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Job: step records from the Mine tab (StepsActivity and assets/steps.html): the page shows what the steps table holds. */
@RunWith(RobolectricTestRunner.class)
public class StepsActivityTest {
    private TestEnv env;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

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

    private static StepsActivity openFromMineTab() {
        MainActivity main = startMain();
        main.findViewById(R.id.navigation_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        withText(main.getWindow().getDecorView(), "步数记录").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(StepsActivity.class, intent).setup().get();
    }

    @Test
    public void stepRecordsShowTheLastThirtyDaysOfTheStepsTable() throws Exception {
        int uid = env.login("stepper");
        SQLiteDatabase db = userDb(uid);
        insert(db, "steps", "steps", 3000, "rq", daysAgo(40));
        insert(db, "steps", "steps", 8000, "rq", daysAgo(2));
        insert(db, "steps", "steps", 5200, "rq", daysAgo(0));

        StepsActivity screen = openFromMineTab();
        assertEquals("步数记录", ((TextView) screen.findViewById(R.id.browser_title)).getText().toString());
        assertEquals("2", field(db, "select count(*) from steps"));

        WebView web = screen.findViewById(R.id.browser_webview);
        ShadowWebView page = shadowOf(web);
        assertEquals("file:///android_asset/steps.html", page.getLastLoadedUrl());
        JSONArray rows = new JSONArray(((StepsActivity.MyObject) page.getJavascriptInterface("dataBean")).getData());
        assertEquals(2, rows.length());
        assertEquals(daysAgo(0), rows.getJSONObject(0).getString("rq"));
        assertEquals("5200", rows.getJSONObject(0).getString("steps"));
        assertEquals(daysAgo(2), rows.getJSONObject(1).getString("rq"));
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        assertEquals("javascript:updateTodaySteps(5200)", page.getLastLoadedUrl());

        ((StepsActivity.JavascriptInterface) page.getJavascriptInterface("AndroidFunction")).close();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutStepRowsThePageGetsAnEmptyList() throws Exception {
        env.login("nosteps");
        StepsActivity screen = openFromMineTab();
        WebView web = screen.findViewById(R.id.browser_webview);
        ShadowWebView page = shadowOf(web);
        assertEquals("[]", ((StepsActivity.MyObject) page.getJavascriptInterface("dataBean")).getData());
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        assertEquals("file:///android_asset/steps.html", page.getLastLoadedUrl());
    }
}
