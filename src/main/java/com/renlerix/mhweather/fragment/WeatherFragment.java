/*
 * Shows one city's weather page inside a parent WalkFragment, together with four floating
 * gold-coin labels and one feed ad. Weather comes from WeatherManager and is cached in
 * vmCYWeather. renderWeather then fans it out to the current-conditions block, the today and
 * tomorrow cards, the 24-hour strip and the 15-day WeatherView. Coin amounts are read from, or
 * newly written to, a per-user SQLite table named gold, and clicking a coin opens
 * GoldRewardActivity1, or UserInfoActivity when no uid is stored. Call order matters: onAttach
 * stores the MainActivity, onActivityCreated runs init to bind views, init loads data only for the
 * first page, and each onResume after that refreshes and re-reads the coins.
 */
package com.renlerix.mhweather.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.activity.BaseActivity;
import com.renlerix.mhweather.activity.DislikeDialog;
import com.renlerix.mhweather.activity.GoldRewardActivity1;
import com.renlerix.mhweather.activity.MainActivity;
import com.renlerix.mhweather.activity.city.DayWeatherActivity;
import com.renlerix.mhweather.base.utils.I18nCalendar;
import com.renlerix.mhweather.base.utils.Str;
import com.renlerix.mhweather.base.utils.Ui;
import com.renlerix.mhweather.bean.ConfigBean;
import com.renlerix.mhweather.config.TTAdManagerHolder;
import com.renlerix.mhweather.manager.WeatherManager;
import com.renlerix.mhweather.modle.city.CityInfo;
import com.renlerix.mhweather.modle.weather.CYDaily;
import com.renlerix.mhweather.modle.weather.CYHourly;
import com.renlerix.mhweather.modle.weather.HWeather;
import com.renlerix.mhweather.remote.model.VmCYRealTime;
import com.renlerix.mhweather.remote.model.VmCYWeather;
import com.renlerix.mhweather.utils.MmkvTools;
import com.renlerix.mhweather.utils.MySQLiteOpenHelper;
import com.renlerix.mhweather.utils.Network;
import com.renlerix.mhweather.utils.ads.AdBigCallBack;
import com.renlerix.mhweather.utils.ads.GdtAdFeed;
import com.renlerix.mhweather.view.weather.mi_weather_view.IndexHorizontalScrollView;
import com.renlerix.mhweather.view.weather.mi_weather_view.WeatherNewHours;
import com.renlerix.mhweather.view.weather.weather_15_day.WeatherView;
import com.renlerix.mhweather.wxapi.UserInfoActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;
import java.util.Random;

public class WeatherFragment extends Fragment implements View.OnClickListener {

    /**
     * Milliseconds renderWeather waits before running scrollTo, which resets the 15-day view's
     * horizontal position.
     */
    private static final long DELAY_REQUEST = 200;

    private static final String TAG = "appdev WeatherFragment";


    /**
     * Parent page, set only through invoke; it receives the title-bar alpha and weather
     * background, and its colorPrimaryDrak tints the swipe layout.
     */
    private WalkFragment homeWeather;
    /**
     * City passed to WeatherManager when requesting weather and to DayWeatherActivity when a day
     * is opened.
     */
    private CityInfo city;
    // 通过 加载天气 判断是否是第一次初始化
    private boolean isFirst;

    /**
     * Host activity, set by the cast in onAttach; it supplies the ad config, ad codes, database
     * inserts, the multiple-gold calculation and the screen width used for ad size.
     */
    private MainActivity activity;

    /**
     * Evaluated once when the fragment object is built, so it is half of the screen height at that
     * moment.
     */
    private int alphaHeight = Ui.getScreenHeight() / 2;
    private NestedScrollView vScroll;
    private TextView vAri, vTemperature, vWeatherStr, vWind, vDegree, vTwoHourTip;
    private WeatherView vWeather;
    private SwipeRefreshLayout vSwipe;

    private WeatherNewHours today24HourView;
    private IndexHorizontalScrollView indexHorizontalScrollView;
    private TextView sunRaise, sunSet, vMaxTemp, vMinTemp;

    private RelativeLayout vTodayWeather, vTomorrowWeather;

    private TextView vTodayTemp, vTomorrowTemp, vTodayWeatherStr, vTomorrowWeatherStr, vTodayAir, vTomorrowAir;

    private ViewGroup vAdParent;
    private RelativeLayout vAdContainer;

    /**
     * Overwritten by renderWeather from the cached daily data before renderTwoDayWeather reads
     * them.
     */
    private CYDaily today, tomorrow;
    private TextView vTitle24, vTitle15;

    /**
     * Set true at the end of init so that the first onResume after view creation skips refresh,
     * because init has already loaded the first page; onResume clears it, so later resumes do
     * refresh.
     */
    private boolean isInit = false;

