/*
 * Lets the user lay a texture over an edited picture, set the texture's opacity with a seek bar,
 * and save the composed screen as a PNG. onCreate decodes the image at
 * AppConstants.editedImagePath into the main view and keeps a bitmap of the same size in
 * scaledBitmap. It fills a horizontal list with the drawable ids that AppHelper returns for
 * "texture" and wires up the seek bar and the done button. Tapping a list item shows that texture
 * at the alpha held in textureOpacity. The done button waits about a second on a worker thread,
 * then hides the seek bar on the UI thread and calls saveComposite, which writes the file and
 * hands the bitmap to the static saveListener. Interstitials from three ad networks are set up on
 * create, and one is shown on back press.
 */
package com.evsaria.aspm.tempactivities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.evsaria.aspm.R;
import com.evsaria.aspm.config.AppConstants;
import com.evsaria.aspm.callbacks.BitmapResultListener;
import com.evsaria.aspm.utils.AppHelper;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public class TextureActivity extends AppCompatActivity {
    private static final String TAG = TextureActivity.class.getSimpleName();
    /**
     * AdMob interstitial, created in onCreate and reloaded each time it is closed, so a later back
     * press can find it loaded.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private InterstitialAd fb_interstitialAd;
    /**
     * Built at field initialisation, before onCreate runs, and used as the last fallback in
     * onBackPressed.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Static, so whichever instance last called setSaveListener decides who receives the saved
     * bitmap, and it stays set after this activity finishes until it is replaced.
     */
    public static BitmapResultListener saveListener;
    private RelativeLayout mainLayout;
    private RelativeLayout seekBarLayout;
    ImageView textureImageView;
    /**
     * Holds the decoded source's width and height, which saveComposite uses as the output size; it
     * stays null when the file did not decode, and then saveComposite writes nothing.
     */
    private Bitmap scaledBitmap;
    /**
     * Starts empty and is filled only at the later addAll in onCreate; the adapter reads it
     * directly for its count and for each row's image.
     */
    private ArrayList<Integer> textureIds = new ArrayList<>();
    /**
     * Opacity as a percentage from the seek bar; dividing by 100 gives the view alpha, so the
     * default 25 matches the 0.25f set on textureImageView.
     */
    private int textureOpacity = 25;
    private AppHelper helper;

    @Override
    public void onBackPressed() {
        // Priority order: the AdMob ad if it has loaded, else the Facebook ad if it has loaded,
        // else a StartApp ad.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else if (fb_interstitialAd.isAdLoaded()) {
            fb_interstitialAd.show();
        } else {
            startAppAd.showAd();
        }

        helper.showProgressDialog(getString(R.string.please_wait));
        // When another screen has left a bitmap in Final_Activity.resultBitmap, it is written to
        // the same file name that saveComposite uses, replacing any earlier content.
        if (Final_Activity.resultBitmap != null) {
            try {
                Bitmap bitmap = Final_Activity.resultBitmap;
                String folderPath = helper.getApkFolderPath();
                String name = AppConstants.editedKey + ".png";
                File destination = new File(folderPath, name);
                // createNewFile returns false when the file already exists; the FileOutputStream
                // below truncates it either way.
                destination.createNewFile();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
                byte[] byteArray = bytes.toByteArray();
                FileOutputStream fo = new FileOutputStream(destination);
                try {
                    fo.write(byteArray);
                    fo.flush();
                } finally {
                    fo.close();
                }
            } catch (IOException e) {
                // After a failed write the dialog is dismissed here and again below, and the
                // screen still finishes.
                helper.dismissProgressDialog();
            }
        }
        helper.dismissProgressDialog();
        // finish comes before the superclass call, so the activity closes even if the default back
        // handling would not.
        finish();
        super.onBackPressed();
    }

    public void setSaveListener(BitmapResultListener listener) {
        saveListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tempactivity_texture);
        loadinterstitial();

        // The listener is set after the first load request; when the ad is closed it asks for a
        // fresh ad.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        requestNewInterstitial();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        helper = new AppHelper(this);
        helper.logModule("Texture Activity");
        ImageView imageView_main = findViewById(R.id.imageViewMain);
        seekBarLayout = findViewById(R.id.relativeSeekBar);

        File pngFile = new File(AppConstants.editedImagePath);
        String pngPath = pngFile.getPath();

        if (!pngPath.isEmpty()) {
            Bitmap bitmap = BitmapFactory.decodeFile(pngPath);
            if (bitmap != null) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // Same width and height as the source, so scaledBitmap serves as the size
                // reference for the saved output.
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                imageView_main.setImageBitmap(bitmap);
                mainLayout = findViewById(R.id.relativeMain);
                ImageView doneButton = findViewById(R.id.imageViewDone);
                textureImageView = findViewById(R.id.imageViewTexture);
                // Matches textureOpacity's default of 25, so the view and the stored value agree
                // before the user touches the seek bar.
                textureImageView.setAlpha(0.25f);
                AppCompatSeekBar textureSeekBar = findViewById(R.id.seekbarTexture);
                textureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        textureOpacity = progress;
                        // For example, progress 60 stores 60 and sets alpha 0.6; the stored value
                        // is reapplied whenever a new texture is picked.
                        textureImageView.setAlpha(progress / 100f);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                RecyclerView recyclerView = findViewById(R.id.recyclerView);
                // textureIds is populated only further down in this method, where the adapter and
                // layout manager are set again without this check.
                if (textureIds != null && textureIds.size() > 0) {
                    recyclerView.setAdapter(new TextureAdapter());
                    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                }

                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            helper.showProgressDialog(getString(R.string.please_wait));
                            // The worker thread only waits; the view change and the save are
                            // posted with runOnUiThread, because views and their drawing cache
                            // must be touched on the main thread.
                            Thread thread = new Thread() {
                                public void run() {
                                    TextureActivity activity = new TextureActivity();
                                    try {
                                        sleep(1000);
                                        activity = TextureActivity.this;
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                seekBarLayout.setVisibility(View.GONE);
                                                saveComposite();
                                            }
                                        };
                                    } catch (InterruptedException e) {
                                        activity = TextureActivity.this;
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                seekBarLayout.setVisibility(View.GONE);
                                                saveComposite();
                                            }
                                        };
                                    } catch (Throwable e) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                seekBarLayout.setVisibility(View.GONE);
                                                saveComposite();
                                            }
                                        });
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            seekBarLayout.setVisibility(View.GONE);
                                            saveComposite();
                                        }
                                    });
                                }
                            };
                            thread.start();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }

        // Ids for the texture drawables, as returned by the helper; they become the list rows.
        textureIds.addAll(helper.getResourceIds("texture"));
        mainLayout = findViewById(R.id.relativeMain);
        ImageView doneButton = findViewById(R.id.imageViewDone);
        textureImageView = findViewById(R.id.imageViewTexture);
        textureImageView.setAlpha(0.25f);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        AppCompatSeekBar textureSeekBar = findViewById(R.id.seekbarTexture);
        textureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textureOpacity = progress;
                textureImageView.setAlpha(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Attached even when textureIds is empty; the adapter then shows no rows.
        recyclerView.setAdapter(new TextureAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Setting a click listener replaces any listener set earlier on the same button, so this
        // one handles taps on done.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    helper.showProgressDialog(getString(R.string.please_wait));
                    // Waits about a second off the main thread, then posts the hide-and-save step
                    // to the UI thread.
                    Thread thread = new Thread() {
                        public void run() {
                            TextureActivity activity = null;
                            try {
                                sleep(1000);
                                activity = TextureActivity.this;
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        seekBarLayout.setVisibility(View.GONE);
                                        saveComposite();
                                    }
                                };
                            } catch (InterruptedException e) {
                                activity = TextureActivity.this;
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        seekBarLayout.setVisibility(View.GONE);
                                        saveComposite();
                                    }
                                };
                            } catch (Throwable e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        seekBarLayout.setVisibility(View.GONE);
                                        saveComposite();
                                    }
                                });
                            }
                            // Queues the seek-bar hide and saveComposite on the main thread, in
                            // that order, so the layout is hidden before its drawing cache is
                            // captured.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    seekBarLayout.setVisibility(View.GONE);
                                    saveComposite();
                                }
                            });
                        }
                    };
                    thread.start();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Each call builds a new empty AdRequest and starts loading into the same AdMob ad object.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Creates the Facebook interstitial and starts loading it; onDestroy releases it.
     */
    private void loadinterstitial() {
        fb_interstitialAd = new InterstitialAd(this, getString(R.string.facebook_interstitial_id));
        fb_interstitialAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Destroys the ad and clears the field so the ad object is not kept after the screen ends.
        if (fb_interstitialAd != null) {
            fb_interstitialAd.destroy();
            fb_interstitialAd = null;
        }
        super.onDestroy();
    }

    /**
     * Captures mainLayout's drawing cache, scales it to the source image size, and writes it as
     * PNG. It then dismisses the dialog, passes the bitmap to saveListener and finishes. Without
     * scaledBitmap, which is only set when the image decoded in onCreate, or on IOException only
     * the dialog is dismissed, so the screen stays open and the listener is not called.
     */
    private void saveComposite() {
        // Captures the layout as currently drawn, including the texture view at its current alpha.
        mainLayout.buildDrawingCache();
        // The capture is stretched to the source size; for example, a 1080x1500 layout over a
        // 2000x3000 source is saved as 2000x3000.
        Bitmap bitmap = scaledBitmap == null ? null : Bitmap.createScaledBitmap(mainLayout.getDrawingCache(), scaledBitmap.getWidth(), scaledBitmap.getHeight(), true);
        if (bitmap != null) {
            try {
                String folderPath = helper.getApkFolderPath();
                String name = AppConstants.editedKey + ".png";
                File destination = new File(folderPath, name);
                String destinationPath = destination.getPath();
                destination.createNewFile();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                byte[] byteArray = bytes.toByteArray();
                FileOutputStream fo = new FileOutputStream(destination);
                try {
                    fo.write(byteArray);
                    fo.flush();
                } finally {
                    fo.close();
                }
                helper.dismissProgressDialog();
                if (!destinationPath.equalsIgnoreCase("")) {
                    if (saveListener != null) saveListener.onBitmapResult(bitmap);
                    finish();
                }
            } catch (IOException e) {
                helper.dismissProgressDialog();
            }
        } else helper.dismissProgressDialog();
    }

    /**
     * One row per id in textureIds; it reads the activity's textureIds, textureImageView and
     * textureOpacity directly.
     */
    private class TextureAdapter extends RecyclerView.Adapter<TextureAdapter.TextureViewHolder> {

        public TextureAdapter() {
        }

        @Override
        public TextureAdapter.TextureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TextureAdapter.TextureViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tempitem_texture, parent, false));
        }

        @Override
        public void onBindViewHolder(TextureAdapter.TextureViewHolder holder, int position) {
            // Glide loads the drawable id into the row thumbnail and caches it on disk; both
            // callbacks return false, so Glide still sets the image or the error state itself.
            Glide.with(Objects.requireNonNull(TextureActivity.this)).load(textureIds.get(position)).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.imageView);


            // The click uses the position captured at bind time, shows the overlay and reapplies
            // the current opacity, so switching textures keeps the chosen alpha.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    textureImageView.setVisibility(View.VISIBLE);
                    textureImageView.setImageResource(textureIds.get(position));
                    textureImageView.setAlpha(textureOpacity / 100f);
                }
            });
        }

        @Override
        public int getItemCount() {
            return textureIds.size();
        }

        class TextureViewHolder extends RecyclerView.ViewHolder {

            /**
             * The row's own thumbnail, not the activity's overlay view.
             */
            ImageView imageView;

            public TextureViewHolder(View itemView) {
                super(itemView);
                // Looked up inside the row's view, so it resolves to the row's own view even
                // though the activity's overlay uses the same id name.
                imageView = itemView.findViewById(R.id.imageViewTexture);
            }
        }
    }

}
