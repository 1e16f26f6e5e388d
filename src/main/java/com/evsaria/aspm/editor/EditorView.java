package com.evsaria.aspm.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evsaria.aspm.R;

/**
 * Layout with one ImageView, centered and filling the parent, that holds the source image.
 */
public class EditorView extends RelativeLayout {

    private ImageView source;

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        source = new ImageView(getContext());
        // Fixed id 1 lets layout rules refer to this view.
        source.setId(1);
        source.setAdjustViewBounds(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        // 13 is CENTER_IN_PARENT; -1 is RelativeLayout.TRUE.
        params.addRule(13, -1);
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.EditorView);
            // Index 0 is the first attribute of the EditorView styleable. Without that attribute,
            // no image is set.
            Drawable image = ta.getDrawable(0);
            if (image != null) {
                source.setImageDrawable(image);
            }
            ta.recycle();
        }
        RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(-1, -2);
        maskParams.addRule(13, -1);
        maskParams.addRule(6, 1);
        maskParams.addRule(8, 1);
        addView(source, params);
    }

    public ImageView getSource() {
        // Every call forces FIT_XY, which stretches the image to the view bounds.
        source.setScaleType(ImageView.ScaleType.FIT_XY);
        return source;
    }
}
