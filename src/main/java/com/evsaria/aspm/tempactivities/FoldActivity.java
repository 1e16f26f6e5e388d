/*
 * Shows the images stored in the app's folder as a two-column grid, once storage permissions are
 * held. onCreate either loads the images at once or opens one of the permission dialogs. Their
 * outcomes come back through onRequestPermissionsResult (for the system request) or
 * onActivityResult (for the settings page), and each calls loadImages when access is granted. A
 * tapped cell either returns its path to the caller, when the "from" extra is "Post", or opens a
 * zoom dialog that can share or delete the image. A rewarded video ad is set up again on each
 * resume, and its reward sets rewardGranted, which onResume checks and clears.
 */
package com.evsaria.aspm.tempactivities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.evsaria.aspm.R;
import com.evsaria.aspm.config.AppConstants;
import com.evsaria.aspm.callbacks.RecyclerItemTouchListener;
import com.evsaria.aspm.feed.FolderAdapter;
import com.evsaria.aspm.utils.AppHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class FoldActivity extends AppCompatActivity {
    RecyclerView recyclerView;  //Recycler view to hold the paths for saved images
    RelativeLayout emptyLayout; //Empty layout in case there are no saved images
    AppHelper helper; //Our custom helper class
    FolderAdapter adapter; //The adapter to hold the downloaded images
    /**
     * Replaced as a whole by loadImages, so the tap handler and the zoom dialog, which read it
     * when used, always index the list that is currently shown.
     */
    ArrayList<String> imagePaths = new ArrayList<>(); //The paths of the saved images
    View contentView;  //content view to hold the root view
    /**
     * Read from the "from" extra. Only "Post", in any case, makes a tap return the file instead of
     * zooming; null or any other value opens the zoom dialog.
     */
    String source;  //Where did the folder get its source from
    RewardedVideoAd rewardedVideoAd; //The reward video ad instance
    /**
     * Checked in onResume after a reward is granted; a null or empty value, or one without the
     * marker text, shows the invalid-image toast.
     */
    String pendingPath;  //A path checked once a reward has been granted
    /**
     * Set by RewardListener.onRewarded and reset on the next onResume, so each reward is handled
     * only once.
     */
    boolean rewardGranted = false;
    private LinearLayout adContainer;
    /**
     * Compared with AppConstants.modeTwo in loadImages to decide whether an ad layout fills the
     * empty screen.
     */
    private int adType = 0; //An ad type


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tempfold);

        //Initialize the necessary components
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this); //Initialize the reward ad instance

        recyclerView = findViewById(R.id.rv_saved_images);
        emptyLayout = findViewById(R.id.ll_nofav);
        adContainer = findViewById(R.id.linearMain);
        helper = new AppHelper(this);
        helper.logModule("Folder Activity"); //Log the module
        adType = helper.getAdCode();  //Get the ad type
        contentView = findViewById(R.id.content);
        // May be null when the starting intent carries no extra; the tap handler checks for null
        // before comparing.
        source = getIntent().getStringExtra("from");


        //Get the preference for manifest permission identification
        SharedPreferences permissionStatus = getSharedPreferences(AppConstants.storagePermissionKey, Context.MODE_PRIVATE);

        //Check whether we have the write permissions
        if (helper.hasStoragePermission())
            //Load the available images
            loadImages();
        else {

            //Check whether we need to show the permissions rational settings and if we can ask for a permission
            if (ActivityCompat.shouldShowRequestPermissionRationale(FoldActivity.this, AppConstants.storagePermissions[0]) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(FoldActivity.this, AppConstants.storagePermissions[1])) {
                // The stored flag records that this rationale path was taken before. On the first
                // visit a system request is made; on later visits the user is sent to the app
                // settings page instead.
                if (permissionStatus.getBoolean(AppConstants.storagePermissions[0], false)) {
                    //Show the permission granting settings
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.need_storage_permission));
                    builder.setMessage(getString(R.string.suit_need_storage_permission));
                    // The settings page result comes back to onActivityResult under
                    // readStorageRequestCode, which reloads the images only if the first
                    // permission is then granted.
                    builder.setPositiveButton(getString(R.string.grant), new SettingsPermissionListener(FoldActivity.this));
                    builder.setNegativeButton(getString(R.string.cancel), new RationaleCancelListener(FoldActivity.this));
                    builder.show();

                    //Save the permissions now
                    SharedPreferences.Editor permissionEditor = permissionStatus.edit();
                    permissionEditor.putBoolean(AppConstants.storagePermissions[0], true);
                    permissionEditor.apply();
                } else {
                    //Ask for the storage permissions
                    ActivityCompat.requestPermissions(FoldActivity.this, AppConstants.storagePermissions,
                            AppConstants.writeStorageRequestCode);
                }

                // Set after either branch, so the next visit that still needs a rationale takes
                // the settings route.
                SharedPreferences.Editor permissionEditor = permissionStatus.edit();
                permissionEditor.putBoolean(AppConstants.storagePermissions[0], true);
                permissionEditor.apply();
            } else {

                //Show the permission granting settings
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                // Reached when either permission needs no rationale, which covers both the very
                // first request and a permanent denial. The dialog lets the user start a new
                // request or leave the screen.
                builder.setTitle(getString(R.string.need_storage_permission));
                builder.setMessage(getString(R.string.suit_need_storage_permission));
                //Ask for the permissions again if they clicked grant
                builder.setPositiveButton(getString(R.string.grant), new RetryPermissionListener(FoldActivity.this));
                // Cancel closes the activity rather than leaving the empty grid on screen.
                builder.setNegativeButton(getString(R.string.cancel), new CancelListener(FoldActivity.this));
                builder.show();


                //Save the permissions now
                SharedPreferences.Editor permissionEditor = permissionStatus.edit();
                permissionEditor.putBoolean(AppConstants.storagePermissions[0], true);
                permissionEditor.apply();
            }

        }


    }

    //A method to show the saved images
    private void showZoomDialog(final int position) {
        // A new dialog is built on each tap. Position indexes imagePaths as it is now, so it must
        // match the adapter's order.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.setContentView(R.layout.tempimagezoom);

        ImageView imageView = dialog.findViewById(R.id.imageView1);

        // The decoded bitmap is kept for the share handler, which inserts it into the media store
        // instead of passing on the file path.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePaths.get(position));
        imageView.setImageBitmap(bitmap);

        if (!dialog.isShowing())
            dialog.show();

        ImageView shareImg = dialog.findViewById(R.id.img_share);
        ImageView deleteImg = dialog.findViewById(R.id.img_delete);


        shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // saveImage returns a content URI string, or an empty string on failure. Both null
                // and empty end here with a toast.
                String tempPath = saveImage(getApplicationContext(), bitmap);
                if (tempPath == null || tempPath.isEmpty()) {
                    helper.showToast(getString(R.string.something_went_wrong));
                    return;
                }
                try {
                    // The string is parsed as a URI, so the receiving app reads the image through
                    // the content resolver.
                    Uri imgUri = Uri.parse(tempPath);

                    final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("image/jpeg");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, imgUri);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "Download this trending App :  " + "https://play.google.com/store/apps/details?id=" + getPackageName());
                    // The catch turns a failure to start the chooser into the no-app message.
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_img)));
                } catch (Exception ex) {
                    helper.showToast(getString(R.string.no_app_found));
                }
            }
        });

        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(FoldActivity.this);
                dialogBuilder.setMessage(R.string.delete_like).setTitle(R.string.delete)
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int id) {
                                // Position was fixed when the zoom dialog opened. Deleting the
                                // file and then reloading rebuilds imagePaths, so later taps index
                                // the new list.
                                File file = new File(imagePaths.get(position));
                                file.delete();

                                //Clear the paths if not null
                                if (imagePaths != null && imagePaths.size() > 0)
                                    imagePaths.clear();

                                //Load the images
                                loadImages();
                                // Closes the zoom dialog; the confirmation dialog itself closes
                                // after any of its buttons is pressed.
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int id) {
                                // Cancelling the delete also closes the zoom dialog, not just the
                                // confirmation.
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

    }

    /**
     * Called from every onResume. A new request is sent only when no ad is loaded, but the
     * listener is set each time so a RewardListener is always attached.
     */
    private void loadRewardAd() {
        //Check whether we have loaded the video ad already
        if (!rewardedVideoAd.isLoaded()) {
            // addTestDevice registers the listed devices to receive test ads for this request.
            rewardedVideoAd.loadAd(getString(R.string.reward_ad_id), new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("474A86D084F480AD4C8D6AEB94A43ADB")
                    .addTestDevice("7FA66442EE0D543BBDBA4E36AF5DAFF9")
                    .addTestDevice("1C3F0EBD6ADD2D01725E9C259A70C752")
                    .build());
        }
        rewardedVideoAd.setRewardedVideoAdListener(new RewardListener());
    }


    //To save the images
    public String saveImage(Context context, Bitmap bitmap) {
        // Inserts the bitmap into the shared image store with MediaStore.Images.Media.insertImage
        // and returns the resulting URI string. Any exception yields an empty string, and
        // insertImage can itself return null, so callers check for both.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Rebuilds the grid from the files in the app folder. It runs on start, after permission is
     * granted, and after a delete.
     */
    public void loadImages() {
        try {
            // A failure here leaves imagePaths as it was; after a delete it was already cleared,
            // so the empty layout shows.
            imagePaths = helper.listImagePaths(helper.getAppFolderPath()); //List all the images in the folder
        } catch (Exception ex) {
            //Just do nothing
        }

        //Check whether we have at least one image
        if (imagePaths != null && imagePaths.size() > 0) {
            // The sorted list replaces the field, and both the adapter and the tap handler use
            // this one list, so their positions line up.
            imagePaths = helper.sortPaths(imagePaths);
            // Only the first load adds the touch listener: it reads imagePaths at tap time, and
            // each further one would open one more zoom dialog per tap.
            boolean firstLoad = adapter == null;
            // A new adapter is made on every load, and the layout manager is reset each time to a
            // two-column grid.
            adapter = new FolderAdapter(FoldActivity.this, imagePaths);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new GridLayoutManager(FoldActivity.this, 2));

            if (firstLoad)
            recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(FoldActivity.this, recyclerView, new RecyclerItemTouchListener.ItemClickCallback() {
                @Override
                public void onItemClick(View view, int position) {
                    //Check whether we need to sent the file to the post activity or zoom it in the folder
                    if (source != null && !source.equalsIgnoreCase("") && source.equalsIgnoreCase("Post")) {
                        //Return the chosen file to the caller
                        Intent data = new Intent();
                        // The caller receives the path string under "filePath" with RESULT_OK, and
                        // this screen closes.
                        data.putExtra("filePath", imagePaths.get(position));
                        setResult(RESULT_OK, data);
                        finish();
                    } else
                        //Zoom the file to see it in full size
                        showZoomDialog(position);
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            }));
        } else {
            //Otherwise, just show the empty layout
            //Show the ad
            if (adType == AppConstants.modeTwo) //facebook
                helper.showAdLayout(adContainer, R.layout.tempad_facebook_folder);

            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles the return from the settings page. Only the first permission is checked before
        // reloading, whatever resultCode comes back.
        if (requestCode == AppConstants.readStorageRequestCode && ActivityCompat.checkSelfPermission(FoldActivity.this, AppConstants.storagePermissions[0]) == PackageManager.PERMISSION_GRANTED)
            loadImages();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == AppConstants.writeStorageRequestCode) {
            //If request is cancelled, the result arrays are empty.
            //Set only when every permission was granted
            Integer checkIt = null;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    checkIt = null;
                    break;
                }
                checkIt = 1;
            }
            if (checkIt != null) {
                //Load the images
                loadImages();
            } else {

                // If either permission can still show a rationale, the user is asked again;
                // otherwise the denial is permanent and only a message is shown.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, AppConstants.storagePermissions[0]) || ActivityCompat.shouldShowRequestPermissionRationale(this, AppConstants.storagePermissions[1])) {
                    //Show the permission granting
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.need_storage_permission));
                    builder.setMessage(getString(R.string.suit_need_storage_permission));
                    builder.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Requests again with the same code, so the answer returns to this
                            // method.
                            ActivityCompat.requestPermissions(FoldActivity.this, AppConstants.storagePermissions, AppConstants.writeStorageRequestCode);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Declining here closes the activity.
                            finish();
                        }
                    });
                    builder.show();

                } else {
                    // Uses a snackbar on the root view when that view was found, and a toast
                    // otherwise.
                    if (contentView != null)
                        helper.showSnackbar(contentView, getString(R.string.unable_to_get_permission));
                    else
                        helper.showToast(getString(R.string.unable_to_get_permission));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Check whether the reward ad was granted
        if (rewardGranted) {
            rewardGranted = false;

            if (pendingPath == null || pendingPath.equalsIgnoreCase("") || !pendingPath.contains("MSPE"))
                helper.showToast(getString(R.string.invalid_image));
        }

        //Load the reward ad always
        loadRewardAd();
    }

    @Override
    protected void onDestroy() {
        // The ad instance is shared, so it must not keep this screen's listener.
        rewardedVideoAd.setRewardedVideoAdListener(null);
        super.onDestroy();
    }

    //A listener for the rewarded video ad
    class RewardListener implements RewardedVideoAdListener {

        /**
         * Holds the enclosing activity so that onRewarded can set its flag; no other callback in
         * this class does anything.
         */
        FoldActivity activity = FoldActivity.this;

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
        public void onRewardedVideoAdClosed() {


        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            activity.rewardGranted = true;
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {

        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {

        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    }


    //Permission cancel listener call back
    class CancelListener implements DialogInterface.OnClickListener {
        private final FoldActivity activity;

        CancelListener(FoldActivity act) {
            activity = act;
        }

        /**
         * Cancelling the permission prompt ends the activity.
         */
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
            activity.finish();
        }
    }

    //Permission retry listener call back
    class RetryPermissionListener implements DialogInterface.OnClickListener {
        private final FoldActivity activity;

        RetryPermissionListener(FoldActivity act) {
            activity = act;
        }

        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
            // The answer comes back to onRequestPermissionsResult under writeStorageRequestCode.
            ActivityCompat.requestPermissions(activity, AppConstants.storagePermissions, AppConstants.writeStorageRequestCode);
        }
    }


    //Permission settings listener call back
    class SettingsPermissionListener implements DialogInterface.OnClickListener {
        private final FoldActivity activity;

        SettingsPermissionListener(FoldActivity act) {
            activity = act;
        }

        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();

            //Open the app's settings page so the permission can be granted there
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A package URI opens this app's own details page in the system settings.
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            // Uses readStorageRequestCode so that onActivityResult checks the permission again on
            // return.
            activity.startActivityForResult(intent, AppConstants.readStorageRequestCode);
            activity.helper.showToast(activity.getString(R.string.go_to_setting_grant_location_permission));
        }
    }

    class RationaleCancelListener implements DialogInterface.OnClickListener {
        private final FoldActivity activity;

        RationaleCancelListener(FoldActivity act) {
            activity = act;
        }

        /**
         * Works like CancelListener: cancelling the settings prompt ends the activity.
         */
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
            activity.finish();
        }
    }
}
