package com.evsaria.aspm.tempactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FinalActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost("final");
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Writes edited.png as First_activity does and starts the screen with First_activity's intent. */
    private Final_Activity launch() throws Exception {
        Bitmap edited = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        edited.eraseColor(Color.RED);
        File file = new File(new AppHelper(RuntimeEnvironment.getApplication()).getApkFolderPath(), AppConstants.editedKey + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            edited.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Final_Activity.class);
        intent.putExtra("editedFile", file.getPath());
        return Robolectric.buildActivity(Final_Activity.class, intent).setup().get();
    }

    private File[] savedFiles() {
        return new File(new AppHelper(RuntimeEnvironment.getApplication()).getAppFolderPath()).listFiles();
    }

    @Test
    public void showsTheEditedImageAndSavesItAsMspePng() throws Exception {
        host.grantStorage();
        Final_Activity activity = launch();
        AppHost.screenshot(activity, "final");
        ImageView image = activity.findViewById(R.id.iv_result);
        assertSame(Final_Activity.resultBitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals(60, Final_Activity.resultBitmap.getWidth());

        activity.findViewById(R.id.btn_save).performClick();
        File[] saved = savedFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("MSPE_\\d+\\.png"));
        Bitmap bitmap = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(40, bitmap.getHeight());
        assertEquals(Color.RED, bitmap.getPixel(5, 5));
        assertEquals(activity.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSavesTheImageAndOffersItThroughAChooser() throws Exception {
        Robolectric.buildContentProvider(Media.class).create("media");
        host.grantStorage();
        Final_Activity activity = launch();
        activity.findViewById(R.id.btn_share).performClick();

        assertEquals(1, savedFiles().length);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().startsWith("content://media/"));
        assertNotNull(BitmapFactory.decodeFile(new File(host.storage, "media.jpg").getPath()));
    }

    @Test
    public void saveWithoutPermissionAsksFirstAndSavesOnceGranted() throws Exception {
        Final_Activity activity = launch();
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(0, savedFiles().length);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppConstants.writeStorageRequestCode, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Refused: nothing is written.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(AppConstants.writeStorageRequestCode, AppConstants.storagePermissions, denied);
        assertEquals(0, savedFiles().length);
        assertEquals(activity.getString(R.string.unable_to_get_permission), ShadowToast.getTextOfLatestToast());

        host.grantStorage();
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(AppConstants.writeStorageRequestCode, AppConstants.storagePermissions, granted);
        assertEquals(1, savedFiles().length);
    }

    @Test
    public void missingFileFinishesWithTheMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Final_Activity.class);
        intent.putExtra("editedFile", new File(host.storage, "none.png").getPath());
        Final_Activity activity = Robolectric.buildActivity(Final_Activity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.image_invalid), ShadowToast.getTextOfLatestToast());
    }

    /** MediaStore for the share: keeps the one inserted image as media.jpg in the test's storage. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 1; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File("target/storage/final/media.jpg");
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }
}
