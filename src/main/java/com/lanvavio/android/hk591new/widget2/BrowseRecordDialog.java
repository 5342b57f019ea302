/*
 * Shows a full-screen dialog with the given user's recently browsed listings as a swipeable row of
 * cards, or an empty-state layout when there are none. The records are read once from
 * BrowseRecordStore in the constructor, and each record becomes one inflated page view for the
 * MultiViewPager. A page-change listener keeps the "n/total" counter in step with the pager.
 * Tapping the centred card dismisses the dialog and opens a detail screen for that listing; Back
 * and a tap on the blank area only close it.
 */
package com.lanvavio.android.hk591new.widget2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.ViewPagerAdapter;
import com.lanvavio.android.hk591new.cache.BrowseRecordStore;
import com.lanvavio.android.hk591new.model.ListingData;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.StringUtils;
import com.lanvavio.android.hk591new.view.dropDownMultiPager.MultiViewPager;
import com.lanvavio.android.hk591new.view.dropDownMultiPager.transformer.ZoomPageTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览清单浮层
 *
 */
@SuppressLint({"SetTextI18n", "InflateParams"})
public class BrowseRecordDialog extends Dialog {

    // Kept so that card layouts can be inflated, DetailStateStore can be read and the detail
    // activity can be started from card clicks.
    private Context context;
    private String userId;
    private LinearLayout contentLayout;
    private LinearLayout emptyLayout;
    private TextView positionText;
    private MultiViewPager pager;
    // Snapshot filled by loadRecords in the constructor. The page listener and the counter text
    // read its size, and it is not reloaded when the same dialog is shown again.
    private List<ListingData> records;

