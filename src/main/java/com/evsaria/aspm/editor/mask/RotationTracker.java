/*
 * A mutable two-float vector; getRotationDelta compares the angles of two such vectors.
 */
package com.evsaria.aspm.editor.mask;

/**
 * The vector from the first finger to the second, whose turn between two moments is the
 * rotation of a two-finger gesture.
 */
public class RotationTracker {
    public float x;
    public float y;

    public void set(RotationTracker other) {
        this.x = other.x;
        this.y = other.y;
    }

    /**
     * Degrees that turn "from" into "to", between -180 and 180.
     */
    public static float getRotationDelta(RotationTracker from, RotationTracker to) {
        double radians = Math.atan2(to.y, to.x) - Math.atan2(from.y, from.x);
        // Taking atan2 of the sine and cosine folds the raw difference into range: going from 170°
        // to -170° is -340° raw and 20° here.
        return (float) Math.toDegrees(Math.atan2(Math.sin(radians), Math.cos(radians)));
    }
}
