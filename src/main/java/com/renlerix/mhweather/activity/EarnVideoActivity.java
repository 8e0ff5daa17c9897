/*
 * Plays one rewarded or full-screen video ad for an earning task and credits the user with gold
 * when the video finishes. onCreate reads the reward type, user id and gold amount from the
 * intent, shows a loading indicator and calls LoadAndPlayAd, which splits a comma-separated config
 * string into an ad code and passes it to one of four loaders. The failure callbacks in the
 * loaders call LoadAndPlayAd again, and the shared loadAdTimes counter finishes the activity once
 * a sixth attempt is reached. Completion callbacks call saveEarnAdReward, while the
 * TTRewardVideoAd and GdtRewardVideo close callbacks and the full-screen completion callback open
 * EarnRewardActivity with the same extras before finishing.
 */
package com.renlerix.mhweather.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.network.mintegral.MintegralRewardedVideoSetting;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.config.TTAdManagerHolder;
import com.renlerix.mhweather.utils.ads.AdVideoCallBack;
import com.renlerix.mhweather.utils.ads.GdtRewardVideo;
import com.umeng.analytics.MobclickAgent;

public class EarnVideoActivity extends BaseActivity {
    private static final String TAG= "appdev ERA";
    /**
     * Current ATRewardVideoAd instance; initTopOn destroys and replaces it on every attempt that
     * selects this loader.
     */
    ATRewardVideoAd mRewardVideoAd;
    private FrameLayout mExpressContainer;
    /**
     * Set on the first onDownloadActive callback and cleared again in onIdle.
     */
    private boolean mHasShowDownloadActive = false;
    private TTRewardVideoAd mttRewardVideoAd;
    private TTAdNative mTTAdNative;
    private String rewardType = "taskAdVideo";
    /**
     * Overwritten in onCreate by the "gold" extra, which falls back to 0 when the caller omits it.
     */
    private int tmp_gold = 100;  //临时保存奖励金币
    /**
     * Recomputed in onCreate from the intent's gold value, so this initial value is replaced
     * before any ad callback can read it.
     */
    private int tmp_multiple_gold = get_multiple_gold(100);

    MyApp app;
    /**
     * After splitting and selection, index 0 holds the tag that picks a loader and index 1 holds
     * the id passed to that loader.
     */
    private String[] adCode;
    /**
     * Counts calls to LoadAndPlayAd across every retry path; it is never reset, so at most five
     * load attempts run per activity.
     */
    private int loadAdTimes = 0;


    private TTFullScreenVideoAd mttFullVideoAd;

    /**
     * Back presses are ignored, so the user cannot leave while the ad is loading or playing; only
     * ad callbacks or the retry limit finish the activity.
     */
    @Override
    public void onBackPressed(){
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch_reward);

        app = MyApp.getInstance();
        // Passing the current uid as the default keeps the inherited value when the caller sends
        // no "uid" extra.
        uid = getIntent().getIntExtra("uid", uid);

        //step3:创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this.getApplicationContext());
        mExpressContainer = (FrameLayout) findViewById(R.id.scratch_express_container);


        rewardType = getIntent().getStringExtra("rewardType");
        // Only the two known reward types log an analytics event here; other values still go on to
        // load an ad.
        if (rewardType.equals("taskAdVideo")) {
            MobclickAgent.onEvent(EarnVideoActivity.this, "zh-ksp","赚赚-看视频");
            Log.i(TAG, "赚赚-看视频");
        } else if (rewardType.equals("signGiftAdVideo")){
            MobclickAgent.onEvent(EarnVideoActivity.this, "zh-qdkfb","签到可翻倍按钮点击");
            Log.i(TAG, "签到可翻倍按钮点击");
        }
        tmp_gold = getIntent().getIntExtra("gold", 0);
        tmp_multiple_gold = get_multiple_gold(tmp_gold);

