package com.lanvavio.android.hk591new.util;

/**
 * Device (WGS-84) positions to the map's coordinates (GCJ-02) for the Huawei map, by
 * {@link CoordinateConverter#toGcj02}.
 */
public class MapCoordinateUtil {
    public static com.huawei.hms.maps.model.LatLng toMapLatLng(com.huawei.hms.maps.model.LatLng latLng) {
        com.google.android.gms.maps.model.LatLng converted = CoordinateConverter.toGcj02(
                new com.google.android.gms.maps.model.LatLng(latLng.latitude, latLng.longitude));
        return new com.huawei.hms.maps.model.LatLng(converted.latitude, converted.longitude);
    }
}
