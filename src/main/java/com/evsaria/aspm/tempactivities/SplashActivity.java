/*
 * Shows a splash layout for three seconds, then opens LandingActivity, shows a StartApp
 * interstitial and finishes. When the network is up, it first sends two separate Retrofit requests
 * whose callbacks store ad settings in Sugar ORM tables and in static AppConstants fields. The
 * timer does not wait for either result, so the landing screen may open before anything is saved.
 * Both requests need AppHelper.appSignature to be non-empty; when it is empty, the first fetch
 * reloads it and shows a toast, and the second sends nothing.
 */
package com.evsaria.aspm.tempactivities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.evsaria.aspm.R;
import com.evsaria.aspm.config.AppConstants;
import com.evsaria.aspm.model.AdConfig;
import com.evsaria.aspm.model.AdData;
import com.evsaria.aspm.model.AdListResponse;
import com.evsaria.aspm.model.AdResponse;
import com.evsaria.aspm.utils.AppHelper;
import com.orm.SugarRecord;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tempdbmodel.AppAdData;
import tempdbmodel.SavedAdData;

public class SplashActivity extends AppCompatActivity {
    /**
     * Created with this activity as its context when the field is initialised, and shown once when
     * the timer fires.
     */
    StartAppAd startAppAd = new StartAppAd(SplashActivity.this);
    AppHelper helper;

    public void fetchSavedAdData() {
        if (AppHelper.isNotEmptyString(AppHelper.appSignature)) {
            helper.apiService.GetAdData(AppHelper.appSignature).enqueue(new Callback<AdResponse>() {
                @Override
                public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
                    if (response.isSuccessful()) {
                        try {
                            // Only a response code of "1" is stored; a null body throws and is
                            // caught below, so nothing is saved.
                            if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                                AdData adData = response.body().getAd();
                                if (adData != null) {
                                    SavedAdData savedAdData = null;

                                    //Clear the saved ad data
                                    List<SavedAdData> savedAdDataList = SugarRecord.listAll(SavedAdData.class);

                                    if (savedAdDataList != null && savedAdDataList.size() > 0)
                                        for (int i = 0; i < savedAdDataList.size(); i++) {
                                            try {
                                                //Delete the saved ad data
                                                savedAdDataList.get(i).delete();
                                            } catch (Exception ex) {

                                            }
                                        }

                                    // parseInt throws on a non-numeric value, which skips the save
                                    // through the catch after the old rows were already deleted.
                                    AppConstants.recycleAd = Integer.parseInt(adData.getRecycleAd());
                                    AppConstants.fileToUploadKey = adData.getUploadParam();
                                    AppConstants.fileLinkKey = adData.getFileLink();
                                    // The output name is wrapped in slashes; for example, an
                                    // output of "x" becomes "/x/".
                                    AppConstants.outputDirSuffix = "/" + adData.getOutput() + "/";

                                    if (helper.getSavedAdData() != null) {
                                        //Update the stored record
                                        savedAdData = SugarRecord.findById(SavedAdData.class, 1);
                                        if (savedAdData == null)
                                            return;

                                        savedAdData.id = "1";
                                        savedAdData.recycle_ad = adData.getRecycleAd();
                                        savedAdData.reward_ad = adData.getRewardAd();
                                        savedAdData.terms_and_condition = adData.getPrivacyAndTerms();
                                        savedAdData.artUrl = adData.getArtUrl();
                                    }
                                    // A new record is built from the response and saved whether or
                                    // not a stored record was found above.
                                    savedAdData = new SavedAdData(adData.getId(), adData.getRecycleAd(), adData.getRewardAd(), adData.getPrivacyAndTerms(), adData.getArtUrl());

                                    savedAdData.save();
                                }
                            }
                        } catch (Exception ex) {

                        }
                    }
                }

                @Override
                public void onFailure(Call<AdResponse> call, Throwable t) {
                    // A network failure only prints the stack trace; the stored data stays as it
                    // was.
                    t.printStackTrace();

                }
            });
        } else {
            //Get the signature again
            AppHelper.appSignature = helper.getAppSignature();
            helper.showToast(getString(R.string.invalid_request));
        }

    }

    /**
     * Sends the app name and keeps the first returned ad config in the AppAdData table. It updates
     * row 1 when a record exists, or else inserts a new one.
     */
    public void fetchAppAdData() {
        if (AppHelper.isNotEmptyString(AppHelper.appSignature)) {
            HashMap<String, String> params = new HashMap<>();
            params.put(AppConstants.appNameKey, getString(R.string.app_name));

            helper.apiService.getAdData(AppHelper.appSignature, params).enqueue(new Callback<AdListResponse>() {
                @Override
                public void onResponse(Call<AdListResponse> call, Response<AdListResponse> response) {
                    try {
                        if (response.isSuccessful()) {
                            // An empty list makes get(0) throw, and the catch then leaves the
                            // stored record unchanged.
                            AdConfig adConfig = response.body().getAds().get(0);
                            if (adConfig != null) {
                                AppAdData appAdData;

                                if (helper.getAppAdData() != null) {
                                    //Update the stored record
                                    appAdData = SugarRecord.findById(AppAdData.class, 1);
                                    // If a record exists but row 1 is not found, nothing is saved.
                                    if (appAdData == null)
                                        return;

                                    appAdData.appName = adConfig.getApp();
                                    // A non-numeric ad code throws before save, so the old values
                                    // are kept.
                                    appAdData.code = Integer.parseInt(adConfig.getAdCode());
                                } else
                                appAdData = new AppAdData(adConfig.getApp(), Integer.parseInt(adConfig.getAdCode()));

                                //Save the appName and code
                                appAdData.save();
                            }

                        }
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onFailure(Call<AdListResponse> call, Throwable t) {

                }
            });
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // StartApp is set up before any layout, and its own splash is turned off so that only this
        // screen shows.
        StartAppSDK.init(this, getString(R.string.startapp_ad_id), true);
        StartAppAd.disableSplash();
        setContentView(R.layout.tempactivity_splash);

        helper = new AppHelper(this);

        // Without a connection, the ad data stored by earlier runs is left as it is.
        if (helper.isNetworkConnected()) {
            //Fetch the ad data from the server
            fetchSavedAdData();
            fetchAppAdData();
        }

        //Hide the status bar since we are in splash
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The 3000 ms delay starts at once and does not wait for the requests; the Handler uses
        // the main thread's looper, since onCreate runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                startActivity(new Intent(SplashActivity.this, LandingActivity.class));
                // The interstitial is shown after the landing screen is started, and finish
                // removes the splash from the back stack.
                startAppAd.showAd();
                finish();
            }
        }, 3000);

    }

}
