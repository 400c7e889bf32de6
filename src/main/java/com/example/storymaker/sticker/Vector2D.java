/*
 * A PointF that can scale itself to unit length and measure the signed angle, in degrees, between
 * two vectors.
 */
package com.example.storymaker.sticker;

import android.graphics.PointF;

public class Vector2D extends PointF {

    public Vector2D(float x, float y) {
        super(x, y);
    }

    public Vector2D() {
        super();
    }

    public void normalize() {
        float norme = (float) Math.sqrt(x * x + y * y);
        x /= norme;
        y /= norme;
    }

    /**
     * Normalizes both arguments in place before measuring, so the callers' vectors change. The
     * angle goes from v1 to v2, e.g. (1,0) to (0,1) gives 90.
     */
    public static float getAngle(Vector2D v1, Vector2D v2) {
        v1.normalize();
        v2.normalize();
        double angle = Math.atan2(v2.y, v2.x) - Math.atan2(v1.y, v1.x);
        return (float) (angle * (180 / Math.PI));
    }
}
