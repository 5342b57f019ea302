/*
 * Builds the more-filters panel: a floorKey section and a statusKey section of tappable option
 * cells, three per row, each cell tagged with the HouseRecord it stands for. Taps change only the
 * records' live selected flags and the cell colors; the floorKey section allows one choice at a
 * time, while the statusKey section allows several. The sure button copies the selected records
 * into the selectedEntries snapshot and sends them to the listener. refreshSelection, which
 * FilterBar.hidePopups calls, puts the cells back to that snapshot so that unconfirmed taps are
 * dropped. Reset clears the live flags only, leaving the snapshot and the listener alone until
 * sure is pressed.
 */
package com.lanvavio.android.hk591new.activity.newhouse.search;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.newhouse.data.FilterOptions;
import com.lanvavio.android.hk591new.activity.newhouse.listener.SearchPanelListener;
import com.lanvavio.android.hk591new.model.entity.HouseRecord;
import com.lanvavio.android.hk591new.util.DisplayUtil;
import com.lanvavio.customview.view.button.RoundAngleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 更多
public class MoreFilterView implements View.OnClickListener {
    private Activity activity;
    /**
     * Read once in buildContent; its records become the cell tags.
     */
    private FilterOptions options;
    private SearchPanelListener listener;

    private View rootView;

    /**
     * Full display width in pixels, used as the available width when sizing option cells.
     */
    private int screenWidth;
    private LinearLayout contentLayout;
    private RoundAngleButton resetButton, sureButton;
    /**
     * Section key to that section's option cells in display order; rebuilt by buildContent, and a
     * section that buildSection rejected has no entry.
     */
    private Map<String, List<TextView>> sectionViews;

    /**
     * floorKey and statusKey name the two built sections; each is stamped onto its options with
     * setKey and indexes sectionViews, and statusKey alone marks the section where several options
     * may be selected together.
     */
    private final String floorKey = "floor", unitKey = "unit", orderKey = "order_type", statusKey = "status";
    /**
     * 已选筛选选项
     */
    private List<HouseRecord> selectedEntries;

    /**
     * buildContent has to run before collectSelected, because the snapshot is read from the cells
     * in sectionViews; in the other order it would be empty. Whatever the option records already
     * flag as selected becomes the starting confirmed choice.
     */
    public MoreFilterView(Activity activity, SearchPanelListener listener) {
        this.activity = activity;
        this.listener = listener;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        options = new FilterOptions();
        this.rootView = LayoutInflater.from(activity).inflate(R.layout.item_new_house_list_more_search, null);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_new_house_more_content);

        resetButton = (RoundAngleButton) rootView.findViewById(R.id.btn_new_house_more_reset);
        resetButton.setRoundBackground(Color.parseColor("#dedede"), 2, this.activity.getResources().getDimension(R.dimen.width10px), Color.WHITE);
        resetButton.setLabel("重置", this.activity.getResources().getDimension(R.dimen.width40px), Color.parseColor("#666666"));
        resetButton.setOnClickListener(this);

        sureButton = (RoundAngleButton) rootView.findViewById(R.id.btn_new_house_more_sure);
        sureButton.setShapeBackground(Color.parseColor("#1d7ad7"), 0, this.activity.getResources().getDimension(R.dimen.width10px));
        sureButton.setOnClickListener(this);
        rootView.findViewById(R.id.v_new_house_outside).setOnClickListener(this);

        buildContent(contentLayout);

