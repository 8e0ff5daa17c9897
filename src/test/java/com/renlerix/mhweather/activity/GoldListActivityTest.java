/*
 * Follows the gold-detail path end to end. It seeds the signed-in user's local database, opens the
 * Mine tab and taps the gold row. It then builds GoldListActivity from the captured intent.
 * Robolectric does not run the page, so the test fires onPageFinished by hand, reads the
 * javascript: URL the activity loads in response, and calls the JavaScript interface objects
 * directly. Finally it checks that assets/goldList.html calls the same names, so renaming either
 * side breaks the test.
 */
package com.renlerix.mhweather.activity;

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
import android.webkit.WebView;
import android.widget.TextView;

import com.renlerix.mhweather.R;
import com.renlerix.mhweather.TestEnv;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Job: gold detail from the Mine tab (GoldListActivity and assets/goldList.html). */
@RunWith(RobolectricTestRunner.class)
public class GoldListActivityTest {
    private TestEnv env;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void goldDetailListsTodaysCreditedGold() throws Exception {
        int uid = env.login("ledger");
        SQLiteDatabase db = userDb(uid);
        // int_rq holds epoch seconds, while rq holds the day as yyyy-MM-dd.
        long now = System.currentTimeMillis() / 1000;
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String today = day.format(new Date(now * 1000));
        // Dated yesterday, so it must not appear in the list or in today's total.
        insert(db, "gold", "gold", 18, "gold_type", 12, "rq", day.format(new Date((now - 86400) * 1000)), "int_rq", now - 86400);
        insert(db, "gold", "gold", 100, "gold_type", 11, "rq", today, "int_rq", now - 60);
        // The withdrawal is listed but left out of today's gold, which is 100 rather than 100 -
        // 3000.
        insert(db, "gold", "gold", -3000, "gold_type", 18, "rq", today, "int_rq", now - 30);
        // With db_status 0 this row is left out of both the list and the total, so its 45 counts
        // nowhere.
        insert(db, "gold", "gold", 45, "gold_type", 1, "db_status", 0, "rq", today, "int_rq", now);
        insert(db, "vars", "k", "acc_balance", "v", 5000);

        MainActivity main = startMain();
        main.findViewById(R.id.navigation_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Drains starts queued while the Mine tab opened, so the next intent read belongs to the
        // gold row.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        ((View) main.findViewById(R.id.me_tv_gold).getParent()).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        GoldListActivity screen = Robolectric.buildActivity(GoldListActivity.class, intent).setup().get();
        assertEquals("金币明细", ((TextView) screen.findViewById(R.id.browser_title)).getText().toString());

        WebView web = screen.findViewById(R.id.browser_webview);
        ShadowWebView page = shadowOf(web);
        assertEquals("file:///android_asset/goldList.html", page.getLastLoadedUrl());
        // The activity responds by loading a javascript: URL with the balance from vars (5000) and
        // today's credited gold (100).
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        // balance and today's gold, without the withdrawal, the unclaimed bubble and yesterday
        assertEquals("javascript:handlerUserGold(5000,100)", page.getLastLoadedUrl());

        // what the page's script reads from dataBean: today's credited rows, newest first
        JSONArray rows = new JSONArray(((GoldListActivity.MyObject) page.getJavascriptInterface("dataBean")).getData());
        // Two rows remain, newest first: the withdrawal at now - 30, then the type-11 row at now -
        // 60.
        assertEquals(2, rows.length());
        JSONObject withdrawal = rows.getJSONObject(0);
        assertEquals("提现支出", withdrawal.getString("title"));
        assertEquals("-3000", withdrawal.getString("gold"));
        assertEquals("18", withdrawal.getString("gold_type"));
        // rq is reformatted to time of day only.
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(new Date((now - 30) * 1000)), withdrawal.getString("rq"));
        assertEquals("刮刮卡奖励", rows.getJSONObject(1).getString("title"));

        // the page's buttons
        GoldListActivity.JavascriptInterface buttons = (GoldListActivity.JavascriptInterface) page.getJavascriptInterface("AndroidFunction");
        buttons.toWithdraw();
        Intent shop = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), shop.getComponent().getClassName());
        // The withdrawal page URL is built from baseUrl, the uid and the app version.
        assertEquals(BaseActivity.baseUrl + "app_withdraw.php?uid=" + uid + "&version=" + BaseActivity.version, shop.getStringExtra("url"));
        buttons.close();
        assertTrue(screen.isFinishing());

        String html;
        try (InputStream in = screen.getAssets().open("goldList.html")) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Each name the activity exposes or calls must occur in the page's source.
        for (String call : new String[]{"dataBean.getData()", "function handlerUserGold(", "AndroidFunction.toWithdraw()", "AndroidFunction.close()"}) {
            assertTrue(call, html.contains(call));
        }
    }
}
