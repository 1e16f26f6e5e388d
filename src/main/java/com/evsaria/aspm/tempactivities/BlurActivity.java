/*
 * Lets the user blur an image loaded from AppConstants.editedImagePath and save the result.
 * onCreate decodes the file, shows it as blurLayout's background and posts LayoutReadyRunnable.
 * That runnable builds the EditorController, wires the listeners and starts the first BlurTask.
 * Each BlurTask blurs a fresh copy of originalBitmap in the background, hands the result to the
 * editor, and then sets the editor mode from the circular, square and free flags. The seek bar and
 * the two shape buttons rerun the task or change the mode. Done captures blurLayout, scales it to
 * the original size and saves it as a PNG, while close and back rewrite that file from
 * Final_Activity.resultBitmap.
 */
package com.evsaria.aspm.tempactivities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.evsaria.aspm.R;
import com.evsaria.aspm.editor.touch.EditorController;
import com.evsaria.aspm.config.AppConstants;
import com.evsaria.aspm.callbacks.BitmapReadyListener;
import com.evsaria.aspm.utils.AppHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BlurActivity extends AppCompatActivity
    implements View.OnClickListener, AppCompatSeekBar.OnSeekBarChangeListener
{

  /**
   * View references are looked up in onCreate, and most of their listeners are attached later in
   * LayoutReadyRunnable.
   */
  RelativeLayout blurLayout, mainLayout, saveLayout;
  ImageView closeIcon, doneIcon, squareIcon, circularIcon;
  TextView circularLabel, squareLabel;
  AppCompatSeekBar blurSeekBar;
  View contentView;
  private EditorController editor;
  /**
   * Set by any seek bar move and never cleared in this class, so once set, every later BlurTask
   * passes true to editor.setImages.
   */
  private boolean progressChanged;
  /**
   * Together with circularMode, these pick the editor mode that BlurTask applies; each shape case
   * in onClick leaves exactly one of the three flags true.
   */
  private boolean freeMode, squareMode;
  /**
   * originalBitmap is the decoded source and is never blurred itself; each BlurTask refills
   * workingBitmap and blurredBitmap from a fresh copy of it.
   */
  private Bitmap blurredBitmap, originalBitmap, workingBitmap;
  /**
   * Static, so a listener set on any instance is the one saveBitmap calls.
   */
  public static BitmapReadyListener blurListener;

  // defaults
  private int blurRadius = 30;
  /**
   * Matches the circular icon highlighted in LayoutReadyRunnable, so the first BlurTask sets
   * editor mode 2.
   */
  private boolean circularMode = true;
  AppHelper helper;
  private String className = getClass().getSimpleName();

  /**
   * Returns a new ARGB_8888 bitmap holding a Gaussian blur of the input, which is only read;
   * BlurTask calls it off the UI thread.
   */
  private Bitmap blurBitmap(Bitmap bitmap, float radius) {
    // Clamp the radius to the range the blur script accepts
    if (radius <= 0) {
      // The seek bar allows 0 to 70: progress 0 becomes 0.1, and any progress from 25 up, such as
      // the default 30, becomes 25.
      radius = 0.1f;
    } else if (radius > 25) {
      radius = 25;
    }

    // get output bitmap
    Bitmap outBitmap = Bitmap.createBitmap(
        bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    // A new RenderScript context is made on every call, and both it and the script are destroyed
    // before returning.
    RenderScript renderScript = RenderScript.create(this);
    Allocation allInput = Allocation.createFromBitmap(renderScript, bitmap);
    Allocation allOutput = Allocation.createFromBitmap(renderScript, outBitmap);

    // blur bitmap
    ScriptIntrinsicBlur scriptIntrinsic =
        ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    scriptIntrinsic.setInput(allInput);
    scriptIntrinsic.setRadius(radius);
    scriptIntrinsic.forEach(allOutput);
    // Copies the blurred pixels from the output allocation back into outBitmap, which is the value
    // returned.
    allOutput.copyTo(outBitmap);

    renderScript.destroy();
    scriptIntrinsic.destroy();

    return outBitmap;
  }

  /**
   * Writes the bitmap as PNG to the app folder under AppConstants.editedKey, replacing any earlier
   * file. It then calls blurListener and finishes. A null bitmap does nothing. On any exception or
   * OutOfMemoryError the seek bar shows again with a message, the activity stays open and the
   * listener is not called.
   */
  private void saveBitmap(Bitmap bitmap) {
    try {
      if (bitmap != null) {
        File destination =
            new File(helper.getApkFolderPath(), AppConstants.editedKey + ".png");
        String path = destination.getPath();
        destination.createNewFile();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        byte[] bitmapdata = bytes.toByteArray();
        FileOutputStream fos = new FileOutputStream(destination);
        try {
          fos.write(bitmapdata);
          fos.flush();
        } finally {
          fos.close();
        }

        if (!path.equalsIgnoreCase("")) {
          if (blurListener != null) {
            blurListener.onBitmapReady(bitmap);
          }
          finish();
        }
      }
    } catch (Exception | OutOfMemoryError ignored) {
      blurSeekBar.setVisibility(View.VISIBLE);
      helper.showToast(getString(R.string.something_went_wrong));
    }
  }

  /**
   * Paints both shape icons and both labels in the neutral color; the shape cases in onClick call
   * this first and then highlight the chosen one.
   */
  public void resetIconColors() {
    circularIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.maincolor));
    squareIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.maincolor));
    circularLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.maincolor));
    squareLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.maincolor));
  }

  /**
   * Writes the static field, so it must be set before the user taps done for saveBitmap to report
   * the result.
   */
  public void setBlurListener(BitmapReadyListener resultListener) {
    blurListener = resultListener;
  }

  /**
   * Forwards every touch on blurLayout to the editor through handleEditorTouch.
   */
  final class BlurTouchListener implements View.OnTouchListener {

    private final Activity activity;

    BlurTouchListener(Activity activity) {
      this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
      return handleEditorTouch(view, event);
    }
  }

  /**
   * The editor's return value tells the view whether the touch was consumed; editor is created in
   * LayoutReadyRunnable before this listener is installed, so it is set whenever this runs.
   */
  final boolean handleEditorTouch(View v, MotionEvent event) {
    return editor.onTouchEvent(event);
  }

  /**
   * Posted to blurLayout from onCreate, so it runs on the UI thread after onCreate has returned.
   */
  final class LayoutReadyRunnable implements Runnable {
    final BlurActivity owner;

    LayoutReadyRunnable(BlurActivity owner) {
      this.owner = owner;
    }

    public void run() {
      // Must exist before the BlurTask below finishes, since onPostExecute calls into editor.
      editor = new EditorController(BlurActivity.this, blurLayout);
      Log.i("bluractivity", "0857");

      blurLayout.setOnTouchListener(new BlurTouchListener(BlurActivity.this));
      // First blur, using the default blurRadius of 30, which blurBitmap clamps to 25.
      new BlurTask().execute();

      closeIcon.setOnClickListener(BlurActivity.this);
      doneIcon.setOnClickListener(BlurActivity.this);
      circularIcon.setOnClickListener(BlurActivity.this);
      squareIcon.setOnClickListener(BlurActivity.this);
        
      // Progress is set before the listener is attached, so this does not call onProgressChanged
      // and progressChanged stays false; 30 fits the default maximum, and then the maximum becomes
      // 70.
      blurSeekBar.setProgress(30);
      blurSeekBar.setMax(70);
      blurSeekBar.setOnSeekBarChangeListener(BlurActivity.this);

      // colors
      circularIcon.setColorFilter(ContextCompat.getColor(BlurActivity.this, R.color.textLightIndigo));
      circularLabel.setTextColor(ContextCompat.getColor(BlurActivity.this, R.color.textLightIndigo));
    }
  }

  /**
   * Rewrites the edited PNG from Final_Activity.resultBitmap if there is one, then closes; a write
   * failure only dismisses the dialog early.
   */
  @Override public void onBackPressed() {

    helper.showProgressDialog(getString(R.string.please_wait));
    if (Final_Activity.resultBitmap != null) {
      try {
        File destination =
            new File(helper.getApkFolderPath(), AppConstants.editedKey + ".png");
        destination.createNewFile();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 0 is ignored for PNG, which is lossless.
        Final_Activity.resultBitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
        byte[] bitmapData = bytes.toByteArray();
        FileOutputStream fileOutputStream = new FileOutputStream(destination);
        try {
          fileOutputStream.write(bitmapData);
          fileOutputStream.flush();
        } finally {
          fileOutputStream.close();
        }
      } catch (Exception | OutOfMemoryError ignored) {
        helper.dismissProgressDialog();
      }
    }
    helper.dismissProgressDialog();
    finish();
    super.onBackPressed();
  }

  // click listener
  @Override public void onClick(View v) {
    switch (v.getId()) {
      // Does the same rewrite as onBackPressed and then finishes; exceptions other than
      // IOException and OutOfMemoryError are not caught here.
      case R.id.iv_close:

        helper.showProgressDialog(getString(R.string.please_wait));
        if (Final_Activity.resultBitmap != null) {
          try {
            File destination =
                new File(helper.getApkFolderPath(), AppConstants.editedKey + ".png");
            destination.createNewFile();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Final_Activity.resultBitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
            byte[] bitmapData = bytes.toByteArray();
            FileOutputStream fileOutputStream = new FileOutputStream(destination);
            try {
              fileOutputStream.write(bitmapData);
              fileOutputStream.flush();
            } finally {
              fileOutputStream.close();
            }
          } catch (IOException | OutOfMemoryError ignored) {
            helper.dismissProgressDialog();
          }
        }
        helper.dismissProgressDialog();

        finish();
        break;

      case R.id.iv_done:
        try {
          // The seek bar is hidden while the capture is taken and shown again on any failure.
          blurSeekBar.setVisibility(View.GONE);
          blurLayout.buildDrawingCache();
          // Scales the on-screen capture back to the source size: for example, a 1080x720 capture
          // of a 4000x3000 image is saved at 4000x3000.
          saveBitmap(Bitmap.createScaledBitmap(blurLayout.getDrawingCache(),
              originalBitmap.getWidth(), originalBitmap.getHeight(), true));
        } catch (Exception | OutOfMemoryError ignored) {
          blurSeekBar.setVisibility(View.VISIBLE);
          helper.showToast(getString(R.string.something_went_wrong));
        }
        break;

      case R.id.iv_circular:
        resetIconColors();
        circularIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
        circularLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
        freeMode = false;
        circularMode = true;
        squareMode = false;

        // With no child views in blurLayout, a BlurTask runs, and its onPostExecute passes true to
        // setImages and then applies these flags; otherwise the editor just switches to mode 2.
        if (blurLayout.getChildCount() <= 0) {
          new BlurTask().execute();
        } else {
          editor.setMode(2);
        }
        break;

      case R.id.iv_square:
        resetIconColors();
        squareIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
        squareLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
        freeMode = false;
        circularMode = false;
        squareMode = true;

        if (blurLayout.getChildCount() <= 0) {
          new BlurTask().execute();
        } else {
          // Mode 1 is the same value BlurTask uses when squareMode is set.
          editor.setMode(1);
        }
        break;
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tempactivity_blur);

    helper = new AppHelper(this);
    helper.logModule("Focus Activity");
    contentView = findViewById(android.R.id.content);

    blurLayout = findViewById(R.id.layout_blur);
    mainLayout = findViewById(R.id.rl_main);
    saveLayout = findViewById(R.id.rl_save);
    closeIcon = findViewById(R.id.iv_close);
    doneIcon = findViewById(R.id.iv_done);
    squareIcon = findViewById(R.id.iv_square);
    circularIcon = findViewById(R.id.iv_circular);
    circularLabel = findViewById(R.id.tv_circular);
    squareLabel = findViewById(R.id.tv_square);
    blurSeekBar = findViewById(R.id.sb_blur);

    try {
      // This local shadows the field; each failure branch below assigns it this.helper before use,
      // and the success path returns without using it.
      AppHelper helper = new AppHelper(this);
      File fullImage = new File(AppConstants.editedImagePath);
      String fullImagePath = fullImage.getPath();
      View messageView = null;
      String message;
      // A path is still non-empty when the file is missing; decodeFile then returns null and the
      // invalid-image branch runs.
      if (!fullImagePath.isEmpty()) {
        Bitmap defaultBitmap = BitmapFactory.decodeFile(fullImagePath);
        if (defaultBitmap != null) {
          originalBitmap = Bitmap.createScaledBitmap(defaultBitmap, defaultBitmap.getWidth(),
              defaultBitmap.getHeight(), true);
          if (originalBitmap != null) {
            blurLayout.setBackgroundDrawable(new BitmapDrawable(originalBitmap));

            // The runnable runs after onCreate returns; returning here skips the error message and
            // the finish call below.
            blurLayout.post(new LayoutReadyRunnable(this));
            Log.i("bluractivity", "i1");
            return;
          }
          message = null;
        } else {
          // With a content view, the message goes to the snackbar call after the branches, and
          // then the activity finishes.
          if (contentView != null) {
            helper = this.helper;
            messageView = contentView;
            message = getString(R.string.image_invalid);
          } else {
            helper = this.helper;
            // Without a content view, a toast is shown and finish is requested, but the runnable
            // is still posted; the snackbar call below then gets null for both view and message.
            helper.showToast(getString(R.string.image_invalid));
            finish();
            blurLayout.post(new LayoutReadyRunnable(this));
            Log.i("bluractivity", "i2");
            message = null;
          }
        }
      } else {
        if (contentView != null) {
          helper = this.helper;
          messageView = contentView;
          message = getString(R.string.image_invalid);
        } else {
          helper = this.helper;
          helper.showToast(getString(R.string.image_invalid));
          finish();
          blurLayout.post(new LayoutReadyRunnable(this));
          Log.i("bluractivity", "i3");
          message = null;
        }
      }
      helper.showSnackbar(messageView, message);
      finish();
    } catch (Throwable ignored) {
    }
    Log.i("bluractivity", "i4");
  }

  @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Only records the value; the blur reruns when the drag ends, in onStopTrackingTouch, not on
    // every step.
    blurRadius = progress;
    progressChanged = true;
  }

  @Override public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override public void onStopTrackingTouch(SeekBar seekBar) {
    // Starts one BlurTask per finished drag, reading the latest blurRadius.
    new BlurTask().execute();
  }

  /**
   * Blurs on a background thread and hands the result to the editor on the UI thread; a new task
   * is started for each trigger.
   */
  private class BlurTask extends AsyncTask<Void, Void, Bitmap[]> {

    public BlurTask() {
    }

    @Override protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override protected Bitmap[] doInBackground(Void... params) {
      Log.i("blur", "doinbg");
      blurredBitmap = null;
      // Copies originalBitmap each time so blurs never stack: moving from 10 to 20 blurs the
      // original at 20, not the previous result again.
      workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
      blurredBitmap = blurBitmap(workingBitmap, blurRadius);

      // The same blurred bitmap fills both slots passed to editor.setImages.
      return new Bitmap[] { blurredBitmap, blurredBitmap };
    }

    @Override protected void onPostExecute(Bitmap[] resultBitmap) {
      super.onPostExecute(resultBitmap);

      if (resultBitmap != null) {
        // The first argument is true after any seek bar move, or when blurLayout has no children
        // yet.
        editor.setImages(progressChanged || blurLayout.getChildCount() <= 0, resultBitmap[0], resultBitmap[1]);
        editor.bindViews();
        Log.i("blur", "postexec");

        // The flags are checked in the order free, circular, square, and the first true one picks
        // mode 0, 2 or 1.
        if (freeMode) {
          Log.i("blur", "q");
          editor.setMode(0);
        } else if (circularMode) {
          editor.setMode(2);
          Log.i("blur", "r");
        } else if (squareMode) {
          editor.setMode(1);
          Log.i("blur", "s");
        }
      }
    }
  }

  @Override protected void onResume() {
    super.onResume();
  }
}
