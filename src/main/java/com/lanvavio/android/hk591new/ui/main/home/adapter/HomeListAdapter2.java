/*
 * Binds a home-page list holding two kinds of rows: item type 0 is a House card and item type 1 is
 * a NewHouseItem rent row. onCreateDefViewHolder creates a HouseCardHolder or a RentItemHolder,
 * and each holder looks up its child views once in its constructor. convert then finds the item's
 * index, runs the matching bind method, and finally calls updateBadges, which reads the same list
 * entry again to set the update and premium badges. The page type given to the constructor is kept
 * in listType and only decides whether a card's deadline row can appear.
 */
package com.lanvavio.android.hk591new.ui.main.home.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.ui.newhouse.list.model.NewHouseItem;
import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Items must implement MultiItemEntity, and their item type picks the layout and holder. The bind
 * methods then check the runtime class again (House for cards, NewHouseItem for rent rows), so an
 * item whose class does not match its holder gets no content bound, only the badge pass.
 */
public class HomeListAdapter2<T> extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> implements LoadMoreModule {

    /**
     * Page type from the constructor. It is read only in bindHouseCard, where the value "2" allows
     * the deadline row.
     */
    private final String listType;

    /**
     * Registers the two layouts with the base adapter by item type. onCreateDefViewHolder inflates
     * the same layouts itself so it can return the typed holders.
     */
    public HomeListAdapter2(String pageType) {
        listType = pageType;
        addItemType(0, R.layout.layout_home_list_item_card);
        addItemType(1, R.layout.layout_home_list_item_rent);
    }

