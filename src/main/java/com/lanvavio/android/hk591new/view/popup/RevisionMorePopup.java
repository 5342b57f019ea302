/*
 * Builds a filter panel of tappable option chips for a property list and turns the user's picks
 * into a query-string fragment. setupPopup inflates the layout, builds one titled section per
 * option group through addSection, and wires the reset and submit buttons. Each chip's tag is its
 * option map, and the "select" value in that map ("0" or "1") is the only record of whether the
 * chip is picked. typeViewsMap groups chips by section key and is read by the click handler, the
 * reset button and the parameter builders. On submit, getRentParameter or getSaleParameter walks
 * the picked chips, appends "&key=value" pairs and recounts selectCount, which getSelectCount then
 * reports.
 */
package com.lanvavio.android.hk591new.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.util.DensityUtil;
import com.lanvavio.android.hk591new.view.popup.callback.PopupSelectionListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A LinearLayout that hosts the inflated panel itself. It does nothing useful until setupPopup has
 * run, because the sections, the chip map and both button listeners are only created there.
 */
public class RevisionMorePopup extends LinearLayout {

    /**
     * Holds the Activity passed to setupPopup. It is used as the context for the analytics events
     * and for the width conversion in addSection.
     */
    private Context activity;
    /**
     * Receives the finished parameter string on submit. It may be null, in which case submit only
     * logs the event.
     */
    private PopupSelectionListener listener;

    /**
     * Screen width in pixels, read in setupPopup. It must be set before addSection runs, since
     * chip widths are derived from it.
     */
    private int screenWidth = 0;
    /**
     * "1" selects the rent layout (seven sections) and the rent parameter builder. Any other value
     * selects the five-section sale layout and the sale builder.
     */
    private String pageType = "1";

    /**
     * Number of picked values counted at the last submit. It is rebuilt from zero by each
     * parameter builder, set to 0 by reset, and left unchanged by plain chip clicks.
     */
    private int selectCount;
    /**
     * Set to true when a picked chip is found in the estate section during a submit. Only the
     * reset button and setupPopup clear it, so the flag carries over from one submit to the next.
     */
    private boolean estateSelected;
    /**
     * Maps a section key such as "type_value_area" to that section's chips in display order. Only
     * addSection fills it, and it is replaced with an empty map on every setupPopup call.
     */
    private Map<String, List<TextView>> typeViewsMap;

    /**
     * Only passes the context to the superclass. No views or listeners exist until setupPopup is
     * called.
     */
    public RevisionMorePopup(Context context) {
        super(context);
    }

