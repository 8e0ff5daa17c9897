/*
 * Shows a full-screen reward result: it reads gold amounts and flags from the launching Intent,
 * prints a congratulation line, spins an icon and runs a four-second countdown before a close
 * control appears. While that runs, it loads a single feed ad into `express_container`. The
 * config's ad entry picks one of three loaders: self-rendered, template-rendered or the
 * `GdtAdFeed` path. When `uid` is positive, a per-user SQLite database is opened. The back key is
 * swallowed, so the close control is the only exit shown here, and `onDestroy` releases the timer,
 * the template ad and the database helper.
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
 * 激励页面
 */

public class GoldRewardActivity2 extends BaseActivity {
    private static final String TAG = "dev GRA2";
    /**
     * Only created when `uid` is positive; otherwise it stays null, which is why `onDestroy`
     * null-checks it before closing.
     */
    private MySQLiteOpenHelper dbHelper;
    private SQLiteDatabase sqLiteDatabase;
    MyApp app;

    /**
     * `goldType` is always reset to 0 in `onCreate`; `gold` falls back to 0 when the Intent has no
     * "gold" extra.
     */
    private Integer goldType, gold;
    /**
     * Added to `gold` for the doubled-reward message, for example gold 10 plus `multiple_gold` 20
     * shows 30.
     */
    private Integer multiple_gold;
    private Integer uid;
    private Integer steps;
    private String rewardType;
    private String rewardId;

    /**
     * `iv_close` is a `TextView` bound to `R.id.tv_close`; the countdown's `onFinish` makes it
     * visible and gives it the click handler that finishes the activity.
     */
    private TextView tv_reward, tv_rewardDouble, tv_rewardDouble_msg, iv_close;
    private RelativeLayout reward_iv1;
    private RelativeLayout reward_top_rl;

    private RelativeLayout rl_reward_close;
    private ImageView iv_reward_gif;

    private TextView tv_time;

    private String[] adCode;
    /**
     * 广告加载次数
     */
    private int loadAdTimes = 0;
    /**
     * Chooses between the plain "got N gold" text and the "doubling succeeded, total N" text in
     * `initView`.
     */
    private boolean apv_for_reward1;
    private boolean zzFbcg;
    /**
     * 是否点击了视频按钮，true为点击了，false为没有点击
     */
    private boolean isClickedVideo = false;
    /**
     * Set to the wall-clock millisecond time just before the template ad's `render()` is called.
     */
    private long startTime = 0;
    private FrameLayout mExpressContainer;
    /**
     * Screen size in dp, truncated; `loadTemplateAd` derives the requested ad width from
     * `screenWidth`, so these must be set before `initView` runs.
     */
    private int screenWidth;
    private int screenHeight;
    private LinearLayout centerLl;
    //穿山甲用
    private TTNativeExpressAd mTTAd;
    private TTAdNative mTTAdNative;
    private TTFeedAd mTTFeedAd;
    //优量汇用
    private GdtAdFeed gdtAdFeed;
    private Context mContext;
    /**
     * Becomes true only when the countdown finishes.
     */
    private boolean canClose = false;

