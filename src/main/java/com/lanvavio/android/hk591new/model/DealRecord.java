/*
 * Has getters only and no constructor that sets fields, so its values are filled from outside
 * these methods, and any getter returns null for a field that was never filled. Being Serializable
 * lets it be passed through Java serialization.
 */
package com.lanvavio.android.hk591new.model;

import java.io.Serializable;

/**
 * One entry of a listing's deal trace: the unit's area, its info lines, when it happened, what
 * happened and the resulting status.
 */
public class DealRecord implements Serializable {

    private String area;
    private String info;
    private String extraInfo;
    /**
     * Date and time are kept as two separate strings.
     */
    private String date;
    private String time;
    private String content;
    private String status;

    public String getArea() {
        return area;
    }

    public String getInfo() {
        return info;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getStatus() {
        return status;
    }
}
