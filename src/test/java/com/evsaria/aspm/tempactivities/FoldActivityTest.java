/*
 * Robolectric tests for FoldActivity, the grid of saved work. Each test makes a fresh AppHost,
 * writes PNGs into the host's output folder with chosen modified times, and opens the activity
 * either directly or through LandingActivity's My Work button. The tests then check the grid and
 * the screen's other paths: newest-first order, the empty layout, the zoom dialog's share and
 * delete, returning a tapped path when opened from Post, and the storage-permission prompts. The
 * helpers save, open and tap carry every test: files come first, then the launch, then taps on
 * laid-out grid children.
 */
package com.evsaria.aspm.tempactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.aspm.AppHost;
import com.evsaria.aspm.R;
import com.evsaria.aspm.config.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;

import tempdbmodel.AppAdData;

@RunWith(RobolectricTestRunner.class)
public class FoldActivityTest {

    /**
     * A new host for every test, closed in tearDown so no state carries over from one test to the
     * next.
     */
    private AppHost host;
    private File folder;

    @Before
    public void setUp() throws Exception {
        host = new AppHost("fold");
        // The folder is storage plus outputDirSuffix. mkdirs runs here so save can write files
        // before any activity creates the folder.
        folder = new File(host.storage.getAbsolutePath() + AppConstants.outputDirSuffix);
        folder.mkdirs();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Writes a PNG the way Final_Activity saves one, modified at the given time. */
    private String save(String name, long modified) throws Exception {
        // The bitmap is 40x40, and the share test checks that width again once the image has gone
        // through MediaProvider.
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The modified time alone decides the order. A file saved at 2_000_000 ms must list before
        // one saved at 1_000_000 ms, whatever order the files were written in.
        file.setLastModified(modified);
        return file.getPath();
    }

    private FoldActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume. The 300 ms run after it
        // lets the folder listing and the grid fill in before any assertion.
        FoldActivity fold = Robolectric.buildActivity(FoldActivity.class, intent).setup().get();
        AppHost.run(300);
        return fold;
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.rv_saved_images);
    }

    /** Taps the grid's item at the given position. */
    private static void tap(RecyclerView grid, int position) {
        // getChildAt counts laid-out children, not adapter positions. The two match here only
        // because these short lists are never scrolled, so child 0 is item 0.
        View item = grid.getChildAt(position);
        // Left and top are relative to the grid, which is the frame dispatchTouchEvent expects, so
        // the point is the item's centre.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 50 ms apart, is read as a tap and not a long press.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.run(100);
    }

    @Test
    public void myWorkListsTheSavedImagesNewestFirst() throws Exception {
        // Storage is granted before launch, so the activity lists files without showing the
        // permission prompt.
        host.grantStorage();
        String older = save("MSPE_1000.png", 1_000_000L);
        String newer = save("MSPE_2000.png", 2_000_000L);
        // A non-image file in the same folder must not be listed, which is why the count below is
        // 2 and not 3.
        new File(folder, "notes.txt").createNewFile();

        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.btn_my_work).performClick();
        FoldActivity fold = (FoldActivity) AppHost.follow(landing);
        // The My Work button starts the screen with no extras, so no "from" mode applies.
        assertNull(fold.getIntent().getExtras());
        AppHost.run(300);

        assertEquals(View.VISIBLE, grid(fold).getVisibility());
        assertEquals(2, grid(fold).getAdapter().getItemCount());
        assertEquals(Arrays.asList(newer, older), fold.imagePaths);
        // Child 1 is the older image, since newer files come first.
        ImageView image = grid(fold).getChildAt(1).findViewById(R.id.iv_image);
        for (int wait = 0; wait < 100 && image.getDrawable() == null; wait++)
            AppHost.run(100); // Glide decodes on its own threads
        assertNotNull(image.getDrawable());
        AppHost.screenshot(fold, "fold");
        assertEquals(View.GONE, fold.findViewById(R.id.ll_nofav).getVisibility());
    }

    @Test
    public void emptyFolderShowsTheEmptyLayoutAndTheFacebookAdPlace() {
        host.grantStorage();
        // An ad record in modeTwo is saved before launch. With it, linearMain holds exactly one
        // child even though the folder is empty.
        new AppAdData("app", AppConstants.modeTwo).save();
        FoldActivity fold = open(new Intent());

        assertEquals(View.GONE, grid(fold).getVisibility());
        assertEquals(View.VISIBLE, fold.findViewById(R.id.ll_nofav).getVisibility());
        assertEquals(1, ((LinearLayout) fold.findViewById(R.id.linearMain)).getChildCount());
    }

    @Test
    public void tapZoomsTheImageWhichSharesAndDeletes() throws Exception {
        host.grantStorage();
        // The newer file is saved first, so grid position 0 is `first` and `second` is left for
        // the later taps.
        String first = save("MSPE_2000.png", 2_000_000L);
        String second = save("MSPE_1000.png", 1_000_000L);
        // MediaProvider is registered under MediaStore's authority so that sharing can insert the
        // image and get back a content URI.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        FoldActivity fold = open(new Intent());

        tap(grid(fold), 0);
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        zoom.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(fold).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(MediaStore.AUTHORITY, ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // The provider's first insert gets row 1, so the shared bitmap is written to media1. A
        // width of 40 shows the saved PNG itself was copied.
        assertEquals(40, BitmapFactory.decodeFile(host.storage + "/media1").getWidth());

        zoom.findViewById(R.id.img_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(300);
        assertFalse(new File(first).exists());
        assertFalse(zoom.isShowing());
        assertEquals(1, grid(fold).getAdapter().getItemCount());
        assertEquals(Arrays.asList(second), fold.imagePaths);

        // The grid after a delete still opens one zoom per tap, and deleting the last image
        // leaves the empty layout.
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(grid(fold), 0);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().findViewById(R.id.img_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(300);
        assertFalse(new File(second).exists());
        assertEquals(View.VISIBLE, fold.findViewById(R.id.ll_nofav).getVisibility());
    }

    @Test
    public void fromPostReturnsTheTappedPath() throws Exception {
        host.grantStorage();
        save("MSPE_2000.png", 2_000_000L);
        String older = save("MSPE_1000.png", 1_000_000L);
        // The "from" extra set to "Post" turns a tap into a pick, which finishes the screen with a
        // result.
        FoldActivity fold = open(new Intent().putExtra("from", "Post"));

        // Position 1 holds the older file, so the result must carry `older`'s path.
        tap(grid(fold), 1);
        assertTrue(fold.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fold).getResultCode());
        assertEquals(older, shadowOf(fold).getResultIntent().getStringExtra("filePath"));
    }

    @Test
    public void missingPermissionIsAskedForAndADenialListsNothing() throws Exception {
        // Storage is not granted here, so launching shows the permission prompt.
        save("MSPE_1000.png", 1_000_000L);
        FoldActivity fold = open(new Intent());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());

        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        assertEquals(AppConstants.writeStorageRequestCode, shadowOf(fold).getLastRequestedPermission().requestCode);
        // Robolectric does not answer the request, so a denial is delivered by hand, one result
        // per storage permission.
        fold.onRequestPermissionsResult(AppConstants.writeStorageRequestCode, AppConstants.storagePermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AppHost.run(300);
        TextView message = fold.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(fold.getString(R.string.unable_to_get_permission), message.getText().toString());
        assertTrue(fold.imagePaths.isEmpty());
        // No adapter means a denial never builds the grid. An empty adapter would not pass this
        // check.
        assertNull(grid(fold).getAdapter());

        // Cancel on the prompt closes the screen.
        FoldActivity again = open(new Intent());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.run(100);
        assertTrue(again.isFinishing());
    }

    @Test
    public void aReturnAfterADenialWithRationaleShowsOnlyTheSettingsPrompt() {
        // Only this first launch happens before rationale is set. Its prompt is left as is, and
        // just the second launch is checked.
        open(new Intent());
        for (String permission : AppConstants.storagePermissions)
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setShouldShowRequestPermissionRationale(permission, true);

        int dialogs = ShadowDialog.getShownDialogs().size();
        FoldActivity again = open(new Intent());
        // The second launch must show exactly one dialog, the settings prompt.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        // No permission request is made directly. Only the path to the app's settings is offered.
        assertNull(shadowOf(again).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        Intent settings = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    /** MediaStore's images table, enough for insertImage: numbered rows kept as files in storage. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Counts inserts. The pre-increment makes the first returned URI end in 1, then 2, and so
         * on.
         */
        private int rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(++rows));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The URI's last segment picks the file. The directory is written out in full and must
            // be the storage of AppHost("fold"), because the share test reads media1 back through
            // host.storage.
            return ParcelFileDescriptor.open(new File("target/storage/fold/media" + uri.getLastPathSegment()),
                    ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Every update reports one row changed, whatever the selection.
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
