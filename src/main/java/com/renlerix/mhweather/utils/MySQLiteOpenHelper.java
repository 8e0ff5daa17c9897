/*
 * Defines the schema of a per-user SQLite file. onCreate runs only when that file does not yet
 * exist, and it builds all three tables at once.
 */
package com.renlerix.mhweather.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 每个用户一个数据库，名字为 "db_" + uid。
 * gold：金币记录（gold_type 见 GoldListActivity 的标题表），vars：键值（k 唯一），steps：每日步数。
 * 大多数插入只给 gold 和 gold_type，所以 db_status 默认 1（已入账），rq 默认本地日期 yyyy-MM-dd，
 * int_rq 默认当前秒数。
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * This is version 1 with an empty onUpgrade. A schema change needs both a higher version and
     * migration code in onUpgrade, because existing files never rerun onCreate.
     */
    private static final int DB_VERSION = 1;

    public MySQLiteOpenHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // rq holds the local date as yyyy-MM-dd, the same format StepCount.today produces. int_rq
        // holds Unix seconds, which strftime('%s') counts in UTC.
        db.execSQL("CREATE TABLE gold ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "gold INTEGER DEFAULT 0,"
                + "multiple_gold INTEGER DEFAULT 0,"
                + "gold_type INTEGER,"
                + "steps INTEGER DEFAULT 0,"
                + "num INTEGER DEFAULT 0,"
                + "num1 INTEGER DEFAULT 0,"
                + "num2 INTEGER DEFAULT 0,"
                + "db_status INTEGER DEFAULT 1,"
                + "rq TEXT DEFAULT (date('now','localtime')),"
                + "int_rq INTEGER DEFAULT (CAST(strftime('%s','now') AS INTEGER)))");
        // k is unique, so a plain insert with an existing k is rejected and insert returns -1.
        db.execSQL("CREATE TABLE vars ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "k TEXT UNIQUE,"
                + "v TEXT,"
                + "rq TEXT DEFAULT (date('now','localtime')))");
        db.execSQL("CREATE TABLE steps ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "steps INTEGER DEFAULT 0,"
                + "rq TEXT DEFAULT (date('now','localtime')))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
