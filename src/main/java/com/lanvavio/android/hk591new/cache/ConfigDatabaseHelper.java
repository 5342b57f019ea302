/*
 * Keeps the price channel's estate search history in the PriceSearchTable table of Config.db. Each
 * method takes the helper to use as an argument. It opens that helper's database, runs one
 * statement or query, closes the database again and swallows any exception. Saving deletes rows
 * with the same text before inserting, so an estate appears once and its latest save has the
 * highest _id. Reading orders by _id descending and keeps the first ten.
 */
package com.lanvavio.android.hk591new.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;

/* 價格頻道的屋苑搜尋紀錄 (SQLite) */
public class ConfigDatabaseHelper extends SQLiteOpenHelper {

    public ConfigDatabaseHelper(Context context) {
        // Version 1. onUpgrade does nothing, so raising the version alone leaves the existing
        // table unchanged.
        super(context, "Config.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE PriceSearchTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,Estate text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores one estate (its saved text form). Saving the same estate again moves it to the top.
     */
    public void savePriceSearch(ConfigDatabaseHelper yourdb, String estate) {
        try {
            if (!TextUtils.isEmpty(estate)) {
                SQLiteDatabase db = yourdb.getWritableDatabase();
                // AUTOINCREMENT ids only grow, so the reinserted row outranks every older one.
                // E.g. saves A, B, A leave rows B then A, which are read back as A, B.
                db.delete("PriceSearchTable", "Estate=?", new String[]{estate});
                ContentValues cv = new ContentValues();
                cv.put("Estate", estate);
                db.insert("PriceSearchTable", null, cv);
                db.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * At most 10 estates, newest first; empty on an error.
     */
    public ArrayList<String> getPriceSearchHistory(ConfigDatabaseHelper yourdb) {
        ArrayList<String> list = new ArrayList<>();
        try {
            SQLiteDatabase db = yourdb.getWritableDatabase();
            // Rows past the newest ten stay in the table; only this read is limited.
            Cursor cursor = db.query("PriceSearchTable", null, null, null, null, null, "_id DESC", "10");
            while (cursor.moveToNext()) {
                // An exception before the first row gives an empty list; one while reading keeps
                // the rows already added.
                list.add(cursor.getString(cursor.getColumnIndex("Estate")));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        }
        return list;
    }

    public void clearPriceSearchHistory(ConfigDatabaseHelper yourdb) {
        try {
            SQLiteDatabase db = yourdb.getWritableDatabase();
            db.delete("PriceSearchTable", null, null);
            db.close();
        } catch (Exception e) {
        }
    }
}
