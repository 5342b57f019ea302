/*
 * A compound widget that inflates image_text_layout into itself and wires up its icon, title and
 * container views. Clicks on the container go to an optional HouseUserActionListener with position
 * 0. The view passed to the listener is the container, and setTag copies this view's tag onto the
 * container so the listener can read it. XML attributes can give an initial title and icon.
 * setWidth and setHeight resize the inner container rather than this view.
 */
package com.lanvavio.android.hk591new.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.HouseUserActionListener;

public class ImageTextLayout extends LinearLayout {


    private ImageView iconView;
    private TextView titleView;
    private LinearLayout container;
    private HouseUserActionListener clickCallback;

    /**
     * Passes null attrs, so no styled attribute is found and the title and icon keep their layout
     * defaults.
     */
    public ImageTextLayout(Context context) {
        this(context, null);
    }

    public ImageView getIconIv() {
        return iconView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public ImageTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = LayoutInflater.from(context);
        //inflate布局
        inflater.inflate(R.layout.image_text_layout, this, true);

        iconView = (ImageView)

                findViewById(R.id.icon_iv);
        titleView = (TextView)

                findViewById(R.id.title_tv);
        container = (LinearLayout)

                findViewById(R.id.container_ll);
        container.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener set, clicks are ignored.
                if (clickCallback != null) {
                    clickCallback.onItemAction(v, 0);
                }
            }
        });
        //获取自定义属性和默认值
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageTextLayout);
        // title text attribute
        CharSequence title = typedArray.getText(3);
        if (title != null) {
            titleView.setText(title);
        }
        // icon drawable attribute
        Drawable icon = typedArray.getDrawable(2);
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }
        // The TypedArray must be recycled after both reads, because it is a pooled resource.
        typedArray.recycle();

    }

    /**
     * Changes only the container's height. This view's own size still comes from its own layout
     * params.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }

    public void setICallBackListener(HouseUserActionListener clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void setImageDrawable(Drawable draw) {
        iconView.setImageDrawable(draw);
    }

    public void setImageResource(int id) {
        iconView.setImageResource(id);
    }

    @Override
    public void setTag(Object obj) {
        super.setTag(obj);
        container.setTag(obj);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setWidth(int width) {
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        lp.width = width;
        container.setLayoutParams(lp);
    }
}
