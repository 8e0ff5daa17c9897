/*
 * Hosts the bottom-navigation screen. onCreate picks a layout and its top-level destinations, runs
 * first-launch setup, attaches dot badges to the find and earn tabs, may show an update dialog and
 * deletes old gold rows. A broadcast listener registered in initMainActivity updates uid and
 * userBean and can hide the new-user red bag overlay, whose shown-once state is kept in MMKV under
 * firstRedBag. The remaining handlers open a screen or web page, and most of them open the login
 * screen instead when no positive uid is stored.
 */
package com.renlerix.mhweather.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.bean.ConfigBean;
import com.renlerix.mhweather.config.TTAdManagerHolder;
import com.renlerix.mhweather.steps.StepRecorder;
import com.renlerix.mhweather.utils.BroadListener;
import com.renlerix.mhweather.utils.InfoDialog;
import com.renlerix.mhweather.utils.MmkvTools;
import com.renlerix.mhweather.utils.Var;
import com.renlerix.mhweather.wxapi.UserInfoActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class MainActivity extends BaseActivity{

    /**
     * Public dot badges on the find and earn tabs; badge_find is assigned only when tabs is 4.
     */
    public Badge badge_find;
    public Badge badge_earn;
    private static final String TAG = "devlog MainActivity";
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always shows the toast.
     */
    private long mExitTime;
    private List<Fragment> mFragments;
    private Fragment currentFragment;
    private int lastPosition;
    private Fragment hideFragment;
    private SimpleDateFormat df;
    private String apkUrl;
    public MyApp app;
    /**
     * In-memory red bag flag: 0 while the overlay may still be showing, 1 once it is claimed or
     * hidden by the listener.
     */
    private int firstRedBag = 0;
    /**
     * Lets onResume skip the gold refresh on the resume that directly follows onCreate.
     */
    private boolean isFirstResume=true;
    /**
     * Tab count read from MMKV with 3 as the default; onCreate sets it again before it is used.
     */
    private  int tabs=  MmkvTools.getInstance().getInt("tabs",3);
    BottomNavigationItemView item_find;
    BottomNavigationItemView item_earn;

    /**
     * On first launch the stored flag is 0, and it is written back as 1 at once so the login
     * screen and overlay appear only on that launch. The field keeps 0, so the listener below can
     * still hide the overlay.
     */
    private void initMainActivity() {
        firstRedBag = MmkvTools.getInstance().getInt("firstRedBag", 0);
        if (firstRedBag == 0) {
            //新手红包
            MmkvTools.getInstance().putInt("firstRedBag", 1);
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            RelativeLayout rl_firstRedBag = (RelativeLayout) findViewById(R.id.rl_first_redbag);
            rl_firstRedBag.setVisibility(View.VISIBLE);
            MobclickAgent.onEvent(this, "xshb", "新手红包");
        }

        // Callbacks write the shared uid and userBean fields. The overlay is hidden when uid is
        // not positive or the gold string is anything but "0", and firstRedBag becomes 1 so later
        // callbacks skip the check.
        Var.getInstance().addBroadListener(new BroadListener() {
            @Override
            public void onSuccess(int _uid) {
                uid = _uid;
                userBean = MyApp.getInstance().getUserBean();
                if (userBean != null && firstRedBag == 0) {
                    RelativeLayout rl_firstRedBag = (RelativeLayout) findViewById(R.id.rl_first_redbag);
                    if (uid <= 0 || !userBean.getGold().equals("0")) {
                        firstRedBag=1;
                        rl_firstRedBag.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                Log.i(TAG, "onFail: msg="+msg );
            }
        });
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);
        StepRecorder.start(this);
    }

    /**
     * 关闭新手红包
     */
    public void closeFirstRedBag(View v) {
        MobclickAgent.onEvent(this, "xshb-gb", "新手红包-关闭");
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_first_redbag);
        rl.setVisibility(View.GONE);

    }
    /**
     * Reads uid from MMKV rather than the field. With a positive uid it copies the uid as plain
     * text to the clipboard, and any exception there is only logged. Otherwise it opens the login
     * screen.
     */
    public void copyInviteCode(View v) {
        uid = MmkvTools.getInstance().getInt("uid", 0);
        if (uid > 0) {
            try {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", String.valueOf(uid));
                cm.setPrimaryClip(mClipData);
                showToast(v.getContext(),"复制成功");

            } catch (Exception e) {
                Log.i(TAG, "copyInviteCode: "+e.toString());
            }

        } else {
            Intent intent = new Intent(this, UserInfoActivity.class);
            startActivity(intent);
        }
    }
    /**
     * Uses the uid field as set by the listener or by handlers that read MMKV. With no positive
     * uid it opens the login screen instead.
     */
    public void getFirstRedBag(View v) {
        Intent intent;
        if (uid > 0) {
            MobclickAgent.onEvent(this, "xshb-lq", "新手红包-领取");
            firstRedBag = 1;
            RelativeLayout rl=(RelativeLayout) findViewById(R.id.rl_first_redbag);
            rl.setVisibility(View.GONE);

            intent = new Intent();
            // RewardActivity gets a fixed 6000 gold under the saveNewReward type, with
            // multiple_gold and steps both 0.
            intent.putExtra("rewardType", "saveNewReward");
            intent.putExtra("uid", uid);
            intent.putExtra("gold", 6000);
            intent.putExtra("multiple_gold", 0);
            intent.putExtra("steps", 0);
            intent.setClass(this, RewardActivity.class);

        } else {
            intent = new Intent(this, UserInfoActivity.class);
        }
        startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MyApp.getInstance();
        if (MmkvTools.getInstance().getInt("card_exception", 0) > 0)
            tabs = 4;
        tabs=4;
        AppBarConfiguration appBarConfiguration;
        // Each layout is paired with its own top-level destinations, and only the four-tab set
        // includes navigation_find.
        if (tabs == 3) {
            setContentView(R.layout.activity_main3);
            appBarConfiguration = new AppBarConfiguration.Builder(
                    R.id.navigation_walk, R.id.navigation_earn, R.id.navigation_mine)
                    .build();
        } else {
            setContentView(R.layout.activity_main);
            appBarConfiguration = new AppBarConfiguration.Builder(
                    R.id.navigation_walk, R.id.navigation_find, R.id.navigation_earn, R.id.navigation_mine)
                    .build();
        }
        // Runs after setContentView because initMainActivity looks up the red bag overlay in the
        // inflated layout.
        initMainActivity();

        BottomNavigationView navView = findViewById(R.id.nav_view);

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);


            NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
            NavigationUI.setupWithNavController(navView, navController);


        // When a reselect listener is set, BottomNavigationView reports a tap on the current tab
        // only to that listener, so this empty one makes such taps do nothing.
        navView.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {
            }
        });

        // The find badge is built only with four tabs, because the three-tab destinations have no
        // navigation_find.
        if (tabs == 4) {
            item_find = (BottomNavigationItemView) navView.findViewById(R.id.navigation_find);
            QBadgeView findBadge = new QBadgeView(this);

            findBadge.bindTarget(item_find);
            findBadge.setShowShadow(true);
            findBadge.setBadgeGravity(Gravity.END | Gravity.TOP);
            findBadge.setOnDragStateChangedListener(new Badge.OnDragStateChangedListener() {
                @Override
                public void onDragStateChanged(int dragState, Badge badge, View targetView) {

                }

            });

            //设置红点的位置xy
            findBadge.setGravityOffset(35, 10, true);
            // -1 draws a plain dot with no number.
            findBadge.setBadgeNumber(-1);
            badge_find = findBadge;
            // The dot is hidden when the app or its config is missing, when the scratchRed switch
            // is not "1", or when the date stored under scratchRed equals globalToday.
            if (app == null || app.getConfigBean() == null || !app.getConfigBean().getOther().getScratchRed().equals("1") || MmkvTools.getInstance().getString("scratchRed", "").equals(globalToday))
                badge_find.hide(true);

        }


        item_earn = (BottomNavigationItemView) navView.findViewById(R.id.navigation_earn);
        QBadgeView earnBadge = new QBadgeView(this);
        earnBadge.bindTarget(item_earn);
        earnBadge.setShowShadow(true);
        earnBadge.setBadgeGravity(Gravity.END | Gravity.TOP);
        earnBadge.setOnDragStateChangedListener(new Badge.OnDragStateChangedListener() {
            @Override
            public void onDragStateChanged(int dragState, Badge badge, View targetView) {

            }

        });

        //设置红点的位置xy
        earnBadge.setGravityOffset(35, 10, true);
        earnBadge.setBadgeNumber(-1);
        badge_earn = earnBadge;
        // Same rule as the find badge, using the earnRed switch and the earnRed stored date.
        if (app == null || app.getConfigBean() == null || !app.getConfigBean().getOther().getEarnRed().equals("1") || MmkvTools.getInstance().getString("earnRed", "").equals(globalToday))
            badge_earn.hide(true);



        // The update prompt needs a config, an update URL, apk_exists true and compareVersions
        // returning true for the config version against the installed version. apkUrl is set
        // before the dialog is shown, because showUpdataDialog returns early without it.
        if (this.configBean != null) {
            //更新apk
            if (this.configBean.getUpdate().getUrl() != null && this.configBean.getUpdate().isApk_exists())
                if (compareVersions(this.configBean.getUpdate().getVersion(), version)) {
                    apkUrl = this.configBean.getUpdate().getUrl();
                    // Today's date is saved under updateRemind whenever the prompt is about to
                    // show.
                    MmkvTools.getInstance().putString("updateRemind", globalToday);

                    showUpdataDialog(this.configBean.getUpdate().getVersion(), this.configBean.getUpdate().getApp_update_desc());

                }
        }
        synchOrder(0);

        //删除一周前的金币记录

            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -7);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String time = format.format(calendar.getTimeInMillis());
            try {
                sqLiteDatabase.execSQL("delete from gold where rq<'" + time + "'");
            } catch (Exception e) {
                e.printStackTrace();
            }




    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    //确定退出回调
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press within 2000 ms of the last toast finishes the activity. Otherwise it shows
        // the toast and restarts the window. For example, a second press 1500 ms after the first
        // exits, while one 2500 ms after shows the toast again. Returning true consumes the back
        // key in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, "再按一次退出~", Toast.LENGTH_SHORT)
                        .show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Refreshes gold when returning to this activity, but not on the first resume after
        // onCreate, and only for a positive uid.
        if (!isFirstResume && uid > 0) {
            getUserGold(uid);
        }
        isFirstResume = false;
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    protected void showUpdataDialog(String version, String app_update_desc) {
        // With no stored download URL no dialog is shown; the button passes apkUrl to
        // downLoadApk1.
        if (apkUrl == null) {
            return;
        }
        InfoDialog.Builder builder = new InfoDialog.Builder(this);
        builder.setTitle("发现新版本 " + version);
        builder.setMessage(app_update_desc);
        builder.setButton("立即更新", v -> {
            downLoadApk1(apkUrl);
        });
        builder.create().show();
        MobclickAgent.onEvent(this, "gxtc", "更新弹窗");
    }

    /**
     * Switches tabs through a simulated click on the tab's view, so navigation runs as for a user
     * tap.
     */
    public void toScratch(View v) {
        findViewById(R.id.navigation_find).callOnClick();
    }
    public void toWalk(View v) {
        findViewById(R.id.navigation_walk).callOnClick();
    }

    /**
     * Same page as toMeDym1; the two log different analytics events.
     */
    public void toDym1(View view) {
        MobclickAgent.onEvent(this, "zz-rhzq", "走走-如何赚钱");
        Intent intent = new Intent();
        intent.putExtra("url", baseUrl + "app_dym.php?id=1");
        intent.putExtra("title", "赚钱攻略");
        intent.setClass(this, BrowserActivity.class);
        startActivity(intent);
    }

    public void toDym2(View view) {
        Intent intent = new Intent();
        intent.putExtra("url", baseUrl + "app_dym.php?id=2");
        intent.putExtra("title", "用户协议");
        intent.setClass(this, BrowserActivity.class);
        startActivity(intent);
    }

    public void toDym3(View view) {
        Intent intent = new Intent();
        intent.putExtra("url", baseUrl + "app_dym.php?id=3");
        intent.putExtra("title", "隐私政策");
        intent.setClass(this, BrowserActivity.class);
        startActivity(intent);
    }

    /**
     * Reads uid from MMKV, as toGoldDetail and toWithdraw do, and opens the login screen with a
     * login event when it is not positive.
     */
    public void toStepsRecord(View view) {
        uid = MmkvTools.getInstance().getInt("uid", 0);
        if (uid > 0) {
            MobclickAgent.onEvent(this, "wd-bsjl", "我的-步数记录");
            Intent intent = new Intent();
            intent.putExtra("title", "步数记录");
            intent.setClass(this, StepsActivity.class);
            startActivity(intent);
        } else {
            MobclickAgent.onEvent(this, "wd-djdl", "我的-点击登陆");
            Intent intent = new Intent(this, UserInfoActivity.class);
            startActivity(intent);
        }
    }

    public void toGoldDetail(View view) {
        uid = MmkvTools.getInstance().getInt("uid", 0);
        if (uid > 0) {
            MobclickAgent.onEvent(this, "wd-dqjb", "我的-当前金币");
            Intent intent = new Intent();
            intent.putExtra("title", "金币明细");
            intent.setClass(this, GoldListActivity.class);
            startActivity(intent);
        } else {
            MobclickAgent.onEvent(this, "wd-djdl", "我的-点击登陆");
            Intent intent = new Intent(this, UserInfoActivity.class);
            startActivity(intent);
        }
    }

    public void toWithdraw(View view) {
        uid = MmkvTools.getInstance().getInt("uid", 0);
        if (uid > 0) {
            MobclickAgent.onEvent(this, "wd-jetx", "我的-金额提现");
            Intent intent = new Intent();
            // The withdraw page gets uid and the installed version as query parameters.
            intent.putExtra("url", baseUrl + "app_withdraw.php?uid=" + uid + "&version=" + version);
            intent.putExtra("title", "商城");
            intent.setClass(this, BrowserActivity.class);
            startActivity(intent);
        } else {
            MobclickAgent.onEvent(this, "wd-djdl", "我的-点击登陆");
            Intent intent = new Intent(this, UserInfoActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Opens settings without checking uid.
     */
    public void toSetup(View view) {
        MobclickAgent.onEvent(this, "wd-sz", "我的-设置");
        Intent intent = new Intent();
        intent.setClass(this, SetupActivity.class);
        startActivity(intent);
    }

    public void toMeDym1(View view) {
        MobclickAgent.onEvent(this, "wd-zqgl", "我的-赚钱攻略");
        Intent intent = new Intent();
        intent.putExtra("url", baseUrl + "app_dym.php?id=1");
        intent.putExtra("title", "赚钱攻略");
        intent.setClass(this, BrowserActivity.class);
        startActivity(intent);
    }

}
