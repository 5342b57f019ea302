/*
 * Keeps three lists of houses in a local SQLite database (favorites, recently viewed history and
 * call records), plus a shared house_list table holding each house's display fields. Each write
 * splits the house code into a type and a post id. The type comes from
 * LookupTables.typeLetterCodes, keyed by the code's first character, and the post id is the
 * remaining characters. The write then upserts the (type, post_id) row in the list's table,
 * applies a per-type cap, and upserts title, price, area, address and cover into house_list. Reads
 * LEFT JOIN a list table to house_list, return 20 rows per page with the newest posttime first,
 * and rebuild each house code through the same lookup map keyed by type. Most methods borrow the
 * connection through DatabaseManager's openDatabase/closeDatabase pair. addHistory and addCall
 * open and close HouseDatabaseHelper's writable database directly.
 */
package com.lanvavio.android.hk591new.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lanvavio.android.baselib.database.DatabaseManager;
import com.lanvavio.android.baselib.util.StringUtils;
import com.lanvavio.android.hk591new.api.LookupTables;
import com.lanvavio.android.hk591new.model.House;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One shared instance serves the whole process. Its constructor initialises DatabaseManager, so
 * getInstance must run before any method that calls DatabaseManager.getInstance().
 */
public class HouseRecordDao {
    
    /**
     * Created on the first getInstance call and then reused, so it keeps the Context from that
     * first caller.
     */
    private static HouseRecordDao instance = null;
    /**
     * Used only to reach the application context when addHistory and addCall obtain
     * HouseDatabaseHelper themselves.
     */
    private Context context;
    
    
    /**
     * Once the instance exists, the context passed here is ignored.
     */
    public static HouseRecordDao getInstance(Context context){
        if(instance == null)
            instance = new HouseRecordDao(context);
        return instance;
    }
    
