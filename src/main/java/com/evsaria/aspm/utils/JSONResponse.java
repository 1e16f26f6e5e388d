/*
 * Holds serializable descriptions of text and image overlays, each created with default values by
 * one of the two static factories and then adjusted through setters. Layout positions are stored
 * as a RelativeLayoutParams snapshot, because RelativeLayout.LayoutParams does not implement
 * Serializable. They are turned back into a fresh LayoutParams on every read. Clip-art images are
 * stored as bytes produced by AISPreference and rebuilt into a Bitmap on each getBitmap call.
 */
package com.evsaria.aspm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.asipreference.AISPreference;

import java.io.Serializable;

public class JSONResponse implements Serializable{
    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    public JSONResponse(){}
    
    public static class TextArtEntity implements Serializable{
        private static final long serialVersionUID = 1L;
        private float positionX;
        private float positionY;
        private float boxWidth;
        private float boxHeight;
        private float rotation;
        private String text;
        private String placeholder;
        private String textColor;
        private String fontFamily;
        private float outlineWidth;
        private String outlineColor;
        private int opacity;
        private String fontName;
        private String fontFile;
        private float shadowOffsetX;
        private float shadowOffsetY;
        private float shadowRadius;
        private String shadowColor;
        /**
         * The bold and flipped flags are stored as ints rather than booleans; only the value 1
         * reads as true.
         */
        private int bold;
        private int flipped;
        /**
         * This field holds a serializable copy; a RelativeLayout.LayoutParams field here would
         * make serialization throw NotSerializableException.
         */
        private RelativeLayoutParams layoutParams;
        private int gravity;

        public float getPositionX() {
            return positionX;
        }

        public float getPositionY() {
            return positionY;
        }

        public float getBoxWidth() {
            return boxWidth;
        }

        public float getBoxHeight() {
            return boxHeight;
        }

        public float getRotation() {
            return rotation;
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public String getFontName() {
            return fontName;
        }

        public String getFontFile() {
            return fontFile;
        }

        public float getShadowOffsetX() {
            return shadowOffsetX;
        }

        public float getShadowOffsetY() {
            return shadowOffsetY;
        }

        public float getShadowRadius() {
            return shadowRadius;
        }

        public String getShadowColor() {
            return shadowColor;
        }

        public boolean isBold() {
            return bold == 1;
        }
        public boolean isFlipped() {
            return flipped == 1;
        }

        /**
         * Maps 0 to 1 and any other value to 0, so after one toggle the flag is always 0 or 1.
         */
        public void toggleFlipped() {
            flipped = flipped == 0 ? 1 : 0;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        public void setOpacity(int opacity) {
            this.opacity = opacity;
        }

        public void setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
        }

        /**
         * Takes a snapshot of the width, height and four margins, so later edits to the passed
         * object do not reach the entity. A null argument throws NullPointerException inside
         * copyFrom.
         */
        public void setLayoutParams(RelativeLayout.LayoutParams layoutParams) {
            this.layoutParams = new RelativeLayoutParams();
            this.layoutParams.copyFrom(layoutParams);
        }

        /**
         * Builds a new object on each call, so changes made to the returned params are kept only
         * if passed back through setLayoutParams. Returns null until a layout has been set.
         */
        public RelativeLayout.LayoutParams getLayoutParams() {
            return layoutParams == null ? null : layoutParams.toLayoutParams();
        }
    }

    public static class ClipArtEntity implements Serializable{
        private static final long serialVersionUID = 1L;
        private float scaleX;
        private float scaleY;
        private float boxWidth;
        private float boxHeight;
        private float rotation;
        private String imageName;
        private int opacity;
        private int flipped;
        private int tint;
        private String clipArtKey;
        /**
         * The image is kept as bytes instead of a Bitmap so the entity stays serializable.
         */
        private byte[] imageBytes;
        RelativeLayoutParams layoutParams;
        private boolean locked;

        /**
         * Decodes the stored bytes on every call, so each call yields a separate Bitmap. Returns
         * null when no image has been set.
         */
        public Bitmap getBitmap(Context context) {
            return imageBytes == null ? null : AISPreference
                    .getInstance(context).deserializeBitmap(imageBytes);
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getBoxWidth() {
            return boxWidth;
        }

        public float getBoxHeight() {
            return boxHeight;
        }

        public float getRotation() {
            return rotation;
        }

        public boolean isFlipped() {
            return flipped == 1;
        }

        public void toggleFlipped() {
            flipped = flipped == 0 ? 1 : 0;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        public void setTint(int tint) {
            this.tint = tint;
        }

        /**
         * Only the serialized bytes are kept, replacing any earlier image; the passed Bitmap
         * itself is not retained.
         */
        public void setBitmap(Context context, Bitmap bitmap) {
            this.imageBytes = AISPreference.getInstance(context).serializeBitmap(bitmap);
        }

        public void setLayoutParams(RelativeLayout.LayoutParams layoutParams) {
            this.layoutParams = new RelativeLayoutParams();
            this.layoutParams.copyFrom(layoutParams);
        }

        public RelativeLayout.LayoutParams getLayoutParams() {
            return layoutParams == null ? null : layoutParams.toLayoutParams();
        }

        public void setImageName(String imageName) {
            this.imageName = imageName;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }
    }

    /**
     * The defaults are a scale of 2 on both axes, a 30 by 30 box, no rotation, full opacity 255,
     * white tint, not flipped and not locked. Layout params stay null, so getLayoutParams returns
     * null until setLayoutParams is called.
     */
    public static ClipArtEntity createClipArtEntity(String key) {
        ClipArtEntity clipArtEntity = new ClipArtEntity();
        clipArtEntity.scaleX = 2;
        clipArtEntity.scaleY = 2;
        clipArtEntity.boxWidth = 30;
        clipArtEntity.boxHeight = 30;
        clipArtEntity.rotation = 0;
        clipArtEntity.imageName = "";
        clipArtEntity.opacity = 255;
        clipArtEntity.flipped = 0;
        clipArtEntity.tint = Color.WHITE;
        clipArtEntity.clipArtKey = key;
        clipArtEntity.locked = false;
        clipArtEntity.layoutParams = null;
        return clipArtEntity;
    }

    /**
     * The defaults are a 50 by 30 box at position 5,5, black text, centered gravity, and opacity
     * 100 rather than the 255 used for clip art. Font, outline and shadow fields start as empty
     * strings or zeros. Layout params stay null until setLayoutParams is called.
     */
    public static TextArtEntity createTextArtEntity(String text) {
        TextArtEntity artEntity = new TextArtEntity();
        artEntity.positionX = 5;
        artEntity.positionY = 5;
        artEntity.boxWidth = 50;
        artEntity.boxHeight = 30;
        artEntity.rotation = 0;
        artEntity.text = text;
        artEntity.placeholder = "Double tap to edit";
        artEntity.textColor = "#000000";
        artEntity.fontFamily = "";
        artEntity.outlineWidth = 0;
        artEntity.outlineColor = "";
        artEntity.opacity = 100;
        artEntity.fontName = "";
        artEntity.fontFile = "";
        artEntity.shadowOffsetX = 0;
        artEntity.shadowOffsetY = 0;
        artEntity.shadowRadius = 0;
        artEntity.shadowColor = "";
        artEntity.bold = 0;
        artEntity.flipped = 0;
        artEntity.layoutParams = null;
        artEntity.gravity = Gravity.CENTER;
        return artEntity;
    }

}
