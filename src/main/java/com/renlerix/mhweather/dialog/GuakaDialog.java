/*
 * Shows a full-screen gold-reward popup with a countdown before its close button. It carries one
 * ad from one of three sources chosen by app config: a custom-rendered feed ad held by AdBigTool,
 * a Pangle template ad, or a GDT template ad. The constructor reads the config and starts the
 * matching load, whose result lands in csjAdView or in the helper objects. onShow runs a
 * once-a-second tick that attaches whichever ad has become ready into express_container at most
 * once, and counts down to the close button. Dismissal releases the ads, stops the tick and
 * finishes the host activity.
 */
package com.renlerix.mhweather.dialog;

import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lxj.xpopup.impl.FullScreenPopupView;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.activity.BaseActivity;
import com.renlerix.mhweather.activity.DislikeDialog;
import com.renlerix.mhweather.config.TTAdManagerHolder;
import com.renlerix.mhweather.utils.AdBigTool;
import com.renlerix.mhweather.utils.LogUtils;
import com.renlerix.mhweather.utils.ads.GdtAdFeed;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GuakaDialog extends FullScreenPopupView {
    public static final String TAG = "---GuakaDialog---";

    /**
     * Tick subscription from onShow. It is disposed when the countdown ends, before a restart and
     * on dismiss.
     */
    private Disposable timerDisposable;
    private int showType = 1;//1自渲染，2穿山甲模板，3广点通模板
    /**
     * Countdown start. Each tick decrements first, so the text reads 3, 2, 1, and the close button
     * appears on the fourth tick, about three seconds after showing.
     */
    private int timeCount = 4;
    /**
     * Marks that the ad has been put into express_container. On the GDT path it is set only once
     * showAd reports success.
     */
    private boolean isBindAdClick = false;

    private BaseActivity activity;
    private String adId;
    private int gold;//金币
    private TextView tv_time;
    private TextView tv_reward;
    private LinearLayout centerLl;
    private FrameLayout express_container;
    private ImageView iv_reward_gif;
    private View tv_close;

    private TTAdNative mTTAdNative;
    private GdtAdFeed gdtAdFeed;//广点通
    private AdBigTool adBigTool;//自定义渲染view
    private View csjAdView;//穿山甲渲染的view

    /**
     * Time the template ad's render was started, used only to log how long a failed render took.
     */
    private long startTime = 0;
    private TTNativeExpressAd mTTAd;

    public GuakaDialog(BaseActivity activity, String adId, int gold, AdBigTool adBigTool) {
        super(activity);
        this.activity = activity;
        this.adId = adId;
        this.gold = gold;
        this.adBigTool = adBigTool;

        // Any failure while reading the config, such as a missing entry or a short code array, is
        // caught and leaves showType at 1 with nothing loaded here.
        try {
            if (activity.configBean != null) {
                // The sixth ad entry holds a comma-separated list that getAdCode reduces to a type
                // code at index 0 and a slot id at index 1.
                String adCode = activity.configBean.getAd().get(5).getJson();
                String[] adCodes = activity.getAdCode(adCode.split(","));
                // Only the three codes below start a load. Any other code leaves showType at its
                // default of 1.
                if (adCodes[0].equals("1-1")) {//穿山甲自渲染
                    LogUtils.showLog(TAG, "穿山甲自渲染");
                    showType = 1;
                    // Loading is delegated to the shared AdBigTool, whose feed ad and views the
                    // tick later reads.
                    adBigTool.loadAd(adCodes[1]);
                } else if (adCodes[0].equals("1-2")) {//穿山甲模板
                    showType = 2;
                    LogUtils.showLog(TAG, "穿山甲模板");
                    //创建TTAdNative对象,用于调用广告请求接口
                    mTTAdNative = TTAdManagerHolder.get().createAdNative(getContext());
                    loadCsjMubanAd(adCodes[1]);
                } else if (adCodes[0].equals("2-2")) {//广点通模板
                    LogUtils.showLog(TAG, "广点通模板");
                    showType = 3;
                    loadGdtAd(adCodes[1]);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The template ad's view is kept only after a successful render, and the tick then moves it
     * into the container. A failed render is logged and leaves csjAdView null, so nothing is
     * shown.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                LogUtils.showLog(TAG, "onAdClicked");
                MobclickAgent.onEvent(activity, "ad-gkdj", "刮卡-弹窗点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                LogUtils.showLog(TAG, "onAdShow");
                MobclickAgent.onEvent(activity, "ad-gkbg", "福利-刮卡成功-弹窗广告曝光");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - startTime));
                LogUtils.showLog(TAG, "onRenderFail");

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                LogUtils.showLog(TAG, "onRenderSuccess");
                csjAdView = view;
            }
        });

        // Installs the SDK's own dislike callback rather than DislikeDialog.
        bindDislike(ad, false);
    }

    /**
     * Registers the custom-rendered view as the only click and creative target. A click is logged
     * and dismisses the popup, which also finishes the activity.
     */
    private void bindData(LinearLayout view, TTFeedAd ad) {
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(view);
        List<View> creativeViewList = new ArrayList<>();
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
                        MobclickAgent.onEvent(activity, "ad-gkbg", "福利-刮卡成功-弹窗广告曝光");
                    }
                });
    }

    /**
     * Either way, choosing a dislike reason empties express_container. With customStyle true and
     * no filter words, no dislike handling is set at all.
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }

            final DislikeDialog dislikeDialog = new DislikeDialog(getContext(), words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //用户选择不喜欢原因后，移除广告展示
                    express_container.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                //用户选择不喜欢原因后，移除广告展示
                express_container.removeAllViews();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 穿山甲模板广告
     *
     * @param adId
     */
    private void loadCsjMubanAd(String adId) {
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(MyApp.px2dp(activity, MyApp.getScreenWidth(activity) - MyApp.dip2px(activity, 46)), 0)//期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)
                .build();


        //请求广告，设置请求监听回调
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            // On failure, whatever is in the container is cleared. The null check covers errors
            // that arrive before onCreate has looked the container up.
            @Override
            public void onError(int code, String message) {
                LogUtils.showLog(TAG, "onError code=" + code + ", message=" + message);
                if (express_container != null) express_container.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result is ignored, so csjAdView stays null and the tick never attaches
                // anything.
                if (ads == null || ads.size() == 0) return;
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                // The render outcome arrives later in onRenderSuccess or onRenderFail, as set up
                // by bindAdListener.
                startTime = System.currentTimeMillis();
                mTTAd.render();
            }
        });
    }


    /**
     * Called from the constructor, when express_container is still null. The tick later passes the
     * real container through setContainer before calling showAd.
     */
    private void loadGdtAd(String adId) {
        gdtAdFeed = new GdtAdFeed(activity, adId, express_container);
    }


    /**
     * Reached both when the countdown hits zero and when the tick stream errors, so the close
     * button appears in both cases.
     */
    private void timerEnd() {
        tv_time.setText("");
        tv_close.setVisibility(View.VISIBLE);
        tv_close.setOnClickListener(view -> {
            dismiss();
        });
    }


    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_ad_big;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        centerLl = findViewById(R.id.centerLl);
        tv_time = findViewById(R.id.tv_time);
        tv_reward = findViewById(R.id.tv_reward);
        tv_close = findViewById(R.id.tv_close);
        iv_reward_gif = findViewById(R.id.iv_reward_gif);
        RelativeLayout rl_reward_close = findViewById(R.id.rl_reward_close);

        try {
            if (activity != null) {

                if (activity.configBean != null) {
                    // The top margin comes from config as a string and is applied in pixels. A
                    // value that is not an integer throws, is caught, and leaves the layout's
                    // margin unchanged.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_reward_close.getLayoutParams();
                    layoutParams.setMargins(0, Integer.parseInt(activity.configBean.getOther().getPopDistance2()), 0, 0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        express_container = findViewById(R.id.express_container);

        String reward = "恭喜获得<font color='#ff9c00'>" + gold + "金币</font>";
        tv_reward.setText(Html.fromHtml(reward));

        Animation loadAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotate_anim);
        iv_reward_gif.startAnimation(loadAnimation);
    }

    /**
     * Releases the GDT feed and the Pangle template ad, and finishes the hosting activity on every
     * dismissal.
     */
    @Override
    protected void onDismiss() {
        super.onDismiss();
        if (gdtAdFeed != null) {
            gdtAdFeed.release();
        }
        if (mTTAd != null) {
            mTTAd.destroy();
        }
        // Stops the tick so it cannot call timerEnd or attach an ad after dismissal.
        if (timerDisposable != null) timerDisposable.dispose();

        try {
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onShow() {
        super.onShow();
        // A second onShow replaces the previous tick instead of running two countdowns.
        if (timerDisposable != null) timerDisposable.dispose();
        // Ticks at once and then every second on the main thread. Attaching an ad is only tried
        // during the four ticks before the countdown ends, so an ad that loads later is never
        // shown.
        timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                            try {
                                if (showType == 1) {
                                    if (adBigTool.mTTFeedAd != null) {
                                        if (!isBindAdClick) {
                                            // The flag is set before the view is added, so a
                                            // failure while attaching is printed and not retried
                                            // on later ticks.
                                            isBindAdClick = true;
                                            // adRoorView is added only when it has no parent, but
                                            // bindData runs either way and registers adView for
                                            // clicks.
                                            if (adBigTool.adRoorView != null && adBigTool.adRoorView.getParent() == null) {
                                                express_container.addView(adBigTool.adRoorView);
                                            }
                                            bindData(adBigTool.adView, adBigTool.mTTFeedAd);
                                        }
                                    }
                                } else if (showType == 2) {
                                    if (csjAdView != null) {
                                        if (!isBindAdClick) {
                                            isBindAdClick = true;
                                            // Clears anything already in the container before
                                            // adding the rendered template view.
                                            express_container.removeAllViews();
                                            express_container.addView(csjAdView);
                                        }
                                    }
                                } else if (showType == 3) {
                                    // Retried on every tick until showAd returns true or the
                                    // countdown ends.
                                    if (!isBindAdClick && express_container != null) {
                                        gdtAdFeed.setContainer(express_container);
                                        if (gdtAdFeed.showAd()) {
                                            isBindAdClick = true;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //更新显示时间
                            if (--timeCount > 0) {
                                // The countdown sits outside the try block, so an exception while
                                // attaching the ad never stops it.
                                tv_time.setText("" + timeCount);
                            } else {
                                if (timerDisposable != null) timerDisposable.dispose();
                                timerEnd();
                            }
                        },
                        throwable -> {
                            // An error in the stream skips straight to showing the close button.
                            throwable.printStackTrace();
                            timerEnd();
                        });
    }
}
