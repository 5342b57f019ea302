/*
 * Builds five tab TextViews in the activity's filter_bar. A tab click opens a PopupWindow panel
 * under the bar for area, price, type, "more" options or sort. The chosen values live in fields:
 * every set...Selection method stores its choice, redraws the tabs and forwards the choice to the
 * OnFilterSelectListener. The area and type panels toggle selected flags on shared item objects
 * and commit through a confirm/reset/save footer, while price and sort apply on a single row tap.
 * A saved search is a flat string map that savedConditions writes and applyConditions reads back.
 */
package com.lanvavio.android.hk591new.ui.houselist.filter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.filter.FilterCache;
import com.lanvavio.android.hk591new.ui.filter.popup.listener.DistrictSelectionListener;
import com.lanvavio.android.hk591new.ui.filter.popup.model.AreaItem;
import com.lanvavio.android.hk591new.ui.filter.popup.model.DistrictItem;
import com.lanvavio.android.hk591new.ui.filter.popup.model.FilterOption;
import com.lanvavio.android.hk591new.ui.filter.purpose.listener.PurposeClickListener;
import com.lanvavio.android.hk591new.ui.filter.purpose.model.PurposeChildItem;
import com.lanvavio.android.hk591new.ui.filter.purpose.model.PurposeGroupItem;
import com.lanvavio.android.hk591new.ui.houselist.filter.listener.OnFilterSelectListener;
import com.lanvavio.android.hk591new.ui.houselist.filter.listener.TagChangeListener;
import com.lanvavio.android.hk591new.ui.houselist.filter.model.PriceOption;
import com.lanvavio.android.hk591new.ui.houselist.filter.model.SortOption;
import com.lanvavio.android.hk591new.ui.sale.popup.view.adapter.AreaListAdapter;
import com.lanvavio.android.hk591new.ui.sale.popup.view.adapter.DistrictListAdapter;
import com.lanvavio.android.hk591new.ui.sale.popup.view.adapter.PurposeChildListAdapter;
import com.lanvavio.android.hk591new.ui.sale.popup.view.adapter.PurposeListAdapter;
import com.lanvavio.android.hk591new.util.store.LocalSearchStore;
import com.valtavik.fast.listener.HouseTypeSelectListener;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sale list's filter bar: five tabs (area, price, type, more, sort) in the screen's filter_bar,
 * each opening a panel under the bar. Confirming a panel, removing one of the list's chips or
 * applying a saved search hands the choice to the selection listener (reset true when the program
 * restores it); a tab shows what is chosen in it. The areas come from res/raw/location.xml, the
 * price, type and "more" choices from the sale filter data (res/raw/sale_filter.xml through
 * FilterCache). Each panel can save the current conditions as a search (LocalSearchStore), and
 * the list is told where the save button is, for its flying-icon animation. The quick filter
 * labels of this data are none, so the list is told of an empty label list.
 */
public class FilterManager {

    /**
     * A tab's position indexes this array and also picks its case in showPanel, tabText and
     * isChosen.
     */
    private static final String[] TAB_NAMES = {"區域", "價格", "類型", "更多", "排序"};
    /**
     * Index i pairs a key with MORE_TITLES[i] and with the saved key "more_list" + (i + 1). For
     * example, room is more_list1 and houseage is more_list5.
     */
    private static final String[] MORE_KEYS = {"room", "area", "shape", "floor", "houseage"};
    private static final String[] MORE_TITLES = {"間隔", "面積", "類型", "樓層", "樓齡"};

    private final Activity activity;
    private final TagChangeListener tagListener;
    private OnFilterSelectListener selectionListener;
    private HouseTypeSelectListener<Boolean> tabListener;
    private final List<TextView> tabs = new ArrayList<>();
    private final HashMap<String, String> conditions = new HashMap<>();
    private PopupWindow popup;
    /**
     * -1 while no panel is open; otherwise the position whose panel is showing. onTabClick
     * compares against it to tell a second click on the same tab from a switch.
     */
    private int shownTab = -1;

    /**
     * Loaded once in the constructor. The panels reuse these same item objects, so selected flags
     * set in one opening carry over, and each panel resets them from the chosen state before it
     * shows.
     */
    private final List<AreaItem> areas;
    private final List<PriceOption> prices;
    private final List<SortOption> sorts;
    private final List<PurposeGroupItem> purposes;

