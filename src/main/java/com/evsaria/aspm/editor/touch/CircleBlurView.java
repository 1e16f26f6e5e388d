/*
 * Draws a circle outline with a small center icon onto a transparent bitmap and shows it as this
 * view's image, marking a round area. The center and radius arrive in touch space and are divided
 * by scale to reach bitmap pixels.
 */
package com.evsaria.aspm.editor.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.evsaria.aspm.R;

public class CircleBlurView extends AppCompatImageView {

    private Canvas blurCanvas;
    private Bitmap blurBitmap, centerBitmap;

    private Paint clearPaint, strokePaint;
    private Context context;
    private double scale;
    private int viewHeight;

    public CircleBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CircleBlurView(Context context, int width,
            int height, double scale) {
        this(context, null);
        this.context = context.getApplicationContext();
        this.scale = scale;
        this.viewHeight = height;

        centerBitmap = getCenterBitmap();

        try {
            blurBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
        }
        blurCanvas = new Canvas(blurBitmap);

        initPaints();
    }

    private void initPaints() {
        clearPaint = new Paint();
        // CLEAR mode sets every pixel it covers to transparent, so painting it over the whole
        // canvas wipes it.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setARGB(178, 255, 255, 255);
        strokePaint.setStrokeWidth(3f);
    }

    private Bitmap getCenterBitmap() {
        // The icon is 25 dp divided by scale, the same division that is applied to the drawing
        // coordinates.
        double centerSize = EditorUtils.dpToPx(context, 25f) / scale;
        return BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(
                context.getResources(), R.drawable.tempphoto_blur_round_center),
                (int) centerSize, (int) centerSize);
    }

    public void drawBlurCircle(float cx, float cy, float radius) {
        // Each call clears the previous frame first, so only the latest circle shows. With scale
        // 2, a center of (400, 300) and radius 150 are drawn at (200, 150) with radius 75.
        blurCanvas.drawPaint(clearPaint);

        float scaledCx = (float) (cx / scale), scaledCy = (float) (cy / scale);

        blurCanvas.drawCircle(scaledCx, scaledCy, (float) (radius / scale),
                strokePaint);

        // The icon's top-left corner is offset by half its size so the icon sits centered on the
        // circle center.
        blurCanvas.drawBitmap(centerBitmap, scaledCx - centerBitmap.getWidth()
                / 2, scaledCy - centerBitmap.getHeight() / 2, null);

        setImageBitmap(blurBitmap);
    }
}
