/*
 * Tests First_activity, the photo editor opened from LandingActivity. launch picks a red 200 x 300
 * PNG through a faked ACTION_GET_CONTENT result and opens the editor. tap presses items in the
 * header and bottom bars by layout position, while drag and alphaAt work on the DrawingView in
 * view coordinates. The tests check the work bitmap, the display matrix, the suit and background
 * images, the file at editedImagePath and the activities started for results. Storage is granted
 * only in tests that need the save, so the others run with it withheld.
 */
package com.evsaria.aspm.tempactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.aspm.AppHost;
import com.evsaria.aspm.R;
import com.evsaria.aspm.config.AppConstants;
import com.evsaria.aspm.utils.DrawingView;
import com.google.android.gms.ads.MobileAds;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost("first");
        // Reset in both setUp and tearDown, so ad state set by one test, such as loadForTest
        // below, is not seen by the next.
        MobileAds.getRewardedVideoAdInstance(RuntimeEnvironment.getApplication()).resetForTest();
    }

    @After
    public void tearDown() {
        MobileAds.getRewardedVideoAdInstance(RuntimeEnvironment.getApplication()).resetForTest();
        host.close();
    }

    /** Writes a solid PNG into the test's storage. */
    private File png(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(host.storage, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The gallery's answer to an ACTION_GET_CONTENT request: a content Uri of the file. */
    private void pick(Activity activity, IntentForResult request, File file) throws Exception {
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        // A content Uri ending in the file name. Only the stream registered next gives it any
        // content.
        Uri uri = Uri.parse("content://media/external/images/media/" + file.getName());
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        // Delivers RESULT_OK for the very intent that was started, so the activity can match it to
        // its request.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Landing's "pick a photo" with a red 200 x 300 photo; returns the editor it opens. */
    private First_activity launch() throws Exception {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.btn_pick_photo).performClick();
        pick(landing, shadowOf(landing).getNextStartedActivityForResult(), png("photo.png", 200, 300, Color.RED));
        First_activity activity = (First_activity) AppHost.follow(landing);
        AppHost.run(300);
        return activity;
    }

    /**
     * Positions the tests use: rv_header 0 opacity and contrast, 1 reset, 2 undo, 3 redo, 4 Next;
     * rv_bottom 0 move, 1 suits, 2 erase, 3 backgrounds, 4 auto erase.
     */
    private static void tap(First_activity activity, int recyclerId, int position) {
        RecyclerView recycler = activity.findViewById(recyclerId);
        // findViewByPosition returns null for an item that is not laid out, so the position must
        // be visible.
        View item = recycler.getLayoutManager().findViewByPosition(position);
        // The item's centre in the RecyclerView's own coordinates, because getLeft and getTop are
        // relative to the parent. Dispatching to the list rather than the item exercises the
        // list's touch listener.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        recycler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.run(400);
    }

    /** A one-finger drag over the editor view, from (x1, y) to (x2, y). */
    private static void drag(DrawingView view, float x1, float x2, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y, 0));
        // One MOVE every 10 px from x1 up to x2, eleven of them for 30 to 130. If x2 is off that
        // grid, the last MOVE stops short of it.
        for (float x = x1; x <= x2; x += 10)
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        // Renders the view into a scratch bitmap while the finger is still down, so the stroke in
        // progress is drawn before ACTION_UP.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x2, y, 0));
    }

    /** Alpha of the photo's pixel under the view point (x, y). */
    private static int alphaAt(DrawingView view, float x, float y) {
        float[] point = {x, y};
        // Maps the view point into work bitmap coordinates through the inverse display matrix. The
        // casts truncate, and a point outside the bitmap makes getPixel throw.
        view.inverseMatrix.mapPoints(point);
        return Color.alpha(view.workBitmap.getPixel((int) point[0], (int) point[1]));
    }

    /** Clicks the latest dialog's positive button (alert buttons answer through the looper). */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
    }

    private static File edited() {
        return new File(AppConstants.editedImagePath);
    }

    /** Runs the looper until the save, which waits 500 ms on a thread of its own, is done. */
    private static void awaitSave() {
        // At most 100 rounds of 100 ms, stopping as soon as the file exists. If the file never
        // appears it returns quietly and leaves the assertions to fail.
        for (int i = 0; i < 100 && !edited().exists(); i++)
            AppHost.run(100);
    }

    @Test
    public void nextSavesSuitOverPhotoAndOpensTheResult() throws Exception {
        host.grantStorage();
        First_activity activity = launch();
        AppHost.screenshot(activity, "first");
        // The work bitmap keeps the photo's own 200 px width.
        assertEquals(200, activity.editorView.workBitmap.getWidth());
        tap(activity, R.id.rv_header, 4);
        awaitSave();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Final_Activity.class.getName(), next.getComponent().getClassName());
        // Final is handed the saved file's path in editedFile, the extra FinalActivityTest
        // launches with.
        assertEquals(edited().getPath(), next.getStringExtra("editedFile"));
        Bitmap saved = BitmapFactory.decodeFile(edited().getPath());
        View all = activity.findViewById(R.id.rl_all), suit = activity.findViewById(R.id.iv_suit);
        // The save covers the whole rl_all layout, so that layout's width, not the photo's, sets
        // the PNG width.
        assertEquals(all.getWidth(), saved.getWidth());
        // The editor draws the photo with its brightness offset of 1.
        assertEquals(0xFFFF0101, saved.getPixel(5, 5));
        // Where the suit and photo overlap, the suit shows (suit_large_2 is the default).
        assertEquals(0xFF1A237E, saved.getPixel(5, suit.getTop() + 5));
    }

    @Test
    public void afterNextAndBackABottomToolStillOpensItsPanel() throws Exception {
        host.grantStorage();
        First_activity activity = launch();
        tap(activity, R.id.rv_header, 4);
        awaitSave();
        // The save rebuilt both bars, each replacing its touch listener.
        tap(activity, R.id.rv_bottom, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_erase).getVisibility());
    }

    @Test
    public void nextAsksForStorageAndSavesAfterTheSettingsScreen() throws Exception {
        First_activity activity = launch();
        tap(activity, R.id.rv_header, 4);
        // Without permission, Next shows one dialog and writes nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(edited().exists());

        // Refused with a rationale: the next try offers only the app-settings screen.
        PackageManager pm = activity.getPackageManager();
        // With a rationale flagged for every storage permission, the second Next must not request
        // permissions at all.
        for (String permission : AppConstants.storagePermissions)
            shadowOf(pm).setShouldShowRequestPermissionRationale(permission, true);
        tap(activity, R.id.rv_header, 4);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Accepting the second dialog starts the app-settings screen for a result.
        yes();
        IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppConstants.readStorageRequestCode, settings.requestCode);
        host.grantStorage();
        // Settings returns RESULT_CANCELED, yet the save must follow this return now that
        // permission is in place.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        awaitSave();
        assertTrue(edited().exists());
    }

    @Test
    public void opacityAndContrastChangeThePhoto() throws Exception {
        First_activity activity = launch();
        tap(activity, R.id.rv_header, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_opacity_contrast).getVisibility());
        ((SeekBar) activity.findViewById(R.id.sb_opacity)).setProgress(40);
        ((SeekBar) activity.findViewById(R.id.sb_contrast)).setProgress(50);
        // Opacity progress 40 gives an alpha of 0.4 on the view itself.
        assertEquals(0.4f, activity.editorView.getAlpha(), 0.001f);
        Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        activity.editorView.draw(new Canvas(shown));
        // With contrast at 50, red at (10, 10) of the red photo is expected near 128, within 2.
        assertEquals(128, Color.red(shown.getPixel(10, 10)), 2);
    }

    @Test
    public void eraseWithSizeAndDistanceThenUndoAndRedo() throws Exception {
        First_activity activity = launch();
        tap(activity, R.id.rv_bottom, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_erase).getVisibility());
        ((SeekBar) activity.findViewById(R.id.sb_erase)).setProgress(40);
        ((SeekBar) activity.findViewById(R.id.sb_distance)).setProgress(10);
        DrawingView editor = activity.editorView;
        // An erase drag along y 150, from x 30 to 130.
        drag(editor, 30, 130, 150);
        // The 40 px stroke runs 20 px above the finger: y 110..150.
        assertEquals(0, alphaAt(editor, 80, 130));
        // 113 is 3 px inside the stroke's top edge; 100 and 160 lie 10 px outside either edge.
        assertEquals(0, alphaAt(editor, 80, 113));
        assertEquals(255, alphaAt(editor, 80, 100));
        assertEquals(255, alphaAt(editor, 80, 160));

        // Undo restores the stroke's pixels, and Redo clears them again.
        tap(activity, R.id.rv_header, 2);
        assertEquals(255, alphaAt(editor, 80, 130));
        tap(activity, R.id.rv_header, 3);
        assertEquals(0, alphaAt(editor, 80, 130));
    }

    @Test
    public void afterMoveAndUndoADragIsAStrokeThatTheNextUndoTakesBack() throws Exception {
        First_activity activity = launch();
        tap(activity, R.id.rv_bottom, 2);
        ((SeekBar) activity.findViewById(R.id.sb_erase)).setProgress(40);
        ((SeekBar) activity.findViewById(R.id.sb_distance)).setProgress(10);
        DrawingView editor = activity.editorView;
        // Two erase strokes: y 150 clears 110..150 and y 250 clears 210..250.
        drag(editor, 30, 130, 150);
        drag(editor, 30, 130, 250);
        // Switching to move and then Undo takes back only the second stroke, so 130 stays cleared
        // and 230 is whole again.
        tap(activity, R.id.rv_bottom, 0);
        tap(activity, R.id.rv_header, 2);
        assertEquals(0, alphaAt(editor, 80, 130));
        assertEquals(255, alphaAt(editor, 80, 230));
        // Undo leaves the editor drawing (with a brush that changes no pixel): the drag is recorded,
        // so the next Undo takes it back and the first erase stays.
        drag(editor, 30, 130, 330);
        // This Undo takes back the third drag, not the first stroke, so 130 is still cleared.
        tap(activity, R.id.rv_header, 2);
        assertEquals(0, alphaAt(editor, 80, 130));
    }

    @Test
    public void resetAsksThenBringsBackThePhoto() throws Exception {
        First_activity activity = launch();
        tap(activity, R.id.rv_bottom, 2);
        // The default erase settings are expected to clear the photo at (80, 80) on a drag along y
        // 200.
        drag(activity.editorView, 30, 130, 200);
        assertEquals(0, alphaAt(activity.editorView, 80, 80));
        // Reset asks first, and only the positive answer brings the alpha back to 255.
        tap(activity, R.id.rv_header, 1);
        yes();
        assertEquals(255, alphaAt(activity.editorView, 80, 80));
    }

    @Test
    public void moveDragsAndPinchZoomsThePhoto() throws Exception {
        First_activity activity = launch();
        tap(activity, R.id.rv_bottom, 0);
        DrawingView editor = activity.editorView;
        float[] values = new float[9];
        editor.displayMatrix.getValues(values);
        // values[0] is MSCALE_X and values[2] is MTRANS_X in Matrix's 3 x 3 layout.
        float scale = values[0];
        drag(editor, 50, 90, 100);
        editor.displayMatrix.getValues(values);
        // The whole 40 px drag, from 50 to 90, must show up as a translation X of exactly 40.
        assertEquals(40, values[2], 0.01);

        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Two fingers 50 px apart on one line, at x 100 and x 150.
        at[0].x = 100; at[0].y = 100; at[1].x = 150; at[1].y = 100;
        editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // The second finger moves to x 200, now 100 px from the first. Twice the distance means
        // the scale must double from its start value.
        at[1].x = 200;
        editor.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        editor.displayMatrix.getValues(values);
        assertEquals(scale * 2, values[0], 0.01);
    }

    @Test
    public void aFreeSuitShowsAtOnceALockedOneAfterAReward() throws Exception {
        First_activity activity = launch();
        tap(activity, R.id.rv_bottom, 1);
        RecyclerView suits = activity.findViewById(R.id.rv_suit_back);
        // Four suits: position 0 is free and position 3 is locked.
        assertEquals(4, suits.getAdapter().getItemCount());
        ImageView suit = activity.findViewById(R.id.iv_suit);
        tap(activity, R.id.rv_suit_back, 0);
        // getCreatedFromResId names the drawable resource that the ImageView now shows.
        assertEquals(R.drawable.suit_large_1, shadowOf(suit.getDrawable()).getCreatedFromResId());

        // Locked: the watch-video dialog, and with no video the suit stays locked.
        View lock = suits.getLayoutManager().findViewByPosition(3).findViewById(R.id.rl_locked_suit);
        assertEquals(View.VISIBLE, lock.getVisibility());
        tap(activity, R.id.rv_suit_back, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ll_watch).performClick();
        assertEquals(activity.getString(R.string.no_video_available), ShadowToast.getTextOfLatestToast());
        // With no video, the watch button only shows the toast, and the suit stays suit_large_1.
        assertEquals(R.drawable.suit_large_1, shadowOf(suit.getDrawable()).getCreatedFromResId());

        // Makes a rewarded video available, so watching now unlocks position 3.
        MobileAds.getRewardedVideoAdInstance(activity).loadForTest();
        tap(activity, R.id.rv_suit_back, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_watch).performClick();
        AppHost.run(200);
        assertEquals(R.drawable.suit_large_4, shadowOf(suit.getDrawable()).getCreatedFromResId());
        // The lock view is looked up again because the list may have rebound the row after the
        // unlock.
        lock = suits.getLayoutManager().findViewByPosition(3).findViewById(R.id.rl_locked_suit);
        assertEquals(View.GONE, lock.getVisibility());
    }

    @Test
    public void backgroundListIncludingOnesOwnCroppedPicture() throws Exception {
        First_activity activity = launch();
        tap(activity, R.id.rv_bottom, 3);
        ImageView background = activity.findViewById(R.id.iv_background);
        // Position 2 of the background list sets a built-in image.
        tap(activity, R.id.rv_suit_back, 2);
        assertEquals(R.drawable.background_large_2, shadowOf(background.getDrawable()).getCreatedFromResId());

        // Position 0 of the background list is one's own picture, and it starts the cropper with
        // request code 203.
        tap(activity, R.id.rv_suit_back, 0);
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // The cropper runs from the exact intent the editor started.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        pick(cropper, shadowOf(cropper).getNextStartedActivityForResult(), png("own.png", 30, 20, Color.GREEN));
        ViewGroup root = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        // The second child of the cropper's content root is clicked to confirm the crop.
        root.getChildAt(1).performClick();
        // Returns the cropper's result under the editor's original intent.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Bitmap own = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // The background is the 30 x 20 green picture, still 30 px wide.
        assertEquals(30, own.getWidth());
        assertEquals(Color.GREEN, own.getPixel(1, 1));
    }

    @Test
    public void switchingSuitAndBackgroundListsStillStartsOneCropperPerTap() throws Exception {
        First_activity activity = launch();
        // Two rounds of switching between suits and backgrounds, which share rv_suit_back, before
        // a single tap.
        for (int round = 0; round < 2; round++) {
            tap(activity, R.id.rv_bottom, 1);
            tap(activity, R.id.rv_bottom, 3);
        }
        tap(activity, R.id.rv_suit_back, 0);
        int croppers = 0;
        // Drains every started-for-result intent and counts those with request code 203. One tap
        // must start exactly one cropper.
        for (IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; )
            croppers += started.requestCode == 203 ? 1 : 0;
        assertEquals(1, croppers);
    }

    @Test
    public void autoEraseOpensTheEraserAndItsResultReloadsTheEditor() throws Exception {
        // AsyncTasks run inline on the calling thread from here on, so their work is done by the
        // time execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        First_activity activity = launch();
        tap(activity, R.id.rv_bottom, 4);
        IntentForResult eraser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EraserActivity.class.getName(), eraser.intent.getComponent().getClassName());
        assertEquals(200, eraser.requestCode);
        // The editor hands the photo over as the file at autoErasePath, already written at the
        // photo's 200 px width.
        assertEquals(AppConstants.autoErasePath, eraser.intent.getStringExtra("eraseImage"));
        assertEquals(200, BitmapFactory.decodeFile(AppConstants.autoErasePath).getWidth());

        // The eraser clears the red photo with one auto tap and saves over auto_erase.png.
        EraserActivity erase = Robolectric.buildActivity(EraserActivity.class, eraser.intent).setup().get();
        ViewGroup pictures = erase.findViewById(R.id.main_rel);
        // Waits up to 50 rounds of 100 ms for main_rel to hold at least two children, because
        // child 1 receives the tap.
        for (int i = 0; i < 50 && pictures.getChildCount() < 2; i++)
            AppHost.run(100);
        erase.findViewById(R.id.ll_auto).performClick();
        ((SeekBar) erase.findViewById(R.id.sb_auto)).setProgress(100);
        pictures.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
        pictures.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 40, 40, 0));
        AppHost.run(300);
        erase.findViewById(R.id.save_image_btn).performClick();
        AppHost.run(1000);
        // Kept so the test can show that the result replaces the editor view with a new one.
        DrawingView before = activity.editorView;
        shadowOf(activity).receiveResult(eraser.intent, shadowOf(erase).getResultCode(), shadowOf(erase).getResultIntent());
        AppHost.run(300);
        assertNotSame(before, activity.editorView);
        // After the auto erase, pixel (100, 100) of the reloaded photo is fully transparent.
        assertEquals(0, Color.alpha(activity.editorView.workBitmap.getPixel(100, 100)));
    }

    @Test
    public void aMissingOrUndecodablePhotoClosesTheEditor() throws Exception {
        // A .png name that holds plain text, so the file exists but cannot be decoded.
        File text = new File(host.storage, "notes.png");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not an image".getBytes());
        }
        // First the missing file, then the undecodable one. Both must finish the activity with
        // nothing added to rl_main.
        for (File file : new File[]{new File(host.storage, "none.png"), text}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), First_activity.class).putExtra("filePath", file.getPath());
            First_activity activity = Robolectric.buildActivity(First_activity.class, intent).setup().get();
            assertTrue(activity.isFinishing());
            assertEquals(0, ((ViewGroup) activity.findViewById(R.id.rl_main)).getChildCount());
        }
    }
}
