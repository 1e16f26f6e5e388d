/*
 * Edits a mask bitmap shown by this image view with four touch tools: a brush that clears pixels,
 * an eraser that paints with the shader from EraserActivity, a lasso that builds a closed outline,
 * and a magic wand that flood-fills matching colours to transparent on a background task.
 * setImageBitmap must come first, because it keeps the first bitmap as the reset source and builds
 * maskBitmap and maskCanvas, which the tools edit. Each finished change becomes one entry across
 * six parallel lists indexed by historyIndex. Undo and redo reset the mask from that first bitmap
 * and replay entries up to the index. Touch points are shifted up by offsetPx so the cursor sits
 * above the finger, and a magnifier shows the area under it. Sizes are divided by the zoom so they
 * keep their on-screen size, and with no tool selected, touches drive a multi-touch detector on
 * the parent view.
 */
package com.evsaria.aspm.editor.mask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.evsaria.aspm.R;
import com.evsaria.aspm.tempactivities.EraserActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

public class MaskEditorView extends AppCompatImageView implements View.OnTouchListener {
    /**
     * Static, so the current tool is shared by every instance and read by the inner tasks. Values
     * match modeNone 0, modeDraw 1, modeWand 2, modeLasso 3 and modeEraser 4. initPaints resets it
     * to 1.
     */
    public static int mode = 1;
    /**
     * Colour under the last in-bounds wand tap. runThreshold reuses it, so a refill repeats the
     * colour of that tap.
     */
    private static int pickedColor;
    public final float initialZoom = 1.0f;
    /**
     * Bitmap coordinates of the last in-bounds wand tap, read by both fill tasks as their starting
     * point.
     */
    public Point seedPoint;
    /**
     * Set to 1 in the constructor before initPaints runs, because toZoomed divides by it and the
     * field default of 0 would give infinite widths. applyTransform keeps it between minZoom and
     * maxZoom.
     */
    public float zoom;
    public float maxZoom;
    public float minZoom;
    public ProgressDialog progressDialog = null;
    /**
     * Refreshed from EraserActivity.shader each time createBrushPaint builds an eraser paint.
     */
    BitmapShader eraserShader;
    Context context;
    /**
     * The bitmap the view displays and every tool edits. setImageBitmap replaces it with a fresh
     * mutable bitmap and builds a new maskCanvas over it at the same time.
     */
    Bitmap maskBitmap;
    /**
     * Mask snapshot taken just before a wand fill. runThreshold needs it non-null, and setMode
     * recycles it when leaving wand mode.
     */
    Bitmap wandSourceBitmap;
    Bitmap lassoBitmap;
    /**
     * Brush width in view units after zoom, set from brushRadius by setZoom and setRadius. History
     * records this value with each stroke.
     */
    private int brushWidth = 18;
    /**
     * Null between strokes. onDraw redraws it whole, and touch UP copies it into history before
     * resetting it.
     */
    Path currentPath = new Path();// Current path being drawn
    private int modeDraw = 1;// Mode constants
    private int modeLasso = 3;
    private int modeNone = 0;
    private int modeEraser = 4;
    private int modeWand = 2;
    /**
     * Largest allowed difference per colour channel on the 0 to 255 scale. Both fill tasks read it
     * while they fill.
     */
    private int threshold = 30;// Threshold for color distance for the magic wand tool
    /**
     * strokeWidths, strokeSquares, strokePaths, strokeModes, strokePoints and strokeFlags are
     * parallel lists: index i in each describes one history entry, and every insert and removal
     * touches all six.
     */
    private ArrayList<Integer> strokeWidths = new ArrayList<>();
    /**
     * Brush width in pixels before zoom. brushWidth is this value divided by zoom.
     */
    private int brushRadius = 18;
    int imageWidth;// Image dimensions
    int imageHeight;
    private ArrayList<Boolean> strokeSquares = new ArrayList<>();
    private ArrayList<Path> strokePaths = new ArrayList<>();
    /**
     * Index of the last applied entry, or -1 when none is applied. Entries above it are redo
     * entries until a new entry discards them.
     */
    private int historyIndex = -1;
    Canvas maskCanvas;// Canvas for drawing the mask
    /**
     * Undo, redo and setMode clear it.
     */
    private boolean lassoPending = false;// Set when a lasso selection has been closed
    float strokeStartX;
    float strokeStartY;
    /**
     * Lasso DOWN and every wand touch set it false, and while it is false onDraw shows the dashed
     * lasso outline. onDraw's wand branch, commitStroke and setMode set it back to true.
     */
    private boolean pathDrawn = true;// Flag to track if the current path has been drawn on the canvas
    /**
     * Never reassigned here, so brush entries and wand tap entries all store true.
     */
    private boolean strokeFlag = true;// Stored with each history entry; selects how a lasso stroke is applied
    /**
     * History index of the last wand tap's entry. A threshold refill stores flag false when it
     * follows that entry or a refill of it, and replay then leaves the entry before it out.
     */
    private int wandIndex = -1;
    /**
     * View coordinates of the tool point, already shifted up by offsetPx from the finger. onDraw
     * draws the cursor here.
     */
    float touchX = 100.0f;// Current touch position for displaying the cursor
    float touchY = 100.0f;
    Paint borderPaint;
    Paint dashPaint;
    /**
     * Computed in a field initializer, which runs after super(context), so getContext() is already
     * available. For example, 2dp at density 3 gives 6 pixels.
     */
    int borderWidth = DisplayUtils.dpToPx(getContext(), 2);
    /**
     * Set on each brush MOVE and cleared straight away by the block that follows the switch in
     * onTouch.
     */
    boolean strokeInProgress = false;
    /**
     * Copy of the first non-null bitmap given to setImageBitmap. Later calls keep it, so undo and
     * redo always replay on top of it.
     */
    private Bitmap originalBitmap;
    private int screenWidth;
    private UndoRedoListener undoListener;
    private ActionListener actionListener;
    /**
     * Blocks a second wand or threshold task until onPostExecute clears it.
     */
    private boolean processing = false;
    private boolean lassoStarted = false;
    private boolean squareMode = false;
    private boolean touchEnabled = true;
    private boolean pendingPathDraw = false;// Path drawing is deferred to onDraw()
    private ArrayList<Boolean> strokeFlags = new ArrayList<>();
    private ArrayList<Integer> strokeModes = new ArrayList<>();
    /**
     * Offset in view pixels: the dp offset converted to pixels and divided by zoom. For example,
     * at density 2 and zoom 2, 100dp becomes 200 pixels and is stored as 100.
     */
    private int offsetPx = 100;// Vertical offset of the cursor from the touch point
    private int offset = 100;
    private boolean magnifierLeft = true;// Slides left-right according to cursor position
    private MagnifierView magnifier = null;// Magnifier widget reference
    /**
     * Diameter of the wand and lasso cursor ring. initPaints sets it and handleSizeBase to 50dp in
     * pixels, and setZoom divides the base by zoom.
     */
    private int handleSize = 18;// Size of the cursor indicator
    private int handleSizeBase = 18;
    /**
     * When set, onDraw skips the pending brush path for one frame and then clears the flag.
     * pendingPathDraw stays set, so the path is drawn on the following frame.
     */
    private boolean skipNextPathDraw = false;
    /**
     * Pixels cleared by each wand entry. The entry is null for brush entries, which replay from
     * their path instead.
     */
    private ArrayList<Vector<Point>> strokePoints = new ArrayList<>();
    private MultiTouchDetector multiTouchDetector;
    /**
     * These three flags gate each part of a gesture update. A disabled part contributes scale 1 or
     * a zero delta.
     */
    public boolean rotateEnabled;
    public boolean scaleEnabled;
    public boolean translateEnabled;
    /**
     * One-pixel CLEAR stroke that drawMagnifier uses to blank the outer ring of the image.
     */
    Paint clearPaint;
    Paint overlayPaint;// Paint for the cursor overlay
    Path lassoPath = new Path();// Current lasso path
    /**
     * Outline of the outermost pixel ring, rebuilt by setImageBitmap.
     */
    Path borderPath;
    Paint brushPaint;


