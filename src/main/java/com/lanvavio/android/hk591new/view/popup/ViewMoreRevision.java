/*
 * Builds a filter panel of tappable option chips for a property list, with one set of groups for
 * renting (type "1") and one for selling (type "2"), and turns the chosen options into a
 * query-string fragment handed to a FilterCallback. initView inflates the layout and calls
 * buildFilterViews, which calls createFilterGroup once per group. Each chip's tag is the option's
 * own map, and its "select" entry ("0" or "1") is the only record of whether the chip is chosen.
 * tagViews links each group key to its chips, so submitFilter can walk every chip and build the
 * fragment through getRentParameter or getSaleParameter, which also recount selectCount and
 * provideSelectCount. The two rental-only groups sit in their own containers so resetSelection and
 * refreshProvideViews can hide, clear or rebuild them without touching the rest.
 */
package com.lanvavio.android.hk591new.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.view.popup.callback.FilterCallback;
import com.valtavik.fast.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Neither constructor does any setup. initView must run before the panel shows any options or
 * tagViews exists.
 */
public class ViewMoreRevision extends LinearLayout {
    /**
     * Context passed to initView. It is used for the rental-only groups and for event tracking, so
     * it must be set before buildFilterViews runs.
     */
    private Context activity;
    /**
     * Receives the parameter fragment from submitFilter. It may be null, in which case the result
     * is dropped.
     */
    private FilterCallback listener;
    /**
     * Display width in pixels, read in initView. createFilterGroup divides it among the columns of
     * each row.
     */
    private int screenWidth = 0;
    /**
     * Number of chosen options as counted by the last parameter build. Multi-select groups add one
     * per chosen chip; single-select groups add at most one each.
     */
    private int selectCount;
    /**
     * The part of selectCount that comes from the equipment and furniture groups, kept so it can
     * be taken off when those groups are hidden.
     */
    private int provideSelectCount;
    /**
     * Last value returned by getSelectCount or getSelectCountAfterHide.
     */
    private int curCount;
    /**
     * "1" builds the rental groups and uses the rental parameter builder. "2" adds the floor and
     * building-age groups. Any value other than "1" takes the sale path in submitFilter.
     */
    private String type = "1" ;
    /**
     * Maps a group key, such as "type_value_area", to that group's chips in display order. Each
     * chip's tag is a Map with "name", "value", "select" and "type". It is created anew in
     * initView and serves as the lock in submitFilter and the clean handler.
     */
    private Map<String, List<TextView>> tagViews;
    /**
     * Container in the inflated layout (id R.id.main) that holds every group.
     */
    private LinearLayout mainLayout;
    /**
     * Set when any estate chip is chosen during a parameter build, including "不限", whose value is
     * empty. That choice then still adds one to selectCount although no role parameter is sent.
     * Only initView and the clean button set it back to false.
     */
    private boolean estateSelected;
    // 租售提供設備需要動態添加和刪除，類型添加
    private LinearLayout equipmentLayout;
    /**
     * Wrapper for the furniture group, built only for renting. It stays null for selling, which
     * the hide and show methods check.
     */
    private LinearLayout fitmentLayout;


    public ViewMoreRevision(Context context) {
        super(context);
    }

