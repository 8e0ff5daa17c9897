/*
 * Plays one rewarded video and, once it has been watched, records a single reward row and then
 * opens GoldRewardActivity2. onCreate reads the extras and shows the loading view, then calls
 * LoadAndPlayAd. LoadAndPlayAd picks an ad code from the comma-separated JSON of config ad slot 4
 * and hands it to one of three loaders: TTAdNative, GdtRewardVideo or ATRewardVideoAd. Every
 * loader's error callback calls LoadAndPlayAd again, up to five attempts in total. Completion
 * callbacks go to saveAdReward and close callbacks go to showRewardPopup, and the isRewarded flag
 * links the two.
 */
package com.renlerix.mhweather.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.network.mintegral.MintegralRewardedVideoSetting;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.config.TTAdManagerHolder;
import com.renlerix.mhweather.utils.ads.AdVideoCallBack;
import com.renlerix.mhweather.utils.ads.GdtRewardVideo;

/**
 * 走走金币翻倍视频页：GoldRewardActivity1 点"奖励翻倍/额外奖励"后打开，播放激励视频（配置 ad[4]），
 * 看完记一条翻倍（gold_type 7）或额外（gold_type 8）奖励 multiple_gold，关闭视频后打开 GoldRewardActivity2
 */
public class GoldVideoActivity extends BaseActivity {
    private static final String TAG = "appdev GVA";
    /**
     * Rebuilt by initTopOn on each TopOn attempt; the old instance is destroyed first.
     */
    ATRewardVideoAd mRewardVideoAd;
    private TTRewardVideoAd mttRewardVideoAd;
    private TTAdNative mTTAdNative;
    private String rewardType;
    /**
     * Used only to choose gold_type in saveAdReward; the amount written is multiple_gold.
     */
    private int gold;
    /**
     * Amount recorded and passed on to GoldRewardActivity2; 0 when the extra is missing, in which
     * case nothing is recorded.
     */
    private int multiple_gold;

    MyApp app;
    private String[] adCode;
    /**
     * Counts every call to LoadAndPlayAd, including retries after failures and after unknown ad
     * types.
     */
    private int loadAdTimes = 0;
    /**
     * 本页已记过奖励（只记一次；没看完视频不打开翻倍成功页）
     */
    private boolean isRewarded = false;

