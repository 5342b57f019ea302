/*
 * Shows a listing's media as a full-screen swipeable pager, with a contact bar for reaching the
 * agent. Pages come from the launching intent's extras in a fixed order: an optional VR cover, an
 * optional video cover, then one zoomable page per image URL. A tab strip highlights the section
 * that holds the current page. onCreate sets up the window, inflates the layout and then calls
 * init, which reads the extras into fields. The click handlers later use those fields to dial,
 * email, open WhatsApp or chat, and to report and track each action. A pulsing view over the
 * WhatsApp button runs until that button is tapped or the activity is destroyed.
 */
package com.lanvavio.android.hk591new.ui.english.details;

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
import com.lanvavio.android.hk591new.util.helper.NavigationHelper;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.callback.BitmapCallback;
import com.lanvavio.android.hk591new.interfaces.SaveCallback;
import com.lanvavio.android.hk591new.rong.ChatActivity;
import com.lanvavio.android.hk591new.ui.ObservationActivity;
import com.lanvavio.android.hk591new.ui.newhouse.video.NewHouseVideoActivity;
import com.lanvavio.android.hk591new.ui.english.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.ui.details.action.DetailReporter;
import com.lanvavio.android.hk591new.ui.english.details.view.banner.BannerPagerAdapter;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.ImageSaver;
import com.lanvavio.android.hk591new.view.HackyViewPager;
import com.github.chrisbanes.photoview.PhotoView;
import com.valtavik.fast.listener.permission.PermissionCallback;
import com.valtavik.fast.utils.JsonUtils;
import com.valtavik.fast.utils.ToastUtils;
import com.valtavik.fast.view.CircleShakeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles every click on the back button, the tab strip and the contact bar through a single
 * onClick, dispatching on the view id.
 */
