/*
 * Renders the right-hand sub-type rows of the popup, colouring each title by an external tick list
 * where "1" means ticked, and optionally showing a check icon. The tick list is held by reference,
 * so its owner edits it in place and calls notifyDataSetChanged instead of passing a new list.
 */
package com.lanvavio.android.hk591new.view.popup.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;

import java.util.List;

/**
 * 二级列表右邊多選ListView畫面
 */
public class MultiChoiceAdapter extends ArrayAdapter<String> {
    private List<String> ticks;// 被勾選的list
    private int selectedPosition;// 被勾選位置
    private boolean blueHighlight = false;// 將藍色當 選項
    private boolean showCheckIcon = false;// 是否顯示圖示
    private int layoutRes, normalRes, pressRes;// layout , normal背景, select背景

    public MultiChoiceAdapter(Context context, int resource, List<String> titles, int normal, int press) {
        super(context, resource, titles);
        initStyles(resource, normal, press);
    }

    public void setCheckIconVisible(boolean needShowIcon) {
        this.showCheckIcon = needShowIcon;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setBlueHighlight(boolean isBlue) {
        this.blueHighlight = isBlue;
    }

    /**
     * The list must be at least as long as the item list, since getView indexes it by row position
     * without a size check.
     */
    public void setTicks(List<String> ticks) {
        this.ticks = ticks;
    }

    private void initStyles(int layoutRes, int normalRes, int pressRes) {
        this.layoutRes = layoutRes;
        this.normalRes = normalRes;
        this.pressRes = pressRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String title = getItem(position);
        ViewHolder holder;
        // Rows are reused: the holder is created once per inflated view and fetched from its tag
        // afterwards.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.checkView = (ImageView) convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(title);
        // With no tick list set, rows keep whatever colour and icon they already had.
        if (ticks != null) {
            boolean isSelectedItem = (ticks.get(position) != null && ticks.get(position).equals("1")) ? true : false;
            if (isSelectedItem) {
                if (blueHighlight) {
                    holder.titleView.setTextColor(Color.parseColor("#1d7ad7"));
                } else {
                    holder.titleView.setTextColor(Color.parseColor("#ff5400"));
                }
                // The icon is set only when enabled; the unticked branch always clears it, so a
                // recycled row does not keep a check from an earlier position.
                if (showCheckIcon) {
                    holder.checkView.setImageResource(R.drawable.ic_done_orange_24dp);
                    holder.checkView.setFocusable(false);
                }
            } else {
                // Both branches set a colour, so a reused row never keeps the colour of its
                // previous position.
                holder.titleView.setTextColor(Color.parseColor("#282828"));
                holder.checkView.setImageDrawable(null);
            }
        }
        return convertView;
    }

    /**
     * Maintaining the corresponding layout control instance
     */
    private class ViewHolder {
        TextView titleView;
        ImageView checkView;
    }
}
