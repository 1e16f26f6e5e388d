/*
 * Owns two effect editors, a linear mask and a radial shift with its circle overlay, and creates
 * the views they draw into inside a container layout. The constructor only measures the screen and
 * creates both touch controllers. setImages stores the source and destination bitmaps and, when
 * asked, creates four views and gives them and the bitmaps to the controllers. setMode then
 * chooses which editor is shown, and onTouchEvent forwards touches to that editor.
 */
package com.evsaria.aspm.editor.touch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Routes touches by mode: 1 goes to the linear controller, 2 to the radial controller, 0 to
 * neither. Views exist only after setImages with addViews true.
 */
public class EditorController {
    private Activity activity;
    private LinearMaskView linearMaskView;
    private RelativeLayout container;
    /**
     * 0, 1 or 2, read by onTouchEvent on every event.
     */
    private int mode;

    private GuideLinesView guideView;
    private Bitmap bitmapDst;
    private Context context;
    private TouchController touchController;
    private BlurTouchController linearController;
    private Bitmap bitmapSrc;
    private RadialShiftView sourceView;
    private CircleBlurView overlayView;

    private int viewWidth;
    private int viewHeight;
    private int screenWidth;
    private int screenHeight;

    /**
     * Always 1.0, because viewWidth is set to the screen width; it is passed to each view.
     */
    private double scale;

    public EditorController(Activity activity, RelativeLayout containerView) {
        this.activity = activity;
        container = containerView;
        init();
    }

    private void createGuideView() {
        // Views take the container's current height, which is 0 before the container has been laid
        // out, so views should be created after layout.
        guideView = new GuideLinesView(context, viewWidth, container.getHeight(), scale);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        guideView.setLayoutParams(params);
        // Center and radius match TouchController's defaults, (w/2, w/2) and 0.1875 × w.
        guideView.drawGuides((float) (screenWidth / 2), (float) (screenWidth / 2), 0.0f, screenWidth * 0.1875f);
        guideView.setVisibility(View.GONE);
        container.addView(guideView);
    }

    private void createLinearMaskView() {
        linearMaskView = new LinearMaskView(context, viewWidth, container.getHeight(), scale);
        linearMaskView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts in mode 1 at the default center and radius. Halving is done on ints, so a 1081 px
        // width gives a center at 540.0.
        linearMaskView.drawLinearMask(1, (float) (screenWidth / 2), (float) (screenWidth / 2), 0.0f, screenWidth * 0.1875f, bitmapDst, bitmapSrc);
        linearMaskView.setVisibility(View.GONE);
        container.addView(linearMaskView);
    }

    private void createSourceView() {
        sourceView = new RadialShiftView(context, viewWidth, container.getHeight(), scale);
        sourceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sourceView.drawRadialMask(1, (float) (screenWidth / 2), (float) (screenWidth / 2), screenWidth * 0.1875f, bitmapDst, bitmapSrc);
        sourceView.setVisibility(View.GONE);
        container.addView(sourceView);
    }

    private void createOverlayView() {
        overlayView = new CircleBlurView(context, viewWidth, container.getHeight(), scale);
        overlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlayView.drawBlurCircle((float) (screenWidth / 2), (float) (screenWidth / 2), screenWidth * 0.1875f);
        overlayView.setVisibility(View.GONE);
        container.addView(overlayView);
    }

    private void init() {
        context = activity;
        initDimensions();
    }

    private void initDimensions() {
        touchController = new TouchController(context);
        linearController = new BlurTouchController(context);
        mode = 0;
        screenWidth = EditorUtils.getScreenWidth(context);
        screenHeight = EditorUtils.getScreenHeight(context);
        viewWidth = screenWidth;
        viewHeight = screenHeight;
        scale = (double) EditorUtils.getScreenWidth(context) / viewWidth;
    }

    /**
     * Add order sets drawing order: the linear mask at the bottom, then the guides, the radial
     * view, and the circle overlay on top. All four start hidden.
     */
    private void createViews() {
        createLinearMaskView();
        createGuideView();
        createSourceView();
        createOverlayView();
    }

    /**
     * The controllers keep the references passed here, so this must run after createViews for them
     * to get real views. TouchController also loads its animations at this point.
     */
    public void bindViews() {
        linearController.setViews(linearMaskView, guideView, bitmapSrc, bitmapDst);
        touchController.init(sourceView, overlayView, bitmapSrc, bitmapDst);
    }

    /**
     * Mode 0 hides both effect views. Mode 1 shows the linear mask, and mode 2 shows the radial
     * editor. Before the views exist, the view changes are skipped.
     */
    public void setMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case 0:
                if (sourceView != null && linearMaskView != null) {
                    sourceView.setVisibility(View.GONE);
                    linearMaskView.setVisibility(View.GONE);
                    return;
                }
                return;
            case 1:
                if (sourceView != null && linearController != null) {
                    sourceView.setVisibility(View.GONE);
                    // Showing the linear mask is left to its controller, which holds the mask and
                    // guide views.
                    linearController.showMask();
                    return;
                }
                return;
            case 2:
                if (linearMaskView != null && touchController != null) {
                    linearMaskView.setVisibility(View.GONE);
                    // Makes the radial view visible and runs the overlay fade sequence.
                    touchController.showEditor();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * With addViews false, only the bitmaps are stored. Each call with true adds another set of
     * views to the container.
     */
    public void setImages(boolean addViews, Bitmap src, Bitmap dst) {
        bitmapSrc = src;
        bitmapDst = dst;
        if (addViews) {
            createViews();
            bindViews();
        }
    }

    /**
     * Mode 0 and any unknown mode return true without acting, so the event is reported as handled.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (mode) {
            case 1:
                return linearController.onTouchEvent(event);
            case 2:
                return touchController.onTouchEvent(event);
            default:
                return true;
        }
    }
}
