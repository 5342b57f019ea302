/*
 * Stand-in for the RongCloud IM SDK's send callbacks (io.rong.imlib.IRongCallback).
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {

    interface ISendMessageCallback {
        /** The message is stored in its conversation (sent status SENDING) and has its id. */
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
