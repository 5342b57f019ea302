/*
 * An area filter option whose fields are read under filter names: getId and getValue both give
 * deviceName, getName gives token, and setLoggedIn, setSelected and isSelected all use loggedIn.
 */
package com.lanvavio.android.hk591new.model.entity;

/**
 * 面積篩選的一個選項：deviceName 是送出的值，token 是顯示的文字，loggedIn 是否選中。
 */
public class UserSession {
    private String deviceName;
    private String token;
    private boolean loggedIn;
    private int position;

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /** 選項的識別，即送出的值（deviceName）。 */
    public String getId() {
        return deviceName;
    }

    /** 送出的值（deviceName）。 */
    public String getValue() {
        return deviceName;
    }

    /** 顯示的文字（token）。 */
    public String getName() {
        return token;
    }

    public boolean isSelected() {
        return loggedIn;
    }

    public void setSelected(boolean selected) {
        // Writes the same flag as setLoggedIn, so either call marks the option as chosen or clears
        // it.
        this.loggedIn = selected;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
