/*
 * Builds a blurred-band image by painting the shifted or the original bitmap into its own mask
 * bitmap. It then multiplies that bitmap's alpha by a rotated vertical gradient, which is opaque
 * outside a band around the center and transparent inside it. The result becomes this view's
 * image, so whatever lies under the view shows through the band. Touch-space inputs are divided by
 * scale before use.
 */
package com.evsaria.aspm.editor.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class LinearMaskView extends AppCompatImageView {

   	private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private Paint maskPaint;
	private double scale;
	private int viewWidth, viewHeight;

	public LinearMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearMaskView(Context context, int width, int height, double scale) {
		this(context, null);
		this.viewWidth = width;
		this.scale = scale;
		this.viewHeight = height;

        maskBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
        try	{
            maskCanvas = new Canvas(maskBitmap);
            maskPaint = new Paint();
        }
        catch (Exception | OutOfMemoryError e) {}
	}

    
    private void drawScaledBitmap(Bitmap bitmap){
    	int oWidth, oHeight;
        
    	// A null or recycled bitmap is skipped, leaving the canvas as it was.
    	if (bitmap == null || bitmap.isRecycled())
    		return;
    	
       	if (bitmap.getWidth() > bitmap.getHeight()) {
			oWidth = viewWidth;
			oHeight = viewWidth * bitmap.getHeight() / bitmap.getWidth();
		} else {
			oWidth = viewWidth * bitmap.getWidth() / bitmap.getHeight();
			oHeight = viewWidth;
		}
		
		Bitmap scaledBitmap = BitmapUtils.scaleBitmap(bitmap,
				bitmap.getWidth(), viewHeight);
		
		if (scaledBitmap == null || scaledBitmap.isRecycled())
			return;
		
		maskCanvas.drawBitmap(scaledBitmap, 0f, 0f, null);
	}

	public void drawLinearMask(int mode, float cx, float cy, float angle,
			float radius, Bitmap shifted, Bitmap original) {
		try{
			float scaledCx = (float) (cx / scale), scaledCy = (float) (cy / scale), scaledRadius = (float) (radius / scale);

			// Mode 0 takes the shifted bitmap, and any other mode takes the original.
			if (mode == 0)
				drawScaledBitmap(shifted);
			else
				drawScaledBitmap(original);

			// Alpha runs opaque, opaque, clear, clear, opaque, opaque, so the painted bitmap keeps
			// its pixels outside the band, fades across each edge and is cleared in the middle.
			int[] colors = { 0xFFFFFFFF, 0xFFFFFFFF, 0x00FFFFFF, 0x00FFFFFF,
					0xFFFFFFFF, 0xFFFFFFFF };

			double rotation = 360 - angle;

			while (!(rotation < 180))
				rotation -= 180;

			float top = EditorUtils.clamp(scaledCy - scaledRadius / 2, 0f, viewHeight);
			float outerTop, outerBottom;

			// Mode 0 leaves a 3 px fade at each edge, while other modes fade from half the radius
			// to a quarter of it. With height 800, center 400 and radius 200, mode 0 gives stops
			// 0, 0.375, 0.37875, 0.62125, 0.625, 1 and mode 1 gives 0, 0.375, 0.4375, 0.5625,
			// 0.625, 1.
			if (mode == 0) {
				outerTop = EditorUtils.clamp(
						scaledCy - scaledRadius / 2 + 3, 0f, viewHeight);
				outerBottom = EditorUtils.clamp(
						scaledCy + scaledRadius / 2 - 3, 0f, viewHeight);
			} else {
				outerTop = EditorUtils.clamp(scaledCy - scaledRadius / 4, 0f, viewHeight);
				outerBottom = EditorUtils.clamp(
						scaledCy + scaledRadius / 4, 0f, viewHeight);
			}

			float bottom = EditorUtils
					.clamp(scaledCy + scaledRadius / 2, 0f, viewHeight);

			float[] positions = { 0f, top / viewHeight, outerTop / viewHeight,
					outerBottom / viewHeight, bottom / viewHeight, 1f };

			maskPaint.setShader(new LinearGradient(0, 0, 0, viewHeight, colors,
					positions, Shader.TileMode.CLAMP));

			maskPaint.setAntiAlias(true);
			// DST_IN keeps the pixels already drawn, scaled by the gradient's alpha; the
			// gradient's own colors are never drawn.
			maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

			// Rotating the canvas around the center turns the horizontal band to the given angle;
			// the rect reaches one view height past the bitmap's height on each side.
			maskCanvas.save();
			maskCanvas.rotate(angle, scaledCx, scaledCy);
			maskCanvas.drawRect(-viewHeight, -viewHeight, viewHeight * 2,
					viewHeight * 2, maskPaint);
			maskCanvas.restore();

			setImageBitmap(maskBitmap);
		} catch (Exception | OutOfMemoryError e) {}
	}
}
