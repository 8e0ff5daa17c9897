/*
 * Launch screen that decides whether to show a splash ad before opening MainActivity, using a
 * ConfigBean taken from MyApp or parsed from JSON cached in MMKV under "myConfig". When
 * firstRedBag is 0 or no ad code is enabled, it opens MainActivity after one second. Otherwise it
 * loads a TTAdNative or SplashAD ad, chosen by the first ad entry's json field. Several exits race
 * toward MainActivity: the MSG_GO_MAIN handler fallback, two RxJava one-second countdowns, SDK
 * callbacks, the countdown label and onResume after onStop; mHasLoaded and isDaojishiTime switch
 * the fallbacks off once an ad shows. It also stores a "tabs" value chosen from the located city
 * and starts HLocation.
 */
package com.renlerix.mhweather.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.google.gson.Gson;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.bean.ConfigBean;
import com.renlerix.mhweather.config.TTAdManagerHolder;
import com.renlerix.mhweather.helper.HLocation;
import com.renlerix.mhweather.utils.LocationUtils;
import com.renlerix.mhweather.utils.MmkvTools;
import com.renlerix.mhweather.utils.TToast;
import com.renlerix.mhweather.utils.WeakHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.TimeUnit;

/**
 * Implements WeakHandler.IHandler so that mHandler delivers MSG_GO_MAIN back to handleMsg.
 */
public class SplashActivity extends BaseActivity implements WeakHandler.IHandler{

    private static final String TAG = "gujunqi SplashActivity";

    private SplashAD splashAD;
    private String configString;

    /**
     * Hosts the ad view; it stays null on paths that never inflate activity_splash_csj, which is
     * why onDestroy checks it.
     */
    private FrameLayout mSplashContainer;
    /**
     * Set in onStop; the next onResume then drops pending handler messages and jumps straight to
     * MainActivity.
     */
    private boolean mForceGoMain;
    /**
     * True once an ad is on screen or the TTAdNative load has ended in error or timeout; from then
     * on handleMsg ignores MSG_GO_MAIN.
     */
    private boolean mHasLoaded;
    private TTAdNative mTTAdNative;
    private final WeakHandler mHandler = new WeakHandler(this);
    /**
     * One slot shared by jumpAfterTime and daojishi; daojishi disposes the earlier subscription
     * before replacing it, and onDestroy disposes whichever is left.
     */
    private Disposable jumpDisposable;
    private static final int MSG_GO_MAIN = 1;
    /**
     * Milliseconds. Used as the TTAdNative load timeout and as the delay of the MSG_GO_MAIN
     * fallback.
     */
    private static final int AD_TIME_OUT = 3000;

    /**
     * Cleared in onCreate unless the first ad entry's append1 is "1"; false hides bottomRl on the
     * ad layout.
     */
    private boolean isShowBottomPic = true;

    /**
     * Countdown label on the ad layout; tapping it logs the "ad-kptg" event and opens
     * MainActivity.
     */
    private TextView adDaojishiTv;

    Runnable getAppConfigTask = new Runnable() {
        @Override
        public void run() {
            getAppConfig();
        }
    };

    /**
     * Seconds left, shared by both countdowns: jumpAfterTime counts down from whatever value it
     * finds, while daojishi first resets it to 5.
     */
    private long delayTime = 5;
    /**
     * Set by daojishi; after that jumpAfterTime no longer jumps, so only the visible countdown
     * decides when to leave.
     */
    private boolean isDaojishiTime = false;

