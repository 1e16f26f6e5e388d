/*
 * Robolectric tests for LandingActivity's list of more apps, which comes from the host's backend.
 * One test opens an app's link from the list, one checks the back-press exit dialog with its own
 * app list and its stay and exit buttons, and one checks that an offline launch shows the stored
 * list without a new request. The launch helper waits a full second so the backend fetch has
 * finished before the lists are read.
 */
package com.evsaria.aspm.tempactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.aspm.AppHost;
import com.evsaria.aspm.R;
import com.evsaria.aspm.more.Movie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    /**
     * The link the backend gives for the app at position 1. Both the list and the exit dialog must
     * open it.
     */
    private static final String LINK = "https://play.google.com/store/apps/details?id=com.example.app2";

    /**
     * The host carries the backend whose appList and requests the offline test reads and changes.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost("landing");
    }

    @After
    public void tearDown() {
        host.close();
    }

    private LandingActivity launch() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // A longer wait than the other helpers, so the backend fetch and the list adapter are done
        // before the test reads the list.
        AppHost.run(1000);
        return landing;
    }

    @Test
    public void moreAppsListShowsTheBackendAppsAndOpensTheirLinks() throws Exception {
        LandingActivity landing = launch();
        ListView list = landing.findViewById(R.id.lv_more_apps);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Face Blender", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
        AppHost.screenshot(landing, "landing-more-apps");

        // Clicks item 1 the way the list does, with 1 as both the position and the id.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(LINK, intent.getDataString());
    }

    @Test
    public void backOpensTheExitDialogWhereStayKeepsAndExitFinishes() {
        LandingActivity landing = launch();
        landing.onBackPressed();
        AppHost.run(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        RecyclerView apps = dialog.findViewById(R.id.rv_exit_apps);
        assertEquals(2, apps.getAdapter().getItemCount());
        // Apps in the exit dialog open the same link as the main list.
        apps.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(LINK, shadowOf(landing).getNextStartedActivity().getDataString());

        dialog.findViewById(R.id.btn_stay).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(landing.isFinishing());

        // A second back press opens a new exit dialog, since the first one was dismissed by Stay.
        landing.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(landing.isFinishing());
    }

    @Test
    public void offlineTheLastStoredListShows() {
        // The first launch fetches the list and stores it.
        launch();
        // Were the list fetched again, it would now be empty.
        host.backend.appList.clear();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline for the next launch.
        shadowOf(manager).setActiveNetworkInfo(null);
        int requests = host.backend.requests.size();

        LandingActivity landing = launch();
        // The request count is unchanged, so the offline launch made no fetch and read the stored
        // list.
        assertEquals(requests, host.backend.requests.size());
        ListView list = landing.findViewById(R.id.lv_more_apps);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(LINK, ((Movie) list.getAdapter().getItem(1)).getappurl());
    }
}
