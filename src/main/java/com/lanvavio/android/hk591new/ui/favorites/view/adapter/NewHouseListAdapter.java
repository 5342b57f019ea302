/*
 * Shows a list of NewHouseItem rows in a RecyclerView, keeping them in one in-memory list that
 * callers grow with addItems, shrink with removeItems or empty with clearItems. Each of those
 * calls redraws every row. onCreateViewHolder inflates a row into a HouseViewHolder, and bindItem
 * fills it from the item at that position. A check-mode flag decides what a tap does: either it
 * toggles the item's checked flag and reports a summary from getCheckState, or it passes the item
 * to the click listener. The checked flag is stored on the items, so checkAll, getCheckedItems and
 * the rows all read and write the same state.
 */
package com.lanvavio.android.hk591new.ui.favorites.view.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.ui.building.list.model.NewHouseItem;
import com.airbnb.lottie.LottieAnimationView;
import com.valtavik.fast.listener.HouseTypeSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName : NewHouseListAdapter
 * @Description : 新建物楼盘列表Adapter
 */
public class NewHouseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, created empty in the constructor. Its size drives getItemCount, and every bind
     * reads from it by position.
     */
    private List<NewHouseItem> items;
    /**
     * When true, rows show the check box and a tap toggles selection instead of reporting a click.
     * It is read only during bind and inside the click handlers, so a change shows only after the
     * rows are rebound.
     */
    private boolean checkMode = false;
    private HouseTypeSelectListener<NewHouseItem> itemClickListener;
    private HouseTypeSelectListener<HashMap<String, Object>> checkListener;

    public NewHouseListAdapter() {
        items = new ArrayList<>();
    }

    /**
     * Appends to the end and redraws. A null or empty list is ignored, so no redraw happens for
     * it.
     */
    public void addItems(List<NewHouseItem> strings) {
        if (strings != null && strings.size() > 0) {
            items.addAll(strings);
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }
    /**
     * Removes every element that equals one in the given list, by equals, then redraws. A null or
     * empty argument changes nothing.
     */
    public void removeItems(List<NewHouseItem> strings) {
        if (strings != null && strings.size() > 0) {
            if (items != null) {
                items.removeAll(strings);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets the checked flag on every item and redraws all rows. The check listener is not called
     * here, so a caller that shows a selected count must update it itself.
     */
    public void checkAll(boolean isCheck) {
        if (items == null || items.size() <= 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            NewHouseItem item = items.get(i);
            item.setChecked(isCheck);
        }
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag. Rows keep their current look until something calls
     * notifyDataSetChanged.
     */
    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }

    /**
     * Receives the map built by getCheckState each time a tap toggles an item in check mode.
     */
    public void setCheckListener(HouseTypeSelectListener<HashMap<String, Object>> checkListener) {
        this.checkListener = checkListener;
    }

    /**
     * Receives the tapped item and its position when check mode is off.
     */
    public void setItemClickListener(HouseTypeSelectListener<NewHouseItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder baseHolder, int position) {
        // Only HouseViewHolder rows are bound, and onCreateViewHolder produces only that type.
        if (baseHolder == null) {
            return;
        }
        if (baseHolder instanceof HouseViewHolder) {
            HouseViewHolder holder = (HouseViewHolder) baseHolder;
            bindItem(holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated through the application instance. attachToRoot is false because RecyclerView
        // adds the row to the parent itself.
        View beauty = LayoutInflater.from(BaseApplication.getInstance()).inflate(2131493321, parent, false);
        HouseViewHolder holder = new HouseViewHolder(beauty);
        return holder;
    }

    /**
     * Looks up each row's subviews once, so rebinding a recycled row only sets their values.
     */
    private class HouseViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverView;
        public TextView statusView;
        public TextView titleView;
        public TextView areaView;
        public TextView priceView;
        public TextView totalPriceView;
        public TextView totalPriceUnitView;
        public TextView tagOne;
        public TextView tagTwo;
        public TextView tagThree;
        public TextView tagFour;
        public LinearLayout tagsLayout;
        public TextView dividerView;
        public LinearLayout itemLayout;
        public LottieAnimationView animationView;
        public ImageView vrBadge;
        public ImageView typeIcon;
        public ImageView checkIcon;
        public LinearLayout checkLayout;

        public HouseViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.cover_view);
            statusView = (TextView) itemView.findViewById(R.id.status_view);
            titleView = (TextView) itemView.findViewById(R.id.title_view);
            areaView = (TextView) itemView.findViewById(R.id.area_view);
            priceView = (TextView) itemView.findViewById(R.id.price_view);
            totalPriceView = (TextView) itemView.findViewById(R.id.total_price_view);
            totalPriceUnitView = (TextView) itemView.findViewById(R.id.total_price_unit_view);
            tagOne = (TextView) itemView.findViewById(R.id.tag1);
            tagTwo = (TextView) itemView.findViewById(R.id.tag2);
            tagThree = (TextView) itemView.findViewById(R.id.tag3);
            tagFour = (TextView) itemView.findViewById(R.id.tag4);
            tagsLayout = (LinearLayout) itemView.findViewById(R.id.tags_layout);
            dividerView = (TextView) itemView.findViewById(R.id.divider_view);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
            animationView = (LottieAnimationView) itemView.findViewById(R.id.update_anim_view);
            vrBadge = (ImageView) itemView.findViewById(R.id.vr_badge);
            typeIcon = (ImageView) itemView.findViewById(R.id.type_icon);
            checkIcon = (ImageView) itemView.findViewById(R.id.check_icon);
            checkLayout = (LinearLayout) itemView.findViewById(R.id.check_layout);
        }
    }

    /**
     * Uses the position as the id, so an item's id changes whenever earlier items are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    private void bindItem(HouseViewHolder holder, int position) {
        // Ignores positions outside the current list, which protects against a bind arriving after
        // the list has shrunk.
        if (position < 0 || items == null || items.size() <= position) {
            return;
        }
        final NewHouseItem item = items.get(position);
        if (item == null) {
            return;
        }
        // Passes the cover URL, the target view, a width read from a dimension resource and a
        // drawable resource id to ImageLoader.
        int coverWidth = (int) BaseApplication.getInstance().getResources().getDimension(2131171074);
        ImageLoader.getInstance().loadUrl(item.getCoverImg(), holder.coverView, coverWidth, 2131231487);
        String status = item.getSaleStatus();
        String statusValue = item.getSaleStatusValue();
        // The status view is hidden when the status text is empty. Otherwise the value codes "1"
        // to "5" each pick a background, and any other code uses the same background as "2"; for
        // example, "7" is drawn like "2".
        if (TextUtils.isEmpty(status)) {
            holder.statusView.setVisibility(View.GONE);
        } else {
            if (statusValue.equals("1")) {
                holder.statusView.setBackgroundResource(2131232214);
            } else if (statusValue.equals("2")) {
                holder.statusView.setBackgroundResource(2131232215);
            } else if (statusValue.equals("3")) {
                holder.statusView.setBackgroundResource(2131232216);
            } else if (statusValue.equals("4")) {
                holder.statusView.setBackgroundResource(2131232217);
            } else if (statusValue.equals("5")) {
                holder.statusView.setBackgroundResource(2131232218);
            } else {
                holder.statusView.setBackgroundResource(2131232215);
            }
            holder.statusView.setText(status);
            holder.statusView.setVisibility(View.VISIBLE);
        }
        String title = item.getName();
        holder.titleView.setText(title);
        String area = item.getAreaName();
        String areaUnit = item.getDistrictName();
        // Both names present gives "A-B"; for example, area "A" and district "B" give "A-B". If
        // only one is present it is used alone, and if both are empty the view is hidden.
        String areaString = "";
        if (!TextUtils.isEmpty(area) && !TextUtils.isEmpty(areaUnit)) {
            areaString = area + "-" + areaUnit;
        } else if (TextUtils.isEmpty(area)) {
            if (!TextUtils.isEmpty(areaUnit)) {
                areaString = areaUnit;
            }
        } else {
            areaString = area;
        }
        if (!TextUtils.isEmpty(areaString)) {
            holder.areaView.setText(areaString);
            holder.areaView.setVisibility(View.VISIBLE);
        } else {
            holder.areaView.setVisibility(View.GONE);
        }
        // This view shows the item's area value followed by its area unit, and is hidden when the
        // area value is empty.
        String price = item.getArea();
        if (!TextUtils.isEmpty(price)) {
            holder.priceView.setText(price + item.getAreaUnit());
            holder.priceView.setVisibility(View.VISIBLE);
        } else {
            holder.priceView.setVisibility(View.GONE);
        }
        // When the total price is empty, only the number view is hidden; the unit view's text is
        // set only in the non-empty branch.
        String totalPrice = item.getTotalPrice();
        if (!TextUtils.isEmpty(totalPrice)) {
            holder.totalPriceView.setText(totalPrice);
            holder.totalPriceView.setVisibility(View.VISIBLE);
            holder.totalPriceUnitView.setText(item.getTotalUnit());
        } else {
            holder.totalPriceView.setVisibility(View.GONE);
        }
        // All four tag views and their container are reset to hidden first, because a recycled row
        // still shows the previous item's tags.
        String[] tags = item.getTags();
        holder.tagOne.setVisibility(View.GONE);
        holder.tagTwo.setVisibility(View.GONE);
        holder.tagThree.setVisibility(View.GONE);
        holder.tagFour.setVisibility(View.GONE);
        holder.tagsLayout.setVisibility(View.GONE);
        // Slot i always shows array index i, so an empty entry leaves its slot hidden rather than
        // shifting later tags. For example, {"a", "", "c"} shows tag1 and tag3. The container is
        // shown whenever the array is non-empty, even if every entry is empty.
        if (tags != null && tags.length > 0) {
            int count = tags.length;
            // only the first four labels are used
            for (int i = 0; i < count; i++) {
                if (i >= 4) {
                    break;
                }
                String tag = tags[i];
                if (!TextUtils.isEmpty(tag)) {
                    switch (i) {
                        case 0:
                            holder.tagOne.setText(tag);
                            holder.tagOne.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            holder.tagTwo.setText(tag);
                            holder.tagTwo.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            holder.tagThree.setText(tag);
                            holder.tagThree.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            holder.tagFour.setText(tag);
                            holder.tagFour.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
            holder.tagsLayout.setVisibility(View.VISIBLE);
        }
        // Hides the divider only under the last row.
        if (position == items.size() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        // The handler keeps the item and position from this bind. In check mode a tap flips the
        // flag, redraws every row and reports counts. Otherwise it forwards the item to
        // itemClickListener.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkMode) {
                    boolean check = !item.isChecked();
                    item.setChecked(check);
                    notifyDataSetChanged();
                    if (checkListener != null) {
                        checkListener.onSelect(view, getCheckState(), position);
                    }
                } else {
                    if (itemClickListener != null) {
                        itemClickListener.onSelect(view, item, position);
                    }
                }
            }
        });
        // Both media badges come from flags set when the item was parsed.
        holder.animationView.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
        holder.vrBadge.setVisibility(item.isVr() ? View.VISIBLE : View.GONE);
        // The number field picks an icon for "1", "2" or "3". An empty value or any other value
        // hides the icon.
        String typeStr = item.getNumber();
        if (TextUtils.isEmpty(typeStr)) {
            holder.typeIcon.setVisibility(View.GONE);
        } else {
            holder.typeIcon.setVisibility(View.VISIBLE);
            if (typeStr.equals("1")) {
                holder.typeIcon.setImageResource(2131231488);
            } else if (typeStr.equals("2")) {
                holder.typeIcon.setImageResource(2131231490);
            } else if (typeStr.equals("3")) {
                holder.typeIcon.setImageResource(2131231489);
            } else {
                holder.typeIcon.setVisibility(View.GONE);
            }
        }
        // In check mode the icon reflects the flag, and the check area gets the same toggle as a
        // row tap, so tapping either one selects the item.
        if (checkMode) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.checkLayout.setVisibility(View.VISIBLE);
            boolean check = item.isChecked();
            if (check) {
                holder.checkIcon.setImageResource(2131231321);
            } else {
                holder.checkIcon.setImageResource(2131231324);
            }
            holder.checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean check = !item.isChecked();
                    item.setChecked(check);
                    notifyDataSetChanged();
                    if (checkListener != null) {
                        checkListener.onSelect(view, getCheckState(), position);
                    }
                }
            });
        } else {
            holder.checkIcon.setVisibility(View.GONE);
            holder.checkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a map with "check_count" (an Integer) and "is_check_all" (a Boolean that is true only
     * if no item is unchecked). For example, three items with two checked give 2 and false. An
     * empty list gives 0 and true.
     */
    private HashMap<String, Object> getCheckState() {
        HashMap<String, Object> state = new HashMap<>();
        boolean isAllCheck = true;
        int checkCount = 0;
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                NewHouseItem item = items.get(i);
                if (item.isChecked()) {
                    checkCount++;
                } else {
                    isAllCheck = false;
                }
            }
        }
        state.put("check_count", checkCount);
        state.put("is_check_all", isAllCheck);
        return state;
    }

    /**
     * Returns a new list of the checked items in adapter order. It is empty rather than null when
     * nothing is checked.
     */
    public List<NewHouseItem> getCheckedItems() {
        List<NewHouseItem> chkItems = new ArrayList<>();
        if (items == null || items.size() <= 0) {
            return chkItems;
        }
        for (int i = 0; i < items.size(); i++) {
            NewHouseItem item = items.get(i);
            if (item.isChecked()) {
                chkItems.add(item);
            }
        }
        return chkItems;
    }
}
