/*
 * Wraps WebView so that on API 21 and 22 the view is built with a context that
 * createConfigurationContext derives from the caller's, using an empty Configuration. Every
 * constructor routes its context through fixContext, and other versions get the context unchanged.
 */
package com.lanvavio.android.hk591new.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context) {
        super(fixContext(context));
    }

    private static Context fixContext(Context context) {
        // The lower bound is inclusive and the upper exclusive, so this runs for LOLLIPOP and
        // LOLLIPOP_MR1 only.
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP
            && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Context newContext = context.createConfigurationContext(new Configuration());
            return newContext;
        }
        return context;
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(fixContext(context), attrs);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(fixContext(context), attrs, defStyleAttr);
    }
}
