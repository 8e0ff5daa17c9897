/*
 * Runs the earn screen: a WebView that shows a bundled HTML page, plus a JavaScript bridge the
 * page uses to open reward, invite, browser and login screens. Each resume calls initView, which
 * reloads the page. When loading finishes, the fragment reads the user's per-account SQLite data
 * and MmkvTools settings, records today's sign-in reward if no row exists yet, and drives the page
 * with javascript: calls that show or hide each task. The uid field is shared by the page
 * callbacks and the bridge methods, and an account-change listener can replace it. Interstitial
 * ads are loaded from entry 11 of the ad configuration through one of two ad SDKs, picked by a
 * code in that entry.
 */
package com.renlerix.mhweather.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.activity.BaseActivity;
import com.renlerix.mhweather.activity.BrowserActivity;
import com.renlerix.mhweather.activity.EarnRewardActivity;
import com.renlerix.mhweather.activity.EarnVideoActivity;
import com.renlerix.mhweather.activity.InviteActivity;
import com.renlerix.mhweather.activity.MainActivity;
import com.renlerix.mhweather.activity.RewardActivity;
import com.renlerix.mhweather.activity.SetupActivity;
import com.renlerix.mhweather.activity.ZKActivity;
import com.renlerix.mhweather.config.TTAdManagerHolder;
import com.renlerix.mhweather.utils.BroadListener;
import com.renlerix.mhweather.utils.MapListener;
import com.renlerix.mhweather.utils.MmkvTools;
import com.renlerix.mhweather.utils.MySQLiteOpenHelper;
import com.renlerix.mhweather.utils.Var;
import com.renlerix.mhweather.wxapi.UserInfoActivity;
import com.umeng.analytics.MobclickAgent;

import okhttp3.FormBody;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.jingbin.progress.WebProgress;

import org.json.JSONObject;

public class EarnFragment extends Fragment implements UnifiedInterstitialADListener {
    /**
     * Log tag shared by every Log.i call in this fragment, so its output can be filtered as one
     * stream.
     */
    private static final String TAG = "xiaoming EarnFragment";
    private WebView webView;
    private WebProgress mProgress;
    private MainActivity activity;
    private String url;
    /**
     * Current account id, where 0 or less means not logged in. It is reread from MmkvTools in
     * onCreateView, onViewCreated, onResume and onPageFinished, and the account-change listener
     * can also set it, so the bridge methods always see the latest value.
     */
    private int uid = 0;
    private MySQLiteOpenHelper dbHelper;
    /**
     * Writable handle on the "db_" + uid database. It is null when no user is logged in, after an
     * account switch or after onDestroyView, and onPageFinished reopens it lazily when it is null.
     */
    private SQLiteDatabase sqLiteDatabase;
    private int tmp_gold;
    private int tmp_multiple_gold = 0;
    private String rewardType = "taskAdVideo";
    private TextView tv_refresh;
    private boolean checked_sign = false;
    private boolean isInitView = false;
    private boolean isFirstResume = true;
    private boolean isLoading = false;
    private boolean isClickedVideo = false;
    private Spinner networkSpinner;
    private UnifiedInterstitialAD iad;
    private String id;
    private String posId;

    private String cacheKey;
    private String sid;
    private String cacheCookieKey;
    /**
     * Parsed ad codes: index 0 is a network code such as "1-8" or "2-8", and index 1 is the
     * placement id. adCode11 comes from entry 11 of the ad configuration in loadInterstitial.
     */
    private String[] adCode, adCode11;
    private int loadAdTimes = 0;
    /**
     * Kept in a field so onDestroyView can pass the same instance to removeBroadListener.
     * Otherwise every recreated view would add another listener.
     */
    private BroadListener broadListener;//onDestroyView 时注销，重建的视图再注册

    public static EarnFragment newInstance() {
        return new EarnFragment();
    }

