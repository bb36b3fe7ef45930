/*
 * Builds the app's single Volley request queue and image loader lazily, on first use, and keeps
 * the running Application in a static field so other code reaches both through getInstance. The
 * queue's HTTP stack rewrites each outgoing URL at send time, using the youtube.api value read
 * when the queue is first built. The image loader is built on that same queue, so image URLs
 * follow the same rewriting rule.
 */
package com.CalviRo.MolanaTariqJameelBayan;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The application: one Volley RequestQueue and ImageLoader for the whole app. When the system
 * property youtube.api is set, requests meant for https://www.googleapis.com go to that base URL
 * instead, so runs and tests reach the replacement server in stubs/.
 */
public class AppController extends Application {
    private static final String YOUTUBE_API = "https://www.googleapis.com";
    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this has run.
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Read only once, when the queue is built, so youtube.api must be set before the first
            // request or image load in the process.
            final String base = System.getProperty("youtube.api");
            mRequestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String url) {
                    return base != null && url.startsWith(YOUTUBE_API) ? base + url.substring(YOUTUBE_API.length()) : url;
                }
            }));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public void cancelPendingRequests(Object tag) {
        getRequestQueue().cancelAll(tag);
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // sizeOf is not overridden, so the LruCache counts entries: at most 20 bitmaps are
                // kept, and the least recently used one is dropped beyond that.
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
        return mImageLoader;
    }
}
