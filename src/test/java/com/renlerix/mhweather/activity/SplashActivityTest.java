/*
 * Runs the app's start path with the main looper and, where needed, RxJava's computation scheduler
 * under test control. idle runs delayed main-thread posts, and a TestScheduler installed through
 * RxJavaPlugins drives the ad countdowns. Whether the splash shows an ad depends on the config
 * saved beforehand with saveConfig, built from the backend's current splashOn, adJson and
 * adAppend1 settings. Without a saved config, the plain splash hands over to MainActivity after a
 * fixed delay. The first test then walks MainActivity's bottom navigation, checking each tab's
 * fragment, title and layout.
 */
package com.renlerix.mhweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.gson.Gson;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.TestEnv;
import com.renlerix.mhweather.bean.ConfigBean;
import com.renlerix.mhweather.dialog.SplashDialog;
import com.renlerix.mhweather.dialog.gdt.SplashGdtDialog;
import com.renlerix.mhweather.fragment.EarnFragment;
import com.renlerix.mhweather.fragment.FindFragment;
import com.renlerix.mhweather.fragment.MineFragment;
import com.renlerix.mhweather.fragment.WalkFragment;
import com.renlerix.mhweather.manager.CityInfoManager;
import com.renlerix.mhweather.utils.MmkvTools;

