/*
 * Builds a location picker as a LinearLayout with three lists: a tab column (區域 or 港鐵), a parent
 * column and a child column whose rows carry tick flags. Each constructor starts an AsyncTask to
 * fetch area data. Only a successful response caches the server lists and runs setupView, which
 * inflates the layout, fills the working lists from buildStaticData and wires the click listeners.
 * Tick state lives in "1"/"" string lists indexed like the name lists, and getCurrentData returns
 * id lists in the same positions so a click can be turned into query values. Flags such as
 * multiSelect, showMetro and showHouseNum must be set before that response arrives to shape the
 * built lists.
 */
package com.lanvavio.android.hk591new.view.popup;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.callback.ResultCallback;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.MapPoints;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.view.popup.adapter.MultiChoiceAdapter;
import com.lanvavio.android.hk591new.view.popup.adapter.SingleChoiceAdapter;
import com.lanvavio.android.hk591new.view.popup.callback.ItemClickCallback;
import com.lanvavio.android.hk591new.view.popup.listener.OnListLocationItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地區/港鐵线路
 */
public class LocationPopupView extends LinearLayout {
    // 回调接口，由传入的Context实现
    private ItemClickCallback callback;

    /**
     * Left (tab), middle (parent) and right (child) columns; they are null until setupView runs
     * after a successful data load.
     */
    public ListView areaListView, parentListView, childListView;

    /**
     * Single-choice adapters for the tab and parent columns; the child column uses a multi-choice
     * adapter so several rows can show ticks at once.
     */
    private SingleChoiceAdapter areaAdapter, parentAdapter;
    private MultiChoiceAdapter childAdapter;

    /**
     * Working lists (areaNames, parentNames, childNames, areaTicks) are what the adapters render,
     * and they are cleared and refilled in place. The *Default lists hold the region tab's data
     * and the *Alt lists hold the metro tab's data, and the tab click copies from them.
     */
    private List<String> areaNames, parentNames, childNames, areaTicks, parentTicks, childNamesDefault, parentNamesDefault, childNamesAlt, parentNamesAlt;
    /**
     * Nested per-parent lists: childLists[i] holds the child names of parent i, and
     * childTicks[i][j] is "1" when child j of parent i is ticked.
     */
    private List<List<String>> childLists, childTicks, childTicksDefault, childTicksAlt, childListsDefault, childListsAlt;
    /**
     * Parent tick copies for each tab; these are flat string lists, so ticks set in the working
     * list are not written back into them.
     */
    private List<String> parentTicksDefault, parentTicksAlt;

    private boolean showMetro = true;//是否显示地铁列表
    private boolean showHouseNum = false;//是否显示房屋数量
    /**
     * Server results cached by parseResult. The names and ids are parallel, so serverParentIds[i]
     * is the id of serverParentNames[i] and serverChildIds[i][j] is the id of
     * serverChildNames[i][j]. They are used when showMetro is false.
     */
    List<String> serverParentNames = new ArrayList<>();
    List<String> serverParentIds = new ArrayList<>();
    List<List<String>> serverChildNames = new ArrayList<>();
    List<List<String>> serverChildIds = new ArrayList<>();
    /**
     * Holds the full key map ("a", "p", "p2", "c", "c2", "pt", "pt2", "ct", "ct2") built from the
     * server response; buildStaticData returns it when showMetro is false, and it stays empty
     * until a response with status "1" arrives.
     */
    HashMap<String, Object> cachedData = new HashMap<>();
    private boolean uniterm = false;//单项或多项选择

    // 监听接口
    private OnListLocationItemClickListener locationItemClickListener;
    /**
     * Receives (isCheck, txtA, txtB, param) from child clicks in multi-select mode, and only while
     * the region tab is selected.
     */
    private ResultCallback areaClickCallback = null;

    public void setOnAreaItemClick(ResultCallback onAreaItemClick) {
        areaClickCallback = onAreaItemClick;
    }

    /**
     * areaLayout wraps the tab column and is hidden when showMetro is false; moreBottomLayout
     * holds the reset and OK buttons used in multi-select mode.
     */
    private LinearLayout areaLayout, moreBottomLayout;

    /**
     * multiSelect adds a 全香港 parent row and enables the child check icons; newHouse switches the
     * adapters' highlight colour; overseas adds the 海外 parent. All three are read while the lists
     * are built.
     */
    private boolean multiSelect = false;
    private boolean newHouse = false;
    private boolean overseas = false;

    /**
     * Kept for the AsyncTask callbacks, which show toasts and call setupView with it after the
     * background work ends.
     */
    private Context context;

    /**
     * The view starts empty; its content is inflated only when AreaDataTask.parseResult gets a
     * status of "1", so setters called right after construction still take effect.
     */
    public LocationPopupView(Context context) {
        super(context);
        this.context = context;

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("role", "");
        new AreaDataTask().execute(map);
    }

    /**
     * Same as the one-argument constructor, but sets overseas first so the 海外 parent and its ids
     * are included when the lists are built.
     */
    public LocationPopupView(Context context, boolean isOverSea) {
        super(context);
        this.context = context;
        this.overseas = isOverSea;

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("role", "");
        new AreaDataTask().execute(map);
    }

    /**
     * Read only by setupView, so it must be set before the data load completes.
     */
    public void setNewHouse(boolean newHouse) {
        this.newHouse = newHouse;
    }

