/*
 * Builds the option lists once in the constructor, then puts a row of tabs directly above the
 * screen's list and waits for taps. Each tap opens an AlertDialog built from those lists. A
 * confirmed choice updates the panel's own selection fields, recolours the tabs through
 * refreshTabs, and then reports to the listener. The selection fields are shared by every dialog,
 * so reopening a tab shows the current choice. A listener must be set before the user picks
 * anything, because choices made while it is null are kept but never reported later.
 */
package com.lanvavio.android.hk591new.ui.houselist.filter;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.filter.FilterCache;
import com.lanvavio.android.hk591new.ui.filter.popup.model.FilterOption;
import com.lanvavio.android.hk591new.ui.houselist.filter.model.FacilityItem;
import com.lanvavio.android.hk591new.ui.houselist.filter.model.PurposeItem;
import com.lanvavio.android.hk591new.ui.houselist.filter.model.RegionOption;
import com.lanvavio.android.hk591new.ui.houselist.filter.model.SectionItem;
import com.lanvavio.android.hk591new.ui.houselist.filter.model.SortOption;
import com.lanvavio.android.hk591new.ui.houselist.listener.FilterListener;
import com.valtavik.fast.listener.HouseTypeSelectListener;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The English listing list's filter bar: five tabs (region, price, type, more, sort) put above the
 * screen's list, each opening a choice dialog; a confirmed choice goes to the FilterListener and a
 * tab is highlighted while something is chosen in it. Regions come from res/raw/location.xml, the
 * sub-kinds of residential and the room and size choices from the house type's filter data
 * (FilterCache), the price, purpose, quick tag ("other") and sort choices from arrays_misc.xml.
 * The quick tags (VR, Video, MTR, Pets allowed) are also the list's own tabs, kept in step through
 * updateTagSelection.
 */
public class FilterPanel {

    /**
     * Tab positions. They must follow the order of english_filter_tabs and of the flags built in
     * refreshTabs, since both are matched by index.
     */
    private static final int REGION = 0;
    private static final int PRICE = 1;
    private static final int TYPE = 2;
    private static final int MORE = 3;
    private static final int SORT = 4;

    private final Activity activity;
    private final String houseType;
    private FilterListener filterListener;
    private HouseTypeSelectListener sortClickListener;
    private final HashMap<String, String> params = new HashMap<>();
    private final List<TextView> tabs = new ArrayList<>();

    /**
     * Loaded once in the constructor and never reloaded. The dialogs compare entries by identity,
     * which relies on these same objects being kept.
     */
    private final List<RegionOption> regions;
    private final List<FacilityItem> prices;
    private final List<PurposeItem> purposes;
    private final LinkedHashMap<String, List<FilterOption>> moreOptions;
    private final List<SortOption> sorts;

    /**
     * A null region, price or purpose means "Any" is chosen, and the matching tab is not
     * highlighted.
     */
    private RegionOption region;
    private List<SectionItem> sections = new ArrayList<>();
    private FacilityItem price;
    private PurposeItem purpose;
    private List<PurposeItem> purposeChildren = new ArrayList<>();
    /**
     * Keyed like moreOptions. Every path that writes it leaves out keys with no choices, so
     * isEmpty() means nothing is chosen in "more".
     */
    private HashMap<String, List<FilterOption>> moreSelection = new HashMap<>();
    /**
     * -1 means no sort has been picked yet. Both -1 and 0 leave the sort tab unhighlighted,
     * because refreshTabs tests for values above 0.
     */
    private int sortIndex = -1;
    private boolean optionVisible = true;
    private boolean furnitureVisible = true;

    public FilterPanel(Activity activity, String houseType) {
        this.activity = activity;
        // A null type falls back to "1". Only "2" switches prices to the sale arrays, and only "1"
        // and "2" get filter data.
        this.houseType = houseType == null ? "1" : houseType;
        // The lists are loaded before addBar, and addBar looks up recycler_view. The activity must
        // already have its content view set, or no bar is added and the tabs list stays empty.
        this.regions = loadRegions();
        this.prices = loadPrices();
        this.purposes = loadPurposes();
        this.moreOptions = loadMoreOptions();
        this.sorts = loadSorts();
        addBar();
    }

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    public void setOnSortClickListener(HouseTypeSelectListener sortClickListener) {
        this.sortClickListener = sortClickListener;
    }

