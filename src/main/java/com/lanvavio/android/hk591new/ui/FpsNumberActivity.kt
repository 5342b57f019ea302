/*
 * Lets the user attach one receipt photo, taken with the camera or picked from an in-app album,
 * shows it in a grid and uploads it as a multipart request. Picked paths go into the companion
 * photoAdapter from onActivityResult, and every later step reads them back from that adapter.
 * submitReceipt starts UploadTask only when exactly one photo is present. UploadTask then rebuilds
 * the path list and file map through buildPhotoInfo, compresses the files and posts them. Camera
 * capture writes to a MediaStore entry (cameraUri) on Android 10+ and to a FileProvider file in
 * cacheDir (cameraFile) below that. The result handler reads back whichever field its branch set.
 * initViews must run before any photo arrives, because it creates the adapter and the cache
 * directory.
 */
package com.lanvavio.android.hk591new.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.activity.AlbumActivity
import com.lanvavio.android.hk591new.adapter.PhotoGridAdapter2
import com.lanvavio.android.hk591new.util.AppInfo
import com.lanvavio.android.hk591new.util.BitmapUtils
import com.lanvavio.android.hk591new.util.CursorUtils
import com.lanvavio.android.hk591new.util.EventTracker
import com.lanvavio.android.hk591new.util.ImageRotationChecker
import com.lanvavio.android.hk591new.util.ImageSaver
import com.lanvavio.android.hk591new.util.FileUtils
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity
import com.lanvavio.android.hk591new.base.BaseApplication
import com.lanvavio.android.hk591new.api.ApiUrls
import com.lanvavio.android.hk591new.net.callback.UploadCallback
import com.lanvavio.android.hk591new.net.upload.MultipartUploader
import com.lanvavio.android.hk591new.ui.receipt.ReceiptSuccessActivity
import com.valtavik.fast.listener.permission.PermissionCallback
import com.lanvavio.android.hk591new.util.NetworkUtils
import com.valtavik.fast.utils.PermissionUtils
import com.valtavik.fast.utils.ToastUtils
import org.json.JSONException
import org.json.JSONObject
import top.zibin.luban.Luban
import java.io.File
import java.text.DecimalFormat

/**
 * Acts as the click listener for the header and submit views, and as the HouseUserActionListener
 * whose onItemAction handles taps inside grid items.
 */
class FpsNumberActivity : BaseAppCompatActivity(), View.OnClickListener, HouseUserActionListener {

    /**
     * Output file for pre-Android 10 captures, created in takePhoto and read back in
     * onActivityResult to get the taken photo.
     */
    private var cameraFile: File? = null
    private var cacheDir: File? = null
    /**
     * Placeholder until initViews replaces it with the screen width divided by the scaled item
     * width.
     */
    private var columnCount = 3
    /**
     * Spacing values are passed unscaled, as pixels, to both the adapter and the GridView.
     */
    private var verticalSpacing = 10
    private var horizontalSpacing = 10
    /**
     * Item size starts in dp and is multiplied by display density once in initViews; afterwards it
     * holds pixels.
     */
    private var itemWidth = 85
    private var itemHeight = 85
    private var progressDialog: ProgressDialog? = null
    /**
     * MediaStore row inserted before an Android 10+ capture; onActivityResult resolves it to a
     * file or deletes it if the capture is cancelled.
     */
    private var cameraUri: Uri? = null
    /**
     * Request codes let onActivityResult tell camera results from album results.
     */
    private val REQUEST_CAPTURE = 3023
    private val REQUEST_ALBUM = 3021

    /**
     * 圖片緩存文件路徑（相對於外部存儲卡的相對路徑）
     */
    private val cacheSubDir: String = File.separator + "download" + File.separator + "cache_images" + File.separator

    companion object {
        /**
         * Static, so the adapter outlives a single activity instance; each initViews call replaces
         * it, and only this class can assign it.
         */
        var photoAdapter: PhotoGridAdapter2? = null
            private set
    }

