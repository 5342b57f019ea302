/*
 * Opens RS_HouseDetail.db at schema version 1 and creates its only table, rs_detail_table, when
 * the file is first created. getInstance hands out one shared helper, which DetailCache uses for
 * every query. release closes that helper and clears the reference, so the next getInstance call
 * builds a new one. onUpgrade is empty, so raising the version alone leaves the table unchanged.
 */
package com.lanvavio.android.hk591new.ui.details.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DetailDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "RS_HouseDetail.db";
    private static DetailDbHelper instance;

    public static DetailDbHelper getInstance(Context paramContext)
    {
       if (instance != null)
      {
        // Locks on the current instance. The inner check fails only if release cleared the
        // reference in the meantime, and in that case a new helper is created.
        synchronized (instance)
        {
          if (instance != null)
          {
            DetailDbHelper tempInstance = instance;
            return tempInstance;
          }
          instance = new DetailDbHelper(paramContext);
          return instance;
        }
      }

      // The first creation takes no lock, because there is no instance yet to lock on.
      instance = new DetailDbHelper(paramContext);
      return instance;
    }

    private DetailDbHelper(Context paramContext)
    {
       super(paramContext, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase paramSQLiteDatabase)
    {
        paramSQLiteDatabase.beginTransaction();
        try
      {
        // _id is the autoincrement key. house_id has no index or uniqueness, so DetailCache checks
        // for an existing row itself.
        paramSQLiteDatabase.execSQL("CREATE TABLE rs_detail_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,house_id text,house_url text,add_time text,house_content text );");
        paramSQLiteDatabase.setTransactionSuccessful();
      }
        catch (Exception localException)
      {
       //do nothing
      }
        finally
      {
        // The transaction always ends. If execSQL throws, it is not marked successful, the
        // exception is swallowed and the table is not created.
        paramSQLiteDatabase.endTransaction();
      }
    }

    @Override
    public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
    {
    }

    public static void release()
    {
        if (instance != null) {
          synchronized (instance)
        {
          if (instance != null)
          {
            instance.close();
            instance = null;
          }
            return;
        }
     }
   }
}
