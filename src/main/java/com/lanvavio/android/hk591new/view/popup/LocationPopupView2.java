/*
 * Builds a two-column property-type filter: the left list holds the main categories and the right
 * list holds the sub-types of whichever category is selected. Both lists are fed from the parallel
 * lists made by buildLocationData. Tick state lives in parentTicks and childTicks as strings,
 * where "1" means ticked. The adapters hold references to these same lists, so the click handlers
 * change them in place and then call notifyDataSetChanged. A left click shows that category's
 * sub-types and ticks only that category; a right click ticks one sub-type and re-derives the left
 * tick, and each click is then reported to the hosting context through ItemClickCallback.
 */
package com.lanvavio.android.hk591new.view.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.view.popup.adapter.MultiChoiceAdapter;
import com.lanvavio.android.hk591new.view.popup.adapter.SingleChoiceAdapter;
import com.lanvavio.android.hk591new.view.popup.callback.ItemClickCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 篩選用的二級列表畫面
 */
public class LocationPopupView2 extends LinearLayout {
    private ListView parentListView;
    /** ListView右側的物件*/
    private ListView childListView;

    /**
     * Left-column labels; index i here matches index i of childLists, parentTicks and childTicks.
     */
    private List<String> parentItems;
    /**
     * Sub-type labels per category; an empty inner list means the category has no right column.
     */
    private List<List<String>> childLists;

    /**
     * Backing list of the right adapter, refilled from childLists on each left click.
     */
    private List<String> childItems;
    /** 左側勾選狀態 */
    private List<String> parentTicks;
    /**
     * Per-category tick lists, each as long as the matching childLists entry; any value other than
     * "1" counts as unticked.
     */
    private List<List<String>> childTicks;

    private SingleChoiceAdapter parentAdapter;
    private MultiChoiceAdapter childAdapter;
    private boolean showOverseas;// 是否加入海外物業
    /**
     * Host context, cast during initViews; it receives every click after the tick state has been
     * updated.
     */
    private ItemClickCallback callback;

    /**
     * Instantiates a new Location popup view 2.
     *
     * @param context       the context
     * @param show_oversear 是否加入海外物業
     */
    public LocationPopupView2(Context context, boolean show_oversear) {
        super(context);
        showOverseas = show_oversear;
        initViews(context);
    }

