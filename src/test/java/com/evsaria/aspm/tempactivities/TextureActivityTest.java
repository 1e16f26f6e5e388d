/*
 * Runs the texture tool from Final_Activity on a plain grey 200x300 image. The test checks that
 * the first shipped texture at opacity 60 changes the saved image, and that Final_Activity takes
 * up the result. finalWith writes the input picture, opens Final_Activity on it and taps the
 * tool's entry. The test then follows into the tool, picks the texture, sets the seek bar and
 * presses done. assertFinalShowsSaved compares the image saved at editedImagePath with
 * Final_Activity's static resultBitmap and with the bitmap in its result ImageView.
 */
package com.evsaria.aspm.tempactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.aspm.AppHost;
import com.evsaria.aspm.R;
import com.evsaria.aspm.config.AppConstants;
import com.evsaria.aspm.utils.AppHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TextureActivityTest {

    /**
     * An opaque grey. The centre pixel of the output is compared against it to see whether the
     * texture changed the image.
     */
    static final int GREY = 0xFF808080;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost("texture");
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Starts Final_Activity on a 200x300 image of the colour, kept apart from edited.png, and
     * taps the tool's entry there; returns Final_Activity.
     */
    static Final_Activity finalWith(int color, int entry) throws Exception {
        Bitmap image = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        // The input sits in the same folder as edited.png but under its own name. That way, an
        // edited.png found later can only have been written by the tool.
        File input = new File(new File(AppConstants.editedImagePath).getParent(), "input.png");
        try (FileOutputStream out = new FileOutputStream(input)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Final_Activity.class);
        // Final_Activity receives the input's path in the editedFile extra.
        intent.putExtra("editedFile", input.getPath());
        Final_Activity result = Robolectric.buildActivity(Final_Activity.class, intent).setup().get();
        result.findViewById(entry).performClick();
        return result;
    }

    /** Final_Activity now keeps and shows the image that the tool saved to edited.png. */
    static void assertFinalShowsSaved(Final_Activity result) {
        // sameAs compares size and every pixel, so the file and resultBitmap must match exactly.
        assertTrue(BitmapFactory.decodeFile(AppConstants.editedImagePath).sameAs(Final_Activity.resultBitmap));
        // assertSame requires the ImageView to show the resultBitmap object itself, not an equal
        // copy.
        assertSame(Final_Activity.resultBitmap, ((BitmapDrawable) ((ImageView) result.findViewById(R.id.iv_result)).getDrawable()).getBitmap());
    }

    @Test
    public void pickedTextureWithOpacityIsSavedAndShownInFinal() throws Exception {
        Final_Activity result = finalWith(GREY, R.id.btn_texture);
        Activity activity = AppHost.follow(result);
        AppHost.run(300);

        RecyclerView textures = activity.findViewById(R.id.recyclerView);
        // The adapter must offer every texture resource that AppHelper finds, and at least one.
        int shipped = new AppHelper(activity).getResourceIds("texture").size();
        assertTrue(shipped > 0);
        assertEquals(shipped, textures.getAdapter().getItemCount());
        textures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageViewTexture).performClick();
        ((SeekBar) activity.findViewById(R.id.seekbarTexture)).setProgress(60);
        AppHost.screenshot(activity, "TextureActivity");
        activity.findViewById(R.id.imageViewDone).performClick();
        Thread.sleep(1500);
        AppHost.run(300);

        assertTrue(activity.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(AppConstants.editedImagePath);
        // The output keeps the input's 200x300 size.
        assertEquals(200, saved.getWidth());
        assertEquals(300, saved.getHeight());
        // The centre pixel at (100, 150) is no longer plain grey, so the texture was applied.
        assertNotEquals(GREY, saved.getPixel(100, 150));
        assertFinalShowsSaved(result);
    }
}
