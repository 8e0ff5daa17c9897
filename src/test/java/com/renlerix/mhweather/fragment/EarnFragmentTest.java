/*
 * Exercises the Earn tab under Robolectric by logging in against the TestEnv backend, opening
 * MainActivity and tapping the tab. Each test then plays the role of earn.html: it calls the
 * JavaScript bridge object directly, reports page loads through pageFinished, and reads back the
 * javascript: URLs the fragment loads, which RecordingWebView records. Rewards are checked in up
 * to four places: today's rows in the local gold table, the in-memory user's gold, the backend's
 * user record, and the popup screen opened from the intent the app started. Screens are never run
 * by the app here; started() pops the Robolectric started-activity queue, open() builds the screen
 * from that intent, and settle() waits for the app's OkHttp calls to drain. setUp must run first,
 * since every helper that reaches the backend needs the started env and the stored config.
 */
package com.renlerix.mhweather.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renlerix.mhweather.MainLooper;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.TestEnv;
import com.renlerix.mhweather.activity.BaseActivity;
import com.renlerix.mhweather.activity.BrowserActivity;
import com.renlerix.mhweather.activity.EarnRewardActivity;
import com.renlerix.mhweather.activity.EarnVideoActivity;
import com.renlerix.mhweather.activity.InviteActivity;
import com.renlerix.mhweather.activity.MainActivity;
import com.renlerix.mhweather.activity.RewardActivity;
import com.renlerix.mhweather.activity.SetupActivity;
import com.renlerix.mhweather.activity.ZKActivity;
import com.renlerix.mhweather.bean.ConfigBean;
import com.renlerix.mhweather.utils.MmkvTools;
import com.renlerix.mhweather.utils.Var;
import com.renlerix.mhweather.wxapi.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Earn tab jobs, driven from earn.html as a user would: the WebView under Robolectric runs no JavaScript, so a test
 * calls the AndroidFunction object EarnFragment registers (what the page's buttons call), reports the page as loaded
 * (what the WebView does on every load) and reads the javascript: calls EarnFragment makes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EarnFragmentTest.RecordingWebView.class)
