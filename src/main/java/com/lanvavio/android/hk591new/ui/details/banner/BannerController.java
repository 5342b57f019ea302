/*
 * Turns a JSON detail response into a swipeable photo banner. loadBanner reads the image URL array
 * at data.photos.maxphoto, inflates one page per non-empty URL, and hands the pages to a new
 * BannerPagerAdapter on the activity's ViewPager. The controller registers itself as the
 * page-change listener, so each selected page refreshes the "current / total" indicator; the
 * indicator stays hidden until at least one page exists. Tapping a page opens GalleryActivity with
 * the full path list and the tapped index, and also reports that index to the optional
 * DetailActionListener. The activity's layout must already contain the four view ids looked up in
 * the constructor.
 */
package com.lanvavio.android.hk591new.ui.details.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.GalleryActivity;
import com.lanvavio.android.hk591new.ui.details.listener.DetailActionListener;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerController implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private TextView currentText;
    private TextView totalText;
    private LinearLayout tagLayout;
    private BannerPagerAdapter adapter;
    private Activity activity;
    private DetailActionListener listener;
    /**
     * Image URLs in page order. Entry i here matches page i in the pager and the index tagged on
     * that page's ImageView, and the click handler depends on that match.
     */
    private List<String> imagePaths;

    public BannerController(Activity activity) {
        this.activity = activity;
        imagePaths = new ArrayList<>();

        viewPager = this.activity.findViewById(R.id.view_pager_detail_banner);
        currentText = this.activity.findViewById(R.id.tv_detail_banner_cur);
        totalText = this.activity.findViewById(R.id.tv_detail_banner_total);
        tagLayout = this.activity.findViewById(R.id.ll_detail_banner_tag);

        // The indicator starts hidden, so an empty or rejected response never shows a bare "0 /
        // 0".
        tagLayout.setVisibility(View.GONE);
    }

    public void setListener(DetailActionListener listener) {
        this.listener = listener;
    }

    /**
     * The banner is rebuilt only when status is "1" and the photo array is non-empty; otherwise
     * the existing pages and paths are left as they were. The method is synchronized, so two
     * responses cannot interleave clearing and refilling imagePaths.
     */
    public synchronized void loadBanner(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject json = JsonUtils.toJsonObject(result);
                String status = JsonUtils.getString(json, "status");
                if (status.equals("1")) {
                    JSONObject dataJson = JsonUtils.getJsonObject(json, "data");
                    JSONObject photosJson = JsonUtils.getJsonObject(dataJson, "photos");
                    JSONArray picsJson = JsonUtils.getJsonArray(photosJson, "maxphoto");
                    if (picsJson != null
                            && picsJson.length() > 0) {
                        if (imagePaths == null) {
                            imagePaths = new ArrayList<>();
                        } else {
                            // Reset so the tag indexes restart at 0 for the new batch. Click
                            // handlers read this field when the tap happens, so they always see
                            // the latest list.
                            imagePaths.clear();
                        }

                        List<View> viewList = new ArrayList<>();
                        for (int i = 0; i < picsJson.length(); i++) {
                            String path = JsonUtils.getStringAt(picsJson, i);
                            if (!TextUtils.isEmpty(path)) {
                                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View view = inflater.inflate(R.layout.fragment_house_detail_pic, null);

                                ImageView imageView = view.findViewById(R.id.iv_house_detail_head);
                                ImageLoader.getInstance().loadUrlOrDefault(path, imageView);
                                // The tag is taken from imagePaths.size() before the add below, so
                                // it equals the page's index even when empty paths are skipped.
                                // For example, with ["a", "", "b"] the pages for a and b get 0 and
                                // 1. The tag is keyed by the view's own id.
                                imageView.setTag(imageView.getId(), imagePaths.size());
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (activity != null) {
                                            Intent intent = new Intent();
                                            intent.setClass(activity, GalleryActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("isHideActionBar", "0");
                                            bundle.putInt("index", (Integer) v.getTag(v.getId()));
                                            // The gallery receives every banner path joined by ",
                                            // " (for example "u1, u2, u3") and starts at the
                                            // tapped index.
                                            bundle.putString("paths", TextUtils.join(", ", imagePaths));
                                            intent.putExtras(bundle);
                                            activity.startActivity(intent);
                                            AnalyticsTracker.trackDetailPage("其他操作", "banner");
                                        }

                                        if (listener != null) {
                                            listener.onBannerClick((Integer) v.getTag(v.getId()));
                                        }
                                    }
                                });

                                imagePaths.add(path);
                                viewList.add(view);
                            }
                        }

                        // A fresh adapter on each load replaces all previous pages.
                        adapter = new BannerPagerAdapter(viewList);
                        viewPager.setAdapter(adapter);
                        viewPager.setOnPageChangeListener(this);

                        // Shows "1 / n", where n counts only the non-empty paths. If every path
                        // was empty, n is 0 and the indicator is hidden.
                        updateIndicator(0, viewList.size());
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * selectedIndex is zero-based and is shown one-based. For example, index 2 of 5 shows "3" and
     * " / 5".
     */
    private void updateIndicator(int selectedIndex, int total) {
        if (total > 0) {
            currentText.setText(selectedIndex + 1 + "");
            totalText.setText(" / " + total);
            tagLayout.setVisibility(View.VISIBLE);
        } else {
            currentText.setText("0");
            totalText.setText(" / 0");
            tagLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // adapter is null until the first successful loadBanner.
        if (adapter != null) {
            updateIndicator(position, adapter.getCount());
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
}
