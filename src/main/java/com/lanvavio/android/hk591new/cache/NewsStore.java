/*
 * Saves and reads news rows through the shared NewsDatabase helper. saveNews upserts by news_id:
 * it looks for a row first and then inserts or updates the six columns it writes. loadNews turns
 * every row into an OptionItem. Both methods close their cursor and the database in finally,
 * whether or not the work failed, and exceptions are printed and swallowed.
 */
package com.lanvavio.android.hk591new.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanvavio.android.hk591new.model.OptionItem;

import java.util.ArrayList;
import java.util.List;

public class NewsStore {

    private Context context;

    public NewsStore(Context context){
        this.context = context;
    }

    public void saveNews(String newsid,String title,String cover_img,String detail_url,String push_time,String spare_one){
        // A null or empty news id saves nothing.
        if(!TextUtils.isEmpty(newsid)){
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try{
                NewsDatabase newsDatabase = NewsDatabase.getInstance(context);
                db = newsDatabase.getWritableDatabase();
                cursor = db.query("news_table",null,"news_id=?",new String[]{newsid},null,null,null);
                ContentValues cv = new ContentValues();
                cv.put("news_id",newsid);
                cv.put("title",title);
                cv.put("cover_img",cover_img);
                cv.put("detail_url",detail_url);
                cv.put("push_time",push_time);
                cv.put("spare_one",spare_one);
                // No matching row means an insert, and otherwise every row with this news_id is
                // overwritten. spare_two and spare_three are never written here, so they stay as
                // they were on update.
                if(cursor.getCount() <= 0){
                    db.insert("news_table",null,cv);
                }else{
                    db.update("news_table",cv,"news_id=?",new String[]{newsid});
                }
            }catch(Exception ignore){
                ignore.printStackTrace();
            }finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (db != null && db.isOpen()) {
                    // This closes the shared helper's database, and the next getWritableDatabase
                    // or getReadableDatabase call opens it again.
                    db.close();
                }
            }
        }
    }

    public List<OptionItem> loadNews(){
        List<OptionItem> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try{
            NewsDatabase newsDatabase = NewsDatabase.getInstance(context);
            db = newsDatabase.getReadableDatabase();
            // The query has no ORDER BY, so the list comes back in the table's own order.
            cursor = db.query("news_table",null,null,null,null,null,null);
            while(cursor.moveToNext()){
                String newsid = cursor.getString(cursor.getColumnIndex("news_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String cover_img = cursor.getString(cursor.getColumnIndex("cover_img"));
                String detail_url = cursor.getString(cursor.getColumnIndex("detail_url"));
                String push_time = cursor.getString(cursor.getColumnIndex("push_time"));
                String spare_one = cursor.getString(cursor.getColumnIndex("spare_one"));

                // Each column goes into a fixed OptionItem field (code, name, label, value, unit,
                // note), the reverse of what saveNews writes.
                OptionItem item = new OptionItem();
                item.setCode(newsid);
                item.setName(title);
                item.setLabel(cover_img);
                item.setValue(detail_url);
                item.setUnit(push_time);
                item.setNote(spare_one);
                list.add(item);
            }
        }catch(Exception ignore){
            ignore.printStackTrace();
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        // After an error the list holds the rows read before it.
        return list;
    }

}