    /**
     * The paints and borderPath are created here before initPaints configures them, and zoom is
     * set to 1 first because initPaints divides widths by it.
     */
    public MaskEditorView(Context context) {
        super(context);
        borderPath = new Path();
        clearPaint = new Paint();
        overlayPaint = new Paint();
        this.brushPaint = new Paint();
        this.maxZoom = 8.0f;
        this.minZoom = 0.5f;
        this.zoom = 1.0f;
        rotateEnabled = true;
        scaleEnabled = true;
        translateEnabled = true;
        initPaints(context);
    }

    /**
     * Builds a new paint for a brush or eraser stroke and also stores it in brushPaint. Round
     * strokes use the width passed in. Square strokes set no width, so their size comes only from
     * the rectangles added to the path, which FILL_AND_STROKE fills. Modes other than brush and
     * eraser get a plain paint with alpha 0.
     */
    private Paint createBrushPaint(int mode, int width, boolean square) {
        this.brushPaint = new Paint();
        this.brushPaint.setAlpha(0);
        if (square) {
            this.brushPaint.setStyle(Style.FILL_AND_STROKE);
            this.brushPaint.setStrokeJoin(Join.MITER);
            this.brushPaint.setStrokeCap(Cap.SQUARE);
        } else {
            this.brushPaint.setStyle(Style.STROKE);
            this.brushPaint.setStrokeJoin(Join.ROUND);
            this.brushPaint.setStrokeCap(Cap.ROUND);
            this.brushPaint.setStrokeWidth(width);
        }
        this.brushPaint.setAntiAlias(true);
        // In brush mode the stroke clears the mask, because CLEAR writes transparent pixels
        // wherever the path covers.
        if (mode == this.modeDraw) {
            this.brushPaint.setColor(Color.TRANSPARENT);
            this.brushPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
        }
        // The eraser paints with the shared shader from EraserActivity, so covered pixels take the
        // shader's content rather than a flat colour.
        if (mode == this.modeEraser) {
            this.brushPaint.setColor(Color.WHITE);
            this.eraserShader = EraserActivity.shader;
            this.brushPaint.setShader(this.eraserShader);
        }

        return this.brushPaint;
    }

    /**
     * Updates the magnifier with an enlarged view of the mask around (x, y), given in view
     * coordinates. rawX and rawY are screen coordinates, used only to choose the magnifier's side.
     * Does nothing until setMagnifierView has been called, and each call builds a full-size copy
     * of the mask.
     */
    private void drawMagnifier(float x, float y, float rawX, float rawY, boolean penDown) {
        if (this.magnifier != null) {
            Paint magnifierPaint = new Paint();
            // The side changes only when the raised point (rawY minus offsetPx) is within 300dp of
            // the top, where the magnifier sits. Within 180dp of the left edge the magnifier moves
            // right, and within 180dp of the right edge it moves left. Elsewhere the last side is
            // kept.
            if (rawY - this.offsetPx < DisplayUtils.dpToPx(this.context, 300)) {
                if (rawX < DisplayUtils.dpToPx(this.context, 180)) {
                    this.magnifierLeft = false;
                }
                if (rawX > this.screenWidth - DisplayUtils.dpToPx(this.context, 180)) {
                    this.magnifierLeft = true;
                }
            }
            // The copy has its outer pixel ring cleared. CLAMP repeats edge pixels beyond the
            // bitmap, so clearing the ring makes the area outside the image show as transparent
            // instead of as stretched edges.
            Bitmap shaderBitmap = Bitmap.createBitmap(this.maskBitmap.getWidth(), this.maskBitmap.getHeight(), this.maskBitmap.getConfig());
            Canvas shaderCanvas = new Canvas(shaderBitmap);
            shaderCanvas.drawBitmap(this.maskBitmap, 0.0f, 0.0f, null);
            shaderCanvas.drawPath(this.borderPath, this.clearPaint);// Clear the one-pixel edge of the image
            Shader shader = new BitmapShader(shaderBitmap, TileMode.CLAMP, TileMode.CLAMP);// Create shader from the bitmap
            magnifierPaint.setShader(shader);
            Matrix matrix = new Matrix();
            // For example, zoom 2 gives a magnification of 3.
            float magnifierScale = zoom * 1.5f;// Scale based on current zoom
            matrix.postScale(magnifierScale, magnifierScale, x, y);
            // Scaling about (x, y) leaves that point where it is, and this translation then moves
            // it to the magnifier centre, 75dp in from the chosen side and 75dp down. Example at
            // density 2 on the left side: the centre x is 150, so x = 400 gives tX = -250.
            float tX = -(x - (!this.magnifierLeft ? this.screenWidth - DisplayUtils.dpToPx(this.context, 75) : DisplayUtils.dpToPx(this.context, 75)));// Translate accounting for magnifier position and touch offset
            float tY = -(y - DisplayUtils.dpToPx(this.context, 75));
            matrix.postTranslate(tX, tY);
            shader.setLocalMatrix(matrix);
            // The size passed is half of brushRadius times 1.5, with integer halving first:
            // brushRadius 36 gives 18, then 27.
            this.magnifier.show(magnifierPaint, (int) (((float) (brushRadius / 2)) * 1.5d), penDown, this.magnifierLeft, this.squareMode);
        }
    }

    /**
     * Casts the context to Activity to read the screen width, so the view needs an Activity
     * context. Converts the dp defaults to pixels: brushRadius takes the 18dp brush width, and
     * both handle sizes become 50dp. Also resets the shared mode to brush.
     */
    private void initPaints(Context context) {// Initialize paints for drawing the stroke
        mode = this.modeDraw;
        multiTouchDetector = new MultiTouchDetector(new ZoomGestureListener());
        this.context = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        this.brushWidth = DisplayUtils.dpToPx(getContext(), this.brushWidth);
        this.brushRadius = this.brushWidth;
        this.handleSize = DisplayUtils.dpToPx(getContext(), 50);
        this.handleSizeBase = DisplayUtils.dpToPx(getContext(), 50);
        this.brushPaint.setAlpha(0);
        this.brushPaint.setColor(Color.TRANSPARENT);
        this.brushPaint.setStyle(Style.STROKE);
        this.brushPaint.setStrokeJoin(Join.ROUND);
        this.brushPaint.setStrokeCap(Cap.ROUND);
        this.brushPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
        this.brushPaint.setAntiAlias(true);
        // Widths are divided by zoom so strokes keep the same size on screen whatever the view's
        // scale.
        this.brushPaint.setStrokeWidth(toZoomed(this.brushRadius, this.zoom));
        this.borderPaint = new Paint();
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setColor(Color.RED);// Red color for the border
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setStyle(Style.STROKE);
        this.borderPaint.setStrokeJoin(Join.MITER);
        this.borderPaint.setStrokeWidth(toZoomed(this.borderWidth, this.zoom));
        this.dashPaint = new Paint();
        this.dashPaint.setAntiAlias(true);
        this.dashPaint.setColor(Color.RED);// Red color for the border
        this.dashPaint.setAntiAlias(true);
        this.dashPaint.setStyle(Style.STROKE);
        this.dashPaint.setStrokeJoin(Join.MITER);
        this.dashPaint.setStrokeWidth(toZoomed(this.borderWidth, this.zoom));
        // Dashes 10 units on and 20 off, used for the lasso outline.
        this.dashPaint.setPathEffect(new DashPathEffect(new float[]{10.0f, 20.0f}, 0.0f));
        // With alpha 0 and CLEAR, every pixel this one-pixel stroke touches becomes transparent.
        this.clearPaint.setAlpha(0);
        this.clearPaint.setStyle(Style.STROKE);
        this.clearPaint.setStrokeJoin(Join.MITER);
        this.clearPaint.setStrokeCap(Cap.SQUARE);
        this.clearPaint.setStrokeWidth(1.0f);
        this.clearPaint.setColor(Color.TRANSPARENT);
        this.clearPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
    }

