/*
 * Keeps a search history in the house_search table through DatabaseManager, which the constructor
 * sets up with HouseDatabaseHelper. saveSearch maps BannerInfo fields to columns (title to
 * channel_id, subtitle to filter, detail to custom, coverUrl to keyword). A matching row only gets
 * its lasttime refreshed. With no match a new row is inserted, after the oldest row is removed
 * once the channel already has five. On the normal path each openDatabase is paired with
 * closeDatabase.
 */
package com.lanvavio.android.hk591new.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvavio.android.baselib.database.DatabaseManager;
import com.lanvavio.android.hk591new.model.BannerInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SearchHistory {
    private Context context;
    private static SearchHistory instance;
    /**
     * Each call builds a new object and replaces the one kept in the static field.
     */
    public static SearchHistory createInstance(Context xContext) {
        instance = new SearchHistory(xContext);
        instance.context = xContext;
        return instance;
    }

    public SearchHistory(Context context) {
        this.context = context;
        // Building an instance runs DatabaseManager.init, which saveSearch and deleteSearches need
        // before they call DatabaseManager.getInstance.
        DatabaseManager.init(HouseDatabaseHelper.getInstance(this.context.getApplicationContext()));
    }

    /**
     * 將收尋紀錄存入資料庫
     */
    public String saveSearch(BannerInfo config) {
        String result = "isFail";
        final String title = config.getTitle();
        final String subtitle = config.getSubtitle();
        final String detail = config.getDetail();
        final String coverUrl = config.getCoverUrl();
        try {
            // Both title and subtitle must be non-empty, and otherwise nothing is touched and
            // "isFail" is returned.
            if (title != null && !title.equals("") && subtitle != null && !subtitle.equals("")) {
                SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                Date date = new Date();
                // This fixed-width, largest-unit-first format sorts as text in time order, which
                // the ORDER BY lasttime ASC below depends on to find the oldest row.
                SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
                String currentDate = s.format(date);
                // A search counts as the same only when all four columns match.
                Cursor cursor = db.query("house_search", new String[]{"search_id"}, "channel_id=? AND filter=?  AND custom=?  AND keyword=?", new String[]{title, subtitle, detail, coverUrl}, null, null, null);
                boolean isExist = false;
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        isExist = true;
                    }
                }
                if (isExist) {
                    // The cursor is already on the first match from moveToNext, so its search_id
                    // can be read straight away.
                    String search_id = cursor.getString(cursor.getColumnIndex("search_id"));
                    cursor.close();
                    db.execSQL("UPDATE house_search SET lasttime=? WHERE search_id=?", new Object[]{currentDate, search_id});
                    result = "isExist";
                    DatabaseManager.getInstance().closeDatabase();
                    return result;
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Counts rows whose channel_id equals title exactly.
                    Cursor rs = db.rawQuery("SELECT COUNT(*) AS total FROM house_search WHERE 1 AND channel_id=?", new String[]{title});
                    int count = 0;
                    while (rs.moveToNext()) {
                        count = Integer.valueOf(rs.getString(rs.getColumnIndex("total")));
                    }
                    rs.close();
                    //超過五筆移除較舊的
                    if (count >= 5) {
                        // With five rows this deletes the oldest and the insert below brings the
                        // count back to five. Because only one row goes per save, a channel
                        // already above five stays at that count.
                        String[] channelIds = splitIds(title);
                        Cursor rs2 = db.rawQuery("SELECT search_id FROM house_search WHERE channel_id IN(" + placeholders(channelIds.length) + ") ORDER BY lasttime ASC LIMIT 1", channelIds);
                        while (rs2.moveToNext()) {
                            String oldId = rs2.getString(rs2.getColumnIndex("search_id"));
                            db.execSQL("DELETE FROM house_search WHERE search_id =?", new Object[]{oldId});
                        }
                        rs2.close();
                    }
                    db.execSQL("INSERT INTO house_search (channel_id,filter,custom,keyword) VALUES (?,?,?,?)", new Object[]{title, subtitle, detail, coverUrl});
                    DatabaseManager.getInstance().closeDatabase();
                    result = "isSucc";
                }
            }
        }catch(Exception ignore){
        }

        return result;
    }

    /**
     * 刪除指定頻道搜尋紀錄
     */
    public void deleteSearches(String channelId){
        // Null or empty means both channels "1" and "2".
        if(channelId == null || channelId.equals("")){
            channelId = "1,2";
        }
        String[] channelIds = splitIds(channelId);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Bound placeholders carry the ids, so "1, 2" becomes ["1","2"] with "IN(?,?)".
        db.execSQL("DELETE FROM house_search WHERE channel_id IN(" + placeholders(channelIds.length) + ")", channelIds);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Each piece is trimmed and empty middle pieces are kept, so "1,,2" gives ["1","","2"], while
     * String.split drops trailing empties, so "1,2," gives ["1","2"].
     */
    private static String[] splitIds(String ids) {
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /**
     * Builds a comma-separated list of question marks, so a count of 3 gives "?,?,?".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }
}
