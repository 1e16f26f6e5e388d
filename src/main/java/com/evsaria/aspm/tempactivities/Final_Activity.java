/*
 * Three flows share resultBitmap and the PhotoEditor. On creation, the decoded image becomes the
 * editor's source and the editor is sized to it. The tool buttons write the image to disk and
 * start a tool whose static callback brings a new image back through showResult. Save and Share
 * first pass through the storage permission steps, then saveImage renders the editor, and Share
 * hands the file on. shareAfterSave carries the choice across the permission round trip, and
 * saveImage is reached directly, after a granted request, or on return from settings.
 */
package com.evsaria.aspm.tempactivities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evsaria.aspm.R;
import com.evsaria.aspm.callbacks.IndexSelectedListener;
import com.evsaria.aspm.callbacks.PathReadyListener;
import com.evsaria.aspm.config.AppConstants;
import com.evsaria.aspm.editor.EditorListener;
import com.evsaria.aspm.editor.EditorView;
import com.evsaria.aspm.editor.PhotoEditor;
import com.evsaria.aspm.editor.TextDialogFragment;
import com.evsaria.aspm.editor.ViewType;
import com.evsaria.aspm.stickerdialog.EmojiStickerDialog;
import com.evsaria.aspm.utils.AppHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Result screen, opened by First_activity with the path of the saved edited.png in the
 * "editedFile" extra. It shows that image and keeps it in resultBitmap. Save writes it to the app
 * folder as MSPE_<time>.png, where FoldActivity lists it; Share saves it the same way and offers
 * the saved image to other apps through a chooser. The tools' entries go into the ll_entries row.
 */
