/*
 * Displays a web page in a WebView. The URL and an optional title come from Intent extras,
 * JavaScript is enabled, and navigation inside the page stays in this WebView. A WebProgress bar
 * follows the Chrome client's progress and hides when a page finishes loading. Tapping the nav bar
 * finishes the activity, and onResume reports the resume to Umeng analytics.
 */
package com.renlerix.mhweather.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlerix.mhweather.R;
import com.umeng.analytics.MobclickAgent;

import me.jingbin.progress.WebProgress;

/**
 * 网页：加载 Intent 中的 url（赚钱攻略、用户协议、隐私政策、商城、填写邀请码、绑定手机号），
 * 标题取 extra "title"。与 GoldListActivity 同一布局 activity_browser。
 */
public class BrowserActivity extends BaseActivity {

    private final static String TAG = "appdev BrowserActivity";
    private WebView webView;
    private WebProgress mProgress;
    private TextView title;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        title = findViewById(R.id.browser_title);
        String title_str = getIntent().getStringExtra("title");
        if (title_str != null) {
            title.setText(title_str);
        }
        webView = findViewById(R.id.browser_webview);
        mProgress = findViewById(R.id.progress);
        mProgress.setColor("#3cb035");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hidden on every finished page, including each redirect or in-page navigation.
                mProgress.hide();
                super.onPageFinished(view, url);
            }

            // 页面内的链接和表单提交都留在本页打开
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load the link itself rather than handing it to
                // another app.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgress.setWebProgress(newProgress);
            }
        });

        url = getIntent().getStringExtra("url");
        Log.i(TAG, "onCreate: url=" + url);
        // Without a url extra the WebView stays blank, but the page still opens with its title and
        // back button.
        if (url != null) {
            webView.loadUrl(url);
        }

        RelativeLayout navBack = findViewById(R.id.browser_nav);
        navBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
