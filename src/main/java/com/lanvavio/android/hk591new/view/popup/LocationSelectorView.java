/*
 * Builds a two-level selector from parallel lists: parent labels, one child-label list per parent,
 * and string tick flags ("1" ticked, "0" not) for each. initView loads these lists from
 * buildLocationData and copies the selected parent's children into currentChildItems, which the
 * child adapter displays. A parent click swaps in that parent's child data, clears ticks, and
 * ticks the parent itself when it has no children. A child click ticks one child and mirrors that
 * onto its parent's tick. Both clicks end by calling the hosting Context, which must implement
 * ItemClickCallback, and the getters return the live lists.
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

public class LocationSelectorView extends LinearLayout {
    // 父级ListView
    private ListView parentListView;
    // 子级ListView
    private ListView childListView;
    // 父级数据列表
    private List<String> parentItems;
    // 子级数据列表
    private List<List<String>> childItems;
    // 父级Checkbox的状态列表
    private List<String> parentTicks;
    // 子级Checkbox的状态列表
    private List<List<String>> childTicks;
    // 父级适配器
    private SingleChoiceAdapter parentAdapter;
    // 子级适配器
    private MultiChoiceAdapter childAdapter;
    // 点击Item项的事件接口回调
    private ItemClickCallback listener;
    // 当前子级列表数据
    private List<String> currentChildItems;

    /**
     * Only a Context constructor exists, so this view is created in code, and the Context also
     * receives the click callbacks.
     */
    public LocationSelectorView(Context context) {
        super(context);
        initView(context);
    }

    // 初始化数据
    private void initView(Context context) {
        // 实例化回调监听器
        try {
            // Any Context that does not implement ItemClickCallback fails here with a
            // ClassCastException, before the layout is inflated.
            listener = (ItemClickCallback) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implement OnItemClickCallBack");
        }
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this LinearLayout itself (attachToRoot is true), so the findViewById calls
        // below search the inflated children.
        mInflater.inflate(R.layout.layout_pop_location, this, true);
        LinearLayout a_layout = (LinearLayout) findViewById(R.id.lv_a_layout);
        a_layout.setVisibility(GONE);
        // Keys are "p" for parent labels, "c" for child lists, "pt" for parent ticks and "ct" for
        // child ticks; the casts below rely on buildLocationData storing those types.
        HashMap<String, Object>map=buildLocationData();
        parentItems = (List<String>) map.get("p");
        childItems = (List<List<String>>) map.get("c");
        parentTicks = (List<String>) map.get("pt");
        childTicks = (List<List<String>>) map.get("ct");
        parentListView = (ListView) findViewById(R.id.lv_p);
        childListView = (ListView) findViewById(R.id.lv_c);

        // 初始化当前子级列表数据
        currentChildItems = new ArrayList<String>();
        // Starts on parent 0 to match the default selected position set below; with the current
        // data every child list is empty, so this copies nothing.
        currentChildItems.addAll(childItems.get(0));

        // 实例化父级子级列表适配器
        parentAdapter = new SingleChoiceAdapter(context, R.layout.popup_item, parentItems, R.drawable.normal, R.drawable.press);
        childAdapter = new MultiChoiceAdapter(context, R.layout.item_popup_mult, currentChildItems, R.drawable.normal2, R.drawable.press2);

        parentAdapter.setBlueHighlight(true);
        childAdapter.setBlueHighlight(true);
        // 设置默认选中项为第一项
        parentAdapter.setSelectedPosition(0);
        parentAdapter.setTicks(parentTicks);
        childAdapter.setTicks(childTicks.get(0));
        // With the current data parent 0 has no children, so parentTicks[0] becomes "1" and the
        // child list's container is hidden: a parent with no children is ticked directly.
        if (childItems.get(0).size() > 0) {
            ((View) childListView.getParent()).setVisibility(VISIBLE);
        } else {
            parentTicks.set(0, "1");
            ((View) childListView.getParent()).setVisibility(GONE);
        }
        // 设置适配器给列表
        parentListView.setAdapter(parentAdapter);
        childListView.setAdapter(childAdapter);

        // 给父级添加点击事件
        parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The child adapter's list is refilled in place from childItems and its ticks
                // switched to this parent's row, so the adapter keeps the same list instance it
                // was built with.
                parentAdapter.setSelectedPosition(position);
                parentAdapter.notifyDataSetChanged();
                currentChildItems.clear();
                currentChildItems.addAll(childItems.get(position));
                // -1 clears the highlighted child, because the old position belonged to another
                // parent's child list.
                childAdapter.setSelectedPosition(-1);
                childAdapter.setTicks(childTicks.get(position));
                childListView.setSelection(0);
                childAdapter.notifyDataSetChanged();
                // 清空父列表与当前子列表的选中状态
                for (int i = 0; i < parentTicks.size(); i++) {
                    // All parent ticks are cleared, including ones set earlier by child clicks, so
                    // after this handler at most the clicked parent is ticked.
                    parentTicks.set(i, "0");
                }
                for (int i = 0; i < childTicks.get(position).size(); i++) {
                    // Only the clicked parent's child row is cleared; the other parents' rows keep
                    // their values.
                    childTicks.get(position).set(i, "0");
                }
                if (childItems.get(position).size() > 0) {
                    ((View) childListView.getParent()).setVisibility(VISIBLE);
                } else {
                    // Example: clicking position 3 when its child list is empty leaves parentTicks
                    // as 0,0,0,1,0,0,0.
                    parentTicks.set(position, "1");
                    ((View) childListView.getParent()).setVisibility(GONE);
                }
                // A second refresh is needed because tick values changed after the first notify
                // above.
                childAdapter.notifyDataSetChanged();
                parentAdapter.notifyDataSetChanged();
                // 回调父级项点击事件
                listener.onItemClick(LocationSelectorView.this, parent, view, position, id);
            }
        });

        // 给子级添加点击事件
        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The clicked position indexes the childTicks row of the parent currently selected in
            // parentAdapter, so this relies on a parent click having switched the child adapter to
            // that same row.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 获得当前点击子级项对应的父级项
                int currentParentItemPos = parentAdapter.getSelectedPosition();
                // 转换点击项Tick标签为布尔值
                boolean isTicked = childTicks.get(currentParentItemPos).get(position) != null &&
                        childTicks.get(currentParentItemPos).get(position).equals("1");
                // 关键步骤：清空其他子级列表选中子项，实现子级列表项的单选效果
                for (int i = 0; i < childTicks.get(currentParentItemPos).size(); i++) {
                    // Clearing the whole row first makes the children of one parent single-choice,
                    // even though the adapter is a MultiChoiceAdapter.
                    childTicks.get(currentParentItemPos).set(i, "0");
                }
                // After this line isTicked is false whatever its earlier value, so the next line
                // always yields "1" and clicking a child that is already ticked leaves it ticked.
                isTicked = isTicked ? false : isTicked;
                // 点击后当前项的标签值设为选中
                String currentTickValue = isTicked ? "0" : "1";
                // 重置当前子列表点击位置的标签值，并修改Adapter的变量Tcks的值
                childTicks.get(currentParentItemPos).set(position, currentTickValue);
                // Points the adapter at the row just edited, so the redraw shows the new ticks.
                childAdapter.setTicks(childTicks.get(currentParentItemPos));
                childAdapter.setSelectedPosition(position);
                childAdapter.notifyDataSetChanged();
                // 检查当前父级项下对应子列表是否有tick项，并更改父级Adapter的变量Ticks的值
                boolean isDeliverTick = false;
                // Scans the row for any "1" and skips null entries; after the reset above the row
                // holds at most one "1".
                for (int i = 0; i < childTicks.get(currentParentItemPos).size(); i++) {
                    if (childTicks.get(currentParentItemPos).get(i) != null && childTicks.get(currentParentItemPos).get(i).equals("1")) {
                        isDeliverTick = true;
                    }
                }
                // The parent tick mirrors its children: "1" when one of them is ticked, otherwise
                // "0". The other parents' ticks are not touched here.
                if (isDeliverTick) {
                    parentTicks.set(currentParentItemPos, "1");
                } else {
                    parentTicks.set(currentParentItemPos, "0");
                }
                parentAdapter.notifyDataSetChanged();
                // 回调子级项点击事件
                listener.onItemClick(LocationSelectorView.this, parent, view, position, id);
            }
        });
    }

    public SingleChoiceAdapter getParentAdapter() {
        return parentAdapter;
    }

    public List<String> getParentList() {
        return parentItems;
    }

    public List<List<String>> getChildList() {
        return childItems;
    }

    public List<String> getParentTicks() {
        return parentTicks;
    }

    public List<List<String>> getChildTicks() {
        return childTicks;
    }

    // 手动设置子级列表的Tick标签状态
    public void setChildTicks(List<List<String>> ticks) {
        // null is ignored. Otherwise ticks needs a row for every parent, with at least as many
        // entries as that parent's child list, or get throws IndexOutOfBoundsException.
        if (ticks == null) {
            return;
        }
        // Row lengths come from a freshly built data map. Values are written into the existing
        // childTicks rows rather than replacing them; with the current data every row is empty, so
        // nothing is copied.
        List<List<String>>c = (List<List<String>>) buildLocationData().get("c");
        for (int i = 0; i < parentItems.size(); i++) {
            for (int j = 0; j < c.get(i).size(); j++) {
                childTicks.get(i).set(j, ticks.get(i).get(j));
            }
        }
    }

    // 手动设置父级列表的Tick标签状态
    public void setParentTicks(List<String> ticks) {
        // null is ignored; otherwise ticks needs at least as many entries as the seven parent
        // labels built by buildLocationData.
        if (ticks == null) {
            return;
        }
        // Copies values into the existing parentTicks list, the same instance initView passed to
        // parentAdapter.setTicks, instead of replacing it.
        List<String>p = (List<String>) buildLocationData().get("p");
        for (int i = 0; i < p.size(); i++) {
            parentTicks.set(i, ticks.get(i));
        }
    }

    /**
     * 设置Tick标签状态后，调用以下方法刷新UI
     */
    public void refreshChildAdapter() {
        childAdapter.notifyDataSetChanged();
    }

    public void refreshParentAdapter() {
        parentAdapter.notifyDataSetChanged();
    }

    /**
     * Returns new lists on every call: seven parent labels, each paired with an empty child list,
     * plus a tick list holding one "0" per parent and one tick row per parent.
     */
    private HashMap<String, Object> buildLocationData() {


        List<String>p = new ArrayList<String>();
        List<List<String>> c = new ArrayList<List<String>>();
        // 初始化父子级列表数据
        p.add("不限");
        c.add(new ArrayList<String>());
        p.add("300呎以下");
        c.add(new ArrayList<String>());
        p.add("300-500呎");
        c.add(new ArrayList<String>());
        p.add("500-800呎");
        c.add(new ArrayList<String>());
        p.add("800-1000呎");
        c.add(new ArrayList<String>());
        p.add("1000-2000呎");
        c.add(new ArrayList<String>());
        p.add("2000以上");
        c.add(new ArrayList<String>());
        // 构造默认的选择状态数据
        List<String> parentTicks = new ArrayList<String>();
        List<List<String>> childTicks = new ArrayList<List<String>>();

        // Each child list is empty, so the inner loop never runs and every tick row stays empty.
        for (int i = 0; i < p.size(); i++) {
            parentTicks.add("0");
            List<String> _childTicks = new ArrayList<String>();
            for (int j = 0; j < c.get(i).size(); j++) {
                boolean isChecked = (i == 0 && j == 0) || (i == 1 && j == 0)
                        || (i == 2 && j == 0) || (i == 3 && j == 0)
                        || (i == 4 && j == 0) || (i == 5 && j == 0)
                        || (i == 6 && j == 0);
                if (!isChecked) {
                    _childTicks.add("");
                } else {
                    _childTicks.add("");
                }
            }
            childTicks.add(_childTicks);
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("p",p);
        data.put("c",c);
        data.put("pt",parentTicks);
        data.put("ct",childTicks);
        return data;
    }

    /**
     * Fills only "p" and "c", with no tick lists: seven parent labels, the first empty and the
     * rest "1" to "6", each with an empty child list.
     */
    public HashMap<String, Object> buildSimpleData(){
        // 初始化父子级列表数据
        List<String> p = new ArrayList<String>();
        List<List<String>> c = new ArrayList<List<String>>();
        p.add("");
        c.add(new ArrayList<String>());
        p.add("1");
        c.add(new ArrayList<String>());
        p.add("2");
        c.add(new ArrayList<String>());
        p.add("3");
        c.add(new ArrayList<String>());
        p.add("4");
        c.add(new ArrayList<String>());
        p.add("5");
        c.add(new ArrayList<String>());
        p.add("6");
        c.add(new ArrayList<String>());
        HashMap<String, Object> data = new HashMap<>();
        data.put("p",p);
        data.put("c",c);
        return data;
    }

}
