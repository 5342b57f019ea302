/*
 * Runs the avatar change end to end. The crop screen, started with the gallery action, starts a
 * GET_CONTENT picker during setup. The test answers that picker with a JPEG it wrote to the cache
 * directory, confirms the crop, and waits for the screen to finish. The result intent's image URL
 * must fall under the server's avatar image path and equal the avatar that the account endpoint
 * then reports.
 */
package com.lanvavio.android.hk591new.publish;

import static com.lanvavio.android.hk591new.publish.Portal.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.crop.ImageCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A new avatar on the server stand-in: the crop screen, opened for the gallery as the profile
 * screen opens it, takes the picked picture, and its upload becomes the user's avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarCropTest {

    @Test
    public void aPickedPictureBecomesTheAvatar() throws Exception {
        Portal.signIn("tenant01", "pass1234");
        // Granted before setup, which already starts the gallery picker read on the next lines.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCropActivity.class).putExtra("action", "action-gallery");
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();

        Intent gallery = shadowOf(crop).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The picker never runs; its answer is delivered straight to the crop screen against the
        // intent it started.
        shadowOf(crop).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        crop.findViewById(R.id.btn_sure).performClick();

        waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String url = shadowOf(crop).getResultIntent().getStringExtra("image-url");
        assertTrue(url, url.startsWith(Portal.HOST + "/stub-img/avatar-"));
        // Reading the account back shows that the upload was stored as this user's avatar, not
        // just returned.
        assertEquals(url, Portal.get("/Api/User/AccountManage").optJSONObject("data").optString("avatar"));
    }

    private static File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "portrait.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Compressing a blank 800 by 600 bitmap to JPEG at quality 90 gives a real image file
            // for the crop screen to decode.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
