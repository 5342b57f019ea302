/*
 * A loading indicator that bounces a ball between the top and bottom of the view, with an oval
 * shadow below the lowest point that widens as the ball descends. The radius is held in dp and
 * multiplied by density whenever bounds and shapes are computed. A draw with ballY at 0 works out
 * the travel range and starts an endlessly reversing animator, whose updates write ballY and
 * invalidate; later draws paint the ball and then its shadow. Detaching cancels the animator and
 * zeroes ballY.
 */
package com.lanvavio.customview.view.graphics;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.lanvavio.customview.R;

/**
 * @describe：球状滚动加载框
 */
public class JumpBallLoading extends View {

    /**
     * 小球的半径
     */
    private int radius = 10;
    /**
     * 小球y值
     */
    private int ballY = 0;
    /**
     * 小球的颜色
     */
    private int circleColor = Color.WHITE;
    /**
     * 阴影颜色
     */
    private int shaderColor = Color.parseColor("#3F3B2D");
    /**
     * 画笔
     */
    private Paint paint = null;
    /**
     * X轴居中的距离
     */
    private int centerX;
    /**
     * Y轴顶部的距离
     */
    private int topY;
    /**
     * Y轴底部的距离
     */
    private int bottomY;
    /**
     * 屏幕密度
     */
    private float density;
    /**
     * 跳动动画
     */
    private ValueAnimator animator;

    public JumpBallLoading(Context context) {
        super(context);
        initView(context, null);
    }

    public JumpBallLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public JumpBallLoading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * 初始化控件
     *
     * @param context 上下文
     * @param attrs   自定义属性
     */
    private void initView(Context context, AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // This second call replaces the STROKE set just before, so the ball and shadow are filled.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);

        density = getResources().getDisplayMetrics().density;

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.JumpBallLoading, 0, 0);
            if (array == null) {
                return;
            }
            try {
                // Without the ball_radius attribute the radius keeps the default of 10.
                // The value is kept in dp because onDraw scales it by density.
                radius = Math.round(array.getDimension(R.styleable.JumpBallLoading_ball_radius, radius * density) / density);
                circleColor = array.getColor(R.styleable.JumpBallLoading_ball_color, Color.WHITE);
                shaderColor = array.getColor(R.styleable.JumpBallLoading_ball_shader_color, Color.parseColor("#3F3B2D"));
            } finally {
                array.recycle();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) {
            return;
        }
        if (canvas == null) {
            return;
        }
        if (paint == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        if (radius <= 0) {
            return;
        }

        // Bounds are recomputed on every frame, but the animator's range stays as it was when the
        // animation started.
        centerX = width / 2;//X轴居中
        topY = (int) (radius * density);//顶部Y轴
        bottomY = height - (int) (radius * density);//底部Y轴

        // ballY stays 0 until the animator writes a value from the topY to bottomY range. The
        // first draw after creation or reattachment therefore only starts the animation and draws
        // nothing.
        if (ballY == 0) {
            startAnimation();
        } else {
            //画小球
            drawBall(canvas);
            //画阴影
            drawShadow(canvas);
        }
    }

    /**
     * 画小球
     *
     * @param canvas 画布
     */
    private void drawBall(Canvas canvas) {
        paint.setColor(circleColor);//小球颜色
        // Within 10px of the bottom the ball is drawn squashed. E.g. radius 10 at density 2 gives
        // a 44px-wide, 35px-tall oval instead of a 40px circle.
        if (bottomY - ballY > 10) {
            //画正圆
            canvas.drawCircle(centerX, ballY, radius * density, paint);
        } else {
            //画椭圆
            RectF rectF = new RectF();
            rectF.left = centerX - radius * density - 2;
            rectF.right = centerX + radius * density + 2;
            rectF.top = ballY - radius * density + 5;
            rectF.bottom = ballY + radius * density;
            canvas.drawOval(rectF, paint);
        }
    }

    /**
     * 画阴影
     *
     * @param canvas 画布
     */
    private void drawShadow(Canvas canvas) {
        // scale is the ball's fraction of the way down, and nothing is drawn up to 0.3. E.g. topY
        // 20, bottomY 180 and ballY 140 give 0.75, so radius 10 at density 2 yields a 30px-wide,
        // 5px-tall shadow.
        float scale = (float) ((ballY - topY) * 1.0 / (bottomY - topY));
        if (scale <= 0.3) {
            return;
        }
        int shadow = (int) (radius * scale * density);

        paint.setColor(shaderColor);
        RectF rectF = new RectF();
        rectF.left = centerX - shadow;
        rectF.right = centerX + shadow;
        // The shadow sits 10 to 15px below the lowest ball position.
        rectF.top = bottomY + 10;
        rectF.bottom = bottomY + 15;
        canvas.drawOval(rectF, paint);
    }

    /**
     * 开始动画
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void startAnimation() {
        animator = ValueAnimator.ofInt(topY, bottomY);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                ballY = (int) value;
                invalidate();
            }
        });

        // With REVERSE, each fall speeds up toward the bottom, and the rise plays the same curve
        // backwards, slowing toward the top. Each leg lasts 500ms.
        animator.setInterpolator(new AccelerateInterpolator(1.2f));
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setDuration(500);
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops the update callbacks. Resetting ballY makes the next draw after
        // reattachment start a fresh animation.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        ballY = 0;
    }

    /**
     * 设置小球颜色
     *
     * @param circleColor 小球颜色
     */
    public void setCircleColor(int circleColor) {
        // None of the setters invalidate; a change shows on the next frame the running animator
        // requests.
        this.circleColor = circleColor;
    }

    /**
     * 设置小球半径
     *
     * @param radius 半径
     */
    public void setCircleRadius(int radius) {
        // Taken in dp like the ball_radius attribute, since drawing multiplies it by density.
        this.radius = radius;
    }

    /**
     * 设置阴影颜色
     *
     * @param shaderColor 阴影颜色
     */
    public void setCircleShaderColor(int shaderColor) {
        this.shaderColor = shaderColor;
    }
}
