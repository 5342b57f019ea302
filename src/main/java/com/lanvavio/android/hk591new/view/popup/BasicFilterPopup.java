/*
 * Builds a two-level filter popup: a left list of groups (間隔, 盤源 and, when hasSort is true, 排序)
 * and a right list showing the options of whichever group is selected. setupView does the wiring:
 * it takes the callback from the context, inflates the layout, builds display and tick lists with
 * buildData, and attaches the click handlers. Tick state is held in parallel string lists,
 * parentTicks per group and childTicks per [group][option], where only "1" counts as ticked. The
 * click handlers, the two setters and resetTicks all change these same lists in place.
 * buildDefaultData gives the backend value for each [group][option] in the same layout, and every
 * list click, submit and reset is forwarded to the ItemClickCallback.
 */
package com.lanvavio.android.hk591new.view.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.view.popup.adapter.SingleChoiceAdapter;
import com.lanvavio.android.hk591new.view.popup.adapter.MultiChoiceAdapter;
import com.lanvavio.android.hk591new.view.popup.base.BaseFilterPopup;
import com.lanvavio.android.hk591new.view.popup.callback.ItemClickCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BasicFilterPopup extends BaseFilterPopup {

    /**
     * The hosting Context, cast in setupView; it receives every parent click, child click, submit
     * and reset.
     */
    private ItemClickCallback callback;

    private ListView parentListView;
    private ListView childListView;
    private SingleChoiceAdapter parentAdapter;
    private MultiChoiceAdapter childAdapter;

    /**
     * Options of the currently selected group. This list object is given to childAdapter and is
     * cleared and refilled on each parent click rather than reassigned, so the adapter keeps
     * working on the same list.
     */
    private List<String> childDisplayList;
    private List<String> parentList; // 第一層顯示
    /**
     * Indexed like parentList; the child click handler sets an entry to "1" when its group has any
     * option at "1" and to "0" otherwise, while buildData starts group 0 at "1" and the rest at
     * "".
     */
    private List<String> parentTicks; // 第一層選取
    private List<List<String>> childList; // 第二層顯示
    /**
     * Indexed [group][option] like childList; the handlers treat only the value "1" as ticked, and
     * a null entry as not ticked.
     */
    private List<List<String>> childTicks; // 第二層選取
    /**
     * Read by buildData and buildDefaultData, so setHasSort must be called before setupView; the
     * lists stored there keep the group count from that moment, and the setters later size their
     * loops from a fresh buildData.
     */
    private boolean hasSort = true;// 是否顯示排序
    public BasicFilterPopup(Context context) {
        super(context);
    }

    /**
     * 設置圖層 及 初始化
     */
    public void setupView(final Context context) {
        try {
            // A context that does not implement ItemClickCallback makes this throw
            // ClassCastException carrying the context's text.
            callback = (ItemClickCallback) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + "must implement OnItemClickCallBack");
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as the attached parent, so the findViewById calls below search
        // the new layout.
        inflater.inflate(R.layout.layout_pop_more, this, true);

        final Button submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Submit reports position 0 and reset position 1, both with a null AdapterView and
                // id -1, which sets them apart from list clicks that pass a real AdapterView.
                callback.onItemClick(BasicFilterPopup.this, null, submitButton,
                        0, -1L);
            }
        });

        final Button resetButton = (Button) findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                callback.onItemClick(BasicFilterPopup.this, null, resetButton,
                        1, -1L);
            }
        });

        // Each buildData call creates new lists; the ones kept here become the live state that the
        // getters return and the handlers change.
        final HashMap<String, Object> map = buildData();
        parentList = (List<String>) map.get("p");
        childList = (List<List<String>>) map.get("c");
        parentTicks = (List<String>) map.get("pt");
        childTicks = (List<List<String>>) map.get("ct");

        parentListView = (ListView) findViewById(R.id.lv_p);
        childListView = (ListView) findViewById(R.id.lv_c);

        childDisplayList = new ArrayList<>();
        // Group 0 is shown first, matching parentAdapter.setSelectedPosition(0) below.
        childDisplayList.addAll(childList.get(0));

        parentAdapter = new SingleChoiceAdapter(context,
                R.layout.item_popup_single, parentList, R.drawable.normal,
                R.drawable.press);

        childAdapter = new MultiChoiceAdapter(context,
                R.layout.item_popup_mult, childDisplayList, R.drawable.normal2,
                R.drawable.press2);

        parentAdapter.setSelectedPosition(0);
        parentAdapter.setTicks(parentTicks);

        childAdapter.setTicks(childTicks.get(0));
        // An empty first group would hide the option pane and mark the group "1"; with the data
        // built here group 0 has six options, so the pane is shown.
        if (childList.get(0).size() > 0) {
            ((View) childListView.getParent()).setVisibility(View.VISIBLE);
        } else {
            parentTicks.set(0, "1");
            ((View) childListView.getParent()).setVisibility(View.GONE);
        }
        parentListView.setAdapter(parentAdapter);
        childListView.setAdapter(childAdapter);

        // 父項點選事件: 選取不同checkbox
        parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // 被點選項設置為選取
                parentAdapter.setSelectedPosition(position);
                parentAdapter.notifyDataSetChanged();

                // 設定點選子項List
                childDisplayList.clear();
                // position must be a group index from setupView's lists, since it indexes
                // childList and childTicks directly.
                childDisplayList.addAll(childList.get(position));
                // 重設子項目之顯示Adapter
                childAdapter.setSelectedPosition(-1);
                childAdapter.setTicks(childTicks.get(position));
                // Scrolls the option list back to its top so the new group does not open at the
                // old scroll offset.
                childListView.setSelection(0);
                childAdapter.notifyDataSetChanged();

                // Forwards the parent's AdapterView and position; a child click forwards the child
                // AdapterView and option position instead.
                callback.onItemClick(BasicFilterPopup.this, arg0, arg1, position,
                        arg3);
            }
        });

        // 子項點選事件: 按下時比ticks與點選項是否同為選取, 且接替父項勾選狀態
        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position1, long arg3) {
                // 目前子項有無被選取
                int current = parentAdapter.getSelectedPosition();
                boolean isSelected = false;
                // Only the exact value "1" reads as ticked; "", "0" and null all read as not
                // ticked.
                isSelected = childTicks.get(current).get(position1) == null ? false
                        : childTicks.get(current).get(position1)
                        .equals("1");
                // 單選的父項: 先清除其他子項勾選
                if (current == 0 || current == 1 || current == 2) {
                    // Groups 0, 1 and 2 are single-choice: every tick is reset to "0" and
                    // isSelected forced false, so the clicked option always ends at "1", even when
                    // it was already ticked. For example, in 盤源 with 業主盤 ticked, clicking 代理盤
                    // leaves ["0","0","1"]. Group 2 exists only when hasSort is true.
                    for (int i = 0; i < childTicks.get(current).size(); i++)
                        childTicks.get(current).set(i, "0");
                    if (isSelected)
                        isSelected = false;
                }

                // position1為現在所按下child的position,isSelected為該child的選取勾選狀態
                String check;
                if (isSelected)
                    check = "0";
                else
                    check = "1";
                // Every group built in this popup is 0, 1 or 2, so after any click exactly the
                // clicked option is "1" and the rest of its group is "0".
                childTicks.get(current).set(position1, check);

                // 顯示目前勾選狀況
                childAdapter.setTicks(childTicks.get(current));
                // The highlight follows the most recently clicked option.
                childAdapter.setSelectedPosition(position1);
                childAdapter.notifyDataSetChanged();

                int notSelectCount = 0;
                // Counts the options at "1" in the current group; at least one makes the group's
                // parent tick "1", none makes it "0". After a click here the count is 1.
                for (int j = 0; j < childTicks.get(current).size(); j++) {
                    boolean isNotSelected;
                    isNotSelected = childTicks.get(current).get(j) == null ? false
                            : childTicks.get(current).get(j)
                            .equals("1");
                    if (isNotSelected)
                        notSelectCount++;
                }
                String notSelect;
                if (notSelectCount > 0)
                    notSelect = "1";
                else
                    notSelect = "0";
                parentTicks.set(current, notSelect);

                // Redraws the group list so its tick marks reflect the updated parentTicks.
                parentAdapter.notifyDataSetChanged();
                callback.onItemClick(BasicFilterPopup.this, arg0, arg1,
                        position1, arg3);
            }
        });
    }

    /**
     * @return the parentAdapter
     */
    @Override
    public SingleChoiceAdapter getParentAdapter() {
        // Null until setupView has created the adapter.
        return parentAdapter;
    }

    /**
     * @return the parentList
     */
    @Override
    public List<String> getParentList() {
        // The list stored by setupView; nothing in this popup changes its contents after that.
        return parentList;
    }

    /**
     * @return the childList
     */
    @Override
    public List<List<String>> getChildList() {
        return childList;
    }

    /**
     * @return the parentTicks
     */
    @Override
    public List<String> getParentTicks() {
        // The live list, so later clicks, setParentTicks and resetTicks change entries a caller
        // already holds.
        return parentTicks;
    }

    /**
     * @return the childTicks
     */
    @Override
    public List<List<String>> getChildTicks() {
        return childTicks;
    }

    /**
     * @param childTicks
     *            the childTicks to set
     */
    @Override
    public void setChildTicks(List<List<String>> childTicks) {
        // A null argument leaves the ticks unchanged. Otherwise values are copied into the
        // existing lists, and the argument needs at least as many groups and options as the built
        // data, or get() throws. Adapters are redrawn only by refreshChildAdapter and
        // refreshParentAdapter.
        if (childTicks == null) {
            return;
        }
        final HashMap<String, Object> map = buildData();
        List<List<String>> child = (List<List<String>>) map.get("c");
        // The outer bound comes from parentList stored by setupView, the inner bounds from a
        // freshly built list, so both must have been built with the same hasSort value.
        for (int i = 0; i < parentList.size(); i++) {
            for (int j = 0; j < child.get(i).size(); j++) {
                this.childTicks.get(i).set(j, childTicks.get(i).get(j));
            }
        }
    }

    /**
     * @param parentTicks
     *            the parentTicks to set
     */
    @Override
    public void setParentTicks(List<String> parentTicks) {
        // A null argument is ignored. Otherwise setupView must have run, since this writes into
        // its lists, and the argument needs at least one entry per group or get() throws. Values
        // are copied in place and nothing is redrawn until refreshParentAdapter.
        if (parentTicks == null) {
            return;
        }
        // buildData is called only for its group count; the new lists it returns are discarded.
        final HashMap<String, Object> map = buildData();
        List<String> parent = (List<String>) map.get("p");
        for (int i = 0; i < parent.size(); i++) {
            this.parentTicks.set(i, parentTicks.get(i));
        }
    }

    /**
     * 重新整理子項內容
     */
    @Override
    public void refreshChildAdapter() {
        // Only redraws; the options shown stay those loaded by the last parent click, or group 0
        // before any click.
        childAdapter.notifyDataSetChanged();
    }

    /**
     * 重新整理父項內容
     */
    @Override
    public void refreshParentAdapter() {
        parentAdapter.notifyDataSetChanged();
    }

    /**
     * 清除目前所有第一層與第二層checkbox勾選狀態
     */
    @Override
    public void resetTicks() {
        // Writes "" into every tick in place, which the handlers read as not ticked. Group 0's
        // parent tick is not set back to "1" as buildData does, and the selected group and
        // highlights are left as they are.
        for (int i = 0; i < parentList.size(); i++) {
            parentTicks.set(i, "");
            for (int j = 0, size = childTicks.get(i).size(); j < size; j++) {
                childTicks.get(i).set(j, "");
            }
        }
        childAdapter.notifyDataSetChanged();
        parentAdapter.notifyDataSetChanged();
    }

    /**
     * 建立各項顯示文字
     * <p/>
     * p: 第一層顯示 <br>
     * c: 第二層顯示<br>
     * pt: 第一層選取 <br>
     * ct: 第二層選取<br>
     */
    @Override
    protected HashMap<String, Object> buildData() {
        // Groups and their option lists are appended in matching order, so pOption index i pairs
        // with child.get(i) and with row i of buildDefaultData; the sort group goes last and only
        // when hasSort is true.
        List<List<String>> child = new ArrayList<List<String>>();
        List<String> pOption, cOption;

        pOption = new ArrayList<String>();

        pOption.add("間隔");
        cOption = new ArrayList<String>();
        cOption.add("不限");
        cOption.add("1房");
        cOption.add("2房");
        cOption.add("3房");
        cOption.add("4房");
        cOption.add("5房以上 ");
        child.add(cOption);

        pOption.add("盤源");
        cOption = new ArrayList<String>();
        cOption.add("不限");
        cOption.add("業主盤");
        cOption.add("代理盤");
        child.add(cOption);

        if(hasSort) {
            pOption.add("排序");
            cOption = new ArrayList<String>();
            cOption.add("更新時間從新到舊");
            cOption.add("更新時間從舊到新");

            cOption.add("實用面積從大到小");
            cOption.add("實用面積從小到大");

            cOption.add("售價從大到小");
            cOption.add("售價從小到大");

            cOption.add("瀏覽人數從多到少");
            cOption.add("瀏覽人數從少到多");

            cOption.add("刊登時間從新到舊");
            cOption.add("刊登時間從舊到新");

            child.add(cOption);
        }

        List<String> pTick = new ArrayList<String>();
        List<List<String>> cTick = new ArrayList<List<String>>();
        // The tick lists copy the shape of child: group 0's parent tick is "1" and the others "",
        // and every option tick starts as "", so no option is ticked at first.
        for (int i = 0; i < pOption.size(); i++) {
            if (i == 0) {
                pTick.add("1");
            } else {
                pTick.add("");
            }
            List<String> tmp = new ArrayList<String>();
            for (int j = 0; j < child.get(i).size(); j++) {
                boolean isCheck;
                isCheck = (i == 0 && j == 0);
                isCheck |= (i == 1 && j == 0);
                isCheck |= (i == 2 && j == 0);
                isCheck |= (i == 3 && j == 0);
                isCheck |= (i == 4 && j == 0);
                isCheck |= (i == 5 && j == 0);
                isCheck |= (i == 6 && j == 0);
                if (!isCheck)
                    tmp.add("");
                else
                    tmp.add("");
            }
            cTick.add(tmp);
        }

        // setupView reads these lists back by the keys p, c, pt and ct; any other key would give
        // null there.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("p", pOption);
        map.put("c", child);
        map.put("pt", pTick);
        map.put("ct", cTick);

        return map;
    }

    /*
     * 更多篩選畫面的後台值
     */
    @Override
    public HashMap<String, Object> buildDefaultData() {
        // Backend values use the same [group][option] layout as buildData, so a tick at [i][j]
        // maps to child[i][j]. For example, 2房 at [0][2] gives "2", 不限 in 盤源 at [1][0] gives "",
        // and 售價從大到小 at [2][4] gives "12". No tick lists are built; the map holds only "p" and
        // "c".
        List<String> parent = new ArrayList<String>();
        List<List<String>> child = new ArrayList<List<String>>();
        List<String> cOption;

        cOption = new ArrayList<String>();
        cOption.add("0");
        cOption.add("1");
        cOption.add("2");
        cOption.add("3");
        cOption.add("4");
        cOption.add("5 ");
        parent.add("間隔");
        child.add(cOption);

        cOption = new ArrayList<String>();
        cOption.add("");
        cOption.add("2");
        cOption.add("3");
        parent.add("盤源");
        child.add(cOption);

        // The sort values are added only with hasSort, keeping the group count equal to
        // buildData's.
        if(hasSort){
            cOption = new ArrayList<String>();
            cOption.add("42");
            cOption.add("41");

            cOption.add("22");
            cOption.add("21");

            cOption.add("12");
            cOption.add("11");

            cOption.add("52");
            cOption.add("51");

            cOption.add("32");
            cOption.add("31");

            parent.add("排序");
            child.add(cOption);
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("p", parent);
        map.put("c", child);
        return map;
    }

    @Override
    public int getView() {
        // The same layout resource that setupView inflates.
        return R.layout.layout_pop_more;
    }

    public void setHasSort(boolean v){
        // Affects only lists built after this call, so it must precede setupView.
        hasSort = v;
    }
}
