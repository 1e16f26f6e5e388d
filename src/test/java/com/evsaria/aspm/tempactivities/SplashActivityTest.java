/*
 * Launches SplashActivity against AppHost's backend and checks where it goes next and what it
 * stores. With a network, the ad settings and app ad code from the backend go into the SavedAdData
 * and AppAdData tables and into AppConstants, and a second launch replaces those rows instead of
 * adding to them. With no active network, no request is sent, nothing is stored, and
 * LandingActivity still opens.
 */
package com.evsaria.aspm.tempactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;


import com.evsaria.aspm.AppHost;
import com.evsaria.aspm.config.AppConstants;
import com.orm.SugarRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import tempdbmodel.AppAdData;
import tempdbmodel.SavedAdData;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost("splash");
    }

    @After
    public void tearDown() {
        host.close();
    }

    private SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.run(3000);
        return splash;
    }

    @Test
    public void startStoresTheAdDataAndOpensLanding() {
        SplashActivity splash = launch();
        assertTrue(AppHost.follow(splash) instanceof LandingActivity);
        assertTrue(splash.isFinishing());

        SavedAdData saved = SugarRecord.first(SavedAdData.class);
        // The expected values are the backend's defaults: recycle_ad "3", the artUrl, the output
        // setting, and the single app entry with adCode "1".
        assertEquals("3", saved.recycle_ad);
        assertEquals("http://127.0.0.1/art", saved.artUrl);
        // The stored text "3" is also kept as the number 3 in AppConstants.
        assertEquals(3, AppConstants.recycleAd);
        assertEquals("/output/", AppConstants.outputDirSuffix);
        assertEquals(1, SugarRecord.first(AppAdData.class).code);

        // A later launch with new settings replaces the stored rows instead of adding more.
        host.backend.adSettings.put("recycle_ad", "5");
        host.backend.adList.get(0).put("adCode", "2");
        launch();
        // The count stays at one row per table, so a relaunch overwrites the rows instead of
        // adding to them.
        assertEquals(1, SugarRecord.count(SavedAdData.class));
        assertEquals("5", SugarRecord.first(SavedAdData.class).recycle_ad);
        assertEquals(1, SugarRecord.count(AppAdData.class));
        assertEquals(2, SugarRecord.first(AppAdData.class).code);
    }

    @Test
    public void offlineStartSendsNothingAndStillOpensLanding() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        SplashActivity splash = launch();
        assertTrue(AppHost.follow(splash) instanceof LandingActivity);
        assertTrue(host.backend.requests.isEmpty());
        assertEquals(0, SugarRecord.count(SavedAdData.class));
    }
}
