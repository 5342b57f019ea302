/*
 * A pull-to-refresh header for the SmartRefreshLayout library. It inflates a layout holding a
 * status label and a logo, then changes the label text as the layout reports refresh state
 * changes. Only onStateChanged reacts to the refresh; the drag, release, animation, color and init
 * callbacks are empty. So the header does not animate with the pull and only its text changes.
 */
package com.lanvavio.android.hk591new.ui.main.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

public class HomeRefreshHeader extends LinearLayout implements RefreshHeader {

    private TextView statusText;

    public HomeRefreshHeader(Context context) {
        this(context, null, 0);
    }

    public HomeRefreshHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeRefreshHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout's views directly to the header, so view
        // is the header itself and the lookups below search its children.
        View view = inflate(context, R.layout.app_ptr_content, this);
        statusText = view.findViewById(R.id.app_pull_id);
        ImageView imgLogo = view.findViewById(R.id.referesh_logo);
        ImageLoader.getInstance().displayImage(R.drawable.nodata, imgLogo);
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean isSuccess) {
        return 0;
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int max) {

    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.FixedFront;
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int max) {

    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {

    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        if (statusText != null) {
            switch (newState) {
                // None and PullDownToRefresh share the pull prompt, so the label goes back to it
                // once a refresh ends and the state returns to None; other states, such as the
                // finishing ones, leave the last text in place.
                case None:
                case PullDownToRefresh:
                    statusText.setText("下拉開始刷新");
                    break;
                case Refreshing:
                    statusText.setText("正在為閣下刷新");
                    break;
                case ReleaseToRefresh:
                    statusText.setText("釋放立即刷新");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int max) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int max) {

    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
        // Opening the header by code is not supported.
        return false;
    }
}
