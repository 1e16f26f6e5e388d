/*
 * Each event with two or more fingers recomputes the focus, the finger vector and the span from
 * pointers 0 and 1 only. The first such event calls onGestureBegin, and if that returns true,
 * later ones call onGestureUpdate. Fewer than two fingers, a lifted finger or a cancel ends the
 * gesture, so a three-finger pinch restarts when any one finger lifts.
 */
package com.evsaria.aspm.editor.mask;

import android.view.MotionEvent;
import android.view.View;

/**
 * Follows a two-finger gesture: its focus (the fingers' midpoint), the scale since the last update
 * and the vector between the fingers. The listener hears when the gesture begins and at each
 * later move while two fingers stay down.
 */
public class MultiTouchDetector {
    private final MultiTouchListener listener;
    private final RotationTracker rotation = new RotationTracker();
    private boolean inProgress = false;
    private float focusX;
    private float focusY;
    private float span;
    private float previousSpan;

    public MultiTouchDetector(MultiTouchListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            this.inProgress = false;
            // It still returns true, so the view keeps receiving the stream.
            return true;
        }
        this.focusX = (event.getX(0) + event.getX(1)) / 2.0f;
        this.focusY = (event.getY(0) + event.getY(1)) / 2.0f;
        this.rotation.x = event.getX(1) - event.getX(0);
        this.rotation.y = event.getY(1) - event.getY(0);
        this.span = (float) Math.hypot(this.rotation.x, this.rotation.y);
        if (!this.inProgress) {
            // A false return leaves the gesture unstarted, so the next event calls onGestureBegin
            // again.
            this.inProgress = this.listener.onGestureBegin(view, this);
        } else {
            this.listener.onGestureUpdate(view, this);
        }
        // previousSpan is stored after the listener runs, so getScaleFactor inside the callback
        // compares with the previous event. Spans of 100 then 120 give 1.2.
        this.previousSpan = this.span;
        return true;
    }

    public float getFocusX() {
        return this.focusX;
    }

    public float getFocusY() {
        return this.focusY;
    }

    /**
     * The current span over the span at the last event; 1 when there is none to compare.
     */
    public float getScaleFactor() {
        return this.previousSpan > 0.0f && this.span > 0.0f ? this.span / this.previousSpan : 1.0f;
    }

    /**
     * Returns the same object every time, overwritten on each event. A listener that needs an
     * earlier vector must copy it with RotationTracker.set.
     */
    public RotationTracker getRotation() {
        return this.rotation;
    }

    /**
     * Override what a gesture should do; by default a gesture is followed and nothing else.
     */
    public static class MultiTouchListener {
        public boolean onGestureBegin(View view, MultiTouchDetector detector) {
            return true;
        }

        public boolean onGestureUpdate(View view, MultiTouchDetector detector) {
            return true;
        }
    }
}
