/*
 * Turns touch gestures into the center, rotation and width of a linear blur band, and redraws a
 * mask view and a guide-lines view to match. One finger drags the center, two fingers rotate the
 * band and change its radius by their spread, and a tap with no drag moves the center to the tap
 * point. The center, angle and radius are shared state read by every redraw. A phase field tells
 * the single animation listener which fade started or ended, so it can pick the mask mode and
 * whether the guides show.
 */
package com.evsaria.aspm.editor.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evsaria.aspm.R;

public class BlurTouchController {

    /**
     * Which fade is running, one of the ANIM_ constants; it is set before each animation starts so
     * the shared listener knows which one it is reporting.
     */
    private int phase;
    /**
     * True once the current gesture has moved or a tap has placed the center; it also gates all
     * drawing in redrawMasks.
     */
    private boolean dragging;
    private long lastTouchTime;
    /**
     * Distance between the two fingers at the previous two-finger event, used as the divisor for
     * the next radius change.
     */
    private double initialSpread;

    private LinearMaskView linearMask;
    private GuideLinesView guideView;
    private Context context;

    private Bitmap originalBitmap;
    private Bitmap shiftedBitmap;

    private FloatPoint rawMovePoint = new FloatPoint();
    private FloatPoint firstFingerPoint = new FloatPoint();
    private FloatPoint secondFingerPoint = new FloatPoint();
    /**
     * Previous raw screen position of the dragging finger; -1,-1 after a finger lifts means there
     * is no baseline yet.
     */
    private FloatPoint lastRawPoint = new FloatPoint();
    /**
     * Finger positions at the previous two-finger event, compared with the current ones to get
     * each rotation step.
     */
    private FloatPoint firstFingerStart = new FloatPoint();
    private FloatPoint secondFingerStart = new FloatPoint();
    /**
     * Band center, with rotationAngle in degrees and radius below, all in the view coordinates
     * passed to the mask and guide views.
     */
    private FloatPoint centerPoint = new FloatPoint();

    private float rotationAngle;
    private float radius;
    private int screenWidth;

    private Animation alphaInAnim;
    private Animation photoAlphaInAnim;
    private Animation photoAlphaOutAnim;

    private static final int RADIUS_MINIMUM = 40;

    private static final int ANIM_BLUR_CHANGING = 1;
    private static final int ANIM_GUIDES_IN = 2;
    private static final int ANIM_GUIDES_OUT = 3;


    public BlurTouchController(Context context) {
        this.context = context;
        screenWidth = EditorUtils.getScreenWidth(context);

        // The center starts at half the screen width on both axes and the radius at three eighths
        // of it, so a 1080 px width gives (540, 540) and 405. The halving is integer division, so
        // 1081 also gives 540.
        float halfScreenSize = screenWidth / 2;
        centerPoint.set(halfScreenSize, halfScreenSize);
        rotationAngle = 0;
        radius = screenWidth * (3f / 8);
    }

    public void showMask() {
        linearMask.setVisibility(View.VISIBLE);
        // The fade-in runs as the blur-changing phase, and its end starts the guides' fade-out, so
        // the guides appear briefly and then go away.
        startAnimation(guideView, photoAlphaInAnim, ANIM_BLUR_CHANGING);
    }

    private void startAnimation(View view, Animation anim, int phase) {
        // Phase must be set before startAnimation because onAnimationStart reads it; starting a
        // new fade replaces the phase of any fade still running.
        try {
            this.phase = phase;
            view.startAnimation(anim);
        } catch (Exception e) {
        }
    }

    private void configureAnimation(Animation anim) {
        // Fill-after keeps the view at the animation's final alpha instead of letting it snap back
        // when the animation ends.
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        anim.setAnimationListener(new AnimListener());
    }

    /**
     * Blur-changing chains into the guides' fade-out. The other two phases hide the guides, after
     * drawing the mask in blur mode for guides-in or in guides mode for guides-out.
     */
    private void handleAnimationEnd() {
        switch (phase) {
            case ANIM_BLUR_CHANGING: {
                startAnimation(guideView, photoAlphaOutAnim, ANIM_GUIDES_OUT);
            }
                break;
            case ANIM_GUIDES_IN: {
                redrawMasks(MODE_BLUR);
                guideView.setVisibility(View.GONE);
            }
                break;
            case ANIM_GUIDES_OUT: {
                redrawMasks(MODE_GUIDES);
                guideView.setVisibility(View.GONE);
            }
                break;
        }
    }

