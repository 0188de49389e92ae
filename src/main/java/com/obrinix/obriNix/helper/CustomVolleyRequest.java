package com.obrinix.obriNix.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.obrinix.obriNix.control.AppController;

/**
 * One ImageLoader for the whole app, on AppController's RequestQueue, keeping the last 20 images in memory.
 */
public class CustomVolleyRequest {

    private static CustomVolleyRequest customVolleyRequest;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private CustomVolleyRequest() {
        // The app's one queue, so images and calls share its threads and disk cache
        requestQueue = AppController.getInstance().getRequestQueue();

        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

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

    public static synchronized CustomVolleyRequest getInstance(Context context) {
        if (customVolleyRequest == null) {
            customVolleyRequest = new CustomVolleyRequest();
        }
        return customVolleyRequest;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
