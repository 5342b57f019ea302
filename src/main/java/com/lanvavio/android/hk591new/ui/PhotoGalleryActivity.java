/*
 * Shows the device's images in a grid for picking, and returns the picked paths to the caller.
 * Picks are tracked three ways at once: selectedPaths holds the path strings sent back,
 * checkedPositions holds row indexes as strings, and selectedCount drives the "n/15" label.
 * onCreate reads the starting count, builds the views, then starts a background MediaStore query.
 * When the query ends, onPostExecute re-marks the picks saved by the last Done tap, matching by
 * path, and fills the grid. Done saves the checked paths and returns selectedPaths with RESULT_OK,
 * but only once loading is false; back just finishes.
 */
package com.lanvavio.android.hk591new.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.PhotoGridAdapter;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.ui.publish.view.HousePublishActivity;
import com.lanvavio.android.hk591new.util.CacheStore;
import com.lanvavio.android.hk591new.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

public class PhotoGalleryActivity extends BaseActivity implements View.OnClickListener {
    private TextView actionButton;
    private ImageButton backButton;
    private LinearLayout loadingLayout;

    private GridView gridView;
    private PhotoGridAdapter adapter;

    private ArrayList<LinkedHashMap<String, String>> photoList = new ArrayList<>();
    private int selectedCount = 0;
    /**
     * Starts true, so Done does nothing but close until onPostExecute has filled photoList and
     * cleared this flag.
     */
    private boolean loading = true;

    private CacheStore preferences;
    /**
     * Indexes into photoList, not into the cursor order; the Done tap reads them back with
     * Integer.parseInt.
     */
    private ArrayList<String> checkedPositions;

