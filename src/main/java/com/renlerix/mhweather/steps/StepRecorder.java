/*
 * Links the accelerometer step pipeline to per-user storage. start builds a StepDetector that
 * feeds a StepCount, seeded with today's stored total. Every counted step comes back through
 * stepChanged, which upserts the row for the day. userDb re-reads the logged-in uid on each call
 * and swaps database helpers when it changes, so storage follows login and logout. The in-memory
 * count is loaded once at start and keeps running.
 */
package com.renlerix.mhweather.steps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.renlerix.mhweather.steps.accelerometer.StepCount;
import com.renlerix.mhweather.steps.accelerometer.StepDetector;
import com.renlerix.mhweather.steps.accelerometer.StepValuePassListener;
import com.renlerix.mhweather.utils.MmkvTools;
import com.renlerix.mhweather.utils.MySQLiteOpenHelper;

/**
 * 每个进程启动一次计步（加速度计 → StepDetector → StepCount），把今天的步数写进已登录用户数据库 "db_" + uid 的
 * steps 表，每个 rq 一行；从已保存的步数接着数，未登录时不保存
 */
public class StepRecorder implements StepValuePassListener {
    private static StepRecorder instance;
    private final Context context;
    private MySQLiteOpenHelper dbHelper;
    private int dbUid;

    private StepRecorder(Context context) {
        this.context = context;
    }

    public static void start(Context context) {
        // A second start in the same process returns here, even if the first one found no
        // accelerometer, so at most one detector is ever registered.
        if (instance != null) {
            return;
        }
        // The application context is kept because the instance lives for the rest of the process.
        instance = new StepRecorder(context.getApplicationContext());
        SensorManager sensorManager = (SensorManager) instance.context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            String today = StepCount.today();
            StepDetector detector = new StepDetector(new StepCount(today, instance.storedSteps(today), instance));
            sensorManager.registerListener(detector, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void stepChanged(int currentStep) {
        SQLiteDatabase db = userDb();
        if (db == null) {
            return;
        }
        String today = StepCount.today();
        ContentValues values = new ContentValues();
        values.put("steps", currentStep);
        // It updates first and inserts only when no row matched, which keeps one row per rq even
        // though the table has no unique constraint on rq.
        if (db.update("steps", values, "rq=?", new String[]{today}) == 0) {
            values.put("rq", today);
            db.insert("steps", null, values);
        }
    }

    private int storedSteps(String day) {
        SQLiteDatabase db = userDb();
        if (db == null) {
            return 0;
        }
        try (Cursor cursor = db.rawQuery("select steps from steps where rq=?", new String[]{day})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** 当前登录用户的数据库，未登录时为 null */
    private SQLiteDatabase userDb() {
        int uid = MmkvTools.getInstance().getInt("uid", 0);
        if (uid != dbUid) {
            if (dbHelper != null) {
                dbHelper.close();
            }
            // A uid of 0 or below means not logged in: there is no helper, userDb returns null,
            // and steps are neither read nor saved.
            dbHelper = uid > 0 ? new MySQLiteOpenHelper(context, "db_" + uid) : null;
            dbUid = uid;
        }
        return dbHelper == null ? null : dbHelper.getWritableDatabase();
    }
}
