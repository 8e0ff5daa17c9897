/*
 * Shows a gold-reward popup, fed by the launching Intent (gold, multiple_gold, uid, steps,
 * rewardType, rewardId). For two reward types it first records the reward in a per-user SQLite
 * database and credits the gold. It then shows a 4-second countdown before the close control
 * appears, and the back button is ignored. A double/extra button hands the reward data to
 * GoldVideoActivity and finishes this page. Meanwhile one ad is loaded into express_container by a
 * renderer that a config entry picks: a self-rendered feed ad, a template express ad, or
 * GdtAdFeed. onDestroy stops the timer, destroys the template ad and closes the database helper.
 */
package com.renlerix.mhweather.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.config.TTAdManagerHolder;
import com.renlerix.mhweather.utils.MySQLiteOpenHelper;
import com.renlerix.mhweather.utils.ads.AdBigCallBack;
import com.renlerix.mhweather.utils.ads.GdtAdFeed;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 金币奖励页面
 */
public class GoldRewardActivity1 extends BaseActivity {
    private static final String TAG = "appdev GRA1";
    private Button rewardCloseBtn;
    private LinearLayout centerLl;
    private TextView tv_reward,iv_close,tv_time;
    private Context mContext;
    private int screenWidth;
    private RelativeLayout reward_iv1, reward_top_rl;
    private RelativeLayout rl_reward_close;
    private boolean canClose = false;

    private TextView tv_rewardDouble,tv_rewardDouble_msg;//奖励翻倍文字显示控件
    private ImageView iv_reward_gif;
    private String rewardType,rewardId;

    /**
     * Boxed values that onCreate fills from the Intent with default 0, so later unboxing
     * comparisons such as uid > 0 see a number rather than null.
     */
    private Integer gold,multiple_gold,uid,steps;//页面传递的金币和用户id
    private String[] adCode;
    private Integer goldType;//奖励类型
    private SQLiteDatabase sqLiteDatabase;
    private MySQLiteOpenHelper dbHelper;

    /**
     * 原生广告
     */
    private FrameLayout mExpressContainer;
    private TTNativeExpressAd mTTAd;
    private TTAdNative mTTAdNative;
    private GdtAdFeed gdtAdFeed;
    private TTFeedAd mTTFeedAd;
    MyApp app;
    private int signDays = 0;
    private boolean apv_for_reward1;
    private boolean zzFbcg;
    private int loadAdTimes = 0;
    private boolean isClickedVideo = false;
    /**
     * Set to the time the template ad's render() is requested.
     */
    private long startTime = 0;
    /**
     * Flipped to true on the first download-progress callback of a download-type template ad and
     * never reset.
     */
    private boolean mHasShowDownloadActive1 = false;
    /**
     * Runs for 4000 ms with 1000 ms ticks; the close control stays hidden until onFinish, which is
     * the only place it gets a click listener.
     */
    CountDownTimer timer = new CountDownTimer(4000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 3400 ms left shows "3"; below 1000 ms m is 0 and
            // the previous digit stays on screen until onFinish hides it.
            long m = millisUntilFinished/1000;
            if (m>0){
                tv_time.setText(String.valueOf(m));
            }

        }

