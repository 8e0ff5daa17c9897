/*
 * Shows a vertical list of scratch cards with a countdown to the next batch, and can load one
 * interstitial ad. fetchData builds up to 30 cards for the day from a stored "scratchPercent"
 * string and shows the user's coins. It also starts a one-second timer that clears the list and
 * fetches again when the countdown ends. Tapping a card opens ScratchActivity for a logged-in user
 * (uid > 0) or the login screen otherwise. A scratched card comes back as an EventBus event and is
 * removed by the index stored on it. onViewCreated picks the TTAdNative express path or the
 * UnifiedInterstitialAD path from ad config entry 10.
 */
package com.renlerix.mhweather.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.activity.BaseActivity;
import com.renlerix.mhweather.activity.MainActivity;
import com.renlerix.mhweather.activity.ScratchActivity;
import com.renlerix.mhweather.adapter.CardListAdapter;
import com.renlerix.mhweather.bean.CardItemBean;
import com.renlerix.mhweather.bean.CardItemImageBean;
import com.renlerix.mhweather.bean.UserBean;
import com.renlerix.mhweather.config.TTAdManagerHolder;
import com.renlerix.mhweather.utils.MmkvTools;
import com.renlerix.mhweather.wxapi.UserInfoActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现
 */
public class FindFragment extends Fragment implements UnifiedInterstitialADListener {
    private static final String TAG = "xiaoming FindFragment";
    /**
     * Filled by activity.getAdCode in onViewCreated: element 0 picks the ad path ("1-8" or "2-8")
     * and element 1 is the code or position id that getIAD, getPosID and loadExpressAd read.
     */
    private String[] adCode;
    private RecyclerView mRecyclerView;//RecyclerView
    private Context mContext;
    private Button mButtonLoadAd;
    private EditText mEtHeight;
    private EditText mEtWidth;
    //------------------头条广告参数-------------------------------------------
    private TTAdNative mTTAdNative;
    /**
     * The express ad from the last successful load; the render-success callback shows this field,
     * not the ad it was bound to.
     */
    private TTNativeExpressAd mTTAd;
    /**
     * Set just before render() so the render callbacks can log the elapsed milliseconds.
     */
    private long startTime = 0;
    private boolean mHasShowDownloadActive = false;
    //-----------------腾讯广告参数-------------------------------------------
    private UnifiedInterstitialAD iad;
    private String posId;
    private TTAdDislike mTTAdDislike;
    private Spinner networkSpinner;
    private int mUserId;

    private CardListAdapter adapter;


    /**
     * Set in onAttach; many steps call MainActivity helpers through it.
     */
    private MainActivity activity;
    /**
     * The card list given to CardListAdapter; each change here is followed by notifyDataSetChanged
     * so the RecyclerView stays in step.
     */
    private List<CardItemBean> adapterData = new ArrayList<>();
    /**
     * Shared by every shuffle call.
     */
    private static Random rand = new Random();

    private TextView coinTv;
    private TextView timeTv;//刮卡倒计时
    private Disposable timerDisposable;//刮卡倒计时,任务
    private Disposable delayDisposable;//刮卡数据,延时获取数据
    /**
     * Stops fetchData from running again while a build is in progress, for example from a second
     * reload tap.
     */
    private boolean isLoading = false;


    /**
     * remain_seconds counts down to the next batch; user_gold is the balance shown in coinTv and
     * passed to getScratchRandGold.
     */
    private long remain_seconds, user_gold;


    /**
     * Lets onResume skip its delayed fetch on the first resume, because onViewCreated has already
     * fetched.
     */
    private boolean isFirstResume = true;


    private View noDataLl;//无数据提示
    private TextView timeTv1;//加载中提示语
    private View loadLl;//正在加载中
    private TextView reloadTv;//点击加速


    public static FindFragment newInstance() {
        return new FindFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The fragment must be hosted by MainActivity, or this cast throws ClassCastException.
        activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so the subscriber methods only receive
        // events while the view exists.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_find, container, false);
    }


