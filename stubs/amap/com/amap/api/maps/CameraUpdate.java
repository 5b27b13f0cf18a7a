// Stand-in for the AMap 3D map SDK's CameraUpdate: a change of the camera, applied by AMap.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;

    private final LatLng target;
    private final float zoom;
    private final float tilt;
    private final float bearing;
    private final LatLngBounds bounds;
    private final int padding;

    /** A NaN zoom, tilt or bearing and a null target keep the current value. */
    CameraUpdate(LatLng target, float zoom, float tilt, float bearing, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition from, int width, int height) {
        if (bounds != null) {
            return new CameraPosition(bounds.getCenter(), fitZoom(width, height), from.tilt, from.bearing);
        }
        return new CameraPosition(target != null ? target : from.target,
                clamp(Float.isNaN(zoom) ? from.zoom : zoom),
                Float.isNaN(tilt) ? from.tilt : tilt,
                Float.isNaN(bearing) ? from.bearing : bearing);
    }

    /** The largest zoom at which the bounds fit the view less the padding (256-pixel tiles, Mercator). */
    private float fitZoom(int width, int height) {
        double w = Math.max(1, (width > 0 ? width : 1080) - 2 * padding);
        double h = Math.max(1, (height > 0 ? height : 1920) - 2 * padding);
        double xFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
        double yFraction = Math.abs(mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double z = MAX_ZOOM;
        if (xFraction > 0) z = Math.min(z, log2(w / (256 * xFraction)));
        if (yFraction > 0) z = Math.min(z, log2(h / (256 * yFraction)));
        return clamp((float) z);
    }

    private static double mercatorY(double latitude) {
        double rad = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + rad / 2));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private static float clamp(float z) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }
}
