/*
 * Reads the icon_json file through FileUtils and picks icon settings out of its data object by
 * key. getIconInfo treats data[key] as one object, while getIconInfoByRole and getIconList treat
 * it as an array of entries; getUserCenterPop reads the userCenterPop array. In those array
 * readers, each entry's comma-separated role field is matched exactly against the caller's role.
 * Every call re-reads and re-parses the file, and the class keeps no state. Results are string
 * maps with title, pic_url and jump_url, holding empty strings, or an empty collection, when
 * nothing matches.
 */
package com.lanvavio.android.hk591new.filter;

import android.content.Context;
import android.text.TextUtils;

import com.lanvavio.android.hk591new.util.FileUtils;
import com.lanvavio.android.hk591new.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取icon_json文件中的图标配置
 */
public class IconJsonParser {

    public static Map<String,String> getIconInfo(Context context, String key) {
        // All three keys are preset to empty strings, so callers get them even when the context,
        // key, file or JSON is missing.
        Map<String,String> iconInfo = new HashMap<String, String>();
        iconInfo.put("title", "");
        iconInfo.put("pic_url", "");
        iconInfo.put("jump_url", "");
        if (context == null || TextUtils.isEmpty(key)) return iconInfo;
        String iconInfoStr = FileUtils.readString(context,"/icon_json");
        if(! TextUtils.isEmpty(iconInfoStr)){
            try {
                JSONObject jsonObject = new JSONObject(iconInfoStr);
                // A missing status counts as "0"; only status "1" lets data be read, and otherwise
                // the defaults are returned.
                String status = jsonObject.isNull("status") ? "0" : jsonObject.getString("status");
                if (status.equals("1")) {
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    // data must be present and data[key] must be an object; if not, the JSON call
                    // throws, the catch prints it, and the defaults remain.
                    if (!jsonData.isNull(key)) {
                        JSONObject jsonDetail = jsonData.getJSONObject(key);
                        String title = jsonDetail.isNull("title") ? "" : jsonDetail.getString("title");
                        String picUrl = jsonDetail.isNull("pic_url") ? "" : jsonDetail.getString("pic_url");
                        String jumpUrl = jsonDetail.isNull("jump_url") ? "" : jsonDetail.getString("jump_url");
                        // These puts come after all three reads, so the map holds either every
                        // field of the entry, with absent ones as "", or only the defaults.
                        iconInfo.put("title",title);
                        iconInfo.put("pic_url",picUrl);
                        iconInfo.put("jump_url",jumpUrl);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iconInfo;
    }

    /**
     * 获取对应role的icon信息
     *
     * @param context
     * @param key     图标类型
     * @param role    角色信息
     * @return 图标数据
     */
    public static Map<String, String> getIconInfoByRole(Context context, String key, String role) {
        Map<String, String> iconInfo = new HashMap<String, String>();
        iconInfo.put("title", "");
        iconInfo.put("pic_url", "");
        iconInfo.put("jump_url", "");
        if (context == null || TextUtils.isEmpty(key)) {
            return iconInfo;
        }
        String iconInfoStr = FileUtils.readString(context, "/icon_json");
        if (!TextUtils.isEmpty(iconInfoStr)) {
            try {
                // Unlike getIconInfo, status is not checked here, and data[key] is read as an
                // array of candidate entries.
                JSONArray jsonArray=JsonUtils.getJsonArray(JsonUtils.getJsonObject(JsonUtils.toJsonObject(iconInfoStr), "data"),key);
                if(null!=jsonArray&&jsonArray.length()>0){
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonDetail=JsonUtils.getJsonObjectAt(jsonArray,i);
                        String roles=JsonUtils.getString(jsonDetail,"role");
                        boolean roleBol=false;//是否可以匹配角色
                        //如果没有配置role，读取默认
                        if(TextUtils.isEmpty(roles)|| TextUtils.isEmpty(role)){
                            roleBol=true;
                        }else{
                            // Tokens are compared exactly without trimming: roles "1,2" matches
                            // role "2", but "1, 2" yields the token " 2", which does not.
                            String[] roleInfos=roles.split(",");
                            if(null!=roleInfos&&roleInfos.length>0){
                                for (int j=0;j<roleInfos.length;j++){
                                    //匹配到符合条件的role
                                    if(!TextUtils.isEmpty(roleInfos[j])&&role.equals(roleInfos[j])){
                                        roleBol=true;
                                        break;
                                    }
                                }
                            }
                        }
                        //匹配到数据
                        if(roleBol){
                            String title=JsonUtils.getString(jsonDetail,"title");
                            String picUrl=JsonUtils.getString(jsonDetail,"pic_url");
                            String jumpUrl=JsonUtils.getString(jsonDetail,"jump_url");
                            iconInfo.put("title",title);
                            iconInfo.put("pic_url",picUrl);
                            iconInfo.put("jump_url",jumpUrl);
                            // The first matching entry wins, and later entries are not examined.
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iconInfo;
    }

    /**
     * 获取对应role的icon列表
     * @param context
     * @param key
     * @param role
     * @return
     */
    public static List<Map<String,String>> getIconList(Context context,String key,String role){
        List<Map<String,String>> iconGroup=new ArrayList<Map<String, String>>();
        // A null context gives an empty list; a null or empty key also ends with an empty list,
        // through the check below.
        if(null==context)return iconGroup;
        String iconInfoStr = FileUtils.readString(context,"/icon_json");
        if(! TextUtils.isEmpty(iconInfoStr)){
            try {
                JSONObject jsonObject = new JSONObject(iconInfoStr);
                String status = jsonObject.isNull("status") ? "0" : jsonObject.getString("status");
                if (status.equals("1")) {
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    if (jsonData!=null&&!TextUtils.isEmpty(key)) {
                        // getJSONArray throws when data[key] is missing or not an array; the empty
                        // catch then returns whatever entries were collected before the exception.
                        JSONArray jsonArray=jsonData.getJSONArray(key);
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonDetail=jsonArray.getJSONObject(i);
                            String roles=jsonDetail.isNull("role") ? "" : jsonDetail.getString("role");
                            boolean matchRole=false;
                            // Entries without a role are skipped here, unlike in
                            // getIconInfoByRole, where they match every caller; every matching
                            // entry is added in array order, each as a new map.
                            if(!TextUtils.isEmpty(roles)){
                                String[] roleArr=roles.split(",");
                                if(null!=roleArr){
                                    for (int j=0;j<roleArr.length;j++){
                                        if(!TextUtils.isEmpty(roleArr[j])&&role.equals(roleArr[j])){
                                            matchRole=true;
                                            break;
                                        }
                                    }
                                    if(matchRole){
                                        String title = jsonDetail.isNull("title") ? "" : jsonDetail.getString("title");
                                        String picUrl = jsonDetail.isNull("pic_url") ? "" : jsonDetail.getString("pic_url");
                                        String jumpUrl = jsonDetail.isNull("jump_url") ? "" : jsonDetail.getString("jump_url");
                                        Map<String ,String> iconInfo =new HashMap<String, String>();
                                        iconInfo.put("title",title);
                                        iconInfo.put("pic_url",picUrl);
                                        iconInfo.put("jump_url",jumpUrl);
                                        iconGroup.add(iconInfo);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return iconGroup;
    }

    /**
     * 获取userCenterPop弹窗信息
     * @param context
     * @return
     */
    public static Map<String,String> getUserCenterPop(Context context,String role){
        // The map stays empty unless the first userCenterPop entry lists the given role.
        Map<String,String> data=new HashMap<String, String>();
        String iconInfoStr = FileUtils.readString(context,"/icon_json");
        if(!TextUtils.isEmpty(iconInfoStr)){
            JSONObject response=JsonUtils.toJsonObject(iconInfoStr);
            String status=JsonUtils.getString(response,"status");
            if(status.equals("1")){
                JSONArray jsonArray=JsonUtils.getJsonArray(JsonUtils.getJsonObject(response, "data"), "userCenterPop");
                if(null!=jsonArray&&jsonArray.length()>0){
                    //如果后台配置多个，只获取第一个
                    JSONObject jsonDetail=JsonUtils.getJsonObjectAt(jsonArray,0);
                    // If this entry's roles lack the given role, the result stays empty even when
                    // a later entry would match.
                    String roles=JsonUtils.getString(jsonDetail,"role");
                    boolean roleBol=false;//是否可以匹配角色
                    // An entry with no role field matches no caller here, so the map stays empty.
                    if(!TextUtils.isEmpty(roles)){
                        String[] roleInfos=roles.split(",");
                        if(null!=roleInfos){
                            for (int j=0;j<roleInfos.length;j++){
                                //匹配到符合条件的role
                                if(!TextUtils.isEmpty(roleInfos[j])&&role.equals(roleInfos[j])){
                                    roleBol=true;
                                    break;
                                }
                            }
                            //匹配到数据
                            if(roleBol){
                                // Besides the icon fields, the map carries the raw role list and
                                // the entry's status, day and is_open values, each read as a
                                // string through JsonUtils.getString.
                                data.put("role",roles);
                                data.put("title",JsonUtils.getString(jsonDetail,"title"));
                                data.put("pic_url",JsonUtils.getString(jsonDetail,"pic_url"));
                                data.put("jump_url",JsonUtils.getString(jsonDetail,"jump_url"));
                                data.put("status",JsonUtils.getString(jsonDetail,"status"));
                                data.put("day",JsonUtils.getString(jsonDetail,"day"));
                                data.put("is_open",JsonUtils.getString(jsonDetail,"is_open"));
                            }
                        }
                    }
                }
            }
        }
        return data;
    }
}
