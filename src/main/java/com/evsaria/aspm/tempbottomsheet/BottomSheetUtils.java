package com.evsaria.aspm.tempbottomsheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

/**
 * Joins a ViewPager inside a tempViewPagerBottomSheetBehavior sheet to the sheet's scrolling.
 */
public class BottomSheetUtils {

    /**
     * Each time a page comes to rest, nested scrolling stays on only in that page, and a new
     * layout makes the sheet's behavior look up its scrolling list again, so it finds that page's.
     */
    public static void attachToViewPager(final ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (positionOffsetPixels == 0) {
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            int shownX = viewPager.getScrollX() + viewPager.getPaddingLeft();
                            for (int i = 0; i < viewPager.getChildCount(); i++) {
                                View page = viewPager.getChildAt(i);
                                setNestedScrolling(page, page.getLeft() <= shownX && shownX < page.getRight());
                            }
                            viewPager.requestLayout();
                        }
                    });
                }
            }
        });
    }

    private static void setNestedScrolling(View view, boolean enabled) {
        if (view instanceof NestedScrollingChild) {
            ViewCompat.setNestedScrollingEnabled(view, enabled);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setNestedScrolling(((ViewGroup) view).getChildAt(i), enabled);
            }
        }
    }
}
