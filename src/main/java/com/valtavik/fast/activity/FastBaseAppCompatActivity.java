/*
 * Base activity that forwards handler messages to a registered MessageListener, lazily creates a
 * PermissionHelper for permission requests and message or dialog display, and ties an optional
 * network receiver to the resume and pause cycle. The handler is created lazily, and only by
 * getHandler, postDelayedTask or setMessageListener; the send and remove methods quietly do
 * nothing until one of these has run. Permission results reach the callback only after
 * setPermissionCallback or requestPermissions has created the helper. onDestroy drops pending
 * handler work and clears the handler, helper and receiver references.
 */
package com.valtavik.fast.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.valtavik.fast.helper.permission.PermissionHelper;
import com.valtavik.fast.listener.message.MessageListener;
import com.valtavik.fast.listener.permission.PermissionCallback;
import com.valtavik.fast.receiver.NetworkChangeReceiver;

import java.lang.ref.WeakReference;

/**
 * Activity的基类，集合了一些所有Activity都必须用到的方法
 *
 * 把Activity销毁时要注销的message、BroadcastReceiver之类的清空
 */
@SuppressWarnings({"unused"})
public abstract class FastBaseAppCompatActivity extends AppCompatActivity {

    // Holds the activity through a WeakReference so queued messages do not keep a destroyed
    // activity reachable.
    private static class WeakHandler extends Handler {

        private WeakReference<FastBaseAppCompatActivity> activityRef;

        public WeakHandler(FastBaseAppCompatActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            FastBaseAppCompatActivity activity = activityRef.get();
            // A message is dropped when the activity has been collected or no listener was set.
            if (null != activity && null != activity.messageListener && null != msg) {
                activity.messageListener.handleMessage(msg);
            }

        }
    }

    private WeakHandler handler;
    private MessageListener messageListener;
    private PermissionHelper permissionHelper;
    private NetworkChangeReceiver networkReceiver;
    private PermissionCallback permissionCallback;

    // After onDestroy sets the field to null, a further call builds a fresh handler.
    public Handler getHandler() {
        if (null == handler) {
            handler = new WeakHandler(this);
        }
        return handler;
    }

    public void postDelayedTask(Runnable runnable, long delay) {
        getHandler().postDelayed(runnable, delay);

    }

    // Creating the handler here lets later sendMessage and sendEmptyMessage calls reach the
    // listener; without it their null checks would drop them.
    public void setMessageListener(MessageListener l) {
        if (null == handler) {
            handler = new WeakHandler(this);
        }
        this.messageListener = l;
    }

    public void setNetworkReceiver(NetworkChangeReceiver networkReceiver) {
        this.networkReceiver = networkReceiver;
    }

    // onRequestPermissionsResult forwards results only when both the helper and this callback are
    // set, so the helper is created here as well.
    public void setPermissionCallback(PermissionCallback permissionCallback) {
        if (null == permissionHelper) {
            permissionHelper = new PermissionHelper(this);
        }
        this.permissionCallback = permissionCallback;
    }

    public void removeMessages(int msgCode) {
        if (null != handler) {
            handler.removeMessages(msgCode);
        }
    }

    public void requestPermissions(@NonNull final String... permissions) {
        if (null == permissionHelper) {
            permissionHelper = new PermissionHelper(this);
        }
        permissionHelper.requestPermissions(permissions);
    }

    // Does nothing while the handler is null; the same holds for the delayed and Message variants
    // below.
    public void sendEmptyMessage(int msgCode) {
        if (null != handler) {
            handler.sendEmptyMessage(msgCode);
        }
    }

    public void sendEmptyMessageDelayed(int msgCode, long delay) {
        if (null != handler) {
            handler.sendEmptyMessageDelayed(msgCode, delay);
        }
    }

    public void sendMessage(Message msg) {
        if (null != handler) {
            handler.sendMessage(msg);
        }
    }

    public void showMessage(String message) {
        if (null == permissionHelper) {
            permissionHelper = new PermissionHelper(this);
        }
        permissionHelper.showMessage(message);
    }

    public void showMessageResource(int messageResID) {
        if (null == permissionHelper) {
            permissionHelper = new PermissionHelper(this);
        }
        permissionHelper.showMessageResource(messageResID);
    }

    public void showDialogResource(int messageResID) {
        if (null == permissionHelper) {
            permissionHelper = new PermissionHelper(this);
        }
        permissionHelper.showDialogResource(messageResID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != handler) {
            // A null token removes every pending callback and message posted to this handler,
            // including postDelayedTask runnables.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        permissionHelper = null;
        networkReceiver = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered only while the
        // activity is in the foreground.
        if (null != networkReceiver) {
            unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (null != permissionHelper && null != permissionCallback) {
            // The helper interprets the results and reports them to the stored callback.
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionCallback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != networkReceiver) {
            // The receiver supplies its own IntentFilter for the broadcasts it listens to.
            registerReceiver(networkReceiver, networkReceiver.getIntentFilter());
        }
    }
}
