/*
 * Signs a user in by nickname: a trimmed, non-empty nickname is posted as a login form through the
 * inherited netReq. The button and a loading dialog guard the request while it is in flight. On
 * success the JSON "data" object becomes a UserBean. Its id is stored in MMKV, MyApp and this
 * activity's own uid and userBean fields before Var announces the new uid. Failures re-enable the
 * button so the user can try again.
 */
package com.renlerix.mhweather.wxapi;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.activity.BaseActivity;
import com.renlerix.mhweather.bean.UserBean;
import com.renlerix.mhweather.utils.MapListener;
import com.renlerix.mhweather.utils.MmkvTools;
import com.renlerix.mhweather.utils.Var;

import org.json.JSONObject;

import okhttp3.FormBody;

/**
 * 登录：输入昵称，向服务器登录（ac=login，新昵称即注册）。成功后记下 MMKV "uid"、
 * MyApp 的用户，再通过 Var 广播登录（各页面刷新），然后关闭。
 */
public class UserInfoActivity extends BaseActivity {

    private static final String TAG = "UserInfoActivity";
    private EditText nicknameEt;
    /**
     * Held as a field so the request callbacks can turn the button back on after a failure.
     */
    private Button loginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        nicknameEt = findViewById(R.id.user_info_nickname);
        loginBtn = findViewById(R.id.user_info_login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // The navigation view closes the screen without signing in.
        findViewById(R.id.user_info_nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void login() {
        String nickname = nicknameEt.getText().toString().trim();
        // A blank or all-space nickname stops here with a hint, and no request is made.
        if (nickname.length() == 0) {
            showToast(this, "请输入昵称");
            return;
        }
        // Disabling the button prevents duplicate login requests. Only onFailure turns it back on,
        // since success finishes the activity.
        loginBtn.setEnabled(false);
        showLoading();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("ac", "login");
        builder.add("nickname", nickname);
        netReq(builder.build(), new MapListener() {
            @Override
            public void onSuccess(JSONObject obj) {
                JSONObject data = obj.optJSONObject("data");
                // An answer without a "data" object is handled by this listener's own onFailure,
                // which restores the button and shows the network hint.
                if (data == null) {
                    onFailure(obj);
                    return;
                }
                UserBean user = new Gson().fromJson(data.toString(), UserBean.class);
                // The server sends the id as a string, and Integer.parseInt turns it into the int
                // key stored under "uid".
                int newUid = Integer.parseInt(user.getId());
                // 广播前先存好 uid 和用户，收到广播的页面（MainActivity 等）会读 MyApp 的用户
                MmkvTools.getInstance().putInt("uid", newUid);
                MyApp.getInstance().setUserBean(user);
                // These are the inherited BaseActivity fields, updated so this activity agrees
                // with MyApp until it closes.
                uid = newUid;
                userBean = user;
                Var.getInstance().setVar(newUid);
                showToast(mActivity, "登录成功");
                finish();
            }

            @Override
            public void onFailure(Object obj) {
                Log.i(TAG, "onFailure: " + obj);
                loginBtn.setEnabled(true);
                showToast(mActivity, "登录失败，请检查网络连接");
            }

            @Override
            public void onFinish() {
                // netReq calls onFinish after both success and failure, as BaseActivityTest
                // checks, so the loading dialog from login() is always dismissed.
                dismissLoading();
            }
        });
    }
}