    //初始化Ui
    private void initUI(View view) {
        coinTv = view.findViewById(R.id.coinTv);
        timeTv = view.findViewById(R.id.timeTv);
        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        noDataLl = view.findViewById(R.id.noDataLl);
        timeTv1 = view.findViewById(R.id.timeTv1);
        loadLl = view.findViewById(R.id.loadLl);
        reloadTv = view.findViewById(R.id.reloadTv);

        // The "speed up" tap only reruns fetchData, which does nothing while cards remain and the
        // countdown is still above zero.
        reloadTv.setOnClickListener(v -> {
            MobclickAgent.onEvent(activity, "gk-djjs", "刮卡-点击加速-点击");

            Toast.makeText(activity, "加速中,请稍后～", Toast.LENGTH_SHORT).show();
            fetchData();
        });
        timeTv.getPaint().setFakeBoldText(true);
        timeTv1.getPaint().setFakeBoldText(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        adapter = new CardListAdapter(getActivity(), adapterData);
        // Card tap callback, given the adapter position and the card bean.
        adapter.setCallBack((position, card) -> {

            MobclickAgent.onEvent(activity, "fl-ksgk", "福利-开始刮卡");
            // A uid above 0 counts as logged in.
            if (MmkvTools.getInstance().getInt("uid", 0) > 0) {
                // The stored position is what removeOneEvent later uses to remove this card, so
                // the list must not be reordered while ScratchActivity is open.
                card.setIndex(position);//记录下标
                ScratchActivity.jump(activity, card, Integer.parseInt(MyApp.getInstance().getUserBean().getGold()));
            } else {//没登录
                MobclickAgent.onEvent(activity, "gk-dl", "刮卡-登陆");
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    //获取数据
    public void fetchData() {
        // Returns at once if a build is already running.
        if (isLoading) return;
        // A batch that is still on screen and not yet expired is kept as it is.
        if (adapterData.size() > 0 && remain_seconds > 0) return;
        isLoading = true;

        // The countdown restarts from the value BaseActivity reports each time a batch is built.
        remain_seconds = BaseActivity.getScratchRemainSecond();

        //矩阵金币数量
        int gold_img_count = 53;
        //大卡图片
        int big_img_count = 45;
        //奖池图片
        int small_img_count = 53;
        //灰卡图片
        int gray_img_count = 16;


        int todayCount = 0;
        // Counts today's rows in "gold" with gold_type 11. Any parse or query exception is
        // swallowed, leaving todayCount at 0 and user_gold at its previous value.
        if (MmkvTools.getInstance().getInt("uid", 0) > 0) {//登录了
            try {

                user_gold = Integer.parseInt(MyApp.getInstance().getUserBean().getGold());

                todayCount = Integer.parseInt(activity.getOneField("gold",
                        "count(id)",
                        "gold_type=11 and int_rq>" + BaseActivity.getScratchRq()));//今日的
            } catch (Exception e) {
            }
        }
        // A logged-out user shows the last known user_gold, which starts at 0.
        coinTv.setText("" + user_gold);


        // Only tops up to 30 cards: with todayCount 12, cards for indices 12 to 29 (18 cards) are
        // built.
        if (todayCount < 30) {//当前张数少于30
            adapterData.clear();
            // Publishes today's count app-wide before the cards are built.
            MyApp.scratchNum = todayCount;

            //大卡图片
            String[] bigImgs = new String[big_img_count];

            //奖池图片
            String[] smallImgs = new String[small_img_count];

            //灰卡图片
            String[] grayImgs = new String[gray_img_count];


            //设置大卡img
            for (int i = 1; i < big_img_count; i++) {
                // Big images are numbered from 1, so bigImgs[0] is "1.webp".
                bigImgs[i - 1] = i + ".webp";
            }
            //设置奖池图片
            for (int i = 0; i < small_img_count; i++) {
                // Indices run 0..52, matching gold_img_count = 53, so the random prize index below
                // always hits a filled slot.
                smallImgs[i] = "file:///android_asset/card/card_small_" + i + ".webp";
            }
            //灰卡图片
            for (int i = 1; i <= gray_img_count; i++) {
                // Gray images are numbered 1 to 16 but stored from index 0.
                grayImgs[i - 1] = "file:///android_asset/card/card_gray_" + i + ".webp";
            }


            // Without a stored "scratchPercent" value the list stays empty and refreshUi shows the
            // no-data panel.
            String percentStr = MmkvTools.getInstance().getString("scratchPercent", null);
            if (percentStr != null) {
                // Strips the brackets and the leading quote. For example ["5,3","10,2"] becomes
                // 5,3","10,2", the last quote is dropped next, and the split gives "5,3" and
                // "10,2".
                String str = percentStr.replace("[", "").replace("]", "").substring(1);
                String[] split = str.substring(0, str.length() - 1).split("\",\"");
                int lastGold = 0;
                // Reads split[todayCount] through split[29], so the stored value must hold at
                // least 30 entries.
                for (int i = todayCount; i < 30; i++) {
                    // One prize image index per card, shared by all of that card's matching slots.
                    int index = (int) (Math.random() * gold_img_count);//金额下标
                    String[] strings = split[i].split(",");
                    int gold_val = Integer.parseInt(strings[0]);
                    int cover_gold = gold_val;//封面金额
                    // The number of identical prize images on this card; the first comma field is
                    // the cover amount.
                    int num = BaseActivity.getScratchRandNum(strings);//出现几个一样的数字

                    // Below three matches the payout is drawn again from the user's gold and the
                    // largest amount so far, not taken from the cover value.
                    if (num < 3) gold_val = BaseActivity.getScratchRandGold(user_gold, lastGold);

                    // lastGold holds the largest payout drawn in this batch and is fed into the
                    // next draw.
                    if (gold_val > lastGold) {
                        lastGold = gold_val;
                    }

                    // Nine slots for a 3x3 grid.
                    String[] items = new String[9];
                    //设置奖池图片
                    for (int j = 0; j < num; j++) {
                        items[j] = smallImgs[index];
                    }
                    //设置灰卡图片
                    int len = 8;
                    // With three matches the prize slots and six gray slots fill all nine.
                    // Otherwise slots num..7 are gray and slot 8 is left empty; for num 2 that is
                    // 2 prize, 6 gray and 1 empty.
                    if (num == 3) len = 9;
                    //设置灰卡图片随机
                    for (int j = num; j < len; j++) {
                        int index_gray = (int) (Math.random() * gray_img_count);
                        items[j] = grayImgs[index_gray];
                    }
                    // The empty slot becomes the coin cell once the loop below runs.
                    if (len == 8) items[8] = "";
                    //设置cardItem
                    CardItemBean card = new CardItemBean();
                    card.setGold(gold_val);
                    card.setCover_gold(cover_gold);
                    // The card's own index i picks its big image.
                    card.setBig_img(bigImgs[i]);
                    card.setMultiple_gold(activity.get_multiple_gold(gold_val));
                    card.setNum(num);
                    List<CardItemImageBean> imgBeans = new ArrayList<>();


                    // Mixes prize, gray and empty slots so their places on the grid are random.
                    shuffle(items);

                    //设置奖池
                    for (int j = 0; j < 9; j++) {
                        CardItemImageBean bean = new CardItemImageBean();
                        String itemV = items[j];

                        boolean is_coin = false;
                        // A null or empty slot is shown as a coin with no image.
                        if (itemV == null || itemV.equals("")) {//无金币图片
                            bean.setImageUrl("");
                            is_coin = true;
                        } else {
                            bean.setImageUrl(itemV);
                            is_coin = false;
                        }
                        bean.setCoin(is_coin);
                        imgBeans.add(bean);
                    }


                    card.setSmall_img(imgBeans);
                    adapterData.add(card);
                    // Notifies after each added card, so the list grows card by card.
                    adapter.notifyDataSetChanged();
                }
            }
        }


        // Cleared before the timer starts, because the timer's last tick calls fetchData again.
        isLoading = false;
        //刮卡剩余时间倒计时
        if (timerDisposable != null) timerDisposable.dispose();
        // Ticks on the main thread so the text views can be touched directly.
        timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    // Counts down to 1, not 0; the tick after 1 ends the batch.
                    if (remain_seconds > 1) {
                        remain_seconds--;
                        dealTime();

                    } else {
                        // Ends this timer, empties the list and shows the loading panel. fetchData
                        // then passes its guards with the empty list and builds a new batch with a
                        // new timer.
                        timerDisposable.dispose();
                        adapterData.clear();
                        adapter.notifyDataSetChanged();
                        loadLl.setVisibility(View.VISIBLE);
                        fetchData();
                    }
                }, Throwable::printStackTrace);

        // Passing true shows the no-data panel instead of the loading panel if no cards were
        // built.
        refreshUi(true);
    }


    //是否可以添加数据
    public boolean isCanFetch() {
        // True only when no cards are shown; onResume uses this to decide on a delayed fetch.
        return adapterData.size() < 1;
    }


    //转换json数据
    private void convertJsonToData(JSONObject object) {

        // Replaces the list from a JSON object holding count1, remain_seconds, user_gold and a
        // "data" array. With no "data" array, arr is null and the exception is caught, leaving the
        // list cleared.
        try {
            adapterData.clear();
            MyApp.scratchNum = object.optInt("count1");
            remain_seconds = object.optLong("remain_seconds");
            user_gold = object.optLong("user_gold");

            JSONArray arr = object.optJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                //设置cardItem
                CardItemBean card = new CardItemBean();
                // Unlike fetchData, play_video is read here.
                card.setGold(item.optInt("gold"));
                card.setCover_gold(item.optInt("cover_gold"));
                card.setBig_img(item.optString("big_img"));
                card.setMultiple_gold(item.optInt("multiple_gold"));
                card.setNum(item.optInt("num"));
                card.setPlay_video(item.optInt("play_video"));
                List<CardItemImageBean> imgBeans = new ArrayList<>();

                //设置奖池
                JSONArray smallImgs = item.optJSONArray("small_img");
                if (smallImgs != null) {
                    for (int j = 0; j < smallImgs.length(); j++) {
                        CardItemImageBean bean = new CardItemImageBean();
                        Object itemV = smallImgs.opt(j);
                        // Matches fetchData: a null or empty entry becomes a coin slot.
                        if (itemV == null || itemV.toString().equals("")) {//无金币图片
                            bean.setImageUrl("");
                            bean.setCoin(true);
                        } else {
                            bean.setImageUrl(itemV.toString());
                            bean.setCoin(false);
                        }
                        imgBeans.add(bean);
                    }
                }


                card.setSmall_img(imgBeans);
                adapterData.add(card);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fisher-Yates shuffle in place: each step swaps a random index in [0, i) into slot i-1. For
     * nine items that is nine swaps, and the last is always a self-swap.
     */
    public static <T> void shuffle(T[] array) {
        for (int i = array.length; i > 0; i--) {
            swap(array, rand.nextInt(i), i - 1);
        }
    }

    public static <T> void swap(T[] array, int i, int j) {
        T temp = array[i];
        array[i] = array[j];
        array[j] = temp;
    }

    //处理计时器时间
    private void dealTime() {
        try {
            timeTv.setText(fmt(remain_seconds));
            timeTv1.setText(fmt(remain_seconds));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //秒数格式化为倒计时文本
    public static String fmt(long seconds) {
        // Zero or negative input shows a zero clock.
        if (seconds < 1) {
            return "00:00:00";
        }
        StringBuilder builder;
        // 125 seconds gives 2 minutes and 5 seconds, so "00:02:05".
        if (seconds >= 60) {
            long minutes = seconds / 60;
            seconds %= 60;
            if (minutes < 60) {
                builder = new StringBuilder();
                builder.append("00:");
                builder.append(getStr(minutes));
                builder.append(":");
                builder.append(getStr(seconds));
            } else {
                long hours = minutes / 60;
                minutes %= 60;
                // Day-long values are not padded: 90000 seconds gives 25 hours, shown as
                // "1:1:0:0".
                if (hours >= 24) {
                    long days = hours / 24;
                    long restHours = hours % 24;
                    builder = new StringBuilder();
                    builder.append(days);
                    builder.append(":");
                    builder.append(restHours);
                    builder.append(":");
                    builder.append(minutes);
                    builder.append(":");
                    builder.append(seconds);
                } else {
                    builder = new StringBuilder();
                    builder.append(getStr(hours));
                    builder.append(":");
                    builder.append(getStr(minutes));
                    builder.append(":");
                    builder.append(getStr(seconds));
                }
            }
        } else {
            // Under a minute only the seconds field changes: 7 gives "00:00:07" and 42 gives
            // "00:00:42".
            String prefix;
            if (seconds < 10) {
                builder = new StringBuilder();
                prefix = "00:00:0";
            } else {
                builder = new StringBuilder();
                prefix = "00:00:";
            }
            builder.append(prefix);
            builder.append(seconds);
        }
        return builder.toString();
    }

    //不足两位补0
    private static String getStr(long value) {
        StringBuilder builder;
        // Pads to two digits, so 5 becomes "05" and 12 stays "12".
        if (value < 10) {
            builder = new StringBuilder();
            builder.append("0");
            builder.append(value);
        } else {
            builder = new StringBuilder();
            builder.append(value);
            builder.append("");
        }
        return builder.toString();
    }


    //刷新界面
    private void refreshUi(boolean loaded) {
        // True selects the no-data panel for an empty list, and false shows the loading panel and
        // records its exposure event.
        try {
            // Any cards shown hide both panels, whatever the flag.
            if (adapterData.size() > 0) {
                loadLl.setVisibility(View.GONE);
                noDataLl.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.GONE);
                if (loaded) {
                    noDataLl.setVisibility(View.VISIBLE);
                    loadLl.setVisibility(View.GONE);
                } else {
                    noDataLl.setVisibility(View.GONE);
                    loadLl.setVisibility(View.VISIBLE);

                    MobclickAgent.onEvent(activity, "gk-djjsbg", "刮卡-点击加速曝光");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取插屏广告
     */
    private UnifiedInterstitialAD getIAD() {
        // Uses adCode[1] if it is set, so adCode must be filled before this runs.
        String posId;
        if (adCode[1] != null) {
            posId = adCode[1];
        } else {
            posId = "YOUR_POS_ID";
        }

        // Returns the cached instance, so the position id is only fixed on first creation.
        if (iad != null) {
            return iad;
        }

        this.posId = posId;

        if (iad != null) {
            iad.close();
            iad.destroy();
            iad = null;
        }
        if (iad == null) {
            // This fragment is the listener, so onADReceive and the other callbacks below fire on
            // it.
            iad = new UnifiedInterstitialAD(getActivity(), "1110149878", posId, this);
        }

        return iad;
    }

    //获取广告id
    private String getPosID() {
        // Same choice of position id as getIAD.
        String posId;
        if (adCode[1] != null) {
            posId = adCode[1];
        } else {
            posId = "YOUR_POS_ID";
        }
        return posId;
    }

    //最大的广告时长
    private int getMaxVideoDuration() {
        return 30;

    }

    private void setVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.build();

        // The autoplay policy is the spinner's selected position. iad must already exist, and the
        // maximum video length comes from getMaxVideoDuration.
        VideoOption videoOption = builder
                .setAutoPlayMuted(false)
                .setAutoPlayPolicy(networkSpinner.getSelectedItemPosition())
                .build();
        iad.setVideoOption(videoOption);
        iad.setMaxVideoDuration(getMaxVideoDuration());
    }


    /**
     * 显示广告
     */
    private void showAD() {
        // Each of these wrappers acts only when iad exists and shows a toast otherwise.
        if (iad != null) {
            Toast.makeText(getContext(), "showAD展示 ！ ", Toast.LENGTH_LONG).show();
            iad.show();
        } else {
            Toast.makeText(getContext(), "请加载广告后再进行展示 ！ ", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 关闭广告
     */
    private void close() {
        if (iad != null) {
            iad.close();
        } else {
            Toast.makeText(getContext(), "广告尚未加载 ！ ", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 显示pop广告
     */
    private void showAsPopup() {
        if (iad != null) {
            iad.showAsPopupWindow();
        } else {
            Toast.makeText(getContext(), "请加载广告后再进行展示 ！ ", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onADReceive() {
        // The interstitial is shown as soon as it arrives.
        iad.show();
    }

    @Override
    public void onNoAD(AdError error) {
        // Shows the SDK error code and message to the user.
        String str = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                error.getErrorCode(), error.getErrorMsg());
        Toast.makeText(getContext(), str, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onADOpened() {
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADLeftApplication() {
    }

    @Override
    public void onADClosed() {
    }

    @Override
    public void onVideoCached() {

    }


    /**
     * 加载Express  广告
     *
     * @param codeId
     */
    private void loadExpressAd(String codeId) {

        // Asks for a single interaction express ad, 300 wide with height 0.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1) // 请求1条广告
                .setExpressViewAcceptedSize(300, 0) //期望模板广告view的size
                .setImageAcceptedSize(640, 320)
                .build();

        //请求插屏模板广告,加载到后渲染
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty or null result is ignored, so nothing is shown.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first ad is used; it is bound to listeners before render() so the
                // render result reaches onRenderSuccess or onRenderFail.
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                startTime = System.currentTimeMillis();
                mTTAd.render();
            }
        });
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {

            }

            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - startTime));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("ExpressView", "render suc:" + (System.currentTimeMillis() - startTime));
                // Shows the ad as a dialog on the host activity once rendering succeeds.
                mTTAd.showInteractionExpressAd(getActivity());
            }
        });
        //只有下载类广告才监听下载
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Set on the first progress callback and never cleared.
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

    /**
     * 监听--------用户信息变化,刷新金币
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserBeanChange(UserBean userBean) {
        try {
            // Runs on the main thread because of ThreadMode.MAIN.
            coinTv.setText("" + userBean.getGold());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //直接当前---刮卡了
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeOneEvent(CardItemBean cardItemBean) {
        try {
            if (cardItemBean != null) {
                // Reads the balance from the app-wide user bean once a card has been scratched.
                coinTv.setText("" + MyApp.getInstance().getUserBean().getGold());
                int index = cardItemBean.getIndex();
                // Removes by the index stored at tap time; an index that is out of range throws
                // and is caught below.
                adapterData.remove(index);
                adapter.notifyDataSetChanged();
            }
            // Runs even for a null event, so emptying the list shows the no-data panel.
            refreshUi(true);//刷新界面
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化UI
        initUI(view);
        //获取数据
        fetchData();
        // Hides the tab badge once per day by storing today's value under "scratchRed".
        if (!MmkvTools.getInstance().getString("scratchRed", "").equals(activity.globalToday)) {
            MmkvTools.getInstance().putString("scratchRed", activity.globalToday);
            activity.badge_find.hide(true);
        }

        // Asks the activity for app config if none has been loaded yet, so the ad check below can
        // find it on a later creation.
        if (MyApp.getInstance().getConfigBean() == null) {
            if (activity != null) {
                activity.getAppConfig();
            }
        }

        //------------------头条广告------------
        mContext = getActivity();
        // The express ad loader is created before any ad path is chosen.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(mContext);
        //-------------------------------------

        if (MyApp.canLoadInterstitial) {
            // The null and size checks come first so get(10) is only reached when entry 10 exists;
            // a non-numeric append1 throws here.
            if (MyApp.getInstance().getConfigBean() != null && MyApp.getInstance().getConfigBean().getAd() != null && MyApp.getInstance().getConfigBean().getAd().size() > 10
                    && MyApp.getInstance().getConfigBean().getAd().get(10).getJson() != null && Integer.parseInt(MyApp.getInstance().getConfigBean().getAd().get(10).getAppend1()) > 0) {
                if (activity.getAdStatus(MyApp.getInstance().getConfigBean().getAd().get(10).getAppend1())) {
                    // The comma-separated json of entry 10 is turned into adCode by the activity.
                    adCode = activity.getAdCode(MyApp.getInstance().getConfigBean().getAd().get(10).getJson().split(","));
                    //1是头条广告
                    if (adCode[0].equals("1-8")) {
                        // The TTAdNative express path, with adCode[1] as code id.
                        loadExpressAd(adCode[1]);
                    } else if (adCode[0].equals("2-8")) {//2是腾讯广告
                        if (getIAD() != null) {
                            // The UnifiedInterstitialAD path; the ad is shown from onADReceive.
                            iad.loadAD();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFirstResume) {
            // Disposes any delayed fetch still pending so resumes do not stack.
            if (delayDisposable != null) delayDisposable.dispose();
            if (isCanFetch()) {//可以再获取了
                // Waits 800 ms before fetching, and only when the list is empty.
                delayDisposable = Flowable.timer(800, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> fetchData(), e -> {
                            e.printStackTrace();
                            fetchData();
                        });
            }
        }

        try {
            // A logged-out user always sees zero coins on return.
            if (MmkvTools.getInstance().getInt("uid", 0) < 1) coinTv.setText("0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        isFirstResume = false;


        // Paired with MobclickAgent.onPause in onPause for session tracking.
        MobclickAgent.onResume(getContext());
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in onCreateView.
        EventBus.getDefault().unregister(this);

        if (iad != null) {
            // Dropping the reference makes getIAD create a new ad if the view is built again.
            iad.destroy();
            iad = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown and a pending delayed fetch end with the fragment.
        if (timerDisposable != null) timerDisposable.dispose();
        if (delayDisposable != null) delayDisposable.dispose();
    }

    @Override
    public void onPause() {
        // The analytics pause runs before super.onPause.
        MobclickAgent.onPause(getContext());

        super.onPause();
    }
}