    /*
     * 天气对象
     */
    private VmCYWeather vmCYWeather;

    /**
     * 在第一次天气加载完成后面延时200ms后再展示
     */
    private Handler mHandler;

    /**
     * Rebuilt on every renderWeather; onStop removes any pending post of it and drops both it and
     * the handler.
     */
    private Runnable scrollTo;

    /**
     * Never started itself; it only groups the four coin animators, which are started one by one,
     * so that onDestroyView can reach them.
     */
    private AnimatorSet animatorSet;

    private TextView vGold1;
    private TextView vGold2;
    private TextView vGold3;
    private TextView vGold4;

    /**
     * Re-read from MMKV key "uid" before every coin action; 0 means no user, which switches coins
     * to random display-only amounts and clicks to the login screen.
     */
    private int uid = 0;

    private GdtAdFeed gdtAdFeed;

    private TTAdNative mTTAdNative;
    private FrameLayout mExpressContainer;
    /**
     * The express ad currently shown; it is destroyed before a newly loaded one replaces it, and
     * again in onDestroy.
     */
    private TTNativeExpressAd mTTAd;
    /**
     * Set just before render so that onRenderFail can log the elapsed milliseconds.
     */
    private long startTime = 0;

    private int adShowTime = 2;
    /**
     * Recomputed in both init and onStart from the current calendar.
     */
    private int dayOfYear;  // 当年第几天

    /**
     * Row id backing each coin slot, or 0 when the slot has no claimable row; onClick ignores a
     * slot whose id is below 1.
     */
    private long goldId1 = 0;
    private long goldId2 = 0;
    private long goldId3 = 0;
    private long goldId4 = 0;
    /**
     * Latched to true by the first download-progress callback and never reset here.
     */
    private boolean mHasShowDownloadActive = false;

    /**
     * Wires a freshly loaded express ad: show and click events go to MobclickAgent, and a
     * successful render replaces everything in mExpressContainer with the rendered view, so only
     * one ad is visible at a time. Dislike uses the template's default popup. A download listener
     * is attached only when the ad's interaction type is download.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                MobclickAgent.onEvent(activity, "ad-zzdj", " 走走-广告点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                MobclickAgent.onEvent(activity, "ad-zzbg", " 走走-广告曝光");
                adShowTime = 2;

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.i(TAG, "render fail:msg=" + msg + ",code=" + code + "," + (System.currentTimeMillis() - startTime));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);
            }
        });
        //dislike设置
        bindDislike(ad, false);
        // Ads that do not trigger an app download stop here, so only download-type ads get the
        // progress listener.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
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
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }

    /**
     * With customStyle true, builds a DislikeDialog from the ad's filter words and returns early
     * without any dislike handling when the list is null or empty. Otherwise it uses the
     * template's default dislike popup. In both branches choosing an option clears
     * mExpressContainer, removing the ad.
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }

            DislikeDialog dislikeDialog = new DislikeDialog(getContext(), words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //点击叉，让广告消失
                    mExpressContainer.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                //点击 dislike 后，让广告消失
                mExpressContainer.removeAllViews();

            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Fills the four coin labels. Without a uid each label gets a random display-only amount and
     * goldId1..4 are left untouched. With a uid, each slot is resolved against the database by
     * getRandGold, which may also hide it.
     */
    private void renderGold() {
        uid = MmkvTools.getInstance().getInt("uid", 0);
        if (uid == 0) {
            // 用户金币位置 1 2 3 4 随机数展示
            Random random = new Random();
            // nextInt(170) yields 0..169, so each label shows 30..199; for example, a draw of 0
            // shows 30 and a draw of 169 shows 199.
            vGold1.setText(String.valueOf(30 + random.nextInt(170)));
            vGold2.setText(String.valueOf(30 + random.nextInt(170)));
            vGold3.setText(String.valueOf(30 + random.nextInt(170)));
            vGold4.setText(String.valueOf(30 + random.nextInt(170)));
        } else {
            getRandGold(1);
            getRandGold(2);
            getRandGold(3);
            getRandGold(4);
        }

    }