    /**
     * The cast assumes this fragment is only ever attached to MainActivity. Its configBean, date
     * strings, database helpers and reward helpers are used throughout the fragment.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    /**
     * Opens the per-user database when a uid is stored, reads ad entry 7's code and creates the
     * native ad loader. Everything sits in one try block, so a missing ad entry or any other
     * exception is only logged, the view is still returned, and later steps are skipped.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_earn, container, false);
        try {
            uid = MmkvTools.getInstance().getInt("uid",0);
            if (uid > 0) {
                dbHelper = new MySQLiteOpenHelper(activity, "db_" + uid);
                sqLiteDatabase = dbHelper.getWritableDatabase();
            }
            mVerticalCodeId = activity.configBean.getAd().get(7).getCode();
            mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Registers the account-change listener, wires the progress bar and refresh button, and on the
     * first view creation of a day stores today in "earnRed" and hides the earn badge.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Var.getInstance().addBroadListener(broadListener = new BroadListener() {
            @Override
            public void onSuccess(int new_uid) {
                // A successful account switch updates uid and clears the database handle. The next
                // onPageFinished sees the null handle and opens the new account's database before
                // querying it.
                uid = new_uid;
                sqLiteDatabase = null; // 换了账号，onPageFinished 时重新打开 db_新uid
                url = BaseActivity.baseUrl + "app_earn.php?uid=" + uid + "&version=" + BaseActivity.version;
                initView();
            }

            @Override
            public void onFail(String msg) {
                Log.i(TAG, "onFail: msg=" + msg);
            }
        });
        webView = view.findViewById(R.id.earn_webview);
        mProgress = view.findViewById(R.id.progress);
        //可以设置进度条颜色
        mProgress.setColor("#3cb035");

        tv_refresh = view.findViewById(R.id.tv_refresh);
        tv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A manual refresh rebuilds the WebView clients and reloads the page through the
                // same path onResume uses.
                initView();
            }
        });

        uid = MmkvTools.getInstance().getInt("uid",0);

        // The badge is hidden only when the stored day differs from activity.globalToday, so it is
        // hidden at most once per day. A null globalToday never equals the stored string, so in
        // that case the badge is hidden on every view creation.
        if (!MmkvTools.getInstance().getString("earnRed", "").equals(activity.globalToday)) {
            MmkvTools.getInstance().putString("earnRed", activity.globalToday);
            activity.badge_earn.hide(true);
        }
        Log.i(TAG, "onViewCreated: ");
    }

    /**
     * Passed to the interstitial SDK by setVideoOption as the longest video it may play, in
     * seconds.
     */
    private int getMaxVideoDuration() {
        return 30; // 视频的最大时长,单位:秒(s)
    }

    /**
     * Returns the placement id from adCode when index 1 is set, otherwise the fixed fallback
     * string.
     */
    private String getPosID() {
        if (adCode[1] != null) {
            return adCode[1];
        }
        return "YOUR_POS_ID";
    }

    private void showAsPopup() {
        if (iad != null) {
            iad.showAsPopupWindow();
        }
    }

    private void showAD() {
        if (iad != null) {
            iad.show();
        }
    }

    /**
     * Reuses an existing interstitial when one is held. Otherwise it builds a new
     * UnifiedInterstitialAD with this fragment as its listener, using placement id adCode11[1] or
     * the fallback string when that slot is null. It records the chosen id in posId.
     */
    private UnifiedInterstitialAD getIAD() {
        String pid = "";
        if (adCode11[1] != null) {
            pid = adCode11[1];
        } else {
            pid = "YOUR_POS_ID";
        }
        if (this.iad != null) {
            return iad;
        } else {
            this.posId = pid;
        }
        if (iad != null) {
            iad.close();
            iad.destroy();
            iad = null;
        }
        if (iad == null) {
            iad = new UnifiedInterstitialAD(getActivity(), "1110149878", pid, this);
        }
        return iad;
    }

