/*
 * Robolectric tests of the Find tab of MainActivity, run against the backend and store that
 * TestEnv sets up. They check that opening the tab clears its badge for the day and shows a
 * dialog. They check that cards already recorded today shrink the 30-card batch, that a card's
 * icons agree with its gold, and that the countdown text moves with Rx time and stops once the tab
 * is left. setUp routes Rx computation timers to a TestScheduler, so they only advance when tick
 * moves it, and tearDown resets that routing before stopping the environment.
 */
package com.renlerix.mhweather.fragment;

import static com.renlerix.mhweather.RewardScreens.insert;
import static com.renlerix.mhweather.RewardScreens.openFindTab;
import static com.renlerix.mhweather.RewardScreens.startMain;
import static com.renlerix.mhweather.RewardScreens.userDb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.TestEnv;
import com.renlerix.mhweather.activity.BaseActivity;
import com.renlerix.mhweather.activity.MainActivity;
import com.renlerix.mhweather.bean.CardItemBean;
import com.renlerix.mhweather.bean.CardItemImageBean;
import com.renlerix.mhweather.utils.MmkvTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Find tab: the day's card batch and its countdown, the tab's interstitial and red dot. */
@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {
    /**
     * Started fresh for each test; login creates the user whose per-user database userDb opens.
     */
    private TestEnv env;
    /** Rx timers (the countdown) run on this clock. */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
        // Installed before any screen starts, so every countdown subscribed later runs on this
        // clock instead of real time.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() {
        // Reset before env.stop so the handler does not carry over into later tests.
        RxJavaPlugins.reset();
        env.stop();
    }

    private static List<CardItemBean> cards(FindFragment find) {
        // Reads the adapter's backing list by field name through reflection, so renaming that
        // field breaks every test that counts cards.
        return ReflectionHelpers.getField(find, "adapterData");
    }

    private static String text(FindFragment find, int id) {
        return ((TextView) find.getView().findViewById(id)).getText().toString();
    }

    /**
     * Advancing the scheduler only fires the timer; idling the main looper afterwards runs
     * anything the timer posted there before the view text is read.
     */
    private void tick(int seconds) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int badge(MainActivity main) {
        // Read by reflection; these tests expect -1 before the Find tab is opened and 0 once it
        // has been.
        return ReflectionHelpers.getField(main.badge_find, "badgeNumber");
    }

    @Test
    public void findTabShowsItsInterstitialAndClearsItsRedDotForTheDay() {
        // the config of an earlier start is at hand when the main screen opens
        startMain().finish();
        // The screen checked is this second start, opened after the finished first one.
        MainActivity main = startMain();
        assertEquals(-1, badge(main));

        FindFragment find = openFindTab(main);
        assertEquals(0, badge(main));
        // The day stored under "scratchRed" equals main.globalToday, and the later start in this
        // test still shows 0 on that same day.
        assertEquals(main.globalToday, MmkvTools.getInstance().getString("scratchRed", ""));
        // The dialog is posted to the main looper, so it only appears after idling.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertNotNull(interstitial);
        assertTrue(interstitial.isShowing());
        // With no user logged in and no records, the batch is the full 30 cards.
        assertEquals(30, cards(find).size());

        // the same day the dot stays off
        assertEquals(0, badge(startMain()));
    }

    @Test
    public void cardsScratchedTodayLeaveTheBatch() throws Exception {
        int uid = env.login("batch");
        SQLiteDatabase db = userDb(uid);
        // Records stamped after this day start count as today's; the five below, an hour before
        // it, do not.
        long dayStart = BaseActivity.getScratchRq();
        for (int i = 0; i < 12; i++) {
            insert(db, "gold", "gold", 20, "gold_type", 11, "int_rq", dayStart + 60 + i);
        }
        for (int i = 0; i < 5; i++) {
            insert(db, "gold", "gold", 20, "gold_type", 11, "int_rq", dayStart - 3600);
        }
        FindFragment find = openFindTab(startMain());
        // 30 minus the 12 scratched today leaves 18, and MyApp.scratchNum counts only those 12.
        assertEquals(18, cards(find).size());
        assertEquals(12, MyApp.scratchNum);
    }

    @Test
    public void threeMatchingIconsWinTheCoverGold() throws Exception {
        // These two backend scratch settings cover the batch's first two cards; the asserts below
        // require card 0 to be a three-icon win of 500 and card 1 a loss whose cover gold is 500.
        env.backend.scratchPercent[0] = "500,100";
        env.backend.scratchPercent[1] = "500,0";
        env.login("matcher");
        FindFragment find = openFindTab(startMain());

        CardItemBean win = cards(find).get(0);
        assertEquals(3, win.getNum());
        assertEquals(500, win.getGold());
        assertEquals(3, matching(win));
        assertEquals(0, coinSlots(win));

        CardItemBean lose = cards(find).get(1);
        assertEquals(500, lose.getCover_gold());
        assertTrue(lose.getNum() < 3);
        // A losing card still pays something, strictly between 0 and 500.
        assertTrue(lose.getGold() > 0 && lose.getGold() < 500);
        assertTrue(matching(lose) < 3);
        // The losing card carries exactly one coin slot, while the winner has none.
        assertEquals(1, coinSlots(lose));
    }

    /** Most copies of one prize icon on the card; each picture must be shipped in the assets. */
    private static int matching(CardItemBean card) throws Exception {
        // Every card must carry exactly nine small images.
        assertEquals(9, card.getSmall_img().size());
        Map<String, Integer> counts = new HashMap<>();
        int most = 0;
        for (CardItemImageBean image : card.getSmall_img()) {
            String url = image.getImageUrl();
            // Empty urls are skipped, neither checked against the assets nor counted.
            if (url.isEmpty()) {
                continue;
            }
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(url.replace("file:///android_asset/", ""))) {
                assertTrue(in.read() >= 0);
            }
            // Only prize icons, those whose url contains "card_small_", are tallied; for example,
            // icons A, A, B, A give a result of 3.
            if (url.contains("card_small_")) {
                counts.merge(url, 1, Integer::sum);
                most = Math.max(most, counts.get(url));
            }
        }
        return most;
    }

    /**
     * Counts the card's images flagged as coins.
     */
    private static int coinSlots(CardItemBean card) {
        int n = 0;
        for (CardItemImageBean image : card.getSmall_img()) {
            n += image.isCoin() ? 1 : 0;
        }
        return n;
    }

    @Test
    public void countdownRunsOneSecondPerSecondAfterRefreshes() throws Exception {
        int uid = env.login("countdown");
        SQLiteDatabase db = userDb(uid);
        // Thirty records stamped now all fall within today, so 30 minus 30 leaves an empty batch
        // and the no-data layout shows.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 30; i++) {
            insert(db, "gold", "gold", 20, "gold_type", 11, "int_rq", now);
        }
        FindFragment find = openFindTab(startMain());
        assertEquals(0, cards(find).size());
        assertEquals(View.VISIBLE, find.getView().findViewById(R.id.noDataLl).getVisibility());

        // "点击加速" fetches the batch again each time
        for (int i = 0; i < 3; i++) {
            // Three refreshes in a row; a timer left running from an earlier refresh would make
            // the text drop by more than three below.
            find.getView().findViewById(R.id.reloadTv).performClick();
        }
        // One tick first, so the timer has written a parsable time before it is read.
        tick(1);
        long first = seconds(text(find, R.id.timeTv));
        tick(3);
        assertEquals(first - 3, seconds(text(find, R.id.timeTv)));
    }

    @Test
    public void countdownStopsWhenTheTabIsLeft() {
        MainActivity main = startMain();
        FindFragment find = openFindTab(main);
        TextView time = find.getView().findViewById(R.id.timeTv);
        tick(1);
        String shown = time.getText().toString();
        // Leaving for the Mine tab must freeze the text, even after three more ticks.
        main.findViewById(R.id.navigation_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tick(3);
        assertEquals(shown, time.getText().toString());
    }

    /**
     * Parses "HH:MM:SS" and needs exactly three colon-separated parts; for example, "01:02:03"
     * gives 3600 + 120 + 3 = 3723.
     */
    private static long seconds(String hhmmss) {
        String[] p = hhmmss.split(":");
        return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Long.parseLong(p[2]);
    }
}
