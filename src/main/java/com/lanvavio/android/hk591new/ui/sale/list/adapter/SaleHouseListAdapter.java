/*
 * Adapter that shows a paged list of houses for sale in a RecyclerView, with an optional row of
 * active filter chips placed before them. Callers fill it through setItems or appendItems and
 * report the expected totals with setTotalCount and setExtraCount; canLoadMore compares those
 * totals with the loaded count, and the last house row uses the result to show or hide its
 * load-more area. When the filter map is non-empty, adapter position 0 becomes the filter row and
 * every house position shifts down by one. Taps on a house go to the item click listener, and taps
 * on filter chips go to the filter callback.
 */
package com.lanvavio.android.hk591new.ui.sale.list.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.filter.common.callback.FilterRemoveCallback;
import com.lanvavio.android.hk591new.ui.filter.common.model.FilterItem;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.airbnb.lottie.LottieAnimationView;
import com.nex3z.flowlayout.FlowLayout;
import com.valtavik.fast.listener.HouseTypeSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaleHouseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Server-reported total of matching houses; together with extraCount it decides whether more
     * pages remain, and the highlight row is keyed to the index equal to it. A value of 0 or less
     * means the total is unknown.
     */
    private int totalCount = 0;
    private int extraCount = 0;
    /**
     * One ImageSpan is built once and reused for every title that carries the icon flag, so the
     * drawable bounds set in the constructor apply to all rows.
     */
    private ImageSpan iconSpan;
    private int imageSize;
    /**
     * Read only at bind time; the setter does not notify, so a change shows up only on rows bound
     * afterwards.
     */
    private boolean highlightEnabled = false;
    /**
     * Controls the header badge on whichever row carries the header: the first house row, or the
     * filter row when there are filters.
     */
    private boolean badgeVisible = false;
    /**
     * Padding and text size for the tag TextViews created in onBindViewHolder, resolved once here
     * instead of on every bind.
     */
    private int horizontalPadding;
    private int verticalPadding;
    private int tagTextSize;
    private List<House> items = new ArrayList<>();
    private HouseTypeSelectListener<House> itemClickListener;
    private FilterRemoveCallback filterListener;
    /**
     * Holds the caller's map by reference, not a copy; the clear button in the filter row calls
     * clear() on this same map.
     */
    private HashMap<String, ArrayList<FilterItem>> filterMap;

    /**
     * Resolves the icon drawable and the dimension sizes once from application resources.
     * setBounds is required because an ImageSpan draws its drawable at the drawable's own bounds,
     * and a freshly loaded drawable has empty bounds.
     */
    public SaleHouseListAdapter() {
        int scale = (int) BaseApplication.getInstance().getResources().getDimension(2131171107);
        Drawable drawable = ContextCompat.getDrawable(BaseApplication.getInstance(), 2131231710);
        drawable.setBounds(0, 0, scale, scale);
        iconSpan = new ImageSpan(drawable);

        imageSize = (int) BaseApplication.getInstance().getResources().getDimension(2131170441);
        horizontalPadding = (int) BaseApplication.getInstance().getResources().getDimension(2131170496);
        verticalPadding = (int) BaseApplication.getInstance().getResources().getDimension(2131170963);
        tagTextSize = (int) BaseApplication.getInstance().getResources().getDimension(2131170685);
    }

    /**
     * Returns false only when the expected total is known and every item has been loaded. Example:
     * totalCount 20 and extraCount 5 give 25; with 25 items loaded it returns false, with 10 it
     * returns true, and a total of 0 returns true whatever the item count.
     */
    public boolean canLoadMore() {
        //未全部載入、沒有資料或總數未知時，都返回true
        final int totalDataCount = this.totalCount + this.extraCount;
        if (totalDataCount <= 0 || this.items.size() <= 0 || this.items.size() < totalDataCount) {
            return true;
        }
        return false;
    }

    private boolean hasFilters() {
        return (this.filterMap != null && this.filterMap.size() > 0);
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the filter row when filters exist. Example: 10 houses with filters
        // gives 11; no houses with filters gives 1, so the filter row stays visible over an empty
        // list.
        int itemCount = hasFilters() ? 1 : 0;
        if (items != null && items.size() > 0) {
            return items.size() + itemCount;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is the filter row, which appears only at position 0 and only while filters
        // exist; every other position is type 1, a house row.
        if (hasFilters() && position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    /**
     * Replacing the map changes both the row count and the position offset, so a full refresh is
     * needed.
     */
    public void setFilterMap(HashMap<String, ArrayList<FilterItem>> filterMap) {
        this.filterMap = filterMap;
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored and leaves the current items in place, while an empty list clears
     * them. The items are copied into the adapter's own list, so later changes to the argument do
     * not show.
     */
    public void setItems(List<House> items) {
        if (items != null) {
            this.items.clear();
            if (items.size() > 0) this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * Adds the next page; a null or empty page changes nothing and triggers no refresh.
     */
    public void appendItems(List<House> items) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's live list, so changing it without a notify call puts the RecyclerView
     * out of sync.
     */
    public List<House> getItems() {
        return this.items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflates the filter-row layout for type 0 and the house-row layout for type 1;
        // getItemViewType only ever returns these two values.
        if (viewType == 0) {
            View view = LayoutInflater.from(BaseApplication.getInstance()).inflate(2131493394, viewGroup, false);
            return new SaleHouseFilterViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(BaseApplication.getInstance()).inflate(2131493395, viewGroup, false);
            return new SaleHouseViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        if (holder instanceof SaleHouseViewHolder) {
            SaleHouseViewHolder saleHouseViewHolder = (SaleHouseViewHolder) holder;
            // Converts the adapter position into an index in items by removing the filter row's
            // slot. Example: with filters, position 3 maps to items index 2.
            int index = position;
            if (hasFilters()) index -= 1;
            // Drops positions that do not map to a loaded item, such as a bind that arrives while
            // the list is shrinking.
            if (index < 0 || items == null || items.size() <= index) return;
            // The list header goes on the first house only when there is no filter row, since the
            // filter row shows the header itself. Both branches set visibility explicitly because
            // holders are recycled between positions.
            if (index == 0 && !hasFilters()) {
                saleHouseViewHolder.headerLayout.setVisibility(View.VISIBLE);
                if (badgeVisible) {
                    saleHouseViewHolder.headerBadge.setVisibility(View.VISIBLE);
                } else {
                    saleHouseViewHolder.headerBadge.setVisibility(View.GONE);
                }
            } else {
                saleHouseViewHolder.headerLayout.setVisibility(View.GONE);
                saleHouseViewHolder.headerBadge.setVisibility(View.GONE);
            }

            final House item = items.get(index);
            if (item != null) {
                String photo = item.getPhotoUrl();
                ImageLoader.getInstance().loadUrlWithPlaceholder(photo, saleHouseViewHolder.photoImage, 2131231418);

                String title = item.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    // Only the exact flag value "1" enables the icon. The title gets two leading
                    // spaces, and the span covers just the first one, so the icon replaces that
                    // character and the second space stays as a gap before the text.
                    if (!TextUtils.isEmpty(item.getTitleIconFlag()) && item.getTitleIconFlag().equals("1")) {
                        SpannableString spannableString = new SpannableString("  " + title);
                        spannableString.setSpan(iconSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        saleHouseViewHolder.titleTagText.setText(spannableString);
                        saleHouseViewHolder.titleTagText.setVisibility(View.VISIBLE);
                        saleHouseViewHolder.titleText.setVisibility(View.GONE);
                    } else {
                        saleHouseViewHolder.titleText.setText(title);
                        saleHouseViewHolder.titleText.setVisibility(View.VISIBLE);
                        saleHouseViewHolder.titleTagText.setVisibility(View.GONE);
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the title's space in the layout when there
                    // is no title.
                    saleHouseViewHolder.titleText.setVisibility(View.INVISIBLE);
                    saleHouseViewHolder.titleTagText.setVisibility(View.GONE);
                }
                saleHouseViewHolder.titleText.setMovementMethod(LinkMovementMethod.getInstance());
                saleHouseViewHolder.titleTagText.setMovementMethod(LinkMovementMethod.getInstance());
                // Captures the items index, not the adapter position, so listeners receive an
                // index into getItems() even when a filter row is present.
                final int itemPosition = index;

                saleHouseViewHolder.titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onSelect(v, item, itemPosition);
                        }
                    }
                });
                saleHouseViewHolder.titleTagText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onSelect(v, item, itemPosition);
                        }
                    }
                });

                String price = item.getPrice();
                if (!TextUtils.isEmpty(price)) {
                    // The price unit is shown only alongside a non-empty price, so a missing price
                    // hides both views together.
                    saleHouseViewHolder.priceText.setText("$" + price);
                    saleHouseViewHolder.priceUnitText.setText(item.getPriceUnit());
                    saleHouseViewHolder.priceText.setVisibility(View.VISIBLE);
                    saleHouseViewHolder.priceUnitText.setVisibility(View.VISIBLE);
                } else {
                    saleHouseViewHolder.priceText.setVisibility(View.GONE);
                    saleHouseViewHolder.priceUnitText.setVisibility(View.GONE);
                }

                String type = "", area = "", district = "";
                // String concatenation turns the house type into text, so the checks below compare
                // it with "1" and "7" as strings.
                String rentType = item.getHouseType() + "";
                // Type "1" uses the category name and prefers district over region; type "7" uses
                // a fixed label with location; any other type uses the type name with location.
                if (rentType.equals("1")) {
                    type = item.getCategoryName();
                    area = item.getArea();
                    if (!TextUtils.isEmpty(item.getDistrict())) {
                        district = item.getDistrict();
                    } else {
                        district = item.getRegion();
                    }
                } else if (rentType.equals("7")) {
                    type = "海外物業";
                    area = item.getArea();
                    district = item.getLocation();
                } else {
                    type = item.getTypeName();
                    area = item.getArea();
                    district = item.getLocation();
                }
                saleHouseViewHolder.typeText.setText(type);
                saleHouseViewHolder.areaText.setText(area);
                saleHouseViewHolder.districtText.setText(district);

                // divider1 separates type from area and divider2 separates area from district, so
                // each one shows only when both of its neighbours have text.
                if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(area)) {
                    saleHouseViewHolder.divider1.setVisibility(View.VISIBLE);
                } else {
                    saleHouseViewHolder.divider1.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(area) && !TextUtils.isEmpty(district)) {
                    saleHouseViewHolder.divider2.setVisibility(View.VISIBLE);
                } else {
                    saleHouseViewHolder.divider2.setVisibility(View.GONE);
                }

                // When area is empty but type and district are both present, divider1 is turned
                // back on so the two remaining fields are still separated. Example: type "A", area
                // "", district "B" shows A | B.
                if (!TextUtils.isEmpty(type) && TextUtils.isEmpty(area) && !TextUtils.isEmpty(district)) {
                    saleHouseViewHolder.divider1.setVisibility(View.VISIBLE);
                }

                // Shows the previous price struck through across its full length, or hides the
                // view when there is no previous price.
                if (!TextUtils.isEmpty(item.getOriginalPrice())) {
                    SpannableString spannableString = new SpannableString(item.getOriginalPrice());
                    spannableString.setSpan(new StrikethroughSpan(), 0, item.getOriginalPrice().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    saleHouseViewHolder.originalPriceText.setText(spannableString);
                    saleHouseViewHolder.originalPriceText.setVisibility(View.VISIBLE);
                } else {
                    saleHouseViewHolder.originalPriceText.setVisibility(View.GONE);
                }

                saleHouseViewHolder.addressText.setText(item.getAddress());

                // Each of the three flags below shows its view only for the exact value "1"; null,
                // empty or any other value hides it.
                if (!TextUtils.isEmpty(item.getHotFlag()) && item.getHotFlag().equals("1")) {
                    saleHouseViewHolder.hotAnimation.setVisibility(View.VISIBLE);
                } else {
                    saleHouseViewHolder.hotAnimation.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(item.getBadgeFlag()) && item.getBadgeFlag().equals("1")) {
                    saleHouseViewHolder.badgeImage.setVisibility(View.VISIBLE);
                } else {
                    saleHouseViewHolder.badgeImage.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(item.getFeatureFlag()) && item.getFeatureFlag().equals("1")) {
                    saleHouseViewHolder.flagLayout.setVisibility(View.VISIBLE);
                } else {
                    saleHouseViewHolder.flagLayout.setVisibility(View.GONE);
                }

                // Hidden by default, so only the branches below that produce text make the time
                // row visible.
                saleHouseViewHolder.timeLayout.setVisibility(View.GONE);
                if (TextUtils.isEmpty(item.getTimeText())) {
                    // Post and current times are parsed as whole-number seconds, and a missing
                    // value stays 0.
                    int openingTimeStamp = 0, currentTimeStamp = 0;
                    try {
                        if (!TextUtils.isEmpty(item.getPostTime())) {
                            openingTimeStamp = Integer.parseInt(item.getPostTime());
                        }
                        if (!TextUtils.isEmpty(item.getCurrentTime())) {
                            currentTimeStamp = Integer.parseInt(item.getCurrentTime());
                        }
                    } catch (Exception ignored) {
                        currentTimeStamp = 0;
                    }

                    long timeDifference = currentTimeStamp - openingTimeStamp;

                    // Negative differences and those of a week (604800 s) or more leave the row
                    // hidden. Example: 7200 s is under 86400, so it shows 7200 / 3600 = 2 in the
                    // hours text; 90 s shows 90 / 60 = 1 in the minutes text.
                    if (timeDifference >= 0) {
                        if (timeDifference < 3600) {
                            saleHouseViewHolder.timeText.setText("" + (timeDifference / 60l) + "分鐘前刊登");
                            saleHouseViewHolder.timeLayout.setVisibility(View.VISIBLE);
                        } else if (timeDifference < 86400) {
                            saleHouseViewHolder.timeText.setText("" + (timeDifference / 3600) + "小時前刊登");
                            saleHouseViewHolder.timeLayout.setVisibility(View.VISIBLE);
                        } else if (timeDifference < 604800) {
                            saleHouseViewHolder.timeText.setText("" + (timeDifference / 86400) + "天前刊登");
                            saleHouseViewHolder.timeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // The icon is set even when the row stays hidden, so a recycled holder never
                    // keeps the other icon.
                    saleHouseViewHolder.timeIcon.setImageResource(2131231620);
                } else {
                    // Server-supplied time text takes priority over the computed relative time and
                    // always shows the row.
                    saleHouseViewHolder.timeText.setText(item.getTimeText());
                    saleHouseViewHolder.timeIcon.setImageResource(2131231265);
                    saleHouseViewHolder.timeLayout.setVisibility(View.VISIBLE);
                }
                // Recycled holders still hold the previous house's tags, so they are removed
                // before new ones are added.
                saleHouseViewHolder.tagFlowLayout.removeAllViews();

                List<String> tags = item.getTags();
                if (tags != null && tags.size() > 0) {
                    for (int i = 0; i < tags.size(); i++) {
                        String tag = tags.get(i);
                        // Each tag gets a new TextView styled from the sizes resolved in the
                        // constructor; the flow layout drops tags that go past its two-row limit.
                        TextView textView = new TextView(BaseApplication.getInstance());
                        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                        textView.setText(tag);
                        textView.setTextColor(Color.parseColor("#666666"));
                        textView.setBackgroundResource(2131232126);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
                        saleHouseViewHolder.tagFlowLayout.addView(textView);
                    }
                }

                // The whole card reports the same item and index as the two title views, so a tap
                // anywhere on the row reaches the listener.
                saleHouseViewHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onSelect(v, item, itemPosition);
                        }
                    }
                });
            }

            // The highlight appears only without filters, only when enabled, and only on the row
            // whose index equals totalCount. Example: totalCount 20 highlights items index 20, the
            // 21st house, which exists only when extraCount or later pages push the list past the
            // total.
            if (!hasFilters() && highlightEnabled && totalCount > 0 && (index == totalCount)) {
                saleHouseViewHolder.highlightText.setVisibility(View.VISIBLE);
            } else {
                saleHouseViewHolder.highlightText.setVisibility(View.GONE);
            }

            // The last loaded house hides its footer and shows the load-more area while
            // canLoadMore is true; every other row shows the footer and hides load-more.
            if (index == items.size() - 1) {
                saleHouseViewHolder.footerText.setVisibility(View.GONE);
                if (!canLoadMore()) {
                    saleHouseViewHolder.loadMoreLayout.setVisibility(View.GONE);
                } else {
                    saleHouseViewHolder.loadMoreLayout.setVisibility(View.VISIBLE);
                }
            } else {
                saleHouseViewHolder.footerText.setVisibility(View.VISIBLE);
                saleHouseViewHolder.loadMoreLayout.setVisibility(View.GONE);
            }

        } else if (holder instanceof SaleHouseFilterViewHolder) {
            SaleHouseFilterViewHolder saleHouseFilterViewHolder = (SaleHouseFilterViewHolder) holder;

            // The filter row exists only at position 0, so this check always takes the header
            // branch; the else branch still resets visibility for recycled holders.
            if (position == 0) {
                saleHouseFilterViewHolder.headerView.setVisibility(View.VISIBLE);
                if (badgeVisible) {
                    saleHouseFilterViewHolder.headerBadge.setVisibility(View.VISIBLE);
                } else {
                    saleHouseFilterViewHolder.headerBadge.setVisibility(View.GONE);
                }
            } else {
                saleHouseFilterViewHolder.headerView.setVisibility(View.GONE);
                saleHouseFilterViewHolder.headerBadge.setVisibility(View.GONE);
            }

            // Clears the shared map in place, which also empties the caller's map, then refreshes
            // so the filter row disappears, and only then tells the callback.
            saleHouseFilterViewHolder.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (filterMap != null) {
                        filterMap.clear();
                    }
                    notifyDataSetChanged();
                    if (filterListener != null) {
                        filterListener.onClearAll();
                    }
                }
            });

            // Chips are rebuilt from scratch on each bind, in the map's iteration order, skipping
            // null lists and null items.
            if (filterMap != null && filterMap.size() > 0) {
                saleHouseFilterViewHolder.filterTagLayout.removeAllViews();
                for (Map.Entry<String, ArrayList<FilterItem>> entry : filterMap.entrySet()) {
                    final String filterKey = entry.getKey();
                    ArrayList<FilterItem> filterItems = entry.getValue();
                    if (filterItems != null) {
                        for (int i = 0; i < filterItems.size(); i++) {
                            final FilterItem filterItem = filterItems.get(i);
                            if (filterItem != null) {
                                TextView textView = new TextView(BaseApplication.getInstance());
                                textView.setTextColor(Color.parseColor("#666666"));
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) BaseApplication.getInstance().getResources().getDimension(2131170752));
                                textView.setSingleLine(true);
                                textView.setGravity(Gravity.CENTER);
                                textView.setText(filterItem.getName());

                                // Clear icon placed to the right of the chip text, with a left
                                // margin as the gap.
                                ImageView clearImageView = new ImageView(BaseApplication.getInstance());
                                LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                imageLayoutParams.leftMargin = (int) BaseApplication.getInstance().getResources().getDimension(2131170785);
                                imageLayoutParams.topMargin = 0;
                                imageLayoutParams.rightMargin = 0;
                                imageLayoutParams.bottomMargin = 0;
                                clearImageView.setLayoutParams(imageLayoutParams);
                                clearImageView.setImageResource(2131231420);

                                // Horizontal chip with a background and fixed height, holding the
                                // text and then the clear icon.
                                LinearLayout frameLayout = new LinearLayout(BaseApplication.getInstance());
                                frameLayout.setBackgroundResource(2131232160);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) BaseApplication.getInstance().getResources().getDimension(2131171140));
                                frameLayout.setLayoutParams(layoutParams);
                                frameLayout.setOrientation(LinearLayout.HORIZONTAL);
                                frameLayout.setGravity(Gravity.CENTER);
                                frameLayout.setPadding((int) BaseApplication.getInstance().getResources().getDimension(2131170563), 0, (int) BaseApplication.getInstance().getResources().getDimension(2131170496), 0);
                                frameLayout.addView(textView);
                                frameLayout.addView(clearImageView);

                                // Vertical wrapper whose right and bottom padding spaces the chips
                                // inside the flow layout; it is also the click target.
                                LinearLayout linearLayout = new LinearLayout(BaseApplication.getInstance());
                                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                linearLayout.setLayoutParams(linearLayoutParams);
                                linearLayout.setOrientation(LinearLayout.VERTICAL);
                                linearLayout.setPadding(0, 0, (int) BaseApplication.getInstance().getResources().getDimension(2131170629), (int) BaseApplication.getInstance().getResources().getDimension(2131170629));
                                linearLayout.addView(frameLayout);

                                // Sends the map, key and item to the callback; the adapter itself
                                // removes nothing and relies on the caller to update it and call
                                // setFilterMap.
                                linearLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (filterListener != null) {
                                            filterListener.onRemove(filterMap, filterKey, filterItem);
                                        }
                                    }
                                });

                                saleHouseFilterViewHolder.filterTagLayout.addView(linearLayout);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Refreshes every row, because the badge may sit on either the filter row or the first house
     * row.
     */
    public void setBadgeVisible(boolean badgeVisible) {
        this.badgeVisible = badgeVisible;
        notifyDataSetChanged();
    }

    /**
     * Stores the flag only, with no refresh.
     */
    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    public void setItemClickListener(HouseTypeSelectListener<House> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setFilterListener(FilterRemoveCallback filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * Count added to totalCount by canLoadMore; it takes effect on the next bind without a
     * refresh.
     */
    public void setExtraCount(int extraCount) {
        this.extraCount = extraCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Looks up every view of a house row once when the holder is created, so binds reuse the
     * references.
     */
    private class SaleHouseViewHolder extends RecyclerView.ViewHolder {
        private View headerLayout, headerBadge;
        private LinearLayout cardLayout;
        private ImageView photoImage, badgeImage, timeIcon;
        private LinearLayout timeLayout, loadMoreLayout, flagLayout;
        private TextView titleText, titleTagText, typeText, areaText, districtText, priceText, priceUnitText, originalPriceText, addressText, timeText, footerText, highlightText;
        private LottieAnimationView hotAnimation;
        private FlowLayout tagFlowLayout;
        private View divider1, divider2;

        public SaleHouseViewHolder(View itemView) {
            super(itemView);
            headerLayout = itemView.findViewById(R.id.header_layout);
            headerBadge = itemView.findViewById(R.id.header_badge);
            cardLayout = itemView.findViewById(R.id.card_layout);
            photoImage = itemView.findViewById(R.id.img_item_main_photo_iv);
            badgeImage = itemView.findViewById(R.id.img_item_badge_iv);
            timeIcon = itemView.findViewById(R.id.img_time_icon);
            timeLayout = itemView.findViewById(R.id.time_layout);
            timeText = itemView.findViewById(R.id.txt_time);
            titleText = itemView.findViewById(R.id.house_info_text);
            titleTagText = itemView.findViewById(R.id.house_info_text_tag);
            typeText = itemView.findViewById(R.id.house_info_size);
            areaText = itemView.findViewById(R.id.house_info_duration);
            districtText = itemView.findViewById(R.id.house_info_floor);
            divider1 = itemView.findViewById(R.id.house_info_divider_1);
            divider2 = itemView.findViewById(R.id.house_info_divider_2);
            priceText = itemView.findViewById(R.id.house_info_price);
            priceUnitText = itemView.findViewById(R.id.house_info_price_unit);
            originalPriceText = itemView.findViewById(R.id.house_info_org_price);
            addressText = itemView.findViewById(R.id.txt_house_info_address);
            footerText = itemView.findViewById(R.id.txt_item_footer);
            loadMoreLayout = itemView.findViewById(R.id.data_layout);
            tagFlowLayout = itemView.findViewById(R.id.flow_layout);
            // Limits tags to two rows however many the house has.
            tagFlowLayout.setMaxRows(2);
            hotAnimation = itemView.findViewById(R.id.hot_animation);
            flagLayout = itemView.findViewById(R.id.flag_layout);
            highlightText = itemView.findViewById(R.id.house_highlight_text);
        }
    }

    /**
     * Holder for the filter row: header, badge, clear button and the flow layout for chips.
     */
    private class SaleHouseFilterViewHolder extends RecyclerView.ViewHolder {
        private View headerView, headerBadge;
        private FlowLayout filterTagLayout;
        private TextView clearButton;

        public SaleHouseFilterViewHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.header_layout);
            headerBadge = itemView.findViewById(R.id.header_badge);
            clearButton = itemView.findViewById(R.id.txt_clear_filter);
            // setFlags replaces all paint flags with underline only, so anti-aliasing has to be
            // turned on again afterwards.
            clearButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            clearButton.getPaint().setAntiAlias(true);
            filterTagLayout = itemView.findViewById(R.id.flow_layout);
        }
    }
}
