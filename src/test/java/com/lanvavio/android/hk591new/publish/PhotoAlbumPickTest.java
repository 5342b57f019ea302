/*
 * Tests the photo pickers against a fake media store registered under the "media" authority.
 * DeviceMedia answers image queries with two fixed photos, filling whatever columns the caller
 * projects, and returns an empty cursor for anything else; DeviceMediaAfterAShot adds a third
 * photo to stand for a newly taken one. The first test opens PhotoAlbumActivity with the extras
 * the posting form sends, polls until the album fragment's grid fills, ticks one photo and checks
 * the result intent. The second opens PhotoGalleryActivity once before and once after the new
 * photo, to check that the saved pick still points at the same file.
 */
package com.lanvavio.android.hk591new.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.ui.PhotoGalleryActivity;
import com.lanvavio.android.hk591new.ui.publish.entity.Album;
import com.lanvavio.android.hk591new.ui.publish.fragment.AlbumPhotoFragment;
import com.lanvavio.android.hk591new.ui.publish.view.PhotoAlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adding photos to a listing: the album picker the posting form opens lists the device's photos,
 * a tap on a photo's tick chooses it, and confirming hands it back to the form.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumPickTest {

    /** The device's media store with two photos in one folder and no videos. */
    public static class DeviceMedia extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor is built on the caller's projection, so its columns are exactly those the
            // picker asks for.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any URI without "images" in it, such as a video query, gets the empty cursor, so no
            // videos are found.
            if (!uri.toString().contains("images")) {
                return cursor;
            }
            // Each row is an id and a file path; both photos sit in the Camera folder.
            String[][] rows = {{"11", "/sdcard/DCIM/Camera/kitchen.jpg"}, {"12", "/sdcard/DCIM/Camera/hall.jpg"}};
            for (String[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case MediaStore.MediaColumns._ID: values[i] = row[0]; break;
                        case MediaStore.MediaColumns.DATA: values[i] = row[1]; break;
                        case MediaStore.MediaColumns.BUCKET_DISPLAY_NAME: values[i] = "Camera"; break;
                        // A fixed non-zero size in bytes, the same for both photos.
                        case MediaStore.MediaColumns.SIZE: values[i] = 204800; break;
                        case MediaStore.MediaColumns.MIME_TYPE: values[i] = "image/jpeg"; break;
                        // Columns not listed get an empty string, so every projected column has a
                        // value.
                        default: values[i] = "";
                    }
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The pickers only read, so type, insert, delete and update do nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aTickedPhotoGoesBackToTheForm() {
        // Registers DeviceMedia under "media", the authority of MediaStore's content URIs, so the
        // picker's queries reach it.
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
        // As the posting form opens it for its main photo group.
        Intent intent = new Intent(BaseApplication.getInstance(), PhotoAlbumActivity.class)
                .putExtra("request_code", 1000)
                .putExtra("select_video_path", "")
                .putExtra("select_photo_path_list", new ArrayList<String>());
        PhotoAlbumActivity activity = Robolectric.buildActivity(PhotoAlbumActivity.class, intent).setup().get();

        // Switches the picker to its photo tab before the grid is sought.
        activity.findViewById(R.id.tv_photo).performClick();
        RecyclerView grid = photoGrid(activity);
        // The camera cell and the two photos.
        assertEquals(3, grid.getAdapter().getItemCount());

        // The photo at position 2 is hall.jpg, as the result check below confirms.
        RecyclerView.ViewHolder hall = grid.findViewHolderForAdapterPosition(2);
        hall.itemView.findViewById(R.id.media_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The counter shows the picked count over the limit: one of sixteen.
        assertEquals("確認(1/16)", ((TextView) activity.findViewById(R.id.tv_select_count)).getText().toString());
        // Laid out again so the holders are rebound with the new tick state before their drawables
        // are read.
        layOut(grid);
        // The ticked cell shows icon_img_select1 while the unticked one at position 1 keeps
        // icon_img_select.
        assertEquals(R.drawable.icon_img_select1, shadowOf(((ImageView) grid.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.media_check)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_img_select, shadowOf(((ImageView) grid.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.media_check)).getDrawable()).getCreatedFromResId());

        // Confirming finishes the picker with RESULT_OK and the picked photos under "image_list".
        activity.findViewById(R.id.tv_select_count).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Album> images = (List<Album>) shadowOf(activity).getResultIntent().getSerializableExtra("image_list");
        assertEquals(1, images.size());
        assertEquals("/sdcard/DCIM/Camera/hall.jpg", images.get(0).getPath());
        // The URI is the row's _ID, 12, appended to the external images content URI.
        assertEquals("content://media/external/images/media/12", images.get(0).getUri().toString());
    }

    /** The same media store once a photo was taken: a third photo, the newest. */
    public static class DeviceMediaAfterAShot extends DeviceMedia {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The parent's cursor is a MatrixCursor, so the cast holds; the extra row gives only
            // an id and a path, matching a projection of those two columns.
            MatrixCursor cursor = (MatrixCursor) super.query(uri, projection, selection, args, order);
            cursor.addRow(new Object[] {"13", "/sdcard/DCIM/Camera/balcony.jpg"});
            return cursor;
        }
    }

    @Test
    public void thePhotoGallerysSavedPickStaysOnItsPhotoAfterAPhotoIsTaken() {
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
        PhotoGalleryActivity first = Robolectric.buildActivity(PhotoGalleryActivity.class).setup().get();
        GridView grid = first.findViewById(R.id.grid_photo_gallery);
        // Waits until the gallery lists both photos.
        Portal.waitFor(() -> grid.getAdapter().getCount() == 2);
        // Newest first: the hall, then the kitchen.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_grid_main).performClick();
        // Confirming stores the pick, which the second gallery below must restore.
        first.findViewById(R.id.tv_action).performClick();

        // Re-registering adds a third, newest photo, which moves the others down the grid, so a
        // pick that stays on the hall must follow the file rather than the position.
        Robolectric.setupContentProvider(DeviceMediaAfterAShot.class, "media");
        PhotoGalleryActivity again = Robolectric.buildActivity(PhotoGalleryActivity.class).setup().get();
        GridView regrid = again.findViewById(R.id.grid_photo_gallery);
        Portal.waitFor(() -> regrid.getAdapter().getCount() == 3);
        // Confirms with nothing tapped, so the result holds only the restored pick, the hall as a
        // file URI.
        again.findViewById(R.id.tv_action).performClick();
        assertEquals(Arrays.asList("file:///sdcard/DCIM/Camera/hall.jpg"),
                shadowOf(again).getResultIntent().getStringArrayListExtra("photo_list"));
    }

    private static void layOut(RecyclerView grid) {
        // An exact 1080 by 1920 size makes the RecyclerView create and bind holders for its
        // visible positions; without a layout, findViewHolderForAdapterPosition finds none.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
    }

    /** Waits for the media scan, then lays the photo grid out. */
    private static RecyclerView photoGrid(PhotoAlbumActivity activity) {
        // Polls for up to ten seconds of wall time, idling the main looper on each pass so results
        // posted from the media scan reach the fragment.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof AlbumPhotoFragment && fragment.getView() != null) {
                    RecyclerView grid = (RecyclerView) fragment.getView();
                    // More than one item means at least one photo has arrived beyond the camera
                    // cell.
                    if (grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1) {
                        layOut(grid);
                        return grid;
                    }
                }
            }
            try {
                // A short sleep lets background work progress between polls; an interruption fails
                // the test.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the photo grid never filled");
    }
}
