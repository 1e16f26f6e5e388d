/*
 * Builds a RelativeLayout holding one ImageView that fills the layout and is centered in it. When
 * the layout is inflated from XML, the photo_src attribute, if present, supplies the image.
 * getSource hands that ImageView to callers after switching it to stretch-to-fit scaling.
 */
package com.evsaria.aspm.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evsaria.aspm.R;

public class EditorView extends RelativeLayout {

    /**
     * Created in init and added as this layout's only child.
     */
    private ImageView source;

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        source = new ImageView(getContext());
        // Fixed id 1 so that layout rules can refer to this view by id.
        source.setId(1);
        source.setAdjustViewBounds(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.EditorView);
            // Without photo_src, no image is set.
            Drawable image = ta.getDrawable(R.styleable.EditorView_photo_src);
            if (image != null) {
                source.setImageDrawable(image);
            }
            // Returns the TypedArray to the framework; the drawable has already been read from it.
            ta.recycle();
        }
        RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        maskParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        maskParams.addRule(RelativeLayout.ALIGN_TOP, 1);
        maskParams.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
        addView(source, params);
    }

    /**
     * Each call sets FIT_XY scaling before returning the view. That scaling stretches the image to
     * the view bounds without keeping its aspect ratio.
     */
    public ImageView getSource() {
        source.setScaleType(ImageView.ScaleType.FIT_XY);
        return source;
    }
}
