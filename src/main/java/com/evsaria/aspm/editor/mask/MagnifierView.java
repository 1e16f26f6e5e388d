/*
 * Keeps the paint, cursor size, pen state and side passed to show, and show triggers a repaint.
 * onDraw then layers a grey disc, the supplied paint and a red ring and cursor at one fixed spot.
 * Until show is first called nothing is drawn.
 */
package com.evsaria.aspm.editor.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drawn over the editor: a round window 75dp from the top and from the left or right edge, filled
 * with the paint MaskEditorView gives (its shader already scaled and moved to that centre), with
 * the brush cursor in the middle. It takes no touches, so they reach the views below.
 */
public class MagnifierView extends View {
    private Paint windowPaint;
    private int cursorRadius;
    private boolean penDown;
    private boolean left = true;
    private boolean square;
    private final Paint backPaint = new Paint();
    private final Paint linePaint = new Paint();

    public MagnifierView(Context context) {
        super(context);
        backPaint.setColor(Color.LTGRAY);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(DisplayUtils.dpToPx(context, 2));
    }

    /**
     * penDown fills the cursor while a stroke is being drawn; otherwise only its outline shows.
     */
    public void show(Paint paint, int radius, boolean penDown, boolean left, boolean square) {
        this.windowPaint = paint;
        this.cursorRadius = radius;
        this.penDown = penDown;
        this.left = left;
        this.square = square;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.windowPaint == null) {
            return;
        }
        // Example at a density of 2: centre is 150 px, so the window sits at (150, 150) or (width
        // − 150, 150), with radius r = 150 − 8 = 142 px.
        float centre = DisplayUtils.dpToPx(getContext(), 75);
        float x = this.left ? centre : getWidth() - centre;
        float r = centre - DisplayUtils.dpToPx(getContext(), 4);
        // Grey is drawn first, so any area the window paint leaves transparent shows grey rather
        // than what lies behind.
        canvas.drawCircle(x, centre, r, this.backPaint);
        canvas.drawCircle(x, centre, r, this.windowPaint);
        // linePaint is shared by the ring and the cursor, so its style is set again before each
        // use.
        this.linePaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x, centre, r, this.linePaint);
        this.linePaint.setStyle(this.penDown ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        if (this.square) {
            // Draws a square with sides twice cursorRadius, centred like the circle.
            canvas.drawRect(x - cursorRadius, centre - cursorRadius, x + cursorRadius, centre + cursorRadius, this.linePaint);
        } else {
            canvas.drawCircle(x, centre, this.cursorRadius, this.linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
