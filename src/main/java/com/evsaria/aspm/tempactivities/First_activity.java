/*
 * Runs the photo-suit editor screen. onCreate decodes the image named by the "filePath" extra into
 * a DrawingView placed in mainContainer, then builds two five-item tool bars whose taps all go
 * through handleToolClick, which hides every panel and runs the tool for that bar and position.
 * One horizontal list, suitRecycler, shows either suit or background thumbnails, and currentMode
 * records which. Saving draws allContainer into a bitmap, writes it as a PNG and opens
 * Final_Activity, possibly after an interstitial chosen by adType. The auto tool hands the
 * editor's work bitmap to EraserActivity and loads its result back as a new editor view in
 * onActivityResult, while locked suits are unlocked by a rewarded video whose reward is stored in
 * shared preferences.
 */
package com.evsaria.aspm.tempactivities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.evsaria.aspm.R;
import com.evsaria.aspm.config.AppConstants;
import com.evsaria.aspm.callbacks.RecyclerItemTouchListener;
import com.evsaria.aspm.feed.HeaderAdapter;
import com.evsaria.aspm.feed.TintedHeaderAdapter;
import com.evsaria.aspm.feed.SuitAdapter;
import com.evsaria.aspm.model.NamedCount;
import com.evsaria.aspm.utils.DrawingView;
import com.evsaria.aspm.utils.AppHelper;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class First_activity extends AppCompatActivity {

    private static final String TAG               = First_activity.class.getSimpleName();
    private              StartAppAd startAppAd    = new StartAppAd(this);
    private              String className         = this.getClass().getSimpleName();
    // ---- Interstitial ad (shown before moving from editor to results) ----
    private InterstitialAd modeTwoSaveInterstitialAd; // kept for mode 2 ad
    /**
     * prefs holds one flag, stored under the key storagePermissions[0], that the save tool sets
     * once it has shown a storage dialog or made a system request. autoErasePrefs holds the
     * auto-erase reward status, written by onRewarded as "true," followed by the date-time.
     */
    private SharedPreferences prefs, autoErasePrefs;
    // ---- Rewarded video ad for suit unlock ----
    RewardedVideoAd rewardedVideoAd;
    // 1 = suit list shown, 2 = background list shown
    private int currentMode         = 0;
    View       contentView;
    // ---- Resource ID lists ----
    ArrayList<Integer> suitSmallIds = new ArrayList<>();
    /**
     * suitLargeIds runs parallel to suitSmallIds, so the thumbnail tapped at index n in the suit
     * list is shown full size from index n here. Both lists start empty and are filled from
     * appHelper.getResourceIds on first use.
     */
    ArrayList<Integer> suitLargeIds = new ArrayList<>();
    /**
     * Both background lists begin with the same placeholder entry, so an index in the thumbnail
     * list and the same index in the large list name the same background. Index 0 opens the
     * cropper rather than a stock background.
     */
    ArrayList<Integer> backgroundSmallIds = new ArrayList<>();
    ArrayList<Integer> backgroundLargeIds = new ArrayList<>();
    /**
     * Index of the suit that onCreate shows before the user picks one, so it must be a valid index
     * into suitLargeIds once that list is loaded.
     */
    int defaultSuitIndex      = 1;
    // ---- Adapters ----
    SuitAdapter      suitAdapter;
    HeaderAdapter    bottomAdapter;
    TintedHeaderAdapter headerAdapter;
    // ---- UI references ----
    RecyclerView     headerRecycler;
    RecyclerView     bottomRecycler;
    RecyclerView     suitRecycler;
    // The one touch listener each recycler keeps; a new setup removes the one it replaces.
    RecyclerItemTouchListener headerTouchListener;
    RecyclerItemTouchListener bottomTouchListener;
    RecyclerItemTouchListener suitTouchListener;
    RelativeLayout   mainContainer;
    RelativeLayout   allContainer;
    ImageView        suitImageView;
    ImageView        backgroundImageView;
    AppCompatSeekBar distanceSeekBar;
    AppCompatSeekBar eraseSeekBar;
    AppCompatSeekBar opacitySeekBar;
    AppCompatSeekBar contrastSeekBar;
    LinearLayout     opacityContrastPanel;
    LinearLayout     erasePanel;
    /**
     * The order of these items fixes the positions that handleToolClick tests. Header: 0 opacity,
     * 1 reset, 2 undo, 3 redo, 4 next. Bottom: 0 move, 1 suit, 2 erase, 3 background, 4 auto.
     */
    List<NamedCount> headerItems = new ArrayList<>();
    List<NamedCount> bottomItems = new ArrayList<>();
    // ---- Bitmaps ----
    Bitmap        originalBitmap;
    Bitmap        editedBitmap;
    // ---- Image util ----
    DrawingView   editorView;
    /**
     * Created in onCreate only for the modeOne and defaultMode ad codes. For other codes it stays
     * null, and the save path checks for that before using it.
     */
    public InterstitialAd modeOneSaveInterstitialAd;
    private AppHelper          appHelper;
    /**
     * The Google Mobile Ads interstitial tried first by the auto tool. onCreate starts its load,
     * and each close callback calls requestNewInterstitial.
     */
    private InterstitialAd     mInterstitialAd;
    /**
     * -1 means no suit unlock is pending, so a reward goes to the auto-erase branch of onRewarded.
     * Any other value is the suit index whose video is being shown. The close, left-application
     * and load-failure callbacks set it back to -1.
     */
    private int pendingRewardIndex           = -1;
    /**
     * Taken from appHelper.getAdCode() in onCreate. modeOne and defaultMode create
     * modeOneSaveInterstitialAd, and modeTwo creates modeTwoSaveInterstitialAd. Any other value
     * creates neither, and saving goes straight to Final_Activity.
     */
    private int adType                       = 0;
    /**
     * Fallback interstitial for the auto tool, used only when mInterstitialAd is not loaded.
     * loadinterstitial creates a fresh one after each dismissal, and onDestroy releases it.
     */
    private com.facebook.ads.InterstitialAd fb_interstitialAd;

    /**
     * Rebuilds the header bar from scratch: it clears headerItems, adds the five tools, sets a new
     * TintedHeaderAdapter on a five-column grid and swaps in a fresh touch listener. An exception
     * anywhere in the build ends in a toast rather than a crash.
     */
    private void setupHeaderMenu() {

        try {
            // The list is cleared first because refreshLists calls this method again. Without the
            // clear, each refresh would append five more items.
            if (headerItems != null && headerItems.size() > 0)
                headerItems.clear();

            headerItems.add(new NamedCount(getString(R.string.opacity), "", R.mipmap.ic_opacity));
            headerItems.add(new NamedCount(getString(R.string.reset), "", R.mipmap.ic_refresh));
            headerItems.add(new NamedCount(getString(R.string.undo), "", R.mipmap.ic_undo));
            headerItems.add(new NamedCount(getString(R.string.redo), "", R.mipmap.ic_redo));
            headerItems.add(new NamedCount(getString(R.string.next), "", R.drawable.ic_next));

            if (headerItems != null
                    && headerItems.size() > 0) {
                headerAdapter = new TintedHeaderAdapter(this, headerItems, "first");
                headerRecycler.setAdapter(headerAdapter);
                headerRecycler.setLayoutManager(
                        new GridLayoutManager(this, 5));

                // refreshLists calls this method again, so the listener of the last call is
                // removed before the new one is added.
                headerRecycler.removeOnItemTouchListener(headerTouchListener);
                headerRecycler.addOnItemTouchListener(headerTouchListener = new RecyclerItemTouchListener(this,
                        headerRecycler, new RecyclerItemTouchListener.ItemClickCallback() {
                    @Override
                    public void onItemClick(View view, int position) {

                        appHelper.canShowItem(position);  /*** IS LOCKED OR UNLOCKED ***/
                        // A header tap clears the bottom bar's highlight but does not set a header
                        // highlight, then redraws both bars before dispatching.
                        HeaderAdapter.setSelectedPosition(-1);
                        headerAdapter.notifyDataSetChanged();
                        bottomAdapter.notifyDataSetChanged();
                        handleToolClick(position, AppConstants.topKey);

                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }));

            } else {
                try {
                    recreate();
                } catch (Exception e) {
                    //ignore
                }
            }

        } catch (Exception e) {
            appHelper.showToast(getString(R.string.something_went_wrong));
        }
    }

    /**
     * Shows the large suit image at position and closes the progress dialog that the suit-list and
     * reward callers open first. The large list is loaded on the first call. If it is still empty
     * afterwards, nothing is shown and the dialog stays open. A position past the end of the list
     * throws IndexOutOfBoundsException, which is not caught here.
     */
    private void showSuitImage(int position) {
        if (suitLargeIds != null && suitLargeIds.size() <= 0) {
            suitLargeIds = appHelper.getResourceIds("suit_large");
        }

        if (suitLargeIds != null && suitLargeIds.size() > 0) {
            if (position == 0) {
                try {
                    suitImageView.setVisibility(View.GONE);
                } catch (Exception | OutOfMemoryError e) {
                    appHelper.dismissProgressDialog();
                    return;
                }
            }

            suitImageView.setImageResource(suitLargeIds.get(position));
            suitImageView.setVisibility(View.VISIBLE);
            appHelper.dismissProgressDialog();

        }
    }

    /**
     * Dispatches taps from both tool bars. type picks the bar (topKey or bottomKey, compared
     * ignoring case) and position picks the tool, in the order set by the two setup methods. Every
     * panel is hidden first, so each tool shows only its own. Any exception is printed and
     * swallowed. For example, a tap on the bottom bar's third item arrives as (2, bottomKey) and
     * runs showEraseMode.
     */
    private void handleToolClick(int position, String type) {
        try {

            hideAllPanels();
            if (type.equalsIgnoreCase(AppConstants.topKey)) {
                if (position == 0) {
                    // Opacity and contrast: the panel is shown, then resetEditMode switches off
                    // drawing and zoom and hides the brush cursor, so slider changes are not mixed
                    // with brush input.
                    showOpacityContrastMode();
                    resetEditMode();
                } else if (position == 1) {
                    confirmReset();
                } else if (position == 2) {
                    applyUndo();
                } else if (position == 3) {
                    applyRedo();
                } else if (position == 4) {
                    // Next: drawing is switched off and the cursor hidden before saving. Saving
                    // needs at least one large suit resource; without one, a message is shown
                    // instead.
                    resetEditMode();
                    if (suitLargeIds != null && suitLargeIds.size() > 0) {
                        if (appHelper.hasStoragePermission()) {
                            appHelper.showProgressDialog(getString(R.string.please_wait));
                            // The sleep runs on a worker thread, which leaves the UI thread free
                            // to draw the progress dialog for half a second before saveEditedImage
                            // runs on it. The normal path and the interrupted path both end in the
                            // same save.
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(500);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    saveEditedImage();
                                                } catch (Exception e) {
                                                    //ignore
                                                }
                                            }
                                        });
                                    } catch (InterruptedException e) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    saveEditedImage();
                                                } catch (Exception e) {
                                                    //ignore
                                                }
                                            }
                                        });
                                    }
                                }
                            };
                            thread.start();
                        } else {
                            // When both rationale flags are true, the user has denied access
                            // before but can still be asked. The prefs flag then decides the step.
                            // If a dialog was already shown, the user is sent to the app's
                            // settings page, whose return onActivityResult handles under
                            // readStorageRequestCode. Otherwise the system request is made
                            // directly.
                            boolean showWriteRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, AppConstants.storagePermissions[0]);
                            boolean showReadRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, AppConstants.storagePermissions[1]);
                            if (showWriteRationale && showReadRationale) {
                                if (prefs.getBoolean(AppConstants.storagePermissions[0], false)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setTitle(getString(R.string.need_storage_permission));
                                    builder.setMessage(getString(R.string.suit_need_storage_permission));
                                    builder.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            startActivityForResult(intent, AppConstants.readStorageRequestCode);
                                            appHelper.showToast(getString(R.string.go_to_setting_grant_location_permission));

                                        }
                                    });
                                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();

                                        }
                                    });
                                    builder.show();

                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean(AppConstants.storagePermissions[0], true);
                                    editor.apply();
                                } else {
                                    ActivityCompat.requestPermissions(First_activity.this, AppConstants.storagePermissions, AppConstants.writeStorageRequestCode);
                                }
                                // The flag is written whichever branch ran, so the next denial
                                // that has both rationale flags true goes to the settings dialog.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean(AppConstants.storagePermissions[0], true);
                                editor.apply();
                            } else {
                                // When either rationale flag is false, an explanation dialog is
                                // shown, and its grant button makes the system request. The answer
                                // arrives in onRequestPermissionsResult under
                                // writeStorageRequestCode.
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setTitle(getString(R.string.need_storage_permission));
                                builder.setMessage(getString(R.string.suit_need_storage_permission));
                                builder.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        ActivityCompat.requestPermissions(First_activity.this, AppConstants.storagePermissions, AppConstants.writeStorageRequestCode);

                                    }
                                });
                                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();

                                    }
                                });
                                builder.show();

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean(AppConstants.storagePermissions[0], true);
                                editor.apply();

                            }
                        }
                    } else {
                        if (contentView != null) {
                            appHelper.showSnackbar(contentView, getString(R.string.cant_go_without_suit));
                        } else {
                            appHelper.showToast(getString(R.string.cant_go_without_suit));
                        }
                    }
                }
            } else {
                if (type.equalsIgnoreCase(AppConstants.bottomKey)) {
                    if (position == 0) {
                        // Move: switches drawing off and stops drawing in the editor view. The
                        // erase panel is already hidden by hideAllPanels.
                        hideEraseMode();
                    } else if (position == 1) {
                        // The suit and background tools both reset the edit mode, then fill the
                        // shared suitRecycler with their own thumbnails and click listener.
                        resetEditMode();
                        setupSuitList();
                    } else if (position == 2) {
                        showEraseMode();
                    } else if (position == 3) {
                        resetEditMode();
                        setupBackgroundList();
                    } else if (position == 4) {

                        // Auto: the Google interstitial is tried first, then the Facebook one, and
                        // the work bitmap goes to SaveImageTask once the ad is closed, dismissed
                        // or fails, or at once if neither ad is loaded. This setAdListener
                        // replaces the listener set in onCreate, so it calls
                        // requestNewInterstitial itself to keep the next ad loading.
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    requestNewInterstitial();
                                    autoErasePrefs = getSharedPreferences(AppConstants.autoErasePrefKey, MODE_PRIVATE);
                                    autoErasePrefs.getString(AppConstants.autoErasePrefKey, "");
                                    Bitmap bitmap = null;
                                    try {
                                        // workBitmap is read inside a try block because editorView
                                        // may be null. A null bitmap ends in a toast instead of
                                        // the eraser screen.
                                        bitmap = editorView.workBitmap;
                                    } catch (Exception e) {
                                        //ignore
                                    }
                                    if (bitmap != null) {
                                        new SaveImageTask(bitmap).execute();
                                    } else {
                                        appHelper.showToast(getString(R.string.something_went_wrong));
                                    }
                                    // Clears both highlights and rebuilds both bars, so no tool
                                    // appears selected on return from the eraser.
                                    refreshLists();
                                }
                            });
                        } else if (fb_interstitialAd.isAdLoaded()) {
                            fb_interstitialAd.show();
                            fb_interstitialAd.setAdListener(new InterstitialAdListener() {
                                @Override
                                public void onInterstitialDisplayed(Ad ad) {
                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    autoErasePrefs = getSharedPreferences(AppConstants.autoErasePrefKey, MODE_PRIVATE);
                                    autoErasePrefs.getString(AppConstants.autoErasePrefKey, "");
                                    Bitmap bitmap = null;
                                    try {
                                        bitmap = editorView.workBitmap;
                                    } catch (Exception e) {
                                        //ignore
                                    }
                                    if (bitmap != null) {
                                        new SaveImageTask(bitmap).execute();
                                    } else {
                                        appHelper.showToast(getString(R.string.something_went_wrong));
                                    }
                                    refreshLists();
                                    // The dismissed Facebook ad is destroyed, then
                                    // loadinterstitial creates and loads a fresh one for the next
                                    // auto tap.
                                    fb_interstitialAd.destroy();
                                    fb_interstitialAd = null;
                                    loadinterstitial();

                                }

                                // An error from the Facebook ad continues to the eraser in the
                                // same way as a dismissal.
                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    autoErasePrefs = getSharedPreferences(AppConstants.autoErasePrefKey, MODE_PRIVATE);
                                    autoErasePrefs.getString(AppConstants.autoErasePrefKey, "");
                                    Bitmap bitmap = null;
                                    try {
                                        bitmap = editorView.workBitmap;
                                    } catch (Exception e) {
                                        //do nothing
                                    }
                                    if (bitmap != null) {
                                        new SaveImageTask(bitmap).execute();
                                    } else {
                                        appHelper.showToast(getString(R.string.something_went_wrong));
                                    }
                                    refreshLists();

                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {
                                }
                            });
                        } else {

                            // No ad is ready, so the work bitmap goes to the eraser at once.
                            autoErasePrefs = getSharedPreferences(AppConstants.autoErasePrefKey, MODE_PRIVATE);
                            autoErasePrefs.getString(AppConstants.autoErasePrefKey, "");
                            Bitmap bitmap = null;
                            try {
                                bitmap = editorView.workBitmap;
                            } catch (Exception e) {
                                //ignore
                            }
                            if (bitmap != null) {
                                new SaveImageTask(bitmap).execute();
                            } else {
                                appHelper.showToast(getString(R.string.something_went_wrong));
                            }
                            refreshLists();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Highlights position in one bar and clears the other, using static setters on the two adapter
     * classes, so no adapter instance is needed to change the selection. The null checks let it
     * run before the bars have been built.
     */
    private void updateToolSelection(String zoneKey, int position) {
        if (zoneKey.equalsIgnoreCase(AppConstants.topKey)) {
            TintedHeaderAdapter.setSelectedPosition(position);
            HeaderAdapter.setSelectedPosition(-1);
        } else {
            TintedHeaderAdapter.setSelectedPosition(-1);
            HeaderAdapter.setSelectedPosition(position);
        }

        if (headerAdapter != null)
            headerAdapter.notifyDataSetChanged();

        if (bottomAdapter != null)
            bottomAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the bottom bar in the same way as setupHeaderMenu, using a plain HeaderAdapter
     * instead of the tinted one.
     */
    private void setupBottomMenu() {

        if (bottomItems.size() > 0)
            bottomItems.clear();

        try {
            bottomItems.add(new NamedCount(getString(R.string.move), "", R.drawable.move));
            bottomItems.add(new NamedCount(getString(R.string.suit), "", R.mipmap.ic_suit));
            bottomItems.add(new NamedCount(getString(R.string.erase), "", R.mipmap.ic_erase));
            bottomItems.add(new NamedCount(getString(R.string.background), "", R.drawable.bg_btn));
            bottomItems.add(new NamedCount(getString(R.string.auto), "", R.drawable.ic_auto_erase));

            if (bottomItems != null
                    && bottomItems.size() > 0) {
                bottomAdapter = new HeaderAdapter(this, bottomItems);
                bottomRecycler.setAdapter(bottomAdapter);
                bottomRecycler.setLayoutManager(
                        new GridLayoutManager(this, 5));

                // As with the header bar, the listener of the last call is replaced.
                bottomRecycler.removeOnItemTouchListener(bottomTouchListener);
                bottomRecycler.addOnItemTouchListener(bottomTouchListener = new RecyclerItemTouchListener(this,
                        bottomRecycler, new RecyclerItemTouchListener.ItemClickCallback() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A bottom tap highlights the tapped item and clears the header highlight
                        // before dispatching, which matches what updateToolSelection does for the
                        // bottom bar.
                        TintedHeaderAdapter.setSelectedPosition(-1);
                        HeaderAdapter.setSelectedPosition(position);
                        headerAdapter.notifyDataSetChanged();
                        bottomAdapter.notifyDataSetChanged();
                        handleToolClick(position, AppConstants.bottomKey);

                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }));

            } else {
                try {
                    recreate();
                } catch (Exception e) {
                    //ignore
                }
            }

        } catch (Exception e) {
            appHelper.showToast(getString(R.string.something_went_wrong));
        }

    }

    /**
     * Shows the large background at position. On first use it loads the large list with the same
     * placeholder first, so the index matches the thumbnail tapped. For example, with thumbnails
     * [placeholder, s1, s2], tapping index 2 loads [placeholder, l1, l2] and shows l2. Any error,
     * including running out of memory, only closes the progress dialog.
     */
    private void showBackgroundImage(int position) {

        if (backgroundLargeIds.size() <= 0) {
            // first entry is a placeholder for picking a custom background
            backgroundLargeIds.add(123);
            backgroundLargeIds.addAll(appHelper.getResourceIds("background_large"));
        }

        if (backgroundLargeIds != null && backgroundLargeIds.size() > 0) {
            try {
                backgroundImageView.setImageResource(backgroundLargeIds.get(position));
                appHelper.dismissProgressDialog();
            } catch (Exception | OutOfMemoryError e) {
                appHelper.dismissProgressDialog();
            }
        } else {
            if (contentView != null) {
                appHelper.showSnackbar(contentView, getString(R.string.something_went_wrong));
            } else {
                appHelper.showToast(getString(R.string.something_went_wrong));
            }
        }

    }

    /**
     * Fills suitRecycler with suit thumbnails, sets currentMode to 1 and installs the click
     * listener. Tapping a suit that appHelper.canShowItem accepts shows it full size. Tapping any
     * other suit opens an unlock dialog that offers a rewarded video. Nothing happens if no suit
     * thumbnails are found.
     */
    private void setupSuitList() {

        if (suitSmallIds != null && suitSmallIds.size() <= 0) {
            suitSmallIds = appHelper.getResourceIds("suit_small");
        }

        if (suitSmallIds != null && suitSmallIds.size() > 0) {
            // Closes any progress dialog still open, because the list is about to take over the
            // bottom area.
            appHelper.dismissProgressDialog();
            //set recycler and adapter and listener
            suitRecycler.setVisibility(View.VISIBLE);
            currentMode = 1;
            suitAdapter = new SuitAdapter(this, suitSmallIds, currentMode);
            suitRecycler.setAdapter(suitAdapter);
            suitRecycler.setLayoutManager(
                    new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            // setupSuitList and setupBackgroundList share suitRecycler, so each removes the
            // listener the other (or an earlier call) added before adding its own.
            suitRecycler.removeOnItemTouchListener(suitTouchListener);
            suitRecycler.addOnItemTouchListener(suitTouchListener = new RecyclerItemTouchListener(this,
                    suitRecycler, new RecyclerItemTouchListener.ItemClickCallback() {
                @Override
                public void onItemClick(View view, final int position) {
                    if (currentMode == 1) {
                        Log.i("first", "f=1");
                        if (appHelper.canShowItem(position)) {
                            Log.i("first", "f=3232a");
                            appHelper.showProgressDialog(getString(R.string.please_wait));
                            showSuitImage(position);
                        } else {
                            // The dialog cannot be dismissed with back or an outside tap. It
                            // closes only through its cancel icon or the watch button.
                            final Dialog dialog = new Dialog(First_activity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(false);
                            dialog.setContentView(R.layout.templayout_dialog);
                            ImageView iv_cancel = dialog.findViewById(R.id.iv_cancel);
                            TextView tv_head = dialog.findViewById(R.id.tv_title);
                            TextView tv_msg = dialog.findViewById(R.id.tv_message);
                            LinearLayout ll_watch = dialog.findViewById(R.id.ll_watch);
                            try {
                                ImageView iv_feature = dialog.findViewById(R.id.iv_feature);
                                // Preview of the locked suit. A failure to set the image just
                                // leaves the preview empty.
                                iv_feature.setImageResource(suitSmallIds.get(position));
                            } catch (Exception | OutOfMemoryError e) {
                                //ignore
                            }

                            String msg = getString(R.string.watch_a_video) + " "
                                    + getString(R.string.suit);
                            String head = getString(R.string.unlock) + " "
                                    + getString(R.string.suit);
                            tv_msg.setText(msg);
                            tv_head.setText(head);

                            iv_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dialog.isShowing()) {
                                        dialog.cancel();
                                    }
                                }
                            });

                            ll_watch.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dialog.isShowing()) {
                                        dialog.cancel();
                                    }
                                    // Showing the video needs both a network connection and a
                                    // loaded ad. Otherwise a new load starts, or a no-internet
                                    // message is shown, and no index is recorded.
                                    if (appHelper.isNetworkConnected()) {

                                        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                                            // Marks a suit unlock as pending so onRewarded takes
                                            // the suit branch, records this index and shows it.
                                            pendingRewardIndex = position;
                                            rewardedVideoAd.show();
                                        } else {
                                            loadRewardedAd();
                                            appHelper.showToast(getString(R.string.no_video_available));
                                        }
                                    } else {
                                        appHelper.showToast(getString(R.string.no_internet));
                                    }
                                }
                            });

                            dialog.show();

                        }
                    } else if (currentMode == 2) {
                        Log.i("first", "f=2");
                        showBackgroundImage(position);
                    }

                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));

        }

    }

    /**
     * Fills the shared suitRecycler with background thumbnails and sets currentMode to 2. Index 0,
     * the placeholder, starts the image cropper, whose result onActivityResult sets as the
     * background. Other indexes show a stock background. The list is shown only when it has more
     * than one entry, which means at least one stock background besides the placeholder.
     */
    private void setupBackgroundList() {

        if (backgroundSmallIds.size() <= 0) {
            // If the resource lookup throws after the placeholder was added, the list keeps only
            // that one entry. Because the list is no longer empty, later calls skip the load, and
            // the size check below keeps the list hidden.
            try {
                // first entry is a placeholder for picking a custom background
                backgroundSmallIds.add(123);
                backgroundSmallIds.addAll(appHelper.getResourceIds("background_small"));
            } catch (Exception e) {
                //do nothing
            }
        }

        if (backgroundSmallIds != null && backgroundSmallIds.size() > 1) {

            suitRecycler.setVisibility(View.VISIBLE);

            currentMode = 2;
            suitAdapter = new SuitAdapter(this, backgroundSmallIds, currentMode);
            suitRecycler.setAdapter(suitAdapter);
            suitRecycler.setLayoutManager(
                    new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            suitRecycler.removeOnItemTouchListener(suitTouchListener);
            suitRecycler.addOnItemTouchListener(suitTouchListener = new RecyclerItemTouchListener(this,
                    suitRecycler, new RecyclerItemTouchListener.ItemClickCallback() {
                @Override
                public void onItemClick(View view, final int position) {
                    // currentMode is read when the tap happens, not when the listener was created,
                    // so this handler follows whichever mode is current.
                    if (position == 0 && currentMode == 2) {
                        CropImage.activity().start(First_activity.this);
                    } else {
                        if (currentMode == 2) {
                            showBackgroundImage(position);
                        } else {
                            if (currentMode == 1) {
                                if (appHelper.canShowItem(position)) {
                                    appHelper.showProgressDialog(getString(R.string.please_wait));
                                    showSuitImage(position);
                                } else {
                                    final Dialog dialog = new Dialog(First_activity.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setCancelable(false);
                                    dialog.setContentView(R.layout.templayout_dialog);
                                    ImageView iv_cancel = dialog.findViewById(R.id.iv_cancel);
                                    TextView tv_head = dialog.findViewById(R.id.tv_title);
                                    TextView tv_msg = dialog.findViewById(R.id.tv_message);
                                    LinearLayout ll_watch = dialog.findViewById(R.id.ll_watch);
                                    try {
                                        ImageView iv_feature = dialog.findViewById(R.id.iv_feature);
                                        iv_feature.setImageResource(suitSmallIds.get(position));
                                    } catch (Exception | OutOfMemoryError e) {
                                        //ignore
                                    }

                                    String msg = getString(R.string.watch_a_video) + " "
                                            + getString(R.string.suit);
                                    String head = getString(R.string.unlock) + " "
                                            + getString(R.string.suit);
                                    tv_msg.setText(msg);
                                    tv_head.setText(head);

                                    iv_cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (dialog.isShowing()) {
                                                dialog.cancel();
                                            }
                                        }
                                    });

                                    ll_watch.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (dialog.isShowing()) {
                                                dialog.cancel();
                                            }
                                            if (appHelper.isNetworkConnected()) {
                                                if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                                                    pendingRewardIndex = position;
                                                    rewardedVideoAd.show();
                                                } else {
                                                    loadRewardedAd();
                                                    appHelper.showToast(getString(R.string.no_video_available));
                                                }
                                            } else {
                                                appHelper.showToast(getString(R.string.no_internet));
                                            }
                                        }
                                    });

                                    dialog.show();

                                }
                            }
                        }
                    }

                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));

        }
    }

    /**
     * Steps the editor view forward one change. When its toggle is on and it has a work bitmap,
     * inverseMatrix is recomputed as the inverse of the current displayMatrix. Matrix.invert
     * leaves inverseMatrix unchanged if displayMatrix cannot be inverted.
     */
    private void applyRedo() {

        if (editorView != null) {
            editorView.redo();
            if (editorView.isToggle() && editorView.workBitmap != null) {
                editorView.displayMatrix.invert(editorView.inverseMatrix);
            }
        }

    }

    /**
     * Same as applyRedo but one step back. Nothing happens while editorView is null.
     */
    private void applyUndo() {
        if (editorView != null) {
            editorView.undo();
            if (editorView.isToggle() && editorView.workBitmap != null) {
                editorView.displayMatrix.invert(editorView.inverseMatrix);
            }
        }
    }

    /**
     * Asks for confirmation before resetting. On yes, the editor view's own reset runs first. If
     * an eraser result had replaced the image, the view is also rebuilt from originalBitmap with
     * onCreate's setup, and editedBitmap is cleared, so a second reset only needs the view's own
     * reset.
     */
    private void confirmReset() {

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder
                    = new AlertDialog.Builder(this);
        } else {
            builder
                    = new AlertDialog.Builder(this);
        }
        builder.setTitle(R.string.reset);
        builder.setMessage(R.string.alert_dialog_reset);
        builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (editorView != null)
                    editorView.reset();

                if (editedBitmap != null) {
                    editedBitmap = null;
                    try {
                        mainContainer.removeAllViews();
                        editorView = new DrawingView(First_activity.this, originalBitmap);
                        mainContainer.addView(editorView);
                        editorView.stopDrawing();
                        // 120 is the offset onCreate also uses. It equals progress 60 on the
                        // distance slider, which sets cursorOffset to progress * 2.
                        editorView.cursorOffset = 120;
                        editorView.invalidate();
                    } catch (Exception e) {
                        //ignore
                    }
                }

                if (dialog != null) {
                    dialog.cancel();
                }
            }

        });
        builder.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Turns on drawing in eraser mode, refreshes the inverse matrix and shows the brush-size
     * panel. The panel stays hidden if there is no editor view.
     */
    private void showEraseMode() {
        if (editorView != null) {
            editorView.drawEnabled = true;
            editorView.switchToEraser();
            if (editorView.isToggle() && editorView.workBitmap != null) {
                editorView.displayMatrix.invert(editorView.inverseMatrix);
            }
            erasePanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike erase mode, this panel is shown even when editorView is null. The sliders then have
     * no effect, because their handlers check for or catch a missing view.
     */
    private void showOpacityContrastMode() {
        if (editorView != null) {
            editorView.drawEnabled = false;
            editorView.zoomEnabled = false;
        }
        opacityContrastPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Stops drawing and refreshes the inverse matrix. erasePanel is not touched here because
     * handleToolClick has already hidden it.
     */
    private void hideEraseMode() {
        if (editorView != null) {
            editorView.drawEnabled = false;
            editorView.stopDrawing();
            try {
                if (editorView.isToggle()) {
                    if (editorView.workBitmap != null)
                        editorView.displayMatrix.invert(editorView.inverseMatrix);
                }
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * Hides the erase panel, the opacity/contrast panel and the thumbnail list. It uses the views
     * directly, so onCreate's findViewById calls must have run first.
     */
    private void hideAllPanels() {
        erasePanel.setVisibility(View.GONE);
        opacityContrastPanel.setVisibility(View.GONE);
        suitRecycler.setVisibility(View.GONE);
    }

    /**
     * Wires four sliders to fields and methods of editorView. Each handler reads editorView when
     * its slider moves, so the sliders keep working after a reset or an eraser result replaces the
     * view.
     */
    private void setupSeekBars() {
        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (editorView != null) {
                    try {
                        editorView.invalidate();
                        // cursorOffset is twice the progress: progress 60 gives 120, the value set
                        // when the view is created. invalidate only schedules a redraw, so a field
                        // set after it still shows on the next draw.
                        editorView.cursorOffset = progress * 2;
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (editorView != null) {
                    try {
                        // The raw progress value is passed to set_contrast without any scaling.
                        editorView.set_contrast(progress);
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        eraseSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (editorView != null) {
                    // Values of 25 or less are ignored, so the brush keeps its last size. Above
                    // that, the stroke width is the progress and brushRadius is half of it: 40
                    // gives a width of 40 and a radius of 20. The view is redrawn in either case
                    // unless setting the size threw.
                    if (progress > 25) {

                        try {
                            editorView.strokePaint.setStrokeWidth(progress);
                            editorView.brushRadius = progress * 1.0f / 2.0f;
                        } catch (Exception e) {
                            return;
                        }

                    }

                    editorView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Progress is divided by 100 to give the view's alpha: 75 gives 0.75, and 100
                    // makes it fully opaque. A null editorView throws inside the try block, and
                    // the exception is ignored.
                    float newAlpha = (float) progress / 100;
                    editorView.setAlpha(newAlpha);
                    Log.i("firstactivity", "Sizeseekbar");
                } catch (Exception e) {
                    //ignore
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Captures the editing area, writes it as a PNG named after AppConstants.editedKey in
     * appHelper's folder, rebuilds the tool bars, then opens Final_Activity with the file's path
     * in the "editedFile" extra. It runs on the UI thread and expects the progress dialog to be
     * open; the null-capture and IOException exits close it. adType decides which interstitial, if
     * any, comes first, and a shown ad starts Final_Activity from its close callback.
     */
    private void saveEditedImage() {
        Bitmap bitmap = null;
        try {
            // Out-of-memory errors from the capture are caught here too, and they lead to the same
            // message as a null result.
            bitmap = captureEditedBitmap();
        } catch (Exception | OutOfMemoryError e) {
            //ignore
        }
        if (bitmap == null) {
            appHelper.dismissProgressDialog();
            appHelper.showToast(getString(R.string.something_went_wrong));
            return;
        }

        try {
            // The file name is the same on every save, so each save overwrites the last one.
            // createNewFile does nothing when the file exists, and FileOutputStream truncates it.
            File outputFile = new File(appHelper.getApkFolderPath(), AppConstants.editedKey + ".png");
            String filePath = outputFile.getPath();
            outputFile.createNewFile();
            byte[] bitmapData;
            ByteArrayOutputStream pngStream = new ByteArrayOutputStream();
            // The PNG encoder is lossless and ignores the quality value. The whole encoded image
            // is held in memory before it is written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngStream);
            bitmapData = pngStream.toByteArray();
            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
            fileOutputStream.write(bitmapData);
            fileOutputStream.flush();
            fileOutputStream.close();

            // The bars are rebuilt before leaving, so coming back to this screen shows no
            // highlighted tool.
            refreshLists();
            appHelper.dismissProgressDialog();
            if (!filePath.equalsIgnoreCase("")) {
                // If the modeOne or defaultMode ad is not loaded, the user goes on at once. Its
                // close callback loads the next ad before starting Final_Activity, while the
                // modeTwo callback starts Final_Activity first and loads afterwards.
                if (adType == AppConstants.modeOne || adType == AppConstants.defaultMode) {
                    if (modeOneSaveInterstitialAd != null && modeOneSaveInterstitialAd.isLoaded()) {
                        modeOneSaveInterstitialAd.show();
                        modeOneSaveInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                loadModeOneSaveInterstitial();
                                final Intent intent = new Intent(First_activity.this, Final_Activity.class);
                                intent.putExtra("editedFile", filePath);
                                startActivity(intent);
                            }
                        });
                    } else {
                        final Intent intent = new Intent(First_activity.this, Final_Activity.class);
                        intent.putExtra("editedFile", filePath);
                        startActivity(intent);
                    }

                } else {
                    if (adType == AppConstants.modeTwo) {
                        if (modeTwoSaveInterstitialAd != null && modeTwoSaveInterstitialAd.isLoaded()) {
                            modeTwoSaveInterstitialAd.show();
                            modeTwoSaveInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    final Intent intent = new Intent(First_activity.this, Final_Activity.class);
                                    intent.putExtra("editedFile", filePath);
                                    startActivity(intent);
                                    loadModeTwoSaveInterstitial();
                                }
                            });
                        } else {
                            final Intent intent = new Intent(this, Final_Activity.class);
                            intent.putExtra("editedFile", filePath);
                            startActivity(intent);
                        }

                    } else {
                        final Intent intent = new Intent(this, Final_Activity.class);
                        intent.putExtra("editedFile", filePath);
                        startActivity(intent);
                    }
                }

            }

        } catch (IOException e) {
            appHelper.dismissProgressDialog();
            appHelper.showToast(getString(R.string.something_went_wrong));
        }

    }

    /**
     * Draws the whole editing area (background, suit and editor view) into one ARGB_8888 bitmap at
     * the container's size. That costs 4 bytes per pixel, so a 1080 x 1920 area takes about 8.3
     * MB. Any exception returns null, and the caller then skips the save and shows a message.
     */
    private Bitmap captureEditedBitmap() {
        Bitmap bitmap = null;
        try {

            // A width or height of zero, as before layout, makes createBitmap throw, and the
            // method then returns null.
            bitmap = Bitmap.createBitmap(allContainer.getWidth(),
                    allContainer.getHeight(), Bitmap.Config.ARGB_8888);

            // The cursor ring and dot are made fully transparent before drawing so they do not
            // appear in the saved image. They are not restored here.
            editorView.cursorRingPaint.setAlpha(0);
            editorView.cursorDotPaint.setAlpha(0);

            allContainer.draw(new Canvas(bitmap));

            return bitmap;
        } catch (Exception e) {
            //ignore
            return null;
        }

    }

    /**
     * Puts the editor view in a passive state: no drawing, no zoom, and the cursor ring, cursor
     * dot and stroke paint fully transparent, followed by a redraw. handleToolClick calls it
     * before the opacity panel, the save, and the suit and background lists.
     */
    private void resetEditMode() {
        if (editorView != null) {

            editorView.zoomEnabled = false;
            editorView.drawEnabled = false;
            editorView.cursorRingPaint.setAlpha(0);
            editorView.cursorDotPaint.setAlpha(0);
            editorView.strokePaint.setAlpha(0);
            editorView.invalidate();
        }
    }

    /**
     * Requests a new ad for modeOneSaveInterstitialAd, with test devices listed in the request,
     * and sets a listener whose callbacks only call the defaults. saveEditedImage replaces that
     * listener with its own when it shows the ad. A null field, or any exception, makes the call
     * do nothing.
     */
    private void loadModeOneSaveInterstitial() {
        try {
            if (modeOneSaveInterstitialAd != null) {
                modeOneSaveInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .addTestDevice("474A86D084F480AD4C8D6AEB94A43ADB")
                        .addTestDevice("AFFEEE345BF1E0DA1FC11CFD69C378DF")
                        .addTestDevice("3802D9FBAC4A1C6D367C51CC188FDE03")
                        .addTestDevice("A86A7F3FBEFD0D493199369C897690DF")
                        .build());

                modeOneSaveInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();

                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();

                    }
                });
            }
        } catch (Exception e) {
            //ignore
        }

    }

    /**
     * Clears both highlights and rebuilds both bars. It runs after a save and after the auto tool
     * hands off to the eraser. Each rebuild removes the bar's previous touch listener, so repeated
     * calls do not stack listeners.
     */
    private void refreshLists() {
        TintedHeaderAdapter.setSelectedPosition(-1);
        HeaderAdapter.setSelectedPosition(-1);
        setupHeaderMenu();
        setupBottomMenu();
    }

    /**
     * Starts loading the rewarded video if none is loaded, then installs the listener that applies
     * rewards. It is called from onResume and whenever a user asks for a video that is not ready,
     * so the listener is replaced on each call. Every replacement behaves the same and reads
     * pendingRewardIndex at callback time.
     */
    private void loadRewardedAd() {

        if (!rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.loadAd(getString(R.string.reward_ad_id),
                    new AdRequest.Builder()
                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                            .addTestDevice("474A86D084F480AD4C8D6AEB94A43ADB")
                            .addTestDevice("7FA66442EE0D543BBDBA4E36AF5DAFF9")
                            .build());
        }

        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            final boolean initialized = true;

            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

                // A pending index means the reward unlocks a suit. The stored value has the form
                // indices,date-time, with the indices joined by '#'. For example, "3,<time>" plus
                // a reward for suit 5 becomes "3#5,<now>", and an empty value becomes "5,<now>".
                // Only the part before the first comma is kept, so the date is replaced each time,
                // and a repeated index is appended again.
                if (pendingRewardIndex != -1) {
                    SharedPreferences suitPrefs = getSharedPreferences(AppConstants.suitPrefKey, MODE_PRIVATE);
                    Log.i("firstactivity", String.valueOf(pendingRewardIndex));
                    String unlockedIndices = "";
                    String storedUnlocks = suitPrefs.getString(AppConstants.suitPrefKey, "");
                    if (storedUnlocks.isEmpty()) {
                        Log.i("firstactivity", "string empty");
                        unlockedIndices = String.valueOf(pendingRewardIndex);
                    } else {
                        Log.i("firstactivity", "string not empty");
                        String[] unlockFields = storedUnlocks.split(",");
                        unlockedIndices = unlockFields[0] + "#" + pendingRewardIndex;
                        Log.i("firstactivity", storedUnlocks);
                    }
                    SharedPreferences.Editor editor = suitPrefs.edit();
                    editor.putString(AppConstants.suitPrefKey, unlockedIndices + ","
                            + appHelper.getCurrentDateTime());
                    editor.apply();
                    // The thumbnails are rebound so they are drawn again against the new
                    // preference value.
                    if (suitAdapter != null) {
                        Log.i("firstactivity", "suitAdapter is not null");
                        suitAdapter.notifyDataSetChanged();
                    }
                    // The suit is shown only if canShowItem now accepts the index. Otherwise the
                    // reward is stored but nothing is displayed.
                    if (appHelper.canShowItem(pendingRewardIndex)) {
                        Log.i("firstactivity", "onrewarded");
                        appHelper.showProgressDialog(getString(R.string.please_wait));
                        showSuitImage(pendingRewardIndex);
                    }
                } else {
                    // With no suit pending, the reward counts as the auto-erase one and is stored
                    // as "true," followed by the date-time. Any failure while writing it is
                    // ignored.
                    try {
                        SharedPreferences.Editor editor = autoErasePrefs.edit();
                        editor.putString(AppConstants.autoErasePrefKey, "true," + appHelper.getCurrentDateTime());
                        editor.apply();
                    } catch (Exception e) {
                        //do nothing
                    }
                }

            }

            @Override
            public void onRewardedVideoAdClosed() {

                // Closing the video ends a pending suit unlock. Otherwise, a stored auto-erase
                // status that contains "true" runs the bottom bar's position 1 action, which
                // resets the edit mode and shows the suit list.
                if (pendingRewardIndex != -1) {
                    pendingRewardIndex = -1;
                } else {
                    String eraseStatus = autoErasePrefs.getString(AppConstants.autoErasePrefKey, "");

                    if (!eraseStatus.equalsIgnoreCase("")) {


                        if (eraseStatus.contains("true")) {
                            handleToolClick(1, AppConstants.bottomKey);
                        }
                    }

                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

                // Leaving the app or a failed load also clears the pending unlock, so a later
                // reward is not credited to that suit.
                if (pendingRewardIndex != -1) {
                    pendingRewardIndex = -1;
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                if (pendingRewardIndex != -1) {
                    pendingRewardIndex = -1;
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.i("firstactivity", "adcompleted");
                String eraseStatus = autoErasePrefs.getString(AppConstants.autoErasePrefKey, "");

                if (!eraseStatus.equalsIgnoreCase("")) {
                    eraseStatus.contains("true");
                }

            }
        });
    }

    /**
     * Loads the modeTwo ad only when the device is online and no ad is already loaded, so a call
     * while an ad is ready does nothing.
     */
    private void loadModeTwoSaveInterstitial() {
        if (appHelper.isNetworkConnected()) {
            if (modeTwoSaveInterstitialAd != null && !modeTwoSaveInterstitialAd.isLoaded()) {
                modeTwoSaveInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }

    }

    /**
     * Handles three returns. The cropper's image becomes the background. The app settings screen
     * re-checks write permission and, if it is granted, runs the delayed save. Request code 200
     * from SaveImageTask replaces the editor view with the eraser's output. A cancelled crop or
     * eraser skips this handling. In every case the move tool is selected and run at the end,
     * which hides all panels.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The app-settings screen never returns RESULT_OK, so its result is taken as it comes.
        if (resultCode == RESULT_OK || requestCode == AppConstants.readStorageRequestCode) {
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // handle result of CropImageActivity
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                appHelper.showProgressDialog(getString(R.string.please_wait));

                String cropImgPath = null;
                try {
                    // A null result, or a URI that cannot be turned into a path, leaves
                    // cropImgPath null, and the invalid-image message is shown.
                    cropImgPath = AppHelper.getFilePath(this, result.getUri());
                } catch (Exception e) {
                    //ignore
                }
                if (cropImgPath != null) {

                    Bitmap bitmap = null;
                    try {
                        String filePath = new File(cropImgPath).getPath();
                        bitmap = BitmapFactory.decodeFile(filePath);
                    } catch (Exception | OutOfMemoryError e) {
                        //ignore
                    }
                    // A file that fails to decode leaves the current background in place, and no
                    // message is shown.
                    if (bitmap != null) {
                        backgroundImageView.setImageBitmap(bitmap);
                    }

                } else {
                    if (contentView != null) {
                        appHelper.showSnackbar(contentView, getString(R.string.image_invalid));
                    } else {
                        appHelper.showToast(getString(R.string.image_invalid));
                    }
                }

                appHelper.dismissProgressDialog();
            } else if (requestCode == AppConstants.readStorageRequestCode) {

                // Only the first entry of storagePermissions is checked here.
                boolean result = ContextCompat.checkSelfPermission(this,
                        AppConstants.storagePermissions[0]) == PackageManager.PERMISSION_GRANTED;

                if (result) {
                    appHelper.showProgressDialog(getString(R.string.please_wait));
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        saveEditedImage();
                                    }
                                });
                            } catch (InterruptedException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        saveEditedImage();
                                    }
                                });
                            }
                        }
                    };
                    thread.start();
                }

            } else if (requestCode == 200) {
                try {
                    appHelper.showProgressDialog(getString(R.string.please_wait));
                    // The eraser's output is read from the fixed path AppConstants.autoErasePath,
                    // and the returned intent is not read.
                    String path = new File(AppConstants.autoErasePath).getPath();
                    if (path.isEmpty()) {
                        appHelper.dismissProgressDialog();
                        appHelper.showToast(getString(R.string.something_went_wrong));
                        appHelper.dismissProgressDialog();

                    } else {
                        // Setting editedBitmap marks the image as coming from the eraser, so
                        // confirmReset will rebuild the view from originalBitmap.
                        editedBitmap = BitmapFactory.decodeFile(path);
                        if (editedBitmap != null) {
                            mainContainer.removeAllViews();
                            editorView = new DrawingView(this, editedBitmap);
                            mainContainer.addView(editorView);
                            editorView.stopDrawing();
                            editorView.cursorOffset = 120;
                            editorView.invalidate();
                        } else {
                            appHelper.dismissProgressDialog();
                            appHelper.showToast(getString(R.string.something_went_wrong));
                        }
                        appHelper.dismissProgressDialog();
                    }
                } catch (Exception e) {
                    appHelper.dismissProgressDialog();
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        }

        updateToolSelection(AppConstants.bottomKey, 0);
        handleToolClick(0, AppConstants.bottomKey);

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the screen in a fixed order: ads, helper and preferences, views, tool bars, the
     * default suit and the move tool, then the editor view from the image named by the "filePath"
     * extra, and the sliders last. The views must be found before the bars are set up and before
     * handleToolClick hides panels. An empty path, or an image that fails to decode, shows a
     * message and finishes the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lifts all StrictMode checks on the UI thread, which is the thread saveEditedImage uses
        // to write its PNG.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setContentView(R.layout.activity_temp_first_activity);
        // The Facebook interstitial is created and starts loading first. The Google interstitial's
        // listener reloads the ad after each close until handleToolClick replaces that listener.
        loadinterstitial();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        requestNewInterstitial();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // modeOneSaveInterstitialAd has not been created yet, so this call does nothing. The load
        // that takes effect is the one after the field is created below.
        loadModeOneSaveInterstitial();


        // appHelper is created only here, after the first loadModeOneSaveInterstitial call. Every
        // later step that shows dialogs or toasts, or looks up resources, depends on it.
        appHelper = new AppHelper(this);
        appHelper.logModule("First Activity");
        adType = appHelper.getAdCode();
        if (adType == AppConstants.modeOne || adType == AppConstants.defaultMode) {
            modeOneSaveInterstitialAd = new InterstitialAd(this);
            modeOneSaveInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
            loadModeOneSaveInterstitial();
        } else {
            if (adType == AppConstants.modeTwo) {
                modeTwoSaveInterstitialAd = new InterstitialAd(this);
                modeTwoSaveInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
                loadModeTwoSaveInterstitial();
            }
        }

        // This is the shared rewarded-video instance. Its listener is installed by loadRewardedAd,
        // which onResume calls after onCreate.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);

        prefs = getSharedPreferences(AppConstants.storagePermissionKey, MODE_PRIVATE);
        autoErasePrefs = getSharedPreferences(AppConstants.autoErasePrefKey, MODE_PRIVATE);

        contentView = findViewById(R.id.content);

        String filePath = getIntent().getStringExtra("filePath");
        // The "filePath" extra is required. When it is missing, new File(null) throws
        // NullPointerException and the activity fails to start. An empty string gives an empty
        // path, which is handled further down.
        String path = new File(filePath).getPath();

        headerRecycler = findViewById(R.id.rv_header);
        bottomRecycler = findViewById(R.id.rv_bottom);
        suitRecycler = findViewById(R.id.rv_suit_back);
        mainContainer = findViewById(R.id.rl_main);
        allContainer = findViewById(R.id.rl_all);
        suitImageView = findViewById(R.id.iv_suit);
        backgroundImageView = findViewById(R.id.iv_background);

        distanceSeekBar = findViewById(R.id.sb_distance);
        eraseSeekBar = findViewById(R.id.sb_erase);
        opacitySeekBar = findViewById(R.id.sb_opacity);
        contrastSeekBar = findViewById(R.id.sb_contrast);

        opacityContrastPanel = findViewById(R.id.ll_opacity_contrast);

        erasePanel = findViewById(R.id.ll_erase);

        try {
            setupHeaderMenu();
            setupBottomMenu();
        } catch (Exception | OutOfMemoryError e) {
            //ignore
        }

        // Shows suit 1 before any tap. handleToolClick below runs while editorView is still null,
        // so it only hides the panels.
        showSuitImage(defaultSuitIndex);

        // Highlights the bottom bar's first item (move) directly. These calls need headerAdapter
        // and bottomAdapter, which only the setups above build.
        TintedHeaderAdapter.setSelectedPosition(-1);
        HeaderAdapter.setSelectedPosition(0);
        headerAdapter.notifyDataSetChanged();
        bottomAdapter.notifyDataSetChanged();
        handleToolClick(0, AppConstants.bottomKey);

        if (path.isEmpty()) {
            if (contentView != null) {
                appHelper.showSnackbar(contentView, getString(R.string.image_invalid));
                finish();
            } else {
                appHelper.showToast(getString(R.string.image_invalid));
                finish();
            }

        } else {
            /*** BITMAP HANDLING *****/
            try {
                // The image is decoded at full size. An out-of-memory error is caught, which
                // leaves the screen open without an editor view.
                originalBitmap = BitmapFactory.decodeFile(path);
                if (originalBitmap != null) {
                    editorView = new DrawingView(this, originalBitmap);
                    mainContainer.addView(editorView);
                    editorView.stopDrawing();
                    editorView.cursorOffset = 120;
                    editorView.invalidate();

                } else {
                    if (contentView != null) {
                        appHelper.showSnackbar(contentView, getString(R.string.image_invalid));
                    } else {
                        appHelper.showToast(getString(R.string.image_invalid));
                    }
                    finish();
                }
            } catch (Exception | OutOfMemoryError e) {
                getString(R.string.something_went_wrong);
            }
        }

        // The sliders are wired last. Their handlers read editorView at change time, so they work
        // with whichever view is current.
        setupSeekBars();
    }

    /**
     * Loads the next Google interstitial with a plain request. It is called at start and from each
     * close callback.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Access counts as granted only if every entry in grantResults is granted. An empty array,
     * which happens when the request is interrupted, leaves allGranted false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == AppConstants.writeStorageRequestCode) {
            boolean allGranted = false;

            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    allGranted = true;
                } else {
                    allGranted = false;
                    break;
                }
            }

            // On a grant, the same half-second delayed save runs as in the save tool.
            if (allGranted) {
                appHelper.showProgressDialog(getString(R.string.please_wait));
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    saveEditedImage();
                                }
                            });
                        } catch (InterruptedException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    saveEditedImage();
                                }
                            });
                        }
                    }
                };
                thread.start();
            } else {
                boolean showWriteRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, AppConstants.storagePermissions[0]);
                boolean showReadRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, AppConstants.storagePermissions[1]);
                // Unlike handleToolClick, either rationale flag is enough to ask again. With
                // neither flag, the system no longer prompts, so only a message is shown.
                if (showWriteRationale || showReadRationale) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.need_storage_permission));
                    builder.setMessage(getString(R.string.suit_need_storage_permission));
                    builder.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(First_activity.this, AppConstants.storagePermissions, AppConstants.writeStorageRequestCode);

                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    });
                    builder.show();


                } else {
                    if (contentView != null) {
                        appHelper.showSnackbar(contentView, getString(R.string.unable_to_get_permission));
                    } else {
                        appHelper.showToast(getString(R.string.unable_to_get_permission));
                    }
                }
            }

        }
    }


    /**
     * Each return to the screen makes sure a rewarded video is loading and reinstalls the reward
     * listener.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadRewardedAd();

    }

    /**
     * Creates a new Facebook interstitial, starts its load and replaces the field. The dismissal
     * callback destroys the old ad before calling this.
     */
    private void loadinterstitial() {
        fb_interstitialAd = new com.facebook.ads.InterstitialAd(First_activity.this, getString(R.string.facebook_interstitial_id));
        // Load the ad
        fb_interstitialAd.loadAd();
    }

    /**
     * Releases the Facebook ad before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (fb_interstitialAd != null) {
            fb_interstitialAd.destroy();
            fb_interstitialAd = null;
        }
        super.onDestroy();
    }

    /**
     * Writes the bitmap as a PNG named after AppConstants.autoEraseKey on a background thread,
     * then opens EraserActivity with its path under request code 200, which onActivityResult
     * handles. onPreExecute opens the progress dialog and onPostExecute closes it.
     */
    public class SaveImageTask extends AsyncTask<Void, String, String> {
        String outputPath = "";
        Bitmap bitmap = null;

        public SaveImageTask(Bitmap bmp) {
            bitmap = bmp;

        }

        @Override
        public String doInBackground(Void... params) {
            // Errors here, including out of memory, are dropped, and the returned string is the
            // same whatever happens. outputPath is set as soon as the file object exists, and
            // onPostExecute decides only on whether bitmap is null.
            try {
                File outputFile = new File(appHelper.getApkFolderPath(), AppConstants.autoEraseKey + ".png");
                outputPath = outputFile.getPath();
                outputFile.createNewFile();
                byte[] bitmapData;
                ByteArrayOutputStream pngStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngStream);
                bitmapData = pngStream.toByteArray();
                FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                fileOutputStream.write(bitmapData);
                fileOutputStream.flush();
                fileOutputStream.close();

            } catch (Exception | OutOfMemoryError e) {
                //ignore
            }
            return "Executed";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            appHelper.dismissProgressDialog();
            try {
                // All three places in handleToolClick that create this task check the bitmap for
                // null first. The else branch and any exception close the whole activity.
                if (bitmap != null) {
                    Intent intent = new Intent(First_activity.this, EraserActivity.class);
                    intent.putExtra("eraseImage", outputPath);
                    startActivityForResult(intent, 200);
                    return;
                } else {
                    appHelper.showToast(getString(R.string.something_went_wrong));
                    finish();
                }
            } catch (Exception e) {
                appHelper.showToast(getString(R.string.something_went_wrong));
                finish();
            }
        }

        @Override
        public void onPreExecute() {
            appHelper.showProgressDialog(getString(R.string.please_wait));
            super.onPreExecute();
        }


    }
}
