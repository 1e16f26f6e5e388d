/*
 * Serializes a ClipArtEntity holding a small bitmap with Java object streams, reads it back, and
 * requires every pixel of the bitmap it returns to equal the original's.
 */
package com.evsaria.aspm.utils;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class JSONResponseTest {

    @Test
    public void clipArtKeepsItsBitmapExactlyThroughSerialization() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int[] pixels = {0x00000000, 0xFFFF0000, 0x8000FF00, 0xFF123456, 0x400000FF, 0xFFFFFFFF};
        // Six colours with differing alpha, laid out 3 wide and 2 high.
        Bitmap bitmap = Bitmap.createBitmap(pixels, 3, 2, Bitmap.Config.ARGB_8888);
        JSONResponse.ClipArtEntity clipArt = JSONResponse.createClipArtEntity("sticker");
        clipArt.setBitmap(context, bitmap);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(clipArt);
        }
        JSONResponse.ClipArtEntity read;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            read = (JSONResponse.ClipArtEntity) in.readObject();
        }

        Bitmap back = read.getBitmap(context);
        int[] expected = new int[6];
        // With offset 0 and stride 3, getPixels reads all six pixels in row order. The expected
        // values come from the source bitmap, so the check is against what that bitmap actually
        // holds.
        bitmap.getPixels(expected, 0, 3, 0, 0, 3, 2);
        int[] actual = new int[6];
        back.getPixels(actual, 0, 3, 0, 0, 3, 2);
        assertArrayEquals(expected, actual);
    }
}