    /**
     * Left empty so the back key does nothing; the user can only leave through the close control
     * shown after the countdown.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        Log.i(TAG, "onCreate: ");
        app = MyApp.getInstance();

        goldType = 0;
        // Every numeric extra defaults to 0, so a missing "uid" skips the database below and
        // missing gold values show 0.
        gold = getIntent().getIntExtra("gold", 0);
        multiple_gold = getIntent().getIntExtra("multiple_gold", 0);
        uid = getIntent().getIntExtra("uid", 0);
        steps = getIntent().getIntExtra("steps", 0);
        rewardType = getIntent().getStringExtra("rewardType");
        rewardId =  getIntent().getStringExtra("rewardId");
        apv_for_reward1 = getIntent().getBooleanExtra("apv_for_reward1", false);

        tv_reward = findViewById(R.id.tv_reward);
        centerLl = findViewById(R.id.centerLl);

        // The database name is built per user, for example uid 42 opens "db_42".
        if (uid > 0) {
            dbHelper = new MySQLiteOpenHelper(this, "db_" + uid);
            sqLiteDatabase = dbHelper.getWritableDatabase();
        }
        tv_rewardDouble = findViewById(R.id.tv_rewardDouble);
        tv_rewardDouble_msg = findViewById(R.id.tv_rewardDouble_msg);
        iv_close = findViewById(R.id.tv_close);
        reward_top_rl = findViewById(R.id.reward_top_rl);

        rl_reward_close = findViewById(R.id.rl_reward_close);
        // Any failure here leaves the layout's own top margin in place, such as a non-numeric pop
        // distance or a null part of the config chain. The cast also assumes `rl_reward_close`
        // sits inside a `LinearLayout`.
        try {
            if (app != null && app.getConfigBean() != null) {
                //按配置设置关闭按钮距离顶部的距离
                ((LinearLayout.LayoutParams) rl_reward_close.getLayoutParams()).setMargins(0, Integer.parseInt(app.getConfigBean().getOther().getPopDistance1()), 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        iv_reward_gif = findViewById(R.id.iv_reward_gif);
        //为该图片指定旋转动画效果
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_anim);
        iv_reward_gif.startAnimation(hyperspaceJumpAnimation);

        tv_time = findViewById(R.id.tv_time);
        // `tv_time` must be looked up first, because the timer's `onTick` writes into it.
        timer.start();

        // Normalised to an empty string so later code never sees a null `rewardType`.
        if (rewardType == null) rewardType = "";

        // Built from the application context so the ad loader does not hold this activity.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getApplicationContext());
        mContext = getApplicationContext();
        mExpressContainer = (FrameLayout) findViewById(R.id.express_container);
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int currentUIWidth = outMetrics.widthPixels;
        int currentUIHeight = outMetrics.heightPixels;
        float scale = outMetrics.density;
        // The screen size is converted to dp by dividing by density and truncating, for example
        // 1080 px at density 3.0 gives 360 dp.
        screenWidth = (int) (currentUIWidth / scale);
        screenHeight = (int) (currentUIHeight / scale);

        // Runs last, after the screen size in dp is known, because the template ad request uses
        // `screenWidth`.
        initView();
    }

    /**
     * Two dislike styles are supported. With `customStyle`, a `DislikeDialog` lists the ad's
     * filter words; otherwise the SDK's own dislike callback is used. Either way, picking a reason
     * empties the ad container. `templateAdBindListener` only passes false here.
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            // Without filter words there is nothing to list, so no custom dialog is attached and
            // the ad keeps its default dislike behaviour.
            if (words == null || words.isEmpty()) return;

            final DislikeDialog dislikeDialog = new DislikeDialog(GoldRewardActivity2.this, words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //用户选择不喜欢原因后，移除广告展示
                    mExpressContainer.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
        } else {
            ad.setDislikeCallback(GoldRewardActivity2.this, new TTAdDislike.DislikeInteractionCallback() {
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
    }

    /**
     * Tries to fetch config if none is loaded, writes the reward text, hides both double-reward
     * views and then starts the ad load.
     */
    private void initView() {
        Log.i(TAG, "进入initView: ");
        //没有配置刷新一下
        if (configBean == null) {
            getAppConfig();
        }

        // `Html.fromHtml` renders the amount in orange. For example, gold 10 and `multiple_gold`
        // 20 with `apv_for_reward1` false give the doubled text with 30.
        if (apv_for_reward1) tv_reward.setText(Html.fromHtml("恭喜获得<font color='#ff9c00'>" + gold + "金币</font>"));
        else tv_reward.setText(Html.fromHtml("翻倍成功 共获得<font color='#ff9c00'>" + (multiple_gold + gold) + "金币</font>"));

        // This screen shows a result only, so the double-reward button and its message are always
        // hidden.
        tv_rewardDouble.setVisibility(View.GONE);
        tv_rewardDouble_msg.setVisibility(View.GONE);

        loadComplexAd();
    }

