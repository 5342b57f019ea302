/*
 * Opens HouseRecord.db through one shared helper and creates its five tables when the file is
 * first made. Callers reach it only through getInstance. All columns apart from the ids are TEXT,
 * so numbers and flags are stored and compared as strings.
 */
package com.lanvavio.android.hk591new.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The listing records kept on the device (HouseRecordDao, SearchHistory): favourites, viewed and
 * called listings by type and post id, the listings' display data shared by the three, and the
 * search history by channel.
 */
public class HouseDatabaseHelper extends SQLiteOpenHelper {

    private static HouseDatabaseHelper instance;

    /**
     * Synchronized, so two threads making the first call still get one helper; the application
     * context keeps it from holding on to a screen.
     */
    public static synchronized HouseDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HouseDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private HouseDatabaseHelper(Context context) {
        super(context, "HouseRecord.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // is_del and is_sync start as the text '0' when an insert leaves them out.
        db.execSQL("CREATE TABLE house_fav (fav_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, post_id TEXT,"
                + " is_del TEXT DEFAULT '0', is_sync TEXT DEFAULT '0', posttime TEXT)");
        db.execSQL("CREATE TABLE house_history (history_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, post_id TEXT,"
                + " posttime TEXT)");
        db.execSQL("CREATE TABLE house_call (call_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, post_id TEXT,"
                + " posttime TEXT)");
        db.execSQL("CREATE TABLE house_list (list_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, post_id TEXT,"
                + " title TEXT, price TEXT, area TEXT, address TEXT, photoSrc TEXT, posttime TEXT)");
        // lasttime defaults to the device's local time, stored as 'YYYY-MM-DD HH:MM:SS' text.
        db.execSQL("CREATE TABLE house_search (search_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id TEXT,"
                + " filter TEXT, custom TEXT, keyword TEXT, lasttime TEXT DEFAULT (datetime('now', 'localtime')))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
