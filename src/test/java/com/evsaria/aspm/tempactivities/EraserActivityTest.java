/*
 * Drives EraserActivity on pictures it writes itself. open writes PNG bytes to autoErasePath,
 * starts the screen with that path and waits until a picture is shown. Helpers then send touches,
 * clicks and frames to the MaskEditorView. The tests check that an Auto tap clears a colour and
 * saving writes it transparent, that a failed write ends without success, that undo and redo
 * restore each fill, and that Restore paints pixels back under the brush.
 */
package com.evsaria.aspm.tempactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evsaria.aspm.AppHost;
import com.evsaria.aspm.R;
import com.evsaria.aspm.config.AppConstants;
import com.evsaria.aspm.editor.mask.MaskEditorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost("eraser");
        // The magic-wand fill runs as soon as it is started, so each step sees the one before.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** A picture red on its left half and blue on its right, as PNG bytes. */
    private static byte[] redBlue() {
        // Blue is drawn over the whole picture, then the clip limits red to columns 0 to 119, so x
        // below 120 is red and the rest is blue.
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, 120, 240);
        canvas.drawColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /**
     * A picture of the eraser's view size here (320px square), so it is shown unscaled: one colour
     * on its top (or left) half, another on the rest.
     */
    private static byte[] halves(int first, int rest, boolean top) {
        Bitmap picture = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(rest);
        // With top true the clip is rows 0 to 159, otherwise columns 0 to 159.
        canvas.clipRect(0, 0, top ? 320 : 160, top ? 160 : 320);
        canvas.drawColor(first);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Writes the file at autoErasePath and starts the eraser as First_activity does. */
    private EraserActivity open(byte[] file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(AppConstants.autoErasePath)) {
            out.write(file);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EraserActivity.class)
                .putExtra("eraseImage", AppConstants.autoErasePath);
        EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class, intent).setup().get();
        // The picture is sized on a thread of its own; wait until it shows or the screen closes.
        ViewGroup pictures = eraser.findViewById(R.id.main_rel);
        // Each call to run(100) makes two 100ms looper steps, so 50 passes allow up to 10 seconds
        // of looper time.
        for (int i = 0; i < 50 && pictures.getChildCount() == 0 && !eraser.isFinishing(); i++)
            AppHost.run(100);
        return eraser;
    }

    private static MaskEditorView mask(Activity eraser) {
        // The second child of main_rel is taken as the mask; the cast throws if another view sits
        // there.
        return (MaskEditorView) ((ViewGroup) eraser.findViewById(R.id.main_rel)).getChildAt(1);
    }

    private static void touch(View view, int action, float x, float y) {
        // The event uses down time 0 and the current event time; recycle returns it to the pool
        // once dispatched.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Draws the view as a screen does between touch events. */
    private static void frame(View view) {
        // Drawing into a throwaway bitmap runs onDraw as a frame would; the view needs a non-zero
        // size for createBitmap.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Picks Auto, sets its offset bar to 0 and taps the picture at (x, y). */
    private static void autoTap(Activity eraser, float x, float y) {
        eraser.findViewById(R.id.ll_auto).performClick();
        ((SeekBar) eraser.findViewById(R.id.sb_auto)).setProgress(100);
        // A down and an up at one point make the tap; the 300ms run lets the screen update after
        // the fill.
        touch(mask(eraser), MotionEvent.ACTION_DOWN, x, y);
        touch(mask(eraser), MotionEvent.ACTION_UP, x, y);
        AppHost.run(300);
    }

    private static void click(Activity eraser, int id) {
        eraser.findViewById(id).performClick();
        AppHost.run(1000);
    }

    private static void assertButton(Activity eraser, int icon, int counter, int drawable, String count) {
        ImageView view = eraser.findViewById(icon);
        assertEquals(drawable, shadowOf(view.getBackground()).getCreatedFromResId());
        // The plain undo and redo icons mean the button is active and the _1 icons mean it is
        // disabled, so enabled must match the icon.
        assertEquals(drawable == R.drawable.tempic_undo || drawable == R.drawable.tempic_redo, view.isEnabled());
        assertEquals(count, ((TextView) eraser.findViewById(counter)).getText().toString());
    }

    @Test
    public void autoTapClearsTheColourAndSaveWritesItTransparent() throws Exception {
        EraserActivity eraser = open(redBlue());
        autoTap(eraser, 40, 40);
        eraser.findViewById(R.id.save_image_btn).performClick();
        AppHost.run(1000);

        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());
        assertTrue(eraser.isFinishing());
        // autoEraseKey + ".png" in the storage folder is the same file as autoErasePath, so the
        // save overwrites the picture it opened.
        Bitmap saved = BitmapFactory.decodeFile(new File(host.storage, AppConstants.autoEraseKey + ".png").getPath());
        assertEquals(0, Color.alpha(saved.getPixel(40, 40)));
        // (100, 300) and (280, 40) lie past the edge of the 240px picture, so the saved picture
        // must be larger than the one opened.
        assertEquals(0, Color.alpha(saved.getPixel(100, 300)));
        assertEquals(Color.BLUE, saved.getPixel(280, 40));
    }

    @Test
    public void aSaveThatCannotWriteThePictureIsNoSuccess() throws Exception {
        EraserActivity eraser = open(redBlue());
        autoTap(eraser, 40, 40);
        // The write fails: a folder now holds the picture's name.
        File picture = new File(AppConstants.autoErasePath);
        // A failed delete or mkdir makes the assertion fail first, so the save really meets a
        // folder.
        assertTrue(picture.delete() && picture.mkdir());
        eraser.findViewById(R.id.save_image_btn).performClick();
        AppHost.run(1000);

        assertTrue(eraser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(eraser).getResultCode());
    }

    @Test
    public void undoAndRedoStepThroughTheFills() throws Exception {
        EraserActivity eraser = open(redBlue());
        autoTap(eraser, 40, 40);
        // A threshold as wide as it goes fills again from the same tap and takes the blue too.
        SeekBar threshold = eraser.findViewById(R.id.sb_threshold);
        threshold.setProgress(245);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called by hand
        // to start the new fill, as a finished drag would.
        shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
        AppHost.run(300);
        assertEquals(0, mask(eraser).getFinalBitmap().getPixel(280, 40));
        // Two fills are on the undo stack and none to redo, so redo shows its disabled icon.
        assertButton(eraser, R.id.iv_undo, R.id.tv_undo_counter, R.drawable.tempic_undo, "2");
        assertButton(eraser, R.id.iv_redo, R.id.tv_redo_counter, R.drawable.tempic_redo_1, "0");

        // The first undo brings back the blue taken by the wider fill but keeps the red cleared by
        // the first fill; the second undo returns the untouched picture.
        click(eraser, R.id.iv_undo);
        assertEquals(Color.BLUE, mask(eraser).getFinalBitmap().getPixel(280, 40));
        assertEquals(0, mask(eraser).getFinalBitmap().getPixel(40, 40));
        click(eraser, R.id.iv_undo);
        assertEquals(Color.RED, mask(eraser).getFinalBitmap().getPixel(40, 40));
        assertButton(eraser, R.id.iv_undo, R.id.tv_undo_counter, R.drawable.tempic_undo_1, "0");
        assertButton(eraser, R.id.iv_redo, R.id.tv_redo_counter, R.drawable.tempic_redo, "2");

        click(eraser, R.id.iv_redo);
        click(eraser, R.id.iv_redo);
        assertEquals(0, mask(eraser).getFinalBitmap().getPixel(280, 40));
        assertButton(eraser, R.id.iv_undo, R.id.tv_undo_counter, R.drawable.tempic_undo, "2");
        assertButton(eraser, R.id.iv_redo, R.id.tv_redo_counter, R.drawable.tempic_redo_1, "0");
    }

    @Test
    public void aTapOnTheTopRowOfAnAreaClearsTheWholeAreaAlsoAfterUndoAndRedo() throws Exception {
        EraserActivity eraser = open(halves(Color.BLUE, Color.RED, true));
        // Rows 0 to 159 are blue and rows 160 to 319 red, so y 160 is the red area's top row.
        autoTap(eraser, 100, 160);
        assertEquals(0, mask(eraser).getFinalBitmap().getPixel(100, 160));
        click(eraser, R.id.iv_undo);
        click(eraser, R.id.iv_redo);
        Bitmap mask = mask(eraser).getFinalBitmap();
        assertEquals(0, mask.getPixel(100, 160));
        assertEquals(0, mask.getPixel(319, 319));
        // The row just above the red area must stay blue, so the fill does not spill across the
        // edge.
        assertEquals(Color.BLUE, mask.getPixel(100, 159));
    }

    @Test
    public void undoAndRedoKeepTheSmallerFillOfALowerThreshold() throws Exception {
        // The two reds differ by 20, in the red channel only.
        int red = Color.rgb(255, 0, 0), darker = Color.rgb(235, 0, 0);
        EraserActivity eraser = open(halves(red, darker, false));
        autoTap(eraser, 40, 40);
        // The first threshold (30) takes both reds; the lowest (10) only the one tapped.
        assertEquals(0, mask(eraser).getFinalBitmap().getPixel(280, 40));
        SeekBar threshold = eraser.findViewById(R.id.sb_threshold);
        threshold.setProgress(0);
        shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
        AppHost.run(300);
        assertEquals(darker, mask(eraser).getFinalBitmap().getPixel(280, 40));

        // Undo returns to the first fill, where the darker half is cleared too; redo brings back
        // the smaller fill with the darker half intact.
        click(eraser, R.id.iv_undo);
        assertEquals(0, mask(eraser).getFinalBitmap().getPixel(280, 40));
        click(eraser, R.id.iv_redo);
        assertEquals(0, mask(eraser).getFinalBitmap().getPixel(40, 40));
        assertEquals(darker, mask(eraser).getFinalBitmap().getPixel(280, 40));
    }

    /** At density 3 the picture is 960px square and the 18dp brush the size bar shows is 54px wide. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void restoreBringsBackThePixelsUnderTheBrush() throws Exception {
        EraserActivity eraser = open(redBlue());
        autoTap(eraser, 120, 120);
        MaskEditorView mask = mask(eraser);
        // At this density the red left part is 480px wide, and the tap at (120, 120) cleared it,
        // so (150, 450) starts transparent.
        assertEquals(0, mask.getFinalBitmap().getPixel(150, 450));

        click(eraser, R.id.ll_restore);
        frame(mask);
        // A drag straight down along x 150 from y 300 to y 600, with a frame drawn before and
        // during it.
        touch(mask, MotionEvent.ACTION_DOWN, 150, 300);
        touch(mask, MotionEvent.ACTION_MOVE, 150, 600);
        frame(mask);
        touch(mask, MotionEvent.ACTION_UP, 150, 600);
        Bitmap restored = mask.getFinalBitmap();
        assertEquals(Color.RED, restored.getPixel(150, 450));
        // With a 54px brush its edge is 27px from the line, so a point 24px off is restored and
        // one 40px off stays clear.
        assertEquals(Color.RED, restored.getPixel(150 + 24, 450));
        assertEquals(0, Color.alpha(restored.getPixel(150 + 40, 450)));
        // y 200 is 100px above where the stroke started, beyond the brush, so it stays cleared.
        assertEquals(0, restored.getPixel(150, 200));
    }

    @Test
    public void anUndecodableImageFinishesWithTheMessage() throws Exception {
        EraserActivity eraser = open("not a picture".getBytes());
        assertEquals(eraser.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(eraser.isFinishing());
    }
}
