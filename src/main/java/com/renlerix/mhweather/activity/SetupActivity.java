/*
 * Settings screen that shows either the app version or a new-version notice, along with a logout
 * control and entries for about, update check, cache clearing and copying a contact id. Update
 * state comes from the config bean held by MyApp and is checked through canShowUpdate, both at
 * creation and when the user taps check-update. Login state lives in uid. It is read from
 * MmkvTools at start and kept in step by a BroadListener registered on Var, which shows or hides
 * the logout row. Logging out clears the stored uid, sets Var to 0 and finishes.
 */
package com.renlerix.mhweather.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.bean.ConfigBean;
import com.renlerix.mhweather.utils.BroadListener;
import com.renlerix.mhweather.utils.InfoDialog;
import com.renlerix.mhweather.utils.MmkvTools;
import com.renlerix.mhweather.utils.Var;
import com.umeng.analytics.MobclickAgent;

public class SetupActivity extends BaseActivity {

    private static final String TAG="gujunqi SetupActivity";

    /**
     * 0 means logged out; only a positive value shows the logout row and lets the exit button act.
     */
    private int uid=0;
    private ConfigBean configBean;
    Button setupExitBtn;
    // 获取引用
    LinearLayout setup_ll_exit;
    TextView setup_version;

    /**
     * Filled from the config only when check-update finds an update, then passed to downLoadApk1
     * by the dialog button.
     */
    private String apkUrl;
    private String localPath;
    private String apkName;

    /**
     * True only when a config exists, the update has a url, the apk flag is set, and
     * compareVersions accepts the config version against the current version.
     */
    private boolean canShowUpdate(){
        return configBean != null && configBean.getUpdate().getUrl()!=null&& configBean.getUpdate().isApk_exists() && compareVersions(configBean.getUpdate().getVersion(), version);
    }


    //点击立即更新（普通地下载安装弹窗）
    private void showUpdataDialog(String v,String desc) {
        // The button downloads from apkUrl, so that field must be set before this dialog opens, as
        // toMeCheckUpdate does.
        InfoDialog.Builder builder = new InfoDialog.Builder(this);
            builder.setTitle("发现新版本 "+v);
            builder.setMessage(desc);
            //设置弹出框的按钮
        builder.setButton("立即更新", view -> {
            downLoadApk1(apkUrl);//下载新版本
        });
            builder.create().show();
        }


    public void copyQQCode(View v){
        try{
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies a fixed contact string; any failure is only logged.
            ClipData mClipData = ClipData.newPlainText("Label","wx_contact_demo");
            cm.setPrimaryClip(mClipData);
            showToast(v.getContext(), "已复制微信号");
            MobclickAgent.onEvent(this, "wd-sz-lxwm", "我的-设置-联系我们");
        }catch (Exception e){
            Log.i(TAG, "copyInviteCode: "+e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        setup_version = findViewById(R.id.setup_version);
        configBean = MyApp.getInstance().getConfigBean();
        // When an update is available, the notice replaces the version number in the label.
        if(canShowUpdate()){
            setup_version.setText("有新版本");
        }else{
            setup_version.setText(version);

        }

        uid = MmkvTools.getInstance().getInt("uid",0);

        RelativeLayout setup_nav = findViewById(R.id.setup_nav);
        setup_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //exit account
        setup_ll_exit = findViewById(R.id.setup_ll_exit);
        if(uid>0){
            setup_ll_exit.setVisibility(View.VISIBLE);
        }

        setupExitBtn = findViewById(R.id.setupExitBtn);
        setupExitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getBaseContext(), "wd-tcdl", "我的-退出登录");
                if(uid>0){
                    setup_ll_exit.setVisibility(View.GONE);
                    uid = 0;
                    // Logout removes the stored uid and resets Var to 0 before the screen
                    // finishes.
                    MmkvTools.getInstance().remove("uid");
                    Var.getInstance().setVar(0);
                    showToast(getBaseContext(), "已退出");
                    finish();
                }
            }
        });


        //广播，登录状态
        Var.getInstance().addBroadListener(new BroadListener() {
            @Override
            public void onFail(String msg) {
                Log.i(TAG, "onFail: msg="+msg);
            }

            @Override
            public void onSuccess(int id) {
                // Keeps uid and the logout row in step with login broadcasts: a positive id shows
                // the row, and anything else hides it.
                uid = id;
                setup_ll_exit.setVisibility(id > 0 ? View.VISIBLE : View.GONE);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }




//===================titles========================titles======================================
    public void toMeAbout(View v){
        MobclickAgent.onEvent(this, "wd-sz-gy", "我的-设置-关于");
        Intent intent = new Intent();
        intent.setClass(SetupActivity.this, AboutActivity.class);
        startActivity(intent);
    }

    public void toMeCheckUpdate(View v){
        MobclickAgent.onEvent(this, "wd-sz-jcgx", "我的-设置-检测更新");
        if(canShowUpdate()){
            apkUrl = configBean.getUpdate().getUrl();
            showUpdataDialog(configBean.getUpdate().getVersion(),configBean.getUpdate().getApp_update_desc());
        }else{
            // Whenever canShowUpdate is false, including when there is no config, the user is told
            // the app is already up to date.
            showToast(getBaseContext(),"已是最新版本");
        }
    }

    public void toMeEmpty(View v){
        MobclickAgent.onEvent(this, "wd-sz-qchc", "我的-设置-清除缓存");
        // Only records an event and shows the success toast; no stored data is touched here.
        showToast(getBaseContext(),"清除成功");
    }
}
