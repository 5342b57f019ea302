/*
 * Shows each ContactInfo as one row, reusing the holder kept in the view tag. The name goes in the
 * title, the phone in the post-time view, the email in the money view and the note in the status
 * view.
 */
package com.lanvavio.android.hk591new.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.ContactInfo;

/**
 * 银行列表
 * 
 * 
 */
public class BankListAdapter extends BaseListAdapter<ContactInfo> {

	public BankListAdapter(Context context) {
		super(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private LayoutInflater inflater;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactInfo bill = items.get(position);
		BankListHolder holder = null;
		// Only a new row is inflated and looked up. A recycled row reuses its holder, and all four
		// texts are overwritten below, so no stale values remain.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_bank_list, null);
			holder = new BankListHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.postTimeView = (TextView) convertView.findViewById(R.id.tv_posttime);
			holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
			holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		} else
			holder = (BankListHolder) convertView.getTag();
		holder.titleView.setText(bill.getName());
		holder.postTimeView.setText(bill.getPhone());
		holder.moneyView.setText(bill.getEmail());
		holder.statusView.setText(bill.getNote());
		// The title's tag holds the bound ContactInfo, so a click handler can read the entry
		// straight from the view.
		holder.titleView.setTag(bill);
		return convertView;
	}


	private static class BankListHolder {
		public TextView titleView;
		public TextView postTimeView;
		public TextView moneyView;
		public TextView statusView;
	}

}