    /**
     * Applies a closed lasso path to the mask. With the flag true, the area inside the path
     * becomes transparent: SRC_IN with a transparent source leaves zero alpha where the path is
     * drawn and changes nothing outside it. With the flag false, only the area inside the path is
     * kept.
     */
    private void commitStroke(Path strokePath, boolean isEraser) {// Commit the path to the mask by modifying its alpha channel
        if (isEraser) {
            Paint erasePaint = new Paint();
            erasePaint.setAntiAlias(true);
            erasePaint.setColor(Color.TRANSPARENT);
            erasePaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            this.maskCanvas.drawPath(strokePath, erasePaint);// Draw transparent path to erase
        } else {
            // Snapshot of the mask before it is cleared. It is drawn back through the path below.
            Bitmap maskCopy = this.maskBitmap.copy(this.maskBitmap.getConfig(), true);
            new Canvas(maskCopy).drawBitmap(this.maskBitmap, 0.0f, 0.0f, null);
            // Clears the mask, draws the path as an opaque fill, then draws the snapshot with
            // SRC_IN, which keeps snapshot pixels only where that fill has alpha. Antialiased
            // edges keep partial alpha.
            this.maskCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
            Paint lassoPaint = new Paint();
            lassoPaint.setAntiAlias(true);
            this.maskCanvas.drawPath(strokePath, lassoPaint);
            lassoPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            this.maskCanvas.drawBitmap(maskCopy, 0.0f, 0.0f, lassoPaint);
            maskCopy.recycle();
        }
        // Marks the lasso outline as committed, which stops onDraw from showing the dashes.
        this.pathDrawn = true;
    }

    /**
     * Moves the view by (x, y) after mapping that vector through the view's current matrix.
     * mapVectors applies scale and rotation but not translation.
     */
    private static void translateView(View v, float x, float y) {
        float[] point = new float[]{x, y};
        v.getMatrix().mapVectors(point);
        v.setTranslationX(v.getTranslationX() + point[0]);
        v.setTranslationY(v.getTranslationY() + point[1]);
    }

    /**
     * Applies one gesture update. It moves the pivot to the gesture focus without visibly shifting
     * the view, pans, then multiplies the scale and clamps it. For example, scale 6 times a factor
     * of 1.5 gives 9, clamped to a maxScale of 8. The clamped value also goes to setZoom, so brush
     * and cursor sizes follow it.
     */
    private void applyTransform(View v, TransformState s) {
        setPivotKeepPosition(v, s.pivotX, s.pivotY);
        translateView(v, s.translateX, s.translateY);
        float newScale = Math.max(s.minScale, Math.min(s.maxScale, v.getScaleX() * s.scale));
        v.setScaleX(newScale);
        v.setScaleY(newScale);
        setZoom(newScale);
        invalidate();
    }

    /**
     * Uses the same placement and matrix as drawMagnifier. In lasso mode the preview copy gets the
     * dashed lasso outline; in other modes the live mask is used with no copy and no edge
     * clearing. handleSize times zoom undoes setZoom's division, so with a base of 100 the size
     * passed is 75 at any zoom, up to integer rounding.
     */
    private void drawLassoMagnifier(float x, float y, float rawX, float rawY, boolean penDown) {
        if (this.magnifier != null) {
            Paint magnifierPaint = new Paint();
            if (rawY - this.offsetPx < DisplayUtils.dpToPx(this.context, 300)) {
                if (rawX < DisplayUtils.dpToPx(this.context, 180)) {
                    this.magnifierLeft = false;
                }
                if (rawX > this.screenWidth - DisplayUtils.dpToPx(this.context, 180)) {
                    this.magnifierLeft = true;
                }
            }
            Shader shader;// Create shader from the bitmap
            if (mode == this.modeLasso) {
                Bitmap shaderBitmap = Bitmap.createBitmap(this.maskBitmap.getWidth(), this.maskBitmap.getHeight(), this.maskBitmap.getConfig());
                Canvas shaderCanvas = new Canvas(shaderBitmap);
                shaderCanvas.drawBitmap(this.maskBitmap, 0.0f, 0.0f, null);
                // Width refreshed so the dashes match the current zoom.
                this.dashPaint.setStrokeWidth(toZoomed(this.borderWidth, this.zoom));
                shaderCanvas.drawPath(this.lassoPath, this.dashPaint);// Draw the lasso outline into the preview
                shader = new BitmapShader(shaderBitmap, TileMode.CLAMP, TileMode.CLAMP);
            } else {
                shader = new BitmapShader(this.maskBitmap, TileMode.CLAMP, TileMode.CLAMP);
            }
            magnifierPaint.setShader(shader);
            Matrix matrix = new Matrix();
            float magnifierScale = zoom * 1.5f;// Scale based on current zoom
            matrix.postScale(magnifierScale, magnifierScale, x, y);
            float tX = -(x - (!this.magnifierLeft ? this.screenWidth - DisplayUtils.dpToPx(this.context, 75) : DisplayUtils.dpToPx(this.context, 75)));// Translate accounting for magnifier position and touch offset
            float tY = -(y - DisplayUtils.dpToPx(this.context, 75));
            matrix.postTranslate(tX, tY);
            shader.setLocalMatrix(matrix);
            this.magnifier.show(magnifierPaint, (int) (((double) (this.handleSize * this.zoom / 2.0f)) * 1.5d), penDown, this.magnifierLeft, this.squareMode);
        }
    }

    /**
     * Changes the pivot while keeping the view's origin where it was on screen. Changing the pivot
     * alone would shift a scaled view, so the shift of the mapped origin is measured and
     * subtracted from the translation. Nothing happens if the pivot is unchanged.
     */
    private static void setPivotKeepPosition(View v, float pivotX, float pivotY) {
        if (v.getPivotX() != pivotX || v.getPivotY() != pivotY) {
            float[] pointBefore = new float[]{0.0f, 0.0f};
            v.getMatrix().mapPoints(pointBefore);
            v.setPivotX(pivotX);
            v.setPivotY(pivotY);
            float[] pointAfter = new float[]{0.0f, 0.0f};
            v.getMatrix().mapPoints(pointAfter);
            float offsetY = pointAfter[1] - pointBefore[1];
            v.setTranslationX(v.getTranslationX() - (pointAfter[0] - pointBefore[0]));
            v.setTranslationY(v.getTranslationY() - offsetY);
        }
    }

    /**
     * Drops every entry after historyIndex from all six lists, removing at the same index each
     * time so later entries slide down into it. For example, five entries at index 1 lose three.
     * Then it reports undo as enabled with historyIndex + 1 entries, and redo as disabled with a
     * count of 0, since nothing is left above the index.
     */
    private void discardRedoHistory() {// Clear histories beyond the current history index
        int count = this.strokePaths.size();
        int i = this.historyIndex + 1;
        for (; count > i; count = this.strokePaths.size()) {
            this.strokePaths.remove(i);
            this.strokeWidths.remove(i);
            this.strokeModes.remove(i);
            this.strokeSquares.remove(i);
            this.strokePoints.remove(i);
            this.strokeFlags.remove(i);
        }
        if (this.undoListener != null) {
            this.undoListener.onUndoStateChanged(true, this.historyIndex + 1);
            this.undoListener.onRedoStateChanged(false, this.strokeModes.size() - (this.historyIndex + 1));
        }
        if (this.actionListener != null) {
            this.actionListener.onModeChanged(mode);
        }
    }

    /**
     * Replays entries 0..historyIndex onto maskCanvas. The caller must first reset the mask with
     * setImageBitmap(originalBitmap), or strokes are applied twice. Brush and eraser entries
     * redraw their path with the recorded width and shape. Wand entries zero the recorded pixels,
     * unless the next applied entry is a threshold refill with flag false, which replaces them.
     * Lasso entries go through commitStroke with their stored flag.
     */
    private void redrawHistory() {
        for (int i = 0; i <= this.historyIndex; i++) {
            if (this.strokeModes.get(i) == this.modeDraw || this.strokeModes.get(i) == this.modeEraser) {
                // A copy, so the reset below leaves the stored history path intact.
                this.currentPath = new Path(this.strokePaths.get(i));
                // Uses the width recorded with the entry, so replay matches the stroke as drawn at
                // its zoom rather than the current brush size.
                this.brushPaint = createBrushPaint(this.strokeModes.get(i), this.strokeWidths.get(i), this.strokeSquares.get(i));
                this.maskCanvas.drawPath(this.currentPath, this.brushPaint);
                this.currentPath.reset();
            }
            // Checking i == historyIndex first keeps get(i + 1) in range. Example: a tap entry at
            // 2, refills at 3 and 4 with flag false, and index 4. Entries 2 and 3 are skipped
            // because the next entry's flag is false, and entry 4 is applied.
            if (this.strokeModes.get(i) == this.modeWand && (i == this.historyIndex || this.strokeFlags.get(i + 1))) {
                Vector<Point> filledPoints = this.strokePoints.get(i);
                // Reads and writes the whole bitmap for each wand entry: a 1000 by 800 image takes
                // 800000 ints.
                int[] pixels = new int[(this.imageWidth * this.imageHeight)];
                this.maskBitmap.getPixels(pixels, 0, this.imageWidth, 0, 0, this.imageWidth, this.imageHeight);
                for (int j = 0; j < filledPoints.size(); j++) {
                    Point point = filledPoints.get(j);
                    pixels[pixelIndex(point.x, point.y, this.imageWidth)] = 0;
                }
                this.maskBitmap.setPixels(pixels, 0, this.imageWidth, 0, 0, this.imageWidth, this.imageHeight);
            }
            if (this.strokeModes.get(i) == this.modeLasso) {
                // Lasso entries pass their stored flag, which chooses between clearing and keeping
                // the area inside the path.
                commitStroke(new Path(this.strokePaths.get(i)), this.strokeFlags.get(i));
            }
        }
    }

