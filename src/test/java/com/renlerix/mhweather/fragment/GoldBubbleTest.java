/*
 * Robolectric tests of the walk tab's gold bubbles on MainActivity. A bubble's visibility follows
 * the gold rows in the user's database. Claiming one through GoldRewardActivity1 sets that row's
 * db_status to 1 and credits both the stored user and the backend. Doubling through
 * GoldVideoActivity records the extra as gold_type 7 or 8 and opens GoldRewardActivity2.
 * Robolectric does not launch started activities, so each test takes the next started intent from
 * the application shadow and builds the target itself with open, which first checks the target
 * class. setUp adds city 110105 if it is missing, and tearDown removes it only in that case.
 */
package com.renlerix.mhweather.fragment;

import static com.renlerix.mhweather.RewardScreens.awaitBackendGold;
import static com.renlerix.mhweather.RewardScreens.field;
import static com.renlerix.mhweather.RewardScreens.insert;
import static com.renlerix.mhweather.RewardScreens.startMain;
import static com.renlerix.mhweather.RewardScreens.userDb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.renlerix.mhweather.MainLooper;
import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.TestEnv;
import com.renlerix.mhweather.activity.GoldRewardActivity1;
import com.renlerix.mhweather.activity.GoldRewardActivity2;
import com.renlerix.mhweather.activity.GoldVideoActivity;
import com.renlerix.mhweather.activity.MainActivity;
import com.renlerix.mhweather.manager.CityInfoManager;
import com.renlerix.mhweather.modle.city.CityInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Walk tab: claim a gold bubble (GoldRewardActivity1) and double it by video (GoldVideoActivity, GoldRewardActivity2). */
@RunWith(RobolectricTestRunner.class)
public class GoldBubbleTest {
    private TestEnv env;
    /**
     * True only when setUp added the city, so tearDown never deletes a city that was already
     * chosen.
     */
    private boolean addedCity;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
        // the walk tab shows one page per chosen city
        CityInfoManager cities = CityInfoManager.Companion.getInstance();
        CityInfo city = cities.getColorfulCloudEntity("110105");
        addedCity = !cities.getCurrentSelectPosition().contains(city);
        cities.addCurrentSelectCity(city);
    }

    @After
    public void tearDown() {
        if (addedCity) {
            CityInfoManager.Companion.getInstance().deleteCurrentSelectCity("110105");
        }
        env.stop();
    }

    private static TextView bubble(MainActivity main, int id) {
        // Bubbles are looked up from the whole window's decor view, where the walk tab's pages
        // sit.
        return main.getWindow().getDecorView().findViewById(id);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Drains the queue of started intents, so the next nextStarted after a click returns that
     * click's intent and not one queued by startMain; stops at the first null.
     */
    private static void clearStarted() {
        while (nextStarted() != null) {
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checking the target first makes a wrong next screen fail here rather than as a later
        // cast or lookup error.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void claimABubbleThenDoubleItByVideo() throws Exception {
        int uid = env.login("walker");
        MainActivity main = startMain();
        TextView gold1 = bubble(main, R.id.gold1);
        assertEquals(View.VISIBLE, gold1.getVisibility());
        int gold = Integer.parseInt(gold1.getText().toString());
        SQLiteDatabase db = userDb(uid);
        // The shown bubble has an unclaimed row, db_status 0, with the same gold.
        assertEquals("0", field(db, "select db_status from gold where gold_type=1 and gold=?", gold));

        clearStarted();
        gold1.performClick();
        // The bubble hides as soon as it is clicked, before the popup opens.
        assertEquals(View.INVISIBLE, gold1.getVisibility());
        GoldRewardActivity1 popup = open(GoldRewardActivity1.class, nextStarted());
        assertEquals("恭喜获得" + gold + "金币", text(popup, R.id.tv_reward));
        assertEquals("1", field(db, "select db_status from gold where gold_type=1"));
        // A fresh user's gold becomes exactly the bubble's value, and the backend must reach the
        // same total.
        assertEquals(String.valueOf(gold), MyApp.getInstance().getUserBean().getGold());
        awaitBackendGold(env, uid, gold);

        View twice = popup.findViewById(R.id.tv_rewardDouble);
        assertEquals(View.VISIBLE, twice.getVisibility());
        // The label depends on the amount: under 100 it reads "奖励翻倍", from 100 up it reads "额外奖励".
        assertEquals(gold < 100 ? "奖励翻倍" : "额外奖励", ((TextView) twice).getText().toString());
        twice.performClick();
        assertTrue(popup.isFinishing());
        Intent toVideo = nextStarted();
        // The popup hands the extra amount to the video page in "multiple_gold".
        int extra = toVideo.getIntExtra("multiple_gold", 0);
        GoldVideoActivity video = open(GoldVideoActivity.class, toVideo);
        // Runs the main looper, for up to 5000 ms, until the video page finishes by itself.
        MainLooper.idleUntil(video::isFinishing, 5000);

        // The extra is stored as gold_type 8 for bubbles over 99 and 7 otherwise, the same 100
        // split as the label.
        assertEquals(String.valueOf(extra), field(db, "select gold from gold where gold_type=?", gold > 99 ? 8 : 7));
        assertEquals(String.valueOf(gold + extra), MyApp.getInstance().getUserBean().getGold());
        GoldRewardActivity2 done = open(GoldRewardActivity2.class, nextStarted());
        // The user total and the message both add the extra; for example, 40 plus 40 gives "翻倍成功
        // 共获得80金币".
        assertEquals("翻倍成功 共获得" + (gold + extra) + "金币", text(done, R.id.tv_reward));
        awaitBackendGold(env, uid, gold + extra);
    }

    @Test
    public void aBubbleIsPaidOnceAndComesBackTwentyMinutesAfterItAppeared() throws Exception {
        int uid = env.login("twice");
        SQLiteDatabase db = userDb(uid);
        long now = System.currentTimeMillis() / 1000;
        // Type 1 was claimed 600 s ago, under the 1200 s of twenty minutes; type 2 was claimed
        // 1300 s ago, past it; type 3 is still unclaimed.
        insert(db, "gold", "gold", 40, "gold_type", 1, "db_status", 1, "int_rq", now - 600);
        insert(db, "gold", "gold", 50, "gold_type", 2, "db_status", 1, "int_rq", now - 1300);
        long waiting = insert(db, "gold", "gold", 60, "gold_type", 3, "db_status", 0, "int_rq", now - 5000);
        MainActivity main = startMain();

        // Bubble 1 stays hidden with no new row, bubble 2 returns with a second row, and bubble 3
        // shows its stored 60 without a new row.
        assertEquals(View.INVISIBLE, bubble(main, R.id.gold1).getVisibility());
        assertEquals("1", field(db, "select count(*) from gold where gold_type=1"));
        assertEquals(View.VISIBLE, bubble(main, R.id.gold2).getVisibility());
        assertEquals("2", field(db, "select count(*) from gold where gold_type=2"));
        assertEquals("60", bubble(main, R.id.gold3).getText().toString());
        assertEquals("1", field(db, "select count(*) from gold where gold_type=3"));

        // the same bubble opened twice is paid once
        Intent claim = new Intent(main, GoldRewardActivity1.class)
                .putExtra("rewardType", "saveRandReward").putExtra("rewardId", String.valueOf(waiting))
                .putExtra("uid", uid).putExtra("gold", 60).putExtra("multiple_gold", 60).putExtra("steps", 0);
        open(GoldRewardActivity1.class, claim);
        open(GoldRewardActivity1.class, claim);
        assertEquals("60", MyApp.getInstance().getUserBean().getGold());
        awaitBackendGold(env, uid, 60);
    }

    @Test
    public void aClaimedBubbleShowsAgainOnReturnTwentyMinutesLater() throws Exception {
        int uid = env.login("later");
        SQLiteDatabase db = userDb(uid);
        long now = System.currentTimeMillis() / 1000;
        insert(db, "gold", "gold", 40, "gold_type", 1, "db_status", 1, "int_rq", now - 600);
        // The controller is kept so the screen can be paused and resumed later in the test.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        TextView gold1 = bubble(screen.get(), R.id.gold1);
        assertEquals(View.INVISIBLE, gold1.getVisibility());

        // Moving the claim back to 1300 s ago puts it past twenty minutes; resuming rechecks it
        // and shows a new unclaimed row's gold.
        db.execSQL("update gold set int_rq=? where gold_type=1", new Object[]{now - 1300});
        screen.pause().resume();
        assertEquals(View.VISIBLE, gold1.getVisibility());
        assertEquals(field(db, "select gold from gold where gold_type=1 and db_status=0"), gold1.getText().toString());
    }

    @Test
    public void doubleVideoTriesTheNextSourceAndPaysExtraOverHundred() throws Exception {
        // Slot 4's ad config is set before the main screen starts, so the config it loads carries
        // this value.
        env.backend.adJson[4] = "1-3:,3-3:topon_video_double";
        int uid = env.login("extra");
        MainActivity main = startMain();
        // Gold 120 is over 99, so the 300 extra is recorded as gold_type 8 and GoldRewardActivity2
        // follows.
        Intent intent = new Intent(main, GoldVideoActivity.class).putExtra("rewardType", "saveRandReward")
                .putExtra("uid", uid).putExtra("gold", 120).putExtra("multiple_gold", 300).putExtra("steps", 0);
        clearStarted();
        GoldVideoActivity video = open(GoldVideoActivity.class, intent);
        MainLooper.idleUntil(video::isFinishing, 5000);
        SQLiteDatabase db = userDb(uid);
        assertEquals("300", field(db, "select gold from gold where gold_type=8"));
        assertEquals(GoldRewardActivity2.class.getName(), nextStarted().getComponent().getClassName());

        // with no source left the page closes without paying, and the bubble popup offers no video
        env.backend.adJson[4] = "";
        // getAppConfig fetches the config again, and the wait holds until slot 4's json has become
        // empty.
        main.getAppConfig();
        MainLooper.idleUntil(() -> MyApp.getInstance().getConfigBean().getAd().get(4).getJson().isEmpty(), 5000);
        GoldVideoActivity none = open(GoldVideoActivity.class, intent);
        MainLooper.idleUntil(none::isFinishing, 5000);
        // Only the single row from the first run exists, so the second page paid nothing.
        assertEquals("1", field(db, "select count(*) from gold where gold_type in (7, 8)"));
        // No result screen was started either.
        assertNull(nextStarted());
        Intent claim = new Intent(main, GoldRewardActivity1.class).putExtra("rewardType", "saveRandReward")
                .putExtra("rewardId", "0").putExtra("uid", uid).putExtra("gold", 50).putExtra("multiple_gold", 100);
        // With an empty slot 4, the double button is hidden or gone.
        assertNotEquals(View.VISIBLE, open(GoldRewardActivity1.class, claim).findViewById(R.id.tv_rewardDouble).getVisibility());
    }
}
