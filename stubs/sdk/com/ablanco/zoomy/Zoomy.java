/*
 * Stand-in for the Zoomy library (pinch to zoom an image): Builder.register() puts a touch
 * listener on the target, so a pinch scales the view while the fingers are down and a double tap
 * calls the DoubleTapListener.
 */
package com.ablanco.zoomy;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class Zoomy {

    public static class Builder {
        private final Activity activity;
        private View target;
        private boolean immersiveMode = true;
        private boolean animateZooming = true;
        private DoubleTapListener doubleTapListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder target(View target) {
            this.target = target;
            return this;
        }

        public Builder enableImmersiveMode(boolean enable) {
            this.immersiveMode = enable;
            return this;
        }

        public Builder animateZooming(boolean animate) {
            this.animateZooming = animate;
            return this;
        }

        public Builder doubleTapListener(DoubleTapListener listener) {
            this.doubleTapListener = listener;
            return this;
        }

        /** Starts listening to the target's touches. */
        public void register() {
            final View view = target;
            final GestureDetector tapDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (doubleTapListener != null)
                        doubleTapListener.onDoubleTap(view);
                    return true;
                }
            });
            final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    if (immersiveMode)
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    return true;
                }

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // The target itself is scaled here, clamped between 1x and 5x; Zoomy instead
                    // zooms a copy of the view drawn over the activity window, leaving the
                    // target's own scale alone.
                    float scale = Math.max(1f, Math.min(view.getScaleX() * detector.getScaleFactor(), 5f));
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    return true;
                }
            });
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    scaleDetector.onTouchEvent(event);
                    tapDetector.onTouchEvent(event);
                    int action = event.getActionMasked();
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // The zoom lasts while the fingers are down, as in the library.
                        if (immersiveMode)
                            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        if (animateZooming)
                            v.animate().scaleX(1f).scaleY(1f).start();
                        else {
                            v.setScaleX(1f);
                            v.setScaleY(1f);
                        }
                    }
                    return true;
                }
            });
        }
    }
}
