package com.renlerix.mhweather;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.renlerix.mhweather.activity.MainActivity;
import com.renlerix.mhweather.fragment.FindFragment;
import com.renlerix.mhweather.utils.MySQLiteOpenHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Steps the reward tests share: the main screen with its config, the Find tab, a finger on the scratch cover, the user's database. */
public final class RewardScreens {
    private RewardScreens() {
    }

    /** Opens the main screen and waits until the config it asks for has arrived. */
    public static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainLooper.idleUntil(() -> MyApp.getInstance().getConfigBean() != null, 10000);
        return main;
    }

    /** Taps the Find tab in the bottom bar and returns the fragment it shows. */
    public static FindFragment openFindTab(MainActivity main) {
        main.findViewById(R.id.navigation_find).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return (FindFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Runs the main looper for some frames (layout, drawing, animations, and what waits behind a pending layout). */
    public static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets frames pass until the condition holds (for screens opened while the choreographer is paused). */
    public static void framesUntil(BooleanSupplier condition) {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            frames();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("not reached after 50 frames");
        }
    }

    /** Drags a finger across the whole view, row after row, lifting it after each row. */
    public static void scratch(View view) {
        long t = SystemClock.uptimeMillis();
        for (float y = 0; y <= view.getHeight(); y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, view.getWidth(), y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, view.getWidth(), y, 0));
        }
        frames();
    }

    /** The signed-in user's own database, as the app opens it. */
    public static SQLiteDatabase userDb(int uid) {
        return new MySQLiteOpenHelper(RuntimeEnvironment.getApplication(), "db_" + uid).getWritableDatabase();
    }

    public static long insert(SQLiteDatabase db, String table, Object... kv) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            values.put((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return db.insert(table, null, values);
    }

    /** First column of the first row, or null. */
    public static String field(SQLiteDatabase db, String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            a[i] = String.valueOf(args[i]);
        }
        try (Cursor c = db.rawQuery(sql, a)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Waits until the backend holds the given gold for the user. */
    public static void awaitBackendGold(TestEnv env, int uid, int gold) {
        MainLooper.idleUntil(() -> {
            try {
                return env.post("ac", "getUser", "uid", String.valueOf(uid))
                        .getAsJsonObject("data").get("gold").getAsInt() == gold;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000);
    }
}
