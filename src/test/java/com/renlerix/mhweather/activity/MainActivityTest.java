/*
 * Checks MainActivity on its own against a fresh TestEnv per test, steering time with the main
 * looper or the wall clock. Results are read from toasts, view visibility, MMKV keys, started
 * intents and the backend. The MMKV key "firstRedBag" decides whether the first-launch overlay
 * appears: tests either set it to 1 to avoid the overlay or leave it unset to trigger it.
 * UserEvents captures UserBean events posted on the default EventBus while the gold is refreshed.
 */
package com.renlerix.mhweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renlerix.mhweather.MainLooper;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.TestEnv;
import com.renlerix.mhweather.bean.ConfigBean;
import com.renlerix.mhweather.bean.UserBean;
import com.renlerix.mhweather.manager.CityInfoManager;
import com.renlerix.mhweather.utils.MmkvTools;
import com.renlerix.mhweather.wxapi.UserInfoActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** Jobs of MainActivity itself: back twice within 2 s leaves; the first launch's red bag overlay; the update prompt at start; the gold refreshed on return. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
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
     * Advances the main looper's fake clock by ms and runs every task due by then, so delayed
     * posts fire without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void back(MainActivity main) {
        // Only an ACTION_DOWN event is sent, so the activity must react to the press itself.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static View withText(MainActivity main, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches only inside the red bag overlay, so a same-labelled view elsewhere is not
        // picked. found.get(0) throws if the label is absent, which fails the test.
        main.findViewById(R.id.rl_first_redbag).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        // Marks the red bag as already shown so the overlay does not appear on this launch.
        MmkvTools.getInstance().putInt("firstRedBag", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        back(main);
        assertEquals("再按一次退出~", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // a second press after more than 2 s (the wall clock the activity reads) only warns again
        Thread.sleep(2100);
        back(main);
        assertFalse(main.isFinishing());
        // This press follows the previous one at once, well inside 2 s, so the activity finishes.
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstLaunchShowsTheRedBagOverLoginAndCloseHidesIt() {
        CityInfoManager.Companion.getInstance().addCurrentSelectCity(
                CityInfoManager.Companion.getInstance().getColorfulCloudEntity("110105"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1100 ms covers the splash delay, which SplashActivityTest bounds between 900 and 1100
        // ms, so the splash starts MainActivity.
        idle(1100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View overlay = main.findViewById(R.id.rl_first_redbag);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Must be drained first, since the permission request is started before the login entry.
        // The order of these two reads matters.
        shadowOf(main).getNextStartedActivity(); // the location permission request
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The flag is already 1 while the overlay is still showing, so a relaunch skips it even if
        // it was never closed.
        assertEquals(1, MmkvTools.getInstance().getInt("firstRedBag", 0));
        withText(main, "关闭").performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        // the next launch shows no red bag
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.rl_first_redbag).getVisibility());
    }

    /** Signs in on the sign-in screen MainActivity opened; returns once it has closed. */
    private static void signIn(Intent intent, String nickname) {
        // Fails with a clear mismatch if MainActivity opened a screen other than sign-in.
        assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());
        UserInfoActivity signIn = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        ((EditText) signIn.findViewById(R.id.user_info_nickname)).setText(nickname);
        signIn.findViewById(R.id.user_info_login).performClick();
        // Waits up to 20000 ms for the sign-in screen to finish before the caller checks the
        // result.
        MainLooper.idleUntil(signIn::isFinishing, 20000);
    }

    @Test
    public void redBagStaysForANewUserWhoSignsInAndClaimsItOnTheRewardScreen() throws Exception {
        CityInfoManager.Companion.getInstance().addCurrentSelectCity(
                CityInfoManager.Companion.getInstance().getColorfulCloudEntity("110105"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View overlay = main.findViewById(R.id.rl_first_redbag);
        // Discards the permission request, as in the previous test, so the next intent read is the
        // sign-in screen.
        shadowOf(main).getNextStartedActivity();
        // Claiming while signed out leads to the sign-in screen rather than the reward.
        withText(main, "立即领取").performClick();
        signIn(shadowOf(main).getNextStartedActivity(), "redbag");
        // a new user has 0 gold: the red bag stays for him
        assertEquals(View.VISIBLE, overlay.getVisibility());
        withText(main, "立即领取").performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        // Once signed in, the claim hides the overlay and opens RewardActivity with extras for the
        // reward type, the stored uid and 6000 gold.
        Intent reward = shadowOf(main).getNextStartedActivity();
        assertEquals(RewardActivity.class.getName(), reward.getComponent().getClassName());
        assertEquals("saveNewReward", reward.getStringExtra("rewardType"));
        assertEquals(MmkvTools.getInstance().getInt("uid", 0), reward.getIntExtra("uid", 0));
        assertEquals(6000, reward.getIntExtra("gold", 0));

        // a user who already has gold signs in on a fresh install: the red bag goes away
        JsonObject rich = env.post("ac", "login", "nickname", "rich").getAsJsonObject("data");
        env.post("ac", "updateGold", "uid", rich.get("id").getAsString(), "gold", "500");
        // Resetting uid and firstRedBag to 0 makes this launch act like a fresh install in the
        // same environment.
        MmkvTools.getInstance().putInt("uid", 0);
        MmkvTools.getInstance().putInt("firstRedBag", 0);
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(fresh).getNextStartedActivity();
        withText(fresh, "立即领取").performClick();
        signIn(shadowOf(fresh).getNextStartedActivity(), "rich");
        // A user whose gold is above 0 gets no red bag after signing in.
        assertEquals(View.GONE, fresh.findViewById(R.id.rl_first_redbag).getVisibility());
    }

    /**
     * Registered on the default EventBus only inside goldIsRefreshedOnReturn. last keeps the most
     * recent UserBean posted.
     */
    public static class UserEvents {
        public UserBean last;

        @Subscribe
        public void onUser(UserBean user) {
            last = user;
        }
    }

    @Test
    public void startOffersNewerVersionAndDownloadsIt() throws Exception {
        // The backend now reports version 2.0. The config stored below comes from it, so
        // MainActivity sees a newer version when it starts.
        env.backend.configVersion = "2.0";
        // the config an earlier run stored
        MyApp.getInstance().setConfigBean(new Gson().fromJson(env.post("ac", "getConfig"), ConfigBean.class));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Showing the prompt stores the activity's globalToday under "updateRemind".
        assertEquals(main.globalToday, MmkvTools.getInstance().getString("updateRemind", ""));
        // Reuses the settings test's helper to find the update dialog, press its button and wait
        // for the APK.
        SetupActivityTest.downloadFromUpdateDialog(main, "2.0");
    }

    @Test
    public void goldIsRefreshedOnReturn() throws Exception {
        int uid = env.login("小刚");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // gold earned elsewhere (another device)
        env.post("ac", "updateGold", "uid", String.valueOf(uid), "gold", "1200");
        UserEvents events = new UserEvents();
        EventBus.getDefault().register(events);
        try {
            // another screen opens over the main screen and closes again
            controller.pause().stop().restart().start().resume();
            MainLooper.idleUntil(() -> "1200".equals(MyApp.getInstance().getUserBean().getGold()), 10000);
            // Also checks the activity's local table "vars", where the key acc_balance must hold
            // the new balance.
            assertEquals("1200", controller.get().getOneField("vars", "v", "k='acc_balance'"));
            assertEquals("1200", events.last.getGold());
        } finally {
            // Unregistered in finally so a failed assertion does not leave the listener subscribed
            // for later tests.
            EventBus.getDefault().unregister(events);
        }
    }
}
