/*
 * onComplete carries no arguments, so a listener learns neither the outcome nor any data.
 */
package com.lanvavio.android.hk591new.ui.common.callback;

/**
 * Told when a list's load has finished, whether it succeeded or not.
 */
public interface LoadCallback {
    void onComplete();
}
