/*
 * Finds the activity the manifest marks as LAUNCHER and starts it with storage granted. It then
 * walks the chain of screens: each one gets a second to settle, is saved as a numbered PNG, gets
 * three more seconds, and is replaced by the activity it started, until none was started.
 */
package com.evsaria.aspm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program under Robolectric as Android's host: the manifest's LAUNCHER activity, then
 * each activity that is started in turn, saving a PNG of each screen under target/screens/.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost("launcher");
        host.grantStorage();
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // The first match is used; with no LAUNCHER activity, get(0) throws.
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(context, launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        for (int screen = 1; activity != null; screen++) {
            AppHost.run(1000);
            System.out.println("Screen " + screen + ": " + activity.getClass().getSimpleName() + " -> "
                    + AppHost.screenshot(activity, screen + "-" + activity.getClass().getSimpleName()));
            // The longer wait lets screens that start the next activity after a delay do so before
            // follow looks.
            AppHost.run(3000);
            activity = AppHost.follow(activity);
        }
        host.close();
    }
}