    private fun showPhotoChoiceDialog() {
        val option = arrayOf(resources.getString(R.string.take_photo), resources.getString(R.string.system_album))
        val dialog = AlertDialog.Builder(this)
        dialog.setCancelable(true)
        dialog.setItems(option) { dialog, position ->
            when (position) {
                0 -> {
                    // On Android 6+ both camera and storage permissions must already be granted;
                    // otherwise the user is told why, permissions are requested and this tap does
                    // nothing more, leaving takePhoto to the onGranted callback registered in
                    // requestCameraPermission.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!PermissionUtils.hasPermission(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                        ) {
                            showMessage("您需要先允許“相機”和“存儲裝置”的授權才能進行拍照")
                            requestPermissions(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                            return@setItems
                        }
                    }
                    takePhoto()
                }
                1 -> {
                    // The album screen's selection comes back under REQUEST_ALBUM as the
                    // "selectedImages" extra.
                    val intent = Intent(mContext, AlbumActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("where_from", "fps_number")
                    intent.putExtras(bundle)
                    startActivityForResult(intent, REQUEST_ALBUM)
                }
                else -> {
                }
            }
        }
        val show = dialog.create()
        show.setCanceledOnTouchOutside(true)
        show.show()
    }

    /**
     * 上傳收據
     */
    private fun submitReceipt() {
        // Exactly one photo with a connection starts the upload; zero or more than one, no
        // network, or a missing adapter each produce a different toast instead.
        if (photoAdapter != null) {
            if (photoAdapter!!.count == 1) {
                if (NetworkUtils.isNetworkConnected()) {
                    val uploadTask = UploadTask()
                    uploadTask.execute()
                } else {
                    ToastUtils.show(resources.getString(R.string.no_network))
                }
            } else if (photoAdapter!!.count == 0) {
                ToastUtils.show("請先添加一張收據照片")
            } else {
                ToastUtils.show("最多只能上传一張收據照片")
            }
        } else {
            ToastUtils.show("上傳失敗，請稍後重試！")
        }
    }

