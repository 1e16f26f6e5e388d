/*
 * Converts dp to pixels for the mask views by passing the call to EditorUtils.
 */
package com.evsaria.aspm.editor.mask;

import android.content.Context;

import com.evsaria.aspm.editor.touch.EditorUtils;

public class DisplayUtils {
    public static int dpToPx(Context context, int dp) {
        return EditorUtils.dpToPx(context, dp);
    }
}
