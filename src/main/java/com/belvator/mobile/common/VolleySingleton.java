/*
 * Holds one process-wide image loader backed by a Volley request queue and an in-memory LRU bitmap
 * cache. The loader reads and fills the cache by url, so a picture fetched once is served from
 * memory until evicted.
 */
package com.belvator.mobile.common;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.belvator.mobile.ui.BelvatorApplication;

/**
 * One Volley request queue and one image loader for the whole app, built on the application
 * context. Loaded pictures are kept in memory, up to an eighth of the heap.
 */
public class VolleySingleton
{
    private static VolleySingleton mInstance;
    private final ImageLoader mImageLoader;

    private VolleySingleton()
    {
        RequestQueue requestQueue = Volley.newRequestQueue(BelvatorApplication.getAppContext());
        // The limit and sizeOf are both in bytes, e.g. a 64 MB heap allows 8 MB of bitmaps; the
        // least recently used ones go first when it is exceeded.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8))
        {
            @Override
            protected int sizeOf(String url, Bitmap bitmap)
            {
                return bitmap.getByteCount();
            }
        };
        mImageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache()
        {
            @Override
            public Bitmap getBitmap(String url)
            {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap)
            {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so threads racing on the first call still share one instance.
     */
    public static synchronized VolleySingleton getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new VolleySingleton();
        }
        return mInstance;
    }

    public ImageLoader getImageLoader()
    {
        return mImageLoader;
    }
}
