/*
 * Checks the server contract BaseActivity's account code relies on, using LoginActivity as a
 * concrete BaseActivity. Each test gets fresh local backend and weather servers from TestEnv and
 * stops them afterwards. The request helper calls netReq and runs the paused main looper until
 * onFinish arrives, because callbacks are posted there. Tests then inspect what each callback
 * received, the MMKV and SQLite state, and the backend's gold.
 */
package com.renlerix.mhweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Looper;

import com.google.gson.Gson;
import com.renlerix.mhweather.MainLooper;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.TestEnv;
import com.renlerix.mhweather.bean.ConfigBean;
import com.renlerix.mhweather.utils.MapListener;
import com.renlerix.mhweather.utils.MmkvTools;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubs.server.BackendServer;

/** The server rules the account jobs rest on: netReq's envelope, the config, versions, withdrawals and gold changes. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * Created anew before each test. TestEnv.start also resets the app singletons and the static
     * baseUrl that some tests repoint.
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
     * Records which callbacks netReq invoked. onMain notes whether onSuccess ran on the main
     * looper.
     */
    private static class Answer extends MapListener {
        JSONObject success;
        Object failure;
        boolean finished;
        boolean onMain;

        @Override
        public void onSuccess(JSONObject obj) {
            success = obj;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onFailure(Object obj) {
            failure = obj;
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }

    /**
     * Fields come as name, value pairs. The wait ends only when onFinish sets finished, so a
     * request that never calls onFinish times out after 10 s.
     */
    private static Answer request(BaseActivity activity, String... fields) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Answer answer = new Answer();
        activity.netReq(form.build(), answer);
        MainLooper.idleUntil(() -> answer.finished, 10000);
        return answer;
    }

    private int serverGold(int uid) throws IOException {
        return env.post("ac", "getUser", "uid", String.valueOf(uid)).getAsJsonObject("data").get("gold").getAsInt();
    }

    @Test
    public void netReqCallsOnSuccessOnlyWhenStatusIsTrue() throws Exception {
        String uid = String.valueOf(env.login("阿明"));
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // The first claim of the bind reward succeeds. Repeating it gets a refusal whose server
        // message arrives as the failure Exception's message, with onSuccess not called.
        Answer first = request(activity, "ac", "saveBindWxReward", "uid", uid);
        assertTrue(first.success.getBoolean("status"));
        assertTrue(first.onMain);
        assertNull(first.failure);

        Answer refused = request(activity, "ac", "saveBindWxReward", "uid", uid);
        assertNull(refused.success);
        assertEquals("已领取过绑定微信奖励", ((Exception) refused.failure).getMessage());

        // an empty answer fails and still ends the request
        HttpServer blank = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        blank.createContext("/", ex -> {
            // A length of -1 sends a 200 status with no body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        blank.start();
        // baseUrl is static, so every later request in this test goes to this server until it is
        // set again.
        BaseActivity.baseUrl = "http://127.0.0.1:" + blank.getAddress().getPort() + "/";
        Answer empty = request(activity, "ac", "getConfig");
        blank.stop(0);
        assertNull(empty.success);
        assertNotNull(empty.failure);

        // Starting and then stopping a backend yields a local port with nothing listening, so the
        // connection fails.
        BackendServer gone = BackendServer.start(0);
        BaseActivity.baseUrl = gone.baseUrl();
        gone.stop();
        Answer unreachable = request(activity, "ac", "getConfig");
        assertNull(unreachable.success);
        assertNotNull(unreachable.failure);
    }

    @Test
    public void getAppConfigUsesStoredConfigAtOnceThenStoresTheServersOne() throws Exception {
        env.backend.configVersion = "0.9";
        ConfigBean stored = new Gson().fromJson(env.post("ac", "getConfig"), ConfigBean.class);
        // With nothing in memory, the new activity has to take its config from the MMKV "myConfig"
        // entry.
        MyApp.getInstance().setConfigBean(null);
        MmkvTools.getInstance().putString("myConfig", new Gson().toJson(stored));

        // the server cannot be reached: the stored config is used and kept
        BackendServer gone = BackendServer.start(0);
        BaseActivity.baseUrl = gone.baseUrl();
        gone.stop();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // These asserts run right after setup without idling, so the stored config is applied
        // synchronously during creation.
        assertEquals("0.9", activity.configBean.getUpdate().getVersion());
        assertSame(activity.configBean, MyApp.getInstance().getConfigBean());

        env.backend.configVersion = "2.0";
        BaseActivity.baseUrl = env.backend.baseUrl();
        activity.getAppConfig();
        // The fetch completes on the looper, so idling continues until MyApp holds the server's
        // 2.0 config.
        MainLooper.idleUntil(() -> "2.0".equals(MyApp.getInstance().getConfigBean().getUpdate().getVersion()), 10000);
        assertEquals("2.0", activity.configBean.getUpdate().getVersion());
        String saved = MmkvTools.getInstance().getString("myConfig", null);
        assertEquals("2.0", new Gson().fromJson(saved, ConfigBean.class).getUpdate().getVersion());
        // The fetch also stores the scratch percentages as a JSON array, 30 entries with this
        // backend.
        assertEquals(30, new JSONArray(MmkvTools.getInstance().getString("scratchPercent", null)).length());
    }

    @Test
    public void compareVersionsComparesDottedNumbers() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Parts compare as numbers: 10 beats 9, so 1.10.0 is newer than 1.9.3 though it sorts
        // lower as text.
        assertTrue(activity.compareVersions("1.10.0", "1.9.3"));
        assertTrue(activity.compareVersions("2", "1.9.9"));
        // Only a strictly newer first version returns true. Missing trailing parts do not make 1.0
        // newer than 1.0.0, and 2 is less than 10.
        assertFalse(activity.compareVersions("1.0", "1.0.0"));
        assertFalse(activity.compareVersions("1.2", "1.10"));
    }

    @Test
    public void synchOrderRecordsEachWithdrawalOnce() throws Exception {
        int uid = env.login("阿提");
        // The 8000 credited here covers both withdrawals, so the backend ends at 8000 - 3000 -
        // 5000 = 0.
        env.post("ac", "updateGold", "uid", String.valueOf(uid), "gold", "8000");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        withdraw(uid, 3000);
        // The first sync records the first withdrawal's date under first_wd_gold_rq.
        activity.synchOrder(0);
        MainLooper.idleUntil(() -> activity.getOneField("vars", "v", "k='first_wd_gold_rq'") != null, 10000);
        assertEquals(activity.globalToday, activity.getOneField("vars", "v", "k='first_wd_gold_rq'"));

        withdraw(uid, 5000);
        activity.synchOrder(0);
        // The count reaching exactly 2 after the second sync shows the 3000 withdrawal was not
        // recorded twice. Rows are stored as negative gold in withdrawal order.
        MainLooper.idleUntil(() -> "2".equals(activity.getOneField("gold", "count(id)", "gold_type=18")), 10000);
        Cursor rows = activity.sqLiteDatabase.rawQuery("select gold, num from gold where gold_type=18 order by id", null);
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals(-3000, rows.getInt(0));
        rows.moveToNext();
        assertEquals(-5000, rows.getInt(0));
        rows.close();
        assertEquals(0, serverGold(uid));
    }

    private void withdraw(int uid, int gold) throws IOException {
        // Posts straight to the withdrawal page, bypassing the app, so only synchOrder can bring
        // the order into the local database.
        Request request = new Request.Builder().url(BaseActivity.baseUrl + "app_withdraw.php?uid=" + uid)
                .post(new FormBody.Builder().add("gold", String.valueOf(gold)).build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.body().string().contains("提现申请已提交"));
        }
    }

    @Test
    public void updateUserGoldChangesUserAtOnceAndReportsIt() throws Exception {
        int uid = env.login("阿金");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MainActivityTest.UserEvents events = new MainActivityTest.UserEvents();
        EventBus.getDefault().register(events);
        try {
            // The in-memory user, the local acc_balance and the EventBus event are checked without
            // idling, so they change synchronously.
            activity.updateUserGold(300);
            assertEquals("300", MyApp.getInstance().getUserBean().getGold());
            assertEquals("300", activity.getOneField("vars", "v", "k='acc_balance'"));
            assertEquals("300", events.last.getGold());
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving the subscriber
            // attached.
            EventBus.getDefault().unregister(events);
        }
        // Only the backend update is asynchronous, so the test polls the server until it reports
        // 300.
        MainLooper.idleUntil(() -> {
            try {
                return serverGold(uid) == 300;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }, 10000);
    }
}
