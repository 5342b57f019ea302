/*
 * A TextView that swaps its text with a vertical slide. showText plays an exit animation that
 * moves the view up by its own height while fading out. When that ends, this view, as the exit
 * animator's listener, sets the pending text and plays an enter animation that slides up from
 * below while fading in. Without animation, the text is set on a later turn of the message loop.
 * Both animators are built when first needed and then reused.
 */
package com.lanvavio.android.hk591new.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 向上滚动切换文本的 TextView
 */
public class UpMarqueeTextView extends AppCompatTextView implements Animator.AnimatorListener {

    /**
     * Refreshed on every draw, but the animators capture it when first built, so a later change in
     * height does not change their distances.
     */
    private float textHeight;// 本view的高度

    //进场动画
    private AnimatorSet enterAnimator;
    //退场动画
    private AnimatorSet exitAnimator;
    //待显示文本
    private String pendingText;


    public UpMarqueeTextView(Context context) {
        super(context);
    }

    public UpMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textHeight = this.getHeight();
    }


    /**
     * Built on the first animated showText; if the view has not been drawn by then, textHeight is
     * 0 and only the fade shows.
     */
    private void createExitAnimator() {
        ObjectAnimator yTransAnim = ObjectAnimator
                .ofFloat(this, "translationY", 0.0f, -textHeight);
        ObjectAnimator alphaAnim = ObjectAnimator
                .ofFloat(this, "alpha", 1.0f, 0.0f);
        exitAnimator = new AnimatorSet();
        exitAnimator.play(yTransAnim).with(alphaAnim);
        exitAnimator.setDuration(200);
        exitAnimator.addListener(this);
    }


    private void createEnterAnimator() {
        ObjectAnimator yTransAnim = ObjectAnimator
                .ofFloat(this, "translationY", textHeight, 0.0f);
        ObjectAnimator alphaAnim = ObjectAnimator
                .ofFloat(this, "alpha", 0.0f, 1.0f);
        enterAnimator = new AnimatorSet();
        enterAnimator.play(yTransAnim).with(alphaAnim);
        enterAnimator.setDuration(200);
    }


    /**
     * animation 为 true 时先播放退场动画再显示文本，否则直接显示文本
     */
    public void showText(String text, boolean animation) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Kept in a field so the deferred setText or onAnimationEnd uses the latest text; after
        // two quick calls, only the second text is shown.
        pendingText = text;
        if (animation) {
            // 先进行退场动画
            if (exitAnimator == null) {
                createExitAnimator();
            }
            exitAnimator.start();
        } else {
            // A Handler made here binds to the calling thread's Looper, so this path must be
            // called from a thread that has one, such as the main thread.
            Handler localHandler = new Handler();
            localHandler.post(new Runnable() {
                @Override
                public void run() {
                    setText(pendingText);
                }
            });
        }
    }

    /**
     * Only the exit animator has this listener, so the end of the enter animation does not start
     * another swap.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        // 退场动画结束，设置内容，并且进行进场动画
        super.setText(pendingText);
        if (enterAnimator == null) {
            createEnterAnimator();
        }
        enterAnimator.start();

    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }


}