    /** The list's request parameters when the panel was made (type, keyword, page size). */
    public void setParams(HashMap<String, String> params) {
        // The entries are copied into this panel's own map, so later puts or removes on the
        // caller's map are not seen here.
        this.params.clear();
        if (params != null) {
            this.params.putAll(params);
        }
    }

    /** Whether the "more" dialog offers the rent option and furniture choices (residential rent only). */
    public void setOptionFurnitureVisible(boolean optionVisible, boolean furnitureVisible) {
        this.optionVisible = optionVisible;
        this.furnitureVisible = furnitureVisible;
        // Choices under a key that is now hidden are dropped so they cannot linger unseen. Only
        // the tab colour is refreshed; the listener is not told.
        if (!optionVisible) {
            moreSelection.remove("option");
        }
        if (!furnitureVisible) {
            moreSelection.remove("furniture");
        }
        refreshTabs();
    }

    /** Shows residential as the chosen purpose (the list already asks for it). */
    public void selectDefaultPurpose() {
        // The loop does not stop at the first match, so if several items have value "1", the last
        // one wins.
        for (PurposeItem item : purposes) {
            if ("1".equals(item.getValue())) {
                // Sub-kinds are cleared only when the purpose actually changes, so residential
                // sub-kinds already chosen survive a repeated call.
                if (purpose != item) {
                    purposeChildren = new ArrayList<>();
                }
                purpose = item;
            }
        }
        refreshTabs();
    }

    /** The list's quick tabs changed: the "other" choices follow them and the list is told. */
    public void updateTagSelection(boolean vr, boolean video, boolean subway, boolean pets) {
        // Flags map by position onto the "other" options in english_other_names order. For
        // example, only video true selects tags.get(1). Flags or tags beyond the shorter list are
        // ignored.
        boolean[] chosen = {vr, video, subway, pets};
        List<FilterOption> tags = moreOptions.get("other");
        List<FilterOption> selected = new ArrayList<>();
        for (int i = 0; tags != null && i < tags.size() && i < chosen.length; i++) {
            if (chosen[i]) {
                selected.add(tags.get(i));
            }
        }
        if (selected.isEmpty()) {
            moreSelection.remove("other");
        } else {
            moreSelection.put("other", selected);
        }
        // The listener is called even when the quick tabs produce the same selection as before.
        notifyMore();
    }

