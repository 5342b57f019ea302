/*
 * Passed with each album tick and answered with the total chosen after it.
 */
package com.lanvavio.android.hk591new.ui.media.listener;

/**
 * Told how many media of a kind are chosen now.
 */
public interface CountListener {

    void onCountChanged(int count);
}
