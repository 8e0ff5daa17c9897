/*
 * Exercises SetupActivity against a fresh TestEnv per test. Signing in through UserInfoActivity
 * writes the uid into MMKV; logging out clears it and notifies listeners registered with Var. The
 * static helper downloadFromUpdateDialog is shared with MainActivityTest. It finds the shown
 * InfoDialog and presses its button. It then waits on the main looper for an ACTION_VIEW install
 * intent and a non-empty app.apk in the activity's files dir.
 */
package com.renlerix.mhweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.renlerix.mhweather.MainLooper;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.TestEnv;
import com.renlerix.mhweather.Views;
import com.renlerix.mhweather.utils.BroadListener;
import com.renlerix.mhweather.utils.InfoDialog;
import com.renlerix.mhweather.utils.MmkvTools;
import com.renlerix.mhweather.utils.Var;
import com.renlerix.mhweather.wxapi.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;

/** Jobs of the settings screen: log out, the settings rows, and the update check with its download. */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {
    private TestEnv env;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    private static void signIn(String nickname) {
        // Built without an intent because sign-in is opened directly here, not by another screen.
        UserInfoActivity signIn = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.user_info_nickname)).setText(nickname);
        signIn.findViewById(R.id.user_info_login).performClick();
        // Returns once the sign-in screen has finished, within 10000 ms, so the caller can read
        // the stored uid.
        MainLooper.idleUntil(signIn::isFinishing, 10000);
    }

    /** Clicks the update dialog's button and returns the install screen's intent once the APK is downloaded. */
    static Intent downloadFromUpdateDialog(Activity activity, String version) {
        Dialog dialog = null;
        // Keeps the last InfoDialog among all dialogs shown so far in the test.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof InfoDialog) {
                dialog = shown;
            }
        }
        assertNotNull("no update dialog", dialog);
        assertEquals("发现新版本 " + version, ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // every test has its own data dir, but FileProvider keeps the roots of the first one it saw
        ReflectionHelpers.<HashMap<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        dialog.findViewById(R.id.dialog_button).performClick();
        Intent[] install = new Intent[1];
        // The array lets the lambda keep the intent it polled. Started intents that are not
        // ACTION_VIEW are consumed and skipped until the install one arrives.
        MainLooper.idleUntil(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()), 10000);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // Proves the file was actually written, not only that an install screen was requested.
        assertTrue(new File(activity.getFilesDir(), "app.apk").length() > 0);
        return install[0];
    }

    @Test
    public void logOutThenSignInAgainKeepsTheAccount() throws Exception {
        signIn("小红");
        int uid = MmkvTools.getInstance().getInt("uid", 0);
        // Gold is set on the backend, so signing in again later shows whether the balance comes
        // from the server.
        env.post("ac", "updateGold", "uid", String.valueOf(uid), "gold", "700");

        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // The logout row is visible only while a user is signed in.
        assertEquals(View.VISIBLE, setup.findViewById(R.id.setup_ll_exit).getVisibility());
        // Starts at -1 so the checks can tell a broadcast of 0 apart from no broadcast at all.
        int[] broadcast = {-1};
        Var.getInstance().addBroadListener(new BroadListener() {
            @Override
            public void onSuccess(int id) {
                broadcast[0] = id;
            }

            @Override
            public void onFail(String msg) {
            }
        });
        // Logging out finishes the settings screen, resets the uid to 0 and broadcasts 0 to Var's
        // listeners.
        setup.findViewById(R.id.setupExitBtn).performClick();
        assertTrue(setup.isFinishing());
        assertEquals(0, MmkvTools.getInstance().getInt("uid", 0));
        assertEquals(0, broadcast[0]);
        SetupActivity after = Robolectric.buildActivity(SetupActivity.class).setup().get();
        assertEquals(View.GONE, after.findViewById(R.id.setup_ll_exit).getVisibility());

        signIn("小红");
        // The same nickname brings back the same uid, so the existing account is reused rather
        // than created anew.
        assertEquals(uid, MmkvTools.getInstance().getInt("uid", 0));
        assertEquals(uid, broadcast[0]);
        // The 700 set on the backend before logout comes back with the account.
        assertEquals("700", MyApp.getInstance().getUserBean().getGold());
    }

    @Test
    public void settingsRowsShowVersionCopyContactClearAndOpenAbout() {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // Shows the app's version while no newer one is known; compare "有新版本" in the update test
        // below.
        assertEquals("1.0.0", ((TextView) setup.findViewById(R.id.setup_version)).getText().toString());

        Views.clickText(setup, "联系我们");
        ClipboardManager clipboard = setup.getSystemService(ClipboardManager.class);
        // The contact row copies a fixed string to the clipboard.
        assertEquals("wx_contact_demo", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Views.clickText(setup, "清除缓存");
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());

        Views.clickText(setup, "关于我们");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, Views.started(setup, AboutActivity.class)).setup().get();
        assertEquals("版本 v1.0.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void updateCheckOffersNewerVersionAndDownloadsIt() {
        // Set before any config is fetched, so the fetched config reports 1.2.0, above the app's
        // 1.0.0.
        env.backend.configVersion = "1.2.0";
        // an earlier screen fetched the config
        Robolectric.buildActivity(SetupActivity.class).setup();
        // The fetch is asynchronous. Waiting for a non-null config bean lets the next
        // SetupActivity show the newer version when created.
        MainLooper.idleUntil(() -> MyApp.getInstance().getConfigBean() != null, 10000);

        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        assertEquals("有新版本", ((TextView) setup.findViewById(R.id.setup_version)).getText().toString());
        Views.clickText(setup, "检测更新");
        downloadFromUpdateDialog(setup, "1.2.0");
    }
}
