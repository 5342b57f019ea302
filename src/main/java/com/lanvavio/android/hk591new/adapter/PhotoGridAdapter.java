/*
 * Shows a grid of photos described by maps whose "file_path" key gives the image and whose
 * "is_checked" key holds "1" or "0". Tapping a photo flips "is_checked" in the shared list,
 * updates the dark overlay and indicator, and reports the change through OnPhotoCheckedListener. A
 * new selection is allowed only while selectedPaths.size() plus
 * HousePublishActivity.getSelectedCount() is below 15. Rows are addressed only by position.
 */
package com.lanvavio.android.hk591new.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.publish.view.HousePublishActivity;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.ViewUtils;
import com.lanvavio.android.hk591new.widget.ToastHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 相册-照片显示Adapter
 */
public class PhotoGridAdapter extends BaseAdapter {

    /**
     * Holds the caller's list itself, not a copy, so check states written here are visible to the
     * caller.
     */
    private ArrayList<LinkedHashMap<String, String>> photos;// 照片资源
    /**
     * Only its size is read here, as part of the selection cap.
     */
    private ArrayList<String> selectedPaths;
    private Context context;
    private OnPhotoCheckedListener listener;

    public PhotoGridAdapter(Context context, ArrayList<LinkedHashMap<String, String>> photos, ArrayList<String>
            selectedPaths, OnPhotoCheckedListener listener) {
        this.selectedPaths = selectedPaths;
        this.listener = listener;
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {// 没缓存
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_photo, null);
        }
        final ImageView imageView = (ImageView) ViewUtils.findView(convertView, R.id.iv_grid_main);// 主面板
        final ImageView indicator = (ImageView) ViewUtils.findView(convertView, R.id.iv_grid_indicator);// 选中状态
        // 显示照片
        final LinkedHashMap<String, String> item = photos.get(position);
        // A missing "file_path" sends "" to the loader.
        String filePath = "";
        if (item.containsKey("file_path")) {
            filePath = item.get("file_path");
        }
        ImageLoader.getInstance().loadUrlWithDefault(filePath, imageView);
        // A new listener is set on every bind and captures this bind's position and map, so a
        // recycled cell always toggles the photo it currently shows.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs "is_checked" present in every map, because get is followed by equals
                // without a null check.
                if (item.get("is_checked").equals("1")) {// 已选中
                    indicator.setVisibility(View.INVISIBLE);
                    imageView.setColorFilter(null);
                    photos.get(position).put("is_checked", "0");
                    listener.onPhotoChecked(position, false);
                } else if (selectedPaths.size() + HousePublishActivity.getSelectedCount() < 15) {
                    indicator.setVisibility(View.VISIBLE);
                    imageView.setColorFilter(Color.parseColor("#77000000"));
                    photos.get(position).put("is_checked", "1");
                    listener.onPhotoChecked(position, true);
                } else {
                    ToastHelper.showCustomToast(context, "最多只能選擇15張");
                }
            }
        });

        // Overlay and indicator are rebuilt from the map on every bind, since a recycled cell may
        // carry another photo's state.
        if (item.get("is_checked").equals("1")) {
            indicator.setVisibility(View.VISIBLE);
            imageView.setColorFilter(Color.parseColor("#77000000"));
        } else {
            indicator.setVisibility(View.INVISIBLE);
            imageView.setColorFilter(null);
        }
        return convertView;
    }

    public interface OnPhotoCheckedListener {
        void onPhotoChecked(int position, boolean isChecked);
    }
}
