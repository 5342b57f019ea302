/*
 * A filter popup for listings with two linked lists: a parent list of filter groups (room count,
 * listing source and, when hasSort is set, sort order) and a child list showing the options of the
 * selected group. getTickData builds the group labels, option labels and tick-state lists, and
 * initView wires them into ParentAdapter and ChildAdapter. initView also forwards every click,
 * including the cancel and search buttons, to the hosting Context as an ItemClickCallback. Tick
 * state is kept as "1" for ticked; any other value counts as unticked. The tick lists are shared
 * by reference with the adapters, so they are changed in place, never replaced.
 */
package com.lanvavio.android.hk591new.view.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.view.popup.adapter.ChildAdapter;
import com.lanvavio.android.hk591new.view.popup.adapter.ParentAdapter;
import com.lanvavio.android.hk591new.view.popup.base.ViewPopupBase;
import com.lanvavio.android.hk591new.view.popup.callback.ItemClickCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewMoreSale extends ViewPopupBase {
    private ListView parentListView, childListView;
    /**
     * The tick lists hold "1" for ticked; both "" and "0" count as unticked. childItems is the one
     * list the child adapter displays, refilled from childList3 whenever the selected group
     * changes.
     */
    private List<String> parentList3, parentTicks3, childItems;       // parent, 儲存是否打勾
    private List<List<String>> childList3, childTicks3;        // child, 儲存是否打勾
    private ParentAdapter parentAdapter3;    //parent
    private ChildAdapter childAdapter3;    //child
    private ItemClickCallback callback;
    /**
     * Decides whether getTickData and getDefaultData add the third group, sort order; it affects
     * only data built after it is set.
     */
    private boolean hasSort = true;

    public ViewMoreSale(Context context) {
        super(context);
    }

    public ViewMoreSale(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getView() {
        return R.layout.group_home_search_supplement;
    }

    /* 產生parent與child排序資料 */
    @Override
    protected HashMap<String, Object> getTickData() {

        // Returns a map keyed "p" (group labels), "c" (option labels per group), "pt" (group
        // ticks) and "ct" (option ticks per group, one entry per option). With hasSort true there
        // are 3 groups of 6, 3 and 10 options.
        List<String> parent = new ArrayList<>();
        List<List<String>> child = new ArrayList<>();
        List<String> pc = null, pt = null;
        List<List<String>> ct = null;

        //parent spacing
        parent.add("間隔");     //parent
        pc = new ArrayList<>();
        pc.add("不限");
        pc.add("1房");
        pc.add("2房");
        pc.add("3房");
        pc.add("4房");
        pc.add("5房以上 ");
        child.add(pc);
        // parent plate source
        parent.add("盤源");     //parent
        pc = new ArrayList<>();
        pc.add("不限");
        pc.add("業主盤");
        pc.add("代理盤");
        child.add(pc);      //child
        // parent sorting
        if (hasSort) {
            parent.add("排序");     //parent
            pc = new ArrayList<>();
            pc.add("更新時間從新到舊");
            pc.add("更新時間從舊到新");
            pc.add("實用面積從大到小");
            pc.add("實用面積從小到大");
            pc.add("售價從大到小");
            pc.add("售價從小到大");
            pc.add("瀏覽人數從多到少");
            pc.add("瀏覽人數從少到多");
            pc.add("刊登時間從新到舊");
            pc.add("刊登時間從舊到新");
            child.add(pc);      //child
        }
        //parent tick, child tick, and default data
        pt = new ArrayList<>();
        ct = new ArrayList<>();
        for (int i = 0; i < parent.size(); i++) {
            // Only the first group starts ticked, which matches the first group being the one
            // selected when initView opens the popup.
            if (i == 0) {
                pt.add("1");
            } else {
                pt.add("");
            }
            List<String> c = new ArrayList<>();
            for (int j = 0; j < child.get(i).size(); j++) {
                boolean originPosition = (i == 0 && j == 0);
                boolean save = (i == 1 && j == 0);
                boolean save2 = (i == 2 && j == 0);
                boolean save3 = (i == 3 && j == 0);
                boolean save4 = (i == 4 && j == 0);
                boolean save5 = (i == 5 && j == 0);
                boolean save6 = (i == 6 && j == 0);
                // Both branches add "", so every option tick starts unticked no matter which group
                // or position it is.
                if (originPosition || save || save2 || save3 || save4 || save5 || save6) {
                    c.add("");
                } else {
                    c.add("");
                }
            }
            ct.add(c);
        }


        HashMap<String, Object> data = new HashMap<>();
        data.put("p", parent);
        data.put("c", child);
        data.put("pt", pt);
        data.put("ct", ct);
        return data;
    }

    // Same structure as getTickData(), holding the value behind each child item.
    @Override
    public HashMap<String, Object> getDefaultData() {
        // Each code sits at the same group and index as the label built by getTickData. For
        // example, group 1, index 1 here pairs with the second listing-source label there. Any
        // label added, removed or reordered there must be matched here. There is no "pt"/"ct"
        // entry.
        List<String> parent = new ArrayList<>();
        List<List<String>> child = new ArrayList<>();
        List<String> pc = null;

        parent.add("間隔");     //parent
        pc = new ArrayList<>();
        pc.add("0");
        pc.add("1");
        pc.add("2");
        pc.add("3");
        pc.add("4");
        pc.add("5 ");
        child.add(pc);

        parent.add("盤源");     //parent
        pc = new ArrayList<>();
        pc.add("");
        pc.add("2");
        pc.add("3");
        child.add(pc);

        if (hasSort) {
            parent.add("排序");     //parent
            pc = new ArrayList<>();
            pc.add("42");
            pc.add("41");
            pc.add("22");
            pc.add("21");
            pc.add("12");
            pc.add("11");
            pc.add("52");
            pc.add("51");
            pc.add("32");
            pc.add("31");
            child.add(pc);     //child
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("p", parent);
        data.put("c", child);
        return data;
    }

    @Override
    public void clearTicks() {
        // Resets every group and option tick to "" in place and then refreshes both lists. It
        // needs initView to have run first, since the lists and adapters are only created there.
        for (int i = 0; i < parentList3.size(); i++) {
            parentTicks3.set(i, "");
            int size = childTicks3.get(i).size();
            for (int j = 0; j < size; j++) {
                childTicks3.get(i).set(j, "");
            }
        }
        childAdapter3.notifyDataSetChanged();
        parentAdapter3.notifyDataSetChanged();
    }

    @Override
    public void notifyChildAdapter() {
        childAdapter3.notifyDataSetChanged();
    }

    @Override
    public void notifyParentAdapter() {
        parentAdapter3.notifyDataSetChanged();
    }

    @Override
    public List<List<String>> getChildList() {
        return childList3;
    }

    @Override
    public List<List<String>> getChildTicks() {
        return childTicks3;
    }

    @Override
    public ParentAdapter getParentAdapter() {
        return parentAdapter3;
    }

    @Override
    public List<String> getParentList() {
        return parentList3;
    }

    @Override
    public List<String> getParentTicks() {
        return parentTicks3;
    }

    public void initView(Context context) {
        //set OnItemClickCallBack
        try {
            // The hosting Context must implement ItemClickCallback; any other Context fails here
            // with a ClassCastException.
            callback = (ItemClickCallback) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + "must implement OnItemClickCallBack");
        }
        //set root layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(getView(), this, true);

        //cancel button
        final Button save2 = (Button) findViewById(R.id.btn_cancel);
        save2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two buttons share the callback with the lists but pass a null AdapterView,
                // with position 0 for cancel and 1 for search and id -1. The receiver tells them
                // apart by those values.
                callback.onItemClick(ViewMoreSale.this, null, save2, 0, -1);
            }
        });

        //save button
        final Button save = (Button) findViewById(R.id.btn_beginsearch);
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onItemClick(ViewMoreSale.this, null, save, 1, -1);
            }
        });

        /* set data */
        HashMap<String, Object> data = getTickData();
        // These four lists become the live state. The adapters, the getters and
        // setChildTicks/setParentTicks all work on these same objects.
        parentList3 = (List<String>) data.get("p");
        childList3 = (List<List<String>>) data.get("c");
        parentTicks3 = (List<String>) data.get("pt");
        childTicks3 = (List<List<String>>) data.get("ct");

        /* init layout */
        parentListView = (ListView) this.findViewById(R.id.group_home_search_supplement_parent_list);
        // Both the parent and the child ListView must exist in the group_home_search_supplement
        // layout, or the calls below fail on null.
        childListView = (ListView) this.findViewById(R.id.group_home_search_supplement_child_list);

        //set 2nd ListView
        childItems = new ArrayList<>();
        // get the first of parent data's child item
        childItems.addAll(childList3.get(0));

        // set adapters
        parentAdapter3 = new ParentAdapter(
                context,    //context
                R.layout.group_home_search_supplement_parent_row, // one row layout
                parentList3,    //list item
                R.id.imgView_ps_hl_arrow,   //highlight image resource id
                R.id.imgView_ps_check);   //image resource id
        childAdapter3 = new ChildAdapter(
                context,    //context
                R.layout.group_home_search_supplement_child_row,  // one row layout
                childItems,    //list item
                R.id.imgView_cs_hl_tick,  //highlight image resource id
                R.id.imgVies_cs_check);   //image resource id

        //init setting
        parentAdapter3.setSelectedPosition(0);        //default
        parentAdapter3.setTicks(parentTicks3);
        childAdapter3.setTicks(childTicks3.get(0));
        // When the first group has no options, the group itself counts as the choice: it is ticked
        // and the child panel (the ListView's parent) is hidden. Here the first group has 6
        // options, so the panel stays visible.
        if (childList3.get(0).size() > 0) {
            ((View) childListView.getParent()).setVisibility(VISIBLE);
        } else {
            parentTicks3.set(0, "1");   //设置第一个被选
            ((View) childListView.getParent()).setVisibility(GONE);
        }

        parentListView.setAdapter(parentAdapter3);
        childListView.setAdapter(childAdapter3);

        parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //操作parent項目-----------------------
                // reset the color of parent list item highlight the border of clicked parent item
                parentAdapter3.setSelectedPosition(position);
                parentAdapter3.notifyDataSetChanged();

                // change child data
                childItems.clear();
                // The adapter keeps a reference to childItems, so it is cleared and refilled
                // rather than reassigned. The adapter is then given this group's own tick list, so
                // later option clicks write straight into childTicks3.
                childItems.addAll(childList3.get(position));
                childAdapter3.setSelectedPosition(-1);    //reset highlight

                // i have to add this method since I update the adapter data source.
                childAdapter3.setTicks(childTicks3.get(position));

                //直接设置首位來选
                childListView.setSelection(0);
                childAdapter3.notifyDataSetChanged();

                callback.onItemClick(ViewMoreSale.this, adapterView, view, position, id);
            }
        });

        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The option's group comes from the parent adapter's current selection, so this
                // relies on the parent click handler having updated it before the child list shows
                // a group's options.
                int parentPosition = parentAdapter3.getSelectedPosition();

                //操作child項目-----------------------
                // (1)設置child的選中與否

                List<String> childTickPositions = childTicks3.get(parentPosition);
                boolean hightlightChildTicked = (childTickPositions.get(position)) != null &&
                        childTickPositions.get(position).equals("1");

                /* single choice within these groups */
                if (parentPosition == 0 ||   //房間數
                        parentPosition == 1 ||  //盤源
                        parentPosition == 2 //排序
                        ) {
                    // Turn off all ticks.
                    for (int i = 0; i < childTicks3.get(parentPosition).size(); i++) {
                        childTicks3.get(parentPosition).set(i, "0");
                    }
                    if (hightlightChildTicked) {
                        hightlightChildTicked = false;
                    }
                }

                // 才放入highlight(new)
                String haveChildTicked = hightlightChildTicked ? "0" : "1";
                childTicks3.get(parentPosition).set(position, haveChildTicked);
                childAdapter3.setTicks(childTicks3.get(parentPosition));  //because of high light kind of things
                childAdapter3.setSelectedPosition(position);          //child做選取效果
                childAdapter3.notifyDataSetChanged();

                // (2)設置parent的選中與否
                // if child取消选，parent仍需要check選還是不選
                int result = 0;
                // The group is ticked when at least one of its options is "1". In the example
                // above one option is ticked, so parentTicks3[1] becomes "1".
                for (int i = 0; i < childTicks3.get(parentPosition).size(); i++) {
                    boolean ttt = (childTicks3.get(parentPosition).get(i) != null && childTicks3.get(parentPosition).get(i).equals("1")) ? true : false;
                    if (ttt)
                        ++result;// count ticked children
                }
                String par = result > 0 ? "1" : "0";
                parentTicks3.set(parentPosition, par);  //child最後結果反應到parent打勾, 在操作完child后
                parentAdapter3.notifyDataSetChanged();
                callback.onItemClick(ViewMoreSale.this, adapterView, view, position, id);

            }
        });
    }

    @Override
    public void setChildTicks(List<List<String>> items) {
        // getTickData is rebuilt only to learn each group's option count, and items[i][j] is
        // copied into the existing lists so the adapters see it. items needs at least as many
        // groups and options as the popup, or get throws IndexOutOfBoundsException. Nothing is
        // redrawn here; notifyChildAdapter handles that.
        if (items == null) return;
        //get identical data
        HashMap<String, Object> map = getTickData();
        //only update items in the parent that already exists
        List<List<String>> childs = (List<List<String>>) map.get("c");
        for (int i = 0; i < parentList3.size(); i++) {
            for (int j = 0; j < childs.get(i).size(); j++) {
                childTicks3.get(i).set(j, items.get(i).get(j));
            }
        }
    }

    public void setHasSort(boolean hasSort) {
        this.hasSort = hasSort;
    }

    @Override
    public void setParentTicks(List<String> items) {
        // Copies one tick per group from items into the live list, using the group count from a
        // fresh getTickData. items must be at least that long. The adapters are not refreshed
        // here.
        if (items == null) return;
        //get identical data
        HashMap<String, Object> map = getTickData();
        List<String> parent = (List<String>) map.get("p");
        //only update items in the parent that already exists
        for (int i = 0; i < parent.size(); i++) {
            parentTicks3.set(i, items.get(i));
        }
    }
}
