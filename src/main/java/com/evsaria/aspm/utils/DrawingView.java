package com.evsaria.aspm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evsaria.aspm.R;

import java.util.ArrayList;

/**
 * Shows a bitmap through displayMatrix and paints strokes into a work bitmap in bitmap
 * coordinates. When toggle is true, touches draw; when false, touches pan, zoom and rotate the
 * view.
 */
public class DrawingView extends View {
    boolean toggle;

    public Context context;

    public Context appContext;


    // The Pencil's Trail

    //Canvas: trail
    Canvas bitmapCanvas;

    // Trail
    Path currentPath;

    public Paint strokePaint;

    // Internal bitmap used for drawing

    public Bitmap workBitmap;

    // Trail-related matrices

    //Matrix : pan and zoom
    public Matrix displayMatrix;
    public Matrix savedMatrix;
    /**
     * Maps view coordinates to bitmap coordinates. It is created in setBitmap, so it is null until
     * onSizeChanged has loaded a bitmap, and onDraw recomputes it before drawing the trail.
     */
    public Matrix inverseMatrix;

    // (used in image panning and zooming)

    // Current pointer mode

    int pointerMode;

    // One-finger touch: panning

    PointF downPoint;
    PointF midPoint;
    float initialSpread;

    // Two-finger touch: rotating
    float[] pointerCoords;
    float initialAngle;
    float baseRotation;
    private float currentAngle;
    private float pendingRotation = 0.0f;

    // Current mode
    private int touchMode;
    // Cursor ring and center point paints
    public Paint cursorRingPaint;
    public Paint cursorDotPaint;
    // Cursor Description Variables
    float cursorX;
    float cursorY;
    float cursorScale;
    // Pencil offset.  Used to place the cursor drawing slightly above
     //the touch point.
    public int cursorOffset;

    // Cursor radius, used to determine the size of the cursor circle,
     //the cursor scaling factor and the stroke width.
    public float brushRadius;
    // Cursor image used to render the drawing cursor
    private Bitmap cursorBitmap;
    // Allows us to store the current touch event's
     //location from MotionEvents in a local variable
    float touchX;
    float touchY;
    // Allows us to place the cursor and draw in the proper
     //location when the touch point's Y coordinate is offset.
    private Matrix cursorMatrix;


    public boolean drawEnabled=true;
    //zoom enable
    public boolean zoomEnabled=true;

    private Bitmap initialBitmap;


    // Member variables for brightness and contrast
    private float contrast;
    private float brightnessOffset;

    // Member variable to track the current size provided by the OS
    // in the onSizeChanged method; we'll need 1/2 of the available
    // width and height later to properly draw the cursor

    private int halfWidth;
    private int halfHeight;

    // Last painted X/Y location

    private float lastX;
    private float lastY;


    // Drawn strokes and undone strokes, used for undo/redo
    ArrayList<StrokeRecord> strokes=new ArrayList<>();
    ArrayList<StrokeRecord> redoStrokes=new ArrayList<>();

    private Shader shader;
    private Bitmap sourceBitmap;

