/*
 * Shifts a BD-09 point by fixed offsets, turns it into polar form, nudges its radius and angle by
 * small sine and cosine terms, and turns it back into a point.
 */
package com.valnorix.higirl.utils.location;

import com.baidu.mapapi.model.inner.GeoPoint;

/**
 * Conversion of Baidu's BD-09 coordinates to the GCJ-02 ones the server's place search uses.
 */
public class CoordTransform {

    /**
     * Degrees are multiplied by this factor before the small sine and cosine corrections below.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /** BD-09 to GCJ-02; the points hold latitude and longitude in degrees. */
    public static GeoPoint bdToGcj02(GeoPoint bd) {
        double x = bd.getLongitudeE6() - 0.0065;
        double y = bd.getLatitudeE6() - 0.006;
        // The radius is the distance from the shifted origin, minus a correction that depends on
        // y.
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        // The polar form is turned back: the sine part becomes the first constructor argument
        // (latitude) and the cosine part the second (longitude).
        return new GeoPoint(z * Math.sin(theta), z * Math.cos(theta));
    }
}
