/*
 * One method taking the returned Intent, from which the listener reads extras.
 */
package com.lanvavio.android.hk591new.interfaces;

import android.content.Intent;

/**
 * Told the data of a result that a screen returned.
 */
public interface ActivityResultListener {

    void onResult(Intent data);
}
