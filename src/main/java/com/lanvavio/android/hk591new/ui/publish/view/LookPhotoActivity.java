/*
 * Shows the device's JPEG and PNG images, plus HEIC from Android 10, in a full-screen pager. The
 * user can page through them and toggle each one into a selection capped at 15. The selection
 * arrives as the select_album_list extra, and curr_album names the photo to open on. init starts
 * an AsyncTask that queries MediaStore off the main thread; its onPostExecute stores the list in
 * albums and installs the adapter. The page callback and the select button both match photos
 * against selectedAlbums with isSameMedia, and the back key or back icon reopens
 * PhotoAlbumActivity with the updated selection.
 */
package com.lanvavio.android.hk591new.ui.publish.view;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.util.CursorUtils;
import com.lanvavio.android.hk591new.ui.publish.adapter.LookPhotoAdapter;
import com.lanvavio.android.hk591new.ui.publish.entity.Album;
import com.valtavik.fast.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LookPhotoActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Selection shared with the album screen: it is read from the intent, changed by the select
     * button and passed on in returnToPhotoAlbum. Its size drives the n/15 counter.
     */
    private ArrayList<Album> selectedAlbums;
    private ImageView selectIcon;
    private TextView countText;
    private TextView selectText;
    private ViewPager2 viewPager;
    /**
     * Null until the load task finishes, so the page callback and the select button both check it
     * before indexing.
     */
    private List<Album> albums;
    private Album currentAlbum;
    /**
     * Holds only the latest load task, so cancelLoadTask can stop it before a new one starts or
     * when the activity is destroyed.
     */
    private AlbumLoadTask loadTask = null;

    /**
     * Sets the label and icon for each page that becomes current, so they show whether that photo
     * is already in selectedAlbums.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Ignores pages selected before albums is loaded or past its end.
            if (albums != null && albums.size() > position) {
                Album album = albums.get(position);
                if (album == null) {
                    return;
                }
                boolean selected = false;
                // There is no break, but the flag only ever turns true, so running the whole loop
                // gives the same answer.
                for (Album selectedAlbum : selectedAlbums) {
                    if (selectedAlbum.isSameMedia(album)) {
                        selected = true;
                    }
                }
                if (selected) {
                    selectText.setText("已選");
                    selectIcon.setImageResource(R.drawable.icon_img_select1);
                } else {
                    selectText.setText("選擇");
                    selectIcon.setImageResource(R.drawable.icon_img_select);
                }
            }
        }
    };

    /**
     * Binds the views and registers the page callback. Only when the intent carries extras does it
     * read the selection and start photo and begin loading; without extras the pager stays empty.
     */
    private void init() {
        View stateBarView = findViewById(R.id.statusBarView);
        // From Lollipop the window draws under a transparent status bar (see onCreate), so a
        // placeholder view is sized to the status bar height to push the content below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stateBarView.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, stateBarView);
        } else {
            stateBarView.setVisibility(View.GONE);
        }
        findViewById(R.id.backImg).setOnClickListener(this);
        countText = findViewById(R.id.countText);
        selectIcon = findViewById(R.id.selectIcon);
        selectText = findViewById(R.id.selectText);
        findViewById(R.id.selectBtn).setOnClickListener(this);
        viewPager = findViewById(R.id.viewPager);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectedAlbums = extras.getParcelableArrayList("select_album_list");
            currentAlbum = extras.getParcelable("curr_album");
            startLoadAlbums();
        }
    }

    /**
     * cancel(false) does not interrupt the query: the background work runs to its end, but
     * onCancelled replaces onPostExecute, so a stale list never reaches the pager. Pending or
     * finished tasks are left alone.
     */
    private void cancelLoadTask() {
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(false);
        }
    }

    /**
     * Passes the selection forward by starting PhotoAlbumActivity again rather than by setResult,
     * then finishes so this screen does not stay on the back stack.
     */
    private void returnToPhotoAlbum() {
        try {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("type", "image");
            bundle.putParcelableArrayList("select_album_list", selectedAlbums);
            intent.putExtras(bundle);
            intent.setClass(LookPhotoActivity.this, PhotoAlbumActivity.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any running task first so two queries cannot race to set albums. The thread-pool
     * executor runs the query alongside other AsyncTasks instead of queueing it behind them on the
     * serial executor.
     */
    private void startLoadAlbums() {
        cancelLoadTask();
        loadTask = new AlbumLoadTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTask.execute();
        }
    }

    /**
     * Runs the MediaStore image query on a worker thread and hands the Album list back on the main
     * thread.
     */
    public class AlbumLoadTask extends AsyncTask<Void, Integer, List<Album>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<Album> doInBackground(Void... params) {
            List<Album> list = new ArrayList<>();

            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Newest first, so the pager order follows date added, descending.
            String orderBy = MediaStore.Images.Media.DATE_ADDED + " desc";
            String[] projection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.MIME_TYPE
            };
            String selection;
            String[] args;
            // HEIC images are only included from Android 10 on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                selection = MediaStore.Files.FileColumns.MIME_TYPE + "=? or " +
                        MediaStore.Files.FileColumns.MIME_TYPE + "=? or " +
                        MediaStore.Files.FileColumns.MIME_TYPE + "=? or " +
                        MediaStore.Files.FileColumns.MIME_TYPE + "=?";
                args = new String[]{"image/jpg", "image/jpeg", "image/png", "image/heic"};
            } else {
                selection = MediaStore.Files.FileColumns.MIME_TYPE + "=? or " +
                        MediaStore.Files.FileColumns.MIME_TYPE + "=? or " +
                        MediaStore.Files.FileColumns.MIME_TYPE + "=?";
                args = new String[]{"image/jpg", "image/jpeg", "image/png"};
            }
            // The where clause ORs the MIME-type tests, and each ? is filled by position from
            // args; on Android 10 the four placeholders get jpg, jpeg, png and heic.
            Cursor cursor = getContentResolver().query(uri,
                    projection, selection, args, orderBy);
            // moveToFirst returns false for an empty result, so an empty cursor and a null cursor
            // both give an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                        int size = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                        String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                        Uri mediaUri = CursorUtils.getImageUri(cursor);
                        // Skips rows with no file path, a size of zero or less, or a path with no
                        // parent directory. An exception on one row drops only that row.
                        if (!TextUtils.isEmpty(path) && size > 0) {
                            File file = new File(path);
                            File parent = file.getParentFile();
                            if (parent != null) {
                                String dirPath = parent.getAbsolutePath();
                                Album album = new Album();
                                album.setPath(path);
                                album.setType("image");
                                album.setUri(mediaUri);
                                list.add(album);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Album> list) {
            // Finds where the curr_album photo sits in the fresh list, or opens on the first photo
            // if it is absent; for example, if curr_album is the third-newest image,
            // selectPosition becomes 2.
            int selectPosition = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isSameMedia(currentAlbum)) {
                    selectPosition = i;
                    break;
                }
            }
            // Set before showAlbums so the page callback, which reads albums, sees this list when
            // the pager moves to selectPosition.
            albums = list;
            showAlbums(list, selectPosition);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Installs a new adapter over the list, jumps without animation to the starting page and
     * writes the counter; with 3 photos selected it reads (3/15) after the label.
     */
    private void showAlbums(List<Album> list, int currentPosition) {
        if (viewPager != null) {
            LookPhotoAdapter photoAdapter = new LookPhotoAdapter(list);
            viewPager.setAdapter(photoAdapter);
            viewPager.setCurrentItem(currentPosition, false);
            countText.setText("已選(" + selectedAlbums.size() + "/15)");
        }
    }

    /**
     * Consumes every back key event so the default finish never runs. Only the first ACTION_DOWN
     * (repeat count 0) returns to the album screen, so holding the key or releasing it cannot fire
     * it twice.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                returnToPhotoAlbum();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backImg) {
            returnToPhotoAlbum();
        } else if (id == R.id.selectBtn) {
            // Toggles the photo on the current page: a match found by isSameMedia is removed,
            // otherwise the photo is added while fewer than 15 are selected.
            int currentItem = viewPager.getCurrentItem();
            if (albums != null && albums.size() > currentItem) {
                Album album = albums.get(currentItem);
                if (album == null) {
                    return;
                }
                int selectIndex = -1;
                boolean selected = false;
                for (int i = 0; i < selectedAlbums.size(); i++) {
                    Album selectedAlbum = selectedAlbums.get(i);
                    if (selectedAlbum.isSameMedia(album)) {
                        selectIndex = i;
                        selected = true;
                        break;
                    }
                }
                // Removes by the index found above, because the matching entry need not be the
                // same object as the pager's album.
                if (selected) {
                    album.setSelected(false);
                    selectText.setText("選擇");
                    selectIcon.setImageResource(R.drawable.icon_img_select);
                    selectedAlbums.remove(selectIndex);
                } else {
                    // Cap of 15: with 15 already selected the photo is not added, a toast appears
                    // and the counter stays at 15/15.
                    if (selectedAlbums.size() < 15) {
                        album.setSelected(true);
                        selectText.setText("已選");
                        selectIcon.setImageResource(R.drawable.icon_img_select1);
                        selectedAlbums.add(album);
                    } else {
                        ToastUtils.show("最多選擇15張相片");
                    }
                }
                // The counter is rewritten in every branch, including a refused add.
                countText.setText("已選(" + selectedAlbums.size() + "/15)");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clears the translucent flag and asks the decor to lay out full screen under a
        // transparent status bar; init then pads the content with statusBarView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_look_photo);
        init();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the load and unregistering the callback keep either of them from touching
        // views after destruction.
        cancelLoadTask();
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        super.onDestroy();
    }
}
