/*
 * Shows text in a vertical layout with an icon below it that expands or collapses the text.
 * setText rebuilds both child views from the stored attributes and starts the text at maxLines
 * lines tall. After the first layout it either removes the icon when the text fits or clamps the
 * text with an ending ellipsis. Clicks on the icon or the layout call toggle, which animates the
 * text height between the clamped and full line counts while rotating the icon 180 degrees.
 */
package com.lanvavio.customview.view.textview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.customview.R;

/**
 * 展开字体
 */
public class ExpandTextView extends LinearLayout implements View.OnClickListener {

    /**
     * initAttributes replaces these defaults with the XML values or their fallbacks: black, 12dp
     * in pixels and 3 lines.
     */
    private   int        textColor         = Color.WHITE;        //字体颜色
    private   float      textSize          = 12;                //字体大小
    private   int        maxLines          = 1;          //最大行数
    private   Drawable   iconDrawable      = null;
    /**
     * Set from the real line count after layout; toggle uses it as the expanded height in lines.
     */
    private   int        lineCount         = 0; //行数
    private   boolean    expanded          = false; //判断是否已经展开
    private   TextView   textView;
    private   ImageView  expandIcon;
    private   TextUtils.TruncateAt ellipsize;
    private float          lineSpacingExtra = 0;

    public ExpandTextView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(attrs, defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandTextView, defStyle, 0);
        textColor = a.getColor(R.styleable.ExpandTextView_expand_text_color, 0xFF000000);
        // getDimensionPixelOffset returns whole pixels, so textSize holds a px value.
        textSize = a.getDimensionPixelOffset(R.styleable.ExpandTextView_expand_text_size, dpToPx(12));
        maxLines = a.getInt(R.styleable.ExpandTextView_expand_lines, 3);
        iconDrawable = a.getDrawable(R.styleable.ExpandTextView_expand_icon);
        String text = a.getString(R.styleable.ExpandTextView_expand_text);

        if (iconDrawable == null) {
            iconDrawable = getContext().getResources().getDrawable(R.drawable.ic_text_more);
        }

        a.recycle();
        // Only non-empty XML text builds the child views; otherwise the layout stays empty until
        // setText is called.
        setText(text);
    }

    /**
     * 设置 折叠展开图标
     */
    public void setIconDrawable(Drawable drawable) {
        // Like the other setters, this only stores the value, which takes effect on the next
        // setText because that call rebuilds the views.
        iconDrawable = drawable;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextMaxLine(int max) {
        this.maxLines = max;
    }

    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        this.ellipsize = ellipsize;
    }

    public void setTextLineSpacingExtra(float spacingExtra) {
        this.lineSpacingExtra = spacingExtra;
    }

    public void setText(final String text) {

        try {
            // Empty or null text returns before removeAllViews, so the text and icon shown before
            // stay in place.
            if(TextUtils.isEmpty(text)){
                return;
            }

            removeAllViews();

            textView = new TextView(getContext());
            textView.setText(text);
            textView.setTextSize(textSize);
            textView.setTextColor(textColor);

            // Apply the text size in px
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            if (ellipsize != null) {
                textView.setEllipsize(ellipsize);
            }
            // Adds lineSpacingExtra pixels between lines, with a multiplier of 1.
            textView.setLineSpacing(lineSpacingExtra, 1);

            // The starting height fits exactly maxLines lines before the real line count is known;
            // for example, 3 lines at a 40px line height give 120px.
            int l = textView.getLineHeight() * maxLines;
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, l);
            addView(textView, layoutParams);

            expandIcon = new ImageView(getContext());
            if (iconDrawable != null) {
                expandIcon.setImageDrawable(iconDrawable);
            }

            LayoutParams expandIconParentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            expandIconParentParams.topMargin = dpToPx(10);
            addView(expandIcon, expandIconParentParams);
            expandIcon.setOnClickListener(this);
            // The whole layout also toggles on click; this is undone below when the text fits.
            setOnClickListener(this);

            textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver viewTreeObserver = textView.getViewTreeObserver();
                    if (android.os.Build.VERSION.SDK_INT >= 16) {
                        // Removed at once so the check runs only after the first layout of this
                        // TextView; API 16 renamed the removal method.
                        viewTreeObserver.removeOnGlobalLayoutListener(this);
                    } else {
                        viewTreeObserver.removeGlobalOnLayoutListener(this);
                    }

                    if (textView == null || expandIcon == null) {
                        return;
                    }
                    lineCount = textView.getLineCount();

                    // Text that fits gets WRAP_CONTENT height and no toggle; longer text is cut to
                    // maxLines with an ellipsis and shows the icon.
                    if (lineCount <= maxLines) {
                        expandIcon.setVisibility(View.GONE);
                        LinearLayout.LayoutParams layoutParams = (LayoutParams) textView.getLayoutParams();
                        layoutParams.height = LayoutParams.WRAP_CONTENT;
                        textView.setLayoutParams(layoutParams);
                        setOnClickListener(null);
                    } else {
                        textView.setMaxLines(maxLines);
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        expandIcon.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel: at density 1.5, 10dp gives 15 + 0.5, truncated to 15, and
        // 11dp gives 16.5 + 0.5 = 17.
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5);
    }

    @Override
    public void onClick(View view) {
        if (view == expandIcon || view == this) {
            toggle();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void toggle() {
        // Flipped first, so the branch below and the end listener both see the new state.
        expanded = !expanded;
        final float start;
        final float end;
        final int y;
        if (expanded) {
            start = 0f;
            end = 180f;
            y = lineCount * textView.getLineHeight();
            // Expanding lifts the line limit before the animation so new lines appear as the
            // height grows; for example, 6 lines at 40px target 240px.
            textView.setMaxLines(lineCount);
        } else {
            start = 180f;
            end = 0f;
            y = maxLines * textView.getLineHeight();
        }

        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();

        // Animates from the current measured height to the target, writing each step into the same
        // LayoutParams.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(textView.getHeight(), y);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.height = (Integer) valueAnimator.getAnimatedValue();
                textView.setLayoutParams(params);
            }
        });
        ObjectAnimator reverse = ObjectAnimator.ofFloat(expandIcon, "rotation", start, end);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        set.play(reverse).with(valueAnimator);
        set.start();

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Collapsing keeps all lines until the height has shrunk, then clamps back to
                // maxLines so the ellipsis returns.
                if (!expanded) {
                    textView.setMaxLines(maxLines);
                }
            }
        });
    }
}
