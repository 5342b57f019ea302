/*
 * Builds the house-detail media banner: bindData parses a JSON response into pages made by
 * BannerItemFactory (VR and video pages first, then photos, then floor plans) and puts them on the
 * activity's ViewPager through a BannerPagerAdapter. vrVideoCount and imageCount mark where each
 * section starts. Tab clicks use them to move the pager, and page changes use them to highlight
 * the matching tab and update the page counter. Clicking a page either reports a media index to
 * the DetailCallback or opens PhotoAlbumActivity with the agent's contact fields, the image lists
 * and a start position.
 */
package com.lanvavio.android.hk591new.ui.details.view.banner;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.details.PhotoAlbumActivity;
import com.lanvavio.android.hk591new.ui.details.listener.DetailCallback;
import com.lanvavio.android.hk591new.ui.details.model.VideoModel;
import com.lanvavio.android.hk591new.ui.details.view.banner.factory.BannerItemFactory;
import com.valtavik.fast.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerView implements ViewPager.OnPageChangeListener {

    private HouseDetailActivity activity;
    private DetailCallback callback;

    private ViewPager viewPager;
    private BannerPagerAdapter adapter;

    private TextView currentIndexText;
    private TextView totalText;
    private LinearLayout indexLayout;
    private LinearLayout tabLayout;
    private TextView vrTab;
    private TextView imageTab;
    private TextView floorPlanTab;

    /**
     * Full-size URLs of the kept photo pages, in page order. Photo clicks open the album at an
     * index into this list, after the VR and video offset.
     */
    private List<String> imageList;
    /**
     * Floor-plan URLs in page order, rebuilt on each bindData call.
     */
    private List<String> patternImageList;

    private String vrUrl = "";
    private String vrBackgroundImg = "";
    private String isEstateImg = "";
    /**
     * Photo pages are built only while this equals "1". bindData overwrites it from the hasimg
     * field.
     */
    private String hasImg = "1";
    private String agentAvatar = "";
    private String agentName = "";
    private String mobile = "";
    private String email = "";
    private String whatsApp = "";
    private String hideMobile = "";
    private String whatsAppUrl = "";
    private String userId = "";
    private String imName = "";
    private String im = "";
    private String postId = "";
    private String houseType = "";
    /**
     * Read from the response as a number. It keeps its previous value when the field is empty or
     * not numeric.
     */
    private long whatsAppRemindTime = 0L;
    private House house = null;
    /**
     * Count of VR and video pages at the start of the pager, so the first photo page sits at this
     * position.
     */
    private int vrVideoCount = 0;
    /**
     * Number of image pages kept from the photo array; skipped entries are not counted.
     */
    private int imageCount = 0;
    private String saleVideo = "";

    /**
     * Filled by parseVideos with each video that has a URL, including any whose page bindData
     * skipped. It is handed to the album as is.
     */
    private ArrayList<VideoModel> videoList = new ArrayList<>();


    /**
     * Must run after the activity's content view is set, since every view is looked up by id. The
     * page counter and the tab bar start hidden until bindData decides what to show.
     */
    public BannerView(HouseDetailActivity mActivity) {
        activity = mActivity;

        imageList = new ArrayList<>();
        patternImageList = new ArrayList<>();

        viewPager = activity.findViewById(R.id.house_banner_view_pager);
        currentIndexText = activity.findViewById(R.id.house_tv_current_index);
        totalText = activity.findViewById(R.id.house_tv_total);
        indexLayout = activity.findViewById(R.id.house_banner_index_layout);
        indexLayout.setVisibility(View.GONE);
        tabLayout = activity.findViewById(R.id.house_tab_ll);
        tabLayout.setVisibility(View.GONE);
        vrTab = activity.findViewById(R.id.banner_vr_tab);
        activity.findViewById(R.id.banner_vr_tab_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The VR and video section, when present, starts at page 0.
                viewPager.setCurrentItem(0);
            }
        });
        imageTab = activity.findViewById(R.id.banner_image_tab);
        activity.findViewById(R.id.banner_image_tab_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tab is highlighted right away; onPageSelected then sets it again once the
                // page changes.
                selectTab("image");
                viewPager.setCurrentItem(vrVideoCount);
                EventTracker.trackEvent(activity, "詳情頁", "detail", "相片分類點擊");
            }
        });
        floorPlanTab = activity.findViewById(R.id.banner_floor_plan_tab);
        activity.findViewById(R.id.banner_floor_plan_tab_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab("floor_plan");
                // Floor plans follow all photo pages. With 3 VR and video pages and 5 photos, the
                // first floor plan is page 8.
                viewPager.setCurrentItem(vrVideoCount + imageCount);
                EventTracker.trackEvent(activity, "詳情頁", "detail", "平面圖分類點擊");
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // No adapter exists before bindData, so there is nothing to index yet.
        if (adapter != null) {
            updateIndicator(position, adapter.getCount());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Highlights one tab and dims the other two. "vr" and "floor_plan" pick those tabs; any other
     * string, such as "image", picks the photo tab.
     */
    private void selectTab(String type) {
        if (type.equals("vr")) {
            vrTab.setTextColor(Color.parseColor("#ffffff"));
            vrTab.setBackgroundResource(R.drawable.home_tab_ll_bg_on);

            floorPlanTab.setTextColor(Color.parseColor("#000000"));
            floorPlanTab.setBackgroundResource(R.drawable.home_tab_ll_bg_off);

            imageTab.setTextColor(Color.parseColor("#000000"));
            imageTab.setBackgroundResource(R.drawable.home_tab_ll_bg_off);
        } else if (type.equals("floor_plan")) {
            floorPlanTab.setTextColor(Color.parseColor("#ffffff"));
            floorPlanTab.setBackgroundResource(R.drawable.home_tab_ll_bg_on);

            vrTab.setTextColor(Color.parseColor("#000000"));
            vrTab.setBackgroundResource(R.drawable.home_tab_ll_bg_off);

            imageTab.setTextColor(Color.parseColor("#000000"));
            imageTab.setBackgroundResource(R.drawable.home_tab_ll_bg_off);
        } else {
            imageTab.setTextColor(Color.parseColor("#ffffff"));
            imageTab.setBackgroundResource(R.drawable.home_tab_ll_bg_on);

            floorPlanTab.setTextColor(Color.parseColor("#000000"));
            floorPlanTab.setBackgroundResource(R.drawable.home_tab_ll_bg_off);

            vrTab.setTextColor(Color.parseColor("#000000"));
            vrTab.setBackgroundResource(R.drawable.home_tab_ll_bg_off);
        }
    }

    /**
     * imgPosition indexes the album's combined order of VR, videos, photos and floor plans. The ""
     * + prefix turns each value into a String, so a null field arrives as the text "null". Any
     * exception while building or starting the intent is swallowed, so a failed open shows
     * nothing.
     */
    private void openPhotoAlbum(int imgPosition) {
        try {
            Intent intent = new Intent();
            intent.setClass(activity, PhotoAlbumActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("avatar", "" + agentAvatar);
            bundle.putString("agent_name", "" + agentName);
            bundle.putString("im", "" + im);
            bundle.putString("hide_mobile", "" + hideMobile);
            bundle.putString("whatsapp", "" + whatsApp);
            bundle.putString("whats_app_url", "" + whatsAppUrl);
            bundle.putLong("whats_app_remind_time", whatsAppRemindTime);
            bundle.putString("email", "" + email);
            bundle.putString("mobile", "" + mobile);
            bundle.putString("user_id", "" + userId);
            bundle.putString("im_name", "" + imName);
            bundle.putString("post_id", "" + postId);
            bundle.putString("house_type", "" + houseType);
            bundle.putString("is_estate_img", "" + isEstateImg);
            bundle.putString("sale_video", "" + saleVideo);
            // The lists are handed over by reference through the cast; the ArrayList instances
            // created in the constructor implement Serializable.
            if (imageList != null) {
                bundle.putSerializable("image_list", (Serializable) imageList);
            }
            if (patternImageList != null) {
                bundle.putSerializable("pattern_image_list", (Serializable) patternImageList);
            }
            if (house != null) {
                bundle.putSerializable("house", house);
            }
            bundle.putString("vr_background_img", "" + vrBackgroundImg);
            bundle.putString("vr_url", "" + vrUrl);
            bundle.putParcelableArrayList("video_list", videoList);
            bundle.putInt("img_position", imgPosition);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } catch (Exception ignore) {

        }

    }

    /**
     * Clicks read the callback when they happen, so it may be set before or after bindData.
     */
    public void setCallback(DetailCallback callback) {
        this.callback = callback;
    }

    private void notifyVrClick() {
        if (callback != null) {
            // -2 marks the VR page. Videos are reported as -1, -3, -4 and so on, so they never
            // take this value.
            callback.onMediaClick(-2);
        }
    }

    /**
     * Used for fully transcoded videos with a cover image. notifyVideoPlay sends the same index
     * for all other videos.
     */
    private void notifyVideoClick(int index) {
        if (callback != null) {
            callback.onMediaClick(index);
        }
    }

    private void notifyVideoPlay(int index) {
        if (callback != null) {
            callback.onMediaClick(index);
        }
    }

    /**
     * With a VR URL and 3 parsed videos, tapping the photo at list position 2 opens the album at 1
     * + 3 + 2 = 6.
     */
    private void onImageClick(int position, View view) {
        // album positions start after the VR page and the videos
        int index = 0;
        if (!TextUtils.isEmpty(vrUrl)) {
            index += 1;
        }
        if (videoList != null && videoList.size() > 0) {
            index += videoList.size();
        }
        openPhotoAlbum(index + position);
        activity.trackAction("大图");
        activity.trackClick("查看大圖");
    }

    /**
     * A floor plan's album index counts VR, videos and every kept photo before it. With a VR URL,
     * 2 videos and 4 photos, the floor plan at position 1 opens at 1 + 2 + 4 + 1 = 8.
     */
    private void onPatternClick(int position, View view) {
        int index = 0;
        if (!TextUtils.isEmpty(vrUrl)) {
            index += 1;
        }
        if (videoList != null && videoList.size() > 0) {
            index += videoList.size();
        }

        // imageList must already hold this bind's photos, which bindData ensures by filling it
        // before any floor-plan page exists.
        index += imageList.size();

        openPhotoAlbum(index + position);
    }

    /**
     * The tab follows the section the page falls in. With vrVideoCount 2 and imageCount 5, pages
     * 0–1 pick VR, pages 2–6 pick photos, and page 7 onward picks floor plans.
     */
    private void updateIndicator(int current, int total) {
        if (current < vrVideoCount) {
            selectTab("vr");
        } else if (current < vrVideoCount + imageCount) {
            selectTab("image");
        } else {
            selectTab("floor_plan");
        }
        if (total > 0) {
            // The counter is 1-based: page 3 of 9 reads "4" and " / 9".
            currentIndexText.setText(current + 1 + "");
            totalText.setText(" / " + total);
            indexLayout.setVisibility(View.VISIBLE);
        } else {
            indexLayout.setVisibility(View.GONE);
        }
    }

    public void setSaleVideo(String saleVideo) {
        this.saleVideo = saleVideo;
    }

    /**
     * Rebuilds the whole banner and the agent fields from one response. Any exception stops the
     * rest silently, and fields already parsed keep their new values. Calls are synchronized so
     * two binds cannot interleave their list updates.
     */
    public synchronized void bindData(String jsonStr, House mHouse) {
        try {
            // House fields are taken even when the JSON is empty or rejected.
            if (mHouse != null) {
                house = mHouse;
                postId = mHouse.getPostId();
                houseType = mHouse.getHouseType();
            }

            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject object = JsonUtils.parseObject(jsonStr);
                String status = JsonUtils.getString(object, "status");
                // Any status other than "1" leaves the pages and agent fields from the previous
                // bind untouched.
                if (status.equals("1")) {
                    JSONObject dataObj = JsonUtils.getObject(object, "data");
                    JSONObject photosObj = JsonUtils.getObject(dataObj, "photos");
                    JSONArray maxPhotoArray = JsonUtils.getArray(photosObj, "maxphoto");
                    JSONArray thumbPhotoArray = JsonUtils.getArray(photosObj, "thumbphoto");

                    JSONObject patternPhotosObj = JsonUtils.getObject(dataObj, "pattern_photos");
                    JSONArray patternMaxPhotoArray = JsonUtils.getArray(patternPhotosObj, "max_photo");

                    vrUrl = JsonUtils.getString(dataObj, "observation_360");
                    vrBackgroundImg = JsonUtils.getString(dataObj, "background_img_360");

                    isEstateImg = JsonUtils.getString(dataObj, "is_estate_img");
                    hasImg = JsonUtils.getString(dataObj, "hasimg");

                    JSONObject patternVideoObj = JsonUtils.getObject(dataObj, "pattern_video");
                    JsonUtils.getObject(patternVideoObj, "video_list");
                    JSONArray videoArray = JsonUtils.getArray(dataObj, "video_list");

                    // index counts the sections present: VR/video, photos and floor plans. More
                    // than one section shows the tab bar.
                    int index = 0;
                    List<View> itemViews = new ArrayList<>();
                    BannerItemFactory itemFactory = new BannerItemFactory();
                    // Reset on each bind so counts from an earlier response cannot shift where the
                    // sections start.
                    vrVideoCount = 0;

                    boolean hasVr = false;
                    // The VR tab covers both the 360 view and videos, so either one is enough to
                    // show it.
                    if (!TextUtils.isEmpty(vrUrl) || (videoArray != null && videoArray.length() > 0)) {
                        hasVr = true;
                    }
                    if (hasVr) {
                        vrTab.setVisibility(View.VISIBLE);

                        index = 1;

                        if (!TextUtils.isEmpty(vrUrl)) {
                            vrVideoCount++;

                            View vrItemView = itemFactory.createVrView(activity,
                                    vrBackgroundImg,
                                    vrUrl,
                                    this::notifyVrClick);
                            itemViews.add(vrItemView);
                        }

                        if (videoArray != null && videoArray.length() > 0) {
                            List<VideoModel> mList = parseVideos(videoArray);

                            // i indexes the list parseVideos kept, so the reported indexes skip
                            // videos that had no URL.
                            for (int i = 0; i < mList.size(); i++) {
                                VideoModel videoModel = mList.get(i);
                                String isCompleteTranscode = videoModel.isCompleteTranscode;
                                // The first video is reported to the callback as -1 and video i
                                // after it as -(i + 2), so none takes the VR page's -2.
                                int finalIndex = i == 0 ? -1 : -(i + 2);
                                // A fully transcoded video gets a page only if it has a cover
                                // image; any other video always gets one. Each page raises
                                // vrVideoCount so the photo section starts after it.
                                if ("1".equals(isCompleteTranscode)) {
                                    if (!TextUtils.isEmpty(videoModel.videoImg)) {
                                        vrVideoCount++;

                                        View vrItemView = itemFactory.createVideoView(activity,
                                                videoModel,
                                                () -> notifyVideoClick(finalIndex));
                                        itemViews.add(vrItemView);
                                    }
                                } else {
                                    vrVideoCount++;

                                    View videoItemView = itemFactory.createVideoView(activity,
                                            videoModel,
                                            () -> notifyVideoPlay(finalIndex));
                                    itemViews.add(videoItemView);
                                }

                            }
                        }
                    } else {
                        vrTab.setVisibility(View.GONE);
                    }

                    // Both are reset before parsing, so a rebind replaces the photo list rather
                    // than appending to it.
                    imageCount = 0;
                    imageList.clear();
                    if (hasImg.equals("1")) {
                        if (maxPhotoArray != null && maxPhotoArray.length() > 0) {
                            for (int j = 0; j < maxPhotoArray.length(); j++) {
                                String bigPhotoUrl = JsonUtils.getStringAt(maxPhotoArray, j);
                                String smallPhotoUrl = JsonUtils.getStringAt(thumbPhotoArray, j);
                                // An entry is kept when either the full-size or the thumbnail URL
                                // is present. The page shows the thumbnail, while the album list
                                // gets the full-size URL, even if that is empty.
                                if (!TextUtils.isEmpty(bigPhotoUrl) || !TextUtils.isEmpty(smallPhotoUrl)) {
                                    imageList.add(bigPhotoUrl);
                                    // The click position counts kept entries only, matching the
                                    // album list.
                                    int finalindex = imageList.size() - 1;
                                    View bigPhotoitemView = itemFactory
                                            .createImageView(activity, smallPhotoUrl,
                                                    (view) -> onImageClick(finalindex, view));
                                    itemViews.add(bigPhotoitemView);
                                }
                            }
                            // Counts kept entries only. For example, 6 photos with one blank in
                            // both arrays give 5 pages.
                            imageCount = imageList.size();
                            // The photo section counts toward the tab bar whenever the array is
                            // non-empty, even if every entry was skipped.
                            index++;
                            imageTab.setVisibility(View.VISIBLE);
                        } else {
                            imageTab.setVisibility(View.GONE);
                        }
                    } else {
                        imageTab.setVisibility(View.GONE);
                    }

                    patternImageList.clear();
                    // Only entries with a URL become pages. The floor-plan tab shows whenever the
                    // array is non-empty, even if all of its entries were blank.
                    if (patternMaxPhotoArray != null && patternMaxPhotoArray.length() > 0) {
                        for (int j = 0; j < patternMaxPhotoArray.length(); j++) {
                            String patternBigPhotoUrl = JsonUtils.getStringAt(patternMaxPhotoArray, j);
                            if (!TextUtils.isEmpty(patternBigPhotoUrl)) {
                                patternImageList.add(patternBigPhotoUrl);
                                int finalPatternIndex = patternImageList.size() - 1;
                                View bigPhotoitemView = itemFactory
                                        .createImageView(activity, patternBigPhotoUrl,
                                                (view) -> onPatternClick(finalPatternIndex, view));
                                itemViews.add(bigPhotoitemView);
                            }
                        }
                        index++;
                        floorPlanTab.setVisibility(View.VISIBLE);
                    } else {
                        floorPlanTab.setVisibility(View.GONE);
                    }
                    // With only photos, index is 1 and the bar stays hidden. Photos plus floor
                    // plans give 2 and show it.
                    if (index > 1) {
                        tabLayout.setVisibility(View.VISIBLE);
                    } else {
                        tabLayout.setVisibility(View.GONE);
                    }
                    // Each bind replaces the old pages with a new adapter. The listener is
                    // attached afterward so later page changes update the tab and counter.
                    adapter = new BannerPagerAdapter(itemViews);
                    viewPager.setAdapter(adapter);
                    viewPager.setOnPageChangeListener(this);

                    // The first page is shown without a page change, so the tab and counter are
                    // set for page 0 here. An empty banner hides the counter.
                    updateIndicator(0, itemViews.size());

                    String time = JsonUtils.getString(dataObj, "whats_app_remind_time");
                    try {
                        if (!TextUtils.isEmpty(time)) {
                            whatsAppRemindTime = Long.parseLong(time);
                        }
                    } catch (Exception ignore) {

                    }

                    // Only the first agent supplies contact fields. Without a list, the values
                    // from an earlier bind remain.
                    JSONArray agentListArray = JsonUtils.getArray(dataObj, "agentList");
                    if (agentListArray != null && agentListArray.length() > 0) {
                        JSONObject mAgentObj = JsonUtils.getObjectAt(agentListArray, 0);
                        if (mAgentObj != null) {
                            agentAvatar = JsonUtils.getString(mAgentObj, "avatar");
                            agentName = JsonUtils.getString(mAgentObj, "show_name_txt");
                            mobile = JsonUtils.getString(mAgentObj, "mobile");
                            email = JsonUtils.getString(mAgentObj, "email");
                            whatsApp = JsonUtils.getString(mAgentObj, "whatsapp");
                            hideMobile = JsonUtils.getString(mAgentObj, "hide_mobile");
                            whatsAppUrl = JsonUtils.getString(mAgentObj, "whatsappUrl");
                            userId = JsonUtils.getString(mAgentObj, "user_id");
                            imName = JsonUtils.getString(mAgentObj, "im_name");
                            im = JsonUtils.getString(mAgentObj, "im");
                        }
                    }

                }
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Keeps, in response order, only the videos that have a URL, and clears videoList first so
     * each call replaces the previous set. The caller gets a copy, while videoList itself is what
     * the album receives.
     */
    public synchronized List<VideoModel> parseVideos(JSONArray videoArray) {
        videoList.clear();
        for (int i = 0; i < videoArray.length(); i++) {
            JSONObject videoObject = JsonUtils.getObjectAt(videoArray, i);
            String videoUrl = JsonUtils.getString(videoObject, "video_url");
            String videoImgUrl = JsonUtils.getString(videoObject, "video_img");
            String bigVideoImgUrl = JsonUtils.getString(videoObject, "video_img_big");

            String isCompleteTranscode = JsonUtils.getString(videoObject, "is_complete_transcode");
            if (!TextUtils.isEmpty(videoUrl)) {
                VideoModel videoModel = new VideoModel(videoUrl, videoImgUrl,
                        bigVideoImgUrl, isCompleteTranscode);
                videoList.add(videoModel);
            }
        }
        return new ArrayList<>(videoList);
    }
}