    private void addBar() {
        View list = activity.findViewById(R.id.recycler_view);
        // Without a list inside a ViewGroup, no tabs exist. refreshTabs then does nothing and no
        // dialog can be opened.
        if (list == null || !(list.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) list.getParent();
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        String[] names = activity.getResources().getStringArray(R.array.english_filter_tabs);
        for (int i = 0; i < names.length; i++) {
            final int position = i;
            TextView tab = new TextView(activity);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setText(names[i]);
            tab.setTextColor(Color.parseColor("#333333"));
            tab.setOnClickListener(v -> onTabClick(position));
            // Zero width with weight 1 gives every tab an equal share of the row.
            bar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            tabs.add(tab);
        }
        // Inserting at the list's current index places the bar just before it, which pushes the
        // list down within the same parent.
        parent.addView(bar, parent.indexOfChild(list),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void onTabClick(int position) {
        switch (position) {
            case REGION:
                showRegions();
                break;
            case PRICE:
                showPrices();
                break;
            case TYPE:
                showPurposes();
                break;
            case MORE:
                showMore();
                break;
            case SORT:
                // The sort listener hears about the tap, with a null second argument, before the
                // sort dialog opens.
                if (sortClickListener != null) {
                    sortClickListener.onSelect(tabs.get(SORT), null, SORT);
                }
                showSorts();
                break;
        }
    }

    private void refreshTabs() {
        // The flags follow the tab constants. A tab past the fifth is never highlighted, and
        // onTabClick ignores it.
        boolean[] chosen = {region != null, price != null, purpose != null, !moreSelection.isEmpty(), sortIndex > 0};
        for (int i = 0; i < tabs.size() && i < chosen.length; i++) {
            tabs.get(i).setTextColor(Color.parseColor(chosen[i] ? "#0C5FFE" : "#333333"));
        }
    }

    private String anyLabel() {
        return activity.getString(R.string.english_filter_any);
    }

    private void showRegions() {
        // Row 0 is "Any", so region i sits at row i + 1. The same shift is used by the price and
        // purpose dialogs.
        String[] names = new String[regions.size() + 1];
        names[0] = anyLabel();
        for (int i = 0; i < regions.size(); i++) {
            names[i + 1] = regions.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) -> {
                    if (which == 0) {
                        region = null;
                        sections = new ArrayList<>();
                        refreshTabs();
                        // "Any" is reported at once with a null region and an empty section list.
                        if (filterListener != null) filterListener.onRegionSelected(null, sections, true, 0);
                    } else {
                        // Picking a region only opens its sections. Nothing is committed until OK
                        // there, so Cancel keeps the earlier region.
                        showSections(regions.get(which - 1));
                    }
                })
                .show();
    }

    private void showSections(final RegionOption option) {
        final List<SectionItem> all = option.getSections();
        String[] names = new String[all.size()];
        final boolean[] checked = new boolean[all.size()];
        for (int i = 0; i < all.size(); i++) {
            names[i] = all.get(i).getName();
            // Boxes start ticked only when this is the region already chosen. Sections are matched
            // by id through containsSection.
            checked[i] = option == region && containsSection(sections, all.get(i));
        }
        new AlertDialog.Builder(activity)
                .setTitle(option.getName())
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The multi-choice callback writes into checked, and this reads it back on OK.
                    List<SectionItem> chosen = new ArrayList<>();
                    for (int i = 0; i < all.size(); i++) {
                        if (checked[i]) chosen.add(all.get(i));
                    }
                    // OK with nothing ticked still selects the region, with an empty section list.
                    region = option;
                    sections = chosen;
                    refreshTabs();
                    if (filterListener != null) filterListener.onRegionSelected(option, chosen, true, 0);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void showPrices() {
        String[] names = new String[prices.size() + 1];
        names[0] = anyLabel();
        // If price is null or not found by identity, the dialog preselects row 0 ("Any").
        int current = 0;
        for (int i = 0; i < prices.size(); i++) {
            names[i + 1] = prices.get(i).getName();
            if (prices.get(i) == price) current = i + 1;
        }
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(names, current, (dialog, which) -> {
                    dialog.dismiss();
                    // Row 2 maps to prices.get(1). The listener then gets a list of zero or one
                    // item.
                    price = which == 0 ? null : prices.get(which - 1);
                    List<FacilityItem> chosen = new ArrayList<>();
                    if (price != null) chosen.add(price);
                    refreshTabs();
                    if (filterListener != null) filterListener.onFacilitiesSelected(chosen, houseType, false, true);
                })
                .show();
    }

    private void showPurposes() {
        String[] names = new String[purposes.size() + 1];
        names[0] = anyLabel();
        int current = 0;
        for (int i = 0; i < purposes.size(); i++) {
            names[i + 1] = purposes.get(i).getName();
            if (purposes.get(i) == purpose) current = i + 1;
        }
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(names, current, (dialog, which) -> {
                    dialog.dismiss();
                    if (which == 0) {
                        purpose = null;
                        purposeChildren = new ArrayList<>();
                        refreshTabs();
                        if (filterListener != null) filterListener.onPurposeSelected(null, purposeChildren, true);
                    } else if (purposes.get(which - 1).getChildren().isEmpty()) {
                        choosePurpose(purposes.get(which - 1), new ArrayList<PurposeItem>());
                    } else {
                        showPurposeChildren(purposes.get(which - 1));
                    }
                })
                .show();
    }

    private void showPurposeChildren(final PurposeItem group) {
        final List<PurposeItem> all = group.getChildren();
        String[] names = new String[all.size()];
        final boolean[] checked = new boolean[all.size()];
        for (int i = 0; i < all.size(); i++) {
            names[i] = all.get(i).getName();
            // Boxes are ticked only when reopening the current purpose. Membership uses
            // PurposeItem equality through contains.
            checked[i] = group == purpose && purposeChildren.contains(all.get(i));
        }
        new AlertDialog.Builder(activity)
                .setTitle(group.getName())
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    List<PurposeItem> chosen = new ArrayList<>();
                    for (int i = 0; i < all.size(); i++) {
                        if (checked[i]) chosen.add(all.get(i));
                    }
                    choosePurpose(group, chosen);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void choosePurpose(PurposeItem group, List<PurposeItem> children) {
        purpose = group;
        purposeChildren = children;
        refreshTabs();
        if (filterListener != null) filterListener.onPurposeSelected(group, children, true);
    }

    private void showMore() {
        // keys, options and names are built in step, so row i of the dialog refers to keys.get(i)
        // and options.get(i).
        final List<String> keys = new ArrayList<>();
        final List<FilterOption> options = new ArrayList<>();
        List<String> names = new ArrayList<>();
        String[] titles = activity.getResources().getStringArray(R.array.english_more_titles);
        String[] titleKeys = activity.getResources().getStringArray(R.array.english_more_keys);
        for (Map.Entry<String, List<FilterOption>> entry : moreOptions.entrySet()) {
            String key = entry.getKey();
            // Hidden groups are left out of the dialog entirely. That is why the OK handler later
            // drops any choices they held.
            if (("option".equals(key) && !optionVisible) || ("furniture".equals(key) && !furnitureVisible)) {
                continue;
            }
            String title = key;
            // The title comes from the key's position in english_more_keys. The last match wins,
            // and the raw key is shown when none matches.
            for (int i = 0; i < titleKeys.length && i < titles.length; i++) {
                if (titleKeys[i].equals(key)) title = titles[i];
            }
            for (FilterOption option : entry.getValue()) {
                keys.add(key);
                options.add(option);
                // Each row reads "title: option". For example, area title T with option N shows
                // "T: N", in the LinkedHashMap's group order.
                names.add(title + ": " + option.getName());
            }
        }
        final boolean[] checked = new boolean[options.size()];
        for (int i = 0; i < options.size(); i++) {
            // Existing choices are matched by FilterOption equality within the group with the same
            // key.
            List<FilterOption> chosen = moreSelection.get(keys.get(i));
            checked[i] = chosen != null && chosen.contains(options.get(i));
        }
        new AlertDialog.Builder(activity)
                .setMultiChoiceItems(names.toArray(new String[0]), checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The selection is rebuilt from the ticks and replaces the old map whole.
                    // Unticked groups get no key, which keeps the non-empty rule. Unticking quick
                    // tags here clears "other" through the same notify path that
                    // updateTagSelection uses.
                    HashMap<String, List<FilterOption>> chosen = new HashMap<>();
                    for (int i = 0; i < options.size(); i++) {
                        if (!checked[i]) continue;
                        List<FilterOption> list = chosen.get(keys.get(i));
                        if (list == null) {
                            list = new ArrayList<>();
                            chosen.put(keys.get(i), list);
                        }
                        list.add(options.get(i));
                    }
                    moreSelection = chosen;
                    notifyMore();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void notifyMore() {
        refreshTabs();
        // The count sums every chosen option across groups. For example, two areas and one tag
        // give 3.
        int count = 0;
        for (List<FilterOption> list : moreSelection.values()) {
            count += list.size();
        }
        if (filterListener != null) {
            // The listener gets a fresh map, so changing its keys does not touch moreSelection,
            // though the lists inside are the same objects.
            filterListener.onFilterOptionsLoaded(new HashMap<>(moreSelection), count, true);
        }
    }

    private void showSorts() {
        String[] names = new String[sorts.size()];
        for (int i = 0; i < sorts.size(); i++) {
            names[i] = sorts.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(names, Math.max(sortIndex, 0), (dialog, which) -> {
                    dialog.dismiss();
                    sortIndex = which;
                    refreshTabs();
                    // Unlike the other dialogs, there is no "Any" row, so which indexes sorts
                    // directly.
                    if (filterListener != null) filterListener.onSortSelected(which, sorts.get(which));
                })
                .show();
    }

    private static boolean containsSection(List<SectionItem> list, SectionItem item) {
        for (SectionItem section : list) {
            // Matching is by id, so an equal section from another RegionOption instance still
            // counts as chosen.
            if (section.getId().equals(item.getId())) return true;
        }
        return false;
    }

    private List<RegionOption> loadRegions() {
        List<RegionOption> list = new ArrayList<>();
        // Each region start tag opens a new RegionOption. Section tags attach to the most recent
        // region, and sections before any region are skipped. nextText reads the section's text as
        // its name.
        InputStream in = activity.getResources().openRawResource(R.raw.location);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            RegionOption current = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "region".equals(parser.getName())) {
                    current = new RegionOption(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "key"));
                    list.add(current);
                } else if (event == XmlPullParser.START_TAG && "section".equals(parser.getName()) && current != null) {
                    String value = parser.getAttributeValue(null, "value");
                    current.getSections().add(new SectionItem(value, parser.nextText()));
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
        return list;
    }

    private List<FacilityItem> loadPrices() {
        // "2" selects the sale price arrays; every other type uses the rent arrays.
        boolean sale = "2".equals(houseType);
        String[] names = activity.getResources().getStringArray(sale ? R.array.english_sale_price_names : R.array.english_rent_price_names);
        String[] values = activity.getResources().getStringArray(sale ? R.array.english_sale_price_values : R.array.english_rent_price_values);
        List<FacilityItem> list = new ArrayList<>();
        // Names and values are paired by index up to the shorter array. The purpose, area, tag and
        // sort loaders do the same.
        for (int i = 0; i < names.length && i < values.length; i++) {
            list.add(new FacilityItem(names[i], values[i]));
        }
        return list;
    }

    /** The purposes; residential has the house type's kinds (filter "kind") as its sub-kinds. */
    private List<PurposeItem> loadPurposes() {
        String[] names = activity.getResources().getStringArray(R.array.english_purpose_names);
        String[] values = activity.getResources().getStringArray(R.array.english_purpose_values);
        List<PurposeItem> list = new ArrayList<>();
        for (int i = 0; i < names.length && i < values.length; i++) {
            // Top-level purposes get "" as the third argument, and the residential sub-kinds below
            // get "kind".
            PurposeItem item = new PurposeItem(names[i], values[i], "");
            if ("1".equals(values[i])) {
                // With no kind data for this type, residential ends up with no children and is
                // chosen without a second dialog.
                for (FilterOption option : filterData("kind")) {
                    item.getChildren().add(new PurposeItem(option.getName(), option.getValue(), "kind"));
                }
            }
            list.add(item);
        }
        return list;
    }

    /** The "more" choices by request key: rooms as pattern, sizes as area, and the quick tags as other. */
    private LinkedHashMap<String, List<FilterOption>> loadMoreOptions() {
        LinkedHashMap<String, List<FilterOption>> map = new LinkedHashMap<>();
        List<FilterOption> rooms = filterData("room");
        // Rooms appear only when filter data has some, while area and other are always present,
        // even if empty. Insertion order fixes the dialog's group order: pattern, area, other.
        if (!rooms.isEmpty()) map.put("pattern", rooms);
        String[] areaNames = activity.getResources().getStringArray(R.array.english_area_names);
        String[] areaValues = activity.getResources().getStringArray(R.array.english_area_values);
        List<FilterOption> areas = new ArrayList<>();
        for (int i = 0; i < areaNames.length && i < areaValues.length; i++) {
            areas.add(new FilterOption(areaNames[i], areaValues[i]));
        }
        map.put("area", areas);
        String[] tagNames = activity.getResources().getStringArray(R.array.english_other_names);
        String[] tagValues = activity.getResources().getStringArray(R.array.english_other_values);
        List<FilterOption> tags = new ArrayList<>();
        for (int i = 0; i < tagNames.length && i < tagValues.length; i++) {
            tags.add(new FilterOption(tagNames[i], tagValues[i]));
        }
        map.put("other", tags);
        return map;
    }

    private List<SortOption> loadSorts() {
        String[] names = activity.getResources().getStringArray(R.array.english_sort_names);
        String[] values = activity.getResources().getStringArray(R.array.english_sort_values);
        List<SortOption> list = new ArrayList<>();
        for (int i = 0; i < names.length && i < values.length; i++) {
            list.add(new SortOption(names[i], values[i]));
        }
        return list;
    }

    /** One filter of the house type's filter data, in its order (values 1, 2, ...). */
    private List<FilterOption> filterData(String key) {
        List<FilterOption> list = new ArrayList<>();
        if (!"1".equals(houseType) && !"2".equals(houseType)) return list;
        // Data comes from FilterCache for this house type. A missing map or a missing key gives an
        // empty list rather than an error.
        Map<String, Map<String, String>> values = FilterCache.getInstance(activity).getFilterValues(houseType);
        Map<String, String> titles = values == null ? null : values.get(key);
        if (titles == null) return list;
        // Keys "1" up to the map's size are read in numeric order, independent of the map's own
        // iteration order. For example, {"2": B, "1": A} yields A (value 1) then B (value 2).
        for (int order = 1; order <= titles.size(); order++) {
            String value = String.valueOf(order);
            if (titles.containsKey(value)) list.add(new FilterOption(titles.get(value), value));
        }
        return list;
    }
}
