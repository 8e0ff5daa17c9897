package com.renlerix.mhweather.activity;

import static com.renlerix.mhweather.RewardScreens.awaitBackendGold;
import static com.renlerix.mhweather.RewardScreens.field;
import static com.renlerix.mhweather.RewardScreens.frames;
import static com.renlerix.mhweather.RewardScreens.framesUntil;
import static com.renlerix.mhweather.RewardScreens.insert;
import static com.renlerix.mhweather.RewardScreens.openFindTab;
import static com.renlerix.mhweather.RewardScreens.scratch;
import static com.renlerix.mhweather.RewardScreens.startMain;
import static com.renlerix.mhweather.RewardScreens.userDb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlerix.mhweather.MainLooper;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.TestEnv;
import com.renlerix.mhweather.bean.CardItemBean;
import com.renlerix.mhweather.fragment.FindFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * Jobs: scratch a card from the Find tab and get its gold (the result popup in both styles, back refused before the
 * scratch); the forced video every fourth card, and its move to the next ad source when a slot fails.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchActivityTest {
    private TestEnv env;
    /** Rx timers (popup countdowns) run on this clock. */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        env.stop();
    }

    /** Taps the card at position in the Find tab's list and opens the scratch screen it starts. */
    private static ScratchActivity openCard(FindFragment find, int position) {
        RecyclerView list = find.getView().findViewById(R.id.mRecyclerView);
        clearStarted();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScratchActivity.class.getName(), intent.getComponent().getClassName());
        // the guide hand loops its animation for ever: frames run only when the test lets time pass
        ShadowChoreographer.setPaused(true);
        ScratchActivity scratch = Robolectric.buildActivity(ScratchActivity.class, intent).setup().get();
        frames();
        return scratch;
    }

    /** Forgets the activities started so far (the main screen starts some of its own). */
    private static void clearStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    private static CardItemBean card(ScratchActivity scratch) {
        return (CardItemBean) scratch.getIntent().getSerializableExtra("bean");
    }

    private static String text(ScratchActivity scratch, int id) {
        return ((TextView) scratch.getWindow().getDecorView().findViewById(id)).getText().toString();
    }

    private static int cards(FindFragment find) {
        return ((RecyclerView) find.getView().findViewById(R.id.mRecyclerView)).getAdapter().getItemCount();
    }

    /** GuakaDialog shows its close button when its 3-second countdown ends; closing it ends the scratch screen. */
    private void closeResultPopup(ScratchActivity scratch) {
        View close = scratch.getWindow().getDecorView().findViewById(R.id.tv_close);
        assertNotEquals(View.VISIBLE, close.getVisibility());
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        frames();
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(scratch.isFinishing());
    }

    @Test
    public void scratchingACardOnTheFindTabPaysItsGold() throws Exception {
        int uid = env.login("scratcher");
        MainActivity main = startMain();
        FindFragment find = openFindTab(main);
        assertEquals(30, cards(find));

        ScratchActivity scratch = openCard(find, 0);
        CardItemBean card = card(scratch);
        assertEquals(String.valueOf(card.getCover_gold()), text(scratch, R.id.jlCoinTv));
        assertFalse(scratch.isFinishing());

        scratch(scratch.findViewById(R.id.mScratchView));
        // the first touch stopped the guide hand's loop for good
        View hand = scratch.findViewById(R.id.handIv);
        float x = hand.getTranslationX();
        frames();
        assertEquals(x, hand.getTranslationX(), 0f);

        SQLiteDatabase db = userDb(uid);
        assertEquals(String.valueOf(card.getGold()), field(db, "select gold from gold where gold_type=11"));
        assertEquals(String.valueOf(card.getNum()), field(db, "select num from gold where gold_type=11"));
        assertEquals(String.valueOf(card.getGold()), MyApp.getInstance().getUserBean().getGold());
        assertEquals("恭喜获得" + card.getGold() + "金币", text(scratch, R.id.tv_reward));
        // the Find tab drops the card and shows the new balance
        assertEquals(29, cards(find));
        assertEquals(String.valueOf(card.getGold()), ((TextView) find.getView().findViewById(R.id.coinTv)).getText().toString());
        awaitBackendGold(env, uid, card.getGold());

        closeResultPopup(scratch);
    }

    @Test
    public void everyFourthCardPlaysAVideoFirstThatPaysNothing() throws Exception {
        int uid = env.login("fourth");
        SQLiteDatabase db = userDb(uid);
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 3; i++) {
            insert(db, "gold", "gold", 20, "gold_type", 11, "int_rq", now);
        }
        MainActivity main = startMain();
        FindFragment find = openFindTab(main);
        assertEquals(27, cards(find));

        // the fourth card of the day: no video yet
        ScratchActivity scratch = openCard(find, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        int gold = card(scratch).getGold();
        scratch(scratch.findViewById(R.id.mScratchView));
        closeResultPopup(scratch);
        frames();

        // four cards done: the next one opens the video over the scratch screen
        ScratchActivity next = openCard(find, 0);
        Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScratchRewardActivity.class.getName(), video.getComponent().getClassName());
        ScratchRewardActivity player = Robolectric.buildActivity(ScratchRewardActivity.class, video).setup().get();
        framesUntil(player::isFinishing);
        assertEquals("视频结束后可继续刮奖", ShadowToast.getTextOfLatestToast());

        assertEquals("4", field(db, "select count(*) from gold"));
        assertEquals(String.valueOf(gold), MyApp.getInstance().getUserBean().getGold());
    }

    @Test
    public void btnPopupStyleClosesWithCancelAndBackWaitsForTheScratch() throws Exception {
        env.backend.popStyle = 1;
        env.login("popstyle");
        MainActivity main = startMain();
        ScratchActivity scratch = openCard(openFindTab(main), 0);

        scratch.onBackPressed();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("还有卡片没有刮完", shadowOf(notice).getMessage().toString());
        assertFalse(scratch.isFinishing());
        notice.dismiss();

        scratch(scratch.findViewById(R.id.mScratchView));
        assertEquals("恭喜获得" + card(scratch).getGold() + "金币", text(scratch, R.id.topTv));
        scratch.getWindow().getDecorView().findViewById(R.id.cancelTv).performClick();
        assertTrue(scratch.isFinishing());
    }

    @Test
    public void forcedVideoTriesTheNextSourceWhenASlotFails() throws Exception {
        env.backend.adJson[6] = "2-3:,1-3:csj_video_scratch";
        MainActivity main = startMain();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScratchRewardActivity.class);

        ScratchRewardActivity next = Robolectric.buildActivity(ScratchRewardActivity.class, intent).setup().get();
        MainLooper.idleUntil(next::isFinishing, 5000);
        assertEquals("视频结束后可继续刮奖", ShadowToast.getTextOfLatestToast());

        // no working source at all: the page still closes, with no video
        env.backend.adJson[6] = "1-3:,2-3:,3-3:";
        main.getAppConfig();
        MainLooper.idleUntil(() -> MyApp.getInstance().getConfigBean().getAd().get(6).getJson().equals("1-3:,2-3:,3-3:"), 5000);
        int toasts = ShadowToast.shownToastCount();
        ScratchRewardActivity none = Robolectric.buildActivity(ScratchRewardActivity.class, intent).setup().get();
        MainLooper.idleUntil(none::isFinishing, 5000);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // a config with fewer than seven ad entries: the page closes as well
        MyApp.getInstance().getConfigBean().getAd().subList(6, 12).clear();
        assertTrue(Robolectric.buildActivity(ScratchRewardActivity.class, intent).setup().get().isFinishing());
    }
}
