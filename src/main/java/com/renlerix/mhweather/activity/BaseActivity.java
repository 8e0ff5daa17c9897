/*
 * Base activity that every page extends to share per-user state and helpers. onCreate and onResume
 * reload uid from MMKV and the user from MyApp, recompute today's and yesterday's dates, and open
 * the per-user SQLite database "db_<uid>". Every database helper calls openUserDb again, so a
 * login or logout on another page switches databases on the next call. Server calls post forms
 * through one shared OkHttpClient to baseUrl + "app_api.php", and their callbacks update MyApp,
 * the vars table, MMKV and EventBus subscribers. The remaining helpers handle APK updates, version
 * comparison, the loading dialog, ad-code parsing and random gold for rewards and scratch cards.
 */
package com.renlerix.mhweather.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.lib_http.Host;
import com.google.gson.Gson;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.base.utils.Toast;
import com.renlerix.mhweather.bean.ConfigBean;
import com.renlerix.mhweather.bean.UserBean;
import com.renlerix.mhweather.utils.JSONCallback;
import com.renlerix.mhweather.utils.MapListener;
import com.renlerix.mhweather.utils.MmkvTools;
import com.renlerix.mhweather.utils.MySQLiteOpenHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 所有页面的基类：当前用户（uid、userBean）、配置（configBean）、用户数据库 db_uid、
 * 服务器请求（baseUrl + "app_api.php"）、广告代码选择、金币和刮刮卡的公共方法。
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * 服务器根地址（以 "/" 结尾）。测试和启动命令会改成本机的替代服务器。
     */
    public static String baseUrl = Host.api();
    /**
     * 本地版本号（versionName），onCreate 里从 PackageManager 读取
     */
    public static String version = "1.0";

    /**
     * Shared by every page, so connections and threads are pooled; the callbacks of enqueued calls
     * run on OkHttp worker threads.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Shared source of randomness for ad probability, reward multiples and scratch-card results.
     */
    private static final Random random = new Random();

    /**
     * 0 means not logged in; refreshed from MMKV "uid" in onCreate and onResume.
     */
    public int uid = 0;
    public UserBean userBean;
    public ConfigBean configBean;
    /**
     * 今天、昨天，格式 yyyy-MM-dd（本地时间，和数据库 rq 一致）
     */
    public String globalToday;
    public String globalYesterday;
    protected BaseActivity mActivity;
    /**
     * 屏幕宽、高，单位 dp
     */
    public int screenDpWidth;
    protected int screenHeight;

    /**
     * 当前用户的数据库 "db_" + uid，未登录时为 null
     */
    public SQLiteDatabase sqLiteDatabase;
    protected MySQLiteOpenHelper dbHelper;
    /**
     * sqLiteDatabase 属于哪个 uid；登录、退出后据此重新打开
     */
    private int dbUid = 0;

    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        uid = MmkvTools.getInstance().getInt("uid", 0);
        userBean = MyApp.getInstance().getUserBean();
        setGlobalDate();

        // The static version is overwritten by whichever page was created last; a null versionName
        // keeps the previous value.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (info.versionName != null) {
                version = info.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Integer conversion truncates: 1080 px at density 2.75 is 392.7, stored as 392 dp.
        screenDpWidth = (int) (dm.widthPixels / dm.density);
        screenHeight = (int) (dm.heightPixels / dm.density);

        // Runs during super.onCreate, so sqLiteDatabase is ready for subclasses as soon as their
        // call to super returns.
        openUserDb();
        getAppConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed so that a page left open past midnight uses the new day when it comes back.
        setGlobalDate();
        // 在别的页面登录或退出后，回到这里时换成当前用户
        uid = MmkvTools.getInstance().getInt("uid", 0);
        userBean = MyApp.getInstance().getUserBean();
        openUserDb();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed while the window still exists, so it does not outlive the
        // activity.
        dismissLoading();
        if (dbHelper != null) {
            dbHelper.close();
        }
        dbHelper = null;
        sqLiteDatabase = null;
        // Resetting dbUid to 0 makes a later openUserDb call on this object reopen the database
        // for a logged-in uid instead of returning the closed handle.
        dbUid = 0;
        super.onDestroy();
    }

    private void setGlobalDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        // Calendar.add handles month and year ends, so on the first of a month yesterday is the
        // last day of the previous month.
        globalToday = format.format(calendar.getTime());
        calendar.add(Calendar.DATE, -1);
        globalYesterday = format.format(calendar.getTime());
    }

