/*
 * Builds a listing's top media carousel from a JSON response. bindData parses the payload, creates
 * one page for a 360 view, one for a video and one per photo, in that order, and hands them to a
 * BannerPagerAdapter. The VR, video and photo tabs jump to the first page of their kind, while
 * onPageSelected and updateIndicator keep the highlighted tab and the page counter in step with
 * swiping. Tapping a page opens the 360 viewer, the video player or the photo album, and then
 * notifies the BannerClickListener if one is set. The agent and listing fields saved by bindData
 * are packed into the album's extras, so bindData must run before a photo tap.
 */
package com.lanvavio.android.hk591new.ui.english.details.view.banner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.ui.ObservationActivity;
import com.lanvavio.android.hk591new.ui.newhouse.video.NewHouseVideoActivity;
import com.lanvavio.android.hk591new.ui.english.details.EnglishHouseDetailActivity;
import com.lanvavio.android.hk591new.ui.english.details.PhotoAlbumActivity;
import com.lanvavio.android.hk591new.ui.english.details.listener.BannerClickListener;
import com.valtavik.fast.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerView implements ViewPager.OnPageChangeListener {

    private String vrUrl = "";
    private String vrBackgroundImg = "";
    private String videoUrl = "";
    private String videoImage = "";
    /**
     * Equals "1" once the video has finished transcoding. Otherwise a video tap shows a wait
     * dialog instead of the player, and the thumbnail comes from videoImageBig.
     */
    private String isTranscodeComplete = "";
    private String videoImageBig = "";

    /**
     * Photo pages are built only while this equals "1". bindData overwrites it from the response.
     */
    private String hasImages = "1";

    private String agentAvatar = "";
    private String agentName = "";
    private String agentMobile = "";
    private String agentEmail = "";
    private String whatsApp = "";
    private String hideMobile = "";
    private String whatsAppUrl = "";
    private String userId = "";
    private String imName = "";
    private String im = "";
    private String postId = "";
    private String houseType = "";
    /**
     * Keeps its previous value when the response's value is empty or not a number.
     */
    private long whatsAppRemindTime = 0;
    private House houseInfo = null;

    private EnglishHouseDetailActivity activity = null;
    private BannerClickListener clickListener;
    private ViewPager viewPager;
    private BannerPagerAdapter pagerAdapter;
    private TextView pageIndexText;
    private TextView pageTotalText;
    private LinearLayout counterLayout;
    private LinearLayout tabLayout;
    private TextView vrTab;
    private TextView videoTab;
    private TextView imageTab;
    /**
     * Photo URLs from the current binding. Index i here matches the position given to photo page
     * i, and the whole list is sent to the album.
     */
    private List<String> imageList;

    /**
     * Looks up every view in the activity's layout, so the activity must already have its content
     * view set. The counter and the tab bar stay hidden until bindData decides which media exist.
     */
    public BannerView(EnglishHouseDetailActivity activity) {
        this.activity = activity;
        imageList = new ArrayList<>();
        viewPager = activity.findViewById(R.id.banner_view_pager);
        pageIndexText = activity.findViewById(R.id.tv_page_index);
        pageTotalText = activity.findViewById(R.id.tv_page_total);
        counterLayout = activity.findViewById(R.id.ll_page_counter);
        counterLayout.setVisibility(View.GONE);
        tabLayout = activity.findViewById(R.id.ll_banner_tabs);
        tabLayout.setVisibility(View.GONE);

        vrTab = activity.findViewById(R.id.tv_tab_vr);
        vrTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab("vr");
                // The VR page, when there is one, is always first.
                viewPager.setCurrentItem(0);
            }
        });

        videoTab = activity.findViewById(R.id.tv_tab_video);
        videoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab("video");
                // The video page follows the VR page when there is one; otherwise it is first.
                if (vrTab.getVisibility() == View.VISIBLE) {
                    viewPager.setCurrentItem(1);
                } else {
                    viewPager.setCurrentItem(0);
                }
            }
        });

        imageTab = activity.findViewById(R.id.tv_tab_image);
        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab("image");

                // Photos follow the VR and video pages, so the first photo's index equals the
                // number of those two tabs shown. For example, with both shown the index is 2.
                int imagePosition = 0;
                if (vrTab.getVisibility() == View.VISIBLE) {
                    imagePosition += 1;
                }
                if (videoTab.getVisibility() == View.VISIBLE) {
                    imagePosition += 1;
                }
                viewPager.setCurrentItem(imagePosition);
            }
        });
    }

    /**
     * Gives the chosen tab the highlighted background and white text and resets the other two. Any
     * value other than vr or video selects the photo tab.
     */
    private void selectTab(String tab) {
        if (tab.equals("vr")) {
            vrTab.setTextColor(Color.parseColor("#FFFFFF"));
            vrTab.setBackgroundResource(R.drawable.shape_red_radius);
            videoTab.setTextColor(Color.parseColor("#333333"));
            videoTab.setBackgroundResource(0);
            imageTab.setTextColor(Color.parseColor("#333333"));
            imageTab.setBackgroundResource(0);
        } else if (tab.equals("video")) {
            videoTab.setTextColor(Color.parseColor("#FFFFFF"));
            videoTab.setBackgroundResource(R.drawable.shape_red_radius);
            vrTab.setTextColor(Color.parseColor("#333333"));
            vrTab.setBackgroundResource(0);
            imageTab.setTextColor(Color.parseColor("#333333"));
            imageTab.setBackgroundResource(0);
        } else {
            imageTab.setTextColor(Color.parseColor("#FFFFFF"));
            imageTab.setBackgroundResource(R.drawable.shape_red_radius);
            videoTab.setTextColor(Color.parseColor("#333333"));
            videoTab.setBackgroundResource(0);
            vrTab.setTextColor(Color.parseColor("#333333"));
            vrTab.setBackgroundResource(0);
        }
    }

    /**
     * Inflates one carousel page of the given type. position is the imageList index for photos and
     * a negative marker for the others (-2 for VR, -1 for video), and it reaches clickListener
     * unchanged.
     */
    private View createBannerView(final String url, final String type, final int position) {
        LayoutInflater mInflater = (LayoutInflater) activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.view_banner_item_view, null);

        ImageView image = view.findViewById(R.id.iv_banner_image);
        ImageView tipImage = view.findViewById(R.id.iv_banner_tip);

        if (type.equals("vr")) {
            tipImage.setVisibility(View.VISIBLE);
            tipImage.setImageResource(R.drawable.prop_carousel_vr_icon);
            ImageLoader.getInstance().loadUrlWithDefault(url, image);
        } else if (type.equals("video")) {
            // The play badge appears only when the video is ready to play.
            if (isTranscodeComplete.equals("1")) {
                tipImage.setVisibility(View.VISIBLE);
                tipImage.setImageResource(R.drawable.carousel_video_icon);
            } else {
                tipImage.setVisibility(View.GONE);
            }
            // With no thumbnail URL, the video page shows a bundled placeholder instead.
            if (TextUtils.isEmpty(url)) {
                image.setImageResource(R.drawable.bg_carousel_video);
            } else {
                ImageLoader.getInstance().loadUrlWithDefault(url, image);
            }
        } else {
            tipImage.setVisibility(View.GONE);
            ImageLoader.getInstance().loadUrlWithDefault(url, image);
        }

        //----图片点击----
        image.setTag(image.getId(), position);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    // A VR tap opens nothing when vrUrl is empty.
                    if (type.equals("vr")) {
                        if (!TextUtils.isEmpty(vrUrl)) {
                            Intent intent = new Intent();
                            intent.setClass(activity, ObservationActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", vrUrl);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                            activity.trackEntryCount("VR");
                        }
                    } else if (type.equals("video")) {
                        // An untranscoded video shows a non-cancelable message dialog instead of
                        // the player. The tap is still tracked below.
                        if (isTranscodeComplete.equals("1")) {
                            Intent intent = new Intent();
                            intent.setClass(activity, NewHouseVideoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", videoUrl);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        } else {
                            new AlertDialog.Builder(activity).setMessage("影片轉碼中，請稍後")
                                    .setCancelable(false)
                                    .setNegativeButton("確定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        }
                        activity.trackEntryCount("Video");
                    } else if (type.equals("image")) {
                        // Turns the photo index into a combined index by adding one for each VR or
                        // video page ahead of the photos. For example, with both present, photo 0
                        // opens the album at 2.
                        int imagePosition = 0;
                        if (!TextUtils.isEmpty(vrUrl)) {
                            imagePosition += 1;
                        }
                        if (!TextUtils.isEmpty(videoUrl)) {
                            imagePosition += 1;
                        }
                        imagePosition += position;
                        openPhotoAlbum(imagePosition);
                        activity.trackEntryCount("大图");
                    }
                }

                // Runs after every tap, including taps where activity is null or nothing opens.
                if (clickListener != null) {
                    clickListener.onCheckBigImgClick(position);
                }
            }
        });

        return view;
    }

    /**
     * Packs the agent, listing and media fields from the last bindData into the album's extras.
     * Concatenating with "" turns each value into a String, so a null field arrives as the text
     * null. Any failure, including one in startActivity, is swallowed and nothing opens.
     */
    private void openPhotoAlbum(int position) {
        try {
            Intent intent = new Intent();
            intent.setClass(activity, PhotoAlbumActivity.class);
            Bundle bd = new Bundle();

            bd.putString("avatar", "" + agentAvatar);
            bd.putString("agent_name", "" + agentName);
            bd.putString("im", "" + im);
            bd.putString("hide_mobile", "" + hideMobile);
            bd.putString("whatsapp", "" + whatsApp);
            bd.putString("whats_app_url", "" + whatsAppUrl);
            bd.putLong("whats_app_remind_time", whatsAppRemindTime);
            bd.putString("email", "" + agentEmail);
            bd.putString("mobile", "" + agentMobile);
            bd.putString("user_id", "" + userId);
            bd.putString("im_name", "" + imName);
            bd.putString("post_id", "" + postId);
            bd.putString("house_type", "" + houseType);

            if (imageList != null) {
                // The cast holds because imageList is always an ArrayList here.
                bd.putSerializable("image_list", (Serializable) imageList);
            }

            if (houseInfo != null) {
                bd.putSerializable("house", houseInfo);
            }

            bd.putString("vr_background_img", "" + vrBackgroundImg);
            bd.putString("vr_url", "" + vrUrl);
            bd.putString("video_url", "" + videoUrl);
            bd.putString("video_image", "" + videoImage);
            bd.putInt("img_position", position);

            intent.putExtras(bd);
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Picks the highlighted tab from the position, given the page order VR, video, photos.
     * Position 0 is the first kind that exists, position 1 is video only when both VR and video
     * exist, and any later position is a photo.
     */
    private void updateIndicator(int position, int count) {
        if (position == 0) {
            if (vrTab.getVisibility() == View.VISIBLE) {
                selectTab("vr");
                counterLayout.setVisibility(View.GONE);
            } else {
                if (videoTab.getVisibility() == View.VISIBLE) {
                    selectTab("video");
                    counterLayout.setVisibility(View.GONE);
                } else {
                    selectTab("image");
                    counterLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (position == 1) {
            if (vrTab.getVisibility() == View.VISIBLE && videoTab.getVisibility() == View.VISIBLE) {
                selectTab("video");
                counterLayout.setVisibility(View.GONE);
            } else {
                selectTab("image");
                counterLayout.setVisibility(View.VISIBLE);
            }
        } else {
            selectTab("image");
            counterLayout.setVisibility(View.VISIBLE);
        }

        // This last step settles the counter. Whenever there are pages, it shows a 1-based index
        // over the total of all pages, overriding the visibility set above; for example, position
        // 2 of 5 reads 3 and / 5.
        if (count > 0) {
            pageIndexText.setText("" + (position + 1));
            pageTotalText.setText(" / " + count);
            counterLayout.setVisibility(View.VISIBLE);
        } else {
            counterLayout.setVisibility(View.GONE);
        }
    }

    public void setClickListener(BannerClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Fires for user swipes and for setCurrentItem calls made by the tabs. pagerAdapter stays null
     * until a bind succeeds.
     */
    @Override
    public void onPageSelected(int position) {
        if (pagerAdapter != null) {
            updateIndicator(position, pagerAdapter.getCount());
        }
    }

    /**
     * Rebuilds the carousel from a status/data JSON string and stores the fields that later taps
     * need. It is synchronized so that overlapping calls can't interleave the rebuild. The house
     * fields are saved even when jsonObj is empty. Any exception ends the bind silently and keeps
     * whatever state was set before it.
     */
    public synchronized void bindData(String jsonObj, House house) {
        try {

            if (house != null) {
                houseInfo = house;
                postId = house.getPostId();
                houseType = house.getHouseType();
            }

            if (TextUtils.isEmpty(jsonObj)) {
                return;
            }
            JSONObject json = JsonUtils.toJsonObject(jsonObj);
            String status = JsonUtils.getString(json, "status");
            // Only status "1" rebuilds anything; any other status leaves the previous pages in
            // place.
            if (status.equals("1")) {
                JSONObject data = JsonUtils.getJsonObject(json, "data");
                JSONObject photosJsonObj = JsonUtils.getJsonObject(data, "photos");
                JSONArray photosArray = JsonUtils.getJsonArray(photosJsonObj, "maxphoto");

                vrUrl = JsonUtils.getString(data, "observation_360");
                vrBackgroundImg = JsonUtils.getString(data, "background_img_360");
                videoUrl = JsonUtils.getString(data, "video");
                videoImage = JsonUtils.getString(data, "video_img");
                hasImages = JsonUtils.getString(data, "hasimg");
                isTranscodeComplete = JsonUtils.getString(data, "is_complete_transcode");
                videoImageBig = JsonUtils.getString(data, "video_img_big");

                List<View> views = new ArrayList<>();

                // Counts kinds of media, not pages, to decide whether the tab bar is shown.
                int count = 0;

                if (!TextUtils.isEmpty(vrUrl)) {
                    vrTab.setVisibility(View.VISIBLE);
                    count += 1;
                    views.add(createBannerView(vrBackgroundImg, "vr", -2));
                } else {
                    vrTab.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(videoUrl)) {
                    count += 1;
                    videoTab.setVisibility(View.VISIBLE);
                    // A ready video uses video_img as its thumbnail; otherwise it uses
                    // video_img_big.
                    if (isTranscodeComplete.equals("1")) {
                        views.add(createBannerView(videoImage, "video", -1));
                    } else {
                        views.add(createBannerView(videoImageBig, "video", -1));
                    }
                } else {
                    videoTab.setVisibility(View.GONE);
                }

                // The list is cleared and reused so that the album only ever gets this binding's
                // photos.
                if (imageList == null) {
                    imageList = new ArrayList<>();
                } else {
                    imageList.clear();
                }

                if (hasImages.equals("1")) {
                    // The photo tab counts once the array has entries, even if every entry is
                    // empty and gets filtered out.
                    if (photosArray != null && photosArray.length() > 0) {
                        for (int i = 0; i < photosArray.length(); i++) {
                            String mainImg = JsonUtils.getArrayString(photosArray, i);
                            if (!TextUtils.isEmpty(mainImg)) {
                                imageList.add(mainImg);
                            }
                        }

                        // Photo pages are built after filtering, so page i shows imageList entry
                        // i.
                        for (int i = 0; i < imageList.size(); i++) {
                            views.add(createBannerView(imageList.get(i), "image", i));
                        }
                        imageTab.setVisibility(View.VISIBLE);
                        count += 1;
                    } else {
                        imageTab.setVisibility(View.GONE);
                    }
                } else {
                    imageTab.setVisibility(View.GONE);
                }
                // The tabs appear only when at least two of VR, video and photos exist.
                if (count > 1) {
                    tabLayout.setVisibility(View.VISIBLE);
                } else {
                    tabLayout.setVisibility(View.GONE);
                }

                pagerAdapter = new BannerPagerAdapter(views);
                viewPager.setAdapter(pagerAdapter);
                // setOnPageChangeListener replaces any earlier listener rather than adding
                // another.
                viewPager.setOnPageChangeListener(this);

                // The listener is attached after setAdapter and is not called for the initial
                // page, so the indicator for page 0 is set here directly.
                updateIndicator(0, views.size());

                String appRemindTime = JsonUtils.getString(data, "whats_app_remind_time");
                try {
                    if (!TextUtils.isEmpty(appRemindTime)) {
                        // A non-numeric value throws and is ignored, leaving the earlier time in
                        // place.
                        whatsAppRemindTime = Long.parseLong(appRemindTime);
                    }
                } catch (Exception e) {
                }

                JSONArray agentJsonArray = JsonUtils.getJsonArray(data, "agentList");
                // Only the first agent in agentList is used.
                if (agentJsonArray != null && agentJsonArray.length() > 0) {
                    JSONObject agentJson = JsonUtils.getArrayJsonObject(agentJsonArray, 0);
                    if (agentJson != null) {
                        agentAvatar = JsonUtils.getString(agentJson, "avatar");
                        agentName = JsonUtils.getString(agentJson, "show_name_txt");
                        agentMobile = JsonUtils.getString(agentJson, "mobile");
                        agentEmail = JsonUtils.getString(agentJson, "email");
                        whatsApp = JsonUtils.getString(agentJson, "whatsapp");
                        hideMobile = JsonUtils.getString(agentJson, "hide_mobile");
                        whatsAppUrl = JsonUtils.getString(agentJson, "whatsappUrl");
                        userId = JsonUtils.getString(agentJson, "user_id");
                        imName = JsonUtils.getString(agentJson, "im_name");
                        im = JsonUtils.getString(agentJson, "im");
                    }
                }
            }

        } catch (Exception e) {
        }
    }
}
