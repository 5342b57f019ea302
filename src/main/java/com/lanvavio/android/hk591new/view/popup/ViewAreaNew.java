/*
 * Shows a two-column picker: a parent ListView of area-size ranges and a child ListView that shows
 * the rows of whichever parent is selected. Tick state lives in parentTicks and childTicks as
 * "1"/"0" strings; the two click listeners rewrite these, call notifyDataSetChanged and then pass
 * each click to the hosting Context through ItemClickCallback. currentChildList backs the child
 * adapter and is refilled in place on each parent click. Outside code can read or overwrite tick
 * state through the getters and setters, then call notifyParentAdapter or notifyChildAdapter to
 * redraw.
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

public class ViewAreaNew extends LinearLayout {
    private List<String> parentList; //保存父节点的数据列表
    private List<List<String>> childLists; //保存子节点的二维列表
    /**
     * One entry per parent row; "1" marks a ticked row and "0" an unticked one.
     */
    private List<String> parentTicks; //保存父节点的选中状态
    private List<List<String>> childTicks;  //保存子节点的选中状态的二维数组

    /**
     * Cleared and refilled in place rather than replaced, since the child adapter was built with
     * this instance.
     */
    private List<String> currentChildList; //主要用于子节点的筛选

    private ListView parentListView;
    private ListView childListView;
    private ParentAdapter parentAdapter;
    private ChildAdapter childAdapter;


    // 按钮单击事件回调接口
    private ItemClickCallback callback;

    public ViewAreaNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewAreaNew(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context)
    {
        try
        {
            // Construction fails with a ClassCastException unless the Context implements
            // ItemClickCallback; the original exception is discarded.
            callback = (ItemClickCallback) context;
        }
        catch (Exception e)
        {
            throw new ClassCastException(context.toString() + "must implement OnItemClickCallBack");
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_area_new_layout, this, true);

        ((LinearLayout)findViewById(R.id.arealocation)).setVisibility(GONE);

        // Keys: "p" holds the parent labels, "c" the child lists by parent, and "pt" and "ct" the
        // matching tick lists.
        HashMap<String, Object> popupData = buildPopupData();
        parentList =  (List<String>) popupData.get("p");
        childLists = (List<List<String>>) popupData.get("c");
        parentTicks = (List<String>) popupData.get("pt");
        childTicks = (List<List<String>>) popupData.get("ct");

        parentListView = (ListView) findViewById(R.id.listView1);
        childListView = (ListView) findViewById(R.id.listView2);

        currentChildList = new ArrayList<>();
        // Starts out showing parent 0's children, which matches the default parent selection set
        // below.
        currentChildList.addAll(childLists.get(0));

        parentAdapter = new ParentAdapter(context, R.layout.view_place_parent_item, parentList, R.drawable.view_place_left_bg, 2131231948);
        childAdapter = new ChildAdapter(context, R.layout.place_child_row, currentChildList, R.drawable.view_place_left_right, 2131231949);
        parentAdapter.setShowTick(true);
        childAdapter.setShowTick(true);
        //设置默认点中父节点，并且子节点也默认选中（父节点的默认选中项可以在实例化的时候修改位置值）
        parentAdapter.setSelectedPosition(0);
        parentAdapter.setTicks(parentTicks);
        childAdapter.setTicks(childTicks.get(0));

        // With the data from buildPopupData every child list is empty, so this takes the else
        // branch: parent 0 is ticked and the child column's container is hidden.
        if (childLists.get(0).size() > 0) {
            ((View) childListView.getParent()).setVisibility(View.VISIBLE);
        } else {
            parentTicks.set(0, "1");
            ((View) childListView.getParent()).setVisibility(View.GONE);
        }

        parentListView.setAdapter(parentAdapter);
        childListView.setAdapter(childAdapter);

        //父节点的选中监听
        parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //选中项的变化通知
                parentAdapter.setSelectedPosition(position);
                parentAdapter.notifyDataSetChanged();

                //子列表项的变化通知
                currentChildList.clear();
                // Child rows are looked up by the clicked parent's index, so childLists and
                // childTicks must have one entry per parent row.
                currentChildList.addAll(childLists.get(position));

                // -1 clears the child highlight, because the old row index belonged to another
                // parent's list.
                childAdapter.setSelectedPosition(-1);
                childAdapter.setTicks(childTicks.get(position));
                childListView.setSelection(0);//使子列表滚到顶部
                childAdapter.notifyDataSetChanged();

                //设置父节点的打勾的数据更新，自身打勾，其他的则至为未打勾
                for (int index = 0; index < parentTicks.size(); index++) {
                    parentTicks.set(index, "0");
                }
                //未打勾的子节点项
                for (int i = 0; i < childTicks.get(position).size(); i++) {
                    childTicks.get(position).set(i, "0");
                }
                if (childLists.get(position).size() > 0) {
                    ((View) childListView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    //父菜单无子菜单选中时，打上√
                    parentTicks.set(position, "1");
                    ((View) childListView.getParent()).setVisibility(View.GONE);
                }
                childAdapter.notifyDataSetChanged();
                parentAdapter.notifyDataSetChanged(); //更新界面

                // The callback runs after the adapters are notified, so the host sees the updated
                // tick lists.
                callback.onItemClick(ViewAreaNew.this, parent, view, position, id);
            }
        });

        //子节点的选中点击监听
        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Child ticks are indexed by the parent adapter's selected position, which must
                // stay in step with what currentChildList shows.
                int parent_position = parentAdapter.getSelectedPosition();

                //先判断已打勾中再点的是哪个
                List<String> childTick = childTicks.get(parent_position);
                boolean isTicked = false;
                if (childTick.get(position) != null && childTick.get(position).equals("1")) {
                    isTicked = true;
                }

                //先清空所有打勾再进行状态切换
                for (int i = 0; i < childTicks.get(parent_position).size(); i++) {
                    childTicks.get(parent_position).set(i, "0");
                }

                //点中的项总是打勾
                String itemTick = "1";
                childTicks.get(parent_position).set(position, itemTick);

                childAdapter.setTicks(childTicks.get(parent_position));//这里不能超界，否则会报错
                childAdapter.setSelectedPosition(position);
                childAdapter.notifyDataSetChanged();

                //父节点打勾状态的更新判断
                isTicked = false;
                // The scan always finds the "1" set just above, so the selected parent ends up
                // ticked after any child click.
                for (int i = 0; i < childTicks.get(parent_position).size(); i++) {
                    isTicked = childTicks.get(parent_position).get(i) != null && childTicks.get(parent_position).get(i).equals("1");
                    if (isTicked) {
                        break;
                    }
                }
                itemTick = "";
                if (isTicked) {
                    itemTick = "1";
                } else {
                    itemTick = "0";
                }
                parentTicks.set(parent_position, itemTick);
                parentAdapter.notifyDataSetChanged();
                callback.onItemClick(ViewAreaNew.this, parent, view, position, id);
            }
        });

    }

    //模拟构造父节点的数据
    private HashMap<String, Object> buildPopupData() {

        // Builds seven parent labels, from the no-limit option through six size bands, each paired
        // with a new empty child list; every call returns a fresh set of lists.
        List<String> child0 = new ArrayList<String>();
        List<String> child1 = new ArrayList<String>();
        List<String> child2 = new ArrayList<String>();
        List<String> child3 = new ArrayList<String>();
        List<String> child4 = new ArrayList<String>();
        List<String> child5 = new ArrayList<String>();
        List<String> child6 = new ArrayList<String>();

        List<List<String>> child = new ArrayList<List<String>>();
        List<String> parent = new ArrayList<String>();
        parent.add("不限");
        child.add(child0);

        parent.add("300呎以下");
        child.add(child1);

        parent.add("300-500呎");
        child.add(child2);

        parent.add("500-800呎");
        child.add(child3);

        parent.add("800-1000呎");
        child.add(child4);

        parent.add("1000-2000呎");
        child.add(child5);

        parent.add("2000以上");
        child.add(child6);


        //设置父节点与子节点默认选中状态
        List<String> parentTick = new ArrayList<String>();
        List<List<String>> childTick = new ArrayList<List<String>>();
        // Every child list is empty, so the inner loop never runs, and each parent gets a "0" tick
        // and an empty child tick list.
        for (int i = 0; i < parent.size(); i++) {

            parentTick.add("0");
            List<String> childChildTick = new ArrayList<String>();
            for (int j = 0; j < child.get(i).size(); j++) {
                boolean isTicked0 = ((i == 0) && (j == 0));
                boolean isTicked1 = ((i == 1) && (j == 0));
                boolean isTicked2 = ((i == 2) && (j == 0));
                boolean isTicked3 = ((i == 3) && (j == 0));
                boolean isTicked4 = ((i == 4) && (j == 0));
                boolean isTicked5 = ((i == 5) && (j == 0));
                boolean isTicked6 = ((i == 6) && (j == 0));
                if (isTicked0 || isTicked1 || isTicked2 || isTicked3 || isTicked4 || isTicked5 || isTicked6) {
                    childChildTick.add("");
                } else {
                    childChildTick.add("");
                }

            }
            childTick.add(childChildTick);
        }

        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("p", parent);
        result.put("c", child);
        result.put("pt", parentTick);
        result.put("ct", childTick);
        return result;
    }

    /**
     * These getters return the live internal lists, so changes made through them show up after the
     * matching notify method is called.
     */
    public List<List<String>> getChildList(){
        return childLists;
    }

    public List<List<String>> getChildTicks(){
        return childTicks;
    }
    public ParentAdapter getParentAdapter(){
        return parentAdapter;
    }

    public List<String> getParentList(){ return parentList; }
    public List<String> getParentTicks(){ return parentTicks; }

    /**
     * Builds a separate map with only "p" and "c": labels "" and "1" to "6", each with an empty
     * child list and no tick lists; the view's fields are left unchanged.
     */
    public HashMap<String, Object> buildSimpleData() {

        List<String> parent = new ArrayList<String>();
        List<List<String>> child = new ArrayList<List<String>>();

        List<String> childAltay_1 = new ArrayList<String>();
        List<String> childAltay_2 = new ArrayList<String>();
        List<String> childAltay_3 = new ArrayList<String>();
        List<String> childAltay_4 = new ArrayList<String>();
        List<String> childAltay_5 = new ArrayList<String>();
        List<String> childAltay_6 = new ArrayList<String>();
        List<String> childAltay_7 = new ArrayList<String>();


        parent.add("");
        child.add(childAltay_1);
        parent.add("1");
        child.add(childAltay_2);
        parent.add("2");
        child.add(childAltay_3);
        parent.add("3");
        child.add(childAltay_4);
        parent.add("4");
        child.add(childAltay_5);
        parent.add("5");
        child.add(childAltay_6);
        parent.add("6");
        child.add(childAltay_7);


        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("p", parent);
        result.put("c", child);

        return result;
    }


    //当子适配器的内容被更改后进行更新view
    public void notifyChildAdapter(){
        childAdapter.notifyDataSetChanged();
    }
    //当父适配器的内容被更改后进行更新view
    public void notifyParentAdapter(){
        parentAdapter.notifyDataSetChanged();
    }

    /**
     * Copies values entry by entry into the existing child tick lists, so the list objects stay
     * the same. Loop bounds come from a fresh buildPopupData, so _childTicks needs at least that
     * many rows and entries or get throws IndexOutOfBoundsException; null is ignored.
     */
    public void setChildTicks(List<List<String>> _childTicks){
        if(_childTicks==null) return;
        HashMap<String, Object> popupData = buildPopupData();
        List<List<String>> _child = (List<List<String>>) popupData.get("c");
        for (int i = 0; i < parentList.size(); i++) {
            for (int j = 0; j < _child.get(i).size(); j++) {
                childTicks.get(i).set(j, _childTicks.get(i).get(j));
            }
        }
    }

    /**
     * Copies the parent ticks the same way, seven entries, so a shorter list throws
     * IndexOutOfBoundsException; call notifyParentAdapter afterwards to redraw.
     */
    public void setParentTicks(List<String> _parentTicks){
        if(_parentTicks==null) return;
        HashMap<String, Object> popupData = buildPopupData();
        List<String> _parent = (List<String>) popupData.get("p");
        for (int i = 0; i < _parent.size(); i++) {
            parentTicks.set(i, _parentTicks.get(i));
        }

    }
}
