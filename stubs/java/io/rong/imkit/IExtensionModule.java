/*
 * Stand-in for the RongCloud IM kit (io.rong.imkit.IExtensionModule): a module of the chat input bar.
 * Each registered module is told when an input bar (RongExtension) appears and goes, and may put its
 * tools into that bar's plugin panel.
 */
package io.rong.imkit;

public interface IExtensionModule {

    void onAttachedToExtension(RongExtension extension);

    void onDetachedFromExtension();
}
