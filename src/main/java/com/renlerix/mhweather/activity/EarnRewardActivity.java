/*
 * Shows a reward popup after the user earns coins and places one feed ad under it. onCreate reads
 * the amount and context from intent extras, starts a rotating animation and a four-second
 * countdown, then calls initView. initView writes the reward text and calls loadComplexAd, which
 * picks one of three ad loaders from the app config. The rewardType extra decides which analytics
 * events fire when the popup shows, when its ad is shown or clicked, and when it closes. The back
 * key is disabled, so the close button revealed by the countdown is the only way out.
 */
package com.renlerix.mhweather.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.renlerix.mhweather.bean.ConfigBean;
import com.renlerix.mhweather.config.TTAdManagerHolder;
import com.renlerix.mhweather.utils.MySQLiteOpenHelper;
import com.renlerix.mhweather.utils.ads.AdBigCallBack;
import com.renlerix.mhweather.utils.ads.GdtAdFeed;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

// 领取奖励成功界面
public class EarnRewardActivity extends BaseActivity  {
    private static final String TAG = "lisi ERA";
    /**
     * Coin amount from the "gold" intent extra, defaulting to 0; it is interpolated into both
     * reward text variants in initView.
     */
    private Integer gold;
    private Integer multiple_gold;
    private Integer uid;
    private Integer steps;
    private Integer goldType;
    private boolean canClose = false;  //四秒后才让关闭
    /**
     * A null extra is replaced with an empty string in onCreate before initView runs, so the
     * equals calls in the ad callbacks never see null.
     */
    private String rewardType;   //这个参数用于区别是哪里调过来的，sign - 签到后 ;
    private String rewardId;
    /**
     * Read from the intent only when rewardType is "sign"; a value above zero switches the reward
     * text to the signed-days wording.
     */
    private int signDays = 0;
    private int loadAdTimes = 0;

    private String[] adCode;
    private boolean apv_for_reward1;
    private MySQLiteOpenHelper dbHelper;
    private SQLiteDatabase sqLiteDatabase;
    private TextView tv_reward;
    private String tv_reward1;
    private LinearLayout centerLl;
    private RelativeLayout reward_top_rl;
    private RelativeLayout rl_reward_close;

    private TextView tv_rewardDouble;
    private TextView tv_rewardDouble_msg;
    private TextView iv_close;
    private TextView tv_time;
    private Button rewardCloseBtn;
    private ImageView iv_reward_gif;
    private RelativeLayout reward_iv1;
    private boolean zzFbcg;

    private Context mContext;
    private TTAdNative mTTAdNative;
    private FrameLayout mExpressContainer;
    private GdtAdFeed gdtAdFeed; // 广点通信息流（大）
    MyApp app;
    /**
     * Measured in dp, not pixels: onCreate divides the pixel width by the display density.
     */
    private int screenWidth;
    private int screenHeight;
    private boolean isClickedVideo =false;
    private long startTime = 0;
    private TTNativeExpressAd mTTAd;
    private TTFeedAd mTTFeedAd;

    /**
     * Counts down 4000 ms in 1000 ms ticks; the close control stays hidden until onFinish.
     */
    CountDownTimer timer = new CountDownTimer(4000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 3400 ms left shows 3; a last tick under one second
            // gives 0 and is skipped, so the label never shows 0.
            long l = millisUntilFinished / 1000;
            if (l>0){
                tv_time.setText(String.valueOf(l));
            }
        }

