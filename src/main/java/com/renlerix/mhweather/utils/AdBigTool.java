/*
 * Loads one feed ad through the ad SDK and fills a single pre-inflated big-ad layout with the ad's
 * text and first image. The constructor inflates layout_ad_big1 once and keeps its title,
 * description and image views, so each loadAd call overwrites those same views rather than
 * building new ones. The caller adds adRoorView to its own hierarchy; loadAd only changes what the
 * views show and records the delivered ad in mTTFeedAd. Text appears when the SDK callback fires,
 * and the image appears later, when Glide delivers it.
 */
package com.renlerix.mhweather.utils;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.activity.BaseActivity;
import com.renlerix.mhweather.config.TTAdManagerHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AdBigTool {
    public static final String TAG = "---AdBigTools---";
    private BaseActivity activity;
    private TextView titleTv, descTv;
    private ImageView adIv;
    private TTAdNative adNative;
    public LinearLayout adView;
    /**
     * Root of the inflated layout. It is inflated with no parent, so the caller must add it to a
     * container before the ad can be seen.
     */
    public View adRoorView;
    /**
     * Last ad delivered by onFeedAdLoad. It is null until the first successful load and is
     * replaced by each later one.
     */
    public TTFeedAd mTTFeedAd;

    public AdBigTool(BaseActivity activity) {
        this.activity = activity;
        // The SDK native-ad client is created once per instance from the shared holder and is
        // reused by every loadAd call.
        adNative = TTAdManagerHolder.get().createAdNative(activity);
        adRoorView = LayoutInflater.from(activity).inflate(R.layout.layout_ad_big1, null);
        adView = adRoorView.findViewById(R.id.adRootView);
        titleTv = adRoorView.findViewById(R.id.titleTv);
        descTv = adRoorView.findViewById(R.id.descTv);
        adIv = adRoorView.findViewById(R.id.adIv);
    }

    /**
     * 将原生自渲染广告模板和广告数据绑定
     *
     * @param rootView
     * @param ad
     */
    private void bindData(final LinearLayout rootView, final TTFeedAd ad) {
        List<View> clickViews = new ArrayList<>();
        clickViews.add(rootView);
        List<View> createViews = new ArrayList<>();
        createViews.add(rootView);
        //可以被点击的view
        ad.registerViewForInteraction(rootView, clickViews, createViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                MobclickAgent.onEvent(activity, "ad-gkdj", "刮卡-弹窗点击");
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                MobclickAgent.onEvent(activity, "ad-gkdj", "刮卡-弹窗点击");
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
            }
        });
    }


    public void loadAd(String codeId) {
        // A null or empty code id falls back to this fixed id, so the request is always built with
        // a slot id.
        if (TextUtils.isEmpty(codeId)) codeId = "938871143";
        //创建feed广告请求类型参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1) //请求广告数量为1条
                .build();
        //调用广告请求接口
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.i(TAG, "onError: " + code + ", " + msg);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // A null or empty result returns before anything is logged or changed, so the
                // views keep the previous ad's text and image.
                if (ads == null || ads.size() == 0) return;
                // The exposure analytics event is sent as soon as an ad arrives, before its text
                // or image is rendered.
                MobclickAgent.onEvent(activity, "ad-gkbg", "刮卡-弹窗曝光");
                //成功返回广告结果
                final TTFeedAd ad = ads.get(0);
                mTTFeedAd = ad;

                String imageUrl = null;
                // Only the first image of the ad is used, and only if the SDK marks it valid;
                // otherwise imageUrl stays null.
                if (ad != null && ad.getImageList() != null && ad.getImageList().size() > 0) {
                    TTImage image = ad.getImageList().get(0);
                    if (image != null && image.isValid()) {
                        imageUrl = image.getImageUrl();
                    }
                }
                //显示广告title和描述
                String title = ad.getTitle();
                String desc = ad.getDescription();
                // The longer of the two strings goes into titleTv, and on a tie the description
                // does. Example: title "Sale" (4 chars) and description "Big weekend sale" (16)
                // put the description in titleTv.
                if (title.length() > desc.length()) {
                    titleTv.setText(title);
                    descTv.setText(desc);
                } else {
                    titleTv.setText(desc);
                    descTv.setText(title);
                }

                Log.i("------", "imageUrl=" + imageUrl);
                Glide.with(activity).load(imageUrl).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        if (resource == null) {
                            return;
                        }
                        Log.i("------", "width=" + resource.getIntrinsicWidth() + ", height=" + resource.getIntrinsicHeight());

                        // The height keeps the image's aspect ratio at the screen width minus
                        // MyApp.dip2px(activity, 46). Example: with a 1080 px screen, dip2px
                        // returning 138 and a 640x320 image, (1080 - 138) * 320 / 640 = 471 px.
                        // Integer division truncates the result.
                        int imageHeight = (MyApp.getScreenWidth(activity) - MyApp.dip2px(activity, 46)) * resource.getIntrinsicHeight() / resource.getIntrinsicWidth();
                        ViewGroup.LayoutParams layoutParams = adIv.getLayoutParams();
                        // The new height is written into the image view's existing LayoutParams
                        // object rather than into a new one.
                        layoutParams.height = imageHeight;
                        adIv.setImageDrawable(resource);
                    }
                });

            }
        });
    }
}
