package com.evsaria.aspm.editor.touch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Routes touches by mode: 1 goes to the brush controller, 2 to the radial controller, 0 to
 * neither. Views exist only after setImages with isPair true.
 */
public class EditorController {
    private Activity activity;
    private LinearMaskView imageView;
    private RelativeLayout container;
    private int mode;

    private GuideLinesView drawingView;
    private Bitmap bitmapDst;
    private Context context;
    private TouchController touchController;
    private BlurTouchController brushController;
    private Bitmap bitmapSrc;
    private RadialShiftView sourceView;
    private CircleBlurView overlayView;

    private int viewWidth;
    private int viewHeight;
    private int screenWidth;
    private int screenHeight;

    private double scale;

    public EditorController(Activity activity, RelativeLayout containerView) {
        this.activity = activity;
        container = containerView;
        init();
    }

    private void createDrawingView() {
        // Uses the container's current height, which is 0 if it has not been laid out yet.
        drawingView = new GuideLinesView(context, viewWidth, container.getHeight(), scale);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        params.addRule(10);
        drawingView.setLayoutParams(params);
        // 8 is View.GONE. Center and radius match TouchController's defaults, (w/2, w/2) and
        // 0.1875 × w.
        drawingView.drawGuides((float) (screenWidth / 2), (float) (screenWidth / 2), 0.0f, ((float) screenWidth) * 0.1875f);
        drawingView.setVisibility(8);
        container.addView(drawingView);
    }

    private void createImageView() {
        imageView = new LinearMaskView(context, viewWidth, container.getHeight(), scale);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        imageView.drawLinearMask(1, (float) (screenWidth / 2), (float) (screenWidth / 2), 0.0f, ((float) screenWidth) * 0.1875f, bitmapDst, bitmapSrc);
        imageView.setVisibility(8);
        container.addView(imageView);
    }

    private void createSourceView() {
        sourceView = new RadialShiftView(context, viewWidth, container.getHeight(), scale);
        sourceView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        sourceView.drawRadialMask(1, (float) (screenWidth / 2), (float) (screenWidth / 2), ((float) screenWidth) * 0.1875f, bitmapDst, bitmapSrc);
        sourceView.setVisibility(8);
        container.addView(sourceView);
    }

    private void createOverlayView() {
        overlayView = new CircleBlurView(context, viewWidth, container.getHeight(), scale);
        overlayView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        overlayView.drawBlurCircle((float) (screenWidth / 2), (float) (screenWidth / 2), ((float) screenWidth) * 0.1875f);
        overlayView.setVisibility(8);
        container.addView(overlayView);
    }

    private void init() {
        context = activity;
        initDimensions();
    }

    private void initDimensions() {
        touchController = new TouchController(context);
        brushController = new BlurTouchController(context);
        mode = 0;
        screenWidth = EditorUtils.getScreenWidth(context);
        screenHeight = EditorUtils.getScreenHeight(context);
        viewWidth = screenWidth;
        viewHeight = screenHeight;
        // viewWidth equals the screen width here, so scale is 1.0.
        scale = ((double) EditorUtils.getScreenWidth(context)) / (((double) viewWidth) + 0.0d);
    }

    /**
     * Later views draw on top, so the overlay view is the topmost.
     */
    private void createViews() {
        createImageView();
        createDrawingView();
        createSourceView();
        createOverlayView();
    }

    public void bindViews() {
        brushController.setViews(imageView, drawingView, bitmapSrc, bitmapDst);
        touchController.init(sourceView, overlayView, bitmapSrc, bitmapDst);
    }

    /**
     * Mode 0 hides both effect views. Mode 1 shows the brush mask, and mode 2 shows the radial
     * editor. Before the views exist, the view changes are skipped.
     */
    public void setMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case 0:
                if (sourceView != null && imageView != null) {
                    sourceView.setVisibility(8);
                    imageView.setVisibility(8);
                    return;
                }
                return;
            case 1:
                if (sourceView != null && brushController != null) {
                    sourceView.setVisibility(8);
                    brushController.showMask();
                    return;
                }
                return;
            case 2:
                if (imageView != null && touchController != null) {
                    imageView.setVisibility(8);
                    touchController.showEditor();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * With isPair false, only the bitmaps are stored. Each call with true adds another set of
     * views to the container.
     */
    public void setImages(boolean isPair, Bitmap src, Bitmap dst) {
        bitmapSrc = src;
        bitmapDst = dst;
        if (isPair) {
            createViews();
            bindViews();
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (mode) {
            case 1:
                return brushController.onTouchEvent(event);
            case 2:
                return touchController.onTouchEvent(event);
            // Other modes consume the event without acting on it.
            default:
                return true;
        }
    }
}
