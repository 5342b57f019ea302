/*
 * Lets the user pick videos and images from the device's MediaStore, or capture new ones with the
 * camera, and hands the choice back to the caller as two Serializable lists of Album. onCreate
 * runs init, which builds a video page and a photo page plus a folder popup, then starts
 * LoadAlbumsTask; its onPostExecute restores any preselection passed in the intent, fills both
 * pages and only then binds the fragment callbacks. The selection lives in selectedVideos,
 * selectedImages, selectPhotoPathList and selectVideoPath, and addSelectedThumb and
 * removeSelectedThumb keep those lists and the bottom thumbnail strip in step, keyed by media path
 * in hashMap. Camera capture goes through a permission check, then launchCamera, and
 * onActivityResult returns the new file together with the current selection at once.
 */
package com.lanvavio.android.hk591new.ui.publish.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.util.CursorUtils;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.FileUtils;
import com.lanvavio.android.hk591new.ui.media.listener.AlbumEventListener;
import com.lanvavio.android.hk591new.ui.media.listener.CountListener;
import com.lanvavio.android.hk591new.ui.publish.adapter.AlbumPopupListAdapter;
import com.lanvavio.android.hk591new.ui.publish.entity.Album;
import com.lanvavio.android.hk591new.ui.publish.entity.AlbumFolder;
import com.lanvavio.android.hk591new.ui.publish.fragment.AlbumPhotoFragment;
import com.lanvavio.android.hk591new.ui.publish.fragment.AlbumVideoFragment;
import com.lanvavio.android.hk591new.widget.SlideViewPager;
import com.valtavik.fast.adapter.BaseFragmentPagerAdapter;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.listener.permission.PermissionCallback;
import com.valtavik.fast.utils.JsonUtils;
import com.valtavik.fast.utils.PermissionUtils;
import com.valtavik.fast.utils.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** @noinspection unchecked*/
public class PhotoAlbumActivity extends BaseAppCompatActivity implements View.OnClickListener {


    /**
     * Bottom strip that holds one inflated thumbnail view per selected item; its children are
     * mirrored by the hashMap field.
     */
    private LinearLayout layout_selected_container;
    /**
     * Confirm button whose label shows the running total as "確認(n/16)"; tapping it calls
     * returnResult.
     */
    private TextView tv_select_count;
    /**
     * At most one entry in practice: the video callback clears this list before adding, and
     * onPostExecute adds a local match only while it is still empty.
     */
    private List<Album> selectedVideos = new ArrayList<>();
    private List<Album> selectedImages = new ArrayList<>();
    /**
     * Path of the preselected or currently chosen video; an "http" value is turned into a remote
     * Album entry in onPostExecute.
     */
    private String selectVideoPath = "";
    /**
     * Paths of the selected images, used in onPostExecute to mark matching device images and in
     * the photo callback to ignore repeat selections.
     */
    private List<String> selectPhotoPathList = new ArrayList<>();
    private SlideViewPager view_pager;
    private BaseFragmentPagerAdapter adapter;
    /**
     * Maps a media path to its thumbnail view in layout_selected_container, so a thumb can be
     * found and removed by path.
     */
    private HashMap<String, View> hashMap = new HashMap<String, View>();
    private LinearLayout layout_album_tab;
    /**
     * Held so cancelLoadTask can stop a running load before a new one starts or when the activity
     * is destroyed.
     */
    private LoadAlbumsTask loadAlbumsTask = null;
    private TextView tv_video;
    private TextView tv_folder_name;
    private TextView tv_photo;
    private LinearLayout  mAlbumPopupContainer;
    private AlbumPopupListAdapter          albumListAdapter;
    private AlbumVideoFragment videoAlbumFragment=null;
    private AlbumPhotoFragment photoAlbumFragment=null;
    private ImageView iv_back;
    /**
     * Read from the "request_code" extra; 1001 or 1002 makes onPostExecute open on the photo page.
     */
    private int mRequestType = -1;
    /**
     * Remembered so that choosing a different video can drop the previous video's thumbnail.
     */
    private Album videoSelectedAlbum = null;//当前选中的视频文件
    private ImageView iv_date_arrow;
    /**
     * The file and Uri fields below are set by launchCamera and read back in onActivityResult; API
     * 29+ uses the Uri fields, older versions the File fields.
     */
    private File cameraVideoFile=null;//拍摄的视频文件
    private Uri cameraVideoUri=null;//拍摄的视频文件Uri
    private Uri cameraImageUri =null;//拍摄的图片文件Uri

    private File cameraImageFile=null;//拍摄的图片文件
    /**
     * Appended to the external storage root on pre-29 devices to form the camera output directory,
     * e.g. "<root>/download/cache_images/".
     */
    private final String cacheImagePath = File.separator + "download"+File.separator+"cache_images" + File.separator;//图片存储路径
    private final String cacheVideoPath = File.separator + "download" + File.separator+"cache_videos" + File.separator;//视频存储路径