    /**
     * Decides what coin slot gold_type shows for the current user. It reads the newest row for
     * that slot from database "db_"+uid, possibly inserts a fresh random reward, then stores the
     * resulting id in the matching goldIdN field and shows or hides the label.
     */
    private void getRandGold(int gold_type) {
        uid = MmkvTools.getInstance().getInt("uid", 0);
        if (uid == 0) {
            return;
        }
        Date now = new Date();
        long id = 0;

        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(getActivity(),"db_"+uid);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Ordered by id descending with limit "1", so at most the newest row for this slot is
        // returned.
        Cursor cursor = db.query("gold",
                new String[]{
                        "id",
                        "gold",
                        "multiple_gold",
                        "steps",
                        "db_status",
                        "rq",
                        "int_rq"
                },
                "gold_type=" + gold_type,
                null,
                null,
                null,
                "id desc",
                "1");

        int gold = 0;
        int multiple_gold = 0;
        int db_status = 0;
        long time_diff_second = 0;
        // Runs at most once because of the limit; with no row, id stays 0 and the other values
        // stay 0.
        while (cursor.moveToNext() ) {
            id = cursor.getInt(cursor.getColumnIndex("id"));
            gold = cursor.getInt(cursor.getColumnIndex("gold"));
            multiple_gold = cursor.getInt(cursor.getColumnIndex("multiple_gold"));
            db_status = cursor.getInt(cursor.getColumnIndex("db_status"));
            // Seconds elapsed since the row's int_rq value; for example, now 1,002,000 s and
            // int_rq 1,000,000 give 2000.
            time_diff_second = now.getTime() / 1000 - cursor.getInt(cursor.getColumnIndex("int_rq"));
        }
        cursor.close();
        dbHelper.close();
        // The && binds tighter than ||, so a new coin is created when the slot has no row, or when
        // the newest row has db_status 1 and is more than 1200 seconds old. For example, a
        // db_status 1 row that is 2000 s old qualifies; one that is 600 s old does not.
        if (id < 1 || db_status == 1 && time_diff_second > 1200) { // 初始化随机金币
            Random random = new Random();
            int rand = 0;
            int gold_num = 0;
            // The tier is picked by a uniform index into ten entries: 5 appears five times (50%),
            // 3 three times (30%) and 2 twice (20%).
            int[] gold_rand = {5, 5, 5, 5, 5, 3, 3, 3, 2, 2};
            rand = (int) (Math.random() * gold_rand.length);
            if (gold_rand[rand] == 5) {
                // Tier 5 gives 30..64, tier 3 gives 66..109 and tier 2 gives 111..139, because
                // nextInt(n) returns 0..n-1.
                gold_num = 30 + random.nextInt(35);
            }

            if (gold_rand[rand] == 3) {
                gold_num = 66 + random.nextInt(44);
            }

            if (gold_rand[rand] == 2) {
                gold_num = 111 + random.nextInt(29);
            }

            gold = gold_num;
            multiple_gold = activity.get_multiple_gold(gold_num);
            // The slot id becomes whatever activity.DbInsert returns; insertRandGold returns 0
            // without a uid, and a value below 1 hides the label.
            id = insertRandGold(gold_type, gold_num, multiple_gold);
        } else if (db_status == 1) {
            id = 0;
        }

        // Each slot's id goes into its own goldIdN field, which onClick checks and sends as
        // rewardId.
        if (gold_type == 1) {
            goldId1 = id;
            if (id > 0) {
                vGold1.setText(String.valueOf(gold));
                vGold1.setVisibility(View.VISIBLE);
            } else {
                vGold1.setVisibility(View.INVISIBLE);
            }

        }

        if (gold_type == 2) {
            goldId2 = id;
            if (id > 0) {
                vGold2.setText(String.valueOf(gold));
                vGold2.setVisibility(View.VISIBLE);
            } else {
                vGold2.setVisibility(View.INVISIBLE);
            }
        }
        if (gold_type == 3) {
            goldId3 = id;
            if (id > 0) {
                vGold3.setText(String.valueOf(gold));
                vGold3.setVisibility(View.VISIBLE);
            } else {
                vGold3.setVisibility(View.INVISIBLE);
            }
        }
        if (gold_type == 4) {
            goldId4 = id;
            if (id > 0) {
                vGold4.setText(String.valueOf(gold));
                vGold4.setVisibility(View.VISIBLE);
            } else {
                vGold4.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Shows slot 1 with a click listener that captures this id, gold and multiple_gold directly,
     * instead of re-reading the label as onClick does. Any other gold_type does nothing.
     */
    private void handlerRandGold(int gold_type, long id, int gold, int multiple_gold) {
        if (gold_type == 1) {
            if (id > 0 && gold > 0) {
                vGold1.setText(String.valueOf(gold));
                vGold1.setVisibility(View.VISIBLE);
                vGold1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uid = MmkvTools.getInstance().getInt("uid", 0);
                        if (uid > 0) {
                            //判断网络
                            if (Network.isNetWorkAvailable(getContext())) {
                                Intent intent = new Intent();
                                intent.putExtra("rewardType", "saveRandReward");
                                intent.putExtra("rewardId", String.valueOf(id));
                                intent.putExtra("uid", uid);
                                intent.putExtra("gold", gold);
                                intent.putExtra("multiple_gold", multiple_gold);
                                intent.putExtra("steps", 0);
                                intent.setClass(getContext(), GoldRewardActivity1.class);
                                startActivity(intent);
                                vGold1.setVisibility(View.INVISIBLE);
                            } else {
                                BaseActivity.showToastLong(getContext(), "请检查网络连接");
                            }
                        } else {
                            Intent intent = new Intent(getContext(), UserInfoActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                vGold1.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Inserts an unclaimed coin row (db_status 0, steps 0) through the activity and returns its
     * result. Without a stored uid it writes nothing and returns 0.
     */
    private long insertRandGold(int gold_type, int gold, int multiple_gold) {
        uid = MmkvTools.getInstance().getInt("uid", 0);
        if (uid > 0) {
            ContentValues values = new ContentValues();
            values.put("gold", gold);
            values.put("multiple_gold", multiple_gold);
            values.put("gold_type", gold_type);
            values.put("db_status", 0);
            values.put("steps", 0);

            return activity.DbInsert("gold", values);
        } else {
            return 0;
        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (MainActivity) context;
    }


    /**
     * 界面fragment 统一入口
     *
     * @param homeWeather 来源
     * @param city        城市
     * @param isFirst     否第一次加载
     */
    public static WeatherFragment invoke(WalkFragment homeWeather, CityInfo city, boolean isFirst) {
        // The arguments are stored straight into fields; init reads isFirst and clears it after
        // the first load.
        WeatherFragment weatherFragment = new WeatherFragment();
        weatherFragment.homeWeather = homeWeather;
        weatherFragment.city = city;
        weatherFragment.isFirst = isFirst;

        return weatherFragment;
    }

    /**
     * Binds views, listeners and animations, and for the first page also loads weather and the ad.
     * It needs getView() to be non-null, which is why it runs from onActivityCreated after
     * onCreateView has returned the layout.
     */
    public void init() {
        dayOfYear = I18nCalendar.now().dayOfYear();

        vSwipe = findView(R.id.weather_page);
        vSwipe.setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh goes through refresh, which ends the spinner itself.
        vSwipe.setOnRefreshListener(this::refresh);
        vAri = findView(R.id.air_info);
        vTemperature = findView(R.id.temperature);
        vWeatherStr = findView(R.id.weather);
        vDegree = findView(R.id.degree_wetness);
        vWind = findView(R.id.wind);
        vTwoHourTip = findView(R.id.two_hour_tips);

        vTitle24 = findView(R.id.title_24);
        vTitle15 = findView(R.id.title_15);

        indexHorizontalScrollView = findView(R.id.index_horizontal_scroll_view);
        today24HourView = findView(R.id.weather_24_view);

        sunRaise = findView(R.id.sun_raise);
        sunSet = findView(R.id.sun_set);
        vMaxTemp = findView(R.id.max_temp);
        vMinTemp = findView(R.id.min_temp);
        vTodayTemp = findView(R.id.today_temperature);
        vTodayWeatherStr = findView(R.id.today_weather);
        vTodayAir = findView(R.id.today_air);

        vTomorrowTemp = findView(R.id.tomorrow_temperature);
        vTomorrowWeatherStr = findView(R.id.tomorrow_weather);
        vTomorrowAir = findView(R.id.tomorrow_air);

        vTodayWeather = findView(R.id.today_weather_item);
        vTomorrowWeather = findView(R.id.tomorrow_weather_item);

        vTodayWeather.setOnClickListener(this);
        vTomorrowWeather.setOnClickListener(this);

        vAdParent = findView(R.id.me_ad_parent);
        vAdContainer = findView(R.id.ad_container);
        vWeather = findView(R.id.weather_view);
        vScroll = findView(R.id.scroll);
        // 首屏高度：屏幕高度减去 90dp
        ViewGroup vOneScreen = findView(R.id.one_screen);
        Ui.setLayoutHeight(vOneScreen, Ui.getScreenHeight() - Ui.dip2px(90));

        // Tells the coming onResume that data was just loaded, so it skips its own refresh.
        isInit = true;

        vScroll.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // The title bar follows the scroll only while the scroll view is actually on screen.
            if (homeWeather != null && Ui.getLocalVisibleRect(vScroll)) {
                homeWeather.setTitleBarAlpha(scrollY);
            }
            if (vSwipe != null && homeWeather != null) {
                // Background alpha grows with scroll. With alphaHeight 1000 px (half a 2000 px
                // screen), scrollY 500 gives 0.5. This reads homeWeather.colorPrimaryDrak, so it
                // is skipped without homeWeather.
                vSwipe.setBackgroundColor(Ui.getColorWithAlpha(scrollY * 1.0f / alphaHeight, homeWeather.colorPrimaryDrak));
            }
        });

        vGold1 = findView(R.id.gold1);
        vGold2 = findView(R.id.gold2);
        vGold3 = findView(R.id.gold3);
        vGold4 = findView(R.id.gold4);
        vGold1.setOnClickListener(this);
        vGold2.setOnClickListener(this);
        vGold3.setOnClickListener(this);
        vGold4.setOnClickListener(this);

        animatorSet = new AnimatorSet();
        // Each label moves from -10 to 10 and back to -10 px over 2000 ms, and restarts forever.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(vGold1, "translationY", -10.0f, 10.0f, -10.0f);
        translationY.setDuration(2000);
        translationY.setRepeatCount(ValueAnimator.INFINITE);
        translationY.setRepeatMode(ValueAnimator.RESTART);
        translationY.start();

        ObjectAnimator translationY2 = ObjectAnimator.ofFloat(vGold2, "translationY", -10.0f, 10.0f, -10.0f);
        translationY2.setDuration(2000);
        translationY2.setRepeatCount(ValueAnimator.INFINITE);
        translationY2.setRepeatMode(ValueAnimator.RESTART);
        translationY2.start();

        ObjectAnimator translationY3 = ObjectAnimator.ofFloat(vGold3, "translationY", -10.0f, 10.0f, -10.0f);
        translationY3.setDuration(2000);
        translationY3.setRepeatCount(ValueAnimator.INFINITE);
        translationY3.setRepeatMode(ValueAnimator.RESTART);
        translationY3.start();

        ObjectAnimator translationY4 = ObjectAnimator.ofFloat(vGold4, "translationY", -10.0f, 10.0f, -10.0f);
        translationY4.setDuration(2000);
        translationY4.setRepeatCount(ValueAnimator.INFINITE);
        translationY4.setRepeatMode(ValueAnimator.RESTART);
        translationY4.start();
        // Held together so onDestroyView can stop them.
        animatorSet.playTogether(translationY, translationY2, translationY3, translationY4);

        //step 2:创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getContext());
        // This page's own ad slot (each city page has one).
        mExpressContainer = findView(R.id.me_ad_parent);

        // Only a page created with isFirst loads immediately; other pages load in onSelected or in
        // a later refresh.
        if (isFirst) {
            requestWeather();
            renderAd();
            isFirst = false;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // init runs here because by this point onCreateView has produced the view that findView
        // searches.
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        return inflater.inflate(R.layout.weather_fragment, container, false);
    }

    private void logLifeCycle(String msg) {
    }

    @Override
    public void onStart() {
        super.onStart();
        logLifeCycle("start");
        dayOfYear = I18nCalendar.now().dayOfYear();
    }

    @Override
    public void onResume() {
        // Every resume re-reads the coins, so a slot hidden after launching the reward screen
        // shows its database state again on return.
        super.onResume();
        if (!isInit) {
            refresh();
        }
        renderGold();
        isInit = false;
    }

    /**
     * Called when this page becomes the selected one; after 200 ms it redraws from the cached
     * weather when there is some, otherwise it requests new data. It requires the view to exist,
     * since it posts through getView().
     */
    public void onSelected() {
        logLifeCycle("onSelected");
        getView().postDelayed(() -> {
            if (vmCYWeather != null && vmCYWeather.hasWeather()) {
                renderWeather();
            } else {
                requestWeather();
            }
        }, 200);
    }

    public void onUnSelected() {
        logLifeCycle("onUnSelected...");
    }

    @Override
    public void onStop() {
        super.onStop();
        logLifeCycle("onStop");
        // Cancels a pending 15-day scroll reset so that it cannot run after the page has stopped.
        if (mHandler != null) {
            mHandler.removeCallbacks(scrollTo);
            mHandler = null;
        }
        if (scrollTo != null) {
            scrollTo = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        logLifeCycle("onPause");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The gold labels bob forever; init starts them again with the next view.
        for (Animator animator : animatorSet.getChildAnimations()) {
            animator.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logLifeCycle("onDestroy");
        // Releases the express ad held by this page.
        if (mTTAd != null) mTTAd.destroy();
    }

    /**
     * Looks up a view in this fragment's root, typed to whatever the caller assigns it to; it is
     * valid only while getView() is non-null.
     */
    public <V extends View> V findView(int id) {
        return Ui.find(getView(), id);
    }

    /**
     * Does nothing before init has bound vWeather. Weather is requested only when nothing is
     * cached or the cached server_time is more than 600 s old; for example, server_time 1,000,000
     * and now 1,000,700 give 700, which triggers a request. The ad is reloaded every time, and the
     * spinner is stopped right away rather than after the network reply.
     */
    private void refresh() {
        if (vWeather == null) {
            return;
        }
        // 请求天气 10分钟间隔
        if (vmCYWeather == null || (System.currentTimeMillis() / 1000 - vmCYWeather.server_time > 600)) {
            requestWeather();
        }

        renderAd();

        vSwipe.setRefreshing(false);
    }

    public void requestWeather() {
        // Null or empty results are dropped, so the previously shown weather stays on screen.
        WeatherManager.Companion.getInstance().getWeather(city, weather -> {
            if (weather == null || !weather.hasWeather()) {
                return;
            }
            handlerWeather(weather);
        });
    }

    private void handlerWeather(VmCYWeather weather) {
        this.vmCYWeather = weather;
        renderWeather();
    }

    /**
     * Returns without drawing when there is no usable data. today and tomorrow are assigned before
     * the renderers that read them, and the 15-day view gets a new click listener and a delayed
     * scroll reset on each call.
     */
    private void renderWeather() {
        if (vmCYWeather == null || !vmCYWeather.hasWeather()) {
            return;
        }

        today = vmCYWeather.result.daily.getToday();
        tomorrow = vmCYWeather.result.daily.getTomorrow();

        renderNowWeather();
        renderTwoDayWeather();
        render24HourWeather(vmCYWeather.result.hourly.list());
        vWeather.setList(vmCYWeather.result.daily.list());
        vWeather.setOnWeatherItemClickListener((view, type, weather) -> {
            if (vmCYWeather == null || !vmCYWeather.hasWeather()) {
                return;
            }
            // The type comes from the clicked 15-day item and is passed on unchanged.
            DayWeatherActivity.invoke(getActivity(), city, type, city.getDisplayName());
        });
        scrollTo = () -> {
            if (vWeather != null) {
                // Moves the 15-day view by 10 px and then back to the start.
                vWeather.scrollTo(10, 0);
                vWeather.scrollTo(0, 0);
            }
        };
        mHandler = new Handler();
        mHandler.postDelayed(scrollTo, DELAY_REQUEST);
    }


    private void renderNowWeather() {
        if (vmCYWeather.result != null && vmCYWeather.result.realtime != null) {
            VmCYRealTime realTime = vmCYWeather.result.realtime;
            // Also changes the parent page's background to match the current skycon.
            homeWeather.setWeatherBg(HWeather.getWeatherBgPic(realTime.skycon));
            vTemperature.setText(Math.round(realTime.temperature) + "°");
            vWeatherStr.setText(HWeather.skycon(realTime.skycon));
            vWind.setText(realTime.wind.direction() + " " + realTime.wind.level());
            // Humidity is a fraction truncated to a whole percent; for example, 0.657 becomes 65,
            // while a temperature of 23.6 is rounded to 24.
            vDegree.setText("湿润度 " + (int) (realTime.humidity * 100) + "%");
            int number = (int) realTime.air_quality.aqi.chn;
            vAri.setText(realTime.air_quality.aqi.aqi() + " " + number);
            // Explicit bounds are required, because setCompoundDrawables draws a drawable at its
            // bounds, not at its intrinsic size.
            Drawable drawable = getResources().getDrawable(realTime.air_quality.aqi.getIconResId());
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            vAri.setCompoundDrawables(drawable, null, null, null);
        }

        if (vmCYWeather.result != null && vmCYWeather.result.minutely != null && Str.notEmpty(vmCYWeather.result.minutely.description)) {
            vTwoHourTip.setText(vmCYWeather.result.minutely.description);
            // Selected state is what a marquee TextView needs before it scrolls long text.
            vTwoHourTip.setSelected(true);
        }
    }

    @SuppressLint("WrongConstant")
    private void setBg(View view, int color) {
        if (view == null) {
            return;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setGradientType(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(Ui.dip2px(12));
        drawable.setColor(color);
        view.setBackground(drawable);
    }

    /**
     * A null day leaves that card's previous text unchanged. Temperatures are rounded half up; for
     * example, min 12.4 and max 20.5 read "12~21°".
     */
    private void renderTwoDayWeather() {
        if (today != null) {
            sunRaise.setText(today.astro.sunrise.time);
            sunSet.setText(today.astro.sunset.time);
            vTodayWeatherStr.setText(today.skycon.skycon());
            vTodayTemp.setText(Math.round(today.temperature.min) + "~" + Math.round(today.temperature.max) + "°");
            vTodayAir.setText(today.aqi.avg.aqi());
            vTodayAir.setBackgroundResource(today.aqi.avg.getBgResId());
        }
        if (tomorrow != null) {
            vTomorrowWeatherStr.setText(tomorrow.skycon.skycon());
            vTomorrowTemp.setText(Math.round(tomorrow.temperature.min) + "~" + Math.round(tomorrow.temperature.max) + "°");
            vTomorrowAir.setText(tomorrow.aqi.avg.aqi());
            vTomorrowAir.setBackgroundResource(tomorrow.aqi.avg.getBgResId());
        }


    }

    /**
     * Sends the hourly list to the 24-hour view and shows its extremes. Each temperature is
     * truncated toward zero before comparing, so -2.7 counts as -2 and 18.9 as 18. For an empty
     * list the labels show the Integer.MIN_VALUE and Integer.MAX_VALUE starting values.
     */
    private void render24HourWeather(List<CYHourly> list) {
        today24HourView.setData(list);

        int max = Integer.MIN_VALUE;
        int min = Integer.MAX_VALUE;
        for (CYHourly cyHourly : list) {
            max = Math.max((int) cyHourly.temperature.value, max);
            min = Math.min((int) cyHourly.temperature.value, min);
        }
        vMaxTemp.setText(max + "°");
        vMinTemp.setText(min + "°");
        // The scroll view is linked to the hour view only after the hour view has its data.
        indexHorizontalScrollView.setWeatherNewHours(today24HourView);
    }

    private void renderAd() {
        loadComplexAd();
    }

    /**
     * Chooses the ad source from the app config. When no config is loaded yet, it asks the
     * activity to fetch one and then reads it again; with still no config, no ad is loaded. Entry
     * 1 of the ad list is split on commas and resolved by activity.getAdCode. Element 0 selects
     * the branch and element 1 is the ad code, and only "1-2" and "2-2" load anything.
     */
    private void loadComplexAd() {

        if (activity.configBean == null) {
            activity.getAppConfig();
        }

        ConfigBean configBean = activity.configBean;
        if (configBean != null) {
            if (configBean.getAd() != null) {


                // 按 配置表走
                    String[] adArr = activity.getAdCode(configBean.getAd().get(1).getJson().split(","));
                    if (adArr[0].equals("1-1")) {
                        // 穿山甲Banner
                    } else if (adArr[0].equals("1-2")) {
                        // 穿山甲自渲染
                        loadAd(adArr[1]);
                    } else if (adArr[0].equals("2-1")) {
                        // 广点通Banner
                    } else if (adArr[0].equals("2-2")) {
                        // 广点通自渲染
                        loadGdtAd(adArr[1]);
                    }

            }
        }
    }

    /**
     * Builds a new feed loader on every call, targeting the same container. When the ad arrives
     * the container is cleared first, so the new ad replaces the old one.
     */
    private void loadGdtAd(String adCode) {
        Log.i(TAG, "loadGdtAd: ");
        gdtAdFeed = new GdtAdFeed(activity, adCode, mExpressContainer);
        gdtAdFeed.setAdBigCallBack(new AdBigCallBack() {
            @Override
            public void onADLoad() {
                mExpressContainer.removeAllViews();
                gdtAdFeed.showAd();
            }

            @Override
            public void onNoAD() {
                Log.i(TAG, "onError: 广点通无广告");
            }


            @Override
            public void onADShow() {
                MobclickAgent.onEvent(activity, "ad-zzbg", " 走走-广告曝光");
                adShowTime = 2;
            }
            @Override
            public void onError() {
                Log.i(TAG, "onError: 广点通加载错误");
            }

            @Override
            public void onADClick() {
                MobclickAgent.onEvent(activity, "ad-zzdj", " 走走-广告点击");
            }

            @Override
            public void onADClose() {

            }
        });
    }

    /**
     * 穿山甲自渲染
     */
    private void loadAd(String codeId) {
        //step3:创建信息流广告请求参数AdSlot,具体参数含义参考文档

        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(activity.screenDpWidth - 40, 0)
                .setImageAcceptedSize(640, 180)//这个参数设置即可，不影响模板广告的size
                .build();
        //step5:请求广告，调用feed广告异步请求接口，加载到广告后，拿到广告素材自定义渲染
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            // A failed request clears the container, so a previous ad does not stay up.
            @Override
            public void onError(int code, String message) {
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result leaves the currently shown ad in place.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mExpressContainer.removeAllViews();

                // The previous ad is destroyed before its reference is overwritten.
                if (mTTAd != null) mTTAd.destroy();
                mTTAd = ads.get(0);
                // Listeners are bound before render because the rendered view is only delivered
                // through onRenderSuccess.
                bindAdListener(mTTAd);
                startTime = System.currentTimeMillis();
                mTTAd.render();
            }
        });
    }

    /**
     * Integer.MAX_VALUE scrolls to the bottom; any other value is an absolute y offset. It does
     * nothing before init has bound vScroll.
     */
    public void setScrollLocation(int location) {
        if (vScroll != null) {
            if(location == Integer.MAX_VALUE) {
                vScroll.fullScroll(View.FOCUS_DOWN);
            } else {
                vScroll.scrollTo(0, location);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The day cards open DayWeatherActivity with type 1 for today and 2 for tomorrow. Each
        // coin runs the same checks in order: no uid opens UserInfoActivity, no network shows a
        // toast, and a slot id below 1 is ignored. Otherwise the reward screen is launched and the
        // label is hidden until renderGold runs again.
        switch (v.getId()) {
            case R.id.today_weather_item:
                DayWeatherActivity.invoke(getActivity(), city, 1, city.getDisplayName());
                break;
            case R.id.tomorrow_weather_item:
                DayWeatherActivity.invoke(getActivity(), city, 2, city.getDisplayName());
                break;
            case R.id.gold1:
                uid = MmkvTools.getInstance().getInt("uid", 0);
                if (uid > 0) {
                    //判断网络
                    if (Network.isNetWorkAvailable(getContext())) {
                        if (goldId1 < 1) {
                            return;
                        }
                        // The amount is parsed back from the label text that getRandGold wrote,
                        // and the multiple is recomputed from it rather than taken from the
                        // database row.
                        int rand1 = Integer.parseInt(this.vGold1.getText().toString());

                        Intent intent = new Intent();
                        intent.putExtra("rewardType", "saveRandReward");
                        intent.putExtra("rewardId", String.valueOf(goldId1));
                        intent.putExtra("uid", uid);
                        intent.putExtra("gold", rand1);
                        intent.putExtra("multiple_gold", this.activity.get_multiple_gold(rand1));
                        intent.putExtra("steps", 0);
                        intent.setClass(getContext(), GoldRewardActivity1.class);
                        startActivity(intent);
                        vGold1.setVisibility(View.INVISIBLE);
                    } else {
                        BaseActivity.showToastLong(getContext(), "请检查网络连接");
                    }
                } else {
                    Intent intent = new Intent(getContext(), UserInfoActivity.class);
                    startActivity(intent);
                }
                break;
            // Same flow as slot 1, using goldId2 and vGold2.
            case R.id.gold2:
                uid = MmkvTools.getInstance().getInt("uid", 0);
                if (uid > 0) {
                    //判断网络
                    if (Network.isNetWorkAvailable(getContext())) {
                        if (goldId2 < 1) {
                            return;
                        }
                        int rand2 = Integer.parseInt(this.vGold2.getText().toString());

                        Intent intent = new Intent();
                        intent.putExtra("rewardType", "saveRandReward");
                        intent.putExtra("rewardId", String.valueOf(goldId2));
                        intent.putExtra("uid", uid);
                        intent.putExtra("gold", rand2);
                        intent.putExtra("multiple_gold", this.activity.get_multiple_gold(rand2));
                        intent.putExtra("steps", 0);
                        intent.setClass(getContext(), GoldRewardActivity1.class);
                        startActivity(intent);

                        vGold2.setVisibility(View.INVISIBLE);
                    } else {
                        BaseActivity.showToastLong(getContext(), "请检查网络连接");
                    }
                } else {
                    Intent intent = new Intent(getContext(), UserInfoActivity.class);
                    startActivity(intent);
                }
                break;
            // Same flow as slot 1, using goldId3 and vGold3.
            case R.id.gold3:
                uid = MmkvTools.getInstance().getInt("uid", 0);
                if (uid > 0) {
                    //判断网络
                    if (Network.isNetWorkAvailable(getContext())) {
                        if (goldId3 < 1) {
                            return;
                        }
                        int rand3 = Integer.parseInt(this.vGold3.getText().toString());
                        Intent intent = new Intent();
                        intent.putExtra("rewardType", "saveRandReward");
                        intent.putExtra("rewardId", String.valueOf(goldId3));
                        intent.putExtra("uid", uid);
                        intent.putExtra("gold", rand3);
                        intent.putExtra("multiple_gold", this.activity.get_multiple_gold(rand3));
                        intent.putExtra("steps", 0);
                        intent.setClass(getContext(), GoldRewardActivity1.class);
                        startActivity(intent);

                        vGold3.setVisibility(View.INVISIBLE);
                    } else {
                        BaseActivity.showToastLong(getContext(), "请检查网络连接");
                    }
                } else {
                    Intent intent = new Intent(getContext(), UserInfoActivity.class);
                    startActivity(intent);
                }
                break;
            // Same flow as slot 1, using goldId4 and vGold4.
            case R.id.gold4:
                uid = MmkvTools.getInstance().getInt("uid", 0);
                if (uid > 0) {
                    //判断网络
                    if (Network.isNetWorkAvailable(getContext())) {
                        if (goldId4 < 1) {
                            return;
                        }
                        int rand4 = Integer.parseInt(this.vGold4.getText().toString());

                        Intent intent = new Intent();
                        intent.putExtra("rewardType", "saveRandReward");
                        intent.putExtra("rewardId", String.valueOf(goldId4));
                        intent.putExtra("uid", uid);
                        intent.putExtra("gold", rand4);
                        intent.putExtra("multiple_gold", this.activity.get_multiple_gold(rand4));
                        intent.putExtra("steps", 0);
                        intent.setClass(getContext(), GoldRewardActivity1.class);
                        startActivity(intent);

                        vGold4.setVisibility(View.INVISIBLE);
                    } else {
                        BaseActivity.showToastLong(getContext(), "请检查网络连接");
                    }
                } else {
                    Intent intent = new Intent(getContext(), UserInfoActivity.class);
                    startActivity(intent);
                }
                break;
            // Clicks from any other view are ignored.
            default:
        }
    }
}
