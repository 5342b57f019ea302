/*
 * Opens a local SQLite database that holds one contact_table, created on first open at schema
 * version 1. getInstance hands out one shared helper built from the first Context passed to it,
 * though the public constructor also allows separate instances.
 */
package com.lanvavio.android.hk591new.ui.contact;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactDbHelper extends SQLiteOpenHelper {
    private static ContactDbHelper instance;

    /**
     * Once instance has been set, the inner check always finds it non-null and returns it, so
     * Contexts passed in later calls are not used.
     */
    public static ContactDbHelper getInstance(Context context) {
        if (instance != null) {
            synchronized (instance) {
                if (instance == null) {
                    instance = new ContactDbHelper(context);
                } else {
                    return instance;
                }
            }
        } else {
            instance = new ContactDbHelper(context);
        }
        return instance;
    }

    public ContactDbHelper(Context context) {
        super(context, "HK591Contact.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The CREATE TABLE runs inside a transaction marked successful only after execSQL returns;
        // if execSQL throws, endTransaction runs without that mark and the statement is rolled
        // back.
        db.beginTransaction();
        try {
            String sql = "CREATE TABLE contact_table (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "contact_id text," +
                    "contact_name text," +
                    "contact_tel text," +
                    "contact_sex text," +
                    "contact_e_mail text," +
                    "contact_what_app_state text," +
                    "contact_hide_tel_state text," +
                    "contact_spare_one text," +
                    "contact_spare_two text," +
                    "contact_spare_three text " +
                    ");";
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
