/*
 * Insets every list item by the same pixel gap on all four sides, so two neighbours end up twice
 * the gap apart while the outer items sit one gap from the list's edge.
 */
package com.evsaria.aspm.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the given space, in pixels, on every side of each item of a list.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpacingItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
