/*
 * Mutable x/y pair that TouchController updates in place for touch and center positions.
 */
package com.evsaria.aspm.editor.touch;

public class FloatPoint {
    public float x;
    public float y;

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
