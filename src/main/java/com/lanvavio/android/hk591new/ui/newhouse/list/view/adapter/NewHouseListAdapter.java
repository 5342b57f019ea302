/*
 * Backs a RecyclerView list of new-house listings with three row kinds: an optional header of
 * removable filter chips, listing rows, and a load-more row. The filter map and the listing list
 * are the shared state. getItemCount and getItemViewType reserve adapter position 0 for the header
 * whenever the map is non-empty, and every bind subtracts that slot again to reach the data index.
 * A listing whose load-more flag is "1" is drawn as the load-more row instead of a listing.
 * Callers feed data through setHouses, addHouses, setTagGroups, clearHouses and
 * removeFlaggedHouses, which redraw the whole list when they accept input, and receive taps
 * through the three listener setters.
 */
package com.lanvavio.android.hk591new.ui.newhouse.list.view.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.lanvavio.android.hk591new.ui.house.list.callback.TagChangeListener;
import com.lanvavio.android.hk591new.ui.house.list.data.FilterParam;
import com.lanvavio.android.hk591new.ui.house.list.data.NewHouseItem;
import com.airbnb.lottie.LottieAnimationView;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.view.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NewHouseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder: the
     * filter header uses 0, listings use 1 and load-more rows use 2.
     */
    private static final int TYPE_FILTER_TAG_LAYOUT = 0;
    private static final int TYPE_HOUSE_LAYOUT = 1;
    private static final int TYPE_MORE_LAYOUT = 2;

    /**
     * Receives taps on a listing row with the item and its data index, with the header slot
     * already removed.
     */
    private HouseTypeSelectListener<NewHouseItem> itemClickListener;
    /**
     * Raw-typed listener fired by the load-more row; it always gets a null item and the data index
     * of that row.
     */
    private HouseTypeSelectListener headerClickListener;
    /**
     * Only assigned here, so it stays non-null; setHouses, addHouses, clearHouses and
     * removeFlaggedHouses change its contents in place.
     */
    private List<NewHouseItem> houses = new ArrayList<>();
    /**
     * Selected filters keyed by group name, each holding the chosen params; it is held by
     * reference from setTagGroups, so clearing it in the header also empties the caller's map.
     */
    private HashMap<String,ArrayList<FilterParam>> tagGroups;
    /**
     * Notified when the user taps one chip or clears all chips in the header.
     */
    private TagChangeListener filterListener;

    /**
     * A non-empty map is the single test for whether adapter position 0 is the header;
     * getItemCount, getItemViewType and onBindViewHolder must all agree on it.
     */
    private boolean hasTagGroups() {
        return (tagGroups != null && tagGroups.size() > 0);
    }

    @Override
    public int getItemCount() {
        // For example, one tag group and 10 houses give 11 positions. Tag groups but no houses
        // give 1, so the header stays visible over an empty list. No tags and no houses give 0.
        int headerLayout = hasTagGroups() ? 1 : 0;
        if (houses != null && houses.size() > 0) {
            return houses.size() + headerLayout;
        }
        return headerLayout;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, position 0 is the header and every later position shifts down by one so
        // that it indexes houses.
        if (hasTagGroups()) {
            // 如果位置是0，返回筛选标签的ItemViewType
            if (position == 0) {
                return TYPE_FILTER_TAG_LAYOUT;
            }

            position--;
            // 有筛选标签时，第一条数据固定使用房源布局
            if (position <= 0) {
                return TYPE_HOUSE_LAYOUT;
            }
        }

        // Without a header, index 0 still goes through this check, so it can become a load-more
        // row; an index beyond the list falls back to the listing layout.
        if (houses != null && houses.size() > position) {
            // 根据当前的position获取数据
            NewHouseItem lastBean = houses.get(position);
            if (lastBean != null && !TextUtils.isEmpty(lastBean.getLoadMore())) {
                String loadMore = lastBean.getLoadMore();
                // Only the exact string "1" selects the load-more row; any other non-empty value
                // keeps the listing layout.
                if (loadMore.equals("1")) {
                    return TYPE_MORE_LAYOUT;
                }
            }
        }
        return TYPE_HOUSE_LAYOUT;
    }

    @Override
    public long getItemId(int position) {
        // The ID equals the adapter position, header slot included, so it changes whenever rows
        // shift.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each layout is inflated with the application context and not attached to parent, because
        // RecyclerView adds the row itself.
        if (viewType == TYPE_FILTER_TAG_LAYOUT) {
            View convertView = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.view_house_list_fliter_item, parent, false);
            return new TagHeaderViewHolder(convertView);
        } else if (viewType == TYPE_HOUSE_LAYOUT) {
            View convertView = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.list_item_layout, parent, false);
            return new HouseViewHolder(convertView);
        } else if (viewType == TYPE_MORE_LAYOUT) {
            View convertView = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.list_more_layout, parent,false);
            return new MoreViewHolder(convertView);
        }
        // getItemViewType only yields the three codes above, so this return is not reached through
        // it.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        if (holder instanceof HouseViewHolder) {
            // Undoes the header slot so position indexes houses; the same index is later handed to
            // the click listener.
            if (hasTagGroups()) {
                position--;
            }
            // Stops binding when the header offset or a shrunken list leaves the index outside
            // houses.
            if (position<0 || houses == null || houses.size() <= position) {
                return;
            }
            // 根据当前的position获取数据
            final NewHouseItem item = this.houses.get(position);
            if (item == null) {
                return;
            }
            HouseViewHolder houseHolder = (HouseViewHolder) holder;
            // 加载图片
            int widthPix = (int) BaseApplication.getInstance().getResources().getDimension(R.dimen.dp_69);
            ImageLoader.getInstance().displayImage(item.getCover(), houseHolder.coverImage, widthPix, R.drawable.default_hk);
            // 标签
            String tag = item.getTag();
            String tagType = item.getTagType();
            // Tag types "1" to "5" each pick a background, and any other type shares type "2"'s
            // background. Background and visibility are set on every bind because holders are
            // recycled.
            if (!TextUtils.isEmpty(tag)) {
                if (tagType.equals("1")) {
                    houseHolder.tagText.setBackgroundResource(R.drawable.house_list_tag_c2_top_big_layer);
                } else if (tagType.equals("2")) {
                    houseHolder.tagText.setBackgroundResource(R.drawable.house_list_tag_keep_layer);
                } else if (tagType.equals("3")) {
                    houseHolder.tagText.setBackgroundResource(R.drawable.house_list_tag_dpright_layer);
                } else if (tagType.equals("4")) {
                    houseHolder.tagText.setBackgroundResource(R.drawable.house_list_tag_large_layer);
                } else if (tagType.equals("5")) {
                    houseHolder.tagText.setBackgroundResource(R.drawable.house_list_tag_no_border_layer);
                } else {
                    houseHolder.tagText.setBackgroundResource(R.drawable.house_list_tag_keep_layer);
                }
                houseHolder.tagText.setText(tag);
                houseHolder.tagText.setVisibility(View.VISIBLE);
            } else {
                houseHolder.tagText.setVisibility(View.GONE);
            }
            // 标题
            String title = item.getTitle();
            houseHolder.titleText.setText(title);

            String area = item.getArea();
            String estate = item.getEstate();
            // Worked cases: area "A" and estate "B" give "A-B"; only estate "B" gives "B"; only
            // area "A" keeps "A"; both empty give "" and hide the view.
            String dety = area;
            if (!TextUtils.isEmpty(area) && !TextUtils.isEmpty(estate)) {
                dety = area + "-" + estate;
            } else if (TextUtils.isEmpty(area)) {
                if (!TextUtils.isEmpty(estate)) {
                    dety = estate;
                } else {
                    dety = "";
                }
            }
            if (!TextUtils.isEmpty(dety)) {
                houseHolder.areaText.setText(dety);
                houseHolder.areaText.setVisibility(View.VISIBLE);
            } else {
                houseHolder.areaText.setVisibility(View.GONE);
            }
            // 房价
            String price = item.getPrice();
            if (!TextUtils.isEmpty(price)) {
                // The unit is appended directly after the number, so price "500" with unit "X"
                // shows "500X". A missing price hides the whole field, unit included.
                price += item.getPriceUnit();
                houseHolder.priceText.setText(price);
                houseHolder.priceText.setVisibility(View.VISIBLE);
            } else {
                houseHolder.priceText.setVisibility(View.GONE);
            }
            String rentSale = item.getSubtitle();
            if (!TextUtils.isEmpty(rentSale)) {
                houseHolder.subtitleText.setText(rentSale);
                houseHolder.subtitleText.setVisibility(View.VISIBLE);
                // The extra text is shown only with a subtitle and cleared otherwise, since the
                // holder is recycled.
                houseHolder.extraText.setText(item.getExtra());
            } else {
                houseHolder.subtitleText.setVisibility(View.GONE);
                houseHolder.extraText.setText("");
            }

            String[] play = item.getFeatures();
            // All feature slots and their container start hidden so a recycled holder does not
            // keep chips from an earlier item.
            houseHolder.firstFeature.setVisibility(View.GONE);
            houseHolder.secondFeature.setVisibility(View.GONE);
            houseHolder.thirdFeature.setVisibility(View.GONE);
            houseHolder.fourthFeature.setVisibility(View.GONE);
            houseHolder.featureLayout.setVisibility(View.GONE);
            // At most the first four entries are shown, because the loop breaks at index 4. Empty
            // entries leave their slot hidden, yet the container becomes visible whenever the
            // array is non-empty.
            if (play != null && play.length > 0) {
                int size = play.length;
                for(int k = 0;k < size; k++) {
                    if (k < 4) {
                        String accessContent = "" + play[k];
                        if (!TextUtils.isEmpty(accessContent)) {
                            switch (k) {
                                case 0:
                                    // Only the first slot gets its colors set here, and both
                                    // branches set them, so a recycled first chip never keeps the
                                    // red style; slots two to four keep their layout styling.
                                    houseHolder.firstFeature.setText(accessContent);
                                    houseHolder.firstFeature.setVisibility(View.VISIBLE);
                                    // 居屋标签特殊处理
                                    if (accessContent.equals("居屋")) {
                                        houseHolder.firstFeature.setBackgroundResource(R.drawable.bg_corner_redfull_text);
                                        houseHolder.firstFeature.setTextColor(Color.parseColor("#ffffff"));
                                    } else {
                                        houseHolder.firstFeature.setBackgroundColor(Color.parseColor("#F2F6FC"));
                                        houseHolder.firstFeature.setTextColor(Color.parseColor("#919191"));
                                    }
                                    break;
                                case 1:
                                    houseHolder.secondFeature.setText(accessContent);
                                    houseHolder.secondFeature.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    houseHolder.thirdFeature.setText(accessContent);
                                    houseHolder.thirdFeature.setVisibility(View.VISIBLE);
                                    break;
                                case 3:
                                    houseHolder.fourthFeature.setText(accessContent);
                                    houseHolder.fourthFeature.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                    } else {
                        break;
                    }
                }
                houseHolder.featureLayout.setVisibility(View.VISIBLE);
            }

            // The last listing drops its divider: with 5 houses, index 4 has none.
            if (position == houses.size() - 1) {
                houseHolder.dividerText.setVisibility(View.GONE);
            } else {
                houseHolder.dividerText.setVisibility(View.VISIBLE);
            }
            // 如果下面的Item显示为查看更多,则隐藏分割线
            if (houses.size() > position + 1) {
                // A load-more row directly below also hides the divider, overriding the visibility
                // set just above.
                if ("1".equals(houses.get(position + 1).getLoadMore())) {
                    houseHolder.dividerText.setVisibility(View.GONE);
                }
            }

            // Copied to a final local so the anonymous listener captures this bind's data index;
            // the listener is replaced on every rebind.
            final int p = position;
            houseHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onSelect(v, item, p);
                    }
                }
            });
            // There are four cases. Animation and image together show the top pair; animation
            // alone shows the bottom animation; image alone shows the bottom image; neither hides
            // all four. Every branch sets all four views, so recycled holders are reset.
            if (item.hasBadgeAnimation() && item.hasBadgeImage()) {
                houseHolder.bottomBadgeImage.setVisibility(View.GONE);
                houseHolder.bottomBadgeAnimation.setVisibility(View.GONE);
                houseHolder.topBadgeAnimation.setVisibility(View.VISIBLE);
                houseHolder.topBadgeImage.setVisibility(View.VISIBLE);
            } else if (item.hasBadgeAnimation()) {
                houseHolder.bottomBadgeImage.setVisibility(View.GONE);
                houseHolder.bottomBadgeAnimation.setVisibility(View.VISIBLE);
                houseHolder.topBadgeAnimation.setVisibility(View.GONE);
                houseHolder.topBadgeImage.setVisibility(View.GONE);
            } else if (item.hasBadgeImage()) {
                houseHolder.bottomBadgeImage.setVisibility(View.VISIBLE);
                houseHolder.bottomBadgeAnimation.setVisibility(View.GONE);
                houseHolder.topBadgeAnimation.setVisibility(View.GONE);
                houseHolder.topBadgeImage.setVisibility(View.GONE);
            } else {
                houseHolder.bottomBadgeImage.setVisibility(View.GONE);
                houseHolder.bottomBadgeAnimation.setVisibility(View.GONE);
                houseHolder.topBadgeAnimation.setVisibility(View.GONE);
                houseHolder.topBadgeImage.setVisibility(View.GONE);
            }
            // 状态小图标
            String showHint = item.getStatus();
            if (TextUtils.isEmpty(showHint)) {
                houseHolder.statusImage.setVisibility(View.GONE);
            } else {
                houseHolder.statusImage.setVisibility(View.VISIBLE);
                // Codes "1", "2" and "3" map to status icons; any other non-empty code hides the
                // icon just as an empty one does.
                if (showHint.equals("1")) {
                    houseHolder.statusImage.setImageResource(R.drawable.living);
                } else if (showHint.equals("2")) {
                    houseHolder.statusImage.setImageResource(R.drawable.invest);
                } else if (showHint.equals("3")) {
                    houseHolder.statusImage.setImageResource(R.drawable.new_recom);
                } else {
                    houseHolder.statusImage.setVisibility(View.GONE);
                }
            }
        } else if (holder instanceof MoreViewHolder) {
            // Uses the same header offset as listing rows, so the listener gets the row's index in
            // houses rather than its adapter position.
            final int finalPosition = hasTagGroups() ? position - 1 : position;
            ((MoreViewHolder)holder).moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (headerClickListener != null) {
                        headerClickListener.onSelect(view, null, finalPosition);
                    }
                }
            });
        } else if (holder instanceof TagHeaderViewHolder) {
            TagHeaderViewHolder headHolder = ((TagHeaderViewHolder)holder);
            // Clearing empties the shared map first, so the redraw finds hasTagGroups false and
            // drops the header row before onClearAll runs.
            headHolder.clearText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tagGroups != null) {
                        tagGroups.clear();
                    }
                    notifyDataSetChanged();
                    if (filterListener != null) {
                        filterListener.onClearAll();
                    }
                }
            });
            // Chips are rebuilt from scratch on every bind: old views are removed and a fresh
            // FlowLayout is filled, so the header never shows stale chips. Chip order follows
            // HashMap iteration, which is not tied to insertion order.
            if (tagGroups!=null && tagGroups.size()>0) {
                headHolder.tagContainer.removeAllViews();
                FlowLayout flowLayout = new FlowLayout(BaseApplication.getInstance());
                Iterator tagIterator = tagGroups.entrySet().iterator();
                while (tagIterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) tagIterator.next();
                    final String tagName = (String) entry.getKey();
                    ArrayList<FilterParam> value =(ArrayList<FilterParam>)  entry.getValue();
                    if (value != null) {
                        for (int i = 0; i < value.size(); i++) {
                            final FilterParam tagParam = value.get(i);
                            if (tagParam != null) {
                                TextView txtTag = new TextView(BaseApplication.getInstance());
                                txtTag.setTextColor(Color.parseColor("#666666"));
                                // The text size comes from the sp_12 dimension already converted
                                // to pixels, hence COMPLEX_UNIT_PX.
                                txtTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (BaseApplication.getInstance().getResources().getDimension(R.dimen.sp_12)));
                                txtTag.setSingleLine(true);
                                txtTag.setGravity(Gravity.CENTER);
                                // 设置值
                                txtTag.setText(tagParam.getName());
                                //view 的关闭
                                ImageView imageClose = new ImageView(BaseApplication.getInstance());
                                // The close icon sits dp_5 to the right of the label, with every
                                // other margin zero.
                                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                l.leftMargin = (int) (BaseApplication.getInstance().getResources().getDimension(R.dimen.dp_5));
                                l.topMargin = 0;
                                l.rightMargin = 0;
                                l.bottomMargin = 0;
                                imageClose.setLayoutParams(l);
                                imageClose.setImageResource(R.drawable.recommend_close_tag);
                                LinearLayout linearLayout = new LinearLayout(BaseApplication.getInstance());
                                linearLayout.setBackgroundResource(R.drawable.corners_light_blue_empty_background);
                                // Each chip row is dp_28 tall with dp_9 of horizontal padding
                                // around the label and icon.
                                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (BaseApplication.getInstance().getResources().getDimension(R.dimen.dp_28))));
                                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                linearLayout.setGravity(Gravity.CENTER);
                                linearLayout.setPadding((int) (BaseApplication.getInstance().getResources().getDimension(R.dimen.dp_9)), 0, (int) (BaseApplication.getInstance().getResources().getDimension(R.dimen.dp_9)), 0);
                                // 添加视图
                                linearLayout.addView(txtTag);
                                linearLayout.addView(imageClose);
                                // The outer wrapper adds dp_15 of padding on the right and bottom,
                                // which spaces the chips inside the flow layout. The whole wrapper
                                // takes the tap, not just the close icon.
                                LinearLayout targetView = new LinearLayout(BaseApplication.getInstance());
                                targetView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                targetView.setOrientation(LinearLayout.VERTICAL);
                                targetView.setPadding(0, 0, (int) (BaseApplication.getInstance().getResources().getDimension(R.dimen.dp_15)), (int) (BaseApplication.getInstance().getResources().getDimension(R.dimen.dp_15)));
                                targetView.addView(linearLayout);
                                targetView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (filterListener != null) {
                                            // The adapter does not remove the param itself; it
                                            // only passes the map, the group key and the param, so
                                            // the header redraws only if the listener triggers it,
                                            // for example through setTagGroups.
                                            filterListener.onTagRemoved(tagGroups, tagName, tagParam);
                                        }
                                    }
                                });
                                flowLayout.addView(targetView);
                            }
                        }
                    }
                }
                headHolder.tagContainer.addView(flowLayout);
            }
        }
    }

    /**
     * A null list is ignored with no redraw, and an empty list clears all rows. Items are copied
     * into the adapter's own list, so later changes to the caller's list do not show.
     */
    public void setHouses(List<NewHouseItem> houses) {
        if (houses != null) {
            this.houses.clear();
            if (houses.size() > 0) {
                this.houses.addAll(houses);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Stores the caller's map by reference; passing null or an empty map removes the header row.
     */
    public void setTagGroups(HashMap<String, ArrayList<FilterParam>> tagGroups) {
        this.tagGroups = tagGroups;
        notifyDataSetChanged();
    }

    /**
     * Appends rows for paging; null or empty input changes nothing and skips the redraw.
     */
    public void addHouses(List<NewHouseItem> houses) {
        if (houses != null && houses.size() > 0) {
            this.houses.addAll(houses);
            notifyDataSetChanged();
        }
    }

    public void clearHouses() {
        houses.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list; edits made through it bypass notifyDataSetChanged and need a
     * manual notify to appear.
     */
    public List<NewHouseItem> getHouses() {

        return houses;
    }

    /**
     * Drops every row whose load-more flag is "1". Matches are collected first and removed
     * afterwards, so the index loop never sees the list shift under it. The redraw runs even when
     * nothing matched.
     */
    public synchronized void removeFlaggedHouses() {
        if (this.houses != null) {
            synchronized (this.houses) {
                List<NewHouseItem> toRemove = new ArrayList<>();
                if (this.houses != null) {
                    for (int i = 0; i < this.houses.size(); i++) {
                        NewHouseItem house = this.houses.get(i);
                        if ("1".equals(house.getLoadMore())) {
                            toRemove.add(house);
                        }
                    }

                    if (toRemove.size() > 0) {
                        this.houses.removeAll(toRemove);
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    public void setItemClickListener(HouseTypeSelectListener<NewHouseItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setHeaderClickListener(HouseTypeSelectListener headerClickListener) {
        this.headerClickListener = headerClickListener;
    }

    public void setFilterListener(TagChangeListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * Holds the views of one listing row, looked up once in the constructor so that binds avoid
     * repeated findViewById calls.
     */
    private class HouseViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public ImageView coverImage;

        public TextView tagText;
        public TextView titleText;
        public TextView areaText;
        public TextView priceText;
        public TextView subtitleText;
        public TextView extraText;
        public TextView dividerText;
        public TextView firstFeature;
        public TextView secondFeature;
        public TextView thirdFeature;
        public TextView fourthFeature;

        public LinearLayout featureLayout;
        public LottieAnimationView topBadgeAnimation;
        public ImageView topBadgeImage;
        public ImageView statusImage;
        private LottieAnimationView bottomBadgeAnimation;
        private ImageView bottomBadgeImage;

        /**
         * Each ID is expected in list_item_layout with the class it is cast to; a view of another
         * type fails here with ClassCastException.
         */
        public HouseViewHolder(View itemView) {
            super(itemView);
            coverImage=(ImageView) itemView.findViewById(R.id.img_cover);
            tagText=(TextView) itemView.findViewById(R.id.txt_tag);
            titleText=(TextView) itemView.findViewById(R.id.txt_title);
            areaText=(TextView) itemView.findViewById(R.id.txt_area);
            priceText=(TextView) itemView.findViewById(R.id.txt_price);
            subtitleText=(TextView) itemView.findViewById(R.id.txt_subtitle);
            extraText=(TextView) itemView.findViewById(R.id.txt_extra);
            firstFeature=(TextView) itemView.findViewById(R.id.txt_first_feature);
            secondFeature=(TextView) itemView.findViewById(R.id.txt_second_feature);
            thirdFeature=(TextView) itemView.findViewById(R.id.txt_third_feature);
            fourthFeature=(TextView) itemView.findViewById(R.id.txt_fourth_feature);
            featureLayout=(LinearLayout) itemView.findViewById(R.id.layout_feature);
            dividerText=(TextView) itemView.findViewById(R.id.txt_divider);
            itemLayout=(LinearLayout) itemView.findViewById(R.id.layout_item);
            topBadgeAnimation=(LottieAnimationView) itemView.findViewById(R.id.view_top_badge_animation);
            topBadgeImage=(ImageView) itemView.findViewById(R.id.img_top_badge);
            statusImage=(ImageView) itemView.findViewById(R.id.img_status);
            bottomBadgeAnimation=(LottieAnimationView) itemView.findViewById(R.id.view_bottom_badge_animation);
            bottomBadgeImage=(ImageView) itemView.findViewById(R.id.img_bottom_badge);
        }
    }
    /**
     * Holds the load-more row; only its text view takes a tap.
     */
    private class MoreViewHolder extends RecyclerView.ViewHolder {
        public TextView moreText;

        public MoreViewHolder(View itemView) {
            super(itemView);
            LinearLayout layoutMore=(LinearLayout) itemView.findViewById(R.id.layout_more);
            moreText=(TextView) itemView.findViewById(R.id.txt_more);
        }
    }
    /**
     * Holds the filter header; tagContainer receives the rebuilt FlowLayout on each bind.
     */
    private class TagHeaderViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout tagContainer;
        private TextView clearText;

        public TagHeaderViewHolder(View itemView) {
            super(itemView);
            clearText = (TextView)(itemView.findViewById(R.id.txt_clear));
            // setFlags replaces all paint flags with underline alone rather than adding underline
            // to the existing flags.
            clearText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tagContainer = (LinearLayout)itemView.findViewById(R.id.layout_container);
        }
    }
}
