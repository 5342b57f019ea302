/*
 * Keeps short keyword lists in a SQLite file of five tables, each with one Keyword column. A kind
 * code from "1" to "5" picks the table, and any other code falls back to FilterRentTable.
 * addKeyword stores a trimmed keyword once, loadKeywords returns the ten newest as maps under
 * "filter_key", and clearKeywords empties one table. Each method opens the writable database of
 * the helper it is passed and closes it at the end of a normal run, while any exception is
 * swallowed, so a failure ends the call without a sign.
 */
package com.lanvavio.android.hk591new.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/* 管理内部 SQLite 資料庫 */
public class FilterKeywordDatabase extends SQLiteOpenHelper {

    public FilterKeywordDatabase(Context context) {
        // At version 2 onUpgrade adds the two district tables to a version-1 file, while a fresh
        // install gets all five tables from onCreate.
        super(context, "FilterKeyword.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // A throwing statement skips setTransactionSuccessful, and the exception is swallowed,
            // so endTransaction rolls back the whole block and no tables are left half made.
            db.beginTransaction();
            db.execSQL("CREATE TABLE FilterRentTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,Keyword text);");
            db.execSQL("CREATE TABLE FilterSaleTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,Keyword text);");
            db.execSQL("CREATE TABLE FilterHousingTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,Keyword text);");
            db.execSQL("CREATE TABLE HouseDistrictTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,Keyword text);");
            db.execSQL("CREATE TABLE NewsDistrictTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,Keyword text);");
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion){
            try {
                db.beginTransaction();
                // Only the step to version 2 adds tables, because a version-1 file already holds
                // the three filter tables.
                if (newVersion == 2){
                    db.execSQL("CREATE TABLE HouseDistrictTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,Keyword text);");
                    db.execSQL("CREATE TABLE NewsDistrictTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,Keyword text);");
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Adds a keyword to the table chosen by kind unless the same trimmed text is already there, so
     * repeated searches leave one row.
     */
    public void addKeyword(FilterKeywordDatabase yourdb, String Keyword, String kind) {
        try {
            // Null, empty and blank keywords are ignored, and a null kind throws on trim and is
            // swallowed.
            if (!TextUtils.isEmpty(Keyword) && !Keyword.trim().equals("")) {
                SQLiteDatabase db = yourdb.getWritableDatabase();
                // Default table for codes outside "1" to "5", so a kind of "7" writes to the rent
                // list.
                String TABLE_NAME = "FilterRentTable";
                if (kind.trim().equals("1")) {
                    TABLE_NAME = "FilterRentTable";
                } else if (kind.trim().equals("2")) {
                    TABLE_NAME = "FilterSaleTable";
                } else if (kind.trim().equals("3")) {
                    TABLE_NAME = "FilterHousingTable";
                }else if (kind.trim().equals("4")) {
                    TABLE_NAME = "HouseDistrictTable";
                }else if (kind.trim().equals("5")) {
                    TABLE_NAME = "NewsDistrictTable";
                }
                String selectSql = Keyword.trim();
                String selection = "Keyword=?";
                // Duplicates are found by exact match on the trimmed text, so " sea view " is
                // stored as "sea view" and a later "sea view" finds one row and inserts nothing.
                Cursor cursor = db.query(TABLE_NAME, new String[]{"Keyword"}, selection, new String[]{selectSql}, null,
                        null, null);
                int cnt = cursor.getCount();
                if ( cnt <= 0 ) {
                    ContentValues cv = new ContentValues();
                    cv.put("Keyword", Keyword.trim());
                    db.insert(TABLE_NAME, null, cv);
                }
                cursor.close();
                db.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rows are read newest first by _id, and only the first ten become maps, so with ids 1 to 15
     * the list holds ids 15 down to 6.
     */
    public ArrayList<Map<String, String>> loadKeywords(FilterKeywordDatabase yourdb, String kind) {
        ArrayList<Map<String, String>> arrayList = new ArrayList<>();
        try {
            String TABLE_NAME = "FilterRentTable";
            if (kind.trim().equals("1")) {
                TABLE_NAME = "FilterRentTable";
            } else if (kind.trim().equals("2")) {
                TABLE_NAME = "FilterSaleTable";
            } else if (kind.trim().equals("3")) {
                TABLE_NAME = "FilterHousingTable";
            }else if (kind.trim().equals("4")) {
                TABLE_NAME = "HouseDistrictTable";
            }else if (kind.trim().equals("5")) {
                TABLE_NAME = "NewsDistrictTable";
            }
            SQLiteDatabase db = yourdb.getWritableDatabase();
            Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "_id DESC");
            // The loop still walks every row, but the size check stops the list from growing past
            // ten.
            while (cursor.moveToNext()) {
                if (arrayList.size() < 10) {
                    Map<String, String> map = new HashMap<>();
                    String Keyword = cursor.getString(cursor.getColumnIndex("Keyword"));
                    map.put("filter_key", Keyword);
                    arrayList.add(map);
                }

            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        }
        // After an exception the list holds whatever was gathered before it, which may be nothing.
        return arrayList;
    }

    /**
     * Deleting every row leaves the AUTOINCREMENT counter alone, so new rows get higher ids and
     * the newest-first order in loadKeywords still holds.
     */
    public void clearKeywords(FilterKeywordDatabase yourdb, String kind) {
        try {
            String TABLE_NAME = "FilterRentTable";
            if (kind.trim().equals("1")) {
                TABLE_NAME = "FilterRentTable";
            } else if (kind.trim().equals("2")) {
                TABLE_NAME = "FilterSaleTable";
            } else if (kind.trim().equals("3")) {
                TABLE_NAME = "FilterHousingTable";
            }else if (kind.trim().equals("4")) {
                TABLE_NAME = "HouseDistrictTable";
            }else if (kind.trim().equals("5")) {
                TABLE_NAME = "NewsDistrictTable";
            }
            SQLiteDatabase db = yourdb.getWritableDatabase();
            db.delete(TABLE_NAME, null, null);
            db.close();
        } catch (Exception e) {
        }
    }

}
