/*
 * Full-screen viewer, paged with a ViewPager, for the photos the posting form currently holds.
 * onCreate decodes each path to a bitmap sized to the screen, keeps parallel lists of bitmaps,
 * paths and page views, and builds one ImageView page per bitmap. The delete button removes the
 * current page from all three lists at the index the page listener tracks, records the deleted
 * file's base name and rebuilds the pager. With one page left, delete just closes the screen.
 */
package com.lanvavio.android.hk591new.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvavio.android.baselib.util.ScreenUtils;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.util.BitmapUtils;
import com.lanvavio.android.hk591new.ui.publish.view.HousePublishActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图浏览
 */

public class PhotoActivity extends BaseActivity {
    /**
     * Number of photos still shown; it drops by one on each delete.
     */
    public int photoCount;
    RelativeLayout photoLayout;

    private ArrayList<View> viewList = null;
    private ViewPager viewPager;
    private int currentIndex;
    private PhotoPagerAdapter pagerAdapter;
    /**
     * bitmaps, paths and viewList stay aligned by index, so a delete must remove the same index
     * from each.
     */
    public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    public List<String> paths = new ArrayList<String>();
    /**
     * Base names of deleted photos, without folder or extension.
     */
    public List<String> deletedNames = new ArrayList<String>();

    /**
     * The selection comes from the posting form on screen (HousePublishActivity), so this screen
     * shows whatever photos the form currently holds.
     */
    private List<String>  getPhotoPaths(){
        return HousePublishActivity.getSelectedPaths();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        photoLayout = (RelativeLayout) findViewById(R.id.photo_relativeLayout);

        photoLayout.setBackgroundColor(0x70000000);
        List<String> imgPaths = getPhotoPaths();
        for (int i = 0; i < imgPaths.size(); i++) {
            // Every photo is decoded up front, sampled toward the screen's width and height, so
            // memory use grows with the number of selected photos.
            Bitmap bm = BitmapUtils.decodeSampledFile(imgPaths.get(i), ScreenUtils.getScreenWidth(PhotoActivity.this), ScreenUtils.getScreenHeight(PhotoActivity.this));
            bitmaps.add(bm);
        }
        // Copies the paths into this screen's own list, so the deletions below do not touch the
        // form's list.
        for (int i = 0; i < imgPaths.size(); i++) {
            String photoName = imgPaths.get(i);
            paths.add(photoName);
        }
        photoCount = imgPaths.size();
        Button btnExit = (Button) findViewById(R.id.photo_bt_exit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Button btnDelete = (Button) findViewById(R.id.photo_bt_del);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Deleting the last remaining photo just closes the screen and leaves the lists
                // unchanged.
                if(viewList.size() == 1) { //表示只有一张图片，点删除时直接退出
                    finish();
                } else { //多于一张图片时，删除当前图片

                    // Takes the text between the last "/" and the last "."; for
                    // "/sdcard/DCIM/a.jpg" that is "a".
                    String photoName = paths.get(currentIndex).substring(paths.get(currentIndex).lastIndexOf("/")+1,paths.get(currentIndex).lastIndexOf("."));
                    bitmaps.remove(currentIndex);
                    paths.remove(currentIndex);
                    deletedNames.add(photoName);
                    photoCount--;
                    // Pages are detached first. Because getItemPosition returns POSITION_NONE, the
                    // pager re-creates every page from the shortened list after
                    // notifyDataSetChanged.
                    viewPager.removeAllViews();
                    viewList.remove(currentIndex);
                    // setViews recomputes count, which getCount and the modulo in the adapter
                    // depend on.
                    pagerAdapter.setViews(viewList);
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        });
        Button btnEnsure = (Button) findViewById(R.id.photo_bt_enter);
        btnEnsure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps currentIndex on the visible page; until a page is selected it stays at its default
        // 0, which matches setCurrentItem(0).
        viewPager.setOnPageChangeListener(pageChangeListener);
        for(int i=0;i<bitmaps.size();i++){
            addPageView(bitmaps.get(i));
        }
        pagerAdapter = new PhotoPagerAdapter(viewList);
        viewPager.setAdapter(pagerAdapter);
        getIntent().getIntExtra("ID", 0);
        viewPager.setCurrentItem(0);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageSelected(int arg0) {
            currentIndex = arg0;
        }
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Serves the prebuilt views by position; count is cached, so setViews must be called after the
     * list changes.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;
        private int count;
        public PhotoPagerAdapter(ArrayList<View> views) {
            this.views = views;
            if (views == null) {
                count = 0;
            } else {
                count = views.size();
            }
        }
        public void setViews(ArrayList<View> views) {
            this.views = views;
            if (views == null) {
                count = 0;
            } else {
                count = views.size();
            }
        }
        public int getCount() {
            return count;
        }
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position % count));
        }
        @Override
        public void finishUpdate(View arg0) {
        }
        /**
         * Any exception from addView is swallowed, and the same view is still returned as the page
         * key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            try{
                ((ViewPager) container).addView(views.get(position % count), 0);
            }catch(Exception e){

            }

            return views.get(position % count);
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are keyed by the view itself, which is why instantiateItem returns the view.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


    /**
     * Wraps a bitmap in a full-size ImageView on a black background and appends it, creating
     * viewList on first use.
     */
    private void addPageView(Bitmap bm){
        if(viewList == null){
            viewList = new ArrayList<View>();
        }
        ImageView iv = new ImageView(PhotoActivity.this);
        iv.setBackgroundColor(0xff000000);
        iv.setImageBitmap(bm);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewList.add(iv);
    }
}
