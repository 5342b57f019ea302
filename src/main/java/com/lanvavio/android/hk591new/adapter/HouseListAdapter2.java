/*
 * Binds House records to list rows. Each row shows price and unit, area, address, title, a cover
 * photo, a badge for houses whose getIsMvip is "1", and up to three tag labels. The badge URL is
 * read once in the constructor from IconJsonParser's "vipPic" entry and shared by every row. Each
 * bind resets every shown field, including hiding the three new-house icons, so a recycled row
 * keeps nothing from the house it showed before. Images load through the ImageLoader singleton.
 */
package com.lanvavio.android.hk591new.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.LookupTables;
import com.lanvavio.android.hk591new.filter.IconJsonParser;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.util.ImageLoader;

import java.util.List;

public class HouseListAdapter2 extends BaseAdapter {
    private List<House> houseList;
    private Context context;
    private String vipPicUrl;

    public HouseListAdapter2(Context context, List<House> houses) {
        this.houseList = houses;
        this.context = context;
        // The URL string is stored here, so a change to the icon data after construction does not
        // reach this adapter.
        vipPicUrl = IconJsonParser.getIconInfo(context, "vipPic").get("pic_url");
    }

    @Override
    public int getCount() {
        if (houseList != null) {
            return houseList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list gives null; any other position must lie inside the list, or get
        // throws IndexOutOfBoundsException.
        if (houseList != null && houseList.size() > 0) {
            return houseList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // houseList is not checked here, because a list view only calls getView for positions
        // below getCount, and getCount is 0 for a null list.
        House house = houseList.get(position);
        HouseListHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_house_list, null);

            holder = new HouseListHolder();
            holder.priceView = (TextView) view.findViewById(R.id.price);
            holder.viewCountView = (TextView) view.findViewById(R.id.view_list_view_item);
            holder.commAddressView = (TextView) view.findViewById(R.id.commAndAddress);
            holder.priceUnitView = (TextView) view.findViewById(R.id.price_unit);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.mvipIcon = (ImageView) view.findViewById(R.id.is_mvip);
            holder.photoView = (ImageView) view.findViewById(R.id.image);
            holder.newHouseIcon = (ImageView) view.findViewById(R.id.is_new_house);
            holder.newHouseIcon2 = (ImageView) view.findViewById(R.id.is_new_house_2);
            holder.newHouseIcon3 = (ImageView) view.findViewById(R.id.is_new_house_3);
            holder.tagView1 = (TextView) view.findViewById(R.id.tag_arr_1);
            holder.tagView2 = (TextView) view.findViewById(R.id.tag_arr_2);
            holder.tagView3 = (TextView) view.findViewById(R.id.tag_arr_3);
            view.setTag(holder);
        } else {
            holder = (HouseListHolder) view.getTag();
        }

        // These icons are hidden on every bind, and nothing in this adapter shows them.
        holder.newHouseIcon.setVisibility(View.GONE);
        holder.newHouseIcon2.setVisibility(View.GONE);
        holder.newHouseIcon3.setVisibility(View.GONE);

        setTextOrEmpty(house.getPrice(), holder.priceView);
        setTextOrEmpty(house.getPriceUnit(), holder.priceUnitView);
        setTextOrEmpty(house.getArea(), holder.viewCountView);
        // getAddress is trimmed before setTextOrEmpty sees it, so it must be non-null; the other
        // four fields may be null and then show as empty.
        setTextOrEmpty(house.getAddress().trim(), holder.commAddressView);
        setTextOrEmpty(house.getTitle(), holder.titleView);

        // getIsMvip must be non-null. For "1" the badge is loaded from vipPicUrl, with
        // ic_house_mvip passed as its placeholder, and shown; any other value hides it.
        if (house.getIsMvip().equals("1")) {
            ImageLoader.getInstance().loadUrlWithPlaceholder(
                    vipPicUrl, holder.mvipIcon, R.drawable.ic_house_mvip);
            holder.mvipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mvipIcon.setVisibility(View.GONE);
        }

        // getRegionName must be non-null. Only a region equal to the "sale" English name gets the
        // sale price color; every other value, including an empty one, gets the rent color, and
        // the unit always matches the price.
        if (house.getRegionName().equals(LookupTables.typeEnglishNames.get("sale"))) {
            ColorStateList color = context.getResources().getColorStateList(R.color.price_sale);
            holder.priceView.setTextColor(color);
            holder.priceUnitView.setTextColor(color);
        } else {
            ColorStateList color = context.getResources().getColorStateList(R.color.price_rent);
            holder.priceView.setTextColor(color);
            holder.priceUnitView.setTextColor(color);
        }
        String coverSrc = house.getCoverSrc();
        ImageLoader.getInstance().loadUrlWithDefault(coverSrc, holder.photoView);

        // TextUtils.isEmpty catches null and "", and the trim test catches whitespace-only tags
        // such as "  ". A tag therefore shows, trimmed, only when it has visible text.
        if (!TextUtils.isEmpty(house.getTagArr1()) && !house.getTagArr1().trim().equals("")) {
            holder.tagView1.setText(house.getTagArr1().trim());
            holder.tagView1.setVisibility(View.VISIBLE);
        } else {
            holder.tagView1.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(house.getTagArr2()) && !house.getTagArr2().trim().equals("")) {
            holder.tagView2.setText(house.getTagArr2().trim());
            holder.tagView2.setVisibility(View.VISIBLE);
        } else {
            holder.tagView2.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(house.getTagArr3()) && !house.getTagArr3().trim().equals("")) {
            holder.tagView3.setText(house.getTagArr3().trim());
            holder.tagView3.setVisibility(View.VISIBLE);
        } else {
            holder.tagView3.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * Writes the trimmed text, or "" for null or empty text, so a reused row never keeps the
     * previous house's value; e.g. " 1,200 " is shown as "1,200".
     */
    private void setTextOrEmpty(String text, TextView textView) {
        if (textView == null || TextUtils.isEmpty(text)) {
            textView.setText("");
        } else {
            textView.setText(text.trim());
        }
    }

    /**
     * Holds the views looked up once per inflated row and is stored as the row's tag.
     */
    private class HouseListHolder {
        public TextView priceView;
        public TextView viewCountView;
        public TextView commAddressView;
        public TextView priceUnitView;
        public TextView titleView;
        public ImageView mvipIcon;
        public ImageView photoView;
        public ImageView newHouseIcon;
        public ImageView newHouseIcon2;
        public ImageView newHouseIcon3;
        public TextView tagView1;
        public TextView tagView2;
        public TextView tagView3;
    }

}
