/*
 * Full-screen popup that loads a splash ad into its container and closes itself when the ad ends,
 * fails, times out or is skipped. The constructor reads the activity's config to decide whether
 * the bottom picture stays visible. onCreate then binds the views, starts the ad request and
 * starts a one-second fallback timer that closes the dialog once delayTime reaches zero, unless
 * the countdown flag has been set. Timer subscriptions go into one CompositeDisposable, which
 * onDismiss disposes so no tick runs after the dialog closes.
 */
package com.renlerix.mhweather.dialog;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.lxj.xpopup.impl.FullScreenPopupView;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.activity.BaseActivity;
import com.renlerix.mhweather.config.TTAdManagerHolder;

import java.util.concurrent.TimeUnit;

/**
 * 描    述：开屏广告
 */
public class SplashDialog extends FullScreenPopupView {
    private FrameLayout splash_container;
    private BaseActivity activity;


    public SplashDialog(@NonNull BaseActivity activity, String adId) {
        super(activity);
        this.activity=activity;
        this.adId=adId;



        // Only the literal "1" in append1 of the first ad config keeps the bottom picture, and any
        // other value hides it. An exception while reading it, for example an empty ad list or a
        // null value, is only printed and leaves the default true.
        try {
            String csjBottomPic = activity.configBean.getAd().get(0).getAppend1();
            if (!csjBottomPic.equals("1")) {
                isShowBottomPic = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Field initializers run before the constructor body, so the false set there is not
     * overwritten by this default even though the declaration sits below the constructor.
     */
    private boolean isShowBottomPic = true;
    /**
     * Seconds left, shared by both timers: each tick of either interval decrements it, and
     * daojishi resets it to 5 before its own countdown.
     */
    private long delayTime = 5;
    private TextView adDaojishiTv;//倒计时看广告
    private Disposable jumpDisposable;//跳过倒计时
    private boolean isDaojishiTime = false;//是否在进行倒计时
    private String adId;


    public static final String TAG = "开屏广告弹窗";
    private CompositeDisposable mCompositeDisposable;//RxJava 管理者

    @Override
    protected int getImplLayoutId() {
        return R.layout.activity_splash_csj;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        splash_container = findViewById(R.id.splash_container);
        adDaojishiTv = findViewById(R.id.adDaojishiTv);

        if (!isShowBottomPic) {
            findViewById(R.id.bottomRl).setVisibility(View.GONE);
        }

        // Tapping the countdown label closes the dialog at once, whatever state the ad request is
        // in.
        adDaojishiTv.setOnClickListener(view -> {
            dismiss();
        });

        //创建RxJava管理者
        mCompositeDisposable = new CompositeDisposable();

        // The CompositeDisposable must exist before these two calls, because jumpAfterTime adds
        // its subscription to it immediately.
        fetchCsj(adId);
        // Fallback so the dialog still closes after about five seconds if the ad request never
        // calls back.
        jumpAfterTime();
    }


    //倒计时
    private void daojishi() {
        isDaojishiTime = true;
        if (jumpDisposable != null) {
            jumpDisposable.dispose();
        }
        delayTime = 5;

        adDaojishiTv.setVisibility(View.VISIBLE);
        adDaojishiTv.setText(delayTime + "s | 跳过");
        jumpDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                            delayTime--;
                            if (delayTime > 0) {
                                adDaojishiTv.setText(delayTime + "s | 跳过");
                            } else {
                                dismiss();
                            }
                        }
                        , throwable -> {
                            throwable.printStackTrace();
                            dismiss();
                        });
        mCompositeDisposable.add(jumpDisposable);
    }


    //穿山甲开屏广告请求
    private void fetchCsj(String codeId) {
        // Asks for a 1080x1920 image with deep links allowed. The final 5000 passed to
        // loadSplashAd is the load timeout in milliseconds, after which onTimeout fires.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int code, String message) {
                // Load failure closes the dialog straight away instead of waiting for the fallback
                // timer.
                Log.d(TAG, message);
                dismiss();
            }

            @MainThread
            @Override
            public void onTimeout() {
                dismiss();
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d(TAG, "开屏广告请求成功");
                // A null ad returns without dismissing, which leaves the fallback timer to close
                // the dialog.
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // Cleared first so a repeated load callback cannot stack two splash views in the
                // container.
                splash_container.removeAllViews();
                //把SplashView 添加到ViewGroup中
                splash_container.addView(view);

                // Only the ad's skip and time-over events close the dialog; clicks and shows are
                // just logged.
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(TAG, "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(TAG, "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d(TAG, "onAdSkip");
                        dismiss();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d(TAG, "onAdTimeOver");
                        dismiss();
                    }
                });

            }
        }, 5000);
    }


    //N s后关闭弹窗
    private void jumpAfterTime() {
        // Ticks once per second on the main thread. Starting from delayTime 5, the fifth tick,
        // about 5 s after onCreate, brings it to 0 and dismisses. Later ticks keep counting below
        // zero and the condition stays true until onDismiss disposes the subscription.
        jumpDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                            delayTime--;
                            if (delayTime <= 0 && !isDaojishiTime) {
                                dismiss();
                            }
                        }
                        , throwable -> {
                            // An error ends the interval, so the dialog is closed here too unless
                            // the countdown flag is set.
                            throwable.printStackTrace();
                            if (!isDaojishiTime) {
                                dismiss();
                            }
                        });
        mCompositeDisposable.add(jumpDisposable);
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        // Ends both countdowns, whichever way the dialog was closed.
        mCompositeDisposable.dispose();
    }

    private void showToast(String error) {
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(MyApp.getInstance(), error, Toast.LENGTH_SHORT).show();
        }
    }
}
