/*
 * Shows rows described by string maps (name, content, hint, is_edit, is_must, alias), with either
 * a read-only text or an editor per row. The adapter is itself a TextWatcher. Each row's editor
 * has a watcher that first sets changedPosition to the row's current position and then calls the
 * adapter's onTextChanged. That method writes the typed text back into the row's map under "value"
 * and "content", but only for rows whose alias is "email". Binding stores the position in the
 * holder before setting editor text, so setText notifications already point at the right row.
 */
package com.lanvavio.android.hk591new.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;

import java.util.Map;

/**
 * 發佈訂閱
 * 
 * 
 */
public class SubscriptionAdapter extends BaseListAdapter<Map<String, String>> implements TextWatcher {

	public SubscriptionAdapter(Context context) {
		super(context);
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubscriptionHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_edit_subscription, null);
			holder = new SubscriptionHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.editView = (TextView) convertView.findViewById(R.id.et_content);
			// Each row's editor has its own text watcher, which tells the adapter which row changed.
			final SubscriptionHolder rowHolder = holder;
			holder.editView.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// holder.position is updated on every bind, so a recycled row reports the
					// position it shows now, not the one it was created for.
					changedPosition = rowHolder.position;
					SubscriptionAdapter.this.onTextChanged(s, start, before, count);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
			});
			holder.rightIconView = (ImageView) convertView
					.findViewById(R.id.iv_right_icon);
			convertView.setTag(holder);
		} else {
			holder = (SubscriptionHolder) convertView.getTag();
		}
		if (items != null && items.size() > position) {
			Map<String, String> map = items.get(position);
			// This must come before setText on the editor below. That setText fires this row's
			// watcher, which reads the position to pick the map to update.
			holder.position = position;
			// A missing name or content falls back to eight spaces, which keeps the row's text
			// from being empty.
			String name = map.containsKey("name") ? map.get("name") : "        ";
			String content = map.containsKey("content") ? map.get("content") : "        ";
			holder.nameView.setText(name);
			holder.contentView.setText(content);
			String hint = map.containsKey("hint") ? map.get("hint") : "";
			String isEdit = map.containsKey("is_edit") ? map.get("is_edit") : "false";
			// Only the exact string "true" shows the editor. It is filled with content, so for an
			// "email" row the watcher writes that same content back into the map.
			if (isEdit.equals("true")) {
				holder.editView.setText(content);
				holder.editView.setVisibility(View.VISIBLE);
				holder.contentView.setVisibility(View.GONE);
				holder.rightIconView.setVisibility(View.GONE);
			} else {
				holder.editView.setVisibility(View.GONE);
				holder.contentView.setVisibility(View.VISIBLE);
				holder.rightIconView.setVisibility(View.GONE);
			}
			// The hint is set only when non-empty, so a recycled editor keeps the last hint it was
			// given when the current row has none.
			if (!hint.equals("")) {
				holder.editView.setHint(hint);
			}

			String isMust = map.containsKey("is_must") ? map.get("is_must") : "0";
			// Only "1" marks the row as required. The label is then rebuilt as the name followed
			// by an orange asterisk.
			if (isMust.equals("1")) {
				holder.nameView.setText(buildColoredLabel(name, "*"));
			}
		}
		return convertView;
	}

	private class SubscriptionHolder {
		private TextView nameView;
		private TextView contentView;
		private TextView editView;
		private ImageView rightIconView;
		private int position;
	}

	/**
	 * Row index of the editor that fired last. It starts at -1, so the lookup in onTextChanged
	 * fails and is ignored until some row's watcher has run.
	 */
	private int changedPosition = -1;
	/**
	 * Joins the label and suffix, then colours the label grey and the suffix orange. For example,
	 * "Email" and "*" give "Email*", grey over 0 to 5 and orange over 5 to 6.
	 */
	private SpannableStringBuilder buildColoredLabel(String label, String truePart) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(label);
		stringBuffer.append(truePart);
		SpannableStringBuilder sp = new SpannableStringBuilder(stringBuffer.toString());
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, label.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#F57C00")), label.length(), stringBuffer.toString().length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			// Only the row whose editor changed is updated, and only when its alias is "email". An
			// unknown row throws here, and the catch ignores it.
			Map<String, String> map = items.get(changedPosition);
			// Rows without an alias key are left alone. Values for any other alias are never
			// written.
			if (map.containsKey("alias")) {
				String alias = map.containsKey("alias") ? map.get("alias") : "";
				if (alias.equals("email")) {
					map.put("value", s.toString());
					map.put("content", s.toString());
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}
}
