/*
 * Loads one feed ad and renders it into a caller-supplied FrameLayout, building a fresh big-ad
 * view for every successful load. loadAd empties the container before the request and again in
 * both result callbacks, so a failed or empty load leaves it empty. On success the handler
 * inflates layout_ad_big, fills in the title, description and first image, then hands the root to
 * bindData so the SDK registers clicks on it. The image height is set later, when Glide delivers
 * the drawable.
 */
package com.renlerix.mhweather.utils;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public class AdBigTools {
    public static final String TAG = "---AdBigTools---";
    private BaseActivity activity;
    /**
     * Container owned by the caller. loadAd removes every view in it, not only the views this
     * class added.
     */
    private FrameLayout mExpressContainer;
    private TTAdNative adNative;

    public AdBigTools(BaseActivity activity, FrameLayout mExpressContainer) {
        this.activity = activity;
        adNative = TTAdManagerHolder.get().createAdNative(activity);
        this.mExpressContainer = mExpressContainer;
    }

    /**
     * 将原生自渲染广告模板和广告数据绑定
     *
     * @param rootView
     * @param ad
     */
    private void bindData(final LinearLayout rootView, final TTFeedAd ad) {
        // The same root view goes into both the clickable list and the creative list, so a tap
        // anywhere on the root is registered with the SDK as an ad click.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(rootView);
        List<View> createViews = new ArrayList<>();
        createViews.add(rootView);
        //可以被点击的view
        ad.registerViewForInteraction(rootView, clickViews, createViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                // Both click callbacks send the same analytics event, so plain clicks and creative
                // clicks are counted together.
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
        // A null or empty code id falls back to this fixed id before the request is built.
        if (TextUtils.isEmpty(codeId)) codeId = "938871143";

        // Clearing first removes the previous ad, so the container stays empty while the request
        // is in flight.
        mExpressContainer.removeAllViews();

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
                // A failed load leaves the container empty rather than showing a stale ad.
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // The container is cleared again on success, so only the view added below remains.
                // An empty result then returns with the container still empty.
                mExpressContainer.removeAllViews();
                if (ads == null || ads.size() == 0) return;
                // The exposure event is sent once an ad arrives, before any view is built for it.
                MobclickAgent.onEvent(activity, "ad-gkbg", "刮卡-弹窗曝光");
                //成功返回广告结果
                final TTFeedAd ad = ads.get(0);

                String imageUrl = null;
                // Only the first image is used, and only when the SDK marks it valid; otherwise
                // imageUrl stays null.
                if (ad != null && ad.getImageList() != null && ad.getImageList().size() > 0) {
                    TTImage image = ad.getImageList().get(0);
                    if (image != null && image.isValid()) {
                        imageUrl = image.getImageUrl();
                    }
                }

                LayoutInflater inflater = LayoutInflater.from(activity);
                // The layout is inflated with no parent and then added to the container, so each
                // successful load creates new views instead of reusing old ones.
                View itemView = inflater.inflate(R.layout.layout_ad_big, null);
                mExpressContainer.addView(itemView);

                LinearLayout rootView = itemView.findViewById(R.id.adRootView);
                TextView titleTv = itemView.findViewById(R.id.titleTv);
                TextView descTv = itemView.findViewById(R.id.descTv);
                ImageView itemIv = itemView.findViewById(R.id.adIv);

                //显示广告title和描述
                String title = ad.getTitle();
                String desc = ad.getDescription();
                // The longer string is shown in titleTv, and on a tie the description is. Example:
                // title "Sale" (4 chars) and description "Big weekend sale" (16) put the
                // description in titleTv.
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
                        // MyApp.dip2px(activity, 40). Example: with a 1080 px screen, dip2px
                        // returning 120 and a 640x320 image, (1080 - 120) * 320 / 640 = 480 px,
                        // truncated by integer division.
                        int imageHeight = (MyApp.getScreenWidth(activity) - MyApp.dip2px(activity, 40)) * resource.getIntrinsicHeight() / resource.getIntrinsicWidth();
                        ViewGroup.LayoutParams layoutParams = itemIv.getLayoutParams();
                        layoutParams.height = imageHeight;
                        itemIv.setImageDrawable(resource);
                    }
                });

                // Binding runs right after the text is set and before the image arrives, so clicks
                // are registered while the image is still loading.
                bindData(rootView, ad);
            }
        });
    }
}