    public ViewMoreRevision(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 創建TextView間隔
     */
    private TextView createHorizontalSpacer(Context context, int height) {
        // Makes a view 1 pixel wide whose height, given in dp, sets the gap between stacked rows
        // in a vertical layout.
        TextView textView = new TextView(context);
        textView.setWidth(1);
        textView.setHeight(ScreenUtils.dpToPx(height));
        return textView;
    }

    /**
     * Counterpart spacer: width in dp and 1 pixel tall, placed between chips in a horizontal row.
     */
    private TextView createVerticalSpacer(Context context, int width) {
        TextView textView = new TextView(context);
        textView.setWidth(ScreenUtils.dpToPx(width));
        textView.setHeight(1);
        return textView;
    }

    /**
     * 創建分段
     */
    private LinearLayout createFilterGroup(Context context, String title, String type,
                                           List<Map<String, String>> group, int vSpanCount) {
        // This layout is returned even when the inputs fail the check below. In that case it is an
        // empty vertical layout and nothing is stored in tagViews.
        LinearLayout mgLayout = new LinearLayout(context);
        mgLayout.setOrientation(LinearLayout.VERTICAL);

        // A null context, empty title, null or empty group, or non-positive column count skips all
        // building. vSpanCount > 0 also keeps the division below from failing.
        if (context != null && !TextUtils.isEmpty(title) &&
                group != null && group.size() > 0 && vSpanCount > 0) {
            // Splits the screen width into vSpanCount equal chips after leaving vSpanCount + 1
            // gaps of 10 dp. For example, with a width of 1080 px, three columns and 10 dp equal
            // to 30 px, each chip is (1080 - 30 * 4) / 3 = 320 px wide.
            int width = (screenWidth - (ScreenUtils.dpToPx(10.0F) * (vSpanCount + 1))) / vSpanCount;
            List<TextView> list = new ArrayList<>();

            TextView tvTitle = new TextView(context);
            tvTitle.setText(title);
            tvTitle.setTextSize(14);
            tvTitle.setSingleLine(true);
            tvTitle.setGravity(Gravity.LEFT);
            tvTitle.setTextColor(Color.parseColor("#282828"));
            mgLayout.addView(tvTitle);

            mgLayout.addView(createHorizontalSpacer(context, 10));

            LinearLayout layout = null;

            // Rows are cut by the index in group, so an entry without a chip still takes up a cell
            // position. With three columns, chips at indexes 0, 1 and 2 share a row and index 3
            // starts the next one.
            for (int i = 0; i < group.size(); i++) {
                Map<String, String> map = group.get(i);
                if (map != null) {
                    String name = "";
                    if (map.containsKey("name")) {
                        name = map.get("name");
                    }

                    // Entries with no "name" or an empty one get no chip and are left unchanged.
                    if (!TextUtils.isEmpty(name)) {
                        // Each option starts unselected whenever its group is built. The group key
                        // is written into the option map so the click handler knows which group
                        // the chip belongs to. The data maps are changed in place and become the
                        // chips' tags.
                        map.put("select", "0");
                        map.put("type", type);
                        // A new horizontal row, with a 10 dp gap below it, is added at index 0,
                        // vSpanCount, 2 * vSpanCount and so on. Its weightSum matches the column
                        // count.
                        if (i % vSpanCount == 0) {
                            layout = new LinearLayout(context);
                            layout.setWeightSum(vSpanCount);
                            layout.setPadding(0, 0, 0, 0);
                            layout.setGravity(Gravity.LEFT);
                            layout.setOrientation(LinearLayout.HORIZONTAL);
                            mgLayout.addView(layout);

                            mgLayout.addView(createHorizontalSpacer(context, 10));
                        }

                        // The chip gets the fixed width computed above, a height of 35 dp and
                        // centred single-line text, and is drawn unselected at first.
                        TextView tv = new TextView(context);
                        tv.setTag(map);
                        tv.setText(name);
                        tv.setTextSize(13);
                        tv.setSingleLine(true);
                        tv.setGravity(Gravity.CENTER);
                        tv.setTextColor(Color.parseColor("#282828"));
                        tv.setWidth(width);
                        tv.setHeight(ScreenUtils.dpToPx(35.0F));
                        tv.setBackgroundResource(R.drawable.background_line_circle_select);
                        // Tapping toggles the chip. Nothing is submitted here; the parameter is
                        // built only when submitFilter runs.
                        tv.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The handler reads state from the tapped view's tag rather than
                                // the loop's map, so each click acts on its own chip.
                                Map<String, String> map = (Map<String, String>) v.getTag();
                                if (map != null) {
                                    String type = "";
                                    if (map.containsKey("type")) {
                                        type = map.get("type");
                                    }

                                    // In these single-select groups every chip of the group is
                                    // cleared first. Because the clear also resets this chip,
                                    // prevSelect below is then always "0", so tapping the chosen
                                    // chip keeps it chosen instead of deselecting it.
                                    if (type.equals("type_value_interval") || type.equals("type_value_area")
                                            || type.equals("type_value_estate") || type.equals("type_value_sort")
                                            || type.equals("type_value_floor") || type.equals("type_value_floor_age")) {
                                        List<TextView> tvs = null;
                                        if (tagViews.containsKey(type)) {
                                            tvs = tagViews.get(type);
                                        }

                                        // A null list, meaning the key is absent from tagViews,
                                        // leaves everything as it is.
                                        clearSelection(tvs);
                                    }

                                    String prevSelect = "0";
                                    if (map.containsKey("select")) {
                                        prevSelect = map.get("select");
                                    }

                                    // Flips "0" to "1". Any other stored value is treated as
                                    // selected and becomes "0".
                                    if (prevSelect.equals("0")) {
                                        map.put("select", "1");
                                        v.setBackgroundResource(R.drawable.background_line_circle_pressed);
                                    } else {
                                        map.put("select", "0");
                                        v.setBackgroundResource(R.drawable.background_line_circle_select);
                                    }

                                    // The tag is the same map object, so the new state is visible
                                    // through tagViews without rebuilding anything.
                                    v.setTag(map);

                                    // Only other-condition chips send a tracking event. For the
                                    // other groups the tap changes only the chip state.
                                    if (type.equals("type_value_interval") || type.equals("type_value_estate")
                                            || type.equals("type_value_estate") || type.equals("type_value_landscape")
                                            || type.equals("type_value_provide_equipment") || type.equals("type_value_provide_fitment")) {
                                    } else if (type.equals("type_value_other_condition")) {
                                        // The label depends on the new "select": a chosen label
                                        // when it is "1", a cancelled label otherwise. Only five
                                        // of the names produce an event.
                                        if (map.containsKey("select")) {
                                            String select = map.get("select");
                                            if (select.equals("1")) {
                                                if (map.containsKey("name")) {
                                                    String name = map.get("name");
                                                    if (name.equals("VR睇樓")) {
                                                        trackFilterEvent("选中VR睇楼");
                                                    } else if (name.equals("影片睇樓")) {
                                                        trackFilterEvent("选中影片睇楼");
                                                    } else if (name.equals("近港鐵")) {
                                                        trackFilterEvent("选中近地铁");
                                                    } else if (name.equals("設備齊全")) {
                                                        trackFilterEvent("选中设备齐全");
                                                    } else if (name.equals("豪華裝修")) {
                                                        trackFilterEvent("选中豪华装修");
                                                    }
                                                }
                                            } else {
                                                if (map.containsKey("name")) {
                                                    String name = map.get("name");
                                                    if (name.equals("VR睇樓")) {
                                                        trackFilterEvent("取消VR睇楼");
                                                    } else if (name.equals("影片睇樓")) {
                                                        trackFilterEvent("取消影片睇楼");
                                                    } else if (name.equals("近港鐵")) {
                                                        trackFilterEvent("取消近地铁");
                                                    } else if (name.equals("設備齊全")) {
                                                        trackFilterEvent("取消设备齐全");
                                                    } else if (name.equals("豪華裝修")) {
                                                        trackFilterEvent("取消豪华装修");
                                                    }
                                                }
                                            }
                                        }
                                    } else if (type.equals("type_value_sort")) {
                                    }
                                }
                            }
                        });

                        layout.addView(tv);
                        list.add(tv);

                        // A 10 dp spacer follows each chip except the last column of a row. With
                        // three columns, spacers follow indexes 0 and 1 but not 2.
                        int next = i + 1;
                        if (next % vSpanCount != 0) {
                            layout.addView(createVerticalSpacer(context, 10));
                        }
                    }
                }
            }

