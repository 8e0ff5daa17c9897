/*
 * Shows a full-screen popup that announces the gold reward with one feed ad underneath, and
 * finishes the host activity when it goes away. The constructor inflates the ad's child view and
 * starts the ad request at once, so the result may arrive before or after onCreate finds the
 * dialog's views. A successful load stores the ad and fills in its title and image. A failed or
 * empty load turns the look button into a close button. onShow then polls every second until the
 * ad is stored, and attaches the child view to the container and registers it for clicks once.
 */
package com.renlerix.mhweather.dialog;

import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.lxj.xpopup.impl.FullScreenPopupView;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.activity.BaseActivity;
import com.renlerix.mhweather.config.TTAdManagerHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 取消按钮弹窗广告
 */

public class GuakaBtnDialog extends FullScreenPopupView {
    public static final String TAG = "刮卡模板广告";

    /**
     * Polling subscription from onShow. It is disposed before a new one starts, as soon as the ad
     * is attached, and on dismiss.
     */
    private Disposable timerDisposable;
    /**
     * Set on the first tick that finds a loaded ad, so the child view is attached and registered
     * at most once per dialog.
     */
    private boolean isBindAdClick = false;
    private boolean isAdFailed = false;//广告请求失败，onCreate 时把查看按钮变成关闭

    private BaseActivity activity;
    private String adId;
    private int gold;//金币
    private TTAdNative adNative;

    private TextView topTv;
    private TextView cancelTv;
    private FrameLayout adRl;
    private TextView adTitleTv;
    private TextView lookTv;
    private ImageView adIv;
    /**
     * Written by the load callback and read by the timer in onShow. While it is null, each tick
     * does nothing.
     */
    private TTFeedAd mTTFeedAd;
    /**
     * Built in the constructor, before the dialog's own layout exists, and added to adRl only once
     * the ad has loaded.
     */
    private LinearLayout adRootView;

    public GuakaBtnDialog(BaseActivity context, String adId, int gold) {
        super(context);
        this.activity = context;
        this.adId = adId;
        this.gold = gold;

        adNative = TTAdManagerHolder.get().createAdNative(activity);

        // Inflated with no parent so it can be added to adRl later. The title and image views are
        // looked up here so the load callback can fill them even before onCreate.
        adRootView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.ad_guaka_child, null);
        adTitleTv = adRootView.findViewById(R.id.adTitleTv);
        adIv = adRootView.findViewById(R.id.adIv);
        // The request starts while the dialog is still being built, so its result can land before
        // onCreate or onShow run.
        loadAd();
    }


    /**
     * Registers both the look button and the whole ad view as click and creative targets. A tap on
     * either is reported to the SDK, logged, and dismisses the popup, which in turn finishes the
     * activity.
     */
    private void bindData(LinearLayout view, TTFeedAd ad) {
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(lookTv);
        clickViewList.add(view);
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(lookTv);
        creativeViewList.add(view);
        ad.registerViewForInteraction(
                view,
                clickViewList,
                creativeViewList,
                new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd adItem) {
                        MobclickAgent.onEvent(activity, "ad-gkdj", "刮卡-弹窗点击");
                        dismiss();
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd adItem) {
                        MobclickAgent.onEvent(activity, "ad-gkdj", "刮卡-弹窗点击");
                        dismiss();
                    }

                    @Override
                    public void onAdShow(TTNativeAd adItem) {
                        // Exposure is only logged here; the popup stays open.
                        MobclickAgent.onEvent(activity, "ad-gkbg", "福利-刮卡成功-弹窗广告曝光");
                    }
                });
    }


    private void loadAd() {
        // Asks for one ad for the given slot id with a 640 by 320 image, with deep links allowed.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)
                .build();
        //请求广告，对请求回调的广告作渲染处理
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            // On failure the look button becomes a plain close button. lookTv is only assigned in
            // onCreate, so a callback that arrives before that leaves isAdFailed for onCreate.
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "onError code=" + code + ", message=" + message);
                isAdFailed = true;
                try {
                    lookTv.setText("关闭");
                    lookTv.setOnClickListener(view -> {
                        dismiss();
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                Log.i(TAG, "onFeedAdLoad ads=" + list);
                // A null or empty list is handled like onError: the flag is kept for onCreate, and
                // the button is switched now if it already exists.
                if (list == null || list.isEmpty()) {
                    isAdFailed = true;
                    try {
                        lookTv.setText("关闭");
                        lookTv.setOnClickListener(view -> {
                            dismiss();
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Only the first ad is used, matching the count of one requested above.
                TTFeedAd ad = list.get(0);
                mTTFeedAd = ad;

                // Stays null unless the first image in the list is present and valid.
                String adIvUrl = null;

                //获取图片
                if (ad != null && ad.getImageList() != null && ad.getImageList().size() > 0) {
                    TTImage image = ad.getImageList().get(0);
                    if (image != null && image.isValid()) {
                        adIvUrl = image.getImageUrl();
                    }
                }
                String title = ad.getTitle();
                String description = ad.getDescription();
                // Shows whichever of title and description is longer, and ties go to the
                // description. For example, a 6-character title and a 20-character description
                // show the description.
                if (title.length() > description.length()) {
                    adTitleTv.setText(title);
                } else {
                    adTitleTv.setText(description);
                }
                Glide.with(activity).load(adIvUrl).into(adIv);
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_guaka_btn;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // These views exist only after the popup's layout is inflated, so callbacks that ran
        // earlier could not reach them.
        topTv = findViewById(R.id.topTv);
        adRl = findViewById(R.id.adRl);
        lookTv = findViewById(R.id.lookTv);
        cancelTv = findViewById(R.id.cancelTv);

        cancelTv.setOnClickListener(view -> {
            dismiss();
        });
        // Replays a failure recorded by a load callback that ran before lookTv was assigned.
        if (isAdFailed) {
            lookTv.setText("关闭");
            lookTv.setOnClickListener(view -> {
                dismiss();
            });
        }

        // The amount is shown bold and colored between the congratulation text and the coin word.
        topTv.setText(Html.fromHtml("恭喜获得<b><font color='#EEAD0E'>" + gold + "金币</font></b>"));
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        // Stops polling so a late tick cannot attach views to a dismissed popup.
        if (timerDisposable != null) timerDisposable.dispose();

        try {
            // Every dismissal, whether from cancel, the close button or an ad click, also finishes
            // the host activity. Failures there are only printed.
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onShow() {
        super.onShow();
        // Disposing first means a second onShow restarts the poll instead of running two at once.
        if (timerDisposable != null) timerDisposable.dispose();
        // Ticks immediately and then once a second. Results are observed on the main thread
        // because the handler adds views.
        timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                            try {
                                if (mTTFeedAd != null) {
                                    if (!isBindAdClick) {
                                        // The poll ends on the first tick that finds the ad. If
                                        // the ad never loads, it keeps running until dismissal.
                                        if (timerDisposable != null) timerDisposable.dispose();
                                        isBindAdClick = true;
                                        // The parent check skips adding a view that is already
                                        // attached elsewhere, which Android would reject.
                                        if (adRootView != null && adRootView.getParent() == null) {
                                            adRl.addView(adRootView);
                                            bindData(adRootView, mTTFeedAd);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        },
                        throwable -> {
                            throwable.printStackTrace();
                        });
    }
}
