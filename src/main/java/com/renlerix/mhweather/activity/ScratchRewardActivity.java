/*
 * Shows one rewarded video ad as soon as the screen opens, and retries when an ad fails. The ad
 * network is chosen from the comma-separated entry at index 6 of the app config. LoadAndPlayAd is
 * the hub: it bumps a shared attempt counter, picks an ad code and hands the placement id to one
 * of three loaders (the TTAdNative loader, GdtRewardVideo or an ATRewardVideoAd). The error
 * callbacks of every loader call LoadAndPlayAd again, so each failure becomes the next attempt.
 * Closing an ad, clicking a TTAdNative or GDT ad, or reaching the sixth attempt finishes the
 * activity. The loading indicator shown in onCreate is dismissed once an ad loads or shows.
 */
package com.renlerix.mhweather.activity;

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
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.bean.ConfigBean;
import com.renlerix.mhweather.config.TTAdManagerHolder;
import com.renlerix.mhweather.utils.TToast;
import com.renlerix.mhweather.utils.ads.AdVideoCallBack;
import com.renlerix.mhweather.utils.ads.GdtRewardVideo;
import com.umeng.analytics.MobclickAgent;

/**
 * Scratch reward video only activity
 * 刮卡直接播广告页面
 */
public class ScratchRewardActivity extends BaseActivity {

    private static final String TAG = "gujunqi ScratchRA";

    /**
     * Counts LoadAndPlayAd calls: the first picks a code via getAdCode, later calls use
     * getAdCodeWithNum, and once the count passes 5 the activity finishes.
     */
    private int loadAdTimes=0;
    //TopOn激励广告
    ATRewardVideoAd mRewardVideoAd;
    //是否展示下载提示
    private boolean mHasShowDownloadActive = false;
    //穿山甲激励广告
    private TTAdNative mTTAdNative;
    /**
     * Set when the TTAdNative ad loads and cleared right after showRewardVideoAd is called; none
     * of the callbacks read it.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    private FrameLayout mExpressContainer;

    /**
     * Read by LoadAndPlayAd: element 0 is compared against the three network codes, and element 1
     * is the placement id handed to that network's loader.
     */
    private String[] adCode;
    MyApp app;
    /**
     * The empty body with no super call means the back key cannot leave while an ad is loading or
     * playing.
     */
    @Override
    public void onBackPressed() {
        //点击返回键时不做任何操作
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch_reward);
        app = MyApp.getInstance();

        // Falls back to 0 when the launching intent carries no uid extra.
        uid = getIntent().getIntExtra("uid",0);

