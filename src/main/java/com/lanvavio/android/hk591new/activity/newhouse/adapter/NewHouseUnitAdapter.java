/*
 * Feeds a RecyclerView with one row per AgentHouseData. Each row shows a name, an address and a
 * horizontally scrolling strip of up to 50 house cells, and a trailing load-more row follows the
 * list while it is below its cap. Callers fill the list through addItems and may cap it with
 * setMaxCount. getItemCount and getItemViewType read the same list and cap, so they agree on
 * whether the extra last position exists. onCreateViewHolder builds all 50 hidden cells for a row
 * once; onBindViewHolder fills and shows only the cells that have data, and routes taps to the
 * listener.
 */
package com.lanvavio.android.hk591new.activity.newhouse.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.newhouse.listener.OptionSelectListener;
import com.lanvavio.android.hk591new.model.agent.AgentHouseData;
import com.lanvavio.android.hk591new.model.agent.HouseDetail;

import java.util.ArrayList;
import java.util.List;

public class NewHouseUnitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int unitViewType = 1;
    private final int loadMoreViewType = 99;
    /**
     * Number of cell views built into every unit row; houses past the 50th in a row's list are
     * never shown.
     */
    private final int maxUnitCount = 50;
    private List<AgentHouseData> items = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Zero or negative means no cap. When positive and reached, the load-more row disappears and
     * addItems ignores further batches.
     */
    private int maxCount = 0;
    private OptionSelectListener listener;

    public NewHouseUnitAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Recreates the list if it is null, otherwise empties it in place; the adapter is not notified
     * here.
     */
    public void clear() {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
    }

    public void addItems(List<AgentHouseData> data) {
        // Skips null or empty batches and batches whose elements are all already present
        // (containsAll uses AgentHouseData equality).
        if (items != null && data != null && data.size() > 0 && !items.containsAll(data)) {
            // The cap is checked before adding, so one batch can overshoot it: with maxCount 20,
            // size 15 and a batch of 10, the list grows to 25.
            if (maxCount > 0 && items.size() >= maxCount) {
                return;
            }
            items.addAll(data);
        }
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setListener(OptionSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 載入更多項。
     */
    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 單位列表項。
     */
    public class UnitViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView addressView;
        LinearLayout nameLayout;
        LinearLayout contentLayout;
        HorizontalScrollView scrollView;

        List<View> contentViews;
        List<TextView> itemNameViews;
        List<TextView> itemAreaViews;
        List<TextView> shortPriceViews;
        List<TextView> subPriceViews;
        List<TextView> rentReturnViews;

        public UnitViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 10 items with maxCount 0 gives 11 (load-more added); with maxCount 10 gives 10;
        // an empty list gives 0, so no lone load-more row appears.
        if (items != null && items.size() > 0) {
            if (maxCount <= 0 || items.size() < maxCount) {
                return items.size() + 1;
            }
            return items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Once capped, every position is a unit row, matching getItemCount dropping the extra
        // slot.
        if (maxCount > 0 && items.size() >= maxCount) {
            return unitViewType;
        }
        // One past the last item exists only when getItemCount added the load-more slot.
        if (position == items.size()) {
            // 最後一項為載入更多。
            return loadMoreViewType;
        }
        return unitViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than unitViewType produces the load-more holder.
        if (viewType == unitViewType) {
            UnitViewHolder holder;
            View unitView = inflater.inflate(R.layout.item_new_house_list_unit, parent, false);
            holder = new UnitViewHolder(unitView);
            holder.nameView = (TextView) unitView.findViewById(R.id.tv_unit_name);
            holder.addressView = (TextView) unitView.findViewById(R.id.tv_unit_address);
            holder.nameLayout = (LinearLayout) unitView.findViewById(R.id.ll_unit_name);
            holder.contentLayout = (LinearLayout) unitView.findViewById(R.id.ll_unit_content);
            holder.scrollView = (HorizontalScrollView) unitView.findViewById(R.id.horizontal_scroll_view);

            holder.itemNameViews = new ArrayList<>();
            holder.itemAreaViews = new ArrayList<>();
            holder.shortPriceViews = new ArrayList<>();
            holder.subPriceViews = new ArrayList<>();
            holder.rentReturnViews = new ArrayList<>();
            holder.contentViews = new ArrayList<>();

            // All 50 cells are prebuilt and start GONE, so binding only changes text and
            // visibility instead of adding views. The six lists are filled in step, so index i in
            // each refers to the same cell.
            for (int i = 0; i<maxUnitCount; i++) {
                View contentView = inflater.inflate(R.layout.item_new_house_unit_content, null);

                TextView itemNameView = (TextView) contentView.findViewById(R.id.tv_unit_item_name);
                TextView itemAreaView = (TextView) contentView.findViewById(R.id.tv_unit_item_area);
                TextView shortPriceView = (TextView) contentView.findViewById(R.id.tv_unit_item_short_price);
                TextView subPriceView = (TextView) contentView.findViewById(R.id.tv_unit_item_sub_price);
                TextView rentReturnView = (TextView) contentView.findViewById(R.id.tv_unit_item_rent_return_rate);

                contentView.setVisibility(View.GONE);

                holder.contentLayout.addView(contentView);

                holder.contentViews.add(contentView);
                holder.itemNameViews.add(itemNameView);
                holder.itemAreaViews.add(itemAreaView);
                holder.shortPriceViews.add(shortPriceView);
                holder.subPriceViews.add(subPriceView);
                holder.rentReturnViews.add(rentReturnView);
            }
            return holder;
        } else {
            // 載入更多項。
            View loadMoreView = inflater.inflate(R.layout.item_new_house_load_more, parent, false);
            return new LoadMoreViewHolder(loadMoreView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Load-more holders need no binding.
        if (holder instanceof UnitViewHolder) {
            final UnitViewHolder unitHolder = (UnitViewHolder) holder;
            if (items != null) {
                final AgentHouseData houseData = items.get(position);
                // Stores the current adapter position on the item before it can reach a listener.
                houseData.setTotalCount(position);

                unitHolder.nameView.setText(houseData.getAgentPhone());
                unitHolder.addressView.setText(houseData.getAgentAvatar());

                // Resets the horizontal strip so a recycled row does not keep the previous row's
                // scroll offset.
                unitHolder.scrollView.scrollTo(0, 0);

                // The listener field is read at click time, so a listener set after binding still
                // receives taps.
                unitHolder.nameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onFilterSelected(houseData);
                        }
                    }
                });

                final List<HouseDetail> houses = houseData.getHouses();
                // Cells below houses.size() are filled and shown through bindUnitClick, and the
                // rest are hidden. For example, with 3 houses, cells 0 to 2 show and 3 to 49 are
                // GONE, which also clears extras left from a recycled row.
                for (int i = 0; i<maxUnitCount; i++) {
                    View contentView = unitHolder.contentViews.get(i);
                    if (houses.size() > i) {
                        final HouseDetail houseDetail = houses.get(i);
                        if (houseDetail != null) {
                            setTextAt(unitHolder.itemNameViews, houseDetail.getTitle(), i);
                            setTextAt(unitHolder.itemAreaViews, houseDetail.getAddress(), i);
                            setTextAt(unitHolder.shortPriceViews, houseDetail.getPrice(), i);
                            setTextAt(unitHolder.subPriceViews, houseDetail.getSubPrice(), i);
                            setTextAt(unitHolder.rentReturnViews, houseDetail.getType(), i);

                            bindUnitClick(contentView, houseDetail);
                        }
                    } else {
                        contentView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Makes the cell visible and replaces any click listener from an earlier bind, so taps report
     * the current house to onSortSelected.
     */
    private void bindUnitClick(View view, final HouseDetail houseDetail) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSortSelected(houseDetail);
                }
            }
        });
    }

    /**
     * Ignores indexes beyond the list, so a short view list never throws here.
     */
    private void setTextAt(List<TextView> views, String text, int position) {
        if (views != null && views.size() > position) {
            views.get(position).setText(text);
        }
    }

}
