/*
 * Runs one scratch-card screen: the user scratches a ScratchView, and once the card counts as done
 * the reward is stored, a reward popup opens and a looping hand hint stops. onCreate wires
 * everything in order: it may load a banner from one of two ad networks picked by the config,
 * binds views and the erase listener, reads the card from the Intent, fills the prize grid and
 * starts the hand animation after layout. The erase listener drives the rest: over 70% erased, or
 * a direct completion, leads to fetchData, which records the gold in the per-user database,
 * updates the balance and calls showAdDialog. isScratched gates the back button, and isLoading
 * keeps the reward from being granted twice.
 */
package com.renlerix.mhweather.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.bean.CardItemBean;
import com.renlerix.mhweather.bean.CardItemImageBean;
import com.renlerix.mhweather.bean.ConfigBean;
import com.renlerix.mhweather.config.TTAdManagerHolder;
import com.renlerix.mhweather.dialog.GuakaBtnDialog;
import com.renlerix.mhweather.dialog.GuakaDialog;
import com.renlerix.mhweather.utils.AdBigTool;
import com.renlerix.mhweather.utils.MySQLiteOpenHelper;
import com.renlerix.mhweather.utils.ScratchView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ScratchActivity extends BaseActivity implements UnifiedBannerADListener{

    /**
     * Log tag shared by the banner callbacks and the express-ad error log.
     */
    private static String TAG = "ScratchActivity";
    private ScratchView mScratchView;
    private View handIv, backView,zhezhaoView;
    /**
     * Laid-out position of the hand hint, captured after layout; addAnim builds its whole path
     * from these two values.
     */
    private float oldX, oldY;
    private TextView rmbTv, coinTv, jlCoinTv, jTv;
    private ImageView zjImgIv;
    private GridView mGridView;
    /**
     * Becomes true once the card counts as scratched, either past 70% or on completion; it stops
     * onProgress from finishing twice and lets back leave the screen.
     */
    private boolean isScratched = false;
    private boolean isShowCustomer = true;

    private Context mContext;
    // 穿山甲广告
    private TTAdNative mTTAdNative;//广告加载接口。
    private EditText mEtWidth, mEtHeight;
    private TTNativeExpressAd mTTAd;

    private GuakaDialog guakaDialog;
    AdBigTool adBigTool;
    /**
     * Either "0" or "1", taken from the user's pop style in onCreate; it decides which reward
     * dialog is built and which one showAdDialog shows, so the two must stay in step.
     */
    private String adStyle = "0";
    private boolean mHasShowDownloadActive = false;
    private CardItemBean mCardItemBean;
    private List<CardItemImageBean> adapterData;
    private GridAdapter adapter;
    private String adId;
    private String coinImgUrl;
    private TTAdDislike mTTAdDislike;
    /**
     * Set on the first fetchData call and never cleared, so the gold row and the popup happen at
     * most once per screen.
     */
    private boolean isLoading = false;
    /**
     * Looping hint animation; it is cancelled on the first touch and in onDestroy.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    private GuakaBtnDialog guakaBtnDialog;
    String posId;
    ViewGroup bannerContainer;//banner容器
    UnifiedBannerView bv;//banner信息流
    private long startTime = 0;
    /**
     * Comma-split ad config from getAdCode: index 0 picks the network ("1-7" or "2-7") and index 1
     * is the code or position id; it stays null when the config has fewer than ten ad entries.
     */
    private String[] adCode;
    private long user_gold;

    private TextView scratch_top_tv1;
    private TextView scratch_top_tv2;
    private TextView scratch_top_tv3;
    private View scratch_top_ll;

    /**
     * The hand moves in three one-second legs (setDuration on the set applies to every child) that
     * zigzag down the card. With oldX=100 and oldY=200 it goes x 100→250 / y 200→300, then x
     * 250→100 / y 300→400, then x 100→250 / y 400→500. The listener then replays the whole set.
     */
    private void addAnim() {
        AnimatorSet animatorSet2 = new AnimatorSet();
        AnimatorSet animatorSet3 = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(handIv, "translationX", oldX, oldX + oldX * 1.5f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(handIv, "translationY", oldY, oldY + oldY * 0.5f);
        animatorSet2.play(animator1).with(animator2);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(handIv, "translationX", oldX + oldX * 1.5f, oldX);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(handIv, "translationY", oldY + 0.5f * oldY, oldY + 1.0f * oldY);
        animatorSet3.play(animator3).with(animator4);

        AnimatorSet animatorSet4 = new AnimatorSet();
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(handIv, "translationX", oldX, oldX + oldX * 1.5f);
        ObjectAnimator animator6 = ObjectAnimator.ofFloat(handIv, "translationY", oldY + 1.0f * oldY, oldY + 1.5f * oldY);
        animatorSet4.play(animator5).with(animator6);

        animatorSet.play(animatorSet3).after(animatorSet2).before(animatorSet4);
        animatorSet.setDuration(1000);
        animatorSet.start();
        // 循环播放引导手势动画
        // A cancel (first touch, destroy) also reports the end, so it must not restart the loop.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            // Per-listener flag, so once cancelled the loop never restarts, even though end is
            // reported after cancel.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!cancelled) animatorSet.start();
            }
        });
    }

    /**
     * Runs when the card is finished; its only work is the one-time reward in fetchData.
     */
    private void addAnimAfterScratchOver() {
        fetchData();
    }

    /**
     * 广告联盟广告
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        // Render callbacks: on success the rendered view replaces whatever the banner container
        // holds; both branches log the time since startTime, which loadExpressAd sets just before
        // render().
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                long duration = System.currentTimeMillis() - startTime;
                Log.e("ExpressView", "render fail:" + (duration));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                long duration = System.currentTimeMillis() - startTime;
                Log.e("ExpressView", "render suc:" + (duration));
                //返回view的宽高 单位 dp
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        bindDislike(ad, false);
        // Only download-type ads get the download listener; other interaction types stop here.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Flag that remembers the first download-progress report; later reports change
                // nothing.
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
    }

    /**
     * With customStyle the ad's filter words feed a DislikeDialog, or nothing is attached when the
     * list is null or empty. Otherwise the SDK's default dislike popup is used. Picking a reason
     * in either style clears the banner container.
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }
            final DislikeDialog dislikeDialog = new DislikeDialog(this, words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterword) {
                    //用户选择不喜欢原因后，移除广告展示
                    bannerContainer.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(ScratchActivity.this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                bannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Empties the container and destroys the unified banner, nulling bv so getBanner builds a new
     * one next time.
     */
    private void doCloseBanner() {
        bannerContainer.removeAllViews();
        if (bv != null){
            bv.destroy();
            bv=null;
        }
    }

    /**
     * Grants the card reward once: it inserts a row into the "gold" table of the database
     * "db_"+uid with the card's gold, multiple_gold and num, closes the helper, updates the user's
     * gold and opens the reward popup with the card posted on EventBus.
     */
    private void fetchData() {
        if (isLoading) return;
        isLoading = true;

        ContentValues cv = new ContentValues();
        cv.put("gold", mCardItemBean.getGold());
        cv.put("gold_type", 11);    // 11hdgwk
        cv.put("multiple_gold", mCardItemBean.getMultiple_gold());
        cv.put("num", mCardItemBean.getNum());
        MySQLiteOpenHelper sqLiteOpenHelper = new MySQLiteOpenHelper(this, "db_" + uid);
        SQLiteDatabase writableDatabase = sqLiteOpenHelper.getWritableDatabase();
        writableDatabase.insert("gold", null, cv);
        sqLiteOpenHelper.close();
        // 更新金币
        updateUserGold(mCardItemBean.getGold());

        showAdDialog(true);
    }

    /**
     * 获取 bannerView 若之前没有，则新建；否则直接使用
     */
    private UnifiedBannerView getBanner() {
        // Returns the cached bv when the position id is unchanged. If the id changed, it removes
        // and destroys the old view first, then creates a banner with this activity as listener
        // and adds it at full screen width. posId is still null on the first call, but the bv !=
        // null check comes first, so equals is never reached then.
        String p = getPosID();
        if (bv != null && posId.equals(p)) {//如果posId相同，而且bv不为空，则沿用之前的
            return bv;
        }

        if (bv != null){//bv不为空，但是发生了posId改变的情况
            bannerContainer.removeView(bv);
            bv.destroy();
        }
        posId = p;
        bv = new UnifiedBannerView(this, "1110149878", posId, this);
        bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
        return bv;
    }

    private String getPosID() {
        // Reads adCode[1], so it needs adCode to have been set from the config; onCreate calls it
        // only in the "2-7" branch.
        if (adCode[1] != null){
            return adCode[1];
        }
        return "YOUR_BANNER_POS_ID";
    }

    /**
     * Full screen width with a 6.4:1 aspect ratio; for example a 1080 px wide screen gives 1080 /
     * 6.4 = 168.75, rounded to a height of 169 px.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4F));
    }

    /**
     * onCreate reads the card with getSerializableExtra and finishes without it. userGold is shown
     * as the coin balance.
     */
    public static void jump(Context context, CardItemBean cardItemBean, long userGold) {
        // The extra keys "bean" and "user_gold" must match the reads in onCreate.
        Intent intent = new Intent(context, ScratchActivity.class);
        intent.putExtra("bean", cardItemBean);
        intent.putExtra("user_gold", userGold);
        context.startActivity(intent);
    }

    /**
     * 加载穿山甲原生模板广告
     */
    private void loadExpressAd(String codeId) {
        //隐藏之前的广告
        bannerContainer.removeAllViews();

        //step4:创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(640, 60)//期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 60)//这个参数设置即可，不影响模板广告的size
                .build();

        //step5:请求广告
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "onError: " + code + ", " + message);
                bannerContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty or null result leaves the container as it is; otherwise only the first
                // ad is kept, in mTTAd, so onDestroy can release it.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                // Start of the render timer that the render callbacks log.
                startTime = System.currentTimeMillis();
                mTTAd.render();
            }
        });
    }

    /**
     * isSendMsg posts the card bean on the default EventBus before the popup opens. Both branches
     * build a popup that back, outside touches and auto-dismiss cannot close, and show the overlay
     * view zhezhaoView while it is up. They differ only in the dialog and offset: style "1" shows
     * guakaBtnDialog 10dp down, any other style shows guakaDialog 10dp up. Each dialog was built
     * in onCreate for the same adStyle.
     */
    private void showAdDialog(boolean isSendMsg) {
        if (isSendMsg) {
            if (mCardItemBean != null) {
                EventBus.getDefault().post(mCardItemBean);
            }
        }

        if (adStyle.equals("1")) {
            XPopup.Builder builder = new XPopup.Builder(mActivity)
                    .dismissOnBackPressed(false)
                    .autoDismiss(false)
                    .dismissOnTouchOutside(false)
                    .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                    .setPopupCallback(new XPopupCallback() {
                        @Override
                        public void onCreated() {

                        }

                        @Override
                        public void beforeShow() {

                        }

                        @Override
                        public void onShow() {
                            MobclickAgent.onEvent(mActivity, "fl-gkcg", "刮卡-弹窗曝光");
                            zhezhaoView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onDismiss() {
                            MobclickAgent.onEvent(mActivity, "gk-tcgb", "福利-刮卡成功-弹窗关闭");
                            zhezhaoView.setVisibility(View.GONE);
                        }

                        @Override
                        public boolean onBackPressed() {
                            return false;
                        }
                    })
                    .offsetY(MyApp.dip2px(mActivity, 10));
            builder.asCustom(guakaBtnDialog).show();
        } else {
            XPopup.Builder builder = new XPopup.Builder(mActivity)
                    .dismissOnBackPressed(false)
                    .autoDismiss(false)
                    .dismissOnTouchOutside(false)
                    .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                    .setPopupCallback(new XPopupCallback() {
                        @Override
                        public void onCreated() {

                        }

                        @Override
                        public void beforeShow() {

                        }

                        @Override
                        public void onShow() {
                            MobclickAgent.onEvent(mActivity, "fl-gkcg", "刮卡-弹窗曝光");
                            zhezhaoView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onDismiss() {
                            MobclickAgent.onEvent(mActivity, "gk-tcgb", "福利-刮卡成功-弹窗关闭");
                            zhezhaoView.setVisibility(View.GONE);
                        }

                        @Override
                        public boolean onBackPressed() {
                            return false;
                        }
                    })
                    .offsetY(-MyApp.dip2px(mActivity, 10));
            builder.asCustom(guakaDialog).show();
        }
    }

    /**
     * Callbacks of the unified banner listener (this activity is passed to the banner); they only
     * log.
     */
    @Override
    public void onADClicked() {
        Log.i(TAG, "onADClicked");
    }

    @Override
    public void onADCloseOverlay() {
        Log.i(TAG, "onADCloseOverlay");
    }

    @Override
    public void onADClosed() {
        Log.i(TAG, "onADClosed");
    }

    @Override
    public void onADExposure() {
        Log.i(TAG, "onADExposure");
    }

    @Override
    public void onADLeftApplication() {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay() {
        Log.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADReceive() {
        Log.i(TAG, "onADReceive");
    }

    /**
     * The back key and backView both end here: a finished card closes the screen, an unfinished
     * one shows a notice whose button only dismisses it and records an analytics event, so the
     * user stays until the card is scratched.
     */
    @Override
    public void onBackPressed() {
        if (isScratched) {
            finish();
        } else {
            new AlertDialog.Builder(mActivity)
                    .setMessage("还有卡片没有刮完")
                    .setPositiveButton("确定", (dialog, which) -> {
                        dialog.dismiss();

                        MobclickAgent.onEvent(mActivity, "fl-ksgk-mygw", "福利-刮卡-未完成弹窗曝光");
                    })
                    .create()
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch);

        mContext = getApplicationContext();

        // 广告联盟广告  穿山甲广告 1-7:1-7-mhtq
        ConfigBean configBean = MyApp.getInstance().getConfigBean();
        // The banner needs a config with at least ten ad entries and JSON at index 9; in the "1-7"
        // branch the express-ad SDK loads adCode[1], and in the "2-7" branch a unified banner is
        // created and loaded. Any other case leaves bannerContainer unset and shows no banner.
        if (configBean != null) {
            if (MyApp.getInstance().getConfigBean().getAd() != null) {
                if (MyApp.getInstance().getConfigBean().getAd().size() > 9) {
                    if (MyApp.getInstance().getConfigBean().getAd().get(9).getJson() != null) {
                        adCode = getAdCode(MyApp.getInstance().getConfigBean().getAd().get(9).getJson().split(","));
                        if (adCode[0].equals("1-7")) {
                            bannerContainer = (FrameLayout) this.findViewById(R.id.bannerContainer);
                            mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
                            loadExpressAd(adCode[1]);
                        } else if (adCode[0].equals("2-7")) {
                            bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
                            getBanner().loadAD();
                        }
                    }
                }
            }
        }

        zhezhaoView = findViewById(R.id.zhezhaoView);
        mGridView = (GridView) findViewById(R.id.mGridView);
        mScratchView = (ScratchView) findViewById(R.id.mScratchView);
        handIv = findViewById(R.id.handIv);
        backView = findViewById(R.id.backView);
        rmbTv = (TextView) findViewById(R.id.rmbTv);
        coinTv = (TextView) findViewById(R.id.coinTv);
        jlCoinTv = (TextView) findViewById(R.id.jlCoinTv);
        jTv = (TextView) findViewById(R.id.jTv);
        zjImgIv = (ImageView) findViewById(R.id.zjImgIv);

        scratch_top_ll = findViewById(R.id.scratch_top_ll);
        scratch_top_tv1 = (TextView) findViewById(R.id.scratch_top_tv1);
        scratch_top_tv2 = (TextView) findViewById(R.id.scratch_top_tv2);
        scratch_top_tv3 = (TextView) findViewById(R.id.scratch_top_tv3);
        scratch_top_tv1.getPaint().setFakeBoldText(true);
        scratch_top_tv2.getPaint().setFakeBoldText(true);
        scratch_top_tv3.getPaint().setFakeBoldText(true);

        jTv.getPaint().setFakeBoldText(true);
        jlCoinTv.getPaint().setFakeBoldText(true);

        // The on-screen back view goes through the same gate as the back key.
        backView.setOnClickListener(view -> onBackPressed());

        // 设置背景图
        mScratchView.setWatermark(R.drawable.shape_scratch_rd_bg);
        // 设置画笔大小
        mScratchView.setEraserSize(100f);
        mScratchView.setEraseStatusListener(new ScratchView.EraseStatusListener() {
            @Override
            public void onProgress(int percent) {
                System.out.println("onProgress: " + percent);
                // Threshold check: the first report above 70% marks the card done, tears down the
                // scratch view on the UI thread and runs the same completion path as a full erase.
                // Later reports are ignored because isScratched is already true.
                if (percent > 70 && !isScratched) {
                    isScratched = true;
                    runOnUiThread(() -> {
                        mScratchView.destory();
                        onCompleted(null);
                    });
                }
            }

            @Override
            public void onCompleted(View view) {
                // Counts finished cards for the whole process; onCreate compares this count when
                // the next card opens.
                MyApp.scratchNum += 1;
                isScratched = true;
                addAnimAfterScratchOver();
            }

            @Override
            public void onTouch() {
                Log.i("scratch", "--onTouch--");
                animatorSet.cancel();
                handIv.setVisibility(View.GONE);
            }
        });


        // Without a card bean there is nothing to show, so the activity closes before any
        // bean-dependent setup; the banner and erase listener above are already wired by then.
        mCardItemBean = (CardItemBean) getIntent().getSerializableExtra("bean");
        if (mCardItemBean == null) {
            finish();
            return;
        }
        user_gold = getIntent().getLongExtra("user_gold", 0);

        coinTv.setText("" + user_gold);
        jlCoinTv.setText("" + mCardItemBean.getCover_gold()); // 卡片覆盖金币数
        adapterData = mCardItemBean.getSmall_img();
        // The first small_img entry whose URL contains "small" becomes the prize image; if none
        // matches, coinImgUrl stays null when handed to Glide.
        if (adapterData != null) {
            for (CardItemImageBean bean : adapterData) {
                if (bean.getImageUrl().contains("small")) {
                    coinImgUrl = bean.getImageUrl();
                    break;
                }
            }
        }
        Glide.with(mActivity).load(coinImgUrl).fitCenter().into(zjImgIv);

        adapter = new GridAdapter(mActivity, adapterData, "" + mCardItemBean.getGold());
        mGridView.setAdapter(adapter);

        // Posted so it runs after layout, when getX/getY return the hand's real position instead
        // of pre-layout zeros.
        handIv.post(() -> {
            oldX = handIv.getX();
            oldY = handIv.getY();
            addAnim();
        });

        // Reads the reward ad id from config index 5 and the popup style from the user bean. Any
        // exception here is printed and leaves adStyle at the value it had, "0" by default.
        try {
            ConfigBean configBean2 = MyApp.getInstance().getConfigBean();
            if (configBean2 != null) {
                adId  = MyApp.getInstance().getConfigBean().getAd().get(5).getCode();
                userBean = MyApp.getInstance().getUserBean();
                if (userBean.getPopStyle() == 1) {
                    adStyle = "1";
                } else {
                    adStyle = "0";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the dialog for the chosen style is created, which is why showAdDialog must branch
        // on the same adStyle.
        if (adStyle.equals("1")) {
            guakaBtnDialog = new GuakaBtnDialog(mActivity, adId, mCardItemBean.getGold());
        } else {
            adBigTool = new AdBigTool(mActivity);
            guakaDialog = new GuakaDialog(mActivity, adId, mCardItemBean.getGold(), adBigTool);
        }

        // When the finished-card count equals a multiple of four up to 28, opening this card also
        // starts ScratchRewardActivity with the card's gold and auto-played video. For example,
        // after four completed cards, the fifth card's onCreate sees scratchNum == 4 and launches
        // it.
        int[] videoScratchNums = new int[]{4, 8, 12, 16, 20, 24, 28};
        for (int i = 0; i < videoScratchNums.length; i++) {
            if (videoScratchNums[i] == MyApp.scratchNum) {
                Intent intent = new Intent(mActivity, ScratchRewardActivity.class);
                intent.putExtra("gold", mCardItemBean.getGold());
                intent.putExtra("auto_play_video", true);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling sets the listener's flag, so the hint loop cannot restart on a destroyed
        // screen; ad views from either network are released too.
        animatorSet.cancel();
        if (bv != null) {
            bv.destroy();
        }
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }

    @Override
    public void onNoAD(AdError e) {
        // Formats the network's error code and message for the log.
        String error = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                e.getErrorCode(), e.getErrorMsg());
        Log.i(TAG, "onNoAD: " + error);
    }

    /**
     * View holder for one grid cell, caching the image and the bold coin label so a recycled cell
     * skips the lookups.
     */
    static class VH {

        ImageView iv;
        TextView coinTv;

        public VH(View view) {
            iv = (ImageView) view.findViewById(R.id.iv);
            coinTv = (TextView) view.findViewById(R.id.coinTv);
            coinTv.getPaint().setFakeBoldText(true);
        }
    }

    /**
     * Feeds the card's small images to the grid; the gold text is fixed when the adapter is built.
     */
    static class GridAdapter extends BaseAdapter {

        private Activity activity;
        private List<CardItemImageBean> data = null;
        private boolean isNeedAnim = false;
        private String gold = "";

        public GridAdapter(Activity activity, List<CardItemImageBean> data, String gold) {
            this.activity = activity;
            this.gold = gold;
            this.data = data;
        }

        /**
         * Scale pulse 1 → 1.2 → 1 on both axes over 600 ms.
         */
        private void addAnim(View v) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator a1 = ObjectAnimator.ofFloat(v, "scaleX", 1, 1.2f, 1f);
            ObjectAnimator a2 = ObjectAnimator.ofFloat(v, "scaleY", 1, 1.2f, 1f);
            animatorSet.setDuration(600);
            animatorSet.play(a1).with(a2);
            animatorSet.start();
        }

        @Override
        public int getCount() {
            // A null list yields an empty grid instead of a crash in getView.
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            // Item and id are both the position; callers get no bean from getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VH vh = null;
            // Inflates only when no recycled view is given and stores the holder in the tag, so
            // recycled cells reuse it.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_scratch, null);
                vh = new VH(convertView);
                convertView.setTag(vh);
            } else {
                vh = (VH) convertView.getTag();
            }

            CardItemImageBean bean = data.get(position);
            // Coin cells show the token drawable with the gold amount; other cells load their URL
            // and hide the label, which is needed because a recycled coin cell would otherwise
            // keep its label visible.
            if (bean.isCoin()) {
                Glide.with(activity).load(R.mipmap.ic_token).centerCrop().into(vh.iv);
                vh.coinTv.setVisibility(View.VISIBLE);
                vh.coinTv.setText(gold);
            } else {
                String imgUrl = bean.getImageUrl();
                Glide.with(activity).load(imgUrl).centerCrop().into(vh.iv);
                vh.coinTv.setVisibility(View.GONE);
            }
            return convertView;
        }

        public void setNeedAnim(boolean isNeedAnim) {
            this.isNeedAnim = isNeedAnim;
        }
    }

    /**
     * Maps a path to an asset URI by keeping the text after the last "/", prefixing card_small_
     * and replacing every "png" with "webp": "cards/fish.png" gives card_small_fish.webp in the
     * card asset folder. A path without "/" is used whole, and any exception returns the input.
     */
    public static String getSmallImgName(String str) {
        try {
            String fileName = str.substring(str.lastIndexOf("/") + 1);
            str = "file:///android_asset/card/card_small_" + fileName.replace("png", "webp");
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * Same mapping as getSmallImgName but with the card_gray_ prefix, e.g. "cards/fish.png" gives
     * card_gray_fish.webp; because every "png" is replaced, a name like "png_a.png" becomes
     * "webp_a.webp".
     */
    public static String getGrayImgName(String str) {
        try {
            String fileName = str.substring(str.lastIndexOf("/") + 1);
            str = "file:///android_asset/card/card_gray_" + fileName.replace("png", "webp");
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return str;
        }
    }
}