    @NonNull
    @Override
    protected BaseViewHolder onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with parent and false gives the row the parent's layout params without
        // attaching it, so the RecyclerView can attach it later.
        if (viewType == 0) {
            View view = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.layout_home_list_item_card, parent, false);
            return new HouseCardHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.layout_home_list_item_rent, parent, false);
            return new RentItemHolder(view);
        }
        // Any other view type gets the base adapter's holder. Neither bind method handles it, and
        // updateBadges finds no badge views on it, so such a row stays as inflated.
        return super.onCreateDefViewHolder(parent, viewType);
    }

    /**
     * Wraps the adapter passed in with the library's BaseLoadMoreModule, which turns on load-more
     * paging for this adapter.
     */
    @Override
    @NonNull
    public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, MultiItemEntity item) {
        // The index is looked up from the item in the current data list. The bind methods and
        // updateBadges re-read the entry at this index and treat a negative or too-large index as
        // "nothing to bind".
        int position = getItemPosition(item);
        if (baseViewHolder instanceof HouseCardHolder) {
            HouseCardHolder holder = (HouseCardHolder) baseViewHolder;
            bindHouseCard(holder, position);
        } else if (baseViewHolder instanceof RentItemHolder) {
            RentItemHolder holder = (RentItemHolder) baseViewHolder;
            bindRentItem(holder, position);
        }
        // This runs after the type-specific bind. For the rent holder's rentUpdateLottieView and
        // rentVipImageView, which both steps touch, the visibility set here is the one that stays.
        updateBadges(baseViewHolder, position);
    }

    /**
     * Fills a card from the House at position. It returns without touching any view when the index
     * is out of range, the entry is null, or the entry is not a House.
     */
    private void bindHouseCard(HouseCardHolder holder, int position) {
        if (position < 0) return;
        if (getData().size() <= position) return;

        Object object = getData().get(position);
        if (object == null) return;

        if (object instanceof House) {
            House houseItem = (House) object;
            if (houseItem == null) return;

            // The target width comes from a dimension resource and is truncated to whole pixels.
            // It is passed to the image loader together with the card's placeholder drawable.
            int dimen = (int) BaseApplication.getInstance().getResources().getDimension(R.dimen.home_rent_item_image_width);

            ImageLoader.getInstance().displayImage(houseItem.getCoverImage(), holder.imageView, dimen, R.drawable.listpage_image_default_581);

            String title = houseItem.getTitle();
            holder.titleView.setText(title);

            // Watch the field names: the area string goes to addressView, and the room count goes
            // to areaView.
            String area = houseItem.getArea();
            holder.addressView.setText(area);

            String roomCount = houseItem.getRoomCount();
            holder.areaView.setText(roomCount);

            String housePriceUnit = houseItem.getPriceUnit();
            // Price and unit are shown only as a pair, keyed on the unit. With an empty unit, both
            // are hidden even when a price exists.
            if (!TextUtils.isEmpty(housePriceUnit)) {
                holder.priceUnitView.setText(housePriceUnit);
                holder.priceUnitView.setVisibility(View.VISIBLE);

                String housePrice = houseItem.getPrice();
                holder.priceView.setText(housePrice);
                holder.priceView.setVisibility(View.VISIBLE);
            } else {
                holder.priceUnitView.setVisibility(View.GONE);
                holder.priceView.setVisibility(View.GONE);
            }

            String updateStr = houseItem.getUpdateTime();
            holder.updateTimeView.setText(updateStr);

            // Each of the three tags is shown with its text when non-empty and hidden otherwise.
            // Each call to the bind method sets every tag view.
            if (!TextUtils.isEmpty(houseItem.getFirstTag())) {
                holder.localTag1View.setText(houseItem.getFirstTag());
                holder.localTag1View.setVisibility(View.VISIBLE);
            } else {
                holder.localTag1View.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(houseItem.getSecondTag())) {
                holder.localTag2View.setText(houseItem.getSecondTag());
                holder.localTag2View.setVisibility(View.VISIBLE);
            } else {
                holder.localTag2View.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(houseItem.getThirdTag())) {
                holder.localTag3View.setText(houseItem.getThirdTag());
                holder.localTag3View.setVisibility(View.VISIBLE);
            } else {
                holder.localTag3View.setVisibility(View.GONE);
            }

            // Shows the tag row when at least one tag has text. For example, only a second tag
            // shows the row with tag 2 alone.
            if (!TextUtils.isEmpty(houseItem.getFirstTag()) || !TextUtils.isEmpty(houseItem.getSecondTag()) || !TextUtils.isEmpty(houseItem.getThirdTag())) {
                holder.localTagLayout.setVisibility(View.VISIBLE);
            }

            // The last row hides localTagExtraTextView. With 5 items, position 4 hides it and
            // positions 0 to 3 show it.
            if (position == (getData().size() - 1)) {
                holder.localTagExtraTextView.setVisibility(View.GONE);
            } else {
                holder.localTagExtraTextView.setVisibility(View.VISIBLE);
            }



            // The deadline row is considered only for page type "2". Every other page type hides
            // it, if the layout has it.
            if (TextUtils.equals("2", listType)) {
                // deadlineLayout and deadlineView are null-checked because findViewById returns
                // null when the layout lacks those ids.
                if (null != holder.deadlineLayout) {
                    String uploadType = houseItem.getUploadType();
                    // The row needs uploadType "1" and a non-empty deadline. For example,
                    // uploadType "1" with an empty deadline hides it, and uploadType "0" hides it
                    // whatever the deadline.
                    if (!TextUtils.isEmpty(uploadType) && TextUtils.equals("1", uploadType)) {
                        if (!TextUtils.isEmpty(houseItem.getDeadline())) {
                            holder.deadlineLayout.setVisibility(View.VISIBLE);
                            if (null != holder.deadlineView) {
                                // common_deadline_fb is used as a format string, with the deadline
                                // text substituted into it.
                                String timePre = String.format(BaseApplication.getInstance().getString(R.string.common_deadline_fb), houseItem.getDeadline());
                                holder.deadlineView.setText(timePre);
                            }
                        } else {
                            holder.deadlineLayout.setVisibility(View.GONE);
                        }
                    } else {
                        holder.deadlineLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                if (null != holder.deadlineLayout) {
                    holder.deadlineLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fills a rent row from the NewHouseItem at position. An out-of-range index or an entry of
     * another class leaves every view unchanged. For a matching item, the deadline row is always
     * hidden.
     */
    private void bindRentItem(RentItemHolder holder, int position) {
        if (position < 0) return;
        if (getData().size() <= position) return;

        Object object = getData().get(position);
        if (object instanceof NewHouseItem) {
            NewHouseItem rentItem = (NewHouseItem) object;
            holder.deadlineLayout.setVisibility(View.GONE);
            int dimen = (int) BaseApplication.getInstance().getResources().getDimension(R.dimen.home_rent_item_image_width);
            ImageLoader.getInstance().displayImage(rentItem.getCoverImage(), holder.imageView, dimen, R.drawable.house_default_image);
            String labelName = rentItem.getLabelName();
            String labelType = rentItem.getLabelType();
            // labelType is read only when labelName has text. Values "1" to "5" pick a coloured
            // background, and any other value falls back to the same red drawable used for "2".
            if (!TextUtils.isEmpty(labelName)) {
                if (labelType.equals("1")) {
                    holder.rentIconView.setBackgroundResource(R.drawable.common_corner_2_main_blue);
                } else if (labelType.equals("2")) {
                    holder.rentIconView.setBackgroundResource(R.drawable.common_corner_2_red);
                } else if (labelType.equals("3")) {
                    holder.rentIconView.setBackgroundResource(R.drawable.common_corner_2_orange);
                } else if (labelType.equals("4")) {
                    holder.rentIconView.setBackgroundResource(R.drawable.common_corner_2_green);
                } else if (labelType.equals("5")) {
                    holder.rentIconView.setBackgroundResource(R.drawable.common_corner_2_blue);
                } else {
                    holder.rentIconView.setBackgroundResource(R.drawable.common_corner_2_red);
                }
                holder.rentIconView.setText(labelName);
                holder.rentIconView.setVisibility(View.VISIBLE);
            } else {
                holder.rentIconView.setVisibility(View.GONE);
            }

            String title = rentItem.getTitle();
            holder.titleView.setText(title);

            String roomStr = rentItem.getRoom();
            String areaStr = rentItem.getArea();
            // Builds a single size string. For example, room "2 rooms" with area "500 sq ft" gives
            // "2 rooms-500 sq ft". An empty room with that area gives just "500 sq ft". A room
            // with an empty area stays "2 rooms". Both empty hides areaView.
            if (!TextUtils.isEmpty(roomStr) && !TextUtils.isEmpty(areaStr)) {
                roomStr = roomStr + "-" + areaStr;
            } else if (TextUtils.isEmpty(roomStr)) {
                if (!TextUtils.isEmpty(areaStr)) {
                    roomStr = areaStr;
                } else {
                    roomStr = "";
                }
            }
            if (!TextUtils.isEmpty(roomStr)) {
                holder.areaView.setText(roomStr);
                holder.areaView.setVisibility(View.VISIBLE);
            } else {
                holder.areaView.setVisibility(View.GONE);
            }

            // addressView shows price followed by unit here. For example, "12000" and "/month"
            // give "12000/month". An empty price hides addressView.
            String priceStr = rentItem.getPrice();
            if (!TextUtils.isEmpty(priceStr)) {
                priceStr = priceStr + rentItem.getPriceUnit();

                holder.addressView.setText(priceStr);
                holder.addressView.setVisibility(View.VISIBLE);
            } else {
                holder.addressView.setVisibility(View.GONE);
            }


            String tagStr = rentItem.getTagText();
            // priceUnitView carries the tag text and priceView the time text. The time text is
            // written only when there is tag text.
            if (!TextUtils.isEmpty(tagStr)) {
                holder.priceUnitView.setText(tagStr);
                holder.priceUnitView.setVisibility(View.VISIBLE);



                String timeStr = rentItem.getTimeText();
                holder.priceView.setText(timeStr);
            } else {
                holder.priceUnitView.setVisibility(View.GONE);
            }

            String[] card_local_tags = rentItem.getLocalTags();
            // All four tag views and their row are hidden first, so a reused holder shows none of
            // the previous item's tags. Each non-empty entry below then turns its own view back
            // on.
            holder.localTag1View.setVisibility(View.GONE);
            holder.localTag2View.setVisibility(View.GONE);
            holder.localTag3View.setVisibility(View.GONE);
            holder.localTag4View.setVisibility(View.GONE);
            holder.localTagLayout.setVisibility(View.GONE);

            if (card_local_tags != null && card_local_tags.length > 0) {
                int size = card_local_tags.length;
                for (int j = 0; j < size; j++) {
                    // At most four tags are used and later entries are ignored. localTagLayout is
                    // shown whenever the array is non-empty, even if every entry is empty.
                    if (j >= 4) {
                        break;
                    }
                    String local_tag = card_local_tags[j];
                    if (!TextUtils.isEmpty(local_tag)) {
                        switch (j) {
                            case 0:
                                holder.localTag1View.setText(local_tag);
                                holder.localTag1View.setVisibility(View.VISIBLE);
                                // The first tag is the only one restyled. The value "居屋" gets the
                                // filled blue background with white text. Any other first tag gets
                                // a light background with grey text, which also resets a reused
                                // view.
                                if (local_tag.equals("居屋")) {
                                    holder.localTag1View.setBackgroundResource(R.drawable.common_corner_2_blue_fill);
                                    holder.localTag1View.setTextColor(Color.parseColor("#ffffff"));
                                } else {
                                    holder.localTag1View.setBackgroundColor(Color.parseColor("#F2F6FC"));
                                    holder.localTag1View.setTextColor(Color.parseColor("#919191"));
                                }
                                break;
                            case 1:
                                holder.localTag2View.setText(local_tag);
                                holder.localTag2View.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                holder.localTag3View.setText(local_tag);
                                holder.localTag3View.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                holder.localTag4View.setText(local_tag);
                                holder.localTag4View.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    }
                }
                holder.localTagLayout.setVisibility(View.VISIBLE);
            }


            // The last row hides localTagExtraTextView, matching the house card rule.
            if (position == (getData().size() - 1)) {
                holder.localTagExtraTextView.setVisibility(View.GONE);
            } else {
                holder.localTagExtraTextView.setVisibility(View.VISIBLE);
            }

            // updateBadges runs after this and may override the visibility of rentUpdateLottieView
            // and rentVipImageView.
            holder.rentUpdateLottieView.setVisibility(rentItem.isUpdatedToday() ? View.VISIBLE : View.GONE);
            holder.rentVipImageView.setVisibility(rentItem.isPremium() ? View.VISIBLE : View.GONE);

            String headerLevel = rentItem.getHeaderLevel();
            // Crowns exist for levels "1" to "3". Any other value, or an empty one, hides
            // rentCrownImageView.
            if (!TextUtils.isEmpty(headerLevel)) {
                holder.rentCrownImageView.setVisibility(View.VISIBLE);
                if (headerLevel.equals("1")) {
                    holder.rentCrownImageView.setImageResource(R.drawable.house_detail_blue_crown);
                } else if (headerLevel.equals("2")) {
                    holder.rentCrownImageView.setImageResource(R.drawable.house_detail_silver_crown);
                } else if (headerLevel.equals("3")) {
                    holder.rentCrownImageView.setImageResource(R.drawable.house_detail_golden_crown);
                } else {
                    holder.rentCrownImageView.setVisibility(View.GONE);
                }
            } else {
                holder.rentCrownImageView.setVisibility(View.GONE);
            }
        }
    }

    // Shows the combined badges when both flags are set, otherwise only the matching single badge.
    private void updateBadges(BaseViewHolder baseViewHolder, int position) {
        // Each holder type maps its own views onto these four roles. A holder of neither type
        // leaves all four null, and every null view is skipped below.
        LottieAnimationView largeAnim = null;
        LottieAnimationView recentAnim = null;
        ImageView premiumBadge = null;
        ImageView vipBadge = null;

        if (baseViewHolder instanceof HouseCardHolder) {
            HouseCardHolder viewHolder = (HouseCardHolder) baseViewHolder;
            largeAnim = viewHolder.newUpdateLottieView;
            recentAnim = viewHolder.updateTodayLottieView;
            premiumBadge = viewHolder.vipView;
            vipBadge = viewHolder.topRankingImageView;
        } else if (baseViewHolder instanceof RentItemHolder) {
            RentItemHolder viewHolder = (RentItemHolder) baseViewHolder;
            largeAnim = viewHolder.newUpdateLottieView;
            recentAnim = viewHolder.rentUpdateLottieView;
            premiumBadge = viewHolder.vipView;
            vipBadge = viewHolder.rentVipImageView;
        }

        // For a House, a non-empty today-update string or VIP grade counts as set. For a
        // NewHouseItem, its boolean flags are used directly. An invalid index leaves both false,
        // which hides all four views.
        boolean updatedToday = false;
        boolean premiumGrade = false;

        if (position >= 0 && getData().size() > position) {
            Object item = getData().get(position);
            if (item instanceof House) {
                House houseItem = (House) item;
                String timestamp = houseItem.getTodayUpdate();
                updatedToday = !TextUtils.isEmpty(timestamp);
                String grade = houseItem.getVipGrade();
                premiumGrade = !TextUtils.isEmpty(grade);
            } else if (item instanceof NewHouseItem) {
                NewHouseItem rentItem = (NewHouseItem) item;
                updatedToday = rentItem.isUpdatedToday();
                premiumGrade = rentItem.isPremium();
            }
        }

        // Both flags show recentAnim and vipBadge and hide the other two. Only updated-today shows
        // largeAnim alone, only premium shows premiumBadge alone, and neither hides all four. For
        // example, a House with a today-update and an empty VIP grade shows only largeAnim.
        if (updatedToday && premiumGrade) {
            if (largeAnim != null) largeAnim.setVisibility(View.GONE);
            if (premiumBadge != null) premiumBadge.setVisibility(View.GONE);
            if (recentAnim != null) recentAnim.setVisibility(View.VISIBLE);
            if (vipBadge != null) vipBadge.setVisibility(View.VISIBLE);
        } else if (updatedToday) {
            if (largeAnim != null) largeAnim.setVisibility(View.VISIBLE);
            if (premiumBadge != null) premiumBadge.setVisibility(View.GONE);
            if (recentAnim != null) recentAnim.setVisibility(View.GONE);
            if (vipBadge != null) vipBadge.setVisibility(View.GONE);
        } else if (premiumGrade) {
            if (largeAnim != null) largeAnim.setVisibility(View.GONE);
            if (premiumBadge != null) premiumBadge.setVisibility(View.VISIBLE);
            if (recentAnim != null) recentAnim.setVisibility(View.GONE);
            if (vipBadge != null) vipBadge.setVisibility(View.GONE);
        } else {
            if (largeAnim != null) largeAnim.setVisibility(View.GONE);
            if (premiumBadge != null) premiumBadge.setVisibility(View.GONE);
            if (recentAnim != null) recentAnim.setVisibility(View.GONE);
            if (vipBadge != null) vipBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Fields are bound to layout ids in the constructor. For example, areaView reads
     * home_item_area and addressView reads home_item_address.
     */
    private static class HouseCardHolder extends BaseViewHolder {
        public ImageView imageView;
        public TextView titleView, areaView, addressView, priceUnitView, priceView, updateTimeView, localTag1View, localTag2View, localTag3View;
        public LinearLayout localTagLayout;
        public TextView localTagExtraTextView;
        /**
         * These four private views are read only by updateBadges, as largeAnim, recentAnim,
         * premiumBadge and vipBadge, in that order.
         */
        private LottieAnimationView newUpdateLottieView;
        private LottieAnimationView updateTodayLottieView;
        private ImageView vipView;
        private ImageView topRankingImageView;
        private LinearLayoutCompat deadlineLayout;
        private TextView deadlineView;

        /**
         * Looks up every child once, so binding does no view search per row. An id missing from
         * the inflated layout leaves its field null.
         */
        public HouseCardHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.home_item_image);
            titleView = view.findViewById(R.id.home_item_title);
            areaView = view.findViewById(R.id.home_item_area);
            addressView = view.findViewById(R.id.home_item_address);
            priceUnitView = view.findViewById(R.id.house_item_price_unit);
            priceView = view.findViewById(R.id.house_item_price);
            updateTimeView = view.findViewById(R.id.home_item_update_time);
            localTag1View = view.findViewById(R.id.home_item_local_tag_1);
            localTag2View = view.findViewById(R.id.home_item_local_tag_2);
            localTag3View = view.findViewById(R.id.home_item_local_tag_3);
            localTagLayout = view.findViewById(R.id.home_item_local_tag_ll);
            localTagExtraTextView = view.findViewById(R.id.home_item_local_tag_extra_text);
            LinearLayout layout = view.findViewById(R.id.home_item_info_ll);
            newUpdateLottieView = view.findViewById(R.id.home_item_new_update_lottie_view);
            updateTodayLottieView = view.findViewById(R.id.home_item_update_today_lottie_view);
            vipView = view.findViewById(R.id.house_item_vip);
            topRankingImageView = view.findViewById(R.id.home_item_top_ranking_image_view);

            // These ids may be absent, which is why bindHouseCard null-checks deadlineLayout and
            // deadlineView.
            deadlineLayout = view.findViewById(R.id.house_deadline_tv_ll);
            deadlineView = view.findViewById(R.id.house_deadline_tv);
        }
    }

    /**
     * Holds the rent row's views. Compared with the card, it adds rentIconView, a fourth tag view,
     * and the rent update, VIP and crown views.
     */
    private static class RentItemHolder extends BaseViewHolder {
        public ImageView imageView;
        public TextView rentIconView, titleView, areaView, addressView, priceUnitView, priceView, localTag1View, localTag2View, localTag3View, localTag4View;
        public LinearLayout localTagLayout;
        public TextView localTagExtraTextView;
        private LottieAnimationView newUpdateLottieView;
        private ImageView vipView;
        /**
         * bindRentItem sets these two views from the item's flags, and updateBadges then sets them
         * again as recentAnim and vipBadge.
         */
        public LottieAnimationView rentUpdateLottieView;
        public ImageView rentVipImageView;
        public ImageView rentCrownImageView;
        private LinearLayoutCompat deadlineLayout;

        public RentItemHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.home_item_image);
            rentIconView = view.findViewById(R.id.rent_item_icon_view);
            titleView = view.findViewById(R.id.home_item_title);
            areaView = view.findViewById(R.id.home_item_area);
            addressView = view.findViewById(R.id.home_item_address);
            priceUnitView = view.findViewById(R.id.house_item_price_unit);
            priceView = view.findViewById(R.id.house_item_price);
            localTag1View = view.findViewById(R.id.home_item_local_tag_1);
            localTag2View = view.findViewById(R.id.home_item_local_tag_2);
            localTag3View = view.findViewById(R.id.home_item_local_tag_3);
            localTag4View = view.findViewById(R.id.home_item_local_tag_4);
            localTagLayout = view.findViewById(R.id.home_item_local_tag_ll);
            localTagExtraTextView = view.findViewById(R.id.home_item_local_tag_extra_text);
            LinearLayout layout = view.findViewById(R.id.home_item_info_ll);
            rentUpdateLottieView = view.findViewById(R.id.rent_item_update_lottie_view);
            rentVipImageView = view.findViewById(R.id.rent_item_vip_image_view);
            rentCrownImageView = view.findViewById(R.id.rent_item_crown_image_view);

            // newUpdateLottieView and vipView are read only by updateBadges, as the large animation
            // and the premium badge.
            newUpdateLottieView = view.findViewById(R.id.home_item_new_update_lottie_view);
            vipView = view.findViewById(R.id.house_item_vip);

            // bindRentItem hides this row for every NewHouseItem it binds.
            deadlineLayout = view.findViewById(R.id.house_deadline_tv_ll);
            TextView deadlineView = view.findViewById(R.id.house_deadline_tv);
        }
    }
}
