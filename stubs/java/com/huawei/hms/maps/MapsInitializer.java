// Stand-in for Huawei Maps' MapsInitializer (see OnMapReadyCallback): nothing to load here.
package com.huawei.hms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {}

    /** Returns ConnectionResult.SUCCESS (0). */
    public static synchronized int initialize(Context context) {
        if (context == null) throw new NullPointerException("Context is null");
        return 0;
    }

    private static String apiKey;

    /** Kept for the maps that follow; nothing checks it here. */
    public static void setApiKey(String key) {
        apiKey = key;
    }
}
