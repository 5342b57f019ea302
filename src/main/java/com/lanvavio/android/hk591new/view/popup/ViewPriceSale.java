/*
 * A sale-price filter popup with two parts: a left list of nine price bands and a from/to button
 * pair for a custom range. Every band's child list is empty here, so the right-hand child pane
 * starts hidden and is hidden again after each band tap. initView inflates the range controls into
 * this view and takes label and tick lists from getTickData. It then builds both adapters over
 * those lists and installs click handlers that rewrite the tick strings, where "1" means ticked
 * and "0" or "" means not. The getters hand out the live tick lists, and the setters and
 * clearTicks change them in place. The hosting Context must implement ItemClickCallback, which is
 * told of every list click.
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

public class ViewPriceSale extends ViewPopupBase {
    /**
     * The host Context, cast in initView; it receives range-button, apply and list-click events.
     */
    private ItemClickCallback callback;
    private ParentAdapter parentAdapter6;
    private ChildAdapter childAdapter6;
    private ListView parentListView, childListView;
    /**
     * parentList6 and parentTicks6 are parallel by index, and childTicks6.get(i) is parallel to
     * childList6.get(i).
     */
    private List<String> parentList6;
    private List<List<String>> childList6;
    private List<String> parentTicks6;
    private List<List<String>> childTicks6;
    /**
     * The child adapter's backing list; parent taps refill it in place, so the adapter's reference
     * stays valid.
     */
    private List<String> childItems;
    private Button btn_from;
    private Button btn_to;

    @Override
    public int getView() {
        return R.layout.popup_sale;
    }

    public ViewPriceSale(Context context) {
        super(context);
        initView(context);
    }

    public ViewPriceSale(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        try {
            // Any cast failure is rethrown as a ClassCastException, so constructing this view with
            // a Context that lacks the callback fails at once.
            this.callback = (ItemClickCallback) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implement OnItemClickCallBack");
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout is added under this view and the later findViewById
        // calls search it.
        View view = inflater.inflate(R.layout.content_price_range_select, this, true);
        btn_from = (Button) view.findViewById(R.id.btn_from);

        btn_from.requestFocus();

        btn_to = (Button) view.findViewById(R.id.btn_to);

        btn_from.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both range buttons send the same code "2", the value the apply button also
                // passes to onPriceTextConfirm.
                callback.onPriceConfirm("2");
            }
        });
        btn_to.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onPriceConfirm("2");
            }
        });
        TextView tv1 = (TextView) view.findViewById(R.id.tv_rangeFirstUnit);
        TextView tv2 = (TextView) view.findViewById(R.id.tv_rangeLastUnit);
        // Both ends of the custom range get the same unit label.
        tv1.setText("萬元");
        tv2.setText("萬元");
        Button btn_apply = (Button) view.findViewById(R.id.btn_apply);
        btn_apply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ends must be filled in. If either is empty, the text goes to ToastUtils.show
                // and onPriceTextConfirm is not called.
                if (TextUtils.isEmpty(getBtn_from().getText().toString()) || TextUtils.isEmpty(getBtn_to().getText().toString())) {
                    ToastUtils.show("請輸入一個金額範圍");
                } else {
                    callback.onPriceTextConfirm("2");
                }
            }
        });

        // getTickData builds new lists on each call, and the lists stored here are the ones the
        // adapters and getters share from now on.
        HashMap<String, Object> tickData = getTickData();
        parentList6 = (List<String>) tickData.get("p");
        childList6 = (List<List<String>>) tickData.get("c");
        parentTicks6 = (List<String>) tickData.get("pt");
        childTicks6 = (List<List<String>>) tickData.get("ct");

        parentListView = (ListView) view.findViewById(R.id.lv_p);
        childListView = (ListView) view.findViewById(R.id.lv_c);

        childItems = new ArrayList<>();
        // The popup opens with parent 0 selected, so the child list starts with parent 0's
        // children, which is an empty list here.
        childItems.addAll(childList6.get(0));

        parentAdapter6 = new ParentAdapter(context, R.layout.item_parentlistview, parentList6, 2131231922, 2131231948);
        childAdapter6 = new ChildAdapter(context, R.layout.item_childlistview, childItems, 2131231923, 2131231949);

        //將預設值設置在tick裡面
        parentAdapter6.setSelectedPosition(0);
        parentAdapter6.setTicks(parentTicks6);

        // The child adapter gets parent 0's tick list, which is empty because its child list is
        // empty.
        childAdapter6.setTicks(childTicks6.get(0));

        // Parent 0 has no children, so the else branch runs: the pane holding the child list is
        // hidden and parent 0 is ticked "1". getTickData has already set that value.
        if (childList6.get(0).size() > 0) {
            ((View) childListView.getParent()).setVisibility(VISIBLE);
        } else {
            parentTicks6.set(0, "1");
            ((View) childListView.getParent()).setVisibility(GONE);
        }

        parentListView.setAdapter(parentAdapter6);
        childListView.setAdapter(childAdapter6);

        parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //點選parent的時候將from和to的按鈕上面的值重置
                btn_from.setText("");
                btn_to.setText("");

                //right item Change
                parentAdapter6.setSelectedPosition(position);
                parentAdapter6.notifyDataSetChanged();

                // The list is cleared and refilled instead of replaced, because the child adapter
                // holds this exact list object.
                childItems.clear();
                childItems.addAll(childList6.get(position));
                // -1 clears any child highlight carried over from the previous parent.
                childAdapter6.setSelectedPosition(-1);
                childAdapter6.setTicks(childTicks6.get(position));
                childListView.setSelection(0);
                childAdapter6.notifyDataSetChanged();

                //全部清空
                for (int i = 0; i < parentTicks6.size(); i++) {
                    parentTicks6.set(i, "0");
                }
                for (int i = 0; i < childTicks6.get(position).size(); i++) {
                    childTicks6.get(position).set(i, "0");
                }

                // Every child list in this class is empty, so each parent tap takes the else
                // branch. Tapping position 3, for example, leaves parentTicks6 with "1" only at
                // index 3 and the child pane hidden.
                if (childList6.get(position).size() > 0) {
                    ((View) childListView.getParent()).setVisibility(VISIBLE);
                } else {
                    parentTicks6.set(position, "1");
                    ((View) childListView.getParent()).setVisibility(GONE);
                }
                childAdapter6.notifyDataSetChanged();
                parentAdapter6.notifyDataSetChanged();

                // The host is called after all ticks and adapters are updated, and it receives
                // this view along with the usual click arguments.
                callback.onItemClick(ViewPriceSale.this, parent, view, position, id);
            }
        });

        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A child pick also clears the custom range, as a parent pick does.
                btn_from.setText("");
                btn_to.setText("");

                // The parent's selected position tells which child tick list the tapped position
                // belongs to.
                int p_index = parentAdapter6.getSelectedPosition();
                List<String> itemTicks = childTicks6.get(p_index);

                boolean tick = false;

                if (itemTicks.get(position) != null) {
                    tick = itemTicks.get(position).equals("1");
                }

                // Every child tick of this parent is reset before the tapped one is set, so at
                // most one child per parent stays ticked.
                for (int i = 0; i < childTicks6.get(p_index).size(); i++) {
                    childTicks6.get(p_index).set(i, "0");
                }
                // the tapped child is always ticked
                childTicks6.get(p_index).set(position, "1");

                childAdapter6.setTicks(childTicks6.get(p_index));
                childAdapter6.setSelectedPosition(position);
                childAdapter6.notifyDataSetChanged();

                //parent check or not
                int checkCount = 0;
                for (int i = 0; i < childTicks6.get(p_index).size(); i++) {
                    boolean ticked = false;
                    if (childTicks6.get(p_index).get(i) != null) {
                        ticked = childTicks6.get(p_index).get(i).equals("1");
                    }

                    if (ticked) {
                        checkCount++;
                    }
                }

                parentTicks6.set(p_index, (checkCount > 0 ? "1" : "0"));
                parentAdapter6.notifyDataSetChanged();

                callback.onItemClick(ViewPriceSale.this, parent, view, position, id);
            }
        });
    }

    @Override
    protected HashMap<String, Object> getTickData() {
        List<String> parents = new ArrayList<>();
        List<List<String>> childs = new ArrayList<>();

        parents.add("不限");
        childs.add(new ArrayList<String>());

        parents.add("200萬以下");
        childs.add(new ArrayList<String>());

        parents.add("200-400萬");
        childs.add(new ArrayList<String>());

        parents.add("400-500萬");
        childs.add(new ArrayList<String>());

        parents.add("500-600萬");
        childs.add(new ArrayList<String>());

        parents.add("600-800萬");
        childs.add(new ArrayList<String>());

        parents.add("800-1000萬");
        childs.add(new ArrayList<String>());

        parents.add("1000-1500萬");
        childs.add(new ArrayList<String>());

        parents.add("1500萬以上");
        childs.add(new ArrayList<String>());

        List<String> pt = new ArrayList<>();
        List<List<String>> ct = new ArrayList<>();

        for (int i = 0; i < parents.size(); i++) {
            if (i == 0) {
                pt.add("1");
            } else {
                pt.add("");
            }

            List<String> cts = new ArrayList<>();
            for (int k = 0; k < childs.get(i).size(); k++) {
                boolean tick = (i == 0 && k == 0) || (i == 1 && k == 0) || (i == 2 && k == 0) ||
                        (i == 3 && k == 0) || (i == 4 && k == 0) || (i == 5 && k == 0) || (i == 6 && k == 0);
                if (tick) {
                    cts.add("");
                } else {
                    cts.add("");
                }
            }
            ct.add(cts);
        }

        HashMap<String, Object> hs = new HashMap<>();
        hs.put("p", parents);
        hs.put("c", childs);
        hs.put("pt", pt);
        hs.put("ct", ct);
        return hs;
    }

    @Override
    public HashMap<String, Object> getDefaultData() {
        List<String> parents = new ArrayList<>();
        List<List<String>> childs = new ArrayList<>();

        parents.add("");
        childs.add(new ArrayList<String>());

        parents.add("1");
        childs.add(new ArrayList<String>());

        parents.add("2");
        childs.add(new ArrayList<String>());

        parents.add("6");
        childs.add(new ArrayList<String>());

        parents.add("7");
        childs.add(new ArrayList<String>());

        parents.add("8");
        childs.add(new ArrayList<String>());

        parents.add("9");
        childs.add(new ArrayList<String>());

        parents.add("10");
        childs.add(new ArrayList<String>());

        parents.add("11");
        childs.add(new ArrayList<String>());

        HashMap<String, Object> hs = new HashMap<>();
        hs.put("p", parents);
        hs.put("c", childs);
        return hs;
    }

    @Override
    public void clearTicks() {
        // Every parent tick and every child tick is set to "", then both adapters refresh; the
        // selected positions are left unchanged. The loop assumes childTicks6 has one entry per
        // parent label.
        for (int i = 0; i < parentList6.size(); i++) {
            parentTicks6.set(i, "");
            int size = childTicks6.get(i).size();
            for (int k = 0; k < size; k++) {
                childTicks6.get(i).set(k, "");
            }
        }

        childAdapter6.notifyDataSetChanged();
        parentAdapter6.notifyDataSetChanged();
    }

    @Override
    public void notifyChildAdapter() {
        childAdapter6.notifyDataSetChanged();
    }

    @Override
    public void notifyParentAdapter() {
        parentAdapter6.notifyDataSetChanged();
    }

    /**
     * Exposed so the apply handler and outside callers can read or set the range text.
     */
    public Button getBtn_from() {
        return btn_from;
    }

    public Button getBtn_to() {
        return btn_to;
    }

    @Override
    public List<List<String>> getChildList() {
        return childList6;
    }

    @Override
    public List<List<String>> getChildTicks() {
        return childTicks6;
    }

    /**
     * Returns the "to" button's text as shown, which may be empty.
     */
    public String getMaxprice() {
        String from = btn_from.getText().toString();
        String to = btn_to.getText().toString();
        return to;
    }

    /**
     * Returns the "from" button's text as shown, which may be empty.
     */
    public String getMinprice() {
        String from = btn_from.getText().toString();
        String to = btn_to.getText().toString();
        return from;
    }

    @Override
    public ParentAdapter getParentAdapter() {
        return parentAdapter6;
    }

    @Override
    public List<String> getParentList() {
        return parentList6;
    }

    @Override
    public List<String> getParentTicks() {
        return parentTicks6;
    }

    public String getQueryPrice() {
        // Builds "&saleprice=from,to" from the raw button text. For example, 300 and 500 give
        // "&saleprice=300,500", and two empty buttons give "&saleprice=,".
        String from = btn_from.getText().toString();
        String to = btn_to.getText().toString();
        String price = "&saleprice=" + from + "," + to;
        return price;
    }

    @Override
    public void setChildTicks(List<List<String>> tick) {
        // A null list is ignored and leaves the current ticks untouched.
        if (tick == null) {
            return;
        }
        // The per-parent copy counts come from a fresh getTickData, so tick must have at least
        // that many entries per parent. Every child list here is empty, so nothing is copied.
        List<List<String>> list = (List<List<String>>) getTickData().get("c");

        for (int i = 0; i < parentList6.size(); i++) {
            for (int j = 0; j < list.get(i).size(); j++) {
                childTicks6.get(i).set(j, tick.get(i).get(j));
            }
        }
    }

    @Override
    public void setParentTicks(List<String> tick) {

        // A null list is ignored. Otherwise each of the nine parent ticks is overwritten in place
        // by index, and a tick list shorter than the labels throws IndexOutOfBoundsException. No
        // adapter is refreshed here; notifyParentAdapter does that.
        if (tick == null) {
            return;
        }

        List<String> list = (List<String>) getTickData().get("p");
        for (int i = 0; i < list.size(); i++) {
            parentTicks6.set(i, tick.get(i));
        }
    }
}
