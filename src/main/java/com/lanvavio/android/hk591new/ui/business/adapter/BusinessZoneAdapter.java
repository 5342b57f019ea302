/*
 * Feeds a RecyclerView with listing rows (image, title, three detail lines, an action button) and,
 * while more data may follow, one trailing footer row inflated from refresh_footer. limit decides
 * whether that footer exists: 0 means no cap, and a positive limit drops the footer once the list
 * holds that many items. Data changes only through addItems and clearItems, and neither notifies
 * the RecyclerView, so callers must call a notify method afterwards. Button taps go to the
 * HouseTypeSelectListener with the item and its position.
 */
package com.lanvavio.android.hk591new.ui.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.ListingItem;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.valtavik.fast.listener.HouseTypeSelectListener;

import java.util.ArrayList;
import java.util.List;

public class BusinessZoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<ListingItem> items;
    private HouseTypeSelectListener itemClickListener;
    /**
     * Item cap; the default 0, or any negative value, means no cap, since every check tests limit
     * > 0.
     */
    private int limit;

    //limit: 0表示不限制,大于0时数量达到limit后不再显示底部加载项
    public BusinessZoneAdapter(Context context) {
        this.limit = 0;
        this.inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    /**
     * Appends in order after the current items; a null list is ignored.
     */
    public void addItems(List<ListingItem> list) {
        if (items != null && list != null && !items.contains(list)) {
            items.addAll(list);
        }
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    public void setItemClickListener(HouseTypeSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getDataSize() {
        return items.size();
    }

    /**
     * True only when a positive limit is set and reached, the same test that removes the footer
     * row.
     */
    public boolean isFull() {
        if (limit > 0 && items.size() >= limit) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        // Rows are the items plus one footer unless the cap is reached, and there are no rows at
        // all, not even a footer, when the list is empty. Example: limit 10 with 4 items gives 5
        // rows with the footer at position 4; with 10 items it gives 10 rows; limit 0 with 3 items
        // gives 4 rows.
        if (items.size() > 0) {
            if (limit > 0 && items.size() >= limit) {
                return items.size();
            } else {
                return items.size() + 1;
            }
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks data rows and type 99 the footer, which only appears at position
        // items.size(); once the cap is reached every row is data.
        if (limit > 0 && items.size() >= limit) {
            return 1;
        } else if (items.size() > position) {
            return 1;
        } else {
            return 99;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder != null && holder instanceof ListHolder) {
            ListHolder listHolder = (ListHolder) holder;
            if (items.size() > position) {
                ListingItem item = items.get(position);
                ImageLoader.getInstance().loadUrlWithDefault(item.getImageUrl(), listHolder.thumbnail);
                listHolder.titleView.setText(item.getTitle());
                listHolder.detailOne.setText(item.getInfo());
                listHolder.detailTwo.setText(item.getPrice());
                listHolder.detailThree.setText(item.getArea());
                // The listener receives the item at the position this row was bound with, along
                // with that position as the flag.
                listHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onSelect(v, items.get(position), position);
                        }
                    }
                });

                // The last data row hides its divider, so no line is drawn above the footer or the
                // list end.
                if (items.size() - 1 == position) {
                    listHolder.divider.setVisibility(View.GONE);
                } else {
                    listHolder.divider.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // getItemViewType only produces 1 or 99; any other type gets null.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_places_house_free_list, viewGroup, false);
            return new ListHolder(view);
        } else if (viewType == 99) {
            View view = inflater.inflate(R.layout.refresh_footer, viewGroup, false);
            return new FooterHolder(view);
        }
        return null;
    }

    public class ListHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView titleView, detailOne, detailTwo, detailThree, divider;
        Button actionButton;

        public ListHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.image_item_photo);
            titleView = (TextView) itemView.findViewById(R.id.text_item_title);
            actionButton = (Button) itemView.findViewById(R.id.btn_item_action);
            detailOne = (TextView) itemView.findViewById(R.id.text_item_detail_1);
            detailTwo = (TextView) itemView.findViewById(R.id.text_item_detail_2);
            detailThree = (TextView) itemView.findViewById(R.id.text_item_detail_3);
            divider = (TextView) itemView.findViewById(R.id.line_divider);
        }
    }

    /**
     * Has nothing to bind; onBindViewHolder skips it because it is not a ListHolder.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
