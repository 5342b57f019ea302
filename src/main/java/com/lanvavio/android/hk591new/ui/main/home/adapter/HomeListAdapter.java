/*
 * Binds a mixed list of House and NewHouseItem objects into a RecyclerView that uses two row
 * layouts. getItemViewType picks type 0 for a House and type 1 for a NewHouseItem, and falls back
 * on the listType string when the item is neither. onCreateViewHolder inflates the matching
 * layout. onBindViewHolder sends each holder to bindHouse or bindNewHouse and then to bindFlags,
 * which sets the badge and flag views last. The adapter owns the items list and changes it only
 * through setItems, append and clear, each of which redraws the whole list with
 * notifyDataSetChanged; row taps go to the one HouseTypeSelectListener.
 */
package com.lanvavio.android.hk591new.ui.main.home.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.ui.newhouse.list.model.NewHouseItem;
import com.airbnb.lottie.LottieAnimationView;
import com.valtavik.fast.listener.HouseTypeSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页recyclerview的Adapter
 */
public class HomeListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May stay null. The click lambdas read this field when a tap happens, not when the row is
     * bound, so a listener set after binding still receives taps.
     */
    private HouseTypeSelectListener listener;
    /**
     * Created once in the constructor and only filled or emptied afterwards. setItems and append
     * copy elements into it instead of keeping the caller's list, so getItems always returns this
     * adapter-owned list.
     */
    private List<T> items;
    /**
     * "2" turns on the metro-distance tag row in bindHouse. "1" or "2" also make getItemViewType
     * fall back to the house layout when an item's type can't be read.
     */
    private String listType;

    //列表类型：不同的页面下tag数据可能不同
    public HomeListAdapter(String type) {
        this.listType = type;
        items = new ArrayList<>();
    }

    /**
     * 房源列表每条信息的ViewHolder
     */
    private static class HouseViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView title;
        public TextView district;
        public TextView area;
        public TextView priceTag;
        public TextView priceValue;
        public TextView price;
        public TextView feature1;
        public TextView feature2;
        public TextView feature3;
        public LinearLayout featureContainer;
        public TextView divider;
        public LinearLayout clickArea;

        private LottieAnimationView firstBadge;//动画
        private LottieAnimationView firstFlag;
        private ImageView secondBadge;
        private ImageView secondFlag;

        private LinearLayoutCompat tagRow;
        private TextView extraText;

        /**
         * Looks up every child view once per inflated row so binding never searches the tree
         * again. findViewById returns null for ids absent from the layout, which is why bindHouse
         * and bindFlags check tagRow, extraText and the badge views before use.
         */
        public HouseViewHolder(View v) {
            super(v);
            cover = v.findViewById(R.id.item_home_house_image);
            title = v.findViewById(R.id.item_home_house_title);
            district = v.findViewById(R.id.item_home_house_district);
            area = v.findViewById(R.id.item_home_house_area);
            priceTag = v.findViewById(R.id.item_home_house_price_tag);
            priceValue = v.findViewById(R.id.item_home_house_price_value);
            price = v.findViewById(R.id.item_home_house_price);
            feature1 = v.findViewById(R.id.item_home_house_feature1);
            feature2 = v.findViewById(R.id.item_home_house_feature2);
            feature3 = v.findViewById(R.id.item_home_house_feature3);
            featureContainer = v.findViewById(R.id.item_home_house_feature_container);
            divider = v.findViewById(R.id.item_home_house_divider);
            clickArea = v.findViewById(R.id.item_home_house_click);

            firstBadge = v.findViewById(R.id.html_home_house_badge1);//动画
            firstFlag = v.findViewById(R.id.html_home_house_house_flag1);
            secondBadge = v.findViewById(R.id.html_home_house_badge2);
            secondFlag = v.findViewById(R.id.html_home_house_flag2);

            tagRow = v.findViewById(R.id.item_main_tag_row);
            extraText = v.findViewById(R.id.item_main_extra_text);
        }
    }

    /**
     * 新房列表每条信息的ViewHolder
     */
    private static class NewHouseViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView badge;
        public TextView title;
        public TextView area;
        public TextView price;
        public TextView label;
        public TextView labelDetail;
        public TextView tag1;
        public TextView tag2;
        public TextView tag3;
        public TextView tag4;
        public LinearLayout tagContainer;
        public TextView divider;
        public LinearLayout clickArea;

        public LottieAnimationView firstFlag;
        public ImageView secondFlag;
        public ImageView icon;
        private LottieAnimationView firstBadge;//动画
        private ImageView secondBadge;

        private LinearLayoutCompat tagRow;

        /**
         * The same view ids as the house row are bound to fields with other meanings. The district
         * id holds the location text, the area id holds the price, and the price-tag and
         * price-value ids hold the label and time text.
         */
        public NewHouseViewHolder(View v) {
            super(v);
            cover = v.findViewById(R.id.item_home_house_image);
            badge = v.findViewById(R.id.html_home_house_badge);
            title = v.findViewById(R.id.item_home_house_title);
            area = v.findViewById(R.id.item_home_house_district);
            price = v.findViewById(R.id.item_home_house_area);
            label = v.findViewById(R.id.item_home_house_price_tag);
            labelDetail = v.findViewById(R.id.item_home_house_price_value);
            tag1 = v.findViewById(R.id.item_home_house_feature1);
            tag2 = v.findViewById(R.id.item_home_house_feature2);
            tag3 = v.findViewById(R.id.item_home_house_feature3);
            tag4 = v.findViewById(R.id.item_home_house_feature4);
            tagContainer = v.findViewById(R.id.item_home_house_feature_container);
            divider = v.findViewById(R.id.item_home_house_divider);
            clickArea = v.findViewById(R.id.item_home_house_click);

            firstFlag = v.findViewById(R.id.html_home_1st_flag);
            secondFlag = v.findViewById(R.id.html_home_2nd_flag);
            icon = v.findViewById(R.id.item_home_new_house_icon);
            firstBadge = v.findViewById(R.id.html_home_house_badge1);//动画
            secondBadge = v.findViewById(R.id.html_home_house_badge2);

            tagRow = v.findViewById(R.id.item_main_tag_row);
            TextView extraText = v.findViewById(R.id.item_main_extra_text);
        }
    }

    /**
     * 绑定新房item数据
     */
    private void bindNewHouse(NewHouseViewHolder h, int position) {
        // Skips positions that don't match the current list, for example a bind that comes after
        // the list has shrunk.
        if (position < 0 || items == null || items.size() <= position) {
            return;
        }
        Object item = items.get(position);
        // An item of any other type leaves the holder exactly as it was.
        if (item != null && item instanceof NewHouseItem) {
            NewHouseItem houseItem = (NewHouseItem) item;
            if (houseItem == null) {
                return;
            }
            // The tag row is never shown for new-house rows.
            h.tagRow.setVisibility(View.GONE);
            // getDimension returns pixels as a float, and the cast truncates it. The loader uses
            // it as the target width and shows the default cover until the image arrives.
            int width = (int) BaseApplication.getInstance().getResources().getDimension(R.dimen.view_homeview_house_cover_width);
            ImageLoader.getInstance().displayImage(houseItem.getCoverImage(), h.cover, width, R.drawable.ic_new_house_cover_default);

            String badgeText = houseItem.getLabelName();
            String badgeType = houseItem.getLabelType();
            // Label types "1" to "5" pick their own background. Any other type, for example "9",
            // falls back to the style used for type "2".
            if (!TextUtils.isEmpty(badgeText)) {
                //根据类型设置角标背景
                if (badgeType.equals("1")) {
                    h.badge.setBackgroundResource(R.drawable.bg_new_house_badge_1);
                } else if (badgeType.equals("2")) {
                    h.badge.setBackgroundResource(R.drawable.bg_new_house_badge_2);
                } else if (badgeType.equals("3")) {
                    h.badge.setBackgroundResource(R.drawable.bg_new_house_badge_3);
                } else if (badgeType.equals("4")) {
                    h.badge.setBackgroundResource(R.drawable.bg_new_house_badge_4);
                } else if (badgeType.equals("5")) {
                    h.badge.setBackgroundResource(R.drawable.bg_new_house_badge_5);
                } else {
                    h.badge.setBackgroundResource(R.drawable.bg_new_house_badge_2);
                }
                h.badge.setText(badgeText);
                h.badge.setVisibility(View.VISIBLE);
            } else {
                h.badge.setVisibility(View.GONE);
            }

            String title = houseItem.getTitle();
            h.title.setText(title);

            //区域和地段用"-"连接
            String district = houseItem.getRoom();
            String area = houseItem.getArea();
            String location;
            // The room value and the area are joined with a dash, so "A" and "B" give "A-B". If
            // only one is non-empty, it is shown alone; if both are empty, the view is hidden.
            if (!TextUtils.isEmpty(district) && !TextUtils.isEmpty(area)) {
                location = district + "-" + area;
            } else if (!TextUtils.isEmpty(district)) {
                location = district;
            } else if (!TextUtils.isEmpty(area)) {
                location = area;
            } else {
                location = "";
            }
            if (!TextUtils.isEmpty(location)) {
                h.area.setText(location);
                h.area.setVisibility(View.VISIBLE);
            } else {
                h.area.setVisibility(View.GONE);
            }

            String price = houseItem.getPrice();
            // The unit is appended directly, so price "1.2" with unit "M" shows "1.2M".
            if (!TextUtils.isEmpty(price)) {
                h.price.setText(price + houseItem.getPriceUnit());
                h.price.setVisibility(View.VISIBLE);
            } else {
                h.price.setVisibility(View.GONE);
            }

            String label = houseItem.getTagText();
            // The time text is set in both branches; only the label view itself is hidden when the
            // tag text is empty.
            if (!TextUtils.isEmpty(label)) {
                h.label.setText(label);
                h.label.setVisibility(View.VISIBLE);
                h.labelDetail.setText(houseItem.getTimeText());
            } else {
                h.label.setVisibility(View.GONE);
                h.labelDetail.setText(houseItem.getTimeText());
            }

            String[] tags = houseItem.getLocalTags();
            // All four tag views and their container are reset first so a recycled row never keeps
            // tags from the item it showed before.
            h.tag1.setVisibility(View.GONE);
            h.tag2.setVisibility(View.GONE);
            h.tag3.setVisibility(View.GONE);
            h.tag4.setVisibility(View.GONE);
            h.tagContainer.setVisibility(View.GONE);
            if (tags != null && tags.length > 0) {
                //最多处理前4个标签
                for (int i = 0; i < tags.length && i < 4; i++) {
                    String tag = tags[i];
                    if (TextUtils.isEmpty(tag)) {
                        continue;
                    }
                    if (i == 0) {
                        h.tag1.setText(tag);
                        h.tag1.setVisibility(View.VISIBLE);
                        // Only the first tag is restyled. Because both branches set its background
                        // and text colour, a recycled view can't keep the highlighted style from
                        // another item.
                        if (tag.equals("\u5c45\u5c4b")) {
                            h.tag1.setBackgroundResource(R.drawable.bg_new_house_tag_hos);
                            h.tag1.setTextColor(Color.parseColor("#ffffff"));
                        } else {
                            h.tag1.setBackgroundColor(Color.parseColor("#F2F6FC"));
                            h.tag1.setTextColor(Color.parseColor("#919191"));
                        }
                    } else if (i == 1) {
                        h.tag2.setText(tag);
                        h.tag2.setVisibility(View.VISIBLE);
                    } else if (i == 2) {
                        h.tag3.setText(tag);
                        h.tag3.setVisibility(View.VISIBLE);
                    } else {
                        h.tag4.setText(tag);
                        h.tag4.setVisibility(View.VISIBLE);
                    }
                }
                // The container is shown whenever the array is non-empty, even if every entry was
                // empty and skipped.
                h.tagContainer.setVisibility(View.VISIBLE);
            }

            // The last row hides its divider so the list doesn't end with a separator line.
            if (position == items.size() - 1) {
                h.divider.setVisibility(View.GONE);
            } else {
                h.divider.setVisibility(View.VISIBLE);
            }
            // The lambda captures houseItem and the position from this bind, and passes both to
            // the listener on tap.
            h.clickArea.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onSelect(view, houseItem, position);
                }
            });

            // These two settings are overridden by bindFlags, which onBindViewHolder calls after
            // this method.
            h.firstFlag.setVisibility(houseItem.isUpdatedToday() ? View.VISIBLE : View.GONE);
            h.secondFlag.setVisibility(houseItem.isPremium() ? View.VISIBLE : View.GONE);

            String iconType = houseItem.getHeaderLevel();
            // Header levels "1" to "3" choose an icon. Any other non-empty value hides the icon,
            // the same as an empty value.
            if (!TextUtils.isEmpty(iconType)) {
                h.icon.setVisibility(View.VISIBLE);
                if (iconType.equals("1")) {
                    h.icon.setImageResource(R.drawable.ic_new_house_icon_1);
                } else if (iconType.equals("2")) {
                    h.icon.setImageResource(R.drawable.ic_new_house_icon_2);
                } else if (iconType.equals("3")) {
                    h.icon.setImageResource(R.drawable.ic_new_house_icon_3);
                } else {
                    h.icon.setVisibility(View.GONE);
                }
            } else {
                h.icon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定房源item数据
     */
    private void bindHouse(HouseViewHolder h, int position) {
        // Same position guard as bindNewHouse, against a list that changed since layout.
        if (position < 0 || items == null || items.size() <= position) {
            return;
        }
        Object item = items.get(position);
        if (item != null && item instanceof House) {
            House houseItem = (House) item;
            if (houseItem == null) {
                return;
            }
            int width = (int) BaseApplication.getInstance().getResources().getDimension(R.dimen.view_homeview_house_cover_width);
            ImageLoader.getInstance().displayImage(houseItem.getCoverUrl(), h.cover, width, R.drawable.ic_house_cover_default);
            String title = houseItem.getTitle();
            h.title.setText(title);

            String area = houseItem.getArea();
            h.area.setText(area);

            String district = houseItem.getDistrict();
            h.district.setText(district);

            String priceTag = houseItem.getPriceTag();
            // The price value is shown only together with its price tag. Without a tag, both views
            // are hidden.
            if (!TextUtils.isEmpty(priceTag)) {
                h.priceTag.setText(priceTag);
                h.priceTag.setVisibility(View.VISIBLE);

                String priceValue = houseItem.getPriceValue();
                h.priceValue.setText(priceValue);
                h.priceValue.setVisibility(View.VISIBLE);
            } else {
                h.priceTag.setVisibility(View.GONE);
                h.priceValue.setVisibility(View.GONE);
            }
            String price = houseItem.getPrice();
            h.price.setText(price);

            if (!TextUtils.isEmpty(houseItem.getFeature1())) {
                h.feature1.setText(houseItem.getFeature1());
                h.feature1.setVisibility(View.VISIBLE);
            } else {
                h.feature1.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(houseItem.getFeature2())) {
                h.feature2.setText(houseItem.getFeature2());
                h.feature2.setVisibility(View.VISIBLE);
            } else {
                h.feature2.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(houseItem.getFeature3())) {
                h.feature3.setText(houseItem.getFeature3());
                h.feature3.setVisibility(View.VISIBLE);
            } else {
                h.feature3.setVisibility(View.GONE);
            }
            // The container is made visible when at least one of the three features has text.
            if (!TextUtils.isEmpty(houseItem.getFeature1()) || !TextUtils.isEmpty(houseItem.getFeature2()) || !TextUtils.isEmpty(houseItem.getFeature3())) {
                h.featureContainer.setVisibility(View.VISIBLE);
            }

            // As in bindNewHouse, the last row hides its divider.
            if (position == items.size() - 1) {
                h.divider.setVisibility(View.GONE);
            } else {
                h.divider.setVisibility(View.VISIBLE);
            }
            h.clickArea.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onSelect(view, houseItem, position);
                }
            });

            // The extra tag row is used only when listType is "2"; every other list type hides it.
            if ("2".equals(listType)) {
                if (h.tagRow != null){
                    String dataList = houseItem.getTagFlag();
                    //标记为1且附加信息不为空时才显示标签
                    if(!TextUtils.isEmpty(dataList) && "1".equals(dataList) && !TextUtils.isEmpty(houseItem.getTagInfo())){
                        if (h.tagRow != null){
                            h.tagRow.setVisibility(View.VISIBLE);
                        }
                        if (h.extraText != null) {
                            String tagData = String.format(BaseApplication.getInstance().getString(R.string.distance_metro), houseItem.getTagInfo());
                            h.extraText.setText(tagData);
                        }
                    }else {
                        if (h.tagRow != null){
                            h.tagRow.setVisibility(View.GONE);
                        }
                    }
                }
            }else {
                if (h.tagRow != null){
                    h.tagRow.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 设置各种标志的状态
     */
    private void bindFlags(RecyclerView.ViewHolder h, int position) {
        // Typed as ImageView so one set of variables can hold both the Lottie views and the plain
        // image views of either holder type.
        ImageView firstBadge = null,
                firstFlag = null,
                secondBadge = null,
                secondFlag = null;
        if (h instanceof HouseViewHolder) {
            HouseViewHolder holder = (HouseViewHolder) h;
            firstBadge = holder.firstBadge;
            firstFlag = holder.firstFlag;
            secondBadge = holder.secondBadge;
            secondFlag = holder.secondFlag;
        } else if (h instanceof NewHouseViewHolder) {
            NewHouseViewHolder holder = (NewHouseViewHolder) h;
            firstBadge = holder.firstBadge;
            firstFlag = holder.firstFlag;
            secondBadge = holder.secondBadge;
            secondFlag = holder.secondFlag;
        }

        // Both start false, so an invalid position or an item of another type hides all four
        // views.
        boolean show1st = false;
        boolean show2nd = false;

        if (position >= 0 && items != null && items.size() > position) {
            Object item = items.get(position);
            // A House shows each mark when its mark string is non-empty. A NewHouseItem uses its
            // updated-today and premium booleans instead.
            if (item instanceof House) {
                House houseItem = (House) item;
                show1st = !TextUtils.isEmpty(houseItem.getFirstMark());
                show2nd = !TextUtils.isEmpty(houseItem.getSecondMark());
            } else if (item instanceof NewHouseItem) {
                NewHouseItem newHouseItem = (NewHouseItem) item;
                show1st = newHouseItem.isUpdatedToday();
                show2nd = newHouseItem.isPremium();
            }
        }

        // When both marks apply, the two flag views replace both badges. When only one applies,
        // only its badge shows. When neither applies, all four views are hidden.
        if (show1st && show2nd) {
            if (firstBadge != null) {
                firstBadge.setVisibility(View.GONE);
            }
            if (secondBadge != null) {
                secondBadge.setVisibility(View.GONE);
            }
            if (firstFlag != null) {
                firstFlag.setVisibility(View.VISIBLE);
            }
            if (secondFlag != null) {
                secondFlag.setVisibility(View.VISIBLE);
            }
        } else if (show1st) {
            if (firstBadge != null) {
                firstBadge.setVisibility(View.VISIBLE);
            }
            if (secondBadge != null) {
                secondBadge.setVisibility(View.GONE);
            }
            if (firstFlag != null) {
                firstFlag.setVisibility(View.GONE);
            }
            if (secondFlag != null) {
                secondFlag.setVisibility(View.GONE);
            }
        } else if (show2nd) {
            if (firstBadge != null) {
                firstBadge.setVisibility(View.GONE);
            }
            if (secondBadge != null) {
                secondBadge.setVisibility(View.VISIBLE);
            }
            if (firstFlag != null) {
                firstFlag.setVisibility(View.GONE);
            }
            if (secondFlag != null) {
                secondFlag.setVisibility(View.GONE);
            }
        } else {
            if (firstBadge != null) {
                firstBadge.setVisibility(View.GONE);
            }
            if (secondBadge != null) {
                secondBadge.setVisibility(View.GONE);
            }
            if (firstFlag != null) {
                firstFlag.setVisibility(View.GONE);
            }
            if (secondFlag != null) {
                secondFlag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 添加列表数据
     *
     * @param data 新增数据
     */
    public void append(List<T> data) {
        // Null or empty input is ignored and doesn't trigger a redraw.
        if (data != null && data.size() > 0) {
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * 清空列表的数据
     */
    public void clear() {
        // Always redraws, even when the list was already empty.
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list. Changes made through it aren't shown until the adapter is notified.
     */
    public List<T> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        // Reports the number of items, or 0 when the list is null.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end and null items fall through to the listType default below. For
        // example, a null item with listType "3" gets type 1, the new-house layout.
        if (items != null && items.size() > position) {
            Object item = items.get(position);
            if (item != null) {
                if (item instanceof House) {
                    return 0;
                } else if (item instanceof NewHouseItem) {
                    return 1;
                }
            }
        }
        if (listType.equals("1") || listType.equals("2")) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * 设置Adapter里的数据源items
     */
    public void setItems(List<T> newItems) {
        // A null argument leaves the list and the screen unchanged. An empty list clears the rows
        // and redraws.
        if (newItems != null) {
            items.clear();
            if (newItems.size() > 0) {
                items.addAll(newItems);
            }
            notifyDataSetChanged();
        }
    }


    public void setListener(HouseTypeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes whenever items before it are inserted or
        // removed.
        return position;
    }

    /**
     * 显示每一行信息
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Logs every bind at error level.
        Log.e("HomeListAdapter","onBindViewHolder");
        if (viewHolder != null) {
            if (viewHolder instanceof HouseViewHolder) {
                bindHouse((HouseViewHolder) viewHolder, position);
            } else if (viewHolder instanceof NewHouseViewHolder) {
                bindNewHouse((NewHouseViewHolder) viewHolder, position);
            }
            // Runs after the type-specific binder, so its badge and flag visibility decides the
            // final state.
            bindFlags(viewHolder, position);

        }
    }

    /**
     * 创建不同的viewHolder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Log.e("HomeListAdapter","onCreateViewHolder");
        // Type 0 inflates the house row and type 1 the new-house row. The parent is passed with
        // attach set to false so the row gets its layout params without being added twice.
        if (viewType == 0) {
            View view = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.item_home_house, viewGroup, false);
            return new HouseViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.item_home_new_house, viewGroup, false);
            return new NewHouseViewHolder(view);
        }
        return null;
    }


}
