/*
 * Builds a round version of the band effect by painting the shifted or the original bitmap into
 * its own mask bitmap. It then multiplies that bitmap's alpha by a radial gradient that is
 * transparent near the center and opaque toward the edge. The result is shown as this view's image
 * and is also returned by getRoundShiftBitmap.
 */
package com.evsaria.aspm.editor.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RadialShiftView extends AppCompatImageView {

    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private Paint maskPaint;

    private double scale;
    private int viewWidth, viewHeight;

    public RadialShiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadialShiftView(Context context, int width, int height, double scale) {
        this(context, null);

        this.viewWidth = width;
        this.viewHeight = height;
        this.scale = scale;
        try {
            maskBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
        }
        maskCanvas = new Canvas(maskBitmap);
        maskPaint = new Paint();
    }

    private void drawScaledBitmap(Bitmap bitmap) {
        // A null or recycled bitmap is skipped, leaving the canvas unchanged.
        if (bitmap != null && !bitmap.isRecycled()) {
            int oWidth, oHeight;

            if (bitmap.getWidth() > bitmap.getHeight()) {
                oWidth = viewWidth;
                oHeight = viewWidth * bitmap.getHeight() / bitmap.getWidth();
            } else {
                oWidth = viewWidth * bitmap.getWidth() / bitmap.getHeight();
                oHeight = viewWidth;
            }

            Bitmap scaledBitmap = BitmapUtils.scaleBitmap(bitmap,
                    bitmap.getWidth(), viewHeight);

            if (scaledBitmap != null && !scaledBitmap.isRecycled())
                maskCanvas.drawBitmap(scaledBitmap, 0f, 0f, null);
        }
    }

    /**
     * gradientSize must be positive, because it divides the gradient stops and, divided by scale,
     * gives the gradient radius.
     */
    public void drawRadialMask(int mode, float cx, float cy, float gradientSize,
            Bitmap shifted, Bitmap original) {

        float finalRadius = gradientSize / 2;

        drawScaledBitmap(mode == 0 ? shifted : original);

        int[] colors = { 0x00FFFFFF, 0x00FFFFFF, 0xFFFFFFFF, 0xFFFFFFFF };

        // Mode 0 gives a 3-unit edge, while other modes fade over the outer half. With
        // gradientSize 200 and height 800, mode 1 gives stops 0, 0.5, 1, 1 and mode 0 gives 0,
        // 0.985, 1, 1.
        float gradientDistance = mode == 0 ? 3 : finalRadius;

        // Both stops are clamped between 0 and the view height, so when gradientSize is larger
        // than the height the opaque stop falls short of the full radius.
        float inner = Math.max(
                Math.min(gradientSize - gradientDistance, viewHeight),
                0);

        float outer = Math.max(
                Math.min(gradientSize,
                        viewHeight), 0);

        maskPaint.setShader(new RadialGradient((float)(cx / scale), (float)(cy
                / scale), (float) (gradientSize / scale), colors, new float[] { 0f,
                inner / gradientSize, outer / gradientSize, 1f },
                Shader.TileMode.CLAMP));
        // DST_IN keeps the painted pixels scaled by the gradient's alpha, which clears them inside
        // the inner stop.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        maskCanvas.drawRect(0, 0, viewWidth, viewHeight, maskPaint);

        setImageBitmap(maskBitmap);
    }

    public Bitmap getRoundShiftBitmap() {
        // This is the same bitmap the view shows, so later drawRadialMask calls change what
        // callers hold.
        return maskBitmap;
    }
}
