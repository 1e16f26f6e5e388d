/*
 * Stores the width, height and four margins of a RelativeLayout.LayoutParams in serializable form.
 * copyFrom captures those values and toLayoutParams rebuilds a new params object from them.
 * Relative-positioning rules are not copied, so they are lost on a round trip.
 */
package com.evsaria.aspm.utils;

import android.widget.RelativeLayout;

import java.io.Serializable;

public class RelativeLayoutParams implements Serializable{

    private static final long serialVersionUID = 1L;
    private int width;
    private int height;
    private int leftMargin;
    private int topMargin;
    private int rightMargin;
    private int bottomMargin;

    RelativeLayout.LayoutParams toLayoutParams() {
        // Width and height pass through unchanged, so the special values MATCH_PARENT (-1) and
        // WRAP_CONTENT (-2) survive the round trip.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        layoutParams.rightMargin = rightMargin;
        layoutParams.bottomMargin = bottomMargin;
        return layoutParams;
    }

    void copyFrom(RelativeLayout.LayoutParams layoutParams) {
        this.width = layoutParams.width;
        this.height = layoutParams.height;
        this.leftMargin = layoutParams.leftMargin;
        this.topMargin = layoutParams.topMargin;
        this.rightMargin = layoutParams.rightMargin;
        this.bottomMargin = layoutParams.bottomMargin;
    }
}
