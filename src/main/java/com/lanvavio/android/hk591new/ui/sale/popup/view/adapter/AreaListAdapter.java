/*
 * Shows the areas in a RecyclerView. Each row has a name, an optional bracketed count and an
 * optional check icon, and is colored by the area's selected flag. The selection state lives on
 * the AreaItem objects held in areaItems. selectArea and selectAreaById mark the one item whose id
 * matches, clear the rest and refresh, and getSelectedArea reads the first selected item back.
 * Tapping a row changes no flag: it only passes the area and its bound position to the
 * DistrictSelectionListener, so the selection can change only through the select and clear
 * methods.
 */
package com.lanvavio.android.hk591new.ui.sale.popup.view.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.ui.filter.popup.listener.DistrictSelectionListener;
import com.lanvavio.android.hk591new.ui.filter.popup.model.AreaItem;
import com.lanvavio.android.hk591new.ui.filter.popup.model.DistrictItem;

import java.util.ArrayList;
import java.util.List;

public class AreaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * When true, each row shows a check icon whose drawable follows the area's selected flag; when
     * false the icon is hidden.
     */
    private boolean showCheckIcons = false;
    private DistrictSelectionListener listener;
    /**
     * When true, the count label is hidden whatever the count value is.
     */
    private boolean hideCount = false;
    /**
     * Holds references to the caller's AreaItem objects, so selection flags set here are seen by
     * anyone else holding the same items.
     */
    private ArrayList<AreaItem> areaItems = new ArrayList<>();

    /**
     * 获取当前选中的地区
     */
    public AreaItem getSelectedArea() {
        // Setting i to the size ends the loop after the first selected item, so the first match in
        // list order is returned; the result is null when nothing is selected or the list is
        // empty.
        AreaItem selectedArea = null;
        for (int i = 0; i < areaItems.size(); i++) {
            if (areaItems.get(i).isSelected()) {
                selectedArea = areaItems.get(i);
                i = areaItems.size();
            }
        }
        return selectedArea;
    }

    /**
     * 选中指定地区
     */
    public void selectArea(AreaItem selectedArea) {
        // A null argument leaves every flag and the view unchanged. Matching is by id, so a
        // different AreaItem instance with the same id still selects the row; every other item is
        // cleared. For example, ids a, b, c with b given leave only b selected, and an unmatched
        // id clears all three.
        if (selectedArea != null) {
            for (int i = 0; i < areaItems.size(); i++) {
                AreaItem area = areaItems.get(i);
                if (area.getId().equals(selectedArea.getId())) {
                    area.setSelected(true);
                } else {
                    area.setSelected(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Works like selectArea but compares a raw id string; a null key does nothing.
     */
    public void selectAreaById(String key) {
        if (key != null) {
            for (int i = 0; i < areaItems.size(); i++) {
                AreaItem area = areaItems.get(i);
                if (area.getId().equals(key)) {
                    area.setSelected(true);
                } else {
                    area.setSelected(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Refreshes at once so every visible row re-evaluates whether to show its count.
     */
    public void setHideCount(boolean hideCount) {
        this.hideCount = hideCount;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (areaItems != null && areaItems.size() > 0) {
            return areaItems.size();
        }
        return 0;
    }

    public void setAreas(List<AreaItem> areas) {
        // A null or empty list is ignored and the previous areas stay shown, so this method cannot
        // be used to empty the list.
        if (areas != null && areas.size() > 0) {
            areaItems.clear();
            areaItems.addAll(areas);
            notifyDataSetChanged();
        }
    }

    public void setListener(DistrictSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * No refresh is triggered here, so the new flag appears only when rows are next bound.
     */
    public void setShowCheckIcons(boolean show) {
        showCheckIcons = show;
    }

    /**
     * Clears the flags of the areas and of each area's nested districts, skipping null entries. It
     * does not call notifyDataSetChanged, so visible rows keep their look until the next refresh.
     */
    public void clearSelection() {
        if (areaItems != null) {
            for (int i = 0; i < areaItems.size(); i++) {
                AreaItem area = areaItems.get(i);
                if (area != null) {
                    area.setSelected(false);
                    List<DistrictItem> districts = area.getDistricts();
                    if (districts != null && districts.size() > 0) {
                        for (int j = 0; j < districts.size(); j++) {
                            DistrictItem districtItem = districts.get(j);
                            if (districtItem != null) {
                                districtItem.setSelected(false);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder != null && holder instanceof AreaViewHolder) {
            AreaViewHolder viewHolder = (AreaViewHolder) holder;
            if (areaItems != null && areaItems.size() > position) {
                AreaItem currentArea = areaItems.get(position);
                if (currentArea != null) {
                    // Stores the bind position on the item itself.
                    currentArea.setPosition(position);
                    viewHolder.nameView.setClickable(false);
                    viewHolder.nameView.setFocusable(false);
                    // The count is shown as "(n)" only when it is non-empty, is neither the text
                    // "null" nor "-1", and hideCount is off. For example, "12" shows "(12)", while
                    // "-1" hides the label.
                    if (!TextUtils.isEmpty(currentArea.getCount()) && !currentArea.getCount().equals("null") && !currentArea.getCount().equals("-1") && !hideCount) {
                        viewHolder.countView.setText("(" + currentArea.getCount() + ")");
                        viewHolder.countView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.countView.setVisibility(View.GONE);
                    }
                    viewHolder.nameView.setText(currentArea.getName());
                    // Selected and unselected rows get different background colors and different
                    // color resources for the name and count text.
                    if (currentArea.isSelected()) {
                        viewHolder.container.setBackgroundColor(Color.parseColor("#FBFBFB"));
                        viewHolder.nameView.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), 2131099685));
                        viewHolder.countView.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), 2131099685));
                    } else {
                        viewHolder.container.setBackgroundColor(Color.parseColor("#F5F5F5"));
                        viewHolder.nameView.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), 2131099882));
                        viewHolder.countView.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), 2131099744));
                    }
                    // The listener receives the item and the position captured when the row was
                    // bound.
                    viewHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAreaSelected(currentArea, position);
                            }
                        }
                    });
                    if (showCheckIcons) {
                        viewHolder.checkIcon.setVisibility(View.VISIBLE);

                        if (currentArea.isSelected()) {
                            viewHolder.checkIcon.setBackgroundResource(2131232113);
                        } else {
                            viewHolder.checkIcon.setBackgroundResource(2131232112);
                        }

                    } else {
                        viewHolder.checkIcon.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //调用LayoutInflater的inflate()方法来加载布局,传入布局id
        View view = LayoutInflater.from(BaseApplication.getAppContext())
                .inflate(2131493390, parent, false);
        return new AreaViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Finds the row's views once, when the holder is created, so binding only sets text, colors
     * and visibility.
     */
    private class AreaViewHolder extends RecyclerView.ViewHolder {

        private TextView countView;
        private TextView nameView;
        private LinearLayout container;
        private View checkIcon;

        public AreaViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.text_title);
            countView = (TextView) itemView.findViewById(R.id.text_count);
            container = (LinearLayout) itemView.findViewById(R.id.container);
            checkIcon = itemView.findViewById(R.id.check_icon);
        }
    }

}
