/*
 * Keeps a set of house IDs in one table, where the first letter of an ID marks its kind: "R" gives
 * type "1" and anything else gives "2", and the rest of the ID is the post id. addHouse stores an
 * ID once, loadHouses returns every stored ID as a map and clearHouses deletes them all. Each
 * method opens and closes the writable database of the helper it is passed, and any exception is
 * swallowed.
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
public class HouseDetailDatabase extends SQLiteOpenHelper{

    public HouseDetailDatabase(Context context) {
        // At version 1, onUpgrade has nothing to do.
        super(context, "HK_HouseDetail.db" , null , 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE HouseDetail" + " ( "
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "house_id" + " text, "
                + "post_id" + " text, "      //物件ID
                + "type" + " text "          //類型
                + " ) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void addHouse(HouseDetailDatabase yourdb, String ID){
        try{
            if (!TextUtils.isEmpty(ID)&&!ID.trim().equals("")) {
                SQLiteDatabase db = yourdb.getWritableDatabase();
                // The duplicate check uses the ID as given, untrimmed, so "R123" and "R123 " count
                // as two houses.
                Cursor cursor = db.query("HouseDetail", new String[]{"house_id"}, "house_id=?", new String[]{ID}, null, null, null);
                int cnt = cursor.getCount();
                if ((cnt <= 0)) {
                    if (!TextUtils.isEmpty(ID)&&!ID.trim().equals("")) {
                        String type = String.valueOf(1);
                        // "R12345" gives type "1" and post_id "12345", and "S678" gives type "2"
                        // and post_id "678".
                        if (ID.substring(0, 1).equals("R")) {
                            type = String.valueOf(1);
                        } else {
                            type = String.valueOf(2);
                        }
                        // A one-letter ID such as "R" gives an empty post id.
                        String PostID = ID.substring(1, ID.length());

                        ContentValues cv = new ContentValues();
                        cv.put("house_id", ID);
                        cv.put("post_id", PostID);
                        cv.put("type", type);
                        db.insert("HouseDetail", null, cv);
                    }
                }
                cursor.close();
                db.close();
            }
        } catch (Exception ignored){
        }
    }

    /**
     * type and post_id are worked out again from house_id, not read from their columns, and rows
     * with a blank house_id are skipped. The query has no ORDER BY, so the order is whatever
     * SQLite returns.
     */
    public ArrayList<Map<String, String>> loadHouses(HouseDetailDatabase yourdb){
        ArrayList<Map<String, String>> arrayList = new ArrayList<>();
        try{
            SQLiteDatabase db = yourdb.getWritableDatabase();
            Cursor cursor = db.query("HouseDetail", null, null, null, null, null, null);
            while(cursor.moveToNext()){
                String ID = cursor.getString(cursor.getColumnIndex("house_id"));
                if (!TextUtils.isEmpty(ID)&&!ID.trim().equals("")) {
                    String type = String.valueOf(1);
                    if (ID.substring(0,1).equals("R")) {
                        type = String.valueOf(1);
                    } else {
                        type = String.valueOf(2);
                    }
                    String PostID = ID.substring(1,ID.length());
                    Map<String, String> map = new HashMap<>();
                    map.put("type", type);
                    map.put("post_id", PostID);
                    map.put("house_id", ID);
                    arrayList.add(map);
                }
            }
            cursor.close();
            db.close();
        } catch (Exception ignored){
        }
        return arrayList;
    }

    /**
     * Removes every stored house, and a later addHouse starts the list again.
     */
    public void clearHouses(HouseDetailDatabase yourdb){
        try{
            SQLiteDatabase db = yourdb.getWritableDatabase();
            db.delete("HouseDetail", null, null);
            db.close();
        } catch (Exception ignored){
        }
    }
}
