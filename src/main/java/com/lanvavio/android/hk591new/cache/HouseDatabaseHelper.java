package com.lanvavio.android.hk591new.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local listing store that HouseRecordDao (favourites, browse history, call records and
 * the listing rows they show) and SearchHistory (saved searches) share through DatabaseManager.
 * The tables hold the columns those two read and write.
 */
public class HouseDatabaseHelper extends SQLiteOpenHelper {

    private static HouseDatabaseHelper instance;

    private HouseDatabaseHelper(Context context) {
        super(context, "house.db", null, 1);
    }

    public static synchronized HouseDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HouseDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE house_list (list_id INTEGER PRIMARY KEY AUTOINCREMENT, type text, post_id text,"
                + " title text, price text, area text, address text, photoSrc text, posttime text)");
        db.execSQL("CREATE TABLE house_fav (fav_id INTEGER PRIMARY KEY AUTOINCREMENT, type text, post_id text,"
                + " is_del text DEFAULT '0', is_sync text DEFAULT '0', posttime text)");
        db.execSQL("CREATE TABLE house_history (history_id INTEGER PRIMARY KEY AUTOINCREMENT, type text, post_id text, posttime text)");
        db.execSQL("CREATE TABLE house_call (call_id INTEGER PRIMARY KEY AUTOINCREMENT, type text, post_id text, posttime text)");
        db.execSQL("CREATE TABLE house_search (search_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id text, filter text,"
                + " custom text, keyword text, lasttime text DEFAULT (datetime('now', 'localtime')))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
