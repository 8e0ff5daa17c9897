/*
 * Shows a step-history page from the bundled steps.html in a WebView and feeds it rows from the
 * steps table of the inherited sqLiteDatabase. On create, it first deletes rows older than thirty
 * days and then loads the page. When a page finishes and MMKV holds a uid above 0, it pushes
 * today's count into the page through updateTodaySteps. The page pulls the whole history through
 * dataBean.getData, and it can show a toast or close the activity through AndroidFunction.
 */
package com.renlerix.mhweather.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.bean.StepsListItem;
import com.renlerix.mhweather.utils.MmkvTools;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.jingbin.progress.WebProgress;

public class StepsActivity extends BaseActivity {
    private String url;
    private WebView webView;
    private String id;
    private String sid;
    private WebProgress mProgress;
    private String cacheKey;
    private String cacheCookieKey;
    private TextView title;

    private static final String TAG = "gujunqi GLActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        title = findViewById(R.id.browser_title);
        String name = getIntent().getStringExtra("title");
        if (name != null) {
            title.setText(name);
        }

        webView = findViewById(R.id.browser_webview);
        mProgress = findViewById(R.id.progress);

        mProgress.setColor("#3cb035");


        // thirteyDay is today minus thirty days, formatted as yyyy-MM-dd; the delete compares rq
        // with this string as text and removes only rows that sort before it.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String thirteyDay = formatter.format(calendar.getTimeInMillis());

        String sql = "delete from steps where rq<'"+thirteyDay+"'";
        // A failed delete is only printed, and the page still loads.
        try {
            sqLiteDatabase.execSQL(sql);
        }catch (Exception e){
            e.printStackTrace();
        }

        // 设置js的开启与关闭
        webView.getSettings().setJavaScriptEnabled(true);
        // 显示滚动条
        webView.setVerticalScrollBarEnabled(true);
        // 开启硬件加速
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // 为webview绑定名为AndroidFunction的JavaScript接口，HTML中通过该对象访问Android端的方法
        webView.addJavascriptInterface(new JavascriptInterface(this), "AndroidFunction");
        // Two bridges are exposed: AndroidFunction for page actions and dataBean for reading
        // history. Only their @JavascriptInterface methods are callable from the page.
        webView.addJavascriptInterface(new MyObject(this, "dd"), "dataBean");
        //固定url地址
        url = "file:///android_asset/steps.html";
        webView.loadUrl(url);
        Log.i(TAG, "onCreate: url=" + url);


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url_finish) {
                mProgress.hide();
                Log.i(TAG, "onPageFinished: ");
                // uid is re-read from MMKV on every finished page, defaulting to 0, and only a
                // positive uid gets today's count pushed.
                uid = MmkvTools.getInstance().getInt("uid",0);
                Log.i(TAG, "onPageFinished: uid="+uid);
                if(uid>0) {
                    // getOneField fetches the steps column for today's rq. The value is spliced
                    // unquoted into the JavaScript call, and a null result skips the call
                    // entirely.
                    String currentSteps = getOneField("steps","steps","rq='"+globalToday+"'");
                    if(currentSteps!=null){
                        String jsStr = "javascript:updateTodaySteps(" + currentSteps + ")";
                        webView.loadUrl(jsStr);
                    }
                }
                super.onPageFinished(view, url_finish);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError error) {
                super.onReceivedError(webView, webResourceRequest, error);
                Log.i(TAG, "WebViewClient onReceivedError: 无网络");
                Log.i(TAG, "WebViewClient onReceivedError: error="+error);

                // On a load error, the progress bar is shown again; no error page is loaded.
                mProgress.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url_view) {
                // Every link loads in this same WebView; returning true keeps the system from
                // handing the URL to another app.
                view.loadUrl(url_view);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Mirrors the WebView's 0 to 100 progress onto the WebProgress bar.
                mProgress.setWebProgress(newProgress);
            }
        });


        RelativeLayout nav = findViewById(R.id.browser_nav);
        nav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    // js通信接口
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void Toast(String msg) {
            Toast.makeText(context, "js返回值 = " + msg, Toast.LENGTH_SHORT).show();
            Log.i(TAG, "readImageUrl: js返回值 = " + msg);
        }

        @android.webkit.JavascriptInterface
        public void close() {
            // Lets the page close StepsActivity itself.
            finish();
        }


    }

    public class MyObject{
        private String data;
        private Context mContext;
        public MyObject(Context context,String data){
            this.data = data;
            this.mContext = context;
        }
        /**
         * Runs when page JavaScript calls it, on a WebView thread rather than the main thread. It
         * reads every row of steps, highest id first, and returns a JSON array of StepsListItem
         * built from (steps, rq); an empty table yields "[]".
         */
        @android.webkit.JavascriptInterface
        public String getData() {
            List<StepsListItem> items = new ArrayList<StepsListItem>();
            String rq,steps;
            Cursor cursor = sqLiteDatabase.rawQuery("select * from steps  order by id desc",null);
            while (cursor.moveToNext()){
                rq = cursor.getString(cursor.getColumnIndex("rq"));
                steps = cursor.getString(cursor.getColumnIndex("steps"));
                items.add(new StepsListItem(steps,rq));
            }
            cursor.close();
            Gson gson = new Gson();
            return gson.toJson(items);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
