/*
 * A property-purpose filter popup with a left list of parent types and a right list of sub-types
 * for three of them. It reuses the popup_sale layout with its ll_sale section hidden, so only the
 * two lists show. buildTypeData supplies the labels and tick lists, and buildPurposeData supplies
 * codes that line up with them by index. Parent taps go through selectParentItem and child taps
 * through updateChildSelection; both rewrite the shared tick lists, refresh the adapters and then
 * notify the host through ItemClickCallback. showOverseas adds an eighth parent in both builders.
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

public class ViewPurpose extends LinearLayout {
    private ItemClickCallback callback;
    private ParentAdapter parentAdapter;
    private ChildAdapter childAdapter;
    private ListView parentListView, childListView;
    private List<String> parentList;
    private List<List<String>> childList;
    private List<String> parentTicks;
    private List<List<String>> childTicks;
    private List<String> childItems;
    /**
     * Read by buildTypeData and buildPurposeData, so the first constructor sets it before initView
     * runs; the AttributeSet constructor leaves it false.
     */
    private boolean showOverseas;

    public ViewPurpose(Context context, boolean bool) {
        super(context);
        this.showOverseas = bool;
        initView(context);
    }

    public ViewPurpose(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        try {
            this.callback = (ItemClickCallback) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implement OnItemClickCallBack");
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // The sale layout is reused and its ll_sale section is hidden, leaving the two lists.
        View view = inflater.inflate(R.layout.popup_sale, this, true);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_sale);
        ll.setVisibility(GONE);
        HashMap<String, Object> purposedData = buildTypeData();
        parentList = (List<String>) purposedData.get("p");
        childList = (List<List<String>>) purposedData.get("c");
        parentTicks = (List<String>) purposedData.get("pt");
        childTicks = (List<List<String>>) purposedData.get("ct");

        parentListView = (ListView) view.findViewById(R.id.lv_p);
        childListView = (ListView) view.findViewById(R.id.lv_c);

        childItems = new ArrayList<>();
        // Parent 0 is selected at start, and its child list is empty.
        childItems.addAll(childList.get(0));

        parentAdapter = new ParentAdapter(context, R.layout.item_parentlistview, parentList, 2131231922, 2131231948);
        childAdapter = new ChildAdapter(context, R.layout.item_childlistview, childItems, 2131231923, 2131231949);

        //將預設值設置在tick裡面
        parentAdapter.setSelectedPosition(0);
        parentAdapter.setTicks(parentTicks);

        childAdapter.setTicks(childTicks.get(0));

        // Parent 0 has no children, so it is ticked "1" and the pane holding the child list is
        // hidden.
        if (childList.get(0).size() > 0) {
            ((View) childListView.getParent()).setVisibility(VISIBLE);
        } else {
            parentTicks.set(0, "1");
            ((View) childListView.getParent()).setVisibility(GONE);
        }

        parentListView.setAdapter(parentAdapter);
        childListView.setAdapter(childAdapter);

        parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tick state is updated before the host is notified, so the host reads the new
                // ticks.
                selectParentItem(position);

                callback.onItemClick(ViewPurpose.this, parent, view, position, id);
            }
        });

        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                updateChildSelection(position);

                callback.onItemClick(ViewPurpose.this, parent, view, position, id);
            }
        });
    }

    /**
     * Builds seven parent types, or eight with showOverseas. Parents 1, 4 and 5 have child lists
     * of 7, 5 and 5 entries, and each of those lists starts with the same label as parent 0. Every
     * parent tick starts as "0", and each child tick list holds one "" per child.
     */
    private HashMap<String, Object> buildTypeData() {
        List<String> parents = new ArrayList<>();
        List<List<String>> childs = new ArrayList<>();

        parents.add("不限");
        childs.add(new ArrayList<String>());

        parents.add("住宅");
        List<String> list1 = new ArrayList<>();
        list1.add("不限");
        list1.add("屋苑");
        list1.add("單棟式大廈");
        list1.add("村屋");
        list1.add("居屋/公屋");
        list1.add("唐樓");
        list1.add("洋房/獨立屋");
        childs.add(list1);

        parents.add("寫字樓");
        childs.add(new ArrayList<String>());

        parents.add("工廠大廈");
        childs.add(new ArrayList<String>());

        parents.add("商舖");
        List<String> list2 = new ArrayList<>();
        list2.add("不限");
        list2.add("地鋪");
        list2.add("樓上鋪");
        list2.add("商場");
        list2.add("其他");
        childs.add(list2);

        parents.add("車位");
        List<String> list3 = new ArrayList<>();
        list3.add("不限");
        list3.add("室內私家車位");
        list3.add("室內貨車車位");
        list3.add("室外私家車位");
        list3.add("室外貨車車位");
        childs.add(list3);

        parents.add("土地");
        childs.add(new ArrayList<String>());

        if (showOverseas) {
            parents.add("海外物業");
            childs.add(new ArrayList<String>());
        }

        List<String> pt = new ArrayList<>();
        List<List<String>> ct = new ArrayList<>();

        for (int i = 0; i < parents.size(); i++) {
            pt.add("0");

            List<String> cts = new ArrayList<>();
            for (int k = 0; k < childs.get(i).size(); k++) {
                boolean tick = (i == 0 && k == 0) || (i == 1 && k == 0) || (i == 2 && k == 0) ||
                        (i == 3 && k == 0) || (i == 4 && k == 0) || (i == 5 && k == 0) ||
                        (i == 6 && k == 0) || (i == 7 && k == 0);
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

    /**
     * The tapped child becomes the only ticked child of the selected parent, and the parent is
     * then ticked. For example, after selecting parent 4, tapping child 2 leaves childTicks[4] as
     * ["0","0","1","0","0"] and parentTicks[4] as "1". position must lie within the selected
     * parent's child list.
     */
    private void updateChildSelection(int position) {
        int p_index = this.parentAdapter.getSelectedPosition();
        List<String> itemTicks = this.childTicks.get(p_index);

        boolean tick = false;

        if (itemTicks.get(position) != null) {
            tick = itemTicks.get(position).equals("1");
        }

        for (int i = 0; i < this.childTicks.get(p_index).size(); i++) {
            this.childTicks.get(p_index).set(i, "0");
        }
        // the tapped child is always ticked
        this.childTicks.get(p_index).set(position, "1");

        this.childAdapter.setTicks(this.childTicks.get(p_index));
        this.childAdapter.setSelectedPosition(position);
        this.childAdapter.notifyDataSetChanged();

        //parent check or not
        int checkCount = 0;
        for (int i = 0; i < this.childTicks.get(p_index).size(); i++) {
            boolean ticked = false;
            if (this.childTicks.get(p_index).get(i) != null) {
                ticked = this.childTicks.get(p_index).get(i).equals("1");
            }

            if (ticked) {
                checkCount++;
            }
        }

        // The tapped child was just set, so the count is at least 1 and the parent is always set
        // to "1".
        this.parentTicks.set(p_index, (checkCount > 0 ? "1" : "0"));
        this.parentAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike ViewPriceSale, the tapped parent is ticked "1" whether or not it has children, and
     * only its own child ticks are reset to "0". Selecting 1, for example, shows its seven
     * children, all ticked "0", with parentTicks[1] as "1".
     */
    private void selectParentItem(int position) {
        //right item Change
        this.parentAdapter.setSelectedPosition(position);
        this.parentAdapter.notifyDataSetChanged();

        this.childItems.clear();
        this.childItems.addAll(this.childList.get(position));
        this.childAdapter.setSelectedPosition(-1);
        this.childAdapter.setTicks(this.childTicks.get(position));
        this.childListView.setSelection(0);
        this.childAdapter.notifyDataSetChanged();

        //全部清空
        for (int i = 0; i < this.parentTicks.size(); i++) {
            this.parentTicks.set(i, "0");
        }
        for (int i = 0; i < this.childTicks.get(position).size(); i++) {
            this.childTicks.get(position).set(i, "0");
        }

        if (this.childList.get(position).size() > 0) {
            ((View) this.childListView.getParent()).setVisibility(VISIBLE);
        } else {
            ((View) this.childListView.getParent()).setVisibility(GONE);
        }
        this.parentTicks.set(position, "1");

        this.childAdapter.notifyDataSetChanged();
        this.parentAdapter.notifyDataSetChanged();
    }

    /**
     * Codes are matched to buildTypeData's labels by position, not by numeric order. Child index 4
     * of parent 1, for example, maps to "5", and index 5 maps to "4". The child code lists have
     * the same lengths as the child label lists (7, 5 and 5).
     */
    public HashMap<String, Object> buildPurposeData() {
        List<String> parents = new ArrayList<>();
        List<List<String>> childs = new ArrayList<>();

        parents.add("");
        childs.add(new ArrayList<String>());

        parents.add("1");
        List<String> list1 = new ArrayList<>();
        list1.add("");
        list1.add("1");
        list1.add("2");
        list1.add("3");
        list1.add("5");
        list1.add("4");
        list1.add("6");
        childs.add(list1);

        parents.add("2");
        childs.add(new ArrayList<String>());

        parents.add("3");
        childs.add(new ArrayList<String>());

        parents.add("4");
        List<String> list2 = new ArrayList<>();
        list2.add("");
        list2.add("1");
        list2.add("2");
        list2.add("3");
        list2.add("4");
        childs.add(list2);

        parents.add("5");
        List<String> list3 = new ArrayList<>();
        list3.add("");
        list3.add("1");
        list3.add("2");
        list3.add("3");
        list3.add("4");
        childs.add(list3);

        parents.add("6");
        childs.add(new ArrayList<String>());

        if (showOverseas) {
            parents.add("7");
            childs.add(new ArrayList<String>());
        }

        HashMap<String, Object> hs = new HashMap<>();
        hs.put("p", parents);
        hs.put("c", childs);
        return hs;
    }

    public List<List<String>> getChildList() {
        return this.childList;
    }

    public List<List<String>> getChildTicks() {
        return this.childTicks;
    }

    public ParentAdapter getParentAdapter() {
        return this.parentAdapter;
    }

    public List<String> getParentList() {
        return this.parentList;
    }

    public List<String> getParentTicks() {
        return this.parentTicks;
    }

    /**
     * Has the same effect as tapping parent 1 and then its first child, but the host callback is
     * not called. The result is parentTicks[1] as "1" and childTicks[1][0] as "1", with the child
     * list showing parent 1's entries.
     */
    public void selectDefaults() {
        this.selectParentItem(1);
        this.updateChildSelection(0);
    }

    public void refreshChildAdapter() {
        this.childAdapter.notifyDataSetChanged();
    }

    public void refreshParentAdapter() {
        this.parentAdapter.notifyDataSetChanged();
    }

    public void setChildTicks(List<List<String>> tick) {
        if (tick == null) {
            return;
        }
        // The copy bounds come from a fresh build using the current showOverseas value. tick must
        // supply at least that many entries per parent, and the values are written into the
        // existing inner lists.
        List<List<String>> list = (List<List<String>>) buildTypeData().get("c");

        for (int i = 0; i < parentList.size(); i++) {
            for (int j = 0; j < list.get(i).size(); j++) {
                childTicks.get(i).set(j, tick.get(i).get(j));
            }
        }
    }

    public void setParentTicks(List<String> tick) {

        if (tick == null) {
            return;
        }

        // A tick list shorter than the parents is accepted, and missing entries become "". For
        // example, a three-entry list on eight parents sets indices 3 to 7 to "".
        for (int i = 0; i < this.parentTicks.size(); i++) {
            String t = (tick.size() > i) ? tick.get(i) : "";
            this.parentTicks.set(i, t);
        }
    }
}
