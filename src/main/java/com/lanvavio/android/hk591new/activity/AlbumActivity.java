/*
 * Lists the device's image albums in a grid and opens ImageActivity with the chosen album's
 * images. onCreate reads the caller's where_from extra, restores a stored first-request flag and
 * initialises the shared ImageAlbumLoader before initViews runs, so the loader is ready when
 * albums are read. On Android 6.0 and later, albums load only after PermissionHelper reports the
 * storage permission as granted; earlier versions load them at once. Both paths end in
 * bindAdapter, which needs albums filled and gridView found first.
 */
package com.lanvavio.android.hk591new.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.CacheStore;
import com.lanvavio.android.hk591new.util.PermissionHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseActivity
{
    private ImageAlbumLoader loader;
    private ImageBucketAdapter adapter;
    private GridView gridView;
    private BaseApplication app;
    private String whereFrom = "";
    /**
     * Starts empty and is replaced by loader.getAlbums(true); item clicks index into it by grid
     * position.
     */
    private List<ImageAlbum> albums = new ArrayList<ImageAlbum>();
    private CacheStore prefCache;
    /**
     * Restored from the stored "is_first_permissions" value (true when unset) and passed to
     * handlePermissionResult; a denial sets it to false.
     */
    private boolean firstPermission = true;

    /** Shown for a photo of the album that cannot be decoded (set when the album opens). */
    public static Bitmap defaultBitmap;

    /**
     * Shared by ensurePermission and handlePermissionResult: the two grant paths load albums and
     * bind the grid, and every other outcome closes the activity.
     */
    private PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            albums = loader.getAlbums(true);
            bindAdapter();
        }

        @Override
        public void onPermissionDenied() {
            firstPermission = false;
            // Persisting the flag makes the next opening read false in onCreate.
            prefCache.setBoolean("is_first_permissions", false);
            finish();
        }

        // Every outcome other than a fresh or earlier grant closes the screen without loading albums.
        @Override
        public void onReturnedFromSettings() {
            finish();
        }

        @Override
        public void onSettingsCancelled() {
            finish();
        }

        @Override
        public void onAlreadyGranted() {
            albums = loader.getAlbums(true);
            bindAdapter();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_bucket);
        // Set again on every opening, before initViews can bind the grid.
        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_broken_variant);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing key leaves whereFrom empty; the value is handed on unchanged to
                // ImageActivity.
                this.whereFrom = (bundle.containsKey("where_from") ? bundle.getString("where_from") : "");
            }
        }

        prefCache = new CacheStore("AlbumCache", this);
        firstPermission = prefCache.getBoolean("is_first_permissions", true);
        loader = ImageAlbumLoader.getInstance();
        // The loader must be initialised before initViews, which reads albums right away on
        // versions before Android 6.0.
        loader.init(getApplicationContext());

        this.app = BaseApplication.getInstance();
        initViews();

        // Registers this activity in the application's sessionValues under "album_activity" as a
        // one-element list.
        List activities=new ArrayList();
        activities.add(this);
        app.sessionValues.put("album_activity", activities);
    }

    private void initViews()
    {
        ((ImageButton)findViewById(R.id.back)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramAnonymousView) {
                finish();
            }
        });
        this.gridView = (GridView)findViewById(R.id.gridview);

        // Check Android version for permission handling
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Nothing binds the grid until permissionCallback is called.
            PermissionHelper.ensurePermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "您需要先允許“存儲裝置”的授權才能獲取相冊圖片",
                permissionCallback
            );
        } else {
            // Before Android 6.0, permissions are granted at install, so albums load directly.
            this.albums = loader.getAlbums(true);
            bindAdapter();
        }
    }

    private void bindAdapter() {
        // Each call builds a new adapter over the current albums list.
        this.adapter = new ImageBucketAdapter(this, this.albums);
        this.gridView.setAdapter(this.adapter);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
                try {
                    if (AlbumActivity.this.albums != null)
                    {
                        Intent intent = new Intent(AlbumActivity.this, ImageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("where_from", AlbumActivity.this.whereFrom);
                        // The grid position picks the album, and that album's images list is what
                        // ImageActivity receives.
                        List data = ((ImageAlbum)AlbumActivity.this.albums.get(paramAnonymousInt)).images;
                        // Large lists are handed over through a static holder instead of the bundle
                        if (data.size() < 800) {
                            // For example, an album of 500 images goes into the bundle as
                            // "imagelist"; an album of 1200 leaves that key out and fills
                            // ImageActivity.pendingImages instead.
                            bundle.putSerializable("imagelist", (Serializable)data);
                        } else {
                            // Clearing first keeps images from a previously opened large album out
                            // of the list.
                            ImageActivity.pendingImages.clear();
                            ImageActivity.pendingImages.addAll(data);
                        }
                        intent.putExtras(bundle);
                        // FORWARD_RESULT passes any result that ImageActivity sets back to the
                        // activity that started this one for a result.
                        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

                        AlbumActivity.this.startActivity(intent);
                    }
                } catch (Exception e) {}
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // firstPermission is the flag restored in onCreate and cleared on denial; the outcome is
        // reported through the same permissionCallback.
        PermissionHelper.handlePermissionResult(
            this,
            "獲取相冊圖片需要“存儲裝置”的權限，您可以在設置中啟用該權限，是否前往應用程式設定頁面？",
            requestCode,
            firstPermission,
            grantResults,
            permissionCallback
        );
    }
}