    /**
     * Visible countdown, started when the SplashAD ad appears. Worked example: the label first
     * shows 5s, ticks 1 to 4 show 4s down to 1s, and tick 5 brings delayTime to 0 and opens
     * MainActivity, about five seconds after the ad appeared. Later ticks still arrive; the
     * isFinishing guard absorbs them until onDestroy disposes the subscription. A stream error
     * also leads to MainActivity.
     */
    private void daojishi(){
        isDaojishiTime = true;
        // Disposing first stops jumpAfterTime's timer. Otherwise both timers would decrement the
        // same delayTime and this countdown would run twice as fast.
        if(jumpDisposable!=null) jumpDisposable.dispose();
        delayTime = 5;
        adDaojishiTv.setVisibility(View.VISIBLE);
        adDaojishiTv.setText(delayTime + "s | 跳过");
        // interval emits on a background scheduler; observeOn moves each tick to the main thread
        // because the tick updates a view and may start an activity.
        jumpDisposable = Observable.interval(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    delayTime--;
                    if (delayTime > 0) {
                        adDaojishiTv.setText(delayTime + "s | 跳过");
                    } else {
                        goToMainActivity();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    goToMainActivity();
                });
    }

    /**
     * Does nothing unless both fine and coarse location are already granted; it never asks for
     * them. From the location passed to getLastKnownLocation it resolves a locality name and
     * writes MMKV "tabs": 3 when the name is one of the four listed cities and 4 for any other.
     * For example, "深圳市" gives 3.
     */
    private void getLocate() {
        //检查权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationUtils.register(this, 0, 0, new LocationUtils.OnLocationChangeListener() {
                //获取经纬度
                @Override
                public void getLastKnownLocation(Location location) {
                    String locality = LocationUtils.getLocality(SplashActivity.this, location.getLatitude(), location.getLongitude());
                    if(locality.equals("北京市") || locality.equals("上海市") || locality.equals("广州市") || locality.equals("深圳市")){
                        MmkvTools.getInstance().putInt("tabs",3);
                    }else{
                        MmkvTools.getInstance().putInt("tabs",4);
                    }
                }
                //位置发生改变
                @Override
                public void onLocationChanged(Location location) {}
                //位置状态发生改变
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {}
            });
        }
    }

    /**
     * Starts MainActivity and finishes the splash, so Back does not return here.
     */
    private void goToMainActivity() {
        // Several paths may fire in one session; only the first opens MainActivity.
        if (isFinishing()) return;
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Silent fallback jump while the ad loads. It counts delayTime down one per second from its
     * current value and opens MainActivity at 0, unless the visible countdown has started by then.
     */
    private void jumpAfterTime(){
        // Only loadGdtAd calls this, while delayTime still holds its initial 5, so the jump falls
        // about five seconds after the fetch starts. That is later than the 3-second MSG_GO_MAIN
        // fallback, which stays armed until mHasLoaded is set.
        jumpDisposable = Observable.interval(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    delayTime--;
                    if (delayTime <= 0 && !isDaojishiTime) {
                        goToMainActivity();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    if (!isDaojishiTime) goToMainActivity();
                });
    }

    /**
     * 按配置加载开屏广告
     */
    private void loadComplexAd() {
        if(configBean==null) getAppConfig();
        // Only the first ad entry counts. Its json field is split on commas, and getAdCode turns
        // that into a pair: a type key in [0] and the code id passed to the loader in [1].
        if(configBean!=null && configBean.getAd()!=null && configBean.getAd().get(0)!=null){
            if(configBean.getAd().get(0).getJson()!=null){
                String[] tmpArr = configBean.getAd().get(0).getJson().split(",");
                String[] retArr = getAdCode(tmpArr);
                // "1-0" selects the TTAdNative loader and "2-0" the SplashAD loader. Any other
                // key, or a null json, loads nothing; the MSG_GO_MAIN queued in onCreate then
                // opens MainActivity after AD_TIME_OUT because mHasLoaded stays false.
                if(retArr[0].equals("1-0")){    //穿山甲广告
                    loadSplashAd(retArr[1]);
                }else if(retArr[0].equals("2-0")){  //广点通广告
                    loadGdtAd(retArr[1]);
                }
            }
        }
    }

    /**
     * 加载广点通开屏广告
     */
    private void loadGdtAd(String codeId) {
        // A second MSG_GO_MAIN joins the one queued in onCreate. Both are ignored once onADPresent
        // sets mHasLoaded; if the ad never appears, the earlier one leaves at about 3 s.
        mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AD_TIME_OUT);
        // adDaojishiTv is handed to the SDK along with the container-less constructor arguments;
        // "ad-kpdj" and "ad-kpbg" are the MobclickAgent event ids for click and exposure, shared
        // with the TTAdNative path.
        splashAD = new SplashAD(mActivity, adDaojishiTv, "1110149878", codeId, new SplashADListener() {
            @Override
            public void onADClicked() {
                MobclickAgent.onEvent(mActivity,"ad-kpdj","开屏-点击");
            }

            @Override
            public void onADDismissed() {
                goToMainActivity();
            }

            @Override
            public void onADExposure() {
                Log.i(TAG, "onADExposure");
            }

            @Override
            public void onADPresent() {
                MobclickAgent.onEvent(mActivity,"ad-kpbg","开屏-曝光");
                // The ad is on screen: MSG_GO_MAIN no longer acts, as after onSplashAdLoad.
                mHasLoaded = true;
                // Replaces the silent timer with the visible countdown, so the five seconds
                // restart from the moment the ad appears.
                daojishi();
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                Log.i(TAG, "onADTick");
            }

            @Override
            public void onNoAD(AdError adError) {
                // With no ad available, the splash leaves at once instead of waiting for a
                // fallback.
                goToMainActivity();
            }
        }, 0);
        //指定广告容器，拉取并展示广告
        splashAD.fetchAndShowIn(mSplashContainer);

        //延时跳转到主页
        jumpAfterTime();
    }

    /**
     * 加载穿山甲广告
     */
    private void loadSplashAd(String codeId) {
        //创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        //加载开屏广告
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            // The request asks for a 1080x1920 image, allows deep links and gives the SDK
            // AD_TIME_OUT to answer, the same 3 s as the handler fallback. Each terminal callback
            // sets mHasLoaded before leaving, so a MSG_GO_MAIN that is still queued does nothing.
            @MainThread
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, message);
                mHasLoaded = true;
                goToMainActivity();
            }

            @MainThread
            @Override
            public void onTimeout() {
                mHasLoaded = true;
                goToMainActivity();
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // removeCallbacksAndMessages(null) clears the MSG_GO_MAIN queued in onCreate. From
                // here, only the ad's own callbacks, the countdown label or onResume lead to
                // MainActivity.
                mHasLoaded = true;
                mHandler.removeCallbacksAndMessages(null);
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // Removing existing children leaves the SDK view as the container's only child; if
                // there is no view, there is nothing to show, so the splash leaves immediately.
                if (view != null) {
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(view);
                } else {
                    goToMainActivity();
                }

                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(TAG, "onAdClicked");
                        MobclickAgent.onEvent(getBaseContext(),"ad-kpdj","开屏-点击");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        MobclickAgent.onEvent(getBaseContext(),"ad-kpbg","开屏-曝光");
                    }

                    // Skip and time-over are the two ends of a shown TTAdNative ad, and both open
                    // MainActivity; only skip is logged, under the same "ad-kptg" event as tapping
                    // adDaojishiTv.
                    @Override
                    public void onAdSkip() {
                        MobclickAgent.onEvent(getBaseContext(),"ad-kptg","开屏-跳过");
                        goToMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        goToMainActivity();
                    }
                });
                // The download listener is attached only for download-type ads, and its callbacks
                // only record the first active download in hasShow.
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName,
                                                     String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName,
                                                     String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName,
                                                     String appName) {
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
        }, AD_TIME_OUT);
    }

    /**
     * Only MSG_GO_MAIN is handled; it leaves only while mHasLoaded is false, that is, while no ad
     * is on screen and the TTAdNative load has not ended.
     */
    @Override
    public void handleMsg(@NonNull Message msg) {
        switch (msg.what) {
            case MSG_GO_MAIN:
                if (!mHasLoaded) {
                    goToMainActivity();
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this,"qdym","启动页面");
        getLocate();
        // configBean is inherited. The MyApp copy wins; otherwise the cached "myConfig" JSON is
        // parsed. With neither, code stays empty and the plain splash path runs.
        configBean = MyApp.getInstance().getConfigBean();
        if(configBean == null){
            configString = MmkvTools.getInstance().getString("myConfig",null);
            if(configString!=null){
                Gson gson = new Gson();
                configBean = gson.fromJson(configString, ConfigBean.class);
            }
        }
        String code = "";
        // code is non-empty only when db_status and p1 are both "1" and the ad list has a first
        // entry, and it alone chooses between the ad layout and the plain splash. For example,
        // db_status "1" with p1 "0" keeps code "" and shows no ad.
        if(configBean!=null && configBean.getChannel()!=null && configBean.getChannel().getDb_status()!=null
                && configBean.getAd()!=null && !configBean.getAd().isEmpty()){
            if(configBean.getChannel().getDb_status().equals("1") && "1".equals(configBean.getChannel().getP1())){  //1-开启模式
                code = configBean.getAd().get(0).getCode();
            }
            if(!"1".equals(configBean.getAd().get(0).getAppend1())){
                isShowBottomPic = false;
            }
        }
        // A firstRedBag of 0 skips ads and both layouts: no content view is set, and MainActivity
        // opens after 1000 ms.
        if(MmkvTools.getInstance().getInt("firstRedBag",0)==0){
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                }
            };
            handler.postDelayed(runnable, 1000);
        }else{

            if(code.length()>0){
                setContentView(R.layout.activity_splash_csj);
                if(!isShowBottomPic)findViewById(R.id.bottomRl).setVisibility(View.GONE);

                adDaojishiTv = findViewById(R.id.adDaojishiTv);
                adDaojishiTv.setOnClickListener(v->{
                    MobclickAgent.onEvent(getBaseContext(),"ad-kptg","开屏-跳过");
                    goToMainActivity();
                });

                mSplashContainer = findViewById(R.id.splash_container);
                // mTTAdNative has to exist before loadComplexAd runs, because that may call
                // loadSplashAd on it.
                mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
                // Fallback in case no ad loads within AD_TIME_OUT; onSplashAdLoad cancels it.
                mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AD_TIME_OUT);
                loadComplexAd();
            }else{
                setContentView(R.layout.activity_splash);
                // On API 21 and above, the plain splash draws under the status bar: the insets
                // listener keeps the left, right and bottom system insets but replaces the top one
                // with 0, and the status bar is made transparent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    View decorView = window.getDecorView();
                    //让应用的主体内容占用系统状态栏的空间
                    decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                        @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
                        @Override
                        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                            WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
                            return defaultInsets.replaceSystemWindowInsets(
                                    defaultInsets.getSystemWindowInsetLeft(),
                                    0,
                                    defaultInsets.getSystemWindowInsetRight(),
                                    defaultInsets.getSystemWindowInsetBottom());
                        }
                    });

                    // Asks for insets to be dispatched again so that the new listener takes effect
                    // on the current window.
                    ViewCompat.requestApplyInsets(decorView);
                    window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
                }

                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        //延迟跳转
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        // Unlike goToMainActivity, this path finishes before starting the intent;
                        // either order opens MainActivity and drops the splash from the back
                        // stack.
                        SplashActivity.this.finish();
                        SplashActivity.this.startActivity(intent);
                    }
                };
                handler.postDelayed(runnable, 1000);
            }
        }

        // Runs on every branch, including those that have already scheduled the jump to
        // MainActivity.
        HLocation.getInstance().locate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops whichever countdown is still ticking, so it cannot touch views or start
        // MainActivity after destruction.
        if(jumpDisposable!=null) jumpDisposable.dispose();
        try {
            //銷毀歡迎界面，避免內存洩漏
            if (mSplashContainer != null) {
                mSplashContainer.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the MobclickAgent.onResume call in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        MobclickAgent.onResume(this);
        // Once onStop has set mForceGoMain, coming back cancels the handler fallback and leaves
        // instead of resuming the splash.
        if (mForceGoMain) {
            mHandler.removeCallbacksAndMessages(null);
            goToMainActivity();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records that the splash left the foreground, so the next onResume goes straight to
        // MainActivity.
        mForceGoMain = true;
    }

    private void showToast(String msg) {
        TToast.show(SplashActivity.this, msg);
    }

}
