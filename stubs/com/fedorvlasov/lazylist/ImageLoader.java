/*
 * Stand-in for the LazyList library's ImageLoader, which no registry serves here. It has only the
 * members that the app calls: it loads the image at a URL on a background thread, decodes it and
 * sets it on the view on the main thread.
 */
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The URL each view waits for, so a recycled view does not get an older row's image. */
    private final Map<ImageView, String> views = new WeakHashMap<ImageView, String>();

    public ImageLoader(Context context) {
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        views.put(imageView, url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    Log.w("ImageLoader", "Could not load " + url, e);
                }
                final Bitmap loaded = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null && url.equals(views.get(imageView)))
                            imageView.setImageBitmap(loaded);
                    }
                });
            }
        });
    }
}
