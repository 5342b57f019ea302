/*
 * Binds a list of House items to ListView rows of three kinds. Section headers are inflated fresh
 * on every call. Items whose unitPrice is "10" become ad rows. All others become listing rows.
 * getItemViewType and getViewTypeCount must agree so that a recycled view always arrives with the
 * holder layout its type expects. parseItems turns server maps into House objects whose fields
 * getView then reads; several fields, such as minPrice and unitPrice, carry ad data rather than
 * prices. The filter type set by setFilterType and the optional read-state helper change icons and
 * title color at bind time.
 */
package com.lanvavio.android.hk591new.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.LookupTables;
import com.lanvavio.android.hk591new.cache.ArticleReadHelper;
import com.lanvavio.android.hk591new.filter.IconJsonParser;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HouseListAdapter extends BaseListAdapter<House> {

    /**
     * Optional; when it is null, title colors are never set and a recycled row keeps its last
     * color.
     */
    private ArticleReadHelper highlightChecker;
    private LayoutInflater inflater3;
    /**
     * Only the value "2" has an effect, turning on the new-house or unit icon; null is tolerated
     * by the checks in getView.
     */
    private String filterType = "";
    private String vipPicUrl;

    public HouseListAdapter(Context context, ArticleReadHelper highlightChecker) {
        super(context);
        this.highlightChecker = highlightChecker;
        inflater3 = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vipPicUrl = (String) IconJsonParser.getIconInfo(context, "vipPic").get("pic_url");
    }

    /**
     * Must return only 0 or 1, matching getViewTypeCount, or IGNORE_ITEM_VIEW_TYPE for the section
     * header, whose row is never recycled. Any other value breaks view recycling.
     */
    @Override
    public int getItemViewType(int position) {
        // Assumes the position is within items.
        House house = items.get(position);
        if (house.isSectionHeader()) return IGNORE_ITEM_VIEW_TYPE;
        int unitPrice = 0;
        // The unitPrice field holds the server "type" value set in parseItems. "10" maps to view
        // type 1, the ad layout, and anything else maps to 0.
        if (house.getUnitPrice().equals("10")) {
            unitPrice = 1;
        }
        return unitPrice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HouseListViewHolder holder = null;
        House item = items.get(position);
        // Headers ignore convertView and inflate a new view on each call, attached with the
        // parent's layout params but not added to it; this works because their type is
        // IGNORE_ITEM_VIEW_TYPE.
        if (item.isSectionHeader()) return inflater3.inflate(R.layout.item_house_list_section, parent, false);
        int type = getItemViewType(position);
        // The first character of the house code classifies the row. R, S and H are kept, any other
        // non-empty first character becomes "N", and an empty or null code leaves "". For example
        // "S123" gives "S", "X9" gives "N" and "" gives "".
        String typeName = item.getHouseCode();
        String namePreString = "";
        if (null != typeName && typeName.length() > 0) {
            namePreString = typeName.substring(0, 1);
        }
        if (namePreString.length() > 0 && !namePreString.equals("R")
                && !namePreString.equals("S") && !namePreString.equals("H")) {
            // newhouse
            namePreString = "N";
        }

        // A view is only recycled into a row of the same type, so the holder matches the layout.
        // Ad holders fill only adImageView, titleText and lineView, and every other field stays
        // null.
        if (convertView == null) {
            // 根据列表类型加载不同的layout
            if (type == 1) {
                convertView = inflater3.inflate(R.layout.item_house_list_ad, null);
                holder = new HouseListViewHolder();
                holder.adImageView = (ImageView) convertView.findViewById(R.id.iv_ad);
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.lineView = (View) convertView.findViewById(R.id.v_line);
                convertView.setTag(holder);
            } else {// 加载普通布局
                convertView = inflater3.inflate(R.layout.item_house_list, null);
                holder = new HouseListViewHolder();
                holder.lineView = (View) convertView.findViewById(R.id.v_line);
                holder.choiceLineView = (View) convertView.findViewById(R.id.v_choice_line);
                holder.itemRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_house_list_item);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_ll_house_list_item);
                holder.priceText = (TextView) convertView.findViewById(R.id.price);
                holder.viewListText = (TextView) convertView.findViewById(R.id.view_list_view_item);
                holder.commAndAddressText = (TextView) convertView.findViewById(R.id.commAndAddress);
                holder.priceUnitText = (TextView) convertView.findViewById(R.id.price_unit);
                // 優惠
                holder.maxDiscountText = (TextView) convertView.findViewById(R.id.tv_max_discount);
                holder.titleText = (TextView) convertView.findViewById(R.id.title);

                holder.mvipIcon = (ImageView) convertView.findViewById(R.id.is_mvip);
                holder.mvipV2Icon = (ImageView) convertView.findViewById(R.id.is_mvip_v2);

                holder.perPriceText = (TextView) convertView.findViewById(R.id.tv_per_price);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.newHouseIcon = (ImageView) convertView.findViewById(R.id.is_new_house);

                holder.tagArr1Text = (TextView) convertView.findViewById(R.id.tag_arr_1);
                holder.tagArr2Text = (TextView) convertView.findViewById(R.id.tag_arr_2);
                holder.tagArr3Text = (TextView) convertView.findViewById(R.id.tag_arr_3);
                convertView.setTag(holder);

            }

        } else {
            holder = (HouseListViewHolder) convertView.getTag();
        }

        if (type == 1) {// 處理廣告布局
            // For ad rows the image URL is the House's minPrice, which parseItems fills from the
            // "ads" key.
            String bitmapUrl = item.getMinPrice();
            ImageLoader.getInstance().loadUrlWithDefault(bitmapUrl, holder.adImageView);
            // Tags the title view with the whole House so code holding the view can get back to
            // the item.
            holder.titleText.setTag(item);// 存儲廣告項目
        } else {
            // Both divider lines are reset before binding so a row that last showed the choice
            // line starts from the plain one.
            holder.lineView.setVisibility(View.VISIBLE);
            holder.choiceLineView.setVisibility(View.GONE);
            // Rows with video only swap which container is visible and skip all field binding; the
            // hidden relative layout keeps its older contents.
            if (item.isHasVideo()) {// 有視頻欄位就顯示對應的布局
                holder.itemLayout.setVisibility(View.VISIBLE);
                holder.itemRelativeLayout.setVisibility(View.GONE);
            } else {// 無
                holder.itemLayout.setVisibility(View.GONE);
                holder.itemRelativeLayout.setVisibility(View.VISIBLE);

                // The trim calls need non-null strings; parseItems defaults every text key it
                // reads to "", so items built there satisfy this.
                holder.priceText.setText(item.getPrice().trim());
                holder.priceUnitText.setText(item.getPriceUnit());
                holder.viewListText.setText(item.getArea().trim());
                holder.commAndAddressText.setText(item.getAddress().trim());
                holder.titleText.setText(item.getTitle().trim());

                // For VIP rows the remote badge is still loaded into mvipIcon, which stays GONE;
                // the visible badge is mvipV2Icon showing a local drawable.
                if (item.getIsMvip().equals("1")) {
                    ImageLoader.getInstance().loadUrlWithPlaceholder(vipPicUrl,
                            holder.mvipIcon, R.drawable.ic_house_mvip);
                    holder.mvipIcon.setVisibility(View.GONE);

                    holder.mvipV2Icon.setVisibility(View.VISIBLE);
                    holder.mvipV2Icon.setImageResource(R.drawable.ic_house_mvip_v2);
                } else {
                    holder.mvipIcon.setVisibility(View.GONE);
                    holder.mvipV2Icon.setVisibility(View.GONE);
                }

                // 甄選
                if (item.isSelected()) {// 如果甄選物件則顯示甄選標識
                    // Selected items reuse the mvipV2Icon slot and replace any VIP badge: first
                    // the local choice drawable, then the remote image from extraInfo with that
                    // drawable as placeholder. When the item is also visible the choice divider
                    // replaces the plain one.
                    holder.mvipV2Icon.setVisibility(View.VISIBLE);// 定制圖標顯示在vipV2Icon
                    holder.mvipV2Icon.setImageResource(R.drawable.icon_choice);
                    ImageLoader.getInstance().loadUrlWithPlaceholder(item.getExtraInfo(),
                            holder.mvipV2Icon, R.drawable.icon_choice);
                    // 甄選時如果是分隔線顯示就隐藏普通分隔線
                    if (item.isVisible()) {
                        holder.lineView.setVisibility(View.GONE);
                        holder.choiceLineView.setVisibility(View.VISIBLE);
                    }
                }

                // Region names equal to the "sale" or "housing" entries of typeEnglishNames get
                // the sale price color; every other region gets the rent color.
                if (item.getRegionName().equals(LookupTables.typeEnglishNames
                        .get("sale")) || item.getRegionName().equals(LookupTables.typeEnglishNames.get("housing"))) {// 售樓/二手
                    ColorStateList color_sale = context.getResources()
                            .getColorStateList(R.color.price_sale);
                    holder.priceText.setTextColor(color_sale);
                    holder.priceUnitText.setTextColor(color_sale);
                } else {// 出租
                    ColorStateList color_rent = context.getResources()
                            .getColorStateList(R.color.price_rent);
                    holder.priceText.setTextColor(color_rent);
                    holder.priceUnitText.setTextColor(color_rent);
                }
                String bitmapUrl = item.getCoverSrc();
                // A null, empty or blank cover clears the image, so the row does not keep the
                // photo of the house it showed before.
                if (!TextUtils.isEmpty(bitmapUrl) && !bitmapUrl.trim().equals("")) {
                    ImageLoader.getInstance().loadUrlWithDefault(bitmapUrl, holder.imageView);
                } else {
                    holder.imageView.setImageDrawable(null);
                }
                // Tags follow the same rule as in parseItems: blank values hide the view and
                // others show trimmed.
                if (TextUtils.isEmpty(item.getTagArr1()) || item.getTagArr1().trim().equals("")) {
                    holder.tagArr1Text.setVisibility(View.GONE);
                } else {
                    holder.tagArr1Text.setText(item.getTagArr1().trim());
                    holder.tagArr1Text.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(item.getTagArr2()) || item.getTagArr2().trim().equals("")) {
                    holder.tagArr2Text.setVisibility(View.GONE);
                } else {
                    holder.tagArr2Text.setText(item.getTagArr2().trim());
                    holder.tagArr2Text.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(item.getTagArr3()) || item.getTagArr3().trim().equals("")) {
                    holder.tagArr3Text.setVisibility(View.GONE);
                } else {
                    holder.tagArr3Text.setText(item.getTagArr3().trim());
                    holder.tagArr3Text.setVisibility(View.VISIBLE);
                }
                // "N" rows overwrite the values just bound. For example, area "500" with unit "ft"
                // shows "500ft" in the area view, the address view gets price plus price unit, and
                // the price views show the total price and its unit. The address moves to the
                // second address line.
                if (namePreString.equals("N")) {// newhouse
                    holder.viewListText.setText(item.getArea().trim() + item.getAreaUnit().trim());
                    holder.commAndAddressText.setText(item.getPrice().trim() + item.getPriceUnit().trim());
                    holder.priceText.setText(item.getTotalPrice().trim());
                    holder.priceUnitText.setText(item.getTotalUnit());

                    // This view is looked up on every bind instead of being cached in the holder.
                    TextView commAndAddress2222 = (TextView) convertView.findViewById(R.id.commAndAddress2222);
                    commAndAddress2222.setText(item.getAddress().trim());
                    commAndAddress2222.setVisibility(View.VISIBLE);

                    // With filter type "2", new-house rows show the new-house icon.
                    if (filterType != null && filterType.equals("2")) {
                        holder.newHouseIcon.setImageResource(R.drawable.ic_is_new_house);
                        holder.newHouseIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.newHouseIcon.setVisibility(View.GONE);
                    }

                    // Remark, filled in parseItems from "newproperty_type", chooses a badge: "2"
                    // shows the first badge, "3" shows the second, and any other value hides both.
                    if (item.getRemark().equals("2")) {
                        ((ImageView) convertView.findViewById(R.id.is_new_house_2)).setVisibility(View.VISIBLE);
                        ((ImageView) convertView.findViewById(R.id.is_new_house_3)).setVisibility(View.GONE);
                    } else if (item.getRemark().equals("3")) {
                        ((ImageView) convertView.findViewById(R.id.is_new_house_2)).setVisibility(View.GONE);
                        ((ImageView) convertView.findViewById(R.id.is_new_house_3)).setVisibility(View.VISIBLE);
                    } else {
                        ((ImageView) convertView.findViewById(R.id.is_new_house_2)).setVisibility(View.GONE);
                        ((ImageView) convertView.findViewById(R.id.is_new_house_3)).setVisibility(View.GONE);
                    }
                } else {
                    // Non-"N" rows hide the second address line and both badges, which undoes the
                    // state left by a recycled "N" row.
                    TextView commAndAddress2222 = (TextView) convertView.findViewById(R.id.commAndAddress2222);
                    commAndAddress2222.setText(item.getAddress().trim());
                    commAndAddress2222.setVisibility(View.GONE);

                    ((ImageView) convertView.findViewById(R.id.is_new_house_2)).setVisibility(View.GONE);
                    ((ImageView) convertView.findViewById(R.id.is_new_house_3)).setVisibility(View.GONE);
                    // "H" rows under filter type "2" show the unit icon in the same slot the
                    // new-house icon uses.
                    if (namePreString.equals("H")) {
                        if (filterType != null && filterType.equals("2")) {
                            holder.newHouseIcon.setImageResource(R.drawable.icon_list_unit);
                            holder.newHouseIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.newHouseIcon.setVisibility(View.GONE);
                        }

                    } else {
                        holder.newHouseIcon.setVisibility(View.GONE);
                    }
                }
                // Both extra labels are hidden first and shown only when they apply: the per-price
                // label for non-"N" rows with a price tag, and the discount label for "N" rows
                // with a sale tag.
                holder.perPriceText.setVisibility(View.GONE);
                if (!namePreString.equals("N") && item.getPriceTag() != null && item.getPriceTag().length() > 0) {
                    holder.perPriceText.setText(item.getPriceTag());
                    holder.perPriceText.setVisibility(View.VISIBLE);
                }
                holder.maxDiscountText.setVisibility(View.GONE);
                if (namePreString.equals("N") && item.getSaleTag() != null && item.getSaleTag().length() > 0) {
                    holder.maxDiscountText.setText(item.getSaleTag());
                    holder.maxDiscountText.setVisibility(View.VISIBLE);
                }
                // The House is kept on the title view, as in ad rows.
                holder.titleText.setTag(item);
                if (highlightChecker != null) {
                    // Houses the helper reports as read get a grey title and all others black; the
                    // helper is passed itself as its first argument.
                    if (highlightChecker.isArticleRead(highlightChecker, item.getHouseCode())) {
                        holder.titleText.setTextColor(Color.parseColor("#ff666666"));
                    } else {
                        holder.titleText.setTextColor(Color.parseColor("#000000"));
                    }
                }
            }
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Two recycled types exist, 0 for listings and 1 for ads; section headers stay out of
        // recycling through IGNORE_ITEM_VIEW_TYPE.
        return 2;
    }


    /**
     * Only rows bound after this call see the new value; already drawn rows keep their icons until
     * they are bound again.
     */
    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    /**
     * 把返回的數據轉換成House
     */
    public List<House> parseItems(List<HashMap<String, Object>> maps,
                                  boolean isOnlineList) {
        // Builds a new list and leaves the adapter's items unchanged; null or empty input gives an
        // empty list. A missing key becomes "", except isvip, which defaults to "0", and ownerid,
        // which defaults to "-1". The casts assume the values present are Strings.
        List<House> items = new ArrayList<House>();
        if (maps != null && maps.size() > 0) {
            for (int i = 0; i < maps.size(); i++) {
                HashMap<String, Object> temp = maps.get(i);
                House item = new House();
                // Every item in one call gets the same starred flag, taken from isOnlineList.
                item.setStarred(isOnlineList);
                item.setRemark(temp.containsKey("newproperty_type") ? (String) temp
                        .get("newproperty_type") : "");
                item.setDetailUrl(temp.containsKey("detail_url") ? (String) temp
                        .get("detail_url") : "");
                item.setAreaUnit(temp.containsKey("area_unit") ? (String) temp
                        .get("area_unit") : "");
                item.setTotalPrice(temp.containsKey("total_price") ? (String) temp
                        .get("total_price") : "");
                item.setTotalUnit(temp.containsKey("total_unit") ? (String) temp
                        .get("total_unit") : "");
                item.setPriceTag(temp.containsKey("perprice") ? (String) temp
                        .get("perprice") : "");
                item.setSaleTag(temp.containsKey("max_return_rate") ? (String) temp
                        .get("max_return_rate") : "");
                item.setAreaTag(temp.containsKey("unit_link") ? (String) temp
                        .get("unit_link") : "");
                item.setHouseCode(temp.containsKey("houseid") ? (String) temp
                        .get("houseid") : "");
                item.setTitle(temp.containsKey("title") ? (String) temp
                        .get("title") : "");
                item.setPrice(temp.containsKey("price") ? (String) temp
                        .get("price") : "");

                item.setPriceUnit(temp.containsKey("price_unit") ? (String) temp
                        .get("price_unit") : "");
                item.setArea(temp.containsKey("area") ? (String) temp
                        .get("area") : "");
                item.setAddress(temp.containsKey("address") ? (String) temp
                        .get("address") : "");
                item.setIsMvip(temp.containsKey("isvip") ? (String) temp
                        .get("isvip") : "0");
                item.setOwnerId(temp.containsKey("ownerid") ? (String) temp
                        .get("ownerid") : "-1");
                item.setCoverSrc(temp.containsKey("cover_src") ? (String) temp
                        .get("cover_src") : "");
                item.setTagArr1("");
                item.setTagArr2("");
                item.setTagArr3("");
                // Non-blank tags fill the three tag slots in order, blanks are skipped and tags
                // after the third are dropped. For example ["A", " ", "B", "C", "D"] gives A, B
                // and C, and unfilled slots stay "".
                ArrayList<String> tagArr = null;
                if (temp.containsKey("tagArr")) {
                    tagArr = (ArrayList<String>) temp.get("tagArr");
                }
                if (tagArr != null) {
                    int index = 0;
                    for (int j = 0; j < tagArr.size(); j++) {
                        String tag = (String) tagArr.get(j);
                        if (!TextUtils.isEmpty(tag) && !tag.trim().equals("")) {
                            switch (index) {
                                case 0:
                                    item.setTagArr1(tag);
                                    break;
                                case 1:
                                    item.setTagArr2(tag);
                                    break;
                                case 2:
                                    item.setTagArr3(tag);
                                    break;
                            }
                            index++;
                        }
                    }
                }
                // 廣告單位
                item.setMinPrice(temp.containsKey("ads") ? (String) temp
                        .get("ads") : "");
                // url
                item.setMaxPrice(temp.containsKey("url") ? (String) temp
                        .get("url") : "");
                // The ad image ("ads") goes into minPrice, the link ("url") into maxPrice and
                // "type" into unitPrice, which getItemViewType compares with "10".
                item.setUnitPrice(temp.containsKey("type") ? (String) temp
                        .get("type") : "");

                items.add(item);

            }
        }
        return items;
    }

    /**
     * One holder class serves both recycled types; ad rows fill only three of its fields.
     */
    private class HouseListViewHolder {
        public ImageView adImageView;// 廣告圖片
        public View lineView;// 分隔線
        public View choiceLineView;// 分隔線
        public TextView priceText;
        public TextView viewListText;
        public TextView commAndAddressText;
        public TextView priceUnitText;
        public TextView titleText;
        private LinearLayout itemLayout;
        private RelativeLayout itemRelativeLayout;
        public ImageView mvipIcon;
        public TextView perPriceText;
        public TextView maxDiscountText;
        public ImageView mvipV2Icon;
        public ImageView imageView;
        public ImageView newHouseIcon;
        public TextView tagArr1Text;
        public TextView tagArr2Text;
        public TextView tagArr3Text;

    }

}
