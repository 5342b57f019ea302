/*
 * Lets the user pick a single receipt photo, from the camera or from AlbumActivity, and upload it
 * to the receipt endpoint. Chosen paths live in the static photoAdapter, which drives the grid and
 * is read again when UploadTask builds its headers and file map. Before upload, each local image
 * is decoded, turned upright from its EXIF angle and re-saved into tempDir. The uploader's
 * progress updates reach the dialog, and a JSON reply whose status is "1" opens
 * ReceiptSuccessActivity. Taking a photo first needs camera permission and then storage
 * permission; cameraFile is kept across recreation so the capture result can still be found.
 */
package com.lanvavio.android.hk591new.ui.receipt;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.FileUploader;
import com.lanvavio.android.baselib.util.FileUtils;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.PhotoGridAdapter2;
import com.lanvavio.android.hk591new.activity.AlbumActivity;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.ui.HouseUserActionListener;
import com.lanvavio.android.hk591new.util.AppEnv;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.BitmapUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.PermissionHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoReceiptActivity extends BaseActivity implements HouseUserActionListener {
    private Context context;
    /**
     * Holds the re-saved copies made by prepareUploadFiles; handleProgress clears it when any code
     * other than 0 to 3 arrives, which includes the final HTTP status.
     */
    public static final String tempDir = AppEnv.getAppDir() + "temp/";//临时文件地址
    /**
     * Added to the external storage root by getImageDirPath, so a root of /storage/emulated/0
     * gives /storage/emulated/0/download/cache_images; camera captures and rotated copies are
     * stored there.
     */
    public final static String cacheImagesPath = File.separator + "download" + File.separator + "cache_images" + File.separator;
    private BaseApplication application;
    /**
     * The file the camera app is told to write into; onActivityResult reads its path after a 3023
     * result.
     */
    private File cameraFile;
    private ProgressDialog progressDialog;
    private GridView gridView = null;
    /**
     * Static and replaced on every initViews; the grid, the upload button check,
     * buildUploadParams, the progress subtitle and onActivityResult all read this one instance.
     */
    public static PhotoGridAdapter2 photoAdapter;// 相冊適配器
    private File imageDir = null;
    int columnCount = 3;// 表格列数
    int verticalSpacing = 10; // 垂直间距（像素）
    int horizontalSpacing = 10;// 水平间距(像素)
    /**
     * Given in dp at first; initViews multiplies both sizes by the screen density to get pixels,
     * while the spacing fields are passed on unconverted.
     */
    int imageWidth = 85;//上传图片宽度
    int imageHeight = 85;//上传图片高度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_receipt);

        application = BaseApplication.getInstance();
        context = this;
        initViews();
        // Brings back the capture target saved in onSaveInstanceState, so a camera result that
        // arrives after the activity was recreated still has a file path.
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }
        MobclickAgent.onEvent(this, "ReceiptPhoto", "come_in");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getPath());
        }
    }

    private void initViews() {
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btn_upload = (Button) findViewById(R.id.btn_upload);
        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upload starts only when the adapter holds exactly one item; zero or more than
                // one shows a toast and sends nothing.
                if (photoAdapter.getCount() == 1) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        new UploadTask().execute();
                    } else {
                        Toast.makeText(context, context.getString(R.string.sys_network_error), Toast.LENGTH_SHORT).show();
                    }
                } else if (photoAdapter.getCount() == 0) {
                    Toast.makeText(context, "請先添加一張收據照片!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "最多只能上传一張收據照片!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        float density = context.getResources().getDisplayMetrics().density;//dp与px换算关系
        int screenW = context.getResources().getDisplayMetrics().widthPixels;//设备分辨率宽度 px

        imageWidth = (int) (imageWidth * density);
        imageHeight = (int) (imageHeight * density);
        // The column count is how many scaled cells fit across the screen, e.g. density 2.0 gives
        // 170 px cells and a 1080 px wide screen gives 1080 / 170 = 6 columns.
        columnCount = screenW / imageWidth;
        gridView = (GridView) findViewById(R.id.photo_grid_view);
        photoAdapter = new PhotoGridAdapter2(this, gridView, imageWidth, imageHeight, columnCount, horizontalSpacing, verticalSpacing, false);
        gridView.setVerticalSpacing(verticalSpacing);
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setAdapter(photoAdapter);
        // Sets imageDir, which launchCamera later uses as the parent folder for new captures.
        loadImageDir();

        RelativeLayout item_plus = (RelativeLayout) findViewById(R.id.item_plus);//添加发表项
        item_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoSourceDialog();
                MobclickAgent.onEvent(PhotoReceiptActivity.this, "ReceiptPhoto", "click_add_photo");
            }
        });
    }

    /**
     * 加载照片存储地址
     */
    private void loadImageDir() {
        String imageDirPath = getImageDirPath();
        // When storage is unavailable, imageDir keeps its earlier value, which is null on first
        // creation.
        if (imageDirPath == null || imageDirPath.trim().length() == 0) {
            return;
        }
        imageDir = new File(imageDirPath);
    }

    /**
     * 获取照片存储路径
     */
    public static String getImageDirPath() {
        // Returns the cache image folder under external storage, creating it if it is missing;
        // returns null when storage is not mounted or when any exception is thrown, since the
        // catch leaves path unset.
        String path = null;

        try {
            String status = Environment.getExternalStorageState();
            if (!status.equals(Environment.MEDIA_MOUNTED)) {
                return null;
            }
            File sdDir = Environment.getExternalStorageDirectory();
            File imageDir = new File(sdDir.getAbsolutePath() + cacheImagesPath);
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            path = imageDir.getPath();
        } catch (Exception ex) {
        }
        return path;
    }

    private Map<String, Object> buildUploadParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        HashMap<String, File> files = new HashMap<String, File>();
        String photoPath;
        String paths = "";
        int dataCount = 0;
        int count = photoAdapter.getPaths().size();
        for (int i = 0; i < count; i++) {
            photoPath = (String) photoAdapter.getPaths().get(i);
            if (photoPath == null || photoPath == "")
                continue;

            // 本地图片
            if (!photoPath.startsWith("http://")) {
                if (photoPath.endsWith(".jpeg") || photoPath.endsWith(".JPEG")
                        || photoPath.endsWith(".png") || photoPath.endsWith(".PNG")
                        || photoPath.endsWith(".jpg") || photoPath.endsWith(".JPG")
                        ) {
                    // Adds the item's two-digit position to the upload key, e.g. index 3 of
                    // /x/a.jpg becomes "No.03.a.jpg", so files with the same name still get
                    // different keys.
                    String index = new DecimalFormat("00").format(i);
                    File f = new File(photoPath);
                    files.put("No." + index + "." + f.getName(), f); // 塞文件
                }
            }
            paths += photoPath + ",";
            dataCount++;
        }

        if (!paths.equals("")) {
            if (paths.length() > 1) {
                // Drops the trailing comma, e.g. "a.jpg,b.jpg," becomes "a.jpg,b.jpg".
                paths = paths.substring(0, paths.length() - 1);
            }
        }
        params.put("count", "" + dataCount);
        params.put("paths", paths);
        params.put("files", files);
        return params;
    }
    /**
     * Gives the comma-joined paths from buildUploadParams, or "" when that key is absent; it is
     * sent as the "path" header.
     */
    private String getPathsString(){
        Map<String,Object> params = buildUploadParams();
        String paths = "";
        if(params != null){
            paths = params.containsKey("paths") ? (String) buildUploadParams().get("paths") : "";
        }

        return paths;
    }

    /**
     * Gives the name-to-File map from buildUploadParams, which prepareUploadFiles then re-encodes.
     */
    private HashMap<String, File> getUploadFiles() {
        Map<String, Object> params = buildUploadParams();
        HashMap<String, File> files = new HashMap<String, File>();
        if(params != null){
            files = params.containsKey("files") ? (HashMap<String, File>) buildUploadParams().get("files") : new HashMap<String, File>();
        }

        return files;
    }

    /**
     * Runs the upload off the UI thread and turns uploader callbacks into integer arrays whose
     * first element picks a branch in handleProgress: 0 start, 1 parameters sent, 2 file start, 3
     * file progress, and anything else is the final HTTP status.
     */
    private class UploadTask extends AsyncTask<HashMap<?, ?>, Integer, String> {
        @Override
        protected void onPreExecute() {
            // The dialog's content view can only be set after show(); the title stays hidden until
            // progress code 0 makes it visible with "0%".
            progressDialog = new ProgressDialog(context);
            progressDialog.show();
            progressDialog.setContentView(R.layout.custom_progressdialog);
            progressDialog.setCancelable(true);
            ((TextView) progressDialog.findViewById(R.id.tv_title)).setVisibility(View.GONE);
            ((TextView) progressDialog.findViewById(R.id.tv_subtitle)).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(HashMap<?, ?>... params) {// 异步处理方法
            return upload(params);
        }

        /**
         * Builds the request headers, including the device, app version, SDK level, a fixed type
         * "6", the user's access token and the joined paths, then uploads the prepared files and
         * returns the response text for onPostExecute.
         */
        protected String upload(HashMap<?, ?>... params) {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("device", "android");
            headers.put("version", AppInfo.getInstance().getVersionName());
            headers.put("sdk", android.os.Build.VERSION.SDK);
            headers.put("type", "6");
            headers.put("access_token", application.getUserInfo().getAccessToken());
            headers.put("path", getPathsString());

            HashMap<String, File> files = prepareUploadFiles();// 待上传文件
            return FileUploader.upload(ApiUrls.receiptInfoUrl, files, headers, new FileUploader.UploadListener() {

                @Override
                public void onStart() {
                    UploadTask.this.publishProgress(new Integer[]{0});
                }

                @Override
                public void onParamSent() {
                    UploadTask.this.publishProgress(new Integer[]{1});
                }

                @Override
                public void onFileStart(int workingIndex, int totalCount, int totalProgress) {
                    UploadTask.this.publishProgress(new Integer[]{2, workingIndex, totalCount, totalProgress});
                }

                @Override
                public void onFileProgress(int progress, int workingIndex, int totalProgress) {
                    // 进度条显示很快，延时一下
                    try {
                        // Sleeps 5 ms on the background thread before each file-progress update,
                        // which slows how fast the percentage changes on screen.
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    UploadTask.this.publishProgress(new Integer[]{3, progress, workingIndex, totalProgress});
                }

                @Override
                public void onResult(int statusCode, String responseText) {
                    // Sends the HTTP status as the only element, so a value such as 200 lands in
                    // the default branch of handleProgress.
                    UploadTask.this.publishProgress(new Integer[]{statusCode});
                }
            });
        }

        /**
         * 准备上传待传的文件列表
         */
        private HashMap<String, File> prepareUploadFiles() {
            // Replaces each file with a re-encoded copy when storage is writable: decode, rotate
            // by the EXIF angle if it is above 0, then save under tempDir with the source's file
            // name. The map key stays the same.
            HashMap<String, File> files = getUploadFiles();

            HashMap<String, File> _files = new HashMap<String, File>();
            if (files != null && files.size() > 0) {
                for (String key : files.keySet()) {
                    File file = files.get(key);
                    // 压缩逻辑
                    if (AppEnv.isStorageWritable()) {
                        Bitmap bitmap = BitmapUtils.decodeFile(file.toString());
                        int degree = BitmapUtils.readExifRotation(file.toString());
                        if (degree > 0) {
                            bitmap = BitmapUtils.rotateBitmap(bitmap, degree);
                        }
                        String newFile = tempDir + FileUtils.getFileName(file.toString());
                        BitmapUtils.saveBitmap(context, bitmap, newFile);
                        file = new File(newFile);
                    }

                    _files.put(key, file);
                }
            }
            return _files;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {// 更新进度
            handleProgress(progress);
        }

        protected void handleProgress(Integer... progress) {
            // Runs on the UI thread; the first element chooses the branch, and the array length
            // depends on which listener callback sent it.
            int status = progress[0];

            switch (status) {
                case 0: // 开始上传
                    ((TextView) progressDialog.findViewById(R.id.tv_title)).setVisibility(View.VISIBLE);
                    ((TextView) progressDialog.findViewById(R.id.tv_subtitle)).setVisibility(View.VISIBLE);
                    ((TextView) progressDialog.findViewById(R.id.tv_title)).setText("0%");
                    break;

                case 1: // 文件信息
                    break;

                case 2: // 第N条文件发送开始
                    int workingIndex = progress[1];
                    int totalCount = progress[2];
                    int totalProgress = progress[3];
                    break;

                case 3: // 单条记录进度上传进度

                    workingIndex = progress[1];
                    totalCount = progress[2];
                    totalProgress = progress[3];

                    // 显示进度
                    String title = totalProgress + "%";
                    // Fills the uploading-count string with a one-based index and the total number
                    // of adapter paths, e.g. index 0 of 1 reads as 1 of 1.
                    String subTitle = String.format(context.getResources().getString(R.string.house_post_dialog_uploading_nomber), (workingIndex + 1) + "", photoAdapter.getPaths().size() + "");

                    ((TextView) progressDialog.findViewById(R.id.tv_title)).setText(title);
                    ((TextView) progressDialog.findViewById(R.id.tv_subtitle)).setText(subTitle);
                    break;

                default:
                    // Reached for every code other than 0 to 3, so the temporary copies are
                    // deleted once the uploader reports its final status.
                    AppEnv.clearDir(tempDir);
                    // 上传完成
                    switch (status) {
                        case 200: // 成功
                            break;

                        default: // 错误
                            break;
                    }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jslobj = new JSONObject(result);
                    // A missing status becomes "" and a missing data or msg becomes null, so
                    // absent fields never throw here.
                    String status = jslobj.isNull("status") ? "" : jslobj.getString("status");
                    JSONObject data = jslobj.isNull("data") ? null : jslobj.getJSONObject("data");
                    String msg = (data == null || data.isNull("msg")) ? null : data.getString("msg");
                    // Only the exact string "1" counts as success; this screen is then replaced by
                    // the success screen and an analytics event is logged.
                    if (status.equals("1")) {
                        Intent intent = new Intent();
                        intent.setClass(PhotoReceiptActivity.this, ReceiptSuccessActivity.class);
                        startActivity(intent);
                        finish();
                        MobclickAgent.onEvent(PhotoReceiptActivity.this, "ReceiptPhoto", "upload_success");
                    } else {
                        // On failure a toast appears only if the server sent a msg; a JSON parse
                        // error is only printed.
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }

    }

    /**
     * 提示选择相片来源对话框
     */
    private void showPhotoSourceDialog() {
        // The order of these items sets the dialog's which index: 0 is the camera, 1 is the album.
        String[] menuItems = {
                getResources().getString(R.string.house_post_text_upload_camera),// 拍照
                getResources().getString(R.string.house_post_text_upload_albums)// 选择图片
        };

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(true);
        dialog.setItems(menuItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {

                    case 0: // 拍照

                        // 針對 6.0 以上，需事前動態取得權限
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // On Android 6.0 and later the camera request is paired with
                            // storagePermissionCallback, which goes on to ask for storage and,
                            // through cameraPermissionCallback, launches the camera.
                            PermissionHelper.ensurePermission(PhotoReceiptActivity.this,
                                    Manifest.permission.CAMERA, "您需要先允許“相機”的授權才能進行拍照",
                                    storagePermissionCallback);
                        } else {
                            launchCamera();
                        }
                        break;

                    case 1: // 图库中选择
                        Intent intent = new Intent(context, AlbumActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("where_from", "photo_receipt");
                        intent.putExtras(bundle);
                        // Request code 3021 is matched in onActivityResult to read the album's
                        // selectedImages.
                        startActivityForResult(intent, 3021);
                        break;
                }
            }
        });

        AlertDialog alert = dialog.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    private void launchCamera() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            // Any exception while building the intent or the FileProvider URI is caught with no
            // message, so the camera does not open.
            try {
                // The current time in milliseconds names each capture, e.g. 1700000000000.jpg.
                String path = System.currentTimeMillis() + ".jpg";
                cameraFile = new File(imageDir, path);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // FileProvider.getUriForFile needs this authority to match a provider declared in
                // the manifest; the URI is where the camera app writes the full-size photo.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "com.lanvavio.android.hk591new.FileProvider", cameraFile));
                startActivityForResult(intent, 3023);
            } catch (Exception ex) {
            }
        } else {
            Toast.makeText(context, "設備存儲卡不可用!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first permission of the result is checked, to choose which prompt text, flag
        // and callback PermissionHelper gets.
        if (permissions != null && permissions.length > 0) {
            if (permissions[0].equals(Manifest.permission.CAMERA)) {
                PermissionHelper.handlePermissionResult(PhotoReceiptActivity.this, "拍照功能需要“相機”的權限，您可以在設置中啟用該權限，是否前往應用程式設定頁面？",
                        requestCode, showStoragePrompt, grantResults, storagePermissionCallback);

            } else if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionHelper.handlePermissionResult(PhotoReceiptActivity.this, "保存圖片功能需要“存儲裝置”的權限，您可以在設置中啟用該權限，是否前往應用程式設定頁面？",
                        requestCode, showCameraPrompt, grantResults, cameraPermissionCallback);

            }
        }
    }

    /**
     * Passed to the CAMERA result handler and set to false when storagePermissionCallback reports
     * a denial.
     */
    private boolean showStoragePrompt = true;
    // 相機權限取得後，接著要求存儲權限
    private PermissionHelper.PermissionCallback storagePermissionCallback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionGranted() {

        }

        @Override
        public void onAlreadyGranted() {
            // (理論上)代表已有權限
            PermissionHelper.ensurePermission(PhotoReceiptActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, "您需要先允許“存儲裝置”的授權才能保存圖片",
                    cameraPermissionCallback);
        }

        @Override
        public void onPermissionDenied() {
            showStoragePrompt = false;
        }

        @Override
        public void onSettingsCancelled() {

        }

        @Override
        public void onReturnedFromSettings() {

        }
    };

    /**
     * Passed to the WRITE_EXTERNAL_STORAGE result handler and set to false when
     * cameraPermissionCallback reports a denial.
     */
    private boolean showCameraPrompt = true;
    // 存儲權限取得後，啟動相機
    private PermissionHelper.PermissionCallback cameraPermissionCallback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionGranted() {

        }

        @Override
        public void onAlreadyGranted() {
            // (理論上)代表已有權限
            launchCamera();
        }

        @Override
        public void onPermissionDenied() {
            showCameraPrompt = false;
        }

        @Override
        public void onSettingsCancelled() {

        }

        @Override
        public void onReturnedFromSettings() {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Album result: for request 3021 any non-null intent is read, whatever the result code.
        if (requestCode == 3021) { // 图库
            if (intent != null) {
                List<String> list = (List<String>) intent.getSerializableExtra("selectedImages");
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        String path = list.get(i);
                        boolean check = true;
                        // A selected path is added only if no current adapter item equals it, so
                        // picking the same image twice does not duplicate it.
                        for (int j = 0; j < photoAdapter.getCount(); j++) {
                            String temp = (String) photoAdapter.getItem(j);
                            if (path.equals(temp)) {
                                check = false;
                            }
                        }
                        if (check) {
                            photoAdapter.addPath(path);
                        }
                    }
                }
            }
        } else if (requestCode == 3023 && resultCode == RESULT_OK) { // 拍照

            // Depends on cameraFile set by launchCamera or restored in onCreate.
            String path = cameraFile.getPath();
            Bitmap bitmap;
            if (!TextUtils.isEmpty(path)) {
                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inJustDecodeBounds = true;

                // With inJustDecodeBounds set, only the image size is read into op and no pixels
                // are allocated.
                BitmapFactory.decodeFile(cameraFile.getPath(), op);

                String imageDirPath = PhotoReceiptActivity.getImageDirPath();
                String imgName = System.currentTimeMillis() + ".jpg";

                bitmap = BitmapUtils.decodeFile(path);
                int degree = BitmapUtils.readExifRotation(path);
                // A photo with an EXIF rotation is saved upright under a new timestamp name in the
                // image folder and that path is added; otherwise the original capture path is
                // added.
                if (degree > 0) {
                    bitmap = BitmapUtils.rotateBitmap(bitmap, degree);
                    path = imageDirPath + File.separator + imgName;
                    BitmapUtils.saveBitmap(this, bitmap, path);
                }

                photoAdapter.addPath(path);
            }
        }
    }

    @Override
    public void onItemAction(View childView, int position) {
        // Grid child callback: the delete icon removes the item at that position, and tapping the
        // image marks that position as selected in the adapter.
        if (childView instanceof ImageView && childView.getId() == R.id.image_del_btn) {
            photoAdapter.removePath(position);
        } else if (childView instanceof ImageView && childView.getId() == R.id.image_view) { // 选中修改图片图标
            photoAdapter.setSelectedIndex(position);
        }
    }
}
