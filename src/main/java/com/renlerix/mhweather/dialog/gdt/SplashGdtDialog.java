/*
 * Full-screen popup that shows a splash ad from the com.qq.e ad SDK and reports start-page,
 * exposure, click and skip events to Umeng analytics. onCreate binds the views, then starts the ad
 * with loadAd and a five-second fallback timer with jumpAfterTime. When the ad presents, daojishi
 * swaps that timer for a visible five-second skip countdown on adDaojishiTv. The dialog closes on
 * a skip tap, when the countdown reaches zero, or when the SDK reports no ad or its own dismissal,
 * and onDismiss disposes the shared CompositeDisposable holding every timer.
 */
package com.renlerix.mhweather.dialog.gdt;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import com.lxj.xpopup.impl.FullScreenPopupView;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.TimeUnit;

public class SplashGdtDialog extends FullScreenPopupView {
    private FrameLayout splash_container;
    /**
     * Shared by both timers; daojishi resets it to 5 so the visible countdown starts from five
     * however far the fallback timer had already counted.
     */
    private long delayTime = 5;
    private TextView adDaojishiTv;//倒计时看广告

    private Disposable jumpDisposable;//跳过倒计时
    /**
     * Set only by daojishi; once true, ticks and errors of the fallback timer no longer close the
     * dialog.
     */
    private boolean isDaojishiTime = false;//是否在进行倒计时
    private BaseActivity activity;
    private String adId;
    public static final String TAG = "demo splashGdtDialog";
    private CompositeDisposable mCompositeDisposable;//RxJava 管理者

    private SplashAD splashAD;

    public SplashGdtDialog(@NonNull BaseActivity activity, String adId) {
        super(activity);
        Log.i(TAG, "SplashGdtDialog: adId=" + adId);
        this.activity = activity;
        this.adId = adId;


    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.activity_splash_csj;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        splash_container = findViewById(R.id.splash_container);
        adDaojishiTv = findViewById(R.id.adDaojishiTv);
        // Logs the skip event before closing, so every tap on the label is counted.
        adDaojishiTv.setOnClickListener(view -> {
            //umeng
            MobclickAgent.onEvent(activity, "ad-kptg", "开屏-跳过");
            dismiss();
        });


        //创建RxJava管理者
        mCompositeDisposable = new CompositeDisposable();


        // The CompositeDisposable must exist first: jumpAfterTime adds to it at once, and daojishi
        // adds to it when the ad presents.
        loadAd();

        jumpAfterTime();

    }

    @Override
    protected void onShow() {
        // Logs the start-page event each time the popup is shown.
        super.onShow();
        //umeng
        MobclickAgent.onEvent(activity, "qdym", "启动页面");
    }

    //广点通开屏广告请求
    private void loadAd() {
        // adDaojishiTv is handed to the SDK as the skip view and 0 as the fetch delay. The
        // listener routes no-ad and ad-dismissed to dismiss, and starts the visible countdown when
        // the ad presents.
        splashAD = new SplashAD(activity, adDaojishiTv, "1110149878", adId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                Log.i(TAG, "onADDismissed");
                dismiss();
            }

            @Override
            public void onNoAD(AdError error) {
                Log.i(TAG, "onNoAD");
                dismiss();
            }

            @Override
            public void onADPresent() {
                Log.i(TAG, "onADPresent");
                //umeng
                MobclickAgent.onEvent(activity, "ad-kpbg", "开屏-曝光");
                // Replaces the fallback timer with the on-screen countdown.
                daojishi();
            }

            @Override
            public void onADClicked() {
                Log.i(TAG, "onADClicked");
                //umeng
                MobclickAgent.onEvent(activity, "ad-kpdj", "开屏-点击");
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                Log.i(TAG, "onADTick");
            }

            @Override
            public void onADExposure() {
                Log.i(TAG, "onADExposure");
            }
        }, 0);
        //获取开屏广告并显示在容器中
        splashAD.fetchAndShowIn(splash_container);
    }


    //倒计时
    private void daojishi() {
        // Disposes the fallback interval and restarts from 5. The label shows "5s | 跳过", then 4,
        // 3, 2 and 1 on the next ticks, and the fifth tick brings delayTime to 0 and dismisses,
        // about five seconds after the ad appeared.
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

    //N s后关闭弹窗
    private void jumpAfterTime() {
        // Fallback timer: from delayTime 5, the fifth tick reaches 0 and closes the dialog, unless
        // onADPresent has already started the countdown.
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
                            // the countdown has taken over.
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
}