    /**
     * The bitmap is only stored here. Its scale depends on the view size, so it is loaded in
     * onSizeChanged.
     */
    public DrawingView(Context context, Bitmap bitmap) {
        super(context);
        this.context = context;
        toggle = true;
        appContext=context;
        displayMatrix = new Matrix();
        savedMatrix = new Matrix();
        pointerMode = 0;
        downPoint = new PointF();
        midPoint = new PointF();
        initialSpread = 1.0f;
        pointerCoords = null;
        initialAngle = 0.0f;
        baseRotation = 0.0f;
        // The stroke is drawn 30 px above the finger. A radius of 35 gives a 70 px stroke width.
        cursorOffset = 30;
        brushRadius = 35.0f;
        //Initial background picture
        this.initialBitmap =bitmap;
        // No cursor scale yet
        cursorScale = 0.0f;
        //  Start the coordinates off at 0
        touchX = 0.0f;
        touchY = 0.0f;
        // Set contrast and brightness at defaults
        this.contrast = 1f;
        // The color matrix adds this value to R, G and B on the 0-255 scale, so 1 lifts each
        // channel by one step.
        this.brightnessOffset = 1f;
        // Set up the trail paint
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(brushRadius * 2);
        strokePaint.setAntiAlias(true);
        // Set up the cursor ring paint

        this.cursorRingPaint = new Paint();
        this.cursorRingPaint.setStyle(Paint.Style.STROKE);
        this.cursorRingPaint.setStrokeWidth(3);
        this.cursorRingPaint.setColor(ContextCompat.getColor(context, R.color.md_red_700));

        // Set up cursor's center point paint

        this.cursorDotPaint = new Paint();
        this.cursorDotPaint.setStyle(Paint.Style.FILL);
        this.cursorDotPaint.setStrokeWidth(3);
        this.cursorDotPaint.setColor(ContextCompat.getColor(context, R.color.green));

        currentPath = new Path();

        // Load the cursor image
        this.cursorBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.tempimg_blank);
        this.cursorMatrix = new Matrix();

    }


    //compute multi touch point angle
    float pointerAngle;
    /**
     * Returns the angle in degrees of the vector from pointer 1 to pointer 0, in the range
     * -180..180. For example, dx 10 and dy 10 give 45. With fewer than two pointers, or on an
     * exception, it returns the previous angle.
     */
    private float computeAngle(MotionEvent event) {
        try {
            if (event != null && event.getPointerCount() >= 2) {
                float dx = event.getX(0) - event.getX(1);
                float dy = event.getY(0) - event.getY(1);
                pointerAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
            }
        } catch (Exception e) {
            return pointerAngle;
        }
        return pointerAngle;
    }

    /**
     * Resets the path, so any unfinished path is dropped.
     */
    private void startStroke(float x, float y) {
        currentPath.reset();
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;
    }
    /**
     * Averages the first two pointers. For example, (100,200) and (300,400) give (200,300).
     */
    private void computeMidPoint(PointF pointF, MotionEvent event) {
        float sumX = event.getX(0) + event.getX(1);
        float sumY = event.getY(0) + event.getY(1);
        pointF.set(sumX / 2, sumY / 2);
    }

    float pointerSpread;
    /**
     * Returns the distance between the first two pointers, for example 50 for dx 30 and dy 40.
     * With fewer than two pointers, or on an exception, it returns 0.
     */
    private float computeSpread(MotionEvent event) {
        float distance = 0;

        try {
            if (event != null && event.getPointerCount() >= 2) {
                float dx = event.getX(0) - event.getX(1);
                float dy = event.getY(0) - event.getY(1);
                double distanceSquared = dx * dx + dy * dy;
                distance = (float) Math.sqrt(distanceSquared);

                pointerSpread = distance;
            }
        } catch (Exception e) {
            return 0;
        }
        return distance;
    }


    /**
     * Moves under 4 px on both axes are ignored. Each curve uses the previous point as its control
     * point and ends at the midpoint, which smooths the line. For example, last (0,0) and current
     * (10,0) curve to (5,0), and last becomes (10,0).
     */
    private void extendStroke(float currentX, float currentY) {
        float dx = Math.abs(currentX - lastX);
        float dy = Math.abs(currentY - lastY);

        if (dx >= 4 || dy >= 4) {
            currentPath.quadTo(lastX, lastY, (currentX + lastX) / 2,
                    (currentY + lastY) / 2);
            lastX = currentX;
            lastY = currentY;
        }
    }
    // Clears the bitmap

    private void resetState() {
        this.setToggle(true);
        zoomEnabled = false;
        drawEnabled = true;
        redoStrokes.clear();
        strokes.clear();
        this.cursorRingPaint.setAlpha(0);
        this.cursorDotPaint.setAlpha(0);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        redrawStrokes();
        invalidate();
    }
    // Add strokes shape and properties to a list to get undo/redo operations
    private void endStroke() {
        currentPath.lineTo(lastX, lastY);
        strokes.add(new StrokeRecord(currentPath, inverseMatrix, strokePaint));
        currentPath.reset();
    }

    /**
     * Method to set the bitmap
     */

    private void setBitmap(Bitmap bmp) {
        sourceBitmap = bmp;
        try {
            workBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            float scaleWidth = this.halfWidth * 1f / (sourceBitmap.getWidth() * 1f);
            float scaleHeight = this.halfHeight * 1f / (sourceBitmap.getHeight() * 1f);
            float finalScale;
            if (scaleWidth > scaleHeight) finalScale = scaleWidth;
            else finalScale = scaleHeight;
            displayMatrix.setScale(finalScale,finalScale);
            bitmapCanvas = new Canvas(workBitmap);
            inverseMatrix = new Matrix();
            displayMatrix.invert(inverseMatrix);
            bitmapCanvas.drawBitmap(sourceBitmap, 0, 0, null);
            shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            shader.setLocalMatrix(new Matrix(displayMatrix));
            strokes.clear();
            redoStrokes.clear();
            invalidate();
        } catch (Exception e) {

        }
    }


    /* Toggle between drawing tool/zoom tool */

    public boolean isToggle() {
        return toggle;
    }


    // Stop the view to be drawn or zoomed
    public void stopDrawing() {
        this.setToggle(false);
        zoomEnabled = true;
        drawEnabled = false;
        this.cursorRingPaint.setAlpha(0);
        this.cursorDotPaint.setAlpha(0);
        strokePaint.setAlpha(0);
    }
    // Undo the scribble trail. Remove the last stroke from
    // the strokes list
    public void undo() {
        setToggle(true);
        zoomEnabled = false;
        drawEnabled = true;
        cursorRingPaint.setAlpha(0);
        cursorDotPaint.setAlpha(0);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        if (!strokes.isEmpty()) {
            redoStrokes.add(strokes.remove(strokes.size() - 1));
            redrawStrokes();
            invalidate();
        }
    }
    // Redo the scribble trail. Add the last stroke
    // to the strokes list
    public void redo() {
        if (!redoStrokes.isEmpty()) {
            strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
            redrawStrokes();
            invalidate();
        }
    }
