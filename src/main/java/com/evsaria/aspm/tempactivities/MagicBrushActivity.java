/*
 * Lets the user paint over a loaded photo with image-based brushes or erase strokes, then saves
 * the combined result as a PNG. onCreate decodes the image at AppConstants.editedImagePath into
 * the ImageView and wires the brush list, the size, alpha and eraser seek bars, and the buttons. A
 * DrawView sits over the photo and takes both the brush bitmap picked in BrushAdapter and the
 * PAINT or ERASE mode. Done captures mainLayout, crops it to its non-transparent area, scales it
 * to the photo's size, writes it under AppConstants.editedKey and passes it to the static
 * bitmapCallback, so that callback must be set before Done is pressed. Locked brushes are unlocked
 * through a rewarded video.
 */
package com.evsaria.aspm.tempactivities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.evsaria.aspm.R;
import com.evsaria.aspm.config.AppConstants;
import com.evsaria.aspm.callbacks.BitmapEditedListener;
import com.evsaria.aspm.utils.AppHelper;
import com.evsaria.aspm.utils.tempmagicbrush.DrawView;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Also acts as the click listener for the eraser button, so onClick below only handles that view's
 * id.
 */
public class MagicBrushActivity extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Log tag derived from the class name; the step log in onCreate uses its own literal tag
     * instead.
     */
    private static final String TAG = MagicBrushActivity.class.getSimpleName();
    /**
     * Interstitial from the com.google.android.gms library, reloaded after each close and shown
     * first on back press.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Interstitial from the com.facebook.ads library, tried on back press only when the other
     * interstitial is not loaded.
     */
    private InterstitialAd fb_interstitialAd;

    private AppHelper activityHelper;

    private ImageView mainImageView;
    private RelativeLayout mainLayout;
    private RecyclerView brushRecycler;
    private BrushAdapter brushAdapter;
    private DrawView drawView;
    private Bitmap currentBitmap;
    /**
     * Pen size range and step. With 10, 4 and 1 the pen seek bar gets (10 - 4) / 1 = 6 steps, and
     * sizes run from 14 at progress 0 down to 8 at progress 6.
     */
    private int maxBrushSize = 10;
    private int minBrushSize = 4;
    private int brushSizeStep = 1;
    /**
     * Holds the decoded bitmap of the current brush. selectBrush clears it before adding, so it
     * holds a single bitmap after each call.
     */
    private ArrayList<Bitmap> brushBitmaps = new ArrayList<>();
    /**
     * Drawable ids of the brush thumbnails, in list order. loadBrushImages fills it with
     * brush_image_17 first and brush_image_2 last.
     */
    private ArrayList<Integer> brushImageIds = new ArrayList<>();

    // Ads
    private RewardedVideoAd rewardedVideoAd;
    /**
     * List position whose unlock waits on the rewarded video, or -1 when none. It is set just
     * before the video is shown and read by RewardVideoListener.
     */
    private int pendingRewardPosition = -1;
    /**
     * Last brush the user picked while it was allowed, or -1 before any pick. onClick restores it
     * to the adapter when eraser mode is left.
     */
    private int selectedBrushPosition = -1;

    /**
     * Fallback ad shown on back press when neither interstitial has loaded.
     */
    private StartAppAd startAppAd = new StartAppAd(this);

    /**
     * Receives the saved bitmap from saveImage. It is static, so it outlives this instance and is
     * set through setBitmapCallback.
     */
    public static BitmapEditedListener bitmapCallback;
    public static AppCompatSeekBar eraserSeekBar;

    /**
     * Static state shared with the static updatePanels. The layouts are valid only between
     * onCreate and onDestroy, which nulls them.
     */
    private static boolean erasing;
    private static LinearLayout brushLayout;
    private static LinearLayout eraserLayout;
    private ImageView eraserButton;

    /**
     * Order matters: the content view must be set before any findViewById, and loadBrushImages
     * needs brushRecycler to be found first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityHelper = new AppHelper(this);
        setContentView(R.layout.tempactivity_magic_brush);

        loadinterstitial();

        // Creates the interstitial and its ad unit before requestNewInterstitial, which loads into
        // this instance.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));

        requestNewInterstitial();
        // Reloads on close so that a later back press can find an ad already loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        activityHelper.logModule("Magic Brush Activity");

        // Rewarded Ad setup
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // Also installs RewardVideoListener, which the unlock flow in BrushAdapter depends on.
        loadRewardedAd();

        mainImageView = findViewById(R.id.imageViewMain);
        ImageView doneButton = findViewById(R.id.imageViewDone);
        ImageView resetButton = findViewById(R.id.imageViewReset);
        ImageView backButton = findViewById(R.id.imageViewBack);
        mainLayout = findViewById(R.id.relativeMain);

        brushRecycler = findViewById(R.id.recyclerView);
        // Builds the list and sets its adapter with position 0 selected. The first bind of that
        // row calls selectBrush, which uses drawView and the two layouts assigned just below.
        loadBrushImages();

        drawView = findViewById(R.id.drawView);

        brushLayout = findViewById(R.id.linearSeekBrush);

        eraserLayout = findViewById(R.id.linearEraser);

        AppCompatSeekBar penSeekBar = findViewById(R.id.pen_seek);
        AppCompatSeekBar alphaSeekBar = findViewById(R.id.seek_pen);
        eraserSeekBar = findViewById(R.id.eraser_seek);
        eraserButton = findViewById(R.id.imageViewEraser);

        // Only the path string of the File is used. The image is decoded only when the path is
        // non-empty and decoding returns a bitmap.
        File mainImage =  new File(AppConstants.editedImagePath);
        String imagePath = mainImage.getPath();
        if (!imagePath.isEmpty()) {
            Bitmap bm = BitmapFactory.decodeFile(imagePath);
            if (bm != null) {
                // A copy at the decoded width and height. Its size later sets the output size in
                // saveImage.
                currentBitmap = Bitmap.createScaledBitmap(bm, bm.getWidth(), bm.getHeight(), true);

                mainImageView.setImageBitmap(bm);

                setCurrentBitmap(currentBitmap);

                // Set the pen size seek bar
                penSeekBar.setMax((maxBrushSize - minBrushSize) / brushSizeStep);
                // Starting pen size is 4 + 10 = 14, the size that progress 0 gives in
                // PenSizeSeekListener.
                drawView.setPenBrushSize(minBrushSize + maxBrushSize);
                // Eraser range 0 to 100, starting at 25. Only the static eraserSeekBar field keeps
                // a reference to it here.
                eraserSeekBar.setMax(100);
                eraserSeekBar.setProgress(25);
                penSeekBar.setOnSeekBarChangeListener(new PenSizeSeekListener());
                alphaSeekBar.setOnSeekBarChangeListener(new AlphaSeekListener());
                // Done button handling
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activityHelper.showProgressDialog(getString(R.string.please_wait));
                        // This Handler is created on the main thread, so its runnable already runs
                        // there. The one-second delay gives the progress dialog time to appear
                        // before the capture.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Any exception while hiding the panels or saving only
                                        // closes the progress dialog and keeps the activity open.
                                        try {
                                            // Hide the brush options panel on done click
                                            eraserLayout.setVisibility(View.GONE);
                                            brushLayout.setVisibility(View.GONE);
                                            // Save the image now
                                            saveImage();
                                        } catch (Exception e) {
                                            activityHelper.dismissProgressDialog();
                                        }
                                    }
                                });
                            }
                        }, 1000);
                    }
                });

                // Toggle eraser mode
                eraserButton.setOnClickListener(this);

                // Reset button handling
                resetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showResetDialog();
                    }
                });

                // Back button handling
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }
        // The setup below runs whether or not the image decoded, so the controls are wired even
        // when the branch above was skipped. When that branch ran, these calls set the same values
        // again and replace its listeners.
        Log.i("MBactivity","step3");
        // Set the pen size seek bar
        penSeekBar.setMax((maxBrushSize - minBrushSize) / brushSizeStep);
        // Same starting size of 14 as above.
        drawView.setPenBrushSize(minBrushSize + maxBrushSize);
        eraserSeekBar.setMax(100);
        eraserSeekBar.setProgress(25);
        penSeekBar.setOnSeekBarChangeListener(new PenSizeSeekListener());
        alphaSeekBar.setOnSeekBarChangeListener(new AlphaSeekListener());
        // Done button handling
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityHelper.showProgressDialog(getString(R.string.please_wait));
                Handler handler = new Handler();
                // Same one-second delay and UI-thread save as the Done handler inside the decode
                // branch.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Hide the brush options panel on done click
                                    eraserLayout.setVisibility(View.GONE);
                                    brushLayout.setVisibility(View.GONE);
                                    // Save the image now
                                    saveImage();
                                } catch (Exception e) {
                                    activityHelper.dismissProgressDialog();
                                }
                            }
                        });
                    }
                }, 1000);
            }
        });

        // Toggle eraser mode
        eraserButton.setOnClickListener(this);

        // Reset button handling
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetDialog();
            }
        });

        // Back button handling
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Each call sends a fresh AdRequest into the same interstitial instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Creates and starts loading the com.facebook.ads interstitial. onBackPressed checks
     * isAdLoaded before showing it.
     */
    private void loadinterstitial()
    {
        fb_interstitialAd = new InterstitialAd(this, getString(R.string.facebook_interstitial_id));
        // load the ad
        fb_interstitialAd.loadAd();
    }

    /**
     * Destroys the com.facebook.ads interstitial first. After super.onDestroy, the static view
     * fields are nulled so they no longer point at this activity's views.
     */
    @Override
    protected void onDestroy() {
        if (fb_interstitialAd != null) {
            fb_interstitialAd.destroy();
            fb_interstitialAd = null;
        }
        super.onDestroy();

        // Clear the static view references
        eraserSeekBar = null;
        eraserLayout = null;
        brushLayout = null;
    }

    /**
     * Renders the view as it is now drawn into a new bitmap of the view's size. The result is null
     * when every pixel is fully transparent.
     */
    private Bitmap captureView(View view) {
        // ARGB_8888 keeps an alpha channel, and cropToContent needs it to find the drawn area.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return cropToContent(bitmap);
    }

    /**
     * Switches to paint mode and loads the full-size brush bitmap that belongs to the thumbnail at
     * position into drawView. It is called from onBindViewHolder whenever the selected row is
     * bound.
     */
    private void selectBrush(int position) {
        // Leaving eraser mode here keeps the erasing flag, the eraser icon, the panels and the
        // DrawView mode in step with one another.
        erasing = false;
        eraserButton.setImageResource(R.mipmap.ic_erase);
        brushLayout.setVisibility(View.VISIBLE);
        eraserLayout.setVisibility(View.GONE);
        drawView.mode = DrawView.Mode.PAINT;

        brushBitmaps.clear();
        ArrayList<Bitmap> targetBitmaps = brushBitmaps;
        Resources res = null;
        int resourceId = 0;

        // Maps the thumbnail id to the brush drawable. For example, position 0 holds
        // brush_image_17, so the first bind decodes R.drawable.w.
        if (brushImageIds.get(position) == R.drawable.brush_image_1) {
            res = getResources();
            resourceId = R.drawable.d;
        } else if (brushImageIds.get(position) == R.drawable.brush_image_2) {
            res = getResources();
            resourceId = R.drawable.e;
        } else if (brushImageIds.get(position) == R.drawable.brush_image_3) {
            res = getResources();
            resourceId = R.drawable.f;
        } else if (brushImageIds.get(position) == R.drawable.brush_image_4) {
            res = getResources();
            resourceId = R.drawable.g;
        } else if (brushImageIds.get(position) == R.drawable.brush_image_5) {
            res = getResources();
            resourceId = R.drawable.h;
        } else if (brushImageIds.get(position) == R.drawable.brush_image_6) {
            res = getResources();
            resourceId = R.drawable.i;
        } else if (brushImageIds.get(position) == R.drawable.brush_image_7) {
            res = getResources();
            resourceId = R.drawable.j;
        } else if (brushImageIds.get(position) == R.drawable.brush_image_8) {
            res = getResources();
            resourceId = R.drawable.k;
        } else if (brushImageIds.get(position) == R.drawable.brush_image_9) {
            res = getResources();
            resourceId = R.drawable.l;
        } else if (brushImageIds.get(position) == R.drawable.brush_image_10) {
            res = getResources();
            resourceId = R.drawable.m;
        } else if (brushImageIds.get(position) == R.drawable.brush_image_11) {
            res = getResources();
            resourceId = R.drawable.n;
        } else if (brushImageIds.get(position) == R.drawable.brush_image_12) {
            res = getResources();
            resourceId = R.drawable.o;
        } else if (brushImageIds.get(position) == R.drawable.brush_image_13) {
            res = getResources();
            resourceId = R.drawable.p;
        } else if (brushImageIds.get(position) == R.drawable.brush_image_14) {
            res = getResources();
            resourceId = R.drawable.t;
        } else if (brushImageIds.get(position) == R.drawable.brush_image_15) {
            res = getResources();
            resourceId = R.drawable.u;
        } else if (brushImageIds.get(position) == R.drawable.brush_image_16) {
            res = getResources();
            resourceId = R.drawable.v;
        } else if (brushImageIds.get(position) == R.drawable.brush_image_17) {
            res = getResources();
            resourceId = R.drawable.w;
            drawView.setBitmap(brushBitmaps);
        } else {
            targetBitmaps = null;
            drawView.setBitmap(brushBitmaps);
        }
        // Decodes the chosen brush drawable into the list that was cleared above.
        targetBitmaps.add(
                BitmapFactory.decodeResource(res, resourceId)
        );

        // Hands the one-bitmap list to drawView as the current brush.
        drawView.setBitmap(brushBitmaps);
    }

    /**
     * Static so it can be called without an activity reference. It needs brushLayout and
     * eraserLayout to be set, so it must only be called after onCreate and before onDestroy.
     */
    public static void updatePanels(boolean drawing) {
        // While drawing, the brush panel hides. When drawing stops, it shows again only if
        // DrawView.drawing is also false.
        if (drawing) {
            brushLayout.setVisibility(View.GONE);
        } else {
            if (!DrawView.drawing)
                brushLayout.setVisibility(View.VISIBLE);
        }
        // The eraser panel is first made INVISIBLE, which keeps its space, and then shown again
        // only in eraser mode.
        eraserLayout.setVisibility(View.INVISIBLE);

        if (erasing) {
            eraserLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the ImageView and currentBitmap in step. currentBitmap's size decides the output size
     * in saveImage.
     */
    private void setCurrentBitmap(Bitmap bitmap) {
        mainImageView.setImageBitmap(bitmap);
        currentBitmap = bitmap;
    }

    /**
     * Must run on the UI thread because it draws mainLayout. It ends the progress dialog on every
     * path, and finishes the activity only after a successful write.
     */
    private void saveImage() {
        // Save image by capturing the main layout
        Bitmap resultBitmap = captureView(mainLayout);
        // Null means the capture had no visible pixels, so nothing is written.
        if (resultBitmap != null) {
            try {
                // createScaledBitmap is static and is only called through currentBitmap. The crop
                // is stretched to the photo's size, so a 540x720 crop of a 1080x1440 photo is
                // doubled in each direction.
                Bitmap scaled = currentBitmap.createScaledBitmap(resultBitmap,currentBitmap.getWidth(),currentBitmap.getHeight(), true);
                // The file name comes from AppConstants.editedKey plus .png inside the helper's
                // folder, so each save replaces the previous file.
                String saveImagePath = activityHelper.getApkFolderPath();

                String fileName = AppConstants.editedKey;
                File file = new File(saveImagePath, fileName+".png");
                String path = file.getPath();
                // createNewFile only creates the file when it is absent. The FileOutputStream
                // below truncates it either way.
                file.createNewFile();

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The whole PNG is built in memory first and then written in one call.
                scaled.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

                byte[] byteArray = byteArrayOutputStream.toByteArray();

                FileOutputStream fos = new FileOutputStream(file);
                // The finally block closes the stream even if the write or flush throws. The
                // IOException then reaches the catch below.
                try {
                    fos.write(byteArray);
                    fos.flush();
                } finally {
                    fos.close();
                }
                activityHelper.dismissProgressDialog();
                // A File path string is never null, so the callback runs whenever the path is
                // non-empty. It throws if bitmapCallback was never set.
                if (!path.equalsIgnoreCase("")) {
                    // Callback to tell that a bitmap was edited
                    if (path != null) bitmapCallback.onBitmapEdited(scaled);
                    // Finish this activity
                    finish();
                }
            } catch (IOException e) {
                // On a write failure only the dialog closes, and the activity stays open so the
                // user can try again.
                activityHelper.dismissProgressDialog();
            }
        } else activityHelper.dismissProgressDialog();
    }

    /**
     * Asks before clearing the drawing. Yes goes to ResetConfirmListener, which resets drawView,
     * and No only cancels the dialog.
     */
    private void showResetDialog() {
        AlertDialog.Builder builder;
        // Both branches build the same framework AlertDialog.Builder.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new android.app.AlertDialog.Builder(this);
        } else {
            builder = new android.app.AlertDialog.Builder(this);
        }

        builder.setTitle(R.string.reset);
        builder.setMessage(R.string.alert_dialog_reset);
        builder.setPositiveButton(R.string.yes_button, new ResetConfirmListener(this));
        builder.setNegativeButton(R.string.no_button, new ResetCancelListener(this));
        builder.create().show();
    }

    /**
     * Shows at most one ad, preferring the com.google.android.gms interstitial, then the
     * com.facebook.ads one, then StartAppAd. It then saves and finishes before the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }else if (fb_interstitialAd.isAdLoaded()){
            fb_interstitialAd.show();
        }else {
            startAppAd.showAd();
        }
        // Writes the result and calls finish before super.onBackPressed.
        saveResultImage();
        super.onBackPressed();
    }

    /**
     * Writes Final_Activity.resultBitmap, when it is non-null, to the same editedKey PNG that
     * saveImage uses. It always finishes the activity, even when there is nothing to write or the
     * write fails.
     */
    private void saveResultImage() {
        // Show the progress dialog
        activityHelper.showProgressDialog(getString(R.string.please_wait));


        // Final_Activity.resultBitmap is a static field of another class, so its value depends on
        // what that class last stored.
        if (Final_Activity.resultBitmap != null) {
            try {
                String saveImagePath = activityHelper.getApkFolderPath();
                String fileName = AppConstants.editedKey;
                File file = new File(saveImagePath, fileName+".png");
                file.createNewFile();

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 0 has no effect on the output.
                Final_Activity.resultBitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);

                byte[] byteArray = byteArrayOutputStream.toByteArray();

                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(byteArray);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (IOException ignored) {
                // The dialog is closed here and again just below, and the activity still finishes
                // after a failed write.
                activityHelper.dismissProgressDialog();
            }
        }
        // Dismiss the progress dialog
        activityHelper.dismissProgressDialog();
        finish();
    }

    /**
     * Binds the thumbnails from brushImageIds. It tracks which row is selected, calls selectBrush
     * for that row while binding, and guards locked rows with an unlock dialog.
     */
    private class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.BrushViewHolder> {

        final MagicBrushActivity activity;
        /**
         * Position shown with the selection border, or -1 for none. Eraser mode sets -1 so that no
         * bind calls selectBrush and switches back to paint mode.
         */
        int selectedPosition;

        BrushAdapter(MagicBrushActivity activity, int selectedPosition) {
            this.activity = activity;
            this.selectedPosition = selectedPosition;
        }

        /**
         * Every row is inflated from the same item layout, and the holder looks up its three views
         * once.
         */
        @Override
        public BrushAdapter.BrushViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.tempitem_brush, parent, false);
            return new BrushViewHolder(this, view);
        }

        /**
         * notifyDataSetChanged after a tap or an unlock rebinds every row. The selected row then
         * calls selectBrush again, so a selection change reaches drawView through binding.
         */
        @Override
        public void onBindViewHolder(final BrushAdapter.BrushViewHolder holder, final int position) {
            // Check to see if the position of this brush is the same as selected position
            if (selectedPosition == position) {
                // Change the drawview bitmap here
                activity.selectBrush(position);
                // Change the background of this item to denote that it is selected
                holder.itemLayout.setBackground(getResources().getDrawable(R.drawable.tempsquare_border));
            } else {
                // Clear background
                holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }

            // Hide the lock overlay if this brush is allowed
            if (activity.activityHelper.isAllowed(position)) {
                // The lock overlay follows activityHelper.isAllowed for this position, so it
                // clears once a rewarded unlock is saved and the rows are rebound.
                holder.lockedLayout.setVisibility(View.GONE);
            } else {
                holder.lockedLayout.setVisibility(View.VISIBLE);
            }

            try {
                // Exceptions from setting the image or listener are only printed, so a bad id
                // leaves the row without a click handler.
                holder.brushImage.setImageResource(brushImageIds.get(position));
                // Handle brush image click
                holder.brushImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set the position of selected brush
                        if (activityHelper.isAllowed(position)) {
                            // Saving the pick in both fields lets leaving eraser mode restore this
                            // brush.
                            selectedBrushPosition = position;
                            selectedPosition = position;
                            // Notify to show border
                            notifyDataSetChanged();
                        } else {
                            // A locked brush opens a custom dialog with no title that cannot be
                            // dismissed by back or outside touch. Only the cancel icon or the
                            // watch button closes it.
                            final Dialog dialog = new Dialog(MagicBrushActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(false);
                            dialog.setContentView(R.layout.templayout_dialog);
                            ImageView iv_cancel = dialog.findViewById(R.id.iv_cancel);
                            TextView tv_title = dialog.findViewById(R.id.tv_title);
                            TextView tv_message = dialog.findViewById(R.id.tv_message);
                            LinearLayout ll_watch = dialog.findViewById(R.id.ll_watch);

                            try {
                                ImageView imageView = dialog.findViewById(R.id.iv_feature);
                                // The thumbnail preview is optional. Any failure, including
                                // running out of memory, leaves the dialog without it.
                                imageView.setImageResource(brushImageIds.get(position));
                            } catch (Exception | OutOfMemoryError e) {
                            }

                            // The message and title each join two strings with a space.
                            String watch = getString(R.string.watch_a_video) + " " + getString(R.string.magic_brush);
                            String unlock = getString(R.string.unlock) + " " + getString(R.string.magic_brush);
                            tv_message.setText(watch);
                            tv_title.setText(unlock);

                            iv_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dialog.isShowing())
                                        dialog.cancel();
                                }
                            });
                            ll_watch.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The dialog closes first, then the watch request is handled.
                                    if (dialog.isShowing())
                                        dialog.cancel();

                                    // A missing network only shows a toast, and nothing is queued.
                                    if (!activityHelper.isNetworkConnected()) {
                                        activityHelper.showToast(getString(R.string.no_internet));
                                    } else if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                                        // The position is stored before show so that onRewarded
                                        // can unlock it and onRewardedVideoAdClosed can select it.
                                        pendingRewardPosition = position;
                                        rewardedVideoAd.show();
                                    } else {
                                        // With no ad ready, a load is started for the next tap.
                                        loadRewardedAd();
                                        activityHelper.showToast(getString(R.string.no_video_available));
                                    }
                                }
                            });
                            dialog.show();

                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * One row per id loaded by loadBrushImages.
         */
        @Override
        public int getItemCount() {
            return brushImageIds.size();
        }

        /**
         * Holds the thumbnail image, the lock overlay and the item background that
         * onBindViewHolder changes.
         */
        public class BrushViewHolder extends RecyclerView.ViewHolder {
            ImageView brushImage;
            RelativeLayout lockedLayout;
            RelativeLayout itemLayout;
            BrushAdapter adapter;

            public BrushViewHolder(BrushAdapter ownerAdapter, View itemView) {
                super(itemView);
                brushImage = itemView.findViewById(R.id.imageView);
                lockedLayout = itemView.findViewById(R.id.relativeLocked);
                itemLayout = itemView.findViewById(R.id.relativeMain);
            }
        }
    }

    /**
     * The No button of the reset dialog. It only cancels the dialog and leaves the drawing as it
     * is.
     */
    class ResetCancelListener implements DialogInterface.OnClickListener {

        final MagicBrushActivity activity;

        ResetCancelListener(MagicBrushActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.cancel();
        }
    }

    /**
     * The Yes button of the reset dialog. It clears the DrawView when one exists and then closes
     * the dialog.
     */
    class ResetConfirmListener implements DialogInterface.OnClickListener {

        final MagicBrushActivity activity;

        ResetConfirmListener(MagicBrushActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // Perform reset here
            if (drawView != null) {
                drawView.reset();
            }
            if (dialogInterface != null) {
                dialogInterface.cancel();
            }
        }
    }

    /**
     * Looks up thumbnail ids by name and sets up the horizontal list only when at least one id was
     * added.
     */
    private void loadBrushImages() {
        brushImageIds = new ArrayList<>();
        // The loop counts down from 17 and stops before 1, giving 16 ids from brush_image_17 to
        // brush_image_2. brush_image_1 is not looked up.
        int i = 17;
        while (i > 1) {
            try {
                // getIdentifier returns 0 for a name it cannot find, and that 0 is still added to
                // the list.
                int id = getResources().getIdentifier("brush_image_" + i, "drawable", getPackageName());
                brushImageIds.add(id);
                i--;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Selected position 0 is the first id added, brush_image_17.
        if (brushImageIds != null && brushImageIds.size() > 0) {
            brushAdapter = new BrushAdapter(this, 0);
            brushRecycler.setAdapter(brushAdapter);
            brushRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        }
    }

    /**
     * Starts a load only when no ad is loaded yet. It sets a new listener on every call, which
     * replaces the previous one.
     */
    private void loadRewardedAd() {
        if (!rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.loadAd(getString(R.string.reward_ad_id), new AdRequest.Builder().build());
        }

        rewardedVideoAd.setRewardedVideoAdListener(new RewardVideoListener(this));
    }

    /**
     * Finishes the unlock that BrushAdapter started. It saves the unlock on reward, selects the
     * brush on close, and clears pendingRewardPosition when the video leaves the app or fails to
     * load.
     */
    class RewardVideoListener implements RewardedVideoAdListener {

        final MagicBrushActivity activity;

        RewardVideoListener(MagicBrushActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRewardedVideoAdLoaded() {

        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoStarted() {

        }

        /**
         * Applies pendingRewardPosition as the selection whether or not a reward was granted. If
         * the position was already cleared to -1, no row is selected. It then resets the position
         * and loads the next ad.
         */
        @Override
        public void onRewardedVideoAdClosed() {
            if (activity.brushAdapter != null) {
                activity.selectedBrushPosition = activity.pendingRewardPosition;
                activity.brushAdapter.selectedPosition = activity.pendingRewardPosition;
                activity.brushAdapter.notifyDataSetChanged();
            }
            activity.pendingRewardPosition = -1;
            // Load the next ad
            loadRewardedAd();
        }

        /**
         * Must arrive before onRewardedVideoAdClosed, because close resets pendingRewardPosition
         * to -1.
         */
        @Override
        public void onRewarded(RewardItem rewardItem) {
            activity.activityHelper.saveBrushUnlocked(activity.pendingRewardPosition);
        }

        /**
         * Leaving the app drops the pending position, so a later close selects nothing.
         */
        @Override
        public void onRewardedVideoAdLeftApplication() {
            activity.pendingRewardPosition = -1;
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            activity.pendingRewardPosition = -1;
        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    }

    /**
     * Turns pen seek bar progress into a brush size that shrinks as the bar moves right, from 14
     * at progress 0 to 8 at progress 6.
     */
    class PenSizeSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The bar's maximum is 6, so progress never reaches 10 and every change is applied.
            if (progress != maxBrushSize) {
                // Size is 4 + 10 - progress, so progress 3 gives 11.
                drawView.setPenBrushSize(minBrushSize + maxBrushSize - (progress * brushSizeStep));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Maps the alpha bar's progress onto the view alpha of the whole DrawView.
     */
    class AlphaSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // progress / 255 as a float, so 255 gives 1.0 (opaque) and 128 gives about 0.502.
            drawView.setAlpha((float) progress / 255);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Returns the smallest sub-bitmap that holds every pixel with non-zero alpha, or null when
     * there is none. It reads each pixel with getPixel, so the cost grows with width times height.
     */
    Bitmap cropToContent(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The bounds start inverted: top and left at the far edge, bottom and right at -1. Any hit
        // pulls them into range, and with no hit they stay inverted.
        int topY = height;
        int bottomY = -1;
        int leftX = width;
        int rightX = -1;
        for (int y = 0; y < bitmap.getHeight(); ++y) {
            for (int x = 0; x < bitmap.getWidth(); ++x) {
                // Shifting right 24 and masking with 0xff gives the alpha byte of the ARGB pixel.
                if (((bitmap.getPixel(x, y) >> 24) & 0xff) > 0) { // the alpha value
                    if (x < leftX) leftX = x;
                    if (x > rightX) rightX = x;
                    if (y < topY) topY = y;
                    if (y > bottomY) bottomY = y;
                }
            }
        }
        // Inverted bounds mean no pixel had any alpha.
        if (rightX < leftX || bottomY < topY) return null; // no content
        // Bounds are inclusive, hence the +1. On a 100x50 bitmap with content from x=10 to 29 and
        // y=5 to 14, the crop is 20x10 starting at (10, 5).
        width = rightX - leftX + 1;
        height = bottomY - topY + 1;
        return Bitmap.createBitmap(bitmap, leftX, topY, width, height);
    }

    /**
     * Sets the static callback that saveImage calls. It must be set before Done is pressed.
     */
    public void setBitmapCallback(BitmapEditedListener callback) {
        bitmapCallback = callback;
    }

    /**
     * Toggles between paint and erase, switching the button icon, the visible panel and the
     * DrawView mode together.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imageViewEraser) {
            // Leaving erase restores the last allowed brush in the adapter. If none was ever
            // picked, that is -1 and no row shows the border.
            if (erasing) {
                erasing = false;
                if (brushAdapter != null) {
                    brushAdapter.selectedPosition = selectedBrushPosition;
                    brushAdapter.notifyDataSetChanged();
                }
                eraserButton.setImageResource(R.mipmap.ic_erase);
                brushLayout.setVisibility(View.VISIBLE);
                eraserLayout.setVisibility(View.GONE);
                drawView.mode = DrawView.Mode.PAINT;
            } else {
                // Entering erase shows the eraser panel instead of the brush panel.
                erasing = true;
                eraserButton.setImageResource(R.mipmap.ic_paint);
                eraserLayout.setVisibility(View.VISIBLE);
                brushLayout.setVisibility(View.GONE);
                drawView.mode = DrawView.Mode.ERASE;
                // Clearing the adapter selection stops the rebind from calling selectBrush, which
                // would switch the DrawView back to PAINT.
                if (brushAdapter != null) {
                    brushAdapter.selectedPosition = -1;
                    brushAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
