/*
 * Shows a coin-reward popup that credits coins to a per-user SQLite database and offers an
 * optional rewarded video that adds multiple_gold when the video finishes. onCreate reads the
 * intent extras and opens db_<uid> only for a positive uid. It then runs at most one save method
 * chosen by rewardType, and initView picks feed and video ad sources from the app config's ad
 * list. The three video paths (TTRewardVideoAd, GdtRewardVideo, ATRewardVideoAd) share adCode,
 * isClickedVideo and apv_for_reward1: a load callback calls playVideo once the user has asked for
 * the video, and a completion callback writes the bonus, swaps the text and loads the index-8 feed
 * ad. Load failures go through LoadAndPlayAd, which tries further configured sources for up to
 * five attempts. A four-second countdown gates the only close control, and ad impressions, clicks
 * and closes are reported through MobclickAgent.
 */
package com.renlerix.mhweather.activity;

import android.content.ContentValues;
import android.content.Context;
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

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.network.mintegral.MintegralRewardedVideoSetting;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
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
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.config.TTAdManagerHolder;
import com.renlerix.mhweather.utils.MapListener;
import com.renlerix.mhweather.utils.MySQLiteOpenHelper;
import com.renlerix.mhweather.utils.ads.AdBigCallBack;
import com.renlerix.mhweather.utils.ads.AdVideoCallBack;
import com.renlerix.mhweather.utils.ads.GdtAdFeed;
import com.renlerix.mhweather.utils.ads.GdtRewardVideo;
import com.umeng.analytics.MobclickAgent;

import okhttp3.FormBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 奖励页面
 */
public class RewardActivity extends BaseActivity {
    private final static String TAG = "zhangsan RewardActivity";
    /**
     * Application singleton whose config bean supplies the ad slot lists and the popup margin; it
     * is read through app.getConfigBean() on each use rather than cached in a field.
     */
    MyApp app;
    private GdtAdFeed gdtAdFeed;
    private Context mContext;
    private MySQLiteOpenHelper dbHelper;
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Becomes true only in the countdown's onFinish, at the same moment the close control gets its
     * click handler.
     */
    private boolean canClose = false;

    private Integer goldType;
    /**
     * Base coin amount from the intent extra, defaulting to 0; it fills the headline, chooses
     * between the doubling and extra-reward wording at the 99/100 boundary, and is the amount
     * saveRandReward and savePidGold1 add.
     */
    private Integer gold;
    /**
     * User id from the intent, defaulting to 0; a value of 0 or less means no database is opened,
     * and each save method returns early on it.
     */
    private Integer uid;
    /**
     * Selects which save method onCreate runs and which analytics event ids the ad callbacks send;
     * onCreate turns null into an empty string so the later equals calls cannot throw.
     */
    private String rewardType;
    /**
     * Id of an existing row in the gold table that saveRandReward looks up and marks as credited.
     */
    private String rewardId;
    /**
     * HTML text shown once a video completes, built in initView with the total gold +
     * multiple_gold.
     */
    private String tv_reward1;
    private FrameLayout mExpressContainer;
    private TTAdNative mTTAdNative;
    /**
     * iv_close is bound to R.id.tv_close and is made visible, with its click handler, only when
     * the countdown ends.
     */
    private TextView tv_reward, iv_close, tv_time, tv_rewardDouble, tv_rewardDouble_msg;
    private LinearLayout centerLl;
    private Button rewardCloseBtn;
    /**
     * True when the popup opens straight into a video before the reward is shown: onCreate hides
     * the top area and plays at once, and the completion callbacks clear the flag before calling
     * saveRandReward, which returns early while the flag is still set.
     */
    private boolean apv_for_reward1;
    /**
     * Screen size in dp, that is pixels divided by density, used to size the template feed ad.
     */
    private int screenWidth, screenHeight;
    /**
     * Sign-in day count, read only for the 'sign' type; a positive value switches the headline to
     * the sign-in wording.
     */
    private int signDays = 0;
    private String mHorizontalCodeId;
    /**
     * Code of ad config entry 4, filled by getCodeId and passed to saveAdReward.
     */
    private String mVerticalCodeId;
    /**
     * Bonus coins granted for watching the video; 0 hides the doubling controls in initView and
     * makes the completion callbacks skip the bonus row.
     */
    private Integer multiple_gold;
    private Integer steps;
    /**
     * Counts LoadAndPlayAd attempts; it is never reset, so the five-attempt cap covers the whole
     * life of the activity.
     */
    private int loadAdTimes = 0;
    /**
     * Source pair read as [0] = type code ('1-3', '2-3' or '3-3') and [1] = slot code; it stays
     * null until initView or LoadAndPlayAd sets it, and playVideo does nothing while it is null.
     */
    private String[] adCode;
    /**
     * Loaded TT rewarded video waiting to be shown; every show is followed by setting it to null,
     * so one loaded ad is shown at most once.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    private RelativeLayout reward_iv1, reward_top_rl, rl_reward_close;
    private ImageView iv_reward_gif;
    /**
     * Set when a walking-type video is closed. In the close handler its check comes before the
     * walking-type check, so once it is set the doubled-reward close event replaces the plain one.
     */
    private boolean zzFbcg;
    /**
     * True while the user has asked for a video that may not be loaded yet; load callbacks call
     * playVideo when it is set, and completion callbacks clear it.
     */
    private boolean isClickedVideo = false;

    /**
     * Counts down 4000 ms in 1000 ms steps, showing the whole seconds left and then revealing the
     * close control in onFinish.
     */
    CountDownTimer timer = new CountDownTimer(4000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            long m = millisUntilFinished / 1000;
            // Integer division truncates, so 2999 ms shows 2; anything under 1000 ms gives 0,
            // which is skipped and leaves the previous number on screen until onFinish hides the
            // view.
            if (m > 0) {
                tv_time.setText(String.valueOf(m));
            }
        }

