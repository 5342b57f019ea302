/*
 * Supplies the pages of a photo banner from a list of image URL strings. The banner library calls
 * onCreateHolder to inflate one item layout per page and onBindView to load that page's image into
 * it. Empty or null URLs fall back to a bundled placeholder drawable instead of a network load.
 */
package com.lanvavio.android.hk591new.ui.recommend.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class PhotoBannerAdapter extends BannerAdapter<String, PhotoBannerAdapter.PhotoBannerHolder> {

    public PhotoBannerAdapter(List<String> data) {
        super(data);
    }

    @Override
    public PhotoBannerHolder onCreateHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.recommend_list_banner_item, parent, false);
        return new PhotoBannerHolder(layout);
    }

    @Override
    public void onBindView(PhotoBannerHolder holder, String data, int position, int size) {
        if (!TextUtils.isEmpty(data)) {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().loadRoundedImage(data, holder.image, (int) BaseApplication.getInstance().getResources().getDimension(R.dimen.banner_height), R.drawable.def_img_house);
        } else {
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.getInstance().loadRoundedImage(R.drawable.def_img_little_house, holder.image, (int) BaseApplication.getInstance().getResources().getDimension(R.dimen.banner_height));
        }

    }

    /**
     * Holds the single ImageView of a banner page, looked up once when the layout is inflated.
     */
    class PhotoBannerHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public PhotoBannerHolder(@NonNull View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
        }
    }
}
