/*
 * Builds a price-range filter panel: a single-choice parent list of fixed brackets, a multi-choice
 * child list, and from/to buttons for a custom range, all inflated from the price layout into this
 * popup. setupViews casts the context to ItemClickCallback, wires the buttons and lists, and loads
 * labels and tick lists from buildData into fields that the click handlers and the tick getters
 * and setters share. Ticks are strings where only "1" counts as ticked; "0" and "" both mean
 * unticked. Every list click clears the custom range, updates ticks, refreshes the adapters and
 * then reports to the callback; confirmations report the code "2".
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
public class LocationPopup extends BaseFilterPopup {
    /**
     * Highlights the selected parent; its selected position tells the child click handler which
     * child tick row to edit.
     */
    private SingleChoiceAdapter parentAdapter;
    private MultiChoiceAdapter childAdapter;
    private List<String> parentItems;
    private List<List<String>> childItemLists;
    /**
     * The list the child adapter was built on; parent clicks refill it in place with the chosen
     * parent's children rather than assigning a new list.
     */
    private List<String> childItems;
    /**
     * One entry per parent, handed to parentAdapter through setTicks; handlers edit it and then
     * call notifyDataSetChanged to redraw.
     */
    private List<String> parentTicks;
    /**
     * One tick row per parent, each as long as that parent's child list; the row of the selected
     * parent is the one passed to childAdapter.
     */
    private List<List<String>> childTicks;
    // just two listview here
    private ListView parentListView;
    private ListView childListView;

    /**
     * The hosting context, cast in setupViews; it receives every list click and both kinds of
     * confirm event.
     */
    private ItemClickCallback callback;

    private Button btnFrom;
    private Button btnTo;

    /**
     * Builds a query fragment from the two button texts, e.g. "200" and "400" give
     * "&saleprice=200,400"; two empty texts give "&saleprice=,".
     */
    public String getQueryPrice() {
        return "&saleprice=" + btnFrom.getText().toString() + "," + btnTo.getText().toString();
    }

    public Button getBtn_from() {
        return btnFrom;
    }

    public Button getBtn_to() {
        return btnTo;
    }

    /**
     * Returns the from-button text, which is empty after any list click has cleared it.
     */
    public String getMinprice() {

        String minPrice = btnFrom.getText().toString();
        btnTo.getText().toString();
        return minPrice;

    }

    /**
     * Returns the to-button text, which is empty after any list click has cleared it.
     */
    public String getMaxprice() {

        btnFrom.getText().toString();
        return btnTo.getText().toString();
    }


    public LocationPopup(Context context) {
        super(context);
        setupViews(context);
    }

    /**
     * Runs once from the constructor and must finish before any getter or tick method is used,
     * since they all read fields set here.
     */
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
        // Tapping either range button only reports the popup code to the callback; this class puts
        // no text into the buttons.
        btnFrom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                callback.onPriceConfirm("2");
            }
        });

        btnTo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                callback.onPriceConfirm("2");
            }
        });

        // Both unit labels get the same fixed text here, and nothing in this class changes them
        // later.
        TextView tv_nuit1 = findViewById(R.id.tv_nuit1);
        tv_nuit1.setText("萬元");

        TextView tv_nuit = findViewById(R.id.tv_nuit);
        tv_nuit.setText("萬元");

        Button btnSubmit = findViewById(R.id.btn_submit);

        btnSubmit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {


                // The custom range is sent only when both ends are filled; if either end is empty,
                // a toast is shown and nothing is reported.
                if (TextUtils.isEmpty(getBtn_from().getText().toString()) || TextUtils.isEmpty(getBtn_to().getText().toString())) {
                    Toast.makeText(getContext(), "請輸入一個金額範圍", Toast.LENGTH_SHORT).show();
                } else {
                    callback.onPriceTextConfirm("2");
                }


            }
        });

        // Map keys are "p" for parent labels, "c" for child label lists, "pt" for parent ticks and
        // "ct" for child tick rows; all have one entry per parent.
        HashMap<String, Object> data = buildData();
        parentItems = (List<String>) data.get("p");
        childItemLists = (List<List<String>>) data.get("c");
        parentTicks = (List<String>) data.get("pt");
        childTicks = (List<List<String>>) data.get("ct");
        parentListView = (ListView) findViewById(R.id.lv_p);
        childListView = (ListView) findViewById(R.id.lv_c);


        // Starts on parent 0; its children are copied so the adapter's list can later be refilled
        // without touching childItemLists.
        childItems = new ArrayList<String>();
        childItems.addAll(childItemLists.get(0));

        parentAdapter = new SingleChoiceAdapter(context,
                R.layout.popup_item, parentItems,
                R.drawable.normal, R.drawable.press);
        childAdapter = new MultiChoiceAdapter(context,
                R.layout.item_popup_mult, childItems,
                R.drawable.normal2, R.drawable.press2);

        parentAdapter.setSelectedPosition(0);
        parentAdapter.setTicks(parentTicks);
        childAdapter.setTicks(childTicks.get(0));

        // With the data from buildData every child list is empty, so this branch hides the child
        // panel and ticks parent 0, which is already "1".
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
                parentAdapter.notifyDataSetChanged();
                childItems.clear();
                childItems.addAll(childItemLists.get(position));
                childAdapter.setSelectedPosition(-1);
                childAdapter.setTicks(childTicks.get(position));
                childListView.setSelection(0);
                childAdapter.notifyDataSetChanged();
                // Only one parent stays ticked: all are set to "0", and below the tapped one gets
                // "1" if it has no children, e.g. tapping position 3 leaves [0,0,0,1,0,0]. A
                // parent with children stays at "0" until a child click.
                for (int i = 0; i < parentTicks.size(); i++) {
                    parentTicks.set(i, "0");
                }

                // The chosen parent's child ticks are cleared too, so selecting a parent starts
                // with none of its children ticked.
                for (int i = 0; i < childTicks.get(position).size(); i++) {
                    childTicks.get(position).set(i, "0");
                }
                // A childless parent is ticked at once and the child panel is hidden; a parent
                // with children shows the panel and leaves its tick to the child click handler.
                if (childItemLists.get(position).size() > 0) {
                    ((View) childListView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    parentTicks.set(position, "1");
                    ((View) childListView.getParent()).setVisibility(View.GONE);
                }
                childAdapter.notifyDataSetChanged();
                parentAdapter.notifyDataSetChanged();


                callback.onItemClick(LocationPopup.this, parent, view, position, id);
            }
        });

        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                btnFrom.setText("");
                btnTo.setText("");
                // The row edited belongs to the parent selected last, read back from
                // parentAdapter.
                int pPos = parentAdapter.getSelectedPosition();
                boolean h = (childTicks.get(pPos).get(position) != null && childTicks.get(pPos).get(position).equals("1"));
                // Clearing the whole row before setting the tapped entry keeps at most one child
                // ticked per parent.
                for (int i = 0; i < childTicks.get(pPos).size(); i++) {
                    childTicks.get(pPos).set(i, "0");
                }
                // the clicked child always ends up ticked
                String val = (h ? false : h) ? "0" : "1";
                childTicks.get(pPos).set(position, val);

                childAdapter.setTicks(childTicks.get(pPos));
                childAdapter.setSelectedPosition(position);
                childAdapter.notifyDataSetChanged();
                // Counts ticked children in this parent's row; any count above zero ticks the
                // parent, e.g. a count of 1 sets parentTicks[pPos] to "1", and 0 sets "0".
                int isHighlighted = 0;
                for (int i = 0; i < childTicks.get(pPos).size(); i++) {
                    String key = childTicks.get(pPos).get(i) != null
                            && childTicks.get(pPos).get(i).equals("1") ? "1"
                            : "0";
                    if (key.equals("1")) {
                        isHighlighted++;
                    }
                }
                String hlKey = isHighlighted > 0 ? "1" : "0";
                parentTicks.set(pPos, hlKey);
                parentAdapter.notifyDataSetChanged();

                callback.onItemClick(LocationPopup.this, parent, view, position, id);
            }
        });
    }

    @Override
    public int getView() {
        return R.layout.layout_pop_location;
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
        // Null leaves the ticks unchanged. Otherwise ticksList needs, for each parent, a row at
        // least as long as that parent's child list from a fresh buildData, or get throws
        // IndexOutOfBoundsException; values are copied into the existing rows and no redraw is
        // done.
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
        // least six entries; call refreshParentAdapter afterwards to redraw.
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
        // Sets every tick to "", which the click handlers treat as unticked just like "0", then
        // redraws both lists.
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
        // Six parent brackets, each followed by an empty child list, so with this data the child
        // panel stays hidden for every parent.
        List<String> parentList = new ArrayList<String>();
        List<List<String>> childList = new ArrayList<List<String>>();

        parentList.add("不限");
        {
            List<String> cList = new ArrayList<String>();
            childList.add(cList);
        }
        parentList.add("200萬以下");//200萬以下,200-400萬,400-800萬,800-2000萬,2000萬或以上

        {
            List<String> cList = new ArrayList<String>();
            childList.add(cList);
        }
        parentList.add("200-400萬");//200萬以下,200-400萬,400-800萬,800-2000萬,2000萬或以上

        {
            List<String> cList = new ArrayList<String>();
            childList.add(cList);
        }
        parentList.add("400-800萬");//200萬以下,200-400萬,400-800萬,800-2000萬,2000萬或以上

        {
            List<String> cList = new ArrayList<String>();
            childList.add(cList);
        }
        parentList.add("800-2000萬");//200萬以下,200-400萬,400-800萬,800-2000萬,2000萬或以上

        {
            List<String> cList = new ArrayList<String>();
            childList.add(cList);
        }
        parentList.add("2000萬或以上");//200萬以下,200-400萬,400-800萬,800-2000萬,2000萬或以上

        {
            List<String> cList = new ArrayList<String>();
            childList.add(cList);
        }

        List<String> pTicks = new ArrayList<String>();
        List<List<String>> cTicks = new ArrayList<List<String>>();
        // Parent 0 starts ticked with "1" and the rest with ""; each child row gets one "" per
        // child since both branches add "", so every row here is empty.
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

                boolean aboutNew1 = (i == 2)
                        && (j == 0);
                boolean aboutNew2 = (i == 3)
                        && (j == 0);
                boolean aboutNew3 = (i == 4)
                        && (j == 0);
                boolean aboutNew4 = (i == 5)
                        && (j == 0);
                boolean aboutNew5 = (i == 6)
                        && (j == 0);

                if (aboutDistrict || aboutPrice || aboutNew1
                        || aboutNew2 || aboutNew3 || aboutNew4 || aboutNew5) {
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
        // Returns codes shaped like buildData's labels: six parent codes at the same indexes as
        // the six brackets, each with an empty child list, and no tick lists.
        List<String> parentList = new ArrayList<String>();
        List<List<String>> childList = new ArrayList<List<String>>();
        parentList.add("");
        {
            List<String> cList = new ArrayList<String>();
            childList.add(cList);
        }
        parentList.add("1");
        {

            List<String> cList = new ArrayList<String>();
            childList.add(cList);
        }
        parentList.add("2");
        {

            List<String> cList = new ArrayList<String>();
            childList.add(cList);
        }
        parentList.add("3");
        {

            List<String> cList = new ArrayList<String>();
            childList.add(cList);
        }
        parentList.add("4");
        {

            List<String> cList = new ArrayList<String>();
            childList.add(cList);
        }
        parentList.add("5");
        {

            List<String> cList = new ArrayList<String>();
            childList.add(cList);
        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("p", parentList);
        data.put("c", childList);
        return data;
    }

}