    public PhotoAlbumActivity() {}


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets the layout extend under a transparent status bar; init then sizes a placeholder
        // view to the status bar height so content is not covered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_photo_album);
        // setSystemUiVisibility replaces the whole flag set, so on API 23+ the window ends up with
        // light status bar icons and full-screen layout.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // init must run before loadAlbums, because the task's onPostExecute writes into the views
        // and fragments that init creates.
        init();
        loadAlbums();
        //初始化动态权限处理回调
        setupPermissionHandler();
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Handles the back key itself, so the default back handling in super never runs for it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the first ACTION_DOWN finishes the activity; key repeats and the ACTION_UP are
            // still consumed by returning true.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                closeActivity();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // cancel(false) lets doInBackground finish its query, but AsyncTask then skips
        // onPostExecute, so no views are touched after destruction.
        cancelLoadTask();
        super.onDestroy();
    }

    /**
     * Reconciles the image selection with a list sent back through a new intent, without reloading
     * the albums.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            setIntent(intent);
            Bundle bundle = intent.getExtras();
            // Only an intent whose "type" extra is "image" and which carries "select_album_list"
            // changes anything here.
            String type = JsonUtils.getString(bundle, "type");
            if (type.equals("image") && bundle.containsKey("select_album_list")) {
                // This local list shadows the field of the same name; "this.selectedImages" below
                // means the field.
                List<Album> selectedImages = (List<Album>) bundle.getSerializable("select_album_list");
                if (photoAlbumFragment != null) {
                    photoAlbumFragment.setSelectedList(selectedImages);

                    // Iterates over a copy because removeSelectedThumb removes entries from
                    // this.selectedImages while the loop runs.
                    List<Album> removeImages = new ArrayList<Album>(this.selectedImages);
                    for (int j = 0; j < removeImages.size(); j++) {
                        Album saveImage = removeImages.get(j);
                        boolean inExist = false;
                        // Compares with isSameMedia rather than equals; any previously selected
                        // image with no match in the new list loses its thumbnail.
                        for (int i = 0; i < selectedImages.size(); i++) {
                            Album image = selectedImages.get(i);
                            if (saveImage.isSameMedia(image)) {
                                inExist = true;
                            }

                        }

                        if (!inExist) {
                            removeSelectedThumb(layout_selected_container, saveImage, hashMap);

                        }
                    }

                    // Adds thumbs only for paths not already in hashMap, so images kept from
                    // before are not shown twice.
                    for (int i = 0; i < selectedImages.size(); i++) {
                        Album image = selectedImages.get(i);
                        if (!hashMap.containsKey(image.getPath())) {
                            addSelectedThumb(layout_selected_container, image, hashMap);
                        }
                    }

                    // The field now holds exactly the incoming list, and the fragment receives the
                    // new count and list.
                    this.selectedImages.clear();
                    this.selectedImages.addAll(selectedImages);
                    photoAlbumFragment.selectItem(this.selectedImages.size());
                    photoAlbumFragment.setSelectedList(this.selectedImages);
                    // Example: 1 video and 3 images give "確認(4/16)".
                    tv_select_count.setText("確認(" + (this.selectedVideos.size() + this.selectedImages.size()) + "/16)");


                }

            }
        }
    }

    /**
     * Reads the caller's preselection from the intent extras and wires up every view, the two-page
     * pager and the folder popup; nothing is loaded from the MediaStore here.
     */
    private void init() {
        final Bundle bundle = getIntent().getExtras();
        // JsonUtils reads the extras bundle, which may be null when the activity is started
        // without extras.
        mRequestType = JsonUtils.getInt(bundle, "request_code");
        selectVideoPath = JsonUtils.getString(bundle, "select_video_path");
        // The extra holds a Serializable list of path strings; it is only read when present.
        if (bundle != null && bundle.containsKey("select_photo_path_list")) {
            selectPhotoPathList = (List<String>) bundle.getSerializable("select_photo_path_list");

        }
        // Falls back to an empty list so later contains and add calls never see null.
        if(selectPhotoPathList==null){
            selectPhotoPathList = new ArrayList<>();
        }

        // Fresh lists on every init; onPostExecute refills them from the preselection.
        selectedVideos = new ArrayList<Album>();
        selectedImages = new ArrayList<Album>();

        //顶部状态栏占位View，5.0以上SDK显示
        final View fakeStatusBarView = findViewById(R.id.status_bar_view);
        // The placeholder takes the status bar height only where the status bar is drawn
        // transparent, which onCreate does from LOLLIPOP on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fakeStatusBarView.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, fakeStatusBarView);
        } else {
            fakeStatusBarView.setVisibility(View.GONE);
        }


        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        layout_album_tab = findViewById(R.id.layout_album_tab);
        layout_album_tab.setOnClickListener(this);
        // The folder tab stays disabled until onPostExecute has filled the popup adapter.
        layout_album_tab.setEnabled(false);

        iv_date_arrow = findViewById(R.id.iv_date_arrow);
        // The arrow's tag records popup state: "0" hidden, "1" shown; onClick and hidePopup read
        // and flip it.
        iv_date_arrow.setTag("0");

        tv_video = findViewById(R.id.tv_video);
        tv_video.setOnClickListener(this);
        tv_photo = findViewById(R.id.tv_photo);
        tv_photo.setOnClickListener(this);

        tv_folder_name = findViewById(R.id.tv_folder_name);
        tv_select_count = findViewById(R.id.tv_select_count);
        tv_select_count.setOnClickListener(this);

        // Page order matters: the video fragment is page 0 and the photo fragment page 1, which
        // the setCurrentItem calls in onClick and onPostExecute rely on.
        List<Fragment> fragmentList = new ArrayList<>();
        videoAlbumFragment = AlbumVideoFragment.newInstance(mRequestType);
        photoAlbumFragment = AlbumPhotoFragment.getInstance();
        fragmentList.add(videoAlbumFragment);
        fragmentList.add(photoAlbumFragment);
        adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(fragmentList);


        view_pager = findViewById(R.id.view_pager);
        // Pages are changed in code through setCurrentItem from the tv_video and tv_photo buttons.
        view_pager.setIsScroll(false);
        view_pager.setAdapter(adapter);


        mAlbumPopupContainer = findViewById(R.id.layout_album_popup);
        albumListAdapter = new AlbumPopupListAdapter();
        // Choosing a folder splits its albums by type and pushes videos to page 0 and images to
        // page 1; the current selection lists are left untouched.
        albumListAdapter.setOnItemClickListener(new HouseTypeSelectListener<AlbumFolder>() {
            @Override
            public void onSelect(View itemView, AlbumFolder item, int position) {
                String name = item.getName();
                tv_folder_name.setText(name);
                List<Album> list = item.getAlbums();
                // An empty folder leaves both pages as they were, yet the name label still changes
                // and the popup still closes.
                if (list != null && list.size() > 0) {

                    List<Album> videos = new ArrayList<Album>();
                    List<Album> images = new ArrayList<Album>();
                    // Items whose type is neither "video" nor "image" are dropped.
                    for (int i = 0; i < list.size(); i++) {

                        Album entity = list.get(i);
                        if (entity.getType().equals("video")) {
                            videos.add(entity);
                        } else if (entity.getType().equals("image")) {
                            images.add(entity);
                        }


                    }
                    if(videoAlbumFragment!=null){
                        videoAlbumFragment.showAlbums(videos);
                    }
                    if(photoAlbumFragment!=null){
                        photoAlbumFragment.showAlbums(images);
                    }


                }

                hidePopup();
            }
        });
        RecyclerView albumList = findViewById(R.id.recycler_view);
        albumList.setLayoutManager(new LinearLayoutManager(this));
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setAdapter(albumListAdapter);

        layout_selected_container = findViewById(R.id.layout_selected_container);





    }

    /**
     * 添加选中的图片或视频到底部容器中
     *
     * @param layout_selected_container
     * @param albumMedia
     * @param viewMap
     */
    private void addSelectedThumb(final LinearLayout layout_selected_container, final Album albumMedia, final HashMap<String, View> viewMap) {
        // Does nothing if any argument is null.
        if (layout_selected_container != null && albumMedia != null && viewMap != null) {

            ImageView iv_thumb = null;
            ImageView iv_delete_selected = null;
            TextView tv_duration = null;

           // Inflated with a null parent; the strip's addView below supplies the layout params.
           final  View  itemThumb = LayoutInflater.from(this).inflate(R.layout.item_selected_access_thumb, null);

            iv_thumb = itemThumb.findViewById(R.id.iv_thumb);
            iv_delete_selected = itemThumb.findViewById(R.id.iv_delete_selected);
            tv_duration = itemThumb.findViewById(R.id.tv_duration);

            // The duration badge appears only for videos with a positive duration, e.g. 75500 ms
            // shows "01:15"; remote videos built in onPostExecute never get a duration, so their
            // badge stays hidden.
            if (albumMedia.getType().equals("video")) {
                if (albumMedia.getDuration() > 0) {
                    tv_duration.setVisibility(View.VISIBLE);
                    tv_duration.setText("" + formatDuration(albumMedia.getDuration()));
                } else {
                    tv_duration.setVisibility(View.GONE);
                }
            } else {
                tv_duration.setVisibility(View.GONE);
            }
            // Thumbnails are loaded at the width of the access_album_image_width dimension, with a
            // gray rectangle drawable as the placeholder.
            if (albumMedia.getType().equals("video")) {
                ImageLoader.getInstance().load(albumMedia.getUri(), albumMedia.getPath(), "video", iv_thumb,
                        (int) BaseApplication.getInstance().getResources().getDimension(R.dimen.access_album_image_width),
                        R.drawable.bg_rect_cccccc);
            } else if (albumMedia.getType().equals("image")) {
                ImageLoader.getInstance().load(albumMedia.getUri(), albumMedia.getPath(), "image", iv_thumb,
                        (int) BaseApplication.getInstance().getResources().getDimension(R.dimen.access_album_image_width),
                        R.drawable.bg_rect_cccccc);
            }

            // The delete button clears the item's selected flag, removes it from the strip and the
            // selection lists, and refreshes the count.
            iv_delete_selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layout_selected_container.removeView(itemThumb);
                    albumMedia.setSelected(false);
                    removeSelectedThumb(layout_selected_container, albumMedia, viewMap);
                    // Remote ("http") entries came from the intent extras rather than from the
                    // device list, so only device media are passed back to the page of their type.
                    if(!albumMedia.getPath().startsWith("http")) {
                        if (albumMedia.getType().equals("video")) {
                            videoAlbumFragment.selectAlbum(albumMedia);
                        } else if (albumMedia.getType().equals("image")) {
                            photoAlbumFragment.addSelected(albumMedia);
                        }
                    }
                    // The count is recomputed from the lists that removeSelectedThumb has just
                    // updated.
                    tv_select_count.setText("確認(" + (selectedVideos.size() + selectedImages.size()) + "/16)");

                }
            });


            // Thumbs are appended, so the strip shows items in the order they were added.
            layout_selected_container.addView(itemThumb);

            // Keyed by path; removeSelectedThumb and onNewIntent look thumbs up by this key.
            viewMap.put(albumMedia.getPath(), itemThumb);
        }
    }




    /**
     * Cancels only a task that is RUNNING; a task that is PENDING or FINISHED is left as it is.
     */
    private void cancelLoadTask() {
        if(loadAlbumsTask ==null) return;
        if (loadAlbumsTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadAlbumsTask.cancel(false);
        }
    }

    /**
     * 格式化时长
     */
    private String formatDuration(int duration) {
        String display = "";
        try {
            // Works in whole seconds with the remainder dropped, e.g. 900 ms gives "00:00", 75500
            // ms gives "01:15" and 3725000 ms (3725 s) gives "01:02:05".
            int seconds = duration / 1000;
            if (seconds <= 0) {
                display = "00:00";
            } else if (seconds < 60) {
                display = String.format(java.util.Locale.getDefault(), "00:%02d", seconds % 60);
            } else if (seconds < 60 * 60) {
                display = String.format(java.util.Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
            } else {
                display = String.format(java.util.Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
            }
        } catch (Exception e) {

        }
        return display;
    }

    private void hidePopup() {

        // Resets the tag so the next tap on the folder tab opens the popup again.
        iv_date_arrow.setTag("0");
        // Rotates the arrow from 180 to 360 degrees, the same pose as 0, around its own center;
        // fillAfter keeps that final pose after the 250 ms animation.
        Animation rotate = new RotateAnimation(180f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(250);
        rotate.setRepeatCount(0);
        rotate.setFillAfter(true);
        iv_date_arrow.startAnimation(rotate);

        // The exit animation is started before GONE is set, then the parent of the back button,
        // hidden when the popup opened, is shown again.
        mAlbumPopupContainer.startAnimation(AnimationUtils.loadAnimation(context, R.anim.exit_translate));
        mAlbumPopupContainer.setVisibility(View.GONE);

        ((View) iv_back.getParent()).setVisibility(View.VISIBLE);
    }


    /**
     * Replaces any running load with a fresh LoadAlbumsTask.
     */
    private void loadAlbums() {

        cancelLoadTask();

        loadAlbumsTask = new LoadAlbumsTask();
        // From API 11 the task runs on the shared thread pool instead of the serial default
        // executor.
        if (Build.VERSION.SDK_INT >= 11) {
            loadAlbumsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadAlbumsTask.execute();
        }
    }

    /**
     * Reads images and videos from the MediaStore off the main thread and groups them into
     * folders, then onPostExecute applies the preselection and fills the UI on the main thread.
     */
    public class LoadAlbumsTask extends AsyncTask<String, Integer, List<AlbumFolder>> {
        @Override
        protected void onPreExecute() {


        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected List<AlbumFolder> doInBackground(String... params) {

            // The result always starts with one folder, "最近項目", whose list collects every accepted
            // item; per-directory folders follow in the order their first item is read.
            List<AlbumFolder> albumFolderList = new ArrayList<>();
            List<Album> albums = new ArrayList<>();
            AlbumFolder albumFolder = new AlbumFolder();
            albumFolder.setName("最近項目");
            albumFolder.setAlbums(albums);
            albumFolderList.add(0, albumFolder);
            // Folders are keyed by parent directory path, so an image and a video in the same
            // directory end up in one folder.
            HashMap<String, AlbumFolder> hashMap = new HashMap<String, AlbumFolder>();
            ContentResolver resolver = getContentResolver();

            Cursor cursor = null;
            // API 29+ also accepts "image/heic"; both queries sort newest first by DATE_ADDED.
            if (Build.VERSION.SDK_INT >= 29) {
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE
                        , MediaStore.MediaColumns._ID,
                        MediaStore.MediaColumns.MIME_TYPE}, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpg", "image/jpeg", "image/png", "image/heic"}, MediaStore.Images.Media.DATE_ADDED + " desc");
            } else {
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE,MediaStore.MediaColumns._ID,
                        MediaStore.MediaColumns.MIME_TYPE}, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpg", "image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_ADDED + " desc");
            }


            // Rows with an empty path or a size of 0 or less are skipped, and an exception on one
            // row skips only that row.
            if (cursor != null && cursor.moveToFirst()) {
                do {

                    try {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                        int fileSize = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                        Uri uri =CursorUtils.getUri(cursor);
                        if (!TextUtils.isEmpty(path) && fileSize > 0) {
                            File parentFile = new File(path).getParentFile();
                            // Inside a do-while, continue jumps to the moveToNext() condition, so
                            // a path without a parent directory simply moves on to the next row.
                            if (parentFile == null) continue;
                            String parentPath = parentFile.getAbsolutePath();
                            // The first item from a directory creates its folder, named by that
                            // row's bucket display name.
                            AlbumFolder folder = hashMap.get(parentPath);

                            if (folder == null) {
                                folder = new AlbumFolder();
                                folder.setName(bucketName);
                                folder.setPath(parentPath);
                                folder.setAlbums(new ArrayList<Album>());
                                hashMap.put(parentPath, folder);
                                albumFolderList.add(folder);

                            }
                            Album albumMedia = new Album();
                            albumMedia.setPath(path);
                            albumMedia.setType("image");
                            albumMedia.setUri(uri);
                            folder.getAlbums().add(albumMedia);
                            albums.add(albumMedia);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            // Videos are limited to "video/mp4" and read after all images, so the "最近項目" list
            // holds every image newest first followed by every video newest first, not
            // interleaved.
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.DURATION,
                    MediaStore.MediaColumns.SIZE, MediaStore.Video.VideoColumns.BUCKET_ID, MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.MIME_TYPE}, MediaStore.MediaColumns.MIME_TYPE + "=?", new String[]{"video/mp4"}, MediaStore.MediaColumns.DATE_ADDED + " desc");
            if (cursor != null && cursor.moveToFirst()) {
                do {

                    try {
                        String path =cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                        String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
                        // Stored as milliseconds; addSelectedThumb formats it with formatDuration.
                        int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                        int fileSize = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
                        Uri uri =CursorUtils.getUri(cursor);
                        if (!TextUtils.isEmpty(path) && fileSize > 0) {
                            File parentFile = new File(path).getParentFile();
                            if (parentFile == null) continue;
                            String parentPath = parentFile.getAbsolutePath();

                            AlbumFolder folder = hashMap.get(parentPath);

                            if (folder == null) {
                                folder = new AlbumFolder();
                                folder.setName(bucketName);
                                folder.setPath(parentPath);
                                folder.setAlbums(new ArrayList<Album>());
                                hashMap.put(parentPath, folder);
                                albumFolderList.add(folder);

                            }
                            Album albumMedia = new Album();
                            albumMedia.setPath(path);
                            albumMedia.setUri(uri);
                            albumMedia.setType("video");
                            albumMedia.setDuration(duration);
                            folder.getAlbums().add(albumMedia);
                            albums.add(albumMedia);
                        }
                    } catch (Exception e) {

                    }
                } while (cursor.moveToNext());
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            // Never empty, because the "最近項目" folder is always added first.
            return albumFolderList;
        }


        @Override
        protected void onPostExecute(List<AlbumFolder> result) {

            // Rebuilds the whole selection from the intent extras, discarding any thumbs or
            // selections made before the load finished.
            if (result != null && result.size() > 0) {
                //清除选择
                hashMap.clear();
                layout_selected_container.removeAllViews();
                List<Album> video_albums = new ArrayList<>();
                List<Album> image_albums = new ArrayList<>();
                //清除已选图片
                List<Album> imagesAlbumsTemp = new ArrayList<>();
                // Both lists are cleared here and refilled only from selectVideoPath and
                // selectPhotoPathList.
                selectedVideos.clear();
                selectedImages.clear();
                // Only folder 0 is scanned, since it already holds every loaded item.
                if (result.size() > 0) {
                    AlbumFolder folder = result.get(0);
                    if (folder != null) {
                        List<Album> temp = folder.getAlbums();
                        if (temp != null && temp.size() > 0) {
                            for (int i = 0; i < temp.size(); i++) {
                                Album media = temp.get(i);
                                if (media.getType().equals("video")) {
                                    // The first device video whose path equals selectVideoPath is
                                    // selected; the size check stops any later match.
                                    if (!TextUtils.isEmpty(selectVideoPath) && media.getPath().equals(selectVideoPath) && selectedVideos.size() <= 0) {
                                        media.setSelected(true);
                                        selectedVideos.add(media);
                                        videoSelectedAlbum = media;

                                        addSelectedThumb(layout_selected_container, media, hashMap);
                                    }
                                    video_albums.add(media);
                                } else if (media.getType().equals("image")) {
                                    // Matching device images are only marked here; their thumbs
                                    // are added further down in the order of selectPhotoPathList.
                                    if (selectPhotoPathList != null && selectPhotoPathList.contains(media.getPath())) {
                                        media.setSelected(true);
                                        imagesAlbumsTemp.add(media);
                                    }
                                    image_albums.add(media);
                                }
                            }
                        }
                    }

                }


                // A remote ("http") video path becomes a new selected Album, since it cannot match
                // any device row.
                if(!TextUtils.isEmpty(selectVideoPath)&&selectVideoPath.startsWith("http")){
                    Album entity = new Album();
                    entity.setSelected(true);
                    entity.setPath(selectVideoPath);
                    entity.setType("video");
                    selectedVideos.add(entity);
                    videoSelectedAlbum = entity;
                    addSelectedThumb(layout_selected_container, entity, hashMap);
                }
                if(selectPhotoPathList!=null&&selectPhotoPathList.size()>0){
                    for(int i=0;i<selectPhotoPathList.size();i++){
                         String path = selectPhotoPathList.get(i);
                        if(!TextUtils.isEmpty(path)&&path.startsWith("http")){
                            Album entity = new Album();
                            entity.setSelected(true);
                            entity.setPath(path);
                            entity.setType("image");
                            selectedImages.add(entity);
                            addSelectedThumb(layout_selected_container, entity, hashMap);

                        }else if(!TextUtils.isEmpty(path)){
                            // A local path with no matching device row adds nothing.
                            for(int j=0;j<imagesAlbumsTemp.size();j++){
                                  Album entity = imagesAlbumsTemp.get(j);
                                  if(path.equals(entity.getPath())){
                                      selectedImages.add(entity);
                                      addSelectedThumb(layout_selected_container, entity, hashMap);
                                  }
                            }

                        }
                    }

                }


                // Shows the restored total, e.g. one remote video plus two images gives
                // "確認(3/16)".
                if(tv_select_count!=null){
                    tv_select_count.setText("確認(" + (selectedVideos.size() + selectedImages.size()) + "/16)");
                }
                // Each page gets the full list of its type from the "最近項目" folder.
                if(videoAlbumFragment!=null){
                    videoAlbumFragment.showAlbums(video_albums);
                }
                if(photoAlbumFragment!=null){
                    photoAlbumFragment.showAlbums(image_albums);
                    photoAlbumFragment.selectItem(selectedImages.size());
                }

                // The folder tab is enabled only now, after the popup adapter has its folders.
                layout_album_tab.setEnabled(true);
                tv_folder_name.setText("所有相片");
                albumListAdapter.setItems(result);

            }

            // Callbacks are attached only after the load, so selections made in the pages before
            // then do not reach this activity.
            bindFragmentCallbacks();


            // Request types 1001 and 1002 open on the photo page with the same styling as a tap on
            // tv_photo.
            if (mRequestType ==1001||mRequestType ==1002) {
                tv_photo.setBackgroundResource(R.drawable.bg_topics_hot);
                tv_photo.setTextColor(Color.parseColor("#FF8000"));
                tv_video.setBackgroundResource(R.drawable.bg_topics_normal);
                tv_video.setTextColor(Color.parseColor("#666666"));
                view_pager.setCurrentItem(1);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Routes the back button, the folder tab, the two page tabs and the confirm button.
        switch (v.getId()) {
            case R.id.iv_back:
                closeActivity();

                break;
            case R.id.layout_album_tab:
                // The tag is read as a string; "1" means the popup is open, so this tap closes it.
                if (("" + iv_date_arrow.getTag()).equals("1")) {
                    hidePopup();
                } else {
                    // Opening mirrors hidePopup: the arrow turns 0 to 180 degrees and the popup
                    // slides in.
                    iv_date_arrow.setTag("1");
                    Animation rotate = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setDuration(250);
                    rotate.setRepeatCount(0);
                    rotate.setFillAfter(true);
                    iv_date_arrow.startAnimation(rotate);

                    mAlbumPopupContainer.setVisibility(View.VISIBLE);
                    mAlbumPopupContainer.startAnimation(AnimationUtils.loadAnimation(context, R.anim.enter_translate));

                    // The back hides with its word, which shares its frame.
                    ((View) iv_back.getParent()).setVisibility(View.GONE);
                }
                break;

            // Highlights the photo tab, dims the video tab and shows page 1; the video case below
            // does the reverse and shows page 0.
            case R.id.tv_photo:
                tv_photo.setBackgroundResource(R.drawable.bg_topics_hot);
                tv_photo.setTextColor(Color.parseColor("#FF8000"));
                tv_video.setBackgroundResource(R.drawable.bg_topics_normal);
                tv_video.setTextColor(Color.parseColor("#666666"));
                view_pager.setCurrentItem(1);
                break;
            case R.id.tv_video:
                tv_video.setBackgroundResource(R.drawable.bg_topics_hot);
                tv_video.setTextColor(Color.parseColor("#FF8000"));
                tv_photo.setBackgroundResource(R.drawable.bg_topics_normal);
                tv_photo.setTextColor(Color.parseColor("#666666"));
                view_pager.setCurrentItem(0);
                break;
            // Returns the current selection; returnResult shows a toast instead when nothing is
            // selected.
            case R.id.tv_select_count:
                returnResult(selectedVideos,selectedImages);
                break;
        }
    }

    /**
     * Connects both pages to the shared selection state; the two listeners differ in request codes
     * and in video being single-choice while images accumulate.
     */
    private void bindFragmentCallbacks() {
        if(videoAlbumFragment!=null){
            videoAlbumFragment.setListener(new AlbumEventListener() {
                @Override
                public void onCameraClick() {
                    // Below API 23 the permission is granted at install, so the camera starts
                    // directly; 1000 matches launchCamera's video branch and 1100 is the code
                    // showPermissionDialog checks for its video wording.
                    if (Build.VERSION.SDK_INT >= 23 && !PermissionUtils.checkPermission(Manifest.permission.CAMERA)) {
                        setRequestCode(1000);
                        setSettingRequestCode(1100);
                        requestPermission(Manifest.permission.CAMERA);
                    }else{
                        launchCamera(1000);
                    }
                }

                @Override
                public void onAlbumSelected(Album album, CountListener listener) {
                    // A null album skips the selection update, but the listener and the count
                    // label are still refreshed.
                    if(album!=null){
                        String path = ""+album.getPath();
                        // Only one video is kept: the list is cleared, the new video added and its
                        // thumb shown before the previous video's thumb is removed.
                        if(album.isSelected()){
                            selectVideoPath = path;
                            selectedVideos.clear();
                            selectedVideos.add(album);

                            addSelectedThumb(layout_selected_container, album, hashMap);
                            // equals keeps a reselection of the same video from removing its own
                            // thumbnail.
                            if(videoSelectedAlbum!=null&&!videoSelectedAlbum.equals(album)){
                                removeSelectedThumb(layout_selected_container, videoSelectedAlbum, hashMap);
                            }
                            videoSelectedAlbum = album;

                        }else{
                            // Deselecting removes the thumb and clears selectVideoPath through
                            // removeSelectedThumb.
                            removeSelectedThumb(layout_selected_container, album, hashMap);
                        }
                    }
                      // The page receives the video count, 0 or 1.
                      if(listener!=null){
                          listener.onCountChanged(selectedVideos.size());
                      }
                    tv_select_count.setText("確認(" + (selectedVideos.size() + selectedImages.size()) + "/16)");

                }
            });
        }

        // Image capture uses 1001 and 1101, and launchCamera's image branch handles 1001.
        if(photoAlbumFragment!=null){
            photoAlbumFragment.setListener(new AlbumEventListener() {
                @Override
                public void onCameraClick() {

                    if (Build.VERSION.SDK_INT >= 23 && !PermissionUtils.checkPermission(Manifest.permission.CAMERA)) {
                        setRequestCode(1001);
                        setSettingRequestCode(1101);
                        requestPermission(Manifest.permission.CAMERA);
                    }else{
                        launchCamera(1001);
                    }

                }

                @Override
                public void onAlbumSelected(Album album, CountListener listener) {
                    // An image path already in selectPhotoPathList is not added again, so a
                    // repeated selection event creates no second thumb.
                    if(album!=null){
                         String photoPath = album.getPath();
                         if(album.isSelected()){
                             if(!selectPhotoPathList.contains(photoPath)) {
                                 selectPhotoPathList.add(photoPath);
                                 selectedImages.add(album);

                                 addSelectedThumb(layout_selected_container, album, hashMap);
                             }

                         }else{
                             // Deselecting removes the path, the album and the thumb together.
                             removeSelectedThumb(layout_selected_container, album, hashMap);
                         }

                    }

                    // The page receives the image count, and the label shows videos plus images.
                    if(listener!=null){
                        listener.onCountChanged(selectedImages.size());
                    }

                    tv_select_count.setText("確認(" + (selectedVideos.size() + selectedImages.size()) + "/16)");

                }
            });
        }
    }

    private void removeSelectedThumb(final LinearLayout layout_selected_container, final Album albumMedia, final HashMap<String, View> viewMap) {
        // Null arguments make this a no-op; the path is read once and used both as the view key
        // and for list removal.
        if (layout_selected_container != null && albumMedia != null && viewMap != null) {
              final String path = albumMedia.getPath();
            // A path with no thumb skips the view removal, but the list updates below still run.
            if(viewMap.containsKey(path)){
                 View removeView = viewMap.get(path);
                 viewMap.remove(albumMedia.getPath());
                 if(removeView!=null) {
                     layout_selected_container.removeView(removeView);
                 }
            }

            // For a video this always clears selectVideoPath, whichever video is removed.
            if(albumMedia.getType().equals("video")){
                selectVideoPath ="";
                if(selectedVideos.contains(albumMedia)){
                    selectedVideos.remove(albumMedia);
                }
            }else if(albumMedia.getType().equals("image")){
                // Images are removed from both lists, the path list by string and the album list
                // by equals.
                if (selectPhotoPathList.contains(path)) {
                    selectPhotoPathList.remove(path);
                }

                if (selectedImages.contains(albumMedia)) {
                    selectedImages.remove(albumMedia);
                }
            }


        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled capture, does nothing and the
        // activity stays open.
        if(resultCode ==RESULT_OK){
            // 1000 is the video capture code set in launchCamera.
            if(requestCode ==1000){
                List<Album> video_albums = new ArrayList<>();

                // On API 29+ the file path is resolved from the MediaStore Uri created in
                // launchCamera, and the file is scanned so it shows up in media queries.
                if(Build.VERSION.SDK_INT>=29){
                    if(cameraVideoUri!=null) {
                        String path = FileUtils.getPath(cameraVideoUri);
                        File file = new File(path);
                        MediaScannerConnection.scanFile(this,new String[]{file.toString()}, new String[]{file.getName()},null);
                        Album entity = new Album();
                        entity.setType("video");
                        entity.setPath(""+path);
                        video_albums.add(entity);
                        // The captured video alone becomes the returned video list, together with
                        // the current images, and returnResult finishes the activity.
                        returnResult(video_albums,selectedImages);
                    }
                }else{
                    if(cameraVideoFile!=null && !TextUtils.isEmpty(cameraVideoFile.getPath())) {
                        insertMediaToGallery(cameraVideoFile);
                        Album entity = new Album();
                        entity.setType("video");
                        entity.setPath("" + cameraVideoFile.getPath());
                        video_albums.add(entity);
                        returnResult(video_albums,selectedImages);
                    }
                }



            }else if(requestCode ==1001){
                // 1001 is the image capture code.
                List<Album> image_albums = new ArrayList<>();
                if(Build.VERSION.SDK_INT>=29) {
                    if(cameraImageUri!=null) {
                        String path = FileUtils.getPath(cameraImageUri);
                        File file = new File(path);
                        MediaScannerConnection.scanFile(this,new String[]{file.toString()}, new String[]{file.getName()},null);
                        Album entity = new Album();
                        entity.setType("image");
                        entity.setPath(""+path);
                        image_albums.add(entity);
                        // The new photo goes first, followed by the images already selected, and
                        // the current videos are returned unchanged.
                        image_albums.addAll(selectedImages);
                        returnResult(selectedVideos, image_albums);

                    }
                }else{
                    if(cameraImageFile!=null&&!TextUtils.isEmpty(cameraImageFile.getPath())) {
                        insertMediaToGallery(cameraImageFile);
                        Album entity = new Album();
                        entity.setType("image");
                        entity.setPath("" + cameraImageFile.getPath());
                        image_albums.add(entity);
                        image_albums.addAll(selectedImages);
                        returnResult(selectedVideos, image_albums);

                    }
                }




            }
        }
    }

    private void insertMediaToGallery(final File actionFile) {
        if (actionFile != null) {
            try {
                // A failure of insertImage is only printed; the scan broadcast below is sent
                // either way.
                MediaStore.Images.Media.insertImage(getContentResolver(),
                        actionFile.getAbsolutePath(), actionFile.getName(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Asks the media scanner to index the file, so a pre-29 capture appears in later
            // MediaStore queries.
            sendBroadcast(    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(actionFile)));
        }
    }


    private void returnResult(final List<Album> select_video_albums,final List<Album> select_image_albums) {

        try {
            // Shows a toast and keeps the activity open when both lists are empty.
            if (select_video_albums.size() <= 0 && select_image_albums.size() <= 0) {
                ToastUtils.showToast("請先選擇影片或相片");
                return;
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The caller reads the lists under "video_list" and "image_list"; the cast works for
            // the ArrayList instances built in this class.
            bundle.putSerializable("video_list", (Serializable) select_video_albums);
            bundle.putSerializable("image_list", (Serializable) select_image_albums);

            intent.putExtras(bundle);
            // Sets RESULT_OK and finishes; an exception anywhere in this block is swallowed,
            // leaving the activity open with no result set.
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {

        }
    }


    /**
     * 设置相机权限动态申请回调
     */
    private void setupPermissionHandler(){
            // The callback receives the request code of the permission request, which launchCamera
            // and showPermissionDialog interpret.
            setPermissionCallback(new PermissionCallback() {
                @Override
                public void onDenied(int requestCode, String... permissions) {

                }

                @Override
                public void onGranted(int requestCode) {
                  // Once granted, the camera starts for the same code: 1000 video, 1001 image.
                  launchCamera(requestCode);
                }

                @Override
                public void onNeverAskAgain(int requestCode, String... permissions) {

                    // After "never ask again" the only route is the system settings, so a dialog
                    // offers to open them; a plain denial does nothing.
                    showPermissionDialog(requestCode);
                }
            });
    }

    /**
     * 提示拍照或录影功能需要“相机”和“存储装置”的权限
     * @param request_code 权限请求码，录视频：1100，其他为拍照
     */
    private void showPermissionDialog(int request_code) {
        String text ="拍照功能需要“相機”和“存儲裝置”的權限，您可以在設置中啟用該權限，是否前往應用程式設定頁面？";
        // 1100 selects the video-recording wording; any other code shows the photo wording.
        if(request_code== 1100){
            text ="錄像功能需要“相機”和“存儲裝置”的權限，您可以在設置中啟用該權限，是否前往應用程式設定頁面？";
        }
        new AlertDialog.Builder(this)
                .setMessage("" + text)
                .setPositiveButton("前往設置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent();
                            // Opens this app's details page in the system settings, addressed by a
                            // "package:" Uri; a failure to start it is ignored.
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (Exception e) {

                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create()
                .show();

    }


    /**
     *  启动相机
     */
    private void launchCamera(int requestCode) {
        // Any exception here is swallowed, so a failed launch leaves the picker unchanged with no
        // message; codes other than 1000 and 1001 do nothing.
        try {
            // Video capture writes to a MediaStore row on API 29+ or to a FileProvider file before
            // that, and onActivityResult reads back whichever field was set.
            if (requestCode== 1000) {
                           Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                          if(Build.VERSION.SDK_INT>=29) {
                              // The display name is the current time in milliseconds plus ".mp4",
                              // placed under the Movies directory.
                              ContentValues valuesVideos = new ContentValues();
                              valuesVideos.put(MediaStore.Video.Media.DISPLAY_NAME, System.currentTimeMillis() + ".mp4");
                              valuesVideos.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
                              valuesVideos.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                  cameraVideoUri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, valuesVideos);
                                  // If the insert returns null the camera is not started.
                                  if (cameraVideoUri != null) {
                                      intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraVideoUri);
                                      // EXTRA_VIDEO_QUALITY 1 requests high quality, and
                                      // EXTRA_DURATION_LIMIT caps recording at 300 seconds (5
                                      // minutes).
                                      intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                      intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 300);//录视频的长度限制 秒
                                      intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                      startActivityForResult(intent, requestCode);
                                  }
                          }else {
                              // Before API 29 the camera starts only when external storage is
                              // mounted; the cache directory is created if it is missing.
                              if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                  String photographTime = System.currentTimeMillis() + "";
                                  File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + cacheVideoPath);
                                  if (!file.exists()) {
                                      file.mkdirs();
                                  }

                                  // Saved in the field so onActivityResult can find the file after
                                  // the camera returns.
                                  cameraVideoFile = new File(file, photographTime + ".mp4");
                                  intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                  // The camera gets a FileProvider Uri for this file under the
                                  // app's provider authority, together with a read grant.
                                  intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.lanvavio.android.hk591new.FileProvider", cameraVideoFile));
                                  intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                  intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 300);//录视频的长度限制 秒
                                  startActivityForResult(intent, requestCode);
                              }
                          }




          }else if(requestCode==1001){
                // The same millisecond-based name serves as the display name on API 29+ and as the
                // file name before that.
                String fromFile = System.currentTimeMillis()+".jpg";
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                if (Build.VERSION.SDK_INT >= 29) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fromFile);
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                    contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    // Without an inserted row the photo camera is not launched; on success the Uri
                    // goes to EXTRA_OUTPUT with a read grant.
                    if (cameraImageUri != null) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                        startActivityForResult(intent, requestCode);
                    }
                }else{
                    // Mirrors the pre-29 video branch, using cacheImagePath and storing the file
                    // in cameraImageFile.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + cacheImagePath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        cameraImageFile = new File(file, fromFile);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.lanvavio.android.hk591new.FileProvider", cameraImageFile));
                        startActivityForResult(intent, requestCode);
                    }


                }


            }
        } catch (Exception e) {

        }

    }

}
