/*
 * Tests of the Mine tab on MainActivity, run against TestEnv. They cover the account card filled
 * from the stored user, and a pull refresh that rereads it, fired by calling SwipeRefreshLayout's
 * private mListener directly. They also cover the feed ad slot refilled on pull after a config
 * change, invite-code copying that depends on a stored uid, and the rows that open BrowserActivity
 * with backend URLs, which the test also fetches over HTTP. openMineTab builds MainActivity,
 * clicks the Mine item and idles the looper, so the fragment's views exist before they are read.
 */
package com.renlerix.mhweather.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.renlerix.mhweather.MainLooper;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.TestEnv;
import com.renlerix.mhweather.Views;
import com.renlerix.mhweather.activity.BaseActivity;
import com.renlerix.mhweather.activity.BrowserActivity;
import com.renlerix.mhweather.activity.InviteActivity;
import com.renlerix.mhweather.activity.MainActivity;
import com.renlerix.mhweather.bean.UserBean;
import com.renlerix.mhweather.utils.MmkvTools;
import com.renlerix.mhweather.wxapi.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Jobs of the Mine tab: the account card and its pull refresh, copying the invite code, and the web pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    private TestEnv env;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    private static MainActivity openMineTab() {
        // Robolectric's setup runs the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void mineTabShowsAccountAndRefreshesOnPull() throws Exception {
        int uid = env.login("阿强");
        // The gold is set on the backend and the user logs in again, so the stored user carries
        // 12345.
        env.post("ac", "updateGold", "uid", String.valueOf(uid), "gold", "12345");
        env.login("阿强");

        MainActivity main = openMineTab();
        assertEquals("阿强", text(main, R.id.tv_nickname));
        assertEquals("邀请码:" + uid, text(main, R.id.tv_invite_code));
        assertEquals("12345", text(main, R.id.me_tv_gold));
        // Money matches gold divided by 10000 shown to two places: 12345 shows as "1.23", and
        // 20000 below as "2.00".
        assertEquals("1.23", text(main, R.id.me_tv_money));

        // the stored user changes without an event; pulling the card down shows it
        UserBean user = MyApp.getInstance().getUserBean();
        user.setGold("20000");
        MyApp.getInstance().setUserBean(user);
        SwipeRefreshLayout swipe = main.findViewById(R.id.mineSwipeRefreshLayout);
        // Calls the listener stored in the layout's private field, since no swipe gesture is
        // performed; it only works while that library field keeps this name.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertEquals("20000", text(main, R.id.me_tv_gold));
        assertEquals("2.00", text(main, R.id.me_tv_money));
    }

    @Test
    public void accountCardWaitsForTheStoredUsersDetails() throws Exception {
        int uid = env.login("阿明");
        // With the stored user cleared, the card falls back to "点击登录" until getUserGold fetches
        // the details, which is waited on for up to 10 s.
        MyApp.getInstance().setUserBean(null);
        MainActivity main = openMineTab();
        assertEquals("点击登录", text(main, R.id.tv_nickname));
        main.getUserGold(uid);
        MainLooper.idleUntil(() -> "阿明".equals(text(main, R.id.tv_nickname)), 10000);
    }

    @Test
    public void aRebuiltTabShowsTheAccountAndRefreshesOnPull() throws Exception {
        env.login("阿强");
        MainActivity main = openMineTab();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        Fragment mine = host.getChildFragmentManager().getPrimaryNavigationFragment();
        // Detaching and attaching again rebuilds the fragment's view, so the checks below cover a
        // view made a second time.
        host.getChildFragmentManager().beginTransaction().detach(mine).commitNow();
        host.getChildFragmentManager().beginTransaction().attach(mine).commitNow();
        assertEquals("阿强", text(main, R.id.tv_nickname));

        // The bean is changed in place without setUserBean, and the pull still shows the new gold.
        MyApp.getInstance().getUserBean().setGold("30000");
        SwipeRefreshLayout swipe = main.findViewById(R.id.mineSwipeRefreshLayout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertEquals("30000", text(main, R.id.me_tv_gold));
    }

    @Test
    public void aFailedFeedAdIsLoadedAgainOnPullAndGdtPicturesComeFromGdt() throws Exception {
        // Slot 2's ad config is set before the screen opens; the test waits for configBean, then
        // leaves and returns to the tab.
        env.backend.adJson[2] = "1-2:";
        MainActivity main = openMineTab();
        MainLooper.idleUntil(() -> main.configBean != null, 10000);
        main.findViewById(R.id.navigation_walk).performClick();
        main.findViewById(R.id.navigation_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup slot = main.findViewById(R.id.me_express_container);
        // The feed ad slot is still empty at this point.
        assertEquals(0, slot.getChildCount());

        env.backend.adJson[2] = "2-1:gdt_picture_mine";
        main.getAppConfig();
        // Waits until the refetched config's slot 2 starts with the new value before pulling.
        MainLooper.idleUntil(() -> main.configBean.getAd().get(2).getJson().startsWith("2-1"), 10000);
        SwipeRefreshLayout swipe = main.findViewById(R.id.mineSwipeRefreshLayout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        MainLooper.idleUntil(() -> slot.getChildCount() > 0, 5000);
        // After the pull, the container's first child is a NativeExpressADView.
        assertTrue(slot.getChildAt(0) instanceof NativeExpressADView);
    }

    @Test
    public void copyInviteCodeNeedsSignIn() throws Exception {
        int uid = env.login("阿丽");
        MainActivity main = openMineTab();
        View copy = main.findViewById(R.id.tv_invite_code_copy);
        assertEquals(View.VISIBLE, copy.getVisibility());
        copy.performClick();
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        // Copying puts the uid itself on the clipboard.
        assertEquals(String.valueOf(uid), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the invite row shows the same code on its own screen, which copies it too
        clipboard.clearPrimaryClip();
        main.findViewById(R.id.me_rl_invite).performClick();
        // Built from the intent that Views.started finds for InviteActivity after the row click.
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, Views.started(main, InviteActivity.class)).setup().get();
        assertEquals(String.valueOf(uid), ((TextView) invite.findViewById(R.id.invite_code)).getText().toString());
        invite.findViewById(R.id.invite_copy).performClick();
        assertEquals(String.valueOf(uid), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // signed out in the meantime: the sign-in screen opens instead
        MmkvTools.getInstance().remove("uid");
        copy.performClick();
        assertNotNull(Views.started(main, UserInfoActivity.class));
    }

    @Test
    public void infoAndWithdrawPagesOpenTheirUrls() throws Exception {
        int uid = env.login("阿华");
        MainActivity main = openMineTab();
        // Each row holds the clicked label, the path under BaseActivity.baseUrl, and the title the
        // browser must show; the withdraw path carries the uid and version.
        String[][] pages = {
                {"赚钱攻略", "app_dym.php?id=1", "赚钱攻略"},
                {"用户协议", "app_dym.php?id=2", "用户协议"},
                {"隐私政策", "app_dym.php?id=3", "隐私政策"},
                {"金额(元) · 提现", "app_withdraw.php?uid=" + uid + "&version=1.0.0", "商城"}};
        for (String[] page : pages) {
            Views.clickText(main, page[0]);
            Intent intent = Views.started(main, BrowserActivity.class);
            String url = BaseActivity.baseUrl + page[1];
            assertEquals(url, intent.getStringExtra("url"));
            BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
            assertEquals(page[2], ((TextView) browser.findViewById(R.id.browser_title)).getText().toString());
            // The WebView must have loaded exactly the url passed in the intent.
            assertEquals(url, shadowOf((WebView) browser.findViewById(R.id.browser_webview)).getLastLoadedUrl());
            // A real HTTP GET to the backend must return 200 and a page whose h2 holds the same
            // title.
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                assertEquals(200, response.code());
                assertTrue(response.body().string().contains("<h2>" + page[2] + "</h2>"));
            }
        }
    }
}
