/*
 * Fills a comparison table where each row is a map: "ratio" goes to the first column and "text1"
 * to "text5" to five more, and any missing key shows as empty. An optional "color" key colors the
 * whole row. Without it the first column is dark (#333333), and the five text columns are dark on
 * row 0 but lighter (#666666) on every later row, which sets row 0 apart as the header. The
 * caller's list is kept as given, not copied.
 */
package com.lanvavio.android.hk591new.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;

import java.util.List;
import java.util.Map;

public class ContrastTableAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> dataList;

	public ContrastTableAdapter(Context context, List<Map<String, String>> dataList){
		this.dataList = dataList;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// dataList must be non-null here and in getItem; only getView checks it.
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContrastHolder holder = null; 
		if( null == convertView ){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mmcontrast, null);
			holder = new ContrastHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ContrastHolder) convertView.getTag();
		}
		// A position past the end of the list returns the row without binding it.
		if( null != dataList && dataList.size() >  position ){
			Map<String, String> temp = dataList.get(position);
			holder.ratioView.setText(temp.containsKey("ratio") ? temp.get("ratio") : "" );
			holder.text1View.setText(temp.containsKey("text1") ? temp.get("text1") : "" );
			holder.text2View.setText(temp.containsKey("text2") ? temp.get("text2") : "" );
			holder.text3View.setText(temp.containsKey("text3") ? temp.get("text3") : "" );
			holder.text4View.setText(temp.containsKey("text4") ? temp.get("text4") : "" );
			holder.text5View.setText(temp.containsKey("text5") ? temp.get("text5") : "" );
			// A "color" value must be a string Color.parseColor accepts, such as "#RRGGBB", or it
			// throws IllegalArgumentException.
			holder.ratioView.setTextColor(Color.parseColor(temp.containsKey("color") ? temp.get("color") : "#333333"));
			// Row 0 is the header: with no "color" key, its texts use the same dark default as the
			// first column.
			if (position == 0) {
				holder.text1View.setTextColor(Color.parseColor(temp.containsKey("color") ? temp.get("color") : "#333333"));
				holder.text2View.setTextColor(Color.parseColor(temp.containsKey("color") ? temp.get("color") : "#333333"));
				holder.text3View.setTextColor(Color.parseColor(temp.containsKey("color") ? temp.get("color") : "#333333"));
				holder.text4View.setTextColor(Color.parseColor(temp.containsKey("color") ? temp.get("color") : "#333333"));
				holder.text5View.setTextColor(Color.parseColor(temp.containsKey("color") ? temp.get("color") : "#333333"));
			}
			else {
				// Later rows fall back to the lighter gray, so their text columns read softer than
				// the first column's #333333.
				holder.text1View.setTextColor(Color.parseColor(temp.containsKey("color") ? temp.get("color") : "#666666"));
				holder.text2View.setTextColor(Color.parseColor(temp.containsKey("color") ? temp.get("color") : "#666666"));
				holder.text3View.setTextColor(Color.parseColor(temp.containsKey("color") ? temp.get("color") : "#666666"));
				holder.text4View.setTextColor(Color.parseColor(temp.containsKey("color") ? temp.get("color") : "#666666"));
				holder.text5View.setTextColor(Color.parseColor(temp.containsKey("color") ? temp.get("color") : "#666666"));
			}
		}
		return convertView;
	}

	private class ContrastHolder {
		private TextView ratioView; //對比欄目
		private TextView text1View; //第1行文字
		private TextView text2View; //第2行文字
		private TextView text3View; //第3行文字
		private TextView text4View;
		private TextView text5View;
		/**
		 * All six views are looked up once per inflated row and reused on every later bind.
		 */
		public ContrastHolder(View view){
			ratioView = (TextView) view.findViewById(R.id.tv_ratio);
			text1View = (TextView) view.findViewById(R.id.tv_text1);
			text2View = (TextView) view.findViewById(R.id.tv_text2);
			text3View = (TextView) view.findViewById(R.id.tv_text3);
			text4View = (TextView) view.findViewById(R.id.tv_text4);
			text5View = (TextView) view.findViewById(R.id.tv_text5);
		}
	}

}
