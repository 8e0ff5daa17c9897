/*
 * Shows the "mine" tab: a user card filled from the stored uid and MyApp's UserBean, plus one ad
 * placed in mExpressContainer. The fragment attaches to a MainActivity, creates the TT ad loader
 * and registers on EventBus once its view exists, binds its views in onStart, and refreshes the
 * card and the ad in onResume, on pull to refresh and on each UserBean event. initView is the
 * shared entry point: it fills the card and then calls loadComplexAd, which picks one of three
 * loaders from the activity's config and closes the adShowTime gate. Each loader's callbacks put
 * the ad into mExpressContainer, report show and click events to MobclickAgent and open the gate
 * again. onDestroyView undoes the EventBus registration and the view binding, so the next view
 * starts fresh.
 */
package com.renlerix.mhweather.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.activity.DislikeDialog;
import com.renlerix.mhweather.activity.InviteActivity;
import com.renlerix.mhweather.activity.MainActivity;
import com.renlerix.mhweather.bean.ConfigBean;
import com.renlerix.mhweather.bean.UserBean;
import com.renlerix.mhweather.config.TTAdManagerHolder;
import com.renlerix.mhweather.utils.MmkvTools;
import com.renlerix.mhweather.utils.ads.AdBigCallBack;
import com.renlerix.mhweather.utils.ads.GdtAdFeed;
import com.renlerix.mhweather.wxapi.UserInfoActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Depends on its host being a MainActivity, whose screenDpWidth, configBean and getAdCode drive ad
 * sizing and ad selection.
 */
public class MineFragment extends Fragment {
    private static final String TAG = "zhangsan MeFragment";
    private String id, sid, url, cacheKey, cacheCookieKey;
    private Timer mTimer1;
    /**
     * Gates ad loading. It is set to 0 when a request starts and back to 2 when an ad reports a
     * show or the request fails, so a refresh or resume only loads a new ad once the previous one
     * was shown or failed.
     */
    private int adShowTime = 2;
    /**
     * Set in onAttach by casting the context, so a host that is not a MainActivity fails there
     * with a ClassCastException.
     */
    private MainActivity activity;
    private WebView webView;
    private RelativeLayout me_rl_top, me_rl_invite;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Context mContext;
    //头像昵称
    private TextView tv_nickname, tv_invite_code;
    private TextView me_tv_money, me_tv_gold;
    private ImageView avatar;
    private TextView tv_invite_code_copy;
    private RelativeLayout rl_me_we;

