/*
 * Builds a two-level price filter popup: a parent list of seven rent-range presets, a child list
 * for the chosen preset, and two buttons that show a typed lower and upper bound. buildData
 * produces the labels and the parallel tick lists, where "1" means ticked. initView loads these
 * into a SingleChoiceAdapter and a MultiChoiceAdapter and installs click handlers that rewrite the
 * ticks and report to the hosting Context, which must implement ItemClickCallback. Picking a
 * preset or a child clears the typed bounds, and a typed range is confirmed through the submit
 * button. Other code reads and restores state through the overridden getters, setters and
 * resetTicks, which change the same lists in place.
 */
package com.lanvavio.android.hk591new.view.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.view.popup.adapter.MultiChoiceAdapter;
import com.lanvavio.android.hk591new.view.popup.adapter.SingleChoiceAdapter;
import com.lanvavio.android.hk591new.view.popup.base.BaseFilterPopup;
import com.lanvavio.android.hk591new.view.popup.callback.ItemClickCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PricePopupView extends BaseFilterPopup {
    private ListView parentListView;
    private ListView childListView;
    /**
     * Preset labels from buildData; index i here lines up with row i of childList, parentTicks and
     * childTicks.
     */
    private List<String> parentList;
    private List<List<String>> childList;
    private SingleChoiceAdapter parentAdapter;
    private MultiChoiceAdapter childAdapter;
    private List<String> childItems; // child ListView 当前要显示的孩子的item
    /**
     * Parallel to parentList: "1" means ticked, and "0" and "" both read as unticked; the click
     * handlers write "0", while buildData and resetTicks write "".
     */
    private List<String> parentTicks;
    /**
     * 列表头的是否选中状态 等同于 childTicks 里面的任意一项是某个值
     */
    private List<List<String>> childTicks;
    private Button fromButton;
    private Button toButton;
    /**
     * The hosting Context, cast in initView; every click handler reports through it.
     */
    private ItemClickCallback callback;

    public PricePopupView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Joins both button texts as a query fragment: from "5000" and to "10000" give
     * "&rentprice=5000,10000", and two empty buttons give "&rentprice=,". Nothing here checks the
     * texts; only the submit handler does.
     */
    public String getQueryPrice() {
        return "&rentprice=" + fromButton.getText().toString() + "," + toButton.getText().toString();
    }

    public Button getBtn_from() {
        return fromButton;
    }

    public Button getBtn_to() {
        return toButton;
    }

    /**
     * Returns the lower bound exactly as the button shows it, which is empty right after any list
     * click.
     */
    public String getMinprice() {
        String fPrices = fromButton.getText().toString();
        String tPrices = toButton.getText().toString();
        return fPrices;
    }

    /**
     * Returns the upper bound as shown, likewise empty after any list click.
     */
    public String getMaxprice() {
        String fPrices = fromButton.getText().toString();
        String tPrices = toButton.getText().toString();
        return tPrices;
    }

    private void initView(Context context) {
        try {
            // A failed cast is rethrown as ClassCastException naming the context, so construction
            // fails at once rather than on the first click.
            callback = (ItemClickCallback) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + "must implement OnItemClickCallBack");
        }
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this popup, and the
        // findViewById calls below search them.
        inflater.inflate(R.layout.layout_pop_price, this, true);

        fromButton = (Button) findViewById(R.id.btn_from);
        fromButton.requestFocus();
        toButton = (Button) findViewById(R.id.btn_to);
        // Neither bound button edits text here; both send onPriceConfirm("1") to the host, so the
        // argument alone does not say which one was tapped.
        fromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onPriceConfirm("1");
            }
        });
        toButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onPriceConfirm("1");
            }
        });
        // 设置单位
        ((TextView) findViewById(R.id.tv_nuit)).setText("元");
        ((TextView) findViewById(R.id.tv_nuit1)).setText("元");
        ((Button) findViewById(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both bounds are required: from "5000" with to "" shows the toast and skips
                // onPriceTextConfirm.
                if (TextUtils.isEmpty(getBtn_from().getText()
                        .toString())
                        || TextUtils.isEmpty(getBtn_to().getText()
                        .toString())) {
                    Toast.makeText(getContext(), "請輸入一個金額範圍", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    callback.onPriceTextConfirm("1");
                }
            }
        });

        // 创建列表数据
        HashMap<String, Object> map = buildData();
        // These casts rely on the keys buildData fills: "p" for labels, "c" for the children of
        // each label, and "pt" and "ct" for their ticks.
        parentList = (List<String>) map.get("p");
        childList = (List<List<String>>) map.get("c");
        parentTicks = (List<String>) map.get("pt");
        childTicks = (List<List<String>>) map.get("ct");
        parentListView = (ListView) findViewById(R.id.lv_p);
        childListView = (ListView) findViewById(R.id.lv_c);
        childItems = new ArrayList<String>();
        // Starts with the children of preset 0 to match the selection set below. Parent clicks
        // refill this list in place and never reassign it, because childAdapter was built on it.
        childItems.addAll(childList.get(0));

        parentAdapter = new SingleChoiceAdapter(context, R.layout.popup_item, parentList, R.drawable.normal,
                R.drawable.press);
        childAdapter = new MultiChoiceAdapter(context, R.layout.item_popup_mult, childItems, R.drawable.normal2,
                R.drawable.press2);

        parentAdapter.setSelectedPosition(0);
        parentAdapter.setTicks(parentTicks);
        childAdapter.setTicks(childTicks.get(0));
        // Every child row from buildData is empty, so the else branch runs and the child column
        // starts hidden.
        if (childList.get(0).size() > 0) {
            ((View) childListView.getParent()).setVisibility(View.VISIBLE);
        } else {
            // buildData already ticks index 0, so this branch only repeats that "1" for the
            // first preset, which has no children.
            parentTicks.set(0, "1");
            ((View) childListView.getParent()).setVisibility(View.GONE);
        }

        parentListView.setAdapter(parentAdapter);
        childListView.setAdapter(childAdapter);
        // 此处添加列表项点击事件
        parentListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // A preset click empties the typed range, so a typed range is not left
                        // beside the picked preset.
                        fromButton.setText("");
                        toButton.setText("");
                        parentAdapter.setSelectedPosition(position);
                        parentAdapter.notifyDataSetChanged();
                        childItems.clear();
                        // Swaps the visible children for those of the clicked preset before
                        // childAdapter is notified.
                        childItems.addAll(childList.get(position));

                        childAdapter.setSelectedPosition(-1);
                        childAdapter.setTicks(childTicks.get(position));
                        childListView.setSelection(0);
                        childAdapter.notifyDataSetChanged();
                        // 将父item的所有孩子是否选中状态清除，即全设0
                        for (int i = 0; i < parentTicks.size(); i++) {
                            parentTicks.set(i, "0");
                        }
                        for (int i = 0; i < childTicks.get(position)
                                .size(); i++) {
                            childTicks.get(position).set(i, "0");
                        }

                        if (childList.get(position).size() > 0) {
                            ((View) childListView.getParent())
                                    .setVisibility(View.VISIBLE);
                        } else {
                            parentTicks.set(position, "1");
                            ((View) childListView.getParent())
                                    .setVisibility(View.GONE);
                        }

                        childAdapter.notifyDataSetChanged();
                        parentAdapter.notifyDataSetChanged();
                        // Passes this popup so the host can tell which filter view fired.
                        callback.onItemClick(PricePopupView.this, parent, view, position, id);
                    }
                });

        childListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        fromButton.setText("");
                        toButton.setText("");
                        // The child row to edit is the parent adapter's selected position, which
                        // is set by the last parent click or is 0 from initView.
                        int currentParentItem = parentAdapter
                                .getSelectedPosition();
                        // tempTick only feeds the expression below: for true the inner conditional
                        // gives false, and for false it gives tempTick, also false, so the clicked
                        // row becomes "1" in both cases.
                        boolean tempTick = childTicks.get(currentParentItem).get(
                                position) != null
                                && childTicks.get(currentParentItem)
                                .get(position).equals("1");
                        // 清除孩子原有状态
                        for (int i = 0; i < childTicks
                                .get(currentParentItem).size(); i++) {
                            childTicks.get(currentParentItem).set(i, "0");
                        }
                        // 添加点击的item的状态（总是设为选中）
                        childTicks.get(currentParentItem).set(
                                position, (tempTick ? false : tempTick) ? "0" : "1");
                        childAdapter.setTicks(childTicks
                                .get(currentParentItem));
                        childAdapter.setSelectedPosition(position);
                        childAdapter.notifyDataSetChanged();

                        // 设置头的状态
                        int count = 0;
                        // A parent is ticked when at least one of its children is "1", and a null
                        // entry counts as unticked; because the clicked child was just set to "1",
                        // count is at least 1 here.
                        for (int i = 0; i < childTicks.get(
                                currentParentItem).size(); i++) {
                            // 有一个孩子有标志就都设父item为有标志
                            boolean tick = childTicks.get(
                                    currentParentItem).get(i) == null ? false
                                    : childTicks.get(
                                    currentParentItem).get(i)
                                    .equals("1") ? true : false;
                            if (tick) {
                                count++;
                            }
                        }
                        String parentitem = count > 0 ? "1" : "0";
                        parentTicks.set(currentParentItem, parentitem);
                        parentAdapter.notifyDataSetChanged();
                        callback.onItemClick(PricePopupView.this, parent, view, position, id);
                    }
                });
    }

    @Override
    public SingleChoiceAdapter getParentAdapter() {
        return parentAdapter;
    }

    @Override
    public List<String> getParentList() {
        return parentList;
    }

    @Override
    public List<List<String>> getChildList() {
        return childList;
    }

    /**
     * These getters return the field lists themselves, so any edit a caller makes changes this
     * popup's ticks directly.
     */
    @Override
    public List<String> getParentTicks() {
        return parentTicks;
    }

    @Override
    public List<List<String>> getChildTicks() {
        return childTicks;
    }

    @Override
    public void setChildTicks(List<List<String>> paraChildTicks) {
        if (paraChildTicks == null)
            return;

        // A fresh buildData is made only for the child count of each preset, so row i of
        // paraChildTicks needs at least that many entries; the values are written into the
        // existing lists.
        List<List<String>> childdata = (List<List<String>>) buildData().get("c");
        for (int i = 0; i < parentList.size(); i++) {
            for (int j = 0; j < childdata.get(i).size(); j++) {
                childTicks.get(i).set(j, paraChildTicks.get(i).get(j));
            }
        }
    }

    @Override
    public void setParentTicks(List<String> paraParentTicks) {
        if (paraParentTicks == null)
            return;

        // Copies one entry for each buildData label, seven in all, into parentTicks in place; a
        // shorter paraParentTicks throws IndexOutOfBoundsException.
        List<String> parentdata = (List<String>) buildData().get("p");
        for (int i = 0; i < parentdata.size(); i++) {
            parentTicks.set(i, paraParentTicks.get(i));
        }
    }

    @Override
    public void refreshChildAdapter() {
        childAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshParentAdapter() {
        parentAdapter.notifyDataSetChanged();
    }

    /**
     * Every tick is set to "", including index 0. After a reset no preset is ticked, unlike fresh
     * data from buildData where index 0 is "1". Both adapters are refreshed here, unlike in
     * the setters.
     */
    @Override
    public void resetTicks() {
        for (int i = 0; i < parentList.size(); i++) {
            parentTicks.set(i, "");
            // Row length is read for each preset, so rows of any length are cleared.
            int max = childTicks.get(i).size();
            for (int j = 0; j < max; j++) {
                childTicks.get(i).set(j, "");
            }
        }
        childAdapter.notifyDataSetChanged();
        parentAdapter.notifyDataSetChanged();
    }

    /**
     * 创建筛选列表数据
     *
     * @return HashMap<String, Object>
     */
    @Override
    protected HashMap<String, Object> buildData() {
        // Seven preset labels; their order fixes the index that every tick list and child row
        // uses.
        String[] area = new String[]{
                "不限", "5000元以下",
                "5000-10000元", "10000-15000元",
                "15000-20000元", "20000-40000元",
                "40000元以上"};
        // One child row per label, all empty, so no preset has children.
        String[][] content = new String[][]{
                {},
                {},
                {},
                {},
                {},
                {},
                {}};
        // 选中标志
        List<String> parentTick = new ArrayList<String>();
        List<List<String>> childTick = new ArrayList<List<String>>();
        // 源数据
        List<String> p = new ArrayList<String>();
        List<List<String>> c = new ArrayList<List<String>>();

        // 添加父类item
        for (int i = 0; i < area.length; i++) {
            p.add(area[i]);
            // 添加孩子条目
            List<String> tmpc = new ArrayList<String>();
            for (int j = 0; j < content[i].length; j++) {
                tmpc.add(content[i][j]);
            }
            c.add(tmpc);
        }

        // 初始化选中标志，默认选中第一项
        for (int i = 0; i < p.size(); i++) {
            if (i == 0)
                parentTick.add("1");
            else
                parentTick.add("");
            List<String> temp = new ArrayList<String>();
            for (int j = 0; j < c.get(i).size(); j++) {
                // Every branch of this chain yields "", so each child tick would start as ""; with
                // the rows above empty, the loop body does not run.
                String str = (i == 0 && j == 0) ? ""
                        : (i == 1 && j == 0) ? ""
                        : (i == 2 && j == 0) ? ""
                        : (i == 3 && j == 0) ? ""
                        : (i == 4 && j == 0) ? ""
                        : (i == 5 && j == 0) ? ""
                        : (i == 6 && j == 0) ? "" : "";
                temp.add(str);
            }
            childTick.add(temp);
        }
        // Each call builds new lists, so the setters' calls never share lists with the view's
        // state.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("p", p);
        map.put("c", c);
        map.put("pt", parentTick);
        map.put("ct", childTick);
        return map;
    }

    @Override
    public HashMap<String, Object> buildDefaultData() {
        // Holds as many entries as buildData has labels (seven). This map has only "p" and
        // "c", so looking up "pt" or "ct" on it gives null.
        String[] area = new String[]{
                "", "1",
                "2", "3",
                "4", "5",
                "6"};
        String[][] content = new String[][]{
                {},
                {},
                {},
                {},
                {},
                {},
                {}};
        // 源数据
        List<String> p = new ArrayList<String>();
        List<List<String>> c = new ArrayList<List<String>>();

        // 添加父类item
        for (int i = 0; i < area.length; i++) {
            // Each entry after the first holds its own index as text, so index 3 is "3".
            p.add(area[i]);
            // 添加孩子条目
            List<String> tmpc = new ArrayList<String>();
            for (int j = 0; j < content[i].length; j++) {
                tmpc.add(content[i][j]);
            }
            c.add(tmpc);
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("p", p);
        map.put("c", c);
        return map;
    }

    @Override
    public int getView() {
        // Layout id reported to the base class; initView inflates layout_pop_price directly and
        // does not read this value.
        return R.layout.layout_pop_location;
    }

}
