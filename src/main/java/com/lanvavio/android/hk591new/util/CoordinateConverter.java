/*
 * Shifts latitude/longitude pairs between two coordinate systems using a fixed
 * polynomial-plus-sine offset model centred on longitude 105, latitude 35. toGcj02 adds the offset
 * to a LatLng; toWgs84 subtracts the offset computed at its input point, which makes it an
 * approximate one-step inverse rather than an exact one. Points outside a rough longitude/latitude
 * box are returned unchanged by both.
 */
package com.lanvavio.android.hk591new.util;

import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import com.google.android.gms.maps.model.LatLng;

public class CoordinateConverter {
    public static double PI = 3.14159265358979324;
    static double EARTH_RADIUS = 6378245.0;
    static double ECCENTRICITY_SQUARED = 0.00669342162296594323;

    public static LatLng toGcj02(LatLng latLng) {
        // Points outside the box skip the shift; for example, longitude 0 comes back as a new
        // LatLng with the same values.
        if (isOutOfChina(latLng.latitude, latLng.longitude)) {
            return new LatLng(latLng.latitude, latLng.longitude);
        }

        // Both helpers take offsets from longitude 105 and latitude 35; the point latitude 35,
        // longitude 105 feeds them x = 0 and y = 0.
        double dLat = transformLatitude(latLng.longitude - 105.0, latLng.latitude - 35.0);
        double dLon = transformLongitude(latLng.longitude - 105.0, latLng.latitude - 35.0);
        double radLat = latLng.latitude / 180.0 * Math.PI;
        double magic = sin(radLat);
        magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
        double sqrtMagic = sqrt(magic);

        // Dividing by the radius terms for this latitude (magic * sqrtMagic for latitude,
        // cos(radLat) for longitude) and scaling by 180 / PI turns the raw shifts into degree
        // offsets.
        dLat = (dLat * 180.0) / ((EARTH_RADIUS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (EARTH_RADIUS / sqrtMagic * cos(radLat) * Math.PI);

        return new LatLng(latLng.latitude + dLat, latLng.longitude + dLon);
    }

    /**
     * 高德坐标系（GCJ02）转WGS84
     * @return 转换后的经纬度 (0: 经度, 1: 纬度)
     * */
    public static double[] toWgs84(double longitude, double latitude) {
        // The check takes latitude first, the reverse of this method's parameters; the returned
        // array is ordered longitude, latitude.
        if (isOutOfChina(latitude, longitude)) {
            return new double[]{longitude, latitude};
        }

        double dLat = transformLatitude(longitude - 105.0, latitude - 35.0);
        double dLon = transformLongitude(longitude - 105.0, latitude - 35.0);
        double radLat = latitude / 180.0 * PI;
        double magic = sin(radLat);
        magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
        double sqrtMagic = sqrt(magic);

        dLat = (dLat * 180.0) / ((EARTH_RADIUS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * PI);
        dLon = (dLon * 180.0) / (EARTH_RADIUS / sqrtMagic * cos(radLat) * PI);

        // This simplifies to longitude - dLon: the forward offset computed at the input point is
        // subtracted.
        double newLon = 2 * longitude - (longitude + dLon);
        double newLat = 2 * latitude - (latitude + dLat);
        return new double[]{newLon, newLat};
    }

    /**
     * The absolute value under the square root keeps the formula defined for points west of
     * longitude 105, where x is negative.
     */
    private static double transformLatitude(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(x > 0 ? x : -x);
        ret += (20.0 * sin(6.0 * x * Math.PI) + 20.0 * sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * sin(y * Math.PI) + 40.0 * sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * sin(y / 12.0 * Math.PI) + 320 * sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLongitude(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(x > 0 ? x : -x);
        ret += (20.0 * sin(6.0 * x * Math.PI) + 20.0 * sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * sin(x * Math.PI) + 40.0 * sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * sin(x / 12.0 * Math.PI) + 300.0 * sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Either bound failing marks the point outside; only points inside both ranges get shifted.
     */
    private static boolean isOutOfChina(double latitude, double longitude) {
        if (longitude < 72.004 || longitude > 137.8347) {
            return true;
        }
        if (latitude < 0.8293 || latitude > 55.8271) {
            return true;
        }
        return false;
    }
}
