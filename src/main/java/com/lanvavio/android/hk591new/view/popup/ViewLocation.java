/*
 * Builds a three-level location picker (an area tab, a parent list and a child grid) whose tick
 * state lives in parallel string lists, where "1" marks a ticked entry. Each constructor starts
 * LocationDataLoader, and only a response with status "1" makes onPostExecute cache the parsed
 * lists and call initViews, so adapters, list views and tick lists stay null until then. initViews
 * reads buildLocationData, which serves built-in region and metro tables while showMetro is true
 * and the cached server data otherwise. Click handlers rewrite the tick lists, notify the adapters
 * and report to the hosting context, and getLocationOptions maps the selected indices to ids.
 */
package com.lanvavio.android.hk591new.view.popup;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.callback.ResultCallback;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.util.MapPoints;
import com.lanvavio.android.hk591new.view.popup.adapter.ChildAdapter;
import com.lanvavio.android.hk591new.view.popup.adapter.ParentAdapter;
import com.lanvavio.android.hk591new.view.popup.callback.ItemClickCallback;
import com.lanvavio.android.hk591new.view.popup.callback.OnLocationConfirmListener;
import com.valtavik.fast.utils.ToastUtils;

import lib.json.core.parse.util.JsonMapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 位置視圖
 */
public class ViewLocation extends LinearLayout {
    // 上下文
    private Context appContext;

    // 選項容器
    private LinearLayout metroLayout;
    private LinearLayout multiSelectLayout;

    // 位置數據集合
    List<String> parentNameList = new ArrayList<>(), parentIdList = new ArrayList<>();
    List<List<String>> childNameList = new ArrayList<>(), childIdList = new ArrayList<>();

    // 適配器
    private ParentAdapter areaAdapter;
    /**
     * areaAdapter drives the two-entry area tab and parentAdapter the parent column. Both are
     * created in initViews with the same row layout and marker drawables, and they draw their
     * ticks from areaTicks and parentTicks.
     */
    private ParentAdapter parentAdapter;
    /**
     * Drives the child grid. It is handed the childNames list, which the click handlers clear and
     * refill in place, and setItems points it at the tick row of the selected parent.
     */
    private ChildAdapter childAdapter;

    // 位置控制欄
    public ListView areaListView, parentListView, childListView;

    // 列表項點擊事件
    private ItemClickCallback itemClickCallback;

    // 控制變量
    private boolean multiSelect;
    /**
     * Passed to all three adapters once, in initViews; setNewHouse has no effect on a view that is
     * already built.
     */
    private boolean newHouse;
    /**
     * Adds the overseas parent and its children to the built-in region table, and adds the
     * matching "5" id row in fillRegionOptions. Only the two-argument constructor can set it to
     * true.
     */
    private boolean showOverseas;

    // 位置選中回調
    private OnLocationSelectedListener locationListener;

    // 區域項點擊事件
    private ResultCallback areaClickCallback;

    // 位置確認監聽事件
    private OnLocationConfirmListener confirmListener;

    // 位置數據集合
    private List<String> areaNames;
    /**
     * parentNames and childNames are the live lists that parentAdapter and childAdapter show. The
     * default* copies keep the region data and the metro data so an area click can swap between
     * them; the *Ids lists hold metro line and station names, not numeric ids.
     */
    private List<String> parentNames, defaultParentNames, defaultParentIds;
    private List<String> childNames, defaultChildNames, defaultChildIds;
    /**
     * childList holds the child names per parent for the current tab. defaultChildList keeps the
     * region copy, and childIds holds the metro station rows from "c2", which replace childList
     * when the metro tab is picked.
     */
    private List<List<String>> childList, defaultChildList, childIds;
    /**
     * areaTicks has one entry per area tab and parentTicks one per parent; the default and
     * defaultSub lists hold the starting state for the region and metro tabs. Values are "1" for
     * ticked, "" for cleared and "0" for an entry the user has just unticked.
     */
    private List<String> areaTicks, parentTicks, defaultParentTicks, defaultSubParentTicks;
    /**
     * childTicks has one row per parent, each as long as that parent's child list. It shares its
     * inner rows with defaultChildTicks from initViews on, and area clicks refill it with the
     * default rows themselves, so child ticks written later also change the stored defaults and
     * come back after a tab switch.
     */
    private List<List<String>> childTicks, defaultChildTicks, defaultSubChildTicks;
    /**
     * When true, a single-select child click clears the ticks of every parent before toggling, so
     * only one child stays ticked. When false, only the clicked parent's tick and its "不限" entry
     * are cleared first.
     */
    private boolean uniterm = false;
    /**
     * Chooses the data source. True (the default) makes buildLocationData return the built-in
     * tables and getLocationOptions use fillRegionOptions; false makes both use the server data.
     */
    private boolean showMetro = true;
    /**
     * Read only in onPostExecute. When true, each server area and district name gets its house_num
     * appended in parentheses, so a name with house_num "12" shows as "name(12)"; it must be set
     * before the load finishes to matter.
     */
    private boolean showHouseNum = false;

    /**
     * Set by onPostExecute to a map with the same nine keys that buildLocationData produces. Until
     * then it is empty, so buildLocationData with showMetro false returns a map without those
     * keys.
     */
    private HashMap<String, Object> cachedLocationData = new HashMap<>();

    /**
     * 構造函數，默認隱藏海外選項
     *
     * @param context 上下文
     */
    public ViewLocation(Context context) {
        super(context);
        areaClickCallback = null;
        // multiSelect, newHouse and the other flags are read only when initViews runs after the
        // load. Setters called on the main thread right after construction therefore still shape
        // the built view.
        multiSelect = false;
        newHouse = false;
        showOverseas = false;
        appContext = context;
        // The role entry goes into the loader's argument map, but doInBackground reads none of its
        // parameters. The loader's success path is what calls initViews, so the view stays empty
        // until the response arrives.
        HashMap<String, Object> map = new HashMap<>();
        map.put("role", "");
        LocationDataLoader loader = new LocationDataLoader();
        loader.execute(map);
    }

    /**
     * 構造函數，通過參數控制是否顯示海外選項
     *
     * @param context 上下文
     * @param hasOs   是否顯示海外選項
     */
    public ViewLocation(Context context, boolean hasOs) {
        super(context);
        areaClickCallback = null;
        multiSelect = false;
        newHouse = false;
        showOverseas = false;
        appContext = context;
        // Overrides the false value set just above. It takes effect because it is assigned before
        // the loader runs, and both the built-in table and fillRegionOptions read it.
        showOverseas = hasOs;
        HashMap<String, Object> map = new HashMap<>();
        map.put("role", "");
        LocationDataLoader loader = new LocationDataLoader();
        loader.execute(map);
    }

    /**
     * Inflation constructor. It behaves like the single-argument one, with overseas entries hidden
     * and the same asynchronous load.
     */
    public ViewLocation(Context context, AttributeSet attrs) {
        super(context, attrs);
        areaClickCallback = null;
        multiSelect = false;
        newHouse = false;
        showOverseas = false;
        appContext = context;
        HashMap<String, Object> map = new HashMap<>();
        map.put("role", "");
        LocationDataLoader loader = new LocationDataLoader();
        loader.execute(map);
    }