    /**
     * Blur-changing and guides-out redraw the mask in blur mode, and blur-changing and guides-in
     * make the guides visible before they fade.
     */
    private void handleAnimationStart() {
        switch (phase) {
            case ANIM_BLUR_CHANGING: {
                redrawMasks(MODE_BLUR);
                guideView.setVisibility(View.VISIBLE);
            }
                break;
            case ANIM_GUIDES_IN: {
                guideView.setVisibility(View.VISIBLE);
            }
                break;
            case ANIM_GUIDES_OUT: {
                redrawMasks(MODE_BLUR);
            }
                break;
        }
    }

    /**
     * One instance is attached to each of the three animations, so every callback goes through the
     * phase switch.
     */
    class AnimListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            handleAnimationStart();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            handleAnimationEnd();
        }
    }

    private void loadAnimations() {
        alphaInAnim = AnimationUtils
                .loadAnimation(context, R.anim.tempalpha_in);
        photoAlphaOutAnim = AnimationUtils.loadAnimation(context,
                R.anim.tempphoto_alpha_out);
        photoAlphaInAnim = AnimationUtils.loadAnimation(context,
                R.anim.tempphoto_alpha_in);

        configureAnimation(photoAlphaInAnim);
        configureAnimation(alphaInAnim);
        configureAnimation(photoAlphaOutAnim);
    }

    /**
     * showMask and the touch handling use the views, bitmaps and animations stored here, so this
     * must run first; each call reloads the animations.
     */
    public void setViews(LinearMaskView linearMask, GuideLinesView guideView,
            Bitmap original, Bitmap shifted) {
        this.linearMask = linearMask;
        this.guideView = guideView;
        this.originalBitmap = original;
        this.shiftedBitmap = shifted;

        loadAnimations();
    }

    /**
     * Mask modes for LinearMaskView: blur draws the shifted bitmap with sharp band edges, and
     * guides draws the original with a wider fade.
     */
    private static final int MODE_BLUR = 0, MODE_GUIDES = 1;

    /**
     * Nothing is drawn unless dragging is set, so redraws before the first drag or tap do nothing.
     * Any failure while drawing is ignored.
     */
    private void redrawMasks(int mode) {
        try {
            if (dragging) {
                linearMask.drawLinearMask(mode, centerPoint.x, centerPoint.y,
                        rotationAngle, radius, shiftedBitmap, originalBitmap);
                linearMask.invalidate();

                guideView.drawGuides(centerPoint.x, centerPoint.y,
                        rotationAngle, radius);
                guideView.invalidate();
            }
        } catch (Throwable e) {
        }
    }

   /**
    * Always consumes the event. Single-finger drags use raw screen coordinates, while taps and
    * two-finger gestures use the view's own coordinates.
    */
   public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                lastRawPoint.x = event.getRawX();
                lastRawPoint.y = event.getRawY();

                firstFingerStart.x = event.getX(0);
                firstFingerStart.y = event.getY(0);

                if (event.getPointerCount() >= 2) {
                    secondFingerStart.x = event.getX(1);
                    secondFingerStart.y = event.getY(1);
                }

                // A new single-finger press starts as a possible tap, so dragging is cleared.
                if (event.getPointerCount() == 1) {
                    dragging = false;
                    lastTouchTime = System.currentTimeMillis();
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                if (event.getPointerCount() == 1) {
                    if (!dragging) {
                        // A tap moves the center to the release point, in the view coordinates
                        // the masks use; dragging is set so that the animation's redraws draw it.
                        centerPoint.x = event.getX();
                        centerPoint.y = event.getY();
                        dragging = true;
                        startAnimation(guideView, alphaInAnim, ANIM_BLUR_CHANGING);
                    } else {
                        // After a drag, the guides fade out and the mask is redrawn in guides mode
                        // straight away.
                        startAnimation(guideView, photoAlphaOutAnim, ANIM_GUIDES_OUT);
                        redrawMasks(MODE_GUIDES);
                    }
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_UP:
                // Clears the drag baseline, so the first move after a finger lifts only records
                // the remaining finger instead of jumping the center.
                lastRawPoint.x = -1;
                lastRawPoint.y = -1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger resets both start points and the spread baseline for the rotation
                // and scaling steps below.
                firstFingerStart.x = event.getX(0);
                firstFingerStart.y = event.getY(0);
                if (event.getPointerCount() >= 2) {
                    secondFingerStart.x = event.getX(1);
                    secondFingerStart.y = event.getY(1);
                    initialSpread = EditorUtils.spacing(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastRawPoint.x == -1 && lastRawPoint.y == -1) {
                    lastRawPoint.x = event.getRawX();
                    lastRawPoint.y = event.getRawY();
                } else {
                    rawMovePoint.x = event.getRawX();
                    rawMovePoint.y = event.getRawY();

                    // Any count other than two, including three or more fingers, is treated as a
                    // drag.
                    if (event.getPointerCount() != 2) {
                        if (!dragging) {
                            dragging = true;
                            startAnimation(guideView, alphaInAnim, ANIM_GUIDES_IN);
                        }

                        rawMovePoint.x = event.getRawX();
                        rawMovePoint.y = event.getRawY();

                        // The center moves by the raw delta since the previous event; a finger
                        // going from (100, 200) to (112, 195) shifts it by (12, -5).
                        centerPoint.x += rawMovePoint.x - lastRawPoint.x;
                        centerPoint.y += rawMovePoint.y - lastRawPoint.y;

                        lastRawPoint.x = rawMovePoint.x;
                        lastRawPoint.y = rawMovePoint.y;

                        redrawMasks(MODE_BLUR);
                    } else {

                        // A two-finger move also counts as dragging, so the release that follows
                        // fades the guides out instead of acting as a tap.
                        dragging = true;

                        firstFingerPoint.x = event.getX(0);
                        firstFingerPoint.y = event.getY(0);
                        secondFingerPoint.x = event.getX(1);
                        secondFingerPoint.y = event.getY(1);

                        float dx1 = secondFingerStart.x - firstFingerStart.x;
                        float dy1 = secondFingerStart.y - firstFingerStart.y;
                        float dx2 = secondFingerPoint.x - firstFingerPoint.x;
                        float dy2 = secondFingerPoint.y - firstFingerPoint.y;

                        // Angle in degrees between the previous and the current finger vector
                        double dotProduct = dx1 * dx2 + dy1 * dy2;

                        double cosAngle = dotProduct / Math.sqrt(dx1 * dx1 + dy1 * dy1)
                                / Math.sqrt(dx2 * dx2 + dy2 * dy2);

                        // The cosine is clamped to [0, 1], so one event adds at most 90 degrees.
                        // Multiplying by 180 / pi converts radians to degrees; for example, a
                        // cosine of 0.5 gives 60 degrees.
                        float angle = (float) ((float) Math.acos(Math.max(Math.min(cosAngle, 1), 0)) * 180f / Math.PI);
                        // The sign of the 2D cross product gives the turn direction; a negative
                        // value counts as clockwise and subtracts the step.
                        boolean clockwise = dx1 * dy2 - dx2 * dy1 < 0;

                        rotationAngle += clockwise ? -angle : angle;

                        // Wraps the angle into 0 to 360, so 370 becomes 10 and -30 becomes 330;
                        // exactly 360 is kept.
                        while (rotationAngle > 360)
                            rotationAngle -= 360;

                        while (rotationAngle < 0)
                            rotationAngle += 360;

                        double spacing = EditorUtils.spacing(event);
                        // The radius scales by the ratio of spreads: fingers going from 200 to 300
                        // px apart turn a radius of 100 into 150, and it never drops below 40.
                        double spreadFactor = spacing
                                / initialSpread;
                        radius *= spreadFactor;
                        radius = (float) Math.max(radius, RADIUS_MINIMUM);

                       redrawMasks(MODE_BLUR);

                        // The current event becomes the baseline, so each move applies only the
                        // change since the one before.
                        initialSpread = spacing;
                        firstFingerStart.x = firstFingerPoint.x;
                        firstFingerStart.y = firstFingerPoint.y;

                        secondFingerStart.x = secondFingerPoint.x;
                        secondFingerStart.y = secondFingerPoint.y;
                    }
                }
                break;
            default:
        }

        return true;
    }
}
