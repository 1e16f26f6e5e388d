/*
 * Turns raw touches on a RecyclerView into item taps and long presses. Each intercepted event over
 * an item is fed to a GestureDetector, and the detector decides whether the item under the finger
 * is reported to the ItemClickCallback. Taps are reported from onInterceptTouchEvent, and long
 * presses from the detector's own callback. Neither path claims the touch, so scrolling and the
 * items' own touch handling go on as before.
 */
package com.evsaria.aspm.callbacks;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps and long presses on the items of a RecyclerView, with the item's view and its
 * adapter position.
 */
public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    private final ItemClickCallback callback;
    private final GestureDetector gestureDetector;

    public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, final ItemClickCallback callback) {
        this.callback = callback;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector answer true for the up event of a tap, and
                // that answer triggers onItemClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press arrives with the down event's position, so the item under the first
                // touch is the one reported.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && recyclerView.getChildAdapterPosition(child) != RecyclerView.NO_POSITION)
                    callback.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
        // && stops at a null child, so events over no item are never fed to the detector. The
        // position check skips items being removed or not yet laid out.
        if (child != null && gestureDetector.onTouchEvent(event)
                && recyclerView.getChildAdapterPosition(child) != RecyclerView.NO_POSITION)
            callback.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        // Returning false lets the RecyclerView keep scrolling and lets its children keep their
        // touches.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Receives the item taps and long presses.
     */
    public interface ItemClickCallback {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