            // Replaces any earlier chip list for this key. This is how refreshProvideViews swaps
            // fresh chips in for a rebuilt group.
            tagViews.put(type, list);

            mgLayout.addView(createHorizontalSpacer(context, 10));
        }
        return mgLayout;
    }

    /**
     * 搜索出租參數
     */
    private String getRentParameter() {
        // Walks every group's chips and collects the value of each chosen one. The HashMap order
        // of groups does not matter, because each group feeds its own variable and the output
        // order is fixed below.
        Iterator<Map.Entry<String, List<TextView>>> iterator =
                tagViews.entrySet().iterator();

        String pattern = "";
        String area = "";
        String source = "";
        String view = "";
        String option = "";
        String furniture = "";
        String other = "";
        String sort = "";

        while (iterator.hasNext()) {
            Map.Entry<String, List<TextView>> entry = iterator.next();

            List<TextView> list = entry.getValue();
            for (int i = 0; i < list.size(); i++) {
                TextView textView = list.get(i);
                if (textView != null) {
                    Map<String, String> map = (Map<String, String>) textView.getTag();
                    if (map != null) {
                        String select = "0";
                        if (map.containsKey("select")) {
                            select = map.get("select");
                        }

                        // An option map without a "value" entry contributes "0".
                        String value = "0";
                        if (map.containsKey("value")) {
                            value = map.get("value");
                        }

                        // For single-select groups the last chosen chip in list order wins.
                        // Multi-select groups are joined with commas in chip order; for example,
                        // landscape chips 海景 and 山景 give view "1,2".
                        if (select.equals("1")) {
                            // 間隔為單選
                            if (entry.getKey().equals("type_value_interval")) {
                                pattern = value;
                            } else if (entry.getKey().equals("type_value_area")) {
                                // 面積為單選
                                area = value;
                            } else if (entry.getKey().equals("type_value_estate")) {
                                // 業主為單選
                                estateSelected = true;
                                source = value;
                            } else if (entry.getKey().equals("type_value_sort")) {
                                // 排序為單選
                                sort = value;
                            } else if (entry.getKey().equals("type_value_landscape")) {
                                // 景觀為多選
                                if (view.equals("")) {
                                    view = value;
                                } else {
                                    view += ("," + value);
                                }
                            } else if (entry.getKey().equals("type_value_provide_equipment")) {
                                // 提供設備是多選
                                if (option.equals("")) {
                                    option = value;
                                } else {
                                    option += ("," + value);
                                }
                            } else if (entry.getKey().equals("type_value_provide_fitment")) {
                                // 提供傢俬是多選
                                if (furniture.equals("")) {
                                    furniture = value;
                                } else {
                                    furniture += ("," + value);
                                }
                            } else if (entry.getKey().equals("type_value_other_condition")) {
                                if (other.equals("")) {
                                    other = value;
                                } else {
                                    other += ("," + value);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Counts are rebuilt from scratch on each call, so they reflect chip states at the time of
        // the last submit.
        selectCount = 0;
        provideSelectCount = 0;

        // Each parameter present starts with "&", so the result is empty when nothing is chosen.
        // Otherwise it looks like "&pattern=2&view=1,2" with selectCount 3.
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(pattern)) {
            sb.append("&pattern=" + pattern);
            selectCount ++;
        }

        if (!TextUtils.isEmpty(area)) {
            sb.append("&area=" + area);
            selectCount ++;
        }

        if (!TextUtils.isEmpty(source)) {
            sb.append("&role=" + source);
            selectCount ++;
        } else {
            // Choosing "不限" in the estate group gives an empty value, so no role parameter is
            // appended, but estateSelected still counts it as one selection.
            if (estateSelected) {
                selectCount++;
            }
        }

        if (!TextUtils.isEmpty(view)) {
            sb.append("&view=" + view);
            // Multi-select groups add one per non-empty comma-separated part: "1,2" counts two and
            // "1" counts one.
            if (view.contains(",")) {
                String[] split = view.split(",");
                if (split != null && split.length > 0) {
                    for (String s : split) {
                        if (!TextUtils.isEmpty(s)) {
                            selectCount ++;
                        }
                    }
                }
            } else {
                selectCount ++;
            }
        }

        // Equipment and furniture choices also feed provideSelectCount, so "tv,washer" adds two to
        // both counts.
        if (!TextUtils.isEmpty(option)) {
            sb.append("&option=" + option);
            if (option.contains(",")) {
                String[] split = option.split(",");
                if (split != null && split.length > 0) {
                    for (String s : split) {
                        if (!TextUtils.isEmpty(s)) {
                            selectCount ++;
                            provideSelectCount ++;
                        }
                    }
                }
            } else {
                selectCount ++;
                provideSelectCount ++;
            }
        }

        if (!TextUtils.isEmpty(furniture)) {
            sb.append("&furniture=" + furniture);
            if (furniture.contains(",")) {
                String[] split = furniture.split(",");
                if (split != null && split.length > 0) {
                    for (String s : split) {
                        if (!TextUtils.isEmpty(s)) {
                            selectCount ++;
                            provideSelectCount ++;
                        }
                    }
                }
            } else {
                selectCount ++;
                provideSelectCount ++;
            }
        }

        if (!TextUtils.isEmpty(other)) {
            sb.append("&other=" + other);
            if (other.contains(",")) {
                String[] split = other.split(",");
                if (split != null && split.length > 0) {
                    for (String s : split) {
                        if (!TextUtils.isEmpty(s)) {
                            selectCount ++;
                        }
                    }
                }
            } else {
                selectCount ++;
            }
        }

        if (!TextUtils.isEmpty(sort)) {
            // Sort is sent under the key "o".
            sb.append("&o=" + sort);
            selectCount ++;
        }

        return sb.toString();
    }

    /**
     * 搜索出售參數
     */
    private String getSaleParameter() {
        // Same collection as getRentParameter, for selling. It adds the floor and building-age
        // groups and has no equipment or furniture, so provideSelectCount always ends at 0.
        Iterator<Map.Entry<String, List<TextView>>> iterator =
                tagViews.entrySet().iterator();

        String pattern = "";
        String area = "";
        String floor = "";
        String age = "";
        String source = "";
        String o = "";
        String view = "";
        String other = "";

        while (iterator.hasNext()) {
            Map.Entry<String, List<TextView>> entry = iterator.next();

            List<TextView> list = entry.getValue();
            for (int i = 0; i < list.size(); i++) {
                TextView textView = list.get(i);
                if (textView != null) {
                    Map<String, String> map = (Map<String, String>) textView.getTag();
                    if (map != null) {
                        String select = "0";
                        if (map.containsKey("select")) {
                            select = map.get("select");
                        }

                        String value = "0";
                        if (map.containsKey("value")) {
                            value = map.get("value");
                        }

                        if (select.equals("1")) {
                            // 間隔為單選
                            if (entry.getKey().equals("type_value_interval")) {
                                pattern = value;
                            } else if (entry.getKey().equals("type_value_area")) {
                                // 面積為單選
                                area = value;
                            } else if (entry.getKey().equals("type_value_floor")) {
                                // 樓層為單選
                                floor = value;
                            } else if (entry.getKey().equals("type_value_floor_age")) {
                                // 樓齡為單選
                                age = value;
                            } else if (entry.getKey().equals("type_value_estate")) {
                                // 業主為單選
                                estateSelected = true;
                                source = value;
                            } else if (entry.getKey().equals("type_value_sort")) {
                                // 排序為單選
                                o = value;
                            } else if (entry.getKey().equals("type_value_landscape")) {
                                // 景觀為多選
                                if (view.equals("")) {
                                    view = value;
                                } else {
                                    view += ("," + value);
                                }
                            } else if (entry.getKey().equals("type_value_other_condition")) {
                                if (other.equals("")) {
                                    other = value;
                                } else {
                                    other += ("," + value);
                                }
                            }
                        }
                    }
                }
            }
        }

        selectCount = 0;
        provideSelectCount = 0;

        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(pattern)) {
            sb.append("&pattern=" + pattern);
            selectCount ++;
        }

        if (!TextUtils.isEmpty(area)) {
            sb.append("&area=" + area);
            selectCount ++;
        }

        // The floor "不限" option has an empty value, so choosing it sends and counts nothing.
        if (!TextUtils.isEmpty(floor)) {
            sb.append("&floor_str=" + floor);
            selectCount ++;
        }

        if (!TextUtils.isEmpty(age)) {
            sb.append("&age=" + age);
            selectCount ++;
        }

        // Same estate handling as for renting: an empty value still counts once through
        // estateSelected.
        if (!TextUtils.isEmpty(source)) {
            sb.append("&role=" + source);
            selectCount ++;
        } else {
            if (estateSelected) {
                selectCount++;
            }
        }

        if (!TextUtils.isEmpty(o)) {
            sb.append("&o=" + o);
            selectCount ++;
        }

        if (!TextUtils.isEmpty(view)) {
            sb.append("&view=" + view);
            if (view.contains(",")) {
                String[] split = view.split(",");
                if (split != null && split.length > 0) {
                    for (String s : split) {
                        if (!TextUtils.isEmpty(s)) {
                            selectCount ++;
                        }
                    }
                }
            } else {
                selectCount ++;
            }
        }

        if (!TextUtils.isEmpty(other)) {
            sb.append("&other=" + other);
            if (other.contains(",")) {
                String[] split = other.split(",");
                if (split != null && split.length > 0) {
                    for (String s : split) {
                        if (!TextUtils.isEmpty(s)) {
                            selectCount ++;
                        }
                    }
                }
            } else {
                selectCount ++;
            }
        }

        return sb.toString();
    }

    /**
     * 搜索排序
     */
    private List<Map<String, String>> getSortData() {
        // Builds the sort options. Each entry pairs a label with the value string appended after
        // "&o=".
        List<Map<String, String>> sort = new ArrayList<>();

        Map<String, String> map0 = new HashMap<>();
        map0.put("name", "更新時間從新到舊");
        map0.put("value", "42");
        sort.add(map0);

        Map<String, String> map1 = new HashMap<>();
        map1.put("name", "更新時間從舊到新");
        map1.put("value", "41");
        sort.add(map1);

        Map<String, String> map2 = new HashMap<>();
        map2.put("name", "實用面積從大到小");
        map2.put("value", "22");
        sort.add(map2);

        Map<String, String> map3 = new HashMap<>();
        map3.put("name", "實用面積從小到大");
        map3.put("value", "21");
        sort.add(map3);

        Map<String, String> map4 = new HashMap<>();
        map4.put("name", "租金從大到小");
        map4.put("value", "12");
        sort.add(map4);

        Map<String, String> map5 = new HashMap<>();
        map5.put("name", "租金從小到大");
        map5.put("value", "11");
        sort.add(map5);

        Map<String, String> map6 = new HashMap<>();
        map6.put("name", "瀏覽人數從多到少");
        map6.put("value", "52");
        sort.add(map6);

        Map<String, String> map7 = new HashMap<>();
        map7.put("name", "瀏覽人數從少到多");
        map7.put("value", "51");
        sort.add(map7);

        Map<String, String> map8 = new HashMap<>();
        map8.put("name", "開啟時間從新到舊");
        map8.put("value", "32");
        sort.add(map8);

        Map<String, String> map9 = new HashMap<>();
        map9.put("name", "開啟時間從舊到新");
        map9.put("value", "31");
        sort.add(map9);

        return sort;
    }

    /**
     * 間隔需求
     */
    private List<Map<String, String>> getIntervalData() {
        // Interval options. "不限" carries the value "0", which is non-empty, so choosing it still
        // sends pattern=0 and counts one.
        List<Map<String, String>> list = new ArrayList<>();

        Map<String, String> map0 = new HashMap<>();
        map0.put("name", "不限");
        map0.put("value", "0");
        list.add(map0);

        Map<String, String> map1 = new HashMap<>();
        map1.put("name", "1房");
        map1.put("value", "1");
        list.add(map1);

        Map<String, String> map2 = new HashMap<>();
        map2.put("name", "2房");
        map2.put("value", "2");
        list.add(map2);

        Map<String, String> map3 = new HashMap<>();
        map3.put("name", "3房");
        map3.put("value", "3");
        list.add(map3);

        Map<String, String> map4 = new HashMap<>();
        map4.put("name", "4房");
        map4.put("value", "4");
        list.add(map4);

        Map<String, String> map5 = new HashMap<>();
        map5.put("name", "5房以上");
        map5.put("value", "5");
        list.add(map5);

        return list;
    }

    /**
     * 面積
     */
    private List<Map<String, String>> getAreaData() {
        // Area options. Like interval, "不限" carries "0", so choosing it sends area=0 and counts
        // one.
        List<Map<String, String>> list = new ArrayList<>();

        Map<String, String> map0 = new HashMap<>();
        map0.put("name", "不限");
        map0.put("value", "0");
        list.add(map0);

        Map<String, String> map1 = new HashMap<>();
        map1.put("name", "300呎以下");
        map1.put("value", "1");
        list.add(map1);

        Map<String, String> map2 = new HashMap<>();
        map2.put("name", "300-500呎");
        map2.put("value", "2");
        list.add(map2);

        Map<String, String> map3 = new HashMap<>();
        map3.put("name", "500-800呎");
        map3.put("value", "3");
        list.add(map3);

        Map<String, String> map4 = new HashMap<>();
        map4.put("name", "800-1000呎");
        map4.put("value", "4");
        list.add(map4);

        Map<String, String> map5 = new HashMap<>();
        map5.put("name", "1000-2000呎");
        map5.put("value", "5");
        list.add(map5);

        Map<String, String> map6 = new HashMap<>();
        map6.put("name", "2000呎以上");
        map6.put("value", "6");
        list.add(map6);

        return list;
    }

    /**
     * 樓層
     */
    private List<Map<String, String>> getFloorData() {
        // Floor options, used for selling only. Unlike interval and area, "不限" here has an empty
        // value, so it adds no parameter.
        List<Map<String, String>> list = new ArrayList<>();

        Map<String, String> map0 = new HashMap<>();
        map0.put("name", "不限");
        map0.put("value", "");
        list.add(map0);

        Map<String, String> map1 = new HashMap<>();
        map1.put("name", "高層");
        map1.put("value", "1002");
        list.add(map1);

        Map<String, String> map2 = new HashMap<>();
        map2.put("name", "中層");
        map2.put("value", "1003");
        list.add(map2);

        Map<String, String> map3 = new HashMap<>();
        map3.put("name", "低層");
        map3.put("value", "1004");
        list.add(map3);

        Map<String, String> map4 = new HashMap<>();
        map4.put("name", "頂樓加建");
        map4.put("value", "1005");
        list.add(map4);

        Map<String, String> map5 = new HashMap<>();
        map5.put("name", "地下");
        map5.put("value", "1001");
        list.add(map5);

        Map<String, String> map6 = new HashMap<>();
        map6.put("name", "整棟");
        map6.put("value", "1006");
        list.add(map6);

        return list;
    }

    /**
     * 樓齡
     */
    private List<Map<String, String>> getFloorAgeData() {
        // Building-age options, used for selling only. "不限" again has an empty value and adds no
        // parameter or count.
        List<Map<String, String>> list = new ArrayList<>();

        Map<String, String> map0 = new HashMap<>();
        map0.put("name", "不限");
        map0.put("value", "");
        list.add(map0);

        Map<String, String> map1 = new HashMap<>();
        map1.put("name", "1-5年");
        map1.put("value", "7");
        list.add(map1);

        Map<String, String> map2 = new HashMap<>();
        map2.put("name", "5-10年");
        map2.put("value", "2");
        list.add(map2);

        Map<String, String> map3 = new HashMap<>();
        map3.put("name", "10-20年");
        map3.put("value", "3");
        list.add(map3);

        Map<String, String> map4 = new HashMap<>();
        map4.put("name", "20-30年");
        map4.put("value", "4");
        list.add(map4);

        Map<String, String> map5 = new HashMap<>();
        map5.put("name", "30-40年");
        map5.put("value", "5");
        list.add(map5);

        Map<String, String> map6 = new HashMap<>();
        map6.put("name", "40年以上");
        map6.put("value", "6");
        list.add(map6);

        return list;
    }

    /**
     * 盤源
     */
    private List<Map<String, String>> getEstateData() {
        // Estate options. The empty value of "不限" is counted through estateSelected rather than a
        // role parameter.
        List<Map<String, String>> list = new ArrayList<>();

        Map<String, String> map0 = new HashMap<>();
        map0.put("name", "不限");
        map0.put("value", "");
        list.add(map0);

        Map<String, String> map1 = new HashMap<>();
        map1.put("name", "業主盤");
        map1.put("value", "2");
        list.add(map1);

        Map<String, String> map2 = new HashMap<>();
        map2.put("name", "代理盤");
        map2.put("value", "3");
        list.add(map2);

        return list;
    }

    /**
     * 景觀
     */
    private List<Map<String, String>> getLandscapeData() {
        // Landscape options, multi-select, with no "不限" entry.
        List<Map<String, String>> list = new ArrayList<>();

        Map<String, String> map1 = new HashMap<>();
        map1.put("name", "海景");
        map1.put("value", "1");
        list.add(map1);

        Map<String, String> map2 = new HashMap<>();
        map2.put("name", "山景");
        map2.put("value", "2");
        list.add(map2);

        Map<String, String> map3 = new HashMap<>();
        map3.put("name", "園景");
        map3.put("value", "3");
        list.add(map3);

        Map<String, String> map4 = new HashMap<>();
        map4.put("name", "開揚");
        map4.put("value", "4");
        list.add(map4);

        Map<String, String> map5 = new HashMap<>();
        map5.put("name", "城市景");
        map5.put("value", "5");
        list.add(map5);

        return list;
    }

    /**
     * 提供設備
     */
    private List<Map<String, String>> getProvideEquipmentData() {
        // Equipment options for renting. Values are sent as written, comma-joined under "option".
        List<Map<String, String>> list = new ArrayList<>();

        Map<String, String> map1 = new HashMap<>();
        map1.put("name","有電視");
        map1.put("value","tv");
        list.add(map1);

        Map<String, String> map2 = new HashMap<>();
        map2.put("name", "有冷氣");
        map2.put("value", "clod");
        list.add(map2);

        Map<String, String> map3 = new HashMap<>();
        map3.put("name", "有洗衣機");
        map3.put("value", "washer");
        list.add(map3);

        Map<String, String> map4 = new HashMap<>();
        map4.put("name", "有熱水煲");
        map4.put("value", "hotwater");
        list.add(map4);

        Map<String, String> map5 = new HashMap<>();
        map5.put("name", "有微波煲");
        map5.put("value", "microwave");
        list.add(map5);

        Map<String, String> map6 = new HashMap<>();
        map6.put("name", "有雪櫃");
        map6.put("value", "icebox");
        list.add(map6);

        return list;
    }

    /**
     * 提供傢俬
     */
    private List<Map<String, String>> getProvideFitmentData() {
        // Furniture options for renting, sent comma-joined under "furniture".
        List<Map<String, String>> list = new ArrayList<>();

        Map<String, String> map1 = new HashMap<>();
        map1.put("name", "有床");
        map1.put("value", "bed");
        list.add(map1);

        Map<String, String> map2 = new HashMap<>();
        map2.put("name", "有衣櫃");
        map2.put("value", "wardrobe");
        list.add(map2);

        Map<String, String> map3 = new HashMap<>();
        map3.put("name", "有梳化");
        map3.put("value", "sofa");
        list.add(map3);

        Map<String, String> map4 = new HashMap<>();
        map4.put("name", "有餐桌");
        map4.put("value", "table");
        list.add(map4);

        return list;
    }

    /**
     * 其他條件
     */
    private List<Map<String, String>> getOtherConditionData() {
        // Other-condition options, multi-select. Five of these names send tracking events on tap,
        // and some can also be set from outside by setOtherConditionStates.
        List<Map<String, String>> list = new ArrayList<>();

        Map<String, String> map0 = new HashMap<>();
        map0.put("name", "VR睇樓");
        map0.put("value", "has_vr");
        list.add(map0);

        Map<String, String> map1 = new HashMap<>();
        map1.put("name", "影片睇樓");
        map1.put("value", "has_video");
        list.add(map1);

        Map<String, String> map2 = new HashMap<>();
        map2.put("name", "近港鐵");
        map2.put("value", "trasubway");
        list.add(map2);

        Map<String, String> map3 = new HashMap<>();
        map3.put("name", "近巴士站");
        map3.put("value", "trabus");
        list.add(map3);

        Map<String, String> map4 = new HashMap<>();
        map4.put("name", "設備齊全");
        map4.put("value", "Equipped");
        list.add(map4);

        Map<String, String> map6 = new HashMap<>();
        map6.put("name", "豪華裝修");
        map6.put("value", "Decoration");
        list.add(map6);

        Map<String, String> map8 = new HashMap<>();
        map8.put("name", "帶車位");
        map8.put("value", "cartplace");
        list.add(map8);

        Map<String, String> map10 = new HashMap<>();
        map10.put("name", "可明火煮食");
        map10.put("value", "cook");
        list.add(map10);

        Map<String, String> map11 = new HashMap<>();
        map11.put("name", "可養寵物");
        map11.put("value", "pet");
        list.add(map11);

        Map<String, String> map12 = new HashMap<>();
        map12.put("name", "可分租");
        map12.put("value", "sublet");
        list.add(map12);

        return list;
    }

    /**
     * 統計已選
     */
    public int getCurCount() {
        // Returns the value cached by the last getSelectCount or getSelectCountAfterHide call, not
        // a fresh count. It is 0 before either runs.
        return curCount;
    }

    /**
     * 統計已選
     */
    public int getSelectCount() {
        // Clamps selectCount at zero and caches the result in curCount.
        int count = selectCount;
        if (count < 0) {
            count = 0;
        }

        curCount = count;
        return count;
    }

    public int getSelectCountAfterHide() {
        // Count without equipment and furniture choices. For example, selectCount 5 with
        // provideSelectCount 2 gives 3, which is also cached in curCount.
        int count = selectCount - provideSelectCount;
        if (count < 0) {
            count = 0;
        }

        curCount = count;
        return count;
    }

    /**
     * 統計提供設備提供傢俬已選
     */
    public int getSelectProvideCount() {
        return provideSelectCount;
    }

    /**
     * 隱藏提供設備和提供傢俬，並從已選數中扣除
     */
    public void resetSelection() {
        // Takes the equipment and furniture choices off selectCount before zeroing
        // provideSelectCount. Swapping these two lines would subtract nothing.
        selectCount = getSelectCountAfterHide();
        provideSelectCount = 0;
        if (equipmentLayout != null) {
            // Chips are cleared before their views are removed. tagViews still holds the cleared
            // chips, so later parameter builds find them unselected.
            clearSelection(tagViews.get("type_value_provide_equipment"));
            equipmentLayout.removeAllViews();
            equipmentLayout.setVisibility(GONE);
        }

        if (fitmentLayout != null) {
            clearSelection(tagViews.get("type_value_provide_fitment"));
            fitmentLayout.removeAllViews();
            fitmentLayout.setVisibility(GONE);
        }
    }

    /**
     * 初始化
     *
     * @param activity 上下文
     * @param type     出租出售
     * @param listener 回調接口
     */
    public void initView(Activity activity, String type, FilterCallback listener) {
        // With a null activity nothing is set up and tagViews stays null, which submitFilter and
        // the clean handler check for.
        if (activity == null) {
            return;
        }

        // activity must be set before buildFilterViews, which passes it to createFilterGroup for
        // the rental-only groups.
        this.activity = activity;
        this.type = type;
        this.listener = listener;
        this.selectCount = 0;
        this.estateSelected = false;

        // A fresh map on each call. Every group built afterwards registers its chips here.
        tagViews = new HashMap<>();

        // The width drives chip sizing in createFilterGroup, so it is read before
        // buildFilterViews.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);
        // Inflates into this view with attachToRoot true, so R.id.main and both buttons are found
        // on this view.
        inflater.inflate(R.layout.view_more_revision, this, true);

        mainLayout = (LinearLayout) findViewById(R.id.main);
        buildFilterViews(activity, type);

        findViewById(R.id.btnClean).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unselects every chip in every group and resets selectCount and estateSelected.
                // provideSelectCount keeps its last value and the listener is not called, so
                // results change only on the next submit.
                if (tagViews != null) {
                    synchronized (tagViews) {
                        if (tagViews != null) {
                            Iterator<Map.Entry<String, List<TextView>>> iterator =
                                    tagViews.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, List<TextView>> entry = iterator.next();

                                List<TextView> list = entry.getValue();
                                clearSelection(list);
                            }
                        }
                    }
                }

                selectCount = 0;
                estateSelected = false;
            }
        });

        findViewById(R.id.btnSure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the fragment from the current chip states and passes it to the listener.
                submitFilter();
            }
        });
    }

    /**
     * Sets the VR, video and metro chips from their flags, and applies equipped to "設備齊全" when
     * selectType is "1" or to "豪華裝修" when it is "2"; other chips keep their state. When the
     * other-condition group has chips, the new state is submitted at once.
     */
    public void setOtherConditionStates(boolean vr, boolean video, boolean metro, boolean equipped, String selectType) {
        if (tagViews != null) {
            if (tagViews.containsKey("type_value_other_condition")) {
                List<TextView> tvs = tagViews.get("type_value_other_condition");
                if (tvs != null && tvs.size() > 0) {
                    for (int i = 0; i < tvs.size(); i++) {
                        TextView tv = tvs.get(i);
                        if (tv != null && tv.getTag() != null && tv.getTag() instanceof Map) {
                            Map<String, String> map = (Map<String, String>) tv.getTag();
                            if (map != null) {
                                if (map.containsKey("name")) {
                                    String name = map.get("name");
                                    if (name.equals("VR睇樓")) {
                                        setItemSelected(tv, map , vr);
                                    } else if (name.equals("影片睇樓")) {
                                        setItemSelected(tv, map , video);
                                    } else if (name.equals("近港鐵")) {
                                        setItemSelected(tv, map , metro);
                                    } else if (selectType.equals("1") && name.equals("設備齊全")) {
                                        setItemSelected(tv, map , equipped);
                                    } else if (selectType.equals("2") && name.equals("豪華裝修")) {
                                        setItemSelected(tv, map , equipped);
                                    }
                                }
                            }
                        }
                    }

                    // Submits once, after all chips are updated, so the listener sees one combined
                    // result.
                    submitFilter();
                }
            }
        }
    }

    /**
     * Same map and background update as a tap, but without a tracking event or single-select
     * clearing.
     */
    private void setItemSelected(TextView tv, Map<String, String> map, boolean selected) {
        if (selected) {
            map.put("select", "1");
            tv.setBackgroundResource(R.drawable.background_line_circle_pressed);
        } else {
            map.put("select", "0");
            tv.setBackgroundResource(R.drawable.background_line_circle_select);
        }

        tv.setTag(map);
    }

    /**
     * 清空指定類型被選擇的選項
     */
    private void clearSelection(List<TextView> list) {
        // A null list is ignored. Every chip in a non-null list gets select "0" and the unselected
        // background.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                TextView tv = list.get(i);
                if (tv != null) {
                    Map<String, String> map = (Map<String, String>) tv.getTag();
                    map.put("select", "0");
                    tv.setTag(map);
                    tv.setBackgroundResource(R.drawable.background_line_circle_select);
                }
            }
        }
    }

    /**
     * 構建篩選
     */
    private void buildFilterViews(Context context, String type) {
        if (mainLayout != null) {
            // Old groups are removed first so a second build does not stack duplicates. Groups are
            // then added top to bottom in the order below.
            mainLayout.removeAllViews();

            LinearLayout intrval = createFilterGroup(context, "間隔", "type_value_interval", getIntervalData(), 3);
            mainLayout.addView(intrval);

            LinearLayout area = createFilterGroup(context, "面積", "type_value_area", getAreaData(), 3);
            mainLayout.addView(area);

            // Floor and building-age groups appear only for selling.
            if (type.equals("2")) {
                // 樓層
                LinearLayout floor = createFilterGroup(context, "樓層", "type_value_floor", getFloorData(), 3);
                mainLayout.addView(floor);

                LinearLayout floorAge = createFilterGroup(context, "樓齡", "type_value_floor_age", getFloorAgeData(), 3);
                mainLayout.addView(floorAge);
            }

            LinearLayout estate = createFilterGroup(context, "盤源", "type_value_estate", getEstateData(), 3);
            mainLayout.addView(estate);

            LinearLayout landscape = createFilterGroup(context, "景觀", "type_value_landscape", getLandscapeData(), 3);
            mainLayout.addView(landscape);


            // 提供設備和提供傢俬只在出租時添加
            if (type.equals("1")) {
                // Equipment and furniture each get their own wrapper so they can be hidden or
                // rebuilt in place.
                equipmentLayout = new LinearLayout(context);
                equipmentLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout linearLayout1 = createFilterGroup(activity, "提供設備",
                        "type_value_provide_equipment", getProvideEquipmentData(), 3);
                equipmentLayout.addView(linearLayout1);
                mainLayout.addView(equipmentLayout);

                fitmentLayout = new LinearLayout(context);
                fitmentLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout linearLayout2 = createFilterGroup(activity, "提供傢俬",
                        "type_value_provide_fitment", getProvideFitmentData(), 3);
                fitmentLayout.addView(linearLayout2);
                mainLayout.addView(fitmentLayout);

                // Builds both groups a second time with show true. This replaces the chips just
                // registered in tagViews and zeroes provideSelectCount.
                refreshProvideViews(true);
            }

            // 其他條件
            LinearLayout otherCondition = createFilterGroup(context, "其他條件", "type_value_other_condition", getOtherConditionData(), 3);
            mainLayout.addView(otherCondition);
        }
    }

    /**
     * 顯示提供設備和提供傢俬，show為true時重建選項
     */
    public void refreshProvideViews(boolean show) {
        // With show true, choices in the two groups are taken off selectCount and the groups are
        // rebuilt with every chip unselected. With false, existing chips and counts are kept and
        // the wrappers are only made visible again. Null wrappers, as for selling, are skipped.
        if (show) {
            selectCount = getSelectCountAfterHide();
            provideSelectCount = 0;
        }
        if (equipmentLayout != null) {
            if (show) {
                equipmentLayout.removeAllViews();
                LinearLayout linearLayout1 = createFilterGroup(activity, "提供設備",
                        "type_value_provide_equipment", getProvideEquipmentData(), 3);
                equipmentLayout.addView(linearLayout1);
            }
            equipmentLayout.setVisibility(VISIBLE);
        }
        if (fitmentLayout != null) {
            if (show) {
                fitmentLayout.removeAllViews();
                LinearLayout linearLayout2 = createFilterGroup(activity, "提供傢俬",
                        "type_value_provide_fitment", getProvideFitmentData(), 3);
                fitmentLayout.addView(linearLayout2);
            }
            fitmentLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * 提交篩選條件
     */
    private void submitFilter() {
        // Stays empty when tagViews is null, so the listener still receives "".
        String parameter = "";

        if (tagViews != null) {
            synchronized (tagViews) {
                if (tagViews != null) {
                    // Any type other than "1" takes the sale path.
                    if (type.equals("1")) {
                        // 出租
                        parameter = getRentParameter();
                    } else {
                        // 出售
                        parameter = getSaleParameter();
                    }
                }
            }
        }

        // The listener is called on every submit, including when nothing is chosen.
        if (listener != null) {
            listener.onFilterResult(parameter);
        }
    }

    private void trackFilterEvent(String label) {
        // Sends the label under a rent or sale category. For a type other than "1" or "2", nothing
        // is tracked.
        if (type.equals("1")) {
            EventTracker.trackEvent(activity, "租屋", "rent", label);
        } else if (type.equals("2")) {
            EventTracker.trackEvent(activity, "售屋", "sale", label);
        }
    }
}
