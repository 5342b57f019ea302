/*
 * Two outcomes without arguments, so a failure carries no reason.
 */
package com.lanvavio.android.hk591new.interfaces;

/** Told whether saving a file worked. */
public interface SaveCallback {

    void onSuccess();

    void onFailure();
}