    private void initViews(Context context) {
        try {
            // The context must implement ItemClickCallback; any other context makes construction
            // fail with a ClassCastException.
            callback = (ItemClickCallback) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implement OnItemClickCallBack");
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_pop_location, LocationPopupView2.this, true);
        ((LinearLayout) findViewById(R.id.lv_a_layout)).setVisibility(GONE);

        HashMap<String, Object> data = buildLocationData();
        parentItems = (List<String>) data.get("p");
        childLists = (List<List<String>>) data.get("c");

        parentTicks = (List<String>) data.get("pt");
        childTicks = (List<List<String>>) data.get("ct");

        parentListView = (ListView) findViewById(R.id.lv_p);
        childListView = (ListView) findViewById(R.id.lv_c);

        childItems = new ArrayList<>();
        // Category 0 is shown first; copying it instead of using childLists.get(0) directly keeps
        // the source list intact when childItems is cleared later.
        childItems.addAll(childLists.get(0));

        parentAdapter = new SingleChoiceAdapter(context, R.layout.popup_item, parentItems, R.drawable.normal, R.drawable.press);

        childAdapter = new MultiChoiceAdapter(context, R.layout.item_popup_mult, childItems, R.drawable.normal2, R.drawable.press2);
        // 預設選中第一個
        parentAdapter.setSelectedPosition(0);
        // setTicks keeps a reference, so later in-place edits of parentTicks show on the next
        // notify without calling setTicks again.
        parentAdapter.setTicks(parentTicks);

        childAdapter.setTicks(childTicks.get(0));

        // 右側無子項時隱藏右側列表
        if (childLists.get(0).size() > 0) {
            ((View) childListView.getParent()).setVisibility(VISIBLE);
        } else {
            // Category 0 from buildLocationData always has no sub-types, so construction always
            // takes this branch: the left "不限" row starts ticked and the right column starts
            // hidden.
            parentTicks.set(0, "1");
            ((View) childListView.getParent()).setVisibility(GONE);
        }

        parentListView.setAdapter(parentAdapter);

        childListView.setAdapter(childAdapter);

        parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                parentAdapter.setSelectedPosition(position);
                parentAdapter.notifyDataSetChanged();
                // The right adapter was built on childItems, so refilling this same list in place
                // is what changes the rows it shows.
                childItems.clear();
                childItems.addAll(childLists.get(position));

                // -1 drops the right-side selection when switching category.
                childAdapter.setSelectedPosition(-1);
                childAdapter.setTicks(childTicks.get(position));
                // Scrolls the right list back to its first row.
                childListView.setSelection(0);
                childAdapter.notifyDataSetChanged();

                // 清除左側所有勾選及目前右側的勾選
                for (int i = 0; i < parentTicks.size(); i++) {
                    // All left rows are reset here and the clicked one is set again below, so only
                    // one left row stays ticked.
                    parentTicks.set(i, "0");
                }
                for (int i = 0; i < childTicks.get(position).size(); i++) {
                    // Only the clicked category's sub-type ticks are reset to "0"; other
                    // categories keep theirs.
                    childTicks.get(position).set(i, "0");
                }
                // 父分類下沒有子分類時隱藏右側列表
                if (childLists.get(position).size() > 0) {
                    ((View) childListView.getParent()).setVisibility(VISIBLE);
                } else {

                    ((View) childListView.getParent()).setVisibility(GONE);
                }
                parentTicks.set(position, "1");//左邊區域被選住
                childAdapter.notifyDataSetChanged();
                parentAdapter.notifyDataSetChanged();
                // Reported last, so the callback reads the updated tick lists through the getters.
                callback.onItemClick(LocationPopupView2.this, parent, view, position, id);
            }
        });

        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The left selection decides which category's tick list this click edits.
                int cureentParentPosition = parentAdapter.getSelectedPosition();

                // 判斷是否為已勾選的 區域
                List<String> nowChildTicks = childTicks.get(cureentParentPosition);
                boolean isNowSelected = (nowChildTicks.get(position) != null && nowChildTicks.get(position).equals("1")) ? true : false;

                // Every tick of this category is cleared first, so after the click at most one
                // sub-type stays ticked.
                for (int i = 0; i < childTicks.get(cureentParentPosition).size(); i++) {
                    childTicks.get(cureentParentPosition).set(i, "0");
                }
                // 點選的項目一律設為勾選
                String nowTick = (isNowSelected ? false : isNowSelected) ? "0" : "1";
                childTicks.get(cureentParentPosition).set(position, nowTick);
                // 右側area，被選到
                childAdapter.setTicks(childTicks.get(cureentParentPosition));
                childAdapter.setSelectedPosition(position);
                childAdapter.notifyDataSetChanged();

                // 判斷左邊需不需要勾選
                int tickLength=0;
                // Counts ticked sub-types; e.g. ticks ["0","1","0"] give 1, so the left row
                // becomes "1", while all unticked would give "0".
                for (int i = 0; i < childTicks.get(cureentParentPosition).size(); i++) {
                    boolean isTickSelectd = (childTicks.get(cureentParentPosition).get(i) != null && childTicks.get(cureentParentPosition).get(i).equals("1")) ? true : false;
                    if(isTickSelectd){
                        tickLength++;
                    }
                }
                String parentTickNow = tickLength > 0 ? "1" : "0";
                parentTicks.set(cureentParentPosition, parentTickNow);//左邊區域被選住
                parentAdapter.notifyDataSetChanged();
                // The callback gets the right list as parent and the sub-type position.
                callback.onItemClick(LocationPopupView2.this, parent, view, position, id);
            }
        });
    }

    public SingleChoiceAdapter getParentAdapter() {
        return parentAdapter;
    }

    /**
     * Returns the live list rather than a copy; the same holds for the other getters here, so
     * callers see the values the handlers just wrote.
     */
    public List<String> getParentList() {
        return parentItems;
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

    /**
     * Neither tick setter notifies an adapter; call refreshChildAdapter or refreshParentAdapter
     * afterwards to redraw.
     */
    public void setChildTicks(List<List<String>> cTicks) {
        if (cTicks == null) return;
        // Sizes come from a fresh build, not from cTicks, so cTicks needs at least as many
        // categories and entries per category, or get() throws; extra entries are ignored. Values
        // are copied into the existing lists so the adapters keep their references.
        List<List<String>> childLists = (List<List<String>>) buildLocationData().get("c");

        for (int i = 0; i < parentItems.size(); i++) {//左邊
            for (int j = 0; j < childLists.get(i).size(); j++) {//右邊
                childTicks.get(i).set(j, cTicks.get(i).get(j));
            }
        }
    }

    public void setParentTicks(List<String> pTicks) {
        if (pTicks == null) return;

        // Missing entries become "", which reads as unticked; e.g. with seven categories and a
        // pTicks of size 2, rows 2 to 6 get "".
        for (int i = 0; i < parentTicks.size(); i++) {
            String nowTick = "";
            if (pTicks.size() > i) {
                nowTick = pTicks.get(i);
            }
            parentTicks.set(i, nowTick);
        }
    }

    /**
     * 刷新 右側Adapter
     */
    public void refreshChildAdapter() {
        childAdapter.notifyDataSetChanged();
    }

    public void refreshParentAdapter() {
        parentAdapter.notifyDataSetChanged();
    }

    /**
     * 建立左右兩側的選單資料及勾選狀態
     *
     * @return the hash map
     */
    private HashMap<String, Object> buildLocationData() {
        // The category order here fixes the indices used by both tick lists and by buildCodeData.
        ArrayList<String> p = new ArrayList<String>();
        ArrayList<ArrayList<String>> c = new ArrayList<ArrayList<String>>();
        p.add("不限");
        c.add(new ArrayList<String>());

        //--第1個分類
        p.add("住宅");//1
        List<String> cList_1 = new ArrayList<>();
        cList_1.add("不限");
        cList_1.add("屋苑");//1
        cList_1.add("單棟式大廈");//2
        cList_1.add("村屋");//3
        cList_1.add("居屋/公屋");//5
        cList_1.add("唐樓");//4
        cList_1.add("洋房/獨立屋");//6
        c.add((ArrayList<String>) cList_1);

        p.add("寫字樓");//2
        c.add(new ArrayList<String>());

        p.add("工廠大廈");//3
        c.add(new ArrayList<String>());

        p.add("商舖");//4
        List<String> cList_2 = new ArrayList<>();
        cList_2.add("不限");
        cList_2.add("地鋪");//1
        cList_2.add("樓上鋪");//2
        cList_2.add("商場");//3
        cList_2.add("其他");//4
        c.add((ArrayList<String>) cList_2);

        p.add("車位");//5
        List<String> cList_3 = new ArrayList<>();
        cList_3.add("不限");
        cList_3.add("室內私家車位");//--1
        cList_3.add("室內貨車車位");//--2
        cList_3.add("室外私家車位");//--3
        cList_3.add("室外貨車車位");//--4
        c.add((ArrayList<String>) cList_3);

        p.add("土地");//6
        c.add(new ArrayList<String>());

        //海外物業囉
        if (showOverseas) {
            // Added only when showOverseas is set, so there are seven or eight categories.
            p.add("海外物業");//海外物業 7
            c.add(new ArrayList<String>());
        }

        // 建立左右兩側的勾選狀態
        List<String> pticks = new ArrayList<>();
        List<List<String>> cticks = new ArrayList<>();
        for (int i = 0; i < p.size(); i++) {
            // Left ticks start as "0" and right ticks as ""; both read as unticked.
            pticks.add("0");
            List<String> temp = new ArrayList<>();
            for (int j = 0; j < c.get(i).size(); j++) {
                temp.add("");
            }
            cticks.add(temp);
        }

        // These keys are the ones initViews reads back.
        HashMap<String, Object> data = new HashMap<>();
        data.put("p", p);
        data.put("c", c);
        data.put("pt", pticks);
        data.put("ct", cticks);
        return data;
    }

    /**
     * 代號設定的次選單資料
     *
     * @return the hash map
     */
    public HashMap<String, Object> buildCodeData() {
        // Mirrors buildLocationData index for index with code strings; e.g. 住宅 → 居屋/公屋 sits at
        // [1][4] and maps to "5", while 唐樓 at [1][5] maps to "4". Each "不限" entry maps to "".
        ArrayList<String> p = new ArrayList<String>();
        ArrayList<ArrayList<String>> c = new ArrayList<ArrayList<String>>();
        //----不限----
        p.add("");
        c.add(new ArrayList<String>());

        //--第1個分類--
        p.add("1");
        List<String> cList_1 = new ArrayList<>();
        cList_1.add("");
        cList_1.add("1");
        cList_1.add("2");
        cList_1.add("3");
        cList_1.add("5");
        cList_1.add("4");
        cList_1.add("6");
        c.add((ArrayList<String>) cList_1);

        //--第2個分類--
        p.add("2");
        c.add(new ArrayList<String>());

        //--第3個分類--
        p.add("3");
        c.add(new ArrayList<String>());

        //--第4個分類--
        p.add("4");
        List<String> cList_2 = new ArrayList<>();
        cList_2.add("");
        cList_2.add("1");
        cList_2.add("2");
        cList_2.add("3");
        cList_2.add("4");
        c.add((ArrayList<String>) cList_2);

        //--第5個分類--
        p.add("5");
        List<String> cList_3 = new ArrayList<>();
        cList_3.add("");
        cList_3.add("1");
        cList_3.add("2");
        cList_3.add("3");
        cList_3.add("4");
        c.add((ArrayList<String>) cList_3);

        //--第6個分類 土地--
        p.add("6");
        c.add(new ArrayList<String>());

        //海外物業囉
        if (showOverseas) {
            p.add("7");//海外物業 7
            c.add(new ArrayList<String>());
        }

        // Unlike buildLocationData, this returns no tick lists, only "p" and "c".
        HashMap<String, Object> data = new HashMap<>();
        data.put("p", p);
        data.put("c", c);
        return data;
    }
}
