// Stand-in for Huawei Maps' CameraUpdate (see OnMapReadyCallback): a change of the camera,
// applied by moveCamera or animateCamera.
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition current, Projection projection);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
