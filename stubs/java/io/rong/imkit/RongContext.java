/*
 * Stand-in for the RongCloud IM kit (io.rong.imkit.RongContext): holds the listener told of each
 * message the kit sends.
 */
package io.rong.imkit;

public class RongContext {
    private static final RongContext instance = new RongContext();
    private RongIM.OnSendMessageListener onSendMessageListener;

    public static RongContext getInstance() {
        return instance;
    }

    public void setOnSendMessageListener(RongIM.OnSendMessageListener listener) {
        onSendMessageListener = listener;
    }

    public RongIM.OnSendMessageListener getOnSendMessageListener() {
        return onSendMessageListener;
    }
}
