/*
 * Caches fetched house detail content in the rs_detail_table SQLite table, keyed by house id. Each
 * synchronized method gets a database from the DetailDbHelper singleton, runs one query, and
 * closes both the cursor and the database in finally, so no connection stays open between calls.
 * exists and getContent read the house_content column. save inserts a row when no row matches the
 * id, and otherwise updates every matching row. Exceptions are printed and swallowed, so callers
 * get false, "" or no effect instead of an error.
 */
package com.lanvavio.android.hk591new.ui.details.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

 public class DetailCache {
   private Context context;
    public DetailCache(Context context)
    {
        this.context = context;
    }

    /**
     * Returns true when at least one row has this house_id. A null or empty id, or any database
     * error, gives false.
     */
    public synchronized boolean exists(String param)
    {
        if (TextUtils.isEmpty(param)) {
            return false;
        }
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try{
            database = DetailDbHelper.getInstance(this.context).getReadableDatabase();
            // The selection uses a "?" placeholder with selection args, so the id is bound as a
            // value and not placed in the SQL text.
            cursor = database.query("rs_detail_table", new String[] { "house_content" }, "house_id=?", new String[] { param }, null, null, null);
            boolean result = cursor.moveToNext();
            return result;
      }
        catch (Exception e)
      {
            e.printStackTrace();
      }
        finally
      {
          if (cursor != null && !cursor.isClosed()) {
              cursor.close();
          }
          if (database != null && database.isOpen()) {
              // This closes the database taken from the shared helper, so the next call reopens
              // it.
              database.close();
          }
      }
         // Reached only after an exception, because the try block returns directly on success.
         return false;
    }

    /**
     * Returns house_content from the first row that matches, or "" when the id is empty, no row
     * matches or the query fails.
     */
    public synchronized String getContent(String param)
    {
        if (TextUtils.isEmpty(param)) {
            return "";
        }
        String content = "";
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try{
            database = DetailDbHelper.getInstance(this.context).getReadableDatabase();
            cursor = database.query("rs_detail_table", new String[] { "house_content" }, "house_id=?", new String[] { param }, null, null, null);
            if (cursor.moveToNext())
                content = cursor.getString(cursor.getColumnIndex("house_content"));
      }
        catch(Exception e)
      {
            e.printStackTrace();
      }
        finally
      {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                database.close();
            }
      }
         return content;
    }

    /**
     * paramString1 is the house id, paramString2 the URL and paramString3 the content. An empty id
     * or empty content skips the write, while the URL is stored as given, even when empty.
     */
    public synchronized void save(String paramString1, String paramString2, String paramString3)
    {
        if (TextUtils.isEmpty(paramString1)) {
            return;
        }
        if (TextUtils.isEmpty(paramString3)) {
            return;
        }
    
        SQLiteDatabase localObject = null;
        Cursor cursor = null;
    try{
            localObject = DetailDbHelper.getInstance(this.context).getWritableDatabase();
            cursor = localObject.query("rs_detail_table", null, "house_id=?", new String[] { paramString1 }, null, null, null);
            ContentValues localContentValues = new ContentValues();
            localContentValues.put("house_id", paramString1);
            localContentValues.put("house_url", paramString2);
            // add_time is stored as the decimal text of System.currentTimeMillis().
            localContentValues.put("add_time", System.currentTimeMillis() + "");
            localContentValues.put("house_content", paramString3);
            // The earlier query decides between insert and update. house_id has no unique
            // constraint, so this check is what keeps a single row per id for writes made through
            // this method.
            if (cursor.getCount() <= 0) {
                localObject.insert("rs_detail_table", null, localContentValues);
        }
            else {
                localObject.update("rs_detail_table", localContentValues, "house_id=?", new String[] { paramString1 });
        }
      }
         catch(Exception e)
    {
        e.printStackTrace();
      }
         finally{
      if ((cursor != null) && (!cursor.isClosed())) {
          cursor.close();
      }
      if ((localObject != null) && (((SQLiteDatabase)localObject).isOpen())) {
          ((SQLiteDatabase)localObject).close();
      }
   }
  }
}
