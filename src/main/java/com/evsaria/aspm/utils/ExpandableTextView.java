package com.evsaria.aspm.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.evsaria.aspm.R;

/**
 * Shows originalText, cut to trimLength with "...more" appended while trimmed is true; a click
 * clears it, so the full text shows.
 */
public class ExpandableTextView extends AppCompatTextView {

    private boolean trimmed = true;
    private CharSequence originalText;
    private CharSequence displayText;
    private int trimLength;
    private BufferType bufferType;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads trimLength, using 150 when it is not set. The parent constructor has already set
        // the layout's text with a trim length of 0, so setTrimLength rebuilds and shows it.
        final TypedArray customAttributesAttrs =
                context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        setTrimLength(customAttributesAttrs.getInt(R.styleable.ExpandableTextView_trimLength, 150));
        // The TypedArray must be recycled once read.
        customAttributesAttrs.recycle();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                trimmed = false;
                updateDisplayedText();
                requestFocusFromTouch();
            }
        });
    }

    /**
     * Builds from the originalText field, not the argument, so originalText must be assigned
     * first. With trimLength 150 and 200 chars, the result is the first 151 chars plus "...more",
     * 158 in all. Null or short text comes back unchanged.
     */
    private CharSequence buildTrimmedText(CharSequence text) {
        if (originalText != null && originalText.length() > trimLength) {
            // The length is above trimLength, so trimLength + 1 never runs past the end.
            return new SpannableStringBuilder(originalText, 0, trimLength + 1)
                    .append("...")
                    .append("more");
        } else {
            return originalText;
        }
    }

    private void updateDisplayedText() {
        // Calls super.setText so that originalText is not overwritten with the text being shown.
        super.setText(getDisplayableText(), bufferType);
    }

    /**
     * Returns the trimmed text while trimmed is true, otherwise the full text.
     */
    private CharSequence getDisplayableText() {
        return trimmed ? displayText : originalText;
    }

    public CharSequence getOriginalText() {
        return originalText;
    }

    public int getTrimLength() {
        return trimLength;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        originalText = text;
        displayText = buildTrimmedText(text);
        bufferType = type;
        updateDisplayedText();
    }

    /**
     * Rebuilds from the stored full text and shows it again with the last buffer type.
     */
    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        displayText = buildTrimmedText(originalText);
        updateDisplayedText();
    }
}
