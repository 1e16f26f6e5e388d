/*
 * Each touch is copied, mapped into parent coordinates and fed first to a tap detector, then to a
 * small state machine. A first finger records the drag origin. A second finger snapshots the
 * distance, angle, scale and rotation, and later moves either drag the view or pinch it relative
 * to that snapshot. The state lives in the fields between events and is reset only by a new first
 * finger. Taps and long presses go to the GestureControl set after construction, which may stay
 * null.
 */
package com.evsaria.aspm.editor;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Touch handling of a view placed by PhotoEditor: one finger moves it, two fingers scale and
 * rotate it around its centre, a tap or long press goes to the GestureControl. Positions are
 * taken in the parent's coordinates, so the view's own scale and rotation do not distort them.
 */
public class ViewTouchListener implements View.OnTouchListener {

    private final boolean borderEnabled;
    private final GestureDetector gestureDetector;
    private GestureControl gestureControl;

    private float lastX;
    private float lastY;
    private float startDistance;
    private float startAngle;
    private float startScale;
    private float startRotation;
    private boolean pinching;

    /**
     * The overlay, parent, source image and listener are taken as PhotoEditor passes them; the
     * moves need only the touched view. Without borderEnabled taps are not reported.
     */
    ViewTouchListener(View overlay, RelativeLayout parent, ImageView source, boolean borderEnabled,
                      EditorListener listener) {
        this.borderEnabled = borderEnabled;
        gestureDetector = new GestureDetector(parent.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (gestureControl != null && ViewTouchListener.this.borderEnabled) {
                    gestureControl.onClick();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (gestureControl != null) {
                    gestureControl.onLongClick();
                }
            }
        });
    }

    public void setOnGestureControl(GestureControl gestureControl) {
        this.gestureControl = gestureControl;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The event is copied because transform changes it in place while the original still goes
        // elsewhere. The copy is recycled at the end.
        MotionEvent ev = MotionEvent.obtain(event);
        // From the view's own coordinates to the parent's (less its layout position).
        Matrix toParent = view.getMatrix();
        // The matrix includes the view's translation, so after a drag step a finger that has not
        // moved keeps the same coordinates. Each move's delta is therefore the finger's real
        // travel.
        ev.transform(toParent);
        // Every event is fed to the detector before the switch, so it sees the down and up that
        // make a tap.
        gestureDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture always starts as a drag. pinching stays true after the second
                // finger lifts until this point, so the remaining finger does not drag the view.
                pinching = false;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third finger changes nothing.
                if (ev.getPointerCount() == 2) {
                    pinching = true;
                    startDistance = distance(ev);
                    startAngle = angle(ev);
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && ev.getPointerCount() >= 2) {
                    if (startDistance > 0) {
                        // Example: a scale of 1.0 at a finger distance of 200 px, now 300 px,
                        // gives 1.5. Both axes get the same scale.
                        float scale = startScale * distance(ev) / startDistance;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    // Going from 0° to 30° between the fingers adds 30°. A jump from 170° to -170°
                    // gives -340°, which draws the same as +20°.
                    view.setRotation(startRotation + angle(ev) - startAngle);
                } else if (!pinching) {
                    view.setTranslationX(view.getTranslationX() + ev.getX() - lastX);
                    view.setTranslationY(view.getTranslationY() + ev.getY() - lastY);
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                break;
        }
        ev.recycle();
        // Returning true consumes the whole stream, so the view keeps getting the moves that
        // follow the down.
        return true;
    }

    private static float distance(MotionEvent ev) {
        return (float) Math.hypot(ev.getX(1) - ev.getX(0), ev.getY(1) - ev.getY(0));
    }

    private static float angle(MotionEvent ev) {
        return (float) Math.toDegrees(Math.atan2(ev.getY(1) - ev.getY(0), ev.getX(1) - ev.getX(0)));
    }

    /**
     * What a tap and a long press on the placed view do.
     */
    public interface GestureControl {
        void onClick();

        void onLongClick();
    }
}
