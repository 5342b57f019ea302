/*
 * Walks the payment-receipt flow with Robolectric, signing in through Portal and then building
 * each next activity from the intent the previous one started. Results that a real album would
 * return are fed back with receiveResult instead. The first test uploads one generated JPEG, then
 * follows the success page's help link to the steps page. The other two tests check that
 * AlbumActivity stays open and fills its grid, either when storage was granted beforehand or when
 * it is granted after a rationale dialog. shows searches a view tree for visible text, and photo
 * writes the small image that is uploaded.
 */
package com.lanvavio.android.hk591new.publish;

import static com.lanvavio.android.hk591new.publish.Portal.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.AlbumActivity;
import com.lanvavio.android.hk591new.ui.receipt.PhotoReceiptActivity;
import com.lanvavio.android.hk591new.ui.receipt.ReceiptHelpActivity;
import com.lanvavio.android.hk591new.ui.receipt.ReceiptSuccessActivity;
import com.lanvavio.android.hk591new.ui.receipt.UserReceiptActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * A payment receipt on the server stand-in: the receipt screen's photo upload takes one photo from
 * the album and sends it; the success page follows, and its help link opens the steps.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptUploadTest {

    @Test
    public void aReceiptPhotoIsUploaded() throws Exception {
        Portal.signIn("owner01", "pass1234");
        UserReceiptActivity receipts = Robolectric.buildActivity(UserReceiptActivity.class).setup().get();
        // The 711 receipt entry is the one that starts PhotoReceiptActivity.
        receipts.findViewById(R.id.ll_receipt_711).performClick();
        Intent next = shadowOf(receipts).getNextStartedActivity();
        assertEquals(PhotoReceiptActivity.class.getName(), next.getComponent().getClassName());
        PhotoReceiptActivity upload = Robolectric.buildActivity(PhotoReceiptActivity.class, next).setup().get();

        // Add a photo: the source menu's album entry opens the album, which hands the ticked photo back.
        upload.findViewById(R.id.item_plus).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the source menu is the album entry that starts AlbumActivity.
        shadowOf(menu).clickOnItem(1);
        Intent album = shadowOf(upload).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo().getPath());
        // Stands in for the album's answer: RESULT_OK with a "selectedImages" list holding one
        // path, which the grid check below shows as one item.
        shadowOf(upload).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("selectedImages", picked));
        assertEquals(1, ((GridView) upload.findViewById(R.id.photo_grid_view)).getAdapter().getCount());

        upload.findViewById(R.id.btn_upload).performClick();
        // The upload finishes asynchronously, so the test waits until some activity has been
        // started before reading it.
        waitFor(() -> shadowOf(upload).peekNextStartedActivity() != null);
        Intent success = shadowOf(upload).getNextStartedActivity();
        assertEquals(ReceiptSuccessActivity.class.getName(), success.getComponent().getClassName());
        // The upload screen finishes itself once it hands over to the success page.
        assertTrue(upload.isFinishing());

        // The success page's help link opens the page of steps.
        ReceiptSuccessActivity done = Robolectric.buildActivity(ReceiptSuccessActivity.class, success).setup().get();
        done.findViewById(R.id.tv_receipt_help).performClick();
        Intent help = shadowOf(done).getNextStartedActivity();
        assertEquals(ReceiptHelpActivity.class.getName(), help.getComponent().getClassName());
        ReceiptHelpActivity steps = Robolectric.buildActivity(ReceiptHelpActivity.class, help).setup().get();
        // shows only counts visible TextViews, so hidden text holding these words would not pass.
        assertTrue(shows(steps.getWindow().getDecorView(), "點「上傳收據」"));
    }

    @Test
    public void theAlbumOpensWhenStorageWasAllowedBefore() {
        Portal.signIn("owner01", "pass1234");
        // Granting before the screen opens lets the album open without asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserReceiptActivity receipts = Robolectric.buildActivity(UserReceiptActivity.class).setup().get();
        receipts.findViewById(R.id.ll_receipt_711).performClick();
        PhotoReceiptActivity upload = Robolectric.buildActivity(PhotoReceiptActivity.class, shadowOf(receipts).getNextStartedActivity()).setup().get();
        upload.findViewById(R.id.item_plus).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, shadowOf(upload).getNextStartedActivity()).setup().get();
        // The album staying open and its grid having an adapter show that it went on to list
        // photos.
        assertFalse(album.isFinishing());
        assertNotNull(((GridView) album.findViewById(R.id.gridview)).getAdapter());
    }

    @Test
    public void theAlbumListsItsFoldersOnceStorageIsAllowedAtTheSecondAsking() {
        // Storage was refused once before, so the album explains first and then asks again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A denied permission with the rationale flag set is the case where the album explains
        // first and then asks again.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // As the receipt screen's album entry opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class).putExtra("where_from", "photo_receipt");
        // The rationale dialog appears during setup; its positive button below is what triggers
        // the permission request.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper so that the permission request is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(album).getLastRequestedPermission().requestedPermissions[0]);

        // The user allows it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The request code is taken from the recorded request, so the activity's own check of that
        // code matches.
        album.onRequestPermissionsResult(shadowOf(album).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(album.isFinishing());
        GridView folders = album.findViewById(R.id.gridview);
        // The folders are read and listed (none on this device).
        assertNotNull(folders.getAdapter());
    }

    private static boolean shows(View view, String words) {
        // A match needs the view to be shown, which covers its ancestors too, and only needs the
        // words as a substring of the text.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(words)) return true;
        // The instanceof test in the loop condition gives leaves zero iterations; the search is
        // depth first, and the first match ends it.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), words)) return true;
        }
        return false;
    }

    private static File photo() throws Exception {
        // The fixed name in the cache directory means each call overwrites the same file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40 by 30 bitmap saved as JPEG at quality 90 is enough for a valid image file
            // to upload.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
