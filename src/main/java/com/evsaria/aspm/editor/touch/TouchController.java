/*
 * Moves and resizes a circular region on the radial editor by touch, redrawing the radial view and
 * its circle overlay as the gesture runs. A one-finger drag shifts the center by raw-coordinate
 * deltas, a two-finger pinch scales the radius, and a tap moves the center to the touch point.
 * Overlay fades are chained through animState: on start and on end, each animation's listener
 * reads the current state to choose between drawing with mode 0 or 1 and between showing or hiding
 * the overlay. init must run before any touch or showEditor call, because it supplies the views,
 * bitmaps and animations.
 */
package com.evsaria.aspm.editor.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evsaria.aspm.R;

public class TouchController {

    private RadialShiftView sourceView;
    private CircleBlurView overlayView;

    private Animation fadeInAnim;
    private Animation photoFadeOutAnim;
    private Animation photoFadeInAnim;

    private FloatPoint currentPoint = new FloatPoint();
    private FloatPoint lastPoint = new FloatPoint();
    private FloatPoint centerPoint = new FloatPoint();
    /**
     * Starts at 0.1875 × screen width, which is 202.5 px on a 1080 px screen, and never goes below
     * 40 after a pinch.
     */
    private float radius;

    private int screenWidth;

    /**
     * Pointer spacing at the last pinch step; its ratio to the new spacing scales the radius.
     */
    private double startDistance;

    /**
     * Reset only by a first-finger ACTION_DOWN.
     */
    private boolean moved;

    private long touchTime;

    private Bitmap originalBitmap;
    private Bitmap shiftedBitmap;
    private Context context;
    /**
     * 1 fades the overlay in and then chains to the fade-out, 2 is the fade-in for a drag, and 3
     * is the fade-out. startAnimation sets it, and the listener callbacks read it at the moment
     * they fire.
     */
    private int animState;

    public TouchController(Context context) {
        this.context = context;
        screenWidth = EditorUtils.getScreenWidth(context);
        int cX = screenWidth / 2;
        // Halving happens on ints first, so a 1081 px screen gives (540, 540).
        centerPoint.set(cX, cX);
        radius = screenWidth * 0.1875f;
    }

    private void drawFrame(int mode) {
        // Draws nothing until the current gesture has moved, pinched or tapped, or showEditor ran.
        if (moved) {
            sourceView.drawRadialMask(mode, centerPoint.x, centerPoint.y, radius, shiftedBitmap, originalBitmap);
            sourceView.invalidate();
            overlayView.drawBlurCircle(centerPoint.x, centerPoint.y, radius);
            overlayView.invalidate();
        }
    }

    private void startAnimation(View view, Animation anim, int state) {
        // The state is set before the animation starts, so the new animation's callbacks see it.
        // Exceptions from starting, such as with a null view before init, are ignored.
        animState = state;
        try {
            view.startAnimation(anim);
        } catch (Exception e) {
        }
    }

