/*
 * Lists search keyword strings in a RecyclerView and reports a tapped keyword, with its position,
 * to a listener. Unlike the house adapters, setKeywords replaces the whole list instead of
 * appending to it, and clearKeywords empties it. Both trigger a full refresh, and onBindViewHolder
 * then sets each row's text and wires its tap.
 */
package com.lanvavio.android.hk591new.ui.english.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.valtavik.fast.listener.HouseTypeSelectListener;

import java.util.ArrayList;
import java.util.List;

public class SearchKeywordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> keywords = new ArrayList<>();
    private HouseTypeSelectListener<String> itemClickListener;

    public void clearKeywords() {
        keywords.clear();
        this.notifyDataSetChanged();
    }

    public void setKeywords(List<String> items) {
        // A null argument leaves the current keywords in place, while an empty list clears them
        // and refreshes.
        if (items != null) {
            keywords.clear();
            keywords.addAll(items);
            this.notifyDataSetChanged();
        }
    }

    public void setItemClickListener(HouseTypeSelectListener<String> listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Returns the list size, or 0 when the list is empty.
        if (keywords != null && keywords.size() > 0) {
            return keywords.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Skips holders of any other type and positions past the end of the list, so a stale bind
        // after clearKeywords does not throw.
        if (holder == null || !(holder instanceof SearchKeywordViewHolder) || keywords == null || keywords.size() <= position) {
            return;
        }

        final String keyword = keywords.get(position);
        SearchKeywordViewHolder viewHolder = (SearchKeywordViewHolder) holder;
        viewHolder.keywordText.setText(keyword);
        // The listener sits on the text view itself, not on the whole row, so only taps on the
        // text reach it.
        viewHolder.keywordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onSelect(view, keyword, position);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(BaseApplication.getInstance())
                .inflate(2131493247, viewGroup, false);
        return new SearchKeywordViewHolder(view);
    }

    private class SearchKeywordViewHolder extends RecyclerView.ViewHolder {
        private TextView keywordText;

        public SearchKeywordViewHolder(View itemView) {
            super(itemView);
            keywordText = (TextView) itemView.findViewById(R.id.keywordText);
        }
    }
}
