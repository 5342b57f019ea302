/*
 * Feeds a RecyclerView with new-house units. When a banner image is set, a banner header sits at
 * position 0; the units follow; and while a positive limit exceeds the item count, a load-more
 * footer comes last. Each unit row holds a horizontal strip of CELL_COUNT prebuilt cells that are
 * filled from the unit's details, with cells past the detail count hidden. Taps on a row area or a
 * cell go to the UnitClickListener, while a banner tap opens CommonBrowserActivity. The adapter
 * never calls notify methods itself, so callers that change the items, banner or limit must
 * refresh the list themselves.
 */
package com.lanvavio.android.hk591new.activity.newhouse.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.newhouse.listener.UnitClickListener;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.model.newhouse.NewHouseUnit;
import com.lanvavio.android.hk591new.model.newhouse.UnitDetail;
import com.lanvavio.android.hk591new.ui.CommonBrowserActivity;

import java.util.ArrayList;
import java.util.List;

public class ListUnitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<NewHouseUnit> items;
    /**
     * Zero means no cap and no footer. A positive value stops addItems once the size reaches it,
     * and shows the footer while the size is below it.
     */
    private int limit = 0;

    private UnitClickListener listener;
    private LayoutInflater inflater;

    private String bannerImage;
    private String bannerUrl;

    public ListUnitAdapter(Context ctx) {
        context = ctx;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(ctx);
    }

    public void addItems(List<NewHouseUnit> list) {
        // Null or empty batches are ignored.
        if (items == null || list == null || list.size() <= 0) {
            return;
        }
        // Uses NewHouseUnit equality, so a batch whose units are all already present is dropped. A
        // partly overlapping batch is added whole, repeats included.
        if (items.containsAll(list)) {
            return;
        }
        // The cap is checked only before adding, so a batch can overshoot it: with limit 20 and
        // size 15, a batch of 10 gives 25, and the next batch is refused.
        if (limit > 0 && items.size() >= limit) {
            return;
        }
        items.addAll(list);
    }

    private boolean hasBanner() {
        return !TextUtils.isEmpty(bannerImage);
    }

    private boolean canLoadMore() {
        return limit > 0 && items.size() < limit;
    }

    /**
     * Example: 10 units, a banner and limit 20 give 12 positions, with 0 as the header, 1 to 10 as
     * units and 11 as the footer.
     */
    @Override
    public int getItemCount() {
        int count;
        if (items == null) {
            count = 0;
        } else {
            count = items.size();
        }
        if (hasBanner()) {
            count++;
        }
        if (canLoadMore()) {
            count++;
        }
        return count;
    }

    private boolean isHeaderPosition(int index) {
        return hasBanner() && index == 0;
    }

    private boolean isFooterPosition(int index) {
        // Only the very last position, and only while more can load, is the footer.
        return canLoadMore() && index == getItemCount() - 1;
    }

    /**
     * Fixed number of cells per row; any details beyond 50 are never shown.
     */
    static final int CELL_COUNT = 50;

    public class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        ImageView bannerView;

        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    public class ListHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView subtitleText;

        LinearLayout clickArea;

        HorizontalScrollView scrollView;
        LinearLayout cellContainer;

        List<View> cellViews;
        List<TextView> priceTexts;
        List<TextView> areaTexts;
        List<TextView> typeTexts;
        List<TextView> floorTexts;
        List<TextView> dateTexts;

        public ListHolder(View itemView) {
            super(itemView);
        }
    }

    // 0: banner header, 99: load-more footer, 1: unit row
    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return 0;
        }
        if (isFooterPosition(position)) {
            return 99;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_price_list_1, parent, false);
            ListHolder holder = new ListHolder(view);
            holder.titleText = view.findViewById(R.id.titleText);
            holder.subtitleText = view.findViewById(R.id.subtitleText);
            holder.clickArea = view.findViewById(R.id.clickArea);
            holder.cellContainer = view.findViewById(R.id.cellContainer);
            holder.scrollView = view.findViewById(R.id.scrollView);
            holder.priceTexts = new ArrayList<>();
            holder.areaTexts = new ArrayList<>();
            holder.typeTexts = new ArrayList<>();
            holder.floorTexts = new ArrayList<>();
            holder.dateTexts = new ArrayList<>();
            holder.cellViews = new ArrayList<>();

            // All cells are built once per holder and start hidden, so binding only changes text
            // and visibility instead of inflating views while scrolling.
            for (int i = 0; i < CELL_COUNT; i++) {
                View cellView = inflater.inflate(R.layout.item_price_list_2, null);
                TextView priceText = cellView.findViewById(R.id.priceText);
                TextView areaText = cellView.findViewById(R.id.areaText);
                TextView typeText = cellView.findViewById(R.id.typeText);
                TextView floorText = cellView.findViewById(R.id.floorText);
                TextView dateText = cellView.findViewById(R.id.dateText);

                cellView.setVisibility(View.GONE);
                holder.cellContainer.addView(cellView);
                holder.cellViews.add(cellView);

                holder.priceTexts.add(priceText);
                holder.areaTexts.add(areaText);
                holder.typeTexts.add(typeText);
                holder.floorTexts.add(floorText);
                holder.dateTexts.add(dateText);
            }

            return holder;
        } else if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_price_list_header, parent, false);
            HeaderHolder holder = new HeaderHolder(view);
            holder.bannerView = view.findViewById(R.id.bannerView);
            return holder;
        }

        // Every other view type, in practice 99, gets the footer.
        View view = inflater.inflate(R.layout.item_price_list_footer, parent, false);
        FooterHolder holder = new FooterHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int index) {

        if (holder instanceof ListHolder) {

            // Turns the adapter position into a list index: with a banner, position 1 maps to
            // items[0].
            if (hasBanner()) {
                index--;
            }

            final ListHolder listHolder = (ListHolder) holder;

            if (items == null || items.size() <= index) {
                return;
            }

            final NewHouseUnit unit = items.get(index);
            // Stores the unit's list index on the unit itself, so the listener receives it with
            // the click.
            unit.setPosition(index);
            listHolder.titleText.setText(unit.getTitle());
            listHolder.subtitleText.setText(unit.getSubtitle());

            // A recycled holder keeps its previous horizontal scroll offset, so it is reset to the
            // start here.
            listHolder.scrollView.scrollTo(0, 0);

            // A fresh listener is attached on each bind so the click reports this unit, not one
            // previously bound to the holder.
            listHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onUnitClick(unit);
                    }
                }
            });

            List<UnitDetail> details = unit.getDetails();
            for (int i = 0; i < CELL_COUNT; i++) {
                View cellView = listHolder.cellViews.get(i);
                if (details.size() > i) {
                    UnitDetail detail = details.get(i);
                    if (detail == null) {
                        continue;
                    }
                    setTextAt(listHolder.priceTexts, detail.getPrice(), i);
                    setTextAt(listHolder.areaTexts, detail.getArea(), i);
                    setTextAt(listHolder.typeTexts, detail.getType(), i);
                    setTextAt(listHolder.floorTexts, detail.getFloor(), i);
                    setTextAt(listHolder.dateTexts, detail.getDate(), i);
                    bindCell(cellView, detail);
                } else {
                    // Hides cells past this unit's detail count, including ones left visible by an
                    // earlier unit in the same holder.
                    cellView.setVisibility(View.GONE);
                }
            }
        } else if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            // Mirrors hasBanner, which is the only condition under which a header position exists.
            if (!TextUtils.isEmpty(bannerImage)) {
                ImageLoader.getInstance().loadUrlWithDefault(bannerImage, headerHolder.bannerView);
                headerHolder.bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(bannerUrl)) {
                            // Opens the browser activity on bannerUrl with fixed display flags and
                            // then records a tracking event; nothing happens when the URL is
                            // empty.
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("url", bannerUrl);
                            bundle.putInt("mode", 0);
                            bundle.putBoolean("is_show_head", true);
                            bundle.putBoolean("is_app_adapter_liu_hai_screen", true);
                            intent.putExtras(bundle);
                            intent.setClass(context, CommonBrowserActivity.class);
                            context.startActivity(intent);
                            EventTracker.trackEvent(context,"列表Banner","list_banner","单位");
                        }
                    }
                });
            }
        }

    }

    /**
     * Bounds-checked setter; the lists hold CELL_COUNT entries, so indexes from the bind loop
     * always pass.
     */
    private void setTextAt(List<TextView> texts, String text, int index) {
        if (texts == null || texts.size() <= index) {
            return;
        }
        texts.get(index).setText(text);
    }

    /**
     * Empties the units but keeps the limit and banner settings.
     */
    public void clear() {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
    }

    public void setBannerImage(String banner) {
        bannerImage = banner;
    }

    public void setBannerUrl(String url) {
        bannerUrl = url;
    }

    /**
     * The listener is read at click time, so a listener set after binding still receives the
     * clicks.
     */
    private void bindCell(View cellView, final UnitDetail detail) {
        cellView.setVisibility(View.VISIBLE);
        cellView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDetailClick(detail);
                }
            }
        });
    }

    public void setItemClickListener(UnitClickListener callback) {
        listener = callback;
    }

    /**
     * See the limit field; the footer and the cap both depend on this value.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }
}
