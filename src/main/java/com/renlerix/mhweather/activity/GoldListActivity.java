/*
 * Shows today's gold history from a bundled HTML page inside a WebView, with the data read from a
 * per-user SQLite database. When the page finishes loading, the activity reads the user id from
 * MMKV. It opens the database named after that id if none is open yet, then pushes the account
 * balance and today's earnings into the page by calling a JavaScript function. The page calls back
 * through two bridge objects: AndroidFunction handles closing and the withdraw button, and
 * dataBean returns today's gold records as JSON. Those records are read from the same database
 * connection that onPageFinished opens.
 */
package com.renlerix.mhweather.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.bean.GoldListItem;
import com.renlerix.mhweather.utils.MmkvTools;
import com.renlerix.mhweather.utils.MySQLiteOpenHelper;
import com.renlerix.mhweather.wxapi.UserInfoActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import me.jingbin.progress.WebProgress;

/**
 * Hosts the gold-list page and reuses the shared browser layout, so the title and back bar come
 * from activity_browser.
 */
public class GoldListActivity extends BaseActivity {

    private final static String TAG = "appdev GLActivity";
    private WebView webView;
    private WebProgress mProgress;
    private TextView title;
    private String cacheKey, cacheCookieKey, url;
    private String id;
    private String sid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        title = findViewById(R.id.browser_title);
        // The caller may pass a title extra; without one the layout's default text stays.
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
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Both bridges are registered before loadUrl so the page's scripts can reach
        // AndroidFunction and dataBean from their first run.
        webView.addJavascriptInterface(new JavascriptInterface(this), "AndroidFunction");
        webView.addJavascriptInterface(new MyObject(this, "dd"), "dataBean");

        url = "file:///android_asset/goldList.html";
        webView.loadUrl(url);
        Log.i(TAG, "onCreate: url=" + url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mProgress.hide();
                Log.i(TAG, "onPageFinished: ");

                // uid is read again on every page finish, so a login made since the last load is
                // picked up; 0 means no user.
                uid = MmkvTools.getInstance().getInt("uid", 0);

                Log.i(TAG, "onPageFinished: uid=" + uid);
                if (uid > 0) {
                    // The database is opened lazily, once per activity, under the name db_
                    // followed by the uid, so each user keeps separate records.
                    if (sqLiteDatabase == null) {
                        dbHelper = new MySQLiteOpenHelper(getBaseContext(), "db_" + uid);
                        sqLiteDatabase = dbHelper.getWritableDatabase();
                    }
                    // The balance comes from the vars key/value table, and today's total sums
                    // active gold rows for globalToday.
                    String acc_balance = getOneField("vars", "v", "k='acc_balance'");
                    // today's gold, excluding withdrawals (gold_type 18)
                    String today_gold = getOneField("gold", "sum(gold)", "db_status=1 and gold_type<>18 and rq='" + globalToday + "'");

                    Log.i(TAG, "onPageFinished: acc_balance=" + acc_balance);
                    // Without a stored balance the page gets no update at all, even if today's sum
                    // exists.
                    if (acc_balance != null) {
                        // The values are spliced unquoted into a JavaScript call, so they must be
                        // numeric text; a null sum is sent as 0, e.g. balance 1200 with no rows
                        // today gives handlerUserGold(1200,0).
                        String tmpUrl = "javascript:handlerUserGold(" + acc_balance + "," + (today_gold == null ? "0" : today_gold) + ")";
                        Log.i(TAG, "onPageFinished: tmpUrl=" + tmpUrl);
                        webView.loadUrl(tmpUrl);
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.i(TAG, "WebViewClient onReceivedError: 无网络");
                Log.i(TAG, "WebViewClient onReceivedError: error=" + error);
                mProgress.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Forwards the WebView's 0 to 100 load progress to the progress bar, which
                // onPageFinished hides.
                mProgress.setWebProgress(newProgress);
            }
        });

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

    /**
     * Exposed to page scripts as AndroidFunction; only methods marked with the JavascriptInterface
     * annotation are callable from the page.
     */
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void readImageUrl(String url) {
            Log.i(TAG, "readImageUrl: " + url);
        }

