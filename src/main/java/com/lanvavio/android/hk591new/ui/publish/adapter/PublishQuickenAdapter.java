/*
 * Shows publish items in a RecyclerView, each row with a title, a region/house-type/floor summary,
 * price, property number, area and a status icon. Four tap targets each send the view, item and
 * position to their own listener. Items are appended with addItems and removed by index, by object
 * or in bulk, and each change that is applied refreshes the whole list. Each item's status and
 * selected flag work as a pair: updateItemState sets both, binding reads them to pick the icons
 * and the plan label, and getSelectedItems collects the selected ones. setMultiSelect gates the
 * auth tap, and setMaxCount sets the cap that isAtMaxCount checks.
 */
package com.lanvavio.android.hk591new.ui.publish.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.ui.publish.entity.PublishItem;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PublishQuickenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * -1 means no cap; isAtMaxCount compares sizes only when this is zero or more.
     */
    private int maxCount = -1;
    /**
     * Read when the auth text is tapped; while false, that tap shows a toast instead of reaching
     * the auth listener.
     */
    private boolean multiSelect;
    private HouseTypeSelectListener planClickListener;
    private HouseTypeSelectListener authClickListener;
    private HouseTypeSelectListener callClickListener;
    private HouseTypeSelectListener editClickListener;
    private List<PublishItem> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItems(List<PublishItem> mData) {

        // Null or empty input is ignored; otherwise the items are appended after the existing ones
        // rather than replacing them.
        if (mData != null && mData.size() > 0) {
            items.addAll(mData);
            notifyDataSetChanged();
        }
    }

    public List<PublishItem> getSelectedItems() {

        // Builds a new list in adapter order, so changing it leaves the adapter's list as it is,
        // though it holds the same item objects.
        List<PublishItem> selectedItems = new ArrayList<>();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                PublishItem item = items.get(i);
                if (item.isSelected()) {
                    selectedItems.add(item);
                }
            }
        }
        return selectedItems;
    }

    /**
     * Returns -1 for any index outside the list.
     */
    public int getStatusAt(int index) {
        if (index >= 0 && items.size() > index) {
            return items.get(index).getStatus();
        }
        return -1;
    }

    public boolean isAtMaxCount() {
        // With maxCount 5, four items give false and five give true; with -1 the result is false
        // for any size.
        return maxCount >= 0 && items.size() >= maxCount;
    }

    public void removeItemAt(int position) {
        if (items != null && items.size() > position) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    public void removeItem(PublishItem item) {

        // List.remove(Object) matches by equals and removes only the first equal element.
        if (items != null && items.contains(item)) {
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    public void removeItems(List<PublishItem> removedItems) {

        // Nothing is removed unless every given item is present; removeAll then drops every equal
        // element, duplicates included.
        if (items != null && items.containsAll(removedItems)) {
            items.removeAll(removedItems);
            notifyDataSetChanged();
        }
    }

    public void setMultiSelect(boolean isMultiSelect) {

        multiSelect = isMultiSelect;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (holder == null) {
            return;
        }

        if (items == null || items.size() <= position) {
            return;
        }

        final PublishItem item = items.get(position);

        // The cast relies on onCreateViewHolder, which only creates ListHolder rows.
        ListHolder listHolder = (ListHolder) holder;
        if (!TextUtils.isEmpty(item.getTitle())) {
            listHolder.titleText.setText(item.getTitle().trim());
        } else {
            listHolder.titleText.setText("");
        }

        // With region Central, house type 3 rooms and floor Mid, the subtitle reads "Central | 3
        // rooms | Mid"; an empty house type drops that segment and gives "Central | Mid".
        String desc = item.getRegion() + " | " + item.getHouseType() + " | " + item.getFloor();
        if (TextUtils.isEmpty(item.getHouseType())) {
            desc = item.getRegion() + " | " + item.getFloor();
        }
        listHolder.subtitleText.setText(desc);

        listHolder.priceText.setText(item.getPrice());
        // The property number follows a fixed label.
        listHolder.companyNoText.setText("物業編號：" + item.getPropertyNo());

        // Icon depends on the item's status
        switch (item.getStatus()) {
            // Statuses 1, 2 and 3 each get their own icon; any other value, 0 and -1 included,
            // falls through to the default icon.
            case 1:
                listHolder.callIcon.setImageResource(2131231592);
                break;
            case 2:
                listHolder.callIcon.setImageResource(2131231614);
                break;
            case 3:
                listHolder.callIcon.setImageResource(2131231601);
                break;
            default:
                listHolder.callIcon.setImageResource(2131231606);
                break;
        }

        // Each bind attaches new handlers, so they capture this row's current item and position.
        listHolder.callIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (callClickListener != null) {
                    callClickListener.onSelect(v, item, position);
                }
            }
        });

        listHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (editClickListener != null) {
                    editClickListener.onSelect(v, item, position);
                }
            }
        });

        listHolder.authText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The auth listener is called only in multi-select mode; otherwise a fixed toast
                // message asks the user to agree to the authorization first.
                if (multiSelect) {
                    if (authClickListener != null) {
                        authClickListener.onSelect(v, item, position);
                    }
                } else {
                    ToastUtils.show("請勾選並同意《用戶知情授權書》");
                }
            }
        });

        // The selected flag, which updateItemState turns on for any nonzero status, picks between
        // the two plan labels and icons.
        if (item.isSelected()) {
            listHolder.planText.setText("更改方案");
            listHolder.planIcon.setImageResource(2131231591);
        } else {
            listHolder.planText.setText("選擇方案");
            listHolder.planIcon.setImageResource(2131231590);
        }
        listHolder.planButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (planClickListener != null) {
                    planClickListener.onSelect(v, item, position);
                }
            }
        });

        // Area is shown in square feet; "0" counts as no value
        if (!TextUtils.isEmpty(item.getArea()) && !item.getArea().equals("0")) {
            // For example, an area of "650" shows as "650呎".
            listHolder.remarkText.setText(item.getArea() + "呎");
        } else {
            listHolder.remarkText.setText("");
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(BaseApplication.getInstance()).inflate(2131493383, viewGroup, false);
        return new ListHolder(view);
    }

    public void setPlanClickListener(HouseTypeSelectListener listener) {
        planClickListener = listener;
    }

    public void setAuthClickListener(HouseTypeSelectListener listener) {
        authClickListener = listener;
    }

    public void setCallClickListener(HouseTypeSelectListener listener) {
        callClickListener = listener;
    }

    public void setEditClickListener(HouseTypeSelectListener listener) {
        editClickListener = listener;
    }

    /**
     * A null, empty or unparsable string leaves maxCount unchanged, because the parse error is
     * swallowed; "0" sets a cap that any list size meets.
     */
    public void setMaxCount(String max) {

        try {
            if (!TextUtils.isEmpty(max)) {
                maxCount = Integer.parseInt(max);
            }
        } catch (Exception ignored) { }
    }

    /**
     * Out-of-range positions are ignored. Status 0 clears the selected flag and any other value
     * sets it, so status 2 marks the item selected and, after the refresh, shows the status-2 icon
     * and the selected plan label.
     */
    public void updateItemState(int position, int status) {

        if (position < 0 || items.size() <= position) {
            return;
        }

        items.get(position).setStatus(status);
        if (status == 0) {
            items.get(position).setSelected(false);
        } else {
            items.get(position).setSelected(true);
        }

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        // Ids are simply the row positions.
        return i;
    }

    /**
     * Looks up each row's views once, so binding does not search for them again; planButton is the
     * row's container layout.
     */
    public class ListHolder extends RecyclerView.ViewHolder {

        private ImageView editButton;
        private ImageView planIcon;
        private ImageView callIcon;

        private TextView titleText;
        private TextView subtitleText;
        private TextView priceText;
        private TextView companyNoText;
        private TextView authText;
        private TextView planText;
        private TextView remarkText;
        private RelativeLayout planButton;

        public ListHolder(View itemView) {
            super(itemView);
            editButton = (ImageView) itemView.findViewById(R.id.image_edit);
            planIcon = (ImageView) itemView.findViewById(R.id.image_small_plan);

            callIcon = (ImageView) itemView.findViewById(R.id.image_call);

            titleText = (TextView) itemView.findViewById(R.id.text_house_title);

            subtitleText = (TextView) itemView.findViewById(R.id.text_desc);
            priceText = (TextView) itemView.findViewById(R.id.text_price);

            companyNoText = (TextView) itemView.findViewById(R.id.text_company_no);
            authText = (TextView) itemView.findViewById(R.id.text_auth);

            planButton = (RelativeLayout) itemView.findViewById(R.id.relative_container);

            remarkText = (TextView) itemView.findViewById(R.id.text_area);

            planText = (TextView) itemView.findViewById(R.id.text_plan);
        }
    }
}
