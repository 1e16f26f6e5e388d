/*
 * Stand-in for the colour picker library's ColorPickerView (com.flask.colorpicker): a "flower" of
 * colour dots, white in the middle and rings of hues growing more saturated outwards; a touch
 * picks the nearest dot.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {

    /**
     * Only FLOWER exists here; the library's enum also has CIRCLE.
     */
    public enum WHEEL_TYPE { FLOWER }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<float[]> dots = new ArrayList<>(); // x, y, radius, colour
    private int density = 10;
    private int selectedColor;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
        paint.setStrokeWidth(4);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        dots.clear();
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        dots.clear();
    }

    /** Ring r has 6r dots at saturation r / (density - 1), hue going round. */
    private void layoutDots() {
        float c = getWidth() / 2f;
        float step = c / density;
        for (int r = 0; r < density; r++) {
            int count = Math.max(1, 6 * r);
            for (int i = 0; i < count; i++) {
                double a = 2 * Math.PI * i / count;
                float hue = 360f * i / count;
                int color = Color.HSVToColor(new float[]{hue, r / (float) (density - 1), 1f});
                dots.add(new float[]{c + (float) (r * step * Math.cos(a)), c + (float) (r * step * Math.sin(a)),
                        step * 0.45f, color});
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dots.isEmpty()) {
            layoutDots();
        }
        for (float[] dot : dots) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor((int) dot[3]);
            canvas.drawCircle(dot[0], dot[1], dot[2], paint);
            if ((int) dot[3] == selectedColor) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                canvas.drawCircle(dot[0], dot[1], dot[2], paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dots.isEmpty()) {
            layoutDots();
        }
        float[] nearest = null;
        double best = Double.MAX_VALUE;
        for (float[] dot : dots) {
            double d = Math.hypot(event.getX() - dot[0], event.getY() - dot[1]);
            if (d < best) {
                best = d;
                nearest = dot;
            }
        }
        if (nearest != null && event.getAction() == MotionEvent.ACTION_UP) {
            setSelectedColor((int) nearest[3]);
            if (listener != null) {
                listener.onColorSelected(selectedColor);
            }
        }
        return true;
    }
}
