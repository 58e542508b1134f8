/*
 * A process-wide Volley ImageLoader backed by an in-memory LRU of decoded bitmaps: the loader asks
 * getBitmap before making a network request and hands decoded results to putBitmap. The memory
 * budget is one eighth of the app's heap class, and entries are weighed in bytes.
 */
package com.beltevel.myradio.pelvolio.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.beltevel.myradio.pelvolio.dao.VolleyManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BitmapCache implements ImageLoader.ImageCache {

	private static final Logger LOGGER = LoggerFactory.getLogger(BitmapCache.class);

    private static volatile BitmapCache instance;
    private LruBitmapCache memoryCache;
    private ImageLoader imageLoader;

    /**
     * 4*1024*1024*8 = 33,554,432, passed as the third argument of Volley.newRequestQueue.
     */
    private final int CACHE_SIZE = 4 * 1024 * 1024 * 8;

    private BitmapCache(Context context) {
        int memClass = ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();

        // memClass is in megabytes, so a 64 MB class gives 1024*1024*64/8 = 8,388,608 bytes.
        final int maxSize = 1024 * 1024 * memClass / 8;
        memoryCache = new LruBitmapCache(maxSize);

        imageLoader = new ImageLoader(Volley.newRequestQueue(context, VolleyManager.newHttpStack(), CACHE_SIZE), this);
        // A delay of 0 delivers each finished image without waiting to batch it with others.
        imageLoader.setBatchedResponseDelay(0);

    }

    public static BitmapCache getInstance(Context context) {
        // Double-checked locking on the volatile field creates a single instance; the first
        // caller's context is used and later contexts are ignored.
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache(context);
                }
            }
        }

        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bmp = memoryCache.get(keyFor(url));
        return bmp;
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        memoryCache.put(keyFor(key), bitmap);
    }

    /**
     * Keys are the full URL, so each distinct URL has its own entry.
     */
    private String keyFor(String key) {
        return key;
    }

    class LruBitmapCache extends LruCache<String, Bitmap> {


        public LruBitmapCache(int maxSize) {
            super(maxSize);
            LOGGER.info("The image cache maximum size is {}", maxSize);
        }

        @Override
		protected int sizeOf(String key, Bitmap value) {
			// Bytes per row times the number of rows, the same unit as maxSize.
			return value.getRowBytes() * value.getHeight();
		}
	}
}
