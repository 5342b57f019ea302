/*
 * A price filter popup with two parent modes, 呎價 (per-foot price) and 總價 (total price), each with
 * a child list of preset ranges, plus from/to range buttons. The setup flow matches ViewPrice, but
 * it turns on the adapters' new style, changes the search button background and sends the callback
 * tag "3". Both parents have children, so the child panel stays visible. A parent click ticks that
 * parent at once and switches the unit labels between 元 and 萬元. A child click keeps exactly one
 * child ticked in the current parent and leaves the parent ticks alone. getQueryPrice returns the
 * bare "from,to" text.
 */
package com.lanvavio.android.hk591new.view.popup;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.view.popup.adapter.ChildAdapter;
import com.lanvavio.android.hk591new.view.popup.adapter.ParentAdapter;
import com.lanvavio.android.hk591new.view.popup.callback.ItemClickCallback;
import com.lanvavio.android.hk591new.view.popup.base.ViewPopupBase;
import com.valtavik.fast.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewPriceNew extends ViewPopupBase {
    private Button btnFrom;
    private Button btnTo;


    /**
     * Parent labels and their child range lists; index i of each parallel list refers to the same
     * parent.
     */
    List<String> parentList5;
    List<List<String>> childList5;
    /**
     * Tick state; handlers write "0" and "1", while clearTicks writes "".
     */
    List<String> parentTicks5;
    List<List<String>> childTicks5;

    ParentAdapter parentAdapter5;
    ChildAdapter childAdapter5;


    ListView parentListView;
    ListView childListView;


    /**
     * Backs the child adapter and is refilled in place when the parent changes.
     */
    List<String> visibleChildren;

    ItemClickCallback listener;


    public ViewPriceNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public ViewPriceNew(Context context) {
        super(context);
        setupViews(context);
    }

    private void setupViews(final Context context) {
        try {
            // A Context that does not implement ItemClickCallback makes the cast fail, and
            // construction then throws ClassCastException.
            listener = (ItemClickCallback) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implement OnItemClickCallBack");
        }
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_popup_price, this, true);

        btnFrom = findViewById(R.id.btn_from);
        btnFrom.requestFocus();
        btnTo = findViewById(R.id.btn_to);
        btnFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPriceConfirm("3");
            }
        });
        btnTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onPriceConfirm("3");
            }
        });
        ((TextView)ViewPriceNew.this.findViewById(R.id.tv_unit1)).setText("元");
        ((TextView)ViewPriceNew.this.findViewById(R.id.tv_unit2)).setText("元");

        Button search_btn = findViewById(R.id.btn_search);
        search_btn.setBackgroundResource(R.drawable.ic_sou_suo_icon);
        search_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search fires only when both range buttons have text; otherwise a toast asks
                // for a range.
                if (!TextUtils.isEmpty(getBtn_from().getText().toString()) && !TextUtils.isEmpty(getBtn_to().getText().toString())) {
                    listener.onPriceTextConfirm("3");
                } else {
                    ToastUtils.show("請輸入一個金額範圍");
                }
            }
        });
        // The keys must match the ones getTickData puts.
        HashMap<String, Object> hashMap = getTickData();
        parentList5 = (List<String>) hashMap.get("p");
        childList5 = (List<List<String>>) hashMap.get("c");
        parentTicks5 = (List<String>) hashMap.get("pt");
        childTicks5 = (List<List<String>>) hashMap.get("ct");
        parentListView = findViewById(R.id.lv_p);
        childListView = findViewById(R.id.lv_c);
        visibleChildren = new ArrayList<>();
        // Parent 0 has seven child ranges, so the child list starts filled.
        visibleChildren.addAll(childList5.get(0));
        parentAdapter5 = new ParentAdapter(context, R.layout.item_popup_arear_parent_new, parentList5, 2131231922, 2131231948);
        childAdapter5 = new ChildAdapter(context, R.layout.item_popup_arear_child_new, visibleChildren, 2131231923, 2131231949);
        parentAdapter5.setNewStyle(true);
        childAdapter5.setNewStyle(true);
        parentAdapter5.setSelectedPosition(0);
        parentAdapter5.setTicks(parentTicks5);
        childAdapter5.setTicks(childTicks5.get(0));
        // Child list 0 is not empty, so the panel is made visible and parent 0 keeps its initial
        // "1" from getTickData.
        if (childList5.get(0).size() > 0) {
            ((View) childListView.getParent()).setVisibility(View.VISIBLE);
        } else {
            parentTicks5.set(0, "1");
            ((View) childListView.getParent()).setVisibility(View.GONE);
        }
        parentListView.setAdapter(parentAdapter5);
        childListView.setAdapter(childAdapter5);
        parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching parent mode clears the typed range, since the units change between the
                // two modes.
                ViewPriceNew.this.btnFrom.setText("");
                ViewPriceNew.this.btnTo.setText("");
                parentAdapter5.setSelectedPosition(position);
                visibleChildren.clear();
                visibleChildren.addAll(childList5.get(position));
                childAdapter5.setSelectedPosition(-1);
                childAdapter5.setTicks(childTicks5.get(position));
                childListView.setSelection(0);

                // Unticks all parents and all children of the clicked parent. Then, unlike
                // ViewPrice, the clicked parent is ticked whether or not it has children.
                for (int i = 0; i < parentTicks5.size(); i++) {
                    parentTicks5.set(i, "0");
                }
                for (int i = 0; i < childTicks5.get(position).size(); i++) {
                    childTicks5.get(position).set(i, "0");
                }
                parentTicks5.set(position, "1");
                parentAdapter5.notifyDataSetChanged();
                childAdapter5.notifyDataSetChanged();
                // Position 0 (per-foot) uses 元 and position 1 (total) uses 萬元, matching the units
                // in each child list. Any other position leaves the labels unchanged.
                if(position == 0){
                    ((TextView)ViewPriceNew.this.findViewById(R.id.tv_unit1)).setText("元");
                    ((TextView)ViewPriceNew.this.findViewById(R.id.tv_unit2)).setText("元");
                }else if(position == 1){
                    ((TextView)ViewPriceNew.this.findViewById(R.id.tv_unit1)).setText("萬元");
                    ((TextView)ViewPriceNew.this.findViewById(R.id.tv_unit2)).setText("萬元");
                }
                listener.onItemClick(ViewPriceNew.this, parent, view, position, id);
            }
        });
        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ViewPriceNew.this.btnFrom.setText("");
                ViewPriceNew.this.btnTo.setText("");
                // Child ticks are edited in the list of the parent currently selected in
                // parentAdapter5.
                int position1 = parentAdapter5.getSelectedPosition();
                // Clearing all ticks and then setting the clicked one gives exactly one tick;
                // tapping an already ticked child leaves it ticked. Example: clicking index 2 of
                // parent 1 gives childTicks5[1] = ["0","0","1","0","0","0"].
                for (int i = 0; i < childTicks5.get(position1).size(); i++) {
                    childTicks5.get(position1).set(i, "0");
                }
                childTicks5.get(position1).set(position, "1");
                childAdapter5.setTicks(childTicks5.get(position1));
                childAdapter5.setSelectedPosition(position);
                childAdapter5.notifyDataSetChanged();
                listener.onItemClick(ViewPriceNew.this, parent, view, position, id);
            }
        });
    }

    @Override
    public int getView() {
        return 0;
    }

    @Override
    protected HashMap<String, Object> getTickData() {
        // Builds fresh lists on every call. Parent 0 has seven per-foot ranges and parent 1 has
        // six total-price ranges. childTicks holds "" lists of sizes 7 and 6, and parentTicks is
        // ["1",""].
        List<String> title = new ArrayList<>();
        List<List<String>> detail = new ArrayList<>();
        title.add("呎價");
        List list = new ArrayList<>();
        list.add("不限");
        list.add("10000元以下");
        list.add("10000-20000元");
        list.add("20000-30000元");
        list.add("30000-40000元");
        list.add("40000-50000元");
        list.add("50000元以上");
        detail.add(list);
        title.add("總價");
        List list1 = new ArrayList<>();
        list1.add("不限");
        list1.add("500萬元以下");
        list1.add("500-1000萬元");
        list1.add("1000-2000萬元");
        list1.add("2000-5000萬元");
        list1.add("5000萬元以上");
        detail.add(list1);
        List<String> parentTicks = new ArrayList<>();
        List<List<String>> childTicks = new ArrayList<>();

        for (int i = 0; i < title.size(); i++) {
            if (i == 0) {
                parentTicks.add("1");
            } else {
                parentTicks.add("");
            }
            List<String> children = new ArrayList<>();
            for (int j = 0; j < detail.get(i).size(); j++) {
                boolean ss = i == 0 && j == 0;
                boolean os = i == 1 && j == 0;
                if (ss || os ) {
                    children.add("");
                } else {
                    children.add("");
                }
            }
            childTicks.add(children);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("p", title);
        param.put("c", detail);
        param.put("pt", parentTicks);
        param.put("ct", childTicks);
        return param;
    }

    @Override
    public HashMap<String, Object> getDefaultData() {
        // Returns codes in the same shape as getTickData: "0" and "1" for the parents, "0" to "6"
        // and "0" to "5" for the children. A child's code is its index; for example, "500-1000萬元"
        // sits at index 2, so it pairs with "2".
        List<String> title = new ArrayList<>();
        List<List<String>> detail = new ArrayList<>();
        title.add("0");
        List list = new ArrayList<>();
        list.add("0");
        list.add("1");
        list.add("2");
        list.add("3");
        list.add("4");
        list.add("5");
        list.add("6");
        detail.add(list);
        title.add("1");
        List list1 = new ArrayList<>();
        list1.add("0");
        list1.add("1");
        list1.add("2");
        list1.add("3");
        list1.add("4");
        list1.add("5");
        detail.add(list1);
        HashMap<String, Object> param = new HashMap<>();
        param.put("p", title);
        param.put("c", detail);
        return param;
    }

    /**
     * 清空所有的tick
     */
    @Override
    public void clearTicks() {
        // Unticks with "" across both parents and all their children, then redraws both lists.
        for (int i = 0; i < parentList5.size(); i++) {
            parentTicks5.set(i, "");
            int num = childTicks5.get(i).size();
            for (int j = 0; j < num; j++) {
                childTicks5.get(i).set(j, "");
            }
        }
        childAdapter5.notifyDataSetChanged();
        parentAdapter5.notifyDataSetChanged();
    }

    @Override
    public void notifyChildAdapter() {
        // Lets callers that edited tick lists through the getters refresh the child rows.
        childAdapter5.notifyDataSetChanged();
    }

    @Override
    public void notifyParentAdapter() {
        parentAdapter5.notifyDataSetChanged();
    }

    public Button getBtn_from() {
        return btnFrom;
    }

    public Button getBtn_to() {
        return btnTo;
    }

    @Override
    public List<List<String>> getChildList() {
        return childList5;
    }

    @Override
    public List<List<String>> getChildTicks() {
        return childTicks5;
    }

    /**
     * Returns only the "to" button's text.
     */
    public String getMaxprice() {
        btnFrom.getText().toString();
        return btnTo.getText().toString();
    }

    /**
     * Returns only the "from" button's text.
     */
    public String getMinprice() {
        String min = btnFrom.getText().toString();
        btnTo.getText().toString();
        return min;
    }

    @Override
    public ParentAdapter getParentAdapter() {
        return parentAdapter5;
    }

    @Override
    public List<String> getParentList() {
        return parentList5;
    }

    @Override
    public List<String> getParentTicks() {
        return parentTicks5;
    }

    public String getQueryPrice() {
        // Example: from "100" and to "500" give "100,500". Unlike ViewPrice, no query-key prefix
        // is added.
        String tmp = btnFrom.getText().toString() + "," + btnTo.getText().toString();
        return tmp;
    }

    @Override
    public void setChildTicks(List<List<String>> childTicks) {
        if (childTicks == null) {
            return;
        }

        // getTickData supplies the child counts (7 and 6), and values are copied into the existing
        // lists. Each inner list of the argument needs at least that many entries, or get throws.
        HashMap<String, Object> hashMap = getTickData();
        List<List<String>> detail = (List<List<String>>) hashMap.get("c");
        for (int i = 0; i < parentList5.size(); i++) {
            for (int j = 0; j < detail.get(i).size(); j++) {
                this.childTicks5.get(i).set(j, childTicks.get(i).get(j));
            }
        }
    }

    @Override
    public void setParentTicks(List<String> parentTicks) {
        if (parentTicks == null) {
            return;
        }
        // Copies two values into parentTicks5; the argument needs at least two entries.
        HashMap<String, Object> hashMap = getTickData();
        List<String> title = (List<String>) hashMap.get("p");
        for (int i = 0; i < title.size(); i++) {
            this.parentTicks5.set(i, parentTicks.get(i));
        }
    }



}
