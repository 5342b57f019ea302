/*
 * Shows home-page advertisement images in a banner and handles taps on them. Each row is a map
 * with a photo_src picture, a view target, a title and an optional Bundle under "bundle", whose
 * url is offered to LinkInterceptor first. If the interceptor declines, the view value opens
 * either an in-app activity by class name or an external URI. The tap is then tracked under the
 * row's title.
 */
package com.lanvavio.android.hk591new.ui.main.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.ActivityLauncher;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.LinkInterceptor;
import com.valtavik.fast.utils.JsonUtils;
import com.youth.banner.adapter.BannerAdapter;

import java.util.HashMap;
import java.util.List;

public class HomeBannerAdapter extends BannerAdapter<HashMap<String, Object>, HomeBannerAdapter.BannerImageHolder> {

    /**
     * Used for the package-name check, for launching activities and for tracking.
     */
    private Context context;
    @Override
    public void onBindView(BannerImageHolder holder, final HashMap<String, Object> item, int position, int size) {
        String photoSrc = JsonUtils.getString(item, "photo_src");

        // A row with a photo is cropped and shows the default picture while loading. A row without
        // one shows the default picture stretched with FIT_XY. The scale type is set in both
        // branches because holders are recycled.
        if(!TextUtils.isEmpty(photoSrc)) {
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int bgCorner = (int) BaseApplication.getInstance().getResources().getDimension( R.dimen.imageCorneCorm);
            ImageLoader.getInstance().loadRoundedImage(photoSrc, holder.imageView, bgCorner, R.drawable.picture_default);
        }else {
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            int bgCorner = (int) BaseApplication.getInstance().getResources().getDimension( R.dimen.imageCorneCorm);
            ImageLoader.getInstance().loadRoundedImage(R.drawable.picture_default, holder.imageView, bgCorner);
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (item != null) {
                        String view = JsonUtils.getString(item, "view");
                        String title = JsonUtils.getString(item, "title");
                        Bundle bundle;
                        // Without a bundle entry an empty Bundle is used, so the url lookup and
                        // the launched activity still get a non-null bundle. A value that is not a
                        // Bundle throws ClassCastException, which the outer catch swallows.
                        if(item.containsKey("bundle")) {
                            bundle = (Bundle) item.get("bundle");
                        } else {
                            bundle = new Bundle();
                        }
                        String url = JsonUtils.getString(bundle,"url");
                        // The view field is read only when LinkInterceptor.handle returns false.
                        if(!LinkInterceptor.handle(context, url)) {
                            if(!TextUtils.isEmpty(view)) {
                                // An in-app class name opens that screen; anything else is opened as a URI
                                if(view.contains(context.getPackageName())) {
                                    try {
                                        // If the class is missing, only the stack trace is printed
                                        // and the tap is still tracked.
                                        Class<?> clazz = Class.forName(view);
                                        ActivityLauncher.launch(context, clazz, bundle);
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // If no app can handle the URI, startActivity throws
                                    // ActivityNotFoundException. The outer catch then skips the
                                    // tracking call.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(view));
                                    context.startActivity(intent);
                                }
                            }
                        }

                        // Runs whether or not a screen was opened, as long as nothing above threw.
                        EventTracker.trackEvent(context, "广告栏", "ad", title  + "广告点击");
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public BannerImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The view is built in code, so full-size layout params are set here. The CENTER_CROP set
        // here is replaced for each row in onBindView.
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new BannerImageHolder(imageView);
    }

    public HomeBannerAdapter(Context context, List<HashMap<String, Object>> data) {
        super(data);
        this.context = context;
    }

    class BannerImageHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        public BannerImageHolder(@NonNull ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
