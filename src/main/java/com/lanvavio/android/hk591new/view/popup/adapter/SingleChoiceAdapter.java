/*
 * Renders the left-hand category rows, colouring each title by a shared tick list where "1" means
 * ticked. It also stores a selected position for its owner to read, starting at -1 until set.
 */
package com.lanvavio.android.hk591new.view.popup.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;

import java.util.List;

/**
 * 二级列表左边单选ListView画面
 */
public class SingleChoiceAdapter extends ArrayAdapter<String> {
    /**
     * 勾選狀態的List
     */
    private List<String> ticks;
    /**
     * 被勾选的位置
     */
    private int selectedPosition;
    /**
     * 按鈕layout , normal背景, select背景
     */
    private int layoutRes, normalRes, pressRes;
    /**
     * 是否以藍色顯示已勾選項目
     */
    private boolean blueHighlight = false;

    public SingleChoiceAdapter(Context context, int resource, List<String> titles, int normal, int press) {
        super(context, resource, titles);
        initStyles(resource, normal, press);
    }

    /**
     * getView never reads this value; the popup reads it to find which category a right-side click
     * belongs to.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setBlueHighlight(boolean isBlue) {
        this.blueHighlight = isBlue;
    }

    public void setTicks(List<String> ticks) {
        this.ticks = ticks;
    }

    private void initStyles(int layoutRes, int normalRes, int pressRes) {
        this.layoutRes = layoutRes;
        this.normalRes = normalRes;
        this.pressRes = pressRes;
        // -1 means no row is selected until setSelectedPosition is called.
        this.selectedPosition = -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String title = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // The holder is created once per inflated row and reused through the view's tag.
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(title);
        // The size check lets a tick list shorter than the item list through; rows past its end
        // keep their previous colour.
        if (ticks != null && ticks.size() > position) {
            // Any value other than "1", including "" and null, shows the row in the normal dark
            // colour.
            boolean isSelectedItem = (ticks.get(position) != null && ticks.get(position).equals("1")) ? true : false;
            if (isSelectedItem) {
                if (blueHighlight) {
                    holder.titleView.setTextColor(Color.parseColor("#1d7ad7"));
                } else {
                    holder.titleView.setTextColor(Color.parseColor("#ff5400"));
                }
            } else {
                holder.titleView.setTextColor(Color.parseColor("#282828"));
            }
        }
        return convertView;
    }

    /**
     * Maintaining the corresponding layout control instance
     */
    private class ViewHolder {
        TextView titleView;
    }
}