    /**
     * Configures video playback on the held interstitial: not muted, autoplay policy taken from
     * the spinner's selected index, and a maximum length from getMaxVideoDuration. It must run
     * after iad has been created.
     */
    private void setVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.build();
        VideoOption videoOption = builder.setAutoPlayMuted(false).setAutoPlayPolicy(networkSpinner.getSelectedItemPosition()).build();
        iad.setVideoOption(videoOption);
        iad.setMaxVideoDuration(getMaxVideoDuration());
    }

    private void close() {
        if (iad != null) {
            iad.close();
        }
    }

    /**
     * Called from onResume, the refresh button, the account-change listener and refreshPage. Each
     * call hides the refresh button, registers the bridge as "AndroidFunction", loads the local
     * asset page and installs fresh WebView and Chrome clients.
     */
    private void initView() {
        Log.i(TAG, "initView: ");
        tv_refresh.setVisibility(View.GONE); // 确保刷新按钮不显示
        //需要先开启JS使用
        webView.getSettings().setJavaScriptEnabled(true);
        //WEB上调用本地方法
        webView.addJavascriptInterface(new JavascriptInterface(getContext()), "AndroidFunction");

        // The url field now holds the asset path, replacing any server URL the account listener
        // stored before calling this method.
        url = "file:///android_asset/earn.html"; // 加载本地 HTML 文件
        webView.loadUrl(url);

        // All per-user page state is pushed from onPageFinished, because the javascript: calls
        // below need the page's functions to exist before they can run.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mProgress.hide();
                // isLoading is true for the length of one pass, so a nested onPageFinished
                // arriving during the pass returns at once instead of repeating the sign-in
                // insert.
                if (isLoading) {
                    return;
                }
                isLoading = true;

                uid = MmkvTools.getInstance().getInt("uid",0);
                if (uid > 0) {
                    // Reopens the database only when the handle was cleared by an account switch
                    // or by onDestroyView. It closes the old helper first so two helpers are not
                    // left open at once.
                    if (sqLiteDatabase == null) {
                        if (dbHelper != null) dbHelper.close();
                        dbHelper = new MySQLiteOpenHelper(activity, "db_" + uid);
                        sqLiteDatabase = dbHelper.getWritableDatabase();
                    }

                    // 签到
                    Cursor cursor = activity.getOneRs("gold", "gold_type=12 and rq='" + activity.globalToday + "'");
                    // A non-null cursor means today's sign-in row (gold_type 12) already exists.
                    // The cursor is only needed for that check, so it is closed right away, and
                    // the null test on the next line still works on the reference.
                    if (cursor != null) cursor.close();
                    if (cursor == null && activity.globalToday != null) {
                        // 友盟统计
                        MobclickAgent.onEvent(getContext(), "zh-qd", "赚赚-签到");

                        // 签到数据存入本地数据库
                        int signDays = 0;
                        // signDays and signGold start at 0 when yesterday had no sign-in, which
                        // restarts the streak at day 1 with the base reward of 18.
                        int signGold = 0;
                        int mSignGold = 18;

                        // 获取昨天的签到数据
                        Cursor oneRs = activity.getOneRs("gold", "gold_type=12 and rq='" + activity.globalYesterday + "'");
                        // Yesterday's streak length (num1) picks today's reward. For example,
                        // num1=3 gives 58 gold and stores num1=4. After num1=7 the streak resets
                        // to 0, so the reward stays 18 and num1 becomes 1. num2 grows by one each
                        // day and does not reset.
                        if (oneRs != null) {
                            signDays = oneRs.getInt(oneRs.getColumnIndex("num1"));
                            signGold = oneRs.getInt(oneRs.getColumnIndex("num2"));
                            oneRs.close();
                            if (signDays == 1) {
                                mSignGold = 28;
                            } else if (signDays == 2) {
                                mSignGold = 38;
                            } else if (signDays == 3) {
                                mSignGold = 58;
                            } else if (signDays == 4) {
                                mSignGold = 68;
                            } else if (signDays == 5) {
                                mSignGold = 88;
                            } else if (signDays == 6) {
                                mSignGold = 188;
                            } else if (signDays == 7) {
                                signDays = 0;
                            }
                        }

                        // multiple_gold is worked out from the chosen reward by the activity and
                        // is stored with the row and passed to the reward screen.
                        int multiple_gold = activity.get_multiple_gold(mSignGold);
                        ContentValues values = new ContentValues();
                        values.put("gold", mSignGold);
                        values.put("gold_type", 12);
                        values.put("multiple_gold", multiple_gold);
                        values.put("num1", signDays + 1);
                        values.put("num2", signGold + 1);
                        // The row and the gold update happen only with an open database, but the
                        // reward screen below still opens whenever the fragment is attached.
                        if (sqLiteDatabase != null) {
                            sqLiteDatabase.insert("gold", null, values);
                            activity.updateUserGold(mSignGold);
                        }
                        // isAdded guards startActivity and getContext, which need an attached
                        // fragment. The page can finish loading after the fragment has been
                        // detached.
                        if (isAdded()) {
                            showSignActivity(mSignGold, multiple_gold, signDays);
                        }
                    }

                    // 每日签到
                    cursor = activity.getOneRs("gold", "gold_type=12 and rq='" + activity.globalToday + "'");
                    // Runs the query again so a row inserted just above is also found. handlerSign
                    // receives the streak day, the id of today's gold_type 9 row or 0, and the
                    // user's gold balance.
                    if (cursor != null) {
                        int num1 = cursor.getInt(cursor.getColumnIndex("num1"));
                        cursor.close();
                        String data_fake_gold1 = activity.getOneField("gold", "id", "gold_type=9 and rq='" + activity.globalToday + "'");
                        String jsMethod = "javascript:handlerSign(" + num1 + "," + (data_fake_gold1 == null ? "0" : data_fake_gold1) + "," + MyApp.getInstance().getUserBean().getGold() + ")";
                        webView.loadUrl(jsMethod);
                    }

                    // 开通通知
                    NotificationManagerCompat manager = NotificationManagerCompat.from(activity);
                    // Shows the first notification item when system notifications are off. When
                    // they are on, the second item is shown only if the "allowNotification" key is
                    // missing from vars.
                    boolean isOpened = manager.areNotificationsEnabled();
                    if (!isOpened) {
                        webView.loadUrl("javascript:showNotificationItem1()");
                    } else {
                        String allowNotification = activity.getOneField("vars", "v", "k='allowNotification'");
                        if (allowNotification == null) {
                            webView.loadUrl("javascript:showNotificationItem2()");
                        }
                    }

                    // 绑定微信
                    String bind_wx_gold_rq = activity.getOneField("vars", "v", "k='bind_wx_gold_rq'");
                    // Any stored value for bind_wx_gold_rq hides the bind task. The value itself
                    // is only logged.
                    Log.i(TAG, "onPageFinished: bind_wx_gold_rq=" + bind_wx_gold_rq);
                    if (bind_wx_gold_rq != null) {
                        webView.loadUrl("javascript:hideBindWx()");
                    }

                    // 新人红包
                    String new_gold = activity.getOneField("vars", "v", "k='new_gold'");
                    // Any stored new_gold value means the new-user reward has been handled, so the
                    // page hides it.
                    Log.i(TAG, "onPageFinished: new_gold=" + new_gold);
                    if (new_gold != null) {
                        webView.loadUrl("javascript:hideNewReward()");
                    }

                    // 新手任务
                    String gold_valid = activity.getOneField("gold", "count(id)", "gold_type=6 and rq='" + activity.globalToday + "'");
                    // Counts today's gold_type 6 rows, capped in effect at 10. Under 10, diff is
                    // the seconds left of a 5 minute cooldown from the newest such row. For
                    // example, a row 120 s old gives diff 180, and a row 300 s or older, or no
                    // row, gives 0.
                    int gold_done = gold_valid != null ? Integer.parseInt(gold_valid) : 0;
                    if (gold_done < 10) {
                        String long_rq = activity.getOneField("gold", "int_rq", "gold_type=6 order by id desc");
                        long now = new Date().getTime() / 1000;
                        long diff = 0;
                        if (long_rq != null) {
                            if (now - Integer.parseInt(long_rq) < 5 * 60) {
                                diff = 5 * 60 - (now - Integer.parseInt(long_rq));
                            }
                        }
                        String jsMethod = "javascript:showTask2(" + gold_done + "," + diff + ")";
                        webView.loadUrl(jsMethod);
                    } else {
                        webView.loadUrl("javascript:showTask2(10,0)");
                    }

                    // 首次提现
                    String first_wd_gold_rq = activity.getOneField("vars", "v", "k='first_wd_gold_rq'");
                    // The first-withdraw task shows only after first_wd_gold_rq is set. It is
                    // hidden once receive_first_reward is also set, and offered as a reward while
                    // it is not.
                    String receive_first_reward = activity.getOneField("vars", "v", "k='receive_first_reward'");
                    if (first_wd_gold_rq != null) {
                        if (receive_first_reward != null) {
                            webView.loadUrl("javascript:hideFirstWithdraw()");
                        } else {
                            webView.loadUrl("javascript:showFirstWithdrawReward()");
                        }
                    }

                    // 刮刮卡
                    int tabs = MmkvTools.getInstance().getInt("tabs",3);
                    // The scratch card appears only when tabs is 4 (default 3) or card_exception
                    // is positive. In that case it needs at least 10 gold_type 11 rows today, and
                    // its reward is offered until a gold_type 16 row exists. Below 10, no call is
                    // made and the page keeps its own default.
                    int card_exception = MmkvTools.getInstance().getInt("card_exception", 0);
                    if (tabs == 4 || card_exception > 0) {
                        String payment_count = activity.getOneField("gold", "count(id)", "gold_type=11 and rq='" + activity.globalToday + "'");
                        int card_num = payment_count != null ? Integer.parseInt(payment_count) : 0;
                        if (card_num >= 10) {
                            String card_id = activity.getOneField("gold", "id", "gold_type=16 and rq='" + activity.globalToday + "'");
                            if (card_id == null) {
                                webView.loadUrl("javascript:showScratchReward()");
                            } else {
                                webView.loadUrl("javascript:hideScratchReward()");
                            }
                        }
                    } else {
                        webView.loadUrl("javascript:hideScratchReward()");
                    }

                    // 每日额外获取推广链接奖励金额
                    String pid = activity.getOneField("vars", "v", "k='pid'");
                    // handlerPid is called only when a pid is stored. It gets 1 if pid_gold is
                    // also stored, otherwise 0.
                    String pid_gold = activity.getOneField("vars", "v", "k='pid_gold'");
                    if (pid != null) {
                        if (pid_gold != null) {
                            webView.loadUrl("javascript:handlerPid(1)");
                        } else {
                            webView.loadUrl("javascript:handlerPid(0)");
                        }
                    }

                    // 每日额外获取推广链接金币奖励 pid_gold1
                    String pid_gold1 = activity.getOneField("vars", "v", "k='pid_gold1'");
                    // The stored pid_gold1 text is inserted into the javascript: call unquoted, so
                    // the page receives it as a numeric literal.
                    if (pid_gold1 != null) {
                        String jsMethod = "javascript:handlerPidGold1(" + pid_gold1 + ")";
                        webView.loadUrl(jsMethod);
                    }

                    // 智客奖励
                    String zhike_url = activity.getOneField("vars", "v", "k='zhike_url'");
                    if (zhike_url != null) {
                        webView.loadUrl("javascript:show_zhike_url()");
                    }
                    // rankItems runs last, after every show or hide call above has run.
                    webView.loadUrl("javascript:rankItems()");
                } else {
                    // A logged-out user gets only the scratch card hidden. No sign-in or task
                    // state is pushed.
                    webView.loadUrl("javascript:hideScratchReward()");
                }
                // Cleared at the end so the next real page finish runs the full pass again.
                isLoading = false;
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error){
                super.onReceivedError(view, request, error);
                Log.i(TAG, "WebViewClient onReceivedError: 无网络");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url2) {
                Log.i(TAG, "WebViewClient shouldOverrideUrlLoading: ");
                if (isAppPageUrl(url2)) {
                    view.loadUrl(url2);
                    mProgress.show();
                    return true;
                }
                // 其他页面交给系统浏览器打开
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url2)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgress.setWebProgress(newProgress);
            }
        });
    }

    /**
     * Accepts bundled asset URLs that contain no "..", and any other URL whose scheme, host and
     * port match BaseActivity.baseUrl, ignoring case for scheme and host. Uri.getPort returns -1
     * when no port is written, so a link that writes the default port explicitly does not match a
     * base that leaves it out.
     */
    private boolean isAppPageUrl(String link) {
        if (link == null) {
            return false;
        }
        if (link.startsWith("file:///android_asset/")) {
            return !link.contains("..");
        }
        Uri target = Uri.parse(link);
        Uri base = Uri.parse(String.valueOf(BaseActivity.baseUrl));
        return target.getScheme() != null && target.getHost() != null
                && target.getScheme().equalsIgnoreCase(String.valueOf(base.getScheme()))
                && target.getHost().equalsIgnoreCase(String.valueOf(base.getHost()))
                && target.getPort() == base.getPort();
    }

    /**
     * Attaches listeners to a loaded express interstitial. The ad is shown only after rendering
     * succeeds, and download listeners are added only for ads whose interaction type is download.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Showing goes through the mTTAd field, which loadExpressAd sets to the same ad
                // before rendering. A later load replaces that field.
                mTTAd.showInteractionExpressAd(getActivity());
            }

            @Override
            public void onAdDismiss() {
            }
        });
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Flips the flag on the first progress callback, so it records that a download has
                // started at least once.
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }
        });
    }

    /**
     * Requests one interactive express ad for the given code id, with a 300 wide accepted view
     * size and 640x320 images. The result's first ad is kept, bound, timed and rendered, and the
     * render callback then shows it. An empty or null list and load errors are ignored.
     */
    private void loadExpressAd(String rit) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(rit)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(300, 0)
                .setImageAcceptedSize(640, 320)
                .build();
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                startTime = System.currentTimeMillis();
                mTTAd.render();
            }
        });
    }

    /**
     * Does nothing unless MyApp.canLoadInterstitial is set. It recreates the ad loader for the
     * current activity and reads entry 11 of the ad configuration.
     */
    public void loadInterstitial() {
        Log.i("xiaoming", "onActivityStarted: canLoadInterstitial =" + MyApp.canLoadInterstitial);
        if (!MyApp.canLoadInterstitial) {
            return;
        }
        mContext = getActivity();
        mTTAdNative = TTAdManagerHolder.get().createAdNative(mContext);
        try {
            // Needs more than 11 ad entries, a JSON string on entry 11, an append1 that parses to
            // a positive number, and getAdStatus approving that value. A non-numeric append1
            // throws NumberFormatException, which the catch below logs, and then no ad loads.
            if (MyApp.getInstance().getConfigBean().getAd() != null && MyApp.getInstance().getConfigBean().getAd().size() > 11 && MyApp.getInstance().getConfigBean().getAd().get(11).getJson() != null && Integer.parseInt(MyApp.getInstance().getConfigBean().getAd().get(11).getAppend1()) > 0  && activity.getAdStatus(MyApp.getInstance().getConfigBean().getAd().get(11).getAppend1())) {
                adCode11 = activity.getAdCode(MyApp.getInstance().getConfigBean().getAd().get(11).getJson().split(","));
                // "1-8" goes to the express interstitial loader and "2-8" to
                // UnifiedInterstitialAD, which shows itself from onADReceive. Any other code loads
                // nothing.
                if (adCode11[0].equals("1-8")) {
                    loadExpressAd(adCode11[1]);
                } else if (adCode11[0].equals("2-8")) {
                    if (getIAD() != null) {
                        iad.loadAD();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs visibility changes. Loading and refreshing are driven from onResume instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.i(TAG, "setUserVisibleHint: 可见");
        } else {
            Log.i(TAG, "setUserVisibleHint: 不可见");
        }
    }

    @android.webkit.JavascriptInterface
    public void refreshPage() {
        initView();
    }

    /**
     * On the first resume of a day, today's sign-in row is not written until onPageFinished runs
     * after initView. The interstitial is therefore skipped for a logged-in user on that resume,
     * and the sign-in reward screen opens alone.
     */
    @Override
    public void onResume() {
        super.onResume();
        uid = MmkvTools.getInstance().getInt("uid",0);
        // 未登录或今天已签到时才加载插屏广告
        if (uid <= 0 || null != activity.getOneField("gold", "id", "gold_type=12 and rq='" + activity.globalToday + "'")) {
            loadInterstitial();
        }
        initView();
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getContext());
        // Set back to true on every pause.
        isFirstResume = true;
    }

    /**
     * Undoes onViewCreated and the ad setup in reverse. It drops the account listener, destroys
     * the interstitial and closes the database helper. The handle is nulled so the next
     * onPageFinished reopens the database instead of using a closed one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Var.getInstance().removeBroadListener(broadListener);
        if (iad != null) {
            iad.destroy();
            iad = null;
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
        sqLiteDatabase = null;
    }

    /**
     * Context captured in loadInterstitial for creating the ad loader there.
     */
    private Context mContext;
    private TTAdNative mTTAdNative;
    /**
     * Latest loaded express interstitial, which the render-success callback shows.
     */
    private TTNativeExpressAd mTTAd;
    /**
     * Wall-clock time in milliseconds recorded just before the express ad is rendered.
     */
    private long startTime = 0;
    private boolean mHasShowDownloadActive = false;
    private String mHorizontalCodeId;
    private String mVerticalCodeId;
    private TTRewardVideoAd mttRewardVideoAd;

    /**
     * Opens the sign-in reward screen for a logged-in user. num is yesterday's streak length after
     * any reset, so signDays is sent as num + 1, matching the stored num1. It then reports the
     * sign-in to the server and ignores the reply.
     */
    private void showSignActivity(int gold, int multiple_gold, int num) {
        if (uid < 1) {
            Log.i(TAG, "showSignActivity: uid<1");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("rewardType", "sign");
        intent.putExtra("uid", uid);
        intent.putExtra("gold", gold);
        intent.putExtra("multiple_gold", multiple_gold);
        intent.putExtra("signDays", num + 1);
        intent.setClass(getContext(), EarnRewardActivity.class);
        startActivity(intent);

        // 网络签到，回调无响应
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("ac", "saveSignIn");
        builder.add("uid", String.valueOf(uid));
        FormBody req = builder.build();
        activity.netReq(req, new MapListener() {
            @Override
            public void onSuccess(JSONObject object) {

            }
        });
    }

    @Override
    public void onNoAD(AdError adError) {
        String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg());
    }

    /**
     * 广告关闭后的回调
     */
    @Override
    public void onADClosed() {
    }

    /**
     * 广告曝光后的回调
     */
    @Override
    public void onADExposure() {
    }


    @Override
    public void onADLeftApplication() {
    }

    /**
     * 广告点击后的回调
     */
    @Override
    public void onADClicked() {
    }

    /**
     * 广告数据加载成功后展示广告
     */
    @Override
    public void onADReceive() {
        iad.show();
    }

    /**
     * 广告视频素材下载完成
     */
    @Override
    public void onVideoCached() {
    }


    @Override
    public void onADOpened() {
    }

    private void toOpenNotificationActivity() {
        Intent intent = new Intent();
        // The app notification settings screen takes the package under a different extra name by
        // platform level. Android 8.0 and later use the public package extra, 5.0 to 7.1 use
        // app_package and app_uid, and older versions fall back to the app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // android 8.0引导
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
        }  else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // android 5.0-7.1
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        } else {
            // 其他
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        // FLAG_ACTIVITY_NEW_TASK keeps the settings screen in its own task, apart from this app's
        // back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Bridge registered as "AndroidFunction" in initView. Its annotated methods are called by the
     * page on a WebView background thread. Most of them open a reward screen with a fixed gold
     * amount for a logged-in user, and send a logged-out user to UserInfoActivity.
     */
    @SuppressLint("AddJavascriptInterface")
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void Toast(String message) {
        }

        /**
         * The page chooses both the reward type and the gold amount, and they are passed unchanged
         * to EarnVideoActivity.
         */
        @android.webkit.JavascriptInterface
        public void toVideoReward(String rewardType, int gold) {
            Log.i(TAG,"toVideoReward:uid=" + uid);
            if (uid > 0) {
                Log.i(TAG, "toVideoReward: uid>0");
                Intent intent = new Intent(activity, EarnVideoActivity.class);
                intent.putExtra("gold", gold);
                intent.putExtra("rewardType", rewardType);
                startActivity(intent);
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

        @android.webkit.JavascriptInterface
        public void toInvite() {
            if (uid > 0) {
                MobclickAgent.onEvent(getContext(), "zh-yqhy", "赚赚-邀请好友");
                Intent intent = new Intent();
                intent.putExtra("uid", uid);
                intent.setClass(getContext(), InviteActivity.class);
                startActivity(intent);
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

        @android.webkit.JavascriptInterface
        public void toSaveInviteCode() {
            if (uid > 0) {
                MobclickAgent.onEvent(getContext(), "zh-yqm", "赚赚-填写邀请码");
                Intent intent = new Intent();
                intent.putExtra("url", BaseActivity.baseUrl+"app_save_invite_code.php?uid=" + uid);
                intent.putExtra("title", "填写邀请码");
                intent.setClass(getContext(), BrowserActivity.class);
                startActivity(intent);
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

        /**
         * Unlike the other browser launches, this one has no uid check, so a logged-out user gets
         * the page with uid=0.
         */
        @android.webkit.JavascriptInterface
        public void toSaveMobile() {
            Intent intent = new Intent();
            intent.putExtra("url", BaseActivity.baseUrl+"app_save_mobile.php?uid=" + uid);
            intent.putExtra("title", "绑定手机号");
            intent.setClass(getContext(), BrowserActivity.class);
            startActivity(intent);
        }

        @android.webkit.JavascriptInterface
        public void toWithdraw() {
            if (uid > 0) {
                Intent intent = new Intent();
                intent.putExtra("url", BaseActivity.baseUrl+"app_withdraw.php?uid=" + uid);
                intent.putExtra("title", "商城");
                intent.setClass(getContext(), BrowserActivity.class);
                startActivity(intent);
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

        /**
         * Fixed 100 gold, with the multiple computed by the activity from that amount. The same
         * pattern is used with 6000 for the new-user reward and 1000 for the code reward.
         */
        @android.webkit.JavascriptInterface
        public void to1wStepsReward() {
            if (uid > 0) {
                Intent intent = new Intent();
                intent.putExtra("rewardType", "save1wStepsReward");
                intent.putExtra("uid", uid);
                intent.putExtra("gold", 100);
                intent.putExtra("multiple_gold", activity.get_multiple_gold(100));
                intent.putExtra("steps", 0);
                intent.setClass(getContext(), RewardActivity.class);
                startActivity(intent);
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

        @android.webkit.JavascriptInterface
        public void toNewReward() {
            if (uid > 0) {
                MobclickAgent.onEvent(getContext(), "zh-xrjl", "赚赚-新人奖励");
                Intent intent = new Intent();
                intent.putExtra("rewardType", "saveNewReward");
                intent.putExtra("uid", uid);
                intent.putExtra("gold", 6000);
                intent.putExtra("multiple_gold", activity.get_multiple_gold(6000));
                intent.putExtra("steps", 0);
                intent.setClass(getContext(), RewardActivity.class);
                startActivity(intent);
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

        /**
         * The multiple is 0, so this reward offers no extra amount.
         */
        @android.webkit.JavascriptInterface
        public void toFirstWithdrawReward() {
            if (uid > 0) {
                Intent intent = new Intent();
                intent.putExtra("rewardType", "saveFirstWithdrawReward");
                intent.putExtra("uid", uid);
                intent.putExtra("gold", 100);
                intent.putExtra("multiple_gold", 0);
                intent.putExtra("steps", 0);
                intent.setClass(getContext(), RewardActivity.class);
                startActivity(intent);
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

        @android.webkit.JavascriptInterface
        public void toCodeReward() {
            if (uid > 0) {
                Intent intent = new Intent();
                intent.putExtra("rewardType", "saveCodeReward");
                intent.putExtra("uid", uid);
                intent.putExtra("gold", 1000);
                intent.putExtra("multiple_gold", activity.get_multiple_gold(1000));
                intent.putExtra("steps", 0);
                intent.setClass(getContext(), RewardActivity.class);
                startActivity(intent);
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

        /**
         * The amount comes from the stored pid_gold1 value, the same value onPageFinished sent to
         * handlerPidGold1. Without a stored value the call does nothing.
         */
        @android.webkit.JavascriptInterface
        public void toGetPidGold1() {
            if (uid > 0) {
                String pid_gold1 = activity.getOneField("vars", "v", "k='pid_gold1'");
                if (pid_gold1 == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("rewardType", "toGetPidGold1");
                intent.putExtra("uid", uid);
                intent.putExtra("gold", Integer.valueOf(pid_gold1));
                intent.putExtra("multiple_gold", 0);
                intent.putExtra("steps", 0);
                intent.setClass(getContext(), RewardActivity.class);
                startActivity(intent);
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

        @android.webkit.JavascriptInterface
        public void toFeedback() {
            if (uid > 0) {
                MobclickAgent.onEvent(getContext(), "zh-fkwt", "赚赚-反馈问题");
                Intent intent = new Intent();
                intent.setClass(getContext(), SetupActivity.class);
                startActivity(intent);
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

        /**
         * Opens ZKActivity only when a zhike_url is stored, and does nothing otherwise, even for a
         * logged-out user.
         */
        @android.webkit.JavascriptInterface
        public void toZhiKe() {
            String zhike_url = activity.getOneField("vars", "v", "k='zhike_url'");
            if (zhike_url != null) {
                Intent intent = new Intent();
                intent.putExtra("url", zhike_url);
                intent.setClass(getContext(), ZKActivity.class);
                startActivity(intent);
            }
        }

        @android.webkit.JavascriptInterface
        public void toOpenNotification() {
            toOpenNotificationActivity();
        }

        /**
         * Bridge calls arrive off the main thread, so the walk and scratch actions are posted to
         * the handler with codes 1 and 2 instead of touching views here.
         */
        @android.webkit.JavascriptInterface
        public void toWalk() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
            MobclickAgent.onEvent(getContext(), "zh-bsdc", "赚赚-步数达成");
        }

        @android.webkit.JavascriptInterface
        public void toScratch() {
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
            MobclickAgent.onEvent(getContext(), "zh-qgk", "赚赚-去刮卡");
        }

        /**
         * A logged-out user gets no login prompt here. The call is ignored.
         */
        @android.webkit.JavascriptInterface
        public void toSaveNotification() {
            if (uid > 0) {
                Intent intent = new Intent();
                intent.putExtra("rewardType", "toSaveNotification");
                intent.putExtra("uid", uid);
                intent.putExtra("gold", 100);
                intent.putExtra("multiple_gold", 0);
                intent.setClass(getContext(), RewardActivity.class);
                startActivity(intent);
            }
        }

        /**
         * The multiple is chosen by the page, unlike the other rewards, which compute it or send
         * 0.
         */
        @android.webkit.JavascriptInterface
        public void toBindWxReward(int checked_multiple_gold) {
            if (uid > 0) {
                Intent intent = new Intent();
                intent.putExtra("rewardType", "saveBindWxReward");
                intent.putExtra("uid", uid);
                intent.putExtra("gold", 100);
                intent.putExtra("multiple_gold", checked_multiple_gold);
                intent.putExtra("steps", 0);
                intent.setClass(getContext(), RewardActivity.class);
                startActivity(intent);
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

        /**
         * The analytics event is sent before the login check, so it is counted even for logged-out
         * users.
         */
        @android.webkit.JavascriptInterface
        public void toScratchReward() {
            MobclickAgent.onEvent(getContext(), "zh-gkwc", "赚赚-刮卡完成");
            if (uid > 0) {
                Intent intent = new Intent();
                intent.putExtra("rewardType", "saveScratchReward");
                intent.putExtra("uid", uid);
                intent.putExtra("gold", 200);
                intent.putExtra("steps", 0);
                intent.setClass(getContext(), RewardActivity.class);
                startActivity(intent);
            } else {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        }

        @android.webkit.JavascriptInterface
        public void readImageUrl(String imgUrl) {
        }
    }

    /**
     * Created together with the fragment on the main thread, so the Handler binds to the main
     * looper and activity.toWalk and toScratch run on the UI thread with the current root view.
     * Returning false lets Handler's own handleMessage run too, which does nothing by default.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                activity.toWalk(getView());
            }
            if (msg.what == 2) {
                activity.toScratch(getView());
            }
            return false;
        }
    });
}
