/*
 * Turns bitmaps into PNG bytes and decodes such bytes back into bitmaps. It does this through one
 * instance that getInstance creates on first call and then keeps.
 */
package com.asipreference;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * The app's store helper; here it turns bitmaps into bytes and back for the serializable art
 * entities of JSONResponse. PNG keeps every pixel and the alpha.
 */
public class AISPreference {

    private static AISPreference instance;

    public static synchronized AISPreference getInstance(Context context) {
        // getInstance is synchronized, so two threads calling it at once cannot each create an
        // instance.
        if (instance == null) {
            instance = new AISPreference();
        }
        return instance;
    }

    public byte[] serializeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect and the bytes decode back to
        // the same pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Null when the bytes are no image.
     */
    public Bitmap deserializeBitmap(byte[] bytes) {
        // The array must not be null, since its length is read here.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
