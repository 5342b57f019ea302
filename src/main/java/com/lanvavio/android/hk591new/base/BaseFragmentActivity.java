package com.lanvavio.android.hk591new.base;

/**
 * Base of the app's screens under another name; see BaseAppCompatActivity.
 */
public class BaseFragmentActivity extends BaseAppCompatActivity {
}
