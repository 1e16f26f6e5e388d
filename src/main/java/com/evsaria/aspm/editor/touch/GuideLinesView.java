/*
 * Draws two parallel lines onto a transparent bitmap and shows it as this view's image, as a guide
 * for the band of a linear blur. The lines are one radius apart and rotated around a given center.
 * Inputs are in touch coordinates and are divided by scale to reach bitmap pixels.
 */
package com.evsaria.aspm.editor.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class GuideLinesView extends AppCompatImageView {

    private Bitmap guideBitmap;
    private Canvas guideCanvas;
    private Paint clearPaint, linePaint;
    private double scale;
    private int viewWidth, viewHeight;

    public GuideLinesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideLinesView(Context context, int width, int height, double scale) {
        this(context, null);
        this.viewWidth = width;
        this.scale = scale;
        this.viewHeight = height;

        try {
            guideBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
        }
        guideCanvas = new Canvas(guideBitmap);
        initPaints();
    }

    private void initPaints() {
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        linePaint = new Paint();
        linePaint.setARGB(178, 255, 255, 255);
        linePaint.setStrokeWidth(3f);
        linePaint.setAntiAlias(true);
    }

    public void drawGuides(float cx, float cy, float angle, float radius) {
        guideCanvas.drawPaint(clearPaint);

        // The lines sit half the scaled radius above and below the center, clamped to the bitmap
        // height; cy 600, radius 400 and scale 2 put them at 200 and 400.
        float top = EditorUtils.clamp(
                (float) (cy / scale) - (float) (radius / scale) / 2, 0f,
                viewHeight);
        float bottom = EditorUtils.clamp(
                (float) (cy / scale) + (float) (radius / scale) / 2, 0f,
                viewHeight);

        // save and restore keep the rotation to these two lines, so the next clear and draw start
        // on an unrotated canvas.
        guideCanvas.save();
        guideCanvas.rotate(angle, (float) (cx / scale),
                (float) (cy / scale));
        // Each line runs along x from minus the view height to twice the view height, reaching
        // well past the height on both sides before rotation.
        guideCanvas.drawLine(-viewHeight, top, viewHeight * 2,
                top, linePaint);
        guideCanvas.drawLine(-viewHeight, bottom, viewHeight * 2,
                bottom, linePaint);
        guideCanvas.restore();

        setImageBitmap(guideBitmap);
    }
}
