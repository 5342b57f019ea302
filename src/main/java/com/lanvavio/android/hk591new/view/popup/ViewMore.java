/*
 * A two-column filter popup: the left list shows filter groups (room count, listing source, view,
 * equipment, furniture, other conditions and an optional sort group), and the right list shows the
 * options of the selected group. initView must run first. It casts the context to
 * ItemClickCallback, builds labels and tick lists from getTickData, attaches both lists to
 * adapters, and forwards every button and row click to that callback. A tick is "1" when checked,
 * and any other value means unchecked; ticks are kept per option in childTicks2 and per group in
 * parentTicks2. getDefaultData supplies value codes that line up by position with those labels,
 * and the getters and setters let callers read and restore the tick state.
 */
package com.lanvavio.android.hk591new.view.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.view.popup.adapter.ChildAdapter;
import com.lanvavio.android.hk591new.view.popup.adapter.ParentAdapter;
import com.lanvavio.android.hk591new.view.popup.callback.ItemClickCallback;
import com.lanvavio.android.hk591new.view.popup.base.ViewPopupBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewMore extends ViewPopupBase {
    /**
     * Group labels, indexed by group; every list below uses the same group index.
     */
    private List<String> parentList2;
    /**
     * Option labels per group: childList2.get(i) holds the options of group i.
     */
    private List<List<String>> childList2;
    /**
     * One tick per group, set to "1" after a row click when at least one option of that group is
     * ticked.
     */
    private List<String> parentTicks2;
    /**
     * One tick per option, with the same shape as childList2. The inner lists are handed to the
     * child adapter by reference, so they are only ever updated in place.
     */
    private List<List<String>> childTicks2;
    private ParentAdapter parentAdapter2;
    private ChildAdapter childAdapter2;
    private ListView parentListView;
    private ListView childListView;
    private ItemClickCallback callback;
    /**
     * The list the child adapter actually displays; it is refilled in place on each group click,
     * so the adapter keeps the same list object.
     */
    private List<String> currentChildList;
    private boolean hasSort = true; // 默認有顯示

    public ViewMore(Context context) {
        super(context);
    }

    public ViewMore(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getView() {
        return R.layout.view_more;
    }

    @Override
    protected HashMap<String, Object> getTickData() {
        // Builds the group labels and, in the same order, each group's option labels. An option's
        // position here is the index used by the tick lists and by getDefaultData.
        List<String> parentList = new ArrayList<>();
        List<List<String>> childList = new ArrayList<>();
        parentList.add("間隔");
        List<String> tempList = new ArrayList<>();
        tempList.add("不限");
        tempList.add("1房");
        tempList.add("2房");
        tempList.add("3房");
        tempList.add("4房");
        tempList.add("5房以上 ");
        childList.add(tempList);
        parentList.add("盤源");
        tempList = new ArrayList<>();
        tempList.add("不限");
        tempList.add("業主盤");
        tempList.add("代理盤");
        childList.add(tempList);
        parentList.add("景觀");
        tempList = new ArrayList<>();
        tempList.add("海景");
        tempList.add("山景");
        tempList.add("園景");
        tempList.add("開揚");
        tempList.add("城市景");
        childList.add(tempList);
        parentList.add("提供設備");
        tempList = new ArrayList<>();
        tempList.add("有電視");
        tempList.add("有冷氣");
        tempList.add("有洗衣機");
        tempList.add("有熱水爐");
        tempList.add("有微波爐");
        tempList.add("有雪櫃");
        childList.add(tempList);
        parentList.add("提供家具");
        tempList = new ArrayList<>();
        tempList.add("有床");
        tempList.add("有衣櫃");
        tempList.add("有梳化");
        tempList.add("有餐桌");
        childList.add(tempList);
        parentList.add("其他條件");
        tempList = new ArrayList<>();
        tempList.add("帶車位");
        tempList.add("可養寵物");
        tempList.add("近港鐵");
        tempList.add("近巴士站");
        tempList.add("可分租");
        tempList.add("可明火煮食");
        childList.add(tempList);
        // With hasSort true there are seven groups and sort is group 6; with it false there are
        // six groups, so index 6 never occurs.
        if (hasSort) {
            parentList.add("排序");
            tempList = new ArrayList<>();
            tempList.add("更新時間從新到舊");
            tempList.add("更新時間從舊到新");
            tempList.add("實用面積從大到小");
            tempList.add("實用面積從小到大");
            tempList.add("租金從大到小");
            tempList.add("租金從小到大");
            tempList.add("瀏覽人數從多到少");
            tempList.add("瀏覽人數從少到多");
            tempList.add("刊登時間從新到舊");
            tempList.add("刊登時間從舊到新");
            childList.add(tempList);
        }
        List<String> list2 = new ArrayList<>();
        List<List<String>> list3 = new ArrayList<>();
        // Builds tick lists with the same shape as the labels: the first group starts as "1" and
        // every other group as "".
        for (int i = 0; i < parentList.size(); i++) {
            String s = "";
            if (i == 0) {
                s = "1";
            }
            list2.add(s);
            // Both branches below add an empty string, so every option tick starts unticked
            // whatever c evaluates to.
            List<String> t1 = new ArrayList<>();
            for (int j = 0; j < childList.get(i).size(); j++) {
                boolean c = (i == 0 && j == 0);
                c = c || (i == 1 && j == 0);
                c = c || (i == 2 && j == 0);
                c = c || (i == 3 && j == 0);
                c = c || (i == 4 && j == 0);
                c = c || (i == 5 && j == 0);
                c = c || (i == 6 && j == 0);
                if (c) {
                    t1.add("");
                } else {
                    t1.add("");
                }

            }
            list3.add(t1);
        }
        // Keys "p" and "c" hold the labels, and "pt" and "ct" hold the ticks; initView and both
        // setters read them by these keys.
        HashMap<String, Object> map = new HashMap<>();
        map.put("p", parentList);
        map.put("c", childList);
        map.put("pt", list2);
        map.put("ct", list3);
        return map;
    }

    @Override
    public HashMap<String, Object> getDefaultData() {
        // Returns value codes whose group and item positions match getTickData's labels one to
        // one; for example, group 0 has six labels and six codes, and sort has ten of each. The
        // option at [i][j] in the labels therefore corresponds to the code at [i][j] here.
        List<String> parentList = new ArrayList<>();
        List<List<String>> childList = new ArrayList<>();
        List<String> tempList;

        parentList.add("間隔");
        tempList = new ArrayList<>();
        tempList.add("0");
        tempList.add("1");
        tempList.add("2");
        tempList.add("3");
        tempList.add("4");
        tempList.add("5 ");
        childList.add(tempList);

        parentList.add("盤源");
        tempList = new ArrayList<>();
        tempList.add("");
        tempList.add("2");
        tempList.add("3");
        childList.add(tempList);

        parentList.add("景觀");
        tempList = new ArrayList<>();
        tempList.add("1");
        tempList.add("2");
        tempList.add("3");
        tempList.add("4");
        tempList.add("5");
        childList.add(tempList);

        parentList.add("提供設備");
        tempList = new ArrayList<>();
        tempList.add("tv");
        tempList.add("clod");
        tempList.add("washer");
        tempList.add("hotwater");
        tempList.add("microwave");
        tempList.add("icebox");
        childList.add(tempList);
        parentList.add("提供家具");
        tempList = new ArrayList<>();
        tempList.add("bed");
        tempList.add("wardrobe");
        tempList.add("sofa");
        tempList.add("table");
        childList.add(tempList);

        parentList.add("其他條件");
        tempList = new ArrayList<>();

        tempList.add("cartplace");
        tempList.add("pet");
        tempList.add("trasubway");
        tempList.add("trabus");
        tempList.add("sublet");
        tempList.add("cook");
        childList.add(tempList);
        // The sort group depends on the same hasSort condition as in getTickData, so both maps
        // have the same shape.
        if (hasSort) {
            parentList.add("排序");
            tempList = new ArrayList<>();
            tempList.add("42");
            tempList.add("41");
            tempList.add("22");
            tempList.add("21");
            tempList.add("12");
            tempList.add("11");
            tempList.add("52");
            tempList.add("51");
            tempList.add("32");
            tempList.add("31");
            childList.add(tempList);
        }

        // Only "p" and "c" are returned; no tick lists are built here.
        HashMap<String, Object> map = new HashMap<>();
        map.put("p", parentList);
        map.put("c", childList);
        return map;
    }

    @Override
    public void clearTicks() {
        // Blanks every group tick and option tick in place, so the lists the adapters hold stay
        // valid. initView must have assigned these lists first.
        for (int i = 0; i < parentList2.size(); i++) {
            parentTicks2.set(i, "");
            for (int j = 0, size = childTicks2.get(i).size(); j < size; j++) {
                childTicks2.get(i).set(j, "");
            }
        }
        childAdapter2.notifyDataSetChanged();
        parentAdapter2.notifyDataSetChanged();
    }

    @Override
    public void notifyChildAdapter() {
        // Redraws the option list after its ticks were changed from outside, for example by
        // setChildTicks.
        childAdapter2.notifyDataSetChanged();
    }

    @Override
    public void notifyParentAdapter() {
        parentAdapter2.notifyDataSetChanged();
    }

    @Override
    public List<List<String>> getChildList() {
        // The getters return the live lists, not copies, so a caller that edits them changes what
        // the popup shows.
        return childList2;
    }

    @Override
    public List<List<String>> getChildTicks() {
        return childTicks2;
    }

    @Override
    public ParentAdapter getParentAdapter() {
        return parentAdapter2;
    }

    @Override
    public List<String> getParentList() {
        return parentList2;
    }

    @Override
    public List<String> getParentTicks() {
        return parentTicks2;
    }

    public void initView(final Context context) {
        try {
            // If the cast fails, the error is rethrown as a ClassCastException that names the
            // context.
            callback = (ItemClickCallback) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implement OnItemClickCallBack");
        }
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view with attachToRoot true, so the findViewById calls below find the
        // buttons and both lists.
        mInflater.inflate(R.layout.view_more, this, true);
        final Button firstButton = (Button) this.findViewById(R.id.btn1);
        firstButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons report through the same callback as the lists, with a null
                // AdapterView, position 0 for btn1 or 1 for btn, and id -1.
                callback.onItemClick(ViewMore.this, null, firstButton, 0, -1);
            }
        });
        final Button button1 = (Button) this.findViewById(R.id.btn);
        button1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onItemClick(ViewMore.this, null, button1, 1, -1);
            }
        });

        // State comes from getTickData, so hasSort must be set before this call for the sort group
        // to appear.
        HashMap<String, Object> map = getTickData();
        parentList2 = (List<String>) map.get("p");
        childList2 = (List<List<String>>) map.get("c");
        parentTicks2 = (List<String>) map.get("pt");
        childTicks2 = (List<List<String>>) map.get("ct");
        parentListView = (ListView) this.findViewById(R.id.parent_listView);
        childListView = (ListView) this.findViewById(R.id.child_listView);
        currentChildList = new ArrayList<>();
        // A copy of group 0's options, because the child adapter holds currentChildList and later
        // group clicks overwrite its contents.
        currentChildList.addAll(childList2.get(0));
        parentAdapter2 = new ParentAdapter(context, R.layout.item_parent, parentList2,
                R.mipmap.btn_check, R.mipmap.btn_uncheck);
        childAdapter2 = new ChildAdapter(
                context, R.layout.item_child, currentChildList, R.mipmap.btn_check_sub, R.mipmap.btn_uncheck_sub);
        // Group 0 starts selected, matching the options copied above and the tick list given to
        // the child adapter.
        parentAdapter2.setSelectedPosition(0);
        parentAdapter2.setTicks(parentTicks2);
        // The adapter receives the group's own tick list, so writes to childTicks2.get(0) appear
        // on the next redraw.
        childAdapter2.setTicks(childTicks2.get(0));
        // 有子項時才顯示子列表
        if (childList2.get(0).size() > 0) {
            ((View) childListView.getParent()).setVisibility(View.VISIBLE);
        } else {
            // A group without options is marked ticked and the option column's container is
            // hidden. With getTickData's labels, group 0 has six options, so the visible branch
            // runs.
            parentTicks2.set(0, "1");
            ((View) childListView.getParent()).setVisibility(View.GONE);
        }
        parentListView.setAdapter(parentAdapter2);
        childListView.setAdapter(childAdapter2);
        parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Moves the group highlight, refills the shared option list with that group's
                // labels, clears the option highlight with -1, attaches that group's tick list and
                // scrolls to the top before forwarding the click.
                parentAdapter2.setSelectedPosition(position);
                parentAdapter2.notifyDataSetChanged();
                currentChildList.clear();
                currentChildList.addAll(childList2.get(position));
                childAdapter2.setSelectedPosition(-1);
                childAdapter2.setTicks(childTicks2.get(position));
                childListView.setSelection(0);
                childAdapter2.notifyDataSetChanged();

                callback.onItemClick(ViewMore.this, parent, view, position, id);
            }
        });
        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The group comes from the parent adapter's selection, which the group click
                // handler keeps in step with currentChildList.
                int currentParent = parentAdapter2.getSelectedPosition();
                List<String> tempChild = childTicks2.get(currentParent);
                // Any value other than "1" counts as unticked, so the initial "" and the "0"
                // written below mean the same thing.
                boolean tick = tempChild.get(position) != null && tempChild.get(position).equals("1");
                // Groups 0, 1 and 6 (room count, listing source, sort) are single choice. All
                // their ticks are reset and tick is forced false, so the toggle always ticks the
                // clicked option, and clicking the ticked one keeps it ticked. Other groups
                // toggle; for example, clicking a ticked furniture option writes "0".
                if (currentParent == 0 || currentParent == 1 || currentParent == 6) {
                    for (int i = 0; i < childTicks2.get(currentParent).size(); i++) {
                        childTicks2.get(currentParent).set(i, "0");
                    }
                    tick = false;
                }
                tick = !tick;

                childTicks2.get(currentParent).set(position, tick ? "1" : "0");
                childAdapter2.setTicks(childTicks2.get(currentParent));
                childAdapter2.setSelectedPosition(position);
                childAdapter2.notifyDataSetChanged();


                // 依子項勾選狀態更新父項
                int parentPosition = 0;
                // Counts the ticked options of the group. For example, if view options 0 and 3 are
                // ticked, unticking 3 leaves a count of 1 and the group stays "1"; unticking 0
                // next gives 0 and writes "0".
                for (int i = 0; i < childTicks2.get(currentParent).size(); i++) {
                    boolean t = (childTicks2.get(currentParent).get(i) != null && childTicks2.get(currentParent).get(i).equals("1"));
                    if (t) {
                        parentPosition++;
                    }
                }
                String stringTick = parentPosition > 0 ? "1" : "0";
                parentTicks2.set(currentParent, stringTick);
                parentAdapter2.notifyDataSetChanged();

                // Forwarded after both adapters are updated, so the callback sees the new ticks.
                callback.onItemClick(ViewMore.this, parent, view, position, id);
            }
        });


    }

    @Override
    public void setChildTicks(final List<List<String>> childTicks) {
        // Null leaves the ticks unchanged. Fresh labels from getTickData supply only the item
        // counts, and values are copied into the existing inner lists so the adapter's references
        // stay valid. The input needs at least as many groups and items per group, or get throws
        // IndexOutOfBoundsException; no adapter is refreshed here.
        if (childTicks == null) return;
        List<List<String>> temp = (List<List<String>>) getTickData().get("c");
        for (int i = 0; i < parentList2.size(); i++) {
            for (int j = 0, size = temp.get(i).size(); j < size; j++) {
                childTicks2.get(i).set(j, childTicks.get(i).get(j));
            }
        }
    }

    /**
     * Affects only lists built later by getTickData or getDefaultData; the groups already built in
     * initView are not rebuilt.
     */
    public void setHasSort(boolean hasSort) {
        this.hasSort = hasSort;
    }

    @Override
    public void setParentTicks(final List<String> parentTicks) {
        // The group count comes from a freshly built label list, and values are copied in place;
        // the input needs at least that many entries.
        if (parentTicks == null) return;
        List<String> temp = (List<String>) getTickData().get("p");
        for (int i = 0, size = temp.size(); i < size; i++) {
            parentTicks2.set(i, parentTicks.get(i));
        }
    }
}
