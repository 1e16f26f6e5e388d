/*
 * Tests the sticker, emoji and text overlays on Final_Activity. setUp writes a 400 x 300 PNG
 * filled with PHOTO under the editedKey name, grants storage and starts Final with that file, so
 * every placed view starts at the image centre (200, 150). Helpers open the sticker sheet, search
 * view trees and synthesize single-pointer touches on editorView. The tests check gestures on
 * placed views through photoEditor.addedViews. After a save they scan the written PNG for the
 * expected colours and for the absence of the border and close-icon colours.
 */
package com.evsaria.aspm.tempactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evsaria.aspm.AppHost;
import com.evsaria.aspm.R;
import com.evsaria.aspm.config.AppConstants;
import com.evsaria.aspm.editor.TextDialogFragment;
import com.evsaria.aspm.stickerdialog.EmojiStickerDialog;
import com.evsaria.aspm.utils.AppHelper;
import com.flask.colorpicker.ColorPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FinalActivityStickersTest {

    /**
     * Exact ARGB values compared with getPixel. count matches whole pixels only, so anti-aliased
     * edges of a shape never add to these counts.
     */
    private static final int PHOTO = 0xFF202080;
    private static final int STICKER = 0xFFFFC107; // emoji_1, the first sticker
    private static final int CLOSE_ICON = 0xFFE53935;
    private static final int BORDER = 0xFF9E9E9E;

    private AppHost host;
    private Final_Activity activity;

    @Before
    public void setUp() throws Exception {
        host = new AppHost("final_stickers");
        host.grantStorage();
        Bitmap edited = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        edited.eraseColor(PHOTO);
        // The same file name and extra that FinalActivityTest's launch uses to hand the edited
        // image to Final.
        File file = new File(new AppHelper(RuntimeEnvironment.getApplication()).getApkFolderPath(), AppConstants.editedKey + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            edited.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Final_Activity.class);
        intent.putExtra("editedFile", file.getPath());
        activity = Robolectric.buildActivity(Final_Activity.class, intent).setup().get();
        AppHost.run(200);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Opens Sticker / Emoji, shows the given page and taps its first item. */
    private void pickFromSheet(int page) {
        activity.findViewById(R.id.btn_sticker).performClick();
        AppHost.run(300);
        // The sheet is the newest dialog. Its pager holds one RecyclerView per page: page 0 for
        // stickers and page 1 for emoji.
        ViewPager pager = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_viewpager);
        pager.setCurrentItem(page, false);
        AppHost.run(300);
        // ViewPager can keep neighbouring pages as children too, so the loop picks the list by its
        // adapter: the EmojiAdapter list for page 1, any other list for page 0. Child 0 of that
        // list is its first item.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = (RecyclerView) pager.getChildAt(i);
            if ((list.getAdapter() instanceof EmojiStickerDialog.EmojiAdapter) == (page == 1))
                list.getChildAt(0).performClick();
        }
        AppHost.run(300);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant. The event is recycled once dispatched,
        // returning it to MotionEvent's pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        // With a single MOVE, that one event carries the whole distance from start to end.
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /** A tap shows the placed view's border and close icon. */
    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Depth-first and pre-order. It returns root itself if root matches, otherwise the first match
     * among the children in order, or null if nothing in the tree has the type.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        // Visits every pixel. For the 400 x 300 save that is 120,000 getPixel calls.
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (bitmap.getPixel(x, y) == color)
                    n++;
        return n;
    }

    @Test
    public void stickerEmojiAndColouredTextEndUpInTheSavedPngWithoutBorderOrCloseIcon() throws Exception {
        // The sticker is placed first, then the emoji, then the text below. The text is added last
        // and so lies on top at the centre.
        pickFromSheet(0);
        pickFromSheet(1);

        activity.findViewById(R.id.btn_text).performClick();
        AppHost.run(300);
        View textDialog = activity.getSupportFragmentManager().findFragmentByTag(TextDialogFragment.TAG).getView();
        textDialog.findViewById(R.id.tv_add_color).performClick();
        AppHost.run(300);
        AlertDialog colorDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = find(colorDialog.getWindow().getDecorView(), ColorPickerView.class);
        // The tap lands at 90% of the picker's width. The chosen colour is read back from the
        // picker rather than assumed, so the later check on the PNG does not depend on the wheel's
        // layout.
        tap(picker, picker.getWidth() * 0.9f, picker.getHeight() / 2f);
        int textColor = picker.getSelectedColor();
        colorDialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        ((EditText) textDialog.findViewById(R.id.add_text_edit_text)).setText("Hi");
        textDialog.findViewById(R.id.add_text_done_tv).performClick();
        AppHost.run(300);
        // Three entries: the sticker at index 0, the emoji at 1 and the text at 2.
        assertEquals(3, activity.photoEditor.addedViews.size());

        // All start in the middle; the one on top moves away first. Taps show borders and icons.
        View editor = activity.editorView;
        // Each drag starts at the centre and moves the top view there. The first moves the text to
        // (200, 60), the second moves the emoji to (80, 200), and the sticker stays at the centre.
        drag(editor, 200, 150, 200, 60);
        drag(editor, 200, 150, 80, 200);
        tap(editor, 200, 60);
        tap(editor, 80, 200);
        tap(editor, 200, 150);
        // Index 0 is the sticker, still at the centre and just tapped.
        View stickerClose = activity.photoEditor.addedViews.get(0).findViewById(R.id.iv_close);
        assertEquals(View.VISIBLE, stickerClose.getVisibility());
        AppHost.run(100);
        AppHost.screenshot(activity, "final_stickers");

        activity.findViewById(R.id.btn_save).performClick();
        // The listing below relies on the save having finished.
        AppHost.finishAsyncTasks();
        File[] saved = new File(new AppHelper(activity).getAppFolderPath()).listFiles();
        // saved[0] assumes this save is the only file in the app folder.
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(400, png.getWidth());
        // The sticker's own colour at the centre, where its close icon was visible when saving
        // began.
        assertEquals(STICKER, png.getPixel(200, 150));
        assertTrue(count(png, textColor) > 50);
        Bitmap emojiArea = Bitmap.createBitmap(png, 40, 160, 80, 80);
        // The 80 x 80 square centred on (80, 200), where the emoji went. Out of 6,400 pixels, at
        // least 500 must no longer be the photo colour.
        assertTrue(count(emojiArea, PHOTO) < 80 * 80 - 500);
        // No border or close-icon pixel, although both were visible on screen at the moment of
        // saving.
        assertEquals(0, count(png, CLOSE_ICON));
        assertEquals(0, count(png, BORDER));

        // The saved picture is now the result and the shown image; the placed views are part of it.
        assertEquals(STICKER, Final_Activity.resultBitmap.getPixel(200, 150));
        assertTrue(activity.photoEditor.addedViews.isEmpty());
    }

    @Test
    public void placedStickerScalesAndRotatesWithTwoFingersAndLeavesByItsCloseIcon() {
        pickFromSheet(0);
        View sticker = activity.photoEditor.addedViews.get(0);
        // Pointer ids 0 and 1 for the two fingers. The long obtain form is needed to pass more
        // than one pointer.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
        a.x = 170; a.y = 150; b.x = 230; b.y = 150;
        long now = SystemClock.uptimeMillis();
        activity.editorView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, ids, new MotionEvent.PointerCoords[]{a}, 0, 0, 1, 1, 0, 0, 0, 0));
        // Pointer index 1, shifted into the action, marks the second finger as the one going down.
        activity.editorView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        b.x = 170; b.y = 270; // twice as far apart, turned a quarter
        // From a to b was (60, 0): 60 px at 0 degrees. It is now (0, 120): 120 px at 90 degrees.
        // The expected scale is therefore 120 / 60 = 2 and the rotation +90.
        activity.editorView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, ids, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals(2f, sticker.getScaleX(), 0.01f);
        assertEquals(90f, sticker.getRotation(), 0.01f);

        View close = sticker.findViewById(R.id.iv_close);
        // Placing a view leaves its close icon hidden until a tap.
        assertEquals(View.GONE, close.getVisibility());
        tap(activity.editorView, 200, 150);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(activity.photoEditor.addedViews.isEmpty());
        // Closing also detaches the view from the window, not only from the list.
        assertFalse(sticker.isAttachedToWindow());
    }

    @Test
    public void placedTextTogglesItsCloseIconOnEachTapButNotOnADrag() {
        activity.findViewById(R.id.btn_text).performClick();
        AppHost.run(300);
        View textDialog = activity.getSupportFragmentManager().findFragmentByTag(TextDialogFragment.TAG).getView();
        ((EditText) textDialog.findViewById(R.id.add_text_edit_text)).setText("Hi");
        textDialog.findViewById(R.id.add_text_done_tv).performClick();
        AppHost.run(300);
        View text = activity.photoEditor.addedViews.get(0), close = text.findViewById(R.id.iv_close);
        View editor = activity.editorView;
        // A tap on the centre, where the text was placed.
        tap(editor, 200, 150);
        assertEquals(View.VISIBLE, close.getVisibility());

        // A drag in steps smaller than the touch slop; the text follows the finger 30 px.
        touch(editor, MotionEvent.ACTION_DOWN, 200, 150);
        // Fifteen MOVE events of 2 px each, from 202 to 230, each below the touch slop. The text
        // must still add them up to 30 px.
        for (int x = 202; x <= 230; x += 2)
            touch(editor, MotionEvent.ACTION_MOVE, x, 150);
        touch(editor, MotionEvent.ACTION_UP, 230, 150);
        assertEquals(30f, text.getTranslationX(), 0.01f);
        // A drag does not toggle the icon, which stays as the earlier tap left it.
        assertEquals(View.VISIBLE, close.getVisibility());

        // The text now sits 30 px to the right, so the taps go to (230, 150).
        tap(editor, 230, 150);
        assertEquals(View.GONE, close.getVisibility());
        tap(editor, 230, 150);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(activity.photoEditor.addedViews.isEmpty());
    }
}
