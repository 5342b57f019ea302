// Stand-in for Huawei Maps (com.huawei.hms.maps), which no registry here serves, and whose map is
// drawn by the HMS Core app besides. The stand-in keeps the camera, markers and listeners, calls
// the app's callbacks and draws nothing that matters (markers as their icons on a blank view).
package com.huawei.hms.maps;

public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap huaweiMap);
}