        //穿山甲激励视频
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getApplicationContext());

        mExpressContainer = findViewById(R.id.scratch_express_container);
        // The indicator stays up until a load or show callback dismisses it.
        showLoading();
        LoadAndPlayAd();
    }

    private void LoadAndPlayAd() {
        // The counter rises before the check, so the sixth call finishes the screen; unknown codes
        // also come back through here, which keeps that recursion bounded.
        loadAdTimes++;
        if (loadAdTimes > 5) {
            finish();
            return;
        }
        try {
            // Each link of the config chain must be non-null and the json string non-empty; any
            // exception thrown inside this block ends in finish() below.
            if (app.getConfigBean() != null && app.getConfigBean().getAd() != null && app.getConfigBean().getAd().get(6)!=null && app.getConfigBean().getAd().get(6).getJson() != null && app.getConfigBean().getAd().get(6).getJson().length() > 0) {
                if (loadAdTimes == 1) {
                    adCode = getAdCode(app.getConfigBean().getAd().get(6).getJson().split(","));
                } else if (loadAdTimes > 1) {
                    // Later attempts pass loadAdTimes - 1, e.g. the third call asks
                    // getAdCodeWithNum for position 2 of the split list.
                    adCode = getAdCodeWithNum(app.getConfigBean().getAd().get(6).getJson().split(","), loadAdTimes - 1);
                }
                // A null code means there is nothing usable to try, so the screen closes instead
                // of retrying.
                if (adCode == null) {
                    Log.i(TAG, "LoadAndPlayAd: adCode null");
                    finish();
                    return;
                }
                if (adCode[0].equals("1-3")) {
                    //穿山甲video
                    loadAd(adCode[1], TTAdConstant.VERTICAL);
                }else if (adCode[0].equals("2-3")) {
                    //广点通video
                    loadGdtVideoAd(adCode[1]);
                }
                else if (adCode[0].equals("3-3")) {
                    //topOn video
                    initTopOn(adCode[1]);//再加载广告
                    // load() runs after initTopOn has attached the listener, so
                    // onRewardedVideoAdLoaded or onRewardedVideoAdFailed decides what happens
                    // next.
                    mRewardVideoAd.load();
                } else {
                    // An unrecognised code counts as a failed attempt and moves straight on to the
                    // next one.
                    LoadAndPlayAd();
                }
            }else{
                // Without a usable entry the config is requested again through getAppConfig, and
                // this screen closes without showing an ad.
                getAppConfig();
                finish();
            }
        } catch (Exception e) {
            // Any exception while picking or starting an ad closes the screen rather than
            // retrying.
            e.printStackTrace();
            finish();
        }
    }

    private void addSetting() {
        //============add mintegral======================
        MintegralRewardedVideoSetting mintegralRewardedVideoSetting = new MintegralRewardedVideoSetting();
        // This must run after mRewardVideoAd is created, because it writes the setting onto the
        // current instance.
        mRewardVideoAd.addSetting(6, mintegralRewardedVideoSetting);
    }

    /**
     * Any earlier ad is destroyed and dropped before a new one is built for adId, so each attempt
     * gets its own ad object and listener.
     */
    private void initTopOn(String adId) {
        if (mRewardVideoAd != null) {
            mRewardVideoAd.onDestory();
            mRewardVideoAd = null;
        }
        //激励广告
        mRewardVideoAd = new ATRewardVideoAd(this, adId);
        // Setting up parameters (Optional)
        mRewardVideoAd.setUserData("test_userid_001", "");
        addSetting();
        // Load and play failures both fall back to LoadAndPlayAd, a loaded ad is shown at once,
        // and closing finishes the activity; play start and click only record events.
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {

            @Override
            public void onReward(ATAdInfo atAdInfo) {
                //激励广告被验证有效后回调当前方法
                Log.i(TAG, "topon onReward");
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                Log.i(TAG, "topon AdPlayStart");
                MobclickAgent.onEvent(mActivity, "jlsp-gk-bg", "刮卡-激励视频曝光");
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                Log.i(TAG, "topon AdPlayEnd");
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
                //激励广告播放失败
                Log.i(TAG, "topon AdPlayFailed error:" + adError.printStackTrace());
                // A playback failure counts as another attempt, which may switch to a different
                // network or code.
                LoadAndPlayAd();
                //这里我们选择重新加载
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                //激励广告被关闭
                Log.i(TAG, "topon AdClosed ");
                finish();
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                Log.i(TAG, "topon AdPlayClicked");
                MobclickAgent.onEvent(mActivity, "jlsp-gk-dj", "刮卡-激励视频点击");
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                //激励广告加载完成
                //这里可以显示广告了
                Log.i(TAG, "topon AdLoaded");
                // The ad is shown the moment it loads, so there is no separate display step.
                dismissLoading();
                mRewardVideoAd.show();
            }

            @Override
            public void onRewardedVideoAdFailed(AdError errorCode) {
                //激励广告加载失败
                //一般情况下，广告加载失败了都需要重新加载，下面这个方法就是告诉你要加载下一家广告了
                LoadAndPlayAd();
                Log.i(TAG, "topon AdFailed error:" + errorCode.printStackTrace());
            }
        });
    }

    /**
     * The only caller passes TTAdConstant.VERTICAL.
     */
    private void loadAd(String codeId, int orientation) {
        //step3:创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id,必传参数
                .setMediaExtra("media_extra") //附加参数，可选
                .setOrientation(orientation) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();

        //step4:请求广告，调用激励视频异步请求接口
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            // Load errors fall through to the next attempt in LoadAndPlayAd.
            @Override
            public void onError(int code, String message) {
                LoadAndPlayAd();
                Log.e("loadAd", "onError(" + code + ", " + message + ")");
            }

            /**
             * 视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
             */
            @Override
            public void onRewardVideoCached() {
            }

            /**
             * 视频广告的素材加载完毕，比如视频url等，在此回调后，可以播放在线视频，网络不好可能出现加载缓冲，影响体验。
             */
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The ad is configured and shown as soon as its material is loaded;
                // onRewardVideoCached is not waited for.
                dismissLoading();
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        MobclickAgent.onEvent(mActivity, "jlsp-gk-bg", "刮卡-激励视频曝光");
                        Log.i(TAG, "onAdShow: 刮卡-激励视频曝光");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        MobclickAgent.onEvent(mActivity, "jlsp-gk-dj", "刮卡-激励视频点击");
                        Log.i(TAG, "onAdVideoBarClick: 刮卡-激励视频点击");
                        // A bar click records the event and then closes this screen.
                        finish();
                    }

                    @Override
                    public void onAdClose() {
                        finish();
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                        Log.i(TAG, "onVideoComplete:");
                    }

                    @Override
                    public void onVideoError() {
                        // Playback errors are retried through LoadAndPlayAd, the same as load
                        // errors.
                        LoadAndPlayAd();
                    }

                    //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励梳理，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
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
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        // The flag turns true on the first progress callback of a download and
                        // goes back to false when the download returns to idle.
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
                // Tells the user that scratching can continue after the video.
                TToast.show(mActivity, "视频结束后可继续刮奖");
                //step6:在获取到广告后展示
                mttRewardVideoAd.showRewardVideoAd(ScratchRewardActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                // Later callbacks do not use this field, so it is cleared once show has been
                // called.
                mttRewardVideoAd = null;
            }
        });
    }

    private void loadGdtVideoAd(String adId){
        // Only the constructor is called here, so the callback below drives showing, retrying and
        // closing.
        new GdtRewardVideo(mActivity,adId, new AdVideoCallBack() {
            @Override
            public void onADLoad() {
                // The indicator is shown again while the GDT ad loads and dismissed when it shows.
                showLoading();
            }

            @Override
            public void onADShow(){
                dismissLoading();
                MobclickAgent.onEvent(mActivity, "jlsp-gk-bg", "刮卡-激励视频曝光");
            }

            @Override
            public void onError() {
                LoadAndPlayAd();
            }

            @Override
            public void onADClose(){
               finish();
            }

            @Override
            public void onADClick(){
                MobclickAgent.onEvent(mActivity, "jlsp-gk-dj", "刮卡-激励视频点击");
                // As with the TTAdNative bar click, a click records the event and closes the
                // screen.
                finish();
            }

            @Override
            public void onVideoComplete() {

            }

        });
    }

    //This is for adVideo
    private void playScratchVideo() {


        // This only logs the platform and code of the entry at index 6 and dismisses the
        // indicator; it loads no ad.
        if (app != null) {
            if (app.getConfigBean() != null && app.getConfigBean().getAd() != null && app.getConfigBean().getAd().get(6) != null && app.getConfigBean().getAd().get(6).getPlatform() != null) {
                Log.i(TAG, "playScratchVideo: platform=" + app.getConfigBean().getAd().get(6).getPlatform());
                Log.i(TAG, "playScratchVideo: code=" + app.getConfigBean().getAd().get(6).getCode());


            }
        }
        dismissLoading();
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