        selectedEntries = collectSelected();
    }


    /**
     * Puts every option view back to the last confirmed snapshot (selectedEntries), undoing taps
     * made since. The snapshot holds the same HouseRecord objects as the tags, so it keeps only
     * which options were in the list, not their flags. When the snapshot is empty every option is
     * cleared.
     */
    public void refreshSelection() {
        // Example: floor option A was confirmed, then the user tapped B, which cleared A and
        // selected B, and closed without sure. Here A is found in the snapshot and painted
        // selected again, while B is not and is painted default.
        if (sectionViews != null && selectedEntries != null) {
            for (Map.Entry<String, List<TextView>> entry : sectionViews.entrySet()) {
                List<TextView> textViews = entry.getValue();
                for (int i = 0; i < textViews.size(); i++) {
                    TextView textView = textViews.get(i);
                    if (textView != null) {
                        HouseRecord entry2 = (HouseRecord) textView.getTag();
                        if (entry2 != null) {
                            boolean isContain = false;
                            for (int i1 = 0; i1 < selectedEntries.size(); i1++) {
                                HouseRecord entry1 = selectedEntries.get(i1);
                                // Matching goes through HouseRecord.equals, not identity.
                                if (entry1 != null && entry1.equals(entry2)) {
                                    // Setting the index to the size ends the inner loop at the
                                    // first match.
                                    i1 = selectedEntries.size();
                                    isContain = true;
                                }
                            }
                            if (isContain) {
                                entry2.setSelected(true);
                                textView.setTag(entry2);
                                textView.setTextColor(Color.parseColor("#1d7ad7"));
                                textView.setBackgroundResource(R.drawable.bg_list_search_more_item_select);
                                // setBackgroundResource can apply padding taken from the drawable,
                                // so padding is zeroed after it to keep the text centred in its
                                // fixed-size cell; every repaint in this class does the same.
                                textView.setPadding(0, 0, 0, 0);
                                textView.setText(textView.getText().toString());
                            } else {
                                entry2.setSelected(false);
                                textView.setTag(entry2);
                                textView.setTextColor(Color.parseColor("#333333"));
                                textView.setBackgroundResource(R.drawable.bg_list_search_more_item_default);
                                textView.setPadding(0, 0, 0, 0);
                                textView.setText(textView.getText().toString());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts from a fresh map and an emptied layout, so running it again would not duplicate
     * sections. Both sections use three columns; only the status section gets isLast, so the
     * divider falls between the two sections and not after the last.
     */
    private void buildContent(LinearLayout layout) {
        sectionViews = new HashMap<String, List<TextView>>();
        layout.removeAllViews();
        buildSection(activity, layout, "樓層", floorKey, options.getFloorOptions(), 3, false);
        buildSection(activity, layout, "銷售狀態", statusKey, options.getStatusOptions(), 3, true);
    }


    public View getRootView() {
        return rootView;
    }


    /**
     * Adds a grey heading, then rows of option cells, then stores the cells under title in
     * sectionViews; subtitle is the heading text and title the section key. Invalid input returns
     * before anything is added, so that section gets no cells and no map entry.
     */
    private void buildSection(Activity activity, final LinearLayout content, String subtitle, final String title, List<HouseRecord> items,
                              final int colCount, boolean isLast) {
        if (activity == null || content == null || TextUtils.isEmpty(subtitle) || items == null || items.size() <= 0 || colCount <= 0) {
            return;
        }

        // Each cell gets a share of what is left after colCount + 1 gaps of 10dp: the two row
        // paddings plus the spacers between cells. Example: a 1080px screen where 10dp is 30px
        // gives (1080 - 4 * 30) / 3 = 320px per cell.
        int itemWidth = (screenWidth - DisplayUtil.dpToPx(this.activity, 10) * (colCount + 1)) / colCount;

        List<TextView> currentTextViews = new ArrayList<TextView>();

        TextView room = new TextView(activity);
        room.setTextSize(15);
        room.setSingleLine(true);
        room.setPadding(DisplayUtil.dpToPx(this.activity, 10),
                DisplayUtil.dpToPx(this.activity, 15),
                DisplayUtil.dpToPx(this.activity, 10),
                DisplayUtil.dpToPx(this.activity, 15));
        room.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        room.setTextColor(Color.parseColor("#808080"));
        room.setText(subtitle);

        content.addView(room);

        LinearLayout childContent = null;
        for (int i = 0; i < items.size(); i++) {
            HouseRecord option = items.get(i);
            if (option == null) {
                continue;
            }
            // The key is stamped before the name check, so an option with an empty name still gets
            // it, though no cell. The click handler reads the key back to find the section.
            option.setKey(title);
            String name = option.getName();
            if (TextUtils.isEmpty(name)) {
                continue;
            }

            // Rows break on the raw index i, skipped entries included: with three columns and
            // entry 1 skipped, the first row holds entries 0 and 2, and entry 3 opens the next
            // row. childContent == null covers a first valid entry that is not on a row boundary.
            if (i % colCount == 0 || childContent == null) {
                childContent = new LinearLayout(activity);
                childContent.setGravity(Gravity.LEFT);
                childContent.setPadding(DisplayUtil.dpToPx(this.activity, 10),
                        0,
                        DisplayUtil.dpToPx(this.activity, 10),
                        0);
                childContent.setOrientation(LinearLayout.HORIZONTAL);

                // The row goes into the layout before its cells are added, and each row is
                // followed by a 10dp vertical spacer.
                content.addView(childContent);
                content.addView(createVerticalSpacer(activity, DisplayUtil.dpToPx(this.activity, 10)));
            }

            TextView textView = new TextView(activity);

            // The tag is the option record itself, so a flag changed through the tag is changed on
            // that record.
            textView.setTag(option);
            textView.setTextSize(13);
            textView.setSingleLine(true);
            if (option.isSelected()) {
                textView.setBackgroundResource(R.drawable.bg_list_search_more_item_select);
                textView.setTextColor(Color.parseColor("#1d7ad7"));
            } else {
                textView.setBackgroundResource(R.drawable.bg_list_search_more_item_default);
                textView.setTextColor(Color.parseColor("#333333"));
            }
            textView.setPadding(0, 0, 0, 0);
            textView.setGravity(Gravity.CENTER);
            textView.setWidth(itemWidth);
            textView.setHeight(DisplayUtil.dpToPx(activity, 35));
            textView.setText(name);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView textView = (TextView) v;
                    HouseRecord option = (HouseRecord) textView.getTag();
                    if (option == null) {
                        return;
                    }
                    // Read before clearSelection, which resets every flag in the section including
                    // this one; read afterwards it would always be false, and a selected option
                    // could never be turned off.
                    boolean isSelected = option.isSelected();
                    // 除銷售狀態外，每組只能單選
                    if (!option.getKey().equals(statusKey)) {
                        // In a single-choice section, tapping an unselected cell clears the others
                        // and selects it, while tapping the selected cell clears it and leaves
                        // none selected. In the status section each tap just toggles its own cell.
                        clearSelection(sectionViews.containsKey(option.getKey())
                                ? sectionViews.get(option.getKey())
                                : null);
                    }
                    if (isSelected) {
                        option.setSelected(false);
                        textView.setTextColor(Color.parseColor("#333333"));
                        textView.setBackgroundResource(R.drawable.bg_list_search_more_item_default);
                    } else {
                        option.setSelected(true);
                        textView.setTextColor(Color.parseColor("#1d7ad7"));
                        textView.setBackgroundResource(R.drawable.bg_list_search_more_item_select);
                    }
                    textView.setPadding(0, 0, 0, 0);
                    textView.setText(textView.getText().toString());
                    textView.setTag(option);
                }
            });

            childContent.addView(textView);

            currentTextViews.add(textView);

            // A spacer follows each cell except one that ends a row, so a full row has colCount -
            // 1 spacers between its cells.
            if ((i + 1) % colCount != 0) {
                childContent.addView(createHorizontalSpacer(activity, DisplayUtil.dpToPx(this.activity, 10)));
            }
        }
        sectionViews.put(title, currentTextViews);
        content.addView(createVerticalSpacer(activity, DisplayUtil.dpToPx(this.activity, 10)));
        // Only a section that is not last gets the 1px divider below it.
        if (!isLast) {
            content.addView(createDivider(activity, Color.parseColor("#eaeaea")));
        }
    }


    /**
     * An empty TextView serves as a fixed-size gap; its other side is set to 1px.
     */
    private View createHorizontalSpacer(Activity activity, int width) {
        TextView empty = new TextView(activity);
        empty.setWidth(width);
        empty.setHeight(1);
        return empty;
    }

    private TextView createVerticalSpacer(Activity activity, int height) {
        TextView empty = new TextView(activity);
        empty.setWidth(1);
        empty.setHeight(height);
        return empty;
    }

    private View createDivider(Activity activity, int color) {
        TextView view = new TextView(activity);
        view.setWidth(-1);
        view.setHeight(1);
        view.setBackgroundColor(color);
        return view;
    }


    /**
     * Every view in sectionViews gets a HouseRecord tag in buildSection, so the tag is used
     * without a null check. Only live flags change; the confirmed snapshot is untouched.
     */
    private void clearSelection(List<TextView> textViews) {
        // Used by the single-choice rule in a cell's click handler and by the reset button.
        if (textViews != null) {
            for (int i = 0; i < textViews.size(); i++) {
                TextView textView = textViews.get(i);
                if (textView != null) {
                    HouseRecord entry = (HouseRecord) textView.getTag();
                    entry.setSelected(false);
                    textView.setTag(entry);
                    textView.setTextColor(Color.parseColor("#333333"));
                    textView.setBackgroundResource(R.drawable.bg_list_search_more_item_default);
                    textView.setPadding(0, 0, 0, 0);
                    textView.setText(textView.getText().toString());
                }
            }
        }
    }

    /**
     * 收集选中的 entry
     */
    private synchronized List<HouseRecord> collectSelected() {
        // Walks sectionViews in HashMap order, so sections can come out in any order, while
        // options keep their display order within a section. Each call builds a new list, but the
        // list holds the cells' own record objects.
        List<HouseRecord> selectedEntries = new ArrayList<HouseRecord>();
        if (sectionViews != null) {
            for (Map.Entry<String, List<TextView>> entry : sectionViews.entrySet()) {
                List<TextView> sectionTextViews = entry.getValue();
                for (int i = 0; i < sectionTextViews.size(); i++) {
                    TextView view = sectionTextViews.get(i);
                    if (view != null) {
                        HouseRecord entry2 = (HouseRecord) view.getTag();
                        if (entry2 != null) {
                            if (entry2.isSelected()) {
                                selectedEntries.add(entry2);
                            }
                        }
                    }
                }
            }
        }
        return selectedEntries;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reset clears live flags only; the snapshot and the listener are untouched, so
            // closing without sure brings the old choice back through refreshSelection.
            case R.id.btn_new_house_more_reset:
                if (sectionViews != null) {
                    synchronized (sectionViews) {
                        // 清除所有项目选中的状态
                        if (sectionViews != null) {
                            for (Map.Entry<String, List<TextView>> entry : sectionViews.entrySet()) {
                                List<TextView> sectionTextViews = entry.getValue();
                                clearSelection(sectionTextViews);
                            }
                        }
                    }
                }
                break;
            case R.id.btn_new_house_more_sure:
                // The snapshot is replaced and sent only when a listener is set, and a dismissal
                // is requested right after.
                if (listener != null) {
                    selectedEntries = collectSelected();
                    listener.onOptionsLoaded(selectedEntries);
                    listener.onDismissRequested();
                }
                break;
            // An outside tap only asks for dismissal; the cells keep their live flags until
            // refreshSelection runs.
            case R.id.v_new_house_outside:
                if (listener != null) {
                    listener.onDismissRequested();
                }
                break;
        }
    }
}
