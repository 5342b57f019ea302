/*
 * Builds a price filter panel with two parent price modes, each with its own bracket list, plus
 * from/to buttons for a custom range and unit labels that follow the chosen mode. setupViews casts
 * the context to ItemClickCallback, inflates the price layout, turns on blue highlighting and
 * loads labels and tick lists from buildData into fields that the click handlers share. Ticks are
 * strings where "1" means ticked: a parent click ticks only that parent and clears its child row,
 * and a child click ticks just that child. Each list click clears the custom range and reports to
 * the callback; confirmations use the code "3".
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

/**
 * The Popup Window for Item Filter. <br/>
 * Basically have two ListViews, the parent list view and a child list view, <br/>
 * plus a from/to input for a custom price range.
 */
public class PricePopup extends BaseFilterPopup {
    /**
     * Its selected position decides which child tick row a child click edits.
     */
    private SingleChoiceAdapter parentAdapter;
    private MultiChoiceAdapter childAdapter;
    private List<String> parentItems;
    private List<List<String>> childItemLists;
    /**
     * The list childAdapter was built on, refilled in place on each parent click with that
     * parent's brackets.
     */
    private List<String> childItems;
    private List<String> parentTicks;
    /**
     * One tick row per parent, sized to its child list: 7 entries for parent 0 and 6 for parent 1.
     */
    private List<List<String>> childTicks;
    // just two listview here
    private ListView parentListView;
    private ListView childListView;

    private ItemClickCallback callback;

    private Button btnFrom;
    private Button btnTo;

    /**
     * Joins the two button texts with a comma, e.g. "10000" and "20000" give "10000,20000"; unlike
     * the location popup, no parameter prefix is added.
     */
    public String getQueryPrice() {
        return btnFrom.getText().toString() + "," + btnTo.getText().toString();
    }

    public Button getBtn_from() {
        return btnFrom;
    }

    public Button getBtn_to() {
        return btnTo;
    }

    /**
     * Returns the from-button text, which is empty after any list click.
     */
    public String getMinprice() {
        String minPrice = btnFrom.getText().toString();
        btnTo.getText().toString();
        return minPrice;
    }

    /**
     * Returns the to-button text, which is empty after any list click.
     */
    public String getMaxprice() {
        btnFrom.getText().toString();
        return btnTo.getText().toString();
    }

    public PricePopup(Context context) {
        super(context);
        setupViews(context);
    }

