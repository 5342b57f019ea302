// Stand-in for the chat SDK's io.rong.photoview.PhotoView: the same zoomable image view as the
// PhotoView stand-in (com.github.chrisbanes.photoview.PhotoView), under the SDK's name.
package io.rong.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends com.github.chrisbanes.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
