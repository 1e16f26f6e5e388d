/*
 * Lets the user erase and restore parts of an image read from AppConstants.autoErasePath and save
 * the result as a PNG. onCreate builds a MaskEditorView and a preview ImageView, measures the
 * usable area, and posts DelayedLoader. DelayedLoader sets a background and calls loadImage, which
 * decodes the file and scales it on a worker thread; the progress dialog's dismiss listener then
 * calls setupEraser or finishes. Tab clicks switch the editor between auto (mode 2), restore (mode
 * 4) and zoom (mode 0), and seek bars feed offset, radius and threshold into it. Saving runs
 * SaveImageTask, which writes the editor's final bitmap and finishes with RESULT_OK or
 * RESULT_CANCELED; back press shows a loaded interstitial and finishes cancelled.
 */
package com.evsaria.aspm.tempactivities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.evsaria.aspm.R;
import com.evsaria.aspm.editor.mask.ZoomTouchListener;
import com.evsaria.aspm.editor.mask.BitmapUtils;
import com.evsaria.aspm.editor.mask.MagnifierView;
import com.evsaria.aspm.editor.mask.MaskEditorView;
import com.evsaria.aspm.config.AppConstants;
import com.evsaria.aspm.utils.AppHelper;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@SuppressWarnings("deprecation")
public class EraserActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * View references filled by initViews; they stay null until onCreate calls it, so nothing may
     * touch them earlier.
     */
    TextView headerText, undoCounterText, redoCounterText, autoLabel, restoreLabel, zoomLabel;
    RelativeLayout mainRelativeParent, mainRelative, seekbarLayout, bottomLayout;
    LinearLayout autoSeekbarLayout, autoLayout, restoreLayout, zoomLayout;
    AppCompatSeekBar offsetSeekBar, sizeSeekBar, autoSeekBar, thresholdSeekBar;
    ImageView undoIcon, redoIcon, autoIcon, restoreIcon, zoomIcon, backgroundImageView;
    ImageButton saveButton;
    ImageView backgroundButton;
    AppHelper dialogHelper;
    /**
     * Screen width, and screen height less 150 dp, set in onCreate; loadImage scales the picture
     * to fit them, and the background and shader bitmaps are scaled to them too.
     */
    private int viewWidth, viewHeight;
    /**
     * Static, so the shader built by createPreview can be reached from other classes without an
     * activity reference and stays set after this activity ends, until the next preview replaces
     * it.
     */
    public static BitmapShader shader;
    /**
     * Static like shader; holds the full-size bitmap of the current background drawable, set by
     * DelayedLoader and replaced on each changeBackground call.
     */
    public static Bitmap backgroundBitmap;

    private MaskEditorView eraserView;

    private ImageView previewImageView;

    /**
     * Decoded picture; the loader thread replaces it with its scaled copy, and it is recycled at
     * the end of setupEraser once the editor and preview have been given it.
     */
    private Bitmap sourceBitmap = null;
    /**
     * Written by the loader thread and read by the dialog's dismiss listener to choose between
     * finishing and setupEraser.
     */
    private boolean loadFailed = false;
    /**
     * Bitmap taken from the editor by SaveImageTask; kept in a field so onDestroy can recycle it.
     */
    public Bitmap finalBitmap = null;
    /**
     * Which background changeBackground shows next, cycling from 1 to 5; it starts at 1 while
     * DelayedLoader shows tbg1.
     */
    public int backgroundIndex = 1;
    private StartAppAd startAppAd = new StartAppAd(this);

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private com.facebook.ads.InterstitialAd fb_interstitialAd;


    /**
     * Binds every view, routes the buttons and tab layouts to onClick, and wires the four seek
     * bars. It must run after setContentView; eraserView is already created by then, so the seek
     * bar listeners reach it.
     */
    private void initViews() {
        headerText = findViewById(R.id.headertext);
        undoCounterText = findViewById(R.id.tv_undo_counter);
        redoCounterText = findViewById(R.id.tv_redo_counter);
        autoLabel = findViewById(R.id.tv_auto);
        restoreLabel = findViewById(R.id.tv_restore);
        zoomLabel = findViewById(R.id.tv_zoom);
        bottomLayout = findViewById(R.id.rl_bottom);
        backgroundImageView = findViewById(R.id.tbg_img);
        backgroundButton = findViewById(R.id.iv_bg);
        undoIcon = findViewById(R.id.iv_undo);
        redoIcon = findViewById(R.id.iv_redo);
        autoIcon = findViewById(R.id.iv_auto);
        restoreIcon = findViewById(R.id.iv_restore);
        zoomIcon = findViewById(R.id.iv_zoom);
        saveButton = findViewById(R.id.save_image_btn);
        mainRelative = findViewById(R.id.main_rel);
        mainRelativeParent = findViewById(R.id.main_rel_parent);
        seekbarLayout = findViewById(R.id.rl_seekbar);
        autoSeekbarLayout = findViewById(R.id.ll_seekbar_auto);
        autoLayout = findViewById(R.id.ll_auto);
        restoreLayout = findViewById(R.id.ll_restore);
        zoomLayout = findViewById(R.id.ll_zoom);
        backgroundButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        undoIcon.setOnClickListener(this);
        redoIcon.setOnClickListener(this);
        autoLayout.setOnClickListener(this);
        restoreLayout.setOnClickListener(this);
        zoomLayout.setOnClickListener(this);
        offsetSeekBar = findViewById(R.id.sb_seek_offset);
        sizeSeekBar = findViewById(R.id.sb_size);
        autoSeekBar = findViewById(R.id.sb_auto);
        thresholdSeekBar = findViewById(R.id.sb_threshold);
        // One listener instance serves both the restore offset bar and the auto bar, so either bar
        // sets the same editor offset.
        OffsetSeekListener offsetSeek = new OffsetSeekListener();
        offsetSeekBar.setOnSeekBarChangeListener(offsetSeek);
        autoSeekBar.setOnSeekBarChangeListener(offsetSeek);
        // The radius follows every step of the drag and is never below 2: progress 0 gives radius
        // 2, progress 30 gives 32.
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (EraserActivity.this.eraserView != null) {
                    EraserActivity.this.eraserView.setRadius(progress + 2);
                    EraserActivity.this.eraserView.invalidate();
                }
            }
        });
        thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // The threshold is applied only when the drag ends, so runThreshold runs once per
            // gesture rather than on every step; progress 0 gives threshold 10.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (EraserActivity.this.eraserView != null) {
                    EraserActivity.this.eraserView.setThreshold(seekBar.getProgress() + 10);
                    EraserActivity.this.eraserView.runThreshold();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }

    /**
     * Decodes the file on the UI thread, then scales it on a worker thread behind a progress
     * dialog. A null decode or a thrown error shows a toast and finishes before the worker starts;
     * later failures set loadFailed, and the dismiss listener then finishes or continues.
     */
    private void loadImage() {
        this.loadFailed = false;
        // Made non-cancelable, so the user cannot dismiss it before the worker does.
        final ProgressDialog dialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.show();
        dialog.setCancelable(false);
        String path = new File(AppConstants.autoErasePath).getPath();
        // With an empty path nothing is decoded, sourceBitmap stays null, and the worker's first
        // access throws, which its catch turns into loadFailed.
        if (!path.isEmpty()) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    dialog.dismiss();
                    dialogHelper.showToast(getString(R.string.something_went_wrong));
                    EraserActivity.this.finish();
                    return;
                }
                this.sourceBitmap = bitmap;
            } catch (Exception | OutOfMemoryError e) {
                dialog.dismiss();
                dialogHelper.showToast(getString(R.string.something_went_wrong));
                EraserActivity.this.finish();
                return;
            }
        }
        // Scaling runs off the UI thread; the fields it writes are read only after the dialog is
        // dismissed.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Scales when the image is larger than the area in either direction, or
                    // smaller in both. With a 1080x1800 area, 2000x1000 and 500x800 are scaled,
                    // while 1080x900 is kept because its width is not below 1080.
                    if (EraserActivity.this.sourceBitmap.getWidth() > EraserActivity.this.viewWidth || EraserActivity.this.sourceBitmap.getHeight() > EraserActivity.this.viewHeight || (EraserActivity.this.sourceBitmap.getWidth() < EraserActivity.this.viewWidth && EraserActivity.this.sourceBitmap.getHeight() < EraserActivity.this.viewHeight)) {
                        EraserActivity.this.sourceBitmap = BitmapUtils.scaleBitmap(EraserActivity.this.sourceBitmap, EraserActivity.this.viewWidth, EraserActivity.this.viewHeight);
                    }
                    if (EraserActivity.this.sourceBitmap == null) {
                        EraserActivity.this.loadFailed = true;
                    }
                    // Keeps the dialog up at least 100 ms longer after scaling before dismissing
                    // it.
                    Thread.sleep(100);
                } catch (Exception | OutOfMemoryError e) {
                    EraserActivity.this.loadFailed = true;
                    dialog.dismiss();
                }
                // Dismissal is what hands control back: the listener below runs setupEraser or
                // finishes.
                dialog.dismiss();
            }
        }).start();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // The failure path shows a long toast and closes the activity without touching the
                // editor.
                if (EraserActivity.this.loadFailed) {
                    Toast.makeText(EraserActivity.this, EraserActivity.this.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    EraserActivity.this.finish();
                    return;
                }
                EraserActivity.this.setupEraser();
            }
        });
    }

    /**
     * Puts the loaded picture into the editor and the tinted preview, with touch off and mode 0
     * until a tab is chosen. The magnifier is added over the whole parent layout and handed to the
     * editor. mainRelative is cleared and its scale reset to 1 before the preview and then the
     * editor are added, so the editor is drawn above the preview.
     */
    private void setupEraser() {
        this.eraserView.setImageBitmap(this.sourceBitmap);
        this.previewImageView.setImageBitmap(createPreview(this.sourceBitmap));
        this.eraserView.setTouchEnabled(false);
        this.eraserView.setMode(0);
        this.eraserView.invalidate();
        RelativeLayout layout = findViewById(R.id.main_rel_parent);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        MagnifierView magnifierView = new MagnifierView(this);
        magnifierView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        layout.addView(magnifierView);
        this.eraserView.setMagnifierView(magnifierView);
        this.mainRelative.removeAllViews();
        this.mainRelative.setScaleX(1.0f);
        this.mainRelative.setScaleY(1.0f);
        this.mainRelative.addView(this.previewImageView);
        this.mainRelative.addView(this.eraserView);
        // Assigning the same layout params again makes the parent request a new layout after the
        // views were added.
        layout.setLayoutParams(lp);
        this.eraserView.invalidate();
        this.previewImageView.setVisibility(View.VISIBLE);
        // Each callback sets the icon drawable and enabled state from available and shows the
        // count; updateUndoRedo moves that work to the UI thread.
        this.eraserView.setUndoRedoListener(new MaskEditorView.UndoRedoListener() {
            public void onUndoStateChanged(boolean available, int actionsCount) {
                if (available) {
                    EraserActivity.this.updateUndoRedo(EraserActivity.this.undoCounterText, actionsCount, EraserActivity.this.undoIcon, R.drawable.tempic_undo, available);
                } else {
                    EraserActivity.this.updateUndoRedo(EraserActivity.this.undoCounterText, actionsCount, EraserActivity.this.undoIcon, R.drawable.tempic_undo_1, available);
                }
            }

            public void onRedoStateChanged(boolean available, int actionsCount) {
                if (available) {
                    EraserActivity.this.updateUndoRedo(EraserActivity.this.redoCounterText, actionsCount, EraserActivity.this.redoIcon, R.drawable.tempic_redo, available);
                } else {
                    EraserActivity.this.updateUndoRedo(EraserActivity.this.redoCounterText, actionsCount, EraserActivity.this.redoIcon, R.drawable.tempic_redo_1, available);
                }
            }
        });
        // Recycled only after the editor and createPreview have used it; createPreview draws it
        // into new bitmaps of its own.
        this.sourceBitmap.recycle();
        this.eraserView.setActionListener(new MaskEditorView.ActionListener() {
            // Mode changes need no UI update here; the posted runnable is empty.
            public void onModeChanged(final int mode) {
                EraserActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            public void onTouchAction(final int type) {
                EraserActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // A down event hides the seek bars and an up event shows them. Any other
                        // action leaves them as they are.
                        if (type == MotionEvent.ACTION_DOWN) {
                            EraserActivity.this.seekbarLayout.setVisibility(View.GONE);
                        }
                        if (type == MotionEvent.ACTION_UP) {
                            EraserActivity.this.seekbarLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Steps backgroundIndex 1, 2, 3, 4, 5 and back to 1, showing tbg, tbg1, tbg2, tbg3 and tbg4 in
     * turn scaled to the view area, and sets the same drawable as the button's background.
     * Clearing the image first lets the old bitmap go before the new one is loaded. The full-size
     * bitmap of the chosen drawable is then stored in the static backgroundBitmap. An index
     * outside 1 to 5 changes no view and only loads tbg into backgroundBitmap.
     */
    private void changeBackground() {
        int img = R.drawable.tbg4;
        if (this.backgroundIndex == 1) {
            this.backgroundIndex = 2;
            img = R.drawable.tbg;
            this.backgroundImageView.setImageBitmap(null);
            this.backgroundImageView.setImageBitmap(BitmapUtils.loadScaledResource(this, R.drawable.tbg, this.viewWidth, this.viewHeight));
            this.backgroundButton.setBackgroundResource(R.drawable.tbg);
        } else if (this.backgroundIndex == 2) {
            this.backgroundIndex = 3;
            img = R.drawable.tbg1;
            this.backgroundImageView.setImageBitmap(null);
            this.backgroundImageView.setImageBitmap(BitmapUtils.loadScaledResource(this, R.drawable.tbg1, this.viewWidth, this.viewHeight));
            this.backgroundButton.setBackgroundResource(R.drawable.tbg1);
        } else if (this.backgroundIndex == 3) {
            this.backgroundIndex = 4;
            img = R.drawable.tbg2;
            this.backgroundImageView.setImageBitmap(null);
            this.backgroundImageView.setImageBitmap(BitmapUtils.loadScaledResource(this, R.drawable.tbg2, this.viewWidth, this.viewHeight));
            this.backgroundButton.setBackgroundResource(R.drawable.tbg2);
        } else if (this.backgroundIndex == 4) {
            this.backgroundIndex = 5;
            img = R.drawable.tbg3;
            this.backgroundImageView.setImageBitmap(null);
            this.backgroundImageView.setImageBitmap(BitmapUtils.loadScaledResource(this, R.drawable.tbg3, this.viewWidth, this.viewHeight));
            this.backgroundButton.setBackgroundResource(R.drawable.tbg3);
        } else if (this.backgroundIndex == 5) {
            this.backgroundIndex = 1;
            this.backgroundImageView.setImageBitmap(null);
            this.backgroundImageView.setImageBitmap(BitmapUtils.loadScaledResource(this, R.drawable.tbg4, this.viewWidth, this.viewHeight));
            this.backgroundButton.setBackgroundResource(R.drawable.tbg4);
            img = R.drawable.tbg4;
        } else {
            img = R.drawable.tbg;
        }
        backgroundBitmap = BitmapUtils.loadResourceBitmap(this, img);
    }

    /**
     * Returns the source drawn with a translucent green layer over the whole bitmap, used as the
     * restore preview. As a side effect it copies the source, scales the copy to the view area and
     * stores it as a repeating shader in the static field.
     */
    public Bitmap createPreview(Bitmap source) {
        Bitmap sourceCopy = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        Canvas surface = new Canvas(sourceCopy);
        // Clears the copy to fully transparent before the image is drawn onto it.
        surface.drawColor(Color.TRANSPARENT);
        surface.drawBitmap(source, 0.0f, 0.0f, null);
        shader = new BitmapShader(BitmapUtils.scaleBitmap(sourceCopy, this.viewWidth, this.viewHeight), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        Canvas canvas = new Canvas(result);
        Paint tintPaint = new Paint();
        // Opaque green, with the alpha then lowered to 80 of 255, about 31%.
        tintPaint.setColor(Color.GREEN);
        tintPaint.setAlpha(80);
        canvas.drawBitmap(source, 0.0f, 0.0f, null);
        // drawPaint fills the entire canvas, so transparent parts of the source are tinted too.
        canvas.drawPaint(tintPaint);
        return result;
    }

    /**
     * Sets all three tab icons and labels to white; each highlight method calls it first, so only
     * one tab is coloured at a time.
     */
    public void resetIconColors() {
        this.autoIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
        this.restoreIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
        this.zoomIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
        this.autoLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        this.restoreLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        this.zoomLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
    }

    /**
     * Updates the header, seek bars and highlight for the chosen tab id. Auto and restore load
     * their bar with offset plus 100, so an offset of -20 shows as 80. The preview is visible only
     * for restore. For auto and restore the editor is handed mainRelative's current horizontal
     * scale; the zoom tab skips this.
     */
    public void selectTab(int selection) {
        if (selection == R.id.ll_auto) {
            this.autoSeekBar.setProgress(this.eraserView.getOffset() + 100);
            this.autoSeekbarLayout.setVisibility(View.VISIBLE);
            this.headerText.setText(getResources().getString(R.string.auto));
            highlightAuto();
        }
        if (selection == R.id.ll_restore) {
            this.offsetSeekBar.setProgress(this.eraserView.getOffset() + 100);
            this.autoSeekbarLayout.setVisibility(View.GONE);
            this.headerText.setText(getResources().getString(R.string.restore));
            highlightRestore();
        }
        if (selection == R.id.ll_zoom) {
            this.autoSeekbarLayout.setVisibility(View.GONE);
            this.headerText.setText(getResources().getString(R.string.zoom));
            highlightZoom();
        }
        if (selection == R.id.ll_restore) {
            this.previewImageView.setVisibility(View.VISIBLE);
        } else {
            this.previewImageView.setVisibility(View.GONE);
        }
        if (selection != R.id.ll_zoom) {
            this.eraserView.setZoom(this.mainRelative.getScaleX());
        }
    }

    /**
     * Reports RESULT_CANCELED with no file when getFinalBitmap returns null or the PNG cannot be
     * written. Otherwise filePath is set, the image is written as PNG, and the result is RESULT_OK.
     */
    public class SaveImageTask extends AsyncTask<Void, String, String> {
        /**
         * Empty means no file was written; onPostExecute reads it to choose the result code.
         */
        String filePath = "";

        @Override
        protected void onPreExecute() {
            EraserActivity.this.dialogHelper.showProgressDialog(EraserActivity.this.getString(R.string.please_wait));
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread. The whole PNG is compressed into memory at quality 100, which
         * PNG ignores since it is lossless, then written in one call, with the stream closed by
         * try-with-resources.
         */
        public String doInBackground(Void... params) {
            try {
                EraserActivity.this.finalBitmap = EraserActivity.this.eraserView.getFinalBitmap();
                if (EraserActivity.this.finalBitmap == null) {
                    return "Executed";
                }
                // The file name is fixed and FileOutputStream truncates, so each save overwrites
                // the previous one in the same folder.
                File file = new File(EraserActivity.this.dialogHelper.getApkFolderPath(), AppConstants.autoEraseKey + ".png");
                this.filePath = file.getPath();
                file.createNewFile();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                EraserActivity.this.finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bytesToWrite = baos.toByteArray();
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(bytesToWrite);
                    fos.flush();
                }
            } catch (Exception | OutOfMemoryError e) {
                // The PNG was not (fully) written, so the result is RESULT_CANCELED as with no
                // bitmap.
                this.filePath = "";
            }
            // The returned string is not inspected; onPostExecute decides from filePath alone.
            return "Executed";
        }

        /**
         * The argument is ignored; as an inner class the task already reaches the activity through
         * EraserActivity.this.
         */
        public SaveImageTask(EraserActivity eraserActivity) {
        }

        /**
         * Runs on the UI thread; both result intents are empty, and the activity finishes in every
         * case.
         */
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            EraserActivity.this.dialogHelper.dismissProgressDialog();
            try {
                if (this.filePath == null || this.filePath.equalsIgnoreCase("")) {
                    EraserActivity.this.setResult(RESULT_CANCELED, new Intent());
                } else {
                    EraserActivity.this.setResult(RESULT_OK, new Intent());
                }
                EraserActivity.this.finish();
            } catch (Exception e) {
                EraserActivity.this.setResult(RESULT_CANCELED, new Intent());
                EraserActivity.this.finish();
            }
        }
    }

    /**
     * Posts to the UI thread so it can be called from any thread; the drawable, enabled state and
     * count text are set together in one runnable.
     */
    public void updateUndoRedo(final TextView counterText, final int actionsCount, final ImageView icon, final int iconRes, final boolean enabled) {
        runOnUiThread(new Runnable() {
            public void run() {
                icon.setBackgroundResource(iconRes);
                icon.setEnabled(enabled);
                counterText.setText(String.valueOf(actionsCount));
            }
        });
    }

    /**
     * Tints only the auto icon and label; the other two stay white from resetIconColors.
     */
    public void highlightAuto() {
        resetIconColors();
        this.autoIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
        this.autoLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
    }

    public void highlightRestore() {
        resetIconColors();
        this.restoreIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
        this.restoreLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
    }

    public void highlightZoom() {
        resetIconColors();
        this.zoomIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
        this.zoomLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
    }

    /**
     * Shows the first interstitial that has loaded, mInterstitialAd before fb_interstitialAd, else
     * startAppAd, without waiting for it to close. The result is RESULT_CANCELED with
     * isEraseApplied set to no.
     */
    public void onBackPressed() {
        if (mInterstitialAd.isLoaded())
            mInterstitialAd.show();
        else if (fb_interstitialAd.isAdLoaded())
            fb_interstitialAd.show();
        else
            startAppAd.showAd();

        Intent intent = new Intent();
        intent.putExtra("isEraseApplied", "no");
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
        finish();
    }

    /**
     * Ignores clicks while eraserView is null. Each tab case sets editor touch, the container's
     * touch listener and the editor mode together, so leaving zoom removes the ZoomTouchListener
     * and turns drawing back on.
     */
    public void onClick(View view) {
        if (this.eraserView != null) {
            switch (view.getId()) {
                case R.id.iv_bg:
                    changeBackground();
                    return;
                case R.id.iv_undo:
                    // Shows a dialog, posts undo to the UI thread and dismisses after 500 ms from
                    // a worker, so the dialog stays up about half a second however fast undo runs.
                    final ProgressDialog undoDialog = new ProgressDialog(this);
                    undoDialog.setMessage(getString(R.string.please_wait));
                    undoDialog.show();
                    undoDialog.setCancelable(false);
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                EraserActivity.this.runOnUiThread(new UndoRunnable());
                                Thread.sleep(500);
                            } catch (Exception e) {
                            }
                            undoDialog.dismiss();
                        }

                        class UndoRunnable implements Runnable {
                            UndoRunnable() {
                            }

                            public void run() {
                                EraserActivity.this.eraserView.undo();
                            }
                        }
                    }).start();
                    return;
                case R.id.iv_redo:
                    // Same flow as undo, calling redo instead.
                    final ProgressDialog redoDialog = new ProgressDialog(this);
                    redoDialog.setMessage(getString(R.string.please_wait));
                    redoDialog.show();
                    redoDialog.setCancelable(false);
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                EraserActivity.this.runOnUiThread(new RedoRunnable());
                                Thread.sleep(500);
                            } catch (Exception e) {
                            }
                            redoDialog.dismiss();
                        }

                        class RedoRunnable implements Runnable {
                            RedoRunnable() {
                            }

                            public void run() {
                                EraserActivity.this.eraserView.redo();
                            }
                        }
                    }).start();
                    return;
                case R.id.ll_auto:
                    selectTab(R.id.ll_auto);
                    this.eraserView.setTouchEnabled(true);
                    this.mainRelative.setOnTouchListener(null);
                    // Auto uses mode 2; restore below uses 4, and zoom uses 0, the mode
                    // setupEraser starts in.
                    this.eraserView.setMode(2);
                    this.eraserView.invalidate();
                    return;
                case R.id.ll_restore:
                    selectTab(R.id.ll_restore);
                    this.eraserView.setTouchEnabled(true);
                    this.mainRelative.setOnTouchListener(null);
                    this.eraserView.setMode(4);
                    this.eraserView.invalidate();
                    return;
                case R.id.ll_zoom:
                    // Touch goes to mainRelative's ZoomTouchListener instead of the editor;
                    // selectTab does not call setZoom for this tab.
                    this.eraserView.setTouchEnabled(false);
                    this.mainRelative.setOnTouchListener(new ZoomTouchListener());
                    selectTab(R.id.ll_zoom);
                    this.eraserView.setMode(0);
                    this.eraserView.invalidate();
                    return;
                case R.id.save_image_btn:
                    // Each click starts a new task, which ends the activity when it completes.
                    new SaveImageTask(this).execute();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Same behaviour as the anonymous ActionListener in setupEraser, but holding the activity in
     * an explicit field.
     */
    class ActionListenerCallback implements MaskEditorView.ActionListener {
        final EraserActivity activity;

        public void onModeChanged(int mode) {
            this.activity.runOnUiThread(new EmptyRunnable(this));
        }

        class EmptyRunnable implements Runnable {
            /**
             * Holds the callback that created it; run does nothing with it.
             */
            ActionListenerCallback outer;

            public void run() {
            }

            EmptyRunnable(ActionListenerCallback callback) {
                this.outer = callback;
            }
        }

        public void onTouchAction(final int touchtype) {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (touchtype == MotionEvent.ACTION_DOWN) {
                        activity.seekbarLayout.setVisibility(View.GONE);
                    }
                    if (touchtype == MotionEvent.ACTION_UP) {
                        activity.seekbarLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }


        ActionListenerCallback(EraserActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Builds a default request; it is called once in onCreate and again after each close, so a
     * fresh ad can be shown on a later back press.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Creates the second interstitial with the id from resources and starts loading it; onDestroy
     * destroys it.
     */
    private void loadinterstitial() {
        fb_interstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.facebook_interstitial_id));
        fb_interstitialAd.loadAd();
    }

    /**
     * Posted from onCreate with a 100 ms delay, so it runs on the UI thread after the content view
     * is set. It shows tbg1 as the first background, stores that drawable's full-size bitmap, then
     * starts loadImage. Any failure is swallowed, leaving the screen without an image.
     */
    class DelayedLoader implements Runnable {
        public void run() {
            try {
                EraserActivity.this.backgroundImageView.setImageBitmap(BitmapUtils.loadScaledResource(EraserActivity.this, R.drawable.tbg1, EraserActivity.this.viewWidth, EraserActivity.this.viewHeight));
                EraserActivity.backgroundBitmap = BitmapUtils.loadResourceBitmap(EraserActivity.this, R.drawable.tbg1);
                EraserActivity.this.loadImage();
            } catch (Exception | OutOfMemoryError e) {
            }
        }

        DelayedLoader(EraserActivity eraserActivity) {
        }
    }

    // The seek bar range is shifted by 100 so that negative offsets can be selected
    class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * Examples: progress 0 gives offset -100, 100 gives 0, and 150 gives 50.
         */
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (EraserActivity.this.eraserView != null) {
                EraserActivity.this.eraserView.setOffset(progress - 100);
                EraserActivity.this.eraserView.invalidate();
            }
        }

        OffsetSeekListener() {
        }
    }

    /**
     * Same handling as the anonymous UndoRedoListener in setupEraser: available picks the normal
     * or the _1 drawable and the enabled state.
     */
    class UndoRedoCallback implements MaskEditorView.UndoRedoListener {
        final EraserActivity activity;

        public void onUndoStateChanged(boolean available, int actionsCount) {
            if (available) {
                this.activity.updateUndoRedo(this.activity.undoCounterText, actionsCount, this.activity.undoIcon, R.drawable.tempic_undo, available);
            } else {
                this.activity.updateUndoRedo(this.activity.undoCounterText, actionsCount, this.activity.undoIcon, R.drawable.tempic_undo_1, available);
            }
        }

        public void onRedoStateChanged(boolean available, int actionsCount) {
            if (available) {
                this.activity.updateUndoRedo(this.activity.redoCounterText, actionsCount, this.activity.redoIcon, R.drawable.tempic_redo, available);
            } else {
                this.activity.updateUndoRedo(this.activity.redoCounterText, actionsCount, this.activity.redoIcon, R.drawable.tempic_redo_1, available);
            }
        }

        UndoRedoCallback(EraserActivity eraserActivity) {
            this.activity = eraserActivity;
        }
    }

    /**
     * Order matters here: eraserView and previewImageView before initViews, and the size fields
     * before DelayedLoader runs, since loading reads them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It must be requested before setContentView or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tempactivity_eraser);

        //initialize ads
        loadinterstitial();
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(EraserActivity.this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        requestNewInterstitial();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        dialogHelper = new AppHelper(this);
        dialogHelper.logModule("Auto Erase Activity");
        this.eraserView = new MaskEditorView(this);
        this.previewImageView = new ImageView(this);
        initViews();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.viewWidth = metrics.widthPixels;
        // Leaves room for the bars: the screen height less the pixels BitmapUtils.dpToPx gives for
        // 150; if that is 450 on a 1920-pixel-tall screen, viewHeight is 1470.
        this.viewHeight = metrics.heightPixels - BitmapUtils.dpToPx(this, 150);
        this.backgroundIndex = 1;
        this.mainRelative.postDelayed(new DelayedLoader(this), 100);
    }

    /**
     * Remove resource from memory when activity is destroyed
     */
    @Override
    protected void onDestroy() {
        // The null checks cover an activity closed before loading or saving set these fields.
        if (sourceBitmap != null) {
            this.sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (finalBitmap != null) {
            this.finalBitmap.recycle();
            finalBitmap = null;
        }
        if (this.fb_interstitialAd != null) {
            this.fb_interstitialAd.destroy();
            this.fb_interstitialAd = null;
        }
        super.onDestroy();
    }
}