    /**
     * Refills from the pre-wand snapshot with the current threshold, using the last tap's colour
     * and seed. Ignored when no snapshot exists, as after leaving wand mode, or while a task is
     * running.
     */
    public void runThreshold() {
        if (this.wandSourceBitmap != null && !this.processing) {
            Log.i("MaskEditorView", "threshold");
            this.processing = true;
            new ThresholdTask(pickedColor).execute(new Void[0]);
        }
    }

    /**
     * Called from applyTransform with the clamped scale. For example, brushRadius 36 at zoom 1.5
     * gives brushWidth 24.
     */
    public void setZoom(float scale) {// Set zoom level and adjust brush, cursor and offset sizes accordingly
        this.zoom = scale;
        this.brushWidth = (int) toZoomed(this.brushRadius, scale);
        this.handleSize = (int) toZoomed(this.handleSizeBase, scale);
        this.offsetPx = (int) toZoomed(DisplayUtils.dpToPx(this.context, this.offset), scale);
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
        if (enabled) {
            setOnTouchListener(this);
        } else {
            setOnTouchListener(null);
        }
    }

    /**
     * Always resets the mask to the original first, even with no entries, which also drops any
     * open lasso. With entries, it steps the index back and replays. Example: three entries at
     * index 2 become index 1, reporting 2 undoable and 1 redoable. Once the index reaches -1, undo
     * is reported disabled.
     */
    public void undo() {
        lassoPending = false;
        setImageBitmap(originalBitmap);
        if (this.historyIndex >= 0) {
            this.historyIndex--;
            redrawHistory();
            if (this.undoListener != null) {
                this.undoListener.onUndoStateChanged(true, this.historyIndex + 1);
                this.undoListener.onRedoStateChanged(true, this.strokeModes.size() - (this.historyIndex + 1));
            }
            if (this.historyIndex < 0) {
                if (this.undoListener != null) {
                    this.undoListener.onUndoStateChanged(false, this.historyIndex + 1);
                }
            }
        }
    }

    /**
     * Acts only when an entry exists above the index: it rebuilds from the original, replays one
     * more entry, and reports redo disabled once the index reaches the last entry. Example: three
     * entries at index 0 go to index 1, reporting 2 undoable and 1 redoable.
     */
    public void redo() {
        lassoPending = false;
        if (this.historyIndex + 1 < this.strokePaths.size()) {
            setImageBitmap(this.originalBitmap);
            this.historyIndex++;
            redrawHistory();
            if (this.undoListener != null) {
                this.undoListener.onUndoStateChanged(true, this.historyIndex + 1);
                this.undoListener.onRedoStateChanged(true, this.strokeModes.size() - (this.historyIndex + 1));
            }
            if (this.historyIndex + 1 >= this.strokePaths.size()) {
                if (this.undoListener != null) {
                    this.undoListener.onRedoStateChanged(false, this.strokeModes.size() - (this.historyIndex + 1));
                }
            }
        }
    }

    /**
     * Returns a mutable copy, so later edits to the live mask don't reach the caller's bitmap.
     */
    public Bitmap getFinalBitmap() {
        return this.maskBitmap.copy(this.maskBitmap.getConfig(), true);
    }

    /**
     * Mode of the entry at historyIndex, or modeNone (0) when nothing is applied. Undone entries
     * above the index don't count.
     */
    public int getLastChangeMode() {
        if (this.historyIndex < 0) {
            return this.modeNone;
        }
        return this.strokeModes.get(this.historyIndex);
    }

    public int getOffset() {
        return this.offset;
    }

    /**
     * Brush strokes reach the mask here rather than in onTouch. The whole growing path is drawn
     * again each frame, which rewrites the same pixels with the clearing or shader paint. The draw
     * is skipped on the frame after setRadius, setOffset or a wand fill sets skipNextPathDraw.
     */
    @Override
    protected void onDraw(Canvas canvas) {// Draw pending strokes and the tool cursor
        super.onDraw(canvas);
        if (this.maskCanvas != null) {
            // The paint is built from the current mode, width and shape, so the whole path is
            // drawn with whatever settings are current at this frame.
            if (!this.skipNextPathDraw && this.pendingPathDraw) {
                this.brushPaint = createBrushPaint(mode, this.brushWidth, this.squareMode);
                if (this.currentPath != null) {
                    this.maskCanvas.drawPath(this.currentPath, this.brushPaint);
                }
                this.pendingPathDraw = false;
            }
            // Wand cursor: a ring of diameter handleSize with crosshair lines at the tool point,
            // and a small dot at touchY + offsetPx, which is where the finger actually is.
            if (mode == this.modeWand) {
                this.overlayPaint = new Paint();
                this.overlayPaint.setColor(Color.parseColor("#328332"));
                this.borderPaint.setStrokeWidth(toZoomed(this.borderWidth, this.zoom));
                canvas.drawCircle(this.touchX, this.touchY, (float) (this.handleSize / 2), this.borderPaint);
                canvas.drawCircle(this.touchX, this.touchY + this.offsetPx, toZoomed(DisplayUtils.dpToPx(getContext(), 7), this.zoom), this.overlayPaint);
                this.overlayPaint.setStrokeWidth(toZoomed(DisplayUtils.dpToPx(getContext(), 1), this.zoom));
                canvas.drawLine(this.touchX - ((float) (this.handleSize / 2)), this.touchY, this.touchX + ((float) (this.handleSize / 2)), this.touchY, this.overlayPaint);
                canvas.drawLine(this.touchX, this.touchY - ((float) (this.handleSize / 2)), this.touchX, this.touchY + ((float) (this.handleSize / 2)), this.overlayPaint);
                this.pathDrawn = true;
            }
            if (mode == this.modeLasso) {
                this.overlayPaint = new Paint();
                this.overlayPaint.setColor(Color.parseColor("#328332"));
                this.borderPaint.setStrokeWidth(toZoomed(this.borderWidth, this.zoom));
                canvas.drawCircle(this.touchX, this.touchY, (float) (this.handleSize / 2), this.borderPaint);
                canvas.drawCircle(this.touchX, this.touchY + this.offsetPx, toZoomed(DisplayUtils.dpToPx(getContext(), 7), this.zoom), this.overlayPaint);
                this.overlayPaint.setStrokeWidth(toZoomed(DisplayUtils.dpToPx(getContext(), 1), this.zoom));
                canvas.drawLine(this.touchX - ((float) (this.handleSize / 2)), this.touchY, this.touchX + ((float) (this.handleSize / 2)), this.touchY, this.overlayPaint);
                canvas.drawLine(this.touchX, this.touchY - ((float) (this.handleSize / 2)), this.touchX, this.touchY + ((float) (this.handleSize / 2)), this.overlayPaint);
                // The dashed outline goes onto the view's canvas, not the mask, so it stays an
                // overlay and leaves the mask unchanged.
                if (!this.pathDrawn) {
                    this.dashPaint.setStrokeWidth(toZoomed(this.borderWidth, this.zoom));
                    canvas.drawPath(this.lassoPath, this.dashPaint);
                }
            }
            if (mode == this.modeDraw || mode == this.modeEraser) {
                this.overlayPaint = new Paint();
                this.overlayPaint.setColor(Color.parseColor("#328332"));
                this.borderPaint.setStrokeWidth(toZoomed(this.borderWidth, this.zoom));
                // The brush cursor takes the brush's shape and size: a square or a circle
                // brushWidth across.
                if (this.squareMode) {
                    int radius = this.brushWidth / 2;
                    canvas.drawRect(this.touchX - radius, this.touchY - radius, this.touchX + radius, this.touchY + radius, this.borderPaint);
                } else {
                    canvas.drawCircle(this.touchX, this.touchY, (float) (this.brushWidth / 2), this.borderPaint);
                }
                canvas.drawCircle(this.touchX, this.touchY + this.offsetPx, toZoomed(DisplayUtils.dpToPx(getContext(), 7), this.zoom), this.overlayPaint);
                this.overlayPaint.setStrokeWidth(toZoomed(DisplayUtils.dpToPx(getContext(), 1), this.zoom));
            }
            // Cleared only when maskCanvas exists, so one skip is used up per drawn frame.
            this.skipNextPathDraw = false;
        }
    }