    /**
     * 初始化視圖
     */
    private void initViews(Context context) {
        // 點擊事件回調
        try {
            // The hosting context must implement ItemClickCallback, because every item click is
            // forwarded to it. A context that does not is rejected here with a ClassCastException.
            this.itemClickCallback = (ItemClickCallback) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + "must implement OnItemClickCallBack");
        }
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the popup layout straight into this LinearLayout, so the findViewById calls
        // below search this view.
        inflater.inflate(R.layout.popup_location_fragement, this, true);
        // Keys: "a" holds the area tab labels, "p" and "c" the region parent and child names, "p2"
        // and "c2" the metro line and station names, and "pt", "ct", "pt2" and "ct2" their
        // starting ticks.
        HashMap<String, Object> locationData = buildLocationData();
        List<String> ps = (List<String>) locationData.get("p");
        List<String> ps2 = (List<String>) locationData.get("p2");
        List<List<String>> cs = (List<List<String>>) locationData.get("c");
        List<List<String>> cs2 = (List<List<String>>) locationData.get("c2");
        List<String> cts = (List<String>) locationData.get("pt");
        List<String> cts2 = (List<String>) locationData.get("pt2");
        List<List<String>> ccs = (List<List<String>>) locationData.get("ct");
        List<List<String>> ccs2 = (List<List<String>>) locationData.get("ct2");
        // Each top-level list is copied into a new ArrayList, so the clear and add calls on the
        // working lists leave the built map alone. Inner child rows are still shared between
        // childList and defaultChildList.
        areaNames = new ArrayList<>();
        areaNames.addAll((List<String>) locationData.get("a"));
        parentNames = new ArrayList<>();
        parentNames.addAll(ps);
        defaultParentNames = new ArrayList<>();
        defaultParentNames.addAll(ps);
        defaultParentIds = new ArrayList<>();
        defaultParentIds.addAll(ps2);
        childList = new ArrayList<>();
        childList.addAll(cs);
        defaultChildList = new ArrayList<>();
        defaultChildList.addAll(cs);
        childIds = new ArrayList<>();
        childIds.addAll(cs2);
        // 區域選擇器
        areaTicks = new ArrayList<>();
        // The area tab starts on its first entry, the region tab, which matches
        // areaAdapter.setSelectedPosition(0) below.
        areaTicks.add("1");
        areaTicks.add("");
        // 初始化位置標簽勾號
        parentTicks = new ArrayList<>();
        parentTicks.addAll(cts);
        defaultParentTicks = new ArrayList<>();
        defaultParentTicks.addAll(cts);
        defaultSubParentTicks = new ArrayList<>();
        defaultSubParentTicks.addAll(cts2);
        childTicks = new ArrayList<>();
        childTicks.addAll(ccs);
        defaultChildTicks = new ArrayList<>();
        defaultChildTicks.addAll(ccs);
        defaultSubChildTicks = new ArrayList<>();
        defaultSubChildTicks.addAll(ccs2);

