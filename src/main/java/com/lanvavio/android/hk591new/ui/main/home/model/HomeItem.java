/*
 * Holds one home-screen grid entry: display text, icons given either as drawable ids or as URLs,
 * and where a tap leads, as an activity class plus a Bundle of extras. localIcon chooses which
 * icon pair HomeGridAdapter reads, resource ids when true and URLs when false. The setters do no
 * checks, so unset strings and the Bundle stay null and ids stay 0.
 */
package com.lanvavio.android.hk591new.ui.main.home.model;

import android.os.Bundle;

public class HomeItem {

    private String title;
    private String subtitle;
    private String bigIconUrl;
    private String smallIconUrl;
    /**
     * Drawable resource ids; a smallIconResId of 0 makes the grid hide the small icon.
     */
    private int iconResId;
    private int smallIconResId;
    /**
     * True routes rendering to the resource ids, false to the two URL fields.
     */
    private boolean localIcon;

    private Bundle extras;
    private Class targetActivity;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getBigIconUrl() {
        return bigIconUrl;
    }

    public void setBigIconUrl(String bigIconUrl) {
        this.bigIconUrl = bigIconUrl;
    }

    public String getSmallIconUrl() {
        return smallIconUrl;
    }

    public void setSmallIconUrl(String smallIconUrl) {
        this.smallIconUrl = smallIconUrl;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public Class getTargetActivity() {
        return targetActivity;
    }

    public void setTargetActivity(Class targetActivity) {
        this.targetActivity = targetActivity;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getSmallIconResId() {
        return smallIconResId;
    }

    public void setSmallIconResId(int smallIconResId) {
        this.smallIconResId = smallIconResId;
    }

    public boolean isLocalIcon() {
        return localIcon;
    }

    public void setLocalIcon(boolean localIcon) {
        this.localIcon = localIcon;
    }
}
