/*
 * A process-wide singleton. Both calls act on Glide's request manager for the application context,
 * so a pause holds that manager's loads until a matching resume, and each pause needs one.
 */
package com.lanvavio.android.hk591new.utils;

import com.bumptech.glide.Glide;
import com.lanvavio.android.hk591new.base.BaseApplication;

/**
 * 列表快速滑動時暫停圖片載入，停下後恢復。
 */
public class ImageLoadManager {
    private static final ImageLoadManager INSTANCE = new ImageLoadManager();

    public static ImageLoadManager getInstance() {
        return INSTANCE;
    }

    public void pause() {
        Glide.with(BaseApplication.getAppContext()).pauseRequests();
    }

    public void resume() {
        Glide.with(BaseApplication.getAppContext()).resumeRequests();
    }
}