    public BrowseRecordDialog(Context context, String userId) {
        super(context, R.style.custom_full_screen_dialog);
        this.context = context;
        this.userId = userId;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_browse_record, null);
        // Stretches the window to the full screen and pins it to the top; showDialog applies the
        // same size again after show().
        android.view.WindowManager.LayoutParams attr = this.getWindow().getAttributes();
        attr.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        attr.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(attr);
        this.getWindow().setGravity(Gravity.TOP);
        this.getWindow().setWindowAnimations(R.style.custom_full_screen_dialog);
        // With cancelling off, Back and outside taps do nothing by default, so the key listener
        // and the blank-area click below dismiss the dialog explicitly.
        setCancelable(false);
        this.onWindowAttributesChanged(attr);
        this.setCanceledOnTouchOutside(false);
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        // onKey runs for both the down and the up event of Back. The isShowing guard makes the
        // second call do nothing, and returning false leaves the event unconsumed.
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (isShowing()) {
                            dismiss();
                        }
                        break;

                }
                return false;
            }
        });


        this.setContentView(view);

        // The blank area of the layout takes the place of an outside-tap dismiss, since cancelling
        // on an outside touch is switched off.
        view.findViewById(R.id.tvBlank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        contentLayout = view.findViewById(R.id.llContent);
        emptyLayout = view.findViewById(R.id.empty_llayout);
        positionText = view.findViewById(R.id.tvPosition);
        pager = view.findViewById(R.id.multiViewPager);

        ZoomPageTransformer transformer = new ZoomPageTransformer(0.3f, 0.8f);
        pager.setPageTransformer(true, transformer);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The guard writes the counter only when records exist. The position is
                // zero-based, so selecting position 2 of 5 records shows (3/5).
                if (records != null && records.size() > 0) {
                    positionText.setText("近期瀏覽(" + (position + 1) + "/" + records.size() + ")");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Runs last so that the pager, the counter and both layouts it toggles are already looked
        // up.
        loadRecords();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 19 and up, the window also hides the status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 加载所有数据
     */
    private void loadRecords() {
        // A list with at least one record builds pages; a null or empty list falls through to the
        // empty-state branch.
        records = BrowseRecordStore.Companion.getInstance().getRelatedHouses(userId);
        if (records != null && records.size() > 0) {
            List<View> pagerViewList = new ArrayList<>();
            for (int i = 0; i < records.size(); i++) {
                ListingData info = records.get(i);
                // Each record gets its own inflated card, and all pages are built up front before
                // the adapter is set.
                View itemLayout = LayoutInflater.from(context).inflate(R.layout.item_detail_browse_record, null);
                ImageView photo = itemLayout.findViewById(R.id.ivMiddlePhoto);
                TextView title = itemLayout.findViewById(R.id.tvMiddleTitle);
                TextView type = itemLayout.findViewById(R.id.tvMiddleType);
                TextView price = itemLayout.findViewById(R.id.tvMiddlePrice);
                TextView priceUnit = itemLayout.findViewById(R.id.tvMiddlePriceUnit);
                // The photo URL is taken from the record's getAddress() value.
                ImageLoader.getInstance().loadUrlWithDefault(info.getAddress(), photo);

                // getPrice() selects the badge: "1" shows 租 on orange, "2" shows 售 on green, and
                // anything else hides it. The value must not be null, since equals is called on
                // it.
                if (info.getPrice().equals("1")) {//租
                    type.setText("租");
                    type.setBackgroundColor(Color.parseColor("#ff8000"));
                    type.setVisibility(View.VISIBLE);
                } else if (info.getPrice().equals("2")) {//售
                    type.setText("售");
                    type.setBackgroundColor(Color.parseColor("#309f74"));
                    type.setVisibility(View.VISIBLE);
                } else {
                    type.setVisibility(View.GONE);
                }
                // The title, price and unit views show getArea(), getContact() and getFloor()
                // respectively, and each is hidden when its text is empty.
                setTextOrHide(title, info.getArea());
                setTextOrHide(price, info.getContact());
                setTextOrHide(priceUnit, info.getFloor());
                // getTitle() is captured as the house id passed to the detail screen.
                final String houseId = info.getTitle();
                LinearLayout content = itemLayout.findViewById(R.id.llMiddleContent);
                // The page index goes into the tag so that the click handler can compare it with
                // the pager's current item.
                content.setTag(i);
                content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int page = (v != null && v.getTag() instanceof Integer) ? (int) v.getTag() : -1;// 点击的当前页
                        // Only the centred card reacts, so a tap on a neighbouring card showing at
                        // the side does nothing here. A missing tag gives -1, which never matches
                        // a page.
                        if (page == pager.getCurrentItem()) {
                            // The overlay is dismissed before the activity starts, so it is gone
                            // when the detail screen appears.
                            if (isShowing()) {
                                dismiss();
                            }
                            Intent intent = new Intent();
                            // The DetailStateStore flag picks the list-style detail activity or
                            // the single detail activity; both receive type "rc_chat" and the
                            // captured houseId.
                            intent.setClass(context, DetailStateStore.getInstance(context).isJumpDetailList() ? HouseDetailListActivity.class : HouseDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "rc_chat");
                            bundle.putString("houseId", houseId);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    }
                });
                pagerViewList.add(itemLayout);
            }
            //绑定适配器
            ViewPagerAdapter adapter = new ViewPagerAdapter(pagerViewList);
            pager.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // The pager starts on its first page, so the counter starts at 1 out of the record
            // count.
            positionText.setText("近期瀏覽(1/" + records.size() + ")");

            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }


    // Shows the text, or sets the view to GONE when StringUtils.isEmpty reports the text empty, so
    // empty fields take no space in the card.
    private void setTextOrHide(TextView view, String text) {
        if (!StringUtils.isEmpty(text)) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 展示浮层
     */
    public void showDialog() {
        // Does nothing while the dialog is already showing. The MATCH_PARENT size is applied to
        // the window again after show().
        if (!isShowing()) {
            show();
            WindowManager.LayoutParams attr = this.getWindow().getAttributes();
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attr.height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.getWindow().setAttributes(attr);
        }
    }
}
