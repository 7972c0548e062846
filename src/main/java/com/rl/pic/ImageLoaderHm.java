/*
 * Shows remote images in ImageViews. Hits come from a memory cache shared by all instances, keyed
 * by target width and URL; misses go to a three-thread pool that downloads, decodes and shrinks
 * the image, caches it, and posts display back to the main thread. Every call records the URL last
 * requested for its view, so a recycled list view only shows the image it asked for most recently.
 * Each URL is re-rooted on the current server base before download.
 */
package com.rl.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.rl.business.Business;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：内存缓存，后台下载并按 requiredSize（像素）缩小后显示。图片取自当前服务器。
 */
public class ImageLoaderHm<T> {

    /** 内存缓存按图片字节计，最多占可用内存的 1/8，满了先丢最久没用的图 */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * The pool belongs to this instance, while the cache is static and outlives it.
     */
    private final ExecutorService mPool = Executors.newFixedThreadPool(3);
    /**
     * Posts results to the main thread, where the views are updated.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mRequiredSize;
    /** 每个 ImageView 最后要显示的地址（列表复用时旧的下载不再覆盖） */
    private final Map<ImageView, String> mViews = new WeakHashMap<ImageView, String>();

    public ImageLoaderHm(Context context, int requiredSize) {
        mRequiredSize = requiredSize;
    }

    /** 已缓存则立即显示并返回 true；否则后台加载，返回 false（调用方先放占位图） */
    public boolean DisplayImage(final String url, final ImageView imageView, final boolean isBackground) {
        // Recorded before the cache check, so a download still running for an earlier URL will not
        // overwrite this view.
        mViews.put(imageView, url);
        // The width is part of the key, so loaders with different sizes never share a scaled
        // bitmap.
        final String key = mRequiredSize + "|" + url;
        Bitmap cached;
        synchronized (CACHE) {
            cached = CACHE.get(key);
        }
        if (cached != null) {
            show(imageView, cached, isBackground);
            return true;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                // A failed load is neither cached nor shown; the next call for this URL tries
                // again.
                if (bitmap == null) {
                    return;
                }
                synchronized (CACHE) {
                    CACHE.put(key, bitmap);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped if the view has since been given another URL.
                        if (url.equals(mViews.get(imageView))) {
                            show(imageView, bitmap, isBackground);
                        }
                    }
                });
            }
        });
        // The image may still appear shortly after this returns false.
        return false;
    }

    @SuppressWarnings("deprecation")
    private static void show(ImageView imageView, Bitmap bitmap, boolean isBackground) {
        if (isBackground) {
            imageView.setBackgroundDrawable(new BitmapDrawable(imageView.getResources(), bitmap));
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private Bitmap load(String url) {
        HttpURLConnection conn = null;
        try {
            String server = Business.getServer();
            // 图片都在服务器上：地址的路径部分按当前服务器地址补全
            String path = url.startsWith("http") ? url.substring(url.indexOf('/', url.indexOf("//") + 2) + 1) : url;
            // The base keeps the server string up to and including its last slash, and the path is
            // appended to it.
            String full = server.substring(0, server.lastIndexOf('/') + 1) + path;
            conn = (HttpURLConnection) new URL(full).openConnection();
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            // Only wider images shrink, keeping the aspect ratio: 2000×1500 with a size of 1000
            // becomes 1000×750, since 1500×1000/2000 is 750.
            if (bitmap != null && bitmap.getWidth() > mRequiredSize) {
                bitmap = Bitmap.createScaledBitmap(bitmap, mRequiredSize,
                        bitmap.getHeight() * mRequiredSize / bitmap.getWidth(), true);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public void stop() {
        // Interrupts downloads in progress; cached bitmaps stay in the static cache.
        mPool.shutdownNow();
    }
}
