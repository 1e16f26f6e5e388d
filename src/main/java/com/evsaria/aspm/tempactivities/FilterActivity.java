/*
 * Applies a preset filter plus brightness, contrast and saturation adjustments to the image at
 * AppConstants.editedImagePath and saves it as a PNG. onCreate decodes the file into
 * originalBitmap and then builds two tabs whose fragments call back into this activity. A chosen
 * filter rebuilds workingBitmap from originalBitmap and resets the adjustments. Slider changes
 * preview adjustedCopy(), and the end of a slider drag stores it in filteredBitmap. The save
 * action writes filteredBitmap and notifies listener, while home and back rewrite that file from
 * Final_Activity.resultBitmap and close.
 */
package com.evsaria.aspm.tempactivities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evsaria.aspm.R;
import com.evsaria.aspm.config.AppConstants;
import com.evsaria.aspm.callbacks.BitmapProcessedListener;
import com.evsaria.aspm.feed.TabPagerAdapter;
import com.evsaria.aspm.stickerdialog.EditImageFragment;
import com.evsaria.aspm.stickerdialog.FiltersFragment;
import com.evsaria.aspm.utils.AppHelper;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FilterActivity extends AppCompatActivity
    implements EditImageFragment.EditListener, FiltersFragment.FilterListener {

  /**
   * Static, so the listener set on any instance is the one saveFilteredImage calls.
   */
  static BitmapProcessedListener listener;
  ViewPager viewPager;
  TabLayout tabLayout;
  CoordinatorLayout coordinatorLayout;
  ImageView previewImage;
  /**
   * originalBitmap is never filtered; workingBitmap holds the base for the adjustments, and
   * filteredBitmap holds the result that the save action writes.
   */
  Bitmap originalBitmap, filteredBitmap, workingBitmap;
  FiltersFragment filtersFragment;
  EditImageFragment editFragment;
  private AppHelper helper;
  View contentView;
  /**
   * Neutral defaults: brightness 0 and factors of 1.00 leave the image unchanged, and resetEdits
   * restores them.
   */
  int brightness = 0;
  float saturation = 1.00f, contrast = 1.00f;

  // load native image filters library
  static {
    // Loaded once, when the class is first used, so the library is present before any
    // Filter.processFilter call.
    System.loadLibrary("NativeImageProcessor");
  }

  /**
   * Both working bitmaps start as mutable ARGB_8888 copies, so filtering never touches
   * originalBitmap. A failure can leave the fields partly set, so it finishes the activity, as
   * onCreate's own catch does.
   */
  private void setOriginalBitmap(Bitmap bitmap) {
    try {
      originalBitmap = bitmap;
      workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
      filteredBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
      previewImage.setImageBitmap(originalBitmap);
    } catch (Exception | OutOfMemoryError ignored) {
      finish();
    }
  }

  private void setupViewPager(ViewPager viewPager) {
    // Tabs appear in the order added, filters first and then edit; listeners are set on the
    // fragments before they are attached.
    TabPagerAdapter tabPagerAdapter =
        new TabPagerAdapter(getSupportFragmentManager());

    filtersFragment = new FiltersFragment();
    filtersFragment.setFilterListener(this);
    editFragment = new EditImageFragment();
    editFragment.setEditListener(this);

    tabPagerAdapter.addFragment(filtersFragment, getString(R.string.tab_filters));
    tabPagerAdapter.addFragment(editFragment, getString(R.string.tab_edit));
    viewPager.setAdapter(tabPagerAdapter);
  }

  private void resetEdits() {
    // editFragment is null before setupViewPager runs, and then only the values are reset.
    if (editFragment != null) {
      editFragment.resetSeekBars();
    }
    brightness = 0;
    saturation = 1.00f;
    contrast = 1.00f;
  }

  /**
   * Writes filteredBitmap as PNG to the app folder under AppConstants.editedKey, replacing any
   * earlier file. It then calls listener and finishes. On an IOException the activity stays open
   * and a message says the save failed.
   */
  private void saveFilteredImage() {
    if (filteredBitmap != null) {
      try {
        File outFile;

        outFile =
            new File(helper.getApkFolderPath(), AppConstants.editedKey + ".png");

        String path = outFile.getPath();
        outFile.createNewFile();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 0 is ignored for PNG, which is lossless.
        filteredBitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
        byte[] bitmapData = bytes.toByteArray();
        FileOutputStream fileOutputStream = new FileOutputStream(outFile);
        try {
          fileOutputStream.write(bitmapData);
          fileOutputStream.flush();
        } finally {
          fileOutputStream.close();
        }

        if (!path.equalsIgnoreCase("")) {
          if (listener != null) {
            listener.onBitmapProcessed(filteredBitmap);
          }
          finish();
        }
      } catch (IOException e) {
        helper.showToast(getString(R.string.something_went_wrong));
      }
    }
  }

  /**
   * Preview only: shows adjustedCopy(), the three values with this one changed applied to a copy of
   * workingBitmap, as onEditStopped builds it. filteredBitmap itself is rebuilt in onEditStopped.
   */
  @Override public void onSaturationChanged(float saturation) {
    this.saturation = saturation;
    previewImage.setImageBitmap(adjustedCopy());
  }

  /**
   * Preview only, as in onSaturationChanged; the stored brightness is used by every later
   * adjustedCopy.
   */
  @Override public void onBrightnessChanged(int brightness) {
    this.brightness = brightness;
    previewImage.setImageBitmap(adjustedCopy());
  }

  /**
   * Writes the static field; it must be set before the save action for the result to be reported.
   */
  public void setFilterListener(BitmapProcessedListener filterListener) {
    listener = filterListener;
  }

  @Override public void onFilterChosen(Filter filter) {
    // reset image controls
    resetEdits();

    // change current bitmap to filtered one
    workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
    // workingBitmap is fresh from originalBitmap, so filters never stack, and later slider changes
    // start from workingBitmap.
    previewImage.setImageBitmap(filter.processFilter(workingBitmap));
    // filteredBitmap is copied from workingBitmap after processFilter, so saving without moving a
    // slider writes this copy.
    filteredBitmap = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
  }

  /**
   * Nothing is needed when a drag starts, because previews already update on each change.
   */
  @Override public void onEditStarted() {

  }

  @Override public void onEditStopped() {
    // Only the end of a drag commits the adjustment: for example, brightness moved to 20 is
    // previewed at each step but reaches filteredBitmap only here.
    filteredBitmap = adjustedCopy();
  }

  /** A fresh copy of workingBitmap with all three values applied; previews and onEditStopped share it. */
  private Bitmap adjustedCopy() {
    // Copies first so workingBitmap stays unchanged across previews; sub-filters are applied in
    // the order brightness, contrast, saturation.
    Bitmap bitmap = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
    Filter myFilter = new Filter();
    myFilter.addSubFilter(new BrightnessSubFilter(brightness));
    myFilter.addSubFilter(new ContrastSubFilter(contrast));
    myFilter.addSubFilter(new SaturationSubfilter(saturation));
    return myFilter.processFilter(bitmap);
  }

  /**
   * Preview only, as in onSaturationChanged.
   */
  @Override public void onContrastChanged(float contrast) {
    this.contrast = contrast;
    previewImage.setImageBitmap(adjustedCopy());
  }

  /**
   * Rewrites the edited PNG from Final_Activity.resultBitmap if there is one, then closes; only an
   * IOException is caught, and it just dismisses the dialog early.
   */
  @Override public void onBackPressed() {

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
      } catch (IOException e) {
        helper.dismissProgressDialog();
      }
    }
    helper.dismissProgressDialog();
    finish();
    super.onBackPressed();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tempactivity_filter);

    helper = new AppHelper(this);
    helper.logModule("Filter Activity");

    previewImage = findViewById(R.id.image_preview);
    tabLayout = findViewById(R.id.tabs);
    viewPager = findViewById(R.id.viewpager);
    coordinatorLayout = findViewById(R.id.coordinator_layout);
    Toolbar toolbar = findViewById(R.id.toolbar);

    setSupportActionBar(toolbar);
    // Read after setSupportActionBar, so this is the toolbar's action bar.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(getString(R.string.activity_title_main));

    File fullImage = new File(AppConstants.editedImagePath);
    String fullImagePath = fullImage.getPath();
    try {
      View messageView = null;
      String message;
      // An existing path that cannot be decoded gives null from decodeFile and falls through to
      // the invalid-image branches.
      if (!fullImagePath.isEmpty()) {
        Bitmap defaultBitmap = BitmapFactory.decodeFile(fullImagePath);
        if (defaultBitmap != null) {
          // The bitmaps are set before the fragments are built, because their callbacks use
          // originalBitmap and workingBitmap.
          setOriginalBitmap(defaultBitmap);
          setupViewPager(viewPager);
          tabLayout.setupWithViewPager(viewPager);
          return;
        }
        // With contentView set, the message goes to the snackbar below; otherwise a toast is shown
        // and showSnackbar gets null for both arguments.
        if (contentView != null) {
          messageView = contentView;
          message = getString(R.string.image_invalid);
        } else {
          helper.showToast(getString(R.string.image_invalid));
          finish();
          message = null;
        }
      } else {
        if (contentView != null) {
          messageView = contentView;
          message = getString(R.string.image_invalid);
        } else {
          helper.showToast(getString(R.string.image_invalid));
          finish();
          message = null;
        }
      }
      helper.showSnackbar(messageView, message);
      finish();
    } catch (Exception | OutOfMemoryError ignored) {
      finish();
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Save consumes the event, and the activity finishes only once the PNG has been written.
    if (id == R.id.action_save) {
      saveFilteredImage();
      return true;
    } else if (id == android.R.id.home) {
      // Up navigation does the same rewrite as onBackPressed, then finishes and still passes the
      // item on to super.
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
        } catch (IOException e) {
          helper.dismissProgressDialog();
        }
      }
      helper.dismissProgressDialog();
      finish();
    }
    return super.onOptionsItemSelected(item);
  }
}
