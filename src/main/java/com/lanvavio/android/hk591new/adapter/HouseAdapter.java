/*
 * Binds House entries to one recycled row layout that shows price, area, address, title, a VIP
 * icon and a cover image. The holder kept in the view tag saves repeated lookups, and every bind
 * rewrites all of its views for the current house. The price colour depends on whether the region
 * name matches the lookup table's "sale" name.
 */
package com.lanvavio.android.hk591new.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.LookupTables;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.util.ImageLoader;

public class HouseAdapter extends BaseListAdapter<House> {

	public HouseAdapter(Context context) {
		super(context);
		inflater2 = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Protected, so subclasses can inflate their own rows with it.
	 */
	protected LayoutInflater inflater2;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HouseHolder holder = null;
		final House house = items.get(position);

		View view = convertView;
		// Inflation happens only when there is no view to recycle. Every view that is set
		// conditionally below is written in both branches, so reused rows carry nothing from the
		// previous house.
		if (view == null) {
			// 广告View
			view = inflater2.inflate(R.layout.item_agent_house, null);
			holder = new HouseHolder();
			holder.priceView = (TextView) view.findViewById(R.id.price);
			holder.viewListItemView = (TextView) view
					.findViewById(R.id.view_list_view_item);
			holder.commAddressView = (TextView) view
					.findViewById(R.id.commAndAddress);
			holder.titleView = (TextView) view.findViewById(R.id.tv_title);
			holder.mvipView = (ImageView) view.findViewById(R.id.is_mvip);
			holder.imageView = (ImageView) view.findViewById(R.id.image);
			view.setTag(holder);
		} else
			holder = (HouseHolder) view.getTag();
		// 广告View
		holder.priceView.setText(house.getPrice());
		holder.viewListItemView.setText(house.getArea());
		holder.commAddressView.setText(house.getAddress());
		holder.titleView.setText(house.getTitle());
		if (house.getIsMvip().equals("1")) {
			holder.mvipView.setVisibility(View.VISIBLE);
		} else {
			holder.mvipView.setVisibility(View.GONE);
		}
		// When the region name equals the lookup's English name for "sale", the sale colour is
		// used. Everything else gets the rent colour. A null region name throws.
		if (house.getRegionName().equals(
				LookupTables.typeEnglishNames.get("sale"))) {
			ColorStateList sale = context.getResources().getColorStateList(
					R.color.price_sale);
			holder.priceView.setTextColor(sale);
		} else {
			ColorStateList rent = context.getResources().getColorStateList(
					R.color.price_rent);
			holder.priceView.setTextColor(rent);
		}
		String coverSrc = house.getCoverSrc();
		// Loads the cover URL into the image view through the shared loader's default-image
		// variant, on each bind.
		ImageLoader.getInstance().loadUrlWithDefault(coverSrc, holder.imageView);
		// The title's tag holds the bound House, so click code can get the entry back from the
		// view.
		holder.titleView.setTag(house);
		return view;
	}

	private static class HouseHolder {
		public TextView priceView;
		public TextView viewListItemView;
		public TextView commAddressView;
		public TextView titleView;
		public ImageView mvipView;
		public ImageView imageView;
	}
}
