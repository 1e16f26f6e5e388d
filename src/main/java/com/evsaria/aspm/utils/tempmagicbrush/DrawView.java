/*
 * Draws onto an off-screen bitmap the size of the view and copies it to the screen in onDraw.
 * onTouchEvent turns each gesture into a first point, then calls strokeTo for every move and for
 * the lift. strokeTo either clears a line or spaces out calls to stamp. lastX and lastY carry the
 * position between these calls, and the stroke code expects onSizeChanged to have made the layer
 * and its canvas before the first touch.
 */
package com.evsaria.aspm.utils.tempmagicbrush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evsaria.aspm.tempactivities.MagicBrushActivity;

import java.util.ArrayList;

/**
 * The magic brush's paint layer over the picture. In PAINT mode a finger stroke stamps the brush
 * bitmaps along its path in turn, each penBrushSize * 3 dp wide, half a stamp apart. In ERASE mode
 * the stroke clears the layer along a line as wide as MagicBrushActivity.eraserSeekBar's progress
 * in dp. MagicBrushActivity.updatePanels is told when a stroke starts and ends.
 */
public class DrawView extends View {

    public enum Mode { PAINT, ERASE }

    public Mode mode = Mode.PAINT;
    /**
     * True while a finger is down on any DrawView.
     */
    public static boolean drawing;

    /**
     * Stamped in turn: stampIndex modulo the list size picks the next one, so three bitmaps repeat
     * as 0, 1, 2, 0 and so on.
     */
    private ArrayList<Bitmap> brushBitmaps = new ArrayList<>();
    private int penBrushSize;
    private int stampIndex;
    /**
     * In PAINT mode this is the centre of the last stamp, not the last touch point, so any
     * distance short of a full step is kept for the next move.
     */
    private float lastX;
    private float lastY;
    private Bitmap layer;
    private Canvas layerCanvas;
    private final Paint stampPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CLEAR makes each drawn line set the layer's pixels to transparent instead of painting a
        // colour.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setPenBrushSize(int size) {
        penBrushSize = size;
    }

    /**
     * Keeps the list itself, so later changes to it change the stamps.
     */
    public void setBitmap(ArrayList<Bitmap> bitmaps) {
        brushBitmaps = bitmaps;
    }

    /**
     * Clears everything painted.
     */
    public void reset() {
        if (layer != null)
            layer.eraseColor(Color.TRANSPARENT);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The old layer is copied to the top-left of the new one, so a resize keeps what was
        // painted, cut off where the view shrank.
        Bitmap old = layer;
        layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layer);
        if (old != null)
            layerCanvas.drawBitmap(old, 0, 0, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layer != null)
            canvas.drawBitmap(layer, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                drawing = true;
                MagicBrushActivity.updatePanels(true);
                lastX = x;
                lastY = y;
                if (mode == Mode.PAINT)
                    stamp(x, y);
                else
                    strokeTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                strokeTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift point is stroked too, so the last stretch of the finger's path is drawn
                // before the stroke ends.
                strokeTo(x, y);
                drawing = false;
                MagicBrushActivity.updatePanels(false);
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * Paints or erases from the last point to (x, y). Paint stamps only at whole steps, so the
     * rest of the distance carries over to the next move.
     */
    private void strokeTo(float x, float y) {
        float density = getResources().getDisplayMetrics().density;
        if (mode == Mode.ERASE) {
            erasePaint.setStrokeWidth(MagicBrushActivity.eraserSeekBar.getProgress() * density);
            layerCanvas.drawLine(lastX, lastY, x, y, erasePaint);
            lastX = x;
            lastY = y;
            return;
        }
        // Stamps go half a stamp width apart and never less than 1px apart; with penBrushSize 10
        // at density 2 a stamp is 60px wide and the step is 30px.
        float step = Math.max(1, penBrushSize * 3 * density / 2);
        float dx = x - lastX;
        float dy = y - lastY;
        float distance = (float) Math.hypot(dx, dy);
        // A 100px move with a 30px step gives 3 stamps at 30, 60 and 90px, and lastX/lastY move
        // 90px on, so the remaining 10px count towards the next move.
        int steps = (int) (distance / step);
        for (int i = 1; i <= steps; i++)
            stamp(lastX + dx * i * step / distance, lastY + dy * i * step / distance);
        // With no whole step the last point stays put, so short moves add up; this also keeps a
        // zero distance from being divided by.
        if (steps > 0) {
            lastX += dx * steps * step / distance;
            lastY += dy * steps * step / distance;
        }
    }

    private void stamp(float x, float y) {
        if (brushBitmaps.isEmpty())
            return;
        Bitmap brush = brushBitmaps.get(stampIndex++ % brushBitmaps.size());
        float half = penBrushSize * 3 * getResources().getDisplayMetrics().density / 2;
        layerCanvas.drawBitmap(brush, null, new RectF(x - half, y - half, x + half, y + half), stampPaint);
    }
}
