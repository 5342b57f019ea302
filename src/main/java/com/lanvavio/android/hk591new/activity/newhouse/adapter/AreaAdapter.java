/*
 * List adapter for top-level area groups (HouseGroup), each shown as "name(count)" in one TextView
 * coloured by its selected flag. Selection lives on the model objects themselves: selectPosition
 * clears every group and all their sub-items before marking one, and getSelectedItem reads the
 * flags back. Row clicks are not acted on here but forwarded to AreaSelectListener.onAreaSelected
 * with the group and its position.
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
import com.lanvavio.android.hk591new.activity.newhouse.listener.AreaSelectListener;
import com.lanvavio.android.hk591new.model.entity.HouseGroup;
import com.lanvavio.android.hk591new.model.entity.HouseItem;

import java.util.ArrayList;
import java.util.List;

public class AreaAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Owned list: setItems replaces its contents rather than the reference, so a caller's list is
	 * not kept.
	 */
	private ArrayList<HouseGroup> items;
	private LayoutInflater inflater;
	private AreaSelectListener listener;

	public AreaAdapter(Activity activity, AreaSelectListener listener) {
		this.activity = activity;
		items = new ArrayList<HouseGroup>();
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
	}

	/**
	 * @param mItems
	 */
	public void setItems(List<HouseGroup> mItems) {
		// Null or empty input is ignored, leaving the previous groups on screen.
		if(mItems != null && mItems.size() > 0) {
			items.clear();
			items.addAll(mItems);
			// 刷新适配器
			notifyDataSetChanged();
		}
	}

	/**
	 * @param position
	 */
	public void selectPosition(int position) {
		// Clearing comes first, so an out-of-range position leaves nothing selected, and in that
		// case no refresh is triggered.
		clearSelection();
		if(items.size() > position && position >= 0) {
			HouseGroup item = items.get(position);
			item.setSelected(true);
			// 刷新适配器
			notifyDataSetChanged();
		}
	}

	/**
	 * Resets groups and their sub-items but does not call notifyDataSetChanged; callers using it
	 * alone must refresh.
	 */
	public void clearSelection() {
		if(items != null) {
			for(int i = 0; i < items.size(); i ++) {
				HouseGroup i2 = items.get(i);
				if(i2 != null) {
					i2.setSelected(false);
					List<HouseItem> subs = i2.getSubItems();
					if(subs != null && subs.size() > 0) {
						for(int j = 0; j < subs.size(); j ++) {
							HouseItem j2 = subs.get(j);
							if(j2 != null) {
								j2.setSelected(false);
							}
						}
					}
				}
			}
		}
	}

	public HouseGroup getSelectedItem() {
		// Falls back to the first group when none is flagged and returns null only for an empty
		// list. Setting i to size stops at the first flagged group, e.g. flags [false,true,true]
		// give index 1.
		HouseGroup selectedItem = null;
		if(items != null && items.size() > 0) {
			selectedItem = items.get(0);
		}
		for(int i = 0; i < items.size(); i ++) {
			if(items.get(i).isSelected()) {
				selectedItem = items.get(i);
				i = items.size();
			}
		}
		return selectedItem;
	}

	/**
	 * @return the items
	 */
	public List<HouseGroup> getItems() {
		return items;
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
        	HouseGroup item = items.get(position);
    		if(item != null) {
    			// Writes the row position back onto the group on every bind.
    			item.setPosition(position);
	        	vh.nameView.setText(item.getName() + "(" + item.getCount() + ")");
	        	vh.nameView.setClickable(false);
	        	vh.nameView.setFocusable(false);
	        	if(item.isSelected()) {
	        		vh.nameView.setTextColor(ContextCompat.getColor(activity, R.color.color_primary2));
	        	} else {
	        		vh.nameView.setTextColor(ContextCompat.getColor(activity, R.color.item_name_color));
	        	}
				vh.nameView.setTag(vh.nameView.getId(), position);
				// setOnClickListener makes the view clickable again, so this listener still fires.
				// It is rebuilt on every bind, so a recycled row reports the group it currently
				// shows.
				vh.nameView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener != null) {
							listener.onAreaSelected(item, position);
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
