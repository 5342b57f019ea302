/*
 * Binds FindItem rows to one shared row layout that holds three sub-layouts, and each item's sort
 * value picks which sub-layout is visible. getView inflates the layout once per new row and caches
 * every child view in a FindViewHolder stored as the view's tag. Recycled rows reuse that holder
 * and are rebound from the current item. Sort 0 fills a title, description, icon and mark dot.
 * Sort 1 only switches its layout on. Sort 2 fills house listing fields from the item's House. The
 * VIP badge URL is read once in the constructor and shared by every row.
 */
package com.lanvavio.android.hk591new.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.LookupTables;
import com.lanvavio.android.hk591new.filter.IconJsonParser;
import com.lanvavio.android.hk591new.model.FindItem;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.customview.view.graphics.CirclePoint;

/**
 * Adapter whose rows switch between three sub-layouts inside one inflated view rather than using
 * separate view types, so any recycled row can serve any sort.
 */
public class FindAdapter extends BaseListAdapter<FindItem> {

    /**
     * Remote image used as the VIP badge on sort-2 rows; it is fetched through the loader with a
     * local drawable as placeholder.
     */
    private String vipPicUrl;

    public FindAdapter(Context context) {
        super(context);
        // Read once here from the "vipPic" icon entry's "pic_url" value; the cast assumes that
        // value is a String, and every later bind reuses it.
        vipPicUrl = (String) IconJsonParser.getIconInfo(context, "vipPic").get("pic_url");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FindViewHolder holder = null;
        // Only a newly inflated row pays for the findViewById lookups; the holder keeps references
        // for all three sub-layouts because a recycled row may later show a different sort.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_find, null);
            holder = new FindViewHolder();

            // 列表类别项目0
            holder.itemLayout0 = (LinearLayout) convertView
                    .findViewById(R.id.ll_item0);
            holder.titleTextView = (TextView) convertView
                    .findViewById(R.id.tv_title);
            holder.describeTextView = (TextView) convertView
                    .findViewById(R.id.tv_describe);
            holder.leftIconView = (ImageView) convertView
                    .findViewById(R.id.iv_left_icon);
            holder.markPoint = (CirclePoint) convertView.findViewById(R.id.cp_mark);

            // 列表类别项目1
            holder.itemLayout1 = (LinearLayout) convertView
                    .findViewById(R.id.ll_item1);

            // 列表类别项目2
            holder.itemLayout2 = (LinearLayout) convertView
                    .findViewById(R.id.ll_item2);
            holder.priceText = (TextView) convertView.findViewById(R.id.price);
            holder.viewListText = (TextView) convertView
                    .findViewById(R.id.view_list_view_item);
            holder.commAndAddressText = (TextView) convertView
                    .findViewById(R.id.commAndAddress);
            holder.priceUnitText = (TextView) convertView
                    .findViewById(R.id.price_unit);
            holder.titleText = (TextView) convertView.findViewById(R.id.title);

            holder.vipIcon = (ImageView) convertView.findViewById(R.id.is_vip);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.tagArr1Text = (TextView) convertView
                    .findViewById(R.id.tag_arr_1);
            holder.tagArr2Text = (TextView) convertView
                    .findViewById(R.id.tag_arr_2);
            holder.tagArr3Text = (TextView) convertView
                    .findViewById(R.id.tag_arr_3);
            convertView.setTag(holder);
        } else {
            holder = (FindViewHolder) convertView.getTag();
        }
        // When the position is out of range the view is returned unbound and keeps whatever it
        // showed in its previous use.
        if (items != null && items.size() > position) {
            FindItem item = items.get(position);
            int sort = item.getSort();
            // Each case sets visibility on all three sub-layouts because a recycled row may carry
            // another sort's layout. A sort outside 0 to 2 changes nothing, and neither does sort
            // 2 with a null House, so the row keeps its previous state.
            switch (sort) {
                case 0:
                    holder.itemLayout0.setVisibility(View.VISIBLE);
                    holder.itemLayout1.setVisibility(View.GONE);
                    holder.itemLayout2.setVisibility(View.GONE);

                    String title = item.getTitle();
                    // INVISIBLE rather than GONE keeps the text's space, so rows with and without
                    // a title or description stay the same height.
                    if (TextUtils.isEmpty(title)) {
                        holder.titleTextView.setVisibility(View.INVISIBLE);
                    } else {
                        holder.titleTextView.setText(title);
                        holder.titleTextView.setVisibility(View.VISIBLE);
                    }

                    String describeText = item.getDescribe();
                    if (TextUtils.isEmpty(describeText)) {
                        holder.describeTextView.setVisibility(View.INVISIBLE);
                    } else {
                        // The description is trimmed before display, so leading or trailing
                        // whitespace from the data is not shown.
                        holder.describeTextView.setText(describeText.trim());
                        holder.describeTextView.setVisibility(View.VISIBLE);
                    }
                    holder.leftIconView.setImageResource(item.getIconId());
                    // The mark dot appears only for the selected item and is set on every bind, so
                    // a recycled row cannot keep a stale dot.
                    holder.markPoint.setVisibility((item.isSelected() ? View.VISIBLE : View.GONE));
                    break;
                // Sort 1 has no per-item fields; only its layout is made visible.
                case 1:
                    holder.itemLayout0.setVisibility(View.GONE);
                    holder.itemLayout1.setVisibility(View.VISIBLE);
                    holder.itemLayout2.setVisibility(View.GONE);
                    break;
                case 2:
                    House house = item.getHouse();
                    if (house != null) {
                        holder.itemLayout0.setVisibility(View.GONE);
                        holder.itemLayout1.setVisibility(View.GONE);
                        holder.itemLayout2.setVisibility(View.VISIBLE);

                        // Each text goes through setTextOrEmpty, which writes an empty string for
                        // empty input, so a recycled row never keeps the previous house's text.
                        setTextOrEmpty(house.getPrice(), holder.priceText);
                        setTextOrEmpty(house.getPriceUnit(), holder.priceUnitText);
                        setTextOrEmpty(house.getArea(), holder.viewListText);
                        setTextOrEmpty(house.getAddress().trim(), holder.commAndAddressText);
                        setTextOrEmpty(house.getTitle(), holder.titleText);

                        // A getIsMvip value of exactly "1" shows the remote VIP badge, with the
                        // local drawable as placeholder; any other value hides the badge.
                        if (house.getIsMvip().equals("1")) {
                            ImageLoader.getInstance().loadUrlWithPlaceholder(vipPicUrl,
                                    holder.vipIcon, R.drawable.ic_house_mvip);
                            holder.vipIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.vipIcon.setVisibility(View.GONE);
                        }
                        // A region name equal to the "sale" entry of LookupTables.typeEnglishNames
                        // gets the sale price color, and every other region gets the rent color.
                        // Both the price and its unit are recolored on every bind, so a recycled
                        // row does not keep the previous color.
                        if (house.getRegionName().equals(LookupTables.typeEnglishNames.get("sale"))) {
                            ColorStateList color_sale = ContextCompat.getColorStateList(
                                    context, R.color.price_sale);
                            holder.priceText.setTextColor(color_sale);
                            holder.priceUnitText.setTextColor(color_sale);
                        } else {
                            ColorStateList color_rent = ContextCompat.getColorStateList(
                                    context, R.color.price_rent);
                            holder.priceText.setTextColor(color_rent);
                            holder.priceUnitText.setTextColor(color_rent);
                        }
                        String coverSrc = house.getCoverSrc();
                        // The cover URL goes to the loader as it is, including empty values, with
                        // no clearing step before the load.
                        ImageLoader.getInstance().loadUrlWithDefault(coverSrc, holder.imageView);
                        // Each tag is hidden when it is null, empty or only whitespace; otherwise
                        // it is shown trimmed, so "  A  " displays as "A".
                        if (TextUtils.isEmpty(house.getTagArr1()) || house.getTagArr1().trim().equals("")) {
                            holder.tagArr1Text.setVisibility(View.GONE);
                        } else {
                            holder.tagArr1Text.setText(house.getTagArr1().trim());
                            holder.tagArr1Text.setVisibility(View.VISIBLE);
                        }
                        if (TextUtils.isEmpty(house.getTagArr2()) || house.getTagArr2().trim().equals("")) {
                            holder.tagArr2Text.setVisibility(View.GONE);
                        } else {
                            holder.tagArr2Text.setText(house.getTagArr2().trim());
                            holder.tagArr2Text.setVisibility(View.VISIBLE);
                        }
                        if (TextUtils.isEmpty(house.getTagArr3()) || house.getTagArr3().trim().equals("")) {
                            holder.tagArr3Text.setVisibility(View.GONE);
                        } else {
                            holder.tagArr3Text.setText(house.getTagArr3().trim());
                            holder.tagArr3Text.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
        return convertView;
    }

    /**
     * Writes an empty string for null or empty text and trimmed text otherwise. For example " 12 "
     * becomes "12" and null becomes "".
     */
    private void setTextOrEmpty(String text, TextView textView) {
        if (textView == null || TextUtils.isEmpty(text)) {
            textView.setText("");
        } else {
            textView.setText(text.trim());
        }
    }

    /**
     * Cached child views for all three sub-layouts, created once per inflated row and reached
     * through the row's tag.
     */
    private class FindViewHolder {
        private LinearLayout itemLayout0;
        private TextView titleTextView;
        private TextView describeTextView;
        private ImageView leftIconView;
        private CirclePoint markPoint;

        private LinearLayout itemLayout1;
        private LinearLayout itemLayout2;

        public TextView priceText;
        public TextView viewListText;
        public TextView commAndAddressText;
        public TextView priceUnitText;
        public TextView titleText;
        public ImageView vipIcon;
        public ImageView imageView;
        public TextView tagArr1Text;
        public TextView tagArr2Text;
        public TextView tagArr3Text;
    }
}