public class PhotoAlbumActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * These contact and listing fields start as empty strings and are overwritten in init from the
     * intent extras; the click handlers read them later.
     */
    private String mobile = "";
    private String email = "";
    private String whatsapp = "";
    private String hideMobile = "";
    private String whatsAppUrl = "";
    private String userId = "";
    private String imName = "";
    private String imEnabled = "";
    private String postId = "";
    private String houseType = "";
    /**
     * The House object comes from the "house" extra and stays null when that extra is missing; it
     * is passed as-is to every DetailReporter call.
     */
    private House house = null;
    private HackyViewPager viewPager;
    private LinearLayout tabLayout;
    private TextView pageIndicator, vrTab, videoTab, imageTab;
    /**
     * Total number of pager pages. setupBanner sets it, and the page listener uses it for the
     * "n/total" indicator text.
     */
    private int pageCount = 0;
    private CircleShakeView shakeView;
    /**
     * Image URL read by the permission callback, which shows the save dialog only when this is
     * non-empty.
     */
    private String pendingImageUrl = "";

    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout. It
     * also wires the pager listener before setupBanner installs the adapter.
     */
    private void init() {
        Bundle bundle = getIntent().getExtras();
        View bar = findViewById(R.id.top_bar);
        // From Lollipop on, onCreate draws content under a transparent status bar, so the top bar
        // is shown and sized for the status bar height; on older versions it is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bar.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, bar);
        } else {
            bar.setVisibility(View.GONE);
        }
        findViewById(R.id.bar_back).setOnClickListener(this);

        pageIndicator = (TextView) findViewById(R.id.photo_index_tv);
        vrTab = (TextView) findViewById(R.id.vr_tab_tv);
        videoTab = (TextView) findViewById(R.id.video_tab_tv);
        imageTab = (TextView) findViewById(R.id.image_tab_tv);
        vrTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        imageTab.setOnClickListener(this);
        tabLayout = (LinearLayout) findViewById(R.id.tab_type_layout);
        viewPager = (HackyViewPager) findViewById(R.id.photo_viewpager);
        viewPager.setCanScroll(true);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageIndicator.setText((position + 1) + "/" + pageCount);
                if (position == 0) {
                    if (vrTab.getVisibility() == View.VISIBLE) {
                        selectTab("vr");
                    } else {
                        if (videoTab.getVisibility() == View.VISIBLE) {
                            selectTab("video");
                        } else {
                            selectTab("image");
                        }
                    }
                } else if (position == 1) {
                    if (vrTab.getVisibility() == View.VISIBLE) {
                        if (videoTab.getVisibility() == View.VISIBLE) {
                            selectTab("video");
                        } else {
                            selectTab("image");
                        }
                    } else {
                        selectTab("image");
                    }
                } else {
                    selectTab("image");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Missing extras are read through JsonUtils with defaults, so the bundle may be null here.
        String vrUrl = JsonUtils.getString(bundle, "vr_url");
        String vrImg = JsonUtils.getString(bundle, "vr_background_img");
        String videoUrl = JsonUtils.getString(bundle, "video_url");
        String videoImage = JsonUtils.getString(bundle, "video_image");
        List<String> imgList = new ArrayList<>();
        // The image list arrives as a Serializable extra; entries are copied into a fresh list so
        // setupBanner never works on the bundle's own object.
        if (bundle != null && bundle.containsKey("image_list")) {
            List<String> list = (List) bundle.getSerializable("image_list");
            if (list != null && list.size() > 0) {
                imgList.addAll(list);
            }
        }

        // This is an index into all pages, not just the images, so with VR and video present, 2
        // opens the first image.
        int currentIndex = JsonUtils.getInt(bundle, "img_position", 0);
        setupBanner(vrImg, vrUrl, videoImage, videoUrl, imgList, currentIndex);

        ImageView bannerMarkIcon = (ImageView) findViewById(R.id.banner_mark_icon);
        TextView nameTv = (TextView) findViewById(R.id.name_tv);
        LinearLayout imLayout = (LinearLayout) findViewById(R.id.im_action_layout);
        LinearLayout phoneLayout = (LinearLayout) findViewById(R.id.phone_action_layout);
        TextView phoneTv = (TextView) findViewById(R.id.phone_tv);
        RelativeLayout whatsappLayout = (RelativeLayout) findViewById(R.id.whatsapp_action_layout);
        shakeView = (CircleShakeView) findViewById(R.id.phone_shake_wave_view);

        if (bundle != null && bundle.containsKey("house")) {
            house = (House) bundle.getSerializable("house");
        }
        JsonUtils.getString(bundle, "avatar");
        String agentName = JsonUtils.getString(bundle, "agent_name");
        imEnabled = JsonUtils.getString(bundle, "im");
        hideMobile = JsonUtils.getString(bundle, "hide_mobile");
        whatsapp = JsonUtils.getString(bundle, "whatsapp");
        whatsAppUrl = JsonUtils.getString(bundle, "whats_app_url");
        long remindTime = JsonUtils.getLong(bundle, "whats_app_remind_time");
        imName = JsonUtils.getString(bundle, "im_name");
        email = JsonUtils.getString(bundle, "email");
        mobile = JsonUtils.getString(bundle, "mobile");
        postId = JsonUtils.getString(bundle, "post_id");
        houseType = JsonUtils.getString(bundle, "house_type");
        userId = JsonUtils.getString(bundle, "user_id");

        bannerMarkIcon.setVisibility(View.GONE);
        nameTv.setText("" + agentName);
        // Each action flag counts as on only when it equals "1"; any other value hides that
        // action.
        if (imEnabled.equals("1")) {
            imLayout.setOnClickListener(this);
            imLayout.setVisibility(View.VISIBLE);
        } else {
            imLayout.setVisibility(View.GONE);
        }
        if (whatsapp.equals("1")) {
            whatsappLayout.setOnClickListener(this);
            whatsappLayout.setVisibility(View.VISIBLE);
        } else {
            whatsappLayout.setVisibility(View.GONE);
        }
        // A hidden mobile turns the phone button into an e-mail button and hides WhatsApp, even
        // when the whatsapp flag is "1".
        if (hideMobile.equals("1")) {
            phoneTv.setText("E-mail");
            whatsappLayout.setVisibility(View.GONE);
        } else {
            phoneTv.setText("Tel");
        }
        phoneLayout.setOnClickListener(this);

        // This check reads the WhatsApp layout's final visibility, so it has to come after the
        // hide-mobile block; the pulse shows only when WhatsApp is actually offered.
        if (whatsappLayout.getVisibility() == View.VISIBLE) {
            shakeView.setVisibility(View.VISIBLE);
            // A non-positive reminder time falls back to 20000 ms.
            if (remindTime > 0) {
                shakeView.setDelayTime(remindTime);
            } else {
                shakeView.setDelayTime(20000L);
            }
            shakeView.setShakeDistance(getResources().getDimension(R.dimen.wave_shake_distance));
            shakeView.setInsideColor(Color.RED);
            shakeView.setOuterColor(Color.WHITE);
            // The radii are half of the dimension resources, so those dimens hold diameters.
            shakeView.setInsideRadius(getResources().getDimension(R.dimen.phone_icon_width) / 2);
            shakeView.setOuterRadius(getResources().getDimension(R.dimen.wave_shake_outside) / 2);
            shakeView.start();
        } else {

            shakeView.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the pulse before the install check, so the hint goes away even when WhatsApp is
     * missing. Nothing is launched when the URL is empty, and any exception from parsing or
     * starting the intent is caught, so the tap then has no visible effect.
     */
    private void openWhatsApp() {
        try {
            stopShake();
            if (!isWhatsAppInstalled()) {
                return;
            }
            if (!TextUtils.isEmpty(whatsAppUrl)) {
                Intent mWhatsAppIntent = new Intent();
                mWhatsAppIntent.setAction(Intent.ACTION_VIEW);
                mWhatsAppIntent.setData(Uri.parse(whatsAppUrl));
                startActivity(mWhatsAppIntent);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The null check covers shakeView not having been assigned yet. stop is called before hiding,
     * so the animation does not keep running on a gone view.
     */
    private void stopShake() {
        if (shakeView != null) {
            shakeView.stop();
            shakeView.setVisibility(View.GONE);
        }
    }

    /**
     * When the WhatsApp package is not installed, shows the install prompt, passing houseType, and
     * returns false.
     */
    private boolean isWhatsAppInstalled() {
        if (!NavigationHelper.INSTANCE.isAppInstalled(PhotoAlbumActivity.this, "com.whatsapp")) {
            NavigationHelper.INSTANCE.promptWhatsAppInstall(PhotoAlbumActivity.this, houseType);
            return false;
        }
        return true;
    }

    /**
     * Builds the chat extras from the fields filled in init.
     */
    private void openChat() {
        Bundle bundle = new Bundle();
        bundle.putString("target_uid", userId);
        bundle.putString("target_name", imName);
        bundle.putString("post_id", postId);
        bundle.putString("house_type", houseType);
        bundle.putBoolean("show_commonly_words", true);
        bundle.putBoolean("is_automatic_greeting", true);
        bundle.putString("summary_type", "0");

        // The mobile number goes to the chat screen only when it is not hidden, and the WhatsApp
        // URL only when WhatsApp is enabled, matching what the contact bar shows.
        if (!hideMobile.equals("1")) {
            bundle.putString("mobile", mobile);
        }

        if (whatsapp.equals("1")) {
            bundle.putString("whatsAppUrl", whatsAppUrl);
        }

        Intent intent = new Intent();
        intent.setClass(this, ChatActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the video player screen with the URL under the "url" key; any failure to start it is
     * caught and ignored.
     */
    private void openVideo(String videoUrl) {
        try {
            Intent intent = new Intent();
            intent.setClass(PhotoAlbumActivity.this, NewHouseVideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", videoUrl);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the VR viewer screen with the URL under the "url" key; any failure is caught and
     * ignored.
     */
    private void openObservation(String vrUrl) {
        try {
            Intent intent = new Intent();
            intent.setClass(PhotoAlbumActivity.this, ObservationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", vrUrl);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Chooses e-mail or phone from hideMobile, using the same "1" rule that set the button label
     * in init.
     */
    private void contactOwner() {
        Intent intent;
        if (!TextUtils.isEmpty(hideMobile) && hideMobile.equals("1")) {
            try {
                // The address goes both in the mailto URI and in the CC extra, and the subject and
                // body are empty. The chooser lets the user pick a mail app.
                Uri uri = Uri.parse("mailto:" + email);
                String[] addresses = {email};
                intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra(Intent.EXTRA_CC, addresses);
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "選擇發送郵件"));
            } catch (Exception e) {
            }
            // Code "6" is reported after the e-mail attempt, even if starting the chooser threw.
            DetailReporter.reportAction(house, "6");
        } else {
            // With an empty mobile and e-mail not selected, the tap does nothing and reports
            // nothing.
            if (mobile != null && !mobile.equals("")) {
                try {
                    // Dashes are removed first, so the extension cut-off below works on the
                    // dash-free number.
                    String phone = mobile.replace("-", "");
                    String zhuan = phone.replace("轉", "");
                    String dialPhoneNumber = "tel:";
                    // an extension number was stripped: keep only the digits before it
                    if (phone.length() != zhuan.length()) {
                        // Example: "2345-6789轉12" becomes "23456789".
                        zhuan = phone.substring(0, phone.indexOf("轉"));
                    }
                    dialPhoneNumber += zhuan;
                    intent = new Intent();
                    // ACTION_DIAL only fills in the dialer; the user still has to place the call.
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(dialPhoneNumber));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                }
                // Code "1" is reported whenever a dial was attempted, including when starting the
                // dialer threw.
                DetailReporter.reportAction(house, "1");
            }
        }
    }

    /**
     * Registers a PermissionCallback with the base activity. On grant, it reopens the save dialog
     * for pendingImageUrl. Denial is ignored. A permanent denial shows a dialog that can open this
     * app's details page in the system settings.
     */
    private void requestStoragePermission() {
        setPermissionCallback(new PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                if (!TextUtils.isEmpty(pendingImageUrl)) {
                    showSaveImageDialog(pendingImageUrl);
                }
            }

            @Override
            public void onDenied(int requestCode, String... perms) {
            }

            @Override
            public void onNeverAskAgain(int requestCode, String... perms) {
                new AlertDialog.Builder(PhotoAlbumActivity.this)
                        .setMessage("保存圖片功能需要“存儲裝置”的權限，您可以在設置中啟用該權限，是否前往應用程式設定頁面？")
                        .setPositiveButton("前往設置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                // The "package" URI with this app's package name points the
                                // settings screen at this app.
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    /**
     * Asks for confirmation, then loads the image as a Bitmap and saves it under a name made from
     * the current time in milliseconds plus ".jpg". A null bitmap shows the same failure toast as
     * a failed save.
     */
    private void showSaveImageDialog(final String imageUrl) {
        new AlertDialog.Builder(appContext).setMessage("Whether to save to album？")
                .setPositiveButton("save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ImageLoader.getInstance().loadBitmap(imageUrl, new BitmapCallback() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap) {
                                if (bitmap != null) {
                                    ImageSaver.saveBitmap(System.currentTimeMillis() + ".jpg"
                                            , bitmap
                                            , new SaveCallback() {
                                                @Override
                                                public void onFailure() {
                                                    ToastUtils.show("Picture save failed");
                                                }

                                                @Override
                                                public void onSuccess() {
                                                    ToastUtils.show("Picture saved successfully");
                                                }
                                            });
                                } else {
                                    ToastUtils.show("Picture save failed");
                                }
                            }
                        });
                    }
                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * Clears all three backgrounds first so that only one tab is highlighted. A string other than
     * "vr", "video" or "image" leaves none highlighted.
     */
    private void selectTab(String tab) {
        vrTab.setBackgroundResource(0);
        videoTab.setBackgroundResource(0);
        imageTab.setBackgroundResource(0);
        switch (tab) {
            case "vr":
                vrTab.setBackgroundResource(R.drawable.order_background_color_1);
                break;
            case "video":
                videoTab.setBackgroundResource(R.drawable.order_background_color_1);
                break;
            case "image":
                imageTab.setBackgroundResource(R.drawable.order_background_color_1);
                break;
        }
    }

    /**
     * Builds the page views in the same VR, video, images order that onPageSelected and onClick
     * assume. It also shows a tab only when its section is present.
     */
    private void setupBanner(String vrImg, final String vrUrl,
                             final String videoImg, final String videoUrl,
                             List<String> imgList, int currentIndex) {
        int tabCount = 0;
        List<View> images = new ArrayList<>();

        // The VR page is added only when there is a VR URL; its cover is vrImg, and tapping it
        // opens the VR viewer.
        if (!TextUtils.isEmpty(vrUrl)) {
            tabCount++;
            vrTab.setVisibility(View.VISIBLE);
            View view = LayoutInflater.from(this).inflate(R.layout.banner_item_layout, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.banner_image_iv);
            ImageLoader.getInstance().loadUrlWithDefault(vrImg, imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openObservation(vrUrl);
                }
            });

            ImageView vrTag = (ImageView) view.findViewById(R.id.play_tag_iv);
            vrTag.setVisibility(View.VISIBLE);
            vrTag.setImageResource(R.drawable.vr_play_icon);
            images.add(view);
        } else {
            vrTab.setVisibility(View.GONE);
        }

        // The video page shows videoImg with a play icon over it, and tapping the cover opens the
        // video player.
        if (!TextUtils.isEmpty(videoUrl)) {
            tabCount++;
            videoTab.setVisibility(View.VISIBLE);
            View view = LayoutInflater.from(this).inflate(R.layout.banner_video_item_layout, null);
            final ImageView imageView = (ImageView) view.findViewById(R.id.video_image_iv);
            final ImageView playView = (ImageView) view.findViewById(R.id.btn_play_tag_iv);
            playView.setVisibility(View.VISIBLE);
            playView.setImageResource(R.drawable.play_icon);
            ImageLoader.getInstance().loadUrlWithDefault(videoImg, imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVideo(videoUrl);
                }
            });
            images.add(view);
        } else {
            videoTab.setVisibility(View.GONE);
        }

        if (imgList != null && imgList.size() > 0) {
            tabCount++;
            imageTab.setVisibility(View.VISIBLE);
            for (int i = 0; i < imgList.size(); i++) {
                final String banner = imgList.get(i);
                // Blank URLs are skipped, so pageCount can be smaller than the list size.
                if (!TextUtils.isEmpty(banner)) {
                    View view = LayoutInflater.from(this).inflate(R.layout.banner_big_image_item_layout, null);
                    PhotoView imageView = (PhotoView) view.findViewById(R.id.big_image_pv);
                    ImageLoader.getInstance().loadUrlWithDefault(banner, imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    images.add(view);
                }
            }
        } else {
            imageTab.setVisibility(View.GONE);
        }

        // The tab strip shows only when at least two sections are present; a pure image album has
        // no tabs.
        if (tabCount > 1) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        this.pageCount = images.size();
        // The initial indicator comes from currentIndex, because the page listener only updates
        // the text on later page changes.
        this.pageIndicator.setText((currentIndex + 1) + "/" + pageCount);
        if (null != viewPager) {
            viewPager.setAdapter(new BannerPagerAdapter(images));
            viewPager.setCurrentItem(currentIndex);
        }

        postDelayedTask(new Runnable() {
            @Override
            public void run() {

            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
                finish();
                break;

            case R.id.vr_tab_tv:
                // VR, when present, is always page 0.
                viewPager.setCurrentItem(0);
                selectTab("vr");
                break;
            case R.id.video_tab_tv:
                // Video is page 1 when a VR page comes before it, otherwise page 0.
                if (vrTab.getVisibility() == View.VISIBLE) {
                    viewPager.setCurrentItem(1);
                } else {
                    viewPager.setCurrentItem(0);
                }
                selectTab("video");
                break;
            case R.id.image_tab_tv:
                // The first image page comes after every VR and video page present. For example,
                // with both present it is page 2.
                int page = 0;
                if (vrTab.getVisibility() == View.VISIBLE) {
                    page++;
                }
                if (videoTab.getVisibility() == View.VISIBLE) {
                    page++;
                }
                viewPager.setCurrentItem(page);
                selectTab("image");
                break;

            case R.id.phone_action_layout:
                contactOwner();
                // houseType "1" is tracked as rent and "2" as sale; any other value sends no
                // tracking event.
                if (houseType.equals("1")) {
                    EventTracker.trackEvent(this, "租屋", "rent", "电话");
                } else if (houseType.equals("2")) {
                    EventTracker.trackEvent(this, "租屋", "sale", "电话");
                }
                break;
            case R.id.whatsapp_action_layout:
                openWhatsApp();
                if (houseType.equals("1")) {
                    EventTracker.trackEvent(this, "租屋", "rent", "whatsapp");
                } else if (houseType.equals("2")) {
                    EventTracker.trackEvent(this, "租屋", "sale", "whatsapp");
                }
                // DetailReporter codes used here: "2" for WhatsApp, "7" for IM.
                DetailReporter.reportAction(house, "2");
                break;
            case R.id.im_action_layout:
                openChat();
                DetailReporter.reportAction(house, "7");
                break;
        }
    }

    /**
     * requestWindowFeature must run before setContentView, or Android throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //取消設置Window半透明的Flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content extend under the status bar.
            // Together with the transparent status bar color, this is why init pads the top bar by
            // the status bar height.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_photo_album_layout);

        init();

        // The permission callback is registered only after init, once the views and fields it may
        // use exist.
        requestStoragePermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pulse animation when the activity goes away.
        stopShake();
    }
}