    /**
     * Rebuilds the whole panel from scratch, so calling it again discards all earlier chips and
     * selections. A null activity makes the call do nothing at all; the fields keep their previous
     * values.
     */
    @SuppressWarnings("deprecation")
    public void setupPopup(Activity _activity, String _pageType, PopupSelectionListener _listener) {

        if (_activity != null) {

            activity = _activity;
            pageType = _pageType;
            listener = _listener;

            // Reset the selection state before new chips are built, so nothing counted or flagged
            // on the old panel survives a rebuild.
            selectCount = 0;
            estateSelected = false;
            typeViewsMap = new HashMap<>();

            // The display width feeds the chip-width formula in addSection. It has to be read
            // before any addSection call.
            DisplayMetrics metrics = new DisplayMetrics();
            _activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;

            LayoutInflater mInflater = (LayoutInflater) _activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Clear this view before inflating with attachToRoot true; otherwise a second setup
            // would stack a second copy of the layout under the first.
            removeAllViews();
            mInflater.inflate(R.layout.layout_pop_revision_more, this, true);

            // The content container is emptied as well before sections are appended, so each
            // rebuild starts from an empty list of sections.
            LinearLayout ll_more_content = (LinearLayout) findViewById(R.id.ll_pop_more_content);
            ll_more_content.removeAllViews();

            // Rent pages get seven sections, including equipment and furniture. Every section is
            // laid out in three columns, and fresh data lists are built for each call, so each
            // rebuild starts with every chip unpicked.
            if (_pageType.equals("1")) {
                addSection(_activity, ll_more_content, "間隔", "type_value_interval", getIntervalData(), 3);
                addSection(_activity, ll_more_content, "面積", "type_value_area", getAreaData(), 3);
                addSection(_activity, ll_more_content, "盤源", "type_value_estate", getEstateData(), 3);
                addSection(_activity, ll_more_content, "景觀", "type_value_landscape", getLandscapeData(), 3);
                addSection(_activity, ll_more_content, "提供設備", "type_value_provide_equipment", getProvideEquipmentData(), 3);
                addSection(_activity, ll_more_content, "提供家具", "type_value_provide_fitment", getProvideFitmentData(), 3);
                addSection(_activity, ll_more_content, "其他條件", "type_value_other_condition", getOtherConditionData(), 3);
            } else {
                addSection(_activity, ll_more_content, "間隔", "type_value_interval", getIntervalData(), 3);
                addSection(_activity, ll_more_content, "面積", "type_value_area", getAreaData(), 3);
                addSection(_activity, ll_more_content, "盤源", "type_value_estate", getEstateData(), 3);
                addSection(_activity, ll_more_content, "景觀", "type_value_landscape", getLandscapeData(), 3);
                addSection(_activity, ll_more_content, "其他條件", "type_value_other_condition", getOtherConditionData(), 3);
            }

            Button btn_reset_more = (Button) findViewById(R.id.btn_reset);
            // Reset unpicks every chip in every section and zeroes the counters. It does not call
            // the listener, so the list keeps its last submitted filter until submit is pressed
            // again.
            btn_reset_more.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The null test runs again inside the lock, around iteration of the map's
                    // entries.
                    if (typeViewsMap != null) {

                        synchronized (typeViewsMap) {

                            if (typeViewsMap != null) {

                                for (Map.Entry<String, List<TextView>> entry : typeViewsMap.entrySet()) {

                                    List<TextView> typeViews = entry.getValue();
                                    clearSelection(typeViews);

                                }

                            }

                        }

                    }

                    // Counters are cleared directly rather than recomputed, so getSelectCount
                    // returns 0 right after a reset even though no parameter string was built.
                    selectCount = 0;
                    estateSelected = false;
                    MobclickAgent.onEvent(activity, "ListMoreClick", "reset");
                }

            });

            Button btn_submit_more = (Button) findViewById(R.id.btn_submit);
            // Submit always calls the listener, even when nothing is picked. In that case the
            // string passed on is "".
            btn_submit_more.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // This stays "" if the chip map is null, and the listener then gets an empty
                    // filter.
                    String moreParam = "";
                    if (typeViewsMap != null) {

                        synchronized (typeViewsMap) {

                            if (typeViewsMap != null) {

                                // Chooses the builder that matches the layout built in setupPopup.
                                // Both builders also update selectCount as a side effect.
                                if (pageType.equals("1")) {
                                    moreParam = getRentParameter();
                                } else {
                                    moreParam = getSaleParameter();
                                }

                            }

                        }

                    }

                    if (listener != null) {
                        listener.onMoreFilterChanged(moreParam);
                    }

                    MobclickAgent.onEvent(activity, "ListMoreClick", "submit");
                }

            });

        }

    }

    /**
     * Returns the count from the last submit or reset, and 0 if no submit has happened since
     * setup. A negative stored value is clamped to 0.
     */
    public int getSelectCount() {
        if (selectCount >= 0) {
            return selectCount;
        }
        return 0;
    }

    /**
     * Collects the picked value of each rent section, then appends the non-empty ones in a fixed
     * order: pattern, area, role, view, option, furniture, other, o. Because that order is fixed,
     * the HashMap's iteration order does not affect the output. For example, interval "2", area
     * "3" and landscape values "1" and "3" give "&pattern=2&area=3&view=1,3" with selectCount 4.
     */
    private String getRentParameter() {

        String intervalValue = "";
        String areaValue = "";
        String estateValue = "";
        String sortValue = "";
        String landscapeValue = "";
        String provideEquipmentValue = "";
        String provideFitmentValue = "";
        String otherConditionValue = "";

        /* get the all views */
        for (Map.Entry<String, List<TextView>> entry : typeViewsMap.entrySet()) {
            /* obtain the selected value */
            List<TextView> typeViews = entry.getValue();
            // Walks the chips in display order, so multi-choice values are joined in the order
            // their chips appear on screen.
            for (int index = 0; index < typeViews.size(); index++) {

                TextView item = typeViews.get(index);
                if (item != null) {

                    // The tag is the same map that addSection filled in, so it carries the
                    // "select" flag written by the click handler and reset.
                    @SuppressWarnings("unchecked")
                    Map<String, String> tagData = (Map<String, String>) item.getTag();
                    if (tagData != null) {

                        // A missing "select" key counts as unpicked, and a missing "value" key
                        // falls back to "0".
                        String selectText = "0";
                        if (tagData.containsKey("select")) {
                            selectText = tagData.get("select");
                        }

                        String valueData = "0";
                        if (tagData.containsKey("value")) {
                            valueData = tagData.get("value");
                        }

                        // Only chips whose flag is exactly "1" contribute a value.
                        if (selectText.equals("1")) {

                            /* interval */
                            if (entry.getKey().equals("type_value_interval")) {

                                // Single-choice sections keep the last picked value in display
                                // order. The click handler normally allows at most one pick in
                                // these sections.
                                intervalValue = valueData;

                            } else if (entry.getKey().equals("type_value_area")) {  /* area */

                                areaValue = valueData;

                            } else if (entry.getKey().equals("type_value_estate")) {  /* estate - landlord or agent*/

                                // The flag is set even when the picked chip's value is empty, as
                                // with the estate item whose value is "". That lets the count
                                // below include it without adding a role parameter.
                                estateValue = valueData;
                                estateSelected = true;

                            } else if (entry.getKey().equals("type_value_sort")) {  /* sort */

                                sortValue = valueData;

                            } else if (entry.getKey().equals("type_value_landscape")) {  /* landscape */

                                // Multi-choice sections join their picked values with commas. For
                                // example, picks "tv" and "washer" become "tv,washer".
                                if (landscapeValue.equals("")) {
                                    landscapeValue = valueData;
                                } else {
                                    landscapeValue = landscapeValue + "," + valueData;
                                }

                            } else if (entry.getKey().equals("type_value_provide_equipment")) {  /* provide equipment */

                                if (provideEquipmentValue.equals("")) {
                                    provideEquipmentValue = valueData;
                                } else {
                                    provideEquipmentValue = provideEquipmentValue + "," + valueData;
                                }

                            } else if (entry.getKey().equals("type_value_provide_fitment")) {  /* provide fitment */

                                if (provideFitmentValue.equals("")) {
                                    provideFitmentValue = valueData;
                                } else {
                                    provideFitmentValue = provideFitmentValue + "," + valueData;
                                }

                            } else if (entry.getKey().equals("type_value_other_condition")) {  /* other condition */

                                if (otherConditionValue.equals("")) {
                                    otherConditionValue = valueData;
                                } else {
                                    otherConditionValue = otherConditionValue + "," + valueData;
                                }

                            }

                        }

                    }

                }

            }

        }

        // The counter is rebuilt from zero here, so it reflects only the selection at this submit.
        StringBuffer moreCondition = new StringBuffer();
        // Each single-choice section adds at most 1 to the count.
        selectCount = 0;

        if (!TextUtils.isEmpty(intervalValue)) {
            moreCondition.append("&pattern=" + intervalValue);
            selectCount = selectCount + 1;
        }

        if (!TextUtils.isEmpty(areaValue)) {
            moreCondition.append("&area=" + areaValue);
            selectCount = selectCount + 1;
        }

        // When the estate chip with value "" is picked, nothing is appended but the count still
        // rises by 1. This also happens if estateSelected was left true by an earlier submit.
        if (!TextUtils.isEmpty(estateValue)) {
            moreCondition.append("&role=" + estateValue);
            selectCount = selectCount + 1;
        } else {
            if (estateSelected) {
                selectCount = selectCount + 1;
            }
        }

        // Multi-choice sections add one to the count per non-empty comma-separated token. For
        // example, "1,3,5" adds 3, while a single value with no comma adds 1.
        if (!TextUtils.isEmpty(landscapeValue)) {
            moreCondition.append("&view=" + landscapeValue);
            if (landscapeValue.contains(",")) {
                String[] valueArray = landscapeValue.split(",");
                if (valueArray != null) {
                    if (valueArray.length > 0) {
                        for (String value : valueArray) {
                            if (!TextUtils.isEmpty(value)) {
                                selectCount = selectCount + 1;
                            }
                        }
                    }
                }
            } else {
                selectCount = selectCount + 1;
            }
        }

        if (!TextUtils.isEmpty(provideEquipmentValue)) {
            moreCondition.append("&option=" + provideEquipmentValue);
            if (provideEquipmentValue.contains(",")) {
                String[] valueArray = provideEquipmentValue.split(",");
                if (valueArray != null) {
                    if (valueArray.length > 0) {
                        for (String value : valueArray) {
                            if (!TextUtils.isEmpty(value)) {
                                selectCount = selectCount + 1;
                            }
                        }
                    }
                }
            } else {
                selectCount = selectCount + 1;
            }
        }

        if (!TextUtils.isEmpty(provideFitmentValue)) {
            moreCondition.append("&furniture=" + provideFitmentValue);
            if (provideFitmentValue.contains(",")) {
                String[] valueArray = provideFitmentValue.split(",");
                if (valueArray != null) {
                    if (valueArray.length > 0) {
                        for (String value : valueArray) {
                            if (!TextUtils.isEmpty(value)) {
                                selectCount = selectCount + 1;
                            }
                        }
                    }
                }
            } else {
                selectCount = selectCount + 1;
            }
        }

        if (!TextUtils.isEmpty(otherConditionValue)) {
            moreCondition.append("&other=" + otherConditionValue);
            if (otherConditionValue.contains(",")) {
                String[] valueArray = otherConditionValue.split(",");
                if (valueArray != null) {
                    if (valueArray.length > 0) {
                        for (String value : valueArray) {
                            if (!TextUtils.isEmpty(value)) {
                                selectCount = selectCount + 1;
                            }
                        }
                    }
                }
            } else {
                selectCount = selectCount + 1;
            }
        }

        // The "o" parameter is only produced when a section was registered under
        // "type_value_sort". Unlike the sale builder, rent appends it last.
        if (!TextUtils.isEmpty(sortValue)) {
            moreCondition.append("&o=" + sortValue);
            selectCount = selectCount + 1;
        }

        // Returns "" when nothing is picked. Every pair starts with "&", so callers can append the
        // result straight onto an existing query string.
        return moreCondition.toString();

    }

    /**
     * Same scan-and-build logic as getRentParameter, limited to the five sale sections. The output
     * order here is pattern, area, role, o, view, other, so the sort pair comes before the
     * multi-choice pairs.
     */
    private String getSaleParameter() {

        String intervalValue = "";
        String areaValue = "";
        String estateValue = "";
        String sortValue = "";
        String landscapeValue = "";
        String otherConditionValue = "";

        /* get the all views */
        for (Map.Entry<String, List<TextView>> entry : typeViewsMap.entrySet()) {
            /* obtain the selected value */
            List<TextView> typeViews = entry.getValue();
            for (int index = 0; index < typeViews.size(); index++) {

                TextView item = typeViews.get(index);
                if (item != null) {

                    @SuppressWarnings("unchecked")
                    Map<String, String> tagData = (Map<String, String>) item.getTag();
                    if (tagData != null) {

                        String selectText = "0";
                        if (tagData.containsKey("select")) {
                            selectText = tagData.get("select");
                        }

                        String valueData = "0";
                        if (tagData.containsKey("value")) {
                            valueData = tagData.get("value");
                        }

                        if (selectText.equals("1")) {

                            /* interval */
                            if (entry.getKey().equals("type_value_interval")) {

                                intervalValue = valueData;

                            } else if (entry.getKey().equals("type_value_area")) {  /* area */

                                areaValue = valueData;

                            } else if (entry.getKey().equals("type_value_estate")) {  /* estate */

                                estateValue = valueData;
                                estateSelected = true;

                            } else if (entry.getKey().equals("type_value_sort")) {  /* sort */

                                sortValue = valueData;

                            } else if (entry.getKey().equals("type_value_landscape")) {  /* landscape */

                                if (landscapeValue.equals("")) {
                                    landscapeValue = valueData;
                                } else {
                                    landscapeValue = landscapeValue + "," + valueData;
                                }

                            } else if (entry.getKey().equals("type_value_other_condition")) {  /* other condition */

                                if (otherConditionValue.equals("")) {
                                    otherConditionValue = valueData;
                                } else {
                                    otherConditionValue = otherConditionValue + "," + valueData;
                                }

                            }

                        }

                    }

                }

            }

        }

        // As in the rent builder, the count is rebuilt from zero here and reflects only the
        // current selection.
        StringBuffer moreCondition = new StringBuffer();
        selectCount = 0;

        if (!TextUtils.isEmpty(intervalValue)) {
            moreCondition.append("&pattern=" + intervalValue);
            selectCount = selectCount + 1;
        }

        if (!TextUtils.isEmpty(areaValue)) {
            moreCondition.append("&area=" + areaValue);
            selectCount = selectCount + 1;
        }

        // Counting for the estate section works as in the rent builder: a picked chip with an
        // empty value still adds 1 through estateSelected.
        if (!TextUtils.isEmpty(estateValue)) {
            moreCondition.append("&role=" + estateValue);
            selectCount = selectCount + 1;
        } else {
            if (estateSelected) {
                selectCount = selectCount + 1;
            }
        }

        // In the sale layout, the sort pair is appended before view and other.
        if (!TextUtils.isEmpty(sortValue)) {
            moreCondition.append("&o=" + sortValue);
            selectCount = selectCount + 1;
        }

        if (!TextUtils.isEmpty(landscapeValue)) {
            moreCondition.append("&view=" + landscapeValue);
            if (landscapeValue.contains(",")) {
                String[] valueArray = landscapeValue.split(",");
                if (valueArray != null) {
                    if (valueArray.length > 0) {
                        for (String value : valueArray) {
                            if (!TextUtils.isEmpty(value)) {
                                selectCount = selectCount + 1;
                            }
                        }
                    }
                }
            } else {
                selectCount = selectCount + 1;
            }
        }

        // One count per non-empty token, as in the rent builder. For example, "pet,cook" adds 2.
        if (!TextUtils.isEmpty(otherConditionValue)) {
            moreCondition.append("&other=" + otherConditionValue);
            if (otherConditionValue.contains(",")) {
                String[] valueArray = otherConditionValue.split(",");
                if (valueArray != null) {
                    if (valueArray.length > 0) {
                        for (String value : valueArray) {
                            if (!TextUtils.isEmpty(value)) {
                                selectCount = selectCount + 1;
                            }
                        }
                    }
                }
            } else {
                selectCount = selectCount + 1;
            }
        }

        // An empty result means no section had a picked value.
        return moreCondition.toString();

    }

    /**
     * Appends a title, a spacer and a grid of chips for one option group, then registers the chips
     * under typeKey. If the title is empty, the data is null or empty, or columnCount is not
     * positive, nothing is added and typeViewsMap gets no entry for that key.
     */
    private void addSection(Context context, LinearLayout layout, final String typeTitle, final String typeKey,
                            final List<Map<String, String>> typeData, int columnCount) {
        if (context != null && layout != null && !TextUtils.isEmpty(typeTitle) && typeData != null
                && typeData.size() > 0 && columnCount > 0) {

            // All chips in a section share this width: the screen width minus columnCount+1 gaps
            // of 10dp, split evenly. For example, a 1080px screen with 10dp = 30px gives (1080 -
            // 30*4) / 3 = 320px. Integer division drops any remainder.
            int itemWidth = (screenWidth - DensityUtil.dipToPx(activity, 10) * (columnCount + 1)) / columnCount;

            List<TextView> typeViewList = new ArrayList<TextView>();

            TextView typeTitleTextView = new TextView(context);
            typeTitleTextView.setText(typeTitle);
            typeTitleTextView.setTextSize(14);
            typeTitleTextView.setSingleLine(true);
            typeTitleTextView.setGravity(Gravity.LEFT);
            typeTitleTextView.setTextColor(Color.parseColor("#282828"));
            layout.addView(typeTitleTextView);
            layout.addView(createVerticalSpace(context, 10));

            // Assigned at the start of each row and reused for the following chips in that row.
            LinearLayout rowLayout = null;

            for (int index = 0; index < typeData.size(); index++) {
                Map<String, String> more = typeData.get(index);

                if (more != null) {

                    String name = "";
                    if (more.containsKey("name")) {
                        name = more.get("name");
                    }

                    if (!TextUtils.isEmpty(name)) {

                        // This writes into the caller's data map. Each chip starts unpicked and
                        // records its section key, which the click handler reads back from the
                        // tag.
                        more.put("select", "0");
                        more.put("type", typeKey);

                        // A new horizontal row starts at indexes 0, 3, 6 and so on when there are
                        // three columns. Each row is followed by a 10dp vertical spacer.
                        if (index % columnCount == 0) {
                            rowLayout = new LinearLayout(context);
                            rowLayout.setWeightSum(columnCount);
                            rowLayout.setPadding(0, 0, 0, 0);
                            rowLayout.setGravity(Gravity.LEFT);
                            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                            layout.addView(rowLayout);
                            layout.addView(createVerticalSpace(context, 10));
                        }

                        TextView itemLayout = new TextView(context);
                        // The option map itself becomes the tag. Selection state therefore lives
                        // in the data map, and the builders, reset and click handler all read and
                        // write that same object.
                        itemLayout.setTag(more);
                        itemLayout.setText(name);
                        itemLayout.setTextSize(13);
                        itemLayout.setSingleLine(true);
                        itemLayout.setGravity(Gravity.CENTER);
                        itemLayout.setTextColor(Color.parseColor("#282828"));

                        itemLayout.setWidth(itemWidth);
                        itemLayout.setHeight(DensityUtil.dipToPx(context, 35));
                        itemLayout.setBackgroundResource(R.drawable.list_search_more_default);
                        // Clicking toggles the chip. For single-choice sections, the whole group
                        // is cleared first, including the clicked chip, so tapping an already
                        // picked single-choice chip leaves it picked instead of unpicking it.
                        // Multi-choice chips flip between "0" and "1".
                        itemLayout.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                @SuppressWarnings("unchecked")
                                Map<String, String> tagData = (Map<String, String>) v.getTag();
                                if (tagData != null) {

                                    String type = "";
                                    if (tagData.containsKey("type")) {
                                        type = tagData.get("type");
                                    }

                                    // single-choice types: clear the other items of the same type first
                                    if (type.equals("type_value_interval") || type.equals("type_value_area")
                                            || type.equals("type_value_estate") || type.equals("type_value_sort")) {

                                        // The group is looked up by the tag's type key. If the key
                                        // is missing, clearSelection receives null and does
                                        // nothing.
                                        List<TextView> typeViews = null;
                                        if (typeViewsMap.containsKey(type)) {
                                            typeViews = typeViewsMap.get(type);
                                        }
                                        clearSelection(typeViews);

                                    }

                                    // The flag is read after any group clear, so for single-choice
                                    // chips it is always "0" at this point.
                                    String selectText = "0";
                                    if (tagData.containsKey("select")) {
                                        selectText = tagData.get("select");
                                    }

                                    if (selectText.equals("0")) {
                                        tagData.put("select", "1");
                                        v.setBackgroundResource(R.drawable.list_search_more_select);
                                    } else {
                                        tagData.put("select", "0");
                                        v.setBackgroundResource(R.drawable.list_search_more_default);
                                    }

                                    // The tag object is unchanged; this sets the same map back on
                                    // the view.
                                    v.setTag(tagData);

                                    // Logs one analytics event per click, labelled by section.
                                    // Keys not in this chain log nothing.
                                    if (type.equals("type_value_interval")) {
                                        MobclickAgent.onEvent(activity, "ListMoreClick", "type_inrerval");
                                    } else if (type.equals("type_value_area")) {
                                        MobclickAgent.onEvent(activity, "ListMoreClick", "type_area");
                                    } else if (type.equals("type_value_estate")) {
                                        MobclickAgent.onEvent(activity, "ListMoreClick", "type_estate");
                                    } else if (type.equals("type_value_landscape")) {
                                        MobclickAgent.onEvent(activity, "ListMoreClick", "type_landscape");
                                    } else if (type.equals("type_value_provide_equipment")) {
                                        MobclickAgent.onEvent(activity, "ListMoreClick", "type_equipment");
                                    } else if (type.equals("type_value_provide_fitment")) {
                                        MobclickAgent.onEvent(activity, "ListMoreClick", "type_provide_fitment");
                                    } else if (type.equals("type_value_other_condition")) {
                                        MobclickAgent.onEvent(activity, "ListMoreClick", "type_other_condition");
                                    } else if (type.equals("type_value_sort")) {
                                        MobclickAgent.onEvent(activity, "ListMoreClick", "type_sort");
                                    }

                                }

                            }
                        });

                        // Chips are added to both the row and the section's list, so list order
                        // matches visual order.
                        rowLayout.addView(itemLayout);
                        typeViewList.add(itemLayout);

                        // A 10dp gap follows each chip except the last in a full row. With three
                        // columns, gaps come after indexes 0 and 1 but not after 2.
                        if ((index + 1) % columnCount != 0) {
                            rowLayout.addView(createHorizontalSpace(context, 10));
                        }

                    }

                }

            }

            // Registers the section's chips under its key. A second section with the same key
            // would replace the earlier list.
            typeViewsMap.put(typeKey, typeViewList);
            layout.addView(createVerticalSpace(context, 10));

        }
    }

    /**
     * Sets every chip in the list back to unpicked, both in its tag map and in its background. A
     * null list and null entries are skipped.
     */
    private void clearSelection(List<TextView> typeViews) {

        if (typeViews != null) {

            for (int index = 0; index < typeViews.size(); index++) {
                TextView item = typeViews.get(index);
                if (item != null) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> tagData = (Map<String, String>) item.getTag();
                    // Chips built by addSection always carry a map tag, which is what this line
                    // relies on.
                    tagData.put("select", "0");
                    item.setTag(tagData);
                    item.setBackgroundResource(R.drawable.list_search_more_default);
                }
            }

        }

    }

    /**
     * An empty TextView used as a fixed-width gap between chips in a row, 1px tall.
     */
    private TextView createHorizontalSpace(Context context, int width) {
        TextView item = new TextView(context);
        item.setWidth(DensityUtil.dipToPx(context, width));
        item.setHeight(1);
        return item;
    }

    /**
     * An empty TextView used as a fixed-height gap between rows and sections, 1px wide.
     */
    private TextView createVerticalSpace(Context context, int height) {
        TextView item = new TextView(context);
        item.setWidth(1);
        item.setHeight(DensityUtil.dipToPx(context, height));
        return item;
    }

    /**
     * Options for the single-choice interval section. Its first option has value "0", so picking
     * it still emits "&pattern=0" and counts as one selection.
     */
    private List<Map<String, String>> getIntervalData() {

        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        Map<String, String> more = new HashMap<String, String>();
        more.put("name", "不限");
        more.put("value", "0");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "1房");
        more.put("value", "1");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "2房");
        more.put("value", "2");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "3房");
        more.put("value", "3");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "4房");
        more.put("value", "4");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "5房以上");
        more.put("value", "5");
        list.add(more);

        return list;
    }

    /**
     * Options for the single-choice area section. As with interval, the first option's value "0"
     * is non-empty, so it is still sent and counted.
     */
    private List<Map<String, String>> getAreaData() {

        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        Map<String, String> more = new HashMap<String, String>();
        more.put("name", "不限");
        more.put("value", "0");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "300呎以下");
        more.put("value", "1");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "300-500呎");
        more.put("value", "2");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "500-800呎");
        more.put("value", "3");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "800-1000呎");
        more.put("value", "4");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "1000-2000呎");
        more.put("value", "5");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "2000呎以上");
        more.put("value", "6");
        list.add(more);

        return list;
    }

    /**
     * Options for the single-choice estate section, sent as the "role" parameter.
     */
    private List<Map<String, String>> getEstateData() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        Map<String, String> more = new HashMap<String, String>();
        more.put("name", "不限");
        // This option's value is empty, so picking it sends no role parameter. It still adds one
        // to the count through estateSelected.
        more.put("value", "");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "業主盤");
        more.put("value", "2");
        list.add(more);


        more = new HashMap<String, String>();
        more.put("name", "代理盤");
        more.put("value", "3");
        list.add(more);

        return list;
    }

    /**
     * Options for the multi-choice landscape section, joined with commas into the "view"
     * parameter.
     */
    private List<Map<String, String>> getLandscapeData() {

        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        Map<String, String> more = new HashMap<String, String>();
        more.put("name", "海景");
        more.put("value", "1");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "山景");
        more.put("value", "2");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "園景");
        more.put("value", "3");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "開揚");
        more.put("value", "4");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "城市景");
        more.put("value", "5");
        list.add(more);

        return list;
    }

    /**
     * Options for the multi-choice equipment section, used only on rent pages and sent as
     * "option".
     */
    private List<Map<String, String>> getProvideEquipmentData() {

        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        Map<String, String> more = new HashMap<String, String>();
        more.put("name", "有電視");
        more.put("value", "tv");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "有冷氣");
        more.put("value", "clod");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "有洗衣機");
        more.put("value", "washer");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "有熱水煲");
        more.put("value", "hotwater");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "有微波煲");
        more.put("value", "microwave");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "有雪櫃");
        more.put("value", "icebox");
        list.add(more);

        return list;
    }

    /**
     * Options for the multi-choice furniture section, used only on rent pages and sent as
     * "furniture".
     */
    private List<Map<String, String>> getProvideFitmentData() {

        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        Map<String, String> more = new HashMap<String, String>();
        more.put("name", "有床");
        more.put("value", "bed");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "有衣櫃");
        more.put("value", "wardrobe");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "有梳化");
        more.put("value", "sofa");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "有餐桌");
        more.put("value", "table");
        list.add(more);

        return list;
    }

    /**
     * Options for the multi-choice other-conditions section, sent as "other" on both page types.
     */
    private List<Map<String, String>> getOtherConditionData() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        Map<String, String> more = new HashMap<String, String>();
        more.put("name", "帶車位");
        more.put("value", "cartplace");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "可養寵物");
        more.put("value", "pet");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "近港鐵");
        more.put("value", "trasubway");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "近巴士站");
        more.put("value", "trabus");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "可分租");
        more.put("value", "sublet");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "可明火煮食");
        more.put("value", "cook");
        list.add(more);

        return list;
    }

    /**
     * Option list in the same name/value format, meant for a section under the "type_value_sort"
     * key. Whatever is picked there is sent as the "o" parameter, and the click handler treats it
     * as single-choice.
     */
    private List<Map<String, String>> getSortData() {

        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        Map<String, String> more = new HashMap<String, String>();
        more.put("name", "更新時間從新到舊");
        more.put("value", "42");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "更新時間從舊到新");
        more.put("value", "41");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "實用面積從大到小");
        more.put("value", "22");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "實用面積從小到大");
        more.put("value", "21");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "租金從大到小");
        more.put("value", "12");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "租金從小到大");
        more.put("value", "11");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "瀏覽人數從多到少");
        more.put("value", "52");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "瀏覽人數從少到多");
        more.put("value", "51");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "開啟時間從新到舊");
        more.put("value", "32");
        list.add(more);

        more = new HashMap<String, String>();
        more.put("name", "開啟時間從舊到新");
        more.put("value", "31");
        list.add(more);

        return list;
    }

}
