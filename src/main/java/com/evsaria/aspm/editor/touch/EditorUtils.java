/*
 * Small geometry and display-size helpers shared by the touch controllers.
 */
package com.evsaria.aspm.editor.touch;

import android.content.Context;
import android.view.MotionEvent;

public class EditorUtils {
    /**
     * Distance between the first two pointers. The event must carry at least two pointers, so
     * callers use it only during a pinch.
     */
    public static double spacing(MotionEvent event) {
        float xdiff = Math.abs(event.getX(0) - event.getX(1));
        float ydiff = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt((xdiff * xdiff) + (ydiff * ydiff));
    }

    /**
     * Values within 1e-8 of a bound snap to it. With min 0 and max 1, -0.5 gives 0 and 1.2 gives
     * 1.
     */
    public static float clamp(float v, float min, float max) {
        if (v < min + 1.0E-8d) {
            v = min;
        }
        return v > max - 1.0E-8d ? max : v;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // Adds 0.5 before truncating, which rounds positive results. At density 2.625, 10 dp is
        // 26.25, plus 0.5 is 26.75, and that truncates to 26.
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