    private void setupViews(Context context) {
        try {
            // The context must implement ItemClickCallback; otherwise construction fails with a
            // ClassCastException naming the context.
            callback = (ItemClickCallback) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implement OnItemClickCallBack");
        }
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_pop_price, this, true);
        btnFrom = findViewById(R.id.btn_from);
        btnFrom.requestFocus();
        btnTo = findViewById(R.id.btn_to);
        // Both range buttons only report code "3" to the callback; no text is set on them in this
        // class.
        btnFrom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                callback.onPriceConfirm("3");
            }
        });

        btnTo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                callback.onPriceConfirm("3");
            }
        });

        // Labels start with the unit for parent 0 and are switched by parent clicks below.
        TextView tv_nuit = findViewById(R.id.tv_nuit);
        tv_nuit.setText("元");

        TextView tv_nuit1 = findViewById(R.id.tv_nuit1);
        tv_nuit1.setText("元");


        Button btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setBackgroundResource(R.drawable.shape_new_house_button_bg);
        btnSubmit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The custom range is sent only when both ends are filled; if either end is empty,
                // a toast is shown and nothing is reported.
                if (TextUtils.isEmpty(getBtn_from().getText().toString()) || TextUtils.isEmpty(getBtn_to().getText().toString())) {
                    Toast.makeText(getContext(), "請輸入一個金額範圍", Toast.LENGTH_SHORT).show();
                } else {


                    callback.onPriceTextConfirm("3");
                }

            }
        });

        HashMap<String, Object> data = buildData();
        parentItems = (List<String>) data.get("p");
        childItemLists = (List<List<String>>) data.get("c");
        parentTicks = (List<String>) data.get("pt");
        childTicks = (List<List<String>>) data.get("ct");
        parentListView = (ListView) findViewById(R.id.lv_p);
        childListView = (ListView) findViewById(R.id.lv_c);


        // Parent 0's brackets are copied in so later parent clicks can refill this list without
        // changing childItemLists.
        childItems = new ArrayList<String>();
        childItems.addAll(childItemLists.get(0));

        parentAdapter = new SingleChoiceAdapter(context,
                R.layout.popup_item, parentItems,
                R.drawable.normal, R.drawable.press);
        childAdapter = new MultiChoiceAdapter(context,
                R.layout.item_popup_mult, childItems,
                R.drawable.normal2, R.drawable.press2);
        parentAdapter.setBlueHighlight(true);
        childAdapter.setBlueHighlight(true);

        parentAdapter.setSelectedPosition(0);
        parentAdapter.setTicks(parentTicks);
        childAdapter.setTicks(childTicks.get(0));

        // Parent 0 has seven brackets, so the child panel is shown and parent 0 keeps the "1" that
        // buildData gave it.
        if (childItemLists.get(0).size() > 0) {
            ((View) childListView.getParent()).setVisibility(View.VISIBLE);
        } else {
            parentTicks.set(0, "1");
            ((View) childListView.getParent()).setVisibility(View.GONE);
        }
        parentListView.setAdapter(parentAdapter);
        childListView.setAdapter(childAdapter);

        parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Clearing the range means a list pick and a typed range are not both left filled.
                btnFrom.setText("");
                btnTo.setText("");

                parentAdapter.setSelectedPosition(position);
                childItems.clear();
                childItems.addAll(childItemLists.get(position));
                childAdapter.setSelectedPosition(-1);
                childAdapter.setTicks(childTicks.get(position));
                childListView.setSelection(0);
                // Ticks exactly one parent: all are set to "0" and the tapped one to "1", e.g.
                // tapping 1 gives ["0","1"]. The tapped parent's child row is zeroed, so no
                // bracket is ticked until a child click.
                for (int i = 0; i < parentTicks.size(); i++) {
                    parentTicks.set(i, "0");
                }

                for (int i = 0; i < childTicks.get(position).size(); i++) {
                    childTicks.get(position).set(i, "0");
                }

                parentTicks.set(position, "1");
                parentAdapter.notifyDataSetChanged();
                childAdapter.notifyDataSetChanged();

                // Unit labels follow the chosen mode: position 0 sets one unit text and position 1
                // the other on both labels.
                if (position == 0) {

                    TextView tv_nuit = findViewById(R.id.tv_nuit);
                    tv_nuit.setText("元");

                    TextView tv_nuit1 = findViewById(R.id.tv_nuit1);
                    tv_nuit1.setText("元");
                } else if (position == 1) {

                    TextView tv_nuit = findViewById(R.id.tv_nuit);
                    tv_nuit.setText("萬元");

                    TextView tv_nuit1 = findViewById(R.id.tv_nuit1);
                    tv_nuit1.setText("萬元");

                }


                callback.onItemClick(PricePopup.this, parent, view, position, id);
            }
        });

        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                btnFrom.setText("");
                btnTo.setText("");

                // Clears the selected parent's row and ticks only the tapped bracket, so at most
                // one child per parent is ticked, e.g. tapping 2 under parent 1 gives
                // [0,0,1,0,0,0]. Parent ticks are left as the last parent click set them.
                int pPos = parentAdapter.getSelectedPosition();
                for (int i = 0; i < childTicks.get(pPos).size(); i++) {
                    childTicks.get(pPos).set(i, "0");
                }
                childTicks.get(pPos).set(position, "1");

                childAdapter.setTicks(childTicks.get(pPos));
                childAdapter.setSelectedPosition(position);
                childAdapter.notifyDataSetChanged();
                callback.onItemClick(PricePopup.this, parent, view, position, id);
            }
        });
    }

    @Override
    public int getView() {
        // Returns 0; the popup's content comes from the layout inflated in setupViews.
        return 0;
    }

    @Override
    public SingleChoiceAdapter getParentAdapter() {
        return parentAdapter;
    }

    /**
     * These getters return the live field lists, so a caller's edits change what the handlers and
     * adapters use.
     */
    @Override
    public List<String> getParentList() {
        return parentItems;
    }

    @Override
    public List<List<String>> getChildList() {
        return childItemLists;
    }

    @Override
    public List<String> getParentTicks() {
        return parentTicks;
    }

    @Override
    public List<List<String>> getChildTicks() {
        return childTicks;
    }

    @Override
    public void setChildTicks(List<List<String>> ticksList) {
        // Null leaves the ticks unchanged. Otherwise ticksList needs rows of at least 7 and 6
        // entries for the two parents, matching a fresh buildData, or get throws
        // IndexOutOfBoundsException; no redraw is done.
        if (ticksList == null) {
            return;
        }
        List<List<String>> data = (List<List<String>>) buildData().get("c");
        for (int i = 0; i < parentItems.size(); i++) {
            for (int j = 0; j < data.get(i).size(); j++) {
                childTicks.get(i).set(j, ticksList.get(i).get(j));
            }
        }
    }

    @Override
    public void setParentTicks(List<String> parentTickList) {
        if (parentTickList == null) {
            return;
        }
        // Copies one value per parent label from a fresh buildData, so parentTickList must hold at
        // least two entries; call refreshParentAdapter afterwards to redraw.
        List<String> data = (List<String>) buildData().get("p");
        for (int i = 0; i < data.size(); i++) {
            parentTicks.set(i, parentTickList.get(i));
        }
    }

    /**
     * Refresh the child adapter.Here it is multi choice adapter
     */
    @Override
    public void refreshChildAdapter() {
        childAdapter.notifyDataSetChanged();
    }

    /**
     * Refresh the parent adapter
     */
    @Override
    public void refreshParentAdapter() {
        parentAdapter.notifyDataSetChanged();
    }

    @Override
    public void resetTicks() {
        // Sets every tick to "", which the handlers treat as unticked like "0", then redraws both
        // lists.
        for (int i = 0; i < parentItems.size(); i++) {
            parentTicks.set(i, "");
            int cSize = childTicks.get(i).size();
            for (int j = 0; j < cSize; j++) {
                childTicks.get(i).set(j, "");
            }
        }
        childAdapter.notifyDataSetChanged();
        parentAdapter.notifyDataSetChanged();
    }

    /**
     * Custom method here to build data list with corresponding list of ticks
     *
     * @return A list of parent data & child list, as well as parent and child
     * ticks list.
     */
    @Override
    protected HashMap<String, Object> buildData() {
        // Two parent modes, with seven and six bracket labels respectively; each child list is
        // added right after its parent so the indexes stay paired.
        List<String> parentList = new ArrayList<String>();
        List<List<String>> childList = new ArrayList<List<String>>();

        parentList.add("呎價");

        {
            List<String> cList = new ArrayList<String>();
            cList.add("不限");
            cList.add("10000元以下");
            cList.add("10000-20000元");
            cList.add("20000-30000元");
            cList.add("30000-40000元");
            cList.add("40000-50000元");
            cList.add("50000元以上");

            childList.add(cList);
        }
        {
            parentList.add("總價");
            List<String> cList = new ArrayList<String>();
            cList.add("不限");
            cList.add("500萬元以下");
            cList.add("500-1000萬元");
            cList.add("1000-2000萬元");
            cList.add("2000-5000萬元");
            cList.add("5000萬元以上");
            childList.add(cList);
        }

        List<String> pTicks = new ArrayList<String>();
        List<List<String>> cTicks = new ArrayList<List<String>>();
        // Parent 0 starts ticked with "1" and parent 1 with ""; both branches add "", so every
        // child row starts fully unticked.
        for (int i = 0; i < parentList.size(); i++) {
            if (i == 0) {
                pTicks.add("1");
            } else {
                pTicks.add("");
            }
            List<String> subTicks = new ArrayList<String>();
            for (int j = 0; j < childList.get(i).size(); j++) {
                boolean aboutDistrict = (i == 0) && (j == 0);
                boolean aboutPrice = (i == 1)
                        && (j == 0);

                if (aboutDistrict || aboutPrice) {
                    subTicks.add("");
                } else {
                    subTicks.add("");
                }
            }
            cTicks.add(subTicks);
        }

        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("p", parentList);
        result.put("c", childList);
        result.put("pt", pTicks);
        result.put("ct", cTicks);
        return result;
    }

    /**
     * Custom method here to build raw data list without ticks.
     *
     * @return A list of parent values & child value lists.
     */
    @Override
    public HashMap<String, Object> buildDefaultData() {
        // Returns positional codes shaped like buildData's labels: parents "0" and "1", then child
        // codes "0" to "6" and "0" to "5", so code j sits at the same index as bracket j; no tick
        // lists are included.
        List<String> parentList = new ArrayList<String>();
        List<List<String>> childList = new ArrayList<List<String>>();
        parentList.add("0");
        {
            List<String> cList = new ArrayList<String>();
            cList.add("0");
            cList.add("1");
            cList.add("2");
            cList.add("3");
            cList.add("4");
            cList.add("5");
            cList.add("6");
            childList.add(cList);
        }
        parentList.add("1");
        {
            List<String> cList = new ArrayList<String>();
            cList.add("0");
            cList.add("1");
            cList.add("2");
            cList.add("3");
            cList.add("4");
            cList.add("5");
            childList.add(cList);
        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("p", parentList);
        data.put("c", childList);
        return data;
    }
}
