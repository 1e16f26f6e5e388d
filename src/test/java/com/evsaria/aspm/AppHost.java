/*
 * Prepares a Robolectric application before the program runs. It starts the backend and points
 * AppConstants at it, gives the package a signature, and creates the manifest's content providers.
 * It also gives each run an empty folder for the edited and auto-erase pictures. The static
 * helpers then drive the main looper, wait for AsyncTasks, follow started activities and save
 * screenshots; close stops the backend once a run is done.
 */
package com.evsaria.aspm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;


import com.evsaria.aspm.backend.BackendStandIn;
import com.evsaria.aspm.config.AppConstants;
import com.evsaria.aspm.utils.AppHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of a device, shared by the launcher and the tests: the backend stand-in, the
 * package's signing certificate, storage under target/, and running the main looper.
 */
public class AppHost {

    public final BackendStandIn backend = new BackendStandIn();
    public final File storage;

    public AppHost(String name) throws Exception {
        // The backend starts first, so the base URL the program reads already points at it.
        AppConstants.baseUrl = backend.start();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // A fixed signature, so code reading the package's signatures finds one.
        info.signatures = new Signature[]{new Signature("3082016a30820113a003020102")};
        // Each test plays a new process with its own folders, but FileProvider's static cache still
        // holds the folders of the test before, so it is emptied.
        Field fileRoots = FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((Map<?, ?>) fileRoots.get(null)).clear();
        // A device creates the manifest's content providers at start; Robolectric leaves it to the host.
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // The null check on providers covers a manifest that declares none.
        for (int i = 0; providers != null && i < providers.length; i++)
            Robolectric.buildContentProvider(Class.forName(providers[i].name).asSubclass(ContentProvider.class)).create(providers[i]);
        AppHelper.appSignature = "";
        storage = new File("target/storage/" + name);
        // The folder is deleted and made again, so files left by an earlier run with the same name
        // are gone.
        deleteTree(storage);
        storage.mkdirs();
        AppConstants.editedImagePath = new File(storage, AppConstants.editedKey + ".png").getAbsolutePath();
        AppConstants.autoErasePath = new File(storage, AppConstants.autoEraseKey + ".png").getAbsolutePath();
    }

    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.storagePermissions);
    }

    /** Runs the main looper for the given time, giving network answers time to arrive. */
    public static void run(long millis) {
        // Each pass advances looper time by 100ms and sleeps 20ms of real time for background
        // threads; run(1000) makes 11 passes, giving 1100ms of looper time and about 220ms real.
        for (long t = 0; t <= millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Waits until the AsyncTasks started so far have done their background work (execute() runs
     * them one after another), then runs the main looper so their results are delivered.
     */
    public static void finishAsyncTasks() throws Exception {
        // execute() queues this empty task behind those already started, so get returns only once
        // they are done; after 30 seconds get throws a TimeoutException.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                return null;
            }
        }.execute().get(30, TimeUnit.SECONDS);
        // Results that the finished tasks posted to the main looper are delivered here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the given activity started last, or returns null. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Intents without an explicit component, such as implicit ones, are not followed.
        if (next == null || next.getComponent() == null)
            return null;
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the new activity through create, start and resume, so it is on screen
            // when returned.
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // An activity that is not yet laid out is given a 480 by 800 layout, since a zero width
        // would make createBitmap fail.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public void close() {
        backend.stop();
    }

    private static void deleteTree(File file) {
        // listFiles gives null for a plain file or a missing path, so the recursion stops there;
        // children go first so that folders are empty when deleted.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteTree(child);
        file.delete();
    }
}
