/*
 * Drives a first launch end to end under Robolectric. Each screen is built from the intent the
 * previous one started, as returned by Views.started, so MainActivity → LoginActivity →
 * UserInfoActivity follows the app's real navigation. The stored uid is then checked in three
 * places: MMKV, the in-memory user bean and the backend's own record.
 */
package com.renlerix.mhweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.renlerix.mhweather.MainLooper;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.TestEnv;
import com.renlerix.mhweather.Views;
import com.renlerix.mhweather.utils.MmkvTools;
import com.renlerix.mhweather.wxapi.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: the first launch opens the login entry; its button leads to the sign-in screen, which stores the user; skip only closes. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private TestEnv env;

    @Before
    public void setUp() throws Exception {
        // Started before every test and stopped after it, so each test gets a fresh backend and
        // fresh stored state.
        env = TestEnv.start();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void firstLaunchSignsInThroughLoginEntry() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent entry = Views.started(main, LoginActivity.class);

        // Built from the intent MainActivity started, so any extras it carries reach the login
        // entry.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, entry).setup().get();
        Views.clickText(login, "微信登录");
        assertTrue(login.isFinishing());
        Intent signInIntent = Views.started(login, UserInfoActivity.class);

        UserInfoActivity signIn = Robolectric.buildActivity(UserInfoActivity.class, signInIntent).setup().get();
        ((EditText) signIn.findViewById(R.id.user_info_nickname)).setText("小明");
        signIn.findViewById(R.id.user_info_login).performClick();
        // Sign-in completes asynchronously. Waiting up to 10000 ms for the screen to finish lets
        // the checks below read the stored state.
        MainLooper.idleUntil(signIn::isFinishing, 10000);

        // The default of 0 means no uid was stored, so a positive value proves sign-in saved an
        // id.
        int uid = MmkvTools.getInstance().getInt("uid", 0);
        assertTrue(uid > 0);
        assertEquals(String.valueOf(uid), MyApp.getInstance().getUserBean().getId());
        // Asks the backend directly, which proves the nickname reached the server and not only
        // local state.
        assertEquals("小明", env.post("ac", "getUser", "uid", String.valueOf(uid))
                .getAsJsonObject("data").get("nickname").getAsString());

        // a later launch does not open the entry again; skipping it only closes it
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Views.started gives null here because the second MainActivity started no LoginActivity.
        assertNull(Views.started(second, LoginActivity.class));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Views.clickText(again, "跳过");
        assertTrue(again.isFinishing());
        // Skip must close without starting anything, so the shadow's queue of started activities
        // stays empty.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
