/*
 * Shows the districts of an area as a multi-select list. Each row has a name, an optional count,
 * an arrow and a check icon, plus top and bottom lines drawn only between neighbouring selected
 * rows. Selection is stored on the DistrictItem objects: selectDistricts and selectDistrictsById
 * set the flags by id, getSelectedDistricts collects them, and setAllChecked and resetUnlimited
 * change them without refreshing. An entry named "不限" at index 0 is handled apart from the others:
 * both select methods clear its flag afterwards, and its row hides the arrow. Tapping a row only
 * passes the item to the DistrictSelectionListener and changes no flag here.
 */
package com.lanvavio.android.hk591new.ui.sale.popup.view.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.ui.filter.popup.listener.DistrictSelectionListener;
import com.lanvavio.android.hk591new.ui.filter.popup.model.DistrictItem;

import java.util.ArrayList;
import java.util.List;

public class DistrictListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private DistrictSelectionListener listener;
    /**
     * Holds references to the caller's DistrictItem objects; the selection flags are read and
     * written on these shared items.
     */
    private ArrayList<DistrictItem> districtItems = new ArrayList<>();

    /**
     * Empties the list and refreshes, unlike setDistricts, which ignores empty input.
     */
    public void clearItems() {
        if (districtItems != null) {
            districtItems.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns a new list of the selected items in list order; it is empty, and never null, when
     * nothing is selected.
     */
    public List<DistrictItem> getSelectedDistricts() {
        List<DistrictItem> selected = new ArrayList<>();
        if (districtItems != null && districtItems.size() > 0) {
            for (int i = 0; i < districtItems.size(); i++) {
                DistrictItem districtItem = districtItems.get(i);
                if (districtItem != null && districtItem.isSelected()) {
                    selected.add(districtItem);
                }
            }
        }
        return selected;
    }

    /**
     * A null argument is ignored, while an empty list clears every flag. Each item is first
     * cleared, then set if any given district has the same id, and the inner loop stops at the
     * first match. For example, items 不限, A, B, C with A and C given end with only A and C
     * selected.
     */
    public void selectDistricts(List<DistrictItem> selectedDistris) {
        if (selectedDistris != null) {
            if (districtItems != null && districtItems.size() > 0) {
                for (int i = 0; i < districtItems.size(); i++) {
                    DistrictItem districtItem = districtItems.get(i);
                    districtItem.setSelected(false);
                    if (selectedDistris.size() > 0) {
                        for (int j = 0; j < selectedDistris.size(); j++) {
                            DistrictItem newDistrict = selectedDistris.get(j);
                            if (districtItem.getId().equals(newDistrict.getId())) {
                                districtItem.setSelected(true);
                                j = selectedDistris.size();
                            }
                        }
                    }
                }
            }
            // The "不限" entry at index 0 is then forced off even when its id was passed in, so this
            // method never leaves it selected.
            if (districtItems != null && districtItems.size() > 0) {
                DistrictItem itemUnlimited = districtItems.get(0);
                if (itemUnlimited != null) {
                    if (itemUnlimited.getName().equals("不限")) {
                        itemUnlimited.setSelected(false);
                    }
                }

            }
            notifyDataSetChanged();
        }
    }

    /**
     * Same steps as selectDistricts but matches raw id strings; for example, the keys {"B"} leave
     * only B selected, and an empty array clears all.
     */
    public void selectDistrictsById(String[] keys) {
        if (keys != null) {
            if (districtItems != null && districtItems.size() > 0) {
                for (int i = 0; i < districtItems.size(); i++) {
                    DistrictItem districtItem = districtItems.get(i);
                    districtItem.setSelected(false);
                    if (keys.length > 0) {
                        for (int j = 0; j < keys.length; j++) {
                            String newDistrict = keys[j];
                            if (districtItem.getId().equals(newDistrict)) {
                                districtItem.setSelected(true);
                                j = keys.length;
                            }
                        }
                    }
                }
            }
            // As in selectDistricts, a "不限" entry at index 0 is cleared after matching.
            if (districtItems != null && districtItems.size() > 0) {
                DistrictItem itemUnlimited = districtItems.get(0);
                if (itemUnlimited != null) {
                    if (itemUnlimited.getName().equals("不限")) {
                        itemUnlimited.setSelected(false);
                    }
                }

            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        if (districtItems != null && districtItems.size() > 0) {
            return districtItems.size();
        }
        return 0;
    }

    /**
     * Sets the flag of every non-null item, including the "不限" entry, and does not refresh, so the
     * change shows only after a later notify.
     */
    public void setAllChecked(boolean checked) {
        if (districtItems != null && districtItems.size() > 0) {
            for (int i = 0; i < districtItems.size(); i++) {
                DistrictItem districtItem = districtItems.get(i);
                if (districtItem != null) {
                    districtItem.setSelected(checked);
                }
            }
        }
    }

    /**
     * A null or empty list is ignored and the previous districts stay shown; use clearItems to
     * empty the list.
     */
    public void setDistricts(List<DistrictItem> items) {
        if (items != null && items.size() > 0) {
            districtItems.clear();
            districtItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setListener(DistrictSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Clears only the first item's flag, and only when its name is non-empty and equals "不限"; no
     * refresh is triggered.
     */
    public void resetUnlimited() {
        if (districtItems != null && districtItems.size() > 0) {
            DistrictItem itemUnlimited = districtItems.get(0);
            if (itemUnlimited != null) {
                if (!TextUtils.isEmpty(itemUnlimited.getName())) {
                    if (itemUnlimited.getName().equals("不限")) {
                        itemUnlimited.setSelected(false);
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder != null && holder instanceof DistrictViewHolder) {
            DistrictViewHolder viewHolder = (DistrictViewHolder) holder;
            if (districtItems != null && districtItems.size() > position) {
                // The neighbours above and below are fetched so separator lines can join adjacent
                // selected rows. At either end of the list the missing neighbour stays null, and
                // that line is hidden.
                DistrictItem topItem = null;
                DistrictItem bottomItem = null;
                if (position - 1 >= 0) {
                    topItem = districtItems.get(position - 1);
                }
                if (position + 1 < districtItems.size()) {
                    bottomItem = districtItems.get(position + 1);
                }
                DistrictItem currentItem = districtItems.get(position);
                if (currentItem != null) {
                    currentItem.setPosition(position);
                    viewHolder.nameView.setClickable(false);
                    viewHolder.nameView.setFocusable(false);
                    viewHolder.nameView.setText(currentItem.getName());
                    // The count shows as "(n)" unless it is empty, the text "null" or "-1".
                    if (!TextUtils.isEmpty(currentItem.getCount()) && !currentItem.getCount().equals("null") && !currentItem.getCount().equals("-1")) {
                        viewHolder.countView.setText("(" + currentItem.getCount() + ")");
                        viewHolder.countView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.countView.setVisibility(View.GONE);
                    }
                    // The arrow is hidden only when "不限" is at index 0; a "不限" row anywhere else
                    // still shows it.
                    if (currentItem.getName().equals("不限") && position == 0) {
                        viewHolder.arrowIcon.setVisibility(View.GONE);
                    } else {
                        viewHolder.arrowIcon.setVisibility(View.VISIBLE);
                    }
                    // For example, with B and C selected next to each other, B shows its bottom
                    // line and C its top line. INVISIBLE rather than GONE keeps the space the
                    // lines take, so row heights do not change.
                    if (topItem != null && topItem.isSelected() && currentItem.isSelected()) {
                        viewHolder.topLine.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.topLine.setVisibility(View.INVISIBLE);
                    }
                    if (bottomItem != null && bottomItem.isSelected() && currentItem.isSelected()) {
                        viewHolder.bottomLine.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.bottomLine.setVisibility(View.INVISIBLE);
                    }
                    if (currentItem.isSelected()) {
                        viewHolder.checkIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.checkIcon.setVisibility(View.INVISIBLE);
                    }
                    // The arrow image and the text colors switch together with the selected flag.
                    if (currentItem.isSelected()) {
                        viewHolder.arrowIcon.setImageResource(2131231412);
                        viewHolder.nameView.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), 2131099685));
                        viewHolder.countView.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), 2131099685));
                    } else {
                        viewHolder.arrowIcon.setImageResource(2131231411);
                        viewHolder.nameView.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), 2131099882));
                        viewHolder.countView.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), 2131099744));
                    }
                    // The click passes the item and the position captured at bind time.
                    viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onDistrictSelected(currentItem, position);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //调用LayoutInflater的inflate()方法来加载布局,传入布局id
        View view = LayoutInflater.from(BaseApplication.getAppContext())
                .inflate(2131493391, parent, false);
        return new DistrictViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Finds every row view once, when the holder is created, so binding only updates them.
     */
    private class DistrictViewHolder extends RecyclerView.ViewHolder {

        private TextView countView;
        private TextView nameView;
        private RelativeLayout rootLayout;
        private ImageView arrowIcon;
        private View topLine;
        private View bottomLine;
        private ImageView checkIcon;

        public DistrictViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.text_title);
            countView = (TextView) itemView.findViewById(R.id.text_count);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.root_layout);
            arrowIcon = (ImageView) itemView.findViewById(R.id.arrow_icon);
            topLine = itemView.findViewById(R.id.line_top);
            bottomLine = itemView.findViewById(R.id.line_bottom);
            checkIcon = (ImageView) itemView.findViewById(2131297096);
        }
    }

}