        multiSelectLayout = (LinearLayout) findViewById(R.id.layoutMultiSelect);
        // Only shown here when multiSelect is set; otherwise its visibility is left as the layout
        // defines it.
        if (multiSelect) {
            multiSelectLayout.setVisibility(VISIBLE);
        }
        // 區域列表
        areaListView = (ListView) findViewById(R.id.lv_a);
        // 港鐵選項卡
        metroLayout = (LinearLayout) findViewById(R.id.layoutMetro);
        // Applies the current flag once the layout exists; setShowMetro handles later changes.
        if (showMetro) {
            metroLayout.setVisibility(VISIBLE);
        } else {
            metroLayout.setVisibility(GONE);
        }
        parentListView = (ListView) findViewById(R.id.lv_p);
        childListView = (ListView) findViewById(R.id.lv_c);
        childNames = new ArrayList<>();
        // The child column starts with the first parent's children. In the built-in table that is
        // the "不限" parent, whose child list is empty, so childNames starts empty.
        childNames.addAll(childList.get(0));
        defaultChildNames = new ArrayList<>();
        defaultChildNames.addAll(defaultChildList.get(0));
        defaultChildIds = new ArrayList<>();
        defaultChildIds.addAll(childIds.get(0));
        // 初始化適配器
        areaAdapter = new ParentAdapter(context, R.layout.item_parent_layout,
                areaNames, R.drawable.circle_blue,
                R.drawable.circle_yellow);
        parentAdapter = new ParentAdapter(context, R.layout.item_parent_layout,
                parentNames, R.drawable.circle_blue,
                R.drawable.circle_yellow);
        childAdapter = new ChildAdapter(context, R.layout.item_child_gridview,
                childNames, R.drawable.ic_tick_blue, R.drawable.tick_bg);
        // newHouse is copied into each adapter only here.
        areaAdapter.setNewHouse(this.newHouse);
        parentAdapter.setNewHouse(this.newHouse);
        childAdapter.setNewHouse(this.newHouse);
        childAdapter.setMultiSelect(multiSelect);
        // 設置選中位置
        areaAdapter.setSelectedPosition(0);
        parentAdapter.setSelectedPosition(0);
        // 設置勾選狀態
        parentAdapter.setItems(parentTicks);
        // Points the child adapter at the first parent's tick row. The parent click handler points
        // it at another row whenever a different parent is chosen.
        childAdapter.setItems(childTicks.get(0));
        // 控制位置條件對選項卡的顯示
        if (this.childList.get(0).size() > 0)
        {
            ((View) childListView.getParent()).setVisibility(View.VISIBLE);
        } else {
            // A first parent with no children has nothing to pick below it, so the parent itself
            // is ticked and the child panel is hidden.
            parentTicks.set(0, "1");
            ((View) childListView.getParent()).setVisibility(View.GONE);
        }
        // 初始化區域列表
        areaAdapter.setItems(areaTicks);
        areaListView.setAdapter(areaAdapter);
        // 初始化位置標簽列表
        parentListView.setAdapter(parentAdapter);
        // 初始化子項列表
        childListView.setAdapter(childAdapter);
        // 區域點擊監聽器
        areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Switching tabs refills the working lists in place, so each adapter keeps its list
            // reference and only needs a notify. Position 0 restores the region lists, and any
            // other position loads the metro lists through the *Ids fields.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 最外層id
                parentTicks.clear();
                childTicks.clear();
                childNames.clear();
                parentNames.clear();
                childList.clear();
                if (position == 0) {
                    // Region tab: the parent ticks are fresh copies of the strings, while
                    // childTicks receives the shared default rows.
                    parentTicks.addAll(defaultParentTicks);
                    childTicks.addAll(defaultChildTicks);
                    childNames.addAll(defaultChildNames);
                    parentNames.addAll(defaultParentNames);
                    childList.addAll(defaultChildList);
                } else {
                    // Metro tab: the parent ticks start over from the defaults, but child rows
                    // ticked earlier on this tab come back because the rows are shared.
                    parentTicks.addAll(defaultSubParentTicks);
                    childTicks.addAll(defaultSubChildTicks);
                    // defaultChildIds is the first metro line's station row, which is empty for
                    // the "不限" line, so childNames ends up empty and the child panel is hidden
                    // further down.
                    childNames.addAll(defaultChildIds);
                    parentNames.addAll(defaultParentIds);
                    childList.addAll(childIds);
                }
                areaAdapter.setSelectedPosition(position);
                // Only the clicked tab keeps "1"; for example, clicking position 1 turns areaTicks
                // from ["1", ""] into ["", "1"].
                for (int i = 0; i < areaTicks.size(); i++) {
                    areaTicks.set(i, "");
                }
                areaTicks.set(position, "1");
                areaAdapter.setSelectedPosition(position);
                areaAdapter.notifyDataSetChanged();
                parentAdapter.notifyDataSetChanged();
                childAdapter.notifyDataSetChanged();
                ((View) childListView.getParent()).setVisibility(View.GONE);
                // The host is told only after the lists and adapters are updated, and it receives
                // this view so it can read the new state through the getters.
                itemClickCallback.onItemClick(ViewLocation.this, parent, view,
                        position, id);
            }
        });
        // 二層
        parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Choosing a parent clears every parent and child tick and then ticks only the chosen
            // parent. The child column is emptied, and it is refilled only when that parent has
            // choices to show.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 二層
                childNames.clear();
                // -1 leaves no child highlighted.
                childAdapter.setSelectedPosition(-1);
                for (int i = 0; i < parentTicks.size(); i++) {
                    parentTicks.set(i, "");
                    for (int j = 0; j < childTicks.get(i).size(); j++) {
                        childTicks.get(i).set(j, "");
                    }
                }
                parentAdapter.setSelectedPosition(position);
                parentTicks.set(position, "1");
                // Points the child adapter at the new parent's tick row, which the loop above has
                // just cleared.
                childAdapter.setItems(childTicks.get(position));
                // Position 0 is the "不限" parent, which has no children.
                if (position == 0) {
                    ((View) childListView.getParent()).setVisibility(View.GONE);
                } else {
                    // In multi-select on the region tab, index 1 of the built-in table is "全香港",
                    // whose child list is empty. The panel is hidden for index 1 whichever data
                    // source is in use.
                    if (multiSelect
                            && areaAdapter.getSelectedPosition() == 0
                            && position == 1) {
                        ((View) childListView.getParent()).setVisibility(View.GONE);
                    } else {
                        childNames.addAll(childList.get(position));
                        // Scrolls the refilled column back to its first row.
                        childListView.setSelection(0);
                        ((View) childListView.getParent())
                                .setVisibility(View.VISIBLE);
                    }
                }
                parentAdapter.notifyDataSetChanged();
                childAdapter.notifyDataSetChanged();
                itemClickCallback.onItemClick(ViewLocation.this, parent, view,
                        position, id);
            }
        });
        // 三層
        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // ps is the parent whose children are shown. Every tick change below writes into
            // childTicks.get(ps), which is also the row the child adapter draws.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 上一级Position
                int ps = parentAdapter.getSelectedPosition();
                // 條件判斷
                if (multiSelect) {
                    boolean changeToTrue = false;
                    // Position 0 is the parent's own "不限" entry, and choosing it wipes every tick
                    // across all parents first.
                    if (position == 0) {
                        // 上一級
                        for (int i = 0; i < parentTicks.size(); i++) {
                            parentTicks.set(i, "");
                            for (int j = 0; j < childTicks.get(i).size(); j++) {
                                childTicks.get(i).set(j, "");
                            }
                        }
                        // The loop above has just cleared this row, so isOk is always false here
                        // and flag is always "1". Picking "不限" therefore ticks both the parent and
                        // that entry and never toggles them off.
                        boolean isOk = false;
                        if ((childTicks.get(ps).get(position) != null)
                                && childTicks.get(ps).get(position).equals("1")) {
                            isOk = true;
                        }
                        String flag = "0";
                        if (!isOk) {
                            flag = "1";
                        }
                        parentTicks.set(ps, flag);
                        parentAdapter.notifyDataSetChanged();
                        // 二級
                        childTicks.get(ps).set(position, flag);
                        childAdapter.setItems(childTicks.get(ps));
                        childAdapter.setSelectedPosition(position);
                        childAdapter.notifyDataSetChanged();
                    } else {
                        // Picking a specific child unticks this parent's "不限" and then toggles the
                        // child: "1" becomes "0" and anything else becomes "1". parentTicks is
                        // left as it is, and changeToTrue records whether the click ticked the
                        // child.
                        childTicks.get(ps).set(0, "");
                        boolean isOk = false;
                        if ((childTicks.get(ps).get(position) != null)
                                && childTicks.get(ps).get(position)
                                .equals("1")) {
                            isOk = true;
                        }
                        String flag = "0";
                        if (!isOk) {
                            flag = "1";
                            changeToTrue = true;
                        } else {
                            changeToTrue = false;
                        }
                        childTicks.get(ps).set(position, flag);
                        childAdapter.setItems(childTicks.get(ps));
                        childAdapter.setSelectedPosition(position);
                        childAdapter.notifyDataSetChanged();
                    }
                    // Ids are reported only from the region tab; on the metro tab nothing reaches
                    // areaClickCallback.
                    if (areaClickCallback != null) {
                        if (areaAdapter.getSelectedPosition() == 0) {
                            // ps1 ends as the last parent ticked "1", and cs1 as the clicked index
                            // if it is ticked in any row. cidSelectedOrders gathers the index of
                            // every child ticked "1" across all rows, in row order and then index
                            // order.
                            int ps1 = -1;
                            int cs1 = -1;
                            ArrayList<Integer> cidSelectedOrders = new ArrayList<Integer>();
                            ArrayList<String> cidSelecteds = new ArrayList<String>();
                            if (parentTicks != null) {
                                for (int i = 0; i < parentTicks.size(); i++) {
                                    if ((parentTicks.get(i) != null) && parentTicks.get(i).equals("1")) {
                                        ps1 = i;
                                    }
                                    int N;
                                    if (childTicks != null) {
                                        // N is 0 for parents past the end of childTicks, so such a
                                        // parent is skipped rather than indexed.
                                        if (childTicks.size() <= i) {
                                            N = 0;
                                        } else {
                                            N = childTicks.get(i).size();
                                        }
                                        for (int j = 0; j < N; j++) {
                                            boolean isEnd = false;
                                            if (childTicks != null
                                                    && childTicks.get(i) != null
                                                    && childTicks.get(i).get(j) != null
                                                    && childTicks.get(i).get(j).equals("1")) {
                                                isEnd = true;
                                            }
                                            if (isEnd) {
                                                if (position == j) {
                                                    cs1 = j;
                                                }
                                                cidSelectedOrders.add(j);
                                            }
                                        }
                                    }
                                }
                            }
                            // Nothing is reported when no parent is ticked "1".
                            if (ps1 != -1) {
                                // getLocationOptions lays its ids out index for index like the
                                // displayed names, so ps1 and the child indices map straight to
                                // ids.
                                HashMap<String, Object> map = getLocationOptions();
                                String lid = "";
                                List<String> p = (List<String>) map.get("p");
                                List<List<String>> c = (List<List<String>>) map.get("c");
                                // 區
                                lid = p.get(ps1);
                                // 組
                                String cid = "";
                                // cid stays "" when the click unticked the child, because cs1 is
                                // set only for a clicked entry that is ticked.
                                if (cs1 != -1) {
                                    cid = c.get(ps1).get(cs1);
                                }
                                String cidRegion = "";
                                if (cidSelectedOrders.size() > 0) {
                                    for (int i1 = 0; i1 < cidSelectedOrders
                                            .size(); i1++) {
                                        // Each ticked index is looked up in the id row of parent
                                        // ps1. The ids are then joined with commas, with no
                                        // trailing comma.
                                        cidSelecteds.add(c.get(ps1).get(cidSelectedOrders
                                                .get(i1)));
                                    }
                                    StringBuffer sb = new StringBuffer();
                                    int idx = 0;
                                    for (String s : cidSelecteds) {
                                        idx++;
                                        if (idx >= cidSelecteds.size()) {
                                            sb.append(s);
                                        } else {
                                            sb.append(s + ",");
                                        }
                                    }
                                    // 選中的商圈
                                    cidRegion = "&region=" + lid + "&section="
                                            + sb.toString();
                                }
                                // Example with multiSelect and showMetro on: the parent ids are
                                // "", "6", "1" and so on, so parent index 2 gives lid "1". Ticking
                                // children 3 and then 5 under it reports onResult(true, "1", "5",
                                // "&region=1&section=3,5") on the second click. Picking "不限"
                                // instead reports cid "" and the fragment "&region=1&section=".
                                areaClickCallback.onResult(changeToTrue, lid,
                                        cid, cidRegion);
                            }
                        }
                    }
                } else {
                    // 单选模式
                    if (uniterm || (position == 0)) {
                        // Single-select with uniterm, or a click on "不限", clears every tick first,
                        // so at most the clicked child remains ticked.
                        for (int i = 0; i < parentTicks.size(); i++) {
                            parentTicks.set(i, "");
                            for (int j = 0; j < childTicks.get(i).size(); j++) {
                                childTicks.get(i).set(j, "");
                            }
                        }
                    } else {
                        // Otherwise only this parent's tick and its "不限" entry are cleared, so
                        // other children of the same parent keep their ticks.
                        parentTicks.set(ps, "");
                        childTicks.get(ps).set(0, "");
                    }
                    // Toggle: a child ticked "1" becomes "0", any other value becomes "1", and the
                    // parent tick takes the same value. Without uniterm, ticking child 2 and then
                    // child 4 leaves both at "1"; clicking child 4 again sets it and the parent to
                    // "0" while child 2 stays "1".
                    boolean isOk = false;
                    if ((childTicks.get(ps).get(position) != null)
                            && childTicks.get(ps).get(position).equals("1")) {
                        isOk = true;
                    }
                    String flag = "0";
                    if (!isOk) {
                        flag = "1";
                    }
                    parentTicks.set(ps, flag);
                    parentAdapter.notifyDataSetChanged();
                    childTicks.get(ps).set(position, flag);
                    childAdapter.setItems(childTicks.get(ps));
                    childAdapter.setSelectedPosition(position);
                    childAdapter.notifyDataSetChanged();
                }
                // Runs in both modes, after the tick lists and adapters have been updated.
                itemClickCallback.onItemClick(ViewLocation.this, parent, view,
                        position, id);
            }
        });
        // 重置
        findViewById(R.id.resetButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears child ticks only. parentTicks and the selected parent stay as they
                // are, and rows past parentTicks.size() are not touched.
                for (int i = 0; i < parentTicks.size(); i++) {
                    for (int j = 0; j < childTicks.get(i).size(); j++) {
                        childTicks.get(i).set(j, "");
                    }
                }
                childAdapter.setSelectedPosition(-1); // 不選中
                childAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.confirmButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm callback receives an empty string, so a listener has to read the
                // selection through the getters.
                if (confirmListener != null) {
                    confirmListener.onConfirm("");
                }
            }
        });
    }

    /**
     * 構建位置數據
     *
     * @return HashMap<String, Object> 位置數據
     */
    private HashMap<String, Object> buildLocationData() {
        // The built-in tables are rebuilt on every call, so setChildTicks and setParentTicks get
        // fresh lists. With showMetro false, the same cached server map object is returned each
        // time.
        if (showMetro) {
            // 區
            List<String> parentNameList = new ArrayList<>();
            // 組
            List<List<String>> childNameList = new ArrayList<>();
            // 區
            List<String> parentIdList = new ArrayList<>();
            // 組
            List<List<String>> childIdList = new ArrayList<>();
            // The area tab always has two entries, region and then metro; the click handlers rely
            // on index 0 being the region tab.
            List<String> areaList = new ArrayList<>();
            areaList.add("區域");
            areaList.add("港鐵");
            parentNameList.add("不限");
            childNameList.add(new ArrayList<String>());
            // "全香港" exists only in multi-select. fillRegionOptions adds its id "6" under the same
            // condition, so names and ids keep the same indices.
            if (multiSelect) {
                parentNameList.add("全香港");
                childNameList.add(new ArrayList<String>());
            }
            // Each parent is followed by its child row, whose first entry "不限" stands for the
            // whole parent. These names must line up index for index with the ids in
            // fillRegionOptions.
            parentNameList.add("港島");
            List<String> list = new ArrayList<String>();
            list.add("不限");
            list.add("鰂魚涌");
            list.add("太古/西灣河");
            list.add("筲箕灣");
            list.add("柴灣");
            list.add("壽臣山");
            list.add("淺水灣");
            list.add("赤柱/大潭");
            list.add("南區/石澳");
            list.add("香港仔");
            list.add("薄扶林/海怡");
            list.add("貝沙灣");
            list.add("西半山");
            list.add("西區");
            list.add("上環/中環");
            list.add("中半山/金鐘");
            list.add("灣仔");
            list.add("銅鑼灣");
            list.add("跑馬地");
            list.add("天后/大坑");
            list.add("北角");
            list.add("山頂");
            childNameList.add(list);
            parentNameList.add("九龍");
            list = new ArrayList<String>();
            list.add("不限");
            list.add("油塘/藍田");
            list.add("觀塘/秀茂坪");
            list.add("九龍灣");
            list.add("鑽石山/彩虹");
            list.add("康城/清水灣");
            list.add("九龍城");
            list.add("土瓜灣");
            list.add("佐敦/尖沙咀");
            list.add("九龍站");
            list.add("紅磡/黃埔");
            list.add("深水埗");
            list.add("長沙灣");
            list.add("荔枝角");
            list.add("美孚");
            list.add("大角咀");
            list.add("奧運");
            list.add("九龍塘");
            list.add("石硤尾");
            list.add("何文田/京士柏");
            list.add("黃大仙/新蒲崗");
            list.add("太子");
            list.add("旺角/油麻地");
            list.add("啟德");
            childNameList.add(list);
            parentNameList.add("新界");
            list = new ArrayList<String>();
            list.add("不限");
            list.add("西貢");
            list.add("馬鞍山");
            list.add("大埔/太和");
            list.add("將軍澳");
            list.add("沙田/火炭");
            list.add("深井");
            list.add("荃灣");
            list.add("葵涌");
            list.add("青衣");
            list.add("元朗");
            list.add("天水圍");
            list.add("屯門");
            list.add("粉嶺");
            list.add("上水");
            list.add("大窩口");
            list.add("調景嶺");
            childNameList.add(list);
            parentNameList.add("離島");
            list = new ArrayList<String>();
            list.add("不限");
            list.add("愉景灣");
            list.add("東涌");
            list.add("馬灣");
            list.add("大嶼山");
            list.add("坪洲");
            list.add("南丫島");
            list.add("長洲");
            childNameList.add(list);
            // Overseas is added last, so it never shifts the indices of the other parents;
            // fillRegionOptions appends its "5" row under the same flag.
            if (showOverseas) {
                parentNameList.add("海外");
                list = new ArrayList<String>();
                list.add("不限");
                list.add("珠海");
                list.add("中山");
                list.add("惠州");
                list.add("馬來西亞");
                list.add("台灣");
                list.add("廣州");
                list.add("深圳");
                list.add("東莞");
                list.add("澳門");
                list.add("日本");
                list.add("韓國");
                list.add("新加坡");
                list.add("泰國");
                list.add("英國");
                list.add("美國");
                list.add("加拿大");
                list.add("澳洲");
                list.add("德國");
                list.add("江門");
                list.add("海口");
                list.add("成都");
                list.add("佛山");
                list.add("迪拜");
                list.add("清遠");
                list.add("河源");
                list.add("肇慶");
                list.add("柬埔寨");
                childNameList.add(list);
            }

            // Starting ticks: only the first parent is "1", and every child starts as "", since
            // both branches of the inner test add the same value.
            List<String> pts1 = new ArrayList<String>();
            List<List<String>> cts1 = new ArrayList<List<String>>();
            for (int i = 0; i < parentNameList.size(); i++) {
                if (i == 0) {
                    pts1.add("1");
                } else {
                    pts1.add("");
                }
                List<String> ict = new ArrayList<String>();
                for (int j = 0; j < childNameList.get(i).size(); j++) {
                    if (j == 0) {
                        ict.add("");
                    } else {
                        ict.add("");
                    }
                }
                cts1.add(ict);
            }

            // Metro lines and stations. Their order must match fillSubRegionOptions, where "不限"
            // maps to "" and the ten lines map to "1" through "10".
            parentIdList.add("不限");
            childIdList.add(new ArrayList<String>());
            parentIdList.add("港島綫");
            list = new ArrayList<String>();
            list.add("不限");
            list.add("堅尼地城");
            list.add("香港大學");
            list.add("西營盤");
            list.add("上環");
            list.add("中環");
            list.add("金鐘");
            list.add("灣仔");
            list.add("銅鑼灣");
            list.add("天后");
            list.add("炮台山");
            list.add("北角");
            list.add("鰂魚涌");
            list.add("太古");
            list.add("西灣河");
            list.add("筲箕灣");
            list.add("杏花邨");
            list.add("柴灣");
            childIdList.add(list);
            parentIdList.add("觀塘綫");
            list = new ArrayList<String>();
            list.add("不限");
            list.add("黃埔");
            list.add("何文田");
            list.add("油麻地");
            list.add("旺角");
            list.add("太子");
            list.add("石硤尾");
            list.add("九龍塘");
            list.add("樂富");
            list.add("黃大仙/新蒲崗");
            list.add("鑽石山");
            list.add("彩虹");
            list.add("九龍灣");
            list.add("牛頭角");
            list.add("觀塘");
            list.add("藍田");
            list.add("油塘");
            list.add("調景嶺");
            childIdList.add(list);
            parentIdList.add("荃灣綫");
            list = new ArrayList<String>();
            list.add("不限");
            list.add("中環");
            list.add("金鐘");
            list.add("尖沙咀");
            list.add("佐敦");
            list.add("油麻地");
            list.add("旺角");
            list.add("太子");
            list.add("深水埗");
            list.add("長沙灣");
            list.add("荔枝角");
            list.add("美孚");
            list.add("荔景");
            list.add("葵芳");
            list.add("葵興");
            list.add("大窩口");
            list.add("荃灣");
            childIdList.add(list);
            parentIdList.add("將軍澳綫");
            list = new ArrayList<String>();
            list.add("不限");
            list.add("北角");
            list.add("鰂魚涌");
            list.add("油塘");
            list.add("調景嶺");
            list.add("將軍澳");
            list.add("坑口");
            list.add("寶琳");
            list.add("康城");
            childIdList.add(list);
            parentIdList.add("東涌綫及迪士尼綫");
            list = new ArrayList<String>();
            list.add("不限");
            list.add("香港");
            list.add("九龍");
            list.add("奧運");
            list.add("南昌");
            list.add("荔景");
            list.add("青衣");
            list.add("東涌");
            list.add("欣澳");
            list.add("迪士尼");
            childIdList.add(list);
            parentIdList.add("東鐵綫");
            list = new ArrayList<String>();
            list.add("不限");
            list.add("紅磡");
            list.add("旺角東");
            list.add("九龍塘");
            list.add("大圍");
            list.add("沙田");
            list.add("火炭");
            list.add("馬場");
            list.add("大學");
            list.add("大埔墟");
            list.add("太和");
            list.add("粉嶺");
            list.add("上水");
            list.add("落馬洲");
            list.add("羅湖");
            childIdList.add(list);
            parentIdList.add("馬鞍山綫");
            list = new ArrayList<String>();
            list.add("不限");
            list.add("大圍");
            list.add("車公廟");
            list.add("沙田圍");
            list.add("第一城");
            list.add("石門");
            list.add("大水坑");
            list.add("恆安");
            list.add("馬鞍山");
            list.add("烏溪沙");
            childIdList.add(list);
            parentIdList.add("西鐵綫");
            list = new ArrayList<String>();
            list.add("不限");
            list.add("紅磡");
            list.add("尖東");
            list.add("柯士甸");
            list.add("南昌");
            list.add("美孚");
            list.add("荃灣西");
            list.add("錦上路");
            list.add("元朗");
            list.add("朗屏");
            list.add("天水圍");
            list.add("兆康");
            list.add("屯門");
            childIdList.add(list);
            parentIdList.add("機場快綫");
            list = new ArrayList<String>();
            list.add("不限");
            list.add("香港");
            list.add("九龍");
            list.add("青衣");
            list.add("機場");
            list.add("博覽館");
            childIdList.add(list);
            parentIdList.add("南港島綫");
            list = new ArrayList<String>();
            list.add("不限");
            list.add("金鐘");
            list.add("海洋公園");
            list.add("黃竹坑");
            list.add("利東");
            list.add("海怡半島");
            childIdList.add(list);

            // Metro tick rows are built the same way: the first line is ticked and every station
            // row starts cleared.
            List<String> pts2 = new ArrayList<String>();
            List<List<String>> cts2 = new ArrayList<List<String>>();
            for (int i = 0; i < parentIdList.size(); i++) {
                if (i == 0) {
                    pts2.add("1");
                } else {
                    pts2.add("");
                }
                List<String> ict = new ArrayList<String>();
                for (int j = 0; j < childIdList.get(i).size(); j++) {
                    if (j == 0) {
                        ict.add("");
                    } else {
                        ict.add("");
                    }
                }
                cts2.add(ict);
            }
            // initViews, setChildTicks and setParentTicks read these keys, and onPostExecute
            // caches a map with the same keys.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("a", areaList);
            map.put("p", parentNameList);
            map.put("p2", parentIdList);
            map.put("c", childNameList);
            map.put("c2", childIdList);
            map.put("pt", pts1);
            map.put("pt2", pts2);
            map.put("ct", cts1);
            map.put("ct2", cts2);
            return map;
        }
        // Server data, or an empty map if no load has succeeded yet.
        return cachedLocationData;
    }

    /**
     * 後台接口數據填充
     *
     * @param parents          父位置條件
     * @param childrenOfParent 子位置條件
     */
    private void fillRegionOptions(List<String> parents, List<List<String>> childrenOfParent) {
        // Region ids laid out index for index like the region names: "" for "不限", "6" for "全香港" in
        // multi-select, "1" to "4" for the four main parents and "5" for overseas. Each row starts
        // with "" for the parent's own "不限". Ids are not in numeric order; for example, index 6
        // under "2" is "29", so lookups must go by index.
        parents.add("");
        List<String> child = new ArrayList<>();
        childrenOfParent.add(child);
        if (multiSelect) {
            parents.add("6");
            childrenOfParent.add(new ArrayList<String>());
        }
        parents.add("1");
        child = new ArrayList<>();
        child.add("");
        child.add("1");
        child.add("2");
        child.add("3");
        child.add("4");
        child.add("5");
        child.add("6");
        child.add("7");
        child.add("8");
        child.add("9");
        child.add("10");
        child.add("11");
        child.add("12");
        child.add("13");
        child.add("14");
        child.add("15");
        child.add("16");
        child.add("17");
        child.add("18");
        child.add("19");
        child.add("20");
        child.add("21");
        childrenOfParent.add(child);
        parents.add("2");
        child = new ArrayList<String>();
        child.add("");
        child.add("22");
        child.add("23");
        child.add("24");
        child.add("25");
        child.add("26");
        child.add("29");
        child.add("30");
        child.add("31");
        child.add("32");
        child.add("33");
        child.add("34");
        child.add("35");
        child.add("36");
        child.add("37");
        child.add("38");
        child.add("39");
        child.add("40");
        child.add("41");
        child.add("42");
        child.add("43");
        child.add("44");
        child.add("45");
        child.add("90");
        childrenOfParent.add(child);
        parents.add("3");
        child = new ArrayList<String>();
        child.add("");
        child.add("46");
        child.add("47");
        child.add("48");
        child.add("27");
        child.add("49");
        child.add("50");
        child.add("51");
        child.add("52");
        child.add("53");
        child.add("54");
        child.add("56");
        child.add("57");
        child.add("58");
        child.add("59");
        child.add("67");
        child.add("28");
        childrenOfParent.add(child);
        parents.add("4");
        child = new ArrayList<String>();
        child.add("");
        child.add("60");
        child.add("61");
        child.add("62");
        child.add("63");
        child.add("64");
        child.add("65");
        child.add("66");
        childrenOfParent.add(child);
        // Matches the overseas names, which buildLocationData adds only under the same flag.
        if (showOverseas) {
            parents.add("5");
            child = new ArrayList<String>();
            child.add("");
            child.add("68");
            child.add("84");
            child.add("71");
            child.add("78");
            child.add("74");
            child.add("72");
            child.add("69");
            child.add("70");
            child.add("73");
            child.add("75");
            child.add("76");
            child.add("77");
            child.add("79");
            child.add("80");
            child.add("81");
            child.add("82");
            child.add("83");
            child.add("85");
            child.add("86");
            child.add("87");
            child.add("88");
            child.add("89");
            child.add("92");
            child.add("93");
            child.add("94");
            child.add("95");
            child.add("96");
            childrenOfParent.add(child);
        }
    }

    /**
     * 後台接口數據填充
     *
     * @param parents          父位置條件
     * @param childrenOfParent 子位置條件
     */
    private void fillSubRegionOptions(List<String> parents, List<List<String>> childrenOfParent) {
        // Metro ids: "" for "不限", then "1" to "10" for the ten lines, each row starting with ""
        // for that line's "不限". For example, index 1 under "1" is "103". Multi-select adds no
        // extra entry here, which matches the metro name tables.
        parents.add("");
        List<String> child = new ArrayList<>();
        childrenOfParent.add(child);
        parents.add("1");
        child = new ArrayList<>();
        child.add("");
        child.add("103");
        child.add("104");
        child.add("105");
        child.add("1");
        child.add("2");
        child.add("3");
        child.add("4");
        child.add("5");
        child.add("6");
        child.add("7");
        child.add("8");
        child.add("9");
        child.add("10");
        child.add("11");
        child.add("12");
        child.add("13");
        child.add("14");
        childrenOfParent.add(child);
        parents.add("2");
        child = new ArrayList<String>();
        child.add("");
        child.add("111");
        child.add("112");
        child.add("15");
        child.add("16");
        child.add("17");
        child.add("18");
        child.add("19");
        child.add("20");
        child.add("21");
        child.add("22");
        child.add("23");
        child.add("24");
        child.add("25");
        child.add("26");
        child.add("27");
        child.add("28");
        child.add("29");
        childrenOfParent.add(child);
        parents.add("3");
        child = new ArrayList<String>();
        child.add("");
        child.add("30");
        child.add("31");
        child.add("32");
        child.add("33");
        child.add("34");
        child.add("35");
        child.add("36");
        child.add("37");
        child.add("38");
        child.add("39");
        child.add("40");
        child.add("41");
        child.add("42");
        child.add("43");
        child.add("44");
        child.add("45");
        childrenOfParent.add(child);
        parents.add("4");
        child = new ArrayList<String>();
        child.add("");
        child.add("46");
        child.add("47");
        child.add("48");
        child.add("49");
        child.add("50");
        child.add("51");
        child.add("52");
        child.add("53");
        childrenOfParent.add(child);
        parents.add("5");
        child = new ArrayList<String>();
        child.add("");
        child.add("54");
        child.add("55");
        child.add("56");
        child.add("57");
        child.add("58");
        child.add("59");
        child.add("60");
        child.add("61");
        child.add("62");
        childrenOfParent.add(child);
        parents.add("6");
        child = new ArrayList<String>();
        child.add("");
        child.add("63");
        child.add("64");
        child.add("65");
        child.add("66");
        child.add("67");
        child.add("68");
        child.add("69");
        child.add("70");
        child.add("71");
        child.add("72");
        child.add("73");
        child.add("74");
        child.add("75");
        child.add("76");
        childrenOfParent.add(child);
        parents.add("7");
        child = new ArrayList<String>();
        child.add("");
        child.add("77");
        child.add("78");
        child.add("79");
        child.add("80");
        child.add("81");
        child.add("82");
        child.add("83");
        child.add("84");
        child.add("85");
        childrenOfParent.add(child);
        parents.add("8");
        child = new ArrayList<String>();
        child.add("");
        child.add("86");
        child.add("87");
        child.add("88");
        child.add("89");
        child.add("90");
        child.add("91");
        child.add("92");
        child.add("93");
        child.add("94");
        child.add("95");
        child.add("96");
        child.add("97");
        childrenOfParent.add(child);
        parents.add("9");
        child = new ArrayList<String>();
        child.add("");
        child.add("98");
        child.add("99");
        child.add("100");
        child.add("101");
        child.add("102");
        childrenOfParent.add(child);
        parents.add("10");
        child = new ArrayList<String>();
        child.add("");
        child.add("106");
        child.add("107");
        child.add("108");
        child.add("109");
        child.add("110");
        childrenOfParent.add(child);
    }

    /**
     * 獲取位置配置選項
     */
    public HashMap<String, Object> getLocationOptions() {
        List<String> parents = new ArrayList<>();
        List<List<String>> childrenOfParent = new ArrayList<>();
        // Reads the area tab from the adapter. Before initViews creates it, the tab counts as
        // region.
        int v = (this.areaAdapter != null) ? this.areaAdapter.getSelectedPosition() : 0;
        if (v == 0) {
            // Built-in ids go with the built-in names. Otherwise the server id lists from
            // onPostExecute are returned as the field objects themselves, not copies.
            if (showMetro) {
                fillRegionOptions(parents, childrenOfParent);
            } else {
                parents = this.parentIdList;
                childrenOfParent = this.childIdList;
            }
        } else {
            // The metro tab always uses the fixed metro ids, even when showMetro is false.
            fillSubRegionOptions(parents, childrenOfParent);
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("p", parents);
        map.put("c", childrenOfParent);
        return map;
    }

    /**
     * 刷新子項適配器
     */
    public void refreshChildAdapter() {
        // For callers that change the lists through the getters; it works only after initViews has
        // created the adapter.
        this.childAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新父項適配器
     */
    public void refreshParentAdapter() {
        this.parentAdapter.notifyDataSetChanged();
    }

    public ParentAdapter getAreaAdapter() {
        return this.areaAdapter;
    }

    /**
     * These getters return the live lists the adapters draw, not copies, so changes made through
     * them show after a refresh call.
     */
    public List<String> getAreaTicks() {
        return this.areaTicks;
    }

    public List<List<String>> getChildList() {
        return this.childList;
    }

    public List<List<String>> getChildTicks() {
        return this.childTicks;
    }

    public ParentAdapter getParentAdapter() {
        return this.parentAdapter;
    }

    /**
     * While the metro tab is selected, this list holds metro line names.
     */
    public List<String> getParentList() {
        return this.parentNames;
    }

    public List<String> getParentTicks() {
        return this.parentTicks;
    }

    /**
     * The four location getters only delegate to MapPoints and use no state of this view.
     */
    public List<Map<String, String>> getRegionLocation_1() {
        return MapPoints.getCompactPoints();
    }

    public List<Map<String, String>> getRegionLocation_2() {
        return MapPoints.getExtendedPoints();
    }

    public List<Map<String, String>> getSubwayLocation_1() {
        return MapPoints.getSamplePoints();
    }

    public List<Map<String, String>> getSubwayLocation_2() {
        return MapPoints.getDistrictPoints();
    }

    /**
     * 設置子向標簽
     */
    public void setChildTicks(List<List<String>> paramList) {
        // Null input leaves the ticks unchanged.
        if (paramList == null) {
            return;
        }
        // The map is used only for row lengths: "c" on the region tab and "c2" on the metro tab.
        // paramList must hold a row at least that long for each displayed parent.
        HashMap<String, Object> map = buildLocationData();
        List<List<String>> list;
        if (this.areaAdapter.getSelectedPosition() == 0) {
            list = (List<List<String>>) map.get("c");
        } else {
            list = (List<List<String>>) map.get("c2");
        }
        // Values are written into the existing rows, which are shared with the stored defaults, so
        // they also survive a tab switch. No adapter is notified here.
        for (int i = 0; i < parentNames.size(); i++) {
            for (int j = 0; j < list.get(i).size(); j++) {
                childTicks.get(i).set(j, paramList.get(i).get(j));
            }
        }
    }

    /**
     * 設置是否顯示物業數量
     */
    public void setIsHouseNum(boolean flag) {
        this.showHouseNum = flag;
    }

    /**
     * 是否多選
     */
    public void setIsMultSelect(boolean isMulti) {
        // Stored for initViews and for later click handling. Once the layout exists it is made
        // visible whatever isMulti is.
        this.multiSelect = isMulti;
        if (this.multiSelectLayout != null) {
            this.multiSelectLayout.setVisibility(VISIBLE);
        }
    }

    public void setListener(OnLocationSelectedListener listener) {
        this.locationListener = listener;
    }

    /**
     * 設置是否為新房
     */
    public void setNewHouse(boolean flag) {
        this.newHouse = flag;
    }

    public void setOnAreaItemClick(ResultCallback listener) {
        // Receives the changeToTrue flag, the region id, the clicked child id and the query
        // fragment from multi-select child clicks on the region tab.
        this.areaClickCallback = listener;
    }

    public void setOnListLocationItemClickListener(OnLocationConfirmListener listener) {
        this.confirmListener = listener;
    }

    /**
     * 設置父向標簽
     */
    public void setParentTicks(List<String> parentTicks) {
        // Null input leaves the ticks unchanged.
        if (parentTicks == null) {
            return;
        }
        // Copies as many entries as the region parent list "p" has, whichever tab is selected.
        // Both the argument and parentTicks must hold at least that many entries.
        HashMap<String, Object> map = buildLocationData();
        List<String> list = (List<String>) map.get("p");
        for (int i = 0; i < list.size(); i++) {
            this.parentTicks.set(i, parentTicks.get(i));
        }
    }

    /**
     * 設置是否顯示港鐵選項
     */
    public void setShowMetro(boolean showMetro) {
        // Visibility is updated only once initViews has found the layout. The flag also switches
        // the data source for later buildLocationData and getLocationOptions calls.
        if (metroLayout != null) {
            if (showMetro) {
                metroLayout.setVisibility(VISIBLE);
            } else {
                metroLayout.setVisibility(GONE);
            }
        }
        this.showMetro = showMetro;
    }

    /**
     * 設置是否為單一條件搜索
     */
    public void setUniterm(boolean flag) {
        this.uniterm = flag;
    }

    /**
     * Called once after a successful load with the whole parsed response map.
     */
    public interface OnLocationSelectedListener {
        void onLocationSelected(HashMap<String, Object> map);
    }

    /**
     * 位置數據加載器
     */
    public class LocationDataLoader extends AsyncTask<HashMap<?, ?>, Integer, HashMap<String, Object>> {

        /**
         * Runs off the main thread. It makes a blocking GET to the area API with the app version
         * and SDK as query values, and JsonMapUtil parses the reply into nested maps and lists.
         * The params passed by the constructors are not read.
         */
        @Override
        protected HashMap<String, Object> doInBackground(HashMap<?, ?>... params) {
            HashMap<String, Object> result = JsonMapUtil
                    .toMap(HttpRequestManager.getInstance()
                            .get("https://www.listings.example/Api/newhouse/areaOrderBy?device=android&version=" + AppInfo.getInstance().getVersion() + "&sdk=" + Build.VERSION.SDK));
            return result;
        }

        /**
         * Runs on the main thread, so it can build views and show toasts.
         */
        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            String onFailedContent = "獲取數據失敗";
            // A null map means the request or parse produced nothing. A toast is shown and the
            // view is never built.
            if (result == null || result.equals("null") || result.equals("")) {
                ToastUtils.show(onFailedContent);
                return;
            }
            // Without a status key nothing happens. Status "1" builds the view, "0" shows the
            // server message or the default failure text, and any other value is ignored.
            if (result.containsKey("status")) {
                String status = (String) result.get("status");
                HashMap<String, Object> data;
                // data is expected to hold "area", a list of area maps with name, house_num and
                // id, and "district", a map from each area id to that area's list of district
                // maps.
                if (result.containsKey("data")) {
                    data = (HashMap<String, Object>) result.get("data");
                } else {
                    data = new HashMap<>();
                }
                if (status.equals("1")) {
                    ArrayList<HashMap<String, Object>> alist;
                    if (data.containsKey("area")) {
                        alist = (ArrayList<HashMap<String, Object>>) data.get("area");
                    } else {
                        alist = new ArrayList<>();
                    }
                    HashMap<String, Object> dlist;
                    if (data.containsKey("district")) {
                        dlist = (HashMap<String, Object>) data.get("district");
                    } else {
                        dlist = new HashMap<>();
                    }
                    List<String> areaList = new ArrayList<>();
                    areaList.add("區域");
                    areaList.add("港鐵");
                    List<List<String>> cnames1 = new ArrayList<>();
                    List<String> cnames2 = new ArrayList<>();
                    List<String> ps1 = new ArrayList<String>();
                    List<String> ps2 = new ArrayList<String>();
                    List<List<String>> cs1 = new ArrayList<List<String>>();
                    List<List<String>> cs2 = new ArrayList<List<String>>();
                    for (int i = 0; i < alist.size(); i++) {
                        HashMap<String, Object> temp = alist.get(i);
                        String aName = (String) temp.get("name");
                        String aHousenum = (String) temp.get("house_num");
                        String aId = (String) temp.get("id");
                        if (showHouseNum) {
                            aName = aName + "(" + aHousenum + ")";
                        }
                        // The entry with id "0" becomes the "不限" parent with empty child rows. For
                        // example, areas with ids "0" and "7" give names ["不限", name of 7] and ids
                        // ["", "7"].
                        if (aId != null && aId.equals("0")) {
                            ps1.add("不限");
                            ps2.add("");
                            List<String> item1 = new ArrayList<String>();
                            List<String> item2 = new ArrayList<String>();
                            cs1.add(item1);
                            cs2.add(item2);
                        } else {
                            ps1.add(aName);
                            ps2.add(aId);
                            List<String> item1 = new ArrayList<String>();
                            List<String> item2 = new ArrayList<String>();
                            item1.add("不限");
                            item2.add("");
                            // Every other area id must have a list in district. Its districts
                            // follow a leading "不限" name and "" id, so index 0 of each child row
                            // means the whole area.
                            for (int j = 0; j < ((ArrayList<HashMap<String, Object>>) dlist.get(aId)).size(); j++) {
                                HashMap<String, Object> temp2 = ((ArrayList<HashMap<String, Object>>) dlist.get(aId)).get(j);
                                String dName = (String) temp2.get("name");
                                String dHousenum = (String) temp2.get("house_num");
                                String did = (String) temp2.get("id");
                                if (showHouseNum) {
                                    dName = dName + "(" + dHousenum + ")";
                                }
                                item1.add(dName);
                                item2.add(did);
                            }
                            cs1.add(item1);
                            cs2.add(item2);
                        }
                    }
                    // Same starting ticks as the built-in table: the first parent is ticked and
                    // all children are cleared.
                    List<String> pts1 = new ArrayList<String>();
                    List<List<String>> cts1 = new ArrayList<List<String>>();
                    for (int i = 0; i < ps1.size(); i++) {
                        if (i == 0) {
                            pts1.add("1");
                        } else {
                            pts1.add("");
                        }
                        List<String> ict = new ArrayList<String>();
                        for (int j = 0; j < cs1.get(i).size(); j++) {
                            if (j == 0) {
                                ict.add("");
                            } else {
                                ict.add("");
                            }
                        }
                        cts1.add(ict);
                    }

                    ////////////////////////////////////////////////
                    cnames2.add("不限");
                    // cnames2 holds the metro line names and cnames1 their station rows, the same
                    // table buildLocationData builds in. Both must stay aligned with
                    // fillSubRegionOptions.
                    cnames1.add(new ArrayList<String>());
                    cnames2.add("港島綫");
                    List<String> list = new ArrayList<>();
                    list.add("不限");
                    list.add("堅尼地城");
                    list.add("香港大學");
                    list.add("西營盤");
                    list.add("上環");
                    list.add("中環");
                    list.add("金鐘");
                    list.add("灣仔");
                    list.add("銅鑼灣");
                    list.add("天后");
                    list.add("炮台山");
                    list.add("北角");
                    list.add("鰂魚涌");
                    list.add("太古");
                    list.add("西灣河");
                    list.add("筲箕灣");
                    list.add("杏花邨");
                    list.add("柴灣");
                    cnames1.add(list);
                    cnames2.add("觀塘綫");
                    list = new ArrayList<String>();
                    list.add("不限");
                    list.add("黃埔");
                    list.add("何文田");
                    list.add("油麻地");
                    list.add("旺角");
                    list.add("太子");
                    list.add("石硤尾");
                    list.add("九龍塘");
                    list.add("樂富");
                    list.add("黃大仙/新蒲崗");
                    list.add("鑽石山");
                    list.add("彩虹");
                    list.add("九龍灣");
                    list.add("牛頭角");
                    list.add("觀塘");
                    list.add("藍田");
                    list.add("油塘");
                    list.add("調景嶺");
                    cnames1.add(list);
                    cnames2.add("荃灣綫");
                    list = new ArrayList<String>();
                    list.add("不限");
                    list.add("中環");
                    list.add("金鐘");
                    list.add("尖沙咀");
                    list.add("佐敦");
                    list.add("油麻地");
                    list.add("旺角");
                    list.add("太子");
                    list.add("深水埗");
                    list.add("長沙灣");
                    list.add("荔枝角");
                    list.add("美孚");
                    list.add("荔景");
                    list.add("葵芳");
                    list.add("葵興");
                    list.add("大窩口");
                    list.add("荃灣");
                    cnames1.add(list);
                    cnames2.add("將軍澳綫");
                    list = new ArrayList<String>();
                    list.add("不限");
                    list.add("北角");
                    list.add("鰂魚涌");
                    list.add("油塘");
                    list.add("調景嶺");
                    list.add("將軍澳");
                    list.add("坑口");
                    list.add("寶琳");
                    list.add("康城");
                    cnames1.add(list);
                    cnames2.add("東涌綫及迪士尼綫");
                    list = new ArrayList<String>();
                    list.add("不限");
                    list.add("香港");
                    list.add("九龍");
                    list.add("奧運");
                    list.add("南昌");
                    list.add("荔景");
                    list.add("青衣");
                    list.add("東涌");
                    list.add("欣澳");
                    list.add("迪士尼");
                    cnames1.add(list);
                    cnames2.add("東鐵綫");
                    list = new ArrayList<String>();
                    list.add("不限");
                    list.add("紅磡");
                    list.add("旺角東");
                    list.add("九龍塘");
                    list.add("大圍");
                    list.add("沙田");
                    list.add("火炭");
                    list.add("馬場");
                    list.add("大學");
                    list.add("大埔墟");
                    list.add("太和");
                    list.add("粉嶺");
                    list.add("上水");
                    list.add("落馬洲");
                    list.add("羅湖");
                    cnames1.add(list);
                    cnames2.add("馬鞍山綫");
                    list = new ArrayList<String>();
                    list.add("不限");
                    list.add("大圍");
                    list.add("車公廟");
                    list.add("沙田圍");
                    list.add("第一城");
                    list.add("石門");
                    list.add("大水坑");
                    list.add("恆安");
                    list.add("馬鞍山");
                    list.add("烏溪沙");
                    cnames1.add(list);
                    cnames2.add("西鐵綫");
                    list = new ArrayList<String>();
                    list.add("不限");
                    list.add("紅磡");
                    list.add("尖東");
                    list.add("柯士甸");
                    list.add("南昌");
                    list.add("美孚");
                    list.add("荃灣西");
                    list.add("錦上路");
                    list.add("元朗");
                    list.add("朗屏");
                    list.add("天水圍");
                    list.add("兆康");
                    list.add("屯門");
                    cnames1.add(list);
                    cnames2.add("機場快綫");
                    list = new ArrayList<String>();
                    list.add("不限");
                    list.add("香港");
                    list.add("九龍");
                    list.add("青衣");
                    list.add("機場");
                    list.add("博覽館");
                    cnames1.add(list);
                    cnames2.add("南港島綫");
                    list = new ArrayList<String>();
                    list.add("不限");
                    list.add("金鐘");
                    list.add("海洋公園");
                    list.add("黃竹坑");
                    list.add("利東");
                    list.add("海怡半島");
                    cnames1.add(list);
                    ///////////////////////////////////////////////
                    List<String> pts2 = new ArrayList<String>();
                    List<List<String>> cts2 = new ArrayList<List<String>>();
                    for (int i = 0; i < cnames2.size(); i++) {
                        if (i == 0) {
                            pts2.add("1");
                        } else {
                            pts2.add("");
                        }
                        List<String> ict = new ArrayList<String>();
                        for (int j = 0; j < cnames1.get(i).size(); j++) {
                            if (j == 0) {
                                ict.add("");
                            } else {
                                ict.add("");
                            }
                        }
                        cts2.add(ict);
                    }
                    // Same nine keys as buildLocationData, so initViews can read either source.
                    // "p" and "c" hold server names, while the matching ids go only to the fields
                    // below.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("a", areaList);
                    map.put("p", ps1);
                    map.put("p2", cnames2);
                    map.put("c", cs1);
                    map.put("c2", cnames1);
                    map.put("pt", pts1);
                    map.put("pt2", pts2);
                    map.put("ct", cts1);
                    map.put("ct2", cts2);
                    cachedLocationData = map;

                    // 加載數據發起初始化
                    parentNameList = ps1;
                    // These fields feed getLocationOptions when showMetro is false. They are set
                    // before initViews so the click handlers find them filled.
                    parentIdList = ps2;
                    childNameList = cs1;
                    childIdList = cs2;
                    // Builds the views from buildLocationData, which returns this cached map only
                    // when showMetro is false. Otherwise the built-in tables are shown, and this
                    // response reaches only the fields and the listener.
                    initViews(appContext);

                    // The listener gets the raw response, not the lists derived from it.
                    if (locationListener != null) {
                        locationListener.onLocationSelected(result);
                    }
                } else if (status.equals("0")) {
                    // Failure status: the server's msg is shown if data carries one, else the
                    // default failure text; the view is not built.
                    String msg;
                    if (data.containsKey("msg")) {
                        msg = (String) data.get("msg");
                    } else {
                        msg = onFailedContent;
                    }
                    ToastUtils.show(msg);
                }
            }
        }
    }
}