    private void setupAnimation(Animation anim) {
        // Fill-after keeps the final alpha on the overlay once the animation ends.
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            private TouchController controller;

            public void onAnimationStart(Animation animation) {
                onAnimationStarted();
            }

            public void onAnimationEnd(Animation animation) {
                onAnimationEnded();
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void onAnimationEnded() {
        // State 1 ends by starting the fade-out as state 3, so a tap or showEditor shows the
        // overlay and then fades it away. States 2 and 3 end by redrawing and hiding the overlay.
        switch (animState) {
            case 1:
                startAnimation(overlayView, photoFadeOutAnim, 3);
                return;
            case 2:
                drawFrame(0);
                overlayView.setVisibility(View.GONE);
                return;
            case 3:
                drawFrame(1);
                overlayView.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    private void onAnimationStarted() {
        switch (animState) {
            case 1:
                drawFrame(0);
                overlayView.setVisibility(View.VISIBLE);
                return;
            case 2:
                overlayView.setVisibility(View.VISIBLE);
                return;
            case 3:
                drawFrame(0);
                return;
            default:
                return;
        }
    }

    private void loadAnimations() {
        fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.tempalpha_in);
        photoFadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.tempphoto_alpha_out);
        photoFadeInAnim = AnimationUtils.loadAnimation(context, R.anim.tempphoto_alpha_in);
        setupAnimation(fadeInAnim);
        setupAnimation(photoFadeOutAnim);
        setupAnimation(photoFadeInAnim);
    }

    public void showEditor() {
        sourceView.setVisibility(View.VISIBLE);
        // As after a tap, so that the animation's frames draw the current center.
        moved = true;
        startAnimation(overlayView, photoFadeInAnim, 1);
    }

    /**
     * Must run before any touch: drawFrame and the animation callbacks use these views without
     * null checks.
     */
    public void init(RadialShiftView sourceView, CircleBlurView overlayView, Bitmap original, Bitmap shifted) {
        this.sourceView = sourceView;
        this.overlayView = overlayView;
        originalBitmap = original;
        shiftedBitmap = shifted;
        loadAnimations();
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // The (-1, -1) sentinel set on pointer-up makes the next move re-anchor rather than
            // jump.
            case MotionEvent.ACTION_MOVE:
                if (lastPoint.x == -1.0f && lastPoint.y == -1.0f) {
                    lastPoint.x = event.getRawX();
                    lastPoint.y = event.getRawY();
                    break;
                } else if (event.getPointerCount() != 2) {
                    currentPoint.x = event.getRawX();
                    currentPoint.y = event.getRawY();
                    if (!moved) {
                        moved = true;
                        try {
                            startAnimation(overlayView, fadeInAnim, 2);
                        } catch (Exception e) {
                        }
                    }
                    // The center moves by the raw-screen change since the last event. A move from
                    // raw (100, 200) to (130, 190) shifts the center by (30, -10).
                    centerPoint.x += currentPoint.x - lastPoint.x;
                    centerPoint.y += currentPoint.y - lastPoint.y;
                    lastPoint.x = currentPoint.x;
                    lastPoint.y = currentPoint.y;
                    drawFrame(0);
                    break;
                } else {
                    // two-finger pinch resizes the radius
                    moved = true;
                    double spacing = EditorUtils.spacing(event);
                    // A radius of 200, with spacing going from 100 to 150, becomes 300. Updating
                    // startDistance makes each step relative to the one before it.
                    radius = (float) (radius * (spacing / startDistance));
                    radius = Math.max(radius, 40.0f);
                    startDistance = spacing;
                    drawFrame(0);
                    break;
                }
            // A tap without movement moves the center to the tap point. After a drag, the overlay
            // fades out and the final frame is drawn with mode 1.
            case MotionEvent.ACTION_UP:
                if (event.getPointerCount() == 1) {
                    if (!moved) {
                        // In the view coordinates the masks use; moved is set so that the
                        // animation's frames draw the new center.
                        centerPoint.x = event.getX();
                        centerPoint.y = event.getY();
                        moved = true;
                        startAnimation(overlayView, fadeInAnim, 1);
                        break;
                    } else {
                        // drawFrame(1) runs now. The state 3 callbacks then redraw with mode 0
                        // when the fade starts and with mode 1 when it ends.
                        startAnimation(overlayView, photoFadeOutAnim, 3);
                        drawFrame(1);
                        break;
                    }
                }
                break;
            // Records the base spacing for pinch scaling.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startDistance = EditorUtils.spacing(event);
                    break;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates anchor the drag deltas.
                lastPoint.x = event.getRawX();
                lastPoint.y = event.getRawY();
                if (event.getPointerCount() == 1) {
                    moved = false;
                    touchTime = System.currentTimeMillis();
                    break;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastPoint.x = -1.0f;
                lastPoint.y = -1.0f;
                break;
        }
        // Every event is reported as handled, including actions not listed above.
        return true;
    }
}
