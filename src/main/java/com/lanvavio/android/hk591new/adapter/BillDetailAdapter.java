/*
 * Lists AreaInfo entries as bill rows, choosing the icon and money colour from each entry's id and
 * postcode. Each holder records the layout's own icon and money colour when it is created. Every
 * bind restores those defaults before styling, so recycled rows show only the current entry's
 * look. The list is held by reference, and getCount treats a null list as empty.
 */
package com.lanvavio.android.hk591new.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.AreaInfo;

import java.util.List;

/**
 * 账单明细
 * 
 */
public class BillDetailAdapter extends BaseAdapter {

	public BillDetailAdapter(Context context, List<AreaInfo> bills) {
		this.context = context;
		this.bills = bills;
	}



	private Context context;

	private List<AreaInfo> bills;

	@Override
	public int getCount() {
		// A null or empty list gives 0 rows, so getView and getItem are not asked for any
		// position.
		return (bills != null && bills.size() > 0) ? bills.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return bills.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BillDetailHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_bill_detail, null);
			holder = new BillDetailHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BillDetailHolder) convertView.getTag();
		}
		// The guard leaves the row unbound when the position is past the end of the list, which
		// can happen if the shared list shrinks before notifyDataSetChanged.
		if (bills != null && bills.size() > position) {
			AreaInfo bill = bills.get(position);
			// An id of "1" picks the icon by postcode and sets green money text. "2" sets the fee
			// icon and orange text. "3" sets only the refund icon. Other ids keep the layout's
			// icon and colour.
			holder.iconView.setImageDrawable(holder.defaultIcon);
			holder.moneyView.setTextColor(holder.defaultMoneyColors);
			if (bill.getId().equals("1")) {
				// Within id "1", postcode "31" picks the kandeng icon and any other postcode the
				// purchase icon. A null postcode throws.
				if(bill.getPostcode().equals("31")) {
					holder.iconView.setImageResource(R.drawable.icon_kandeng);
				} else {
					holder.iconView.setImageResource(R.drawable.icon_goumai);// 购买
				}
				holder.moneyView.setTextColor(Color.parseColor("#2dbe7c"));
			} else if (bill.getId().equals("2")) {
				holder.iconView.setImageResource(R.drawable.icon_jiaofei);// 缴费
				holder.moneyView.setTextColor(Color.parseColor("#ff6600"));
			} else if (bill.getId().equals("3")) {
				holder.iconView.setImageResource(R.drawable.icon_tuixian);// 退款
			}

			holder.signStrView.setText(bill.getName());
			holder.postTimeView.setText(bill.getDistrict());
			// The money column shows the street field, and the state column shows the region
			// field.
			holder.moneyView.setText(bill.getStreet());
			holder.stateView.setText(bill.getRegion());
			holder.signStrVipView.setText(bill.getCode());
		}
		return convertView;
	}

	private class BillDetailHolder {

		public BillDetailHolder(View convertView) {
			iconView = (ImageView) convertView.findViewById(R.id.iv_bill_icon);
			signStrView = (TextView) convertView.findViewById(R.id.tv_signStr);
			signStrVipView = (TextView) convertView.findViewById(R.id.tv_signStr_vip);
			postTimeView = (TextView) convertView.findViewById(R.id.tv_posttime);
			moneyView = (TextView) convertView.findViewById(R.id.tv_money);
			stateView = (TextView) convertView.findViewById(R.id.tv_state);
			// These are captured at inflation, before any bind changes the views, so they are the
			// layout's own defaults.
			defaultIcon = iconView.getDrawable();
			defaultMoneyColors = moneyView.getTextColors();
		}

		private ImageView iconView;
		private TextView signStrView;
		private TextView signStrVipView;
		private TextView postTimeView;
		private TextView moneyView;
		private TextView stateView;
		private Drawable defaultIcon;
		private ColorStateList defaultMoneyColors;
	}
}
