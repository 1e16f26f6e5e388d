/*
 * Robolectric tests for the magic brush screen, reached from Final_Activity by way of
 * TextureActivityTest.finalWith. Strokes are sent as touch events to drawView. The eraser button
 * toggles erasing. Done saves the edited image to AppConstants.editedImagePath and returns to
 * Final_Activity. The tests also cover a failed capture, which must leave the screen and
 * Final_Activity.resultBitmap as they were, and locked brushes, which open only after a rewarded
 * ad. The rewarded ad instance is reset before and after each test, so whether an ad is loaded
 * never carries over between tests.
 */
package com.evsaria.aspm.tempactivities;

import static com.evsaria.aspm.tempactivities.TextureActivityTest.GREY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.aspm.AppHost;
import com.evsaria.aspm.R;
import com.evsaria.aspm.config.AppConstants;
import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MagicBrushActivityTest {

    private AppHost host;
    /**
     * The Final_Activity the test started from. It is kept so the last check can look at what it
     * shows after Done.
     */
    private Final_Activity result;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        host = new AppHost("magic_brush");
        MobileAds.getRewardedVideoAdInstance(null).resetForTest();
    }

    @After
    public void tearDown() {
        MobileAds.getRewardedVideoAdInstance(null).resetForTest();
        host.close();
    }

    private void start(int color) throws Exception {
        // The color fills the source image. GREY gives a plain image to paint on, and the
        // transparent value in the failure test leaves nothing to capture.
        result = TextureActivityTest.finalWith(color, R.id.btn_magic_brush);
        activity = AppHost.follow(result);
        AppHost.run(300);
    }

    /** A finger stroke along y; the brush panel hides while it lasts. */
    private void stroke(float fromX, float toX, float y) {
        View drawView = activity.findViewById(R.id.drawView);
        long t = SystemClock.uptimeMillis();
        drawView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Checked right after ACTION_DOWN, because the panel must already be hidden while the
        // stroke is in progress.
        assertEquals(View.GONE, activity.findViewById(R.id.linearSeekBrush).getVisibility());
        drawView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, y, 0));
        drawView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private void done() {
        activity.findViewById(R.id.imageViewDone).performClick();
        // 1500 ms lets the capture, the save and the return to Final_Activity finish.
        AppHost.run(1500);
    }

    @Test
    public void strokePaintsEraserRemovesItAndDoneReachesFinal() throws Exception {
        start(GREY);
        // A paint stroke along y = 60, from x = 40 to x = 160.
        stroke(40, 160, 60);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearSeekBrush).getVisibility());
        activity.findViewById(R.id.imageViewEraser).performClick();
        // With the eraser on, a wider stroke along the same row covers all of the first stroke,
        // from 40 to 160.
        stroke(20, 180, 60);
        // The second click turns the eraser off again, so the stroke at y = 200 paints.
        activity.findViewById(R.id.imageViewEraser).performClick();
        stroke(40, 160, 200);
        AppHost.screenshot(activity, "MagicBrushActivity");
        done();

        assertTrue(activity.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(AppConstants.editedImagePath);
        // The saved image keeps the source's 200x300 size.
        assertEquals(200, saved.getWidth());
        assertEquals(300, saved.getHeight());
        // At (100, 60) the erased paint leaves the source GREY, while the painted row at y = 200
        // no longer matches it.
        assertEquals(GREY, saved.getPixel(100, 60));
        assertNotEquals(GREY, saved.getPixel(100, 200));
        TextureActivityTest.assertFinalShowsSaved(result);
    }

    @Test
    public void failedCaptureDismissesTheProgressAndKeepsTheScreen() throws Exception {
        start(0x00000000);
        // The bitmap is kept to prove the failed Done did not replace it.
        Bitmap before = Final_Activity.resultBitmap;
        done();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertSame(before, Final_Activity.resultBitmap);
    }

    @Test
    public void lockedBrushOpensOnlyWithAReward() throws Exception {
        start(GREY);
        RecyclerView brushes = activity.findViewById(R.id.recyclerView);
        // Brush 0 has no lock.
        assertEquals(View.GONE, lockOf(brushes, 0));

        watchFor(brushes, 4);
        // With no ad loaded, watching only shows a toast and brush 4 stays locked.
        assertEquals(activity.getString(R.string.no_video_available), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, lockOf(brushes, 4));

        // Loading an ad makes the next watch succeed.
        MobileAds.getRewardedVideoAdInstance(activity).loadForTest();
        watchFor(brushes, 4);
        AppHost.run(300);
        assertEquals(View.GONE, lockOf(brushes, 4));
        // One reward unlocks only the brush that was tapped, and brush 5 stays locked.
        assertEquals(View.VISIBLE, lockOf(brushes, 5));
    }

    private static int lockOf(RecyclerView brushes, int position) {
        // The visibility of relativeLocked in the holder's view is the brush's lock state.
        return brushes.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.relativeLocked).getVisibility();
    }

    /** Taps the brush and, in the unlock dialog that opens, the watch button. */
    private static void watchFor(RecyclerView brushes, int position) {
        // Tapping a brush's image opens the unlock dialog, and ll_watch in that dialog starts the
        // watch.
        brushes.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_watch).performClick();
    }
}