    /**
     * Tools react only to single-pointer events. Other actions, such as cancel, return false in the
     * lasso and brush branches.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {// Handle touch event from the user
        int radius;
        int action = event.getAction();
        // Only single-pointer events reach the tools. The code after this block still runs for
        // multi-pointer events.
        if (event.getPointerCount() == 1) {
            if (this.actionListener != null) {
                this.actionListener.onTouchAction(event.getAction());
            }
            if (mode == this.modeWand) {
                this.pathDrawn = false;
                this.touchX = event.getX();
                // The tool point sits offsetPx above the finger, in view coordinates that are used
                // directly as bitmap pixels.
                this.touchY = event.getY() - this.offsetPx;
                drawLassoMagnifier(this.touchX, this.touchY, event.getRawX(), event.getRawY(), true);
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        // The bounds check keeps getPixel and the seed inside the bitmap. A tap
                        // outside it only moves the cursor.
                        if (this.touchX >= 0.0f && this.touchY >= 0.0f && this.touchX < this.maskBitmap.getWidth() && this.touchY < this.maskBitmap.getHeight()) {
                            this.seedPoint = new Point((int) this.touchX, (int) this.touchY);
                            pickedColor = this.maskBitmap.getPixel((int) this.touchX, (int) this.touchY);
                            if (!this.processing) {
                                this.processing = true;
                                new MagicWandTask(pickedColor).execute(new Void[0]);
                            }
                        }
                        drawLassoMagnifier(this.touchX, this.touchY, event.getRawX(), event.getRawY(), false);
                        break;
                }
                invalidate();
            }
            if (mode == this.modeLasso) {
                this.touchX = event.getX();
                this.touchY = event.getY() - this.offsetPx;
                switch (action) {
                    // DOWN starts a fresh outline and records its start, which UP uses to close
                    // it.
                    case MotionEvent.ACTION_DOWN:
                        this.lassoStarted = true;
                        this.pathDrawn = false;
                        this.strokeStartX = this.touchX;
                        this.strokeStartY = this.touchY;
                        this.lassoPath = new Path();
                        this.lassoPath.moveTo(this.touchX, this.touchY);
                        break;
                    // UP adds the last point and a line back to the start, closing the outline,
                    // and onDraw keeps drawing it dashed while pathDrawn is false. The listener is
                    // then told the mode value 5.
                    case MotionEvent.ACTION_UP:
                        lassoPath.lineTo(touchX, touchY);
                        lassoPath.lineTo(strokeStartX, strokeStartY);
                        this.lassoPending = true;
                        drawLassoMagnifier(this.touchX, this.touchY, event.getRawX(), event.getRawY(), false);
                        invalidate();
                        if (this.actionListener != null) {
                            this.actionListener.onModeChanged(5);
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        this.lassoPath.lineTo(this.touchX, this.touchY);
                        break;
                    default:
                        return false;
                }
                // Reached after DOWN, MOVE and UP alike.
                drawLassoMagnifier(this.touchX, this.touchY, event.getRawX(), event.getRawY(), true);
                invalidate();
            }
            if (mode == this.modeDraw || mode == this.modeEraser) {
                // Half the zoomed width, which is also the half-side of each square stamp.
                radius = this.brushWidth / 2;
                this.touchX = event.getX();
                this.touchY = event.getY() - this.offsetPx;
                // Every brush event marks the path for onDraw, which draws it onto the mask.
                this.pendingPathDraw = true;
                this.borderPaint.setStrokeWidth(toZoomed(this.borderWidth, this.zoom));
                drawMagnifier(this.touchX, this.touchY, event.getRawX(), event.getRawY(), true);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        this.brushPaint.setStrokeWidth(this.brushWidth);
                        this.currentPath = new Path();
                        // Square strokes are a union of rectangles stamped at each event, while
                        // round strokes are a polyline drawn with round caps and joins. Every
                        // rectangle is clockwise, so overlaps stay filled under the default
                        // winding rule.
                        if (this.squareMode) {
                            this.currentPath.addRect(this.touchX - radius, this.touchY - radius, this.touchX + radius, this.touchY + radius, Direction.CW);
                        } else {
                            this.currentPath.moveTo(this.touchX, this.touchY);
                        }
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        drawMagnifier(this.touchX, this.touchY, event.getRawX(), event.getRawY(), false);
                        if (this.currentPath != null) {
                            if (this.squareMode) {
                                this.currentPath.addRect(this.touchX - radius, this.touchY - radius, this.touchX + radius, this.touchY + radius, Direction.CW);
                            } else {
                                this.currentPath.lineTo(this.touchX, this.touchY);
                            }
                            invalidate();
                            // The entry is inserted at historyIndex + 1 in all six lists. It holds
                            // a copy of the path, because currentPath is reset just after, and
                            // null points, since replay uses only the path.
                            this.strokePaths.add(this.historyIndex + 1, new Path(this.currentPath));
                            this.strokeWidths.add(this.historyIndex + 1, this.brushWidth);
                            this.strokeModes.add(this.historyIndex + 1, mode);
                            this.strokeSquares.add(this.historyIndex + 1, this.squareMode);
                            this.strokePoints.add(this.historyIndex + 1, null);
                            this.strokeFlags.add(this.historyIndex + 1, this.strokeFlag);
                            this.currentPath.reset();
                            // Advance onto the new entry first, then drop everything above it.
                            this.historyIndex++;
                            discardRedoHistory();
                            // Null ends the stroke, so a later MOVE or UP without a new DOWN
                            // records nothing.
                            this.currentPath = null;
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (this.currentPath != null) {
                            if (this.squareMode) {
                                this.currentPath.addRect(this.touchX - radius, this.touchY - radius, this.touchX + radius, this.touchY + radius, Direction.CW);
                            } else {
                                this.currentPath.lineTo(this.touchX, this.touchY);
                            }
                            invalidate();
                            this.strokeInProgress = true;
                            break;
                        }
                        break;
                    default:
                        return false;
                }
            }
        }
        // Runs only when a brush or eraser stroke is open and a MOVE has set strokeInProgress. It
        // appends the point once more and drops the redo entries, so redo becomes unavailable as
        // soon as a stroke moves.
        if (!(this.currentPath == null || !this.strokeInProgress || ((mode != this.modeDraw && mode != this.modeEraser) || this.currentPath == null))) {
            radius = this.brushWidth / 2;
            if (this.squareMode) {
                this.currentPath.addRect(this.touchX - radius, this.touchY - radius, this.touchX + radius, this.touchY + radius, Direction.CW);
            } else {
                this.currentPath.lineTo(this.touchX, this.touchY);
            }
            invalidate();
            discardRedoHistory();
            this.strokeInProgress = false;
        }
        // With no tool selected, events go to the multi-touch detector with the parent view, and
        // ZoomGestureListener turns its updates into transforms.
        if (mode == this.modeNone) {
            multiTouchDetector.onTouchEvent((View) view.getParent(), event);
        }
        invalidate();
        // Called for every event in every mode, with the pen-up state.
        drawMagnifier(this.touchX, this.touchY, event.getRawX(), event.getRawY(), false);
        return true;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override// Override setImageBitmap to set the layer bitmap as the background and manage view boundaries
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap is ignored.
        if (bm != null) {
            // Only the first bitmap becomes the original, so undo's and redo's own calls with it
            // don't replace it.
            if (this.originalBitmap == null) {
                this.originalBitmap = bm.copy(bm.getConfig(), true);
            }
            this.imageWidth = bm.getWidth();
            this.imageHeight = bm.getHeight();
            // A new mutable bitmap is made on each call, so drawing never changes bm, and the
            // original stays untouched across undo and redo.
            this.maskBitmap = Bitmap.createBitmap(this.imageWidth, this.imageHeight, bm.getConfig());
            this.maskCanvas = new Canvas();
            this.maskCanvas.setBitmap(this.maskBitmap);
            this.maskCanvas.drawBitmap(bm, 0.0f, 0.0f, null);
            // Reattaches this view as the touch listener when touch is enabled.
            if (this.touchEnabled) {
                setTouchEnabled(this.touchEnabled);
            }
            // Outline of the outermost pixel ring, running from 0 to width - 1 and from 0 to
            // height - 1, which drawMagnifier clears.
            this.borderPath.reset();
            this.borderPath.moveTo(0.0f, 0.0f);
            this.borderPath.lineTo(this.maskBitmap.getWidth() - 1, 0.0f);
            this.borderPath.lineTo(this.maskBitmap.getWidth() - 1, this.maskBitmap.getHeight() - 1);
            this.borderPath.lineTo(0.0f, this.maskBitmap.getHeight() - 1);
            this.borderPath.lineTo(0.0f, 0.0f);
            this.borderPath.close();
            // The view displays the mask itself, so whatever is drawn into maskCanvas shows after
            // invalidate.
            super.setImageBitmap(this.maskBitmap);
        }
    }

    /**
     * Sets the shared mode. Leaving wand mode recycles the snapshot, which disables runThreshold
     * until the next tap. Leaving lasso mode hides the outline and clears the pending flag.
     */
    public void setMode(int newMode) {
        mode = newMode;
        if (mode != this.modeWand) {
            if (this.wandSourceBitmap != null) {
                this.wandSourceBitmap.recycle();
                this.wandSourceBitmap = null;
            }
        }
        if (mode != this.modeLasso) {
            this.pathDrawn = true;
            this.lassoPending = false;
            if (this.lassoBitmap != null) {
                this.lassoBitmap.recycle();
                this.lassoBitmap = null;
            }
        }
    }

