/*
 * List adapter for HouseItem sub-areas where several rows can be checked at once. Each row shows
 * "name(count)", and a check icon plus highlight colour when selected. Selection is kept on the
 * items themselves: checkByNames, clearChecks and clearUnlimited change it, getCheckedItems reads
 * it back, and row clicks go to AreaSelectListener.onDistrictSelected. Toggling is left to that
 * listener. setItems fills an owned list and ignores null or empty input.
 */
package com.lanvavio.android.hk591new.activity.newhouse.adapter;

import android.app.Activity;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.newhouse.listener.AreaSelectListener;
import com.lanvavio.android.hk591new.model.entity.HouseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * SubAreaAdapter.java
 *
 */
public class SubAreaAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HouseItem> items;
	private LayoutInflater inflater;
	private AreaSelectListener listener;

	public SubAreaAdapter(Activity activity, AreaSelectListener listener) {
		this.activity = activity;
		items = new ArrayList<HouseItem>();
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
	}

	/**
	 * @param mItems
	 */
	public void setItems(List<HouseItem> mItems) {
		// Null or empty input is ignored, leaving the previous sub-areas.
		if(mItems != null && mItems.size() > 0) {
			items.clear();
			items.addAll(mItems);
			// 刷新适配器
			notifyDataSetChanged();
		}
	}

	/**
	 * @param selectItems
	 */
	public void checkByNames(List<String> selectItems) {
		// Matches on getValue, not getName, and only adds selections without clearing others, so
		// call clearChecks first for an exact set. E.g. values [a,b,c] with input [c,a] select a
		// and c; setting j to size ends the inner loop at the first match.
		if(items != null && selectItems != null) {
			for(int i = 0; i < items.size(); i ++) {
				HouseItem i2 = items.get(i);
				if(i2 != null) {
					for(int j = 0; j < selectItems.size(); j ++) {
						if(i2.getValue().equals(selectItems.get(j))) {
							i2.setSelected(true);
							j = selectItems.size();
						}
					}
				}
			}
			// 刷新适配器
			notifyDataSetChanged();
		}
	}

	/**
	 * No refresh is triggered here.
	 */
	public void clearChecks() {
		if(items != null) {
			for(int i = 0; i < items.size(); i ++) {
				HouseItem i2 = items.get(i);
				if(i2 != null) {
					i2.setSelected(false);
				}
			}
		}
	}

	/**
	 * 取消首项"不限"的选中状态
	 */
	public void clearUnlimited() {
		// Only the first row is examined, and only when its name is exactly "不限"; other rows are
		// untouched and no refresh is triggered.
		if(items != null && items.size() > 0) {
			HouseItem i2 = items.get(0);
			if(i2 != null && !TextUtils.isEmpty(i2.getName()) && i2.getName().equals("不限")) {
				i2.setSelected(false);
			}
		}
	}

	public List<HouseItem> getCheckedItems() {
		// A fresh list in display order; it is empty, never null, when nothing is checked.
		List<HouseItem> checkItems = new ArrayList<HouseItem>();
		if(items != null && items.size() > 0) {
			for(int i = 0; i < items.size(); i ++) {
				HouseItem i2 = items.get(i);
				if(i2 != null && i2.isSelected()) {
					checkItems.add(i2);
				}
			}
		}
		return checkItems;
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
        	HouseItem item = items.get(position);
    		if(item != null) {
    			// Writes the row position back onto the item on every bind.
    			item.setPosition(position);
	        	vh.nameView.setText(item.getName() + "(" + item.getCount() + ")");
	        	vh.nameView.setClickable(false);
	        	vh.nameView.setFocusable(false);
	        	if(item.isSelected()) {
					// Icon and colour are both set in each branch, so a recycled row never keeps a
					// stale check mark.
					vh.checkIcon.setVisibility(View.VISIBLE);
	        		vh.nameView.setTextColor(ContextCompat.getColor(activity, R.color.color_primary2));
	        	} else {
	    			vh.checkIcon.setVisibility(View.GONE);
	        		vh.nameView.setTextColor(ContextCompat.getColor(activity, R.color.item_name_color));
	        	}
				vh.nameView.setTag(vh.nameView.getId(), position);
				// Rebuilt on every bind so a recycled row reports its current item; setting the
				// listener re-enables clicking after setClickable(false).
				vh.nameView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener != null) {
							listener.onDistrictSelected(item, position);
						}
					}
				});
    		}
        }
		return convertView;
	}

	private class ViewHolder {
		private TextView nameView;
		private ImageView checkIcon;

		/**
		 * 初始化
		 * 
		 * @param view
		 */
		public ViewHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.tv_new_house_name);
			checkIcon = (ImageView) view.findViewById(R.id.iv_is_check);
		}

	}
}
