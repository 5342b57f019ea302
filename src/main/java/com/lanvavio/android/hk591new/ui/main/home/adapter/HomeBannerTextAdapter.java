/*
 * Turns a list of strings into banner pages of search-hint text. A tap on a page is passed to an
 * optional selection listener with the tapped view, its text and its position.
 */
package com.lanvavio.android.hk591new.ui.main.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class HomeBannerTextAdapter extends BannerAdapter<String, HomeBannerTextAdapter.BannerTextHolder> {
    private HouseTypeSelectListener listener;

    public HomeBannerTextAdapter(List<String> data,HouseTypeSelectListener listener) {
        super(data);
        this.listener = listener;
    }

    @Override
    public void onBindView(BannerTextHolder holder, final String text, final int position, int size) {
        holder.textView.setText(text);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps do nothing.
                if(listener != null) {
                    listener.onSelect(holder.textView, text, position);
                }
            }
        });
    }

    @Override
    public BannerTextHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Inflated with the application context but against the parent with attachToRoot false.
        // This keeps the layout's own params without adding the view to the parent.
        View view = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.view_search, parent, false);

        return new BannerTextHolder(view);
    }

    class BannerTextHolder extends RecyclerView.ViewHolder {
        public final TextView textView;
        public BannerTextHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.hint);
        }
    }
}
