/*
 * Lets the user pick photos from a grid and returns the chosen paths to the caller. Images come
 * from a serialized "imagelist" extra or, when that is absent, from a copy of the static
 * pendingImages list. ImageGridAdapter renders them, reports selection counts through a listener
 * and is given this activity's handler. On done, the selected paths are saved to the PhotoUrlCache
 * store and put in the result intent. This screen and every activity listed under "album_activity"
 * in the application's session values are then finished.
 */
package com.lanvavio.android.hk591new.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.CacheStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片上传
 */
public class ImageActivity extends BaseActivity {
    private Context context;
    private BaseApplication app;

    private GridView gridView;
    private ImageGridAdapter adapter; // 自定义的适配器
    /**
     * Stays null when the intent has no extras, and is then passed to the adapter as null.
     */
    private List<ImageItem> images;

    /**
     * "photo_receipt" lowers the limit shown in the count text and in the max-select toast from 15
     * to 1.
     */
    private String whereFrom = "";

    /**
     * Static and shared across instances; it is copied into images, not referenced, when no image
     * list is passed.
     */
    public static final List<ImageItem> pendingImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);

        context = this;
        app = (BaseApplication) getApplication();

        //
        // 获取参数
        //
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                whereFrom = bundle.containsKey("where_from") ? bundle.getString("where_from") : "";
                if (bundle.containsKey("imagelist")) {
                    images = (List<ImageItem>) bundle.getSerializable("imagelist");
                } else {
                    images = new ArrayList<>();
                    images.addAll(pendingImages);
                }
            }
        }

        setupViews();
    }

    private void setupViews() {
        ImageButton ibBack = (ImageButton) findViewById(R.id.title_ibtn_left);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back finishes this screen and the registered album activities without setting a
                // result.
                finish();
                List<Activity> list;
                if (app.sessionValues.get("album_activity") != null) {
                    list = (List<Activity>) app.sessionValues.get("album_activity");
                } else {
                    list = new ArrayList<>();
                }

                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        ((BaseActivity) list.get(i)).finish();
                    }
                }
            }
        });

        //
        // 确定
        //
        TextView tvDone = (TextView) findViewById(R.id.head_right_btn);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is read from the adapter class's static accessor, not from the
                // adapter instance.
                List<String> selectedPaths = ImageGridAdapter.getSelectedPaths();

                // 保存已選擇的圖片
                CacheStore cs = new CacheStore("PhotoUrlCache", context);
                // Nothing is written to the cache for a null or empty selection. Otherwise
                // item_size holds the count and item_0 to item_(n-1) hold the paths; two picks
                // give item_size 2, item_0 and item_1.
                if (selectedPaths != null && selectedPaths.size() > 0) {
                    // 將選擇的圖片數量保存
                    cs.setInt("item_size", selectedPaths.size());

                    // 遍歷選中的圖片
                    for (int i = 0; i < selectedPaths.size(); i++) {
                        String s = selectedPaths.get(i);
                        cs.setString("item_" + i, s);
                    }
                }

                Intent intent = new Intent();
                // The result carries the same list, possibly null or empty, under
                // "selectedImages".
                intent.putExtra("selectedImages", (Serializable) selectedPaths);
                setResult(Activity.RESULT_OK, intent);
                finish();
                // 關閉頁面
                List<Activity> list;
                // Finishing the registered album activities closes the whole picking flow in one
                // step.
                if (app.sessionValues.get("album_activity") != null) {
                    list = (List<Activity>) app.sessionValues.get("album_activity");
                } else {
                    list = new ArrayList<>();
                }

                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        ((BaseActivity) list.get(i)).finish();
                    }
                }
            }
        });

        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ImageGridAdapter(this, images, handler, whereFrom);
        gridView.setAdapter(adapter);

        // 監聽選擇改變
        adapter.setOnSelectionChangeListener(new ImageGridAdapter.OnSelectionChangeListener() {
            @Override
            public void onCountChanged(int count) {
                // 設置選中數量提示
                TextView tvDone = (TextView) findViewById(R.id.head_right_btn);
                // Shows the count against the limit, e.g. 3 of 15, or 1 of 1 for photo_receipt. A
                // count of zero shows the empty-selection string instead.
                String txt = String.format(context.getResources().getString(R.string.image_text_select_nums), ("" + (count)), ((whereFrom.equals("photo_receipt") ? 1 : 15) + ""));
                tvDone.setText(count == 0 ? context.getResources().getString(R.string.image_text_select_empty) :txt);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
            }
        });
    }

    /**
     * A message with what 0 shows the max-select toast with the same limit of 1 or 15; other
     * messages are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                String num = whereFrom.equals("photo_receipt") ? "1" : "15";
                String selected = String.format(context.getResources().getString(R.string.image_tips_max_select), (num + ""));
                if (context != null) {
                    Toast.makeText(context, selected, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
}