        @android.webkit.JavascriptInterface
        public void Toast(String toast) {
            Toast.makeText(context, "js返回值 = " + toast, Toast.LENGTH_SHORT).show();
            Log.i(TAG, "readImageUrl: js返回值 = " + toast);
        }

        @android.webkit.JavascriptInterface
        public void close() {
            finish();
        }

        @android.webkit.JavascriptInterface
        public void toWithdraw() {
            if (uid > 0) {
                MobclickAgent.onEvent(getBaseContext(), "jbmx-tx", "金币明细-提现");
                Intent tmpIntent = new Intent();
                tmpIntent.putExtra("url", baseUrl + "app_withdraw.php?uid=" + uid + "&version=" + version);
                tmpIntent.putExtra("title", "商城");
                tmpIntent.setClass(getBaseContext(), BrowserActivity.class);
                startActivity(tmpIntent);
            } else {
                startActivity(new Intent(getBaseContext(), UserInfoActivity.class));
            }
        }
    }

    /**
     * Exposed as dataBean; the page pulls its list from getData rather than having it pushed.
     */
    public class MyObject {

        private Context mContext;
        private String data;

        public MyObject(Context c, String data) {
            this.data = data;
            this.mContext = c;
        }

        /**
         * Maps a gold_type code to its display label through an ordered chain. For example, 3 and
         * 4 fail the tests for 1 and 2 and land in the less-than-5 branch, and so do 0 and
         * negative codes. Codes above 20 fall through to the default label.
         */
        private String get_gold_type_title(int goldType) {

            if (goldType == 1) {
                return "步数气泡奖励";
            } else if (goldType == 2) {
                return "未知气泡奖励";
            } else if (goldType < 5) {
                return "激励气泡奖励";
            } else if (goldType == 5) {
                return "步数阶梯奖励";
            } else if (goldType == 6) {
                return "激励视频奖励";
            } else if (goldType == 7) {
                return "翻倍奖励";
            } else if (goldType == 8) {
                return "额外奖励";
            } else if (goldType == 9) {
                return "签到翻倍奖励";
            } else if (goldType == 10) {
                return "邀请码奖励";
            } else if (goldType == 11) {
                return "刮刮卡奖励";
            } else if (goldType == 12) {
                return "签到奖励";
            } else if (goldType == 13) {
                return "开启通知奖励";
            } else if (goldType == 14) {
                return "绑定微信奖励";
            } else if (goldType == 15) {
                return "新人福利";
            } else if (goldType == 16) {
                return "刮卡10次奖励";
            } else if (goldType == 17) {
                return "首次提现奖励";
            } else if (goldType == 18) {
                return "提现支出";
            } else if (goldType == 19) {
                return "邀请好友奖励";
            } else if (goldType == 20) {
                return "达成10000步奖励";
            }

            return "随机奖励";
        }

        @android.webkit.JavascriptInterface
        public String getData() {
            List<GoldListItem> list = new ArrayList<>();
            Cursor cursor = sqLiteDatabase.rawQuery("select * from gold where db_status=1 and rq='"
                    + globalToday + "' order by int_rq desc", null);
            while (cursor.moveToNext()) {
                // int_rq holds seconds, so it is multiplied by 1000 to get milliseconds; for
                // example, 3600 becomes 3600000 and is formatted as a clock time in the device's
                // default time zone.
                String time = new SimpleDateFormat("HH:mm:ss")
                        .format(cursor.getLong(cursor.getColumnIndex("int_rq")) * 1000L);
                String typeTitle = get_gold_type_title(cursor.getInt(cursor.getColumnIndex("gold_type")));
                String gold = cursor.getString(cursor.getColumnIndex("gold"));
                // gold_type is read twice, once as an int to pick the label and once as text for
                // the JSON item.
                String goldType = cursor.getString(cursor.getColumnIndex("gold_type"));
                list.add(new GoldListItem(time, typeTitle, gold, goldType));
            }
            cursor.close();
            // Gson serialises the items into a JSON array string, and it returns an empty array
            // when no rows match.
            return new Gson().toJson(list);
        }
    }
}
