/*
 * A two-level rent-price filter popup: a parent ListView of price bands, a child ListView for the
 * selected band's sub-items, and two buttons for a typed from/to range. setupViews inflates the
 * layout, wires click handlers that report to the hosting Context (which must implement
 * ItemClickCallback), and loads the lists from getTickData into shared fields. Tick state lives in
 * parallel string lists where "1" means ticked. Handlers edit those lists in place and then call
 * notifyDataSetChanged so the adapters redraw. Every band here has an empty child list, so the
 * child panel stays hidden and tapping a band ticks it directly.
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

public class ViewPrice extends ViewPopupBase {
    private Button btnFrom;
    private Button btnTo;


    /**
     * Band labels, shown by parentAdapter4; index i here lines up with index i in childList4,
     * parentTicks4 and childTicks4.
     */
    List<String> parentList4;
    List<List<String>> childList4;
    /**
     * Tick state per band and per child; in this class only the value "1" is tested as ticked,
     * while "0" and "" both count as unticked.
     */
    List<String> parentTicks4;
    List<List<String>> childTicks4;

    ParentAdapter parentAdapter4;
    ChildAdapter childAdapter4;


    ListView parentListView;
    ListView childListView;


    /**
     * The list the child adapter was built with; parent clicks refill it in place, then notify the
     * child adapter, rather than building a new adapter.
     */
    List<String> visibleChildren;

    /**
     * The hosting Context, cast in setupViews; it receives the price-button, search and list-click
     * callbacks.
     */
    ItemClickCallback listener;

    public ViewPrice(Context context) {
        super(context);
        setupViews(context);
    }

    public ViewPrice(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    private void setupViews(final Context context) {
        try {
            // A Context that does not implement ItemClickCallback makes the cast fail, and
            // construction then throws ClassCastException with a descriptive message.
            listener = (ItemClickCallback) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implement OnItemClickCallBack");
        }
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the inflated children become children of this view, which
        // is what lets the findViewById calls below find them.
        layoutInflater.inflate(R.layout.view_popup_price, this, true);

        btnFrom = findViewById(R.id.btn_from);

        btnFrom.requestFocus();
        btnTo = findViewById(R.id.btn_to);
        btnFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both range buttons send the same tag "1"; ViewPriceNew sends "3" from the same
                // callbacks.
                listener.onPriceConfirm("1");
            }
        });
        btnTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onPriceConfirm("1");
            }
        });
        ((TextView)ViewPrice.this.findViewById(R.id.tv_unit1)).setText("元");
        ((TextView)ViewPrice.this.findViewById(R.id.tv_unit2)).setText("元");

        findViewById(R.id.btn_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search fires only when both range buttons have text; if either is empty, a
                // toast asks the user for an amount range instead.
                if (!TextUtils.isEmpty(getBtn_from().getText().toString()) && !TextUtils.isEmpty(getBtn_to().getText().toString())) {
                    listener.onPriceTextConfirm("1");
                } else {
                    ToastUtils.show("請輸入一個金額範圍");
                }
            }
        });
        // The keys "p", "c", "pt" and "ct" must match the ones getTickData puts; the casts are
        // unchecked.
        HashMap<String, Object> hashMap = getTickData();
        parentList4 = (List<String>) hashMap.get("p");
        childList4 = (List<List<String>>) hashMap.get("c");
        parentTicks4 = (List<String>) hashMap.get("pt");
        childTicks4 = (List<List<String>>) hashMap.get("ct");
        parentListView = findViewById(R.id.lv_p);
        childListView = findViewById(R.id.lv_c);
        visibleChildren = new ArrayList<>();
        // Band 0's child list is empty, so the child adapter starts with no rows.
        visibleChildren.addAll(childList4.get(0));
        parentAdapter4 = new ParentAdapter(context, R.layout.item_popup_arear_parent_new, parentList4, 2131231922, 2131231948);
        childAdapter4 = new ChildAdapter(context, R.layout.item_popup_arear_child_new, visibleChildren, 2131231923, 2131231949);
        parentAdapter4.setSelectedPosition(0);
        parentAdapter4.setTicks(parentTicks4);
        childAdapter4.setTicks(childTicks4.get(0));
        // All child lists from getTickData are empty, so the else branch runs: band 0 ("不限") is
        // ticked and the child panel's parent view is hidden.
        if (childList4.get(0).size() > 0) {
            ((View) childListView.getParent()).setVisibility(View.VISIBLE);
        } else {
            parentTicks4.set(0, "1");
            ((View) childListView.getParent()).setVisibility(View.GONE);
        }
        parentListView.setAdapter(parentAdapter4);
        childListView.setAdapter(childAdapter4);
        parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a preset band clears any typed range, so that a band and a custom range
                // are not both set at once.
                ViewPrice.this.btnFrom.setText("");
                ViewPrice.this.btnTo.setText("");
                parentAdapter4.setSelectedPosition(position);
                parentAdapter4.notifyDataSetChanged();
                visibleChildren.clear();
                visibleChildren.addAll(childList4.get(position));
                childAdapter4.setSelectedPosition(-1);
                childAdapter4.setTicks(childTicks4.get(position));
                childListView.setSelection(0);
                childAdapter4.notifyDataSetChanged();
                // Resetting every band tick gives single choice among bands; the clicked band is
                // re-ticked below only if it has no children.
                for (int i = 0; i < parentTicks4.size(); i++) {
                    parentTicks4.set(i, "0");
                }
                for (int i = 0; i < childTicks4.get(position).size(); i++) {
                    childTicks4.get(position).set(i, "0");
                }
                // A band with children shows the child panel and waits for a child click to tick
                // it. A band without children ticks itself at once. Example: tapping position 2
                // ("5000-10000元") gives parentTicks4 = ["0","0","1","0","0","0","0"] and hides the
                // panel.
                if (childList4.get(position).size() > 0) {
                    ((View) childListView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    parentTicks4.set(position, "1");
                    ((View) childListView.getParent()).setVisibility(View.GONE);
                }
                // The notifies run again because the tick lists changed after the first pair of
                // notifies.
                childAdapter4.notifyDataSetChanged();
                parentAdapter4.notifyDataSetChanged();
                listener.onItemClick(ViewPrice.this, parent, view, position, id);
            }
        });
        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ViewPrice.this.btnFrom.setText("");
                ViewPrice.this.btnTo.setText("");
                // The selected band picks which child tick list this click edits.
                int position1 = parentAdapter4.getSelectedPosition();
                boolean isSelected = childTicks4.get(position1).get(position) != null && childTicks4.get(position1).get(position).equals("1");
                // Clearing the band's child ticks first keeps at most one child ticked per band.
                for (int i = 0; i < childTicks4.get(position1).size(); i++) {
                    childTicks4.get(position1).set(i, "0");
                }
                if (isSelected) {
                    isSelected = false;
                }
                // the clicked item always ends up ticked
                childTicks4.get(position1).set(position, isSelected ? "0" : "1");
                childAdapter4.setTicks(childTicks4.get(position1));
                childAdapter4.setSelectedPosition(position);
                childAdapter4.notifyDataSetChanged();
                // The band's tick mirrors whether any of its children is ticked. Example: clicking
                // child 3 of band 1 leaves childTicks4[1] = ["0","0","0","1"], so count is 1 and
                // parentTicks4[1] becomes "1".
                int count = 0;
                for (int i = 0; i < childTicks4.get(position1).size(); i++) {
                    boolean tick = childTicks4.get(position1).get(i) != null && childTicks4.get(position1).get(i).equals("1");
                    if (tick) {
                        count++;
                    }
                }
                if (count > 0) {
                    parentTicks4.set(position1, "1");
                } else {
                    parentTicks4.set(position1, "0");
                }
                parentAdapter4.notifyDataSetChanged();
                listener.onItemClick(ViewPrice.this, parent, view, position, id);
            }
        });
    }

    @Override
    public int getView() {
        return 2131493522;
    }

    @Override
    protected HashMap<String, Object> getTickData() {
        // Builds fresh lists on every call: seven band labels, each with an empty child list.
        // Because each child list is empty, the inner loop never runs and childTicks is seven
        // empty lists. parentTicks is ["1","","","","","",""], so band 0 starts ticked.
        List<String> title = new ArrayList<>();
        List<List<String>> detail = new ArrayList<>();
        title.add("不限");
        detail.add(new ArrayList<String>());
        title.add("5000元以下");
        detail.add(new ArrayList<String>());
        title.add("5000-10000元");
        detail.add(new ArrayList<String>());
        title.add("10000-15000元");
        detail.add(new ArrayList<String>());
        title.add("15000-20000元");
        detail.add(new ArrayList<String>());
        title.add("20000-40000元");
        detail.add(new ArrayList<String>());
        title.add("40000元以上");
        detail.add(new ArrayList<String>());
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
                boolean ds = i == 2 && j == 0;
                boolean gjj = i == 3 && j == 0;
                boolean gjj2 = i == 4 && j == 0;
                boolean gjj3 = i == 5 && j == 0;
                boolean gjj4 = i == 6 && j == 0;
                if (ss || os || ds || gjj || gjj2 || gjj3 || gjj4) {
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
        // Returns seven labels, "" and "1" to "6", one per band in the same order as getTickData,
        // plus seven empty child lists; unlike getTickData, it puts no tick keys.
        List<String> title = new ArrayList<>();
        List<List<String>> detail = new ArrayList<>();
        title.add("");
        detail.add(new ArrayList<String>());
        title.add("1");
        detail.add(new ArrayList<String>());
        title.add("2");
        detail.add(new ArrayList<String>());
        title.add("3");
        detail.add(new ArrayList<String>());
        title.add("4");
        detail.add(new ArrayList<String>());
        title.add("5");
        detail.add(new ArrayList<String>());
        title.add("6");
        detail.add(new ArrayList<String>());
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
        // Unticks with "" rather than the "0" the click handlers use. The loop is bounded by
        // parentList4.size(), which equals the tick-list sizes because all of them come from the
        // same getTickData call.
        for (int i = 0; i < parentList4.size(); i++) {
            parentTicks4.set(i, "");
            int num = childTicks4.get(i).size();
            for (int j = 0; j < num; j++) {
                childTicks4.get(i).set(j, "");
            }
        }
        childAdapter4.notifyDataSetChanged();
        parentAdapter4.notifyDataSetChanged();
    }

    @Override
    public void notifyChildAdapter() {
        // Lets callers that changed tick lists through the getters refresh the child rows.
        childAdapter4.notifyDataSetChanged();
    }

    @Override
    public void notifyParentAdapter() {
        parentAdapter4.notifyDataSetChanged();
    }

    public Button getBtn_from() {
        return btnFrom;
    }

    public Button getBtn_to() {
        return btnTo;
    }

    @Override
    public List<List<String>> getChildList() {
        return childList4;
    }

    @Override
    public List<List<String>> getChildTicks() {
        return childTicks4;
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
        return parentAdapter4;
    }

    @Override
    public List<String> getParentList() {
        return parentList4;
    }

    @Override
    public List<String> getParentTicks() {
        return parentTicks4;
    }

    public String getQueryPrice() {
        // Example: from "5000" and to "8000" give "&rentprice=5000,8000"; two empty buttons give
        // "&rentprice=,".
        String tmp = "&rentprice=" + btnFrom.getText().toString() + "," + btnTo.getText().toString();
        return tmp;
    }

    @Override
    public void setChildTicks(List<List<String>> childTicks) {
        if (childTicks == null) {
            return;
        }

        // getTickData is called only to get the shape of the child lists. Values are copied
        // element by element into the existing childTicks4 lists, so the lists keep their
        // identity. Here every band has zero children, so nothing is copied.
        HashMap<String, Object> hashMap = getTickData();
        List<List<String>> detail = (List<List<String>>) hashMap.get("c");
        for (int i = 0; i < parentList4.size(); i++) {
            for (int j = 0; j < detail.get(i).size(); j++) {
                this.childTicks4.get(i).set(j, childTicks.get(i).get(j));
            }
        }
    }

    @Override
    public void setParentTicks(List<String> parentTicks) {
        // Copies one value per band into parentTicks4. The argument needs at least seven entries,
        // or get throws IndexOutOfBoundsException.
        if (parentTicks == null) {
            return;
        }
        HashMap<String, Object> hashMap = getTickData();
        List<String> title = (List<String>) hashMap.get("p");
        for (int i = 0; i < title.size(); i++) {
            this.parentTicks4.set(i, parentTicks.get(i));
        }
    }
}