        // The loading indicator stays up until a loader shows its ad; only the ATRewardVideoAd
        // path calls dismissLoading here.
        showLoading();
        LoadAndPlayAd();
    }

    private void LoadAndPlayAd () {
        // Incrementing before the check means the sixth call finishes the activity, for example
        // after the first code and four retries have all failed.
        loadAdTimes++;
        if(loadAdTimes > 5){
            finish();
            return;
        }

        try {
            // Any missing step in the config chain, or an empty json string, triggers a config
            // refresh and ends this screen without playing anything.
            if (app.getConfigBean() == null || app.getConfigBean().getAd() == null || app.getConfigBean().getAd().get(7) == null || app.getConfigBean().getAd().get(7).getJson()==null || app.getConfigBean().getAd().get(7).getJson().length() <= 0) {
                getAppConfig();
                finish();
                return ;
            }
            Log.i(TAG, "LoadAndPlayAd json=" +
                    app.getConfigBean().getAd().get(7).getJson());

            // The first attempt uses getAdCode; later attempts use getAdCodeWithNum with the retry
            // index, so the second call passes 1 and the fifth passes 4.
            if(loadAdTimes == 1){
                adCode = app.getConfigBean().getAd().get(7).getJson().split(",");
                adCode = getAdCode(adCode);
            }else if(loadAdTimes > 1){
                adCode = app.getConfigBean().getAd().get(7).getJson().split(",");
                adCode = getAdCodeWithNum(adCode, loadAdTimes-1);
            }


            // A null selection ends the activity instead of retrying.
            if(adCode == null){
                Log.i(TAG, "LoadAndPlayAd: adCode null");
                finish();
                return;
            }

            // The tag in adCode[0] chooses the loader and adCode[1] is passed to it as the
            // placement or code id.
            if (adCode[0].equals("1-3")) {
                loadAd(adCode[1], TTAdConstant.VERTICAL);
            }else if(adCode[0].equals("2-3")){
                loadGdtVideoAd(adCode[1]);
            }else if(adCode[0].equals("3-3")){
                initTopOn(adCode[1]);
                // initTopOn must run first because it creates mRewardVideoAd and attaches the
                // listener that shows the ad once it loads.
                mRewardVideoAd.load();
            }else if(adCode[0].equals("1-4")){
                loadfullAd(adCode[1], TTAdConstant.VERTICAL);
            }else{
                // An unrecognised tag moves straight to the next attempt, and that attempt still
                // counts toward the five-attempt limit.
                LoadAndPlayAd();
            }

        } catch (Exception e) {
            // Any exception, for example a split result with fewer than two entries, ends the
            // activity.
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Attaches a MintegralRewardedVideoSetting to the current mRewardVideoAd under key 6, so it
     * must run after the instance is created.
     */
    private void addSetting(){
        MintegralRewardedVideoSetting mintegralRewardedVideoSetting = new MintegralRewardedVideoSetting();
        mRewardVideoAd.addSetting(6,mintegralRewardedVideoSetting);
    }

    private void initTopOn(String placementId) {
        // Destroying the previous instance first means a retry does not leave an earlier ad and
        // its listener active.
        if (mRewardVideoAd != null) {
            mRewardVideoAd.onDestory();
            mRewardVideoAd = null;
        }

        mRewardVideoAd = new ATRewardVideoAd(this, placementId);
        mRewardVideoAd.setUserData("test_userid_001","");
        addSetting();
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.i(TAG, "topon AdLoaded");

                // The ad is shown as soon as it loads, replacing the loading indicator.
                dismissLoading();
                mRewardVideoAd.show();

            }
            @Override
            public void onRewardedVideoAdFailed(AdError errorCode) {
                // Both load failure and play failure fall back to LoadAndPlayAd, which moves on to
                // the next ad code.
                LoadAndPlayAd();

                Log.i(TAG, "topon AdFailed error:" + errorCode.printStackTrace());
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                Log.i(TAG, "topon AdPlayStart");

                MobclickAgent.onEvent(mActivity, "jlsp-gk-bg","刮卡-激励视频曝光");
            }
            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                Log.i(TAG, "topon AdPlayEnd");
                // The reward is saved when playback ends, independent of onReward, which only
                // logs.
                saveEarnAdReward();
            }
            @Override
            public void onRewardedVideoAdPlayFailed(AdError errorCode, ATAdInfo entity) {
                Log.i(TAG, "topon AdPlayFailed error:" + errorCode.printStackTrace());
                LoadAndPlayAd();

            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                Log.i(TAG, "topon AdPlayClicked");
                MobclickAgent.onEvent(mActivity, "jlsp-gk-dj","刮卡-激励视频点击");

            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                Log.i(TAG, "topon AdClosed ");
                // Closing this ad type finishes the activity without opening EarnRewardActivity.
                finish();
            }

            @Override
            public void onReward(ATAdInfo entity) {
                Log.i(TAG, "topon onReward");
            }



        });


    }


    /**
     * 加载广告
     */
    private void loadAd(String codeId , int orientation) {
        //step4:创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)   //奖励的数量
                .setUserID("user123")//用户id,必传参数
                .setMediaExtra("media_extra") //附加参数，可选
                .setOrientation(orientation)//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();

        // The field is normally set in onCreate; if it is null, it is recreated here with the
        // activity context.
        if(mTTAdNative == null){
            try {
                mTTAdNative  = TTAdManagerHolder.get().createAdNative(this);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        // If creation still fails, no request is made on this path.
        if(mTTAdNative == null){
            return;
        }
        //step5:请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A request error hands control back to LoadAndPlayAd for the next code.
                LoadAndPlayAd();

            }

            //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
            @Override
            public void onRewardVideoCached() {
            }

            //视频广告的素材加载完毕，比如视频url等，在此回调后，可以播放在线视频，网络不好可能出现加载缓冲，影响体验。
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The ad is shown right after its assets load rather than waiting for
                // onRewardVideoCached, which is left empty.
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        // rewardType comes from the intent and may be null, so analytics events
                        // are sent only for the two known values.
                        if(rewardType!=null){
                            if(rewardType.equals("taskAdVideo")){
                                MobclickAgent.onEvent(getApplication(), "jlsp-rw-bg","任务-激励视频曝光");
                            } else if(rewardType.equals("signGiftAdVideo")) {
                                MobclickAgent.onEvent(getApplication(),"zh-qdkfb-jispbg","签到可翻倍激励视频曝光");
                            }
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if(rewardType!=null) {
                            if (rewardType.equals("taskAdVideo")) {
                                MobclickAgent.onEvent(getApplication(), "jlsp-rw-dj", "任务-激励视频点击");
                            } else if (rewardType.equals("signGiftAdVideo")) {
                                MobclickAgent.onEvent(getApplication(),"zh-qdkfb-jlspdj","签到可翻倍激励视频点击");
                            }
                        }
                    }

                    @Override
                    public void onAdClose() {
                        // Opens the reward result screen with the same type, uid and gold amounts
                        // this activity received, then ends this activity.
                        if(getApplication()!=null){
                            Intent intent = new Intent();
                            intent.putExtra("rewardType",rewardType);
                            intent.putExtra("uid",uid);
                            intent.putExtra("gold",tmp_gold);
                            intent.putExtra("multiple_gold",tmp_multiple_gold);
                            intent.setClass(getApplicationContext(), EarnRewardActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        // Gold is credited when the video completes, before the user closes the
                        // ad.
                        saveEarnAdReward();
                    }

                    @Override
                    public void onVideoError() {
                        // A playback error starts the next load attempt.
                        LoadAndPlayAd();
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        //返回激励校验结果
                        String logString = "verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName;
                    }

                    @Override
                    public void onSkippedVideo() {
                    }

                });
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        // Resetting the flag lets the next active download set it again.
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
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                    }
                });
                //step6:在获取到广告后展示
                //该方法直接展示广告
                mttRewardVideoAd.showRewardVideoAd(EarnVideoActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");

                // The field is cleared after the ad is shown, so the same ad object is not kept
                // for reuse.
                mttRewardVideoAd=null;

            }
        });
    }

    /**
     * GdtRewardVideo receives its callbacks through AdVideoCallBack; this method does not keep a
     * reference to the created object.
     */
    private void loadGdtVideoAd(String codeId){
        new GdtRewardVideo(EarnVideoActivity.this, codeId, new AdVideoCallBack() {
            @Override
            public void onADClose() {

                // Same hand-off as the TTRewardVideoAd close path: forward type, uid and both gold
                // values to EarnRewardActivity, then finish.
                Intent intent = new Intent();
                intent.putExtra("rewardType",rewardType);
                intent.putExtra("uid",uid);
                intent.putExtra("gold",tmp_gold);
                intent.putExtra("multiple_gold",tmp_multiple_gold);
                intent.setClass(EarnVideoActivity.this.getBaseContext(), EarnRewardActivity.class);

                startActivity(intent);
                finish();
            }

            @Override
            public void onError() {
                // A GdtRewardVideo error advances to the next attempt the same way as the other
                // loaders.
                LoadAndPlayAd();
                Log.i(TAG, "onError: loadGdtVideoAd");
            }

            @Override
            public void onADShow() {
                if(rewardType!=null){
                    if(rewardType.equals("taskAdVideo")){
                        MobclickAgent.onEvent(getBaseContext(), "jlsp-rw-bg","任务-激励视频曝光");
                    } else if(rewardType.equals("signGiftAdVideo")){
                        MobclickAgent.onEvent(getBaseContext(),"zh-qdkfb-jispbg","签到可翻倍激励视频曝光");
                    }
                }
            }

            @Override
            public void onVideoComplete() {
                // Credits the gold when the video finishes, independent of when the ad is closed.
                saveEarnAdReward();
            }

            @Override
            public void onADLoad() {
                Log.i(TAG, "loadGdtVideoAd onADLoad");
            }

            @Override
            public void onADClick() {
                if(rewardType!=null) {
                    if (rewardType.equals("taskAdVideo")) {
                        MobclickAgent.onEvent(getBaseContext(), "jlsp-rw-dj", "任务-激励视频点击");
                    } else if (rewardType.equals("signGiftAdVideo")) {
                        MobclickAgent.onEvent(getBaseContext(),"zh-qdkfb-jlspdj","签到可翻倍激励视频点击");
                    }
                }
            }
        });
    }

    /**
     * 加载全屏视频全屏广告并且播放
     */
    private void loadfullAd(String codeId, int orientation) {
        //step4:创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(orientation)//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();

        //step5:请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A full-screen load error falls back to LoadAndPlayAd like the rewarded loaders.
                LoadAndPlayAd();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                mttFullVideoAd = ad;
                mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    // Closing is handled in onVideoComplete and onSkippedVideo instead.
                    @Override
                    public void onAdClose() {

                    }

                    @Override
                    public void onVideoComplete() {
                        // finish() only schedules this activity to close, so saveEarnAdReward
                        // below still runs after the reward screen is started.
                        if(getApplication()!=null){
                            Log.i(TAG, "onAdClose: ");
                            Intent intent = new Intent();
                            intent.putExtra("rewardType",rewardType);
                            intent.putExtra("uid",uid);
                            intent.putExtra("gold",tmp_gold);
                            intent.putExtra("multiple_gold",tmp_multiple_gold);
                            intent.setClass(getApplicationContext(), EarnRewardActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        saveEarnAdReward();
                    }

                    @Override
                    public void onSkippedVideo() {
                        // Skipping the video finishes without opening the reward screen or saving
                        // any gold.
                        finish();
                    }
                });
                //step6:在获取到广告后展示
                    mttFullVideoAd.showFullScreenVideoAd(EarnVideoActivity.this, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            }

            @Override
            public void onFullScreenVideoCached() {
            }
        });
    }

    /**
     * Writes one row to the local "gold" table and then updates the user's total; nothing is
     * written when uid is not positive or the inherited database handle is null.
     */
    private void saveEarnAdReward(){
        if(uid>0) {
            if(sqLiteDatabase!=null) {
                ContentValues value = new ContentValues();    //实例化ContentValues
                // Type 6 is the default for every reward type except "signGiftAdVideo", which is
                // recorded as type 9.
                int gold_type = 6; //通过视频看广告
                if(rewardType.equals("signGiftAdVideo")){
                    gold_type = 9; //签到翻倍
                }
                value.put("gold", tmp_gold);                                           //添加要插入的字段及内容
                value.put("gold_type", gold_type);
                // SQLiteDatabase.insert returns the new row id, or -1 on failure, so the user
                // total changes only after a row was stored.
                long id = sqLiteDatabase.insert("gold", null, value);
                if(id > 0){
                    updateUserGold(tmp_gold);
                }
            }
        }else{
            Log.i(TAG, "saveAdReward: uid为空");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Lets MobclickAgent record the resume of this screen for session statistics.
        MobclickAgent.onResume(this);
    }

}