    private ArrayList<String> selectedPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);
        initData();
        // initViews must run before the task is built, because the ImageLoadTask constructor
        // touches loadingLayout, which initViews assigns.
        initViews();
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets the load run in parallel instead of
        // waiting in AsyncTask's serial queue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 版本号大于等于HONEYCOMB，即3.0
            new ImageLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new ImageLoadTask().execute();
        }

    }

    private void initData() {
        // The count starts from the photos HousePublishActivity already holds, so the "/15" label
        // covers both the earlier and the new picks.
        selectedCount = selectedCount + HousePublishActivity.getSelectedCount();
        // The store is named after the class's simple name, so saved picks are kept separately
        // from other screens that use CacheStore.
        preferences = new CacheStore(PhotoGalleryActivity.class.getSimpleName(), this);
        checkedPositions = new ArrayList<>();
    }

    private void initViews() {
        actionButton = (TextView) findViewById(R.id.tv_action);
        actionButton.setOnClickListener(this);
        actionButton.setText("完成" + "(" + selectedCount + "/15)");
        backButton = (ImageButton) findViewById(R.id.ib_head_left);
        backButton.setOnClickListener(this);

        loadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);

        gridView = (GridView) findViewById(R.id.grid_photo_gallery);
        // The callback keeps the three selection records in step; the adapter also receives
        // selectedPaths itself.
        adapter = new PhotoGridAdapter(this, photoList, selectedPaths, new PhotoGridAdapter.OnPhotoCheckedListener() {
            @Override
            public void onPhotoChecked(int position, boolean isChecked) {
                String path = photoList.get(position).get("file_path");
                if (isChecked) {
                    // The contains check stops a repeated check event from adding the same path or
                    // count twice.
                    if (!selectedPaths.contains(path)) {
                        selectedPaths.add(path);
                        selectedCount++;
                        // Positions are kept as strings; the save turns each into its photo's
                        // path for preferences.
                        checkedPositions.add(position + "");
                    }
                } else {
                    if (selectedPaths.contains(path)) {
                        selectedCount--;
                        selectedPaths.remove(path);
                        // Deletes every entry equal to this position's string, not only the first
                        // one.
                        for (int i = 0; i < checkedPositions.size(); i++) {
                            if (checkedPositions.get(i).equals(position + "")) {
                                checkedPositions.remove(i);
                            }
                        }
                    }
                }
                actionButton.setText("完成" + "(" + selectedCount + "/15)");
            }
        });
        gridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back finishes without calling setResult, so the caller gets RESULT_CANCELED and
            // nothing is saved.
            case R.id.ib_head_left:
                finish();
                break;
            case R.id.tv_action:
                try {
                    // A tap before the load finishes skips the save and the result, and only
                    // closes the screen.
                    if (!loading) {
                        if (photoList != null) {
                            synchronized (photoList) {
                                StringBuffer buf = new StringBuffer();
                                for (String checkedPosition : checkedPositions) {
                                    // Each stored position indexes photoList, e.g. "3" adds the
                                    // path in row 3 followed by "\n".
                                    buf.append(photoList.get(Integer.parseInt(checkedPosition)).get("file_path") + "\n");
                                }
                                if (preferences != null) {
                                    // Saved as the checked photos' paths, each ended by a line
                                    // break, e.g. "file:///a.jpg\nfile:///b.jpg\n"; on restore,
                                    // split("\n") drops the trailing empty piece. Paths, not
                                    // positions, as photos taken or deleted meanwhile move the rest.
                                    preferences.setString("key_position", buf.toString());
                                }
                            }
                        }

                        Intent intent = new Intent(this, HousePublishActivity.class);
                        // selectedPaths includes picks restored from the store as well as picks
                        // made in this visit.
                        intent.putStringArrayListExtra("photo_list", selectedPaths);
                        this.setResult(RESULT_OK, intent);

                        loading = true;
                    }
                } catch (Exception e) {
                }
                // Reached on every Done tap, even if an exception was swallowed above, so the
                // screen always closes.
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class ImageLoadTask extends AsyncTask<Void, Void, ArrayList<LinkedHashMap<String, String>>> {
        /**
         * Only DATA is read from the cursor; _ID is requested but unused.
         */
        private String[] projection = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA};
        private Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        /**
         * The constructor runs on the thread that creates the task, here the UI thread, so the
         * spinner shows before loading starts.
         */
        public ImageLoadTask() {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<LinkedHashMap<String, String>> doInBackground(Void... params) {
            loading = true;
            ArrayList<LinkedHashMap<String, String>> bitmapList = new ArrayList<>();

            ContentResolver contentResolver = getContentResolver();
            Cursor cursor = null;
            try {
                // No selection and no sort order are given, so rows come back in the provider's
                // default order before the reverse.
                cursor = contentResolver.query(imageUri, projection, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        LinkedHashMap<String, String> item = new LinkedHashMap<>();
                        item.put("is_checked", "0");
                        item.put("file_path", "file://" + path);
                        bitmapList.add(item);
                    }
                    // The cursor order is reversed here, and checked positions refer to this
                    // reversed order, not to the cursor's.
                    Collections.reverse(bitmapList);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return bitmapList;
        }

        @Override
        protected void onPostExecute(ArrayList<LinkedHashMap<String, String>> result) {
            // Runs on the UI thread; the result is checked against the saved picks before it is
            // added to photoList.
            photoList.clear();
            if (result != null) {
                String positions = preferences.getString("key_position");
                if (StringUtils.isNotEmpty(positions)) {
                    String[] postArrays = positions.split("\n");
                    if (postArrays != null && postArrays.length > 0) {
                        for (int j = 0; j < postArrays.length; j++) {
                            if (StringUtils.isNotEmpty(postArrays[j])) {
                                // Every saved path is compared against every row, so the cost
                                // grows with saved picks times photos.
                                for (int i = 0; i < result.size(); i++) {
                                    try {
                                        // Each saved path marks the photo that has it, wherever
                                        // it now sits; a photo deleted meanwhile marks none.
                                        if (postArrays[j].equals(result.get(i).get("file_path"))) {
                                            LinkedHashMap<String, String> item = result.get(i);
                                            selectedCount++;
                                            item.put("is_checked", "1");
                                            checkedPositions.add(i + "");
                                            // containsKey is always true for rows built in
                                            // doInBackground, so the "" fallback is not taken for
                                            // them.
                                            selectedPaths.add(item.containsKey("file_path") ? item.get("file_path") : "");
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                        // The label is refreshed only when a saved string existed; otherwise it
                        // keeps the value set in initViews.
                        actionButton.setText("完成" + "(" + selectedCount + "/15)");
                    }
                }
                photoList.addAll(result);
            }
            loading = false;
            // The adapter is told of the new rows only after photoList is filled and loading is
            // cleared.
            adapter.notifyDataSetChanged();
            loadingLayout.setVisibility(View.GONE);
        }
    }
}