        @Override
        public void onFinish() {
            //倒计时完成后再点击关闭按钮
            canClose = true;
            // The close listener is attached only here, so the control has no close handler before
            // the countdown ends.
            tv_time.setVisibility(View.GONE);
            iv_close.setVisibility(View.VISIBLE);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event depends on rewardType in a fixed order; for example, after a
                    // doubled 'saveRandReward' video zzFbcg is true and 'zz-fbcg-tcgb' is sent
                    // instead of 'zz-tcgb'. An empty rewardType matches nothing and sends no
                    // event, but the popup still finishes.
                    if (rewardType != null) {
                        if (rewardType.equals("sign")) {
                            MobclickAgent.onEvent(getBaseContext(), "zh-qdtc-gb", "赚赚-签到弹窗-关闭");
                            Log.i(TAG, "onClick: 赚赚-签到弹窗-关闭");
                        } else if (rewardType.equals("signGiftAdVideo")) {
                            MobclickAgent.onEvent(getBaseContext(), "zh-qdfbgb", "赚赚-签到翻倍完成-弹窗关闭");
                            Log.i(TAG, "onClick: 赚赚-签到翻倍完成-弹窗关闭");
                        } else if (rewardType.equals("taskAdVideo")) {
                            MobclickAgent.onEvent(getBaseContext(), "zh-sprw-gb", "赚赚-任务-视频任务完成弹窗-关闭");
                            Log.i(TAG, "onClick: 赚赚-任务-视频任务完成弹窗-关闭");
                        } else if (zzFbcg) {
                            MobclickAgent.onEvent(getBaseContext(), "zz-fbcg-tcgb", "走走-翻倍成功-弹窗关闭");
                            Log.i(TAG, "onClick: 走走-翻倍成功-弹窗关闭");
                        } else if (rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")) {
                            MobclickAgent.onEvent(getBaseContext(), "zz-tcgb", "走走-弹窗关闭");
                            Log.i(TAG, "onClick: 走走-弹窗关闭");
                        }
                    }
                    dismissLoading();
                    finish();
                }
            });
            timer.cancel();
        }
    };
    private TTFeedAd mTTFeedAd;
    /**
     * Template feed ad kept in a field so onDestroy can destroy it.
     */
    private TTNativeExpressAd mTTAd;
    private boolean mHasShowDownloadActive = false;
    private long startTime = 0;
    private boolean mHasShowDownloadActive1 = false;
    /**
     * Current ATRewardVideoAd; initTopOn destroys any older instance before replacing it, and
     * onDestroy destroys the last one.
     */
    ATRewardVideoAd mRewardVideoAd;
    /**
     * Empty override swallows the back key, so the countdown-gated close control is the way out of
     * the popup.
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
        // All numeric extras default to 0, and that value is what the uid and gold guards in the
        // save methods reject.
        apv_for_reward1 = getIntent().getBooleanExtra("apv_for_reward1", false);
        gold = getIntent().getIntExtra("gold", 0);
        multiple_gold = getIntent().getIntExtra("multiple_gold", 0);
        Log.i(TAG, "onCreate: multiple_gold=" + multiple_gold);
        uid = getIntent().getIntExtra("uid", 0);
        steps = getIntent().getIntExtra("steps", 0);
        rewardType = getIntent().getStringExtra("rewardType");
        rewardId = getIntent().getStringExtra("rewardId");
        tv_reward = findViewById(R.id.tv_reward);
        centerLl = findViewById(R.id.centerLl);
        // Per-user database name, for example uid 42 opens 'db_42'; with uid 0 no helper is
        // created and sqLiteDatabase stays null.
        if (uid > 0) {
            dbHelper = new MySQLiteOpenHelper(RewardActivity.this,
                    "db_" + uid);
            sqLiteDatabase = dbHelper.getWritableDatabase();
        }
        tv_rewardDouble = findViewById(R.id.tv_rewardDouble);
        tv_rewardDouble_msg = findViewById(R.id.tv_rewardDouble_msg);
        iv_close = findViewById(R.id.tv_close);
        reward_top_rl = findViewById(R.id.reward_top_rl);
        rl_reward_close = findViewById(R.id.rl_reward_close);
        //按配置设置关闭区域的上边距
        try {
            // The margin arrives as a string, so a non-numeric value or a missing nested object
            // throws and is caught, leaving the layout's own margin. The params are changed in
            // place, which takes effect because onCreate runs before the first layout pass.
            if (app != null && app.getConfigBean() != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl_reward_close.getLayoutParams();
                lp.setMargins(0, Integer.parseInt(app.getConfigBean().getOther().getPopDistance1()), 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        iv_reward_gif = findViewById(R.id.iv_reward_gif);
        // The rotation starts immediately and does not depend on the ad or save flow.
        Animation animation = AnimationUtils
                .loadAnimation(mActivity, R.anim.rotate_anim);
        iv_reward_gif.startAnimation(animation);

        zzFbcg = false;
        tv_time = findViewById(R.id.tv_time);
        // The countdown starts before any save or ad work, so the close control appears after
        // about four seconds however long the ads take to load.
        timer.start();

        // With null replaced by an empty string, an unknown or missing type simply shows the text
        // and ads without saving anything.
        if (rewardType == null) {
            rewardType = "";
        }

        // Each branch writes at most one reward when the popup opens. 'sign' and 'taskAdVideo'
        // only report events, and 'saveRandReward' waits for the video when apv_for_reward1 is
        // set.
        if (rewardType.equals("saveBackStepsReward")) {//走走-后台步数弹窗奖励
            MobclickAgent.onEvent(RewardActivity.this, "zz-tccs", "走走-弹窗曝光");
            Log.i(TAG, "onCreate: 走走-弹窗曝光");
            saveBackStepsReward();
        } else if (rewardType.equals("saveRandReward")) {//走走-随机金币
            MobclickAgent.onEvent(RewardActivity.this, "zz-tccs", "走走-弹窗曝光");
            Log.i(TAG, "onCreate: 走走-弹窗曝光");
            // In the auto-play case the coins are credited only after the video completes;
            // saveRandReward also checks the flag itself.
            if (!apv_for_reward1) {
                saveRandReward();
            }
        } else if (rewardType.equals("sign")) {//签到弹窗金币
            Log.i(TAG, "onCreate: sign");
            MobclickAgent.onEvent(RewardActivity.this, "zh-qdtc-bg", "赚赚-签到弹窗-曝光");
            Log.i(TAG, "onCreate: 赚赚-签到弹窗-曝光");
            // Read here only, so signDays stays 0 and the plain headline is used for every other
            // type.
            signDays = getIntent().getIntExtra("signDays", 0);
        } else if (rewardType.equals("saveCodeReward")) {//兑换码兑换金币
            Log.i(TAG, "onCreate: saveCodeReward");
            saveCodeReward();
        } else if (rewardType.equals("saveNewReward")) {//新用户免费赠送金币
            Log.i(TAG, "onCreate: saveNewReward");
            saveNewReward();
        } else if (rewardType.equals("saveFirstWithdrawReward")) {//首次提现奖励金币
            Log.i(TAG, "onCreate: saveFirstWithdrawReward");
            saveFirstWithdrawReward();
        } else if (rewardType.equals("save1wStepsReward")) {//领1万步金币
            Log.i(TAG, "onCreate: save1wStepsReward");
            save1wStepsReward();
        } else if (rewardType.equals("saveBindWxReward")) {//绑定微信奖励
            Log.i(TAG, "onCreate: saveBindWxReward");
            saveBindWxReward();
        } else if (rewardType.equals("toGetPidGold1")) {//服务器确认后再向数据库中插入金币
            Log.i(TAG, "onCreate: toGetPidGold1");
            savePidGold1();
        } else if (rewardType.equals("taskAdVideo")) {//赚赚-视频任务完成弹窗
            MobclickAgent.onEvent(RewardActivity.this, "zh-sprw-bg", "赚赚-任务-视频任务完成弹窗-曝光");
            Log.i(TAG, "onCreate: taskAdVideo " + "赚赚-任务-视频任务完成弹窗-曝光");
        } else if (rewardType.equals("saveScratchReward")) {//赚赚-刮卡完成
            saveScratchReward();
            Log.i(TAG, "onCreate: saveScratchReward " + "赚赚-刮卡完成");
        } else if (rewardType.equals("toSaveNotification")) {//开启通知回调
            saveNotificationReward();
            Log.i(TAG, "onCreate: saveNotificationReward");
        }
        // Must exist before initView, which may start loadAd and the TT feed loaders that call it.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getApplicationContext());

        // Fills mVerticalCodeId from config entry 4 before any completion callback can pass it to
        // saveAdReward.
        getCodeId();
        // The doubling control gets its handler before initView decides whether to show it.
        initClickEvent();
        mContext = getApplicationContext();
        mExpressContainer = (FrameLayout) this.findViewById(R.id.express_container);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int userWidth = dm.widthPixels;
        int userHeight = dm.heightPixels;
        float dpi = dm.density;
        // Pixels to dp: 1080 px at density 3.0 gives 360 dp, the width loadTemplateAd starts from.
        screenWidth = (int) (userWidth / dpi);
        screenHeight = (int) (userHeight / dpi);
        initView();
        // Auto-play path: the top area is hidden and isClickedVideo is set, so whichever source
        // finishes loading calls playVideo. The direct call below covers a source that is already
        // ready.
        if (apv_for_reward1) {
            showLoading();
            reward_top_rl.setVisibility(View.GONE);
            isClickedVideo = true;
            playVideo();
        }
    }

    /**
     * 显示奖励文案，按配置加载信息流广告和激励视频广告
     */
    private void initView() {
        Log.i(TAG, "进入initView: ");
        // Asks for the config when the base-class configBean is missing; the doubling check below
        // reads app.getConfigBean() directly.
        if (configBean == null) {
            getAppConfig();
        }
        // Html.fromHtml renders the font tag, so for gold 50 the text reads 恭喜获得50金币 with the
        // amount in orange.
        String goldStr = "恭喜获得<font color='#ff9c00'>" + gold + "金币</font>";
        tv_reward.setText(Html.fromHtml(goldStr));
        // The sign-in wording replaces the plain text, for example signDays 3 and gold 20 give
        // 已签到3天 获得20金币.
        if (signDays > 0) {

            goldStr = "已签到<font color='#ff9c00'>" + signDays + "</font>天 获得<font color='#ff9c00'>" + gold + "</font>金币";
            tv_reward.setText(Html.fromHtml(goldStr));
        }

        // Doubling is offered only when config entry 4 has a non-empty code and multiple_gold is
        // positive; otherwise both controls are hidden and only the index-8 feed ad loads.
        if (app.getConfigBean() != null && app.getConfigBean().getAd() != null && app.getConfigBean().getAd().get(4) != null &&
                app.getConfigBean().getAd().get(4).getCode() != null &&
                app.getConfigBean().getAd().get(4).getCode().length() > 0 &&
                multiple_gold > 0) {
            //显示翻倍按钮
            if (gold > 0 && gold < 100) {
                // Under 100 coins the bonus is shown as doubling and from 100 up as an extra
                // reward; for example gold 50 and multiple_gold 50 give a final text of 100 coins.
                tv_reward1 = "翻倍成功 共获得<font color='#ff9c00'>" + (gold + multiple_gold) + "金币</font>";
                tv_rewardDouble.setText("奖励翻倍");
                tv_rewardDouble_msg.setText("最高6倍");
            } else if (gold > 99 && multiple_gold > 0) {
                tv_reward1 = "恭喜 共获得<font color='#ff9c00'>" + (gold + multiple_gold) + "金币</font>";
                tv_rewardDouble.setText("额外奖励");
                tv_rewardDouble_msg.setText("最高800金币");
            }
            tv_rewardDouble.setVisibility(View.VISIBLE);
            tv_rewardDouble_msg.setVisibility(View.VISIBLE);
            // Feed type 1 uses config index 3 while the video is being prepared; completion later
            // switches to index 8.
            loadComplexAd(1);
            try {
                if (app != null && app.getConfigBean().getAd() != null && app.getConfigBean().getAd().get(4) != null &&
                        app.getConfigBean().getAd().get(4).getJson() != null &&
                        app.getConfigBean().getAd().get(4).getJson().length() > 0) {
                    // getAdCode picks one source from entry 4's comma-separated list; only the
                    // three known type codes start a load, and any exception in this block is
                    // caught and printed.
                    adCode = getAdCode(app.getConfigBean().getAd().get(4).getJson().split(","));
                    if (adCode[0].equals("1-3")) {//穿山甲视频
                        loadAd(adCode[1], TTAdConstant.VERTICAL);
                    } else if (adCode[0].equals("2-3")) {//gdt视频广告
                        loadGdtVideoAd(adCode[1]);
                    } else if (adCode[0].equals("3-3")) {//topon广告
                        initTopOn(adCode[1]);
                        // initTopOn only creates and wires the instance; load() must follow for
                        // onRewardedVideoAdLoaded to fire.
                        mRewardVideoAd.load();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            tv_rewardDouble.setVisibility(View.GONE);
            tv_rewardDouble_msg.setVisibility(View.GONE);
            //开启普通信息流广告
            loadComplexAd(2);
        }

    }

//    ============================穿山甲视频广告==============================================

    /**
     * 加载广告
     */
    private void loadAd(String codeId, int orientation) {
        // Requests a vertical TT rewarded video for codeId; the result is kept in mttRewardVideoAd
        // and shown either right here in the auto-play case or later by playVideo.
        Log.i(TAG, "loadAd: code=" + codeId);
        //激励视频广告请求参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(orientation) //期望视频的播放方向
                .build();
        //请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            // A load error hands control to LoadAndPlayAd, which tries the next configured source
            // within its five-attempt cap.
            @Override
            public void onError(int code, String message) {
                LoadAndPlayAd();
                Log.e("loadAd", "onError(" + code + ", " + message + ")");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The interaction and download listeners are set before any show call; the bonus
                // is granted in onVideoComplete, not when the ad is shown.
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        String msg;
                        // Only reports and logs; 'sign' and the two walking types get their own
                        // event ids, and other types only log.
                        if (rewardType.equals("sign")) {
                            MobclickAgent.onEvent(mActivity, "zh-qdfb-jlspbg", "赚赚-签到翻倍-激励视频曝光");
                            msg = "onAdShow: 赚赚-签到翻倍-激励视频曝光";
                        } else if (rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")) {
                            MobclickAgent.onEvent(mActivity, "zz-jlspbg", "走走-弹窗-激励视频曝光");
                            msg = "onAdShow: 走走-弹窗-激励视频曝光";
                        } else {
                            msg = "onAdShow: 翻倍-激励视频曝光";
                        }

                        Log.i(TAG, msg);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        //广告的下载bar点击回调
                        String msg;
                        if (rewardType.equals("sign")) {
                            MobclickAgent.onEvent(mActivity, "zh-qdfb-jlspdj", "赚赚-签到翻倍-激励视频点击");
                            msg = "onAdVideoBarClick: 赚赚-签到翻倍-激励视频点击";
                        } else if (rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")) {
                            MobclickAgent.onEvent(mActivity, "zz-jlspdj", "走走-弹窗-激励视频点击");
                            msg = "onAdShow: 走走-弹窗-激励视频点击";
                        } else {
                            msg = "onAdVideoBarClick: 翻倍-激励视频点击";
                        }
                        Log.i(TAG, msg);
                    }

                    @Override
                    public void onAdClose() {
                        String msg;
                        // Closing a walking-type video sets zzFbcg so later close events use the
                        // doubled-reward id; types other than 'sign' and the walking ones return
                        // without logging.
                        if (rewardType.equals("sign")) {
                            MobclickAgent.onEvent(mActivity, "zh-qdfbbg", "赚赚-签到翻倍完成-弹窗曝光");
                            msg = "onVideoComplete: 赚赚-签到翻倍完成-弹窗曝光";
                        } else if (rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")) {
                            MobclickAgent.onEvent(mActivity, "zz-fbcg-tcbg", "走走-翻倍成功-弹窗曝光");
                            msg = "onAdShow: 走走-翻倍成功-弹窗曝光";
                            zzFbcg = true;
                        } else {
                            return;
                        }
                        Log.i(TAG, msg);

                    }

                    @Override
                    public void onVideoComplete() {
                        // Grants the bonus: goldKind is 7 by default and 8 when gold > 99, so gold
                        // 120 stores kind 8. The bonus row is skipped in the auto-play case, where
                        // the flag is cleared first and then saveRandReward credits the base
                        // reward; that order matters because saveRandReward returns while the flag
                        // is set.
                        Log.i(TAG, "onVideoComplete:");
                        tv_rewardDouble.setVisibility(View.GONE);
                        tv_rewardDouble_msg.setVisibility(View.GONE);
                        tv_reward.setText(Html.fromHtml(tv_reward1));
                        isClickedVideo = false;
                        int goldKind = 7;//默认为翻倍奖励
                        if (gold > 99) {
                            goldKind = 8;//8为额外金币奖励
                        }
                        if (multiple_gold > 0 && !apv_for_reward1) {
                            saveAdReward(goldKind, multiple_gold, mVerticalCodeId);
                        }
                        if (apv_for_reward1) {//如果是弹窗视频奖励,则记录奖励
                            dismissLoading();
                            String goldStr = "恭喜获得<font color='#ff9c00'>" + gold + "金币</font>";
                            tv_reward.setText(Html.fromHtml(goldStr));
                            apv_for_reward1 = false;
                            reward_top_rl.setVisibility(View.VISIBLE);
                            saveRandReward();
                        }
                        // After completion the index-8 feed ad replaces the index-3 one that was
                        // loaded alongside the video.
                        loadComplexAd(2);//加载普通信息流广告
                    }

                    @Override
                    public void onVideoError() {
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        String logString = "verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName;
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                // The download callbacks only record whether a download has become active; nothing
                // else reacts to them.
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;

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
                    public void onInstalled(String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                    }
                });
                // In the auto-play case the ad is shown as soon as it loads and the field cleared,
                // so the playVideo call below finds null and cannot show it a second time.
                if (apv_for_reward1) {
                    mttRewardVideoAd.showRewardVideoAd(RewardActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                    mttRewardVideoAd = null;
                }
                // A tap on the doubling control that came before the load finished is carried out
                // here.
                if (isClickedVideo) {
                    playVideo();
                }
            }

            @Override
            public void onRewardVideoCached() {

            }
        });
    }

    private void getCodeId() {
        // Returns when there is no intent; otherwise mVerticalCodeId is filled only when a config
        // bean exists.
        if (getIntent() == null) {
            return;
        }
        if (app.getConfigBean() != null) {
            // Entry 4 is the same video slot that initView and LoadAndPlayAd read.
            mVerticalCodeId = app.getConfigBean().getAd().get(4).getCode();
        }

    }

    private void initClickEvent() {
        tv_rewardDouble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label changes at once, and isClickedVideo lets a load callback start
                // playback later if no ad is ready yet.
                tv_rewardDouble.setText("加载中，请稍后...");
                isClickedVideo = true;
                if (rewardType.equals("saveRandReward") || rewardType.equals("saveBackStepsReward")) {//走走-弹窗-翻倍按钮点击
                    MobclickAgent.onEvent(getBaseContext(), "zz-fbdj", "走走-弹窗-翻倍按钮点击");
                    Log.i(TAG, "onClick: 走走-弹窗-翻倍按钮点击");
                }

                playVideo();
            }
        });
    }

    /**
     * 创建topon激励视频广告并设置交互监听回调
     */
    private void initTopOn(String codeId) {
        // Destroying the older instance before replacing it keeps repeated fallbacks to this
        // source from leaving earlier ads alive.
        if (mRewardVideoAd != null) {
            mRewardVideoAd.onDestory();
            mRewardVideoAd = null;
        }
        //创建激励视频广告实例
        mRewardVideoAd = new ATRewardVideoAd(this, codeId);
        mRewardVideoAd.setUserData("test_userid_001", "");

        //设置广告的交互监听回调
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                //广告加载回调
                Log.i(TAG, "onRewardedVideoAdLoaded");
                // A load that finishes after the user asked for the video plays it straight away.
                if (isClickedVideo) {
                    playVideo();
                }

            }

            @Override
            public void onRewardedVideoAdFailed(AdError errorCode) {
                //广告加载失败回调
                Log.i(TAG, "onRewardedVideoAdFailed error:" + errorCode.printStackTrace());
                // A failed load moves on to the next source through LoadAndPlayAd, the same route
                // as the TT and GDT error callbacks.
                LoadAndPlayAd();
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                //广告视频开始播放回调
                Log.i(TAG, "onRewardedVideoAdPlayStart");
                // Same event selection as the TT onAdShow callback, run when playback starts.
                String msg;
                if (rewardType.equals("sign")) {
                    MobclickAgent.onEvent(mActivity, "zh-qdfb-jlspbg", "赚赚-签到翻倍-激励视频曝光");
                    msg = "onAdShow: 赚赚-签到翻倍-激励视频曝光";

                } else if (rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")) {
                    MobclickAgent.onEvent(mActivity, "zz-jlspbg", "走走-弹窗-激励视频曝光");
                    msg = "onAdShow: 走走-弹窗-激励视频曝光";
                } else {
                    msg = "onAdShow: 翻倍-激励视频曝光";
                }

                Log.i(TAG, msg);
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                //广告视频播放结束回调
                Log.i(TAG, "onRewardedVideoAdPlayEnd");

            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError errorCode, ATAdInfo entity) {
                //广告视频播放失败回调
                Log.i(TAG, "onRewardedVideoAdPlayFailed error:" + errorCode.printStackTrace());
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                //广告关闭回调
                Log.i(TAG, "onRewardedVideoAdClosed ");

                String msg;
                // Same handling as the TT onAdClose: walking types set zzFbcg, and types other
                // than 'sign' and the walking ones return without logging.
                if (rewardType.equals("sign")) {
                    MobclickAgent.onEvent(mActivity, "zh-qdfbbg", "赚赚-签到翻倍完成-弹窗曝光");
                    msg = "onVideoComplete: 赚赚-签到翻倍完成-弹窗曝光";
                } else if (rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")) {
                    MobclickAgent.onEvent(mActivity, "zz-fbcg-tcbg", "走走-翻倍成功-弹窗曝光");
                    msg = "onAdShow: 走走-翻倍成功-弹窗曝光";
                    zzFbcg = true;
                } else {
                    return;
                }
                Log.i(TAG, msg);

            }

            @Override
            public void onReward(ATAdInfo entity) {
                //广告激励回调。激励成功发放奖励
                Log.i(TAG, "onReward");
                // Runs the same grant steps as the TT and GDT completion callbacks, here started
                // by the reward callback rather than by the end of the video.
                tv_rewardDouble.setVisibility(View.GONE);
                tv_rewardDouble_msg.setVisibility(View.GONE);
                tv_reward.setText(Html.fromHtml(tv_reward1));
                isClickedVideo = false;
                int goldKind = 7;//默认为翻倍奖励
                if (gold > 99) {
                    goldKind = 8;//8为额外金币奖励
                }
                if (multiple_gold > 0 && !apv_for_reward1) {
                    saveAdReward(goldKind, multiple_gold, mVerticalCodeId);
                }
                if (apv_for_reward1) {//如果是弹窗视频奖励,则记录奖励
                    dismissLoading();
                    String goldStr = "恭喜获得<font color='#ff9c00'>" + gold + "金币</font>";
                    tv_reward.setText(Html.fromHtml(goldStr));
                    apv_for_reward1 = false;
                    reward_top_rl.setVisibility(View.VISIBLE);
                    //随机获得金币
                    saveRandReward();
                }
                loadComplexAd(2);//加载普通信息流广告
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                //广告视频播放点击回调
                Log.i(TAG, "onRewardedVideoAdPlayClicked");

            }
        });
    }

    private void playVideo() {
        // Shows the video for the current adCode: '1-3' shows the cached TT ad once and clears it,
        // doing nothing if none is cached; '2-3' creates a new GdtRewardVideo; '3-3' calls show()
        // on the ATRewardVideoAd created by initTopOn.
        if (adCode != null) {
            if (adCode[0].equals("1-3")) {
                if (mttRewardVideoAd != null) {
                    mttRewardVideoAd.showRewardVideoAd(this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                    mttRewardVideoAd = null;
                }
            } else if (adCode[0].equals("2-3")) {
                loadGdtVideoAd(adCode[1]);
            } else if (adCode[0].equals("3-3")) {
                mRewardVideoAd.show();
            }
        }
    }

    private void addSetting() {
        // Needs mRewardVideoAd to exist already, so it can only follow initTopOn.
        MintegralRewardedVideoSetting mintegralRewardedVideoSetting = new MintegralRewardedVideoSetting();
        mRewardVideoAd.addSetting(6, mintegralRewardedVideoSetting);
    }

//============================广点通视频广告=============================================

    private void loadGdtVideoAd(String codeid) {
        // Each call builds a new GdtRewardVideo with these callbacks, so playVideo's '2-3' branch
        // starts a fresh request instead of reusing an earlier one.
        GdtRewardVideo gdtRewardVideo = new GdtRewardVideo(mActivity, codeid, new AdVideoCallBack() {
            @Override
            public void onADLoad() {
                Log.i(TAG, "onADLoad: loadGdtVideoAd");
            }

            @Override
            public void onError() {
                LoadAndPlayAd();
                Log.i(TAG, "onError: loadGdtVideoAd");
            }

            @Override
            public void onADShow() {
                // The loading indicator is dismissed when the video appears, which covers the
                // auto-play path that showed it in onCreate.
                dismissLoading();
                String msg;
                if (rewardType.equals("sign")) {
                    MobclickAgent.onEvent(mActivity, "zh-qdfb-jlspbg", "赚赚-签到翻倍-激励视频曝光");
                    msg = "onAdShow: 赚赚-签到翻倍-激励视频曝光";
                } else if (rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")) {
                    MobclickAgent.onEvent(mActivity, "zz-jlspbg", "走走-弹窗-激励视频曝光");
                    msg = "onAdShow: 走走-弹窗-激励视频曝光";
                } else {
                    msg = "onAdShow: 翻倍-激励视频曝光";
                }
                Log.i(TAG, msg);
            }

            @Override
            public void onADClose() {
                String msg;
                if (rewardType.equals("sign")) {
                    MobclickAgent.onEvent(mActivity, "zh-qdfbbg", "赚赚-签到翻倍完成-弹窗曝光");
                    msg = "onADClose: 赚赚-签到翻倍完成-弹窗曝光";
                } else if (rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")) {
                    MobclickAgent.onEvent(mActivity, "zz-fbcg-tcbg", "走走-翻倍成功-弹窗曝光");
                    msg = "onADClose: 走走-翻倍成功-弹窗曝光";
                    // As in the other close callbacks, only walking types set zzFbcg.
                    zzFbcg = true;
                } else {
                    return;
                }
                Log.i(TAG, msg);
            }

            @Override
            public void onADClick() {
                String msg;
                if (rewardType.equals("sign")) {
                    MobclickAgent.onEvent(mActivity, "zh-qdfb-jlspdj", "赚赚-签到翻倍-激励视频点击");
                    msg = "onAdVideoBarClick: 赚赚-签到翻倍-激励视频点击";
                } else if (rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")) {
                    MobclickAgent.onEvent(mActivity, "zz-jlspdj", "走走-弹窗-激励视频点击");
                    msg = "onAdShow: 走走-弹窗-激励视频点击";
                } else {
                    msg = "onAdVideoBarClick: 翻倍-激励视频点击";
                }
                Log.i(TAG, msg);
            }

            @Override
            public void onVideoComplete() {
                // Same grant as the TT onVideoComplete: kind 7 or 8 by the 99 threshold, the bonus
                // row only outside auto-play, and saveRandReward only after the flag is cleared.
                tv_rewardDouble.setVisibility(View.GONE);
                tv_rewardDouble_msg.setVisibility(View.GONE);
                tv_reward.setText(Html.fromHtml(tv_reward1));
                isClickedVideo = false;
                int goldKind = 7;//默认为翻倍奖励
                if (gold > 99) {
                    goldKind = 8;//8为额外金币奖励
                }
                if (multiple_gold > 0 && !apv_for_reward1) {
                    saveAdReward(goldKind, multiple_gold, mVerticalCodeId);
                }

                if (apv_for_reward1) {//如果是弹窗视频奖励,则记录奖励
                    dismissLoading();
                    String goldStr = "恭喜获得<font color='#ff9c00'>" + gold + "金币</font>";
                    tv_reward.setText(Html.fromHtml(goldStr));
                    apv_for_reward1 = false;
                    reward_top_rl.setVisibility(View.VISIBLE);
                    //随机获得金币
                    saveRandReward();
                }
                loadComplexAd(2);//加载普通信息流广告


            }
        });
    }

//============================信息流广告=============================================

    /**
     * 加载信息流广告：1 和 2 分别使用配置中下标 3 和 8 的广告位
     */
    private void loadComplexAd(int type) {
        // type 1 maps to config index 3 and type 2 to index 8; any other value returns before
        // anything loads.
        if (configBean == null) {
            getAppConfig();
        }
        int adIndex;
        if (type == 1) {
            adIndex = 3;
        } else if (type == 2) {
            adIndex = 8;
        } else {
            return;
        }
        if (configBean == null || configBean.getAd() == null) {
            return;
        }
        // After checking configBean the list is read through app.getConfigBean(); the code '1-1',
        // '1-2' or '2-2' selects self-render, template or GdtAdFeed, and any other code loads
        // nothing.
        String[] feedCode = getAdCode(app.getConfigBean().getAd().get(adIndex).getJson().split(","));
        if (feedCode[0].equals("1-1")) {//穿山甲自渲染
            loadSelfRender(feedCode[1]);
        } else if (feedCode[0].equals("1-2")) {//穿山甲模板
            loadTemplateAd(feedCode[1]);
        } else if (feedCode[0].equals("2-2")) {//gdt信息流
            loadGdtAd(feedCode[1]);
        }
    }

    private void loadGdtAd(String codeId) {
        // The container is cleared first so the new feed replaces whatever ad was there.
        mExpressContainer.removeAllViews();
        gdtAdFeed = new GdtAdFeed(this, codeId, mExpressContainer);
        gdtAdFeed.setAdBigCallBack(new AdBigCallBack() {
            @Override
            public void onADLoad() {
                // Once the feed is shown, a pending video request is retried through playVideo.
                gdtAdFeed.showAd();
                if (isClickedVideo) {
                    playVideo();
                }
            }

            @Override
            public void onADShow() {
            }

            @Override
            public void onADClick() {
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
     * 穿山甲自渲染信息流广告
     */
    private void loadSelfRender(String codeId) {
        Log.i(TAG, "loadSelfRender: ");
        // The container is cleared at the start, on error and again on load, so at most this ad's
        // view remains in it.
        mExpressContainer.removeAllViews();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)
                .build();
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "onError: " + code + ", " + message);
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // An empty or null list leaves the container empty.
                mExpressContainer.removeAllViews();
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first ad is used, matching setAdCount(1).
                TTFeedAd ad = ads.get(0);
                // imageUrl stays null when the first image is missing or invalid, and it is passed
                // to Glide as is.
                String imageUrl = null;
                if (ad != null && ad.getImageList() != null && ad.getImageList().size() > 0) {
                    TTImage image = ad.getImageList().get(0);
                    if (image != null && image.isValid()) {
                        imageUrl = image.getImageUrl();
                    }
                }
                View adView = LayoutInflater.from(mActivity).inflate(R.layout.layout_ad_big1, null);
                mExpressContainer.addView(adView);
                LinearLayout adRootView = adView.findViewById(R.id.adRootView);
                TextView titleTv = adView.findViewById(R.id.titleTv);
                TextView descTv = adView.findViewById(R.id.descTv);
                final ImageView adIv = adView.findViewById(R.id.adIv);
                // The longer string goes in the title slot: title 'Game' and description 'Play now
                // free' put the description on top, and equal lengths also put the description on
                // top.
                String title = ad.getTitle() == null ? "" : ad.getTitle();
                String description = ad.getDescription() == null ? "" : ad.getDescription();
                //较长的文字作为标题显示
                if (title.length() > description.length()) {
                    titleTv.setText(title);
                    descTv.setText(description);
                } else {
                    titleTv.setText(description);
                    descTv.setText(title);
                }
                Glide.with(mActivity).load(imageUrl).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        if (resource == null) {
                            return;
                        }
                        Log.i("------", "width=" + resource.getIntrinsicWidth() + ", height=" + resource.getIntrinsicHeight());
                        //按图片比例计算高度，宽度为屏宽减去两侧边距
                        int height = (MyApp.getScreenWidth(mActivity) - MyApp.dip2px(mActivity, 40))
                                * resource.getIntrinsicHeight() / resource.getIntrinsicWidth();
                        // Height keeps the image's aspect ratio at the screen width minus 40 dp;
                        // at 1080 px and density 3 (40 dp = 120 px), a 640x320 image gets (1080 -
                        // 120) * 320 / 640 = 480 px.
                        adIv.getLayoutParams().height = height;
                        adIv.setImageDrawable(resource);
                    }
                });
                // Registration runs right after inflation and does not wait for the image to load.
                selfAdBindData(adRootView, ad);
            }
        });
    }

    /**
     * 穿山甲模板信息流广告
     */
    private void loadTemplateAd(String codeId) {
        mExpressContainer.removeAllViews();
        // Width in dp from onCreate; the accepted express width is 46 dp narrower and height 0, so
        // a 360 dp screen requests 314 x 0.
        int expressViewWidth = screenWidth;
        int expressViewHeight = (expressViewWidth - 40) * 3 / 4;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewWidth - 46, 0)
                .setImageAcceptedSize(640, 320)
                .build();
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
                // Listeners are bound before render() so onRenderSuccess can put the view into the
                // container.
                mTTAd = ads.get(0);
                templateAdBindListener(mTTAd);
                startTime = System.currentTimeMillis();
                mTTAd.render();
            }
        });
    }

    private void selfAdBindData(LinearLayout adRootView, TTFeedAd ad) {
        // The whole root layout serves as both the click area and the creative area.
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(adRootView);
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(adRootView);
        ad.registerViewForInteraction(adRootView, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd nativeAd) {
                // Click events are chosen by rewardType; types outside the listed ones return
                // without logging.
                String msg;
                if (rewardType.equals("sign")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-qddj", "赚赚-签到弹窗-广告点击");
                    msg = "onAdClicked: 赚赚-签到弹窗-广告点击";
                } else if (rewardType.equals("signGiftAdVideo")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-qdfbdj", "赚赚-签到翻倍完成-广告点击");
                    msg = "onAdClicked: 赚赚-签到翻倍完成-广告点击";
                } else if (rewardType.equals("taskAdVideo")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-sprwdj", "赚赚-任务-视频任务完成弹窗-广告点击");
                    msg = "onAdClicked: 赚赚-任务-视频任务完成弹窗-广告点击";
                } else if (rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-zztcdj", "走走-弹窗广告点击");
                    msg = "onAdShow: 走走-弹窗广告点击";
                } else if (zzFbcg) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-zz-fbcgdj", "走走-翻倍成功-弹窗广告点击");
                    msg = "onAdShow: 走走-翻倍成功-弹窗广告曝光";
                } else {
                    return;
                }
                Log.i(TAG, msg);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd nativeAd) {
                String msg;
                if (rewardType.equals("sign")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-qddj", "赚赚-签到弹窗-广告点击");
                    msg = "onAdClicked: 赚赚-签到弹窗-广告点击";
                } else if (rewardType.equals("signGiftAdVideo")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-qdfbdj", "赚赚-签到翻倍完成-广告点击");
                    msg = "onAdClicked: 赚赚-签到翻倍完成-广告点击";
                } else if (rewardType.equals("taskAdVideo")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-sprwdj", "赚赚-任务-视频任务完成弹窗-广告点击");
                    msg = "onAdClicked: 赚赚-任务-视频任务完成弹窗-广告点击";
                } else if (rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-zztcdj", "走走-弹窗广告点击");
                    msg = "onAdShow: 走走-弹窗广告点击";
                } else if (zzFbcg) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-zz-fbcgdj", "走走-翻倍成功-弹窗广告点击");
                    msg = "onAdShow: 走走-翻倍成功-弹窗广告曝光";
                } else {
                    // Unlike onAdClicked, an unmatched type here still sends a generic
                    // creative-click event before returning.
                    MobclickAgent.onEvent(getBaseContext(), "ad-tcdj", " 普通弹窗创意区域点击");
                    return;
                }
                Log.i(TAG, msg);
            }

            @Override
            public void onAdShow(TTNativeAd nativeAd) {
                String msg;
                if (rewardType.equals("sign")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-qdbg", "赚赚-签到弹窗-广告曝光");
                    msg = "onAdShow: 赚赚-签到弹窗-广告曝光";
                } else if (rewardType.equals("signGiftAdVideo")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-qdfbbg", "赚赚-签到翻倍完成-广告曝光");
                    msg = "onAdShow: 赚赚-签到翻倍完成-广告曝光";
                } else if (rewardType.equals("taskAdVideo")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-sprwbg", "赚赚-任务-视频任务完成弹窗-广告曝光");
                    msg = "onAdShow: 赚赚-任务-视频任务完成弹窗-广告曝光";
                } else if (rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-zztcbg", "走走-弹窗广告曝光");
                    msg = "onAdShow: 走走-弹窗广告曝光";
                } else if (zzFbcg) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-zz-fbcgbg", "走走-翻倍成功-弹窗广告曝光");
                    msg = "onAdShow: 走走-翻倍成功-弹窗广告曝光";
                } else {
                    msg = "onAdShow: 普通弹窗曝光";
                }
                Log.i(TAG, msg);
            }
        });
    }

    private void templateAdBindListener(TTNativeExpressAd ad) {
        // Clicks are not reported; impressions send an event chosen by rewardType, with a plain
        // log line for other types.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i(TAG, "bindAdListener广告展示");
                String msg;
                if (rewardType.equals("sign")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-qdbg", "赚赚-签到弹窗-广告曝光");
                    msg = "onAdShow: 赚赚-签到弹窗-广告曝光";
                } else if (rewardType.equals("signGiftAdVideo")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-qdfbbg", "赚赚-签到翻倍完成-广告曝光");
                    msg = "onAdShow: 赚赚-签到翻倍完成-广告曝光";
                } else if (rewardType.equals("taskAdVideo")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-sprwbg", "赚赚-任务-视频任务完成弹窗-广告曝光");
                    msg = "onAdShow: 赚赚-任务-视频任务完成弹窗-广告曝光";
                } else if (rewardType.equals("saveBackStepsReward") || rewardType.equals("saveRandReward")) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-zztcbg", "走走-弹窗广告曝光");
                    msg = "onAdShow: 走走-弹窗广告曝光";
                } else if (zzFbcg) {
                    MobclickAgent.onEvent(getBaseContext(), "ad-zz-fbcgbg", "走走-翻倍成功-弹窗广告曝光");
                    msg = "onAdShow: 走走-翻倍成功-弹窗广告曝光";
                } else {
                    msg = "onAdShow: 普通弹窗曝光";
                }
                Log.i(TAG, msg);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // The rendered view replaces anything the container held.
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);
            }
        });
        // Passing false selects the SDK dislike callback rather than the DislikeDialog.
        bindDislike(ad, false);
        //交互类型为下载时才设置下载监听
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
            public void onInstalled(String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }
        });
    }

    /**
     * 设置模板广告的不感兴趣回调，customStyle 为 true 时使用自定义弹窗
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // Both modes remove the ad by clearing the container once the user picks a reason; the
        // custom mode installs nothing when the ad offers no filter words.
        if (customStyle) {
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }
            DislikeDialog dislikeDialog = new DislikeDialog(this, words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    mExpressContainer.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        ad.setDislikeCallback(RewardActivity.this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
            }
        });
    }


    /**
     * 获取金币弹窗领取奖励金币
     */
    private void saveRandReward() {
        // Credits an existing row: it looks up rewardId in the gold table and, only when db_status
        // is 0, sets it to 1 and adds gold to the total. Opening again with the same rewardId
        // finds status 1 and adds nothing.
        if (apv_for_reward1) {
            return;
        }
        if (uid <= 0) {
            return;
        }
        if (sqLiteDatabase != null) {
            Cursor cursor = sqLiteDatabase.query("gold", new String[]{"id", "gold","db_status"}, "id=?", new String[]{rewardId}, null, null, "id desc", "1");
            if (cursor.moveToNext()) {
                // Any status other than 0, or no matching row, skips the credit.
                int dbStatus = cursor.getInt(cursor.getColumnIndex("db_status"));
                if (dbStatus==0) {
                    ContentValues values = new ContentValues();
                    values.put("db_status", "1");
                    long updateRow = sqLiteDatabase.update("gold", values, "id=?", new String[]{rewardId});
                    if (updateRow > 0) {
                        updateUserGold(gold);
                    }
                }

            }
            // The cursor is closed whether or not a row matched.
            cursor.close();
        }
    }

    /**
     * 走走-后台步数弹窗奖励
     */
    private void saveBackStepsReward() {
        if (uid <= 0) {
            return;
        }
        if (sqLiteDatabase != null) {
            // Duplicate check: a gold_type 5 row for globalToday with the same amount means the
            // reward is already stored, so a second popup with 30 coins on the same day is ignored
            // while a 40-coin one is still credited.
            Cursor cursor = sqLiteDatabase.query("gold", new String[]{"id", "gold", "gold_type", "rq"}, "gold_type=? and rq=? and gold=?", new String[]{"5", globalToday, String.valueOf(gold)}, null, null, "id desc", "1");
            if (cursor.moveToNext()) {
                cursor.close();
                return;
            } else {
                cursor.close();
                ContentValues values = new ContentValues();
                values.put("gold", gold);
                values.put("gold_type", 5);
                values.put("steps", steps);
                sqLiteDatabase.insert("gold", null, values);
                updateUserGold(gold);
            }
        }
    }

    /**
     * 看视频获得奖励---金币加翻倍
     */
    private void saveAdReward(int goldType, int gold, String adcode) {
        // The gold parameter shadows the field, so the bonus amount rather than the base reward is
        // stored and added.
        if (uid <= 0) {
            Log.i(TAG, "saveAdReward: uid为空");
            return;
        }
        if (sqLiteDatabase != null) {
            ContentValues values = new ContentValues();
            values.put("gold", gold);
            values.put("multiple_gold", multiple_gold);
            values.put("gold_type", goldType);//7为翻倍奖励，8为额外奖励
            // The total is updated only when insert returns a positive row id; on -1 the total is
            // left unchanged.
            long row = sqLiteDatabase.insert("gold", null, values);
            if (row > 0) {
                updateUserGold(gold);
            }
        }
    }

    /**
     * 新用户赠送金币
     */
    private void saveNewReward() {
        if (uid <= 0) {
            Log.i(TAG, "saveNewReward: uid为空");
            return;
        }
        // A 'new_gold' key in vars marks the gift as given; when it is absent the key is written,
        // then a 6000-coin gold_type 15 row, so the gift is granted once per user database. A
        // positive uid means onCreate has opened the database.
        String newGold = getOneField("vars", "v", "k='new_gold'");
        if (newGold == null) {
            ContentValues values1 = new ContentValues();
            values1.put("k", "new_gold");
            values1.put("v", "6000");
            sqLiteDatabase.insert("vars", null, values1);
            ContentValues values = new ContentValues();
            values.put("gold", "6000");
            values.put("gold_type", "15");
            sqLiteDatabase.insert("gold", null, values);
            updateUserGold(6000);
        }
    }

    /**
     * 兑换码兑换奖励
     */
    private void saveCodeReward() {
        if (uid <= 0 || sqLiteDatabase == null) {
            return;
        }
        // The 'pid_gold' key in vars allows one 1000-coin redemption per user database;
        // saveCodeRewardOk runs only after the key has been inserted.
        String pidGold = getOneField("vars", "v", "k='pid_gold'");
        if (pidGold == null) {
            ContentValues values1 = new ContentValues();
            values1.put("k", "pid_gold");
            values1.put("v", 1000);
            if (sqLiteDatabase != null) {
                sqLiteDatabase.insert("vars", null, values1);
                saveCodeRewardOk();
            }
        }
    }

    /**
     * Stored with db_status 1, the credited state that saveRandReward checks, and with the
     * intent's multiple_gold alongside the fixed 1000 coins.
     */
    private void saveCodeRewardOk() {
        ContentValues values = new ContentValues();
        values.put("gold", 1000);
        values.put("multiple_gold", multiple_gold);
        values.put("gold_type", 10);//种类10兑换码兑换
        values.put("db_status", 1);
        sqLiteDatabase.insert("gold", null, values);
        updateUserGold(1000);
    }

    /**
     * 首次绑定微信赠送奖励金币
     */
    private void saveBindWxReward() {
        if (uid <= 0) {
            Log.i(TAG, "saveBindWxReward: uid为空");
            return;
        }
        // The date key is written only when it is missing; the network request below runs either
        // way, and coins are added only in its onSuccess callback.
        String bindWxGoldRq = getOneField("vars", "v", "k='bind_wx_gold_rq'");
        if (bindWxGoldRq == null) {
            // The timestamp is taken to the second, in the default locale and time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            String rqStr = simpleDateFormat.format(date);
            ContentValues values = new ContentValues();
            values.put("k", "bind_wx_gold_rq");
            values.put("v", rqStr);
            DbInsert("vars", values);
        }


        FormBody.Builder builder = new FormBody.Builder();
        builder.add("ac", "saveBindWxReward");
        builder.add("uid", String.valueOf(uid));
        // The 100-coin gold_type 14 row and the total update wait for the server's success
        // callback.
        netReq(builder.build(), new MapListener() {
            @Override
            public void onSuccess(JSONObject obj) {
                super.onSuccess(obj);
                Log.i(TAG, "onSuccess: obj=" + obj.toString());
                ContentValues values = new ContentValues();
                values.put("gold", "100");
                values.put("gold_type", "14");
                DbInsert("gold", values);
                updateUserGold(100);

            }
        });
    }

    /**
     * 首次提现奖励金币
     */
    private void saveFirstWithdrawReward() {
        if (uid <= 0) {
            Log.i(TAG, "saveFirstWithdrawReward: uid为空");
            return;
        }
        // Requires that 'first_wd_gold_rq' already exists in vars and that 'receive_first_reward'
        // does not; the latter is then set to 1, so the 100 coins are added once.
        String firstWdGoldRq = getOneField("vars", "v", "k='first_wd_gold_rq'");
        String receiveFirstRewardStr = getOneField("vars", "v", "k='receive_first_reward'");
        if (firstWdGoldRq != null && receiveFirstRewardStr == null) {
            ContentValues values1 = new ContentValues();
            values1.put("k", "receive_first_reward");
            values1.put("v", "1");
            sqLiteDatabase.insert("vars", null, values1);
            ContentValues values = new ContentValues();
            values.put("gold", "100");
            values.put("gold_type", "17");
            sqLiteDatabase.insert("gold", null, values);
            updateUserGold(100);
        }
    }

    /**
     * 走1万步后领取奖励金币，每天一次
     */
    private void save1wStepsReward() {
        if (uid <= 0) {
            Log.i(TAG, "save1wStepsReward: uid为空");
            return;
        }
        // Once per day: any gold_type 20 row whose rq equals globalToday blocks a second 100-coin
        // grant.
        String testRq = getOneField("gold", "id", "gold_type=20 and rq='" + globalToday + "'");
        if (testRq == null) {
            ContentValues values = new ContentValues();
            values.put("gold", "100");
            values.put("gold_type", "20");
            sqLiteDatabase.insert("gold", null, values);
            updateUserGold(100);
        }
    }

    /**
     * 赚赚-刮卡完成奖励金币，每天一次
     */
    private void saveScratchReward() {
        if (uid <= 0) {
            Log.i(TAG, "saveScratchReward: uid为空");
            return;
        }
        // Once per day, like save1wStepsReward, but with gold_type 16 and 200 coins.
        String testRq = getOneField("gold", "id", "gold_type=16 and rq='" + globalToday + "'");
        if (testRq == null) {
            ContentValues values = new ContentValues();
            values.put("gold", "200");
            values.put("gold_type", "16");
            sqLiteDatabase.insert("gold", null, values);
            updateUserGold(200);
        }
    }

    /**
     * 首次开启通知奖励金币
     */
    private void saveNotificationReward() {
        if (uid <= 0) {
            Log.i(TAG, "saveNotificationReward: uid为空");
            return;
        }
        // The 'allowNotification' key in vars limits this 100-coin gold_type 13 grant to one per
        // user database.
        String testRq = getOneField("vars", "v", "k='allowNotification'");
        if (testRq == null) {
            ContentValues values1 = new ContentValues();
            values1.put("k", "allowNotification");
            values1.put("v", "100");
            sqLiteDatabase.insert("vars", null, values1);
            ContentValues values = new ContentValues();
            values.put("gold", "100");
            values.put("gold_type", "13");
            sqLiteDatabase.insert("gold", null, values);
            updateUserGold(100);
        }
    }


    //    ==============服务器确认后再插入数据库金币====================
    private void savePidGold1() {
        // Needs a positive uid and a positive gold amount; the gold_type 19 row is written only in
        // the server's success callback.
        if (uid <= 0 || gold <= 0) {
            Log.i(TAG, "savePidGold1: uid为空");
            return;
        }

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("ac", "savePidGold1");
        builder.add("uid", String.valueOf(uid));
        netReq(builder.build(), new MapListener() {
            @Override
            public void onSuccess(JSONObject obj) {
                ContentValues values = new ContentValues();
                values.put("gold", gold);
                values.put("gold_type", 19);
                DbInsert("gold", values);
                updateUserGold(gold);

                // The 'pid_gold1' key is removed only after the coins have been stored.
                DbExecSQL("delete from vars where k='pid_gold1'");

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer keeps onFinish from touching views after destruction; the ad
        // objects and the database helper are released afterwards.
        timer.cancel();
        if (mTTAd != null) {
            mTTAd.destroy();
        }
        if (mRewardVideoAd != null) {
            mRewardVideoAd.onDestory();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟页面访问统计
        MobclickAgent.onResume(this);
    }

    //=============加载广告，失败时按配置依次换下一个广告源，最多5次===========================================================
    private void LoadAndPlayAd() {
        // The counter is incremented before the cap check, so calls 1 to 5 try a source and the
        // sixth and later ones return at once.
        loadAdTimes++;
        if (loadAdTimes > 5) {
            return;
        }
        try {
            if (app.getConfigBean() != null && app.getConfigBean().getAd() != null && app.getConfigBean().getAd().get(4) != null &&
                    app.getConfigBean().getAd().get(4).getJson() != null &&
                    app.getConfigBean().getAd().get(4).getJson().length() > 0) {
                // The first attempt uses getAdCode like initView; attempt n > 1 passes n - 1 to
                // getAdCodeWithNum, so the third attempt passes 2.
                if (loadAdTimes == 1) {
                    adCode = getAdCode(app.getConfigBean().getAd().get(4).getJson().split(","));
                } else if (loadAdTimes > 1) {
                    adCode = getAdCodeWithNum(app.getConfigBean().getAd().get(4).getJson().split(","), loadAdTimes - 1);
                }

                // A null pair ends the fallback chain.
                if (adCode == null) {
                    return;
                }
                if (adCode[0].equals("1-3")) {//穿山甲视频
                    loadAd(adCode[1], TTAdConstant.VERTICAL);
                } else if (adCode[0].equals("2-3")) {//gdt视频广告
                    loadGdtVideoAd(adCode[1]);
                } else if (adCode[0].equals("3-3")) {//topon广告
                    initTopOn(adCode[1]);
                    mRewardVideoAd.load();
                }
            } else {
                // Without a usable entry 4 the config is requested again and this attempt loads no
                // video.
                getAppConfig();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
