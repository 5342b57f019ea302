/*
 * Stand-in for the RongCloud IM SDK (io.rong.imlib.model.MessageContent): the base of every message
 * type. A subclass carries a MessageTag, encodes itself to bytes and has a constructor taking those
 * bytes back; the client stores the bytes and rebuilds the content from them.
 */
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;

    public MessageContent() {
    }

    public MessageContent(byte[] data) {
    }

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
