/*
 * List adapter for HouseEntry options, one name per row, highlighted when the entry's selected
 * flag is set. It keeps its own list, filled by setItems, and marks a single choice by id through
 * selectItem. Row clicks go unchanged to PriceSelectListener.onPriceSelected with the entry and
 * its position.
 */
package com.lanvavio.android.hk591new.activity.newhouse.adapter;

import android.app.Activity;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.newhouse.listener.PriceSelectListener;
import com.lanvavio.android.hk591new.model.entity.HouseEntry;

import java.util.ArrayList;
import java.util.List;

public class OptionAdapter extends BaseAdapter {
	private Activity activity;
	private PriceSelectListener listener;
	private List<HouseEntry> items;
	private LayoutInflater inflater;

	public OptionAdapter(Activity activity, PriceSelectListener listener) {
		this.activity = activity;
		this.listener = listener;
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		items = new ArrayList<HouseEntry>();
	}

	/**
	 * @param mItems
	 */
	public void setItems(List<HouseEntry> mItems) {
		// Null or empty input is ignored, so the previous options stay.
		if(mItems != null && mItems.size() > 0) {
			items.clear();
			items.addAll(mItems);
			// 刷新适配器
			notifyDataSetChanged();
		}
	}

	/**
	 * @param selectedItem
	 */
	public void selectItem(HouseEntry selectedItem) {
		// Selects entries with a matching id and clears all others; null clears everything. No
		// refresh is triggered, so the caller must call notifyDataSetChanged.
		if(items != null) {
			for(int i = 0; i < items.size(); i ++) {
				HouseEntry i2 = items.get(i);
				if(selectedItem != null && i2.getId() == selectedItem.getId()) {
					i2.setSelected(true);
				} else {
					i2.setSelected(false);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			// 将布局文件转化为视图对象
			convertView = inflater.inflate(R.layout.item_new_house_list_name, parent, false);
			vh = new ViewHolder(convertView);
			// 设置视图的标签
			convertView.setTag(vh);
		} else {
			// 获取当前视图对象的标签
			vh = (ViewHolder) convertView.getTag();
		}
        if(items != null && items.size() > position) {
        	HouseEntry item = items.get(position);
    		if(item != null) {
    			// Writes the row position back onto the entry on every bind.
    			item.setPosition(position);
	        	vh.nameView.setText(item.getName());
	        	vh.nameView.setClickable(false);
	        	vh.nameView.setFocusable(false);
	        	if(item.isSelected()) {
	        		vh.nameView.setTextColor(ContextCompat.getColor(activity, R.color.color_primary2));
	        	} else {
	        		vh.nameView.setTextColor(ContextCompat.getColor(activity, R.color.item_name_color));
	        	}
				vh.nameView.setTag(vh.nameView.getId(), position);
				// Rebuilt on every bind so a recycled row reports its current entry; setting the
				// listener re-enables clicking after setClickable(false).
				vh.nameView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener != null) {
							listener.onPriceSelected(item, position);
						}
					}
				});
    		}
        }
		return convertView;
	}

	private class ViewHolder {
		private TextView nameView;

		/**
		 * 初始化
		 * 
		 * @param view
		 */
		public ViewHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.tv_new_house_name);
		}

	}
}
