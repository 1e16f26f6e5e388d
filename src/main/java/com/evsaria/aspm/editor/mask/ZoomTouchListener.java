/*
 * A three-state machine (none, pan, zoom) chosen by the last down event. The first finger starts a
 * pan from a fixed local anchor. A second finger switches to zoom, relative to the scale and
 * on-screen span at that moment. Any other action, such as a lifted finger, stops both until the
 * next first finger.
 */
package com.evsaria.aspm.editor.mask;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pans the view it is set on with one finger and zooms it with two, through its translation and
 * scale. Touch points arrive in the view's own coordinates, so a local distance times the scale is
 * the distance on screen.
 */
public class ZoomTouchListener implements View.OnTouchListener {
    private static final int NONE = 0;
    private static final int PAN = 1;
    private static final int ZOOM = 2;
    private int gesture = NONE;
    /**
     * The local point the panning finger went down on. Moving the view by the finger's on-screen
     * travel brings the finger back over this point, so it is kept for the whole drag.
     */
    private float startX;
    private float startY;
    private float startSpan;
    private float startScale;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.startX = event.getX();
                this.startY = event.getY();
                this.gesture = PAN;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.startScale = view.getScaleX();
                // The span is turned into screen pixels, since the zoom follows the fingers'
                // on-screen distance.
                this.startSpan = span(event) * this.startScale;
                this.gesture = ZOOM;
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.gesture == PAN) {
                    // Example at scale 2: the finger travels 10 px on screen, which is 5 local px,
                    // so the view moves 5 × 2 = 10 px and the finger is back over startX.
                    view.setTranslationX(view.getTranslationX() + (event.getX() - this.startX) * view.getScaleX());
                    view.setTranslationY(view.getTranslationY() + (event.getY() - this.startY) * view.getScaleY());
                } else if (this.gesture == ZOOM && this.startSpan > 0.0f) {
                    // span times the current scale is the on-screen span. Starting at scale 2 with
                    // a local span of 100 (200 on screen), fingers 300 px apart on screen give 2 ×
                    // 300 / 200 = 3. The next move, now measured at scale 3, yields 3 again.
                    float scale = this.startScale * span(event) * view.getScaleX() / this.startSpan;
                    // A span of 0 (both fingers on one point) would give scale 0.
                    if (scale > 0.0f) {
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                }
                break;
            default:
                // A lifted finger ends the gesture; the next down starts a new one.
                this.gesture = NONE;
                break;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
