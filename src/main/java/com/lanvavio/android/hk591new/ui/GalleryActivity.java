/*
 * Shows a swipeable pager of photos taken either from a remote JSON list (the url extra) or from a
 * comma-separated list of local sources (the paths extra), with url chosen when both are present.
 * The header title shows a "position/total" counter for local sources and the photo's own title
 * for remote ones. The right header button asks for storage permission on API 23 and later,
 * confirms, loads the current page's image through ImageLoader and writes it as a JPEG to external
 * storage. index and pathList are the shared state: page listeners keep index on the visible page,
 * and the save reads pathList at that index.
 */
package com.lanvavio.android.hk591new.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.PhotoPagerAdapter;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.callback.BitmapCallback;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.PermissionHelper;
import com.lanvavio.android.hk591new.view.HackyViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class GalleryActivity extends BaseFragmentActivity {

    private LinearLayout loadingLayout;
    private HackyViewPager viewPager;
    private TextView titleView;
    private ImageButton backButton, rightButton;
    private PhotoPagerAdapter adapter;

    /**
     * Both come from the intent extras; without extras they stay null and initViews shows neither
     * source, leaving the loading layout visible.
     */
    private String url, paths;
    /**
     * Starts as the page to open first and then follows the visible page, which is the one a save
     * writes.
     */
    private int index;

    /**
     * Set only for remote sources; each entry holds title, photoId, photoSrc and worksId.
     */
    private ArrayList<HashMap<String, String>> photoList;
    private ArrayList<String> pathList;

    private Context context;

    /**
     * "1" hides the header bar in initViews.
     */
    public String hideActionBar = "0";

    /**
     * Shown once a save is confirmed and dismissed on the failed-lookup path and in saveBitmap's
     * finally block.
     */
    private static ProgressDialog saveDialog;

    /**
     * Starts true and is set false on denial, then passed to handlePermissionResult; nothing here
     * sets it back to true.
     */
    private boolean storagePermissionAllowed = true;
    private PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {

        @Override
        public void onPermissionGranted() {
            // The permission flow ends in the save confirmation only through this callback; the
            // others leave the screen as it is.
            showSaveDialog();
        }

        @Override
        public void onPermissionDenied() {
            storagePermissionAllowed = false;
        }

        @Override
        public void onAlreadyGranted() {

        }

        @Override
        public void onReturnedFromSettings() {

        }

        @Override
        public void onSettingsCancelled() {

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gallery);
        context = this;

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            url = bundle.containsKey("url") ? bundle.getString("url") : "";
            index = bundle.containsKey("index") ? bundle.getInt("index") : 0;
            paths = bundle.containsKey("paths") ? bundle.getString("paths") : "";
            // A missing key falls back to the defaults shown, so index opens on the first page.
            hideActionBar = bundle.containsKey("isHideActionBar") ? bundle.getString("isHideActionBar") : "0";
        }
        initViews();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.head_left_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightButton = (ImageButton) findViewById(R.id.head_right_btn);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //判断权限是否需要申请
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionHelper.ensurePermission(GalleryActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            "您需要先允許“存儲裝置”的授權才能保存圖片", permissionCallback);
                } else {
                    showSaveDialog();
                }

            }

        });

        viewPager = (HackyViewPager) findViewById(R.id.vp_photo_banner);
        viewPager.setCanScroll(true);

        loadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);

        titleView = (TextView) findViewById(R.id.head_laout_title);

        // 有傳isHideActionBar並且為1時，隱藏標題列
        if(hideActionBar.equals("1")){
            RelativeLayout headLayout = (RelativeLayout)findViewById(R.id.head_layout);
            headLayout.setVisibility(View.GONE);
        }


        // url is checked first, so paths is ignored whenever both are given.
        if (!TextUtils.isEmpty(url)) {
            // Remote source
            loadingLayout.setBackgroundColor(Color.BLACK);
            HttpRequestManager.getInstance().get(url, new ResponseCallback() {

                @Override
                public void onResult(String responseString) {

                    // The loading layout is hidden as soon as any reply arrives, including empty
                    // or failed ones.
                    if (loadingLayout != null) {
                        loadingLayout.setVisibility(View.GONE);
                    }

                    if (TextUtils.isEmpty(responseString)) {
                        return;
                    }

                    HashMap<String, Object> map = JsonParser.parse(responseString);

                    if (map == null || map.equals("null") || map.equals("") || !map.containsKey("status")) {
                        return;
                    }

                    String status = (String) map.get("status");
                    HashMap<String, Object> dataList =
                            map.containsKey("data") ? (HashMap<String, Object>) map.get("data") : new HashMap<String, Object>();


                    if (status.equals("1")) {

                        ArrayList<HashMap<String, String>> photoItems =
                                dataList.containsKey("items") ? (ArrayList<HashMap<String, String>>) dataList.get("items") : new ArrayList<HashMap<String, String>>();

                        ArrayList<HashMap<String, String>> resultItems = new ArrayList<HashMap<String, String>>();

                        // The server's index_id replaces any index from the extras; a non-numeric
                        // value makes Integer.parseInt throw.
                        String index_id = dataList.containsKey("index_id") ? (String) dataList.get("index_id") : "0";

                        index = Integer.parseInt(index_id);

                        int size = photoItems.size();
                        for (int i = 0; i < size; i++) {

                            HashMap<String, String> item = new HashMap<String, String>();

                            String photo_src = "", title = "", photo_id = "", works_id = "0000";


                            title = photoItems.get(i).containsKey("title") ? photoItems.get(i).get("title") : "";
                            photo_id = photoItems.get(i).containsKey("photo_id") ? photoItems.get(i).get("photo_id") : "";

                            photo_src = photoItems.get(i).containsKey("photo_src") ? photoItems.get(i).get("photo_src") : "";
                            works_id = photoItems.get(i).containsKey("works_id") ? photoItems.get(i).get("works_id") : "0000";


                            // Items without photo_src are dropped, and index_id then points into
                            // the shortened list. Example: items [A without src, B, C] with
                            // index_id "1" give [B, C], so page 1 shows C.
                            if (photo_src != null && photo_src != "") {

                                item.put("title", title);
                                item.put("photoId", photo_id);
                                item.put("photoSrc", photo_src);
                                item.put("worksId", works_id);

                                resultItems.add(item);
                            }

                        }

                        photoList = resultItems;

                        setupPhotoList(photoList);

                    } else if (status.equals("0")) {
                        // Status "0" shows the server's msg or a fallback text; any other status
                        // leaves the pager empty.
                        String msg = dataList.containsKey("msg") ? (String) dataList.get("msg") : "獲取資訊失敗！";
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }

                }

            });

        } else if (!TextUtils.isEmpty(paths)) {

            // Local source
            ArrayList<String> items = new ArrayList<String>();

            // String.split drops trailing empty strings, so "a.jpg,b.jpg," yields two entries, and
            // a value made only of commas yields none, which skips loading.
            String[] array = paths.split(",");
            int size = array.length;
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    String s = array[i];
                    if (s != null && s != "") {
                        items.add(String.valueOf(s));
                    }
                }
                loadingLayout.setVisibility(View.GONE);
                loadPaths(items);
            }

            // pathList is set here for local paths. With a remote url it is set in
            // setupPhotoList.
            pathList = items;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the result, the rationale text and the current denial flag to PermissionHelper,
        // which may then call permissionCallback.
        PermissionHelper.handlePermissionResult(GalleryActivity.this, "保存圖片功能需要“存儲裝置”的權限，您可以在設置中啟用該權限，是否前往應用程式設定頁面？", requestCode, storagePermissionAllowed, grantResults, permissionCallback);
    }

    /**
     * Builds the pager for local sources with a counter title. Example: index 2 with five items
     * shows "3/5".
     */
    private void loadPaths(ArrayList<String> items) {

        String str = (index + 1) + "/" + items.size();
        titleView.setText(str);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager(), items);
        viewPager.setAdapter(adapter);
        // The position is set after the adapter, since the pager needs its pages before it can
        // move to one.
        viewPager.setCurrentItem(index);

        // 滑動時讓字串動態
        final ArrayList<String> list = items;
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int current) {

                index = current; // 因向左/右滑，會改變目前所在位置。
                String str = (index + 1) + "/" + list.size();
                titleView.setText(str);
            }

        });
    }

    /**
     * Builds pathList from each photoSrc for the remote case; photoList entries were already
     * filtered on a non-empty source, so both lists stay aligned and one index serves both the
     * title and the save.
     */
    private void setupPhotoList(ArrayList<HashMap<String, String>> list) {

        ArrayList<String> photoSourceList = new ArrayList<String>();

        int size = list.size();
        for (int i = 0; i < size; i++) {
            String photoSrc = list.get(i).containsKey("photoSrc") ? list.get(i).get("photoSrc") : "";
            if (photoSrc != null && photoSrc != "") {
                photoSourceList.add(String.valueOf(photoSrc));
            }
        }

        pathList = photoSourceList;

        // index is reset to the first photo when it lies outside photoList.
        if (index < 0 || index >= photoList.size()) index = 0;
        // An empty list gives an empty title.
        String title = photoList.isEmpty() ? "" : photoList.get(index).get("title");

        titleView.setText(title);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager(), photoSourceList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(index);

        // 滑動時讓字串動態
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int current) {

                index = current; // 因向左/右滑，會改變目前所在位置。

                // Reads the title from photoList at the pager position, which relies on the
                // alignment with photoSrc built above.
                String title = photoList.get(index).get("title");

                titleView.setText(title);
            }

        });
    }

    /**
     * Asks for confirmation, then shows a spinner and saves the image at pathList[index];
     * cancelling does nothing.
     */
    private void showSaveDialog(){

        new AlertDialog.Builder(context)
                .setMessage("是否保存到相册？")
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        saveDialog = ProgressDialog.show(context, "", "正在保存...", true);
                        saveDialog.setCancelable(true);

                        // Covers a missing list, an index past its end, and a null or empty entry;
                        // each of these closes the spinner and shows a toast instead of loading.
                        if(pathList == null || pathList.size() <= index
                                || pathList.get(index) == null || pathList.get(index).length() <= 0){

                            if(saveDialog != null && saveDialog.isShowing())
                                saveDialog.dismiss();
                            Toast.makeText(context, "加載圖片失敗，請稍後重試", Toast.LENGTH_SHORT).show();

                        }else{

                            // Spaces are stripped from the source before it is handed to
                            // ImageLoader.
                            String photoSrc = pathList.get(index).replace(" ", "");


                            // A loaded bitmap is written by saveBitmap; a null one only produces a
                            // failure toast.
                            ImageLoader.getInstance().loadBitmap(photoSrc, new BitmapCallback() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap) {
                                    try{

                                        if(bitmap != null) {

                                            saveBitmap(bitmap);

                                        }else{

                                            Toast.makeText(context, "保存圖片失敗!", Toast.LENGTH_SHORT).show();
                                        }

                                    }catch(Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                            });

                        }
                    }

                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }

        }).show();
    }

    /**
     * Writes the bitmap as a full-quality JPEG under an hk591 folder on external storage, asks the
     * media scanner to index it and shows a toast. The spinner is closed in the finally block on
     * both success and IOException.
     */
    public void saveBitmap(Bitmap b ){

        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            String mPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+"hk591";


            File folder=new File(mPath);
            // mkdirs also creates missing parent folders, so the first save creates the whole
            // path.
            if(!folder.exists())
                folder.mkdirs();

            // The name is the current time in milliseconds, so each later save writes a new file
            // rather than replacing the last one.
            String timeStamp = String.valueOf(System.currentTimeMillis());
            mPath = mPath +"/"+ timeStamp +".jpg" ;

            File photo=new File(mPath);

            FileOutputStream fos = null;
            try {

                fos = new FileOutputStream(photo);
                int quality = 100;
                b.compress(CompressFormat.JPEG, quality, fos);
                fos.flush();
                fos.close();
                // 通知媒體庫更新檔案夾
                Uri uri = Uri.fromFile(photo);
                // The scan broadcast lets gallery apps list the new file without waiting for a
                // rescan.
                Intent in = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                sendBroadcast(in);

                Toast.makeText(context, "已成功保存圖片", Toast.LENGTH_SHORT).show();

            } catch (IOException e) {

                e.printStackTrace();
                Toast.makeText(context, "保存圖片失敗，請稍後重試", Toast.LENGTH_SHORT).show();

            } finally{

                // This close also runs when compress or flush threw before the stream was closed
                // in the try block.
                if( fos != null ){
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if(saveDialog != null && saveDialog.isShowing())
                    saveDialog.dismiss();
            }

        }else{
            Toast.makeText(getApplicationContext(), "請檢查SD卡是否可用", Toast.LENGTH_SHORT).show();
        }

    }

}