public class EarnFragmentTest {
    /** Keeps every URL the app loads into a WebView, so the page's javascript: calls can be read in order. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Holds URLs since the last clear; pageFinished clears it before each simulated load, so
         * the list holds only what that one load triggered.
         */
        final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            // Delegating keeps ShadowWebView's own bookkeeping, so getLastLoadedUrl still works
            // for openEarnTab and the ZKActivity check.
            super.loadUrl(url);
        }
    }

    /**
     * Started fresh for each test in setUp and stopped in tearDown.
     */
    private TestEnv env;
    /**
     * Kept so backToMain can drive the same activity through a leave-and-return lifecycle.
     */
    private ActivityController<MainActivity> mainController;
    /**
     * Null until openMain runs; openEarnTab opens the main screen lazily when a test has not.
     */
    private MainActivity main;
    /**
     * Set by openEarnTab; pageFinished and page() both need it, so they only work after the tab
     * was opened.
     */
    private WebView web;

    @Before
    public void setUp() throws Exception {
        // Started before loadConfig, because loadConfig posts to this env's backend.
        env = TestEnv.start();
        // the splash screen has stored the config, and the first-launch red bag overlay was shown before
        loadConfig();
        MmkvTools.getInstance().putInt("firstRedBag", 1);
    }

    @After
    public void tearDown() {
        // Stops the backend started in setUp so the next test gets a fresh one.
        env.stop();
    }

    // ---------------------------------------------------------------- helpers

    /** The config as the app stores it from the backend (after a test changed the backend's ad slots). */
    private void loadConfig() throws IOException {
        // Parses the backend's getConfig answer straight into ConfigBean; tests that edit
        // env.backend.adJson call this again so the edited slots reach the app through the stored
        // config.
        MyApp.getInstance().setConfigBean(new Gson().fromJson(env.post("ac", "getConfig"), ConfigBean.class));
    }

    private void openMain() {
        // setup() takes the activity through create, start and resume, so its views and the bottom
        // navigation exist afterwards.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
    }

    /** The user taps the Earn tab: EarnFragment loads earn.html. */
    private void openEarnTab() {
        // Tests that must look at the main screen before the tab is opened call openMain
        // themselves; this reuses that activity.
        if (main == null) {
            openMain();
        }
        main.findViewById(R.id.navigation_earn).performClick();
        // Idling runs the navigation the click posted, so the destination fragment exists and has
        // its view.
        shadowOf(getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The primary navigation fragment is the current destination of the nav host; its view
        // holds the earn WebView.
        web = host.getChildFragmentManager().getPrimaryNavigationFragment().getView().findViewById(R.id.earn_webview);
        // Fails early if the click led anywhere but the asset page.
        assertEquals("file:///android_asset/earn.html", shadowOf(web).getLastLoadedUrl());
    }

    /** earn.html has (re)loaded, as the WebView reports after every load; returns the javascript: calls made back. */
    private List<String> pageFinished() {
        // Shadow.extract yields RecordingWebView because the class-level @Config registers it as
        // the WebView shadow.
        RecordingWebView shadow = Shadow.extract(web);
        shadow.loaded.clear();
        // Calls the WebViewClient the fragment set, as the WebView does after a load; only loadUrl
        // calls made before this returns are captured, and work the fragment posts to the looper
        // is not in the result.
        shadow.getWebViewClient().onPageFinished(web, "file:///android_asset/earn.html");
        // A copy, so a later clear by the next pageFinished does not empty a list a test still
        // holds.
        return new ArrayList<>(shadow.loaded);
    }

    /** The AndroidFunction object the page's buttons call. */
    private EarnFragment.JavascriptInterface page() {
        // Looks up the object the fragment registered under the name AndroidFunction; tests call
        // its methods in place of the page's buttons.
        return (EarnFragment.JavascriptInterface) shadowOf(web).getJavascriptInterface("AndroidFunction");
    }

    /** The user leaves for another screen and comes back to the main screen. */
    private void backToMain() {
        // The same sequence Android gives an activity that was covered by another screen and then
        // shown again, so whatever MainActivity does on restart and resume runs after a test
        // changed login or server state.
        mainController.pause().stop().restart().start().resume();
        // Waits for backend requests the resumed screen issued and runs their callbacks.
        settle();
    }

    /** Waits for the app's backend requests to be answered and runs what they post to the main thread. */
    private static void settle() {
        // Reads BaseActivity's static OkHttpClient by reflection; settle watches the running and
        // queued counts of its dispatcher.
        OkHttpClient http = ReflectionHelpers.getStaticField(BaseActivity.class, "httpClient");
        do {
            // Waits, with a limit of 10000, until the dispatcher has nothing running or queued.
            MainLooper.idleUntil(() -> http.dispatcher().runningCallsCount() + http.dispatcher().queuedCallsCount() == 0, 10000);
            // Runs the callbacks the responses posted to the main thread.
            shadowOf(getMainLooper()).idle();
        } while (http.dispatcher().runningCallsCount() + http.dispatcher().queuedCallsCount() > 0);
    }

    /** The next screen started, skipping others; fails when none of that class was started. */
    private static Intent started(Class<? extends Activity> screen) {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so skipped screens are consumed.
        // A test calling started(A) and then started(B) must ask in start order: if
        // EarnRewardActivity and then BrowserActivity were started, started(BrowserActivity) drops
        // the EarnRewardActivity intent for good.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Implicit intents without a component, such as a settings action, never match and are
            // skipped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        // Reached once the queue is empty.
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /** Fails when a screen of that class was started (other screens started meanwhile are skipped). */
    private static void notStarted(Class<? extends Activity> screen) {
        try {
            // When nothing matches, started drains the whole queue; when something does, later
            // intents stay queued.
            started(screen);
        } catch (AssertionError none) {
            return;
        }
        throw new AssertionError(screen.getSimpleName() + " was started");
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Builds the screen from the intent the app started; settle then waits for the requests
        // its startup made.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        // The view with this id must be a TextView or the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** sum(gold) of today's rows of one gold_type in the user's gold table, or null when there is none. */
    private String goldToday(int goldType) {
        // sum() over no matching rows yields NULL, and getOneField then returns null, as
        // videoPageLeavesWhenNoSourceHasAnAd asserts for gold_type 6.
        return main.getOneField("gold", "sum(gold)", "gold_type=" + goldType + " and rq='" + main.globalToday + "'");
    }

    private String var(String k) {
        // Returns null when the key has no row, as the invite-friends test asserts for pid_gold1
        // after its claim.
        return main.getOneField("vars", "v", "k='" + k + "'");
    }

    private static String userGold() {
        // The gold the app holds in memory for the logged-in user, as a string.
        return MyApp.getInstance().getUserBean().getGold();
    }

    private String serverGold(int uid) throws IOException {
        // Reads the gold from the data object of the backend's getUser answer for that uid.
        return env.post("ac", "getUser", "uid", String.valueOf(uid)).getAsJsonObject("data").get("gold").getAsString();
    }

    /** Submits a form of one of the backend's pages, as its submit button does in BrowserActivity. */
    private String submit(String url, String... fields) throws IOException {
        // fields alternate name and value, so their count must be even.
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        // A separate client from the app's, so settle does not wait on it; execute() is
        // synchronous and the try block closes the response.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            return response.body().string();
        }
    }

    private static void click(View root, String label) {
        // Matches the whole text exactly, in depth-first child order.
        View view = find(root, label);
        assertNotNull("no view shows " + label, view);
        view.performClick();
        // Runs the work the click posted to the main thread.
        shadowOf(getMainLooper()).idle();
    }

    private static View find(View view, String label) {
        // Depth-first; the first match in child order wins.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, Class<?> type) {
        // The root itself is returned when it is of the type.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- daily sign-in

    @Test
    public void signInOnOpeningTheTab() throws Exception {
        // login returns the uid the backend assigned; the last account logged in is the one the
        // app uses.
        int uid = env.login("小明");
        openEarnTab();
        List<String> js = pageFinished();

        // The first day pays 18, stored as a gold_type 12 row dated today.
        assertEquals("18", goldToday(12));
        assertEquals("18", userGold());
        // The arguments read as days, doubling row id (0 when not doubled) and gold shown;
        // signInDoubledByVideo later sees handlerSign(1,id,36).
        assertTrue(js.toString(), js.contains("javascript:handlerSign(1,0,18)"));
        // The fragment started the popup; open builds it from that same intent.
        EarnRewardActivity popup = open(EarnRewardActivity.class, started(EarnRewardActivity.class));
        assertEquals("已签到1天 获得18金币", text(popup, R.id.tv_reward));
        // The backend holds the same 18, so the payout reached the server as well as the local
        // table.
        assertEquals("18", serverGold(uid));
        // the popup can be closed after 4 s
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        popup.findViewById(R.id.tv_close).performClick();
        // Closing finishes the popup once the 4 s have passed.
        assertTrue(popup.isFinishing());
    }

    @Test
    public void signInLadderClimbsSevenDaysThenRestartsAndPaysOnceADay() throws Exception {
        env.login("小明");
        openEarnTab();
        // Indexed by yesterday's streak: streak 0 pays 18, streak 6 pays 188 for day seven, and
        // streak 7 starts over at 18.
        int[] ladder = {18, 28, 38, 58, 68, 88, 188, 18};
        for (int streak = 0; streak <= 7; streak++) {
            // Removing today's row lets the next load sign in again within the same test.
            main.DbExecSQL("delete from gold");
            if (streak > 0) {
                ContentValues yesterday = new ContentValues();
                yesterday.put("gold_type", 12);
                // A row dated yesterday with num1 = streak stands for a chain of that many days.
                yesterday.put("num1", streak);
                yesterday.put("num2", streak);
                yesterday.put("rq", main.globalYesterday);
                main.DbInsert("gold", yesterday);
            }
            List<String> js = pageFinished();
            assertEquals(String.valueOf(ladder[streak]), goldToday(12));
            // Traced: streak 3 gives day 4; streak 7 gives day 1 again.
            int days = streak == 7 ? 1 : streak + 1;
            assertEquals(String.valueOf(days), main.getOneField("gold", "num1", "gold_type=12 and rq='" + main.globalToday + "'"));
            // Expects the sign-in call to be the first javascript: URL of the load.
            assertTrue(js.get(0), js.get(0).startsWith("javascript:handlerSign(" + days + ",0,"));
            // Consuming each popup intent keeps the final notStarted check from seeing an old one.
            assertEquals(days, started(EarnRewardActivity.class).getIntExtra("signDays", 0));
        }
        // a second load the same day signs nothing more
        String gold = userGold();
        pageFinished();
        // Still the 18 written in the streak-7 round, with no second row added.
        assertEquals("18", goldToday(12));
        assertEquals(gold, userGold());
        // The repeat load opened no new sign-in popup.
        notStarted(EarnRewardActivity.class);
    }

    @Test
    public void signInOfTheNextAccountAfterLogoutFromTheTab() throws Exception {
        env.login("小明");
        openEarnTab();
        pageFinished();
        // Consumes the first account's sign-in popup.
        started(EarnRewardActivity.class);
        page().toFeedback();
        SetupActivity setup = open(SetupActivity.class, started(SetupActivity.class));
        // The settings screen's exit button logs the first account out.
        setup.findViewById(R.id.setupExitBtn).performClick();
        int other = env.login("小红");
        Var.getInstance().setVar(other); // as the sign-in screen does
        backToMain();

        pageFinished();
        // The second account signs in on its own the same day, getting day one's 18.
        assertEquals("18", goldToday(12));
        assertEquals("18", userGold());
        started(EarnRewardActivity.class);
        // A further load for that account pays nothing more.
        pageFinished();
        assertEquals("18", userGold());
        notStarted(EarnRewardActivity.class);
    }

    @Test
    public void signInDoubledByVideo() throws Exception {
        env.login("小明");
        openEarnTab();
        pageFinished();
        started(EarnRewardActivity.class);

        // Asks for a video reward with an ad slot key and the gold at stake.
        page().toVideoReward("signGiftAdVideo", 18);
        EarnVideoActivity video = open(EarnVideoActivity.class, started(EarnVideoActivity.class));

        // The video page closes itself after paying.
        assertTrue(video.isFinishing());
        // The doubling is stored as its own gold_type 9 row of the same 18.
        String doubleId = main.getOneField("gold", "id", "gold_type=9 and gold=18 and rq='" + main.globalToday + "'");
        assertNotNull(doubleId);
        // 18 for the sign-in plus 18 for the doubling.
        assertEquals("36", userGold());
        Intent done = started(EarnRewardActivity.class);
        // the extra offered for 18 gold is 1 to 5 times 18
        int extra = done.getIntExtra("multiple_gold", 0);
        // Only 18, 36, 54, 72 or 90 pass.
        assertTrue(String.valueOf(extra), extra >= 18 && extra <= 90 && extra % 18 == 0);
        EarnRewardActivity popup = open(EarnRewardActivity.class, done);
        assertEquals("恭喜获得18金币", text(popup, R.id.tv_reward));
        // the page learns that today's sign-in was doubled
        assertTrue(pageFinished().contains("javascript:handlerSign(1," + doubleId + ",36)"));
    }

    // ---------------------------------------------------------------- video task

    @Test
    public void videoTaskPaysAndStartsTheFiveMinutePause() throws Exception {
        env.login("小明");
        openEarnTab();
        pageFinished();
        started(EarnRewardActivity.class);

        // A 100-gold video task.
        page().toVideoReward("taskAdVideo", 100);
        open(EarnVideoActivity.class, started(EarnVideoActivity.class));

        // Paid as a gold_type 6 row.
        assertEquals("100", goldToday(6));
        // 18 from the sign-in on the first load plus 100.
        assertEquals("118", userGold());
        assertEquals("恭喜获得100金币", text(open(EarnRewardActivity.class, started(EarnRewardActivity.class)), R.id.tv_reward));
        List<String> js = pageFinished();
        // The first argument counts the videos done today.
        assertTrue(js.toString(), js.stream().anyMatch(s -> s.startsWith("javascript:showTask2(1,")));
        // Just watched, so the wait is close to 300 s; a little time has passed, hence above 290.
        assertTrue(js.toString(), pause(js) > 290 && pause(js) <= 300);
    }

    @Test
    public void videoTaskPauseEndsAfterFiveMinutesAndStopsAtTenADay() throws Exception {
        env.login("小明");
        openEarnTab();
        // Epoch seconds, the unit watchedVideoAt writes into int_rq.
        long now = System.currentTimeMillis() / 1000;
        // Watched 301 s ago, past the 300 s pause, so the wait is 0.
        watchedVideoAt(now - 301);
        assertTrue(pageFinished().contains("javascript:showTask2(1,0)"));
        // Watched 200 s ago, so about 100 s of the pause remain.
        watchedVideoAt(now - 200);
        List<String> js = pageFinished();
        assertTrue(js.toString(), js.stream().anyMatch(s -> s.startsWith("javascript:showTask2(2,")));
        assertTrue(js.toString(), pause(js) > 90 && pause(js) <= 100);
        for (int i = 3; i <= 10; i++) {
            // Eight more rows bring the day's count to ten.
            watchedVideoAt(now - 400);
        }
        // At ten the wait is 0 even though a video was watched 200 s ago.
        assertTrue(pageFinished().contains("javascript:showTask2(10,0)"));
    }

    /** A video task row of today, watched at the given epoch second. */
    private void watchedVideoAt(long second) {
        ContentValues watched = new ContentValues();
        watched.put("gold", 100);
        watched.put("gold_type", 6);
        watched.put("int_rq", second);
        main.DbInsert("gold", watched);
    }

    /** Seconds to wait before the next video, as given to the page's showTask2(done, wait). */
    private static long pause(List<String> js) {
        // get() throws if the load made no showTask2 call.
        String call = js.stream().filter(s -> s.startsWith("javascript:showTask2(")).findFirst().get();
        // Reads between the first comma and the first closing parenthesis:
        // javascript:showTask2(2,97) gives 97.
        return Long.parseLong(call.substring(call.indexOf(',') + 1, call.indexOf(')')));
    }

    @Test
    public void videoTaskTakesTheNextSourceWhenASlotFails() throws Exception {
        // Rewrites backend ad entry 7, then reloads the config so the app reads the change.
        env.backend.adJson[7] = "1-3:,3-3:topon_video_task";
        loadConfig();
        env.login("小明");
        openEarnTab();

        page().toVideoReward("taskAdVideo", 100);
        EarnVideoActivity video = open(EarnVideoActivity.class, started(EarnVideoActivity.class));

        // The payout still arrives despite the first source failing.
        assertEquals("100", goldToday(6));
        assertTrue(video.isFinishing());
    }

    @Test
    public void videoPageLeavesWhenNoSourceHasAnAd() throws Exception {
        env.backend.adJson[7] = "1-4:";
        loadConfig();
        env.login("小明");
        openEarnTab();

        page().toVideoReward("taskAdVideo", 100);
        EarnVideoActivity video = open(EarnVideoActivity.class, started(EarnVideoActivity.class));

        // Closes itself without paying.
        assertTrue(video.isFinishing());
        // No gold_type 6 row at all.
        assertNull(goldToday(6));

        // a config with fewer than eight ad entries: the page closes as well
        MyApp.getInstance().getConfigBean().getAd().subList(7, 12).clear();
        page().toVideoReward("taskAdVideo", 100);
        assertTrue(open(EarnVideoActivity.class, started(EarnVideoActivity.class)).isFinishing());
    }

    // ---------------------------------------------------------------- new-user red bag

    @Test
    public void newUserRedBagFromThePageWithExtraGoldByVideo() throws Exception {
        env.login("小明");
        openEarnTab();
        pageFinished();
        started(EarnRewardActivity.class);

        // Claims the new-user red bag.
        page().toNewReward();
        Intent intent = started(RewardActivity.class);
        // The extra gold the popup offers, read before it opens.
        int extra = intent.getIntExtra("multiple_gold", 0);
        RewardActivity popup = open(RewardActivity.class, intent);
        // The red bag pays 6000 as gold_type 15 as soon as the popup opens.
        assertEquals("6000", goldToday(15));
        assertEquals("额外奖励", text(popup, R.id.tv_rewardDouble));
        assertEquals("最高800金币", text(popup, R.id.tv_rewardDouble_msg));

        // The extra reward button pays the offered amount as gold_type 8.
        popup.findViewById(R.id.tv_rewardDouble).performClick();
        settle();

        assertEquals(String.valueOf(extra), goldToday(8));
        assertEquals("恭喜 共获得" + (6000 + extra) + "金币", text(popup, R.id.tv_reward));
        assertEquals(View.GONE, popup.findViewById(R.id.tv_rewardDouble).getVisibility());
        // Sign-in 18, red bag 6000 and the extra.
        assertEquals(String.valueOf(18 + 6000 + extra), userGold());
        // once ever: the page hides it, and a second claim pays nothing
        assertTrue(pageFinished().contains("javascript:hideNewReward()"));
        // The popup still opens on a repeat claim; only the row count shows nothing was paid.
        page().toNewReward();
        open(RewardActivity.class, started(RewardActivity.class));
        assertEquals("6000", goldToday(15));
    }

    @Test
    public void extraGoldVideoTakesTheNextSourceWhenASlotFails() throws Exception {
        // the popup offers the video (ad[4].code is set), but its first source has no ad
        env.backend.adJson[4] = "1-3:,3-3:topon_video_double";
        env.login("小明");
        openEarnTab();
        settle();
        // A copy of the backend's config whose ad entry 4 gets a code, so the popup offers the
        // video button.
        JsonObject config = env.post("ac", "getConfig");
        config.getAsJsonArray("ad").get(4).getAsJsonObject().addProperty("code", "csj_video_double");
        MyApp.getInstance().setConfigBean(new Gson().fromJson(config, ConfigBean.class));

        // The steps reward pays 100 and opens a RewardActivity with an extra reward button.
        page().to1wStepsReward();
        Intent intent = started(RewardActivity.class);
        RewardActivity popup = open(RewardActivity.class, intent);
        assertEquals(View.VISIBLE, popup.findViewById(R.id.tv_rewardDouble).getVisibility());
        popup.findViewById(R.id.tv_rewardDouble).performClick();
        // Waits for the video page's requests and their callbacks before the gold row is read.
        settle();

        // 100 gold is offered an extra reward (gold_type 8), not a doubling
        assertEquals(String.valueOf(intent.getIntExtra("multiple_gold", 0)), goldToday(8));
    }

    // ---------------------------------------------------------------- invite code, invite friends

    @Test
    public void inviterCodeFilledThenRewardClaimedOnce() throws Exception {
        // The inviter logs in first; the account logged in last becomes the app's user.
        int inviter = env.login("老王");
        int uid = env.login("小明");
        openEarnTab();

        page().toSaveInviteCode();
        Intent browser = started(BrowserActivity.class);
        assertEquals("填写邀请码", browser.getStringExtra("title"));
        String url = browser.getStringExtra("url");
        // The page URL carries the current user's uid.
        assertEquals(BaseActivity.baseUrl + "app_save_invite_code.php?uid=" + uid, url);
        // The invite code typed in is the inviter's uid.
        assertTrue(submit(url, "code", String.valueOf(inviter)).contains("填写成功"));
        // Returning lets the main screen pick up the saved code.
        backToMain();

        // The pid var holds the inviter's uid.
        assertEquals(String.valueOf(inviter), var("pid"));
        // 0 before the claim; after it the call carries 1.
        assertTrue(pageFinished().contains("javascript:handlerPid(0)"));
        page().toCodeReward();
        RewardActivity popup = open(RewardActivity.class, started(RewardActivity.class));
        assertEquals("恭喜获得1000金币", text(popup, R.id.tv_reward));
        // Paid as gold_type 10.
        assertEquals("1000", goldToday(10));
        // This load also signed in, so 18 plus 1000.
        assertEquals("1018", userGold());
        // once ever
        assertTrue(pageFinished().contains("javascript:handlerPid(1)"));
        page().toCodeReward();
        open(RewardActivity.class, started(RewardActivity.class));
        assertEquals("1000", goldToday(10));
    }

    @Test
    public void inviteFriendsRewardClaimedOnceTheServerAgrees() throws Exception {
        int uid = env.login("老王");
        int friend = env.login("小明");
        // The friend files the inviter's uid as invite code through the backend page.
        submit(BaseActivity.baseUrl + "app_save_invite_code.php?uid=" + friend, "code", String.valueOf(uid));
        // Logs back in as the inviter, who owns the pending reward.
        env.login("老王");
        openEarnTab();
        page().toInvite();
        // The invite screen gets the inviter's uid.
        assertEquals(uid, started(InviteActivity.class).getIntExtra("uid", 0));
        // Returning lets the main screen fetch the pending invite reward.
        backToMain();

        // The pending amount is handed to the page.
        assertTrue(pageFinished().contains("javascript:handlerPidGold1(1000)"));
        page().toGetPidGold1();
        RewardActivity popup = open(RewardActivity.class, started(RewardActivity.class));

        assertEquals("恭喜获得1000金币", text(popup, R.id.tv_reward));
        // Paid as gold_type 19.
        assertEquals("1000", goldToday(19));
        assertNull(var("pid_gold1"));
        // 1000 from the invite plus 18 from the sign-in on the previous load.
        assertEquals("1018", serverGold(uid));
        // nothing pending any more: the entry is gone and the button opens nothing
        assertFalse(pageFinished().toString().contains("handlerPidGold1"));
        page().toGetPidGold1();
        // With nothing pending, the button opens no popup.
        notStarted(RewardActivity.class);
    }

    // ---------------------------------------------------------------- bind WeChat, mobile, notification

    @Test
    public void bindWeChatRewardPaidOnceByTheServer() throws Exception {
        env.login("小明");
        openEarnTab();
        pageFinished();
        started(EarnRewardActivity.class);

        // The popup opens from the intent the fragment started.
        page().toBindWxReward(0);
        RewardActivity popup = open(RewardActivity.class, started(RewardActivity.class));
        assertEquals("恭喜获得100金币", text(popup, R.id.tv_reward));
        // Paid as gold_type 14.
        assertEquals("100", goldToday(14));
        assertEquals("118", userGold());
        // The page hides the entry after the claim.
        assertTrue(pageFinished().contains("javascript:hideBindWx()"));

        // A second claim still opens the popup but adds no gold.
        page().toBindWxReward(0);
        open(RewardActivity.class, started(RewardActivity.class));
        assertEquals("100", goldToday(14));
        assertEquals("118", userGold());
    }

    @Test
    public void bindMobileOpensItsPage() throws Exception {
        int uid = env.login("小明");
        openEarnTab();
        page().toSaveMobile();
        Intent browser = started(BrowserActivity.class);
        assertEquals("绑定手机号", browser.getStringExtra("title"));
        // The page URL carries the current user's uid.
        assertEquals(BaseActivity.baseUrl + "app_save_mobile.php?uid=" + uid, browser.getStringExtra("url"));
    }

    @Test
    public void notificationRewardOnceNotificationsAreOn() throws Exception {
        env.login("小明");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications off, so the page should offer to turn them on.
        shadowOf(notifications).setNotificationsEnabled(false);
        openEarnTab();
        pageFinished();
        started(EarnRewardActivity.class);
        assertTrue(pageFinished().contains("javascript:showNotificationItem1()"));
        page().toOpenNotification();
        // Taken straight from the queue: the settings intent has only an action, so started()
        // would skip it.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());

        shadowOf(notifications).setNotificationsEnabled(true);
        // Once notifications are on, the page shows the claimable entry instead.
        assertTrue(pageFinished().contains("javascript:showNotificationItem2()"));
        page().toSaveNotification();
        RewardActivity popup = open(RewardActivity.class, started(RewardActivity.class));
        assertEquals("恭喜获得100金币", text(popup, R.id.tv_reward));
        // Paid as gold_type 13.
        assertEquals("100", goldToday(13));
        assertEquals("118", userGold());
        // once ever
        assertFalse(pageFinished().toString().contains("showNotificationItem"));
        page().toSaveNotification();
        open(RewardActivity.class, started(RewardActivity.class));
        assertEquals("100", goldToday(13));
    }

    // ---------------------------------------------------------------- withdraw, first withdrawal

    @Test
    public void withdrawOpensTheShop() throws Exception {
        // Not logged in: the withdraw button opens UserInfoActivity instead of the shop.
        openEarnTab();
        page().toWithdraw();
        started(UserInfoActivity.class);

        int uid = env.login("小明");
        // Returning lets the main screen see the login before the second tap.
        backToMain();
        page().toWithdraw();
        // Logged in: the same button opens the shop page.
        Intent browser = started(BrowserActivity.class);
        assertEquals("商城", browser.getStringExtra("title"));
        assertEquals(BaseActivity.baseUrl + "app_withdraw.php?uid=" + uid, browser.getStringExtra("url"));
    }

    @Test
    public void firstWithdrawalRewardClaimedOnce() throws Exception {
        int uid = env.login("小明");
        // Gives the account 5000 on the server so a 3000 withdrawal can be filed.
        env.post("ac", "updateGold", "uid", String.valueOf(uid), "gold", "5000");
        // Files the withdrawal through the backend page, as the shop would.
        assertTrue(submit(BaseActivity.baseUrl + "app_withdraw.php?uid=" + uid, "gold", "3000").contains("提现申请已提交"));
        openEarnTab(); // the main screen brings the withdrawal home
        settle();
        // The main screen stored the withdrawal date under first_wd_gold_rq.
        assertNotNull(var("first_wd_gold_rq"));
        assertTrue(pageFinished().contains("javascript:showFirstWithdrawReward()"));
        // Consumes the sign-in popup from the load above.
        started(EarnRewardActivity.class);

        page().toFirstWithdrawReward();
        RewardActivity popup = open(RewardActivity.class, started(RewardActivity.class));

        assertEquals("恭喜获得100金币", text(popup, R.id.tv_reward));
        // Paid as gold_type 17.
        assertEquals("100", goldToday(17));
        // After the claim the page is told to hide the entry.
        assertTrue(pageFinished().contains("javascript:hideFirstWithdraw()"));
        page().toFirstWithdrawReward();
        open(RewardActivity.class, started(RewardActivity.class));
        assertEquals("100", goldToday(17));
    }

    // ---------------------------------------------------------------- 10,000 steps, 10 cards

    @Test
    public void tenThousandStepsRewardOnceADay() throws Exception {
        env.login("小明");
        openEarnTab();
        pageFinished();
        started(EarnRewardActivity.class);

        page().to1wStepsReward();
        RewardActivity popup = open(RewardActivity.class, started(RewardActivity.class));
        assertEquals("恭喜获得100金币", text(popup, R.id.tv_reward));
        assertEquals("额外奖励", text(popup, R.id.tv_rewardDouble));
        // Paid as gold_type 20.
        assertEquals("100", goldToday(20));
        // 18 from the sign-in plus 100.
        assertEquals("118", userGold());

        // Same day: the popup opens again but no second row is written.
        page().to1wStepsReward();
        open(RewardActivity.class, started(RewardActivity.class));
        assertEquals("100", goldToday(20));
    }

    @Test
    public void tenCardsBonusOnceADay() throws Exception {
        MmkvTools.getInstance().putInt("tabs", 4);
        env.login("小明");
        openEarnTab();
        // Before each load there are 0 to 9 card rows, and none of those loads shows the bonus.
        for (int i = 0; i < 10; i++) {
            List<String> js = pageFinished();
            assertFalse(js.toString(), js.toString().contains("ScratchReward"));
            ContentValues card = new ContentValues();
            card.put("gold", 30);
            card.put("gold_type", 11);
            // Each card is a 30-gold gold_type 11 row.
            main.DbInsert("gold", card);
        }
        // With ten rows the page is told to show the bonus.
        assertTrue(pageFinished().contains("javascript:showScratchReward()"));

        page().toScratchReward();
        RewardActivity popup = open(RewardActivity.class, started(RewardActivity.class));
        assertEquals("恭喜获得200金币", text(popup, R.id.tv_reward));
        // The bonus is paid as gold_type 16.
        assertEquals("200", goldToday(16));
        assertTrue(pageFinished().contains("javascript:hideScratchReward()"));
        page().toScratchReward();
        open(RewardActivity.class, started(RewardActivity.class));
        assertEquals("200", goldToday(16));
    }

    // ---------------------------------------------------------------- ZhiKe, feedback

    @Test
    public void zhiKePageOpensTheTaskAddress() throws Exception {
        int uid = env.login("小明");
        openEarnTab();
        // Returning gives the main screen time to fetch and store the task address.
        backToMain();
        String address = var("zhike_url");
        // The address holds the current user's uid.
        assertEquals(BaseActivity.baseUrl + "app_zhike.php?uid=" + uid, address);
        assertTrue(pageFinished().contains("javascript:show_zhike_url()"));

        page().toZhiKe();
        ZKActivity zk = open(ZKActivity.class, started(ZKActivity.class));
        // ZKActivity builds its WebView inside container, so it is found by type.
        WebView zkWeb = (WebView) find(zk.findViewById(R.id.container), WebView.class);
        assertEquals(address, shadowOf(zkWeb).getLastLoadedUrl());
        // The nav button closes the page.
        zk.findViewById(R.id.browser_zk_nav).performClick();
        assertTrue(zk.isFinishing());
    }

    @Test
    public void feedbackOpensSettings() throws Exception {
        env.login("小明");
        openEarnTab();
        page().toFeedback();
        // Feedback opens the settings screen.
        started(SetupActivity.class);
    }

    // ---------------------------------------------------------------- interstitial, red dot

    @Test
    public void redDotShownUntilTheTabIsOpenedThatDay() {
        openMain();
        Object badge = main.badge_earn;
        // -1 before the tab was opened this day.
        assertEquals(-1, (int) ReflectionHelpers.getField(badge, "badgeNumber"));

        openEarnTab();

        // Opening the tab sets it to 0 and stores today under earnRed.
        assertEquals(0, (int) ReflectionHelpers.getField(badge, "badgeNumber"));
        assertEquals(main.globalToday, MmkvTools.getInstance().getString("earnRed", ""));
        // A fresh main screen reads earnRed, so the dot stays cleared for the rest of the day.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, (int) ReflectionHelpers.getField(again.badge_earn, "badgeNumber"));
    }

    @Test
    public void gdtInterstitialShowsAgainOnARebuiltTab() throws Exception {
        // Rewrites backend ad entry 11, then reloads the config.
        env.backend.adJson[11] = "2-8:gdt_interstitial_earn";
        loadConfig();
        openEarnTab();
        // The dialog opened with the tab.
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());

        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        Fragment earn = host.getChildFragmentManager().getPrimaryNavigationFragment();
        // Detaching and attaching destroys and rebuilds the fragment's view, so the tab's view
        // setup runs again.
        host.getChildFragmentManager().beginTransaction().detach(earn).commitNow();
        host.getChildFragmentManager().beginTransaction().attach(earn).commitNow();
        shadowOf(getMainLooper()).idle();
        // A new dialog instance, not the first one shown again.
        assertTrue(ShadowDialog.getLatestDialog() != first);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void interstitialWhenLoggedOutOrAlreadySignedIn() throws Exception {
        // Logged out, so opening the tab shows the interstitial.
        openEarnTab();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertNotNull(ad);
        assertTrue(ad.isShowing());
        // Dismissed, so the later isShowing checks tell a new dialog from this one.
        ad.dismiss();

        env.login("小明");
        backToMain(); // not signed in yet today: no interstitial
        // The latest dialog is still the dismissed one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // This load signs the account in.
        pageFinished();
        backToMain(); // signed in
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A new dialog, shown after the sign-in.
        assertTrue(ShadowDialog.getLatestDialog() != ad);
    }
}
