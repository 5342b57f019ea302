/*
 * Shows keyword search suggestions. Each row has a category, a title, an optional subtitle and an
 * optional listing total, and the current search keyword is highlighted in the title and subtitle.
 * State lives in three places: the copied item list, the keyword set by setKeyword or cleared by
 * reset, and a mode flag. Each setter refreshes all rows, so onBindViewHolder rebuilds every row
 * from that state. Only the last row can show the "more" view, and only while mode is zero or
 * negative. Taps on a row go to the listener with its map and position.
 */
package com.lanvavio.android.hk591new.ui.sale.search.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.TextHighlighter;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SaleKeywordSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<HashMap<String, String>> items;
    private HouseTypeSelectListener<HashMap<String, String>> onItemClickListener;
    /**
     * Text to highlight. An empty string turns highlighting off.
     */
    private String keyword = "";
    /**
     * Only compared with zero. A positive value hides the "more" view on the last row.
     */
    private int mode = 0;

    public SaleKeywordSearchAdapter() {
        items = new ArrayList<>();
    }

    /**
     * Clears the keyword and the rows together but keeps the mode and the listener.
     */
    public void reset(){
        this.keyword = "";
        items.clear();
        notifyDataSetChanged();
    }
    public void setMode(int mode) {
        this.mode = mode;
        this.notifyDataSetChanged();
    }

    /**
     * Null is ignored and an empty list clears the rows. Otherwise the given maps are copied in.
     */
    public void setItems(List<HashMap<String, String>> items) {
        if (items != null) {
            this.items.clear();
            if (items.size() > 0) {
                this.items.addAll(items);
            }
            this.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(HouseTypeSelectListener<HashMap<String, String>> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof KeywordViewHolder) {
            KeywordViewHolder holder = (KeywordViewHolder) viewHolder;
            if (items != null && items.size() > i && i >= 0) {
                HashMap<String, String> item = items.get(i);
                holder.categoryView.setText(JsonUtils.getString(item, "category"));
                String title = JsonUtils.getString(item, "title");//标题
                String subtitle = JsonUtils.getString(item, "subtitle");//副标题
                String keywordType = JsonUtils.getString(item, "keyword_type");//关键字类型
                //"rest" 类型的标题加上引号显示
                if (keywordType.equals("rest")) {
                    title = "“" + title + "” 相關放盤";
                }
                holder.titleView.setText(title);
                if (!TextUtils.isEmpty(subtitle)) {
                    holder.subtitleView.setText(subtitle);
                    holder.subtitleView.setVisibility(View.VISIBLE);
                } else {
                    holder.subtitleView.setVisibility(View.GONE);
                }
                // A total of "35" is shown as "35放盤", and an empty total hides the view.
                String total = JsonUtils.getString(item, "total");
                if (!TextUtils.isEmpty(total)) {
                    holder.totalView.setText(total + "放盤");
                    holder.totalView.setVisibility(View.VISIBLE);
                } else {
                    holder.totalView.setVisibility(View.GONE);
                }
                // The plain text set above stays unless it contains the keyword as an exact,
                // case-sensitive substring. In that case it is replaced by TextHighlighter's
                // result for that keyword and the given colour.
                if (!TextUtils.isEmpty(this.keyword)) {
                    if (!TextUtils.isEmpty(title) && title.contains(this.keyword)) {
                        CharSequence highlightText = TextHighlighter.highlight(title, this.keyword, "#FF8000");
                        holder.titleView.setText(highlightText);
                    }
                    // The subtitle is only highlighted when it is non-empty, which also means its
                    // view was made visible above.
                    if (!TextUtils.isEmpty(subtitle) && subtitle.contains(this.keyword)) {
                        CharSequence highlightText = TextHighlighter.highlight(subtitle, this.keyword, "#FF8000");
                        holder.subtitleView.setText(highlightText);
                    }
                }
                // Every branch sets the visibility of both views because holders are recycled.
                // With mode 0 and five rows, row 4 shows "more" and no divider, while rows 0 to 3
                // show a divider and no "more".
                if (i == items.size() - 1) {
                    if (mode > 0) {
                        holder.moreView.setVisibility(View.GONE);
                    } else {
                        holder.moreView.setVisibility(View.VISIBLE);
                    }
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.moreView.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.VISIBLE);
                }
                //设置点击事件
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //点击事件
                        if (onItemClickListener != null) {
                            onItemClickListener.onSelect(view, item, i);
                        }
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(BaseApplication.getAppContext()).inflate(R.layout.item_sale_search_result_keyword, viewGroup, false);
        RecyclerView.ViewHolder viewHolder = new KeywordViewHolder(view);
        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow row order.
        return position;
    }

    private class KeywordViewHolder extends RecyclerView.ViewHolder {
        private TextView categoryView;
        private TextView titleView;
        private TextView subtitleView;
        private TextView totalView;
        private TextView moreView;
        private RelativeLayout itemLayout;
        private View divider;

        public KeywordViewHolder(@NonNull View itemView) {
            super(itemView);
            categoryView = itemView.findViewById(R.id.sale_search_keyword_category);
            titleView = itemView.findViewById(R.id.sale_search_keyword_name);
            subtitleView = itemView.findViewById(R.id.sale_search_keyword_address);
            totalView = itemView.findViewById(R.id.sale_search_keyword_record);
            itemLayout = itemView.findViewById(R.id.sale_search_keyword_layout);
            moreView = itemView.findViewById(R.id.sale_search_keyword_all_item);
            divider = itemView.findViewById(R.id.sale_search_keyword_line);
        }
    }
}