    /**
     * Login id read from the MmkvTools key "uid", which gives 0 when nothing is stored; initView
     * and the invite click treat only positive values as logged in.
     */
    private int uid = 0;
    // 广点通信息流广告加载类
    private GdtAdFeed gdtAdFeed;
    //广告容器
    private FrameLayout mExpressContainer;
    // 模板渲染广告
    private TTNativeExpressAd mTTAd;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here, before onStart and onResume, so the loader already exists when the first
        // initView reaches loadComplexAd.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getContext());
        // 加载模板渲染前需要实例化一个承载VIew
        mExpressContainer = activity.findViewById(R.id.me_express_container);
        // Registered once for each created view and unregistered in onDestroyView; EventBus
        // rejects a second register of the same subscriber, so the two calls must stay paired.
        EventBus.getDefault().register(this);
    }

    //当UserBean改变的时候
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserBeanChange(UserBean userBean){
        // Delivered on the main thread, so initView can touch views directly. The payload is not
        // read, because initView fetches the bean from MyApp itself. Exceptions, such as those
        // from views that initMine has not bound yet, stop here.
        Log.i(TAG, "onUserBeanChange: ");
        try {
            initView();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    //穿山甲模板渲染广告加载
    private TTAdNative mTTAdNative;
    /**
     * Requests one template-rendered ad and renders it; its view reaches mExpressContainer only in
     * onRenderSuccess, set up in bindAdListener.
     */
    private void loadAd(String codeId) {
        int adWidth = (activity.screenDpWidth - 10) * 3 / 4;
        // The accepted express width is 40 dp under the screen width; a 360 dp screen, for
        // example, gives 320 dp.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(activity.screenDpWidth - 40, 0)
                .setImageAcceptedSize(640, 320)
                .build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed request opens the gate, so the next initView can try again.
                adShowTime = 2;
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    Log.i(TAG, "onNativeExpressAdLoad: 我未加载到广告");
                    adShowTime = 2;
                    return;
                }
                // The container is cleared and the old ad destroyed before the new one is kept, so
                // only one express ad is held at a time.
                mExpressContainer.removeAllViews();
                if (mTTAd != null) mTTAd.destroy();
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                // onRenderFail reads this stamp to log how long rendering took.
                startTime = System.currentTimeMillis();
                mTTAd.render();
            }
        });
    }
    /**
     * Holds the latest feed ad; each successful feed load replaces it.
     */
    private TTFeedAd mTTFeedAd;
    private long startTime = 0;
    /**
     * 加载feed流广告
     */
    private void loadSelfRender(String adCode) {
        // Requests one feed ad and builds its view here from layout_ad_big, with one text, one
        // image and the click bindings from bindData.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adCode)
                .setSupportDeepLink(true)
                //设置图片拉取尺寸
                .setImageAcceptedSize(640, 320)
                .setAdCount(1) //请求广告数量为1条
                .build();
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "onError i=" + code + ", s=" + message);
                // Empties the container, so no earlier ad stays visible after a failed request.
                mExpressContainer.removeAllViews();
                adShowTime = 2;
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                Log.i(TAG, "onFeedAdLoad ads=" + ads);
                if (ads == null || ads.isEmpty()) {
                    adShowTime = 2;
                    return;
                }
                TTFeedAd ad = ads.get(0);
                mTTFeedAd = ad;
                //以下为设置自渲染VIEW
                //图片推荐可使用setImageAcceptedSize进行筛选
                String imgUrl = null;
                // imgUrl stays null when there is no image list, when the list is empty, or when
                // the first image is null or invalid; only the first image is ever considered.
                if (ad != null && ad.getImageList() != null) {
                    if (ad.getImageList().size() > 0) {
                        //只展示第一个素材
                        TTImage ttImage = ad.getImageList().get(0);
                        if (ttImage != null && ttImage.isValid()) {
                            imgUrl = ttImage.getImageUrl();
                        }
                    }
                }
                //需要展示的VIEW
                mExpressContainer.removeAllViews();
                mExpressContainer.setVisibility(View.VISIBLE);
                // Inflated without a parent; the FrameLayout params built next give it full width,
                // wrapped height and 20 dp margins on the left, right and bottom.
                View adRootView = LayoutInflater.from(activity).inflate(R.layout.layout_ad_big, null);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int padding = MyApp.dip2px(activity, 20);
                layoutParams.rightMargin = padding;
                layoutParams.leftMargin = padding;
                layoutParams.bottomMargin = padding;
                mExpressContainer.addView(adRootView, layoutParams);
                final LinearLayout adRoot = adRootView.findViewById(R.id.adRootView);
                final TextView titleTv = adRootView.findViewById(R.id.titleTv);
                ImageView adIv = adRootView.findViewById(R.id.adIv);
                titleTv.setTextColor(getResources().getColor(R.color.blackColor));
                View lookTv = adRootView.findViewById(R.id.lookTv);
                lookTv.setVisibility(View.GONE);
                // The longer of the title and the description becomes the text; when both have the
                // same length, the else branch shows the description.
                String adTitle = ad.getTitle();
                String adDescription = ad.getDescription();
                //这里获取标题做了长度的判断，标题与描述进行对比，显示长文本那一个，显示广告最丰富广告
                if (adTitle.length() > adDescription.length()) {
                    titleTv.setText(adTitle);
                } else {
                    titleTv.setText(adDescription);
                }
                // Loads into a SimpleTarget instead of straight into the ImageView, so the image's
                // aspect ratio can size the view before the drawable is set.
                Glide.with(activity).load(imgUrl).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        if (resource == null) return;
                        Log.i("------", "width=" + resource.getIntrinsicWidth() + ", height=" + resource.getIntrinsicHeight());
                        // The height keeps the image's ratio across the screen width less 40 dp.
                        // If that width is 960 px and the image is 640 x 320, the height is 960 *
                        // 320 / 640 = 480 px. The multiplication runs before the integer division,
                        // so no precision is lost to an early truncation.
                        int height = (MyApp.getScreenWidth(activity) - MyApp.dip2px(activity, 40)) * resource.getIntrinsicHeight() / resource.getIntrinsicWidth();
                        adIv.getLayoutParams().height = height;
                        adIv.setImageDrawable(resource);
                    }
                });
                // Bound at once, before the image arrives; the gate opens only when the SDK
                // reports that the ad was shown.
                bindData(adRoot, ad);
            }

        });
    }

    //绑定控制类
    private void bindData(LinearLayout adRootView, TTFeedAd ad) {
        // 可以被点击的view, 也可以把convertView放进去意味item可被点击
        List<View> clickViews = new ArrayList<>();
        // The same root view serves as the ad view, the click list and the creative list, so the
        // whole card is both the click area and the creative area.
        clickViews.add(adRootView);
        // 触发创意广告的view（点击下载或拨打电话）
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(adRootView);
        ad.registerViewForInteraction(adRootView, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {

            @Override
            public void onAdShow(TTNativeAd ad) {
                // An exposure is counted and the gate opened; both click callbacks below report
                // one shared event id.
                MobclickAgent.onEvent(activity, "ad-wdbg", " 我的-广告曝光");
                adShowTime = 2;
            }

            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                MobclickAgent.onEvent(activity, "ad-wddj", " 我的-广告点击");
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                MobclickAgent.onEvent(activity, "ad-wddj", " 我的-广告点击");
            }
        });
    }


    //广点通信息流广告
    private void loadGdtAd(String adCode) {
        // A new GdtAdFeed, drawing into mExpressContainer, is created for each load; showAd is
        // called only from onADLoad, after the container is cleared.
        Log.i(TAG, "loadGdtAd: ");
        gdtAdFeed = new GdtAdFeed(activity, adCode, mExpressContainer);
        gdtAdFeed.setAdBigCallBack(new AdBigCallBack() {
            @Override
            public void onADLoad() {
                mExpressContainer.removeAllViews();
                Log.i(TAG, "onADLoad: ");
                // Failures in showAd are printed and not rethrown.
                try {
                    gdtAdFeed.showAd();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                Log.i(TAG, "onError: ");
                // onError, onADShow and onNoAD each open the gate; onADClick and onADClose leave
                // it as it is.
                adShowTime = 2;
            }

            @Override
            public void onADShow() {
                MobclickAgent.onEvent(activity, "ad-wdbg", " 我的-广告曝光");
                adShowTime = 2;
            }

            @Override
            public void onADClick() {
                MobclickAgent.onEvent(activity, "ad-wddj", " 我的-广告点击");
            }

            @Override
            public void onADClose() {

            }

            @Override
            public void onNoAD() {
                Log.i(TAG, "onNoAD: ");
                adShowTime = 2;
            }
        });
    }

    private boolean mHasShowDownloadActive = false;
    /**
     * 绑定模板渲染广告的交互监听
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        // Interaction callbacks for the express ad from loadAd; a successful render is the point
        // where its view is finally attached.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                MobclickAgent.onEvent(activity, "ad-wddj", " 我的-广告点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                MobclickAgent.onEvent(activity, "ad-wdbg", " 我的-广告曝光");

                adShowTime = 2;
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - startTime));
                adShowTime = 2;
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Ends a pull-to-refresh spinner as soon as the ad is ready, without waiting for
                // the 5-second fallback.
                swipeRefreshLayout.setRefreshing(false);
                //返回view的宽高 单位 dp
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);
            }
        });
        // Passing false selects the SDK's default dislike dialog in bindDislike.
        bindDislike(ad, false);
        // 仅下载类广告需要监听下载状态
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        // Only notes that a download became active; all other download states are ignored.
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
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
    }
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // With customStyle, a DislikeDialog is built from the ad's filter words, and no dialog is
        // set when there are none; otherwise the SDK's own dialog is tied to the activity. Either
        // path clears mExpressContainer once a reason is chosen.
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
                    //屏蔽广告
                    mExpressContainer.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                //用户选择不喜欢原因后，移除广告展示
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onCreateView, so every later callback here can use activity.
        activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is emptied before the layout is inflated; attachToRoot is false, so the
        // fragment manager adds the returned view.
        container.removeAllViews();
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    /**
     * 初始化-我的
     */
    private void initMine() {

        //已初始化过则不重复加载
        if (tv_nickname != null) {
            return;
        }

        // Views are found through the activity, so this must run once the fragment's view is in
        // the activity's hierarchy, which holds by onStart.
        tv_nickname = getActivity().findViewById(R.id.tv_nickname);
        tv_invite_code = getActivity().findViewById(R.id.tv_invite_code);
        avatar = getActivity().findViewById(R.id.avatar);
        me_tv_gold = getActivity().findViewById(R.id.me_tv_gold);
        me_tv_money = getActivity().findViewById(R.id.me_tv_money);
        tv_invite_code_copy = getActivity().findViewById(R.id.tv_invite_code_copy);
        me_rl_top = getActivity().findViewById(R.id.me_rl_top);
        rl_me_we = getActivity().findViewById(R.id.rl_me_we);
        // The uid is read again on each tap; the top card opens login only when it is 0 and does
        // nothing otherwise.
        me_rl_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uid = MmkvTools.getInstance().getInt("uid", 0);
                if (uid == 0) {
                    startActivity(new Intent(getContext(), UserInfoActivity.class));
                }
            }
        });
        me_rl_invite = getActivity().findViewById(R.id.me_rl_invite);
        // A logged-in user goes to InviteActivity with the uid as an extra, and anyone else goes
        // to login; each path sends its own analytics event.
        me_rl_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uid = MmkvTools.getInstance().getInt("uid", 0);
                if (uid > 0) {
                    MobclickAgent.onEvent(getContext(), "wd-yqhy", "我的-邀请好友");

                    Intent intent = new Intent();
                    intent.putExtra("uid", uid);
                    intent.setClass(getContext(), InviteActivity.class);
                    startActivity(intent);
                } else {
                    MobclickAgent.onEvent(getContext(), "wd-djdl", "我的-点击登陆");
                    startActivity(new Intent(getContext(), UserInfoActivity.class));
                }
            }
        });

        // Pull to refresh reruns initView, which also requests a new ad when the gate is open.
        swipeRefreshLayout = getActivity().findViewById(R.id.mineSwipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MobclickAgent.onEvent(activity, "wd-xl", "我的-下拉");
                try {
                    initView();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //5秒之后，如果还没加载完成，就自动结束它
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 5000);
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // Binding here, before onResume, means initView finds its views on the first resume.
        initMine();
    }

    //刷新用户信息并加载广告
    private void initView() {
        // The uid is read again on every call instead of relying on the field.
        uid = MmkvTools.getInstance().getInt("uid", 0);
        Log.i(TAG, "initView: uid="+uid);
        if (uid > 0) {
            UserBean userBean = MyApp.getInstance().getUserBean();
            // A UserBean not loaded yet with uid > 0 throws inside the try; the card is filled when
            // the UserBean event arrives.
            try {
                Log.i(TAG, "initView: gold="+userBean.getGold());
                tv_invite_code_copy.setVisibility(View.VISIBLE);
                // Gold is a numeric string shown as money at 10000 gold per unit with two
                // decimals: "12345" becomes 1.2345 and prints as "1.23".
                me_tv_money.setText(String.format("%.2f", Float.parseFloat(userBean.getGold()) * 0.0001));
                me_tv_gold.setText(userBean.getGold());
                tv_nickname.setText(userBean.getNickname());
                tv_invite_code.setText("邀请码:" + userBean.getId());
                Glide.with(getActivity()).load(userBean.getAvatar()).into(avatar);
            } catch (Exception e) {
                Log.i(TAG, "initView: e="+e.toString());
            }

        } else {/*未登录 ， 隐藏邀请码，金币*/
            // When logged out, placeholder texts and the default avatar replace any earlier user's
            // data.
            tv_nickname.setText("点击登录");
            tv_invite_code.setText("时刻提醒 - 美好出行");
            me_tv_money.setText("-");
            me_tv_gold.setText("-");
            tv_invite_code_copy.setVisibility(View.INVISIBLE);
            avatar.setImageResource(R.drawable.avatar);
        }
        try {
            // The ad waits for the activity's config; while configBean is null, only the card is
            // refreshed.
            if (activity.configBean != null){
                loadComplexAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 全新广告
     */
    private void loadComplexAd() {
        if (adShowTime < 2) {
            return;
        }
        Log.i(TAG, "loadComplexAd: ");
        ConfigBean configBean = activity.configBean;
        if (configBean == null) {
            return;
        }
        if (configBean != null && configBean.getAd() != null) {
            // The gate closes before the loader is chosen; one of that loader's callbacks opens it
            // again.
            adShowTime = 0;
            // The json of the third entry in the ad list is split on commas, and getAdCode turns
            // it into an array whose first item picks the kind and whose second is the slot code.
            String[] split = activity.getAdCode(configBean.getAd().get(2).getJson().split(","));
            // 1-1 builds a self-rendered feed ad and 1-2 a template express ad, while 2-1 and 2-2
            // both go to loadGdtAd.
            if (split[0].equals("1-1")) {//穿山甲大图
                loadSelfRender(split[1]);
            } else if (split[0].equals("1-2")) {//穿山甲流动广告
                loadAd(split[1]);
            } else if (split[0].equals("2-1")) {//广点通大图
                loadGdtAd(split[1]);
            } else if (split[0].equals("2-2")) {//广点通流动广告
                loadGdtAd(split[1]);
            }
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells MobclickAgent that this page is paused.
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        // A failure to read the stored uid is only printed; initView reads it again anyway.
        try {
            uid = MmkvTools.getInstance().getInt("uid", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every resume, so returning from the login or invite screens refreshes the card.
        initView();
    }





    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Balances the register call in onViewCreated.
        EventBus.getDefault().unregister(this);
        // The next view is bound anew by initMine.
        tv_nickname = null;
        // The last express ad is released together with the view; a later view loads a fresh one.
        if (mTTAd != null) mTTAd.destroy();
    }


}