        @Override
        public void onFinish() {
            canClose = true;
            tv_time.setVisibility(View.GONE);
            iv_close.setVisibility(View.VISIBLE);
            // The click listener is attached only here, so the close control does nothing before
            // the countdown ends; with the back key blocked this is the single exit.
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only "signGiftAdVideo" and "taskAdVideo" log a close event; "sign" and any
                    // other type close without analytics.
                    if (rewardType!=null){
                        if (rewardType.equals("signGiftAdVideo")){
                            MobclickAgent.onEvent(getBaseContext(),"zh-qdfbgb","赚赚-签到翻倍完成-弹窗关闭");
                        }else if (rewardType.equals("taskAdVideo")){
                            MobclickAgent.onEvent(getBaseContext(),"zh-sprw-gb","赚赚-任务-视频任务完成弹窗-关闭");
                        }
                    }
                    finish();
                }
            });
            timer.cancel(); // 直接cancel吧,时间到了就取消,象征性行为
        }
    };


    /**
     * 设置广告的不喜欢, 注意: 强烈建议设置该逻辑, 如果不设置dislike处理逻辑, 则模板广告中的 dislike区域不响应dislike事件。
     *
     * @param ad
     * @param customStyle 是否自定义样式，true:样式自定义
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            // With no filter words, no custom dialog is attached and nothing is bound, so the ad's
            // dislike area gets no handler from this method.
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
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                // Any chosen reason removes the ad by emptying the container; position and value
                // are ignored.
                mExpressContainer.removeAllViews();
            }
            @Override
            public void onCancel() {
            }
        });
    }
    /**
     * Must run after onCreate has set gold, signDays, screenWidth, mTTAdNative and
     * mExpressContainer, since it reads them directly or through loadComplexAd.
     */
    private void initView(){
        Log.i(TAG, "进入initView: ");
        // getAppConfig is asked to fill the shared config when it is missing, so loadComplexAd has
        // a chance to find ad settings.
        if (configBean==null){
            getAppConfig();
        }
        String s = "恭喜获得<font color='#ff9c00'>" + gold + "金币</font>";
        tv_reward.setText(Html.fromHtml(s));
        // For example signDays 3 and gold 20 yield "已签到3天 获得20金币" with both numbers coloured,
        // replacing the plain text set just above.
        if (signDays > 0) {
            String str = "已签到<font color='#ff9c00'>"+signDays+"</font>天 获得<font color='#ff9c00'>"+gold+"</font>金币";
            tv_reward.setText(Html.fromHtml(str));
        }

        // The double-reward views are hidden on every path through this method.
        tv_rewardDouble.setVisibility(View.GONE);
        tv_rewardDouble_msg.setVisibility(View.GONE);

        loadComplexAd();
    }

    /**
     * 加载复杂广告：信息流广告、模板信息流
     */
    private void loadComplexAd() {
        if (configBean == null) {
            getAppConfig();
        }
        if (configBean != null && configBean.getAd() != null) {
            // Uses the ad config entry at index 8; its json field is a comma-separated list that
            // getAdCode narrows to a pair, where index 0 selects the ad kind and index 1 is the
            // position id passed to the loader.
            ConfigBean.AdBean bean = app.getConfigBean().getAd().get(8);
            String[] codeArray = bean.getJson().split(",");
            String[] codeArray2 = getAdCode(codeArray);
            Log.i(TAG, "loadComplexAd: adcode0=" + codeArray2[0]);
            Log.i(TAG, "loadComplexAd: adcode1=" + codeArray2[1]);
            // "1-1" loads a self-rendered feed ad, "1-2" a template express ad and "2-2" a
            // GdtAdFeed; any other value leaves the container as it is.
            if (codeArray2[0].equals("1-1")) {
                loadSelfRender(codeArray2[1]);
            } else if (codeArray2[0].equals("1-2")) {
                loadTemplateAd(codeArray2[1]);
            } else if (codeArray2[0].equals("2-2")) {
                loadGdtAd(codeArray2[1]);
            }
        }
    }

    /**
     * The ad is shown as soon as it loads; the other callbacks are empty, so an error or no-fill
     * leaves the container cleared.
     */
    private void loadGdtAd(String basePosId){
        mExpressContainer.removeAllViews();
        gdtAdFeed = new GdtAdFeed(this,basePosId,mExpressContainer);
        gdtAdFeed.setAdBigCallBack(new AdBigCallBack() {
            @Override
            public void onADLoad() {
                gdtAdFeed.showAd();

            }

            @Override
            public void onADClick() {

            }

            @Override
            public void onADShow() {

            }

            @Override
            public void onADClose() {

            }

            @Override
            public void onError() {

            }

            @Override
            public void onNoAD() {

            }

        });
    }

    /**
     * Requests one feed ad with a 640x320 image and builds its view from layout_ad_big1; a load
     * error or empty list leaves the container empty.
     */
    private void loadSelfRender( String codeId) {
        Log.i(TAG, "loadSelfRender: ");
        mExpressContainer.removeAllViews();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1) //请求广告数量为1到3条
                .build();
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "onError: "+code+", "+message);
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                mExpressContainer.removeAllViews();
                if (ads == null || ads.size() == 0) {
                    return;
                }
                TTFeedAd ttFeedAd = ads.get(0);
                // Stays null unless the first image in the ad's list is present and valid.
                String adImgUrl = null;  //广告图
                if (ttFeedAd != null) {
                    if (ttFeedAd.getImageList() != null && ttFeedAd.getImageList().size() > 0) {
                        TTImage image = ttFeedAd.getImageList().get(0);
                        if (image != null && image.isValid()) {
                            adImgUrl = image.getImageUrl();
                        }
                    }
                }


                // Inflated with no parent and then added, so the container holds exactly this one
                // view after the removeAllViews above.
                View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_ad_big1, null);
                mExpressContainer.addView(view);
                LinearLayout adRootView = view.findViewById(R.id.adRootView);
                TextView titleTv = view.findViewById(R.id.titleTv);
                TextView descTv = view.findViewById(R.id.descTv);
                ImageView adIv = view.findViewById(R.id.adIv);
                // 较长的文字放在标题位置
                String title = ttFeedAd.getTitle() == null ? "" : ttFeedAd.getTitle();
                String desc = ttFeedAd.getDescription() == null ? "" : ttFeedAd.getDescription();
                // A missing title or description counts as empty.
                // On equal length the description goes in the title slot.
                if ( title.length() > desc.length()) {
                    titleTv.setText(title);
                    descTv.setText(desc);
                } else {
                    titleTv.setText(desc);
                    descTv.setText(title);
                }
                // The image loads asynchronously; the text and click binding below happen before
                // it arrives.
                Glide.with(mActivity).load(adImgUrl).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        if (null == resource) {
                            return;
                        }
                        Log.i("------", "width=" +resource.getIntrinsicWidth() + ", height=" +resource.getIntrinsicHeight());
                        //矫正图片
                        int width = resource.getIntrinsicWidth();
                        int sW = MyApp.getScreenWidth(mActivity) - MyApp.dip2px(mActivity, 40);
                        // Scales the height to keep the image's aspect ratio at the available
                        // width, screen width minus 40 dp; for example 960 px wide and a 640x320
                        // image give 960 * 320 / 640 = 480 px.
                        int newH = sW * resource.getIntrinsicHeight() / width;
                        ViewGroup.LayoutParams layoutParams = adIv.getLayoutParams();
                        layoutParams.height = newH;
                        adIv.setImageDrawable(resource);
                    }
                });
                // Registers the whole root view for clicks, creative clicks and show tracking.
                selfAdBindData(adRootView, ttFeedAd);
            }
        });

    }

    /**
     * Requests one template express ad whose width is the screen width in dp minus 46, with height
     * 0 passed as the expected height; for a 360 dp screen the width is 314.
     */
    private void loadTemplateAd(String basePositionId) {
        mExpressContainer.removeAllViews();
        int imgHeight = (screenWidth - 40) * 3 / 4;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(basePositionId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(screenWidth - 46, 0) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320).build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "onError: load error : " + code + ", " + message);
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Kept in a field so onDestroy can destroy it.
                mTTAd = ads.get(0);
                // Listeners are bound before render so onRenderSuccess, which puts the view on
                // screen, is received.
                templateAdBindListener(mTTAd);
                startTime = System.currentTimeMillis();
                mTTAd.render();
            }
        });
    }

    /**
     * The same root view serves as both the click area and the creative area.
     */
    private void selfAdBindData(LinearLayout adRootView, TTFeedAd ttFeedAd) {
        List<View> clickView = new ArrayList<>();
        clickView.add(adRootView);
        List<View> creativeView = new ArrayList<>();
        creativeView.add(adRootView);
        ttFeedAd.registerViewForInteraction(adRootView, clickView, creativeView, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                // Unlike onAdCreativeClick below, this method has no fallback branch, so an
                // unknown rewardType logs nothing on a plain click.
                if (rewardType.equals("sign")){
                    MobclickAgent.onEvent(getBaseContext(),"ad-qddj","赚赚-签到弹窗-广告点击");
                    Log.i(TAG, "onAdClicked: 赚赚-签到弹窗-广告点击");
                }else if (rewardType.equals("signGiftAdVideo")){
                    MobclickAgent.onEvent(getBaseContext(),"ad-qdfbdj","赚赚-签到翻倍完成-广告点击");
                    Log.i(TAG, "onAdClicked: 赚赚-签到翻倍完成-广告点击");
                }else if (rewardType.equals("taskAdVideo")){
                    MobclickAgent.onEvent(getBaseContext(),"ad-sprwdj","赚赚-任务-视频任务完成弹窗-广告点击");
                    Log.i(TAG, "onAdClicked: 赚赚-任务-视频任务完成弹窗-广告点击");
                }

            }
            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (rewardType.equals("sign")){
                    MobclickAgent.onEvent(getBaseContext(),"ad-qddj","赚赚-签到弹窗-广告点击");
                    Log.i(TAG, "onAdClicked: 赚赚-签到弹窗-广告点击");
                }else if (rewardType.equals("signGiftAdVideo")){
                    MobclickAgent.onEvent(getBaseContext(),"ad-qdfbdj","赚赚-签到翻倍完成-广告点击");
                    Log.i(TAG, "onAdClicked: 赚赚-签到翻倍完成-广告点击");
                }else if (rewardType.equals("taskAdVideo")){
                    MobclickAgent.onEvent(getBaseContext(),"ad-sprwdj","赚赚-任务-视频任务完成弹窗-广告点击");
                    Log.i(TAG, "onAdClicked: 赚赚-任务-视频任务完成弹窗-广告点击");
                }else {
                    // Reached for an empty or unrecognised rewardType, which logs the generic
                    // popup creative-click event.
                    MobclickAgent.onEvent(getBaseContext(), "ad-tcdj", " 普通弹窗创意区域点击");
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if (rewardType.equals("sign")){
                    MobclickAgent.onEvent(getBaseContext(),"ad-qdbg","赚赚-签到弹窗-广告曝光");
                    Log.i(TAG, "onAdShow: 赚赚-签到弹窗-广告曝光");
                }else if (rewardType.equals("signGiftAdVideo")){
                    MobclickAgent.onEvent(getBaseContext(),"ad-qdfbbg","赚赚-签到翻倍完成-广告曝光");
                    Log.i(TAG, "onAdShow: 赚赚-签到翻倍完成-广告曝光");
                }else if (rewardType.equals("taskAdVideo")){
                    MobclickAgent.onEvent(getBaseContext(),"ad-sprwbg","赚赚-任务-视频任务完成弹窗-广告曝光");
                    Log.i(TAG, "onAdShow: 赚赚-任务-视频任务完成弹窗-广告曝光");
                }else {
                    // Unknown types only write a log line; no analytics event is sent for their ad
                    // show.
                    Log.i(TAG, "onAdShow: 普通弹窗曝光");
                }
            }

        });
    }
    /**
     * Set true on the first download progress callback of a template ad and never reset in this
     * class.
     */
    private boolean mHasShowDownloadActive1 = false;

    /**
     * Wires show analytics, rendering, default dislike handling and, for download-type ads, a
     * download listener onto a template ad; called just before render.
     */
    private void templateAdBindListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {

                Log.i(TAG, "bindAdListener广告展示");
                if (rewardType.equals("sign")){
                    MobclickAgent.onEvent(getBaseContext(),"ad-qdbg","赚赚-签到弹窗-广告曝光");
                    Log.i(TAG, "onAdShow: 赚赚-签到弹窗-广告曝光");
                }else if (rewardType.equals("signGiftAdVideo")){
                    MobclickAgent.onEvent(getBaseContext(),"ad-qdfbbg","赚赚-签到翻倍完成-广告曝光");
                    Log.i(TAG, "onAdShow: 赚赚-签到翻倍完成-广告曝光");
                }else if (rewardType.equals("taskAdVideo")){
                    MobclickAgent.onEvent(getBaseContext(),"ad-sprwbg","赚赚-任务-视频任务完成弹窗-广告曝光");
                    Log.i(TAG, "onAdShow: 赚赚-任务-视频任务完成弹窗-广告曝光");
                }else {
                    Log.i(TAG, "onAdShow: 普通弹窗曝光");
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // The rendered view replaces whatever the container held; a render failure leaves
                // the container as emptied by loadTemplateAd.
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);
            }
        });
        // Passing false uses the SDK's default dislike popup rather than DislikeDialog.
        bindDislike(ad, false);
        // Ads that don't start a download get no download listener and return here.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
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
    /**
     * Takes no arguments; all state comes from intent extras read in onCreate.
     */
    public EarnRewardActivity() {

    }


    /**
     * super is not called, so the back key has no effect on this screen.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键，只能通过关闭按钮离开
    }


    /**
     * Reads the extras, prepares views, per-user storage and the ad loader, then calls initView
     * last because it needs every one of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        Log.i(TAG, "onCreate: ");
        app = MyApp.getInstance();
        goldType = 0;
        gold = getIntent().getIntExtra("gold", 0);
        multiple_gold = getIntent().getIntExtra("multiple_gold", 0);
        Log.i(TAG, "onCreate: multiple_gold="+multiple_gold);
        uid = getIntent().getIntExtra("uid", 0);
        steps = getIntent().getIntExtra("steps", 0);
        rewardType = getIntent().getStringExtra("rewardType");
        rewardId = getIntent().getStringExtra("rewardId");

        tv_reward = findViewById(R.id.tv_reward);


        centerLl = findViewById(R.id.centerLl);

        // A database per user, named "db_" plus the uid (uid 42 gives "db_42"); with the default
        // uid 0 no database is opened and dbHelper stays null.
        if (uid > 0) {
            dbHelper = new MySQLiteOpenHelper(this, "db_" + uid);
            sqLiteDatabase = dbHelper.getWritableDatabase();
        }
        tv_rewardDouble = findViewById(R.id.tv_rewardDouble);
        tv_rewardDouble_msg = findViewById(R.id.tv_rewardDouble_msg);


        iv_close = findViewById(R.id.tv_close);
        reward_top_rl = findViewById(R.id.reward_top_rl);
        rl_reward_close = findViewById(R.id.rl_reward_close);
        // The close row's top margin comes from the config's popDistance1; a missing config skips
        // this, and a missing or non-numeric value is caught and printed, keeping the layout's
        // margin.
        try{
            if(app != null && app.getConfigBean() != null){
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_reward_close.getLayoutParams();
                layoutParams.setMargins(0,Integer.parseInt(app.getConfigBean().getOther().getPopDistance1()), 0,0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        iv_reward_gif = findViewById(R.id.iv_reward_gif);
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_anim);
        iv_reward_gif.startAnimation(animation);
        tv_time = findViewById(R.id.tv_time);
        // Started before rewardType is normalised; onTick doesn't read it and the close handler
        // checks it for null.
        timer.start();

        if (rewardType == null) {
            rewardType = "";
        }
        if (rewardType.equals("sign")) { //签到获得
            Log.i(TAG, "onCreate: sign");
            MobclickAgent.onEvent(this, "zh-qdtc-bg", "赚赚-签到弹窗-曝光");
            Log.i(TAG, "onCreate: 赚赚-签到弹窗-曝光");
            // Only the "sign" type reads signDays, so initView shows the signed-days text for no
            // other type.
            signDays = getIntent().getIntExtra("signDays", 0);
        } else if (rewardType.equals("taskAdVideo")) {
            MobclickAgent.onEvent(this, "zh-sprw-bg", "赚赚-任务-视频任务完成弹窗-曝光");
            Log.i(TAG, "onCreate: taskAdVideo 赚赚-任务-视频任务完成弹窗-曝光");
        }

        // Created before initView, since loadSelfRender and loadTemplateAd call it straight away.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getApplicationContext());

        mContext = this.getApplicationContext();
        mExpressContainer = (FrameLayout) this.findViewById(R.id.express_container);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        float density = dm.density;
        // Converts to dp; for example 1080 px at density 3 gives 360.
        screenWidth = (int) (widthPixels / density);
        screenHeight = (int) (heightPixels / density);
        initView();

    }

    /**
     * Cancelling the timer stops onFinish from running on a destroyed activity; the template ad
     * and database helper are released only when they were created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        if (mTTAd != null) {
            mTTAd.destroy();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


}
