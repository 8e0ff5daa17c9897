/*
 * Login screen that logs an analytics event when created and offers click handlers: one opens
 * UserInfoActivity and closes this screen, three open BrowserActivity on the app_dym.php page with
 * id 1, 2 or 3 and a title, and one logs a skip event and closes the screen.
 */
package com.renlerix.mhweather.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.renlerix.mhweather.R;
import com.renlerix.mhweather.wxapi.UserInfoActivity;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseActivity {
    private LinearLayout login_ll;
    private final String TAG="devlog LoginActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        MobclickAgent.onEvent(this, "dl-wxdl", "登录-微信登录");


    }
    public void toLogin(View view){
        Intent intent = new Intent(this, UserInfoActivity.class);
        // finish() removes the login screen from the back stack, so leaving UserInfoActivity does
        // not return here.
        startActivity(intent);finish();
    }
    public void toDym1(View view){
        Intent intent = new Intent();
        intent.putExtra("url", baseUrl + "app_dym.php?id=1");
        intent.putExtra("title", "赚钱攻略");
        intent.setClass(this, BrowserActivity.class);
        startActivity(intent);
    }
    public void toDym2(View view){
        Intent intent = new Intent();
        intent.putExtra("url", baseUrl + "app_dym.php?id=2");
        Log.i(TAG, "toDym2: url="+baseUrl + "app_dym.php?id=2" );
        intent.putExtra("title", "用户协议");
        intent.setClass(this, BrowserActivity.class);
        startActivity(intent);
    }
    public void toDym3(View view){
        Intent intent = new Intent();
        intent.putExtra("url", baseUrl + "app_dym.php?id=3");
        intent.putExtra("title", "隐私政策");
        intent.setClass(this, BrowserActivity.class);
        startActivity(intent);
    }
    public void toFinish(View view){
        MobclickAgent.onEvent(this, "dl-tg", "登录-跳过");
        // Skipping only closes the screen and opens nothing else.
        finish();
    }
}
