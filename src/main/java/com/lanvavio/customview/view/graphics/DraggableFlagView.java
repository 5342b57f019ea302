/*
 * A badge drawn as a filled circle with centred white text that the user can pull away: released
 * beyond a small distance it is dismissed, otherwise it springs back. On its first non-zero size
 * it records its resting size, maxRadius, the dismiss distance and its window position. A press
 * swaps in dragParams and stretches the view to its parent. Each move updates the shared triangle,
 * the anchor circle's radius through updateDistance, and dragPoint; onDraw then draws the anchor
 * circle, a circle at the finger and a curved bridge between them. Release or cancel restores the
 * size and either notifies the listener and hides the view, or animates the radius back.
 */
package com.lanvavio.customview.view.graphics;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.RelativeLayout;

import com.lanvavio.customview.R;
import com.lanvavio.customview.util.DisplayUtil;

/**
 * 可拖曳标记标签
 */
public class DraggableFlagView extends View {

    /**
     * Called on a release beyond the dismiss distance, before the view hides itself and clears its
     * text.
     */
    public interface OnDragDismissListener {
        void onDismiss(DraggableFlagView v);
    }

    private Context context;

    private OnDragDismissListener dragListener;

    private int color = Color.RED;    //RGB颜色
    private int maxRadius;             //最大半径
    private int currentRadius;        //当前半径
    private int viewWidth;
    private int viewHeight;
    private int dismissThreshold;    //消失距离，大于该距离，将不绘制标签
    private Point centerPoint = new Point();    //中心点
    private Point dragPoint = new Point();      //拖曳点
    private Paint circlePaint;                  //画笔，绘制圆和path
    private FlagTriangle triangle = new FlagTriangle();    //虚拟三角形
    private boolean dragging;   //正在被拖动标志
    private boolean outOfRange; //超出拖动范围
    private String text = "";   //标签显示文字
    private Paint.FontMetrics fontMetrics;  //字体度量对象
    private TextPaint textPaint;    //可以为文本指定一些样式的画笔
    private Path path = new Path();
    /**
     * Float.MAX_VALUE marks that no press is being tracked; it is set on each press and restored
     * on release or cancel.
     */
    private float downX = Float.MAX_VALUE;
    private float downY = Float.MAX_VALUE;
    private int[] windowLocation;
    private RelativeLayout.LayoutParams originalParams;
    private RelativeLayout.LayoutParams dragParams;
    private boolean firstLayout = true;

    public DraggableFlagView(Context context) {
        super(context);
        init(context);
    }