    /**
     * null means no area is chosen. districts holds only the chosen area's districts, and
     * searchType is 1 unless a saved search set "2".
     */
    private AreaItem area;
    private List<DistrictItem> districts = new ArrayList<>();
    private int searchType = 1;
    /**
     * Only the first element is ever read; an empty list means no price is chosen.
     */
    private List<PriceOption> priceSelection = new ArrayList<>();
    private PurposeGroupItem purpose;
    private List<PurposeChildItem> purposeChildren = new ArrayList<>();
    private HashMap<String, List<FilterOption>> moreSelection = new HashMap<>();
    private HashMap<String, FilterOption> moreChoices = new HashMap<>();
    /**
     * Stays null until a sort row is tapped; applyConditions never changes it.
     */
    private SortOption sort;

    public FilterManager(Activity activity, TagChangeListener tagListener) {
        this.activity = activity;
        this.tagListener = tagListener;
        // The data must load before the tabs are built, because tab text and panels read these
        // lists.
        this.areas = loadAreas();
        this.prices = loadPrices();
        this.sorts = loadSorts();
        this.purposes = loadPurposes();
        LinearLayout bar = activity.findViewById(R.id.filter_bar);
        // Without a filter_bar no tabs exist: resetTabs loops over nothing and no tab can be
        // clicked.
        if (bar != null) {
            bar.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < TAB_NAMES.length; i++) {
                final int position = i;
                TextView tab = new TextView(activity);
                tab.setGravity(Gravity.CENTER);
                tab.setPadding(0, dp(10), 0, dp(10));
                tab.setTextColor(Color.parseColor("#333333"));
                tab.setText(TAB_NAMES[i]);
                tab.setTag("filter_tab_" + i);
                tab.setOnClickListener(v -> onTabClick(position));
                // Width 0 with weight 1 splits the bar evenly among the five tabs.
                bar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                tabs.add(tab);
            }
        }
        if (tagListener != null) {
            // Called once, here, always with an empty list.
            tagListener.onTagsChanged(new ArrayList<>());
        }
    }

    public void setSelectionListener(OnFilterSelectListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setTabListener(HouseTypeSelectListener<Boolean> tabListener) {
        this.tabListener = tabListener;
    }

    public boolean isPopupShowing() {
        return popup != null && popup.isShowing();
    }

    public void hidePopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        // Cleared even when the popup was already gone, so the next click on any tab opens its
        // panel.
        popup = null;
        shownTab = -1;
    }

    /** Every tab back to its plain look, its text naming what is chosen in it. */
    public void resetTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setText(tabText(i));
            // Orange (#FF8000) marks a tab that has a choice; every other tab gets the plain grey.
            tabs.get(i).setTextColor(Color.parseColor(isChosen(i) ? "#FF8000" : "#333333"));
        }
    }

    public void release() {
        // Once the listeners are nulled, later set...Selection calls or panel taps still update
        // the tabs but notify no one.
        hidePopup();
        selectionListener = null;
        tabListener = null;
    }

    public void putCondition(String key, String value) {
        if (!TextUtils.isEmpty(key)) conditions.put(key, value);
    }

    public void removeCondition(String key) {
        conditions.remove(key);
    }

    /** The tabs show the choices again under the current conditions (keyword, tags). */
    public void refreshConditions() {
        resetTabs();
    }

    public void setDistrictSelection(AreaItem area, List<DistrictItem> districts, int searchType, boolean reset) {
        this.area = area;
        // The field keeps a copy, but the listener receives the caller's list as passed, which may
        // be null.
        this.districts = districts == null ? new ArrayList<>() : new ArrayList<>(districts);
        this.searchType = searchType;
        resetTabs();
        if (selectionListener != null) selectionListener.onDistrictSelected(area, districts, searchType, reset);
    }

    public void setPriceSelection(List<PriceOption> prices, boolean selectAll, boolean reset) {
        // selectAll is true only from the price panel's 不限 row; the listener gets the caller's
        // list, possibly null.
        this.priceSelection = prices == null ? new ArrayList<>() : new ArrayList<>(prices);
        resetTabs();
        if (selectionListener != null) selectionListener.onPriceSelected(prices, selectAll, reset);
    }

    public void setPurposeSelection(PurposeGroupItem purpose, List<PurposeChildItem> children, boolean reset) {
        this.purpose = purpose;
        this.purposeChildren = children == null ? new ArrayList<>() : new ArrayList<>(children);
        resetTabs();
        if (selectionListener != null) selectionListener.onPurposeSelected(purpose, children, reset);
    }

    public void setMoreSelection(HashMap<String, List<FilterOption>> moreMap, HashMap<String, FilterOption> choiceMap,
                                 int count, boolean reset) {
        // Unlike the other selections, these maps are stored as given, not copied. Later changes
        // the caller makes to them show up in the tab text and in a saved search.
        this.moreSelection = moreMap == null ? new HashMap<>() : moreMap;
        this.moreChoices = choiceMap == null ? new HashMap<>() : choiceMap;
        resetTabs();
        if (selectionListener != null) selectionListener.onMoreSelected(moreMap, choiceMap, count, reset);
    }

    /** Applies the newest saved search, if there is one. */
    public void applySavedSearch() {
        HashMap<String, String> saved = LocalSearchStore.getInstance().latest();
        if (saved.isEmpty()) return;
        // A key the saved map lacks arrives as null, which applyConditions treats as nothing
        // chosen for that filter.
        applyConditions(saved.get("area_type"), saved.get("area_id"), saved.get("area_child_ids"),
                saved.get("price_customize"), saved.get("price_min_value"), saved.get("price_max_value"),
                saved.get("purpose_id"), saved.get("purpose_child_id"), saved.get("more_list1"),
                saved.get("more_list2"), saved.get("more_list3"), saved.get("more_list4"), saved.get("more_list5"),
                saved.get("more_list6"), saved.get("more_value1"), saved.get("more_value2"), saved.get("more_value3"));
    }

    /**
     * Sets the bar to the given conditions and hands them on: the area (area_type 1 districts) by
     * region id and comma-joined district ids, the price by its range values (price_customize "1" a
     * typed range), the type by group and child ids, the "more" options as comma-joined values of
     * the keys room, area, shape, floor and houseage (more_list1 to 5).
     */
    public void applyConditions(String areaType, String areaId, String areaChildIds, String priceCustomize,
                                String priceMinValue, String priceMaxValue, String purposeId, String purposeChildId,
                                String moreList1, String moreList2, String moreList3, String moreList4,
                                String moreList5, String moreList6, String moreValue1, String moreValue2,
                                String moreValue3) {
        AreaItem newArea = null;
        List<DistrictItem> newDistricts = new ArrayList<>();
        // Matched by id: if several areas share an id the last wins, and a null areaId matches
        // none, since equals(null) is false.
        for (AreaItem item : areas) {
            if (item.getId().equals(areaId)) newArea = item;
        }
        // District ids are looked up only within the matched area; ids that belong to other areas
        // are ignored.
        if (newArea != null && !TextUtils.isEmpty(areaChildIds)) {
            List<String> ids = split(areaChildIds);
            for (DistrictItem district : newArea.getDistricts()) {
                if (ids.contains(district.getId())) newDistricts.add(district);
            }
        }
        // Any value other than "2", including null, gives 1.
        int type = "2".equals(areaType) ? 2 : 1;
        // Each of the four set calls notifies the listener separately with reset true. The
        // listener therefore sees area, then price, then type, then more, and the sort is left as
        // it was.
        setDistrictSelection(newArea, newDistricts, type, true);

        List<PriceOption> newPrices = new ArrayList<>();
        if (!TextUtils.isEmpty(priceMinValue) || !TextUtils.isEmpty(priceMaxValue)) {
            String min = priceMinValue == null ? "" : priceMinValue;
            String max = priceMaxValue == null ? "" : priceMaxValue;
            // For example, min "300" and max "500" give the value "300_500", which is looked up
            // among the preset prices.
            String value = min + "_" + max;
            PriceOption option = null;
            // When priceCustomize is "1", no preset is matched and a new option is always made,
            // even if a preset has the same value.
            if (!"1".equals(priceCustomize)) {
                for (PriceOption price : prices) {
                    if (price.getValue().equals(value)) option = price;
                }
            }
            // A one-sided range still works. For example, min "300" with no max gives the value
            // "300_" and the name "300-萬".
            newPrices.add(option != null ? option : new PriceOption(min + "-" + max + "萬", value));
        }
        setPriceSelection(newPrices, false, true);

        PurposeGroupItem newPurpose = null;
        List<PurposeChildItem> newChildren = new ArrayList<>();
        for (PurposeGroupItem group : purposes) {
            if (group.getId().equals(purposeId)) newPurpose = group;
        }
        if (newPurpose != null && !TextUtils.isEmpty(purposeChildId)) {
            List<String> ids = split(purposeChildId);
            for (PurposeChildItem child : newPurpose.getChildren()) {
                if (ids.contains(child.getId())) newChildren.add(child);
            }
        }
        setPurposeSelection(newPurpose, newChildren, true);

        // Only the first five lists are used, one per MORE_KEYS entry.
        String[] lists = {moreList1, moreList2, moreList3, moreList4, moreList5};
        HashMap<String, List<FilterOption>> newMore = new HashMap<>();
        int count = 0;
        for (int i = 0; i < MORE_KEYS.length; i++) {
            if (TextUtils.isEmpty(lists[i])) continue;
            List<String> values = split(lists[i]);
            List<FilterOption> chosen = new ArrayList<>();
            for (FilterOption option : moreOptions(MORE_KEYS[i])) {
                // Saved values are compared with option values, which are the order numbers "1",
                // "2" and so on from moreOptions. Unknown values are dropped, and a key with no
                // match is left out of the map entirely.
                if (values.contains(option.getValue())) chosen.add(option);
            }
            if (!chosen.isEmpty()) {
                newMore.put(MORE_KEYS[i], chosen);
                count += chosen.size();
            }
        }
        // moreChoices is always emptied here, whatever it held before.
        setMoreSelection(newMore, new HashMap<>(), count, true);
    }

    private void onTabClick(int position) {
        // Decided before hidePopup resets shownTab. Clicking the open tab gives false and just
        // closes it; clicking another tab closes the current panel and opens the new one.
        boolean show = shownTab != position;
        hidePopup();
        if (show) {
            showPanel(position);
        }
        // The tabs are redrawn first, then the open tab is painted orange even if nothing is
        // chosen in it.
        resetTabs();
        if (show && position < tabs.size()) {
            tabs.get(position).setTextColor(Color.parseColor("#FF8000"));
        }
        if (tabListener != null) {
            // The position guard means the listener gets a null view when the bar was never built.
            tabListener.onSelect(position < tabs.size() ? tabs.get(position) : null, show, position);
        }
    }

    private void showPanel(int position) {
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        switch (position) {
            case 0:
                buildAreaPanel(panel);
                break;
            case 1:
                buildPricePanel(panel);
                break;
            case 2:
                buildPurposePanel(panel);
                break;
            case 3:
                buildMorePanel(panel);
                break;
            default:
                // Position 4 lands here, as does any other value.
                buildSortPanel(panel);
        }
        popup = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(false);
        View anchor = activity.findViewById(R.id.filter_bar);
        // If filter_bar is missing, the panel drops down from the window's decor view instead.
        popup.showAsDropDown(anchor != null ? anchor : activity.getWindow().getDecorView());
        shownTab = position;
    }

    private void buildAreaPanel(LinearLayout panel) {
        LinearLayout lists = new LinearLayout(activity);
        lists.setOrientation(LinearLayout.HORIZONTAL);
        final RecyclerView areaList = new RecyclerView(activity);
        final RecyclerView districtList = new RecyclerView(activity);
        areaList.setLayoutManager(new LinearLayoutManager(activity));
        districtList.setLayoutManager(new LinearLayoutManager(activity));
        final AreaListAdapter areaAdapter = new AreaListAdapter();
        final DistrictListAdapter districtAdapter = new DistrictListAdapter();
        for (AreaItem item : areas) {
            // Resets area flags from the confirmed area, so taps from an earlier opening that was
            // never confirmed do not show.
            item.setSelected(area != null && item.getId().equals(area.getId()));
        }
        areaAdapter.setAreas(areas);
        // With no area chosen, the first area is shown and flagged selected, so confirming without
        // touching the list commits that first area.
        AreaItem shown = area != null ? area : (areas.isEmpty() ? null : areas.get(0));
        if (shown != null) {
            shown.setSelected(true);
            for (DistrictItem district : shown.getDistricts()) {
                // Only the shown area's district flags are synced here. Another area's flags are
                // cleared when it is tapped, in onAreaSelected.
                district.setSelected(containsDistrict(districts, district));
            }
            districtAdapter.setDistricts(shown.getDistricts());
        }
        DistrictSelectionListener listener = new DistrictSelectionListener() {
            @Override
            public void onAreaSelected(AreaItem item, int position) {
                for (AreaItem a : areas) a.setSelected(a == item);
                // Switching to an area clears all its district flags, so earlier picks in that
                // area are lost.
                for (DistrictItem district : item.getDistricts()) district.setSelected(false);
                districtAdapter.setDistricts(item.getDistricts());
                areaAdapter.notifyDataSetChanged();
                districtAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDistrictSelected(DistrictItem district, int position) {
                district.setSelected(!district.isSelected());
                districtAdapter.notifyDataSetChanged();
            }
        };
        areaAdapter.setListener(listener);
        districtAdapter.setListener(listener);
        areaList.setAdapter(areaAdapter);
        districtList.setAdapter(districtAdapter);
        lists.addView(areaList, new LinearLayout.LayoutParams(0, dp(240), 1f));
        // The area column takes one third of the width and the district column two thirds.
        lists.addView(districtList, new LinearLayout.LayoutParams(0, dp(240), 2f));
        panel.addView(lists);
        addFooter(panel, () -> {
            // The adapter's selected area is committed, not this.area, and searchType is always 1
            // from this panel.
            AreaItem chosen = areaAdapter.getSelectedArea();
            List<DistrictItem> chosenDistricts = new ArrayList<>();
            if (chosen != null) {
                for (DistrictItem district : chosen.getDistricts()) {
                    if (district.isSelected()) chosenDistricts.add(district);
                }
            }
            setDistrictSelection(chosen, chosenDistricts, 1, false);
        }, () -> {
            // Only area flags are cleared; district flags stay but are resynced the next time the
            // panel opens.
            for (AreaItem a : areas) a.setSelected(false);
            setDistrictSelection(null, null, 1, false);
        });
    }

    private void buildPricePanel(LinearLayout panel) {
        LinearLayout rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        // 不限 is orange only when no price is chosen. Tapping a price row closes the panel and
        // applies at once, since this panel has no footer.
        rows.addView(row("不限", priceSelection.isEmpty(), v -> {
            hidePopup();
            setPriceSelection(new ArrayList<>(), true, false);
        }));
        for (final PriceOption price : prices) {
            // Only the first selection's value is compared with each preset. A custom range from a
            // saved search matches none, so neither 不限 nor any row is orange.
            boolean chosen = !priceSelection.isEmpty() && priceSelection.get(0).getValue().equals(price.getValue());
            rows.addView(row(price.getName(), chosen, v -> {
                hidePopup();
                List<PriceOption> list = new ArrayList<>();
                list.add(price);
                setPriceSelection(list, false, false);
            }));
        }
        panel.addView(rows);
    }

    private void buildPurposePanel(LinearLayout panel) {
        LinearLayout lists = new LinearLayout(activity);
        lists.setOrientation(LinearLayout.HORIZONTAL);
        RecyclerView groupList = new RecyclerView(activity);
        RecyclerView childList = new RecyclerView(activity);
        groupList.setLayoutManager(new LinearLayoutManager(activity));
        childList.setLayoutManager(new LinearLayoutManager(activity));
        final PurposeListAdapter groupAdapter = new PurposeListAdapter();
        final PurposeChildListAdapter childAdapter = new PurposeChildListAdapter();
        for (PurposeGroupItem group : purposes) {
            // Unlike the area panel, the child flags of every group are synced from
            // purposeChildren by id, not only those of the shown group.
            group.setSelected(purpose != null && group.getId().equals(purpose.getId()));
            for (PurposeChildItem child : group.getChildren()) {
                child.setSelected(containsChild(purposeChildren, child));
            }
        }
        groupAdapter.setItems(purposes);
        // With no type chosen, the first group is shown and flagged, so confirming at once commits
        // it with no children.
        PurposeGroupItem shown = purpose != null ? purpose : (purposes.isEmpty() ? null : purposes.get(0));
        if (shown != null) {
            shown.setSelected(true);
            childAdapter.setItems(shown.getChildren());
        }
        PurposeClickListener listener = new PurposeClickListener() {
            @Override
            public void onGroupClick(PurposeGroupItem group, int position) {
                for (PurposeGroupItem g : purposes) g.setSelected(g == group);
                // Switching groups clears the new group's child flags.
                for (PurposeChildItem child : group.getChildren()) child.setSelected(false);
                childAdapter.setItems(group.getChildren());
                groupAdapter.notifyDataSetChanged();
                childAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildClick(PurposeChildItem child, int position) {
                child.setSelected(!child.isSelected());
                childAdapter.notifyDataSetChanged();
            }
        };
        groupAdapter.setListener(listener);
        childAdapter.setListener(listener);
        groupList.setAdapter(groupAdapter);
        childList.setAdapter(childAdapter);
        lists.addView(groupList, new LinearLayout.LayoutParams(0, dp(200), 1f));
        lists.addView(childList, new LinearLayout.LayoutParams(0, dp(200), 2f));
        panel.addView(lists);
        addFooter(panel, () -> {
            PurposeGroupItem chosen = groupAdapter.getSelectedGroup();
            List<PurposeChildItem> children = new ArrayList<>();
            if (chosen != null) {
                for (PurposeChildItem child : chosen.getChildren()) {
                    if (child.isSelected()) children.add(child);
                }
            }
            setPurposeSelection(chosen, children, false);
        }, () -> setPurposeSelection(null, null, false));
    }

    private void buildMorePanel(LinearLayout panel) {
        // A working copy: chip taps change only picked, and moreSelection stays as it was until
        // confirm or save. Closing the panel any other way discards the taps.
        final HashMap<String, List<FilterOption>> picked = new HashMap<>();
        for (Map.Entry<String, List<FilterOption>> entry : moreSelection.entrySet()) {
            picked.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        LinearLayout rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < MORE_KEYS.length; i++) {
            final String key = MORE_KEYS[i];
            List<FilterOption> options = moreOptions(key);
            // A key with no options gets neither a title nor a row of chips.
            if (options.isEmpty()) continue;
            TextView title = new TextView(activity);
            title.setText(MORE_TITLES[i]);
            title.setTextColor(Color.parseColor("#999999"));
            title.setPadding(dp(12), dp(8), dp(12), dp(4));
            rows.addView(title);
            LinearLayout line = new LinearLayout(activity);
            line.setOrientation(LinearLayout.HORIZONTAL);
            for (final FilterOption option : options) {
                final TextView chip = new TextView(activity);
                chip.setText(option.getName());
                chip.setPadding(dp(8), dp(6), dp(8), dp(6));
                chip.setTextColor(Color.parseColor(containsOption(picked.get(key), option) ? "#FF8000" : "#333333"));
                chip.setOnClickListener(v -> {
                    List<FilterOption> list = picked.get(key);
                    if (list == null) {
                        list = new ArrayList<>();
                        picked.put(key, list);
                    }
                    FilterOption same = null;
                    for (FilterOption o : list) {
                        // Compared by value because moreOptions builds new FilterOption objects on
                        // every call, so identity would never match.
                        if (o.getValue().equals(option.getValue())) same = o;
                    }
                    if (same != null) list.remove(same);
                    else list.add(option);
                    // A key whose list becomes empty is removed, so an empty map means nothing is
                    // chosen; isChosen relies on this.
                    if (list.isEmpty()) picked.remove(key);
                    // same == null means the option was just added, so it turns orange; otherwise
                    // it was removed and turns grey.
                    chip.setTextColor(Color.parseColor(same == null ? "#FF8000" : "#333333"));
                });
                line.addView(chip);
            }
            rows.addView(line);
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(rows);
        panel.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(260)));
        addFooter(panel, () -> {
            int count = 0;
            for (List<FilterOption> list : picked.values()) count += list.size();
            // picked itself becomes moreSelection. For example, two room chips and one floor chip
            // give count 3.
            setMoreSelection(picked, new HashMap<>(), count, false);
        }, () -> setMoreSelection(new HashMap<>(), new HashMap<>(), 0, false));
    }

    private void buildSortPanel(LinearLayout panel) {
        for (int i = 0; i < sorts.size(); i++) {
            final SortOption option = sorts.get(i);
            // One-based position in the sort list, so the third option sends orderType 3.
            final int orderType = i + 1;
            // Before any sort is chosen, the first row is shown as selected.
            boolean chosen = sort != null ? sort.getValue().equals(option.getValue()) : i == 0;
            panel.addView(row(option.getName(), chosen, v -> {
                hidePopup();
                sort = option;
                // sort is stored and the tabs redrawn before the listener runs, so it sees the
                // updated bar.
                resetTabs();
                if (selectionListener != null) selectionListener.onSortSelected(orderType, option);
            }));
        }
    }

    /** Confirm, clear and save buttons under a panel. */
    private void addFooter(LinearLayout panel, final Runnable confirm, final Runnable clear) {
        LinearLayout footer = new LinearLayout(activity);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        final TextView save = button("儲存搜尋", "#FF8000", Color.WHITE);
        TextView reset = button("重設", "#333333", Color.parseColor("#F5F5F5"));
        TextView ok = button("確定", "#FFFFFF", Color.parseColor("#FF8000"));
        save.setTag("filter_save");
        reset.setTag("filter_reset");
        ok.setTag("filter_confirm");
        save.setOnClickListener(v -> {
            // Confirm runs first so savedConditions reads the state the panel just committed. The
            // listener is also notified through it, with reset false.
            confirm.run();
            LocalSearchStore.getInstance().save(savedConditions());
            int[] xy = new int[2];
            // The position is read before hidePopup, while the button is still on screen.
            save.getLocationOnScreen(xy);
            hidePopup();
            resetTabs();
            if (selectionListener != null) selectionListener.onFilterButtonMove(xy[0], xy[1]);
        });
        reset.setOnClickListener(v -> {
            // The panel closes before clear runs, so the listener is notified with no panel
            // showing; the ok button follows the same order.
            hidePopup();
            clear.run();
        });
        ok.setOnClickListener(v -> {
            hidePopup();
            confirm.run();
        });
        footer.addView(save, new LinearLayout.LayoutParams(0, dp(44), 1f));
        footer.addView(reset, new LinearLayout.LayoutParams(0, dp(44), 1f));
        footer.addView(ok, new LinearLayout.LayoutParams(0, dp(44), 1f));
        panel.addView(footer);
    }

    private HashMap<String, String> savedConditions() {
        // A LinkedHashMap, so the keys keep the order they are put in.
        HashMap<String, String> saved = new LinkedHashMap<>();
        saved.put("area_type", String.valueOf(searchType));
        saved.put("area_id", area == null ? "" : area.getId());
        saved.put("area_child_ids", joinDistricts(districts));
        // The price keys are left out when no price is chosen; applyConditions then gets null for
        // both and sets no price.
        if (!priceSelection.isEmpty()) {
            // The -1 limit keeps a trailing empty part: "300_" splits into ["300", ""], so the max
            // is saved as "". A value without "_" gives one part, and the max becomes "".
            String[] range = priceSelection.get(0).getValue().split("_", -1);
            saved.put("price_min_value", range[0]);
            saved.put("price_max_value", range.length > 1 ? range[1] : "");
        }
        saved.put("purpose_id", purpose == null ? "" : purpose.getId());
        List<String> childIds = new ArrayList<>();
        for (PurposeChildItem child : purposeChildren) childIds.add(child.getId());
        saved.put("purpose_child_id", TextUtils.join(",", childIds));
        for (int i = 0; i < MORE_KEYS.length; i++) {
            List<FilterOption> list = moreSelection.get(MORE_KEYS[i]);
            if (list == null || list.isEmpty()) continue;
            List<String> values = new ArrayList<>();
            for (FilterOption option : list) values.add(option.getValue());
            // For example, floor (index 3) with values 1 and 3 saves "more_list4" as "1,3".
            saved.put("more_list" + (i + 1), TextUtils.join(",", values));
        }
        return saved;
    }

    private String tabText(int position) {
        switch (position) {
            case 0:
                if (area == null) return TAB_NAMES[0];
                // Exactly one district shows that district's name; none, or two or more, show the
                // area's name.
                return districts.size() == 1 ? districts.get(0).getName() : area.getName();
            case 1:
                return priceSelection.isEmpty() ? TAB_NAMES[1] : priceSelection.get(0).getName();
            case 2:
                if (purpose == null) return TAB_NAMES[2];
                return purposeChildren.size() == 1 ? purposeChildren.get(0).getName() : purpose.getName();
            case 3: {
                int count = 0;
                for (List<FilterOption> list : moreSelection.values()) count += list.size();
                // For example, two room options, one floor option and one moreChoices entry give
                // "更多(4)".
                count += moreChoices.size();
                return count > 0 ? TAB_NAMES[3] + "(" + count + ")" : TAB_NAMES[3];
            }
            default:
                return sort == null ? TAB_NAMES[4] : sort.getName();
        }
    }

    private boolean isChosen(int position) {
        switch (position) {
            case 0:
                return area != null;
            case 1:
                return !priceSelection.isEmpty();
            case 2:
                return purpose != null;
            case 3:
                return !moreSelection.isEmpty() || !moreChoices.isEmpty();
            default:
                // A sort whose value is empty counts as not chosen, though tabText still shows its
                // name.
                return sort != null && !TextUtils.isEmpty(sort.getValue());
        }
    }

    private TextView row(String text, boolean chosen, View.OnClickListener click) {
        TextView row = new TextView(activity);
        row.setText(text);
        row.setPadding(dp(16), dp(12), dp(16), dp(12));
        row.setTextColor(Color.parseColor(chosen ? "#FF8000" : "#333333"));
        row.setOnClickListener(click);
        return row;
    }

    private TextView button(String text, String textColor, int background) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.parseColor(textColor));
        button.setBackgroundColor(background);
        return button;
    }

    private int dp(int value) {
        // Converts dp to pixels with the screen density. For example, 10 at density 2.0 gives 20;
        // the cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    private List<AreaItem> loadAreas() {
        List<AreaItem> list = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        InputStream in = activity.getResources().openRawResource(R.raw.location);
        try {
            parser.setInput(in, "utf-8");
            // State of the region being read; sections is null outside a region tag.
            String regionKey = null, regionName = null;
            List<DistrictItem> sections = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "region".equals(parser.getName())) {
                    regionKey = parser.getAttributeValue(null, "key");
                    regionName = parser.getAttributeValue(null, "name");
                    sections = new ArrayList<>();
                } else if (event == XmlPullParser.START_TAG && "section".equals(parser.getName()) && sections != null) {
                    String value = parser.getAttributeValue(null, "value");
                    // nextText returns the tag's text and leaves the parser on the section's end
                    // tag, which the next parser.next() then passes.
                    sections.add(new DistrictItem(value, parser.nextText(), ""));
                } else if (event == XmlPullParser.END_TAG && "region".equals(parser.getName()) && sections != null) {
                    // An area is added only at its closing tag, with the sections gathered since
                    // its start tag.
                    list.add(new AreaItem(regionKey, regionName, "", sections));
                    sections = null;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        return list;
    }

    private List<PriceOption> loadPrices() {
        List<PriceOption> list = new ArrayList<>();
        String[] names = activity.getResources().getStringArray(R.array.sale_price_names);
        String[] values = activity.getResources().getStringArray(R.array.sale_price_values);
        // Names and values pair by index; extra entries in the longer array are ignored.
        for (int i = 0; i < names.length && i < values.length; i++) {
            list.add(new PriceOption(names[i], values[i]));
        }
        return list;
    }

    private List<SortOption> loadSorts() {
        List<SortOption> list = new ArrayList<>();
        String[] names = activity.getResources().getStringArray(R.array.sale_sort_names);
        String[] values = activity.getResources().getStringArray(R.array.sale_sort_values);
        for (int i = 0; i < names.length && i < values.length; i++) {
            list.add(new SortOption(names[i], values[i]));
        }
        return list;
    }

    /** The "shape" choices of the sale filter data, as the residential purpose's building types. */
    private List<PurposeGroupItem> loadPurposes() {
        List<PurposeGroupItem> list = new ArrayList<>();
        List<PurposeChildItem> children = new ArrayList<>();
        for (FilterOption option : moreOptions("shape")) {
            children.add(new PurposeChildItem(option.getValue(), option.getName(), ""));
        }
        // Always a single group with id "1"; its children take the option values, "1", "2" and so
        // on, as ids.
        list.add(new PurposeGroupItem("1", "住宅", "", children));
        return list;
    }

    /** The choices of one filter of the sale filter data, in their order. */
    private List<FilterOption> moreOptions(String key) {
        List<FilterOption> list = new ArrayList<>();
        // Read from FilterCache on every call, with new FilterOption objects each time.
        Map<String, Map<String, String>> values = FilterCache.getInstance(activity).getFilterValues("2");
        Map<String, String> titles = values == null ? null : values.get(key);
        if (titles == null) return list;
        // Only the keys "1" to n are tried, where n is the map's size. For example, a map with
        // keys "1", "2" and "4" has size 3, so "3" is tried and skipped, "4" is never reached, and
        // two options result.
        for (int order = 1; order <= titles.size(); order++) {
            String value = String.valueOf(order);
            // The order number serves as the value and as the third argument alike.
            if (titles.containsKey(value)) list.add(new FilterOption(value, titles.get(value), value));
        }
        return list;
    }

    private static List<String> split(String ids) {
        List<String> list = new ArrayList<>();
        if (ids == null) return list;
        for (String id : ids.split(",")) {
            // Pieces are trimmed and blanks dropped, so " 3, ,5" gives ["3", "5"].
            if (!id.trim().isEmpty()) list.add(id.trim());
        }
        return list;
    }

    private static String joinDistricts(List<DistrictItem> list) {
        List<String> ids = new ArrayList<>();
        for (DistrictItem district : list) ids.add(district.getId());
        return TextUtils.join(",", ids);
    }

    private static boolean containsDistrict(List<DistrictItem> list, DistrictItem item) {
        for (DistrictItem district : list) {
            // Matched by id rather than identity, so items from a different list instance still
            // count.
            if (district.getId().equals(item.getId())) return true;
        }
        return false;
    }

    private static boolean containsChild(List<PurposeChildItem> list, PurposeChildItem item) {
        for (PurposeChildItem child : list) {
            if (child.getId().equals(item.getId())) return true;
        }
        return false;
    }

    private static boolean containsOption(List<FilterOption> list, FilterOption item) {
        if (list == null) return false;
        for (FilterOption option : list) {
            if (option.getValue().equals(item.getValue())) return true;
        }
        return false;
    }
}