    /**
     * offset is in dp. The stored pixel value is divided by zoom like the other sizes.
     */
    public void setOffset(int offset) {
        this.offset = offset;
        this.offsetPx = (int) toZoomed(DisplayUtils.dpToPx(this.context, offset), this.zoom);
        this.skipNextPathDraw = true;
    }

    /**
     * radius is in dp and is the full brush width: 18dp at density 2 and zoom 1 gives brushWidth
     * 36, so the cursor circle is 36 across.
     */
    public void setRadius(int radius) {
        this.brushRadius = DisplayUtils.dpToPx(getContext(), radius);
        this.brushWidth = (int) toZoomed(this.brushRadius, this.zoom);
        this.skipNextPathDraw = true;
    }

    public void setMagnifierView(MagnifierView magnifierView) {
        this.magnifier = magnifierView;
    }

    /**
     * Takes effect on the next fill, since a running fill reads the field as it goes.
     */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
        Log.i("MaskEditorView", String.valueOf(this.historyIndex));
    }

    public void setUndoRedoListener(UndoRedoListener undoRedoListener) {
        this.undoListener = undoRedoListener;
    }

    /**
     * Converts a screen-size length into view units under scale zoomLevel: 36 at zoom 2 gives 18,
     * which the view's scale draws as 36 on screen. zoomLevel must be non-zero.
     */
    public float toZoomed(int value, float zoomLevel) {
        return value / zoomLevel;
    }

    /**
     * Row-major index into a pixel array that is width wide: (3, 2) with width 100 gives 203.
     */
    public int pixelIndex(int x, int y, int width) {
        return x + y * width;
    }

    /**
     * onTouchAction receives the action of every single-pointer event. onModeChanged receives the
     * current mode after each history change, and 5 when a lasso closes.
     */
    public interface ActionListener {
        void onTouchAction(int action);

        void onModeChanged(int mode);
    }

    /**
     * Each call gives whether the action is available and how many entries it could step over.
     */
    public interface UndoRedoListener {
        void onRedoStateChanged(boolean enabled, int count);

        void onUndoStateChanged(boolean enabled, int count);
    }

    /**
     * Turns detector updates into TransformState values. The focus is captured only at gesture
     * begin, so each update's pan is the distance from that starting focus, and the pivot stays
     * there.
     */
    private class ZoomGestureListener extends MultiTouchDetector.MultiTouchListener {
        private RotationTracker lastVector;
        private float focusX;
        private float focusY;

        private ZoomGestureListener() {
            lastVector = new RotationTracker();
        }

        @Override
        public boolean onGestureBegin(View view, MultiTouchDetector detector) {
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();
            lastVector.set(detector.getRotation());
            return true;
        }

        @Override
        public boolean onGestureUpdate(View view, MultiTouchDetector detector) {
            TransformState state = new TransformState();
            // A disabled part gives the neutral value: scale 1 or a zero delta.
            state.scale = scaleEnabled ? detector.getScaleFactor() : 1.0f;
            state.rotation = rotateEnabled ? RotationTracker.getRotationDelta(lastVector, detector.getRotation()) : 0.0f;
            state.translateX = translateEnabled ? detector.getFocusX() - focusX : 0.0f;
            state.translateY = translateEnabled ? detector.getFocusY() - focusY : 0.0f;
            state.pivotX = focusX;
            state.pivotY = focusY;
            state.minScale = minZoom;
            state.maxScale = maxZoom;
            applyTransform(view, state);
            return false;
        }
    }

    /**
     * Runs the wand fill off the UI thread. The pre-fill mask is kept in wandSourceBitmap so
     * runThreshold can refill from it with a new threshold. The fill writes 0 (transparent)
     * into maskBitmap, posted to the UI thread, and records every filled pixel for replay.
     */
    private class MagicWandTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Every pixel this fill cleared, in fill order. It is created in doInBackground and copied
         * into the history entry.
         */
        Vector<Point> filledPoints ;
        int targetColor;

        public MagicWandTask(int pickedColor) {
            this.targetColor = pickedColor;
        }

        /**
         * Pixels whose int value is 0 never match, and the fill writes 0, so cleared pixels stop
         * the fill and are not visited again. Otherwise red, green and blue must each differ by at
         * most threshold; alpha is not compared. Example at 30: target (200,100,50) matches
         * (220,125,79) but not (231,100,50).
         */
        public boolean matchesTarget(int currentColor, int targetColor) {
            if (!(currentColor == 0 || targetColor == 0)) {
                if (currentColor == targetColor) {
                    return true;
                }
                int redDiff = Math.abs(Color.red(currentColor) - Color.red(targetColor));
                int greenDiff = Math.abs(Color.green(currentColor) - Color.green(targetColor));
                int blueDiff = Math.abs(Color.blue(currentColor) - Color.blue(targetColor));
                if (redDiff <= MaskEditorView.this.threshold && greenDiff <= MaskEditorView.this.threshold && blueDiff <= MaskEditorView.this.threshold) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Scanline fill on a copy of the pixels. Each dequeued point that still matches is
         * extended left, then right from x + 1, filling each pixel and queuing matching neighbours
         * above and below. A point may be queued more than once, and the check on dequeue skips
         * any that are already filled.
         */
        private void floodFill(Bitmap imageBitmap, Point point, int sourceColor, int fillColor) {
            if (sourceColor != 0) {
                int[] pixels = new int[(MaskEditorView.this.imageWidth * MaskEditorView.this.imageHeight)];
                imageBitmap.getPixels(pixels, 0, MaskEditorView.this.imageWidth, 0, 0, MaskEditorView.this.imageWidth, MaskEditorView.this.imageHeight);
                Queue<Point> queue = new LinkedList<>();
                queue.add(point);
                while (queue.size() > 0) {
                    Point point1 = queue.poll();
                    if (matchesTarget(pixels[pixelIndex(point1.x, point1.y, MaskEditorView.this.imageWidth)], sourceColor)) {
                        Point point2 = new Point(point1.x + 1, point1.y);
                        // x > 0 stops the leftward walk before column 0, which the check after the
                        // loop fills.
                        while (point1.x > 0 && matchesTarget(pixels[pixelIndex(point1.x, point1.y, MaskEditorView.this.imageWidth)], sourceColor)) {
                            pixels[pixelIndex(point1.x, point1.y, MaskEditorView.this.imageWidth)] = fillColor;
                            this.filledPoints.add(new Point(point1.x, point1.y));
                            if (point1.y > 0 && matchesTarget(pixels[pixelIndex(point1.x, point1.y - 1, MaskEditorView.this.imageWidth)], sourceColor)) {
                                queue.add(new Point(point1.x, point1.y - 1));
                            }
                            if (point1.y + 1 < MaskEditorView.this.imageHeight && matchesTarget(pixels[pixelIndex(point1.x, point1.y + 1, MaskEditorView.this.imageWidth)], sourceColor)) {
                                queue.add(new Point(point1.x, point1.y + 1));
                            }
                            point1.x--;
                        }
                        if (matchesTarget(pixels[pixelIndex(point1.x, point1.y, MaskEditorView.this.imageWidth)], sourceColor)) {
                            pixels[pixelIndex(point1.x, point1.y, MaskEditorView.this.imageWidth)] = fillColor;
                            this.filledPoints.add(new Point(point1.x, point1.y));
                        }
                        // Stops at the right edge or at the first pixel that doesn't match.
                        while (point2.x < MaskEditorView.this.imageWidth && matchesTarget(pixels[pixelIndex(point2.x, point2.y, MaskEditorView.this.imageWidth)], sourceColor)) {
                            pixels[pixelIndex(point2.x, point2.y, MaskEditorView.this.imageWidth)] = fillColor;
                            this.filledPoints.add(new Point(point2.x, point2.y));
                            if (point2.y > 0 && matchesTarget(pixels[pixelIndex(point2.x, point2.y - 1, MaskEditorView.this.imageWidth)], sourceColor)) {
                                queue.add(new Point(point2.x, point2.y - 1));
                            }
                            if (point2.y + 1 < MaskEditorView.this.imageHeight && matchesTarget(pixels[pixelIndex(point2.x, point2.y + 1, MaskEditorView.this.imageWidth)], sourceColor)) {
                                queue.add(new Point(point2.x, point2.y + 1));
                            }
                            point2.x++;
                        }
                        if (point2.x < MaskEditorView.this.imageWidth && matchesTarget(pixels[pixelIndex(point2.x, point2.y, MaskEditorView.this.imageWidth)], sourceColor)) {
                            pixels[pixelIndex(point2.x, point2.y, MaskEditorView.this.imageWidth)] = fillColor;
                            this.filledPoints.add(new Point(point2.x, point2.y));
                        }
                    }
                }
                // The shown mask is written on the UI thread, which draws it.
                MaskEditorView.this.post(new Runnable() {
                    public void run() {
                        imageBitmap.setPixels(pixels, 0, MaskEditorView.this.imageWidth, 0, 0, MaskEditorView.this.imageWidth, MaskEditorView.this.imageHeight);
                    }
                });
            }
        }

        /**
         * Does nothing when the tapped colour is the int value 0.
         */
        @Override
        protected Bitmap doInBackground(Void... params) {
            if (this.targetColor != 0) {
                this.filledPoints = new Vector<>();
                // Snapshot taken before the fill, so runThreshold can refill from the untouched
                // mask.
                MaskEditorView.this.wandSourceBitmap = MaskEditorView.this.maskBitmap.copy(MaskEditorView.this.maskBitmap.getConfig(), true);
                // The seed is copied because the fill moves the x of the first queued point in
                // place.
                floodFill(MaskEditorView.this.maskBitmap, new Point(MaskEditorView.this.seedPoint), this.targetColor, 0);
                // The history and its listeners change on the UI thread, after the mask (posted by
                // floodFill), where undo, redo, touches and drawing use them.
                MaskEditorView.this.post(new Runnable() {
                    public void run() {
                        MaskEditorView.this.strokePaths.add(MaskEditorView.this.historyIndex + 1, new Path());
                        MaskEditorView.this.strokeWidths.add(MaskEditorView.this.historyIndex + 1, MaskEditorView.this.brushWidth);
                        MaskEditorView.this.strokeModes.add(MaskEditorView.this.historyIndex + 1, MaskEditorView.this.modeWand);
                        MaskEditorView.this.strokeSquares.add(MaskEditorView.this.historyIndex + 1, MaskEditorView.this.squareMode);
                        MaskEditorView.this.strokePoints.add(MaskEditorView.this.historyIndex + 1, new Vector(filledPoints));
                        MaskEditorView.this.strokeFlags.add(MaskEditorView.this.historyIndex + 1, MaskEditorView.this.strokeFlag);
                        MaskEditorView.this.historyIndex = MaskEditorView.this.historyIndex + 1;
                        // Marks this entry as the tap that later refills replace on replay.
                        MaskEditorView.this.wandIndex = MaskEditorView.this.historyIndex;
                        discardRedoHistory();
                        MaskEditorView.this.skipNextPathDraw = true;
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MaskEditorView.this.progressDialog = new ProgressDialog(MaskEditorView.this.getContext(), R.style.AppCompatAlertDialogStyle);
            MaskEditorView.this.progressDialog.setMessage(MaskEditorView.this.context.getResources().getString(R.string.processing) + "...");
            MaskEditorView.this.progressDialog.setCancelable(false);
            MaskEditorView.this.progressDialog.show();
        }

        /**
         * Called from the runnable that doInBackground posts, so the listener callbacks here run
         * on the UI thread.
         */
        private void discardRedoHistory() {
            int count = MaskEditorView.this.strokePaths.size();
            int i = MaskEditorView.this.historyIndex + 1;
            for (; count > i; count = MaskEditorView.this.strokePaths.size()) {
                MaskEditorView.this.strokePaths.remove(i);
                MaskEditorView.this.strokeWidths.remove(i);
                MaskEditorView.this.strokeModes.remove(i);
                MaskEditorView.this.strokeSquares.remove(i);
                MaskEditorView.this.strokePoints.remove(i);
                MaskEditorView.this.strokeFlags.remove(i);
            }
            if (MaskEditorView.this.undoListener != null) {
                MaskEditorView.this.undoListener.onUndoStateChanged(true, MaskEditorView.this.historyIndex + 1);
                MaskEditorView.this.undoListener.onRedoStateChanged(false, MaskEditorView.this.strokeModes.size() - (MaskEditorView.this.historyIndex + 1));
            }
            if (MaskEditorView.this.actionListener != null) {
                MaskEditorView.this.actionListener.onModeChanged(MaskEditorView.mode);
            }
        }

        @Override// Update the UI to inform the user that processing is complete
        protected void onPostExecute(Bitmap bitmap) {
            MaskEditorView.this.progressDialog.dismiss();
            MaskEditorView.this.progressDialog = null;
            MaskEditorView.this.invalidate();
            MaskEditorView.this.processing = false;
        }
    }

    /**
     * Re-runs the wand fill from wandSourceBitmap and writes the whole result into maskBitmap. The
     * mask becomes the pre-wand snapshot with the new fill, and a new history entry is added after
     * the earlier wand entry. Replay leaves that earlier entry out, as the mask did (see
     * wandIndex).
     */
    private class ThresholdTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Pixels this refill cleared. Replay zeroes them when this entry is applied.
         */
        Vector<Point> filledPoints ;
        int targetColor;

        public ThresholdTask(int pickedColor) {
            this.targetColor = pickedColor;
        }

        public boolean matchesTarget(int currentColor, int targetColor) {
            if (!(currentColor == 0 || targetColor == 0)) {
                if (currentColor == targetColor) {
                    return true;
                }
                int redDiff = Math.abs(Color.red(currentColor) - Color.red(targetColor));
                int greenDiff = Math.abs(Color.green(currentColor) - Color.green(targetColor));
                int blueDiff = Math.abs(Color.blue(currentColor) - Color.blue(targetColor));
                if (redDiff <= MaskEditorView.this.threshold && greenDiff <= MaskEditorView.this.threshold && blueDiff <= MaskEditorView.this.threshold) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Same scanline fill as the wand task's, but it always reads the pre-wand snapshot, so a
         * new threshold replaces the earlier fill instead of adding to it.
         */
        private void floodFill(Point point, int sourceColor, int fillColor) {
            if (sourceColor != 0) {
                int[] pixels = new int[(MaskEditorView.this.imageWidth * MaskEditorView.this.imageHeight)];
                MaskEditorView.this.wandSourceBitmap.getPixels(pixels, 0, MaskEditorView.this.imageWidth, 0, 0, MaskEditorView.this.imageWidth, MaskEditorView.this.imageHeight);
                Queue<Point> queue = new LinkedList<>();
                queue.add(point);
                while (queue.size() > 0) {
                    Point point1 = queue.poll();
                    if (matchesTarget(pixels[pixelIndex(point1.x, point1.y, MaskEditorView.this.imageWidth)], sourceColor)) {
                        Point point2 = new Point(point1.x + 1, point1.y);
                        while (point1.x > 0 && matchesTarget(pixels[pixelIndex(point1.x, point1.y, MaskEditorView.this.imageWidth)], sourceColor)) {
                            pixels[pixelIndex(point1.x, point1.y, MaskEditorView.this.imageWidth)] = fillColor;
                            this.filledPoints.add(new Point(point1.x, point1.y));
                            if (point1.y > 0 && matchesTarget(pixels[pixelIndex(point1.x, point1.y - 1, MaskEditorView.this.imageWidth)], sourceColor)) {
                                queue.add(new Point(point1.x, point1.y - 1));
                            }
                            if (point1.y + 1 < MaskEditorView.this.imageHeight && matchesTarget(pixels[pixelIndex(point1.x, point1.y + 1, MaskEditorView.this.imageWidth)], sourceColor)) {
                                queue.add(new Point(point1.x, point1.y + 1));
                            }
                            point1.x--;
                        }
                        if (matchesTarget(pixels[pixelIndex(point1.x, point1.y, MaskEditorView.this.imageWidth)], sourceColor)) {
                            pixels[pixelIndex(point1.x, point1.y, MaskEditorView.this.imageWidth)] = fillColor;
                            this.filledPoints.add(new Point(point1.x, point1.y));
                        }
                        while (point2.x < MaskEditorView.this.imageWidth && matchesTarget(pixels[pixelIndex(point2.x, point2.y, MaskEditorView.this.imageWidth)], sourceColor)) {
                            pixels[pixelIndex(point2.x, point2.y, MaskEditorView.this.imageWidth)] = fillColor;
                            this.filledPoints.add(new Point(point2.x, point2.y));
                            if (point2.y > 0 && matchesTarget(pixels[pixelIndex(point2.x, point2.y - 1, MaskEditorView.this.imageWidth)], sourceColor)) {
                                queue.add(new Point(point2.x, point2.y - 1));
                            }
                            if (point2.y + 1 < MaskEditorView.this.imageHeight && matchesTarget(pixels[pixelIndex(point2.x, point2.y + 1, MaskEditorView.this.imageWidth)], sourceColor)) {
                                queue.add(new Point(point2.x, point2.y + 1));
                            }
                            point2.x++;
                        }
                        if (point2.x < MaskEditorView.this.imageWidth && matchesTarget(pixels[pixelIndex(point2.x, point2.y, MaskEditorView.this.imageWidth)], sourceColor)) {
                            pixels[pixelIndex(point2.x, point2.y, MaskEditorView.this.imageWidth)] = fillColor;
                            this.filledPoints.add(new Point(point2.x, point2.y));
                        }
                    }
                }
                MaskEditorView.this.post(new Runnable() {
                    public void run() {
                        MaskEditorView.this.maskBitmap.setPixels(pixels, 0, MaskEditorView.this.imageWidth, 0, 0, MaskEditorView.this.imageWidth, MaskEditorView.this.imageHeight);
                    }
                });
            }
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            if (this.targetColor != 0) {
                this.filledPoints = new Vector<>();
                // A copy of the seed, since the fill moves the first point's x in place.
                floodFill(new Point(MaskEditorView.this.seedPoint), this.targetColor, 0);
                // As in MagicWandTask, the history and its listeners change on the UI thread.
                MaskEditorView.this.post(new Runnable() {
                    public void run() {
                        // Either branch inserts a wand entry at historyIndex + 1 holding this
                        // refill's pixels.
                        if (MaskEditorView.this.historyIndex < 0) {
                            MaskEditorView.this.strokePaths.add(MaskEditorView.this.historyIndex + 1, new Path());
                            MaskEditorView.this.strokeWidths.add(MaskEditorView.this.historyIndex + 1, MaskEditorView.this.brushWidth);
                            MaskEditorView.this.strokeModes.add(MaskEditorView.this.historyIndex + 1, MaskEditorView.this.modeWand);
                            MaskEditorView.this.strokeSquares.add(MaskEditorView.this.historyIndex + 1, MaskEditorView.this.squareMode);
                            MaskEditorView.this.strokePoints.add(MaskEditorView.this.historyIndex + 1, new Vector(filledPoints));
                        } else {
                            MaskEditorView.this.strokePaths.add(MaskEditorView.this.historyIndex + 1, new Path());
                            MaskEditorView.this.strokeWidths.add(MaskEditorView.this.historyIndex + 1, MaskEditorView.this.brushWidth);
                            MaskEditorView.this.strokeModes.add(MaskEditorView.this.historyIndex + 1, MaskEditorView.this.modeWand);
                            MaskEditorView.this.strokeSquares.add(MaskEditorView.this.historyIndex + 1, MaskEditorView.this.squareMode);
                            MaskEditorView.this.strokePoints.add(MaskEditorView.this.historyIndex + 1, new Vector(filledPoints));
                        }
                        // false when the entry below is the tap's entry or an earlier refill of it:
                        // this refill then takes its place on replay, as it did in the mask.
                        MaskEditorView.this.strokeFlags.add(MaskEditorView.this.historyIndex + 1, MaskEditorView.this.historyIndex < MaskEditorView.this.wandIndex);
                        // Advance onto the new entry, then drop anything above it.
                        MaskEditorView.this.historyIndex = MaskEditorView.this.historyIndex + 1;
                        discardRedoHistory();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Shows the same dialog as the wand task, which can't be cancelled.
            super.onPreExecute();
            MaskEditorView.this.progressDialog = new ProgressDialog(MaskEditorView.this.getContext(), R.style.AppCompatAlertDialogStyle);
            MaskEditorView.this.progressDialog.setMessage(MaskEditorView.this.context.getResources().getString(R.string.processing) + "...");
            MaskEditorView.this.progressDialog.setCancelable(false);
            MaskEditorView.this.progressDialog.show();
        }

        /**
         * Unlike the wand task's version, this one doesn't call onModeChanged.
         */
        private void discardRedoHistory() {
            int count = MaskEditorView.this.strokePaths.size();
            int i = MaskEditorView.this.historyIndex + 1;
            for (; count > i; count = MaskEditorView.this.strokePaths.size()) {
                MaskEditorView.this.strokePaths.remove(i);
                MaskEditorView.this.strokeWidths.remove(i);
                MaskEditorView.this.strokeModes.remove(i);
                MaskEditorView.this.strokeSquares.remove(i);
                MaskEditorView.this.strokePoints.remove(i);
                MaskEditorView.this.strokeFlags.remove(i);
            }
            if (MaskEditorView.this.undoListener != null) {
                MaskEditorView.this.undoListener.onUndoStateChanged(true, MaskEditorView.this.historyIndex + 1);
                MaskEditorView.this.undoListener.onRedoStateChanged(false, MaskEditorView.this.strokeModes.size() - (MaskEditorView.this.historyIndex + 1));
            }
        }

        @Override// Update the UI to inform the user that processing is complete
        protected void onPostExecute(Bitmap bitmap) {
            // Dismisses the dialog and allows the next task.
            MaskEditorView.this.progressDialog.dismiss();
            MaskEditorView.this.invalidate();
            MaskEditorView.this.processing = false;
        }
    }

    /**
     * Values of one gesture update for applyTransform. scale is a factor on the current scale, the
     * translate fields hold the pan from the gesture's starting focus, the pivot is that focus,
     * and minScale and maxScale bound the result.
     */
    private class TransformState {
        public float scale;
        public float rotation;
        public float translateX;
        public float translateY;
        public float pivotX;
        public float pivotY;
        public float minScale;
        public float maxScale;
    }
}
