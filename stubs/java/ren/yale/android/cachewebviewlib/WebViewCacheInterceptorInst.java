// Stand-in for the web-cache library ren.yale.android.cachewebviewlib (not served by a registry):
// only the member the app calls. No WebView requests are intercepted or cached in this build, so
// clearing has nothing to remove.
package ren.yale.android.cachewebviewlib;

public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    /**
     * The body is empty here, whereas the library's clearCache deletes the web resources it has
     * cached.
     */
    public void clearCache() {
    }
}