    public DraggableFlagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DraggableFlagView);
        // Only draggable_flag_color is read. It is read before init because init hands the color
        // to circlePaint. The three-argument constructor does not read it, so the color stays red
        // there.
        int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.DraggableFlagView_draggable_flag_color) {
                color = a.getColor(attr, Color.RED);
            }
        }
        a.recycle();
        init(context);
    }

    public DraggableFlagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void resizeView(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = originalParams;
        }

        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    private void init(Context context) {
        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
        circlePaint = new Paint();
        circlePaint.setColor(color);
        circlePaint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DisplayUtil.sp2px(context, 12f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        fontMetrics = textPaint.getFontMetrics();
    }

    private void updateDistance(int distance) {
        if (distance > dismissThreshold) {
            outOfRange = true;
            currentRadius = 0;
        } else {
            outOfRange = false;
            // Radius shrinks linearly with distance, down to a floor of dp2px(context, 2f). E.g.
            // maxRadius 30 and dismissThreshold 12 give radius 15 at distance 6, while distance 13
            // sets outOfRange and radius 0.
            currentRadius = (int) Math.max(
                    (1 - 1.0f * distance / dismissThreshold) * maxRadius,
                    DisplayUtil.dp2px(context, 2f));
        }
    }

    private void updateLocation() {
        windowLocation = new int[2];
        getLocationInWindow(windowLocation);
        try {
            //去掉状态栏
            windowLocation[1] -= DisplayUtil.dp2px(context, 25f);
        } catch (Exception e) {
        }
        // centerPoint is the view's bottom-left corner in window coordinates, shifted up by the
        // fixed 25dp status-bar allowance.
        centerPoint.set(
                windowLocation[0],
                windowLocation[1] + getMeasuredHeight());
    }

    public void setText(String text) {
        this.text = text;
        setVisibility(VISIBLE);
        postInvalidate();
    }

    private void reset() {
        setVisibility(GONE);
        text = "";
        outOfRange = false;
        currentRadius = maxRadius;
        postInvalidate();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animateBack(long duration) {
        // Animates the anchor radius from its shrunken size back to maxRadius, bouncing near the
        // end. Text reappears only once the value reaches maxRadius exactly.
        ValueAnimator animator = ValueAnimator.ofFloat(currentRadius, maxRadius);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                currentRadius = (int) value;
                postInvalidate();
            }
        });
        animator.setInterpolator(new BounceInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                clearAnimation();
            }
        });
        animator.setDuration(duration);
        animator.start();
    }

    public String getText() {
        return this.text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);

        if (dragging) {
            // The anchor circle keeps its resting bottom-left placement: its centre is offset by
            // currentRadius to the right and upward from centerPoint.
            int cx = centerPoint.x + currentRadius;
            int cy = centerPoint.y - currentRadius;
            canvas.drawCircle(cx, cy,
                    currentRadius, circlePaint);
            canvas.drawCircle(dragPoint.x, dragPoint.y, maxRadius, circlePaint);
            // Past the dismiss distance no bridge is drawn, and the anchor radius is 0, leaving
            // only the circle under the finger.
            if (!outOfRange) {
                path.reset();
                // deltaY was flipped so upward is positive. This makes (sin, cos) point
                // perpendicular to the drag line in screen coordinates, giving each circle two
                // opposite edge points for the bridge.
                double sin = triangle.deltaY / triangle.hypotenuse;
                double cos = triangle.deltaX / triangle.hypotenuse;
                path.moveTo((float) (cx - currentRadius * sin),
                        (float) (cy - currentRadius * cos));
                path.lineTo((float) (cx + currentRadius * sin),
                        (float) (cy + currentRadius * cos));
                // Both sides of the bridge are quadratic curves controlled by the midpoint of the
                // two centres, so the bridge narrows toward the middle.
                path.quadTo((cx + dragPoint.x) / 2, (cy + dragPoint.y) / 2,
                        (float) (dragPoint.x + maxRadius * sin),
                        (float) (dragPoint.y + maxRadius * cos));
                path.lineTo((float) (dragPoint.x - maxRadius * sin),
                        (float) (dragPoint.y - maxRadius * cos));
                path.quadTo((cx + dragPoint.x) / 2, (cy + dragPoint.y) / 2,
                        (float) (cx - currentRadius * sin),
                        (float) (cy - currentRadius * cos));
                canvas.drawPath(path, circlePaint);
            }

            // The value -ascent - descent, halved and added to the baseline, centres the text
            // vertically on the point. E.g. ascent -11 and descent 3 put the baseline 4 below the
            // point.
            float textOffset = (-fontMetrics.ascent - fontMetrics.descent);

            canvas.drawText(text,
                    dragPoint.x,
                    dragPoint.y + textOffset / 2, textPaint);
        } else if (currentRadius > 0) {
            // At rest the circle touches the left and bottom edges of the view.
            int cy = viewHeight - currentRadius;
            canvas.drawCircle(currentRadius, cy, currentRadius, circlePaint);

            // Text is drawn only at full size, so it stays hidden while the bounce-back runs.
            if (currentRadius == maxRadius) {
                float textOffset = (-fontMetrics.ascent - fontMetrics.descent);

                canvas.drawText(text,
                        currentRadius,
                        cy + textOffset / 2, textPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The firstLayout guard keeps the resting size, maxRadius and threshold from being
        // overwritten when a drag resizes the view to MATCH_PARENT.
        if (firstLayout && w > 0 && h > 0) {
            firstLayout = false;
            viewWidth = w;
            viewHeight = h;
            maxRadius = Math.min(w, h) / 2;
            currentRadius = maxRadius;
            dismissThreshold = DisplayUtil.dp2px(context, 25f) / 6;
            updateLocation();

            ViewGroup.LayoutParams orgLayoutParams = getLayoutParams();
            // originalParams is kept only for RelativeLayout params; otherwise a release leaves
            // dragParams in place.
            if (RelativeLayout.LayoutParams.class.isAssignableFrom(
                    orgLayoutParams.getClass())) {
                originalParams = (RelativeLayout.LayoutParams) orgLayoutParams;
            }

            dragParams = new RelativeLayout.LayoutParams(
                    orgLayoutParams.width, orgLayoutParams.height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                // The overridden setLayoutParams also recomputes the window location. The view is
                // then stretched to fill its parent so the drag can be drawn away from its resting
                // spot.
                setLayoutParams(dragParams);
                dragPoint.x = (int) downX;
                dragPoint.y = (int) downY;
                resizeView(this, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                postInvalidate();
                // The press is stored with the window offset added, and each MOVE measures its
                // offset from this value.
                downX = event.getX() + windowLocation[0];
                downY = event.getY() + windowLocation[1];
                break;
            case MotionEvent.ACTION_MOVE:
                triangle.deltaX = event.getX() - downX;
                // Negated so upward movement is positive, which the sin term in onDraw relies on.
                triangle.deltaY = (event.getY() - downY) * -1;
                triangle.hypotenuse = Math.sqrt(triangle.deltaX * triangle.deltaX +
                        triangle.deltaY * triangle.deltaY);
                updateDistance((int) triangle.hypotenuse);
                dragPoint.x = (int) event.getX();
                dragPoint.y = (int) event.getY();
                postInvalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag springs back; only a release dismisses.
                outOfRange = false;
            case MotionEvent.ACTION_UP:
                dragging = false;
                if (originalParams != null) {
                    setLayoutParams(originalParams);
                }
                if (outOfRange) {
                    resizeView(this, viewWidth, viewHeight);
                    postInvalidate();
                    // The listener runs before reset, so getText still returns the badge's text
                    // inside onDismiss.
                    if (null != dragListener) {
                        dragListener.onDismiss(this);
                    }
                    reset();
                } else {
                    resizeView(this, viewWidth, viewHeight);
                    animateBack(500L);
                }
                downX = Float.MAX_VALUE;
                downY = Float.MAX_VALUE;
                break;
            default:
                break;
        }

        // Returning true keeps this view receiving the gesture's later move and release events.
        return true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        updateLocation();
    }

    public void setOnDraggableFlagViewListener(OnDragDismissListener listener) {
        dragListener = listener;
    }

    /**
     * Holds the latest move offset and its length. onTouchEvent writes it and onDraw reads it.
     */
    class FlagTriangle {
        double deltaX;
        double deltaY;
        double hypotenuse;

        @Override
        public String toString() {
            return "Triangle{deltaX=" + deltaX + ", deltaY=" + deltaY + ", hypotenuse=" + hypotenuse + "}";
        }
    }

}