//    ==============================数据库==============================

    /**
     * 打开当前登录用户（MMKV uid）的数据库；uid 变了就换库，未登录时关闭
     */
    private SQLiteDatabase openUserDb() {
        int currentUid = MmkvTools.getInstance().getInt("uid", 0);
        // Keeps the current handle when the uid is unchanged and the user is either logged out or
        // the database is already open. Examples: dbUid 5, MMKV uid 5, database open: reuse it.
        // MMKV uid becomes 0: close it and return null. MMKV uid becomes 7: close db_5 and open
        // db_7.
        if (currentUid == dbUid && (currentUid <= 0 || sqLiteDatabase != null)) {
            return sqLiteDatabase;
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
        dbHelper = null;
        sqLiteDatabase = null;
        // dbUid is updated even when logged out, so the next call with uid 0 takes the early
        // return.
        dbUid = currentUid;
        if (currentUid > 0) {
            dbHelper = new MySQLiteOpenHelper(this, "db_" + currentUid);
            sqLiteDatabase = dbHelper.getWritableDatabase();
        }
        return sqLiteDatabase;
    }

    /**
     * select field from table where ... limit 1，返回第一行第一列；没有数据或值为 NULL 时返回 null
     */
    public String getOneField(String table, String field, String where) {
        SQLiteDatabase db = openUserDb();
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // table, field and where are joined into the SQL as given, so callers pass complete
            // clauses with quoted values, such as k='first_wd_gold_rq'.
            cursor = db.rawQuery("select " + field + " from " + table + " where " + where + " limit 1", null);
            // The isNull check makes a stored NULL return null, the same as when no row matches.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * select * from table where ... limit 1，返回已移到第一行的 Cursor；没有数据时返回 null
     */
    public Cursor getOneRs(String table, String where) {
        SQLiteDatabase db = openUserDb();
        if (db == null) {
            return null;
        }
        try {
            // On success the cursor is returned open and positioned on the row, and the caller
            // must close it; it is closed here only when no row matches.
            Cursor cursor = db.rawQuery("select * from " + table + " where " + where + " limit 1", null);
            if (cursor.moveToFirst()) {
                return cursor;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 插入一行，返回新行 id；未登录或失败时返回 -1
     */
    public long DbInsert(String table, ContentValues values) {
        SQLiteDatabase db = openUserDb();
        if (db == null) {
            return -1;
        }
        // SQLiteDatabase.insert itself returns -1 on failure, which matches the logged-out result.
        return db.insert(table, null, values);
    }

    public void DbExecSQL(String sql) {
        SQLiteDatabase db = openUserDb();
        if (db != null) {
            // Unlike the query helpers, errors from execSQL are not caught here and reach the
            // caller; when logged out, the statement is skipped.
            db.execSQL(sql);
        }
    }

    /**
     * 写入 vars 表（k 唯一，已有则替换）；value 为空时删除该项
     */
    private void saveVar(String k, String value) {
        SQLiteDatabase db = openUserDb();
        if (db == null) {
            return;
        }
        // The literal string "null" counts as empty too, because org.json's optString returns
        // "null" for a JSON null; such a value deletes the key instead of storing the text.
        if (value == null || value.length() == 0 || value.equals("null")) {
            db.delete("vars", "k=?", new String[]{k});
        } else {
            ContentValues values = new ContentValues();
            values.put("k", k);
            values.put("v", value);
            // CONFLICT_REPLACE deletes the row that clashes on the unique k and inserts the new
            // one, so each key keeps a single row.
            db.insertWithOnConflict("vars", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

//    ==============================服务器==============================

    /**
     * 提交表单到 baseUrl + "app_api.php"（字段 ac 为动作）。返回 status 为 true 时在主线程回调 onSuccess
     */
    public void netReq(FormBody body, MapListener listener) {
        try {
            // Request.Builder.url throws IllegalArgumentException for an unparsable URL; that is
            // caught below, and in that case the listener is never called.
            Request request = new Request.Builder()
                    .url(baseUrl + "app_api.php")
                    .post(body)
                    .build();
            httpClient.newCall(request).enqueue(new JSONCallback(listener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 先用已有配置（MyApp，或 MMKV "myConfig"）填 configBean，再从服务器刷新：
     * 存入 MyApp（及 MMKV "myConfig"），刮刮卡配置存入 MMKV "scratchPercent"
     */
    public void getAppConfig() {
        final MyApp app = MyApp.getInstance();
        // The cached config is applied at once, so the page can use configBean before the network
        // reply arrives.
        if (app.getConfigBean() != null) {
            configBean = app.getConfigBean();
        } else {
            String configString = MmkvTools.getInstance().getString("myConfig", null);
            if (configString != null) {
                try {
                    configBean = new Gson().fromJson(configString, ConfigBean.class);
                    app.setConfigBean(configBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("ac", "getConfig");
        netReq(builder.build(), new MapListener() {
            @Override
            public void onSuccess(JSONObject obj) {
                try {
                    // The whole response object is parsed as the ConfigBean, so the config fields
                    // sit at the top level of the reply.
                    ConfigBean bean = new Gson().fromJson(obj.toString(), ConfigBean.class);
                    configBean = bean;
                    app.setConfigBean(bean);
                    JSONArray scratchPercent = obj.optJSONArray("scratchPercent");
                    // Written only when present, so a previously stored array survives a reply
                    // that lacks it.
                    if (scratchPercent != null) {
                        MmkvTools.getInstance().putString("scratchPercent", scratchPercent.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 从服务器取用户信息：存入 MyApp，vars 记下 acc_balance、pid、pid_gold1、zhike_url，
     * MMKV 记下 card_exception，然后通过 EventBus 发出 UserBean
     */
    public void getUserGold(int uid) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("ac", "getUser");
        builder.add("uid", String.valueOf(uid));
        netReq(builder.build(), new MapListener() {
            @Override
            public void onSuccess(JSONObject obj) {
                JSONObject data = obj.optJSONObject("data");
                if (data == null) {
                    return;
                }
                // The fields inside data fill UserBean, while acc_balance, pid, pid_gold1 and
                // zhike_url are read from the top-level object.
                UserBean user = new Gson().fromJson(data.toString(), UserBean.class);
                MyApp.getInstance().setUserBean(user);
                userBean = user;
                // Falls back to the user's gold when the reply has no acc_balance.
                saveVar("acc_balance", obj.optString("acc_balance", user.getGold()));
                // pid：已填写的邀请人，pid_gold1：待领取的邀请奖励；"0" 表示没有
                String pid = obj.optString("pid");
                String pidGold1 = obj.optString("pid_gold1");
                // "0" becomes null, which saveVar turns into deleting the key; a missing field
                // gives "" and is deleted the same way.
                saveVar("pid", pid.equals("0") ? null : pid);
                saveVar("pid_gold1", pidGold1.equals("0") ? null : pidGold1);
                saveVar("zhike_url", obj.optString("zhike_url"));
                MmkvTools.getInstance().putInt("card_exception", user.getCard_exception());
                // Posted last, after MyApp, vars and MMKV are updated, so subscribers that read
                // them see the new values.
                EventBus.getDefault().post(user);
            }
        });
    }

    /**
     * 金币变化：立即改 MyApp 的用户金币和 vars acc_balance，报给服务器（gold 为增减量），
     * 再通过 EventBus 发出 UserBean
     */
    public void updateUserGold(int gold) {
        MyApp app = MyApp.getInstance();
        UserBean user = app.getUserBean();
        if (user != null) {
            // Summed as a long, and an unparsable stored gold counts as 0. Example: stored "1200"
            // with gold -300 gives "900"; stored "abc" with gold 50 gives "50".
            long total = gold;
            try {
                total += Long.parseLong(user.getGold());
            } catch (Exception e) {
                e.printStackTrace();
            }
            user.setGold(String.valueOf(total));
            app.setUserBean(user);
            userBean = user;
            saveVar("acc_balance", String.valueOf(total));
        }

        // Reads the uid from MMKV rather than the field, and reports the delta to the server
        // whenever logged in, even if no user is cached locally.
        int currentUid = MmkvTools.getInstance().getInt("uid", 0);
        if (currentUid > 0) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("ac", "updateGold");
            builder.add("uid", String.valueOf(currentUid));
            builder.add("gold", String.valueOf(gold));
            netReq(builder.build(), new MapListener());
        }

        if (user != null) {
            EventBus.getDefault().post(user);
        }
    }

    /**
     * 同步提现订单：服务器上的提现记为 gold_type 18 的金币支出（num 存订单 id，避免重复记录），
     * 有提现后写入 vars first_wd_gold_rq（首次提现日期）
     */
    public void synchOrder(int type) {
        int currentUid = MmkvTools.getInstance().getInt("uid", 0);
        if (currentUid <= 0) {
            return;
        }
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("ac", "getOrders");
        builder.add("uid", String.valueOf(currentUid));
        netReq(builder.build(), new MapListener() {
            @Override
            public void onSuccess(JSONObject obj) {
                JSONArray orders = obj.optJSONArray("data");
                // The database is fetched inside the callback because the user may have switched
                // while the request was in flight; a switch to logout drops the reply.
                SQLiteDatabase db = openUserDb();
                if (orders == null || db == null) {
                    return;
                }
                String firstRq = null;
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject order = orders.optJSONObject(i);
                    if (order == null) {
                        continue;
                    }
                    String orderId = order.optString("id");
                    String rq = order.optString("rq");
                    // String comparison orders yyyy-MM-dd values correctly, so firstRq ends as the
                    // earliest non-empty date.
                    if (rq.length() > 0 && (firstRq == null || rq.compareTo(firstRq) < 0)) {
                        firstRq = rq;
                    }
                    // num holds the order id, so an order recorded by an earlier sync is skipped
                    // and each order is inserted once however often this runs.
                    Cursor cursor = db.rawQuery("select id from gold where gold_type=18 and num=?", new String[]{orderId});
                    boolean recorded = cursor.moveToFirst();
                    cursor.close();
                    if (!recorded) {
                        ContentValues values = new ContentValues();
                        // Always stored as a negative amount, whatever sign the server sends: 500
                        // and -500 both become -500.
                        values.put("gold", -Math.abs(order.optLong("gold")));
                        values.put("gold_type", 18);
                        values.put("num", orderId);
                        if (rq.length() > 0) {
                            values.put("rq", rq);
                        }
                        db.insert("gold", null, values);
                    }
                }
                // Set only when absent, so the first withdrawal date is kept across later syncs.
                if (firstRq != null && getOneField("vars", "v", "k='first_wd_gold_rq'") == null) {
                    saveVar("first_wd_gold_rq", firstRq);
                }
            }
        });
    }

    /**
     * 下载新版本 apk 到本应用的 files 目录，然后打开安装界面
     */
    protected void downLoadApk1(String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        // Uses the URL's last path segment as the file name when it ends in .apk (".../app-2.apk"
        // gives "app-2.apk"), otherwise "update.apk"; an earlier download with the same name is
        // overwritten.
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || !name.endsWith(".apk")) {
            name = "update.apk";
        }
        final File apkFile = new File(getFilesDir(), name);
        showLoading();
        try {
            Request request = new Request.Builder().url(url).build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp calls back on a worker thread, so dialog and toast work is posted to
                    // the UI thread.
                    runOnUiThread(() -> {
                        dismissLoading();
                        showToast(mActivity, "下载失败");
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    boolean ok = false;
                    // A non-successful status or a missing body leaves ok false, which leads to
                    // the failure toast instead of the installer.
                    if (response.isSuccessful() && response.body() != null) {
                        try (InputStream in = response.body().byteStream();
                             OutputStream out = new FileOutputStream(apkFile)) {
                            byte[] buf = new byte[8192];
                            int len;
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                            ok = true;
                        }
                    }
                    // Releases the response's connection once the body is consumed or skipped.
                    response.close();
                    final boolean downloaded = ok;
                    runOnUiThread(() -> {
                        dismissLoading();
                        if (downloaded) {
                            installApk(apkFile);
                        } else {
                            showToast(mActivity, "下载失败");
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading();
        }
    }

    private void installApk(File apkFile) {
        try {
            // The authority must match a FileProvider declared as "<package>.fileprovider" whose
            // paths cover the files directory; otherwise getUriForFile throws, and the failure
            // toast is shown instead.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI, and NEW_TASK starts it in
            // its own task.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(this, "安装失败");
        }
    }

    /**
     * remote 比 local 新时返回 true（按点分的数字逐段比较，如 1.10.0 > 1.9.3）
     */
    protected boolean compareVersions(String remote, String local) {
        if (remote == null || local == null) {
            return false;
        }
        // Missing segments and non-numeric ones count as 0. "1.10.0" vs "1.9.3": 1 equals 1, then
        // 10 > 9 gives true. "1.2" vs "1.2.0": all segments equal, so false.
        String[] r = remote.trim().split("\\.");
        String[] l = local.trim().split("\\.");
        for (int i = 0; i < Math.max(r.length, l.length); i++) {
            int rv = i < r.length ? parseIntOrZero(r[i]) : 0;
            int lv = i < l.length ? parseIntOrZero(l[i]) : 0;
            if (rv != lv) {
                return rv > lv;
            }
        }
        return false;
    }

    private static int parseIntOrZero(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

//    ==============================提示==============================

    public static void showToast(Context context, String msg) {
        Toast.show(msg);
    }

    public static void showToastLong(Context context, String msg) {
        Toast.showLong(msg);
    }

    protected void showLoading() {
        if (isFinishing()) {
            return;
        }
        // Created once and reused; it is not cancelable, so only dismissLoading hides it.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.setCancelable(false);
            if (loadingDialog.getWindow() != null) {
                // A transparent window background leaves only the spinner visible.
                loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

//    ==============================广告==============================

    /**
     * 配置里 ad[i].json 按 "," 拆开后的广告源，每项为 "类型:代码位id"（如 "1-3:945xxxx"）。
     * 返回第一项 {类型, 代码位id}；没有可用项时返回 {"", ""}，不会返回 null
     */
    public String[] getAdCode(String[] entries) {
        // Returning an empty pair instead of null lets callers index [0] and [1] without a null
        // check.
        String[] code = getAdCodeWithNum(entries, 0);
        return code != null ? code : new String[]{"", ""};
    }

    /**
     * 第 num 项（从 0 起）广告源 {类型, 代码位id}，没有时返回 null（用于加载失败后换下一个广告源）
     */
    public String[] getAdCodeWithNum(String[] entries, int num) {
        if (entries == null || num < 0 || num >= entries.length || entries[num] == null) {
            return null;
        }
        String entry = entries[num].trim();
        if (entry.length() == 0) {
            return null;
        }
        // Splits on the first colon only, so an id containing colons stays whole: "1-3:945:x"
        // gives {"1-3", "945:x"}, and an entry without a colon gives {entry, ""}.
        String[] parts = entry.split(":", 2);
        return new String[]{parts[0].trim(), parts.length > 1 ? parts[1].trim() : ""};
    }

    /**
     * 插屏广告按概率展示：append1 为百分比（如 "30" 即 30% 的机会）
     */
    public boolean getAdStatus(String append1) {
        // A null or non-numeric value counts as 0%, which never shows. nextInt(100) yields 0..99,
        // so "30" is true for 30 of the 100 values, and "100" or more is always true.
        int percent = parseIntOrZero(append1 == null ? "" : append1);
        return random.nextInt(100) < percent;
    }

//    ==============================金币==============================

    /**
     * 看视频可多得的金币：gold<100 时为 1~5 倍（"奖励翻倍 最高6倍"），否则 100~800（"额外奖励 最高800金币"）
     */
    public int get_multiple_gold(int gold) {
        if (gold <= 0) {
            return 0;
        }
        if (gold < 100) {
            // The multiplier is 1..5, so gold 20 gives one of 20, 40, 60, 80 or 100.
            return gold * (1 + random.nextInt(5));
        }
        // nextInt(701) yields 0..700, giving 100..800 inclusive.
        return 100 + random.nextInt(701);
    }

//    ==============================刮刮卡==============================
//    每天一批 30 张卡，第二天 0 点换新一批

    /**
     * 距下一批（明天 0 点）的秒数，至少 2 秒
     */
    public static long getScratchRemainSecond() {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, 1);
        // The division drops partial seconds, and the floor of 2 applies only in the last moments
        // before midnight.
        return Math.max(2, (calendar.getTimeInMillis() - now) / 1000);
    }

    /**
     * 本批开始的时间（今天 0 点），单位秒，和 gold.int_rq 比较
     */
    public static long getScratchRq() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Local midnight in epoch seconds.
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * scratchPercent 的一项，如 {"500", "30"}：[0] 为封面金币，[1] 为中奖百分比。
     * 中奖返回 3（三个相同图案），否则返回 0~2
     */
    public static int getScratchRandNum(String[] entry) {
        // A missing or malformed percent gives 0, so the card never wins; losing cards draw 0, 1
        // or 2, never 3.
        int percent = entry != null && entry.length > 1 ? parseIntOrZero(entry[1]) : 0;
        if (random.nextInt(100) < percent) {
            return 3;
        }
        return random.nextInt(3);
    }

    /**
     * 未中奖卡片的安慰金币：金币越多给得越少，并且低于本批已出现的最高金币 lastGold
     */
    public static int getScratchRandGold(long userGold, int lastGold) {
        int min;
        int max;
        if (userGold < 10000) {
            min = 10;
            max = 100;
        } else if (userGold < 100000) {
            min = 5;
            max = 50;
        } else {
            min = 1;
            max = 20;
        }
        // Caps the range below lastGold only when lastGold lies in (min, max]. With userGold 5000
        // and lastGold 40 the range is 10..39; lastGold 10 or 150 leaves 10..100. Because lastGold
        // > min, max stays at least min, so nextInt's bound is at least 1.
        if (lastGold > min && lastGold <= max) {
            max = lastGold - 1;
        }
        return min + random.nextInt(max - min + 1);
    }
}
