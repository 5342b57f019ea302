/*
 * A sort-order popup built as a two-list layout in which every parent row is a sort option and no
 * parent has child options. buildSortItems makes seven parent labels with empty child lists and
 * all-"0" ticks. initView, called from both constructors, wires them into ParentAdapter and
 * ChildAdapter, ticks the first option and hides the child panel. Parent clicks give single-choice
 * ticking. Every click is forwarded to the hosting Context, which must implement
 * ItemClickCallback. The tick lists are shared with the adapters and changed in place.
 */
package com.lanvavio.android.hk591new.view.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.view.popup.adapter.ChildAdapter;
import com.lanvavio.android.hk591new.view.popup.adapter.ParentAdapter;
import com.lanvavio.android.hk591new.view.popup.callback.ItemClickCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewOrderNew extends LinearLayout {
    private ParentAdapter parentAdapter;
    private ChildAdapter childAdapter;
    private List<List<String>> childList, childTicks;
    private ItemClickCallback callback;
    private List<String> parentList, parentTicks, childItems;
    private ListView parentListView, childListView;

    public ViewOrderNew(Context context) {
        super(context);
        // The whole popup is built during construction, so the getters and setters can be used as
        // soon as the view exists.
        initView(context);
    }

    public ViewOrderNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        try {
            // A Context that does not implement ItemClickCallback is rejected here with a
            // ClassCastException.
            callback = (ItemClickCallback) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implement OnItemClickCallBack");
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // group_popup must contain lay_first and both list views. lay_first is hidden, so only the
        // two lists show.
        inflater.inflate(R.layout.group_popup, this, true);

        ((LinearLayout) findViewById(R.id.lay_first)).setVisibility(View.GONE);

        // init data
        HashMap<String, Object> data = buildSortItems();
        // These lists are the live state shared with the adapters, the getters and
        // setChildTicks/setParentTicks.
        parentList = (List<String>) data.get("p");
        childList = (List<List<String>>) data.get("c");
        parentTicks = (List<String>) data.get("pt");
        childTicks = (List<List<String>>) data.get("ct");

        // init layout
        parentListView = (ListView) this.findViewById(R.id.group_home_search_supplement_parent_list);
        childListView = (ListView) this.findViewById(R.id.group_home_search_supplement_child_list);

        // set 2nd ListView
        childItems = new ArrayList<>();

        // get the first of parent data's child item
        childItems.addAll(childList.get(0));
        // set adapters
        parentAdapter = new ParentAdapter(
                context,    //context
                R.layout.group_popup_parent,  // one row layout
                parentList,    //list item
                R.id.imgView_ps_hl_arrow,   //highlight image resource id
                R.id.imgView_ps_check);//image resource id

        childAdapter = new ChildAdapter(
                context,    //context
                R.layout.group_home_search_supplement_child_row,  // one row layout
                childItems,    //list item
                R.id.imgView_cs_hl_tick,  //highlight image resource id
                R.id.imgVies_cs_check);//image resource id

        //init setting
        parentAdapter.setTickMode(true);
        childAdapter.setTickMode(true);
        parentAdapter.setSelectedPosition(0);        //default
        parentAdapter.setTicks(parentTicks);
        childAdapter.setTicks(childTicks.get(0));
        // The first sort option has no child options, so it is ticked and the child panel (the
        // ListView's parent) is hidden. This makes the first option the default sort.
        if (childList.get(0).size() > 0) {
            ((View) childListView.getParent()).setVisibility(VISIBLE);
        } else {
            parentTicks.set(0, "1");// parent without child items is selected itself
            ((View) childListView.getParent()).setVisibility(GONE);
        }
        parentListView.setAdapter(parentAdapter);
        childListView.setAdapter(childAdapter);

        parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                /*************** 操作類別改變，parent項目-----------------------***************/
                // reset the color of parent list item highlight the border of clicked parent item
                parentAdapter.setSelectedPosition(position);
                parentAdapter.notifyDataSetChanged();

                // change child data
                childItems.clear();
                // childItems is the list the child adapter holds, so it is refilled in place. The
                // adapter then gets this group's tick list by reference.
                childItems.addAll(childList.get(position));

                childAdapter.setSelectedPosition(-1);

                // i have to add this method since I update the adapter data source.
                childAdapter.setTicks(childTicks.get(position));

                //直接设置首位來选
                childListView.setSelection(0);
                childAdapter.notifyDataSetChanged();

                //排序为單選
                for (int i = 0; i < parentTicks.size(); i++)
                    parentTicks.set(i, "0");
                for (int i = 0; i < childTicks.get(position).size(); i++) //只影响這一類
                    childTicks.get(position).set(i, "0");
                if (childList.get(position).size() > 0) {
                    ((View) childListView.getParent()).setVisibility(VISIBLE);
                } else {
                    parentTicks.set(position, "1");// parent without child items is selected itself
                    ((View) childListView.getParent()).setVisibility(GONE);
                }
                childAdapter.notifyDataSetChanged();

                parentAdapter.notifyDataSetChanged();
                callback.onItemClick(ViewOrderNew.this, adapterView, view, position, id);
            }
        });

        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The option's group is the parent adapter's current selection, set by the parent
                // click handler. With the lists from buildSortItems no group has child rows, so
                // this only runs for a group that has options.
                int parentPosition = parentAdapter.getSelectedPosition();

                /*************** 操作child項目-----------------------***************/
                // (1)設置child的選中與否
                List<String> childTickPositions = childTicks.get(parentPosition);
                boolean hightlightChildTicked = (childTickPositions.get(position)) != null &&
                        childTickPositions.get(position).equals("1");

                //點擊某一child前，取消已選中
                for (int i = 0; i < childTicks.get(parentPosition).size(); i++) {
                    childTicks.get(parentPosition).set(i, "0");
                }
                if (hightlightChildTicked) {
                    hightlightChildTicked = false;
                }

                //才放入highlight(new)
                String haveChildTicked = hightlightChildTicked ? "0" : "1";

                childTicks.get(parentPosition).set(position, haveChildTicked);
                childAdapter.setTicks(childTicks.get(parentPosition));  //because of high light kind of things
                childAdapter.setSelectedPosition(position);          //child做選取效果
                childAdapter.notifyDataSetChanged();

                // (2)設置parent的選中與否
                // if child取消选，parent仍需要check選還是不選
                int result = 0;
                // The group is ticked when any of its options is "1", which after the step above
                // is always the case.
                for (int i = 0; i < childTicks.get(parentPosition).size(); i++) {
                    boolean ttt = (childTicks.get(parentPosition).get(i) != null &&
                            childTicks.get(parentPosition).get(i).equals("1")) ? true : false;
                    if (ttt)
                        ++result;// count ticked children
                }
                String par = result > 0 ? "1" : "0";
                parentTicks.set(parentPosition, par);//child最後結果反應到parent打勾, 在操作完child后
                parentAdapter.notifyDataSetChanged();

                // notification
                callback.onItemClick(ViewOrderNew.this, adapterView, view, position, id);
            }
        });
    }

    /**
     * 產生parent與child排序資料
     */
    private HashMap<String, Object> buildSortItems() {

        // Returns "p" (sort labels), "c" (empty option lists), "pt" (seven "0" ticks) and "ct"
        // (seven empty tick lists).
        List<String> parent = new ArrayList<>();
        List<List<String>> child = new ArrayList<>();
        List<String> pc = null, pt = null;
        List<List<String>> ct = null;

        // parent sorting
        parent.add("默認排序");     //parent
        pc = new ArrayList<>();
        child.add(pc);      //child
        parent.add("按最低呎價由低到高");     //parent
        pc = new ArrayList<>();
        child.add(pc);      //child
        parent.add("按最高呎價由高到低");     //parent
        pc = new ArrayList<>();
        child.add(pc);      //child
        parent.add("按最低總價由低到高");     //parent
        pc = new ArrayList<>();
        child.add(pc);      //child
        parent.add("按最高總價由高到低");     //parent
        pc = new ArrayList<>();
        child.add(pc);      //child
        parent.add("按最小面積由大到小");     //parent
        pc = new ArrayList<>();
        child.add(pc);      //child
        parent.add("按最大面積由大到小");     //parent
        pc = new ArrayList<>();
        child.add(pc);      //child

        //parent tick, child tick, and default data
        pt = new ArrayList<>();
        ct = new ArrayList<>();
        for (int i = 0; i < parent.size(); i++) {
            pt.add("0");
            List<String> c = new ArrayList<>();
            // Every option list is empty, so this loop never runs and each "ct" entry stays empty.
            for (int j = 0; j < child.get(i).size(); j++) {
                boolean originPosition = (i == 0 && j == 0);
                boolean save = (i == 1 && j == 0);
                boolean save2 = (i == 2 && j == 0);
                boolean save3 = (i == 3 && j == 0);
                boolean save4 = (i == 4 && j == 0);
                boolean save5 = (i == 5 && j == 0);
                boolean save6 = (i == 6 && j == 0);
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

    public List<List<String>> getChildList() {
        return childList;
    }

    public List<List<String>> getChildTicks() {
        return childTicks;
    }

    public ParentAdapter getParentAdapter() {
        return parentAdapter;
    }

    public List<String> getParentList() {
        return parentList;
    }

    public List<String> getParentTicks() {
        return parentTicks;
    }

    public void notifyChildChanged() {
        childAdapter.notifyDataSetChanged();
    }

    public void notifyParentChanged() {
        parentAdapter.notifyDataSetChanged();
    }

    /**
     * 接受新ticks進來.
     *
     * @param ticks
     */
    public void setChildTicks(List<List<String>> ticks) {
        // buildSortItems is rebuilt only to get each group's option count, which is always zero.
        // So the inner loop never copies anything, though ticks must still be non-null to get past
        // the guard. Nothing is redrawn here; notifyChildChanged handles that.
        if (ticks == null) return;
        //get identical data
        HashMap<String, Object> map = buildSortItems();
        //only update items in the parent that already exists
        List<List<String>> childs = (List<List<String>>) map.get("c");
        for (int i = 0; i < parentList.size(); i++) {
            for (int j = 0; j < childs.get(i).size(); j++) {
                childTicks.get(i).set(j, ticks.get(i).get(j));
            }
        }
    }

    /**
     * 接受新ticks進來.
     *
     * @param ticks
     */
    public void setParentTicks(List<String> ticks) {
        // Copies one tick per sort option (seven) into the live list in place. ticks needs at
        // least seven entries, or get throws IndexOutOfBoundsException. Single choice is not
        // enforced here, and the adapter is not refreshed; notifyParentChanged does that.
        if (ticks == null) return;
        //get identical data
        HashMap<String, Object> map = buildSortItems();
        List<String> parent = (List<String>) map.get("p");
        //only update items in the parent that already exists
        for (int i = 0; i < parent.size(); i++) {
            parentTicks.set(i, ticks.get(i));
        }
    }
}
