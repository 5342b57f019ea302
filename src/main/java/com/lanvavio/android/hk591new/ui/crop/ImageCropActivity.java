/*
 * Lets the user take or pick a photo, frame it under a crop box and upload the cropped square as a
 * profile avatar. After a storage permission check, loadImage either launches the camera or
 * gallery named by the "action" extra or shows the existing avatar file. Both pickers end in
 * onActivityResult, which leaves the image in avatarFile and calls showImage to decode, rotate and
 * zoom it into the photo view. The confirm button runs uploadAvatar, which snapshots the view,
 * cuts out the crop box, scales it to 300x300 and posts it as Base64.
 */
package com.lanvavio.android.hk591new.ui.crop;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.photocrop.cropoverlay.CropOverlayView;
import com.lanvavio.android.hk591new.photocrop.cropoverlay.edge.CropEdge;
import com.lanvavio.android.hk591new.photocrop.cropoverlay.util.CropBoundsHelper;
import com.lanvavio.android.hk591new.photocrop.photoview.PhotoView;
import com.lanvavio.android.hk591new.photocrop.photoview.PhotoViewAttacher;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.FileUriUtils;
import com.lanvavio.android.hk591new.util.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.cache.PermissionCache;
import com.lanvavio.android.hk591new.widget2.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ImageCropActivity extends AppCompatActivity implements View.OnClickListener {

    private PhotoView photoView;
    private CropOverlayView cropOverlay;
    private ContentResolver contentResolver;
    private String imagePath;
    private File avatarFile;
    private ProgressDialog progressDialog;
    /**
     * Cached flag from PermissionCache, defaulting to true; the first denial of request code 1
     * clears it, so a later denial offers the settings page instead of just cancelling.
     */
    private boolean hasStoragePermission;
    /**
     * Longest side, in pixels, above which decodeSampledBitmap subsamples the image.
     */
    private final int maxSize = 1024;
    /**
     * Starting zoom computed in showImage; it is also used as the minimum zoom, with medium and
     * maximum zoom at two and three times it.
     */
    private float scale = 1.0f;

    /**
     * Both URIs are set to the same avatar file; croppedUri is the one showImage decodes.
     */
    private Uri sourceUri = null;
    private Uri croppedUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        hasStoragePermission = PermissionCache.getInstance().getFlag(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        contentResolver = getContentResolver();
        photoView = (PhotoView) findViewById(R.id.photo_view);
        photoView.setRotatable(true);
        cropOverlay = (CropOverlayView) findViewById(R.id.crop_overlay_view);

        findViewById(R.id.btn_sure).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_choose_source).setOnClickListener(this);

        // Set methods to retrieve image bounds from photo view
        photoView.setImageBoundsProvider(new PhotoViewAttacher.ImageBoundsProvider() {
            @Override
            public Rect getImageBounds() {
                return new Rect((int) CropEdge.LEFT.getCoordinate(), (int) CropEdge.TOP.getCoordinate(), (int) CropEdge.RIGHT.getCoordinate(), (int) CropEdge.BOTTOM.getCoordinate());
            }
        });

        // Below Android 6.0 storage permission is granted at install, so the image loads right
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // When a rationale should be shown, a dialog explains first and then requests with
                // code 2; otherwise the request goes out directly with code 1, and
                // onRequestPermissionsResult loads the image on a grant.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // show explanation
                    new AlertDialog.Builder(this).setMessage("您需要先允許“存儲裝置”的授權才能保存圖片").setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            ActivityCompat.requestPermissions(ImageCropActivity.this, permissions, 2);
                        }
                    }).create().show();
                } else {
                    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(this, permissions, 1);
                }
            } else {
                loadImage(savedInstanceState);
            }
        } else {
            loadImage(savedInstanceState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 (after the rationale) cancels on any denial. Code 1 cancels on the first denial
        // while recording it in PermissionCache; once the flag is false, a further denial offers
        // the app settings page, and both dialog buttons still cancel the crop.
        switch (requestCode) {
            case 1:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadImage(null);
                } else {
                    if (hasStoragePermission) {
                        hasStoragePermission = false;
                        PermissionCache.getInstance().setFlag(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
                        finishWithCancel();
                    } else {
                        new AlertDialog.Builder(this).setMessage("保存圖片功能需要“存儲裝置”的權限，您可以在設置中啟用該權限，是否前往應用程式設定頁面？")
                                .setCancelable(false).setPositiveButton("前往設置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent appDetailIntent = new Intent();
                                appDetailIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // A package URI opens the settings screen on this app's own
                                // details page.
                                appDetailIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(appDetailIntent);
                                finishWithCancel();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishWithCancel();
                            }
                        }).create().show();
                    }
                }
                break;
            case 2:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadImage(null);
                } else {
                    finishWithCancel();
                }
                break;

            default:
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sure://上傳
                uploadAvatar();
                AnalyticsTracker.trackProfile("上傳頭像", "點擊頭像上傳");
                break;

            case R.id.tv_cancel:
            // Both buttons end the activity with RESULT_CANCELED; this screen never reopens a
            // picker itself.
            case R.id.tv_choose_source:
                finishWithCancel();
                break;
        }
    }

    /**
     * A fresh start (no saved state, or one without "restoreState") obeys the "action" extra:
     * "action-camera" opens the camera and "action-gallery" opens a content picker with request
     * code 1, each returning early so the image is shown later from onActivityResult. Any other
     * case falls through and displays whatever is already in avatarFile.
     */
    private void loadImage(Bundle savedInstanceState) {
        prepareAvatarFile();
        boolean isSavedInstanceStateEmpty = (savedInstanceState == null || !savedInstanceState.getBoolean(
                "restoreState"));
        if (isSavedInstanceStateEmpty) {//如果是空的
            String intentAction = getIntent().getStringExtra("action");
            if (intentAction != null) {
                switch (intentAction) {
                    case "action-camera"://选择相机
                        // Removing the extra keeps a later call from launching the picker a second
                        // time.
                        getIntent().removeExtra("action");
                        launchCamera();
                        return;

                    case "action-gallery"://选择图片
                        try {
                            getIntent().removeExtra("action");
                            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
                        } catch (Exception ignore) {
                        }
                        return;
                }
            }
        }

        // Both URIs refer to the same file, so showImage decodes whatever the picker last wrote
        // there.
        imagePath = avatarFile.getPath();
        sourceUri = FileUriUtils.getUriForFile(this, imagePath);
        croppedUri = FileUriUtils.getUriForFile(this, imagePath);
        showImage();
    }

    /**
     * Decodes the image and derives the zoom from its shorter dimension so that side spans the
     * crop box.
     */
    private void showImage() {
        Bitmap bitmap = decodeSampledBitmap(croppedUri);
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);

        // w holds the drawable's height and h its width.
        int w = drawable.getIntrinsicHeight();
        int h = drawable.getIntrinsicWidth();
        float cropWidth = CropEdge.getWidth();
        float cropHeight = CropEdge.getHeight();

        /*按图片短边设置缩放比例*/
        if (w <= h) {
            scale = (cropHeight + 1) / w;
        } else if (h < w) {
            scale = (cropWidth + 1) / h;
        }
        photoView.setMaximumScale(scale * 3);
        photoView.setMediumScale(scale * 2);
        photoView.setMinimumScale(scale);
        photoView.setImageDrawable(drawable);
        photoView.setScale(scale);
    }

    private void uploadAvatar() {
        // Without a connection only a toast appears and the screen stays open.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShort(this, getResources().getString(R.string.sys_network_error), 2);
            return;
        }
        String picBase64 = "";
        // Any failure while cropping or encoding leaves picBase64 empty, which the check below
        // turns into a toast and a cancelled result.
        try {
            Bitmap bitmap = cropImage();//裁剪图片
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // JPEG at quality 100, then Base64 with DEFAULT flags, which breaks the output into
            // lines of 76 characters.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] imageBytes = byteArrayOutputStream.toByteArray();
            picBase64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            bitmap.recycle();
        } catch (Exception ignore) {
        }
        if (TextUtils.isEmpty(picBase64)) {
            ToastUtils.showShort(this, "您選擇的頭像無效，請重新上傳頭像!", 2);
            finishWithCancel();
            return;
        }
        // Cancelling only hides the dialog; the callback below still sets the result and finishes
        // whenever it runs.
        progressDialog = ProgressDialog.show(this, "", "正在上傳頭像...", true);
        progressDialog.setCancelable(true);
        Map<String, String> map = new HashMap<>();
        map.put("avatar", picBase64);//头像base64
        String url = ApiUrls.doEditInfoAltUrl;
        HttpRequestManager.getInstance().post(url, map, new ResponseCallback() {
            @Override
            public void onResult(String s) {
                // 消除进度条
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // avatar stays empty when the response is blank or status is not "1"; the activity
                // still returns RESULT_OK, so callers see that outcome as an empty "image-url"
                // next to the local "image-path".
                String avatar = "";
                if (!TextUtils.isEmpty(s)) {
                    JSONObject jsonObject = JsonUtils.toJsonObject(s);
                    String status = JsonUtils.getString(jsonObject, "status");
                    if (status.equals("1")) {
                        JSONObject object = JsonUtils.getJsonObject(jsonObject, "data");
                        avatar = JsonUtils.getString(object, "avatar");
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("image-url", avatar);
                intent.putExtra("image-path", imagePath);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; it closes neither stream, so the caller
     * must.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees; mirrored or missing
     * orientations, and any exception reading the file, give 0. src.getPath() is opened as a file
     * path, so the URI must wrap a plain path, as Uri.parse(avatarFile.getPath()) does.
     */
    public static int readExifRotation(@NonNull final Context context, final Uri src) {

        int degree = 0;
        try {
            context.getContentResolver().notifyChange(src, null);
            ExifInterface exifInterface = new ExifInterface(src.getPath());
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Picks the single working file shared by every source: avatar.jpg at the root of external
     * storage when it is mounted, otherwise in app-private files. Camera output, gallery copies
     * and EXIF reads all use it.
     */
    private void prepareAvatarFile() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            //判断是不是有SD卡,把头像放在SD卡
            avatarFile = new File(Environment.getExternalStorageDirectory(), "avatar.jpg");
        } else {
            avatarFile = new File(getFilesDir(), "avatar.jpg");
        }
    }

    /**
     * The camera writes its photo straight into avatarFile through a FileProvider URI whose
     * authority is packageName + ".FileProvider"; without external storage it targets
     * InternalStorageContentProvider instead. The result arrives with request code 2.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri uri;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".FileProvider", avatarFile);
            } else {
                uri = InternalStorageContentProvider.CONTENT_URI;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);//拍照输出的位置
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 2);
        } catch (final Exception ignore) {
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets loadImage tell a recreated activity from a fresh launch, so recreation shows the
        // current file instead of reopening the camera or gallery.
        outState.putBoolean("restoreState", true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // avatarFile is rebuilt here so result handling does not rely on loadImage having run in
        // this instance.
        prepareAvatarFile();
        if (requestCode == 2) {//拍照返回
            if (resultCode == RESULT_OK) {
                imagePath = avatarFile.getPath();
                sourceUri = FileUriUtils.getUriForFile(this, imagePath);
                croppedUri = FileUriUtils.getUriForFile(this, imagePath);
                showImage();
            } else if (resultCode == RESULT_CANCELED) {
                finishWithCancel();
            } else {
                finishWithCancel();
            }
        } else if (requestCode == 1) {//相册中选取图片
            if (resultCode == RESULT_CANCELED) {
                finishWithCancel();
                return;
            }
            if (resultCode != RESULT_OK) {
                finishWithCancel();
                return;
            }

            // Copies the chosen content into avatarFile so gallery picks go through the same
            // decode and EXIF path as camera photos; a null intent or URI, an unreadable source or
            // a write error lands in the catch and cancels.
            try {
                //取得資料的串流
                InputStream input = getContentResolver().openInputStream(data.getData());
                //取得目的地的串流
                FileOutputStream output = new FileOutputStream(avatarFile);
                // 複製
                copyStream(input, output);
                output.close();
                input.close();
                imagePath = avatarFile.getPath();
                sourceUri = FileUriUtils.getUriForFile(this, imagePath);
                croppedUri = FileUriUtils.getUriForFile(this, imagePath);
                showImage();
            } catch (Exception e) {
                finishWithCancel();
            }
        }
    }

    /**
     * Two passes over the stream: the first reads only dimensions, the second decodes with a
     * power-of-two inSampleSize chosen from how far the longest side exceeds maxSize. Returns null
     * if anything throws.
     */
    private Bitmap decodeSampledBitmap(Uri selectedFile) {
        try {
            InputStream imageStream = contentResolver.openInputStream(selectedFile);
            BitmapFactory.Options dbo = new BitmapFactory.Options();
            dbo.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(imageStream, null, dbo);
            imageStream.close();

            int inSampleSize = 1;
            if (dbo.outHeight > maxSize || dbo.outWidth > maxSize) {
                //取得最大边
                int largestSize = Math.max(dbo.outHeight, dbo.outWidth);
                double p = maxSize / (double) largestSize;
                // Rounds log base 0.5 of maxSize/largest to the nearest integer exponent: a
                // 3000-pixel side gives p≈0.341, ratio ≈1.55, exponent 2, inSampleSize 4 (decoded
                // side 750); a 1500-pixel side gives ratio ≈0.55, exponent 1, inSampleSize 2.
                inSampleSize = (int) Math.pow(2.0d, (int) Math.round(Math.log(p) / Math.log(0.5d)));
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            imageStream = contentResolver.openInputStream(selectedFile);
            Bitmap srcBitmap = BitmapFactory.decodeStream(imageStream, null, options);
            imageStream.close();
            srcBitmap = applyExifRotation(srcBitmap);
            return srcBitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Rotation is read from avatarFile rather than from the bitmap, so it relies on the decoded
     * image having come from that file. Returns the input unchanged at 0 degrees, a rotated copy
     * otherwise, and null if anything throws.
     */
    private Bitmap applyExifRotation(Bitmap bitmap) {
        try {
            int rotation = readExifRotation(this, Uri.parse(avatarFile.getPath()));
            if (rotation == 0) return bitmap;
            else {
                Matrix matrix = new Matrix();
                matrix.postRotate(readExifRotation(this, Uri.parse(avatarFile.getPath())));
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Renders the photo view as it is drawn, at its current size, into an RGB_565 bitmap; a view
     * not yet laid out has zero size, and createBitmap then throws.
     */
    private Bitmap captureView() {
        Bitmap bitmap = Bitmap.createBitmap(photoView.getWidth(), photoView.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        photoView.draw(canvas);
        return bitmap;
    }

    /**
     * Maps the crop box from screen coordinates onto the snapshot: each edge is offset by the
     * displayed image rect's origin and multiplied by the snapshot-to-rect ratio. A snapshot 1080
     * wide with a 540-wide rect gives widthRatio 2, so a crop left of 300 against a rect left of
     * 270 becomes x = 60. If the box falls outside the snapshot, createBitmap throws and
     * uploadAvatar catches it.
     */
    private Bitmap cropImage() {
        //原图在view中的位置
        Bitmap sourceBitmap = captureView();
        Rect displayedImageRect = CropBoundsHelper.getImageRect(sourceBitmap, photoView);
        //原图与view的长宽比
        float widthRatio = (float) sourceBitmap.getWidth() / displayedImageRect.width();
        float heightRatio = (float) sourceBitmap.getHeight() / displayedImageRect.height();
        //裁切的矩形在原图中的位置
        int actualCropX = (int) ((CropEdge.LEFT.getCoordinate() - displayedImageRect.left) * widthRatio);
        int actualCropY = (int) ((CropEdge.TOP.getCoordinate() - displayedImageRect.top) * heightRatio);
        int actualCropWidth = (int) ((CropEdge.getWidth()) * widthRatio);
        int actualCropHeight = (int) ((CropEdge.getHeight()) * heightRatio);
        Bitmap cropData = Bitmap.createBitmap(sourceBitmap, actualCropX, actualCropY, actualCropWidth, actualCropHeight);
        return scaleBitmap(cropData, 300, 300);
    }

    /**
     * Scales x and y independently, so a non-square input is stretched: 600x450 scales by 0.5 and
     * about 0.667 to reach 300x300.
     */
    private Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        //获得图片的宽高
        int width = origin.getWidth();
        int height = origin.getHeight();
        //计算缩放比例
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        //取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        //得到新的图片
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    private void finishWithCancel() {
        // The cancel result carries no extras.
        Intent in = new Intent();
        setResult(RESULT_CANCELED, in);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a still-showing upload dialog so its window is not leaked when the activity is
        // destroyed mid-request.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
