package com.lanviro.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanviro.R;
import com.lanviro.app.App24;
import com.lanviro.data.RestClient;
import com.lanviro.utils.Logger;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an drawable with an automatic fallBack on a default drawable if none
 * can be found
 */
public class DrawableCacheManager {
    /**
     * Lazily created single instance shared by every adapter and activity, so one cache and one
     * pool serve the whole app.
     */
    private static DrawableCacheManager instance;
    // creates singleton
    public static DrawableCacheManager getInstance() {
        if (instance == null) {
            instance = new DrawableCacheManager();
        }
        return instance;
    }
   /**
    * Count of URLs kept in the order list before the oldest half is dropped; this sits on top of
    * the memory bound of the LruCache.
    */
   public static int MAX_CACHE_SIZE = 30;

    /**
     * Heap ceiling in kilobytes, matching the unit that sizeOf returns. For example a 64 MB heap
     * gives 65536 and a cache of 8192 KB.
     */
    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024l);

    // Use 1/8th of the available memory for this memory cache.
    final int cacheSize = maxMemory / 8;
    /**
     * Sized in kilobytes rather than entries, so a large bitmap pushes out several small ones.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(cacheSize) {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // The cache size will be measured in kilobytes rather than
            // number of items.
            final int bitmapSize;
            // getByteCount only exists from API 12 on; before that the size is rows times row
            // bytes, which comes to the same figure.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                bitmapSize = value.getRowBytes() * value.getHeight();
            } else {
                bitmapSize = value.getByteCount();
            }
            // Integer division, so a bitmap under 1 KB counts as zero and never adds to the cache
            // size.
            return bitmapSize / 1024;
        }
    };
    /**
     * URLs in insertion order, used by putDrawableInCache to trim the cache by count. It may hold
     * the same URL more than once.
     */
    private final LinkedList<String> mCacheController = new LinkedList<String>();
    /**
     * Weak keys let a recycled or discarded ImageView be collected. The value is the last URL
     * asked of that view, so stale jobs can detect that they were superseded.
     */
    private final Map<ImageView, String> mImageViews = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());
    public int THREAD_POOL_SIZE = 3;
    private Drawable defaultPlaceHolder = App24.getAppContext().getResources().getDrawable(R.drawable.logo_placeholder);
    private ExecutorService mThreadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE);

    /**
     * The pool is swapped before the old one is interrupted, so jobs queued after this call land
     * in the new pool. Jobs already running may still finish and write into the emptied cache.
     */
    public synchronized void reset() {
        ExecutorService oldThreadPool = mThreadPool;
        mThreadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        oldThreadPool.shutdownNow();
        mCacheController.clear();
        mCache.evictAll();
        mImageViews.clear();
    }

    /**
     * Loads the drawable from the provided url and set it to the provided
     * {@link ImageView}
     * 
     * @param url
     *            the url of the drawable
     * @param imageView
     *            the {@link ImageView} that you want to set the drawable to
     * @param progbar
     *            the {@link ProgressBar} of the {@link ImageView}, is set to gone
     *            after the image is retrieved. If you do not want to show a
     *            {@link ProgressBar}, pass in a null
     */
    public void loadDrawable(final String url, final ImageView imageView, final ProgressBar progbar) {
        // A null placeholder means the shared default logo is shown on failure.
        loadDrawable(url, imageView, progbar, null);
    }


    /**
     * The view is recorded as wanting this URL before anything else, so an older pending job for
     * the same view sees a different URL and does nothing.
     */
    public void loadDrawable(final String url, final ImageView imageView, final ProgressBar progbar, Drawable placeHolder) {
        // Store this url as the view that we are supposed to show
        mImageViews.put(imageView, url);
        // Drawable in cache
        Bitmap drawable = mCache.get(url);
        if (drawable != null) {
            // found it, set cached drawable to image
            imageView.setImageBitmap(drawable);
            if (progbar != null) {
                // hiding progbar
                progbar.setVisibility(View.GONE);
            }
        } else {
            Logger.info(" drawable being retrieved " + url);

            // drawable not found, download it from internet
            imageView.setImageBitmap(null);
            // The tag is checked again on the UI thread, so a bitmap is set only if the view still
            // shows this URL.
            imageView.setTag(url);
            if (progbar != null) {
                // make progbar visible
                progbar.setVisibility(View.VISIBLE);
            }
            queueJob(url, imageView, progbar, placeHolder);
        }

    }

    /**
     * Empties a view that has no URL to show, e.g. a recycled cell, so that no pending job for its
     * earlier URL fills it.
     */
    public void clearDrawable(ImageView imageView, ProgressBar progbar) {
        mImageViews.remove(imageView);
        imageView.setImageDrawable(null);
        imageView.setTag(null);
        if (progbar != null) {
            progbar.setVisibility(View.GONE);
        }
    }

    /**
     * Synchronized because pool threads call this concurrently. When more than MAX_CACHE_SIZE URLs
     * are tracked, half that many are dropped: with 30, the 31st insert removes 15.
     */
    private synchronized void putDrawableInCache(String url, Bitmap drawable) {
        int cacheControllerSize = mCacheController.size();
        if (cacheControllerSize > MAX_CACHE_SIZE)
            for (int i = 0; i < MAX_CACHE_SIZE / 2; i++) {
                mCache.remove(mCacheController.removeFirst());
            }
        mCacheController.addLast(url);
        mCache.put(url, drawable);
    }

    /**
     * The view's context must be an Activity or the cast fails. Only a weak reference is held, so
     * a queued job does not keep a finished activity alive.
     */
    private void queueJob(final String url, final ImageView imageView, final ProgressBar progbar, final Drawable placeHolder) {
        // This ref is used to prevent memory leaks
        final WeakReference<Activity> activity = new WeakReference<Activity>((Activity) imageView.getContext());

        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                // Skip the download if the view was rebound to another URL while the job waited in
                // the queue.
                final String tag = mImageViews.get(imageView);
                if (tag != null && tag.equals(url)) {
                    // This runs on a pool thread. A null result means the download or decode
                    // failed.
                    final Bitmap bmp = downloadImage(url);
                    final Activity currentActivity = activity.get();
                    // Return if activity is gone
                    if (currentActivity == null)
                        return;
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the view may have been rebound while the
                            // download was running.
                            final String tag = mImageViews.get(imageView);
                            if (tag != null && tag.equals(url)) {
                                if (url.equals(imageView.getTag())) {
                                    if (bmp != null) {
                                        imageView.setImageBitmap(bmp);
                                    } else {
                                        imageView.setImageDrawable(placeHolder == null ? defaultPlaceHolder : placeHolder);
                                    }
                                    if (progbar != null) {
                                        progbar.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    private Bitmap downloadImage(String url) {
        Logger.info(">> downloading: " + url);
        // Download the image file and decode it as drawable
        InputStream is = RestClient.fetch(url);
        // decodeStream returns null for data it cannot decode.
        Bitmap bmp = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // put bmp in cache; LruCache does not accept null values
        if (bmp != null) {
            putDrawableInCache(url, bmp);
        }
        Logger.info("<< finished downloading: " + url);
        return bmp;
    }
}
