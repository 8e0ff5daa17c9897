package com.renlerix.mhweather.activity;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.renlerix.mhweather.MainLooper;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.TestEnv;
import com.renlerix.mhweather.bean.ConfigBean;
import com.renlerix.mhweather.bean.UserBean;
import com.renlerix.mhweather.utils.MmkvTools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs of the main screen itself: the update prompt at start, and the gold refreshed on return. */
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

    public static class UserEvents {
        public UserBean last;

        @Subscribe
        public void onUser(UserBean user) {
            last = user;
        }
    }

    @Test
    public void startOffersNewerVersionAndDownloadsIt() throws Exception {
        env.backend.configVersion = "2.0";
        // the config an earlier run stored
        MyApp.getInstance().setConfigBean(new Gson().fromJson(env.post("ac", "getConfig"), ConfigBean.class));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(main.globalToday, MmkvTools.getInstance().getString("updateRemind", ""));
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
            assertEquals("1200", controller.get().getOneField("vars", "v", "k='acc_balance'"));
            assertEquals("1200", events.last.getGold());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }
}