    /**
     * 拍照
     */
    private fun takePhoto() {
        // Android 10+ branch: a MediaStore row named by the current millis is created under
        // Pictures, and the camera writes into its content URI; if the insert returns null, no
        // camera is opened and no message appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val fileName = System.currentTimeMillis().toString() + ".jpg"
            val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE, null)
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
            values.put(
                MediaStore.Images.Media.RELATIVE_PATH,
                Environment.DIRECTORY_PICTURES
            )
            cameraUri = contentResolver
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            if (cameraUri != null) {
                captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                startActivityForResult(captureIntent, REQUEST_CAPTURE)
            }
        } else {
            //開始拍照
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                // Any exception here, such as getUriForFile rejecting a path outside the
                // provider's configured roots, is swallowed and the camera simply does not open.
                try {
                    val fileName = System.currentTimeMillis().toString() + ".jpg"
                    cameraFile = File(cacheDir, fileName)

                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE, null)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                    val imageUri: Uri = FileProvider.getUriForFile(
                        mContext,
                        "com.lanvavio.android.hk591new.FileProvider",
                        cameraFile!!
                    )
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                    startActivityForResult(intent, REQUEST_CAPTURE)
                } catch (e: Exception) {
                }
            } else {
                ToastUtils.show("設備存儲卡不可用!")
            }
        }
    }

    /**
     * 壓縮圖片
     */
    private fun compressImages(): HashMap<String, File> {
        // Returns a map with the same keys as getPhotoFileMap, each mapped to a compressed file
        // or, when a step fails or is skipped, to the best file reached so far.
        val images: HashMap<String, File> = getPhotoFileMap()
        val compresses = HashMap<String, File>()
        if (images.isNotEmpty()) {
            val cachePath: String? = FileUtils.getCompressedDir().absolutePath
            for (imageType in images.keys) {
                var photoFile: File = images.getValue(imageType)
                try {
                    //On Android 10+, files outside the app's files directory are resolved to a new path
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !photoFile.path
                            .startsWith(BaseApplication.getInstance().filesDir.absolutePath)
                    ) {
                        val cursorPath = ImageSaver.copyToFilesDir(CursorUtils.getContentUri(photoFile.path))
                        if (!TextUtils.isEmpty(cursorPath)) {
                            photoFile = File(cursorPath)
                        }
                    }

                    //Files still outside the app's files directory are kept uncompressed
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !photoFile.path
                            .startsWith(BaseApplication.getInstance().filesDir.absolutePath)
                    ) {
                        compresses[imageType] = photoFile
                        continue
                    }

                    //Rotated images are saved upright to the cache directory first
                    if (ImageRotationChecker.isEnabled()) {
                        val degree = BitmapUtils.readExifRotation(photoFile.path)
                        if (degree > 0) {
                            val photoBitmap = BitmapUtils.decodeFile(photoFile.path)
                            val adjustedBitmap =
                                BitmapUtils.rotateBitmap(photoBitmap, degree)

                            val compressedFileName =
                                System.currentTimeMillis().toString() + ".jpg"
                            BitmapUtils.saveBitmap(this, adjustedBitmap, File(cachePath, compressedFileName).path)
                            photoFile = File(cachePath, compressedFileName)
                        }
                    }
                    // Luban writes into cachePath, skips GIFs through the filter and names outputs
                    // via newCompressedName; an exception leaves photoFile as the original or
                    // rotated file.
                    photoFile = Luban.with(this)
                        .t(cachePath).l(500)
                        .filter { path -> isNotGifImage(path) }
                        .setRenameListener { path ->
                            newCompressedName(path)
                        }.load(photoFile)
                        .get(photoFile.path)
                } catch (e: Exception) {
                }
                // Every input key is kept in the result, compressed or not, so no selected photo
                // is dropped here.
                compresses[imageType] = photoFile
            }
        }
        return compresses
    }

    /**
     * GIF images are not compressed.
     */
    private fun isNotGifImage(path: String?): Boolean {
        // Null or empty paths count as not eligible, so the compression filter also skips them;
        // "A.GIF" lowercases to "a.gif" and returns false, while "a.jpg" returns true.
        if (path == null || TextUtils.isEmpty(path)) {
            return false
        }
        val lowerCasePath = path.lowercase()
        return !lowerCasePath.endsWith(".gif")
    }

    /**
     * The given path is ignored, so the name depends only on the current millisecond.
     */
    private fun newCompressedName(path: String?): String {
        return System.currentTimeMillis().toString() + ".jpg"
    }

    /**
     * 獲取圖片緩存目錄。
     */
    private fun getCacheDirectory(): String? {
        try {
            if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                return null
            }
            val flodDowmload = Environment.getExternalStorageDirectory()
            // With a storage root of /storage/emulated/0 this becomes
            // /storage/emulated/0/download/cache_images, and File drops the trailing separator
            // from the returned path.
            val directory = File(flodDowmload?.absolutePath + cacheSubDir)
            if (!directory.exists()) {
                directory.mkdirs()
            }
            return directory.path
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * Builds the count, paths and files of the selected photos.
     */
    private fun buildPhotoInfo(): Map<String, Any?> {
        // Rebuilt from the adapter on every call, so the path list and the file map always reflect
        // its current contents.
        val dataMap: MutableMap<String, Any?> = HashMap()
        val files = HashMap<String, File>()
        var pathList = ""
        var count = 0
        if (photoAdapter != null) {
            for (i in 0 until photoAdapter!!.paths.size) {
                val status: String? = photoAdapter!!.paths.get(i)
                if (status == null || "" === status) {
                    continue
                }
                pathList += "$status,"
                count++
                if (!status.startsWith("http://")
                    && (status.endsWith(".jpeg") || status.endsWith(".JPEG") || status.endsWith(
                        ".png"
                    ) || status.endsWith(".PNG") || status.endsWith(".jpg") || status.endsWith(".JPG"))
                ) {
                    // Only local paths ending in an all-lowercase or all-uppercase jpeg, jpg or
                    // png extension become upload files, so ".Jpg" is listed but not attached.
                    // Keys use the adapter index padded to at least two digits: index 3 with
                    // /x/a.jpg gives "No.03.a.jpg".
                    val jpegFile = File(status)
                    val df = DecimalFormat("00")
                    files[("No." + df.format(i.toLong()) + "." + jpegFile.name)] = jpegFile
                }
            }
        }

        //刪除字符串中最後一個逗號
        if (pathList != "") {
            // Drops the trailing separator, so "a.jpg,b.jpg," becomes "a.jpg,b.jpg".
            if (pathList.length > 1) {
                pathList = pathList.substring(0, pathList.length - 1)
            }
        }
        // The count is stored as a string, not an Int.
        dataMap["count"] = "" + count
        dataMap["paths"] = pathList
        dataMap["files"] = files
        return dataMap
    }

    /**
     * buildPhotoInfo always stores "files", so the empty-map branch never runs in practice; the
     * cast is unchecked.
     */
    private fun getPhotoFileMap(): HashMap<String, File> {
        val dataMap = buildPhotoInfo()
        if (dataMap.containsKey("files")) {
            return dataMap["files"] as HashMap<String, File>
        } else {
            return HashMap()
        }
    }

    /**
     * Produces the comma-joined path list sent as the "path" form field.
     */
    private fun getPathsValue(): String {
        val dataMap: Map<String, Any?> = buildPhotoInfo()
        var paths = ""
        if (dataMap.containsKey("paths")) {
            paths = dataMap["paths"] as String
        }
        return paths
    }

    /**
     * 基礎文件夾設置
     */
    private fun initCacheDirectory() {
        // A null or blank directory path leaves cacheDir unset; the untrimmed path is what gets
        // stored.
        val cacheDirPath = getCacheDirectory()
        if (cacheDirPath == null) {
            return
        }
        val pathCacheDir = cacheDirPath.trim { it <= ' ' }
        if (pathCacheDir.isEmpty()) {
            return
        }
        cacheDir = File(cacheDirPath)
    }

    /**
     * 初始化View：屬性
     */
    private fun initViews() {
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener(this)
        findViewById<TextView>(R.id.tvBillDetail).setOnClickListener(this)
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llAddPhoto).setOnClickListener(this)

        // Example: density 2.0 and width 1080 px give items of 170 px and 1080 / 170 = 6 columns.
        val scale = mContext.resources.displayMetrics.density
        val viewWidth = mContext.resources.displayMetrics.widthPixels
        itemWidth = (itemWidth * scale).toInt()
        itemHeight = (itemHeight * scale).toInt()
        columnCount = viewWidth / itemWidth
        // Assigning the companion here replaces any adapter left by an earlier instance of this
        // activity.
        photoAdapter = PhotoGridAdapter2(
            this,
            findViewById(R.id.gridViewPhoto),
            itemWidth,
            itemHeight,
            columnCount,
            horizontalSpacing,
            verticalSpacing,
            false
        )
        // The GridView gets the same spacing the adapter was built with, so the adapter's layout
        // values and the grid agree.
        findViewById<GridView>(R.id.gridViewPhoto).verticalSpacing = verticalSpacing
        findViewById<GridView>(R.id.gridViewPhoto).horizontalSpacing = horizontalSpacing
        findViewById<GridView>(R.id.gridViewPhoto).adapter = photoAdapter

        //初始化緩存文件夾對象
        initCacheDirectory()
    }

    private fun requestCameraPermission() {
        // Registered from onCreate, before the choice dialog can request permissions; only a grant
        // leads straight to takePhoto, and a plain denial does nothing.
        setPermissionCallback(object : PermissionCallback {
            override fun onGranted(requestCode: Int) {
                takePhoto()
            }

            override fun onDenied(requestCode: Int, vararg deniedPermissions: String) {
            }

            override fun onNeverAskAgain(requestCode: Int, vararg noDeniedPermissions: String) {
                AlertDialog.Builder(this@FpsNumberActivity)
                    .setMessage("拍照功能需要“相機”和“存儲裝置”的權限，您可以在設置中啟用該權限，是否前往應用程式設定頁面？")
                    .setPositiveButton("前往設置") { _, _ ->
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        // A "package:" URI with this app's package name opens this app's own
                        // settings page.
                        intent.data = Uri.fromParts("package", packageName, null)
                        startActivity(intent)
                    }
                    .setNegativeButton("取消") { _, _ ->
                    }.create().show()
            }

        })
    }

    /**
     * 照片項：點擊監聽
     */
    override fun onItemAction(view: View, position: Int) {
        // Delete-button taps remove the item at that position, image taps select it, and taps on
        // any other view are ignored.
        val isImageView = view is ImageView
        if (isImageView && view.getId() == R.id.btn_delete) {
            photoAdapter?.removePath(position)
        } else if (isImageView && view.getId() == R.id.image_item) {
            photoAdapter?.setSelectedIndex(position)
        }
    }

    /**
     * Android點擊相冊和相機的Activity回調方法
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ALBUM) {
            if (data != null) {
                // resultCode is not checked here; only a non-null result Intent is required before
                // the selection is read.
                val selectList = data.getSerializableExtra("selectedImages") as List<String>
                if (!selectList.isEmpty()) {
                    for (filePath in selectList) {
                        //判斷是否有重複的圖片
                        var cancon = true
                        if (photoAdapter != null) {
                            for (i in 0 until photoAdapter!!.count) {
                                val currentPhotoPath = photoAdapter!!.getItem(i) as String
                                if (filePath == currentPhotoPath) {
                                    cancon = false
                                    break
                                }
                            }
                        }
                        if (cancon) {
                            photoAdapter?.addPath(filePath)
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CAPTURE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (cameraUri != null) {
                    // A cancelled or failed capture deletes the placeholder MediaStore row, so the
                    // gallery keeps no empty image.
                    if (resultCode != Activity.RESULT_OK) {
                        contentResolver.delete(cameraUri!!, null, null)
                        cameraUri = null
                        return
                    }
                    //取出圖片的絕對路徑
                    val filePath = FileUtils.getPath(cameraUri!!)
                    val file = File(filePath)
                    if (file.exists()) {
                        MediaScannerConnection.scanFile(
                            this, arrayOf(file.toString()),
                            arrayOf(file.name), null
                        )
                        photoAdapter?.addPath(filePath)
                    }
                }
            } else { //如果是拍照選擇，則選取結果圖片
                // Pre-Android 10 results depend on cameraFile from takePhoto; a missing path or
                // file ends handling without adding anything.
                var tempPath: String? = ""
                if (cameraFile != null && cameraFile?.path != null) {
                    tempPath = cameraFile?.path
                }
                if (TextUtils.isEmpty(tempPath)) {
                    return
                }
                if (cameraFile == null || !cameraFile!!.exists()) {
                    return
                }

                //這里開始的第二部分，獲取圖片的路徑：
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(cameraFile?.getPath(), options)

                //獲取圖片緩存文件夾；旋轉後保存到緩存文件夾中
                val cacheDir = getCacheDirectory()
                val photoFileName = System.currentTimeMillis().toString() + ".jpg"
                var adjustedBitmap = BitmapUtils.decodeFile(tempPath)
                val degree = BitmapUtils.readExifRotation(tempPath)
                if (degree > 0) {
                    adjustedBitmap = BitmapUtils.rotateBitmap(adjustedBitmap, degree)
                    tempPath = "" + cacheDir + File.separator + photoFileName
                    BitmapUtils.saveBitmap(this, adjustedBitmap, tempPath)
                }
                photoAdapter?.addPath(tempPath)
            }
        }
    }

    /**
     * 事件監聽器：點擊
     */
    override fun onClick(view: View?) {
        // Each tracked click performs its action first and then records the event.
        if (view != null) {
            when (view.getId()) {
                R.id.ivLeft -> finish()
                R.id.tvBillDetail -> {
                    val billDetailIntent = Intent()
                    billDetailIntent.setClass(this, BillDetailActivity::class.java)
                    startActivity(billDetailIntent)
                    EventTracker.trackEvent(
                        this,
                        "事件点击",
                        "event_click",
                        "储值记录"
                    )
                }
                R.id.llAddPhoto -> {
                    showPhotoChoiceDialog()
                    EventTracker.trackEvent(
                        this,
                        "事件点击",
                        "event_click",
                        "添加照片"
                    )
                }
                R.id.btnSubmit -> {
                    //上傳收據
                    submitReceipt()
                    EventTracker.trackEvent(
                        this,
                        "事件点击",
                        "event_click",
                        "提交"
                    )
                }
                else -> {
                }
            }
        }
    }

    /**
     * Order matters: the layout must exist before initViews finds the grid, and the permission
     * callback is registered before the user can open the choice dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hk_fps_number)
        initViews()
        requestCameraPermission()
        EventTracker.trackEvent(
            this,
            "事件点击",
            "event_click",
            "进入的次数"
        )
    }

    /**
     * 上傳圖片服務
     */
    private inner class UploadTask : AsyncTask<HashMap<*, *>?, String?, String?>() {
        /**
         * Runs off the main thread and ignores params; form fields, the path list and the
         * compressed files are all gathered here, and the upload's return value becomes the
         * response handed to onPostExecute.
         */
        override fun doInBackground(vararg params: HashMap<*, *>?): String? {
            val uploadUrl: String = ApiUrls.URL_UPLOAD_RECEIPT
            val paramMap = HashMap<String, String>()
            paramMap["https://www.housing.example" + "/Api/Receipt/info?device"] = "android"
            paramMap["version"] = AppInfo.getInstance().version
            paramMap["sdk"] = "" + Build.VERSION.SDK
            paramMap["type"] = "9"
            paramMap["access_token"] = BaseApplication.getInstance().userInfo.accessToken
            paramMap["path"] = getPathsValue()
            val imageMap: HashMap<String, File> = compressImages()
            var result: String? = ""
            result = MultipartUploader.getInstance()
                .upload(uploadUrl, imageMap, null, null, paramMap, object : UploadCallback {

                    override fun onProgress(
                        writeBytes: Long, totalLength: Long, result: Boolean
                    ) {
                        // Values are sent as strings (label, total, written) and parsed back into
                        // numbers in onProgressUpdate.
                        publishProgress("uploading", "" + totalLength, "" + writeBytes)
                    }

                    override fun onSuccess(result: String) {
                        // The compressed-image directory is cleared only after a successful
                        // upload.
                        FileUtils.clearCompressed()
                    }
                })
            return result
        }

        /**
         * Runs on the main thread; the dialog is dismissed first, and an empty response shows no
         * message at all.
         */
        override fun onPostExecute(response: String?) {
            super.onPostExecute(response)
            progressDialog?.dismiss()
            if (!TextUtils.isEmpty(response)) {
                try {
                    val responseJson = JSONObject(response!!)
                    var status = ""
                    if (!responseJson.isNull("status")) {
                        status = responseJson.getString("status")
                    }
                    // A missing or null "data" object leaves msgStr empty, so a failed status then
                    // shows no toast.
                    val dataJson: JSONObject? = if (responseJson.isNull("data")) {
                        null
                    } else {
                        responseJson.getJSONObject("data")
                    }
                    var msgStr = ""
                    if (dataJson != null && !dataJson.isNull("msg")) {
                        msgStr = dataJson.getString("msg")
                    }
                    //response success
                    if (status == "1") {
                        val intentSuccess = Intent()
                        intentSuccess.setClass(
                            this@FpsNumberActivity,
                            ReceiptSuccessActivity::class.java
                        )
                        startActivity(intentSuccess)
                        finish()
                    } else {
                        //提示錯訊息
                        if (!TextUtils.isEmpty(msgStr)) {
                            ToastUtils.show(msgStr)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        override fun onPreExecute() {
            // The dialog is shown before its content view is replaced, and the percent text stays
            // hidden until the first progress update.
            progressDialog = ProgressDialog(mContext)
            progressDialog!!.show()
            progressDialog!!.setContentView(R.layout.layout_upload_progress)
            progressDialog!!.setCancelable(true)
            progressDialog!!.findViewById<View>(R.id.tv_upload_percent).visibility = View.GONE
            progressDialog!!.findViewById<View>(R.id.tv_upload_text).visibility = View.VISIBLE
        }

        override fun onProgressUpdate(vararg values: String?) {
            if (progressDialog != null) {
                // Needs the "uploading" label and at least three values; null or empty numbers
                // count as 0, and a parse error leaves whatever was parsed so far.
                if (values.isNotEmpty() && values[0] == "uploading") {
                    if (values.size > 2) {
                        var totalSize = values[1]
                        if (totalSize == null) {
                            totalSize = ""
                        }
                        var upTotal = values[2]
                        if (upTotal == null) {
                            upTotal = ""
                        }
                        //calculate upload percentage
                        var upload: Long = 0
                        var total: Long = 0
                        try {
                            if (!TextUtils.isEmpty(totalSize)) {
                                total = totalSize.toLong()
                            }
                            if (!TextUtils.isEmpty(upTotal)) {
                                upload = upTotal.toLong()
                            }
                        } catch (e: Exception) {
                        }
                        // Example: total "200000" and written "50000" give 50000 * 100 / 200000 =
                        // 25, shown as "25%".
                        val percent = upload * 100 / total
                        // The tip is filled with "1" and the current number of adapter paths.
                        val str = String.format(
                            mContext.resources.getString(R.string.upload_photo_tip),
                            "1", "" + photoAdapter?.paths?.size
                        )
                        val tvProgressStatus =
                            progressDialog!!.findViewById<TextView>(R.id.tv_upload_percent)
                        tvProgressStatus.visibility = View.VISIBLE
                        tvProgressStatus.text = "$percent%"
                        val tvText = progressDialog!!.findViewById<TextView>(R.id.tv_upload_text)
                        tvText.visibility = View.VISIBLE
                        tvText.text = str
                    }
                }
            }
        }
    }
}