public class Final_Activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The image as this screen holds it. Static, so Blur, Filter, Texture and Magic brush can
     * write it back to edited.png when the user leaves them without applying.
     */
    public static Bitmap resultBitmap;

    /**
     * This is the EditorView's source view, assigned in setupEditor rather than found on its own.
     */
    ImageView resultImage;
    private AppHelper helper;
    private SharedPreferences prefs;
    /**
     * Set by Share and cleared by Save, so the save that runs once the permission is granted
     * knows whether to share as well.
     */
    private boolean shareAfterSave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tempactivity_final);

        helper = new AppHelper(this);
        helper.logModule("Final Activity");
        // These preferences hold only the has-asked flag that saveWithPermission writes.
        prefs = getSharedPreferences(AppConstants.storagePermissionKey, MODE_PRIVATE);

        // setupEditor must run before the image is decoded, since resultImage is only assigned
        // inside it.
        setupEditor();
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_texture).setOnClickListener(this);
        findViewById(R.id.btn_magic_brush).setOnClickListener(this);
        findViewById(R.id.btn_blur).setOnClickListener(this);
        findViewById(R.id.btn_filter).setOnClickListener(this);

        // decodeFile returns null for a missing extra, a missing file or one it cannot decode.
        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("editedFile"));
        if (bitmap == null) {
            // A toast, not a snackbar, so the message outlives the finishing screen.
            helper.showToast(getString(R.string.image_invalid));
            finish();
            return;
        }
        resultBitmap = bitmap;
        resultImage.setImageBitmap(resultBitmap);
        // fitEditor reads resultBitmap's size, so it must come after the assignment.
        fitEditor();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // The flag is set before saving because the save may only happen later, after a
                // permission callback.
                shareAfterSave = false;
                saveWithPermission();
                break;
            case R.id.btn_share:
                shareAfterSave = true;
                saveWithPermission();
                break;
            // The sticker and text buttons are wired in setupEditor.
            case R.id.btn_sticker:
                showStickerDialog();
                break;
            case R.id.btn_text:
                showTextDialog();
                break;
            case R.id.btn_texture:
            case R.id.btn_magic_brush:
            case R.id.btn_blur:
            case R.id.btn_filter:
                openTool(v.getId());
                break;
        }
    }

    /**
     * Blur, Filter, Texture and Magic brush: writes resultBitmap to edited.png, which the tool
     * opens, sets the tool's static listener and starts it. The tool's result replaces the shown
     * image and resultBitmap.
     */
    private void openTool(int id) {
        try {
            // edited.png in the apk folder is the hand-over file. PNG ignores the quality
            // argument, so no pixels are lost.
            FileOutputStream out = new FileOutputStream(new File(helper.getApkFolderPath(), AppConstants.editedKey + ".png"));
            resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            helper.showToast(getString(R.string.something_went_wrong));
            // No tool is started when the hand-over file could not be written.
            return;
        }
        Class<?> tool;
        if (id == R.id.btn_texture) {
            // The listener is set before startActivity, so it is in place when the tool starts.
            TextureActivity.saveListener = this::showResult;
            tool = TextureActivity.class;
        } else if (id == R.id.btn_magic_brush) {
            MagicBrushActivity.bitmapCallback = this::showResult;
            tool = MagicBrushActivity.class;
        } else if (id == R.id.btn_blur) {
            BlurActivity.blurListener = this::showResult;
            tool = BlurActivity.class;
        } else {
            FilterActivity.listener = this::showResult;
            tool = FilterActivity.class;
        }
        startActivity(new Intent(this, tool));
    }

    private void showResult(Bitmap bitmap) {
        resultBitmap = bitmap;
        resultImage.setImageBitmap(bitmap);
    }

    /**
     * Saves at once when storage access is granted. Otherwise it asks as First_activity does: the
     * settings dialog once an earlier ask was refused (both rationale flags set and the flag
     * stored under the first permission's name), else the dialog whose Grant asks again.
     */
    private void saveWithPermission() {
        if (helper.hasStoragePermission()) {
            saveImage();
            return;
        }
        boolean showWriteRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, AppConstants.storagePermissions[0]);
        boolean showReadRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, AppConstants.storagePermissions[1]);
        // The stored flag is read before it is written below, so the very first call always shows
        // the asking dialog.
        showPermissionDialog(showWriteRationale && showReadRationale && prefs.getBoolean(AppConstants.storagePermissions[0], false));
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(AppConstants.storagePermissions[0], true);
        editor.apply();
    }

    /**
     * Grant opens the app's settings page when toSettings is true; the return comes to
     * onActivityResult under readStorageRequestCode. Otherwise Grant asks for the permissions
     * under writeStorageRequestCode.
     */
    private void showPermissionDialog(final boolean toSettings) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.need_storage_permission));
        builder.setMessage(getString(R.string.suit_need_storage_permission));
        builder.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before leaving for settings or the system prompt.
                dialog.cancel();
                if (toSettings) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(intent, AppConstants.readStorageRequestCode);
                    helper.showToast(getString(R.string.go_to_setting_grant_location_permission));
                } else {
                    ActivityCompat.requestPermissions(Final_Activity.this, AppConstants.storagePermissions, AppConstants.writeStorageRequestCode);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Writes the editor (the image with the stickers, emoji and text placed on it) as
     * MSPE_<time>.png into the app folder through PhotoEditor; once written, the saved image
     * becomes resultBitmap and the shown image, and the placed views, now part of it, are cleared.
     * Then it shares the file or tells the user it was saved. The time in milliseconds keeps each
     * name new, so no save replaces an earlier one.
     */
    private void saveImage() {
        File file = new File(helper.getAppFolderPath(), "MSPE_" + System.currentTimeMillis() + ".png");
        photoEditor.saveImage(file.getPath(), new PhotoEditor.SaveCallback() {
            @Override
            public void onSuccess(String imagePath) {
                // The written file is decoded before clearAll, so the new image, with the placed
                // views already in its pixels, is shown before the overlays are removed.
                showResult(BitmapFactory.decodeFile(imagePath));
                photoEditor.clearAll();
                // shareAfterSave is read at this point, so the last button pressed decides, even
                // after a permission round trip.
                if (shareAfterSave)
                    shareImage(imagePath);
                else
                    helper.showToast(getString(R.string.image_saved));
            }

            @Override
            public void onFailure(Exception e) {
                helper.showToast(getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * Copies the saved file into MediaStore for a content URI that other apps can read, as
     * FoldActivity does, and offers it through a chooser.
     */
    private void shareImage(String path) {
        String imageUri = null;
        try {
            // insertImage reads the file at the path and returns the new entry's content URI as a
            // string, or null if the insert fails. A missing file throws instead.
            imageUri = MediaStore.Images.Media.insertImage(getContentResolver(), path, new File(path).getName(), null);
        } catch (FileNotFoundException e) {
            //handled below
        }
        if (imageUri == null) {
            helper.showToast(getString(R.string.something_went_wrong));
            return;
        }
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        // A generic image type lets any app that accepts images appear in the chooser.
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_img)));
    }

    /**
     * Access counts as granted only if every entry in grantResults is granted; an empty array
     * counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are left to super.
        if (requestCode != AppConstants.writeStorageRequestCode)
            return;

        boolean allGranted = grantResults.length > 0;
        // A single denied entry fails the whole request.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED)
                allGranted = false;
        }
        if (allGranted) {
            saveImage();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, AppConstants.storagePermissions[0])
                || ActivityCompat.shouldShowRequestPermissionRationale(this, AppConstants.storagePermissions[1])) {
            // The system will still show its prompt, so the user is asked again.
            showPermissionDialog(false);
        } else {
            // Both rationale flags false after a denial means the system will no longer prompt, so
            // only a toast is left.
            helper.showToast(getString(R.string.unable_to_get_permission));
        }
    }

    /**
     * The return from the app's settings page reports no permission result, so access is
     * checked again here before saving.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.readStorageRequestCode && helper.hasStoragePermission())
            saveImage();
    }

    // Stickers, emoji and text: PhotoEditor over the image in an EditorView

    EditorView editorView;
    PhotoEditor photoEditor;

    /**
     * The image is the EditorView's source; the source keeps the id iv_result, under which the
     * image has always been found. The listener is set before any view is placed, so the placed
     * views' touch listeners get it; nothing on this screen follows the count.
     */
    private void setupEditor() {
        editorView = findViewById(R.id.editor_view);
        // The EditorView supplies the source image view, which then serves as resultImage.
        resultImage = editorView.getSource();
        resultImage.setId(R.id.iv_result);
        findViewById(R.id.btn_sticker).setOnClickListener(this);
        findViewById(R.id.btn_text).setOnClickListener(this);
        // Built once per screen; the save, clearAll and the add calls all go through this
        // instance.
        photoEditor = new PhotoEditor.Builder(this, editorView).build();
        photoEditor.setListener(new EditorListener() {
            @Override
            public void onViewAdded(ViewType viewType, int numberOfAddedViews) {
            }

            @Override
            public void onViewRemoved(int numberOfAddedViews) {
            }
        });
    }

    /**
     * The editor is laid out at the image's own size, so PhotoEditor.saveImage captures the image
     * pixel for pixel (the source is stretched to the editor, FIT_XY), and is scaled to fit its
     * frame for display.
     */
    private void fitEditor() {
        // A 2000x1000 image makes the editor 2000x1000 layout pixels.
        editorView.getLayoutParams().width = resultBitmap.getWidth();
        editorView.getLayoutParams().height = resultBitmap.getHeight();
        editorView.requestLayout();
        final View frame = findViewById(R.id.fl_editor);
        // The scaling is posted so it runs after layout, when the frame has its measured size;
        // read earlier, both sizes would be 0.
        frame.post(new Runnable() {
            @Override
            public void run() {
                // Example: a 2000x1000 image in a 1000x800 frame gives min(0.5, 0.8) = 0.5, shown
                // at 1000x500.
                float scale = Math.min(frame.getWidth() / (float) resultBitmap.getWidth(),
                        frame.getHeight() / (float) resultBitmap.getHeight());
                editorView.setScaleX(scale);
                editorView.setScaleY(scale);
            }
        });
    }

    /**
     * A picked sticker is placed as its drawable, a picked emoji as text.
     */
    private void showStickerDialog() {
        EmojiStickerDialog dialog = new EmojiStickerDialog();
        dialog.setStickerListener(new IndexSelectedListener() {
            @Override
            public void onIndexSelected(int resourceId) {
                // resourceId is the id of the picked sticker drawable.
                photoEditor.addImage(ContextCompat.getDrawable(Final_Activity.this, resourceId));
            }
        });
        dialog.setEmojiListener(new PathReadyListener() {
            @Override
            public void onPathReady(String emoji) {
                photoEditor.addEmoji(emoji);
            }
        });
        dialog.show(getSupportFragmentManager(), EmojiStickerDialog.class.getSimpleName());
    }

    /**
     * Done places the text in its typeface, then colours the view just placed.
     */
    private void showTextDialog() {
        TextDialogFragment.newInstance(this).setListener(new TextDialogFragment.OnTextDoneListener() {
            @Override
            public void onTextDone(String text, int color, Typeface typeface) {
                photoEditor.addEmojiText(typeface, text);
                // The last entry of addedViews is taken as the text view that addEmojiText just
                // placed; its tv_emoji child receives the colour.
                View placed = photoEditor.addedViews.get(photoEditor.addedViews.size() - 1);
                ((TextView) placed.findViewById(R.id.tv_emoji)).setTextColor(color);
            }
        });
    }
}
