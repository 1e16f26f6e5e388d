/*
 * Drives the filter screen end to end. Each test starts from a Final_Activity built by
 * TextureActivityTest.finalWith with Color.rgb(200, 40, 40) and follows its filter button into
 * FilterActivity. It then applies presets and slider changes through simulated touches and saves
 * through the menu. Finally it checks the saved file at pixel (30, 20) and what Final then shows.
 * setUp makes a fresh AppHost for every test and tearDown closes it.
 */
package com.evsaria.aspm.tempactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.aspm.AppHost;
import com.evsaria.aspm.R;
import com.evsaria.aspm.config.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost("filter");
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Taps the view at the given share of its width, as a finger would. */
    static void tap(View view, float share) {
        long t = SystemClock.uptimeMillis();
        // x is the given share of the width, so 0.75 on a 400 px slider gives 300. y is always the
        // vertical middle, so only the horizontal position matters.
        float x = view.getWidth() * share, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP follows DOWN 50 ms later at the same point, so the view sees a tap and not a drag; on
        // a SeekBar this moves the thumb to where the finger landed.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the preset's thumbnail in the Filters tab. */
    private static void choose(FilterActivity filter, int position) {
        RecyclerView list = filter.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the preset must be on screen.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail).performClick();
        AppHost.run(100);
    }

    private static int savedPixel() {
        // Decodes the file again on every call, so each read sees the latest save. (30, 20) must
        // lie inside the saved image or getPixel throws.
        return BitmapFactory.decodeFile(AppConstants.editedImagePath).getPixel(30, 20);
    }

    @Test
    public void presetAndBrightnessAreSavedToEditedPngAndShownInFinal() throws Exception {
        Final_Activity result = TextureActivityTest.finalWith(Color.rgb(200, 40, 40), R.id.btn_filter);
        FilterActivity filter = (FilterActivity) AppHost.follow(result);
        AppHost.run(1000);
        // Presets chosen one after another do not stack: Bright, then Mono gives Mono of the original.
        choose(filter, 1);
        choose(filter, 2);
        shadowOf(filter).clickMenuItem(R.id.action_save);
        // The exact grey ties the result to Mono of the original, so any stacking of the earlier
        // Bright choice fails here.
        assertEquals(Color.rgb(88, 88, 88), savedPixel());
        TextureActivityTest.assertFinalShowsSaved(result);
        // Saving must close the filter screen as well as write the file.
        assertTrue(filter.isFinishing());

        // Again from Final's new image: the brightness slider, released at three quarters, brightens it.
        result.findViewById(R.id.btn_filter).performClick();
        // The second round opens a new FilterActivity from the same Final, so filter is reassigned
        // before it is used.
        filter = (FilterActivity) AppHost.follow(result);
        AppHost.run(1000);
        choose(filter, 2);
        tap(filter.editFragment.getView().findViewById(R.id.seekbar_brightness), 0.75f);
        shadowOf(filter).clickMenuItem(R.id.action_save);
        // Equal red and blue show the image is still grey after the slider. A value above 88 shows
        // the three-quarter position brightened it compared with the first save.
        assertEquals(Color.red(savedPixel()), Color.blue(savedPixel()));
        assertTrue(Color.red(savedPixel()) > 88);
        TextureActivityTest.assertFinalShowsSaved(result);
    }

    @Test
    public void aSecondSaturationDragPreviewsWhatIsSaved() throws Exception {
        Final_Activity result = TextureActivityTest.finalWith(Color.rgb(200, 40, 40), R.id.btn_filter);
        FilterActivity filter = (FilterActivity) AppHost.follow(result);
        AppHost.run(1000);
        View saturation = filter.editFragment.getView().findViewById(R.id.seekbar_saturation);
        // This first complete tap at 20% sets a saturation value, so the drag below is the
        // slider's second change, the case under test.
        tap(saturation, 0.2f);

        // The finger drags the same slider again; while it is down the preview shows the new value.
        long t = SystemClock.uptimeMillis();
        float y = saturation.getHeight() / 2f;
        // DOWN at 10% and then MOVE to 50% form a drag. The preview is sampled between MOVE and
        // UP.
        saturation.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, saturation.getWidth() * 0.1f, y, 0));
        saturation.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, saturation.getWidth() * 0.5f, y, 0));
        // Reads the preview bitmap at the same (30, 20) that savedPixel uses, so the two values
        // compare directly.
        int preview = ((BitmapDrawable) filter.previewImage.getDrawable()).getBitmap().getPixel(30, 20);
        saturation.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, saturation.getWidth() * 0.5f, y, 0));
        shadowOf(filter).clickMenuItem(R.id.action_save);
        assertEquals(savedPixel(), preview);
        TextureActivityTest.assertFinalShowsSaved(result);
    }
}