    private HouseRecordDao(Context context) {
        super();
        this.context = context;
        
        // Passing the application context keeps the helper from holding the caller's own context.
        HouseDatabaseHelper helper = HouseDatabaseHelper.getInstance(this.context.getApplicationContext());
        // Every openDatabase/closeDatabase pair below depends on this initialisation.
        DatabaseManager.init(helper);
    }
    
    
    /**
     * 執行添加我的收藏刊登店舖記錄。
     * @param house House 收藏刊登屋苑實體。
     * @param isSync String 與雲端同步標記
     * @return String 返回"isSucc"表示添加成功; "isFail"表示添加失敗; "isExist"表示已存在收藏表中; "isMaxNum"表示已達到最大儲存數量。
     */
    public String addFavorite(House house, String isSync) {
        // Every early return before the final success path reports this "isFail" value.
        String isFlag = "isFail";
        
        if(house.getHouseCode() == null || house.getHouseCode().equals(""))
            return isFlag;
        
        String houseCode = house.getHouseCode();
        // The first character selects the type through the lookup table, and the rest is the post
        // id. A seven-character code gives a one-character key and a six-character post id.
        String houseType = houseCode.substring(0,1);
        String type = LookupTables.typeLetterCodes.get(houseType);
        String postId = houseCode.substring(1, houseCode.length());
        
        // An unknown first character gives a null type, and a one-character code gives an empty
        // post id; both report failure.
        if(type == null || type.equals("") || postId == null || postId.equals(""))
            return isFlag;
        
        // Each return from here on calls closeDatabase first, to balance this openDatabase.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (null == db || !db.isOpen()) 
            return isFlag;
        
        // 格式化當前時間
        Date date=new Date();
        // "yyyy-MM-dd HH:mm:ss" sorts as text in time order, which the ORDER BY posttime clauses
        // in this class rely on.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
        String posttime = format.format(date);
        
        // 以type、post_id查詢資料庫中是否已存在該收藏刊登店
        Cursor cursor = db.query("house_fav", new String[]{"type","post_id","is_del"}, "type=? AND post_id=? AND is_del=?", new String[]{type,postId,"0"}, null, null, null);
        // Only active rows (is_del '0') count as existing. A soft-deleted favorite takes the cap
        // check and insert path instead.
        boolean isHouseExist = false;
        if(cursor != null && cursor.moveToNext()) {
            isHouseExist = true;
        }
        cursor.close();
        
        // 判斷收藏刊登店是否存在
        if(isHouseExist) {
            // Re-adding an existing favorite refreshes posttime, which moves it to the top of the
            // list, and overwrites is_sync. house_list is not touched on this path.
            String sql = "UPDATE house_fav SET posttime=?, is_sync=? WHERE type=? AND post_id=?";
            db.execSQL(sql, new Object[]{posttime, String.valueOf(isSync), type, postId});
            DatabaseManager.getInstance().closeDatabase();
            // "isExist" is still reported even though the row's timestamp and sync flag were just
            // changed.
            isFlag = "isExist";
            return isFlag;
        }
        
        // 判斷收藏刊登是否已達到最大儲存數量 (如：屋苑收藏到達250條記錄, 租屋收藏到達250條記錄)
        String sql = "SELECT COUNT(*) AS total FROM house_fav WHERE 1 AND type='"+ type +"' AND is_del='0'";
        // Only active favorites of the same type are counted, so the 250 cap applies to each type
        // separately.
        Cursor cursor2 = db.rawQuery(sql, null);
        int total = 0;
        while(cursor2.moveToNext()) {
            // COUNT(*) always yields exactly one row, so the loop body runs once; the value is
            // read as text and parsed.
            total = Integer.valueOf(cursor2.getString(cursor2.getColumnIndex("total")));
        }
        cursor2.close();
        // 是否超過最大儲存店舖數量
        if(total >= 250) {
            isFlag = "isMaxNum";
            DatabaseManager.getInstance().closeDatabase();
            return isFlag;
        }
        
        // 添加收藏記錄
        sql = "INSERT INTO house_fav (type,post_id,is_sync,posttime) VALUES (?,?,?,?)";
        db.execSQL(sql, new Object[]{type, postId, String.valueOf(isSync), posttime});
        
        // 查詢房屋列表中是否已存在該收藏刊登店的資料
        Cursor cursor3 = db.query("house_list", new String[]{"type","post_id"}, "type=? AND post_id=?", new String[]{type,postId}, null, null, null);
        // house_list holds one display row per (type, post_id) and is shared by favorites, history
        // and calls. The list methods fill titles, prices and photos from it through their joins.
        boolean isStoreInList = false;
        if(cursor3 != null && cursor3.moveToNext()) {
            isStoreInList = true;
        }
        cursor3.close();
        
        // 如果房屋列表中已存在該收藏屋苑的資料則更新, 否則將該屋苑的資料保存入房屋列表表中
        if(isStoreInList) {
            // Title, area and address go into the SQL text after StringUtils.escape; price, cover,
            // posttime and the keys are bound as arguments. The latest House values replace
            // whatever an earlier add stored.
            sql = "UPDATE house_list SET title='"+ StringUtils.escape(house.getTitle()) +"',price=?,area='"+ StringUtils.escape(house.getArea()) +"',"
                    + "address='"+ StringUtils.escape(house.getAddress()) +"',photoSrc=?,posttime=?"
                            + " WHERE type=? AND post_id=?";
            db.execSQL(sql, new Object[]{String.valueOf(house.getPrice()), String.valueOf(house.getCoverSrc()), posttime, type, postId});
        } else {
            // A first-time house gets its display row here, so later list queries can join on
            // (type, post_id).
            sql = "INSERT INTO house_list (type,post_id,title,price,area,address,photoSrc,posttime) VALUES("
                    + "?,?,'"+ StringUtils.escape(house.getTitle()) +"',?,'"+ StringUtils.escape(house.getArea()) +"',"
                            + "'"+ StringUtils.escape(house.getAddress()) +"',?,?)";
            db.execSQL(sql, new Object[]{type, postId, String.valueOf(house.getPrice()), String.valueOf(house.getCoverSrc()), posttime});
        }
        
        DatabaseManager.getInstance().closeDatabase();
        // "isSucc" is reached only after both the house_fav insert and the house_list upsert have
        // run.
        isFlag = "isSucc";
        return isFlag;
    }
    
    
    /**
     * 從資料庫中移除我的收藏刊登記錄。
     * @param house House 收藏刊登屋苑實體。
     * @param isSync String 為"0"時僅標記為已刪除, 否則直接刪除記錄。
     * @return void
     */
    public void removeFavorite(House house, String isSync) {
        // The house code is parsed by the same rules as in addFavorite. An invalid code makes this
        // method return without any change or signal.
        if(house.getHouseCode() == null || house.getHouseCode().equals(""))
            return;
        
        String houseCode = house.getHouseCode();
        String houseType = houseCode.substring(0,1);
        String type = LookupTables.typeLetterCodes.get(houseType);
        String postId = houseCode.substring(1, houseCode.length());
        
        if(type == null || type.equals("") || postId == null || postId.equals(""))
            return;
        
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if(null == db || !db.isOpen())
                return;
        
        // When isSync is "0" the row is soft-deleted: is_del becomes '1' and is_sync '0'. The
        // favorite then drops out of isFavorite, the counts and the paged list, but
        // getFavoriteMaps still returns it. Any other value removes the row outright. isSync must
        // not be null, or equals throws.
        if(isSync.equals("0")) {
            // 格式化當前時間
            Date date=new Date();
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
            String posttime = format.format(date);
            
            String sql = "UPDATE house_fav SET is_sync=?,is_del='1',posttime=? WHERE type=? AND post_id=?";
            // On a soft delete, posttime is overwritten with the time of removal.
            db.execSQL(sql, new Object[]{isSync, posttime, type, postId});
            DatabaseManager.getInstance().closeDatabase();
            
        } else {
            // The house_list row is left in place on both paths, because history and call lists
            // may still join to it.
            String sql = "DELETE FROM house_fav WHERE type=? AND post_id=?";
            db.execSQL(sql, new Object[]{type, postId});
            DatabaseManager.getInstance().closeDatabase();
        }
    }
    
    
    /**
     * 從資料庫中刪除收藏刊登記錄。
     * @param fav_ids String 收藏ID, 格式：1,2,3...
     * @return void
     */
    public void deleteFavorites(String fav_ids) {
        // fav_ids is a comma-separated list placed as-is inside IN(...). "3,7,9" deletes those
        // three rows whatever their is_del value.
        if(fav_ids == null || fav_ids.equals(""))
            return;
        
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        
        String sql = "DELETE FROM house_fav WHERE fav_id IN("+ fav_ids +")";
        db.execSQL(sql);
        
        DatabaseManager.getInstance().closeDatabase();
    }
    
    
    /**
     * 更新收藏記錄。
     * @param fav_ids String 收藏ID, 格式：1,2,3...
     * @param names String[] 字段名, 格式：array()
     * @param values String[] 字段值, 格式：array()
     * @return void
     */
    public void updateFavorites(String fav_ids, String[] names, String[] values) {
        // names and values must be non-null, and values must have at least as many entries as
        // names, or indexing below fails.
        if(fav_ids == null || fav_ids.equals("") || names.length <= 0 || values.length <= 0)
            return;
        
        String updates = "";
        // Builds a SET clause with each value in single quotes and no comma after the last pair.
        // For names {is_sync,is_del} and values {"1","0"} it gives is_sync='1',is_del='0'.
        for(int i=0; i<names.length; i++) {
            String comma = i==(names.length-1) ? "" : ",";
            updates += names[i] +"='"+ values[i] +"'"+ comma;
        }
        
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The same assignments apply to every row whose fav_id is in the list.
        String sql = "UPDATE house_fav SET "+ updates +" WHERE fav_id IN("+ fav_ids +")";
        db.execSQL(sql);
        DatabaseManager.getInstance().closeDatabase();
    }
    
    
    /**
     * Counts active favorites whose type is in a comma-separated list. A null or empty list falls
     * back to "1,2".
     */
    public int countFavorites(String types) {
        if(types == null || types.equals(""))
            types = "1,2";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        
        // 查詢數據庫收藏表中的數據
        String sql = "SELECT COUNT(*) AS total FROM house_fav WHERE 1 AND is_del='0' AND type IN("+ types +") ";
        Cursor cursor = db.rawQuery(sql, null);
        
        int total = 0;
        while(cursor.moveToNext()) {
            // COUNT(*) returns a single row, so total ends up as that one value, or 0 if the
            // cursor were empty.
            total = cursor.getInt(cursor.getColumnIndex("total"));
        }
        cursor.close();
        
        DatabaseManager.getInstance().closeDatabase();
        return total;
    }
    
    
    /**
     * 確認該屋苑是否在我的收藏中。
     * @param house House 房屋實體。
     * @return boolean true: 該房屋存在我的收藏中，false: 不存在。
     */
    public boolean isFavorite(House house) {
        // Stays false for an invalid code, an unknown type, a missing or soft-deleted row, or any
        // error while querying.
        boolean isFavorite = false;
        
        if(house.getHouseCode() == null || house.getHouseCode().equals(""))
            return isFavorite;
        
        String houseCode = house.getHouseCode();
        String houseType = houseCode.substring(0,1);
        String type = LookupTables.typeLetterCodes.get(houseType);
        
        String postId = houseCode.substring(1, houseCode.length());
        if(type == null || type.equals("") || postId == null || postId.equals(""))
            return isFavorite;
        
        
        SQLiteDatabase db;
        // Exceptions from opening or querying are swallowed, and whatever isFavorite held at that
        // point is returned.
        try {
            db = DatabaseManager.getInstance().openDatabase();
            String[] columns = {"type","post_id"};
            String selection = "type=? AND post_id=? AND is_del=?";
            String[] selectionArgs = {type, postId, "0"};
            
            // 查詢數據庫中是否已存在相同收藏屋苑
            Cursor cursor = db.query("house_fav", columns, selection, selectionArgs, null, null, null);
            if(cursor != null && cursor.moveToNext()) {
                isFavorite = true;
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        } catch(Exception e) {
            // 忽略查詢異常, 返回目前的查詢結果
        }
        
        return isFavorite;
    }
    
    
    /**
     * 獲取我的收藏記錄。
     */
    public HashMap<String,Object> getFavoriteList(int page, String favTypes,  List<House> houseList) {
        // A page of zero or less is treated as the first page.
        if(page <= 0)
            page = 1;
        
        // With no types this returns null, not an empty result, so callers must check for null.
        if(favTypes == null || favTypes.equals(""))
            return null;
        
        // A plain map that ends up holding "items" (the House list) and "records" (the total count
        // as a String).
        HashMap<String,Object> jsonArray = new HashMap<String,Object>();
        HashMap<String, Object> map = null;
        
        List<House> list = new ArrayList<House>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        
        // 查詢數據庫收藏表中的數據
        String sql = "SELECT f.type,f.post_id,f.posttime,"
                + "c.list_id,c.title,c.price,c.area,c.address,c.photoSrc"
                + " FROM house_fav f LEFT JOIN house_list c ON f.type = c.type AND f.post_id = c.post_id"
                + " WHERE 1 AND f.type IN("+ favTypes +") AND f.is_del ='0' ORDER BY f.posttime DESC LIMIT "+ (page-1)*20 +",20";
        // The offset is (page-1)*20. Page 3 skips 40 rows and returns rows 41–60, newest first.
        // The LEFT JOIN keeps favorites that have no house_list row, with their display fields
        // null.
        Cursor cursor = db.rawQuery(sql, null);
        
        while(cursor.moveToNext()) {
            String typeNum = cursor.getString(cursor.getColumnIndex("type"));
            String postId = cursor.getString(cursor.getColumnIndex("post_id"));
            // Looks up the letter by numeric type, the reverse of the split in addFavorite. A type
            // missing from the map gives the text "null" followed by the post id, by Java string
            // concatenation.
            String houseCode = LookupTables.typeLetterCodes.get(typeNum) + postId;
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String priceTxt = cursor.getString(cursor.getColumnIndex("price"));
            String areaTxt = cursor.getString(cursor.getColumnIndex("area"));
            String addrTxt = cursor.getString(cursor.getColumnIndex("address"));
            String photoSrc = cursor.getString(cursor.getColumnIndex("photoSrc"));
            
            House house = new House();
            house.setHouseCode(houseCode);
            house.setTitle(title);
            house.setPrice(priceTxt);
            house.setArea(areaTxt);
            house.setAddress(addrTxt);
            house.setCoverSrc(photoSrc);
            
            list.add(house);
        }
        cursor.close();
        
        DatabaseManager.getInstance().closeDatabase();
        
        map = new HashMap<String, Object>();
        
        // 查詢後, 過濾重複的數據
        if(houseList.size() > 0) {
            for(House storeItem : houseList) {
                int size	= list.size();
                for(int i=0; i<size; i++) {
                    House	house = list.get(i);
                    // Every caller-supplied house must have a non-null code, or this comparison
                    // throws.
                    if(storeItem.getHouseCode().equals(house.getHouseCode())) {
                        list.remove(i);
                        break;
                    }
                }
            }
        }
        
        jsonArray.put("items", list);
        // records is the total of active favorites for these types, not the size of this page
        // after filtering. countFavorites opens its own connection after the one above has been
        // closed.
        int recordsTotal = countFavorites(favTypes);
        jsonArray.put("records", String.valueOf(recordsTotal));
        
        // Status is always "1"; no failure status is ever produced here.
        map.put("status", "1");
        map.put("data", jsonArray);
        
        return map;
    }
    
    
    /**
     * Returns every favorite row for the types, soft-deleted ones included, with their is_del and
     * is_sync flags. Rows are not paged and not joined to house_list.
     */
    public HashMap<String, Object> getFavoriteMaps(String favTypes) {
        if(favTypes == null || favTypes.equals(""))
            favTypes = "1,2";
        
        HashMap<String,Object> resultMap = new HashMap<String,Object>();
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        
        // 查詢數據庫收藏表中的數據
        String sql = "SELECT f.fav_id,f.type,f.post_id,f.is_del,f.is_sync,f.posttime FROM house_fav f WHERE 1 AND f.type IN("+ favTypes +")";
        Cursor cursor = db.rawQuery(sql, null);
        
        while(cursor.moveToNext()) {
            String favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            String favType = cursor.getString(cursor.getColumnIndex("type"));
            String favPostId = cursor.getString(cursor.getColumnIndex("post_id"));
            // Builds the house code the same way as the list methods, so an unmapped type also
            // gives a "null" prefix here.
            String favHouseCode = LookupTables.typeLetterCodes.get(favType) + favPostId;
            String isDel = cursor.getString(cursor.getColumnIndex("is_del"));
            String isSync = cursor.getString(cursor.getColumnIndex("is_sync"));
            String addTime = cursor.getString(cursor.getColumnIndex("posttime"));
            
            Map<String, String> map = new HashMap<String, String>();
            map.put("favId", favId);
            map.put("type", favType);
            map.put("postId", favPostId);
            map.put("houseCode", favHouseCode);
            map.put("isDel", isDel);
            map.put("isSync", isSync);
            map.put("addTime", addTime);
            
            list.add(map);
        }
        cursor.close();
        
        DatabaseManager.getInstance().closeDatabase();
        
        resultMap.put("status", "1");
        // itemTotal is an Integer row count, whereas the paged list methods store records as a
        // String.
        resultMap.put("itemTotal", list.size());
        resultMap.put("listHouse", list);
        
        return resultMap;
    }
    
    // -----------------------------------------------------------------------------------------------------------
    /// House Historiy Methods
    // -----------------------------------------------------------------------------------------------------------
    
    /**
     * 統計最近浏览記錄數量。
     * @param histTypes 類型, 格式：1,2
     * @return int
     */
    public int countHistory(String histTypes) {
        // History rows have no is_del flag, so every stored row of the given types is counted.
        if(histTypes == null || histTypes.equals(""))
            histTypes = "1,2";
        
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        
        String sql = "SELECT COUNT(*) AS total FROM house_history WHERE 1 AND type IN("+ histTypes +") ";
        Cursor cursor = db.rawQuery(sql, null);
        int total = 0;
        while(cursor.moveToNext()) {
            total = cursor.getInt(cursor.getColumnIndex("total"));
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return total;
    }
    
    
    /**
     * 保存最近浏览記錄。
     * @param house House 房屋實體。
     * @return String 固定返回null。
     */
    public String addHistory(House house) {
        // Always returns null, whether the visit was recorded or rejected.
        if(house.getHouseCode() == null || house.getHouseCode().equals(""))
            return null;
        
        String houseCode = house.getHouseCode();
        String houseType = houseCode.substring(0,1);
        String type = LookupTables.typeLetterCodes.get(houseType);
        String postId = houseCode.substring(1, houseCode.length());
        
        // Unlike the favorite methods, this also rejects a post id made only of whitespace.
        if(TextUtils.isEmpty(type) || TextUtils.isEmpty(postId) || postId.trim().equals(""))
            return null;
        
        // The database comes from the helper directly, not from DatabaseManager. Every return
        // below closes both db and helper.
        SQLiteOpenHelper helper = HouseDatabaseHelper.getInstance(context.getApplicationContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        
        // 以type、post_id查詢資料庫中是否已存在該屋苑
        Cursor cursor = db.query("house_history", new String[]{"type","post_id"}, "type=? AND post_id=?", new String[]{type,postId}, null, null, null);
        boolean isHouseExist = false;
        if(cursor != null && cursor.moveToNext()) {
            isHouseExist = true;
        }
        cursor.close();
        
        // 格式化當前時間
        Date date=new Date();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
        String posttime = format.format(date);
        
        // Viewing the same house again only refreshes its posttime, which moves it to the front.
        // house_list is not refreshed on this path.
        if(isHouseExist) {
            String sql = "UPDATE house_history SET posttime=? WHERE type=? AND post_id=?";
            db.execSQL(sql, new Object[]{posttime, type, postId});
            db.close();
            helper.close();
            return null;
        }
        
        // 判斷最近浏覽是否已達到最大儲存數量
        String sql = "SELECT COUNT(*) AS total FROM house_history WHERE 1 AND type='"+ type +"'";
        // Counts history rows of this type only, so the 50-row cap applies to each type
        // separately.
        Cursor cursor2 = db.rawQuery(sql, null);
        int total = 0;
        while(cursor2.moveToNext()) {
            total = cursor2.getInt(cursor2.getColumnIndex("total"));
        }
        cursor2.close();
        
        // 超過最大儲存數量時刪除最舊的記錄
        if(total >= 50) {
            // Ascending posttime selects the oldest visits first, which works because of the
            // sortable timestamp format.
            Cursor cursor3 = db.rawQuery("SELECT * FROM house_history WHERE 1 AND type='"+ type +"' ORDER BY posttime ASC LIMIT "+ (total-50+1), null);
            List<String> historyList = new ArrayList<String>();
            while(cursor3.moveToNext()) {
                String historyId = cursor3.getString(cursor3.getColumnIndex("history_id"));
                historyList.add(historyId);
            }
            cursor3.close();
            
            // The ids are collected before the connection is closed and reopened. From here on, db
            // and helper refer to the new connection, which is closed at the end of the method.
            db.close();
            helper.close();
            
            helper = HouseDatabaseHelper.getInstance(context.getApplicationContext());
            db = helper.getWritableDatabase();
            int arrayCount = historyList.size();
            if(arrayCount > 0) {
                // Joins the ids with commas and no trailing comma. The ids [4,9,12] become
                // "4,9,12".
                StringBuffer ids = new StringBuffer();
                for(int i=0; i<arrayCount; i++) {
                    if(i == (arrayCount - 1))
                        ids.append(historyList.get(i));
                    else
                        ids.append(historyList.get(i) + ",");
                }
                String sql2 = "DELETE FROM house_history WHERE history_id IN("+ ids.toString() +")";
                db.execSQL(sql2);
            }
        }
        
        // 添加最近浏覽記錄
        sql = "INSERT INTO house_history (type,post_id,posttime) VALUES (?,?,?)";
        // Inserted after any eviction, so the count for this type never goes over 50.
        db.execSQL(sql, new Object[]{type, postId, posttime});
        
        // 查詢房屋列表中是否已存在該屋苑的資料
        Cursor cursor4 = db.query("house_list", new String[]{"type","post_id"}, "type=? AND post_id=?", new String[]{type,postId}, null, null, null);
        boolean isStoreInList = false;
        if(cursor4 != null && cursor4.moveToNext()) {
            isStoreInList = true;
        }
        cursor4.close();
        
        // The same house_list upsert as in addFavorite, so the history list can show current
        // display fields.
        if(isStoreInList) {
            sql = "UPDATE house_list SET title='"+ StringUtils.escape(house.getTitle()) +"',price=?,area='"+ StringUtils.escape(house.getArea()) +"',"
                    + "address='"+ StringUtils.escape(house.getAddress()) +"',photoSrc=?,posttime=?"
                    + " WHERE type=? AND post_id=?";
            db.execSQL(sql, new Object[]{String.valueOf(house.getPrice()), String.valueOf(house.getCoverSrc()), posttime, type, postId});
        }  else {
            sql = "INSERT INTO house_list (type,post_id,title,price,area,address,photoSrc,posttime) VALUES("
                    + "?,?,'"+ StringUtils.escape(house.getTitle()) +"',?,'"+ StringUtils.escape(house.getArea()) +"',"
                    + "'"+ StringUtils.escape(house.getAddress()) +"',?,?)";
            db.execSQL(sql, new Object[]{type, postId, String.valueOf(house.getPrice()), String.valueOf(house.getCoverSrc()), posttime});
        }
        
        db.close();
        helper.close();
        return null;
    }
    
    
    /**
     * 清除最近浏览記錄。 
     * @param histTypes 類型, 格式：1,2
     * @return void
     */
    public void deleteHistory(String histTypes) {
        // Hard-deletes all history for the given types, "1,2" by default. house_list rows remain
        // for the other lists.
        if(histTypes == null || histTypes.equals(""))
            histTypes = "1,2";
        
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        
        String sql = "DELETE FROM house_history WHERE type IN("+ histTypes +")";
        db.execSQL(sql);
        
        DatabaseManager.getInstance().closeDatabase();
    }
    
    
    /**
     * 查看最近浏览記錄。
     */
    public Map<String,Object> getHistoryList(int page, String histTypes,  List<House> houseList) {
        // Works like getFavoriteList but over house_history, with no is_del filter and with
        // records taken from countHistory.
        if(page <= 0)
            page = 1;
        
        if(histTypes == null || histTypes.equals(""))
            return null;
        
        Map<String,Object> jsonArray = new HashMap<String,Object>();
        Map<String, Object> map = null;
        
        List<House> list = new ArrayList<House>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        
        // 查詢數據庫中的數據
        String sql = "SELECT h.type,h.post_id,h.posttime,"
                + "c.list_id,c.title,c.price,c.area,c.address,c.photoSrc"
                + " FROM house_history h LEFT JOIN house_list c ON h.type = c.type AND h.post_id = c.post_id"
                + " WHERE 1 AND h.type IN("+ histTypes +") ORDER BY h.posttime DESC LIMIT "+ (page-1)*20 +",20";
        // Newest visits come first, 20 per page; page 2 uses offset 20.
        Cursor cursor = db.rawQuery(sql, null);
        
        while(cursor.moveToNext()) {
            String typeNum = cursor.getString(cursor.getColumnIndex("type"));
            String postId = cursor.getString(cursor.getColumnIndex("post_id"));
            String houseCode = LookupTables.typeLetterCodes.get(typeNum) + postId;
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String priceTxt = cursor.getString(cursor.getColumnIndex("price"));
            String areaTxt = cursor.getString(cursor.getColumnIndex("area"));
            String addrTxt = cursor.getString(cursor.getColumnIndex("address"));
            String photoSrc = cursor.getString(cursor.getColumnIndex("photoSrc"));
            
            House house = new House();
            house.setHouseCode(houseCode);
            house.setTitle(title);
            house.setPrice(priceTxt);
            house.setArea(areaTxt);
            house.setAddress(addrTxt);
            house.setCoverSrc(photoSrc);
            
            list.add(house);
        }
        cursor.close();
        
        DatabaseManager.getInstance().closeDatabase();
        
        map = new HashMap<String, Object>();
        
        // 查詢後, 過濾重複的數據
        if(houseList.size() > 0) {
            for(House storeItem : houseList) {
                int size	= list.size();
                for(int i=0; i<size; i++) {
                    House	house = list.get(i);
                    if(storeItem.getHouseCode().equals(house.getHouseCode())) {
                        list.remove(i);
                        break;
                    }
                }
            }
        }
        
        jsonArray.put("items", list);
        // records counts all stored history for these types, independent of paging and the filter
        // above.
        int recordsTotal = countHistory(histTypes);
        jsonArray.put("records", String.valueOf(recordsTotal));
        
        map.put("status", "1");
        map.put("data", jsonArray);
        
        return map;
    }
    
    // -----------------------------------------------------------------------------------------------------------
    /// House Call Methods
    // -----------------------------------------------------------------------------------------------------------
    
    /**
     * 統計來電記錄數量。
     * @param callTypes 類型, 格式：1,2
     * @return int
     */
    public int countCalls(String callTypes) {
        // Calls are hard-deleted too, so every row of the given types is counted; "1,2" is the
        // default.
        if(callTypes == null || callTypes.equals(""))
            callTypes = "1,2";
        
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        
        String sql = "SELECT COUNT(*) AS total FROM house_call WHERE 1 AND type IN("+ callTypes +") ";
        Cursor cursor = db.rawQuery(sql, null);
        int total = 0;
        while(cursor.moveToNext()) {
            total = cursor.getInt(cursor.getColumnIndex("total"));
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return total;
    }
    
    
    /**
     * 保存最近来電記錄。
     * @param house House 房屋實體。
     * @return String 固定返回null。
     */
    public String addCall(House house) {
        // Always returns null; the same code parsing as addFavorite decides whether anything is
        // written.
        if(house.getHouseCode() == null || house.getHouseCode().equals(""))
            return null;
        
        String houseCode = house.getHouseCode();
        String houseType = houseCode.substring(0,1);
        String type = LookupTables.typeLetterCodes.get(houseType);
        String postId = houseCode.substring(1, houseCode.length());
        
        if(type == null || type.equals("") || postId == null || postId.equals(""))
            return null;
        
        // Like addHistory, this uses the helper's own writable database, and every path below
        // closes both db and helper.
        SQLiteOpenHelper helper = HouseDatabaseHelper.getInstance(context.getApplicationContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        
        // 以type、post_id查詢資料庫中是否已存在該屋苑
        Cursor cursor = db.query("house_call", new String[]{"type","post_id"}, "type=? AND post_id=?", new String[]{type,postId}, null, null, null);
        boolean isHouseExist = false;
        if(cursor != null && cursor.moveToNext()) {
            isHouseExist = true;
        }
        cursor.close();
        
        // 格式化當前時間
        Date date=new Date();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
        String posttime = format.format(date);
        
        // A repeated call to the same house only refreshes its timestamp and skips house_list.
        if(isHouseExist) {
            String sql = "UPDATE house_call SET posttime=? WHERE type=? AND post_id=?";
            db.execSQL(sql, new Object[]{posttime, type, postId});
            db.close();
            helper.close();
            return null;
        }
        
        // 判斷來電記錄是否已達到最大儲存數量
        String sql = "SELECT COUNT(*) AS total FROM house_call WHERE 1 AND type='"+ type +"'";
        // Call records are counted per type, with a cap of 100.
        Cursor cursor2 = db.rawQuery(sql, null);
        int total = 0;
        while(cursor2.moveToNext()) {
            total = cursor2.getInt(cursor2.getColumnIndex("total"));
        }
        cursor2.close();
        
        // 超過最大儲存數量時刪除最舊的記錄
        if(total >= 100) {
            Cursor cursor3 = db.rawQuery("SELECT * FROM house_call WHERE 1 AND type='"+ type +"' ORDER BY posttime ASC LIMIT "+ (total-100+1), null);
            List<String> historyList = new ArrayList<String>();
            while(cursor3.moveToNext()) {
                // Call rows are keyed by call_id; the list variable's name is shared with the
                // history code.
                String historyId = cursor3.getString(cursor3.getColumnIndex("call_id"));
                historyList.add(historyId);
            }
            cursor3.close();
            
            db.close();
            helper.close();
            
            // After reopening, this new connection serves the delete, the insert and the
            // house_list upsert, and is closed at the end.
            helper = HouseDatabaseHelper.getInstance(context.getApplicationContext());
            db = helper.getWritableDatabase();
            int arrayCount = historyList.size();
            if(arrayCount > 0) {
                StringBuffer ids = new StringBuffer();
                for(int i=0; i<arrayCount; i++) {
                    if(i == (arrayCount - 1))
                        ids.append(historyList.get(i));
                    else
                        ids.append(historyList.get(i) + ",");
                }
                String sql2 = "DELETE FROM house_call WHERE call_id IN("+ ids.toString() +")";
                db.execSQL(sql2);
            }
        }
        
        // 添加來電記錄
        sql = "INSERT INTO house_call (type,post_id,posttime) VALUES (?,?,?)";
        // Runs only after the cap has been enforced, so the per-type count stays at or below 100.
        db.execSQL(sql, new Object[]{type, postId, posttime});
        
        // 查詢房屋列表中是否已存在該屋苑的資料
        Cursor cursor4 = db.query("house_list", new String[]{"type","post_id"}, "type=? AND post_id=?", new String[]{type,postId}, null, null, null);
        boolean isStoreInList = false;
        if(cursor4 != null && cursor4.moveToNext()) {
            isStoreInList = true;
        }
        cursor4.close();
        
        // Refreshes or creates the shared display row, so the call list can join to current house
        // data.
        if(isStoreInList) {
            sql = "UPDATE house_list SET title='"+ StringUtils.escape(house.getTitle()) +"',price=?,area='"+ StringUtils.escape(house.getArea()) +"',"
                    + "address='"+ StringUtils.escape(house.getAddress()) +"',photoSrc=?,posttime=?"
                    + " WHERE type=? AND post_id=?";
            db.execSQL(sql, new Object[]{String.valueOf(house.getPrice()), String.valueOf(house.getCoverSrc()), posttime, type, postId});
        }  else {
            sql = "INSERT INTO house_list (type,post_id,title,price,area,address,photoSrc,posttime) VALUES("
                    + "?,?,'"+ StringUtils.escape(house.getTitle()) +"',?,'"+ StringUtils.escape(house.getArea()) +"',"
                    + "'"+ StringUtils.escape(house.getAddress()) +"',?,?)";
            db.execSQL(sql, new Object[]{type, postId, String.valueOf(house.getPrice()), String.valueOf(house.getCoverSrc()), posttime});
        }
        
        db.close();
        helper.close();
        return null;
    }
    
    
    /**
     * 清除來電記錄。
     * @param callTypes 類型, 格式：1,2
     * @return void
     */
    public void deleteCalls(String callTypes) {
        // Removes every call record for the given types ("1,2" by default), leaving house_list
        // unchanged.
        if(callTypes == null || callTypes.equals(""))
            callTypes = "1,2";
        
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        
        String sql = "DELETE FROM house_call WHERE type IN("+ callTypes +")";
        db.execSQL(sql);
        
        DatabaseManager.getInstance().closeDatabase();
    }
    
    
    /**
     * 查看來電記錄。
     */
    public Map<String,Object> getCallList(int page, String callTypes,  List<House> houseList) {
        // Same paging and null-on-empty-types rules as the favorite and history lists, over
        // house_call.
        if(page <= 0)
            page = 1;
        
        if(callTypes == null || callTypes.equals(""))
            return null;
        
        Map<String,Object> jsonArray = new HashMap<String,Object>();
        Map<String, Object> map = null;
        
        List<House> list = new ArrayList<House>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        
        // 查詢數據庫中的數據
        String sql = "SELECT f.type,f.post_id,f.posttime,"
                + "c.list_id,c.title,c.price,c.area,c.address,c.photoSrc"
                + " FROM house_call f LEFT JOIN house_list c ON f.type = c.type AND f.post_id = c.post_id"
                + " WHERE 1 AND f.type IN("+ callTypes +") ORDER BY f.posttime DESC LIMIT "+ (page-1)*20 +",20";
        // Newest calls come first; page 1 returns up to the first 20 rows.
        Cursor cursor = db.rawQuery(sql, null);
        
        while(cursor.moveToNext()) {
            String typeNum = cursor.getString(cursor.getColumnIndex("type"));
            String postId = cursor.getString(cursor.getColumnIndex("post_id"));
            String houseCode = LookupTables.typeLetterCodes.get(typeNum) + postId;
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String priceTxt = cursor.getString(cursor.getColumnIndex("price"));
            String areaTxt = cursor.getString(cursor.getColumnIndex("area"));
            String addrTxt = cursor.getString(cursor.getColumnIndex("address"));
            String photoSrc = cursor.getString(cursor.getColumnIndex("photoSrc"));
            
            House house = new House();
            house.setHouseCode(houseCode);
            house.setTitle(title);
            house.setPrice(priceTxt);
            house.setArea(areaTxt);
            house.setAddress(addrTxt);
            house.setCoverSrc(photoSrc);
            
            list.add(house);
        }
        cursor.close();
        
        DatabaseManager.getInstance().closeDatabase();
        
        map = new HashMap<String, Object>();
        
        // 查詢後, 過濾重複的數據
        if(houseList.size() > 0) {
            for(House storeItem : houseList) {
                int size	= list.size();
                for(int i=0; i<size; i++) {
                    House	house = list.get(i);
                    if(storeItem.getHouseCode().equals(house.getHouseCode())) {
                        list.remove(i);
                        break;
                    }
                }
            }
        }
        
        jsonArray.put("items", list);
        // records counts all stored calls for these types, not just the items returned on this
        // page.
        int recordsTotal = countCalls(callTypes);
        jsonArray.put("records", String.valueOf(recordsTotal));
        
        map.put("status", "1");
        map.put("data", jsonArray);
        
        return map;
    }
    
}
