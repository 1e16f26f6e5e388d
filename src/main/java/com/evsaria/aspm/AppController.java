/*
 * Sets up services for the whole app. Sugar ORM starts and stops with the application. A Volley
 * request queue and image loader are built on first request and then kept for the process.
 * getImageLoader builds the queue through getRequestQueue, so both use the disk cache in the
 * volley folder under the app cache. The static instance is assigned in onCreate, so getInstance
 * returns null until the application has been created.
 */
package com.evsaria.aspm;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.orm.SugarContext;

import java.io.File;

/**
 * The application: starts Sugar ORM and keeps the Volley image loader used by the list adapters.
 */
public class AppController extends Application {

    private static AppController instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    public static synchronized AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Sugar ORM is initialised here, before any activity runs, so entity reads and writes in
        // the activities find it ready.
        SugarContext.init(this);
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes and never on real devices.
        SugarContext.terminate();
        super.onTerminate();
    }

    /**
     * Built from its parts rather than by Volley.newRequestQueue, whose fallback for old SDKs
     * names Apache's HttpClient, which the JVM host cannot load.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            // Without start the dispatcher threads never run, and queued requests would wait
            // forever.
            requestQueue.start();
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // LruCache with no overridden sizeOf counts entries, so up to 20 bitmaps are held
                // whatever their size. The least recently used one is dropped first.
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }
}
