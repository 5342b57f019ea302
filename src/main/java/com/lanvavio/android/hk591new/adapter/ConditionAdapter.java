/*
 * Shows subscription conditions as one text row each, taking the text from each map's "content"
 * key with every space removed, and hides the divider under the last row. Each inflated row keeps
 * its views in a holder stored as the view's tag, so a reused row skips the lookups.
 */
package com.lanvavio.android.hk591new.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;

import java.util.Map;

/**
 * 訂閱條件列表適配器
 */
public class ConditionAdapter extends BaseListAdapter<Map<String, String>> {

    public ConditionAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConditionHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_subscription_condition, null);
            holder = new ConditionHolder();
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.dividerView = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (ConditionHolder) convertView.getTag();
        }
        if (getItems() != null && getItems().size() > position) {
            Map<String, String> map = getItems().get(position);
            if (map != null) {
                // A missing "content" key shows an empty row.
                String content = map.containsKey("content") ? map.get("content") : "";
                // Every space is removed, e.g. "2 rooms 1 hall" is shown as "2rooms1hall".
                holder.contentView.setText(content.replace(" ",""));
            }
            // Both branches set visibility because rows are reused, and a row that was last before
            // would otherwise keep its divider hidden after it moves up.
            if (position == getItems().size() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    private class ConditionHolder {
        private TextView contentView; // 文字描述
        private View dividerView; // 下分隔線
    }
}