import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** Job: the start, SplashActivity (plain, or with the config's splash ad) → MainActivity and its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private TestEnv env;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
        // not the first launch: the splash shows (the first launch is MainActivityTest's red bag)
        MmkvTools.getInstance().putInt("firstRedBag", 1);
    }

    @After
    public void tearDown() {
        // Removes any scheduler handler a test installed, so later tests get RxJava's real
        // computation scheduler.
        RxJavaPlugins.reset();
        env.stop();
    }

    private static void idle(long ms) {
        // Runs every task posted to the main looper that falls due within ms of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The config a former run saved (MyApp and MMKV "myConfig"), as the backend gives it now. */
    private void saveConfig() throws Exception {
        // Parses the backend's getConfig reply into a ConfigBean and stores it, as an earlier
        // launch would. Each test calls this before building the SplashActivity it checks.
        MyApp.getInstance().setConfigBean(new Gson().fromJson(env.post("ac", "getConfig"), ConfigBean.class));
    }

    @Test
    public void splashWithoutConfigOpensMainAndEachTabShowsItsFragment() {
        CityInfoManager.Companion.getInstance().addCurrentSelectCity(
                CityInfoManager.Companion.getInstance().getColorfulCloudEntity("110105"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With no config saved, the ad container is not in the layout.
        assertNull(splash.findViewById(R.id.splash_container));
        // Nothing has started at 900 ms, but it has by 1100 ms, which bounds the plain splash's
        // delay between those two times.
        idle(900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        int[] tabs = {R.id.navigation_find, R.id.navigation_earn, R.id.navigation_mine, R.id.navigation_walk};
        Class<?>[] shown = {FindFragment.class, EarnFragment.class, MineFragment.class, WalkFragment.class};
        String[] titles = {"福利", "赚赚", "我的", "走走"};
        // WalkFragment is the destination shown before any tab is tapped.
        assertTrue(host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof WalkFragment);
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(R.id.nav_view).findViewById(tabs[i]).performClick();
            // Lets the navigation transaction run before the primary fragment is read.
            idle(100);
            Fragment fragment = host.getChildFragmentManager().getPrimaryNavigationFragment();
            assertEquals(shown[i], fragment.getClass());
            // Requires the fragment to be resumed and visible, not only attached to the manager.
            assertTrue(fragment.isResumed() && fragment.getView().isShown());
            assertEquals(titles[i], main.getSupportActionBar().getTitle().toString());
        }
        // the action bar stands above the tab's content, not over it
        View bar = main.findViewById(R.id.action_bar_container);
        int[] barAt = new int[2];
        int[] contentAt = new int[2];
        bar.getLocationInWindow(barAt);
        host.getView().getLocationInWindow(contentAt);
        assertTrue(main.getSupportActionBar().isShowing() && bar.getHeight() > 0);
        // The content's top edge must sit at or below the bar's bottom edge. For example, a bar at
        // y=0 with height 56 needs the content to start at y ≥ 56.
        assertTrue(contentAt[1] >= barAt[1] + bar.getHeight());
    }

    @Test
    public void splashAdOfTheSavedConfigShowsThenOpensMain() throws Exception {
        env.backend.splashOn = true;
        saveConfig();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A short idle lets the ad load and put its view into the container.
        idle(10);
        ViewGroup container = splash.findViewById(R.id.splash_container);
        assertEquals(1, container.getChildCount());
        ViewGroup ad = (ViewGroup) container.getChildAt(0);
        // The ad view's first child shows a label containing the slot name, which shows which ad
        // source filled the view.
        assertTrue(((TextView) ad.getChildAt(0)).getText().toString().contains("csj_splash"));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.bottomRl).getVisibility());
        // the ad counts its 3 s down, then main; the 3 s fallback was cancelled when the ad loaded
        TextView skip = (TextView) ad.getChildAt(1);
        assertEquals("跳过 3", skip.getText().toString());
        // After 1000 ms the countdown drops from 3 to 2.
        idle(1000);
        assertEquals("跳过 2", skip.getText().toString());
        // 1000 + 1900 = 2900 ms, still before the 3 s end. The next 200 ms passes 3000 ms and
        // starts main.
        idle(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Only one MainActivity start is queued, so the cancelled fallback adds no second one.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void gdtSplashCountsDownToMainAndChannelOffShowsNoAd() throws Exception {
        env.backend.splashOn = true;
        // Ad entry 0 names the gdt_splash slot. adAppend1 "0" hides the bottom picture, which is
        // why bottomRl is GONE below.
        env.backend.adJson[0] = "2-0:gdt_splash";
        env.backend.adAppend1[0] = "0";
        saveConfig();
        // the countdown's seconds come from a test clock
        TestScheduler clock = new TestScheduler();
        // Installed before the activity is built so its countdown subscribes to the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(10);
        TextView countdown = splash.findViewById(R.id.adDaojishiTv);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals("5s | 跳过", countdown.getText().toString());
        assertEquals(View.GONE, splash.findViewById(R.id.bottomRl).getVisibility());
        // One second on the Rx clock, plus a looper idle to deliver the tick, takes the label from
        // 5s to 4s.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        idle(10);
        assertEquals("4s | 跳过", countdown.getText().toString());
        // the ad is shown: the 3 s fallback no longer cuts its countdown short
        idle(3100);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // 1 + 4 = 5 s on the Rx clock ends the countdown and opens main.
        clock.advanceTimeBy(4, TimeUnit.SECONDS);
        idle(10);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // a later tick, or the ad's own dismissal, opens no second main screen
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        idle(10);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // channel p1 off: the same config shows the plain splash
        env.backend.splashOn = false;
        saveConfig();
        SplashActivity plain = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The plain splash has no countdown view.
        assertNull(plain.findViewById(R.id.adDaojishiTv));
        idle(1100);
        assertNotNull(shadowOf(plain).getNextStartedActivity());
    }

    @Test
    public void splashChannelOnWithoutAdEntriesShowsThePlainSplash() throws Exception {
        env.backend.splashOn = true;
        saveConfig();
        // The ad list is emptied after saving. With the channel on but no ad entries, the splash
        // takes the plain path.
        MyApp.getInstance().getConfigBean().getAd().clear();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(splash.findViewById(R.id.adDaojishiTv));
        idle(1100);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashDialogsCloseAfterTheirFiveSecondsAndStopCounting() throws Exception {
        saveConfig();
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Pangle: append1 "1" shows the bottom picture; the ad gives no sign (its clock stands): the 5 s fallback closes
        SplashDialog dialog = new SplashDialog(splash, "csj_splash");
        // The dialog is shown straight over the splash, outside the activity's own ad flow, so
        // only its own timer is tested.
        dialog.show();
        idle(10);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.bottomRl).getVisibility());
        // After 4 s on the Rx clock the dialog is still attached; the fifth second closes it.
        clock.advanceTimeBy(4, TimeUnit.SECONDS);
        idle(10);
        assertTrue(dialog.isAttachedToWindow());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        idle(10);
        assertFalse(dialog.isAttachedToWindow());
        // Reads the private jumpDisposable field. After closing, the timer subscription is
        // disposed, so no later tick acts on the dismissed dialog.
        assertTrue(((Disposable) ReflectionHelpers.getField(dialog, "jumpDisposable")).isDisposed());

        // GDT: the skip tap closes, and the countdown stops with it
        SplashGdtDialog gdt = new SplashGdtDialog(splash, "gdt_splash");
        gdt.show();
        idle(10);
        TextView countdown = gdt.findViewById(R.id.adDaojishiTv);
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        idle(10);
        assertEquals("4s | 跳过", countdown.getText().toString());
        // The countdown label is also the skip button.
        countdown.performClick();
        assertFalse(gdt.isAttachedToWindow());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        idle(10);
        // The label stays at 4s after another second, proving the countdown stopped when the
        // dialog closed.
        assertEquals("4s | 跳过", countdown.getText().toString());
    }
}
