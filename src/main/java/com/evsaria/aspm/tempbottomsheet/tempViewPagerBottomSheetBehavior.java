package com.evsaria.aspm.tempbottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Material's bottom sheet behavior, hideable, for a sheet holding a ViewPager of lists. The
 * behavior takes the first nested-scrolling view it finds as the list to scroll;
 * BottomSheetUtils.attachToViewPager keeps that the list of the page in view.
 */
public class tempViewPagerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public tempViewPagerBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHideable(true);
    }

    /**
     * The behavior of a child of a CoordinatorLayout; throws when it has another.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> tempViewPagerBottomSheetBehavior<V> from(V view) {
        return (tempViewPagerBottomSheetBehavior<V>) ((CoordinatorLayout.LayoutParams) view.getLayoutParams()).getBehavior();
    }
}
