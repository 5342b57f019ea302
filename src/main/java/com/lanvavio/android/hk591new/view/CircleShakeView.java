/*
 * A subclass that adds nothing: its three constructors pass straight to the library view, so
 * layouts can use this class name with the same attributes and look.
 */
package com.lanvavio.android.hk591new.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for the pulsing contact mark: the same view as
 * {@link com.valtavik.fast.view.CircleShakeView}.
 */
public class CircleShakeView extends com.valtavik.fast.view.CircleShakeView {

    public CircleShakeView(Context context) {
        super(context);
    }

    public CircleShakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleShakeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
