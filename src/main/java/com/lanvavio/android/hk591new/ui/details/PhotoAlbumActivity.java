/*
 * Shows a listing's media in a full-screen pager: an optional VR cover page, one page per video
 * thumbnail, then photos, then floor plans. A bottom bar offers IM, phone or e-mail, and WhatsApp
 * contact. init reads everything from the intent extras, builds the pages through showImages and
 * wires the listeners. The section sizes vrCount, videoCount and imageCount are shared page
 * offsets: the page-change listener uses them to highlight the right tab, and the tab clicks use
 * them to jump to the start of each section. A long-press on a photo asks to save it, going
 * through a storage-permission check whose callback is registered in onCreate. Contact clicks are
 * counted and reported, together with the viewing time, when the activity stops.
 */
package com.lanvavio.android.hk591new.ui.details;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.util.helper.NavigationHelper;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.callback.BitmapCallback;
import com.lanvavio.android.hk591new.interfaces.SaveCallback;
import com.lanvavio.android.hk591new.rong.ChatActivity;
import com.lanvavio.android.hk591new.ui.ObservationActivity;
import com.lanvavio.android.hk591new.ui.newhouse.video.NewHouseVideoActivity;
import com.lanvavio.android.hk591new.ui.details.model.VideoModel;
import com.lanvavio.android.hk591new.ui.details.action.DetailReporter;
import com.lanvavio.android.hk591new.ui.details.view.banner.BannerPagerAdapter;
import com.lanvavio.android.hk591new.ui.statistics.EstateTracker;
import com.lanvavio.android.hk591new.ui.stats.SaleStats;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.util.EventTracker2;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.ImageSaver;
import com.lanvavio.android.hk591new.view.HackyViewPager;
import com.github.chrisbanes.photoview.PhotoView;
import com.valtavik.fast.listener.permission.PermissionCallback;
import com.valtavik.fast.utils.JsonUtils;
import com.valtavik.fast.utils.PermissionUtils;
import com.valtavik.fast.utils.ToastUtils;
import com.valtavik.fast.view.CircleShakeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumActivity extends BaseAppCompatActivity implements
        View.OnClickListener {
    /**
     * Contact and listing values copied from the intent extras in init; the contact click handlers
     * and openIm read them later.
     */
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
     * Passed to DetailReporter on each contact action; its id is read for sale listings in the
     * contact click handlers.
     */
    private House house = null;

    private TextView pageCounter;//页码指示
    private TextView vrTab, videoTab, imageTab, floorPlanTab;
    private LinearLayout tabLayout;

    private HackyViewPager viewPager;
    private CircleShakeView shakeView;
    /**
     * Number of pages actually added to the pager; used as the denominator of the page counter.
     */
    private int pageTotal = 0;

    /**
     * Written by a photo long-press before the permission request, so the granted callback
     * registered in requestSavePermission knows which image to save.
     */
    private String pendingImageUrl = "";//因申请权限而挂起待保存的图片URL

    private String isEstateImg = "";
    private String whereFrom = "";
    private String saleVideo = "";

    /**
     * Page counts per section, in pager order; their running sums give each section's first page
     * index.
     */
    private int vrCount = 0, videoCount = 0, imageCount = 0;

    //浏览统计数据
    private long startTime = System.currentTimeMillis();
    /**
     * Contact clicks since the last start or restart; sent with the browse time in sendBrowseStats
     * and zeroed in onRestart.
     */
    private int imClickCount = 0;
    private int phoneClickCount = 0;
    private int whatsAppClickCount = 0;

    /**
     * Reports the browse start in seconds, the elapsed whole seconds and the three click counts,
     * only when a post id was given. For example, a start at 1,000,000 ms and a stop at 1,045,500
     * ms give a duration of 45, because the integer division truncates.
     */
    private void sendBrowseStats() {
        if (!TextUtils.isEmpty(postId)) {
            EventTracker2.track(startTime / 1000 + "", houseType, "5", postId,
                    (System.currentTimeMillis() - startTime) / 1000 + "", imClickCount + "",
                    phoneClickCount + "", whatsAppClickCount + "");
        }
    }

    /**
     * Asks for confirmation first, then loads the bitmap asynchronously and writes it under a name
     * made from the current millisecond time. A null bitmap only shows a failure toast. Exceptions
     * thrown while saving are printed, not rethrown.
     */
    private void saveImage(final String url) {
        new AlertDialog.Builder(context).setMessage("是否保存到相册？")
                .setPositiveButton("保存", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ImageLoader.getInstance().loadBitmap(url, new BitmapCallback() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap) {
                                try {
                                    if (bitmap != null) {
                                        // The time-based file name keeps repeated saves from
                                        // reusing one name, unless two saves happen in the same
                                        // millisecond.
                                        ImageSaver.saveBitmap(System.currentTimeMillis() + ".jpg", bitmap, new SaveCallback() {
                                            @Override
                                            public void onFailure() {
                                                ToastUtils.show("保存圖片失敗，請稍後重試");
                                            }

                                            @Override
                                            public void onSuccess() {
                                                ToastUtils.show("已成功保存圖片");
                                            }
                                        });
                                    } else {
                                        ToastUtils.show("保存圖片失敗!");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }).setNegativeButton("取消", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }


    /**
     * Clears the indicator on all four tabs, then draws it on the one matching the key. An unknown
     * key leaves every tab cleared.
     */
    private void selectTab(String tab) {
        vrTab.setBackgroundResource(0);
        videoTab.setBackgroundResource(0);
        imageTab.setBackgroundResource(0);
        floorPlanTab.setBackgroundResource(0);
        switch (tab) {
            case "vr":
                vrTab.setBackgroundResource(R.drawable.shape_indicator_index);
                break;
            case "video":
                videoTab.setBackgroundResource(R.drawable.shape_indicator_index);
                break;
            case "image":
                imageTab.setBackgroundResource(R.drawable.shape_indicator_index);
                break;
            case "image_pattern":
                floorPlanTab.setBackgroundResource(R.drawable.shape_indicator_index);
                break;
        }
    }

    /**
     * Conversion events go out only for house type "2". The label joins the action name with the
     * user's group name from SaleStats.
     */
    private void trackConvert(String type) {
        if (!TextUtils.isEmpty(houseType) && houseType.equals("2")) {
            EventTracker.trackEvent(this, "售屋詳情頁點擊轉化", "sale_detail_convert", type + "_" + SaleStats.INSTANCE.getGroupName() + "組用戶");
        }
    }

    /**
     * VR、视频、图片等切换轮播
     */
    private void showImages(String vrPortrait, String vrUrl, List<VideoModel> videoList, List<String> images, final List<String> floorPlanImages, int position) {
        // Pages are appended in a fixed order: VR, videos, images, floor plans. The onPageSelected
        // offsets and the tab click targets depend on this order.
        List<View> subViews = new ArrayList<>();
        View view;
        ImageView imageView;
        // Counts how many kinds of content are present, not pages; it decides whether the tab
        // strip is worth showing.
        int tabCount = 0;
        // At most one VR page is added, whose cover opens the VR viewer when tapped.
        if (!TextUtils.isEmpty(vrUrl)) {
            vrTab.setVisibility(View.VISIBLE);
            tabCount++;
            view = LayoutInflater.from(this).inflate(R.layout.item_pager_vr, null);
            ImageView imgPortrait = view.findViewById(R.id.imgPortrait);
            ImageLoader.getInstance().loadUrlWithDefault(vrPortrait, imgPortrait);
            imgPortrait.setOnClickListener((v) -> openObservationClick(vrUrl, v));
            imageView = view.findViewById(R.id.imgPlay);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.ic_observation);
            subViews.add(view);
        } else {
            vrTab.setVisibility(View.GONE);
        }

        // Each video gets its own page, so the video section spans videoList.size() pages.
        if (videoList != null && videoList.size() > 0) {
            tabCount++;
            videoTab.setVisibility(View.VISIBLE);
            for (VideoModel video : videoList) {
                view = LayoutInflater.from(this).inflate(R.layout.item_pager_video, null);
                imageView = view.findViewById(R.id.imgVideoThumb);
                ImageView imgPlay = view.findViewById(R.id.imgVideoPlay);
                imgPlay.setVisibility(View.VISIBLE);
                imgPlay.setImageResource(R.mipmap.ic_play);
                ImageLoader.getInstance().loadUrlWithDefault(video.thumbnailUrl, imageView);
                imageView.setOnClickListener((v) -> openVideoClick(video, v));
                subViews.add(view);
            }
        } else {
            videoTab.setVisibility(View.GONE);
        }

        // Empty URLs are skipped, so the number of image pages can be smaller than images.size().
        if (images != null && images.size() > 0) {
            tabCount++;
            imageTab.setVisibility(View.VISIBLE);
            for (int i = 0; i < images.size(); i++) {
                final String url = images.get(i);
                if (!TextUtils.isEmpty(url)) {
                    view = LayoutInflater.from(this).inflate(R.layout.item_pager_image, null);
                    PhotoView photoView = view.findViewById(R.id.photoView);
                    ImageLoader.getInstance().loadUrlWithDefault(url, photoView);
                    //禁止点击事件穿透
                    photoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    // Remembers the URL before checking permission so the save can be retried once
                    // the permission is granted. On API 23 and above, without write-storage
                    // permission, it explains and requests it; otherwise it saves at once.
                    // Returning true consumes the long-press.
                    photoView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            pendingImageUrl = url;
                            if (Build.VERSION.SDK_INT >= 23
                                    && !PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showMessage("您需要先允許“存儲裝置”的授權才能保存圖片");
                                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            } else {
                                saveImage(url);
                            }
                            return true;
                        }
                    });
                    subViews.add(view);
                }
            }
        } else
            imageTab.setVisibility(View.GONE);

        // Built the same way as the photo pages, including the long-press save, and placed after
        // all photos.
        if (floorPlanImages != null && floorPlanImages.size() > 0) {
            tabCount++;
            floorPlanTab.setVisibility(View.VISIBLE);
            for (int i = 0; i < floorPlanImages.size(); i++) {
                final String url = floorPlanImages.get(i);
                if (!TextUtils.isEmpty(url)) {
                    view = LayoutInflater.from(this).inflate(R.layout.item_pager_image, null);
                    PhotoView photoView = view.findViewById(R.id.photoView);
                    ImageLoader.getInstance().loadUrlWithDefault(url, photoView);
                    //禁止点击事件穿透
                    photoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    photoView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            pendingImageUrl = url;
                            if (Build.VERSION.SDK_INT >= 23
                                    && !PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showMessage("您需要先允許“存儲裝置”的授權才能保存圖片");
                                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            } else {
                                saveImage(url);
                            }
                            return true;
                        }
                    });
                    subViews.add(view);
                }
            }
        } else
            floorPlanTab.setVisibility(View.GONE);

        // The tab strip is shown only when at least two kinds of content exist; a single section
        // needs no switching.
        if (tabCount > 1) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        // The counter is 1-based. For example, position 2 with 8 pages shows "3/8".
        pageTotal = subViews.size();
        pageCounter.setText((position + 1) + "/" + pageTotal);

        // Sets the adapter before moving to the requested position, since setCurrentItem needs
        // pages to exist.
        if (viewPager != null) {
            viewPager.setAdapter(new BannerPagerAdapter(subViews));
            viewPager.setCurrentItem(position);
        }

        postDelayed(new Runnable() {
            public void run() {
            }
        }, 200);
    }

    /**
     * Reads all extras, prepares the views and the pager, builds the pages, then configures the
     * contact bar and appends the counts to the tab labels. The tab labels are set here before the
     * counts are appended at the end, so both end up in one label.
     */
    private void init() {
        Bundle bundle = getIntent().getExtras();
        whereFrom = JsonUtils.getString(bundle, "where_from");
        saleVideo = JsonUtils.getString(bundle, "sale_video");

        View statusBar = findViewById(R.id.statusBar);
        // Matches onCreate, where the layout is drawn under a transparent status bar from Lollipop
        // on; the statusBar view takes that space only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBar.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, statusBar);
        } else {
            statusBar.setVisibility(View.GONE);
        }
        findViewById(R.id.imgBack).setOnClickListener(this);
        pageCounter = (TextView) findViewById(R.id.tvPageCounter);
        vrTab = findViewById(R.id.tvVrCount);
        videoTab = findViewById(R.id.tvVideoCount);
        videoTab.setText("影音");
        imageTab = findViewById(R.id.tvImageCount);
        imageTab.setText("相片");
        floorPlanTab = findViewById(R.id.tvFloorPlanCount);
        floorPlanTab.setText("平面圖");
        vrTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        imageTab.setOnClickListener(this);
        floorPlanTab.setOnClickListener(this);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = (HackyViewPager) findViewById(R.id.viewPager);
        viewPager.setCanScroll(true);
        // Maps a page index to its section by comparing it with running sums of the section sizes.
        // For example, with vrCount 1, videoCount 2 and imageCount 5, page 0 is VR, pages 1 to 2
        // are video, pages 3 to 7 are photos, and page 8 or later selects the floor-plan tab and
        // sends a page event.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                pageCounter.setText((i + 1) + "/" + pageTotal);
                if (i < vrCount) {
                    selectTab("vr");
                } else if (i < vrCount + videoCount) {
                    selectTab("video");
                } else if (i < vrCount + videoCount + imageCount) {
                    selectTab("image");
                } else {
                    selectTab("image_pattern");
                    EventTracker.trackPage(context, "詳情頁", "detail", "平面圖預覽");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        String vrUrl = JsonUtils.getString(bundle, "vr_url");
        String vrBackgroundImg = JsonUtils.getString(bundle, "vr_background_img");
        // Local lists start empty, so a missing or null extra still gives showImages an empty list
        // rather than null.
        List<String> imageList = new ArrayList<String>();
        List<String> floorPlanImageList = new ArrayList<String>();
        List<VideoModel> videoList = new ArrayList<VideoModel>();
        if (bundle != null && bundle.containsKey("image_list")) {
            // The elements are copied into the local list with addAll, so later changes to the
            // list never touch the bundle's object.
            List<String> getImageList = (List<String>) bundle.getSerializable("image_list");
            if (getImageList != null && getImageList.size() > 0) {
                imageList.addAll(getImageList);
            }
        }
        if (bundle != null && bundle.containsKey("pattern_image_list")) {
            List<String> getImageList = (List<String>) bundle.getSerializable("pattern_image_list");
            if (getImageList != null && getImageList.size() > 0) {
                floorPlanImageList.addAll(getImageList);
            }
        }
        // VR is a single page, so its count is 1 when a URL exists and 0 otherwise.
        if (!TextUtils.isEmpty(vrUrl)) {
            vrCount = 1;
        } else {
            vrCount = 0;
        }
        videoCount = 0;
        if (bundle != null && bundle.containsKey("video_list")) {
            // getParcelableArrayList requires VideoModel to be Parcelable. videoCount remains 0
            // when the extra is absent or empty.
            List<VideoModel> getVideoList = bundle.getParcelableArrayList("video_list");
            if (getVideoList != null && getVideoList.size() > 0) {
                videoList.addAll(getVideoList);
                videoCount = videoList.size();
            }
        }
        // Counts the whole list, including any empty URLs that showImages skips.
        imageCount = imageList.size();
        // The start page comes from "img_position" and falls back to 0.
        showImages(vrBackgroundImg, vrUrl, videoList, imageList, floorPlanImageList, JsonUtils.getInt(bundle, "img_position", 0));

        ImageView avatarView = findViewById(R.id.avatarView);
        TextView sellerName = findViewById(R.id.tvSellerName);
        LinearLayout imContactView = findViewById(R.id.imContactView);
        LinearLayout phoneContactView = findViewById(R.id.phoneContactView);
        TextView tvPhone_title = findViewById(R.id.tvPhone_title);
        RelativeLayout whatsAppContactView = findViewById(R.id.whatsAppContactView);
        shakeView = (CircleShakeView) findViewById(R.id.shakeView);

        Serializable serializable;
        // The house object is kept for reporting. It stays null when the extra is missing.
        if (bundle != null && bundle.containsKey("house")) {
            serializable = (Serializable) bundle.getSerializable("house");
            house = (House) serializable;
        }

        String avatarUrl = JsonUtils.getString(bundle, "avatar");
        String sellerNameTxt = JsonUtils.getString(bundle, "agent_name");
        im = JsonUtils.getString(bundle, "im");
        hideMobile = JsonUtils.getString(bundle, "hide_mobile");
        whatsApp = JsonUtils.getString(bundle, "whatsapp");
        whatsAppUrl = JsonUtils.getString(bundle, "whats_app_url");
        long whatsAppRemindTime = JsonUtils.getLong(bundle, "whats_app_remind_time");

        imName = JsonUtils.getString(bundle, "im_name");
        email = JsonUtils.getString(bundle, "email");
        mobile = JsonUtils.getString(bundle, "mobile");
        postId = JsonUtils.getString(bundle, "post_id");
        houseType = JsonUtils.getString(bundle, "house_type");
        userId = JsonUtils.getString(bundle, "user_id");

        isEstateImg = JsonUtils.getString(bundle, "is_estate_img");
        // Photos marked as estate images get a different base label; the count is appended to it
        // at the end of init.
        if (isEstateImg.equals("1")) {
            imageTab.setText("屋苑相片");
        }

        if (!TextUtils.isEmpty(avatarUrl)) {
            avatarView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadUrlCircle(avatarUrl, avatarView, 1, Color.parseColor("#f5f5f5"));
        } else {
            avatarView.setVisibility(View.GONE);
        }
        sellerName.setText("" + sellerNameTxt);
        // IM and WhatsApp buttons appear only when their flag equals "1"; the click listener is
        // attached only to visible buttons.
        if (im.equals("1")) {
            imContactView.setOnClickListener(this);
            imContactView.setVisibility(View.VISIBLE);
        } else {
            imContactView.setVisibility(View.GONE);
        }
        if (whatsApp.equals("1")) {
            whatsAppContactView.setOnClickListener(this);
            whatsAppContactView.setVisibility(View.VISIBLE);
        } else {
            whatsAppContactView.setVisibility(View.GONE);
        }
        // When the mobile number is hidden, the phone button turns into an e-mail button and
        // WhatsApp is hidden, even if its own flag was "1". This step must run before the
        // visibility test below, because that test decides whether the shake hint is shown.
        if (hideMobile.equals("1")) {
            tvPhone_title.setText("E-mail");
            whatsAppContactView.setVisibility(View.GONE);
        } else {
            tvPhone_title.setText("電話咨詢");
        }
        // The phone/e-mail button always gets a listener; contactAgent chooses mail or dial from
        // hideMobile.
        phoneContactView.setOnClickListener(this);
        // The shaking hint is shown only beside a visible WhatsApp button. A zero or negative
        // remind time from the extras falls back to 20 * 1000, that is 20000.
        if (whatsAppContactView.getVisibility() == View.VISIBLE) {
            shakeView.setVisibility(View.VISIBLE);
            if (whatsAppRemindTime > 0) {
                shakeView.setDelayTime(whatsAppRemindTime);
            } else {
                shakeView.setDelayTime(20 * 1000);
            }
            shakeView.setShakeDistance(getResources().getDimension(R.dimen.dp14));// 设置扩散半径
            shakeView.setInsideColor(0xFFFF0000);// 设置同心圆内部填充颜色
            shakeView.setOuterColor(0xFFffffff);// 设置同心圆外部环形颜色
            shakeView.setInsideRadius(getResources().getDimension(R.dimen.dp7) / 2);// 设置内圆形的半径
            shakeView.setOuterRadius(getResources().getDimension(R.dimen.dp12) / 2);// 设置同心圆的外圆半径
            shakeView.start();
        } else {
            shakeView.setVisibility(View.GONE);
        }

        RelativeLayout bottomView = (RelativeLayout) findViewById(R.id.bottomView);
        // Opened from the recommendation list, the activity hides the whole contact bar.
        if (whereFrom.equals("recommend_list")) {
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.setVisibility(View.VISIBLE);
        }

        // Appends each section size to its label. For example, a label of "相片" with 5 images
        // becomes "相片(5)". The floor-plan count uses the full list size.
        vrTab.setText(vrTab.getText() + "(" + vrCount + ")");
        videoTab.setText(videoTab.getText() + "(" + videoCount + ")");
        imageTab.setText(imageTab.getText() + "(" + imageCount + ")");
        floorPlanTab.setText(floorPlanTab.getText() + "(" + floorPlanImageList.size() + ")");
    }

    /**
     * Stops and hides the shake hint first, so tapping dismisses it even if WhatsApp is missing.
     * isWhatsAppInstalled prompts for installation and returns false when needed. An empty
     * whatsAppUrl opens nothing. Any exception from starting the activity is dropped.
     */
    private void openWhatsApp() {
        try {
            stopShake();
            if (!isWhatsAppInstalled()) return;
            if (!TextUtils.isEmpty(whatsAppUrl)) {
                Intent it = new Intent();
                it.setAction(Intent.ACTION_VIEW);
                it.setData(Uri.parse(whatsAppUrl));
                startActivity(it);
            }

        } catch (Exception e) {

        }
    }

    private void stopShake() {
        if (shakeView != null) {
            shakeView.stop();
            shakeView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks for the app's package name; when it is absent, the helper shows an install prompt and
     * the caller stops.
     */
    private boolean isWhatsAppInstalled() {
        NavigationHelper navigationHelper = NavigationHelper.INSTANCE;
        if (!navigationHelper.isAppInstalled(this, "com.whatsapp")) {
            navigationHelper.promptWhatsAppInstall(this, houseType);
            return false;
        }
        return true;
    }

    /*
     * IM聊天
     */
    private void openIm() {
        // The chat screen receives the listing and target user. The mobile number is added only
        // when it is not hidden, and the WhatsApp URL only when WhatsApp is enabled, so the chat
        // screen never gets contact data this screen would not show.
        Bundle bundle = new Bundle();
        bundle.putString("target_uid", userId);
        bundle.putString("target_name", imName);
        bundle.putString("post_id", postId);
        bundle.putString("house_type", houseType);
        bundle.putBoolean("show_commonly_words", true);
        bundle.putBoolean("is_automatic_greeting", true);
        bundle.putString("summary_type", "0");
        if (!hideMobile.equals("1"))
            bundle.putString("mobile", mobile);
        if (whatsApp.equals("1"))
            bundle.putString("whatsAppUrl", whatsAppUrl);
        Intent intent = new Intent();
        intent.setClass(PhotoAlbumActivity.this, ChatActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the video URL in the in-app video screen. Launch failures are ignored.
     */
    private void openWebVideo(String url) {
        try {
            Intent intent = new Intent();
            intent.setClass(this, NewHouseVideoActivity.class);
            Bundle it = new Bundle();
            it.putString("url", url);
            intent.putExtras(it);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Opens the VR URL in the in-app viewer screen. Launch failures are ignored.
     */
    private void openObservation(String url) {
        try {
            Intent intent = new Intent();
            intent.setClass(this, ObservationActivity.class);
            Bundle it = new Bundle();
            it.putString("url", url);
            intent.putExtras(it);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Adapter for the click lambda; the tapped view is not used.
     */
    private void openObservationClick(String url, View view) {
        openObservation(url);
    }

    private void openVideoClick(VideoModel video, View view) {
        openWebVideo(video.videoUrl);
    }

    /**
     * With hideMobile "1" it opens a mail chooser addressed to the e-mail, which is also the CC.
     * Otherwise, if a mobile number exists, it opens the dialer. Each branch reports its action
     * code after the try block, so the report goes out even when launching failed. With no e-mail
     * mode and an empty mobile, nothing happens.
     */
    private void contactAgent() {
        if (!TextUtils.isEmpty(hideMobile) && hideMobile.equals("1")) {
            try {
                Uri uri = Uri.parse("mailto:" + email);
                String[] ccList = {email};
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra(Intent.EXTRA_CC, ccList); // 抄送人
                intent.putExtra(Intent.EXTRA_SUBJECT, ""); // 主题
                intent.putExtra(Intent.EXTRA_TEXT, ""); // 正文
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "選擇發送郵件"));
            } catch (Exception e) {

            }
            DetailReporter.reportAction(house, "6");
        } else if (mobile != null && !mobile.equals("")) {
            try {
                // Dashes are removed. If removing "轉" changed the length and more than 10
                // characters remain, only the first 10 are kept. For example, "01234567890轉5"
                // becomes "012345678905" (12 characters), which is cut to "0123456789".
                String telStr = mobile.replace("-", "");
                int telLen = telStr.length();
                telStr = telStr.replace("轉", "");
                if (telLen != telStr.length() && telStr.length() > 10) {
                    telStr = telStr.substring(0, 10);
                }
                telStr = "tel:" + telStr;
                Intent intentCall = new Intent();
                intentCall.setAction(Intent.ACTION_DIAL);
                intentCall.setData(Uri.parse(telStr));
                intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentCall);
            } catch (Exception e) {

            }
            DetailReporter.reportAction(house, "1");
        }
    }

    /**
     * Registered once from onCreate so that any later requestPermission result lands here. A grant
     * saves the image remembered by the last long-press, and an empty pending URL does nothing. A
     * denial is ignored. When the system will no longer ask, a dialog offers to open this app's
     * settings page.
     */
    private void requestSavePermission() {
        setPermissionCallback(new PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                if (!TextUtils.isEmpty(pendingImageUrl)) {
                    saveImage(pendingImageUrl);
                }
            }

            @Override
            public void onDenied(int requestCode, String... permissions) {

            }

            @Override
            public void onNeverAskAgain(int requestCode, String... permissions) {
                new AlertDialog.Builder(PhotoAlbumActivity.this).setMessage("保存圖片功能需要“存儲裝置”的權限，您可以在設置中"
                        +
                        "啟用該權限，是否前往應用程式設定頁面？").setPositiveButton("前往設置", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // The settings action needs a "package:" URI naming this app to open its
                        // details page.
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
            }
        });
    }

    /**
     * The tab clicks jump to the first page of each section, using the same offsets as
     * onPageSelected, and highlight the tab directly. The contact clicks record tracking events,
     * bump the matching counter for the browse report and perform the action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.tvVrCount:
                viewPager.setCurrentItem(0);
                selectTab("vr");
                break;
            case R.id.tvVideoCount:
                viewPager.setCurrentItem(vrCount);
                selectTab("video");
                break;
            case R.id.tvImageCount:
                viewPager.setCurrentItem(vrCount + videoCount);
                selectTab("image");
                break;
            case R.id.tvFloorPlanCount:
                viewPager.setCurrentItem(vrCount + videoCount + imageCount);
                selectTab("image_pattern");
                break;
            case R.id.imContactView:
                if (!TextUtils.isEmpty(houseType) && houseType.equals("2")) {
                    // For sale listings, the estate tracker gets a one-hot flag in the slot for
                    // this contact type; the phone and WhatsApp cases set different slots.
                    EstateTracker.instance.track(houseType, house.getHouseId(), 0, 0, 1, 0);
                }
                trackConvert("詳情頁IM聯絡");
                imClickCount++;
                openIm();
                if (houseType.equals("1")) {
                    EventTracker.trackClick(this, "租屋", "rent", "即时通讯");
                } else if (houseType.equals("2")) {
                    EventTracker.trackClick(this, "售屋", "sale", "即时通讯");
                }
                DetailReporter.reportAction(house, "7");

                // An extra page event is sent when the screen was opened with "sale_video" set to
                // "1".
                if (!TextUtils.isEmpty(saleVideo) && saleVideo.equals("1"))
                    EventTracker.trackPage(context, "屋苑聯絡", "estate_contact", "即時通訊點擊");
                break;
            case R.id.phoneContactView:
                if (!TextUtils.isEmpty(houseType) && houseType.equals("2")) {
                    EstateTracker.instance.track(houseType, house.getHouseId(), 0, 1, 0, 0);
                }
                trackConvert("詳情頁電話聯絡");
                phoneClickCount++;
                contactAgent();
                if (houseType.equals("1")) {
                    EventTracker.trackClick(this, "租屋", "rent", "电话");
                } else if (houseType.equals("2")) {
                    EventTracker.trackClick(this, "售屋", "sale", "电话");
                }

                if (!TextUtils.isEmpty(saleVideo) && saleVideo.equals("1"))
                    EventTracker.trackPage(context, "屋苑聯絡", "estate_contact", "電話咨詢點擊");
                break;
            case R.id.whatsAppContactView:
                if (!TextUtils.isEmpty(houseType) && houseType.equals("2")) {
                    EstateTracker.instance.track(houseType, house.getHouseId(), 1, 0, 0, 0);
                }
                trackConvert("詳情頁whatsapp");
                whatsAppClickCount++;
                openWhatsApp();
                if (houseType.equals("1")) {
                    EventTracker.trackClick(this, "租屋", "rent", "whatsapp");
                } else if (houseType.equals("2")) {
                    EventTracker.trackClick(this, "售屋", "sale", "whatsapp");
                }
                DetailReporter.reportAction(house, "2");
                if (!TextUtils.isEmpty(saleVideo) && saleVideo.equals("1"))
                    EventTracker.trackPage(context, "屋苑聯絡", "estate_contact", "WhatsApp點擊");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE//布局延伸到状态栏下
            );
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_house_photo_album);
        init();
        requestSavePermission();
    }

    /**
     * Stops the shake hint so it does not keep running after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopShake();
    }

    /**
     * Returning to the screen starts a new browse session, so the time and counters reset. Each
     * onStop then reports only the visit since the last restart.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        startTime = System.currentTimeMillis();
        imClickCount = 0;
        phoneClickCount = 0;
        whatsAppClickCount = 0;
    }

    /**
     * Sends the browse report every time the screen stops being visible, not only when it
     * finishes.
     */
    @Override
    public void onStop() {
        super.onStop();
        sendBrowseStats();
    }
}