    /**
     * Builds the whole UI and must run only once the data the lists need is ready: for the server
     * path that means cachedData has been filled. It takes a snapshot from buildStaticData, makes
     * working, default and alternate copies, and installs the three click listeners that keep the
     * tick lists and adapters in step.
     */
    private void setupView(Context context) {
        // 初始化回调接口
        try {
            // The host context must implement ItemClickCallback; any other context makes this cast
            // fail, and setupView rethrows that as a ClassCastException naming the context.
            callback = (ItemClickCallback) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implement OnItemClickCallBack");
        }
        //inflate layout file
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes this LinearLayout the parent of the inflated
        // views, so the findViewById calls below resolve against it.
        inflater.inflate(R.layout.layout_pop_location, this, true);

        //get location data resource
        HashMap<String, Object> staticData = buildStaticData();
        // The same key set comes from local lists when showMetro is true and from cachedData
        // otherwise, so the code below does not depend on the source.
        List<String> listParent = (List<String>) staticData.get("p");
        List<String> listParent2 = (List<String>) staticData.get("p2");

        List<List<String>> listChild = (List<List<String>>) staticData.get("c");
        List<List<String>> listChild2 = (List<List<String>>) staticData.get("c2");

        List<String> listPTicks = (List<String>) staticData.get("pt");
        List<String> listPTicks2 = (List<String>) staticData.get("pt2");

        List<List<String>> listCTicks = (List<List<String>>) staticData.get("ct");
        List<List<String>> listCTicks2 = (List<List<String>>) staticData.get("ct2");

        /*
         * 初始化左边ListView
         */
        //设置列表项
        areaNames = new ArrayList<String>();
        // Two tab labels; a tab click uses its position (0 = region, otherwise metro) to choose
        // the data source.
        areaNames.addAll((List<String>) staticData.get("a"));

        // parentNames is the list the adapter renders, so it must stay the same object;
        // parentNamesDefault and parentNamesAlt are the sources it is refilled from on tab
        // switches.
        parentNames = new ArrayList<String>();
        parentNames.addAll(listParent);
        parentNamesDefault = new ArrayList<String>();
        parentNamesDefault.addAll(listParent);
        parentNamesAlt = new ArrayList<String>();
        parentNamesAlt.addAll(listParent2);

        // addAll on a list of lists copies references only, so childLists and childListsDefault
        // hold the same inner lists.
        childLists = new ArrayList<List<String>>();
        childLists.addAll(listChild);
        childListsDefault = new ArrayList<List<String>>();
        childListsDefault.addAll(listChild);
        childListsAlt = new ArrayList<List<String>>();
        childListsAlt.addAll(listChild2);

        //初始化勾选状态
        areaTicks = new ArrayList<String>();
        // One tick per tab label, with the first (region) tab ticked to match the initial
        // selection.
        areaTicks.add("1");
        areaTicks.add("");

        // Working parent ticks start as a copy of the region tab's ticks, in which index 0 ("不限")
        // is "1".
        parentTicks = new ArrayList<String>();
        parentTicks.addAll(listPTicks);

        parentTicksDefault = new ArrayList<String>();
        parentTicksDefault.addAll(listPTicks);
        parentTicksAlt = new ArrayList<String>();
        parentTicksAlt.addAll(listPTicks2);

        // childTicks and childTicksDefault share their inner lists, so ticking a child through
        // childTicks also changes the stored default or alternate copy. Because of this, child
        // ticks survive a switch to the other tab and back, while parent ticks are restored from
        // their flat copies.
        childTicks = new ArrayList<List<String>>();
        childTicks.addAll(listCTicks);

        childTicksDefault = new ArrayList<List<String>>();
        childTicksDefault.addAll(listCTicks);
        childTicksAlt = new ArrayList<List<String>>();
        childTicksAlt.addAll(listCTicks2);


        //多选时显示“ok”
        moreBottomLayout = findViewById(R.id.ll_pop_more_bottom);
        // Only turns the bar on; setIsMultSelect also shows it directly if it is called after
        // setupView.
        if (multiSelect) {
            moreBottomLayout.setVisibility(VISIBLE);
        }

        areaListView = findViewById(R.id.lv_a);
        areaLayout = findViewById(R.id.lv_a_layout);
        // The tab column is shown only when both tabs exist; without it the view works on the
        // server region data alone.
        if (showMetro) {
            areaLayout.setVisibility(VISIBLE);
        } else {
            areaLayout.setVisibility(GONE);
        }
        parentListView = findViewById(R.id.lv_p);
        childListView = findViewById(R.id.lv_c);

        // The child column starts with parent 0's children. In the local lists parent 0 is "不限"
        // with an empty child list, so this usually starts empty.
        childNames = new ArrayList<String>();
        childNames.addAll(childLists.get(0));

        // Copies of parent 0's child names for each tab. A tab click restores these, and both are
        // empty for the local lists.
        childNamesDefault = new ArrayList<String>();
        childNamesDefault.addAll(childListsDefault.get(0));

        childNamesAlt = new ArrayList<String>();
        childNamesAlt.addAll(childListsAlt.get(0));

        // The adapters are built around areaNames, parentNames and childNames. Later the code only
        // changes those same list objects and calls notifyDataSetChanged, never handing over new
        // lists, so these fields must not be reassigned.
        areaAdapter = new SingleChoiceAdapter(context, R.layout.popup_item, areaNames, R.drawable.normal, R.drawable.press);
        parentAdapter = new SingleChoiceAdapter(context, R.layout.popup_item, parentNames, R.drawable.normal, R.drawable.press);
        childAdapter = new MultiChoiceAdapter(context, R.layout.item_popup_mult, childNames, R.drawable.normal2, R.drawable.press2);

        areaAdapter.setBlueHighlight(newHouse);
        parentAdapter.setBlueHighlight(newHouse);
        childAdapter.setBlueHighlight(newHouse);

        // Check icons appear on child rows only in multi-select mode; in single mode the tick
        // state is still kept in childTicks.
        childAdapter.setCheckIconVisible(multiSelect);

        //初始化选中状态
        areaAdapter.setSelectedPosition(0);
        parentAdapter.setSelectedPosition(0);
        parentAdapter.setTicks(parentTicks);

        // The child adapter always shows the tick list of the currently selected parent, starting
        // with parent 0.
        childAdapter.setTicks(childTicks.get(0));

        // If parent 0 has children, the child column is shown. Otherwise parent 0 is ticked as the
        // active choice and the child column is hidden. With the local lists parent 0 is "不限" with
        // no children, so the view opens on "不限" with only two columns.
        if (childLists.get(0).size() > 0) {
            ((View) childListView.getParent()).setVisibility(View.VISIBLE);
        } else {
            parentTicks.set(0, "1");
            ((View) childListView.getParent()).setVisibility(View.GONE);
        }


        areaAdapter.setTicks(areaTicks);

        areaListView.setAdapter(areaAdapter);
        parentListView.setAdapter(parentAdapter);

        childListView.setAdapter(childAdapter);

        //set listener of listview
        areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tab click clears the five working lists in place, keeping the adapters' list
                // objects, and refills them from the region or metro copies. Parent ticks
                // therefore go back to their initial state, while child ticks keep whatever was
                // set through the shared inner lists.
                parentTicks.clear();
                childTicks.clear();
                childNames.clear();
                parentNames.clear();
                childLists.clear();


                //动态选择数据源
                if (position == 0) {//区域
                    parentTicks.addAll(parentTicksDefault);
                    childTicks.addAll(childTicksDefault);
                    childNames.addAll(childNamesDefault);
                    parentNames.addAll(parentNamesDefault);

                    childLists.addAll(childListsDefault);

                } else {//港铁
                    parentTicks.addAll(parentTicksAlt);
                    childTicks.addAll(childTicksAlt);
                    childNames.addAll(childNamesAlt);
                    parentNames.addAll(parentNamesAlt);

                    childLists.addAll(childListsAlt);
                }

                areaAdapter.setSelectedPosition(position);
                // Clearing every tab tick before setting the clicked one keeps exactly one "1" in
                // areaTicks.
                for (int x = 0; x < areaTicks.size(); x++) {
                    areaTicks.set(x, "");
                }
                areaTicks.set(position, "1");
                areaAdapter.setSelectedPosition(position);

                // All three adapters are notified because all three working lists changed. The
                // child column is hidden until a parent with children is picked.
                areaAdapter.notifyDataSetChanged();
                parentAdapter.notifyDataSetChanged();
                childAdapter.notifyDataSetChanged();
                ((View) childListView.getParent()).setVisibility(View.GONE);

                // The host callback runs after the view's own state is updated, so it reads the
                // new ticks and lists.
                callback.onItemClick(LocationPopupView.this, parent, view, position, id);
            }
        });

        parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The child list is emptied first and refilled only for parents that have
                // children; -1 clears the child highlight.
                childNames.clear();
                childAdapter.setSelectedPosition(-1);

                //设置parent的勾选
                for (int x = 0; x < parentTicks.size(); x++) {
                    // Picking a parent clears every parent tick and every child tick in the
                    // current tab, so only one parent can be active at a time.
                    parentTicks.set(x, "");

                    for (int y = 0; y < childTicks.get(x).size(); y++) {
                        childTicks.get(x).set(y, "");
                    }
                }

                // The clicked parent becomes both highlighted and ticked, even if it has no
                // children.
                parentAdapter.setSelectedPosition(position);
                parentTicks.set(position, "1");

                // setTicks is pointed at the new parent's tick list before childNames is refilled,
                // so both match when the adapter is notified below.
                childAdapter.setTicks(childTicks.get(position));


                // The child column is hidden for row 0 ("不限"). It is also hidden for row 1 in
                // multi-select mode on the region tab, which is the 全香港 entry with an empty child
                // list in the local data. Any other parent shows its children, scrolled back to
                // the top.
                if (position == 0) {
                    ((View) childListView.getParent()).setVisibility(View.GONE);
                } else if (multiSelect && areaAdapter.getSelectedPosition() == 0 && position == 1) {
                    ((View) childListView.getParent()).setVisibility(View.GONE);
                } else {
                    childNames.addAll(childLists.get(position));

                    childListView.setSelection(0);
                    ((View) childListView.getParent()).setVisibility(View.VISIBLE);
                }

                parentAdapter.notifyDataSetChanged();
                childAdapter.notifyDataSetChanged();

                callback.onItemClick(LocationPopupView.this, parent, view, position, id);
            }
        });


        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Child ticks are indexed by the highlighted parent, so childTicks.get(selected)
                // is the list for the rows shown in the child column.
                int selected = parentAdapter.getSelectedPosition();

                // Multi-select mode lets several children of one parent be ticked; single mode is
                // handled in the else branch further down.
                if (multiSelect) {

                    // isCheck tells areaClickCallback whether the click ticked a specific child
                    // (true) or unticked one or hit "不限" (false).
                    boolean isCheck = false;
                    //判断全区勾选
                    if (position == 0) {
                        //设置parent的勾选
                        for (int x = 0; x < parentTicks.size(); x++) {
                            parentTicks.set(x, "");

                            for (int y = 0; y < childTicks.get(x).size(); y++) {
                                childTicks.get(x).set(y, "");
                            }
                        }

                        boolean all_selected = (childTicks.get(selected).get(position) != null && childTicks.get(selected).get(position).equals("1"));
                        String sel = !all_selected ? "1" : "0";
                        isCheck = false;
                        parentTicks.set(selected, sel);
                        parentAdapter.notifyDataSetChanged();

                        childTicks.get(selected).set(position, sel);
                        childAdapter.setTicks(childTicks.get(selected));
                        childAdapter.setSelectedPosition(position);
                        childAdapter.notifyDataSetChanged();
                    } else {

                        // Ticking a specific child first unticks the parent's "不限" row, so "不限"
                        // and specific children are not both shown as ticked. Clicking an already
                        // ticked row writes "0", which every check here treats as not ticked.
                        childTicks.get(selected).set(0, "");
                        boolean selected_yet = (childTicks.get(selected).get(position) != null && childTicks.get(selected).get(position).equals("1"));
                        String sel = selected_yet ? "0" : "1";
                        isCheck = !selected_yet;
                        childTicks.get(selected).set(position, sel);
                        childAdapter.setTicks(childTicks.get(selected));
                        childAdapter.setSelectedPosition(position);
                        childAdapter.notifyDataSetChanged();
                    }

                    // Search values are only produced for the region tab, where getCurrentData
                    // returns region ids; metro clicks only reach the ItemClickCallback.
                    if (areaClickCallback != null && areaAdapter.getSelectedPosition() == 0) {
                        //地区no, 街道index
                        int no = -1;
                        int selIndex = -1;
                        //选中街道的index
                        List<Integer> indexList = new ArrayList<>();
                        //选中街道的名称
                        List<String> nameList = new ArrayList<>();

                        // Scans every parent. no ends as the last ticked parent index, indexList
                        // collects every ticked child position, and selIndex is set only when the
                        // clicked row is still ticked after the toggle, so an untick leaves it at
                        // -1.
                        if (parentTicks != null) {
                            for (int i1 = 0; i1 < parentTicks.size(); i1++) {
                                //判断地区是否被选中
                                boolean parentChecked = (parentTicks.get(i1) != null && parentTicks.get(i1).equals("1"));
                                if (parentChecked) {
                                    //区域index
                                    no = i1;
                                }

                                int len = 0;
                                if (childTicks != null) {
                                    // The length is bounded by childTicks' size so a parent
                                    // without a tick list contributes no children instead of
                                    // throwing.
                                    len = childTicks.size() > i1 ? childTicks.get(i1).size() : 0;
                                }

                                //判断街道是否被选中
                                for (int j1 = 0; j1 < len; j1++) {
                                    boolean childChecked = (((childTicks != null) && (childTicks.get(i1) != null) && (childTicks.get(i1).get(j1) != null) && childTicks.get(i1).get(j1).equals("1")));
                                    if (childChecked) {
                                        if (position == j1) {
                                            selIndex = j1;
                                        }
                                        indexList.add(j1);
                                    }
                                }
                            }
                        }

                        //判断是否选中
                        if (no != -1) {

                            //搜索条件
                            String region = "";
                            String section = "";
                            String param = "";

                            //返回的地区信息
                            HashMap<String, Object> hashMap = getCurrentData();
                            List<String> listA = (List<String>) hashMap.get("p");
                            List<List<String>> listB = (List<List<String>>) hashMap.get("c");

                            String txtA = "";
                            String txtB = "";

                            if (areaAdapter.getSelectedPosition() == 0) {
                                //区域
                                if (selIndex != -1) {
                                    // Example (multi-select, region tab, local data): parent 港島 is
                                    // at index 2 because 全香港 sits at 1, and the id lists give
                                    // region "1". After ticking child rows 3 and 5, with 5 clicked
                                    // last, selIndex is 5, so txtA = "1" and txtB = listB[2][5] =
                                    // "5".
                                    region = listA.get(no);
                                    section = listB.get(no).get(selIndex);
                                    txtA = region;
                                    txtB = section;
                                } else {
                                    //区域
                                    region = listA.get(no);
                                    section = "";
                                    txtA = region;
                                }

                                //增加默认街道筛选
                                if (indexList.size() > 0) {
                                    // Each ticked child position becomes its id from the same
                                    // parent, in ascending position order because the scan runs
                                    // from index 0.
                                    for (int i = 0; i < indexList.size(); i++) {
                                        int index = indexList.get(i);
                                        String str = listB.get(no).get(index);

                                        nameList.add(str);
                                    }

                                    param = "";
                                    int count = 0;

                                    // Joins the ids with commas and no trailing comma, because the
                                    // last item is added bare when count reaches the list size;
                                    // ["3","5"] gives "3,5".
                                    for (String item : nameList) {
                                        count++;
                                        if (count >= nameList.size()) {
                                            param += item;
                                        } else {
                                            param += item + ",";
                                        }
                                    }

                                    // With the example above, param becomes
                                    // "&region=1&section=3,5", while txtB keeps only the clicked
                                    // child's id. param stays "" when no child is ticked, for
                                    // example after ticking only "不限".
                                    section = param;
                                    //region，section
                                    param = "&region=" + region + "&section=" + section;
                                }
                            }

                            //服务端筛选
                            areaClickCallback.onResult(isCheck, txtA, txtB, param);
                        }
                    }
                } else {
                    // Single mode: with uniterm set, or when "不限" is clicked, all ticks in the tab
                    // are cleared so only one choice remains. Otherwise only the current parent's
                    // tick and its "不限" row are cleared, so several children of the same parent
                    // can still be ticked in turn.
                    if (uniterm || (position == 0)) {
                        //设置parent的勾选
                        for (int x = 0; x < parentTicks.size(); x++) {
                            parentTicks.set(x, "");

                            for (int y = 0; y < childTicks.get(x).size(); y++) {
                                childTicks.get(x).set(y, "");
                            }
                        }
                    } else {
                        parentTicks.set(selected, "");
                        childTicks.get(selected).set(0, "");
                    }

                    // Toggles the clicked child and copies the same value onto the highlighted
                    // parent. Clicking a ticked child therefore also sets the parent to "0".
                    boolean selected_yet = (childTicks.get(selected).get(position) != null && childTicks.get(selected).get(position).equals("1"));
                    String sel = selected_yet ? "0" : "1";

                    parentTicks.set(selected, sel);
                    parentAdapter.notifyDataSetChanged();

                    childTicks.get(selected).set(position, sel);
                    childAdapter.setTicks(childTicks.get(selected));
                    childAdapter.setSelectedPosition(position);
                    childAdapter.notifyDataSetChanged();
                }

                // The host callback runs in both modes after the tick lists and adapters are
                // updated.
                callback.onItemClick(LocationPopupView.this, parent, view, position, id);

            }
        });

        // Reset clears child ticks for every parent in the current tab but leaves parentTicks and
        // the parent highlight as they are.
        findViewById(R.id.btn_reset).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //reset all
                for (int y = 0; y < parentTicks.size(); y++) {
                    for (int z = 0; z < childTicks.get(y).size(); z++) {
                        childTicks.get(y).set(z, "");
                    }
                }

                childAdapter.setSelectedPosition(-1);
                childAdapter.notifyDataSetChanged();
            }
        });

        // OK only signals confirmation with an empty string; the listener is expected to read the
        // chosen state through the getters below.
        findViewById(R.id.btn_submit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationItemClickListener != null) {
                    locationItemClickListener.onRegionConfirm("");
                }
            }
        });
    }

    /**
     * Called after a successful load and after setupView, with the raw parsed response rather than
     * the built lists.
     */
    public interface OnDataLoadedListener {
        void onDataLoaded(HashMap<String, Object> data);
    }

    private OnDataLoadedListener listener;

    public void setListener(OnDataLoadedListener listener) {
        this.listener = listener;
    }

    /**
     * The getters return the live working objects, not copies, so callers see later changes and
     * any change they make shows up in the view. All of them are null before setupView has run.
     */
    public SingleChoiceAdapter getParentAdapter() {
        return parentAdapter;
    }

    public SingleChoiceAdapter getAreaAdapter() {
        return areaAdapter;
    }

    public List<String> getParentList() {
        return parentNames;
    }

    public List<List<String>> getChildList() {
        return childLists;
    }

    public List<String> getParentTicks() {
        return parentTicks;
    }

    public List<List<String>> getChildTicks() {
        return childTicks;
    }

    public List<String> getAreaTicks() {
        return areaTicks;
    }

    /**
     * When true, single-mode child clicks clear every tick first, so only one child across all
     * parents stays ticked.
     */
    public void setUniterm(boolean uniterm) {
        this.uniterm = uniterm;
    }

    public void setOnListLocationItemClickListener(OnListLocationItemClickListener listener) {
        locationItemClickListener = listener;
    }

    //多选
    public void setIsMultSelect(boolean isMultSelect) {
        // Stores the flag for buildStaticData and getCurrentData, which add the 全香港 parent and its
        // id when it is set. The button bar is shown here once the view exists, and otherwise
        // setupView shows it.
        multiSelect = isMultSelect;
        if (moreBottomLayout != null) {
            moreBottomLayout.setVisibility(VISIBLE);
        }

    }

    /**
     * Copies tick values into the existing inner lists so the adapters keep their list objects.
     * Child counts come from a freshly built set of lists for the current tab, so the argument
     * must have at least that shape for every parent in parentNames; a null argument changes
     * nothing. The adapters are not notified here; refreshChildAdapter does that.
     */
    public void setChildTicks(List<List<String>> childTicks) {
        if (childTicks == null) {
            return;
        }

        //get location data resource
        HashMap<String, Object> staticData = buildStaticData();
        List<List<String>> listChild = areaAdapter.getSelectedPosition() == 0 ? (List<List<String>>) staticData.get("c") : (List<List<String>>) staticData.get("c2");

        for (int i = 0; i < parentNames.size(); i++) {
            //区域下的子集
            for (int j = 0; j < listChild.get(i).size(); j++) {
                this.childTicks.get(i).set(j, childTicks.get(i).get(j));
            }
        }
    }

    /**
     * Copies parent ticks over the length of the region tab's parent list, whichever tab is
     * selected. A null argument leaves the ticks unchanged; call refreshParentAdapter afterwards
     * to redraw.
     */
    public void setParentTicks(List<String> parentTicks) {
        if (parentTicks == null) {
            return;
        }

        //get location data resource
        HashMap<String, Object> staticData = buildStaticData();
        List<String> listParent = (List<String>) staticData.get("p");

        for (int i = 0; i < listParent.size(); i++) {
            this.parentTicks.set(i, parentTicks.get(i));
        }
    }

    /*
     * 更新地区视图
     */
    public void refreshChildAdapter() {
        childAdapter.notifyDataSetChanged();
    }

    public void refreshParentAdapter() {
        parentAdapter.notifyDataSetChanged();
    }

    // 显示港铁时使用本地数据，否则使用服务端返回的缓存数据
    private HashMap<String, Object> buildStaticData() {

        // With showMetro, each call builds new lists, so callers such as setChildTicks can read
        // sizes without touching the view's own lists. The region parents and children here must
        // stay in the same order and count as the ids in getCurrentData, because click handling
        // looks up ids by position.
        if (showMetro) {
            //区域/港铁
            List<String> listArea = new ArrayList<String>();
            listArea.add("區域");
            listArea.add("港鐵");

            //区域
            List<String> listParent = new ArrayList<String>();

            //区域下的子集
            List<List<String>> listChild = new ArrayList<List<String>>();

            //港铁线路
            List<String> listParent_alt = new ArrayList<String>();

            //线路下的站点
            List<List<String>> listChild_alt = new ArrayList<List<String>>();

            //区域勾选状态
            List<String> listPTick = new ArrayList<String>();

            //区域下子集勾选状态
            List<List<String>> listCTick = new ArrayList<List<String>>();


            //初始化默认项
            listParent.add("不限");
            //区域下的子集
            listChild.add(new ArrayList<String>());

            // In multi-select mode 全香港 takes index 1 and every later region moves down by one;
            // getCurrentData inserts an id at index 1 under the same flag to stay aligned.
            if (multiSelect) {
                listParent.add("全香港");
                listChild.add(new ArrayList<String>());
            }

            listParent.add("港島");
            List<String> gangdao = new ArrayList<String>();
            // Every real parent's child list starts with "不限" at index 0, matching the
            // empty-string id at index 0 of each id list.
            gangdao.add("不限");
            gangdao.add("鰂魚涌");
            gangdao.add("太古/西灣河");
            gangdao.add("筲箕灣");
            gangdao.add("柴灣");
            gangdao.add("壽臣山");
            gangdao.add("淺水灣");
            gangdao.add("赤柱/大潭");
            gangdao.add("南區/石澳");
            gangdao.add("香港仔");
            gangdao.add("薄扶林/海怡");
            gangdao.add("貝沙灣");
            gangdao.add("西半山");
            gangdao.add("西區");
            gangdao.add("上環/中環");
            gangdao.add("中半山/金鐘");
            gangdao.add("灣仔");
            gangdao.add("銅鑼灣");
            gangdao.add("跑馬地");
            gangdao.add("北角");
            gangdao.add("山頂");
            listChild.add(gangdao);

            listParent.add("九龍");
            List<String> jiulong = new ArrayList<String>();
            jiulong.add("不限");
            jiulong.add("油塘/藍田");
            jiulong.add("觀塘/秀茂坪");
            jiulong.add("九龍灣");
            jiulong.add("鑽石山/彩虹");
            jiulong.add("康城/清水灣");
            jiulong.add("九龍城");
            jiulong.add("土瓜灣");
            jiulong.add("佐敦/尖沙咀");
            jiulong.add("九龍站");
            jiulong.add("紅磡/黃埔");
            jiulong.add("深水埗");
            jiulong.add("長沙灣");
            jiulong.add("荔枝角");
            jiulong.add("美孚");
            jiulong.add("大角咀");
            jiulong.add("奧運");
            jiulong.add("九龍塘");
            jiulong.add("石硤尾");
            jiulong.add("何文田/京士柏");
            jiulong.add("黃大仙/新蒲崗");
            jiulong.add("太子");
            jiulong.add("旺角/油麻地");
            jiulong.add("啟德");
            listChild.add(jiulong);

            listParent.add("新界");
            List<String> xinjie = new ArrayList<String>();
            xinjie.add("不限");
            xinjie.add("西貢");
            xinjie.add("馬鞍山");
            xinjie.add("大埔/太和");
            xinjie.add("將軍澳");
            xinjie.add("沙田/火炭");
            xinjie.add("深井");
            xinjie.add("荃灣");
            xinjie.add("葵涌");
            xinjie.add("青衣");
            xinjie.add("元朗");
            xinjie.add("天水圍");
            xinjie.add("屯門");
            xinjie.add("粉嶺");
            xinjie.add("上水");
            xinjie.add("大窩口");
            xinjie.add("調景嶺");
            listChild.add(xinjie);

            listParent.add("離島");
            List<String> lidao = new ArrayList<String>();
            lidao.add("不限");
            lidao.add("愉景灣");
            lidao.add("東涌");
            lidao.add("馬灣");
            lidao.add("大嶼山");
            lidao.add("坪洲");
            lidao.add("南丫島");
            lidao.add("長洲");
            listChild.add(lidao);

            // 海外 is added last and only when overseas is set; getCurrentData adds its ids under
            // the same flag.
            if (overseas) {
                listParent.add("海外");
                List<String> haiwai = new ArrayList<String>();
                haiwai.add("不限");
                haiwai.add("珠海");
                haiwai.add("中山");
                haiwai.add("惠州");
                haiwai.add("馬來西亞");
                haiwai.add("台灣");
                haiwai.add("廣州");
                haiwai.add("深圳");
                haiwai.add("東莞");
                haiwai.add("澳門");
                haiwai.add("日本");
                haiwai.add("韓國");
                haiwai.add("新加坡");
                haiwai.add("泰國");
                haiwai.add("英國");
                haiwai.add("美國");
                haiwai.add("加拿大");
                haiwai.add("澳洲");
                haiwai.add("德國");
                haiwai.add("江門");
                haiwai.add("海口");
                haiwai.add("成都");
                haiwai.add("佛山");
                haiwai.add("迪拜");
                listChild.add(haiwai);
            }

            //初始化勾选状态
            for (int x = 0; x < listParent.size(); x++) {
                // Only the first parent ("不限") starts ticked.
                if (x == 0) {
                    //区域
                    listPTick.add("1");
                } else {
                    listPTick.add("");
                }

                //区域下的子集
                List<String> list = new ArrayList<String>();
                // Every child of a parent starts unticked, so each child tick list has the same
                // length as that parent's child list.
                for (int y = 0; y < listChild.get(x).size(); y++) {
                    if (y == 0) {
                        list.add("");
                    } else {
                        list.add("");
                    }
                }

                listCTick.add(list);
            }
            /*
             - - - 以下是港铁 - - -
             */
            //港铁线路
            listParent_alt.add("不限");
            listChild_alt.add(new ArrayList<String>());

            listParent_alt.add("港島綫");
            List<String> gangdaoxian = new ArrayList<String>();
            gangdaoxian.add("不限");
            gangdaoxian.add("堅尼地城");
            gangdaoxian.add("香港大學");
            gangdaoxian.add("西營盤");
            gangdaoxian.add("上環");
            gangdaoxian.add("中環");
            gangdaoxian.add("金鐘");
            gangdaoxian.add("灣仔");
            gangdaoxian.add("銅鑼灣");
            gangdaoxian.add("天后");
            gangdaoxian.add("炮台山");
            gangdaoxian.add("北角");
            gangdaoxian.add("鰂魚涌");
            gangdaoxian.add("太古");
            gangdaoxian.add("西灣河");
            gangdaoxian.add("筲箕灣");
            gangdaoxian.add("杏花邨");
            gangdaoxian.add("柴灣");
            listChild_alt.add(gangdaoxian);

            listParent_alt.add("觀塘綫");
            List<String> guantangxian = new ArrayList<String>();
            guantangxian.add("不限");
            guantangxian.add("黃埔");
            guantangxian.add("何文田");
            guantangxian.add("油麻地");
            guantangxian.add("旺角");
            guantangxian.add("太子");
            guantangxian.add("石硤尾");
            guantangxian.add("九龍塘");
            guantangxian.add("樂富");
            guantangxian.add("黃大仙/新蒲崗");
            guantangxian.add("鑽石山");
            guantangxian.add("彩虹");
            guantangxian.add("九龍灣");
            guantangxian.add("牛頭角");
            guantangxian.add("觀塘");
            guantangxian.add("藍田");
            guantangxian.add("油塘");
            guantangxian.add("調景嶺");
            listChild_alt.add(guantangxian);

            listParent_alt.add("荃灣綫");
            List<String> quanwanxian = new ArrayList<String>();
            quanwanxian.add("不限");
            quanwanxian.add("中環");
            quanwanxian.add("金鐘");
            quanwanxian.add("尖沙咀");
            quanwanxian.add("佐敦");
            quanwanxian.add("油麻地");
            quanwanxian.add("旺角");
            quanwanxian.add("太子");
            quanwanxian.add("深水埗");
            quanwanxian.add("長沙灣");
            quanwanxian.add("荔枝角");
            quanwanxian.add("美孚");
            quanwanxian.add("荔景");
            quanwanxian.add("葵芳");
            quanwanxian.add("葵興");
            quanwanxian.add("大窩口");
            quanwanxian.add("荃灣");
            listChild_alt.add(quanwanxian);

            listParent_alt.add("將軍澳綫");
            List<String> jiangjunaoxian = new ArrayList<String>();
            jiangjunaoxian.add("不限");
            jiangjunaoxian.add("北角");
            jiangjunaoxian.add("鰂魚涌");
            jiangjunaoxian.add("油塘");
            jiangjunaoxian.add("調景嶺");
            jiangjunaoxian.add("將軍澳");
            jiangjunaoxian.add("坑口");
            jiangjunaoxian.add("寶琳");
            jiangjunaoxian.add("康城");
            listChild_alt.add(jiangjunaoxian);

            listParent_alt.add("東涌綫及迪士尼綫");
            List<String> dongyongxian = new ArrayList<String>();
            dongyongxian.add("不限");
            dongyongxian.add("香港");
            dongyongxian.add("九龍");
            dongyongxian.add("奧運");
            dongyongxian.add("南昌");
            dongyongxian.add("荔景");
            dongyongxian.add("青衣");
            dongyongxian.add("東涌");
            dongyongxian.add("欣澳");
            dongyongxian.add("迪士尼");
            listChild_alt.add(dongyongxian);

            listParent_alt.add("東鐵綫");
            List<String> dongtiexian = new ArrayList<String>();
            dongtiexian.add("不限");
            dongtiexian.add("紅磡");
            dongtiexian.add("旺角東");
            dongtiexian.add("九龍塘");
            dongtiexian.add("大圍");
            dongtiexian.add("沙田");
            dongtiexian.add("火炭");
            dongtiexian.add("馬場");
            dongtiexian.add("大學");
            dongtiexian.add("大埔墟");
            dongtiexian.add("太和");
            dongtiexian.add("粉嶺");
            dongtiexian.add("上水");
            dongtiexian.add("落馬洲");
            dongtiexian.add("羅湖");
            listChild_alt.add(dongtiexian);

            listParent_alt.add("馬鞍山綫");
            List<String> maanshanxian = new ArrayList<String>();
            maanshanxian.add("不限");
            maanshanxian.add("大圍");
            maanshanxian.add("車公廟");
            maanshanxian.add("沙田圍");
            maanshanxian.add("第一城");
            maanshanxian.add("石門");
            maanshanxian.add("大水坑");
            maanshanxian.add("恆安");
            maanshanxian.add("馬鞍山");
            maanshanxian.add("烏溪沙");
            listChild_alt.add(maanshanxian);

            listParent_alt.add("西鐵綫");
            List<String> xitiexian = new ArrayList<String>();
            xitiexian.add("不限");
            xitiexian.add("紅磡");
            xitiexian.add("尖東");
            xitiexian.add("柯士甸");
            xitiexian.add("南昌");
            xitiexian.add("美孚");
            xitiexian.add("荃灣西");
            xitiexian.add("錦上路");
            xitiexian.add("元朗");
            xitiexian.add("朗屏");
            xitiexian.add("天水圍");
            xitiexian.add("兆康");
            xitiexian.add("屯門");
            listChild_alt.add(xitiexian);

            listParent_alt.add("機場快綫");
            List<String> jichangxian = new ArrayList<String>();
            jichangxian.add("不限");
            jichangxian.add("香港");
            jichangxian.add("九龍");
            jichangxian.add("青衣");
            jichangxian.add("機場");
            jichangxian.add("博覽館");
            listChild_alt.add(jichangxian);

            listParent_alt.add("南港島綫");
            List<String> nangangxian = new ArrayList<String>();
            nangangxian.add("不限");
            nangangxian.add("金鐘");
            nangangxian.add("海洋公園");
            nangangxian.add("黃竹坑");
            nangangxian.add("利東");
            nangangxian.add("海怡半島");
            listChild_alt.add(nangangxian);

            //港铁线路勾选状态
            List<String> listPTick_alt = new ArrayList<String>();

            //线路下站点勾选状态
            List<List<String>> listCTick_alt = new ArrayList<List<String>>();

            //初始化勾选状态
            for (int x = 0; x < listParent_alt.size(); x++) {
                // As with regions, only the first line entry ("不限") starts ticked and every
                // station starts unticked.
                if (x == 0) {
                    //线路
                    listPTick_alt.add("1");
                } else {
                    listPTick_alt.add("");
                }

                //线路下的站点
                List<String> list = new ArrayList<String>();
                for (int y = 0; y < listChild_alt.get(x).size(); y++) {
                    if (y == 0) {
                        list.add("");
                    } else {
                        list.add("");
                    }
                }

                listCTick_alt.add(list);
            }


            // Keys: "a" tab labels, "p"/"c" region parents and children, "p2"/"c2" metro lines and
            // stations, and "pt"/"ct"/"pt2"/"ct2" their tick lists. parseResult builds the cached
            // map with the same keys so setupView can read either.
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("a", listArea);//area
            hashMap.put("p", listParent);//区域
            hashMap.put("p2", listParent_alt);//港铁
            hashMap.put("c", listChild);//区域下的子集
            hashMap.put("c2", listChild_alt);//港铁下的子集
            hashMap.put("pt", listPTick);//区域的勾选状态
            hashMap.put("pt2", listPTick_alt);//港铁的勾选状态
            hashMap.put("ct", listCTick);//区域下的子集的勾选状态
            hashMap.put("ct2", listCTick_alt);//港铁下的子集的勾选状态

            return hashMap;


        } else {
            // Returns the shared cached map itself, so changes made through it change cachedData.
            // setupView runs only after parseResult has filled it.
            return cachedData;
        }
    }

    // 当前选中分类的区域id及子集id
    public HashMap<String, Object> getCurrentData() {
        //区域
        List<String> listParent = new ArrayList<String>();

        //区域下的子集
        List<List<String>> listChild = new ArrayList<List<String>>();

        // Before setupView has built the adapter, the region tab is assumed.
        int ac = areaAdapter != null ? areaAdapter.getSelectedPosition() : 0;

        //区域
        if (ac == 0) {
            if (showMetro) {
                //初始化默认项
                listParent.add("");
                //区域下的子集
                listChild.add(new ArrayList<String>());

                // Kept in step with buildStaticData, which adds 全香港 at index 1 under the same
                // flag.
                if (multiSelect) {
                    listParent.add("6");
                    listChild.add(new ArrayList<String>());
                }

                // Each region's id list has one entry per name in buildStaticData, in the same
                // order. For example, 港島 has 21 names and 21 ids, so names[i][j] and ids[i][j]
                // always refer to the same row.
                listParent.add("1");
                List<String> gangdao = new ArrayList<String>();
                gangdao.add("");
                gangdao.add("1");
                gangdao.add("2");
                gangdao.add("3");
                gangdao.add("4");
                gangdao.add("5");
                gangdao.add("6");
                gangdao.add("7");
                gangdao.add("8");
                gangdao.add("9");
                gangdao.add("10");
                gangdao.add("11");
                gangdao.add("12");
                gangdao.add("13");
                gangdao.add("14");
                gangdao.add("15");
                gangdao.add("16");
                gangdao.add("17");
                gangdao.add("18");
                gangdao.add("20");
                gangdao.add("21");
                listChild.add(gangdao);

                listParent.add("2");
                List<String> jiulong = new ArrayList<String>();
                jiulong.add("");
                jiulong.add("22");
                jiulong.add("23");
                jiulong.add("24");
                jiulong.add("25");
                jiulong.add("26");
                jiulong.add("29");
                jiulong.add("30");
                jiulong.add("31");
                jiulong.add("32");
                jiulong.add("33");
                jiulong.add("34");
                jiulong.add("35");
                jiulong.add("36");
                jiulong.add("37");
                jiulong.add("38");
                jiulong.add("39");
                jiulong.add("40");
                jiulong.add("41");
                jiulong.add("42");
                jiulong.add("43");
                jiulong.add("44");
                jiulong.add("45");
                jiulong.add("90");
                listChild.add(jiulong);

                listParent.add("3");
                List<String> xinjie = new ArrayList<String>();
                xinjie.add("");
                xinjie.add("46");
                xinjie.add("47");
                xinjie.add("48");
                xinjie.add("27");
                xinjie.add("49");
                xinjie.add("50");
                xinjie.add("51");
                xinjie.add("52");
                xinjie.add("53");
                xinjie.add("54");
                xinjie.add("56");
                xinjie.add("57");
                xinjie.add("58");
                xinjie.add("59");
                xinjie.add("67");
                xinjie.add("28");
                listChild.add(xinjie);

                listParent.add("4");
                List<String> lidao = new ArrayList<String>();
                lidao.add("");
                lidao.add("60");
                lidao.add("61");
                lidao.add("62");
                lidao.add("63");
                lidao.add("64");
                lidao.add("65");
                lidao.add("66");
                listChild.add(lidao);

                // Added only with overseas set, matching the 海外 name list's 23 entries plus its
                // "不限" row.
                if (overseas) {
                    listParent.add("5");
                    List<String> haiwai = new ArrayList<String>();
                    haiwai.add("");
                    haiwai.add("68");
                    haiwai.add("84");
                    haiwai.add("71");
                    haiwai.add("78");
                    haiwai.add("74");
                    haiwai.add("72");
                    haiwai.add("69");
                    haiwai.add("70");
                    haiwai.add("73");
                    haiwai.add("75");
                    haiwai.add("76");
                    haiwai.add("77");
                    haiwai.add("79");
                    haiwai.add("80");
                    haiwai.add("81");
                    haiwai.add("82");
                    haiwai.add("83");
                    haiwai.add("85");
                    haiwai.add("86");
                    haiwai.add("87");
                    haiwai.add("88");
                    haiwai.add("89");
                    haiwai.add("92");
                    listChild.add(haiwai);
                }
            } else {
                // Without the tab column the ids come from the server cache; these are the cached
                // list objects themselves, not copies.
                listParent = serverParentIds;
                listChild = serverChildIds;
            }
        } else {
            // For the metro tab the ids are filled into the empty lists created above.
            fillNonMetroCodes(listParent, listChild);
        }

        //data
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("p", listParent);//区域id
        hashMap.put("c", listChild);//区域下的子集id

        return hashMap;
    }

    /**
     * Before setupView, areaLayout is null and only the flag is stored. The flag also decides
     * which source buildStaticData and getCurrentData use on every later call, so changing it
     * after setup changes which lists those methods return.
     */
    public void setShowMetro(boolean isShowMetro) {
        if (areaLayout != null) {
            if (isShowMetro) {
                areaLayout.setVisibility(VISIBLE);
            } else {
                areaLayout.setVisibility(GONE);
            }
        }

        showMetro = isShowMetro;
    }

    /**
     * Read only while parseResult builds names, so it must be set before the response arrives;
     * afterwards it has no effect.
     */
    public void setIsHouseNum(boolean isHouseNum) {
        showHouseNum = isHouseNum;
    }

    /**
     * These four getters hand back the lists produced by MapPoints unchanged and do not depend on
     * any state of this view.
     */
    public List<Map<String, String>> getSubwayLocation_1() {
        return MapPoints.getSamplePoints();
    }

    public List<Map<String, String>> getSubwayLocation_2() {
        return MapPoints.getDistrictPoints();
    }

    public List<Map<String, String>> getRegionLocation_1() {
        return MapPoints.getCompactPoints();
    }

    public List<Map<String, String>> getRegionLocation_2() {
        return MapPoints.getExtendedPoints();
    }

    /**
     * Inner (non-static) task so it can reach the view's fields. doInBackground runs off the main
     * thread, and onPostExecute runs on the main thread, where building and changing views is
     * allowed.
     */
    public class AreaDataTask extends AsyncTask<HashMap<String, String>, Void, HashMap<String, Object>> {

        @Override
        protected HashMap<String, Object> doInBackground(HashMap<String, String>... params) {
            // Only the background fetch runs here; params is passed through but fetchAreaData
            // builds its query without reading it.
            return fetchAreaData(params);
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            // Parsing and view setup happen here on the main thread because parseResult ends by
            // inflating the layout.
            parseResult(result);
        }

        protected HashMap<String, Object> fetchAreaData(HashMap<String, String>... params) {
            String httpUrl = "https://www.listings.example/Api/newhouse/areaOrderBy?";
            // The query has three fixed parameters: device, the app version name and the platform
            // SDK string. The whole URL is then passed to SignatureUtils.sign, and the signed
            // result is what gets requested.
            String sign = "device=android&version=" + AppInfo.getInstance().getVersionName() + "&sdk=" + Build.VERSION.SDK;
            String sigUrl = httpUrl + sign;
            String url = SignatureUtils.sign(sigUrl);

            // JsonParser.parse receives the signed URL, and its map is returned unchanged for
            // onPostExecute.
            HashMap<String, Object> oridata = JsonParser.parse(url);

            return oridata;
        }

        protected void parseResult(HashMap<String, Object> data) {
            // A null response shows a failure toast and stops, leaving the view without content.
            if (data == null || data.equals("null") || data.equals("")) {
                Toast.makeText(context, "獲取數據失敗", Toast.LENGTH_SHORT).show();
                return;
            }

            // A response without a "status" key is ignored without any message; a missing "data"
            // map is treated as empty.
            if (data.containsKey("status")) {
                String status = (String) data.get("status");
                HashMap<String, Object> hashMap_data;
                if (data.containsKey("data")) {
                    hashMap_data = (HashMap<String, Object>) data.get("data");
                } else {
                    hashMap_data = new HashMap<String, Object>();
                }

                //success
                if (status.equals("1")) {
                    // For status "1", the "area" list gives the parents and the "district" map
                    // gives each parent's children, keyed by the parent's id; missing keys are
                    // treated as empty.
                    List<HashMap<String, String>> listArea;
                    HashMap<String, Object> hashMapDistrict;

                    //area
                    if (hashMap_data.containsKey("area")) {
                        listArea = (List<HashMap<String, String>>) hashMap_data.get("area");
                    } else {
                        listArea = new ArrayList<HashMap<String, String>>();
                    }

                    //district
                    if (hashMap_data.containsKey("district")) {
                        hashMapDistrict = (HashMap<String, Object>) hashMap_data.get("district");
                    } else {
                        hashMapDistrict = new HashMap<String, Object>();
                    }

                    //区域/港铁
                    List<String> listA = new ArrayList<String>();
                    listA.add("區域");
                    listA.add("港鐵");

                    //港铁线路
                    List<String> listA_alt = new ArrayList<String>();

                    //线路下的站点
                    List<List<String>> listB_alt = new ArrayList<List<String>>();

                    //区域名称及id
                    List<String> listA_temp = new ArrayList<String>();
                    List<String> listZoneId = new ArrayList<String>();

                    //区域下的子集名称及id
                    List<List<String>> listB_temp = new ArrayList<List<String>>();
                    List<List<String>> listStreetId = new ArrayList<List<String>>();


                    // Each area entry becomes one parent name and one id at the same index, plus a
                    // child name list and id list of equal length, so getCurrentData can look ids
                    // up by position.
                    for (int i = 0; i < listArea.size(); i++) {
                        HashMap<String, String> keyValue = listArea.get(i);

                        //区域值
                        String zoneName = keyValue.get("name");
                        String a_num = keyValue.get("house_num");
                        String a_zoneid = keyValue.get("id");

                        // With showHouseNum, the count is appended to the label; a zone named 港島
                        // with house_num "12" is shown as 港島(12).
                        if (showHouseNum) {
                            zoneName = zoneName + "(" + a_num + ")";
                        }

                        // An id of "0" marks the unrestricted entry: it is shown as "不限" with an
                        // empty id and no children, which hides the child column when it is
                        // picked. Any other id, including a null one, is treated as a real parent.
                        if (a_zoneid == null || !a_zoneid.equals("0")) {
                            //区域值及id
                            listA_temp.add(zoneName);
                            listZoneId.add(a_zoneid);

                            //街道及街道id
                            List<String> listStreet = new ArrayList<String>();
                            List<String> listStreetId_temp = new ArrayList<String>();
                            // Each real parent's children start with "不限" and an empty id, the
                            // same layout as the local lists, so child index 0 always means "不限".
                            listStreet.add("不限");
                            listStreetId_temp.add("");

                            //街道
                            for (int j = 0; j < ((ArrayList<HashMap<String, String>>) hashMapDistrict.get(a_zoneid)).size(); j++) {
                                // The district list is looked up by the parent's id; each entry
                                // gives a name, a count used for the label, and an id.
                                keyValue = ((ArrayList<HashMap<String, String>>) hashMapDistrict.get(a_zoneid)).get(j);

                                //街道值
                                String streetName = keyValue.get("name");
                                String b_num = keyValue.get("house_num");
                                String b_zoneid = keyValue.get("id");

                                if (showHouseNum) {
                                    streetName = streetName + "(" + b_num + ")";
                                }

                                listStreet.add(streetName);
                                listStreetId_temp.add(b_zoneid);
                            }

                            listB_temp.add(listStreet);
                            listStreetId.add(listStreetId_temp);
                        } else {
                            //区域不限
                            listA_temp.add("不限");
                            listZoneId.add("");
                            listB_temp.add(new ArrayList<String>());
                            listStreetId.add(new ArrayList<String>());
                        }
                    }

                    // Tick lists follow the same rule as the local data: only the first parent is
                    // ticked, and every child list starts fully unticked with one entry per child.
                    List<String> listPTick = new ArrayList<String>();
                    List<List<String>> listCTick = new ArrayList<List<String>>();

                    //初始化勾选状态
                    for (int x = 0; x < listA_temp.size(); x++) {
                        if (x == 0) {
                            //区域
                            listPTick.add("1");
                        } else {
                            listPTick.add("");
                        }

                        //区域下的子集
                        List<String> list = new ArrayList<String>();
                        for (int y = 0; y < listB_temp.get(x).size(); y++) {
                            if (y == 0) {
                                list.add("");
                            } else {
                                list.add("");
                            }
                        }

                        listCTick.add(list);
                    }


                    /*
                     - - - 以下是港铁 - - -
                     */
                    //港铁线路
                    listA_alt.add("不限");
                    // The metro line and station lists repeat the local ones, so the metro tab
                    // looks the same whichever source supplies the regions.
                    listB_alt.add(new ArrayList<String>());

                    listA_alt.add("港島綫");
                    List<String> gangdaoxian = new ArrayList<String>();
                    gangdaoxian.add("不限");
                    gangdaoxian.add("堅尼地城");
                    gangdaoxian.add("香港大學");
                    gangdaoxian.add("西營盤");
                    gangdaoxian.add("上環");
                    gangdaoxian.add("中環");
                    gangdaoxian.add("金鐘");
                    gangdaoxian.add("灣仔");
                    gangdaoxian.add("銅鑼灣");
                    gangdaoxian.add("天后");
                    gangdaoxian.add("炮台山");
                    gangdaoxian.add("北角");
                    gangdaoxian.add("鰂魚涌");
                    gangdaoxian.add("太古");
                    gangdaoxian.add("西灣河");
                    gangdaoxian.add("筲箕灣");
                    gangdaoxian.add("杏花邨");
                    gangdaoxian.add("柴灣");
                    listB_alt.add(gangdaoxian);

                    listA_alt.add("觀塘綫");
                    List<String> guantangxian = new ArrayList<String>();
                    guantangxian.add("不限");
                    guantangxian.add("黃埔");
                    guantangxian.add("何文田");
                    guantangxian.add("油麻地");
                    guantangxian.add("旺角");
                    guantangxian.add("太子");
                    guantangxian.add("石硤尾");
                    guantangxian.add("九龍塘");
                    guantangxian.add("樂富");
                    guantangxian.add("黃大仙/新蒲崗");
                    guantangxian.add("鑽石山");
                    guantangxian.add("彩虹");
                    guantangxian.add("九龍灣");
                    guantangxian.add("牛頭角");
                    guantangxian.add("觀塘");
                    guantangxian.add("藍田");
                    guantangxian.add("油塘");
                    guantangxian.add("調景嶺");
                    listB_alt.add(guantangxian);

                    listA_alt.add("荃灣綫");
                    List<String> quanwanxian = new ArrayList<String>();
                    quanwanxian.add("不限");
                    quanwanxian.add("中環");
                    quanwanxian.add("金鐘");
                    quanwanxian.add("尖沙咀");
                    quanwanxian.add("佐敦");
                    quanwanxian.add("油麻地");
                    quanwanxian.add("旺角");
                    quanwanxian.add("太子");
                    quanwanxian.add("深水埗");
                    quanwanxian.add("長沙灣");
                    quanwanxian.add("荔枝角");
                    quanwanxian.add("美孚");
                    quanwanxian.add("荔景");
                    quanwanxian.add("葵芳");
                    quanwanxian.add("葵興");
                    quanwanxian.add("大窩口");
                    quanwanxian.add("荃灣");
                    listB_alt.add(quanwanxian);

                    listA_alt.add("將軍澳綫");
                    List<String> jiangjunaoxian = new ArrayList<String>();
                    jiangjunaoxian.add("不限");
                    jiangjunaoxian.add("北角");
                    jiangjunaoxian.add("鰂魚涌");
                    jiangjunaoxian.add("油塘");
                    jiangjunaoxian.add("調景嶺");
                    jiangjunaoxian.add("將軍澳");
                    jiangjunaoxian.add("坑口");
                    jiangjunaoxian.add("寶琳");
                    jiangjunaoxian.add("康城");
                    listB_alt.add(jiangjunaoxian);

                    listA_alt.add("東涌綫及迪士尼綫");
                    List<String> dongyongxian = new ArrayList<String>();
                    dongyongxian.add("不限");
                    dongyongxian.add("香港");
                    dongyongxian.add("九龍");
                    dongyongxian.add("奧運");
                    dongyongxian.add("南昌");
                    dongyongxian.add("荔景");
                    dongyongxian.add("青衣");
                    dongyongxian.add("東涌");
                    dongyongxian.add("欣澳");
                    dongyongxian.add("迪士尼");
                    listB_alt.add(dongyongxian);

                    listA_alt.add("東鐵綫");
                    List<String> dongtiexian = new ArrayList<String>();
                    dongtiexian.add("不限");
                    dongtiexian.add("紅磡");
                    dongtiexian.add("旺角東");
                    dongtiexian.add("九龍塘");
                    dongtiexian.add("大圍");
                    dongtiexian.add("沙田");
                    dongtiexian.add("火炭");
                    dongtiexian.add("馬場");
                    dongtiexian.add("大學");
                    dongtiexian.add("大埔墟");
                    dongtiexian.add("太和");
                    dongtiexian.add("粉嶺");
                    dongtiexian.add("上水");
                    dongtiexian.add("落馬洲");
                    dongtiexian.add("羅湖");
                    listB_alt.add(dongtiexian);

                    listA_alt.add("馬鞍山綫");
                    List<String> maanshanxian = new ArrayList<String>();
                    maanshanxian.add("不限");
                    maanshanxian.add("大圍");
                    maanshanxian.add("車公廟");
                    maanshanxian.add("沙田圍");
                    maanshanxian.add("第一城");
                    maanshanxian.add("石門");
                    maanshanxian.add("大水坑");
                    maanshanxian.add("恆安");
                    maanshanxian.add("馬鞍山");
                    maanshanxian.add("烏溪沙");
                    listB_alt.add(maanshanxian);

                    listA_alt.add("西鐵綫");
                    List<String> xitiexian = new ArrayList<String>();
                    xitiexian.add("不限");
                    xitiexian.add("紅磡");
                    xitiexian.add("尖東");
                    xitiexian.add("柯士甸");
                    xitiexian.add("南昌");
                    xitiexian.add("美孚");
                    xitiexian.add("荃灣西");
                    xitiexian.add("錦上路");
                    xitiexian.add("元朗");
                    xitiexian.add("朗屏");
                    xitiexian.add("天水圍");
                    xitiexian.add("兆康");
                    xitiexian.add("屯門");
                    listB_alt.add(xitiexian);

                    listA_alt.add("機場快綫");
                    List<String> jichangxian = new ArrayList<String>();
                    jichangxian.add("不限");
                    jichangxian.add("香港");
                    jichangxian.add("九龍");
                    jichangxian.add("青衣");
                    jichangxian.add("機場");
                    jichangxian.add("博覽館");
                    listB_alt.add(jichangxian);

                    listA_alt.add("南港島綫");
                    List<String> nangangxian = new ArrayList<String>();
                    nangangxian.add("不限");
                    nangangxian.add("金鐘");
                    nangangxian.add("海洋公園");
                    nangangxian.add("黃竹坑");
                    nangangxian.add("利東");
                    nangangxian.add("海怡半島");
                    listB_alt.add(nangangxian);

                    //港铁勾选状态
                    List<String> listPTick_alt = new ArrayList<String>();
                    List<List<String>> listCTick_alt = new ArrayList<List<String>>();

                    //初始化勾选状态
                    for (int x = 0; x < listA_alt.size(); x++) {
                        if (x == 0) {
                            //线路
                            listPTick_alt.add("1");
                        } else {
                            listPTick_alt.add("");
                        }

                        //线路下的站点
                        List<String> list = new ArrayList<String>();
                        for (int y = 0; y < listB_alt.get(x).size(); y++) {
                            if (y == 0) {
                                list.add("");
                            } else {
                                list.add("");
                            }
                        }

                        listCTick_alt.add(list);

                    }

                    //data
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();

                    hashMap.put("a", listA);//area
                    hashMap.put("p", listA_temp);//区域
                    hashMap.put("p2", listA_alt);//港铁
                    hashMap.put("c", listB_temp);//区域下的子集
                    hashMap.put("c2", listB_alt);//港铁下的子集
                    hashMap.put("pt", listPTick);//区域的勾选状态
                    hashMap.put("pt2", listPTick_alt);//港铁的勾选状态
                    hashMap.put("ct", listCTick);//区域下的子集的勾选状态
                    hashMap.put("ct2", listCTick_alt);//港铁下的子集的勾选状态

                    //cache
                    cachedData = hashMap;
                    // The cache must be filled before setupView, because setupView calls
                    // buildStaticData, which returns cachedData when showMetro is false. The
                    // server ids are stored for getCurrentData.
                    serverParentNames = listA_temp;
                    serverParentIds = listZoneId;
                    serverChildNames = listB_temp;
                    serverChildIds = listStreetId;

                    // The layout is built only here, so a failed or non-"1" response leaves the
                    // view empty.
                    setupView(context);

                    if (listener != null) {
                        // The listener gets the raw response map, not the built lists.
                        listener.onDataLoaded(data);
                    }


                } else if (status.equals("0")) {
                    //fail
                    String msg = hashMap_data.containsKey("msg") ? (String) hashMap_data.get("msg") : "獲取數據失敗";
                    // For status "0", the server's "msg" is shown if present, otherwise a generic
                    // failure text; any other status value does nothing.
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Fills the id lists that getCurrentData returns when the second tab is selected. There are 11
     * parents ("" then "1" to "10"), and each child list has the same count as the matching metro
     * line's stations in buildStaticData, including the leading "" for "不限", so station position j
     * gets the id at position j.
     */
    private void fillNonMetroCodes(List<String> listParent, List<List<String>> listChild) {
        //初始化默认项
        listParent.add("");
        //区域下的子集
        listChild.add(new ArrayList<>());

        listParent.add("1");
        List<String> s1 = new ArrayList<>();
        s1.add("");
        s1.add("103");
        s1.add("104");
        s1.add("105");
        s1.add("1");
        s1.add("2");
        s1.add("3");
        s1.add("4");
        s1.add("5");
        s1.add("6");
        s1.add("7");
        s1.add("8");
        s1.add("9");
        s1.add("10");
        s1.add("11");
        s1.add("12");
        s1.add("13");
        s1.add("14");
        listChild.add(s1);

        listParent.add("2");
        List<String> s2 = new ArrayList<>();
        s2.add("");
        s2.add("111");
        s2.add("112");
        s2.add("15");
        s2.add("16");
        s2.add("17");
        s2.add("18");
        s2.add("19");
        s2.add("20");
        s2.add("21");
        s2.add("22");
        s2.add("23");
        s2.add("24");
        s2.add("25");
        s2.add("26");
        s2.add("27");
        s2.add("28");
        s2.add("29");
        listChild.add(s2);

        listParent.add("3");
        List<String> s3 = new ArrayList<>();
        s3.add("");
        s3.add("30");
        s3.add("31");
        s3.add("32");
        s3.add("33");
        s3.add("34");
        s3.add("35");
        s3.add("36");
        s3.add("37");
        s3.add("38");
        s3.add("39");
        s3.add("40");
        s3.add("41");
        s3.add("42");
        s3.add("43");
        s3.add("44");
        s3.add("45");
        listChild.add(s3);

        listParent.add("4");
        List<String> s4 = new ArrayList<>();
        s4.add("");
        s4.add("46");
        s4.add("47");
        s4.add("48");
        s4.add("49");
        s4.add("50");
        s4.add("51");
        s4.add("52");
        s4.add("53");
        listChild.add(s4);

        listParent.add("5");
        List<String> s5 = new ArrayList<>();
        s5.add("");
        s5.add("54");
        s5.add("55");
        s5.add("56");
        s5.add("57");
        s5.add("58");
        s5.add("59");
        s5.add("60");
        s5.add("61");
        s5.add("62");
        listChild.add(s5);

        listParent.add("6");
        List<String> s6 = new ArrayList<>();
        s6.add("");
        s6.add("63");
        s6.add("64");
        s6.add("65");
        s6.add("66");
        s6.add("67");
        s6.add("68");
        s6.add("69");
        s6.add("70");
        s6.add("71");
        s6.add("72");
        s6.add("73");
        s6.add("74");
        s6.add("75");
        s6.add("76");
        listChild.add(s6);

        listParent.add("7");
        List<String> s7 = new ArrayList<>();
        s7.add("");
        s7.add("77");
        s7.add("78");
        s7.add("79");
        s7.add("80");
        s7.add("81");
        s7.add("82");
        s7.add("83");
        s7.add("84");
        s7.add("85");
        listChild.add(s7);

        listParent.add("8");
        List<String> s8 = new ArrayList<>();
        s8.add("");
        s8.add("86");
        s8.add("87");
        s8.add("88");
        s8.add("89");
        s8.add("90");
        s8.add("91");
        s8.add("92");
        s8.add("93");
        s8.add("94");
        s8.add("95");
        s8.add("96");
        s8.add("97");
        listChild.add(s8);

        listParent.add("9");
        List<String> s9 = new ArrayList<>();
        s9.add("");
        s9.add("98");
        s9.add("99");
        s9.add("100");
        s9.add("101");
        s9.add("102");
        listChild.add(s9);

        listParent.add("10");
        List<String> s10 = new ArrayList<>();
        s10.add("");
        s10.add("106");
        s10.add("107");
        s10.add("108");
        s10.add("109");
        s10.add("110");
        listChild.add(s10);

    }
}