        @Override
        public void onFinish() {
            // Marks the page closable, swaps the countdown text for the close control and only now
            // wires its click handler.
            canClose = true;
            tv_time.setVisibility(View.GONE);
            iv_close.setVisibility(View.VISIBLE);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every branch finishes the page; the two step-reward types also log a close
                    // event to analytics first.
                    if(rewardType != null){
                            if(rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")){
                            MobclickAgent.onEvent(getBaseContext(), "zz-tcgb", "走走-弹窗关闭");
                            finish();
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            });
            if (timer!=null){
                timer.cancel();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        app = MyApp.getInstance();

        goldType = 0;//默认为0
        gold = getIntent().getIntExtra("gold",0);
        multiple_gold = getIntent().getIntExtra("multiple_gold",0);//可翻倍的金币
        uid = getIntent().getIntExtra("uid",0);
        steps = getIntent().getIntExtra("steps",0);
        rewardType = getIntent().getStringExtra("rewardType");
        rewardId = getIntent().getStringExtra("rewardId");

        tv_reward = (TextView) findViewById(R.id.tv_reward);
        centerLl = (LinearLayout)findViewById(R.id.centerLl);

        // The database is opened only for a positive uid and is named per user, e.g. uid 42 gives
        // "db_42"; both save methods check uid and the handle again.
        if (uid > 0) {
            dbHelper = new MySQLiteOpenHelper(this, "db_" + uid);
            sqLiteDatabase = dbHelper.getWritableDatabase();
        }
        tv_rewardDouble = (TextView) findViewById(R.id.tv_rewardDouble);
        tv_rewardDouble_msg = (TextView) findViewById(R.id.tv_rewardDouble_msg);
        iv_close = findViewById(R.id.tv_close);
        reward_top_rl = findViewById(R.id.reward_top_rl);
        rl_reward_close = findViewById(R.id.rl_reward_close);
        // The close row's top margin comes from the config value popDistance1 parsed as an int; a
        // missing config part or a non-numeric value throws, is caught, and the layout keeps its
        // XML margin.
        try {
            if (app!=null && app.getConfigBean()!=null){
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_reward_close.getLayoutParams();
                params.setMargins(0,Integer.parseInt(app.getConfigBean().getOther().getPopDistance1()),0,0);
            }
        } catch (Exception e) {
          e.printStackTrace();
        }
        iv_reward_gif = (ImageView) findViewById(R.id.iv_reward_gif);
        Animation rotate_anim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_anim);
        iv_reward_gif.startAnimation(rotate_anim);

        tv_time = findViewById(R.id.tv_time);
        timer.start();

        /*********************************************如果为奖励类型，则进行数据库的修改**************************************/
        if(rewardType == null){
            rewardType = "";
        }
        // The exposure event is logged for every reward type, before any database work.
        MobclickAgent.onEvent(this, "zz-tccs", "走走-弹窗曝光");
        // Only these two types change the database; any other type just displays the amount it was
        // given.
        if(rewardType.equals("saveBackStepsReward")){
            saveBackStepsReward();
        } else if (rewardType.equals("saveRandReward")){
            Log.i(TAG, "onCreate: saveRandReward");
            saveRandReward();
        }


        /*********************************************增加穿山甲广告对象**************************************/
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getApplicationContext());
        mContext = getApplicationContext();
        mExpressContainer = (FrameLayout) this.findViewById(R.id.express_container);
        // Screen size is converted from pixels to dp, e.g. 1080 px at density 3.0 gives
        // screenWidth 360.
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int mExpressWidth = displayMetrics.widthPixels;
        int mExpressHeight = displayMetrics.heightPixels;
        float expressWidth = mExpressWidth;
        float expressHeight = mExpressHeight;
        float density = displayMetrics.density;
        screenWidth = (int) (expressWidth / density);
        screenHeight = (int) (expressHeight / density);
        // initView must run after screenWidth is set because it ends in loadComplexAd, which may
        // call loadTemplateAd.
        initView();
        initClickEvent();

    }

    /**
     * 初始化点击事件
     */
    private void initClickEvent() {
        // Passes the reward data on to GoldVideoActivity with steps forced to 0, then finishes
        // this page.
        tv_rewardDouble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rewardType.equals("saveRandReward") || rewardType.equals("saveBackStepsReward")){
                    MobclickAgent.onEvent(getBaseContext(), "zz-fbdj", "走走-弹窗-翻倍按钮点击");
                    Log.i(TAG, "onClick: 走走-弹窗-翻倍按钮点击");
                }
                Intent intent = new Intent();
                intent.putExtra("rewardType", rewardType);
                intent.putExtra("uid", uid);
                intent.putExtra("gold", gold);
                intent.putExtra("multiple_gold", multiple_gold);
                intent.putExtra("steps", 0);
                intent.setClass(getBaseContext(), GoldVideoActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 拿config参数，并控制奖励翻倍按钮
     */
    private void initView() {
        // The button pair shows only when ad config entry 4 has a non-empty code and multiple_gold
        // is positive.
        Log.i(TAG, "进入initView: ");
        if (configBean == null) getAppConfig();
        String textStr = "恭喜获得<font color='#ff9c00'>" + gold + "金币</font>";
        tv_reward.setText(Html.fromHtml(textStr));//显示奖励金币文字

        // The label depends on gold: 1 to 99 gets the doubling text (e.g. gold 50), 100 or more
        // gets the extra-reward text (e.g. gold 150). For gold of 0 or less the views are made
        // visible with their layout defaults.
        if (app.getConfigBean()!=null && app.getConfigBean().getAd()!=null && app.getConfigBean().getAd().get(4)!=null && app.getConfigBean().getAd().get(4).getCode()!=null && app.getConfigBean().getAd().get(4).getCode().length()>0 && multiple_gold>0) {//显示翻倍按钮
            if(gold>0 && gold < 100){//金币小于100时显示奖励翻倍
                tv_rewardDouble.setText("奖励翻倍");//设置奖励翻倍文字状态
                tv_rewardDouble_msg.setText("最高6倍");
            } else if(gold>99 && multiple_gold>0) {//金币大于99时显示额外奖励
                tv_rewardDouble.setText("额外奖励");//设置奖励翻倍文字状态
                tv_rewardDouble_msg.setText("最高800金币");
            }
            tv_rewardDouble.setVisibility(View.VISIBLE);
            tv_rewardDouble_msg.setVisibility(View.VISIBLE);
        }
        //====================穿山甲高级广告==================
        loadComplexAd();
    }

    /**
     * 高级广告
     */
    private void loadComplexAd() {
        // Ad config entry 8 holds a comma-separated string that getAdCode turns into a pair.
        // Element 0 picks the renderer: "1-1" self-render, "1-2" template, "2-2" GdtAdFeed.
        // Element 1 is the slot code, and any other selector loads no ad. The method returns early
        // when the config or its ad list is absent.
        if (configBean == null) getAppConfig();
        if (configBean==null || configBean.getAd()==null ) return;
        String json = app.getConfigBean().getAd().get(8).getJson();
        String[] arr = json.split(",");
        String[] adcode = getAdCode(arr);
        Log.i(TAG, "loadComplexAd: adcode0="+adcode[0]);
        Log.i(TAG, "loadComplexAd: adcode1="+adcode[1]);
        if (adcode[0].equals("1-1")){
            loadSelfRender(adcode[1]);
        }else if (adcode[0].equals("1-2")){
            loadTemplateAd(adcode[1]);
        }else if (adcode[0].equals("2-2")){
            loadGdtAd(adcode[1]);
        }
    }

    /**
     * 加载广点通原生广告
     */
    private void loadGdtAd(String adCode) {
        // The ad is shown only from onADLoad; the other callbacks do nothing, so a failed load
        // leaves the container empty.
        mExpressContainer.removeAllViews();
        gdtAdFeed = new GdtAdFeed(this,adCode,mExpressContainer);
        gdtAdFeed.setAdBigCallBack(new AdBigCallBack() {

            @Override
            public void onADClose() {

            }

            @Override
            public void onNoAD() {

            }

            @Override
            public void onError() {

            }

            @Override
            public void onADLoad() {
                gdtAdFeed.showAd();
            }

            @Override
            public void onADShow() {

            }

            @Override
            public void onADClick() {

            }
        });
    }

    /**
     * Requests a single feed ad with a 640x320 image. On load it inflates a custom layout, fills
     * the text, loads the first valid image through Glide and registers the whole root view for
     * clicks.
     */
    private void loadSelfRender(String adCode){
        Log.i(TAG, "loadSelfRender: ");
        mExpressContainer.removeAllViews();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adCode) //广告位id
                .setSupportDeepLink(true)// 是否支持DeepLink
                .setImageAcceptedSize(640, 320)
                .setAdCount(1) //请求广告数量
                .build();
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "onError: " + code+", "+message);
                mExpressContainer.removeAllViews();
            }
            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // Cleared before adding so the inflated layout never stacks on an earlier ad.
                mExpressContainer.removeAllViews();
                if (list == null || list.size() == 0) {
                    return;
                }

                TTFeedAd ttFeedAd = list.get(0);

                // Stays null when the ad has no image list or its first image is invalid.
                String ImgUrl = null;
                if (ttFeedAd != null && ttFeedAd.getImageList() != null && ttFeedAd.getImageList().size() > 0) {
                    TTImage image = ttFeedAd.getImageList().get(0);
                    if (image != null && image.isValid()) {
                        ImgUrl = image.getImageUrl();
                    }
                }
                //自定义根布局
                View adRoot = LayoutInflater.from(mActivity).inflate(R.layout.layout_ad_big1, null);
                mExpressContainer.addView(adRoot);

                final LinearLayout adRootView = adRoot.findViewById(R.id.adRootView);
                //title desc
                TextView adTitleTv = adRoot.findViewById(R.id.titleTv);
                TextView adDescTv = adRoot.findViewById(R.id.descTv);
                final ImageView adIv = adRoot.findViewById(R.id.adIv);
                String title = ttFeedAd.getTitle() == null ? "" : ttFeedAd.getTitle();
                String desc = ttFeedAd.getDescription() == null ? "" : ttFeedAd.getDescription();
                // The longer string goes in the title view. For title "Game" (4 chars) and
                // description "Play now free" (13), the description is shown as the title; equal
                // lengths also put the description first.
                if (title.length()>desc.length()){
                    adTitleTv.setText(title);
                    adDescTv.setText(desc);
                }else {
                    adTitleTv.setText(desc);
                    adDescTv.setText(title);
                }

                Glide.with(mActivity)
                        .load(ImgUrl)
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                if (resource==null){
                                    return;
                                }
                                Log.i("------","width="+resource.getIntrinsicWidth()+", height="+resource.getIntrinsicHeight());
                                // Image height follows the image's aspect ratio at the screen
                                // width minus 40 dp. E.g. with a 1080 px screen and 40 dp as 120
                                // px, a 640x320 image gets 960*320/640 = 480 px. Multiplying
                                // before dividing avoids integer truncation of the ratio.
                                int height = (MyApp.getScreenWidth(mActivity)- MyApp.dip2px(mActivity,40)) *resource.getIntrinsicHeight()/resource.getIntrinsicWidth();
                                adIv.getLayoutParams().height = height;
                                adIv.setImageDrawable(resource);
                            }
                        });

                selfAdBindData(adRootView, ttFeedAd);
            }
        });
    }

    /**
     * 加载穿山甲模板广告
     */
    private void loadTemplateAd(String adCode) {
        // Requests one template ad with width screenWidth - 46 dp; the view is added to the
        // container only when rendering succeeds.
        mExpressContainer.removeAllViews();
        int expressHeight = (screenWidth - 40) * 3 / 4;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adCode) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(screenWidth - 46, 0)
                .setImageAcceptedSize(640, 320)
                .build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "onError: load error : " + code + ", " + message);
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list == null || list.size() == 0) {
                    return;
                }
                mTTAd = list.get(0);
                // Listeners are bound before render() so onRenderSuccess, which places the view,
                // is already in place.
                templateAdBindListener(mTTAd);
                startTime = System.currentTimeMillis();
                mTTAd.render();
            }
        });
    }

    /**
     * The same root view serves as both click and creative view. Each callback logs an analytics
     * event chosen by rewardType ("sign", "signGiftAdVideo", "taskAdVideo"). Only the
     * creative-click callback has a fallback event for other types; onAdShow merely logs for them.
     */
    private void selfAdBindData(LinearLayout adView, TTFeedAd ttFeedAd) {
        List<View> clickViewList = new ArrayList<View>();
        clickViewList.add(adView);
        List<View> creativeViewList = new ArrayList<View>();
        creativeViewList.add(adView);
        ttFeedAd.registerViewForInteraction(adView, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (rewardType.equals("sign")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-qddj", "赚赚-签到弹窗-广告点击");
                    Log.i(TAG, "onAdClicked: 赚赚-签到弹窗-广告点击");
                } else if (rewardType.equals("signGiftAdVideo")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-qdfbdj", "赚赚-签到翻倍完成-广告点击");
                    Log.i(TAG, "onAdClicked: 赚赚-签到翻倍完成-广告点击");
                } else if (rewardType.equals("taskAdVideo")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-sprwdj", "赚赚-任务-视频任务完成弹窗-广告点击");
                    Log.i(TAG, "onAdClicked: 赚赚-任务-视频任务完成弹窗-广告点击");
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (rewardType.equals("sign")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-qddj", "赚赚-签到弹窗-广告点击");
                    Log.i(TAG, "onAdClicked: 赚赚-签到弹窗-广告点击");
                } else if (rewardType.equals("signGiftAdVideo")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-qdfbdj", "赚赚-签到翻倍完成-广告点击");
                    Log.i(TAG, "onAdClicked: 赚赚-签到翻倍完成-广告点击");
                } else if (rewardType.equals("taskAdVideo")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-sprwdj", "赚赚-任务-视频任务完成弹窗-广告点击");
                    Log.i(TAG, "onAdClicked: 赚赚-任务-视频任务完成弹窗-广告点击");
                } else {
                    MobclickAgent.onEvent(getBaseContext(), "ad-tcdj", " 普通弹窗创意区域点击");
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if (rewardType.equals("sign")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-qdbg", "赚赚-签到弹窗-广告曝光");
                    Log.i(TAG, "onAdShow: 赚赚-签到弹窗-广告曝光");
                } else if (rewardType.equals("signGiftAdVideo")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-qdfbbg", "赚赚-签到翻倍完成-广告曝光");
                    Log.i(TAG, "onAdShow: 赚赚-签到翻倍完成-广告曝光");
                } else if (rewardType.equals("taskAdVideo")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-sprwbg", "赚赚-任务-视频任务完成弹窗-广告曝光");
                    Log.i(TAG, "onAdShow: 赚赚-任务-视频任务完成弹窗-广告曝光");
                } else {
                    Log.i(TAG, "onAdShow: 普通弹窗曝光");
                }
            }
        });
    }

    /**
     * 模板广告绑定监听器
     *
     * @param ad
     */
    private void templateAdBindListener(TTNativeExpressAd ad) {
        // Render success replaces the container content with the rendered view, while render
        // failure and clicks do nothing. The default dislike style is bound, and a download
        // listener is attached only for download-type ads.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() { //绑定广告监听器
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i(TAG, "bindAdListener广告展示");
                if (rewardType.equals("sign")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-qdbg", "赚赚-签到弹窗-广告曝光");
                    Log.i(TAG, "onAdShow: 赚赚-签到弹窗-广告曝光");
                } else if (rewardType.equals("signGiftAdVideo")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-qdfbbg", "赚赚-签到翻倍完成-广告曝光");
                    Log.i(TAG, "onAdShow: 赚赚-签到翻倍完成-广告曝光");
                } else if (rewardType.equals("taskAdVideo")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-sprwbg", "赚赚-任务-视频任务完成弹窗-广告曝光");
                    Log.i(TAG, "onAdShow: 赚赚-任务-视频任务完成弹窗-广告曝光");
                } else {
                    Log.i(TAG, "onAdShow: 普通弹窗曝光");
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //返回view的宽高 单位 dp
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);
            }
        });
        bindDislike(ad, false);//绑定不喜欢弹窗对象
        if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {//下载类广告
            ad.setDownloadListener(new TTAppDownloadListener() { //绑定广告下载监听器
                @Override
                public void onIdle() {

                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!mHasShowDownloadActive1) {
                        mHasShowDownloadActive1 = true;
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
    }

    /**
     * With customStyle true, a DislikeDialog is built from the ad's filter words, and it is
     * skipped when there are none. Otherwise the SDK's default dislike callback is used. Either
     * way, choosing a reason removes the ad from the container; this class always passes false.
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }

            final DislikeDialog dislikeDialog = new DislikeDialog(this, words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //用户选择不喜欢原因后，移除广告展示
                    mExpressContainer.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(GoldRewardActivity1.this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                //用户选择不喜欢原因后，移除广告展示
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(timer != null){
            timer.cancel();
        }
        if (mTTAd != null) {
            mTTAd.destroy();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 保存返步数奖励金币
     */
    private void saveBackStepsReward(){
        // Duplicate check: if a type-5 row already exists for globalToday with the same gold
        // amount, nothing is inserted or credited. So gold 30 twice in one day credits once, while
        // 30 then 40 credits both. Otherwise a row with gold, type 5 and steps is inserted and
        // updateUserGold adds the gold.
        if (uid > 0 && sqLiteDatabase != null) {
            ContentValues values = new ContentValues();
            Cursor cursor = sqLiteDatabase.query("gold", new String[]{"id", "gold", "gold_type", "rq"}, //判断当天是否已经存在了type为5的数据
                "gold_type=? and rq=? and gold=?", new String[]{"5", globalToday, String.valueOf(gold)}, null, null,
                "id desc", "1");
            while (cursor.moveToNext()) {
                // Any row reaching this point means a matching record exists, so the cursor is
                // closed and the method returns early.
                if (cursor.getCount() > 0) {//当前存在 该账户当天获取该奖励类型的金币记录
                    cursor.close();
                    return;
                }
            }
            cursor.close();

            values.put("gold", gold);//将金币保存到本地db数据库
            values.put("gold_type", 5);//将奖励类型（保存返步数-走走）key为5
            values.put("steps", steps);//将步数保存到本地
            sqLiteDatabase.insert("gold", null, values);
            updateUserGold(gold);
        }
    }

    /**
     * 保存随机奖励金币
     */
    private void saveRandReward(){
        // Credits a reward row that already exists, found by rewardId, only once. A row with
        // db_status 0 is switched to 1, and gold is credited only when that update changes a row.
        // An already-claimed or missing row credits nothing, so reopening the popup cannot pay
        // twice.
        Log.i(TAG, "saveRandReward: ");
        if (uid > 0 && sqLiteDatabase != null) {
            Cursor cursor = sqLiteDatabase.query("gold", new String[]{"id", "gold", "db_status"}, //根据id
                    "id=?", new String[]{rewardId}, null, null,
                    "id desc", "1");
            while (cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndex("db_status"));
                if (status == 0){
                    ContentValues updateValues = new ContentValues();
                    // The row is marked claimed before updateUserGold runs, and the update count
                    // gates the credit.
                    updateValues.put("db_status", "1");
                    int update = sqLiteDatabase.update("gold", updateValues, //更新该条数据
                        "id=?", new String[]{rewardId});
                    if (update > 0){
                        Log.i(TAG, "saveRandReward: updateUserGold");
                        updateUserGold(gold);
                    }
                }
            }
            cursor.close();
        }
    }

}
