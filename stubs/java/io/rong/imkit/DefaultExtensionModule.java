/*
 * Stand-in for the RongCloud IM kit (io.rong.imkit.DefaultExtensionModule): the module registered by
 * RongIM.init; it adds no tools to the input bar.
 */
package io.rong.imkit;

public class DefaultExtensionModule implements IExtensionModule {

    @Override
    public void onAttachedToExtension(RongExtension extension) {
    }

    @Override
    public void onDetachedFromExtension() {
    }
}
