/*
 * Opens HouseDatabase.db at schema version 1 and creates browse_record_table, the table
 * BrowseRecordStore reads and writes. getInstance hands out one helper, so all callers share it.
 */
package com.lanvavio.android.hk591new.cache

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class HouseDatabaseHelper2 private constructor(context: Context) : SQLiteOpenHelper(context, "HouseDatabase.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.beginTransaction() //開始事務
        try {
            // These column names are the ones BrowseRecordStore uses; saves match rows on
            // house_id.
            db.execSQL("CREATE TABLE browse_record_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "house_id text,"
                    + "house_type text,"
                    + "photo_url text,"
                    + "house_title text,"
                    + "area text,"
                    + "price text,"
                    + "price_unit text,"
                    + "address text,"
                    + "ruler text,"
                    + "tag1 text,"
                    + "tag2 text,"
                    + "tag3 text,"
                    + "spare1 text,"
                    + "spare2 text,"
                    + "spare3 text,"
                    + "time text );")
            db.setTransactionSuccessful() //設置事務執行成功
        } catch (e: Exception) {
        } finally {
            // If execSQL throws, the exception is swallowed and the transaction ends without being
            // marked successful, so it rolls back.
            db.endTransaction() //結束事務
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    companion object {
        private var instance: HouseDatabaseHelper2? = null

        /**
         * The helper keeps the context from the first call; later calls ignore their argument.
         */
        fun getInstance(context: Context) : HouseDatabaseHelper2 {
            if (instance == null) {
                instance = HouseDatabaseHelper2(context)
            }
            return instance!!
        }
    }
}
