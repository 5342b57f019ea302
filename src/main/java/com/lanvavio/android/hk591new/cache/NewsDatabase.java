/*
 * A single SQLiteOpenHelper for the news file, which holds one news_table. getInstance builds the
 * helper the first time and hands back that same object after that, and release closes it and
 * clears the field so the next getInstance builds a new one. Both methods are static synchronized,
 * so they are serialized on the class lock.
 */
package com.lanvavio.android.hk591new.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NewsDatabase extends SQLiteOpenHelper {
    private static NewsDatabase instance;

    /**
     * 只能通过单例模式获取对象
     */
    public static synchronized NewsDatabase getInstance(Context context) {
        // The whole method holds the class lock, so when instance is already set the inner null
        // check is never true and the existing helper is returned, and the context of a later call
        // goes unused.
        if (instance != null) {
            synchronized (instance) {
                if (instance == null){
                    instance = new NewsDatabase(context);
                }
            }
        }else{
            instance = new NewsDatabase(context);
        }
        return instance;
    }

    private NewsDatabase(Context context) {
        super(context, "HK_NewsDatabase.db", null, 1);
    }

    /**
     * 创建表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // If the CREATE fails, the exception is swallowed and the transaction ends without
        // success, so the table creation is rolled back.
        db.beginTransaction();
        try{
            String filter_table = "CREATE TABLE " + "news_table" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "news_id"+" text," +                   //新聞id
                    "title"+" text," +                     //新聞標題
                    "cover_img"+" text," +                 //封面圖片
                    "detail_url"+" text," +                //網頁連結
                    "push_time"+" text," +                 //推送時間
                    "spare_one"+" text," +                 //備用用欄位
                    "spare_two"+" text," +                 //備用用欄位
                    "spare_three"+" text " +               //備用用欄位
                    ");";
            db.execSQL(filter_table);
            db.setTransactionSuccessful();
        }catch(Exception ignore){
        }finally {
            db.endTransaction();
        }
    }

    /**
     * 對数据库表結構進行修改
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 释放数据库连接
     */
    public static synchronized void release() {
        // Closing the helper and clearing the field means the next getInstance makes a fresh
        // helper for the same file.
        if (instance != null) {
            synchronized (instance) {
                if (instance != null) {
                    instance.close();
                    instance = null;
                }
            }
        }
    }

}
