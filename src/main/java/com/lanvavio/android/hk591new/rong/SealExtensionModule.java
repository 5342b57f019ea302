package com.lanvavio.android.hk591new.rong;

import io.rong.imkit.DefaultExtensionModule;

/**
 * The app's chat input bar module, registered by RongCloudManager in place of the default one; it
 * keeps the default's tools.
 */
public class SealExtensionModule extends DefaultExtensionModule {
}
