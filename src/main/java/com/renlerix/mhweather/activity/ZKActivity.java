/*
 * Full-screen web page that loads the URL from the intent's "url" extra into an AgentWeb view
 * inside the container layout, with the intent's "title" extra as header text when present. The
 * action bar is hidden, and tapping browser_zk_nav closes the activity.
 */
package com.renlerix.mhweather.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.renlerix.mhweather.R;

public class ZKActivity extends AppCompatActivity {
    private TextView title;
    private String url;
    private AgentWeb mAgentWeb;
    private RelativeLayout mRelativeLayout;

    private static final String TAG = "gujunqi ZKActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zk);

        //使用下面的代码，将标题栏隐藏掉
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        title = findViewById(R.id.browser_title);
        String name = getIntent().getStringExtra("title");
        if (name != null) {
            title.setText(name);
        }

        mRelativeLayout = findViewById(R.id.container);
        // 获得Intent传递过来的URL
        url = getIntent().getStringExtra("url");
        Log.i(TAG, "onCreate: url="+url);
        // AgentWeb creates its own WebView inside mRelativeLayout at full size, shows its default
        // progress indicator, and starts loading url once ready() has configured it.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(mRelativeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)  //打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                .createAgentWeb()
                .ready()
                .go(url);

        RelativeLayout zkLayout = findViewById(R.id.browser_zk_nav);
        // The header bar acts as the back control by finishing the activity.
        zkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