    /**
     * 加载信息流广告
     */
    private void loadComplexAd() {
        // Picks the loader from the config's ad list entry at index 8. Its JSON string is split on
        // commas and passed to `getAdCode`, whose first element selects the type and whose second
        // is the code id. Any type other than the three checked loads no ad, and with no config
        // nothing is loaded.
        if (configBean == null) {
            getAppConfig();
        }
        if (configBean != null && configBean.getAd() != null) {
            String[] adCode = getAdCode(app.getConfigBean().getAd().get(8).getJson().split(","));
            Log.i(TAG, "loadComplexAd: adcode0=" + adCode[0]);
            Log.i(TAG, "loadComplexAd: adcode1=" + adCode[1]);
            if (adCode[0].equals("1-1")) {  //自渲染信息流
                loadSelfRender(adCode[1]);
            } else if (adCode[0].equals("1-2")) {  //模版渲染信息流
                loadTemplateAd(adCode[1]);
            } else if (adCode[0].equals("2-2")) {   //优量汇信息流
                loadGdtAd(adCode[1]);
            }
        }
    }

    private void loadGdtAd(String codeId) {
        // Clears any previous ad; `GdtAdFeed` receives the container itself and draws into it once
        // `onADLoad` calls `showAd`. The other callbacks do nothing here.
        mExpressContainer.removeAllViews();
        gdtAdFeed = new GdtAdFeed(this, codeId, mExpressContainer);
        gdtAdFeed.setAdBigCallBack(new AdBigCallBack() {
            @Override
            public void onADClick() {

            }

            @Override
            public void onADClose() {

            }

            @Override
            public void onADLoad() {
                gdtAdFeed.showAd();
            }

            @Override
            public void onADShow() {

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
     * Requests one feed ad with 640x320 images, inflates `layout_ad_big1` into the container,
     * fills in the text, loads the first valid image with Glide and registers the root view for
     * clicks.
     */
    private void loadSelfRender(String codeId) {
        Log.i(TAG, "loadSelfRender: ");
        mExpressContainer.removeAllViews();
        //step2:创建信息流广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)                       //请求广告数量
                .build();
        //step3:调用feed广告异步请求接口
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.i(TAG, "onError: " + errorCode + ", " + errorMessage);
                // On failure the container is emptied, so the screen shows no ad rather than a
                // stale one.
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                mExpressContainer.removeAllViews();
                // An empty result leaves the container empty, since it was cleared on the line
                // above.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                TTFeedAd feedAd = ads.get(0);
                // Stays null unless the first image exists and reports itself valid.
                String imageUrl = null;
                if (feedAd != null && feedAd.getImageList() != null && feedAd.getImageList().size() > 0) {
                    TTImage image = feedAd.getImageList().get(0);
                    if (image != null && image.isValid()) {
                        imageUrl = image.getImageUrl();
                    }
                }
                //添加自渲染布局
                int layoutId = R.layout.layout_ad_big1;

                View adContainerView = LayoutInflater.from(mActivity).inflate(layoutId, null);
                mExpressContainer.addView(adContainerView);
                LinearLayout adRoot = adContainerView.findViewById(R.id.adRootView);
                TextView titleTv = adContainerView.findViewById(R.id.titleTv);
                TextView descTv = adContainerView.findViewById(R.id.descTv);
                ImageView adIv = adContainerView.findViewById(R.id.adIv);

                String title = feedAd.getTitle() == null ? "" : feedAd.getTitle();
                String desc = feedAd.getDescription() == null ? "" : feedAd.getDescription();
                // The longer string goes into the title view. For example, title "Sale" with
                // description "Big sale today" puts the description on top; on equal length the
                // description also goes on top.
                if (title.length() > desc.length()) {
                    titleTv.setText(title);
                    descTv.setText(desc);
                } else {
                    titleTv.setText(desc);
                    descTv.setText(title);
                }

                Glide.with(mActivity)
                        .load(imageUrl)
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                // The image view width is the screen width minus 40 dp, and the
                                // height keeps the image's aspect ratio. For example, a width of
                                // 960 px with a 640x320 image gives a height of 480 px.
                                if (resource == null) return;
                                Log.i("------", "width=" + resource.getIntrinsicWidth() + ", height=" + resource.getIntrinsicHeight());
                                int width = (MyApp.getScreenWidth(mActivity) - MyApp.dip2px(mActivity, 40));
                                int height = width * resource.getIntrinsicHeight() / resource.getIntrinsicWidth();
                                ViewGroup.LayoutParams layoutParams = adIv.getLayoutParams();
                                layoutParams.height = height;
                                adIv.setImageDrawable(resource);
                            }
                        });

                //注册事件
                selfAdBindData(adRoot, feedAd);
            }
        });
    }

    /**
     * Requests one template ad whose accepted width is `screenWidth` minus 46 dp, for example 360
     * dp gives 314 dp, with 0 passed as the height. Loading only binds listeners and starts
     * rendering; the view is added in `onRenderSuccess`.
     */
    private void loadTemplateAd(String codeId) {
        mExpressContainer.removeAllViews();
        //step2:创建信息流广告请求参数AdSlot

        int screenPadding = 20;
        int viewWidth = screenWidth - 2 * screenPadding;
        int viewHeight = viewWidth * 3 / 4;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //模板广告代码位id
                .setSupportDeepLink(true)//是否支持deeplink
                .setAdCount(1)//广告数量
                .setExpressViewAcceptedSize(screenWidth - 46, 0) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)
                .build();
        //step3:调用feed广告异步请求接口
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "onError: load error : " + code + ", " + message);
                // Clears the container on load failure, as the self-rendered path does.
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first ad is used, and it is stored in `mTTAd` so `onDestroy` can
                // release it.
                mTTAd = ads.get(0);
                templateAdBindListener(mTTAd);

                startTime = System.currentTimeMillis();
                // Rendering is asynchronous; nothing appears until `onRenderSuccess`, which
                // `templateAdBindListener` has already wired up.
                mTTAd.render();
            }
        });
    }

    /**
     * The same root view is passed both as the click view and as the creative view, so any tap on
     * the card is handled by the SDK. The interaction callbacks are empty.
     */
    private void selfAdBindData(LinearLayout adContainerView, TTFeedAd feedAd) {
        List<View> clickViews = new ArrayList<>();
        clickViews.add(adContainerView);
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(adContainerView);
        feedAd.registerViewForInteraction(adContainerView, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {

            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
            }
        });
    }

    /**
     * Attaches render and interaction callbacks and the default dislike callback. For ads whose
     * interaction type is a download, it also adds a download listener.
     */
    private void templateAdBindListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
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
                // Replaces whatever the container holds with the rendered ad view.
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);
            }
        });
        //dislike设置
        bindDislike(ad, false);
        // Only ads whose interaction type is a download get the download listener; all others stop
        // here.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Flips to true on the first active-download report and then stays true.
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
     * Ticks every second for 4 seconds. `onTick` shows the remaining whole seconds, for example
     * 2950 ms left shows "2". A remainder under 1000 ms is not written, because `last` is 0.
     */
    CountDownTimer timer = new CountDownTimer(4000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            long last = millisUntilFinished / 1000;
            if (last > 0) {
                tv_time.setText(String.valueOf(last));
            }
        }

        @Override
        public void onFinish() {
            // On finish, the countdown text is hidden and the close control is shown and wired up;
            // only from this point can the screen be dismissed.
            canClose = true;
            tv_time.setVisibility(View.GONE);
            iv_close.setVisibility(View.VISIBLE);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // `rewardType` is set to "" in `onCreate` when it is missing, so the close
                    // event is logged whenever the close control is tapped.
                    if (rewardType != null) {
                        //自定义事件统计-弹窗点击关闭
                        MobclickAgent.onEvent(getBaseContext(), "zz-fbcg-tcgb", "走走-翻倍成功-弹窗关闭");
                    }
                    finish();
                }
            });
            timer.cancel();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so `onFinish` cannot touch views after the activity is gone, then
        // releases the template ad and the per-user database helper when they exist.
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
        // Reports the resume to the analytics agent after the base class handles it.
        MobclickAgent.onResume(this);
    }

    /**
     * Set by the download listener the first time a download becomes active.
     */
    private boolean mHasShowDownloadActive1 = false;
}