    /**
     * Back presses are swallowed, so this page closes only through its own finish() calls.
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
        // Falls back to the inherited uid value when the extra is absent.
        uid = getIntent().getIntExtra("uid", uid);
        rewardType = getIntent().getStringExtra("rewardType");
        gold = getIntent().getIntExtra("gold", 0);
        multiple_gold = getIntent().getIntExtra("multiple_gold", 0);

        // Built from the application context so the loader does not hold this activity.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this.getApplicationContext());

        // The loading view is dismissed only by a show or loaded callback; every failure path
        // either retries or finishes.
        showLoading();
        LoadAndPlayAd();
    }

    private void LoadAndPlayAd () {
        // Attempts are 1 through 5; the sixth call closes the page without any reward.
        loadAdTimes++;
        if(loadAdTimes > 5){
            finish();
            return;
        }

        try {
            // When any part of slot 4 is missing or the JSON is empty, a config fetch is started
            // and the page closes without playing.
            if (app.getConfigBean() == null || app.getConfigBean().getAd() == null || app.getConfigBean().getAd().get(4) == null || app.getConfigBean().getAd().get(4).getJson()==null || app.getConfigBean().getAd().get(4).getJson().length() <= 0) {
                getAppConfig();
                finish();
                return ;
            }
            Log.i(TAG, "LoadAndPlayAd json=" + app.getConfigBean().getAd().get(4).getJson());

            // Attempt 1 uses getAdCode; later attempts use getAdCodeWithNum with loadAdTimes - 1,
            // so attempt 3 passes 2.
            if(loadAdTimes == 1){
                adCode = getAdCode(app.getConfigBean().getAd().get(4).getJson().split(","));
            }else{
                adCode = getAdCodeWithNum(app.getConfigBean().getAd().get(4).getJson().split(","), loadAdTimes-1);
            }

            if(adCode == null){
                Log.i(TAG, "LoadAndPlayAd: adCode null");
                finish();
                return;
            }

            // adCode[0] picks the loader and adCode[1] is the placement id handed to it.
            if (adCode[0].equals("1-3")) {
                loadAd(adCode[1], TTAdConstant.VERTICAL);
            }else if(adCode[0].equals("2-3")){
                loadGdtVideoAd(adCode[1]);
            }else if(adCode[0].equals("3-3")){
                initTopOn(adCode[1]);
                mRewardVideoAd.load();
            }else{
                // An unrecognised type is skipped by recursing, and it still counts toward the
                // five-attempt limit.
                LoadAndPlayAd();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while choosing or starting an ad closes the page.
            finish();
        }
    }

    private void initTopOn(String placementId) {
        // The previous ad must be destroyed before a retry creates a new one for the next
        // placement.
        if (mRewardVideoAd != null) {
            mRewardVideoAd.onDestory();
            mRewardVideoAd = null;
        }

        mRewardVideoAd = new ATRewardVideoAd(this, placementId);
        mRewardVideoAd.setUserData("test_userid_001","");
        mRewardVideoAd.addSetting(6, new MintegralRewardedVideoSetting());
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.i(TAG, "topon AdLoaded");
                dismissLoading();
                // Shown as soon as it finishes loading; there is no preload.
                mRewardVideoAd.show();
            }

            @Override
            public void onRewardedVideoAdFailed(AdError errorCode) {
                Log.i(TAG, "topon AdFailed error:" + errorCode.printStackTrace());
                // A load failure moves on to the next attempt.
                LoadAndPlayAd();
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                Log.i(TAG, "topon AdPlayStart");
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                Log.i(TAG, "topon AdPlayEnd");
                // For TopOn, reaching the end of playback is what counts as watched.
                saveAdReward();
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError errorCode, ATAdInfo entity) {
                Log.i(TAG, "topon AdPlayFailed error:" + errorCode.printStackTrace());
                // A playback failure also moves on to the next attempt.
                LoadAndPlayAd();
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                Log.i(TAG, "topon AdPlayClicked");
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                Log.i(TAG, "topon AdClosed");
                // Closing the ad ends the page, and showRewardPopup decides whether the result
                // page opens.
                showRewardPopup();
            }

            @Override
            public void onReward(ATAdInfo entity) {
                Log.i(TAG, "topon onReward");
            }
        });
    }

    /**
     * 加载穿山甲激励视频，加载后直接播放
     */
    private void loadAd(String codeId, int orientation) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)   //奖励的数量
                .setUserID("user123")//用户id,必传参数
                .setMediaExtra("media_extra") //附加参数，可选
                .setOrientation(orientation)
                .build();

        // The slot is built before this check, but without a loader nothing is requested.
        if(mTTAdNative == null){
            return;
        }
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load error moves on to the next attempt, the same as the other two loaders.
                LoadAndPlayAd();
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        dismissLoading();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        showRewardPopup();
                    }

                    @Override
                    public void onVideoComplete() {
                        // Only a completed video records the reward; a skipped video reaches
                        // onAdClose without it, so no result page opens.
                        saveAdReward();
                    }

                    @Override
                    public void onVideoError() {
                        LoadAndPlayAd();
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                // Played right away, and the field is cleared afterwards so this ad object is not
                // shown again.
                mttRewardVideoAd.showRewardVideoAd(GoldVideoActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                mttRewardVideoAd = null;
            }
        });
    }

    private void loadGdtVideoAd(String codeId){
        // Same callback contract as the other loaders: show dismisses loading, complete records,
        // close finishes, error retries.
        new GdtRewardVideo(GoldVideoActivity.this, codeId, new AdVideoCallBack() {
            @Override
            public void onADClose() {
                showRewardPopup();
            }

            @Override
            public void onError() {
                Log.i(TAG, "onError: loadGdtVideoAd");
                LoadAndPlayAd();
            }

            @Override
            public void onADShow() {
                dismissLoading();
            }

            @Override
            public void onVideoComplete() {
                saveAdReward();
            }

            @Override
            public void onADLoad() {
                Log.i(TAG, "loadGdtVideoAd onADLoad");
            }

            @Override
            public void onADClick() {
            }
        });
    }

    /**
     * 视频关闭：看完了打开翻倍成功页 GoldRewardActivity2，然后关闭本页
     */
    private void showRewardPopup() {
        // The result page opens only if saveAdReward stored a row; otherwise the page just closes.
        if (isRewarded) {
            Intent intent = new Intent();
            // Forwards the same four extras this page received, so the result page sees the
            // original gold and amount.
            intent.putExtra("rewardType", rewardType);
            intent.putExtra("uid", uid);
            intent.putExtra("gold", gold);
            intent.putExtra("multiple_gold", multiple_gold);
            intent.setClass(getApplicationContext(), GoldRewardActivity2.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * 记奖励：gold 小于 100 为翻倍奖励（gold_type 7），不小于 100 为额外奖励（gold_type 8），金额为 multiple_gold
     */
    private void saveAdReward() {
        // Guards against a second completion callback adding a second row.
        if (isRewarded) return;
        // Needs a user id, an open database and a positive amount; otherwise nothing is stored and
        // isRewarded stays false.
        if (uid > 0 && sqLiteDatabase != null && multiple_gold > 0) {
            ContentValues values = new ContentValues();
            values.put("gold", multiple_gold);
            values.put("multiple_gold", multiple_gold);
            // gold 50 gives type 7 and gold 100 gives type 8, so the cut-off is gold > 99.
            values.put("gold_type", gold > 99 ? 8 : 7);
            long id = sqLiteDatabase.insert("gold", null, values);
            // SQLiteDatabase.insert returns -1 on failure, so the flag and the user total change
            // only when the row was actually written.
            if (id > 0) {
                isRewarded = true;
                updateUserGold(multiple_gold);
            }
        } else {
            Log.i(TAG, "saveAdReward: uid为空");
        }
    }
}