// Switch to Eraser mode and set alpha
    public void switchToEraser() {
        setToggle(true);
        zoomEnabled = false;
        drawEnabled = true;
        cursorRingPaint.setAlpha(255);
        cursorDotPaint.setAlpha(255);
        strokePaint.setColor(Color.TRANSPARENT);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        strokePaint.setShader(null);
    }
    // Clear the work bitmap
    public void reset() {
        resetState();
    }

    /**
     * The canvas may still carry the last stroke's matrix, so it is reset to identity before
     * clearing and drawing the source. Each stroke is then drawn with its own recorded matrix.
     * Before setBitmap has run, the exception ends this silently.
     */
    public void redrawStrokes() {
        try {
            bitmapCanvas.setMatrix(new Matrix());
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            bitmapCanvas.drawBitmap(sourceBitmap, 0, 0, null);
            for (StrokeRecord record : strokes) {
                bitmapCanvas.setMatrix(record.getMatrix());
                bitmapCanvas.drawPath(record.getPath(), record.getPaint());
            }

        } catch (Exception e) {
            return;
        }
    }

    // Paint the canvas
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // This matrix holds the contrast and brightness values.
            ColorMatrix cm = new ColorMatrix(new float[] { this.contrast, 0f,
                    0f, 0f, this.brightnessOffset, 0f, this.contrast, 0f, 0f,
                    this.brightnessOffset, 0f, 0f, this.contrast, 0f,
                    this.brightnessOffset, 0f, 0f, 0f, 1f, 0f });
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(cm));

            if (workBitmap != null) {
                canvas.drawBitmap(workBitmap, displayMatrix, paint);

                if (toggle && drawEnabled) {
                    // Default cursor position while no touch has happened yet.
                    if (touchX == 0.0f && touchY == 0.0f) {
                        touchX = 90.0f;
                        touchY = 750.0f;
                    }
                    // Cursor is a little bit above draw point
                    cursorX = touchX;
                    cursorY = touchY - cursorOffset;
                    // Calculate the current cursor scaling factor
                    // based on the cursor image width and the brush
                    // radius.
                    cursorScale = (brushRadius * 2)
                            / (cursorBitmap.getWidth() * 1.0f);
                    // Set up the matrix with the scale
                    cursorMatrix.setScale(cursorScale, cursorScale);
                    // Set up the matrix with our touch, offset adjusted,
                    // coordinates
                    cursorMatrix.postTranslate(cursorX - brushRadius, cursorY
                            - brushRadius);
                    // Draw a circle at the adjusted Y coordinate
                    canvas.drawCircle(cursorX, cursorY, brushRadius,
                            cursorRingPaint);
                    // Draw the cursor image
                    canvas.drawBitmap(cursorBitmap, cursorMatrix, null);
                    // Place a little circle right at the touch point
                    canvas.drawCircle(touchX, touchY, halfWidth / 20,
                            cursorDotPaint);
                    // draw trail, through the inverse of the matrix as panned and zoomed now
                    displayMatrix.invert(inverseMatrix);
                    bitmapCanvas.setMatrix(inverseMatrix);
                    bitmapCanvas.drawPath(currentPath, strokePaint);
                }

            } else {
                // No work bitmap.
                // Set the text size
                paint.setTextSize(50f);
                // Draw "No image"
                canvas.drawText("No image", halfWidth / 4, halfHeight / 2,
                        paint);
            }

        } catch (Exception e) {
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.halfWidth = w / 2;
        this.halfHeight = h / 2;

        try{setBitmap(initialBitmap);}catch (Exception ex){}
    }

    /**
     * Invalidates so the cursor shows or hides at once.
     */
    public void setToggle(boolean toggle){
        this.toggle = toggle;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Get the x and y values of the event and adjust the
        // y value only (we will draw a little higher than this point)
        if(drawEnabled){
            // Only updated while drawing is enabled. The stroke point is then shifted up by
            // cursorOffset so it sits under the cursor ring rather than under the finger.
            touchX = event.getX();
            touchY = event.getY();
        }
         float x=touchX;



        float y = touchY - cursorOffset;
        // Retrieve the action

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if(toggle) {
                    // A new stroke discards the redo history.
                    if(!redoStrokes.isEmpty())redoStrokes.clear();
                    startStroke(x, y);
                }else{
                    // If a finger touches the screen, copy
                    // the current matrix into the savedMatrix
                    // (these matrices will be used to determine
                    // the panning offset)
                    savedMatrix.set(displayMatrix);
                    // Remember the screen position that was touched
                    downPoint.set(event.getX(), event.getY());
                    // Set the pointer mode to being dragged by a single finger
                    pointerMode = 1;
                    // This is also the current touch mode
                    this.touchMode = 1;

                }

                break;
            // In drawing mode this ends the stroke. Otherwise it falls through so the final finger
            // position is applied like a move.
            case MotionEvent.ACTION_UP:
                if(toggle && drawEnabled) {
                    endStroke();
                    break;
                }
                // Otherwise handled like a move
            case MotionEvent.ACTION_MOVE:
                if(!toggle && zoomEnabled) {
                    if (this.touchMode == 1) {
                        // If being dragged with a single finger, reset the
                        // current drawing matrix to the saved
                        // matrix (that was set when the finger
                        // first touched the screen) and then apply
                        // the new "delta" to reflect the amount of change
                        // that has occurred while the finger has been
                        // moving around. The offset is the difference in x,y
                        // coordinates between where the finger first touched the
                        // screen and where it currently is.
                        displayMatrix.set(savedMatrix);
                        displayMatrix.postTranslate(event.getX()
                                        - downPoint.x,
                                event.getY() - downPoint.y);
                    }

                    else if (this.touchMode == 2) {
                        // Two-finger zoom
                        // Calculate the new spread between the
                        // two fingers
                            float newSpread = computeSpread(event);

                            // Spreads of 10 px or less are skipped, which includes the 0 returned
                            // with one pointer. For example, 300 / 150 scales by 2 around the
                            // midpoint.
                            if (newSpread > 10f) {
                                displayMatrix.set(savedMatrix);
                                float scale = (newSpread / initialSpread);
                                displayMatrix.postScale(scale, scale, midPoint.x,
                                        midPoint.y);
                            }

                            // Rotates when two pointers follow a POINTER_DOWN that set
                            // pointerCoords, or when three pointers are down.
                            if ((pointerCoords != null
                                    && event.getPointerCount() == 2)
                                    || event.getPointerCount() == 3) {
                                // Calculate the new angle of the two fingers
                                currentAngle = computeAngle(event);
                                // This is the total turn since the second finger went down.
                                float angleDiff = (currentAngle - initialAngle);
                                // Create a float array to hold the 9 matrix values
                                float[] matrixValues = new float[9];
                                // Populate the arrays with the current matrix values
                                displayMatrix.getValues(matrixValues);
                                // Get the translation values
                                float tx = matrixValues[Matrix.MTRANS_X];
                                float ty = matrixValues[Matrix.MTRANS_Y];
                                // Get the scale value
                                float sx = matrixValues[Matrix.MSCALE_X];
                                // Set the rotation around the centre of the image, taking into account the
                                // offset due to any previous scale, rotation or translation
                                float cx = workBitmap.getWidth() / 2f, cy = workBitmap.getHeight() / 2f;
                                displayMatrix.postRotate(angleDiff, tx + sx * cx + matrixValues[Matrix.MSKEW_X] * cy,
                                        ty + matrixValues[Matrix.MSKEW_Y] * cx + matrixValues[Matrix.MSCALE_Y] * cy);
                            }

                    }
                }
                extendStroke(x, y);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                // In drawing mode this falls through to the POINTER_UP reset.
                if(!toggle && zoomEnabled) {
                    // An additional finger has touched the screen
                    // Remember the spread between the first two fingers
                    initialSpread = computeSpread(event);

                    // Set a flag based on the spread value to
                    // try to determine if the user intends a two-finger
                    // zoom or not
                    if (initialSpread > 10f) {
                        // Copy the current matrix
                        savedMatrix.set(displayMatrix);
                        // Set the midpoint between the two fingers
                        computeMidPoint(midPoint, event);
                        // Set the pointer mode (now 2 fingers)
                        this.touchMode = 2;
                        pointerMode = 2;
                    }
                    // Save the current x/y locations for each finger
                    pointerCoords = new float[4];
                    pointerCoords[0] = event.getX(0);
                    pointerCoords[1] = event.getX(1);
                    pointerCoords[2] = event.getY(0);
                    pointerCoords[3] = event.getY(1);
                    initialAngle = computeAngle(event);
                    break;
                }
                // Otherwise reset like a pointer up
            case MotionEvent.ACTION_POINTER_UP:
                // Leave the two-finger touch mode
                this.touchMode = 0;
                pointerCoords = null;
                break;
        }
        invalidate();
        return true;
    }
    ////////////////////////////// Contrast ///////////////////////////////
    /**
     * method to set the contrast; the value is divided by 100
     *
     * @param value
     */
    public void set_contrast(int value) {
        this.contrast = value / 100.0f;
        invalidate();

    }


}
