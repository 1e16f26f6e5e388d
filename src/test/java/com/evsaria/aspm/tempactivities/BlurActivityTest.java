/*
 * Checks the blur screen reached from Final_Activity. Dragging the focus before using the slider
 * and then pressing done must save a picture at the image's size and return it to Final_Activity.
 * The square and circular choices must hold across new blurs, and a tap must move the circle and
 * the band. Each test gets its own AppHost, closed afterwards, and reads masks as the last child
 * of a given type in layout_blur.
 */
package com.evsaria.aspm.tempactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evsaria.aspm.AppHost;
import com.evsaria.aspm.R;
import com.evsaria.aspm.config.AppConstants;
import com.evsaria.aspm.editor.touch.CircleBlurView;
import com.evsaria.aspm.editor.touch.GuideLinesView;
import com.evsaria.aspm.editor.touch.LinearMaskView;
import com.evsaria.aspm.editor.touch.RadialShiftView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlurActivityTest {

    private AppHost host;
    /**
     * Kept so the final check can look at the Final_Activity the blur screen returns to.
     */
    private Final_Activity result;

    @Before
    public void setUp() throws Exception {
        host = new AppHost("blur");
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Opens Blur from Final_Activity's entry; it stays open on a good image. */
    private BlurActivity open() throws Exception {
        result = TextureActivityTest.finalWith(Color.rgb(200, 40, 40), R.id.btn_blur);
        BlurActivity blur = (BlurActivity) AppHost.follow(result);
        AppHost.run(1000);
        assertFalse(blur.isFinishing());
        return blur;
    }

    @Test
    public void doneWritesEditedPngAtTheImageSizeAndFinalShowsIt() throws Exception {
        BlurActivity blur = open();
        // The focus circle is dragged before the slider was ever used.
        View layout = blur.findViewById(R.id.layout_blur);
        // All three events share down time t, 20ms apart, dragging 30px right and 20px down.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 130, 120, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 130, 120, 0));
        AppHost.run(1000);

        blur.findViewById(R.id.iv_done).performClick();
        // The file is read right after the click with no looper run, so the save must have
        // finished within the click.
        Bitmap saved = BitmapFactory.decodeFile(AppConstants.editedImagePath);
        assertEquals(200, saved.getWidth());
        assertEquals(300, saved.getHeight());
        TextureActivityTest.assertFinalShowsSaved(result);
        assertTrue(blur.isFinishing());
    }

    /** The newest mask of the given type, as the editor adds a set of masks per blur. */
    private static View newest(BlurActivity blur, Class<?> type) {
        ViewGroup layout = blur.findViewById(R.id.layout_blur);
        View found = null;
        // The loop keeps overwriting found, so the last child of the type wins; the result is null
        // when there is none.
        for (int i = 0; i < layout.getChildCount(); i++)
            if (type.isInstance(layout.getChildAt(i)))
                found = layout.getChildAt(i);
        return found;
    }

    @Test
    public void squareAndCircularStayChosenAfterANewBlur() throws Exception {
        BlurActivity blur = open();
        // The shape is picked before the slider so the next blur is made with it; the newest masks
        // must then show only the linear one.
        blur.findViewById(R.id.iv_square).performClick();
        FilterActivityTest.tap(blur.findViewById(R.id.sb_blur), 0.2f);
        AppHost.run(1000);
        assertEquals(View.VISIBLE, newest(blur, LinearMaskView.class).getVisibility());
        assertEquals(View.GONE, newest(blur, RadialShiftView.class).getVisibility());

        blur.findViewById(R.id.iv_circular).performClick();
        FilterActivityTest.tap(blur.findViewById(R.id.sb_blur), 0.6f);
        AppHost.run(1000);
        assertEquals(View.GONE, newest(blur, LinearMaskView.class).getVisibility());
        assertEquals(View.VISIBLE, newest(blur, RadialShiftView.class).getVisibility());
    }

    /** Taps the window at the given point of the blur area, which starts below the title bar. */
    private static void tap(BlurActivity blur, float x, float y) {
        int[] at = new int[2];
        // getLocationInWindow gives layout_blur's offset, which turns area coordinates into window
        // ones so the decor view's normal touch dispatch finds the target.
        blur.findViewById(R.id.layout_blur).getLocationInWindow(at);
        View window = blur.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        AppHost.run(2000);
    }

    private static Bitmap shown(View view) {
        // The casts throw unless the view is an ImageView showing a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    @Test
    public void aTapMovesTheCircleAndTheSquareBandToTheTappedPoint() throws Exception {
        BlurActivity blur = open();
        // The circle's outline and center mark start at (160, 160).
        tap(blur, 60, 250);
        Bitmap circle = shown(newest(blur, CircleBlurView.class));
        // Alpha 0 at the old centre and 255 at the tapped point shows the circle redrawn at (60,
        // 250).
        assertEquals(0, Color.alpha(circle.getPixel(160, 160)));
        assertEquals(255, Color.alpha(circle.getPixel(60, 250)));

        // The band's guide lines are its edges, 60px above and below its center (its width is
        // 3/8 of the 320px screen).
        blur.findViewById(R.id.iv_square).performClick();
        AppHost.run(2000);
        tap(blur, 60, 250);
        Bitmap guides = shown(newest(blur, GuideLinesView.class));
        // Tapped at y 250, the band's edges fall at 190 and 310, so a line at 310 must be drawn
        // and nothing at 130.
        assertEquals(0, Color.alpha(guides.getPixel(100, 130)));
        assertTrue(Color.alpha(guides.getPixel(100, 310)) > 0);
    }
}
