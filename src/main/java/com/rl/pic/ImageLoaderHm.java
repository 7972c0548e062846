package com.rl.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.rl.business.Business;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：内存缓存，后台下载并按 requiredSize（像素）缩小后显示。相对地址按服务器地址补全。
 */
public class ImageLoaderHm<T> {

    private static final Map<String, Bitmap> CACHE = new HashMap<String, Bitmap>();
    private final ExecutorService mPool = Executors.newFixedThreadPool(3);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mRequiredSize;

    public ImageLoaderHm(Context context, int requiredSize) {
        mRequiredSize = requiredSize;
    }

    /** 已缓存则立即显示并返回 true；否则后台加载，返回 false（调用方先放占位图） */
    public boolean DisplayImage(final String url, final ImageView imageView, boolean isBackground) {
        imageView.setTag(url);
        Bitmap cached;
        synchronized (CACHE) {
            cached = CACHE.get(url);
        }
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return true;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                synchronized (CACHE) {
                    CACHE.put(url, bitmap);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
        return false;
    }

    private Bitmap load(String url) {
        try {
            String server = Business.getServer();
            String full = url.startsWith("http") ? url : server.substring(0, server.lastIndexOf('/') + 1) + url;
            HttpURLConnection conn = (HttpURLConnection) new URL(full).openConnection();
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap != null && bitmap.getWidth() > mRequiredSize) {
                bitmap = Bitmap.createScaledBitmap(bitmap, mRequiredSize,
                        bitmap.getHeight() * mRequiredSize / bitmap.getWidth(), true);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public void stop() {
        mPool.shutdownNow();
    }
}
